package com.evvaro.trueshare.provider.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay payment service (billing). There is no Alipay here: every payment
 * answers unpaid (onFailure). Only a test may make it answer paid, through setPaidForTest.
 */
public class AlipayPayer {

    public interface AlipayCallback {
        void onSuccess();

        void onPending();

        void onFailure();
    }

    private static boolean paidForTest = false;

    private final AlipayCallback callback;

    public AlipayPayer(Activity activity, AlipayCallback callback) {
        this.callback = callback;
    }

    /**
     * For tests only: true makes the following payments answer paid.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Answers on the main thread after the call returns, as a payment service would.
     */
    public void pay(String signedOrder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paidForTest) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}

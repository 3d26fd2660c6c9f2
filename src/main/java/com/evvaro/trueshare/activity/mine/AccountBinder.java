/*
 * Links a phone number or a WeChat account to the signed-in member and reports the outcome through
 * BindCallback. The constructor registers one receiver for the "verify_phone" and "weixin_token"
 * broadcasts, so an instance must exist before bindPhone or startWeixinAuth starts a flow. A phone
 * answer is reported directly. A WeChat token is first sent to MemberService.bindWeixinAccount and
 * reported only when that call succeeds. A successful binding of either kind also sends an
 * "account_bind" broadcast. The receiver is removed by the first answer or by release.
 */
package com.evvaro.trueshare.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvaro.trueshare.activity.account.LoginActivity;
import com.evvaro.trueshare.activity.account.LoginHelper;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import android.text.TextUtils;
import com.google.gson.JsonObject;

public class AccountBinder {
    /**
     * Both methods run only after a successful binding. A phone answer whose "success" extra is
     * false, or a WeChat token the server rejects, calls neither.
     */
    public interface BindCallback {
        public void onWeixinBound();
        public void onPhoneBound();
    }

    private Context context;
    private BindCallback callback;

    public AccountBinder(Context context, BindCallback callback) {
        this.context = context;
        this.callback = callback;
        // Only senders holding the app's signature permission (the app itself) reach the receiver.
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        context.registerReceiver(receiver, new IntentFilter("verify_phone"), permission, null);
        context.registerReceiver(receiver, new IntentFilter("weixin_token"), permission, null);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("verify_phone".equals(intent.getAction())) {
                if (intent.getBooleanExtra("success", false)) {
                    if (callback != null) {
                        callback.onPhoneBound();
                    }
                    context.sendBroadcast(new Intent("account_bind"));
                }

                // One unregister removes the receiver for both actions, so the first answer of
                // either kind ends the wait, whether or not it succeeded.
                context.unregisterReceiver(receiver);
            } else if ("weixin_token".equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                // A missing or empty token skips the server call, so no callback fires and no
                // "account_bind" broadcast is sent.
                if (!TextUtils.isEmpty(token)) {
                    bindWeixinToken(token);
                }

                context.unregisterReceiver(receiver);
            }
        }
    };

    private void bindWeixinToken(String token) {
        // Only onSuccess is overridden, so on an error or failure from the server this code tells
        // BindCallback nothing.
        MemberService.bindWeixinAccount(token, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (callback != null) {
                    callback.onWeixinBound();
                }

                Intent intent = new Intent("account_bind");
                context.sendBroadcast(intent);
            }
        }, context);
    }

    /**
     * Stops waiting for an answer. A binding left unanswered (cancelled in WeChat, say) sends no
     * broadcast, so its host calls this when it is destroyed.
     */
    public void release() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // its answer already came and unregistered it
        }
    }

    /**
     * Opens LoginActivity with "isForVerifyPhone" set. The receiver registered in the constructor
     * handles the "verify_phone" broadcast and reads its boolean "success" extra.
     */
    public void bindPhone() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isForVerifyPhone", true);
        context.startActivity(intent);
    }

    /**
     * The answer to this request is handled as a "weixin_token" broadcast carrying the token in
     * its "token" extra.
     */
    public void startWeixinAuth() {
        LoginHelper.requestWeixinAuth();
    }
}

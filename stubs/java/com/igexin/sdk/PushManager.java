package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push service. There is no push server here: initialize starts nothing,
 * so no client id and no push message ever arrive.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }
}

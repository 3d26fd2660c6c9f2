/*
 * Shows the splash layout for one second, then picks the next screen. A "payload" extra that
 * parses as JSON goes to NotificationRouter; otherwise the login state chooses between the main
 * window and the welcome screen. The splash always finishes itself after starting whichever screen
 * it picked.
 */
package com.evvaro.trueshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mainwindow.NotificationRouter;
import com.evvaro.trueshare.activity.welcome.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：显示一秒后，有推送内容（extra "payload"，JSON）时交给NotificationRouter，否则已登录打开主界面，
 * 未登录打开欢迎页。
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler binds to the main thread's looper, so start runs on the UI thread 1000 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 1000);
    }

    private void start() {
        String payload = getIntent().getStringExtra("payload");
        if (payload != null) {
            try {
                NotificationRouter.route(this, new JSONObject(payload));
                finish();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }
}

/*
 * Holds process-wide state in static fields. onCreate stores the application context and creates
 * the WeChat api handle, and other classes read them through getContext and wxApi. The main window
 * registers itself through setMainActivity. Every field stays null until onCreate has run, and
 * mainActivity stays null until it is set.
 */
package com.evvaro.trueshare;

import android.app.Application;
import android.content.Context;

import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The application: keeps the application context, the live main window and the WeChat api.
 */
public class TSApplication extends Application {

    public static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";

    private static Context context;
    private static MainActivity mainActivity;
    /**
     * Public and mutable. It is assigned once in onCreate, and LoginHelper reads it directly to
     * send requests.
     */
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
    }

    public static Context getContext() {
        return context;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }
}

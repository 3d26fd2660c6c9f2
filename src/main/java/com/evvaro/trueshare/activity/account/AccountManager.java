/*
 * Keeps the logged-in member and session in memory, backed by the private "account" preferences
 * file. Both are read lazily on first use. onLogin writes both and reports the push client id.
 * logout clears them along with the api cookies and then reopens the welcome screen. Being logged
 * in means only that a session string exists. getString and putString also serve as a small
 * key-value store, used here for the client id.
 */
package com.evvaro.trueshare.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.mainwindow.NotificationRouter;
import com.evvaro.trueshare.activity.welcome.WelcomeActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;

import org.json.JSONObject;

/**
 * 账号管理：登录的会员和会话保存在SharedPreferences里（会话的cookie由ApiClient的cookie store保存），
 * 另外提供一个简单的键值存储。
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_SESSION = "session";
    private static final String KEY_USER = "user";
    private static final String KEY_CLIENT_ID = "clientId";

    /**
     * Created lazily under the class lock in getInstance, so there is one instance per process.
     */
    private static AccountManager instance;

    /**
     * Null means either not logged in or not yet read, and loadSession cannot tell these apart. It
     * therefore rereads preferences on every call while the value is null.
     */
    private String session;
    /**
     * Parsed from the stored JSON on first need. It stays null when nothing is stored.
     */
    private Member user;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Needs TSApplication.onCreate to have set the context. Values written with apply are visible
     * to the next read at once, while the disk write happens in the background.
     */
    private SharedPreferences prefs() {
        return TSApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** 读取保存的会话，已读取时不再读 **/
    public void loadSession() {
        if (session == null) {
            session = getString(KEY_SESSION);
        }
    }

    /** 读取保存的会员，已读取时不再读 **/
    public void loadUser() {
        if (user == null) {
            String json = getString(KEY_USER);
            if (json != null) {
                user = GsonUtil.fromJson(json, Member.class);
            }
        }
    }

    public boolean isLoggedIn() {
        loadSession();
        return session != null;
    }

    public int getUserId() {
        loadUser();
        // Returns 0 both when nobody is logged in and when the stored member has no member_id.
        return user == null || user.member_id == null ? 0 : user.member_id;
    }

    public String getUname() {
        loadUser();
        return user == null ? null : user.uname;
    }

    /** 登录成功：保存会员和会话，上报推送的clientId，发出log_in广播 **/
    public void onLogin(Member member) {
        user = member;
        // The session is the member's uname, or the member_id as text when uname is null; for
        // example, member_id 42 with no uname gives session "42". Only its presence matters to
        // isLoggedIn.
        session = member.uname != null ? member.uname : String.valueOf(member.member_id);
        prefs().edit().putString(KEY_USER, GsonUtil.toJson(member)).putString(KEY_SESSION, session).apply();
        // Runs after session is set, so the isLoggedIn check inside updateClientId passes and a
        // stored client id is reported right away.
        updateClientId();

        Intent intent = new Intent("log_in");
        // Limiting the broadcast to this package means only this app's receivers get log_in.
        intent.setPackage(TSApplication.getContext().getPackageName());
        TSApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 打开欢迎页登录。need2StartMainWindow为true时登录后打开主界面；msg是登录后要打开的推送内容，可为null。
     */
    public void login(boolean need2StartMainWindow, JSONObject msg) {
        Intent intent = new Intent(TSApplication.getContext(), WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (need2StartMainWindow) {
            // With CLEAR_TASK the welcome screen replaces every open screen of the task. Without
            // it, the current screens stay underneath.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("need2StartMainWindow", need2StartMainWindow);
        if (msg != null) {
            // Marks that a notification payload rides along with the intent, so it can be opened
            // after login.
            intent.putExtra("newActivity", true);
            NotificationRouter.putPayload(intent, msg);
        }
        TSApplication.getContext().startActivity(intent);
    }

    public void logout() {
        logout(true, null);
    }

    /** 清除会话、会员和cookie，然后回到欢迎页 **/
    public void logout(boolean need2StartMainWindow, JSONObject msg) {
        session = null;
        user = null;
        prefs().edit().remove(KEY_SESSION).remove(KEY_USER).apply();
        // Without this, later requests would still carry the old session's cookies.
        ApiClient.getCookieManager().getCookieStore().removeAll();
        login(need2StartMainWindow, msg);
    }

    /** 个推的clientId，登录后上报给服务器 **/
    public void setClientId(String clientId) {
        // Stored first, so a client id that arrives before login is kept and then reported by
        // onLogin.
        putString(KEY_CLIENT_ID, clientId);
        updateClientId();
    }

    private void updateClientId() {
        String clientId = getString(KEY_CLIENT_ID);
        if (clientId != null && isLoggedIn()) {
            MemberService.updateDeviceToken(clientId, new ResponseCallback<String>() {
                // The server's answer is not used.
                @Override
                public void onSuccess(String result) {
                }
            });
        }
    }
}

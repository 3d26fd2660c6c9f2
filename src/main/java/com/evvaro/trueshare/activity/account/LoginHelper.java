/*
 * Builds a WeChat authorization request and sends it through the shared api handle in
 * TSApplication. loginWithWeixin does nothing beyond this request.
 */
package com.evvaro.trueshare.activity.account;

import com.evvaro.trueshare.TSApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信授权。结果由WXEntryActivity以weixin_token广播发回。
 */
public class LoginHelper {

    /** 发送微信授权请求，transaction以login开头，WXEntryActivity据此识别 **/
    public static void requestWeixinAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "trueshare";
        // The time suffix makes every transaction distinct while keeping the login prefix.
        req.transaction = "login" + System.currentTimeMillis();
        TSApplication.wxApi.sendReq(req);
    }

    public static void loginWithWeixin() {
        requestWeixinAuth();
    }
}

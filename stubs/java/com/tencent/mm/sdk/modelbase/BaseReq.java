package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (sign-in, share and pay service): a request sent to WeChat.
 */
public class BaseReq {
    public String transaction;
}

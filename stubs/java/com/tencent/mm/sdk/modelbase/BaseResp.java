package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (sign-in, share and pay service): WeChat's answer to a request.
 */
public class BaseResp {
    /**
     * Lacks ERR_COMM and ERR_UNSUPPORT, which the WeChat SDK also defines.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}

package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK (sign-in, share and pay service). There is no WeChat app here:
 * sendReq sends nothing and returns false, so no sign-in, share or payment ever happens.
 * handleIntent hands on an answer only when the intent carries one in the extras below (as a test
 * may build it): EXTRA_ERR_CODE (int, required), EXTRA_TRANSACTION, and EXTRA_AUTH_CODE, which
 * makes it a SendAuth.Resp.
 */
public class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    public static final String EXTRA_AUTH_CODE = "wx_resp_auth_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.hasExtra(EXTRA_AUTH_CODE)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

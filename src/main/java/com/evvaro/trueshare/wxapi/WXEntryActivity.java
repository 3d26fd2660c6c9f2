/*
 * Receives WeChat SDK callbacks and turns login and gift results into broadcasts limited to this
 * app's package, then closes itself. handleIntent runs on both creation and new intents, and it
 * calls onResp with the SDK's response. The response's transaction prefix, "login" or "gift",
 * picks the broadcast action and the extras it carries.
 */
package com.evvaro.trueshare.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.util.DisplayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调界面
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		if(TSApplication.wxApi!=null){
			TSApplication.wxApi.handleIntent(getIntent(), this);// 必须调用不可少
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        // Replaces the stored intent so getIntent matches the one just handled.
        setIntent(intent);
        if(TSApplication.wxApi!=null){
            TSApplication.wxApi.handleIntent(intent, this);// 必须调用不可少
        }
	}

	@Override
	public void onReq(BaseReq req) {
        DisplayUtil.showToastTop(" onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.transaction != null
				&& resp.transaction.startsWith("login")) {
			// 微信登录回调做的处理
			switch (resp.errCode) {
			// Denial and cancel both broadcast "weixin_token" without a token, so the listener can
			// tell them from success.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Intent intent = new Intent("weixin_token");
				intent.setPackage(TSApplication.getContext().getPackageName());
				TSApplication.getContext().sendBroadcast(intent);
				DisplayUtil.showToastTop("取消微信登录");
				break;
			case BaseResp.ErrCode.ERR_OK:
				// On success the auth code is sent as the "token" extra. Other error codes send no
				// login broadcast at all.
				String code = ((SendAuth.Resp) resp).code;
				Intent wx = new Intent("weixin_token");
				wx.putExtra("token", code);
				wx.setPackage(TSApplication.getContext().getPackageName());
				TSApplication.getContext().sendBroadcast(wx);
				break;
			}
		}else if (resp.transaction != null
                && resp.transaction.startsWith("gift")) {
		    String giftId = null;
		    // A transaction such as "gift_42_x" splits into three parts and gives giftId "42"; any
		    // other shape leaves it null.
		    String[] parts = resp.transaction.split("_");
		    if(parts.length == 3){
		        giftId = parts[1];
		    }
            // 微信送礼回调
            switch (resp.errCode) {
            // Send failure and cancel fall through to the "result" -2 broadcast below.
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                Intent wx = new Intent("weixin_gift");
                wx.putExtra("result", 0);
                if (giftId != null)
                    wx.putExtra("giftId", giftId);
                wx.setPackage(TSApplication.getContext().getPackageName());
                TSApplication.getContext().sendBroadcast(wx);
                this.finish();
                return;
            // Unlisted codes close the screen without any broadcast.
            default:
                this.finish();
                return;
            }
            Intent intent = new Intent("weixin_gift");
            intent.putExtra("result", -2);
            if (giftId != null)
                intent.putExtra("giftId", giftId);
            intent.setPackage(TSApplication.getContext().getPackageName());
            TSApplication.getContext().sendBroadcast(intent);
        }
		// Reached by login, gift failure and any other transaction, so the screen always closes.
		finish();
	}
}

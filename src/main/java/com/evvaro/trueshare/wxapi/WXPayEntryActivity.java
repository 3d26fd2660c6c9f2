package com.evvaro.trueshare.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调界面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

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

        setIntent(intent);
        if(TSApplication.wxApi!=null){
            TSApplication.wxApi.handleIntent(intent, this);// 必须调用不可少
        }
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 微信支付回调，0 为支付成功
		Intent intent = new Intent("weixin_pay");
		intent.putExtra("wxpayresult", resp.errCode);
		intent.setPackage(TSApplication.getContext().getPackageName());
		TSApplication.getContext().sendBroadcast(intent);
		finish();
	}
}

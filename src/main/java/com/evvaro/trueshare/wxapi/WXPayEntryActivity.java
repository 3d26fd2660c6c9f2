/*
 * Receives the payment response from the WeChat SDK, broadcasts its code inside the app and then
 * closes.
 */
package com.evvaro.trueshare.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evvaro.trueshare.TSApplication;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付回调界面：收到回调的方式和WXEntryActivity一样
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		// 微信支付回调，0 为支付成功
		Intent intent = new Intent("weixin_pay");
		intent.putExtra("wxpayresult", resp.errCode);
		// LocalBroadcastManager delivers only to receivers registered in this app for
		// "weixin_pay".
		LocalBroadcastManager.getInstance(TSApplication.getContext()).sendBroadcast(intent);
		// Closes right after broadcasting.
		finish();
	}
}

/*
 * Shows the order created from the cart and collects payment for it. onCreate reads the "orderSn"
 * extra, and loadOrder fetches the order to fill in the address, items and amounts. It also
 * records in hasAddress whether the pay button may go ahead. The user can change the address
 * through AddressSelectActivity and choose between Weixin and Alipay; Alipay is the default
 * because useWeixin starts false. Both payment paths end in onPaySuccess: Alipay through
 * AlipayResultListener, Weixin through a local "weixin_pay" broadcast caught by payResultReceiver.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.lang.base.ObjectUtils;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.model.Order;
import com.evvaro.trueshare.model.OrderItem;
import com.evvaro.trueshare.provider.alipay.AlipayPayer;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	private Order order;
	private String orderSn;
	private String goodsName;
	/**
	 * Set only after an address is shown, and the pay button refuses to proceed while it is false.
	 */
	private boolean hasAddress;
	private boolean useWeixin = false;
	private ImageView weixinCheck;
	private ImageView alipayCheck;
	private IWXAPI wxApi;	

	// pay finished
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		// Registered on LocalBroadcastManager, so only in-app broadcasts reach it; a missing extra
		// defaults to 1, which means only an explicit 0 counts as paid.
		@Override
		public void onReceive(Context context, Intent intent) {
			int payResult = intent.getIntExtra("wxpayresult", 1);
			if (payResult == 0)
				onPaySuccess();
		}
	};

	private void showAddress(MemberAddress address) {
		TextView addressView = (TextView) findViewById(R.id.full_address);
		String province = address.province;
		String city = address.city;
		String region = address.region;
		String detailAddress = address.addr;
		String userName = address.name;
		String phone = address.mobile;
		// Joins the address parts with single spaces.
		addressView.setText(province + " " + city + " " + region + " " + detailAddress);
		((TextView) findViewById(R.id.user_name)).setText(userName);
		((TextView) findViewById(R.id.phone)).setText(phone);
	}

	/**
	 * goodsName becomes the name of the first item whose name is not empty; if every name is empty
	 * it keeps its earlier value.
	 */
	private void showOrder(Order order) {
		for (OrderItem item : order.orderItemList) {
			String itemName = item.goodsName;
			if (!ObjectUtils.isEmpty(itemName)) {
				goodsName = itemName;
				break;
			}
		}

		((TextView) findViewById(R.id.orderSn)).setText(getString(R.string.order_id_str, orderSn));
		((NoScrollListView) findViewById(R.id.order_items)).setAdapter(new OrderItemAdapter(this, order.orderItemList));
		// amounts
		showAmounts(order);
	}

	private void showAmounts(Order order) {
		// A coupon or shipping amount that is null or 0 is shown as not used or free, not as a
		// price.
		Double orderAmount = order.order_amount;
		((TextView) findViewById(R.id.subtotal_price)).setText("￥" + order.goods_amount);
		((TextView) findViewById(R.id.total_price)).setText("￥" + orderAmount.toString());
		// coupon
		TextView couponView = (TextView) findViewById(R.id.coupon_value);
		if (order.coupon_amount != null && order.coupon_amount != 0) {
			couponView.setText("￥" + order.coupon_amount);
		} else {
			couponView.setText("不使用");
		}

		// shipping fee
		TextView shippingFeeView = (TextView) findViewById(R.id.shipping_fee);
		if (order.shipping_amount != null && order.shipping_amount != 0) {
			shippingFeeView.setText("￥" + order.shipping_amount);
		} else {
			shippingFeeView.setText("免运费");
		}
	}

	private void loadOrder(String orderSn) {
		OrderApi.getOrderDetail(orderSn, new ResponseCallback<Order>() {

			@Override
			public void onSuccess(Order result) {
				order = result;
				// A null order leaves the screen as it is.
				if (order != null) {
					if (order.address == null) {
						hasAddress = false;
						showNoAddress();
					} else {
						showAddress(order.address);
						hasAddress = true;
					}

					// Attached only after the order has loaded, so the address can't be changed
					// before orderSn is known to the server.
					findViewById(R.id.row_default_address).setOnClickListener(ConfirmOrderActivity.this);
					showOrder(result);
				}

			}

		}, this);
	}

	private void showNoAddress() {
		TextView addressView = (TextView) findViewById(R.id.full_address);
		addressView.setText(R.string.input_address);
		((TextView) findViewById(R.id.user_name)).setText("");
		((TextView) findViewById(R.id.phone)).setText("");
	}

	private void onPaySuccess() {
		DisplayUtil.showToast("支付成功");
		Intent notify = new Intent("order_confirmed");
		// Sent with sendBroadcast, a system-wide broadcast, not through the LocalBroadcastManager
		// used for the Weixin result.
		sendBroadcast(notify);
		Intent intent = new Intent(this, PaySuccessActivity.class);
		intent.putExtra("orderSn", orderSn);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8008 && resultCode == RESULT_OK) {
			MemberAddress address = data.getParcelableExtra("address");
			// The server stores the chosen address id on the order, and the address it returns is
			// the one displayed.
			OrderApi.modifyOrderAddress(orderSn, address.addr_id.toString(), new ResponseCallback<MemberAddress>() {

				@Override
				public void onSuccess(MemberAddress address) {
					showAddress(address);
					hasAddress = true;
				}

			}, ConfirmOrderActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wixin_row:
			// Each row only switches when it is not already selected, keeping exactly one check
			// mark on.
			if (!useWeixin) {
				useWeixin = true;
				alipayCheck.setImageResource(R.drawable.unchecked);
				weixinCheck.setImageResource(R.drawable.checked);
			}
			break;
		case R.id.alipay_row:
			if (useWeixin) {
				useWeixin = false;
				weixinCheck.setImageResource(R.drawable.unchecked);
				alipayCheck.setImageResource(R.drawable.checked);
			}
			break;
		case R.id.row_default_address:
			Intent intent = new Intent(this, AddressSelectActivity.class);
			startActivityForResult(intent, 8008);
			break;
		case R.id.pay_button:
			// Without an address only a notice is shown; no payment request is sent.
			if (!hasAddress) {
				new AlertDialog.Builder(this).setTitle(R.string.dialog_tip_title).setMessage(R.string.need_choose_address).setPositiveButton(R.string.dialog_ok_edit, null).show();
			} else {
				if (useWeixin)
					OrderApi.getPrepayId(orderSn, new ResponseCallback<JsonObject>() {

						@Override
						public void onSuccess(JsonObject result) {
							// Parameters without a prepayid are ignored; the API object is created
							// once and reused for later attempts.
							if (result != null && result.get("prepayid") != null) {
								if (wxApi == null) {
									wxApi = WXAPIFactory.createWXAPI(ConfirmOrderActivity.this, "YOUR_WECHAT_APP_ID");
								}

								PayReq request = new PayReq();
								request.appId = result.get("appid").getAsString();
								request.partnerId = result.get("partnerid").getAsString();
								request.prepayId = result.get("prepayid").getAsString();
								request.packageValue = result.get("package").getAsString();
								request.nonceStr = result.get("noncestr").getAsString();
								request.timeStamp = result.get("timestamp").getAsString();
								request.sign = result.get("sign").getAsString();
								// The result of this request does not come back here but through
								// the "weixin_pay" broadcast handled by payResultReceiver.
								wxApi.sendReq(request);
							}
						}
					}, this);
				else
					OrderApi.getAliPaySign(orderSn, new ResponseCallback<JsonObject>() {

						@Override
						public void onSuccess(JsonObject result) {
							// The signed string goes to AlipayPayer, and the outcome arrives in
							// AlipayResultListener.
							if (result != null && result.has("alipaySign")) {
								String signPacket = result.get("alipaySign").getAsString();
								AlipayPayer payer = new AlipayPayer(ConfirmOrderActivity.this, new AlipayResultListener());
								payer.pay(signPacket);
							}
						}
					}, this);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		setTitleText("确认订单");

		String orderSnExtra = getIntent().getStringExtra("orderSn");
		// With no order number nothing is loaded, and onResume skips loading as well.
		if (!ObjectUtils.isEmpty(orderSnExtra)) {
			orderSn = orderSnExtra;
			loadOrder(orderSn);
		}

		((LinearLayout) findViewById(R.id.pay_button)).setOnClickListener(this);
		// use weixin pay
		weixinCheck = (ImageView) findViewById(R.id.weixin_check);
		findViewById(R.id.wixin_row).setOnClickListener(this);
		alipayCheck = (ImageView) findViewById(R.id.ali_check);
		findViewById(R.id.alipay_row).setOnClickListener(this);
		// pay finished callback, sent in-app by WXPayEntryActivity
		IntentFilter filter = new IntentFilter("weixin_pay");
		// Paired with the unregister in onDestroy so the receiver lives exactly as long as the
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the order each time the screen returns to the front.
		if (!ObjectUtils.isEmpty(orderSn))
			loadOrder(orderSn);
	}

	class AlipayResultListener implements AlipayPayer.AlipayCallback {

		@Override
		public void onSuccess() {
			onPaySuccess();
		}

		@Override
		public void onPending() {
			// The payment is unconfirmed, so the user stays on this screen.
			DisplayUtil.showToast("支付结果确认中");
		}

		@Override
		public void onFailure() {
			DisplayUtil.showToast("支付失败");
		}
	}
}

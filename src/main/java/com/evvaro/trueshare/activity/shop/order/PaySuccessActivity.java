/*
 * Fixed payment-success screen that sets a constant title and fills the orderSn text view by
 * formatting the order_id_str string resource with the intent's orderSn extra.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.os.Bundle;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;

/**
 * Shown after an order is paid; ConfirmOrderActivity starts it with the "orderSn" extra.
 */
public class PaySuccessActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		setTitleText("支付成功");
		((TextView) findViewById(R.id.orderSn)).setText(getString(R.string.order_id_str, getIntent().getStringExtra("orderSn")));
	}
}

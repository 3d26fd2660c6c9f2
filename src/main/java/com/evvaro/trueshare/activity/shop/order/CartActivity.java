/*
 * Shows the signed-in user's cart and turns it into an order. Each onResume calls loadCart, which
 * stores the server's AllCartInfo in cartInfo. It then redraws the valid and expired lists, the
 * fee summary and the countdown from that data. The chosen coupon lives in selectedCoupons and
 * couponAmount, which survive reloads, and showCartSummary re-checks it against each new goods
 * fee. Tapping the coupon row opens CouponPickActivity, or first asks the user to bind an account.
 * Settling sends the coupon ids to OrderApi.createOrder and hands the returned order number to
 * ConfirmOrderActivity.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.lang.base.ObjectUtils;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mine.AccountBinder;
import com.evvaro.trueshare.activity.shop.CoudanGoodsListActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.AllCartInfo;
import com.evvaro.trueshare.model.Cart;
import com.evvaro.trueshare.model.Coupon;
import com.evvaro.trueshare.service.CartService;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.FormatUtil;
import com.evvaro.trueshare.util.IntConverter;
import com.evvaro.trueshare.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends BaseActivity implements View.OnClickListener, AccountBinder.BindCallback {

	private NoScrollListView validGoodsList;
	private NoScrollListView expiredGoodsList;
	/**
	 * At most one timer exists, because startCountdown always cancels the previous one before
	 * creating another.
	 */
	private CartTimer countDownTimer;
	private TextView timerView;
	private AllCartInfo cartInfo;
	/**
	 * Value of the coupon in selectedCoupons, or 0 when none is chosen; onActivityResult and
	 * showCartSummary keep the two fields in step.
	 */
	private Double couponAmount = 0d;
	/**
	 * Holds at most one coupon, since onActivityResult clears the list before adding the picked
	 * one.
	 */
	private List<Coupon> selectedCoupons = new ArrayList<Coupon>();
	/**
	 * Kept as a field so onDestroy can release whichever binder the coupon-row dialog created.
	 */
	private AccountBinder binder;

	private void showValidGoods(List<Cart> goodsList) {
		// A null or empty list hides the whole segment instead of showing an empty list.
		if (goodsList == null || goodsList.isEmpty()) {
			findViewById(R.id.valid_goods_segment).setVisibility(View.GONE);
		} else {
			findViewById(R.id.valid_goods_segment).setVisibility(View.VISIBLE);
			validGoodsList = (NoScrollListView) findViewById(R.id.goods_item_list);
			// The false flag marks these as valid items; showExpiredGoods passes true for the same
			// adapter.
			validGoodsList.setAdapter(new CartAdapter(CartActivity.this, goodsList, false));
		}
	}

	private void startCountdown(String maxTime) {
		cancelCountdown();
		if (!ObjectUtils.isEmpty(maxTime)) {
			// Only a positive remaining time starts a timer, so an empty or already passed maxTime
			// leaves the timer text cleared by cancelCountdown.
			final long millisLeft = TimeUtil.getRemainingMillis(maxTime, 30);
			if (millisLeft > 0) {
				// Ticks once per 1000 ms, which matches the whole-second display in
				// CartTimer.onTick.
				countDownTimer = new CartTimer(millisLeft, 1000);
				countDownTimer.start();
			}
		}
	}

	private void showExpiredGoods(List<Cart> goodsList) {
		if (goodsList == null || goodsList.isEmpty()) {
			findViewById(R.id.expired_goods_segment).setVisibility(View.GONE);
		} else {
			findViewById(R.id.expired_goods_segment).setVisibility(View.VISIBLE);
			expiredGoodsList = (NoScrollListView) findViewById(R.id.expired_goods_item_list);
			expiredGoodsList.setAdapter(new CartAdapter(CartActivity.this, goodsList, true));
		}
	}

	/**
	 * Sums the coupons' string values, for example "5" and "10.5" give 15.5; an empty list gives
	 * 0, and a non-numeric value throws NumberFormatException.
	 */
	private double sumCouponValue(List<Coupon> coupons) {
		double value = 0;
		for (Coupon coupon : coupons) {
			value = value + Double.parseDouble(coupon.value);
		}

		return value;
	}

	private void loadCart() {
		CartService.getAllCartInfo(new ResponseCallback<AllCartInfo>() {
			@Override
			public void onSuccess(AllCartInfo info) {
				// Stored first so that click handlers and the bind callbacks read this response;
				// the later steps only redraw from it.
				cartInfo = info;
				showEmptyState(info);
				showValidGoods(info.validCarts);
				showExpiredGoods(info.invalidCarts);
				showCartSummary(info);
				startCountdown(info.maxCreateTime);
			}
		}, CartActivity.this);
	}

	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
			// The text is cleared only when a timer actually existed.
			timerView.setText("");
		}
	}

	private void openCouponPicker() {
		Intent intent = new Intent(CartActivity.this, CouponPickActivity.class);
		// The picker judges which coupons apply from the goods fee, not the total, and needs
		// cartInfo, so this must not run before the first load.
		intent.putExtra("subTotalPrice", cartInfo.goodsFee);
		if (!selectedCoupons.isEmpty()) {
			// The current choice is passed so the picker can preselect it; request code 8023 is
			// matched in onActivityResult.
			intent.putExtra("coupon", selectedCoupons.get(0));
		}

		startActivityForResult(intent, 8023);
	}

	private void onCountdownFinished() {
	}

	public void showEmptyState(AllCartInfo info) {
		// The main area shows when either list has at least one entry; only both empty or null
		// shows the empty-cart view.
		if ((info.invalidCarts != null && !info.invalidCarts.isEmpty()) || (info.validCarts != null && !info.validCarts.isEmpty())) {
			findViewById(R.id.cart_is_empty_container).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.cart_is_empty_container).setVisibility(View.VISIBLE);
			findViewById(R.id.main).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPhoneBound() {
		if (cartInfo.userProfile != null) {
			// Only the local profile copy changes, so the next tap on the coupon row opens the
			// picker directly without a reload.
			cartInfo.userProfile.put("userType", 3);
		}
	}

	@Override
	public void onWeixinBound() {
		if (cartInfo.userProfile != null) {
			cartInfo.userProfile.put("userType", 3);
		}
	}

	void showCartSummary(AllCartInfo cartInfo) {
		double totalFee = cartInfo.totalFee;		
		TextView shippingFeeView = (TextView) CartActivity.this.findViewById(R.id.shipping_fee);
		TextView coudanTxtView = (TextView) CartActivity.this.findViewById(R.id.coudan_txt);
		TextView coudanView = (TextView) CartActivity.this.findViewById(R.id.coudan);
		if (cartInfo.shippingFee > 0) {
			shippingFeeView.setText("￥" + cartInfo.shippingFee);
		} else {
			shippingFeeView.setText("免运费");
		}

		if (cartInfo.originalShippingFee > 0) {
			if (cartInfo.shippingFee > 0) {
				// Free shipping exists but is not yet reached: with a limit of 99 and a goods fee
				// of 80.5 this shows the missing 18.5.
				coudanView.setText(String.format("再买 %.1f元免运费", cartInfo.freeShippingLimitation - cartInfo.goodsFee));
				coudanTxtView.setText("去凑单 >>");
			} else {
				coudanView.setText(String.format("您已享受满 %.0f元包邮", cartInfo.freeShippingLimitation));
				coudanTxtView.setText("再加点 >>");
			}
		} else {
			coudanView.setText("");
			coudanTxtView.setText("再加点 >>");
		}

		findViewById(R.id.coudan_container).setOnClickListener(this);
		// validate current selected coupon
		double goodsFee = cartInfo.goodsFee;
		// A kept coupon is dropped once the goods fee falls below its minimum: a goods fee of 50
		// against a bottomLimitation of 100 clears it and resets couponAmount to 0.
		if (selectedCoupons != null && !selectedCoupons.isEmpty()) {
			if (goodsFee < selectedCoupons.get(0).bottomLimitation) {
				couponAmount = 0d;
				selectedCoupons.clear();
			}
		}
		// coupon
		TextView couponValueView = (TextView) CartActivity.this.findViewById(R.id.coupon_value);
		if (couponAmount == 0) {
			couponValueView.setText("不使用");
		} else {
			couponValueView.setText("￥" + FormatUtil.formatNumber(couponAmount));
		}

		findViewById(R.id.row_coupon).setOnClickListener(this);
		// total price
		double totalPrice = totalFee - couponAmount;
		// The coupon can exceed the total: a total of 8 with a coupon of 10 is shown as 0, which
		// also disables the settle button below.
		if (totalPrice < 0) {
			totalPrice = 0;
		}
		((TextView) CartActivity.this.findViewById(R.id.total_price)).setText("￥" + totalPrice);
		// save fee		 
		((TextView) findViewById(R.id.saved_money)).setText(String.valueOf(cartInfo.saveFee + couponAmount));
		LinearLayout settleBtn = (LinearLayout) findViewById(R.id.settle_button);		
		settleBtn.setOnClickListener(this);
		if (totalPrice == 0) {
			settleBtn.setEnabled(false);
		} else {
			settleBtn.setEnabled(true);
		}
	}

	public void refresh() {
		loadCart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// coupon chosen
		if (requestCode == 8023 && resultCode == RESULT_OK) {
			// The picker returns RESULT_OK without a coupon when nothing was selected, which means
			// no coupon.
			if (!data.hasExtra("coupon")) {
				((TextView) findViewById(R.id.coupon_value)).setText("不使用");
				selectedCoupons.clear();
				couponAmount = 0d;
			} else {
				Coupon coupon = data.getParcelableExtra("coupon");
				selectedCoupons.clear();
				selectedCoupons.add(coupon);
				// Only the coupon label and couponAmount change here; the total is redrawn by the
				// loadCart that onResume runs after this result arrives.
				double couponValue = sumCouponValue(selectedCoupons);
				((TextView) findViewById(R.id.coupon_value)).setText("￥" + FormatUtil.formatNumber(couponValue));
				couponAmount = couponValue;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settle_button:
			String idempotKey = (String) v.getTag();			
			List<String> couponIds = null;
			// couponIds stays null, not empty, when no coupon is chosen.
			if (!selectedCoupons.isEmpty()) {
				couponIds = new ArrayList<String>();
				for (Coupon coupon : selectedCoupons) {
					couponIds.add(coupon.couponId);
				}
			}

			OrderApi.createOrder(idempotKey, couponIds, new ResponseCallback<String>() {
				@Override
				public void onSuccess(String orderSn) {
					// A null order number is ignored and the user stays on the cart; otherwise the
					// cart is closed and replaced by the confirmation screen.
					if (orderSn != null) {
						Intent intent = new Intent(CartActivity.this, ConfirmOrderActivity.class);
						intent.putExtra("orderSn", orderSn);
						startActivity(intent);
						finish();
					}
				}
			}, CartActivity.this);
			break;
		case R.id.row_coupon:			
			if (cartInfo.userProfile != null) {
				final int userType = IntConverter.toInteger(cartInfo.userProfile.get("userType"));
				// A userType of 3 opens the picker directly; 1 starts the Weixin bind and 2 the
				// phone bind, while any other value makes the OK button do nothing.
				if (userType == 3) {
					openCouponPicker();
				} else {
					new AlertDialog.Builder(this).setTitle(R.string.dialog_tip_title).setMessage(R.string.bindAlert).setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (userType == 1) {
								binder = new AccountBinder(CartActivity.this, CartActivity.this);
								binder.startWeixinAuth();
							} else if (userType == 2) {
								binder = new AccountBinder(CartActivity.this, CartActivity.this);
								binder.bindPhone();
							}
						}
					}).setNegativeButton(R.string.cancel, null).show();
				}
			}
			break;
		case R.id.coudan_container:
			Intent intent = new Intent(this, CoudanGoodsListActivity.class);
			// The amount passed already has the coupon taken off the total.
			intent.putExtra("cartAmount", cartInfo.totalFee - couponAmount);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		// Looked up here because the timer and cancelCountdown write to it; the cart itself is
		// loaded in onResume.
		timerView = (TextView) findViewById(R.id.cart_timer);
		setTitleText(getString(R.string.myprofile_text_buy));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so it no longer ticks into this activity's view after destroy.
		cancelCountdown();
		if (binder != null) {
			binder.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCart();
	}

	class CartTimer extends CountDownTimer {

		public CartTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timerView.setText("");
			onCountdownFinished();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// timer tick
			int seconds = (int) (millisUntilFinished / 1000);
			// Splits the remaining time into minutes and seconds: 95000 ms gives 95 s, shown as
			// "1:35".
			int minutes = seconds / 60;
			seconds = seconds % 60;
			timerView.setText(minutes + ":" + seconds);
		}
	}
}

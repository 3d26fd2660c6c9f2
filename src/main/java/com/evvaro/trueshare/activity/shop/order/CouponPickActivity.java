/*
 * Lets the user pick one usable coupon for the cart and returns it as RESULT_OK. On create it
 * reads the goods fee passed as "subTotalPrice" and fetches usable coupons from ShopApi. If the
 * caller passed a "coupon" extra, the matching entry is marked selected before PickCouponAdapter
 * shows the list. With no coupons, the list and OK button are hidden and an invite-friends link is
 * offered instead.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mine.InviteFriActivity;
import com.evvaro.trueshare.model.Coupon;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.List;

public class CouponPickActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Defaults to 0 when the caller sends no "subTotalPrice".
	 */
	private Double subTotalPrice;
	private PickCouponAdapter couponAdapter;

	private void loadCoupons() {
		ShopApi.getUsableCoupons(new ResponseCallback<List<Coupon>>() {

			@Override
			public void onSuccess(List<Coupon> coupons) {
				if (coupons == null || coupons.isEmpty()) {
					findViewById(R.id.coupon_list_container).setVisibility(View.GONE);
					findViewById(R.id.ok_button).setVisibility(View.GONE);
					findViewById(R.id.no_coupon_container).setVisibility(View.VISIBLE);
					findViewById(R.id.invite_friends).setOnClickListener(CouponPickActivity.this);
				} else {
					if (getIntent().hasExtra("coupon")) {
						Coupon existCoupon = getIntent().getParcelableExtra("coupon");
						for (Coupon coupon : coupons) {
							// Coupons are matched by couponId.
							if (coupon.couponId.equals(existCoupon.couponId))
								coupon.selected = true;
						}
					}
					
					ListView couponListView = (ListView) findViewById(R.id.coupon_list);					
					couponAdapter = new PickCouponAdapter(CouponPickActivity.this, subTotalPrice, coupons);					
					couponListView.setAdapter(couponAdapter);					
					findViewById(R.id.ok_button).setOnClickListener(CouponPickActivity.this);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// The OK listener is attached only after couponAdapter has been built, so couponAdapter is
		// set whenever this branch runs.
		if (v.getId() == R.id.ok_button) {
			Intent data = new Intent();
			Coupon selectedCoupon = couponAdapter.getSelectedCoupon();
			// With nothing selected the result carries no "coupon" extra, which the caller reads
			// as no coupon.
			if (selectedCoupon != null)
				data.putExtra("coupon", selectedCoupon);					
			setResult(RESULT_OK, data);
			finish();
		} else if (v.getId() == R.id.invite_friends) {						
			 startActivity(new Intent(this, InviteFriActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickcoupons);
		setTitleText(getString(R.string.pick_coupon_title));
		subTotalPrice = getIntent().getDoubleExtra("subTotalPrice", 0);
		loadCoupons();
	}
}

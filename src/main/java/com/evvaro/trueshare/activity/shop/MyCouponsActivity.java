/*
 * Lists the user's coupons under three tabs: unused, used and expired. One request fills all three
 * lists at once. After that, tab clicks only put a new CouponAdapter over the cached list, with no
 * further requests. The selected tab is drawn black and underlined and the others gray, and
 * currentTab keeps a click on the current tab from redrawing.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mine.InviteFriActivity;
import com.evvaro.trueshare.activity.shop.order.CouponAdapter;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends BaseActivity implements View.OnClickListener {

	private TextView notUsedTab;
	private TextView usedTab;
	private TextView expiredTab;
	/**
	 * These start empty, so a tab click before the response shows an empty list instead of
	 * failing.
	 */
	private List<JsonObject> unusedCoupons = new ArrayList<JsonObject>(), usedCoupons = new ArrayList<JsonObject>(), expiredCoupons = new ArrayList<JsonObject>();
	private NoScrollListView couponList;
	
	/**
	 * 0 is unused, 1 is used and 2 is expired; the page starts on unused.
	 */
	private int currentTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_couponlist);
		notUsedTab = (TextView)findViewById(R.id.notUsedCoupons);
		int flags = notUsedTab.getPaintFlags();
		notUsedTab.getPaint().setFlags(flags|Paint.UNDERLINE_TEXT_FLAG);
		usedTab = (TextView)findViewById(R.id.usedCoupons);
		expiredTab = (TextView)findViewById(R.id.expiredCoupons);
		couponList = (NoScrollListView)findViewById(R.id.coupon_list);
		couponList.setFooterDividersEnabled(true);
		
		notUsedTab.setOnClickListener(this);
		usedTab.setOnClickListener(this);
		expiredTab.setOnClickListener(this);
		setTitleText(getString(R.string.my_coupon_title));
		loadCoupons();
	}
	
	private void showCoupons(List<JsonObject> list){
		CouponAdapter adapter = new CouponAdapter(this, list);
		couponList.setAdapter(adapter);
		// The invite-friends placeholder appears only for an empty unused tab, and empty used or
		// expired tabs just show an empty list. The invite button gets its listener only here,
		// when the placeholder is shown.
		if (list.isEmpty() && currentTab == 0) {
			findViewById(R.id.no_coupon_container).setVisibility(View.VISIBLE);
			findViewById(R.id.invite_friends).setOnClickListener(this);
			couponList.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_coupon_container).setVisibility(View.GONE);
			couponList.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadCoupons() {
		ShopApi.getCoupons(new ResponseCallback<List<List<JsonObject>>>() {
			@Override
			public void onSuccess(List<List<JsonObject>> result) {
				// The result must hold exactly three lists in the order unused, used, expired. Any
				// other shape is dropped, nothing is shown and the cached lists stay empty.
				if (result == null || result.size() != 3) {
					return;
				}
				unusedCoupons = result.get(0);
				usedCoupons = result.get(1);
				expiredCoupons = result.get(2);
				// Whatever tab is current, a loaded response styles and shows the unused tab.
				int flags = notUsedTab.getPaintFlags();
				notUsedTab.setTextColor(getResources().getColor(R.color.black));
				notUsedTab.getPaint().setFlags(flags|Paint.UNDERLINE_TEXT_FLAG);
				showCoupons(unusedCoupons);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notUsedCoupons:
			if (currentTab != 0) {
				currentTab = 0;
				// The flags read from the selected tab are applied to all three tabs, with the
				// underline added only for the selected one.
				int flags = notUsedTab.getPaintFlags();
				notUsedTab.setTextColor(getResources().getColor(R.color.black));
				notUsedTab.getPaint().setFlags(flags|Paint.UNDERLINE_TEXT_FLAG);
				usedTab.setTextColor(getResources().getColor(R.color.base_gray40));
				usedTab.getPaint().setFlags(flags);
				expiredTab.setTextColor(getResources().getColor(R.color.base_gray40));
				expiredTab.getPaint().setFlags(flags);
				showCoupons(unusedCoupons);
			}
			break;
			
		case R.id.usedCoupons:
			if (currentTab != 1) {
				currentTab = 1;
				int flags = usedTab.getPaintFlags();
				notUsedTab.setTextColor(getResources().getColor(R.color.base_gray40));
				notUsedTab.getPaint().setFlags(flags);
				usedTab.setTextColor(getResources().getColor(R.color.black));
				usedTab.getPaint().setFlags(flags|Paint.UNDERLINE_TEXT_FLAG);
				expiredTab.setTextColor(getResources().getColor(R.color.base_gray40));
				expiredTab.getPaint().setFlags(flags);
				showCoupons(usedCoupons);
			}
			break;
			
		case R.id.expiredCoupons:
			if (currentTab != 2) {
				currentTab = 2;
				int flags = expiredTab.getPaintFlags();
				notUsedTab.setTextColor(getResources().getColor(R.color.base_gray40));
				notUsedTab.getPaint().setFlags(flags);
				usedTab.setTextColor(getResources().getColor(R.color.base_gray40));
				usedTab.getPaint().setFlags(flags);
				expiredTab.setTextColor(getResources().getColor(R.color.black));
				expiredTab.getPaint().setFlags(flags|Paint.UNDERLINE_TEXT_FLAG);
				showCoupons(expiredCoupons);
			}
			break;
		case R.id.invite_friends:
			// Reached only after showCoupons has attached this listener to the empty-list button.
			startActivity(new Intent(this, InviteFriActivity.class));
		}
	}
	
}

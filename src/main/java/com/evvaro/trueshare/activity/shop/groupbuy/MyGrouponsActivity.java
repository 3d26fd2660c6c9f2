/*
 * Loads the current user's groupons through OrderApi when the screen is created. If the result is
 * null or empty, an empty-state text is shown and the main area hidden; otherwise the list gets a
 * GrouponOrderAdapter over the results.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.os.Bundle;
import android.view.View;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.List;

public class MyGrouponsActivity extends BaseActivity {

	private NoScrollListView grouponList;
	
	private void showGroupons(List<JsonObject> groupons) {
		// A null result is handled like an empty list, so a missing payload shows the empty
		// notice.
		if (groupons == null || groupons.isEmpty()) {
			findViewById(R.id.tv_no_groupon).setVisibility(View.VISIBLE);
			findViewById(R.id.main).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_no_groupon).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			grouponList.setAdapter(new GrouponOrderAdapter(this, groupons));
		}
	}
	
	private void loadGroupons() {
		OrderApi.getGrouponsOfUser(new ResponseCallback<List<JsonObject>>() {
			@Override
			public void onSuccess(List<JsonObject> result) {
				showGroupons(result);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_grouponlist);

		// The list must be looked up before loadGroupons, because the callback sets its adapter.
		grouponList = (NoScrollListView)this.findViewById(R.id.groupon_list);
		setTitleText(getString(R.string.myprofile_text_groupon));
		loadGroupons();
	}
}

/*
 * Shows one sale event's goods as a swipe-to-refresh list, titled with the sale_event_name extra
 * and fed by a SaleEventListAdapter built for the sale_event_id extra.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class SaleEventDetailActivity extends BaseActivity {

	private SwipeToRefreshList refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_saleevent_detail);
		final Intent startIntent = getIntent();
		String saleEventName = startIntent.getStringExtra("sale_event_name");
		setTitleText(saleEventName);
		String saleEventId = startIntent.getStringExtra("sale_event_id");
		// A missing id becomes an empty string, so the adapter is never built with null.
		if(saleEventId == null) {
			saleEventId = "";
		}
		refreshLayout = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
		refreshLayout.setSourceAdapter(new SaleEventListAdapter(this, saleEventId));
	}

}

/*
 * Fetches the tracking record for the order number passed under the "orderSN" extra and shows it.
 * When the server reports no success, only a no-logistics message appears. Otherwise the carrier,
 * tracking code and trace entries are filled in.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.util.lang.base.ObjectUtils;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.Logistic;
import com.evvaro.trueshare.model.LogisticTraces;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.List;

public class LogisticActivity extends BaseActivity {

	private NoScrollListView traceList;

	private void showLogistic(Logistic logistic) {
		if (!logistic.success) {
			findViewById(R.id.tv_no_logistic).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.shipper)).setText(logistic.shipper);
			((TextView) findViewById(R.id.logisticCode)).setText(logistic.logisticCode);
			// A null or empty trace list leaves the list without an adapter.
			List<LogisticTraces> traces = logistic.logisticTracesList;
			if (traces != null && traces.size() > 0) {
				traceList.setAdapter(new LogisticTraceAdapter(this, traces));
			}
		}
	}

	private void loadLogistic(String orderSn) {
		OrderApi.getLogisticInfo(orderSn, new ResponseCallback<Logistic>() {

			@Override
			public void onSuccess(Logistic logistic) {
				if (logistic != null) {
					showLogistic(logistic);
				}
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistic);
		// Looked up before the request is made, because showLogistic fills this list.
		traceList = (NoScrollListView) findViewById(R.id.trace_list);
		setTitleText(getString(R.string.trace_logi));
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posted so the scroll runs after layout, when fullScroll can move to the top.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		// The key is read with this exact capitalisation, unlike the "orderSn" used by the other
		// order screens.
		String orderSnExtra = getIntent().getStringExtra("orderSN");
		if (!ObjectUtils.isEmpty(orderSnExtra)) {
			loadLogistic(orderSnExtra);
		}
	}

}

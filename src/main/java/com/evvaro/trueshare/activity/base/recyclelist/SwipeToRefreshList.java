/*
 * Wraps a LoadMoreRecycleList in a SwipeRefreshLayout inflated from a layout resource, and
 * forwards item edits and scrolling to the list. Each swipe, and each setSourceAdapter call,
 * starts a refresh whose listener stops the spinner and scrolls to the top when the result is not
 * empty. After the first non-empty result, later ones show a count banner for 2.5 seconds while
 * setDisplayRefreshCount is on.
 */
package com.evvaro.trueshare.activity.base.recyclelist;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

import java.util.List;

public class SwipeToRefreshList extends FrameLayout implements
		SwipeRefreshLayout.OnRefreshListener {

	public SwipeToRefreshList(Context context) {
		super(context);
		initViews();
	}

	public SwipeToRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private LoadMoreRecycleList recycleList;
	private SwipeRefreshLayout refreshLayout;
	private TextView updateCountView;
	private boolean firstLoadDone = false;
	private boolean showRefreshCount = false;

	private void initViews() {
		inflate(getContext(), R.layout.swipe_to_refresh_list, this);
		recycleList = (LoadMoreRecycleList) findViewById(R.id.recycle_view_list_item);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.inner_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.facebook_banner);
		refreshLayout.setOnRefreshListener(this);
		updateCountView = (TextView) findViewById(R.id.update_count);
	}

	public void scrollToFirst() {
		recycleList.scrollToPosition(0);
	}

	public void removeItem(int position) {
		recycleList.removeItem(position);
	}

	public void addItem(Object item) {
		recycleList.addItem(item);
	}

	public int indexOf(Object item) {
		return recycleList.indexOf(item);
	}

	public void scrollToLast() {
		recycleList.scrollToLast();
	}

	@Override
	public void onRefresh() {
		// Set here as well as by the swipe, so a refresh started from setSourceAdapter also shows
		// the spinner.
		refreshLayout.setRefreshing(true);
		recycleList.refresh(new RecycleAdapter.LoadListener() {

			@Override
			public void onSuccess(List newItems) {
				refreshLayout.setRefreshing(false);
				if (!newItems.isEmpty()) {
					scrollToFirst();
					// The first non-empty result only marks the initial load as done, so no count
					// banner shows for it.
					if (!firstLoadDone) {
						firstLoadDone = true;
					} else {
						if (!showRefreshCount) {
							// This return skips only the banner; the spinner and the scroll are
							// already handled above.
							return;
						}
						String message = getResources().getString(
								R.string.update_count, newItems.size());
						updateCountView.setText(message);
						updateCountView.setVisibility(View.VISIBLE);
						postDelayed(new Runnable() {
							@Override
							public void run() {
								updateCountView.setVisibility(View.GONE);
							}
						}, 2500);
					}
				}
			}

			@Override
			public void onFailure() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	public void setDisplayRefreshCount(boolean show) {
		showRefreshCount = show;
	}

	/**
	 * Starts the first load right after the delegate is installed.
	 */
	public void setSourceAdapter(ListDelegate delegate) {
		recycleList.setSourceAdapter(delegate);
		onRefresh();
	}
}

/*
 * A RecyclerView that creates its own RecycleAdapter in every constructor and forwards item edits,
 * lookups and refreshes to it. setSourceAdapter passes the delegate to the adapter and then picks
 * the layout. A span count of 1 gets a linear manager plus a scroll-driven LoadMoreScroller; any
 * other count gets a grid whose span sizes come from the adapter. The scroller is built at most
 * once per view.
 */
package com.evvaro.trueshare.activity.base.recyclelist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.evvaro.trueshare.provider.view.list.loadmore.scroller.LoadMoreScroller;
import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;
import com.evvaro.trueshare.provider.view.list.loadmore.support.LoadMoreList;
import com.evvaro.trueshare.provider.view.list.loadmore.support.ScrollHelper;

public class LoadMoreRecycleList extends RecyclerView implements LoadMoreList {

	public LoadMoreRecycleList(Context context) {
		super(context);
		initAdapter();
	}

	public LoadMoreRecycleList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter();
	}
	
	public LoadMoreRecycleList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAdapter();
	}

	private RecycleAdapter adapter;
	private LoadMoreScroller loadMoreScroller;
	private int spanCount;
	Context context;

	private void initAdapter() {
		context = getContext();
		adapter = new RecycleAdapter(getContext());
		setAdapter(adapter);
	}

	/**
	 * Only a span count of 1 gets a scroller and a scroll listener; grids get neither here.
	 */
	private void initLoadMore() {
		if (loadMoreScroller == null) {
			if (spanCount == 1) {
				// This cast holds because setSourceAdapter installs a LinearLayoutManager before
				// calling here when spanCount is 1.
				loadMoreScroller = new LoadMoreScroller(this, new ScrollHelper(
						(LinearLayoutManager) getLayoutManager(), this));
				addOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						scrollState = newState;
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							// No idle callback is sent while the adapter has no rows, counting the
							// footer row.
							if (adapter.getItemCount() > 0) {
								loadMoreScroller.onScrollIdle();
							}
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						loadMoreScroller.onScrolled(scrollState);
					}
				});

			}

		}
	}

	private int scrollState;

	private void setGridLayout(int spanCount) {
		GridLayoutManager gridManager = new GridLayoutManager(getContext(),
				spanCount, GridLayoutManager.VERTICAL, false);
		setLayoutManager(gridManager);
		// The adapter returns the full span count for the footer row, so that row stretches across
		// the whole grid.
		gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				return adapter.getSpanSize(position);
			}
		});
	}

	private void setLinearLayout(ListDelegate delegate) {
		// isLinear returning false gives a horizontal list, not a grid.
		if (!delegate.isLinear()) {
			setLayoutManager(new LinearLayoutManager(getContext(),
					LinearLayoutManager.HORIZONTAL, false));
		} else {
			setLayoutManager(new LinearLayoutManager(getContext(),
					LinearLayoutManager.VERTICAL, false));
		}
	}

	public void scrollToLast() {
		// The adapter count includes the footer row while the delegate has more, so in that case
		// this scrolls to the footer.
		scrollToPosition(adapter.getItemCount() - 1);
	}

	public void removeItem(int position) {
		adapter.removeItem(position);
	}

	public void refresh(RecycleAdapter.LoadListener loadListener) {
		adapter.refresh(loadListener);
	}

	public void addItem(Object item) {
		adapter.addItem(item);
	}

	@Override
	public int getStartPosition() {
		return 0;
	}

	public int indexOf(Object item) {
		return adapter.indexOf(item);
	}

	@Override
	public ItemActionListener getActionListener(int pos) {
		// Returns null when that row is not laid out or its holder is not an ItemActionListener.
		ViewHolder holder = findViewHolderForAdapterPosition(pos);
		if (holder instanceof ItemActionListener) {
			return (ItemActionListener) holder;
		}
		return null;
	}

	public int getItemCount() {
		return adapter.getItemCount();
	}

	public void setSourceAdapter(ListDelegate delegate) {
		// The adapter gets the delegate first because its item count and span sizes read the
		// delegate, which is null before this call.
		adapter.setDelegate(delegate);
		spanCount = delegate.getSpanCount();
		if (spanCount == 1) {
			setLinearLayout(delegate);
			initLoadMore();
		} else {
			setGridLayout(delegate.getSpanCount());
		}
	}

}

/*
 * Describes one list's data and rows for RecycleAdapter. Its defaults give a single-column
 * vertical list with one view type, a page size of 20, no footer row and no interceptor.
 * Subclasses supply the holders, the binding, the refresh and the paging.
 */
package com.evvaro.trueshare.activity.base.recyclelist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListDelegate<ItemModel, ItemKey> {

	public int getSpanCount() {
		return 1;
	}

	public int getItemSpan(int position) {
		return 1;
	}

	public int getItemType(int position, List<ItemModel> items) {
		return 0;
	}

	public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type);

	public ItemKey getKey(ItemModel model) {
		return null;
	}

	public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position,
			List<ItemModel> items);

	public int getPageSize() {
		return 20;
	}

	public boolean hasMore() {
		return false;
	}

	public RecycleAdapter.ListInterceptor getInterceptor() {
		return null;
	}

	/**
	 * Gets the key of the first item, or null when the list is empty, and must answer through the
	 * callback so the adapter clears its refreshing flag.
	 */
	public abstract void refresh(ItemKey firstKey,
			RecycleAdapter.RefreshCallback refreshCallback);

	public abstract void loadMore(ItemKey lastKey, RecycleAdapter.LoadMoreCallback callback);

	public boolean isLinear() {
		return true;
	}

	public boolean replacesItemsOnRefresh() {
		return false;
	}

	public boolean isEndingTextHidden() {
		return false;
	}

	public boolean isReversed() {
		return false;
	}
}

/*
 * Keeps the list's models and pages them through a ListDelegate, adding one footer row while the
 * delegate reports more. Binding a row near the end, or near the start when the list is reversed,
 * calls loadMore with that edge item's key. refresh sends the first item's key. Answers come back
 * through the inner callbacks, which merge pages, notify the view and clear the refreshing and
 * loadingMore flags that block overlapping requests. setDelegate must come before any other use,
 * since nearly every method reads the delegate.
 */
package com.evvaro.trueshare.activity.base.recyclelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evvaro.trueshare.activity.base.FooterLoadingView;

import java.util.ArrayList;
import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * When an interceptor is set, the adapter merges nothing itself: the interceptor gets the live
	 * items, the new page and the adapter, and must update the items and send the notices.
	 */
	public static interface ListInterceptor {
		void onRefreshData(List oldItems, List newItems, RecycleAdapter recycleAdapter);

		void onLoadMoreData(List oldItems, List newItems, RecycleAdapter recycleAdapter);
	}

	public static interface LoadListener {
		void onSuccess(List pageData);

		void onFailure();

	}

	public class RefreshCallback {
		private LoadListener listener;

		public RefreshCallback(LoadListener listener) {
			this.listener = listener;
		}

		public void onFailure() {
			refreshing = false;
			if (listener != null) {
				listener.onFailure();
			}
		}

		@SuppressWarnings("unchecked")
		public void onSuccess(List pageData) {
			try {
				if (delegate.getInterceptor() != null) {
					// A pull through the interceptor lets paging go on again, as a full page does below.
					delegate.getInterceptor().onRefreshData(items, pageData, RecycleAdapter.this);
					reachedEnd = false;
				} else {
					// Example with a page size of 20: a 20-item page, or any page when the
					// delegate replaces on refresh, replaces all items, while a 5-item page goes
					// in front of the current ones.
					if (delegate.replacesItemsOnRefresh() || pageData.size() >= delegate.getPageSize()) {

						items.clear();
						items.addAll(0, pageData);
						notifyDataSetChanged();
						reachedEnd = false;
					} else {
						boolean lastDataEmpty = items.isEmpty();
						items.addAll(0, pageData);
						System.out.println("refreshing: insert from 0 to " + pageData.size());
						if (lastDataEmpty) {
							notifyDataSetChanged();
						} else {
							notifyItemRangeInserted(0, pageData.size());
						}
					}
				}
				if (listener != null) {
					listener.onSuccess(pageData);
				}
			} finally {
				refreshing = false;
			}
		}
	}

	public class LoadMoreCallback {

		/**
		 * Key of the edge item at the time the request was sent, compared with the current edge to
		 * spot a stale page.
		 */
		private Object key;

		public LoadMoreCallback(Object key) {
			this.key = key;
		}

		/**
		 * Two null keys count as equal. Example: a request sent with key 7, whose list now ends
		 * with key 30 after a replacing refresh, is stale and its page is dropped. Callers must
		 * make sure items is not empty.
		 */
		private boolean isStale() {
			Object currentKey;
			if (!delegate.isReversed()) {
				currentKey = delegate.getKey(items.get(items.size() - 1));
			} else {
				currentKey = delegate.getKey(items.get(0));
			}
			return currentKey == null && key != null || currentKey
					!= null && key == null
					||
					currentKey != null && key != null && !currentKey.equals(key);
		}

		public void reset() {
			loadingMore = false;
			reachedEnd = false;
		}

		@SuppressWarnings("unchecked")
		public void onLoaded(List result) {
			try {
				// An empty page sets reachedEnd, which blocks further loads until reset, a
				// full-page refresh or a refresh through the interceptor.
				if (result.isEmpty()) {
					showEndFooter();
				}
				if (delegate.getInterceptor() != null) {
					delegate.getInterceptor().onLoadMoreData(items, result, RecycleAdapter.this);
				} else {
					if (!result.isEmpty()) {
						if (items.isEmpty()) {
							items.addAll(result);
							notifyDataSetChanged();
						} else {
							if (!isStale()) {
								if (!delegate.isReversed()) {
									// Inserting at the old data count places the page just before
									// the footer row.
									int previousDataCount = getDataCount();
									items.addAll(result);
									System.out.println("loadmore: insert from " + previousDataCount + " to " + getItemCount());
									notifyItemRangeInserted(previousDataCount, result.size());
								} else {
									items.addAll(0, result);
									System.out.println("loadmore: insert from 0 to " + getItemCount());

									notifyItemRangeInserted(0, result.size());
								}
							}
						}
					}
				}
			} finally {
				loadingMore = false;
			}
		}
	}

	/**
	 * Models in display order; the footer row is not stored here.
	 */
	private final List items = new ArrayList();

	private Context context;

	private ListDelegate delegate;

	private FooterLoadingView footerView;

	private boolean refreshing = false;

	private boolean loadingMore = false;

	private boolean reachedEnd = false;

	public RecycleAdapter(Context context) {
		this.context = context;
		footerView = new FooterLoadingView(this.context);
	}

	private int getDataCount() {
		return items.size();
	}

	private void showEndFooter() {
		reachedEnd = true;
		footerView.showEnd();
	}

	private void showLoadingFooter() {
		loadingMore = true;
		footerView.showLoading();
	}

	/**
	 * The footer exists only while hasMore is true, and it is always the last position.
	 */
	private boolean isLoadMorePosition(int pos) {
		return delegate.hasMore() && pos == getItemCount() - 1;
	}

	private void tryLoadMore(int pos) {
		if (shouldLoadMore(pos)) {
			showLoadingFooter();
			Object lastKey = null;
			if (!items.isEmpty()) {
				if (!delegate.isReversed()) {
					lastKey = delegate.getKey(items.get(items.size() - 1));
				} else {
					lastKey = delegate.getKey(items.get(0));
				}
			}
			delegate.loadMore(lastKey, new LoadMoreCallback(lastKey));
		}
	}

	/**
	 * Example for a list that is not reversed: with 10 rows counting the footer, binding position
	 * 7 loads because 10 > 10 is false, while binding position 6 waits. A reversed list loads when
	 * any row below position 5 is bound.
	 */
	private boolean shouldLoadMore(int pos) {
		boolean result = true;
		if (loadingMore || reachedEnd) {
			result = false;
		} else {
			if (!delegate.isReversed()) {
				if (getItemCount() > pos + 3) {
					result = false;
				}
			} else {
				if (pos >= 5) {
					result = false;
				}
			}
		}

		return result;
	}

	public int getSpanSize(int pos) {
		if (isLoadMorePosition(pos)) {
			return delegate.getSpanCount();
		}
		return delegate.getItemSpan(pos);
	}

	/**
	 * While a refresh is pending, later calls return at once and their listeners are never called.
	 */
	public void refresh(LoadListener loadListener) {
		if (refreshing) {
			return;
		}
		Object firstKey = items.isEmpty() ? null : delegate
				.getKey(items.get(0));
		refreshing = true;
		delegate.refresh(firstKey, new RefreshCallback(loadListener));
	}

	public void setDelegate(ListDelegate delegate) {
		boolean changed = false;
		// A different delegate clears the items; the same delegate again, or the first one ever
		// set, keeps them.
		if (this.delegate != null) {
			if (this.delegate != delegate) {
				changed = true;
				items.clear();
			}
		}
		this.delegate = delegate;
		footerView.setEndingTextHidden(delegate.isEndingTextHidden());
		if (changed) {
			notifyDataSetChanged();
		}
	}

	public void addItem(Object item) {
		items.add(item);
		notifyItemRangeInserted(items.size() - 1, 1);
	}

	/**
	 * Matches the given object against each model's key, not the model itself, and returns -1 if
	 * none match.
	 */
	public int indexOf(Object item) {
		for (int index = 0; index < items.size(); index++) {
			Object currentItem = delegate.getKey(items.get(index));
			if (item == currentItem
					||
					item.equals(currentItem)) {
				return index;
			}
		}
		return -1;
	}

	public void removeItem(int pos) {
		if (pos < items.size()) {
			items.remove(pos);
		}
		notifyItemRemoved(pos);
	}

	@Override
	public int getItemCount() {
		return delegate.hasMore() ? getDataCount() + 1 : getDataCount();
	}

	// -104 is the view type of the footer row
	@Override
	public int getItemViewType(int position) {
		return isLoadMorePosition(position) ? -104 : delegate.getItemType(position, items);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The footer binds nothing; before binding each data row, the adapter checks whether to
		// request the next page.
		if (!isLoadMorePosition(position)) {
			tryLoadMore(position);
			delegate.bindViewHolder(holder, position, items);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		if (type == -104)
			return new RecyclerView.ViewHolder(footerView) {
			};
		return delegate.createViewHolder(parent, type);
	}
}

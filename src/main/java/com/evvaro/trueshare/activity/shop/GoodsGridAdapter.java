/*
 * Supplies a two-column grid with goods items fetched from ShopApi. Every position takes one cell
 * and one item type, inflates a goods grid row and hands binding to GoodsViewHolder. Refresh
 * fetches a fresh page and replaces the current items. loadMore fetches the page after a given
 * key, and getKey derives that key from CoudanGoods items.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.model.CoudanGoods;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.List;

public class GoodsGridAdapter extends ListDelegate {

	private Context context;
	
	public GoodsGridAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getSpanCount() {
		// Two columns with a span of one per item gives exactly two items per row.
		return 2;
	}

	@Override
	public int getItemSpan(int position) {
		return 1;
	}

	@Override
	public int getItemType(int position, List items) {
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitem_goods_grid, parent, false);
		RecyclerView.ViewHolder holder = new GoodsViewHolder(context, v);
		return holder;
	}

	@Override
	public Object getKey(Object item) {
		// Any item that is not a CoudanGoods gets -1 as its key, so such items cannot be told
		// apart by key.
		if(item instanceof CoudanGoods) {
			CoudanGoods goods = (CoudanGoods) item;
			return goods.coudanId;
		}else {
			return -1;
		}
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
		GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
		// Passes the raw list element on; GoodsViewHolder.bindGoods decides which goods model it
		// holds and binds nothing for types it does not recognise.
		goodsHolder.bindGoods(items.get(position), position);
	}

	@Override
	public void loadMore(Object beyondKey, final RecycleAdapter.LoadMoreCallback callback) {
		ShopApi.getMoreCoudanGoods(beyondKey, new ResponseCallback<List<CoudanGoods>>() {
			@Override
			public void onError(int rspCd, String msg) {
				super.onError(rspCd, msg);
				// Both the error and the failure path end in reset() instead of onLoaded, so the
				// load-more request is closed out with no new items.
				callback.reset();
			}

			@Override
			public void onFailure(Bundle extra) {
				super.onFailure(extra);
				callback.reset();
			}

			@Override
			public void onSuccess(List<CoudanGoods> result) {
				callback.onLoaded(result);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object type, final RecycleAdapter.RefreshCallback callback) {
		// Refresh always asks for the first page with an empty marker, and the type argument is
		// ignored.
		ShopApi.getFreshCoudanGoods("", new ResponseCallback<List<CoudanGoods>>() {
			@Override
			public void onError(int rspCd, String msg) {
				super.onError(rspCd, msg);
				callback.onFailure();
			}

			@Override
			public void onFailure(Bundle extra) {
				super.onFailure(extra);
				callback.onFailure();
			}

			@Override
			public void onSuccess(List<CoudanGoods> result) {
				callback.onSuccess(result);
			}
		});
	}

	@Override
	public boolean replacesItemsOnRefresh() {
		return true;
	}


}

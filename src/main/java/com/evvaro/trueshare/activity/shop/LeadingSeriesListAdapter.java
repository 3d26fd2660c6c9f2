/*
 * Drives a two-column list for one leading series, chosen by seriesKey. Row 0 is a full-width
 * banner image, and every later row is a single-column goods tile. A refresh makes two requests in
 * turn: first the series info, for the banner file name, then the first goods of the series. It
 * delivers them as one list with the banner first. Paging asks for more goods using the key of a
 * loaded item.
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
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.LoadMoreCallback;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.RefreshCallback;
import com.evvaro.trueshare.model.LeadingSeriesItem;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导品列表页的列表适配器
 */
public class LeadingSeriesListAdapter extends ListDelegate {
    private Context context;
    private String seriesKey;

    public LeadingSeriesListAdapter(Context context, String seriesKey) {
        this.context = context;
        this.seriesKey = seriesKey;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public int getItemSpan(int position) {
        // Only position 0, the banner, spans both columns.
        return position == 0 ? 2 : 1;
    }

    @Override
    public int getItemType(int position, List items) {
        // The type follows the position, not the item's class: 1 for the banner row and 2 for
        // goods, matching the branches in createViewHolder.
        return position == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            final View item = LayoutInflater.from(context).inflate(R.layout.listitem_goods_grid,
                    parent, false);
            holder = new GoodsViewHolder(context, item);
        } else {
            final View item = LayoutInflater.from(this.context).inflate(R.layout.image_item, parent, false);
            // The banner holder loads from /static/leadingseries/ with a height of half the screen
            // width.
            holder = new ImageItemViewHolder(item, "/static/leadingseries/", 0.5D);
        }
        return holder;
    }

    @Override
    public Object getKey(Object o) {
        // Anything that is not a LeadingSeriesItem, such as the banner's file name string, yields
        // -1.
        Object key = -1;
        if (o instanceof LeadingSeriesItem) {
            key = ((LeadingSeriesItem) o).id;
        }
        return key;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        // Relies on refresh putting the image name at index 0; every other position is cast to a
        // goods holder.
        if (position == 0) {
            ((ImageItemViewHolder) holder).bindImage(items.get(position), position);
        } else {
            ((GoodsViewHolder) holder).bindGoods(items.get(position), position);
        }
    }

    @Override
    public void loadMore(Object key, final LoadMoreCallback callback) {
        ShopApi.getMoreGoodsOfLeadingSeries(key, this.seriesKey, new ResponseCallback<List<LeadingSeriesItem>>() {

            @Override
            public void onFailure(Bundle err) {
                super.onFailure(err);
                callback.reset();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                callback.reset();
            }

            @Override
            public void onSuccess(List<LeadingSeriesItem> data) {
                // The page is passed on as returned; failures reset the callback instead.
                callback.onLoaded(data);
            }
        });
    }

    @Override
    public void refresh(Object key, final RefreshCallback callback) {
        ShopApi.getLeadingSeriesInfo(this.seriesKey, new ResponseCallback<JsonObject>() {

            @Override
            public void onFailure(Bundle err) {
                super.onFailure(err);
                callback.onFailure();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                callback.onFailure();
            }

            @Override
            public void onSuccess(JsonObject data) {
                // The banner file name is read first and captured for the inner callback; the
                // goods request starts only after this one succeeds.
                final String image = data.get("image").getAsString();
                // An empty key is passed here, while loadMore passes the key of a loaded item.
                ShopApi.getFreshGoodsOfLeadingSeries("", seriesKey, new ResponseCallback<List<LeadingSeriesItem>>() {

                    @Override
                    public void onFailure(Bundle err) {
                        super.onFailure(err);
                        callback.onFailure();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(List<LeadingSeriesItem> data) {
                        // The result is the image followed by the goods; for example, a banner and
                        // 8 goods give 9 rows, with the banner at position 0.
                        final List result = new ArrayList();
                        result.add(image);
                        result.addAll(data);
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }
}

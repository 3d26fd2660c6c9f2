/*
 * Supplies the member's collected notes to the shared recycle list as a two-column grid. Every
 * item has type 1 and is drawn by NoteItemHolder from a JsonObject. refresh requests the first
 * page, and loadMore requests a further page using a key that getKey takes from each item's "id".
 * Request errors and failures end a load-more with reset and a refresh with onFailure. The base
 * handler runs first in both cases.
 */
package com.evvaro.trueshare.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.service.CollectionService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.List;

public class CollectionAdapter extends ListDelegate {
    private Context context;

    public CollectionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getSpanCount() {
        // Every item spans one of the two columns, so covers sit two to a row.
        return 2;
    }

    @Override
    public int getItemSpan(int position) {
        return 1;
    }

    @Override
    public int getItemType(int position, List items) {
        // All items share type 1, and createViewHolder ignores the type it is given.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_collection_item, parent, false);
        return new NoteItemHolder(context, view);
    }

    @Override
    public Object getKey(Object item) {
        if (item instanceof JsonObject) {
            // Keys are boxed Integer values, which the (int) cast in loadMore unboxes. For
            // example, an item whose "id" is 57 gives the key 57.
            return ((JsonObject) item).get("id").getAsInt();
        }

        // Anything that is not a JsonObject gets the key -1, which is still an Integer and so
        // still passes the cast in loadMore.
        return -1;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        NoteItemHolder itemHolder = (NoteItemHolder) holder;
        itemHolder.bind(items.get(position), position);
    }

    @Override
    public void loadMore(Object lastKey, final RecycleAdapter.LoadMoreCallback callback) {
        // The key arrives as an Object and is unboxed to int before being passed to
        // getMoreCollections.
        CollectionService.getMoreCollections((int) lastKey, new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Both the error path and the failure path end the load-more with reset, after the
                // base class has handled the response.
                callback.reset();
            }

            @Override
            public void onFailure(Bundle data) {
                super.onFailure(data);
                callback.reset();
            }

            @Override
            public void onSuccess(List<JsonObject> result) {
                callback.onLoaded(result);
            }
        });
    }

    @Override
    public void refresh(Object param, final RecycleAdapter.RefreshCallback callback) {
        CollectionService.getRefreshCollections(new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // A refresh that fails in either way reports onFailure and hands over no items.
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle data) {
                super.onFailure(data);
                callback.onFailure();
            }

            @Override
            public void onSuccess(List<JsonObject> result) {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        // Returns true, so a refresh reports that it replaces the old items.
        return true;
    }
}

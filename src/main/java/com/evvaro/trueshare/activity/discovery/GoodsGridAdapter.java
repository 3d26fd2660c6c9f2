/*
 * Supplies a fixed list of goods, given at construction, to the shared recycler list as a
 * two-column grid of GoodsViewHolder cells. refresh hands the whole list back in one step.
 * loadMore adds nothing. Each refresh replaces the earlier items instead of appending to them.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.shop.GoodsViewHolder;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.SaleEventItem;

import java.util.List;

public class GoodsGridAdapter extends ListDelegate {

    private Context context;
    private List<Goods> goods;

    public GoodsGridAdapter(Context context, List<Goods> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(context).inflate(R.layout.listitem_goods_grid, parent, false);
        return new GoodsViewHolder(context, v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder newViewHolder, int position, List items) {
        GoodsViewHolder holder = (GoodsViewHolder) newViewHolder;
        holder.bindGoods(items.get(position), position);
    }

    /**
     * Only SaleEventItem data yields its id as the key; any other item, Goods included, gets the
     * same key of -1.
     */
    @Override
    public Object getKey(Object itemData) {
        if (itemData instanceof SaleEventItem){
            return ((SaleEventItem)itemData).id;
        }
        return -1;
    }

    /**
     * The list is already in memory, so this succeeds at once. When the list passed to the
     * constructor is null, the callback is never called.
     */
    @Override
    public void refresh(Object param, RecycleAdapter.RefreshCallback callback) {
        if (null != goods) {
            callback.onSuccess(goods);
        }
    }

    /**
     * The body is empty and the callback is never invoked, so the grid has no pages beyond the
     * first.
     */
    @Override
    public void loadMore(Object param, RecycleAdapter.LoadMoreCallback callback) {
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }
}

/*
 * Shows related goods one per full-width row, all with a single item type. refresh builds a fixed
 * list of eight Goods in memory and hands it to the list at once; loadMore supplies nothing
 * further. The holder accepts each item but sets none of its views.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.model.Goods;

import java.util.ArrayList;
import java.util.List;

public class RelateGoodsAdapter extends ListDelegate {

    private Context context;

    public RelateGoodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    /**
     * Both columns go to every item, so each row holds one item.
     */
    @Override
    public int getItemSpan(int position) {
        return 2;
    }

    /**
     * A single type covers every position, so createViewHolder ignores the type it receives.
     */
    @Override
    public int getItemType(int position, List items) {
        return 0;
    }

    /**
     * The row is inflated without a parent, so the root's layout parameters from the XML are not
     * applied.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.relate_goods_item, null);

        return new RelateGoodsHolder(rowView);
    }

    /**
     * Goods are keyed by their string id; any other data gets a null key.
     */
    @Override
    public Object getKey(Object itemData) {
        if (itemData instanceof Goods){
            return ((Goods)itemData).id;
        }
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        RelateGoodsHolder goodsHolder = (RelateGoodsHolder)holder;
        goodsHolder.bind(items.get(position), position);
    }

    /**
     * Builds eight Goods with ids "0" to "7". Each name is a fixed prefix followed by the index,
     * and every item has the same image path. No request is made.
     */
    @Override
    public void refresh(Object param, RecycleAdapter.RefreshCallback callback) {
        List<Goods> results = new ArrayList<>();
        for(int i = 0; i < 8; ++i) {
            Goods g = new Goods();
            g.id = String.valueOf(i);
            g.name = "商品名称" + i;
            g.mainImage = "path_of_image";
            results.add(g);
        }

        callback.onSuccess(results);
    }

    /**
     * The callback is never invoked, so no items follow the first eight.
     */
    @Override
    public void loadMore(Object param, RecycleAdapter.LoadMoreCallback callback) {
    }

    class RelateGoodsHolder extends BaseViewHolder {
        private View itemView;

        public RelateGoodsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(Object itemData, int position){
            if (itemData instanceof Goods) {
                Goods goodsData = (Goods) itemData;
            }
        }
    }
}

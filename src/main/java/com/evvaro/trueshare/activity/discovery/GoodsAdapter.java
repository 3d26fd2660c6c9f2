/*
 * Adapts a list of goods to a list view. It inflates relate_goods_item only when no view is handed
 * in for reuse. Each image loads from the /static/goods/ path joined with the item's main image.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.List;

/**
 * Goods tiles (image and name) for a horizontal strip. A null list shows as empty.
 */
public class GoodsAdapter extends BaseAdapter {

    private List<Goods> goods;
    private Context context;

    public GoodsAdapter(Context ctx, List<Goods> goods) {
        this.context = ctx;
        // The list is held as given, not copied.
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods == null ? null : goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout params are dropped and the
            // list's defaults apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.relate_goods_item, null);
        }

        // Assumes a non-null list. This holds because a view is only requested for positions below
        // getCount, which is 0 for a null list.
        Goods item = goods.get(position);

        ImageView image = (ImageView) convertView.findViewById(R.id.iv_img);
        ImageLoader.display(context, "/static/goods/" + item.mainImage, image);

        TextView name = (TextView) convertView.findViewById(R.id.title);
        name.setText(item.name);

        return convertView;
    }
}

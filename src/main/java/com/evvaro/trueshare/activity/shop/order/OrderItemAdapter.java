/*
 * Lists the goods lines of one order, showing each OrderItem's image, name, unit price and amount.
 * Tapping a row opens the goods detail screen. The OrderItem stored as the row's tag is what
 * onClick reads to build the intent, so getView must set the tag before any click can be handled.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.model.OrderItem;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.List;

/**
 * 订单明细的ListView对应的Adapter
 */
public class OrderItemAdapter extends BaseAdapter implements View.OnClickListener {
	private List<OrderItem> items;

    private Context context;

    public OrderItemAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are stable only while the list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) return null;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_order_item, null);
        }
        OrderItem item = items.get(position);
        if (item == null) 
        	return convertView;
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        String goodsPhoto =  item.mainImage;
        // Uses the same static goods prefix as the cart and order lists, e.g. "b.png" becomes
        // "/static/goods/b.png".
        goodsPhoto = "/static/goods/" + goodsPhoto;
        ImageLoader.display(context, goodsPhoto, imageView);
      
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(item.goodsName);

        TextView priceView = (TextView) convertView.findViewById(R.id.price);
        priceView.setText("￥" + item.unitPrice);
        
        TextView numberView = (TextView)convertView.findViewById(R.id.number_of_goods);
        
        numberView.setText(item.goodsAmount);
        // The row_item view, not the whole convertView, carries the tag and handles the click.
        View rowItem = convertView.findViewById(R.id.row_item);
        rowItem.setTag(item);
        rowItem.setOnClickListener(this);
        
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_item: {
                final OrderItem item = (OrderItem) v.getTag();
                
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // goodsId and goodsName use the same extra keys that the cart adapter passes to
                // GoodsDetailActivity.
                intent.putExtra("goodsId", item.goodsId);
                intent.putExtra("goodsName", item.goodsName);
                context.startActivity(intent);
            }
            break;
         // Clicks from any other view are ignored.
         default:
        	break;
            }

        }
}

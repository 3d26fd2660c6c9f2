/*
 * Binds one goods tile in a grid row and opens its detail page on tap. bindGoods accepts a plain
 * Goods, or a sale-event or leading-series item that wraps one. It fills a square image half the
 * screen wide, the stock cover, the name, brief and prices. It also stores the Goods as the info
 * row's tag, which onClick reads back to build the detail intent.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.LeadingSeriesItem;
import com.evvaro.trueshare.model.SaleEventItem;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;

public class GoodsViewHolder extends BaseViewHolder implements View.OnClickListener {


    private Context context;
    private View itemView;

    public GoodsViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        this.itemView = itemView;
    }

    /**
     * Any other type, or a wrapper whose goods is null, leaves the views untouched, so a recycled
     * holder keeps the previous tile's content.
     */
    public void bindGoods(Object goodsObj, int position) {

        Goods goods = null;
        if(goodsObj instanceof Goods) {
        	goods = (Goods)goodsObj;
        }else if(goodsObj instanceof SaleEventItem) {
        	SaleEventItem eventItem = (SaleEventItem) goodsObj;
        	goods = eventItem.goods;
        }else if(goodsObj instanceof LeadingSeriesItem) {
        	LeadingSeriesItem leadingSeriesItem = (LeadingSeriesItem) goodsObj;
        	goods = leadingSeriesItem.goods;
        }
        if(goods != null) {
            ImageView mainImageView = findImageView(R.id.iv_img);
            String path = "/static/goods/" + goods.mainImage;
            // 根据屏幕宽度设置imageview的宽高
            ViewGroup.LayoutParams lp = mainImageView.getLayoutParams();
            // Half the screen width on each side fits two tiles across a row.
            lp.width = DisplayUtil.getScreenWidth() / 2;
            lp.height = DisplayUtil.getScreenWidth() / 2;
            ImageLoader.display(context, path, mainImageView, false);
            // A stock of zero or less shows the cover over the image.
            if(goods.store > 0){
                findImageView(R.id.iv_img_cover).setVisibility(View.GONE);
            }else{
                findImageView(R.id.iv_img_cover).setVisibility(View.VISIBLE);
            }

            TextView titleTop = findTextView(R.id.top_title);
            TextView titleBottom = findTextView(R.id.title);
            TextView price = findTextView(R.id.price);
            TextView originalPrice = findTextView(R.id.origin_price);
            // All four text views are made visible on each bind, whatever state the reused view
            // was left in.
            titleTop.setVisibility(View.VISIBLE);
            titleBottom.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            originalPrice.setVisibility(View.VISIBLE);
            titleTop.setText(goods.name);
            titleBottom.setText(goods.brief);
            price.setText("￥" + goods.price);
            originalPrice.setText("￥" + goods.mktprice);
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            View itemInfoRow = itemView.findViewById(R.id.goods_info_row);
            itemInfoRow.setOnClickListener(this);
            // The tag carries the bound Goods to onClick, and this holder is the listener.
            itemInfoRow.setTag(goods);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.goods_info_row:
                // The tag and the listener are both set only in bindGoods, so a tap is handled
                // only after a successful bind. The id and name go to the detail page as the
                // goodsId and goodsName extras.
                Goods goods = (Goods) view.getTag();
                Intent itemDetailIntent = new Intent(context, GoodsDetailActivity.class);
                itemDetailIntent.putExtra("goodsId", goods.id);
                itemDetailIntent.putExtra("goodsName", goods.name);
                context.startActivity(itemDetailIntent);
                break;
            default:
                break;
        }
    }
}

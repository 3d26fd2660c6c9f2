/*
 * Fills a horizontal strip of goods for one sale event from a JSON array, with an optional see-all
 * tile at the end. Goods tiles show the image, name, price and struck-through market price, and
 * open the goods detail on tap. The see-all tile shows a fixed image and hands its clicks to the
 * listener given at construction. Each goods tile keeps its JSON object as the row tag, which the
 * shared click handler reads.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 活动的商品区域适配器
 */
public class SaleEventGoodsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private JsonArray goodsArray;
    /**
     * When this is null, the see-all tile is not counted and so is never shown.
     */
    private View.OnClickListener moreClickListener;

    public SaleEventGoodsAdapter(Context context, JsonArray goodsArray, View.OnClickListener moreClickListener) {
        this.context = context;
        this.goodsArray = goodsArray;
        this.moreClickListener = moreClickListener;
    }

    @Override
    public int getCount() {
        // An extra tile after the goods exists only when moreClickListener is non-null. Example:
        // goodsArray.size() of 4 with a listener gives 5 tiles. A null goodsArray shows nothing.
        return goodsArray == null ? 0 : (moreClickListener == null ? goodsArray.size() : goodsArray.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Positions from goodsArray.size() onward return the marker "more" for the extra tile.
        return goodsArray == null ? null : (position < goodsArray.size() ? goodsArray.get(position) : "more");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_sale_event_goods, parent, false);
        }
        // Positions below goodsArray.size() are goods, and the rest is the extra tile. Rows are
        // recycled between both kinds, so each branch resets the padding and visibility the other
        // changes.
        if (position < this.goodsArray.size()) {
            // Each array entry wraps its goods under a goods key; mainImage, name, price and
            // mktprice are read as strings.
            JsonObject goods = goodsArray.get(position).getAsJsonObject().get("goods").getAsJsonObject();
            String mainImage = goods.get("mainImage").getAsString();
            String name = goods.get("name").getAsString();
            String price = goods.get("price").getAsString();
            String mktprice = goods.get("mktprice").getAsString();

            ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            iv_img.setPadding(0, 0, 0, 0);
            String uri = "/static/goods/" + mainImage;
            ImageLoader.display(context, uri, iv_img);

            TextView tv_title = (TextView) convertView.findViewById(R.id.title);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(name);

            TextView tv_price = (TextView) convertView.findViewById(R.id.price);
            tv_price.setVisibility(View.VISIBLE);
            // Both prices are shown as the string sent, with a yuan sign in front.
            tv_price.setText("¥" + price);

            TextView tv_mktprice = (TextView) convertView.findViewById(R.id.mktprice);
            tv_mktprice.setVisibility(View.VISIBLE);
            tv_mktprice.setText("¥" + mktprice);
            // The flag is set on the text view's own Paint, which strikes through the market
            // price.
            tv_mktprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            View row = convertView.findViewById(R.id.row);
            // The goods object is the tag that onClick reads back.
            row.setTag(goods);
            row.setOnClickListener(this);
        } else {
            ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            iv_img.setImageResource(R.drawable.seeall);
            // The see-all image is inset by 20dp on each side.
            int padding = DisplayUtil.dpToPx(20.0F);
            iv_img.setPadding(padding, padding, padding, padding);

            TextView tv_title = (TextView) convertView.findViewById(R.id.title);
            tv_title.setVisibility(View.GONE);

            TextView tv_price = (TextView) convertView.findViewById(R.id.price);
            tv_price.setVisibility(View.GONE);

            TextView tv_mktprice = (TextView) convertView.findViewById(R.id.mktprice);
            tv_mktprice.setVisibility(View.GONE);

            // This tile routes taps to moreClickListener rather than to this adapter, so onClick
            // only ever sees goods rows.
            convertView.findViewById(R.id.row).setOnClickListener(moreClickListener);
            iv_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the id as an int and the name from the tagged goods object, and passes both as
        // strings to the detail screen.
        JsonObject goods = (JsonObject) v.getTag();
        String goodsId = String.valueOf(goods.get("id").getAsInt());
        String goodsName = goods.get("name").getAsString();

        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("goodsName", goodsName);
        context.startActivity(intent);
    }
}

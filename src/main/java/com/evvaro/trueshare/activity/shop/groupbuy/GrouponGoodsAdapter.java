/*
 * Binds rows of goods JSON in one of two shapes. With isGroupBuyFormat, an item has "goods" and
 * its own "price"; otherwise it has "goodsDetail", and the price is read from
 * groupon.groupBuy.price. Each row shows image, name, price and a quantity stepper. Each stepper
 * change sends that row's unit price times the chosen quantity to the owning
 * ConfirmGrouponActivity through showPrice. Tapping the image or the title opens
 * GoodsDetailActivity for that goods.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.view.QuantityView;
import com.google.gson.JsonObject;

import java.util.List;

public class GrouponGoodsAdapter extends BaseAdapter implements View.OnClickListener {

    private List<JsonObject> items;
    /**
     * Chooses the JSON shape both for binding and for the click lookup in onClick.
     */
    private boolean isGroupBuyFormat;
    private ConfirmGrouponActivity activity;

    public GrouponGoodsAdapter(ConfirmGrouponActivity activity, List<JsonObject> goods,
                                boolean isGroupBuyFormat) {
        this.activity = activity;
        this.items = goods;
        this.isGroupBuyFormat = isGroupBuyFormat;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null)
            return null;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_groupbuy, null);
            convertView.setClickable(false);
        }

        // The item is stored as the tag on both the image and the title so onClick can find its
        // goods.
        JsonObject item = items.get(position);
        String imgPath;
        double price;

        if (isGroupBuyFormat) {
            ImageView image = (ImageView)convertView.findViewById(R.id.iv_img);
            JsonObject goods = item.getAsJsonObject("goods");
            imgPath = "/static/goods/" + goods.get("mainImage").getAsString();
            ImageLoader.display(activity, imgPath, image);
            image.setTag(item);
            image.setOnClickListener(this);
            TextView title = (TextView)convertView.findViewById(R.id.title);
            title.setText(goods.get("name").getAsString());
            title.setTag(item);
            title.setOnClickListener(this);
            TextView priceView = (TextView)convertView.findViewById(R.id.price);
            price = item.get("price").getAsDouble();
            priceView.setText("￥" + price);
        } else {
            JsonObject goods = item.getAsJsonObject("goodsDetail");
            ImageView image = (ImageView)convertView.findViewById(R.id.iv_img);
            imgPath = "/static/goods/" + goods.get("mainImage").getAsString();
            ImageLoader.display(activity, imgPath, image);
            image.setTag(item);
            image.setOnClickListener(this);
            TextView title = (TextView)convertView.findViewById(R.id.title);
            title.setText(goods.get("name").getAsString());
            title.setTag(item);
            title.setOnClickListener(this);
            TextView priceView = (TextView)convertView.findViewById(R.id.price);
            JsonObject groupon = item.getAsJsonObject("groupon");
            price = groupon.getAsJsonObject("groupBuy").get("price").getAsDouble();
            priceView.setText("￥" + price);
        }

        QuantityView quantityView = (QuantityView)convertView.findViewById(R.id.quantity_view);
        quantityView.setVisibility(View.VISIBLE);
        quantityView.setNumber(3, 1);
        // The unit price is captured per bind, and the listener is replaced on every bind, so a
        // recycled row always prices with its current item.
        final double unitPrice = price;
        quantityView.setCallBack(new QuantityView.QuantityChangeListener() {
            @Override
            public void onPlus() {
                quantityView.increase();
                // A unit price of 12.5 with a quantity of 3 sends 37.5.
                double totalPrice = unitPrice * quantityView.getFinalNumber();
                // showPrice receives only this row's total, not a sum across rows.
                activity.showPrice(totalPrice);
            }

            @Override
            public void onMinus() {
                quantityView.decrease();
                double totalPrice = unitPrice * quantityView.getFinalNumber();
                activity.showPrice(totalPrice);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
            case R.id.iv_img:
                // The key follows the same flag used when binding, so the lookup matches the
                // item's shape.
                JsonObject goods = ((JsonObject)v.getTag()).getAsJsonObject(isGroupBuyFormat ? "goods" : "goodsDetail");
                // The id is passed as a String extra along with the goods name.
                String goodsId = goods.get("id").getAsString();
                String name = goods.get("name").getAsString();
                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("goodsName", name);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

}

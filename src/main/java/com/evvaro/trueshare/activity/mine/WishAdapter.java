package com.evvaro.trueshare.activity.mine;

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
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.service.CartService;
import com.evvaro.trueshare.service.CollectionService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import android.text.TextUtils;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Adapter for the wish list, one row per wish. It handles clicks on the row, the add-to-cart
 * button and the delete icon itself, telling them apart by view id.
 */
public class WishAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<JsonObject> wishes;

    public WishAdapter(Context context, List<JsonObject> wishList) {
        this.context = context;
        this.wishes = wishList;
    }

    @Override
    public int getCount() {
        return wishes == null ? 0 : wishes.size();
    }

    @Override
    public Object getItem(int position) {
        return wishes == null ? null : wishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the wish's orderId when the position is inside the list, otherwise the position
        // itself.
        return wishes != null && wishes.size() >= position + 1 ? wishes.get(position).get("orderId").getAsInt() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (wishes == null) {
            return null;
        }

        // Rows are recycled, so every view below is set again on each bind, not only when the row
        // is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_wish, parent, false);
        }
        JsonObject wish = wishes.get(position);

        View rowItem = convertView.findViewById(R.id.row_item);
        if(wish == null){
            return convertView;
        }
        JsonObject goods = wish.get("goods").getAsJsonObject();
        // The row and the add-to-cart button carry the goods object as their tag. onClick reads it
        // back to get the id, name and price.
        rowItem.setTag(goods);
        rowItem.setOnClickListener(this);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        String imgUrl = GsonUtil.getString(goods, "mainImage", null);
        if (imgUrl != null) {
            String mainImageUrl = "/static/goods/" + imgUrl;
            ImageLoader.display(context, mainImageUrl, imageView);
        }

        //goods info
        TextView tv = (TextView) convertView.findViewById(R.id.title);
        tv.setText(GsonUtil.getString(goods, "name", ""));

        tv = (TextView) convertView.findViewById(R.id.price);
        tv.setText("￥" + GsonUtil.getString(goods, "price", ""));

        tv = (TextView) convertView.findViewById(R.id.origin_price);
        tv.setText("￥" + GsonUtil.getString(goods, "mktprice", ""));
        // The market price is shown struck through beside the current price. Both get a yen sign
        // prefix.
        tv.setVisibility(View.VISIBLE);
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        TextView tvAddToCart = (TextView) convertView.findViewById(R.id.add_to_cart_button);
        tvAddToCart.setTag(goods);
        // A wish already in the cart gets a gray, disabled button. Otherwise the red button is
        // enabled and clickable.
        if (wish.get("inCart").getAsBoolean()) {
            tvAddToCart.setText("已加入购物车");
            tvAddToCart.setEnabled(false);
            tvAddToCart.setTextColor(context.getResources().getColor(R.color.base_gray40));
            tvAddToCart.setBackgroundResource(R.drawable.bg_gray_4_round);
        } else {
            tvAddToCart.setText("加入购物车");
            tvAddToCart.setEnabled(true);
            tvAddToCart.setOnClickListener(this);
            tvAddToCart.setTextColor(context.getResources().getColor(R.color.white));
            tvAddToCart.setBackgroundResource(R.drawable.bg_red_3_round);
        }

        ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.delete_goods);
        deleteIcon.setOnClickListener(this);
        // The delete icon's tag is the goods id as an int. onClick casts it back with (int), so it
        // must stay an Integer.
        deleteIcon.setTag(goods.get("id").getAsInt());

        return convertView;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_groupon_detail:
                //团购详情
                int grouponId = (int) view.getTag();
                Intent intent = new Intent(context, GrouponDetailActivity.class);
                intent.putExtra("grouponId", String.valueOf(grouponId));
                context.startActivity(intent);
                break;
            case R.id.add_to_cart_button:
                //购物车
                JsonObject goods = (JsonObject)view.getTag();
                final int goodsId = goods.get("id").getAsInt();
                final String price = goods.get("price").getAsString();
                if(TextUtils.isEmpty(price)){
                    return;
                }
                // On resultCode 0 the clicked button takes the same gray, disabled state that
                // getView uses for items already in the cart. Codes 3001 and 3004 show toasts, and
                // any other code leaves the button unchanged.
                CartService.addAuctionToCart(String.valueOf(goodsId), price, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject apiResult) {
                        int resultCode = apiResult.get("resultCode").getAsInt();
                        if (resultCode == 0) {
                            ((TextView)view).setText("已加入购物车");
                            ((TextView)view).setTextColor(context.getResources().getColor(R.color.base_gray40));
                            view.setBackgroundResource(R.drawable.bg_gray_4_round);
                            view.setEnabled(false);
                        }
                        else if (resultCode == 3001) {
                            DisplayUtil.showToastTop(WishAdapter.this.context.getString(R.string.limitBuy));
                        }
                        else if(resultCode == 3004){
                            DisplayUtil.showToastTop(WishAdapter.this.context.getString(R.string.goodsOff));
                        }
                    }
                }, context);
                break;

            case R.id.row_item:
                //商品详情
                JsonObject rowGoods = (JsonObject)view.getTag();
                int rowGoodsId = rowGoods.get("id").getAsInt();
                String goodsName = rowGoods.get("name").getAsString();
                Intent goodsIntent = new Intent(context, GoodsDetailActivity.class);
                goodsIntent.putExtra("goodsId", String.valueOf(rowGoodsId));
                goodsIntent.putExtra("goodsName", goodsName);
                context.startActivity(goodsIntent);
                break;
            case R.id.delete_goods:
                //删除心愿单
                int wishId = (int)view.getTag();
                // The list reloads only when the context is MyWishesActivity. From any other
                // context the row stays until the next load.
                CollectionService.removeWishItem(wishId, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if(context instanceof MyWishesActivity){
                            ((MyWishesActivity)context).refresh();
                        }
                    }
                }, context);
                break;
        }
    }

}

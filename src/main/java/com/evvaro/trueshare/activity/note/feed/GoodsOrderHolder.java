/*
 * Binds one feed card for an order note from a Gson JsonObject: the member who posted it, the
 * ordered goods with image, name, brief and price, and the like state and count. bindViews copies
 * the ids and names it needs into fields, and onClick reads those fields later. A tap on the
 * avatar opens UserActivity, a tap on the goods area or the buy button opens GoodsDetailActivity,
 * and any other click goes to ActionViewHolder. GoodsShareHolder and LikeOrderHolder reuse this
 * binding by passing it their nested "orderNote" object.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.ActionViewHolder;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

public class GoodsOrderHolder extends ActionViewHolder implements View.OnClickListener , ItemActionListener {


    View view;

    /**
     * Id of the bound order note, returned by getObjectId; this and the fields below are rewritten
     * on each bind and read by onClick.
     */
    int orderId;
    String nickname;
    String uname;
    int goodsId;

    String goodsName;


    public GoodsOrderHolder(Context context, View view) {
        super(context,view);
        this.view = view;
    }


    public void onItemActive(View v, int pos) {
    }

    @SuppressLint("NewApi")
    public void bindViews(Object item, int position) {


        // Items of any other type are skipped, so the views and fields keep the values from the
        // previous binding. The keys id, member, goods (with id, mainImage, name, brief, price),
        // isLike and likeCount must exist, because get returns null for a missing key and the
        // chained call then throws NullPointerException.
        if (item  instanceof JsonObject )  {
            JsonObject obj = (JsonObject) item;

            // Assigned before super.bindViews, so getObjectId already returns this item's id if it
            // is called during that call.
            orderId = obj.get("id").getAsInt();

            super.bindViews(obj, position);

            JsonObject member = obj.get("member").getAsJsonObject();
            Member authorMember = GsonUtil.fromJson(member.toString(), Member.class);
            this.uname = authorMember.uname;
            this.nickname = authorMember.nickname;

            String avatar = authorMember.avatar;

            ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            String avatarUrl = "/static/avatar/" + avatar;
            ImageLoader.display(context, avatarUrl, avatarView, true);
            avatarView.setOnClickListener(this);

            TextView tvName = (TextView)findView(R.id.tv_nickname);
            tvName.setText(this.nickname);

            JsonObject goods = obj.get("goods").getAsJsonObject();

            goodsId = goods.get("id").getAsInt();

            String goodsImg = goods.get("mainImage").getAsString();
            goodsName = goods.get("name").getAsString();

            TextView tvGoodsDesc = (TextView) findView(R.id.tv_goods_desc);
            // Appends a fixed recommendation phrase to the goods name.
            tvGoodsDesc.setText(goodsName + "，效果不错，推荐");

            ImageView ivImage = (ImageView) findView(R.id.iv_image);
            String imageUrl = "/static/goods/" + goodsImg;

            ViewGroup.LayoutParams params =  ivImage.getLayoutParams();
            params.width = DisplayUtil.getScreenWidth();
            // The width is the screen width minus 60 and the height is three quarters of it: on a
            // 1080-wide screen that gives 1020 and (int)(1020 × 0.75) = 765.
            params.width = DisplayUtil.getScreenWidth() - 48 - 12;

            params.height = (int)( params.width * 0.75 ) ;
            ImageLoader.display(context, imageUrl, ivImage, true);


            TextView tvTitle = (TextView) findView(R.id.tv_goods_title);
            tvTitle.setText(goods.get("brief").getAsString());


            TextView tvPrice = (TextView) findView(R.id.tv_price);
            // The price is read as a float and concatenated, so 10 shows as ￥10.0 and 12.5 as
            // ￥12.5.
            tvPrice.setText("￥" + goods.get("price").getAsFloat());


            findView(R.id.goods_container).setOnClickListener(this);
            findView(R.id.buy_button).setOnClickListener(this);
            updateLikeState(obj.get("isLike").getAsInt());
            updateLikeCount(obj.get("likeCount").getAsInt());


            view.setFocusable(true);
        }

    }




    @Override
    public void onItemPause(View v, int pos) {

    }


    @Override
    public int getObjectType() {
        // Fixed type code for this holder's objects; NoteHolder uses 1 and PageHolder uses 19.
        return 15;
    }

    @Override
    public int getObjectId() {
        return orderId;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_avatar:{
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
                break;
            }

            case R.id.goods_container:
            case R.id.buy_button:{
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // goodsId is sent as a String extra, so 42 becomes "42", the same form LinkRouter
                // passes for goods links.
                intent.putExtra("goodsId", String.valueOf(goodsId));
                intent.putExtra("goodsName", goodsName);

                context.startActivity(intent);



                break;
            }
            default:
                // Any other view id is passed on to ActionViewHolder.onClick.
                super.onClick(v);
        }
    }


}

/*
 * Shows a group-buy card and opens its detail screen when the card is tapped. bind gathers the
 * ids, image name, title, description, buy count and prices from either item form into locals. It
 * then sizes the image to the screen, fills the text views and registers this holder on the
 * groupbuy_item view. onClick sends the two ids that bind last stored to GroupBuyDetailActivity.
 * An item of neither form keeps the previous ids and fills the views from the empty defaults.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.shop.groupbuy.GroupBuyDetailActivity;
import com.evvaro.trueshare.model.GroupBuy;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

/**
 * Group-buy card. It accepts either a raw JsonObject item from the feed or a GroupBuy bean, and both paths
 * fill the same locals.
 */
public class GroupBuyHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Stored as fields because onClick reads them after bind returns; both are strings whichever
     * item form supplied them.
     */
    String groupBuyId;
    String goodsId;

    Context context;
    View itemView;

    public GroupBuyHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
    }

    public void bind(Object groupbuy, int position) {
        // Defaults used when the item is neither form: empty texts, an empty image name and a
        // count of 0.
        String img = "";
        String title = "";
        String descript = "";
        int buyCount = 0;
        String price = "";
        String mktprice = "";

        if (groupbuy instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) groupbuy;
            groupBuyId = jsonObject.get("groupId").getAsString();
            JsonObject goods = jsonObject.get("goods").getAsJsonObject();
            goodsId = goods.get("id").getAsString();
            // The market price is read from the nested goods object, while price and the other
            // fields come from the top level of the item.
            mktprice = goods.get("mktprice").getAsString();
            img = jsonObject.get("img").getAsString();
            title = jsonObject.get("title").getAsString();
            descript = jsonObject.get("descript").getAsString();
            buyCount = jsonObject.get("buyCount").getAsInt();
            price = jsonObject.get("price").getAsString();
        } else if (groupbuy instanceof GroupBuy) {
            GroupBuy bean = (GroupBuy) groupbuy;
            // groupId and price become strings to match what the JsonObject path reads.
            groupBuyId = String.valueOf(bean.groupId);
            goodsId = bean.goods.id;
            img = bean.img;
            title = bean.title;
            descript = bean.descript;
            buyCount = bean.buyCount;
            price = String.valueOf(bean.price);
            mktprice = bean.goods.mktprice;
        }

        this.itemView.setFocusable(true);
        ImageView iv_image = (ImageView) this.itemView.findViewById(R.id.iv_image);
        String image_path = "/static/groupbuy/" + img;

        //设置图片的长宽
        ViewGroup.LayoutParams p = iv_image.getLayoutParams();
        // Width is the full screen width and height is half of it; a 1080 px screen gives 1080 by
        // 540, and integer division takes a 1081 px screen to 540.
        p.width = DisplayUtil.getScreenWidth();
        int scrWidth = DisplayUtil.getScreenWidth();
        p.height = scrWidth * 1 / 2;
        ImageLoader.display(context, image_path, iv_image, true);

        TextView tv_title = (TextView) this.itemView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_desc = (TextView) this.itemView.findViewById(R.id.tv_desc);
        tv_desc.setText(descript);
        TextView groupbuy_price = (TextView) this.itemView.findViewById(R.id.groupbuy_price);
        groupbuy_price.setText("¥" + price);
        TextView mktprice_textview = (TextView) this.itemView.findViewById(R.id.mkt_price);
        mktprice_textview.setText("¥" + mktprice);
        Paint mktPricePaint = mktprice_textview.getPaint();
        mktPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        TextView tv_go = (TextView) this.itemView.findViewById(R.id.go);
        // Pads the label with two spaces on each side; a buyCount of 3 gives "  3人团 | 去开团  ".
        tv_go.setText("  " + buyCount + "人团 | 去开团  ");

        // Only the groupbuy_item view gets this listener, so onClick handles only that id.
        this.itemView.findViewById(R.id.groupbuy_item).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.groupbuy_item:
                Intent intent = new Intent(this.context, GroupBuyDetailActivity.class);
                intent.putExtra("groupBuyId", groupBuyId);
                intent.putExtra("goodsId", goodsId);
                this.context.startActivity(intent);
                break;
        }
    }

}

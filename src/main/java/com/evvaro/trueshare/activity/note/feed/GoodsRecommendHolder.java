/*
 * Binds a goods recommendation card from a JsonObject feed item and lets the user accept or
 * dismiss it. bind keeps the item and its id, parses the nested goods element into a Goods bean,
 * and fills the image, brief, price and struck-through market price. It also makes this holder the
 * listener of both buttons. A click removes the row from the adapter's shared refreshList at once,
 * then reports the choice for itemId through ShopApi, so bind must have run with a JsonObject
 * before any click.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

public class GoodsRecommendHolder extends BaseViewHolder implements View.OnClickListener{
    Context context;
    View itemView;
    /**
     * Owner adapter; only its refreshList is used, to drop this row when a button is clicked.
     */
    SelectionAdapter adapter;
    /**
     * Id of the feed entry from the item's "id" field, which the status request targets; the goods
     * id is kept separately.
     */
    private int itemId;
    /**
     * The item last passed to bind, matched against refreshList to find this row's current index.
     */
    Object item;
    String goodsId;
    String goodsName;

    public GoodsRecommendHolder(Context context, View itemView, SelectionAdapter owner) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.adapter = owner;

    }
    /**
     * item is replaced before the type check. A non-JsonObject item leaves the views as they were last
     * bound, yet clicks will look up the new item.
     */
    public void bind(Object goodsRecommendItem, int position) {
        this.item = goodsRecommendItem;
        if(goodsRecommendItem instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) goodsRecommendItem;
            itemId = jsonObject.get("id").getAsInt();
            Goods goods = GsonUtil.fromJson(jsonObject.get("goods").getAsJsonObject().toString(), Goods.class);
            goodsId = goods.id;
            goodsName = goods.name;
            ImageView image_goods_snapshot = (ImageView) this.itemView.findViewById(R.id.iv_img);
            String image_path = "/static/goods/" + goods.mainImage;
            ImageLoader.display(context, image_path, image_goods_snapshot, true);  //加载商品图片
            TextView tv_title = (TextView) this.itemView.findViewById(R.id.title);
            tv_title.setText(goods.brief);
            TextView priceView = (TextView) findView(R.id.price);
            priceView.setText("￥" + goods.price);
            TextView mktPriceView = (TextView) findView(R.id.mkt_price);
            mktPriceView.setText("￥" + goods.mktprice);
            Paint p = mktPriceView.getPaint();
            p.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            findView(R.id.button_cancel).setOnClickListener(this);
            findView(R.id.button_ok).setOnClickListener(this);
            this.itemView.setFocusable(true);
        }
    }

    @Override
    public void onClick(View view) {
        int position;
        switch (view.getId()) {
            case R.id.button_cancel:
                // indexOf matches by equals, not by the position given to bind, so the row is
                // found even after earlier removals have shifted it.
                position = adapter.refreshList.indexOf(item);
                adapter.refreshList.removeItem(position);
                // Status 2 marks the recommendation dismissed. The row is already removed before
                // the request, and the empty callback means a result changes nothing on screen.
                ShopApi.setGoodsRecommendStatus(itemId, 2, new ResponseCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                    }
                });
                break;
            case R.id.button_ok:
                position = adapter.refreshList.indexOf(item);
                adapter.refreshList.removeItem(position);
                // Status 1 marks it accepted; only this path shows a toast, and only once the
                // request succeeds.
                ShopApi.setGoodsRecommendStatus(itemId, 1, new ResponseCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        DisplayUtil.showToastTop("有你这样的朋友真好！");
                    }
                });
                break;
        }
    }
}

/*
 * Shows goods passed in a "goodsInfo" JSON extra: the "info" array is parsed into Goods objects,
 * which are shown through GoodsGridAdapter.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class SearchRelateGoodsActivity extends BaseActivity {

    private SwipeToRefreshList list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_square);

        Intent intent = getIntent();
        setTitleText("");
        String goodsInfo = intent.getStringExtra("goodsInfo");
        // When the extra is missing or empty, the list is never looked up and no adapter is set.
        if(!TextUtils.isEmpty(goodsInfo)) {

            JsonArray infosJson = GsonUtil.parseJsonObject(goodsInfo).get("info").getAsJsonArray();
            List<Goods> goodsList = new ArrayList<Goods>();

            for (JsonElement goodsJson : infosJson) {
                // Each element is turned back into a JSON string and then parsed into a Goods
                // object.
                goodsList.add(GsonUtil.fromJson(goodsJson.toString(), Goods.class));
            }

            list = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
            list.setSourceAdapter(new GoodsGridAdapter(this, goodsList));
        }
    }
}

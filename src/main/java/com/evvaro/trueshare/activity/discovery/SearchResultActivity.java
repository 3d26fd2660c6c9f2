/*
 * Search results screen. It passes the "searchText" extra and an optional goods type filter to
 * SearchResultAdapter, and the back view closes it.
 */
package com.evvaro.trueshare.activity.discovery;

import android.os.Bundle;
import android.view.View;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    private SwipeToRefreshList list;

    public void refresh() {

        // Lets other code start a refresh of the result list.
        list.onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        String searchText = getIntent().getStringExtra("searchText");

        String goodsTypeInfo = getIntent().getStringExtra("goodsType");

        List<Map<String, Object>> typeList = new ArrayList<>();

        // A "goodsType" extra such as "12,Vitamins" becomes a single map with id "12" (kept as a
        // String), name "Vitamins" and type 6. Without the extra, typeList stays empty.
        if (!TextUtils.isEmpty(goodsTypeInfo)) {

            String[] info = goodsTypeInfo.split(",");

            Map<String, Object> map = new HashMap<>();
            map.put("id", info[0]);
            map.put("name", info[1]);
            map.put("type", 6);

            typeList.add(map);
        }

        findViewById(R.id.back).setOnClickListener(this);

        list = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
        // searchText may be null when the screen is opened without that extra.
        list.setSourceAdapter(new SearchResultAdapter(this, searchText, typeList));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Lists the provinces, or the cities or areas under one parent id, read from LocalDataDao into a
 * RegionAdapter. The intent extra type chooses the level, and parentId chooses the parent.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.os.Bundle;
import android.widget.ListView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.Region;
import com.evvaro.trueshare.service.database.LocalDataDao;

import java.util.List;

public class AddressPickActivity extends BaseActivity {

    /**
     * type is compared exactly against "province", "city" and "region"; any other value leaves the
     * list without an adapter. parentId is not used for provinces.
     */
    private void loadRegions(String type, String parentId) {
        LocalDataDao dao = new LocalDataDao();

        if (type.equals("province")) {
            List<Region> provinces = dao.getProvinces();

            ListView listView = (ListView) findViewById(R.id.listview);
            RegionAdapter regionAdapter = new RegionAdapter(this, provinces);
            listView.setAdapter(regionAdapter);
        } else if (type.equals("city")) {
            List<Region> cities = dao.getCities(parentId);

            ListView listView = (ListView) findViewById(R.id.listview);
            RegionAdapter regionAdapter = new RegionAdapter(this, cities);
            listView.setAdapter(regionAdapter);

        } else if (type.equals("region")) {
            List<Region> areas = dao.getAreas(parentId);

            ListView listView = (ListView) findViewById(R.id.listview);
            RegionAdapter regionAdapter = new RegionAdapter(this, areas);
            listView.setAdapter(regionAdapter);
        }
    }

    public void initData() {
        String type = getIntent().getStringExtra("type");
        String parentId = getIntent().getStringExtra("parentId");

        // A missing or empty type loads nothing, so the list stays empty.
        if (!TextUtils.isEmpty(type)) {
            loadRegions(type, parentId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadRegions looks up the list view.
        setContentView(R.layout.view_address_choose);

        initData();
    }
}

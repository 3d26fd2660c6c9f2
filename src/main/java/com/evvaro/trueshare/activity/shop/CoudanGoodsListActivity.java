/*
 * Shows a pull-to-refresh goods grid under a fixed title. onCreate inflates the layout, sets the
 * title and gives the refresh list a GoodsGridAdapter as its source.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class CoudanGoodsListActivity extends BaseActivity{
	private SwipeToRefreshList refreshList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coudan_goods_list);
		
		Intent data = getIntent();
		setTitleText("凑单");
		data.getDoubleExtra("cartAmount", 0);
		refreshList = (SwipeToRefreshList)this.findViewById(R.id.refresh_layout);
		refreshList.setSourceAdapter(new GoodsGridAdapter(this));
		
	}

}

/*
 * Shows the followers list or the following list in a swipe-to-refresh list, depending on the
 * viewType intent extra.
 */
package com.evvaro.trueshare.activity.mymessage.myfans;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

/**
 * 我的粉丝/我的关注活动
 *
 */
public class MyFansActivity extends BaseActivity {
	private SwipeToRefreshList refreshList;

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState 用于保存状态
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_explore_square);
		// A missing extra counts as 0; the same value picks the title and goes to FanAdapter,
		// which uses it to choose its service calls.
		int viewType = getIntent().getIntExtra("viewType", 0); // 0：我的粉丝，其他：我的关注
		if (viewType == 0) {
			this.setTitleText(getString(R.string.msg_my_fans));
		} else {
			this.setTitleText(getString(R.string.msg_my_followed));
		}

		refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
		refreshList.setSourceAdapter(new FanAdapter(this, viewType));
	}

}

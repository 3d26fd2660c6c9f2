/*
 * Hosts the user's system notices in a swipe-to-refresh list, with NoticeListAdapter supplying
 * both the rows and the data.
 */
package com.evvaro.trueshare.activity.mymessage.mynotice;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class MyNoticeActivity extends BaseActivity {

    private SwipeToRefreshList refreshList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_square);
        setTitleText(getString(R.string.msg_notice));
        refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
        // The activity is passed as the adapter's Context, which the adapter uses to inflate rows,
        // load icons and start the target screens.
        refreshList.setSourceAdapter(new NoticeListAdapter(this));

    }
}

/*
 * Hosts the user's likes in a swipe-to-refresh list, with LikeListAdapter supplying both the rows
 * and the data.
 */
package com.evvaro.trueshare.activity.mymessage.mylike;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class MyLikeActivity extends BaseActivity {

    private SwipeToRefreshList refreshList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_square);
        setTitleText(getString(R.string.msg_my_like));
        refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
        // The activity is passed as the adapter's Context, which it uses to inflate rows, load
        // images and start NoteDetailActivity.
        refreshList.setSourceAdapter(new LikeListAdapter(this));

    }
}

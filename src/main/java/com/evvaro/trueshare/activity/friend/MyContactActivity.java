/*
 * Shows the user's friends in a swipe-to-refresh list fed by FriendListAdapter, reusing the
 * activity_explore_square layout under the new friends title.
 */
package com.evvaro.trueshare.activity.friend;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class MyContactActivity extends BaseActivity {
    private SwipeToRefreshList refreshList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_square);
        setTitleText(getString(R.string.new_friends));

        // The list gets its adapter once, at creation.
        refreshList = (SwipeToRefreshList)findViewById(R.id.refresh_layout);
        refreshList.setSourceAdapter(new FriendListAdapter(this));
    }

}

/*
 * Shows another member's home page as a pull-to-refresh list. The title comes from the "nickname"
 * extra, and the list is filled by a UserHomeAdapter for the "uname" extra. The activity tracks
 * whether it is stopped, so the adapter can skip its friends request while the screen is not
 * visible.
 */
package com.evvaro.trueshare.activity.mine;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class UserActivity extends BaseActivity {

    private SwipeToRefreshList refreshList;
    private boolean stopped = false;

    public boolean isStoppedOrFinishing() {
        // Returns true from onStop until the next onStart, and also once the activity is
        // finishing.
        return stopped || isFinishing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_home);

        super.setTitleText(getIntent().getStringExtra("nickname"));

        refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
        String uname = getIntent().getStringExtra("uname");
        refreshList.setSourceAdapter(new UserHomeAdapter(this, uname));
    }

    @Override
    public void onStart() {
        this.stopped = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        this.stopped = true;
        super.onStop();
    }
}

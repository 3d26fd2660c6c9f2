/*
 * Shows another member's home page. The title comes from the "nickname" extra, and the "uname"
 * extra is passed to a UserHomeAdapter that feeds the pull-to-refresh list.
 */
package com.evvaro.trueshare.activity.mine;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class MemberActivity extends BaseActivity {
    private SwipeToRefreshList memberList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_home);

        super.setTitleText(getIntent().getStringExtra("nickname"));
        memberList = (SwipeToRefreshList)findViewById(R.id.refresh_layout);

        String uname = getIntent().getStringExtra("uname");
        memberList.setSourceAdapter(new UserHomeAdapter(this, uname));
    }
}

/*
 * Shows a swipe-to-refresh list through InterestAdapter and hands that adapter the layout's follow
 * button view.
 */
package com.evvaro.trueshare.activity.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class InterestTagSelectActivity extends Activity {

    private SwipeToRefreshList list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interest_select);

        TextView followButton = (TextView) findViewById(R.id.follow_button);

        list = (SwipeToRefreshList) findViewById(R.id.refresh_layout);

        list.setSourceAdapter(new InterestAdapter(this,followButton));

    }

}

/*
 * Hosts the comment list. It binds a CommentAdapter to the refresh list and hands it the screen's
 * emoticon keyboard bar for replies.
 */
package com.evvaro.trueshare.activity.mymessage.mycomment;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.provider.keyboard.CpEmoticonsKeyBoardBar;

public class MyCommentActivity extends BaseActivity
{
    private SwipeToRefreshList refreshList;
    private CpEmoticonsKeyBoardBar keyboardBar;

    /**
     * Called by CommentAdapter after a reply posts. It triggers the list's refresh, which replaces
     * all items.
     */
    public void refresh() {
        refreshList.onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_square);
        setTitleText(getString(R.string.msg_my_comment));
        refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
        keyboardBar = (CpEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        refreshList.setSourceAdapter(new CommentAdapter(this, keyboardBar));
    }
}

/*
 * Invites a friend, given by the "memberId" and "nickname" extras, to share a topic. The topic
 * grid comes from InviteTopicAdapter, which adds the friend with the chosen topic and closes this
 * screen, while backing out adds the friend with no topic before closing.
 */
package com.evvaro.trueshare.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

public class InviteShareActivity extends Activity {

    /**
     * Defaults to 0 when the extra is missing; it is used both for the back-press request and for
     * every topic tap.
     */
    private int memberId;
    private TextView inviteText;
    private SwipeToRefreshList refreshList;


    @Override
    public void onBackPressed() {

        // The request is sent and the screen closes without waiting; the empty success callback
        // ignores the reply.
        MemberService.addFriend(memberId, null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
            }
        });

        //关闭该activity
        super.onBackPressed();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decor = getWindow().getDecorView();

        setContentView(R.layout.activity_invite_share);

        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nickname");
        memberId = intent.getIntExtra("memberId", 0);

        inviteText = (TextView)findViewById(R.id.invite_share_tv);
        String invite = getString(R.string.invite_to_share_topics, nickname);
        inviteText.setText(invite);

        refreshList = (SwipeToRefreshList)findViewById(R.id.refresh_layout);
        refreshList.setSourceAdapter(new InviteTopicAdapter(this, memberId));
    }

}

/*
 * Shows who shared which topic, using the "nickname", "topicName" and "topicImage" extras. The
 * start button closes the screen, sends the "accept_share_note" broadcast, and asks the main
 * screen's home list to refresh when the application holds a main activity.
 */
package com.evvaro.trueshare.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;

public class AcceptShareActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_start:
                //关闭该activity
                finish();
                // finish only schedules the close, so the broadcast and the refresh below still
                // run.
                Intent intent = new Intent("accept_share_note");
                sendBroadcast(intent);

                MainActivity mainActivity = TSApplication.getMainActivity();
                // The refresh is skipped when the application holds no main activity.
                if(mainActivity != null) mainActivity.getHomeFragment().refreshList.onRefresh();

                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_share);
        setTitleText(getString(R.string.share_to_friend));

        String nickname = getIntent().getStringExtra("nickname");
        String topicImage = getIntent().getStringExtra("topicImage");
        String topicName = getIntent().getStringExtra("topicName");

        TextView text = (TextView)findViewById(R.id.tv_brief);
        // The nickname and the topic name fill the format string's placeholders in that order.
        String brief = getString(R.string.aceept_share_title, nickname, topicName);
        text.setText(brief);

        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        String imgUrl = "/static/topic/" + topicImage;
        ImageLoader.display(this, imgUrl, avatarView, false);

        //初始化btn
        Button startButton = (Button)findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
    }
}

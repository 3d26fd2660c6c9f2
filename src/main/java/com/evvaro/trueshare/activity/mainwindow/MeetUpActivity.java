/*
 * Shows the gifts the user can send in a ListView through GiftListAdapter and closes on the close
 * button. The gifts load once from GiftApi during onCreate, and the first gift's type picks the
 * title. While the window is open, "weixin_gift" broadcasts go to the adapter's onGiftResult.
 */
package com.evvaro.trueshare.activity.mainwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.Gift;
import com.evvaro.trueshare.service.GiftApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.List;

public class MeetUpActivity extends BaseActivity implements View.OnClickListener {
    private GiftListAdapter adapter;

    private BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives before the gift list has loaded finds no adapter and is
            // dropped.
            if(adapter!=null) adapter.onGiftResult(intent);
        }
    };

    private void showGifts(List<Gift> gifts) {
        // Each call builds a new adapter, and the receiver then forwards to that one.
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new GiftListAdapter(this, gifts);
        listView.setAdapter(adapter);
    }

    private void loadGifts() {
        GiftApi.getSenderGifts(new ResponseCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> gifts) {
                // A null list leaves the screen without an adapter; an empty list still gets one,
                // and the title is left unchanged.
                if(gifts!=null){
                    if(gifts.size()>0) {
                        Gift firstGift = gifts.get(0);
                        // Only types 1 and 2 change the title; any other type keeps the title set
                        // by the layout.
                        if(firstGift.giftType==1) {
                            ((TextView) findViewById(R.id.rl_title)).setText("送爱心❤️给好友");
                        } else if(firstGift.giftType==2) {
                            ((TextView) findViewById(R.id.rl_title)).setText("送优惠券给好友");
                        }
                    }
                    showGifts(gifts);
                }
            }
        });
    }

    public void setupViews() {
        findViewById(R.id.close).setOnClickListener(this);
        loadGifts();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.close:{
                finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_meetup);

        // Registered before the load starts, so a result that arrives after the adapter exists is
        // handled.
        IntentFilter intentFilter = new IntentFilter("weixin_gift");
        registerReceiver(giftReceiver, intentFilter);

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here so no broadcast reaches a closed window.
        unregisterReceiver(giftReceiver);
    }
}

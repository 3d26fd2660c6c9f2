/*
 * Fetches orders through OrderApi.getOrdersOfUser when the activity is created and hands them to
 * an OrderAdapter, or shows an empty-state text when none come back. A broadcast receiver for the
 * "order_confirmed" action is registered in onCreate and unregistered in onDestroy. While it is
 * registered, each such broadcast reloads the whole list. A tap on the rl_parents_linear view
 * opens the chat screen.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.List;

public class MyOrdersActivity extends BaseActivity implements View.OnClickListener{

    private NoScrollListView orderListView;
    private OrderConfirmReceiver receiver;

    private void showOrders(List<JsonObject> orders){
        // A null result and an empty one are handled the same way: only the tv_no_order text shows
        // and the main area is hidden.
        if (orders == null || orders.isEmpty()) {
            findViewById(R.id.tv_no_order).setVisibility(View.VISIBLE);
            findViewById(R.id.main).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.tv_no_order).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_parents_linear).setOnClickListener(this);

        // Each load builds a new adapter rather than updating the old one, so a reload replaces
        // every row.
        orderListView.setAdapter(new OrderAdapter(this,orders));
    }

    private void loadOrders(){
        OrderApi.getOrdersOfUser(new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> data) {
                showOrders(data);
            }
        });
    }

    public void onOrderConfirmed() {
        loadOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_parents_linear:
                //打开聊天界面
            startActivity(new Intent(this, ChatActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orderlist);

        orderListView = (NoScrollListView) findViewById(R.id.order_list);


        setTitleText(getString(R.string.myprofile_text_goods));

        // The receiver is kept in a field because onDestroy must pass the same instance to
        // unregisterReceiver.
        IntentFilter filter = new IntentFilter("order_confirmed");
        receiver = new OrderConfirmReceiver();
        registerReceiver(receiver, filter);

        loadOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    class OrderConfirmReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "order_confirmed" action triggers a reload; any other action reaching this
            // receiver is ignored.
            if ("order_confirmed".equals(action)) {
                onOrderConfirmed();
            }
        }
    }
}

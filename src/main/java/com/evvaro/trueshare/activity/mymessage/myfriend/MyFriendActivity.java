/*
 * Hosts the new-friends list with FriendAdapter and an add-friend button that starts the contact
 * query. While the screen exists, it listens for the accept_share_note broadcast and closes itself
 * when one arrives. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.evvaro.trueshare.activity.mymessage.myfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.friend.ContactPermission;

/**
 * 消息/我的好友
 *
 */
public class MyFriendActivity extends BaseActivity implements View.OnClickListener {
	private SwipeToRefreshList refreshList;

	/**
	 * Created along with the activity, so onCreate and onDestroy register and unregister the same
	 * instance.
	 */
	private BroadcastReceiver friendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the add-friend button is handled; clicks from any other view are ignored.
		if (v.getId() == R.id.addFriendFlowButton) {
			// 好友添加
			ContactPermission.queryContacts(this);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState 用于保存状态
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg_friends);
		this.setTitleText(getString(R.string.msg_my_friend));

		refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
		refreshList.setSourceAdapter(new FriendAdapter(this));

		ImageView newFriendButton = (ImageView)findViewById(R.id.addFriendFlowButton);
		newFriendButton.setOnClickListener(this);

		// Registered here and removed in onDestroy, so the screen reacts to the broadcast for as
		// long as it exists.
		IntentFilter intentFilter = new IntentFilter("accept_share_note");
		registerReceiver(friendReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Must pair with the registerReceiver call in onCreate; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(friendReceiver);
	}
}

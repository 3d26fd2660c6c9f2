/*
 * Hosts the "mine" tab: it builds a swipe-to-refresh list backed by MineAdapter and runs its
 * refresh again when the profile editor returns OK or when an "account_bind" broadcast arrives.
 * The receiver is registered in onCreateView and removed in onDestroyView, so each created view
 * has exactly one registration.
 */
package com.evvaro.trueshare.activity.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BubbleTipController;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.mainwindow.PageFragment;
import com.evvaro.trueshare.util.DisplayUtil;

public class MineFragment extends PageFragment {
    private SwipeToRefreshList list;

    @Override
    public void onTitleReset() {
        titleBar.setTitle(getString(R.string.tab_mine));
        titleBar.setRightVisible(false);
        titleBar.setRightIcon(R.drawable.setting);
    }

    @Override
    public void onHeaderClick() {
        list.scrollToFirst();
    }

    @Override
    public boolean onSettingsClicked() {
        Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
        startActivity(settingIntent);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8012 is the request code that MineAdapter's profile holder uses to start the profile
        // editor; a cancelled edit leaves the list as it is.
        if ( requestCode == 8012 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                list.onRefresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_mine_layout, null);
        View bubbleContainer = view.findViewById(R.id.bubble_container);
        // The controller draws into the layout's bubble_container and goes to the adapter, which
        // uses it for the invite-button tip.
        BubbleTipController bubbleHelper = new BubbleTipController((FrameLayout) bubbleContainer);

        list = (SwipeToRefreshList) view.findViewById(R.id.refresh_layout);
        list.setSourceAdapter(new MineAdapter(getActivity(), MineFragment.this, bubbleHelper));
        list.setPadding(0, 0, 0, DisplayUtil.dpToPx(50.0F));
        // Registered on the activity, not the fragment, so onDestroyView must remove it from the
        // same activity.
        getActivity().registerReceiver(accountReceiver, new IntentFilter("account_bind"));
        return view;
    }

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // list is set in onCreateView before registration, so it is present when a broadcast
            // arrives.
            if("account_bind".equals(intent.getAction())) list.onRefresh();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(accountReceiver);
    }
}

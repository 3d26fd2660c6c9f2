/*
 * Top-level note feed page: it inflates a swipe-to-refresh list backed by SelectionAdapter,
 * answers the title bar's search and camera actions, and reloads the list when a login or
 * post-success broadcast arrives. The camera action opens a single-image picker. Its result
 * switches the main window to the home tab and, on success, hands the picked image to the crop
 * screen. The receiver is registered in onCreateView and removed in onDestroy, and it calls
 * refreshList, so it depends on onCreateView having run first.
 */
package com.evvaro.trueshare.activity.note;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.discovery.SearchActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mainwindow.PageFragment;
import com.evvaro.trueshare.activity.note.feed.SelectionAdapter;
import com.evvaro.trueshare.provider.photoview.sample.CropImageActivity;
import com.evvaro.trueshare.util.DisplayUtil;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 笔记空间的一级视图
 */
public class NoteFragment extends PageFragment {

    /**
     * Assigned in onCreateView; the receiver and onHeaderClick both use it, so neither works
     * before the view exists.
     */
    public SwipeToRefreshList refreshList;

    /**
     * Reloads the feed from the top on each "log_in" or "post_success" broadcast, as filtered in
     * onCreateView.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList.onRefresh();
        }
    };

    private void launchCameraPicker(){
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        // Request code 8001 brings the picker's result back to onActivityResult below.
        startActivityForResult(intent, 8001);

    }
    @Override
    public void onTitleReset() {
        // 设置标题
        titleBar.setTitle(getString(R.string.home_title));
        titleBar.setLeftVisible(true);
        titleBar.setLeftIcon(R.drawable.homesearch);
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.xy_ic_camera);
    }

    @Override
    public void onHeaderClick() {
        refreshList.scrollToFirst();
    }

    @Override
    public boolean openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public boolean openCamera() {
        launchCameraPicker();
        return true;
    }
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
     switch (requestCode) {
         case 8001://camera
         case 8002:
             // The home tab is selected before the result code is checked, so it happens even when
             // the user cancels the picker.
             MainActivity mainActivity = TSApplication.getMainActivity();
             if(mainActivity != null){
                 mainActivity.selectHomeTab();
             }

             if(resultCode == Activity.RESULT_OK) {
                 // The picker's own result intent is reused, so whatever extras it returned reach
                 // the crop screen, plus the "go2NotePush" flag.
                 data.putExtra("go2NotePush", true);
                 data.setClass(getActivity(), CropImageActivity.class);
                 startActivity(data);
             }
             break;
         default:
             super.onActivityResult(requestCode, resultCode, data);
     }
 }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_explore_square, null);
        refreshList = (SwipeToRefreshList) view.findViewById(R.id.refresh_layout);
        refreshList.setSourceAdapter(new SelectionAdapter(getActivity(), this));
        // Bottom padding of 50 dp lets the last card scroll clear of the bottom edge.
        refreshList.setPadding(0, 0, 0, DisplayUtil.dpToPx(50.0F));

        IntentFilter filter = new IntentFilter();
        filter.addAction("log_in");
        filter.addAction("post_success");
        // Pairs with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(refreshReceiver,filter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }
}

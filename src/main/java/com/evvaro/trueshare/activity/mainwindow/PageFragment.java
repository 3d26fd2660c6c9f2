/*
 * Base for main-window pages that share one TitleBar owned by a PageHost: a page snapshots the
 * bar's config when hidden and restores it when shown. On the first apply there is no snapshot, so
 * the bar is reset, the subclass adjusts it in onTitleReset, and the result becomes the snapshot.
 * Title-bar button hooks default to doing nothing or returning false. A network-status broadcast
 * toggles the bar's error indicator.
 */
package com.evvaro.trueshare.activity.mainwindow;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvaro.trueshare.activity.base.PageHost;
import com.evvaro.trueshare.activity.base.TitleBar;
import com.evvaro.trueshare.activity.base.TitleBar.TitleBarConfig;
import com.evvaro.trueshare.activity.base.VolleyErrorListener;

/**
 * 主界面Fragment，主要用于在切换fragment时记录标题，并恢复标题
 *
 */
public class PageFragment extends Fragment implements Response.ErrorListener {

	protected TitleBar titleBar;
	/**
	 * Null until the first save or apply; while it is null, applyTitleConfig resets the bar
	 * instead of restoring it.
	 */
	protected TitleBarConfig titleBarConfig;
	/** The activity hosting this page; the shared title bar comes from it. */
	protected PageHost host;
	
	
	private BroadcastReceiver receiver = new DataReceiver();

	public void onTitleReset(){
		
	}
	
	public void setTitleBar(TitleBar titleBar){
		this.titleBar = titleBar;
	}
	
	public void attachPageHost(PageHost host){
		this.host = host;
		setTitleBar(host.getTitleBar());
	}

	/** 页面切换回来时恢复标题 **/
	public void onPageShown(){
		applyTitleConfig();
	}

	/** 页面被切走时记录标题 **/
	public void onPageHidden(){
		saveTitleConfig();
	}

	public void onPageResume(){
	}

	public void onPagePause(){
	}

	/** 点击标题栏 **/
	public void onHeaderClick(){
	}

	public void disableRefresh(){
	}

	/** 标题栏的操作，页面处理了返回true **/
	public boolean openSearch(){
		return false;
	}

	public boolean openCamera(){
		return false;
	}

	public boolean openCart(){
		return false;
	}

	public boolean onSettingsClicked(){
		return false;
	}

	public void onRightAction(){
	}

	/** 标题栏左按钮 **/
	public void onLeftButtonClick(){
		openSearch();
	}

	/** 标题栏右按钮 **/
	public void onRightButtonClick(){
		// Tried in order, camera then settings; onRightAction runs only when neither handled the
		// click.
		if(!openCamera() && !onSettingsClicked()){
			onRightAction();
		}
	}

	public void onTitleReady(){
		
	}
	
	public boolean hasCustomTitle(){
		return false;
	}
	
	public boolean needsRefresh(){
		return false;
	}
	
	/**
	 * Needs titleBar set, via setTitleBar or attachPageHost, before the page is first hidden.
	 */
	public void saveTitleConfig(){
		titleBarConfig = titleBar.getConfig();
	}
	
	public void applyTitleConfig(){
		if(titleBarConfig == null){
			if(titleBar != null){
				titleBar.reset();
				onTitleReset();
				// Snapshotted after onTitleReset so that later restores keep the subclass's
				// changes.
				titleBarConfig = titleBar.getConfig();
			}
		} else {
			if(titleBar != null){
				titleBar.applyConfig(titleBarConfig);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		applyTitleConfig();
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		new VolleyErrorListener(getActivity()).onErrorResponse(error);
	}
	
	class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				Bundle data = intent.getBundleExtra("data");
				
				// A missing "stat" reads as 0, so a broadcast without data or stat hides the
				// error; any non-zero stat, e.g. 1, shows it.
				if(data != null && data.getInt("stat") != 0){
					titleBar.setNetErrorVisible(true);
				} else {
					titleBar.setNetErrorVisible(false);
				}
			}
		}
		
	}
}

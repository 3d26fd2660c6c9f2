/*
 * Fragment that shows three tappable views (goods, audio, text) from the spider layout. It plays a
 * landing animation on them whenever it starts or is shown again. The setters only store click
 * listeners; they are attached while the view is created, so they must be set before onCreateView
 * runs. Setting one later has no effect on the current view.
 */
package com.evvaro.trueshare.activity.note.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.provider.animation.AnimationType;
import com.evvaro.trueshare.provider.animation.ViewAnimator;

public class SpiderFragment extends Fragment{
	public View goodsSpider;
	public View textSpider;
	public View audioSpider;
	private View.OnClickListener goodsClickListener;
	private View.OnClickListener textClickListener;
	private View.OnClickListener audioClickListener;
	
	/**
	 * Starts the three 800 ms Landing animations back to back, so they run together; the views
	 * must already exist, so this depends on onCreateView having run.
	 */
	private void animateIn()
	{
		ViewAnimator.with(AnimationType.Landing).duration(800L).playOn(goodsSpider);
		ViewAnimator.with(AnimationType.Landing).duration(800L).playOn(audioSpider);
		ViewAnimator.with(AnimationType.Landing).duration(800L).playOn(textSpider);
	}
	
	public void setGoodsClickListener(View.OnClickListener listener) {
		this.goodsClickListener = listener;
	}
	
	public void setTextClickListener(View.OnClickListener listener) {
		this.textClickListener = listener;
	}
	
	public void setAudioClickListener(View.OnClickListener listener) {
		this.audioClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.spider, container, false);
		
		goodsSpider = v.findViewById(R.id.goodsSpider);
		audioSpider = v.findViewById(R.id.audioSpider);
		textSpider = v.findViewById(R.id.textSpider);
		
		// A listener left null leaves that view without a click handler.
		if (goodsClickListener != null)
			goodsSpider.setOnClickListener(goodsClickListener);
		
		if (audioClickListener != null)
			audioSpider.setOnClickListener(audioClickListener);
		
		if (textClickListener != null)
			textSpider.setOnClickListener(textClickListener);
		
		return v;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Replays the animation each time a hidden fragment is shown again, e.g. after a hide/show
		// transaction, since onStart is not called then.
		if (hidden == false)
			animateIn();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		animateIn();
	}
}

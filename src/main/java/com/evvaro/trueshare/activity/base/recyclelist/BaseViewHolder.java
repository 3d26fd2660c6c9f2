/*
 * Gives RecyclerView row holders typed lookups of child views inside their own row view, so
 * subclasses can fetch children without writing casts.
 */
package com.evvaro.trueshare.activity.base.recyclelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * The cast to T is unchecked, so asking for the wrong view type fails with a
	 * ClassCastException only where the caller uses the result.
	 */
	public <T extends View> T findView(int resId) {
		return (T) itemView.findViewById(resId);
	}

	public TextView findTextView(int resId) {
		return findView(resId);
	}

	public Button findButton(int resId) {
		return findView(resId);
	}

	public ImageView findImageView(int resId) {
		return findView(resId);
	}
}

/*
 * Runs a 60-second countdown on a text view and uses its enabled state as the idle flag.
 * startCountdown disables the view and posts tickRunnable each second to show the seconds left.
 * stopCountdown then restores the title text, the look and the enabled state.
 */
package com.evvaro.trueshare.activity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class CheckCodeView extends TextView {
	int remainingSeconds = 60;
	int tickInterval = 1000;

	Handler handler = new Handler();

	public CheckCodeView(Context context) {
		this(context, null);
	}

	public CheckCodeView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
	}

	// 开始倒计时
	public final void startCountdown() {
		if (isEnabled()) {
			setEnabled(false);

			// Reset on each start, so a stopped countdown begins again from 60.
			remainingSeconds = 60;
			handler.postDelayed(tickRunnable, tickInterval);

			setBackgroundResource(R.color.transparent);
			setTextColor(getResources().getColor(R.color.base_gray60));
		}
	}

	// 结束倒计时
	public final void stopCountdown() {
		if (!isEnabled()) {
			setText(getResources().getString(R.string.welcomanim_title_check));
			setEnabled(true);

			setBackgroundResource(R.drawable.btn_ver_bg_disenable);
			setTextColor(getResources().getColor(R.color.white));

			handler.removeCallbacks(tickRunnable);
		}
	}

	Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// schedule the next tick
				handler.postDelayed(this, tickInterval);
				remainingSeconds--;
				setText(remainingSeconds + "s");
				if (remainingSeconds == 0) {
					stopCountdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}

/*
 * Shows a countdown on a text view, using a CountDownTimer that ticks once a second. Each tick
 * formats the remaining time by timeFormat; at the end the text is cleared and the callback is
 * notified. startTimer cancels any running timer first, and detaching the view cancels it as well.
 */
package com.evvaro.trueshare.activity.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 重写CountDownTimer实现时分秒到零显示 格式说明"HH:mm:ss",天数在直接显示天数天
 * 
 */
public class CountTimerView extends TextView {

	private final long tickInterval = 1000;
	/**
	 * onTick handles only "mm:ss" and "HH:mm:ss"; any other value leaves the text unchanged on
	 * ticks.
	 */
	public String timeFormat = "mm:ss";// 默认时间格式

	private CountDownTimer timer = null;
	private TimerCallback callback;

	public CountTimerView(Context context) {
		super(context);
	}

	public CountTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void startTimer(long restTime) {
		cancelTimer();
		timer = new CountTicker(restTime, tickInterval);
		timer.start();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (timer != null) {
			timer.cancel();
		}
	}

	public void setCallback(TimerCallback callback) {
		this.callback = callback;
	}

	class CountTicker extends CountDownTimer {
		public CountTicker(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			setText("");
			if (callback != null) {
				callback.onFinished();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Integer ss = 1000;
			Integer mi = ss * 60;
			Integer hh = mi * 60;
			Integer dd = hh * 24;

			// Splits the remaining milliseconds into days, hours, minutes and seconds: 90,061,000
			// ms gives 1 day, 1 hour, 1 minute and 1 second. Fields are not zero-padded, so
			// "HH:mm:ss" shows "1天 1:1:1", while "mm:ss" drops days and hours and shows "1:1".
			Long day = millisUntilFinished / dd;
			Long hour = (millisUntilFinished - day * dd) / hh;
			Long minute = (millisUntilFinished - day * dd - hour * hh) / mi;
			Long second = (millisUntilFinished - day * dd - hour * hh - minute
					* mi)
					/ ss;

			if (timeFormat.equals("mm:ss")) {
				setText(minute + ":" + second);
			} else if (timeFormat.equals("HH:mm:ss")) {
				if (day > 0) {
					setText(day + "天 " + hour + ":" + minute + ":" + second);
				} else {
					setText(hour + ":" + minute + ":" + second);
				}
			}
		}
	}

	public interface TimerCallback {
		public void onFinished();
	}

}

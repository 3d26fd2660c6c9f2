/*
 * A quantity stepper, inflated from a layout, with minus and plus icons around a number. setNumber
 * sets the upper limit, the current value and both button states. increase and decrease move the
 * shown number by one and keep each button's enabled state and icon in step with the bounds 1 and
 * maxNumber. Taps only notify the QuantityChangeListener, so the number changes only when the
 * owner calls increase, decrease or setNumber.
 */
package com.evvaro.trueshare.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class QuantityView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ImageView minusButton;
	private ImageView plusButton;
	private TextView numberText;
	/**
	 * Upper bound used by increase; it is 0 until setNumber is called.
	 */
	private int maxNumber;

	private QuantityChangeListener listener;

	public QuantityView(Context context) {
		super(context);

		this.context = context;
		initViews();
	}

	public QuantityView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_quantity_change, this);

		minusButton = (ImageView) this.findViewById(R.id.minus);
		minusButton.setOnClickListener(this);
		plusButton = (ImageView) this.findViewById(R.id.plus);
		plusButton.setOnClickListener(this);

		numberText = (TextView) this.findViewById(R.id.number_of_goods);
	}

	/**
	 * Empty text is ignored, and non-numeric text makes Integer.valueOf throw. From "3" it shows
	 * "2" and minus stays enabled; from "2" it shows "1" and minus is disabled with its limit
	 * icon. A disabled plus button is re-enabled.
	 */
	public void decrease() {
		String text = numberText.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			int number = Integer.valueOf(text);
			numberText.setText(String.valueOf(number - 1));
			if (!plusButton.isEnabled()) {
				plusButton.setEnabled(true);
				plusButton.setImageResource(R.drawable.plus);
			}
			if (number - 1 <= 1) {
				minusButton.setEnabled(false);
				minusButton.setImageResource(R.drawable.minus_limit);
			}
		}
	}

	public void setNumber(int max, int current) {
		maxNumber = max;
		if (numberText!=null) {
			numberText.setText(String.valueOf(current));
		}
		// Both buttons are set for the given number, since a reused row may hold another one's
		// state. With max 1 and current 1, both buttons are disabled.
		minusButton.setEnabled(current > 1);
		minusButton.setImageResource(current > 1 ? R.drawable.minus : R.drawable.minus_limit);
		plusButton.setEnabled(current < max);
		plusButton.setImageResource(current < max ? R.drawable.plus : R.drawable.plus_limit);
	}

	/**
	 * Mirrors decrease: with maxNumber 5, "4" becomes "5" and plus is disabled with its limit
	 * icon, and a disabled minus is re-enabled. Only the buttons reflect the bounds; the count
	 * itself is not clamped.
	 */
	public void increase() {
		String text = numberText.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			int number = Integer.valueOf(text);
			numberText.setText(String.valueOf(number + 1));
			if (!minusButton.isEnabled()) {
				minusButton.setEnabled(true);
				minusButton.setImageResource(R.drawable.minus);
			}
			if (number + 1 >= maxNumber) {
				plusButton.setEnabled(false);
				plusButton.setImageResource(R.drawable.plus_limit);
			}
		}
	}

	/**
	 * Returns 1 when the text view is absent; empty or non-numeric text makes Integer.valueOf
	 * throw.
	 */
	public int getFinalNumber() {
		if (numberText != null) {
			return Integer.valueOf(numberText.getText().toString());
		}
		else {
			return 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minus:
			// The enabled check skips reporting a tap on a button that is at its limit.
			if (minusButton.isEnabled() && listener != null) {
				listener.onMinus();
			}
			break;
		case R.id.plus:
			if (plusButton.isEnabled() && listener != null) {
				listener.onPlus();
			}
			break;
		}
	}

	public void setCallBack(QuantityChangeListener listener) {
		this.listener = listener;
	}

	public interface QuantityChangeListener {
		public void onMinus();
		public void onPlus();
	}
}

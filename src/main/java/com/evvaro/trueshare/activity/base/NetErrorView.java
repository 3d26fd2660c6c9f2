/*
 * A fixed red warning bar with centred white text. Everything is set in the constructor, so a
 * layout only has to place it.
 */
package com.evvaro.trueshare.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evvaro.trueshare.R;

/**
 * The bar under the title that tells the user the network is unreachable.
 */
public class NetErrorView extends TextView {

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.net_connect_error_tip);
        setGravity(Gravity.CENTER);
        // These 16 values are pixels, not dp, so the bar's height varies with screen density.
        setPadding(0, 16, 0, 16);
        setTextColor(getResources().getColor(R.color.white));
        setBackgroundColor(getResources().getColor(R.color.base_shallow_red));
    }
}

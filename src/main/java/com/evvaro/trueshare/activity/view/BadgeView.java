/*
 * Text view styled as a centred white-on-red badge, where setBadgeCount is the single place that
 * sets the text and the visibility together.
 */
package com.evvaro.trueshare.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evvaro.trueshare.R;

/**
 * A small red count; hidden while the count is 0.
 */
public class BadgeView extends TextView {

    private int badgeCount;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setBackgroundResource(R.drawable.bg_red_3_round);
        setBadgeCount(0);
    }

    /**
     * The raw count is stored even when the display is capped: 150 shows "99+" yet getBadgeCount
     * returns 150, and zero or negative counts hide the view.
     */
    public void setBadgeCount(int count) {
        badgeCount = count;
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public Integer getBadgeCount() {
        return badgeCount;
    }
}

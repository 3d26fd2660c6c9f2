/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout. A page-change
 * listener keeps currentPosition in step with the pager. select recolours the tabs, scrolls the
 * chosen one toward the middle and triggers a redraw, and onDraw then paints the underline beneath
 * that tab. setViewPager must come before any notifyDataSetChanged call, because rebuilding reads
 * the pager's adapter. The more arrow's visibility is updated on every layout pass.
 */
package com.evvaro.trueshare.activity.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

/**
 * A scrolling row of the pager's page titles; the current one is underlined and a tap selects its
 * page. The "more" arrow shows while the row is wider than the strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ImageView moreImageView;
    private int tabPadding = 24;
    private int indicatorHeight = 4;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Ensures onDraw runs, so the indicator gets painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.base_pink));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Keeps the highlight following swipes as well as tab taps.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /** 按pager当前的adapter重建标签 **/
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives an empty row.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local, so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Newly built tabs carry no colour yet, so the pager's current page is reselected to
        // colour them and place the indicator.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(getResources().getColor(i == position ? R.color.base_pink : R.color.base_black_gray));
        }
        // getChildAt returns null for a position past the last tab, and then no scroll happens.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // The target centres the tab. A tab at left 500 and width 100 in a 400-wide strip
            // gives 500-(400-100)/2 = 350. smoothScrollTo clamps targets that fall before the
            // start or past the end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    public void setTabPaddingLeftRight(int padding) {
        // Stored so tabs built later by notifyDataSetChanged get the same padding, and also
        // applied to the existing tabs now.
        tabPadding = padding;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(padding, 0, padding, 0);
        }
    }

    public void setIndicatorColorResource(int colorId) {
        indicatorPaint.setColor(getResources().getColor(colorId));
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setMoreImageView(ImageView imageView) {
        moreImageView = imageView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (moreImageView != null) {
            // The arrow shows only while the row of tabs is wider than the visible strip, that is,
            // while there is something to scroll to.
            moreImageView.setVisibility(tabsContainer.getWidth() > getWidth() ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // Spans the selected tab's full width along the bottom indicatorHeight pixels. It is
            // drawn in scrolled content coordinates, so it moves with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}

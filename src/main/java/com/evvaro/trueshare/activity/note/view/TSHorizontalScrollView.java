/*
 * Horizontal scroller that fills a single LinearLayout child with every view an adapter produces,
 * building them all at once rather than recycling. Both setters post the work so it runs later on
 * the view's message queue. They create the content layout on first use and clear it on later
 * calls, so each call replaces the previous items. Spacing puts a left margin only on the first
 * item and right, top and bottom margins on every item.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evvaro.trueshare.util.DisplayUtil;

public class TSHorizontalScrollView extends HorizontalScrollView {

    /**
     * Created lazily on the first posted fill; a HorizontalScrollView holds one direct child, so
     * later fills reuse it.
     */
    private LinearLayout contentLayout;

    public TSHorizontalScrollView(Context context) {
        super(context);
    }

    public TSHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterWithMargin(final ListAdapter adapter, final int margin) {
        // Deferred with post, so the adapter is read when the runnable runs, not at call time.
        post(new Runnable() {

            @Override
            public void run() {
                if (contentLayout == null) {
                    contentLayout = new LinearLayout(getContext());
                    addView(contentLayout);
                } else {
                    contentLayout.removeAllViews();
                }

                final int count = adapter.getCount();
                for (int i=0; i<count; i++) {
                    // Each item is built with no recycled view and no parent.
                    View v = adapter.getView(i, null, null);
                    // Runs once per item, so with an empty adapter the scroll bar setting is left
                    // as it was.
                    setHorizontalScrollBarEnabled(false);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = DisplayUtil.dpToPx(margin);
                    params.topMargin = DisplayUtil.dpToPx(margin);
                    params.bottomMargin = DisplayUtil.dpToPx(margin);
                    
                    // Only the first item gets a left margin, so the gap between neighbours is one
                    // margin, not two. With margin 8 and three items, the row has 8 dp before the
                    // first item, 8 dp between each pair and 8 dp after the last, each converted
                    // to pixels.
                    if (i == 0)
                    	params.leftMargin = DisplayUtil.dpToPx(margin);
                    
                    contentLayout.addView(v, params);
                }
            }
        });
    }

    /**
     * Same fill as setAdapterWithMargin, but with a fixed 4 dp margin.
     */
    public void setAdapter(final ListAdapter adapter) {
        post(new Runnable() {

            @Override
            public void run() {
                if (contentLayout == null) {
                    contentLayout = new LinearLayout(getContext());
                    addView(contentLayout);
                } else {
                    contentLayout.removeAllViews();
                }

                final int count = adapter.getCount();
                for (int i=0; i<count; i++) {
                    View v = adapter.getView(i, null, null);
                    setHorizontalScrollBarEnabled(false);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    
                    params.rightMargin = DisplayUtil.dpToPx(4.0F);
                    params.topMargin = DisplayUtil.dpToPx(4.0F);
                    params.bottomMargin = DisplayUtil.dpToPx(4.0F);
                    
                    if (i == 0)
                    	params.leftMargin = DisplayUtil.dpToPx(4.0F);
                    
                    contentLayout.addView(v, params);
                }
            }
        });
    }
}

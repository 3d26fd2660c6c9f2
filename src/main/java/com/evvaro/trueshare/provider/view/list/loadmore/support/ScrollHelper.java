/*
 * Wraps a LinearLayoutManager's visible range and views, and computes a visibility percent from a
 * row's locally visible rectangle.
 */
package com.evvaro.trueshare.provider.view.list.loadmore.support;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * Reads the visible rows of a list laid out by a LinearLayoutManager.
 */
public class ScrollHelper {

    private final LinearLayoutManager layoutManager;
    /**
     * Only its height is read, so that 0% is reported before the list is laid out.
     */
    private final View listView;

    public ScrollHelper(LinearLayoutManager layoutManager, View listView) {
        this.layoutManager = layoutManager;
        this.listView = listView;
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public View getView(int position) {
        return layoutManager.findViewByPosition(position);
    }

    /** Percent (0..100) of the row at position that shows inside the list. */
    public int getVisiblePercent(int position) {
        View view = getView(position);
        // A row that is not laid out, or a list or row of zero height, gives 0 instead of a
        // division by zero.
        if (view == null || view.getHeight() == 0 || listView.getHeight() == 0) {
            return 0;
        }
        Rect rect = new Rect();
        // False when the row is completely clipped.
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        // Integer percent rounded down: a 400 px row with 300 px showing gives 75.
        return rect.height() * 100 / view.getHeight();
    }
}

/*
 * Picks one active row among the visible data rows each time scrolling settles, and tells that row
 * through ItemActionListener. ScrollHelper supplies the visible range, the views and the
 * visibility percents; LoadMoreList limits the range to data rows and maps positions to listeners.
 * The active position and its listener are the only state, and pauseActive is the one place that
 * clears them.
 */
package com.evvaro.trueshare.provider.view.list.loadmore.scroller;

import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;
import com.evvaro.trueshare.provider.view.list.loadmore.support.LoadMoreList;
import com.evvaro.trueshare.provider.view.list.loadmore.support.ScrollHelper;

/**
 * Keeps one active row: when scrolling stops, the row showing most of itself becomes active
 * (onItemActive); the active row is paused (onItemPause) once it scrolls out of sight or another
 * row takes its place.
 */
public class LoadMoreScroller {

    private final LoadMoreList list;
    private final ScrollHelper helper;
    /**
     * -1 means no row is active.
     */
    private int activePosition = -1;
    private ItemActionListener activeListener;

    public LoadMoreScroller(LoadMoreList list, ScrollHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    public void onScrollIdle() {
        // Clamps the visible range to data rows, so positions before getStartPosition or at or
        // past getItemCount are never chosen.
        int first = Math.max(helper.getFirstVisiblePosition(), list.getStartPosition());
        int last = Math.min(helper.getLastVisiblePosition(), list.getItemCount() - 1);
        int best = -1;
        int bestPercent = 0;
        // When nothing is laid out the last position is -1, so the loop does not run and best
        // stays -1.
        for (int pos = first; pos >= 0 && pos <= last; pos++) {
            int percent = helper.getVisiblePercent(pos);
            // Strictly greater, so on a tie the earlier row wins, and a row showing 0% is never
            // chosen.
            if (percent > bestPercent) {
                best = pos;
                bestPercent = percent;
            }
        }
        // Settling again on the same row does nothing, so a row is not activated twice in a row.
        if (best >= 0 && best != activePosition) {
            pauseActive();
            activePosition = best;
            // Kept, since the row's holder can no longer be looked up once it has scrolled away.
            activeListener = list.getActionListener(best);
            if (activeListener != null) {
                activeListener.onItemActive(helper.getView(best), best);
            }
        }
    }

    /**
     * Only pauses; a new row is chosen on the next onScrollIdle.
     */
    public void onScrolled(int scrollState) {
        if (activePosition >= 0 && (activePosition < helper.getFirstVisiblePosition()
                || activePosition > helper.getLastVisiblePosition())) {
            pauseActive();
        }
    }

    private void pauseActive() {
        if (activeListener != null) {
            // getView can return null once the row is no longer laid out, so a listener may
            // receive a null itemView here.
            activeListener.onItemPause(helper.getView(activePosition), activePosition);
        }
        activeListener = null;
        activePosition = -1;
    }
}

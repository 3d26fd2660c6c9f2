/*
 * Implemented by list rows; LoadMoreScroller calls onItemActive when a row becomes its active row
 * and onItemPause when that row stops being it.
 */
package com.evvaro.trueshare.provider.view.list.loadmore.holder;

import android.view.View;

/**
 * A list row that reacts to scrolling: it becomes the active row when the list settles on it, and
 * is paused when it scrolls out of sight.
 */
public interface ItemActionListener {

    void onItemActive(View itemView, int position);

    void onItemPause(View itemView, int position);
}

/*
 * Gives LoadMoreScroller the data range to consider and each row's listener; getActionListener may
 * return null for rows that do not react.
 */
package com.evvaro.trueshare.provider.view.list.loadmore.support;

import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;

/**
 * The list a LoadMoreScroller watches: its first data position, its row count, and the row at a
 * position when that row is an ItemActionListener.
 */
public interface LoadMoreList {

    int getStartPosition();

    int getItemCount();

    ItemActionListener getActionListener(int pos);
}

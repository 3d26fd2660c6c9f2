package com.evvaro.trueshare.activity.mymessage;

import android.view.View;

import com.evvaro.trueshare.model.NoticeCounter;

import java.util.List;

public class BadgeVisibilityListener implements NoticeCountLoader.NoticeCountListener {

    private View view;

    public BadgeVisibilityListener(View view){
        this.view = view;
    }
    /**
     * A failed load leaves the view's visibility as it was.
     */
    @Override
    public void onFailure() { }

    /**
     * Shows the view if any counter has a positive count and hides it otherwise, including when
     * the list is empty.
     */
    @Override
    public void onCountsLoaded(List<NoticeCounter> noticeCounts) {
        view.setVisibility(View.VISIBLE);
        for(NoticeCounter counter:noticeCounts){
            if(counter.count > 0) return;
        }
        view.setVisibility(View.GONE);
    }
}

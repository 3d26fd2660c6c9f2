/*
 * Runs staggered entry and exit animations on three views through each view's property animator.
 * animateIn slides every view to half the screen width while fading it in: the first at once, the
 * second after 300 ms and the third after 900 ms. animateOut fades all three out while moving them
 * to an x offset of 100, setting the third going first and giving the second and first later
 * delays. Both methods do nothing unless all three views are non-null.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;

import com.evvaro.trueshare.util.DisplayUtil;

/**
 * 依次播放三个视图的进入和退出动画
 */
public class TripleViewAnimator {

    private Context context;
    private View firstView;
    private View secondView;
    private View thirdView;

    public TripleViewAnimator(Context context, View firstView, View secondView, View thirdView) {
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.context = context;
    }

    public void animateIn() {
        if (null == firstView
                || null == secondView
                || null == thirdView
                ) {
            return;
        }

        // translationX sets an absolute offset. On a 1080-wide screen the first view ends at 540,
        // and the end action then nudges it back by 20 to 520 over 100 ms.
        firstView.animate().translationX(DisplayUtil.getScreenWidth() / 2)
                .setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        firstView.animate()
                                .translationXBy(-20)
                                .setDuration(100)
                                .start();
                    }
                })
                .start();

        // Opacity rises to 1 over the same 1000 ms, so the first view fades in as it slides.
        firstView.animate().alpha(1.0f)
                .setDuration(1000)
                .start();

        // The second view starts 300 ms after the call and finishes by 1300 ms; the third starts
        // at 900 ms and finishes by 1900 ms.
        secondView.animate().translationX(DisplayUtil.getScreenWidth() / 2)
                .setStartDelay(300)
                .setDuration(1000)
                .start();

        secondView.animate().alpha(1.0f)
                .setStartDelay(300)
                .setDuration(1000)
                .start();

        thirdView.animate().translationX(DisplayUtil.getScreenWidth() / 2)
                .setStartDelay(900)
                .setDuration(1000)
                .start();

        thirdView.animate().alpha(1.0f)
                .setStartDelay(900)
                .setDuration(1000)
                .start();
    }

    public void animateOut() {
        if (null == firstView
                || null == secondView
                || null == thirdView
                ) {
            return;
        }

        // The exit target of 100 is an absolute offset, not a move relative to where animateIn
        // left each view. The third view gets no delay of its own in this method.
        thirdView.animate().translationX(100)
                .setDuration(1000)
                .start();
        thirdView.animate().alpha(0.0f)
                .setDuration(1000)
                .start();


        // The second view starts 600 ms after the call and the first at 900 ms, each fading and
        // moving over 1000 ms.
        secondView.animate().translationX(100)
                .setStartDelay(600)
                .setDuration(1000)
                .start();
        secondView.animate().alpha(0.0f)
                .setStartDelay(600)
                .setDuration(1000)
                .start();

        firstView.animate().translationX(100)
                .setStartDelay(900)
                .setDuration(1000)
                .start();
        firstView.animate().alpha(0.0f)
                .setStartDelay(900)
                .setDuration(1000)
                .start();

    }
}

/*
 * Builds one AnimatorSet per playOn call from the chosen AnimationType and starts it at once; the
 * builder keeps only the type and a duration that defaults to 1000 ms.
 */
package com.evvaro.trueshare.provider.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Plays an AnimationType on a view: ViewAnimator.with(type).duration(ms).playOn(view).
 */
public class ViewAnimator {

    public static Builder with(AnimationType type) {
        return new Builder(type);
    }

    public static class Builder {
        private final AnimationType type;
        private long duration = 1000;

        Builder(AnimationType type) {
            this.type = type;
        }

        public Builder duration(long ms) {
            duration = ms;
            return this;
        }

        public Animator playOn(View view) {
            AnimatorSet set = new AnimatorSet();
            switch (type) {
                case Shake:
                    // The offsets are translationX pixels that swing ±25, then ±15, then ±6, and
                    // return to 0, spread evenly over the whole duration.
                    set.play(ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
                    break;
                case Pulse:
                    set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1, 1.1f, 1),
                            ObjectAnimator.ofFloat(view, "scaleY", 1, 1.1f, 1));
                    break;
                case Landing:
                    set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1f),
                            ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1f),
                            ObjectAnimator.ofFloat(view, "alpha", 0, 1));
                    break;
            }
            // Applied to every child animator, so all parts of one type finish together.
            set.setDuration(duration);
            set.start();
            return set;
        }
    }
}

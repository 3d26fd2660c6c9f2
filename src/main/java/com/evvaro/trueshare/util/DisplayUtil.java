/*
 * Helpers for pixel sizes, view geometry and toasts; each reads display metrics or resources from
 * the application context, so no Activity is needed. All toast variants go through one private
 * method and differ only in gravity.
 */
package com.evvaro.trueshare.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.evvaro.trueshare.TSApplication;

/**
 * Screen sizes, unit conversion and toasts, all against the application context.
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return TSApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        // scaledDensity also follows the user's font size setting.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Position {x, y} of view inside ancestor, or null when ancestor does not hold view.
     */
    public static int[] getOffsetInAncestor(View view, View ancestor) {
        int[] offset = new int[2];
        View current = view;
        // Sums each view's left and top, less its scroll, while climbing through the parents: a
        // view at left 10 inside a parent at left 20 scrolled by 5 gives x 25 in the grandparent.
        while (current != ancestor) {
            offset[0] += current.getLeft() - current.getScrollX();
            offset[1] += current.getTop() - current.getScrollY();
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                // Reached the top of the hierarchy without meeting ancestor.
                return null;
            }
            current = (View) parent;
        }
        return offset;
    }

    /**
     * Measures a view not yet laid out; returns {width, height}.
     */
    public static int[] measureView(Activity activity, View view) {
        // UNSPECIFIED in both directions lets the view report its own preferred size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    private static void toast(CharSequence text, int gravity) {
        Toast toast = Toast.makeText(TSApplication.getContext(), text, Toast.LENGTH_SHORT);
        // Gravity 0 leaves the toast in its default place.
        if (gravity != 0) {
            // Centred across the screen, 64 dp from the top or bottom edge.
            toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, dpToPx(64));
        }
        toast.show();
    }

    public static void showToast(String text) {
        toast(text, 0);
    }

    public static void showToast(int resId) {
        showToast(TSApplication.getContext().getString(resId));
    }

    public static void showToastTop(String text) {
        toast(text, Gravity.TOP);
    }

    public static void showToastTop(int resId) {
        showToastTop(TSApplication.getContext().getString(resId));
    }

    public static void showToastBottom(String text) {
        toast(text, Gravity.BOTTOM);
    }

    public static void showToastBottom(int resId) {
        showToastBottom(TSApplication.getContext().getString(resId));
    }
}

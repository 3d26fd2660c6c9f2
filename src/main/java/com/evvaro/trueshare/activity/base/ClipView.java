/*
 * Fills its whole area with a translucent dark paint, except inside a path given through setPath.
 * With no path set, the whole view is dimmed.
 */
package com.evvaro.trueshare.activity.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evvaro.trueshare.R;

/**
 * A dim mask over its area with the given path left clear, to spotlight one view.
 */
public class ClipView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.trans_black));
    }

    public void setPath(Path path) {
        // The copy keeps later changes to the caller's path from altering the mask.
        // INVERSE_WINDING makes drawPath fill everything outside the shape instead of inside it.
        this.path = new Path(path);
        this.path.setFillType(Path.FillType.INVERSE_WINDING);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path == null) {
            canvas.drawPaint(paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }
}

/*
 * Paints a pink rounded bubble with a triangular arrow behind the normal TextView text. The arrow
 * sits centred unless setArrowPosition gives an x, and the extra top padding keeps the text below
 * the arrow.
 */
package com.evvaro.trueshare.provider.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvaro.trueshare.R;

/**
 * A text bubble with an arrow on its top edge pointing up at the view it explains.
 */
public class BubbleTextView extends TextView {

    private static final int ARROW = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float arrowPosition = -1;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.base_pink));
        setPadding(getPaddingLeft(), getPaddingTop() + ARROW, getPaddingRight(), getPaddingBottom());
    }

    /** x of the arrow tip in pixels from the bubble's left edge **/
    public void setArrowPosition(float x) {
        arrowPosition = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = arrowPosition < 0 ? getWidth() / 2f : arrowPosition;
        path.reset();
        // The body starts ARROW px down, with the triangle's base on that edge and its tip at y =
        // 0; with a width of 200 and no position set, x = 100 and the base spans 84 to 116.
        path.addRoundRect(new RectF(0, ARROW, getWidth(), getHeight()), 8, 8, Path.Direction.CW);
        path.moveTo(x - ARROW, ARROW);
        path.lineTo(x, 0);
        path.lineTo(x + ARROW, ARROW);
        path.close();
        canvas.drawPath(path, paint);
        // Called after the path is drawn so the text lands on top of the bubble.
        super.onDraw(canvas);
    }
}

/*
 * Holds one bitmap and a single matrix that both places it and locates its bounds, so drawing, hit
 * tests and the delete handle all follow the same transform. The matrix is set either from saved
 * values through setStickerMatrix or, on the first size change, to centre the bitmap; after that
 * only drags change it. Touches are reported to the StickerOperationListener: a tap on the handle
 * asks for removal, a press on the image selects this sticker and starts a drag, and anything else
 * is left to the views below.
 */
package com.evvaro.trueshare.provider.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker image laid over the edited picture. The view fills its parent and draws the image
 * through a matrix; a drag on the image moves it. In edit mode it shows a frame and a delete
 * handle at the image's top right corner; a tap on the handle removes the sticker.
 */
public class StickerView extends View {

    /**
     * onStickerRemoved only reports the tap; taking the view away is left to the listener.
     */
    public interface StickerOperationListener {
        void onStickerRemoved();

        void onStickerSelected(StickerView stickerView);
    }

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Set once the matrix has a starting place, so a later size change does not re-centre a
     * sticker that was moved or restored.
     */
    private boolean positioned = false;
    private boolean inEdit = false;
    private boolean dragging = false;
    private float lastX;
    private float lastY;
    /**
     * Radius of the delete handle in pixels, used for both drawing and hit testing.
     */
    private final float handleRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        // 12 dp: at density 3 this is 36 px.
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // Stroke width is in pixels and is not scaled by density.
        framePaint.setStrokeWidth(2);
        handlePaint.setColor(Color.RED);
        handlePaint.setStrokeWidth(3);
    }

    public void setImageResource(int resId) {
        // Does not reposition; a sticker given its image before layout is centred by
        // onSizeChanged.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.operationListener = listener;
    }

    /** values: the 9 values of a saved matrix. */
    public void setStickerMatrix(float[] values) {
        if (values != null && values.length == 9) {
            matrix.setValues(values);
            positioned = true;
            invalidate();
        }
    }

    /**
     * The live matrix, not a copy: changes made through it move the sticker on the next draw.
     */
    public Matrix getStickerMatrix() {
        return matrix;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private RectF imageBounds() {
        // Maps the bitmap's own rectangle through the matrix into view coordinates; callers make
        // sure bitmap is not null.
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new sticker starts in the middle of the picture.
        if (!positioned && bitmap != null && w > 0) {
            // Example: a 1080x1920 view and a 200x200 bitmap give a translation of 440, 860.
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            positioned = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF r = imageBounds();
            canvas.drawRect(r, framePaint);
            // The handle sits on the top right corner of the mapped bounds.
            canvas.drawCircle(r.right, r.top, handleRadius, handlePaint);
            float d = handleRadius / 2;
            framePaint.setColor(Color.WHITE);
            // Two lines reaching half the radius each way draw an X in the handle, using the
            // frame's white paint.
            canvas.drawLine(r.right - d, r.top - d, r.right + d, r.top + d, framePaint);
            canvas.drawLine(r.right - d, r.top + d, r.right + d, r.top - d, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = imageBounds();
                // The hit area is 1.5 times the drawn radius, so at a 36 px radius any touch
                // within 54 px of the corner counts; it is tested before the image bounds, so the
                // handle wins where they overlap.
                if (inEdit && Math.hypot(x - r.right, y - r.top) <= handleRadius * 1.5) {
                    if (operationListener != null) {
                        operationListener.onStickerRemoved();
                    }
                    // The gesture is consumed but no drag starts.
                    return true;
                }
                if (!r.contains(x, y)) {
                    // Touches outside the image go on to the views below.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onStickerSelected(this);
                }
                // Later MOVE events only act while this is set.
                dragging = true;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the change since the last event, so the image follows the finger
                    // without jumping.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                // False when the gesture did not start on the image.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel counts as handled only if a drag had begun.
                boolean was = dragging;
                dragging = false;
                return was;
        }
        return false;
    }
}

/*
 * Shows a tip over the screen: a mask with a rounded cut-out around a target view, and a text
 * bubble below it whose arrow points at the view. A tap anywhere on the container hides it.
 */
package com.evvaro.trueshare.activity.base;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.provider.bubbleview.BubbleTextView;
import com.evvaro.trueshare.util.DisplayUtil;

public class BubbleTipController implements View.OnClickListener {
    private FrameLayout bubbleContainer;

    public BubbleTipController(FrameLayout bubbleContainer) {
        this.bubbleContainer = bubbleContainer;
        this.bubbleContainer.setOnClickListener(this);
    }

    /**
     * The offset is taken relative to the container's parent and then moved into container
     * coordinates. It is padded by 6 px on each side, which is why 12 is added to the width and
     * height. A null offset shows nothing.
     */
    public void showBubble(View view) {
        ClipView spotlightView = (ClipView)bubbleContainer.findViewById(R.id.bubble_mask);
        Path p = new Path();
        int[] offset = DisplayUtil.getOffsetInAncestor(view, (View) bubbleContainer.getParent());
        if(offset != null) {
            offset[0] = offset[0] - bubbleContainer.getLeft() - 6;
            offset[1] = offset[1] - bubbleContainer.getTop() - 6;
            float left = offset[0];
            float top = offset[1];
            float right = offset[0] + view.getWidth() + 12;
            float bottom = offset[1] + view.getHeight() + 12;
            RectF oval = new RectF(left, top, right, bottom);
            p.addRoundRect(oval, 8, 8, Path.Direction.CCW);
            spotlightView.setPath(p);

            BubbleTextView bubbleText = (BubbleTextView) bubbleContainer.findViewById(R.id.bubble_text);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bubbleText.getLayoutParams();
            params.topMargin = offset[1] + view.getHeight() + 12;
            int preferWidth = new Float(bubbleText.getPaint().measureText(bubbleText.getText().toString()) + DisplayUtil.dpToPx(20)).intValue();
            // Width is the text width plus 20dp, capped at half the free screen width plus the
            // view width. For example, a screen of 1080 and a view of 200 give a cap of 640.
            int width = (DisplayUtil.getScreenWidth() - view.getWidth()) / 2 + view.getWidth();
            if (preferWidth < width) {
                width = preferWidth;
            }
            params.width = width;

            // Shift the bubble in proportion to the free space left of the view
            float myLeft = left / (DisplayUtil.getScreenWidth() + left - right);
            float leftMargin = myLeft * (width - view.getWidth());
            params.leftMargin = offset[0] + 6 - new Float(leftMargin).intValue();
            // Example: a view 200 wide at x 100 on a screen of 1080 gives left 94, right 306 and
            // myLeft 94/868 ≈ 0.108. With width 640, leftMargin ≈ 47.6, so params.leftMargin is
            // 53. The arrow sits at 147.6, which lands on the view's centre at x 200.
            float myCenter = leftMargin + view.getWidth() / 2;
            bubbleText.setArrowPosition(myCenter);
            bubbleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        bubbleContainer.setVisibility(View.GONE);
    }
}

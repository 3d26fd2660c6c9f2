package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for GPUImage's view (a GL renderer). No GL here: it shows the image unfiltered.
 */
public class GPUImageView extends ImageView {
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        // The filter is only stored; GPUImage would redraw the image through it.
        this.filter = filter;
    }
}

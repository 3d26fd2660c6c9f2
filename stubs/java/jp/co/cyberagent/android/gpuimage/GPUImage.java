package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's off-screen renderer: setImage sets the image, setFilter the filter,
 * getBitmapWithFilterApplied gives the image with the filter applied. No GL here: it gives the
 * image unfiltered.
 */
public class GPUImage {
    private Bitmap bitmap;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return bitmap;
    }
}

package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the GPUImage off-screen renderer (obfuscated name): a(Bitmap) sets the image,
 * a(f) the filter, c() gives the image with the filter applied. No GL here: c() gives the image
 * unfiltered.
 */
public class a_2 {
    private Bitmap bitmap;
    private f filter;

    public a_2(Context context) {
    }

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void a(f filter) {
        this.filter = filter;
    }

    public Bitmap c() {
        return bitmap;
    }
}

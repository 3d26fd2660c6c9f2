package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's hue filter. No GL here: it keeps the hue angle it is given and
 * changes no pixel.
 */
public class GPUImageHueFilter extends GPUImageFilter {
    private final float value;

    public GPUImageHueFilter(float value) {
        this.value = value;
    }
}

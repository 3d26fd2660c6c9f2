package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's brightness filter. No GL here: it keeps the brightness it is given and
 * changes no pixel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float value;

    public GPUImageBrightnessFilter(float value) {
        this.value = value;
    }
}

package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's contrast filter. No GL here: it keeps the contrast it is given and
 * changes no pixel.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private final float value;

    public GPUImageContrastFilter(float value) {
        this.value = value;
    }
}

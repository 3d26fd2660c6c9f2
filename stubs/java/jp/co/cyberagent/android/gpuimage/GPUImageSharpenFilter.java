package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's sharpen filter. No GL here: it keeps the sharpness it is given and
 * changes no pixel.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private float value;

    public void setSharpness(float value) {
        this.value = value;
    }
}

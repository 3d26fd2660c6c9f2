package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for one GPUImage filter with a strength setting. No GL here: it
 * keeps the setting and changes no pixel.
 */
public class c extends GPUImageFilter {
    private final float value;

    public c(float value) {
        this.value = value;
    }
}

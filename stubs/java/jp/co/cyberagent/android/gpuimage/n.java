package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for a GPUImage vignette-like filter; a(float) sets its strength. No
 * GL here: it keeps the setting and changes no pixel.
 */
public class n extends GPUImageFilter {
    private float value;

    public void a(float value) {
        this.value = value;
    }
}

package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for a GPUImage vignette-like filter (obfuscated name); a(float) sets its strength. No
 * GL here: it keeps the setting and changes no pixel.
 */
public class n extends f {
    private float value;

    public void a(float value) {
        this.value = value;
    }
}

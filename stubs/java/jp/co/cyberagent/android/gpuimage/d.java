package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for one GPUImage filter. No GL here: it changes no pixel.
 */
public class d extends GPUImageFilter {
}

package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's colour invert filter. No GL here: it changes no pixel.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {
}

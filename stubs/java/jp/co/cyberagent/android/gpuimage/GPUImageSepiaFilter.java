package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's sepia filter. No GL here: it changes no pixel.
 */
public class GPUImageSepiaFilter extends GPUImageFilter {
}

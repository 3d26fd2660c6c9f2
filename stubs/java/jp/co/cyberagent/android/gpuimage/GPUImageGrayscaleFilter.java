package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's grayscale filter. No GL here: it changes no pixel.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}

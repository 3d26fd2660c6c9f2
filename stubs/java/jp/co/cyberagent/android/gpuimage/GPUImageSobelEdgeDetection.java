package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Sobel edge detection filter. No GL here: it changes no pixel.
 */
public class GPUImageSobelEdgeDetection extends GPUImageFilter {
}

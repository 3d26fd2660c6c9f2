package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's pixelation filter. No GL here: it changes no pixel.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {
}

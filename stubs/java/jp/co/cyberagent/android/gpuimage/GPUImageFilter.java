package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage (a GL renderer): the base image filter. No GL here: filters hold their
 * settings and change no pixel, so every image shows unfiltered.
 */
public class GPUImageFilter {
}

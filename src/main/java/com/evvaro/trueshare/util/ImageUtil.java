/*
 * Static helpers for local images: a sampled decode that limits memory, thumbnails built on it,
 * square JPEG bytes for sharing, and emptying the post image folder.
 */
package com.evvaro.trueshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Decoding local images at a bounded size, share thumbnails, and cleanup of post images.
 */
public class ImageUtil {

    /**
     * Center-crops the bitmap to a square, scales it to width x height and returns it as JPEG
     * bytes (a share thumbnail). needRecycle recycles the source bitmap afterwards.
     */
    public static byte[] compressSquare(Bitmap bitmap, boolean needRecycle, int width, int height) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centre crop: a 1200x800 bitmap gives an 800 square starting at x 200, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // When width and height differ, the square is stretched to fit.
        Bitmap scaled = Bitmap.createScaledBitmap(square, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Only the caller's bitmap is recycled, after both copies have been made from it.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps it at least reqWidth x reqHeight.
     * Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while the next halving still meets both limits: 1000x800 with 100x100 goes 2, 4,
        // 8 and stops because 1000/16 is 62, so the image decodes at 125x100.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // An unreadable file leaves the sizes at -1, so the sample size stays 1 and this decode
        // returns null.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file's image scaled to exactly width x height, or null when it cannot be decoded.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        // The aspect ratio is not kept.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Deletes the images written for posting (AppStorage.getPostImageDir()).
     */
    public static void clearPostImages() {
        File[] files = new File(AppStorage.getPostImageDir()).listFiles();
        // listFiles gives null when the folder cannot be listed.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

package com.evvaro.trueshare.util;

import com.evvaro.trueshare.TSApplication;

import java.io.File;

/**
 * Folders the app writes its own files to.
 */
public class AppStorage {

    /**
     * The folder for images prepared for posting; created when missing.
     */
    public static String getPostImageDir() {
        File dir = new File(TSApplication.getContext().getFilesDir(), "post_images");
        dir.mkdirs();
        return dir.getPath();
    }
}

/*
 * Builds recording file paths inside the app's private files folder.
 */
package com.evvaro.trueshare.util;

import com.evvaro.trueshare.TSApplication;

import java.io.File;

/**
 * Finds where recordings are stored.
 */
public class StorageFinder {

    /**
     * A new file path for each recording (MPEG-4 audio), in a folder created when missing.
     */
    public static String getRecordFilePath() {
        File dir = new File(TSApplication.getContext().getFilesDir(), "records");
        dir.mkdirs();
        // Named by the current time in milliseconds, so each call yields a new path; the file
        // itself is not created.
        return new File(dir, System.currentTimeMillis() + ".m4a").getPath();
    }
}

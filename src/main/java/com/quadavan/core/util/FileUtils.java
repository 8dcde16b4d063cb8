package com.quadavan.core.util;

import android.content.Context;

import java.io.InputStream;

/**
 * File helpers of the SDK core: the app's files directory and reading a stream as text.
 */
public class FileUtils {

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The stream is closed; returns null if reading fails.
     */
    public static String readStream(InputStream inputStream) {
        return StreamUtils.readFully(inputStream);
    }
}

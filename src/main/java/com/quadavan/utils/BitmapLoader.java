package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images stored by the SDK (ads, inbox bundles) from the file system.
 */
public class BitmapLoader {

    /**
     * Decodes the image file at the given path; null when it is missing or not an image.
     */
    public static Bitmap load(Context context, String path) {
        // decodeFile returns null rather than throwing when the file is missing or cannot be
        // decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            BKUtilLogger.showErrorLog("bk_test", "Unable to load image: " + path);
        }
        return bitmap;
    }

    /**
     * Same as load. Neither method uses the context.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        return load(context, path);
    }
}

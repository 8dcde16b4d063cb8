package com.quadavan.utils;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a target size.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /** Keeps the aspect ratio and fits the whole image inside the target size. */
        FIT
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        int targetWidth = width;
        int targetHeight = height;
        if (mode == ScaleMode.FIT) {
            // The smaller ratio makes both sides fit. For example, 400x200 into 100x100 gives a
            // ratio of 0.25 and a 100x50 result.
            float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // Never below 1 pixel, because createScaledBitmap rejects zero sizes.
            targetWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            targetHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }
}

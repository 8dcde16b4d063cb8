package com.quadavan.utils;

import android.content.Context;

/**
 * Screen helpers for the SDK views.
 */
public class ScreenUtils {

    /**
     * Returns the current orientation (Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE).
     */
    public static int getOrientation(Context context) {
        // This is read on each call, so it follows configuration changes such as rotation.
        return context.getResources().getConfiguration().orientation;
    }
}

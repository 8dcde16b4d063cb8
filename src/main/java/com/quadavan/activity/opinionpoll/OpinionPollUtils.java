package com.quadavan.activity.opinionpoll;

import android.content.Context;

/**
 * Sizes shared by the opinion poll views.
 */
public class OpinionPollUtils {

    /**
     * Side of the colour square in front of each result label, in pixels.
     */
    public static int getLegendSize(Context context) {
        return (int) (12 * context.getResources().getDisplayMetrics().density);
    }
}

package com.quadavan.utils;

import android.widget.ScrollView;

/**
 * Scroll helpers for the SDK views.
 */
public class ScrollUtils {

    /**
     * Scrolls the view in the given direction after the given delay in milliseconds.
     */
    public static void scrollWithDelay(ScrollView scrollView, ScrollTask.ScrollDirection direction, long delay) {
        // The delay lets layout finish first, so the scroll reaches the real bottom.
        scrollView.postDelayed(new ScrollTask(scrollView, direction), delay);
    }
}

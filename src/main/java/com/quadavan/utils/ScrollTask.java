/*
 * Runnable, posted by ScrollUtils.scrollWithDelay, that scrolls a ScrollView to its bottom when
 * given BOTTOM, the only direction defined.
 */
package com.quadavan.utils;

import android.view.View;
import android.widget.ScrollView;

/**
 * Runnable that scrolls a ScrollView to one of its ends.
 */
public class ScrollTask implements Runnable {

    public enum ScrollDirection {
        BOTTOM
    }

    private ScrollView scrollView;
    private ScrollDirection direction;

    public ScrollTask(ScrollView scrollView, ScrollDirection direction) {
        this.scrollView = scrollView;
        this.direction = direction;
    }

    @Override
    public void run() {
        // Any other direction, including null, does nothing.
        if (direction == ScrollDirection.BOTTOM) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }
}

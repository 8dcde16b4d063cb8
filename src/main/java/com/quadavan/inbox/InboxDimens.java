package com.quadavan.inbox;

import android.content.Context;

/**
 * Paddings (px) and text sizes (sp) of the inbox screens, scaled to the screen density.
 */
public class InboxDimens {

    private float density;

    public InboxDimens(Context context) {
        // Example: at density 1.5 the horizontal padding is 24 px; at 0.75 the vertical one is
        // 7.5, truncated to 7.
        density = context.getResources().getDisplayMetrics().density;
    }

    public int getHorizontalPadding() {
        return (int) (16 * density);
    }

    public int getVerticalPadding() {
        return (int) (10 * density);
    }

    public int getPopupRowPadding() {
        return (int) (12 * density);
    }

    public int getPopupTextPadding() {
        return (int) (10 * density);
    }

    /**
     * Left unscaled, unlike the paddings.
     */
    public float getRowTextSize() {
        return 14;
    }

    public float getTitleTextSize() {
        return 16;
    }
}

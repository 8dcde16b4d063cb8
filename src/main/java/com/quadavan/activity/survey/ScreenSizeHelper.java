/*
 * Supplies integer sizes for survey text, padding, images, spacing and widgets, chosen from lookup
 * tables keyed on the device screen. Text sizes, spacing, rating spacing and column count first
 * test whether the configuration's screen-size class is large or bigger, then defer to a small or
 * large variant. Each table then switches on the exact densityDpi value and falls back to a
 * default for any density it does not list. Only the screen width is captured once, in the
 * constructor; every other getter re-reads the context's resources on each call, so it follows the
 * current configuration.
 */
package com.quadavan.activity.survey;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSizeHelper {
    /**
     * Kept so that each getter can read the live Resources, Configuration and DisplayMetrics at
     * call time.
     */
    private Context context;
    private int screenWidth;

    /**
     * Reads the default display's metrics once; if the window service is unavailable, screenWidth
     * keeps whatever a new, unfilled DisplayMetrics holds rather than a measured width.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public ScreenSizeHelper(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class, and because the
     * size constants rise from small to xlarge, >= LARGE sends both large and xlarge screens to
     * the large table. Example: DENSITY_HIGH gives 12 on a normal screen and 19 on a large one.
     */
    public int getTitleTextSize() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return getLargeTitleTextSize();
        } else {
            return getSmallTitleTextSize();
        }
    }

    /**
     * Uses the same size-class split as getTitleTextSize; for example, DENSITY_XHIGH yields 17 on
     * a normal screen and 23 on a large one.
     */
    public int getBodyTextSize() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return getLargeBodyTextSize();
        } else {
            return getSmallBodyTextSize();
        }
    }

    /**
     * Uses the same split again: DENSITY_MEDIUM gives 14 on normal screens and 23 on large ones.
     */
    public int getHeaderTextSize() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return getLargeHeaderTextSize();
        } else {
            return getSmallHeaderTextSize();
        }
    }

    /**
     * The switch matches densityDpi exactly, so any unlisted density keeps the initial 18, which
     * is more than the 16 given to DENSITY_XXHIGH.
     */
    private int getSmallTitleTextSize() {
        int result = 18;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 11;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 12;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 15;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 16;
                break;
        }

        return result;
    }

    /**
     * There is no DENSITY_XXHIGH case here, so XXHIGH screens take the default 23, as do all other
     * unlisted densities.
     */
    private int getLargeTitleTextSize() {
        int result = 23;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 18;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 19;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 21;
                break;
        }

        return result;
    }

    /**
     * Low and medium share 12, high gets 14, xhigh 17 and xxhigh 18; any other density gets 20.
     */
    private int getSmallBodyTextSize() {
        int result = 20;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 12;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 14;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 17;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 18;
                break;
        }
        return result;
    }

    /**
     * Falls back to 27 for densities outside the five listed buckets; for example, DENSITY_XXHIGH
     * returns 25 and DENSITY_LOW returns 19.
     */
    private int getLargeBodyTextSize() {
        int result = 27;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 19;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 20;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 23;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 25;
                break;
        }

        return result;
    }

    /**
     * The default of 22 covers every unlisted density, and DENSITY_LOW falls through to share
     * DENSITY_MEDIUM's 14.
     */
    private int getSmallHeaderTextSize() {
        int result = 22;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 14;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 16;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 19;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 20;
                break;
        }

        return result;
    }

    /**
     * Large-screen header sizes run from 23 for low and medium up to 29 for xxhigh, with 31 for
     * anything unlisted.
     */
    private int getLargeHeaderTextSize() {
        int result = 31;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 23;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 24;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 27;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 29;
                break;
        }

        return result;
    }

    /**
     * Public, and also reached through getRatingSpacing on screens below the large size class;
     * DENSITY_XXHIGH is not listed, so it returns the default 22.
     */
    public int getSmallPadding() {
        int result = 22;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 12;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 14;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 20;
                break;
        }

        return result;
    }

    /**
     * Returns straight from the switch: 15 for low, medium and high, and 17 for xhigh and xxhigh,
     * which is the same value as the fallthrough, so only the three lower buckets differ.
     */
    public int getLargePadding() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:

                return 15;
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_XXHIGH:

                return 17;
        }

        // 17 for other densities
        return 17;
    }

    /**
     * Static, so it can be called with just a Context and no helper instance; it gives 10 for low
     * through high, 12 for xhigh and 16 for xxhigh, and unlisted densities get 14.
     */
    public static int getDensityTextSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 10;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 10;
            case DisplayMetrics.DENSITY_HIGH:
                return 10;
            case DisplayMetrics.DENSITY_XHIGH:
                return 12;

            case DisplayMetrics.DENSITY_XXHIGH:
                return 16;
        }
        return 14;
    }

    /**
     * Low and medium cap the width at 200 and high and xhigh at 300; DENSITY_XXHIGH and any
     * unlisted density get the larger 400.
     */
    public int getMaxImageWidth() {
        int result = 400;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 200;
                break;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                result = 300;
                break;
        }
        return result;
    }

    /**
     * Only the two lowest buckets shrink to 20; every other density returns 40.
     */
    public int getSmallImageSize() {
        int result = 40;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 20;
                break;
        }
        return result;
    }

    /**
     * Delegates by size class, but getSmallSpacing and getLargeSpacing hold the same table, so the
     * result depends only on density: for example, 13 at DENSITY_HIGH on any screen.
     */
    public int getSpacing() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return getLargeSpacing();
        } else {
            return getSmallSpacing();
        }
    }

    /**
     * DENSITY_XXHIGH is not listed, so it shares the default 15 with every unlisted density.
     */
    public int getSmallSpacing() {
        int result = 15;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 10;
                break;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                result = 13;
                break;
        }
        return result;
    }

    /**
     * Same values as getSmallSpacing: 10 for low and medium, 13 for high and xhigh, and 15
     * otherwise.
     */
    public int getLargeSpacing() {
        int result = 15;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 10;
                break;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                result = 13;
                break;
        }
        return result;
    }

    /**
     * The three lowest buckets share 15, and xhigh keeps 30, which equals the default for unlisted
     * densities; xxhigh jumps to 50.
     */
    public int getButtonHeight() {
        int result = 30;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 15;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 30;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 50;
                break;
        }
        return result;
    }

    /**
     * 12 for low to high and 17 for xhigh; xxhigh and unlisted densities fall back to 22.
     */
    public int getSeekBarSize() {
        int result = 22;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 12;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 17;
                break;
        }
        return result;
    }

    /**
     * 10 for low to high, 13 for xhigh, and 15 for xxhigh and anything unlisted.
     */
    public int getDividerHeight() {
        int result = 15;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 10;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 13;
                break;
        }
        return result;
    }

    /**
     * 20 for low, medium and high; every higher or unlisted density returns 50.
     */
    public int getRatingIconSize() {
        int result = 50;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 20;
                break;
        }
        return result;
    }

    /**
     * getLargeMargin returns exactly double this value: 10 against 20 for the low-to-high buckets,
     * and 20 against 40 otherwise.
     */
    public int getSmallMargin() {
        int result = 20;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 10;
                break;
        }
        return result;
    }

    public int getLargeMargin() {
        int result = 40;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 20;
                break;
        }
        return result;
    }

    /**
     * Returns the pixel width captured by the constructor; it is not refreshed, so after a
     * rotation or display change it can differ from the current width.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Reuses the padding tables: the large size class gets getLargePadding (15 or 17) and other
     * screens get getSmallPadding.
     */
    public int getRatingSpacing() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return getLargePadding();
        } else {
            return getSmallPadding();
        }
    }

    /**
     * Large and xlarge screens always get a single column; smaller screens take the density-based
     * count from getGridColumns.
     */
    public int getColumnCount() {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 1;
        }
        return getGridColumns();
    }

    /**
     * Counts fall as density rises: 10 for low and medium, 8 for high, and 1 for xhigh, xxhigh or
     * anything unlisted.
     */
    public int getGridColumns() {
        int result = 1;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 10;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = 8;
                break;
        }
        return result;
    }

    /**
     * The explicit default branch means result is always assigned: 20 for low to high, 25 for
     * xhigh, 30 for xxhigh and 35 otherwise.
     */
    public int getLineSpacing() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int result;
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                result = 20;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = 25;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = 30;
                break;
            default:
                result = 35;
        }
        return result;
    }
}

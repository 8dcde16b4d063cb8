/*
 * Wraps android.util.Log in static methods named by level, which write only when isLoggable
 * accepts the tag. Separate dev methods are gated by isDevLoggingEnabled instead. Every message
 * goes through passThrough unchanged before it is written.
 */
package com.quadavan.utils;

import android.util.Log;

import com.quadavan.QuadaVanCore;

public class BKUtilLogger {
    public static final String BK_RELEASE = "bk";
    /**
     * isLoggable rejects this tag because it is not "bk", so messages logged under it, as in the
     * other classes here, are dropped.
     */
    public static final String BK_DEBUG = "bk_test";
    public static final String BK_DEV = "bk_dev";

    private static String passThrough(String msg) {
        return msg;
    }

    public static void showVerboseLog(String tag, String logString) {
        // Delegates with a null throwable, so the Log.v overload without a throwable is used.
        showVerboseLog(tag, logString, null);
    }

    public static void showVerboseLog(String tag, String logString, Throwable e) {
        if (isLoggable(tag)) {
            if (e == null) {
                Log.v(tag, passThrough(logString));
            } else {
                Log.v(tag, passThrough(logString), e);
            }
        }
    }

    public static void showDebugLog(String tag, String logString) {
        if (isLoggable(tag)) {
            Log.d(tag, passThrough(logString));
        }
    }

    public static void showInfoLog(String tag, String logString) {
        if (isLoggable(tag)) {
            Log.i(tag, passThrough(logString));
        }
    }

    public static void showWarningLog(String tag, String logString) {
        if (isLoggable(tag)) {
            Log.w(tag, passThrough(logString));
        }
    }

    public static void showErrorLog(String tag, String logString) {
        if (isLoggable(tag)) {
            Log.e(tag, passThrough(logString));
        }
    }

    public static void showErrorLog(String tag, String logString, Throwable e) {
        if (isLoggable(tag)) {
            Log.e(tag, passThrough(logString), e);
        }
    }

    // only the release tag is logged, and only when the flag is set
    private static boolean isLoggable(String tag) {
        // tag is dereferenced first, so a null tag throws NullPointerException. Because &&
        // short-circuits, QuadaVanCore.getInstance() is read only for a matching tag; "BK" passes
        // once initialized is true.
        return tag.equalsIgnoreCase("bk") && QuadaVanCore.getInstance().initialized;
    }

    // dev logging is always off
    private static boolean isDevLoggingEnabled() {
        // The && false keeps the result false, but QuadaVanCore.getInstance() is still evaluated
        // on every call.
        return QuadaVanCore.getInstance().initialized && false;
    }

    /**
     * The dev methods write under BK_DEV and skip isLoggable, so their only gate is
     * isDevLoggingEnabled.
     */
    public static void devV(String text) {
        if (isDevLoggingEnabled()) {
            Log.v(BK_DEV, passThrough(text));
        }
    }

    public static void devV(String text, Throwable e) {
        if (isDevLoggingEnabled()) {
            Log.v(BK_DEV, passThrough(text), e);
        }
    }

    public static void devD(String text) {
        if (isDevLoggingEnabled()) {
            Log.d(BK_DEV, passThrough(text));
        }
    }

    public static void devD(String text, Throwable e) {
        if (isDevLoggingEnabled()) {
            Log.d(BK_DEV, passThrough(text), e);
        }
    }

    public static void devE(String text) {
        if (isDevLoggingEnabled()) {
            Log.e(BK_DEV, passThrough(text));
        }
    }

    public static void devE(String text, Throwable e) {
        if (isDevLoggingEnabled()) {
            Log.e(BK_DEV, passThrough(text), e);
        }
    }


}

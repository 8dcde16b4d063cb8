package com.quadavan.core.log;

import android.util.Log;

/**
 * Logger of the SDK's core classes; the tag and the debug switch come from the log provider.
 */
public class SdkLogger {

    public interface LogProvider {
        boolean isDebugEnabled();

        String getLogTag();
    }

    /**
     * With no provider the tag is "QuadaVan" and debug messages are dropped; info and error
     * messages are always logged.
     */
    public static LogProvider logProvider;

    private static String getTag() {
        // Read on every call, so a new provider takes effect for the next message.
        return logProvider != null ? logProvider.getLogTag() : "QuadaVan";
    }

    public static void log(String message) {
        Log.i(getTag(), message);
    }

    public static void debug(String message) {
        if (logProvider != null && logProvider.isDebugEnabled()) {
            Log.d(getTag(), message);
        }
    }

    public static void error(String message) {
        Log.e(getTag(), message);
    }

    public static void error(String message, Exception e) {
        Log.e(getTag(), message, e);
    }
}

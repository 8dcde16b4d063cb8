// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, not on Maven Central in a usable form; no network).
package com.facebook;

import android.content.Context;

/** Keeps whether the Facebook SDK was initialised. */
public final class FacebookSdk {

    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}

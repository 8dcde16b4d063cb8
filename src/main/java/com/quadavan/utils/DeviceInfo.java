/*
 * Exposes the platform name and device details from Build and Settings.Secure as static accessors.
 */
package com.quadavan.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Platform and device details sent with events and responses.
 */
public class DeviceInfo {
    public static final String PLATFORM = "android";
    /**
     * Holds the same value as PLATFORM.
     */
    public static final String platform = PLATFORM;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSdkVersion() {
        // Returns the OS release string, not the numeric API level.
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the given context's content resolver.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Wraps one private SharedPreferences file, "QuadaVanPreferences", as a process-wide singleton.
 * Getters pass straight through with the caller's default, and each setter opens its own editor.
 * The "2" setters and putStringSet2 use apply, which writes to disk asynchronously. putStringSet
 * uses commit, which writes synchronously before returning.
 */
package com.quadavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's shared preferences (launch options, endpoints, session and user ids, timers).
 */
public class AppPreferences {

    /**
     * Created lazily on first getInstance, under the class lock.
     */
    private static AppPreferences instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("QuadaVanPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public Set<String> getStringSetOrEmpty(String key) {
        // Returns a mutable copy, because the set SharedPreferences returns must not be modified.
        // A missing key gives an empty set.
        return new HashSet<String>(preferences.getStringSet(key, Collections.<String>emptySet()));
    }

    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong2(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        // Stores a copy, so later changes to the caller's set do not alter what is written.
        preferences.edit().putStringSet(key, new HashSet<String>(value)).commit();
    }

    public void putStringSet2(String key, Set<String> value) {
        preferences.edit().putStringSet(key, new HashSet<String>(value)).apply();
    }
}

/*
 * Static accessors for typed values in one private preferences file. Each write builds its own
 * editor and commits it at once, so values read straight after a write already see it.
 */
package com.ralberex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * @desc Reads and writes the app's settings in the SharedPreferences file "RalberexPrefs".
 */
public class SharedPreferencesUtils {

	private static final String PREFS_NAME = "RalberexPrefs";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defValue when the key is absent; a key stored under another type makes the getter
	 * throw ClassCastException.
	 */
	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread; its success flag is discarded.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean readBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int readInteger(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void writeInteger(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * The returned set is not a copy the caller owns and should not be modified.
	 */
	public static Set<String> readStringSet(Context context, String key, Set<String> defValues) {
		return getPreferences(context).getStringSet(key, defValues);
	}

	/**
	 * Each write replaces the whole set stored under the key.
	 */
	public static void writeStringSet(Context context, String key, Set<String> values) {
		getPreferences(context).edit().putStringSet(key, values).commit();
	}
}

/*
 * Wrappers over android.util.Log at four levels under one tag; each one writes nothing unless the
 * build flag is set.
 */
package com.ralberex.utils;

import android.util.Log;

import com.ralberex.BuildConfig;

/**
 * @desc App logger; writes only when BuildConfig.IS_LOGS_ENABLE is set.
 */
public class LogUtils {

	private static final String TAG = "Ralberex";

	/**
	 * String.valueOf logs a null message as the text "null" instead of passing null on to Log.
	 */
	public static void infoMsg(String msg) {
		if (BuildConfig.IS_LOGS_ENABLE)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void verboseMsg(String msg) {
		if (BuildConfig.IS_LOGS_ENABLE)
			Log.v(TAG, String.valueOf(msg));
	}

	public static void errorMsg(String msg) {
		if (BuildConfig.IS_LOGS_ENABLE)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void debugMsg(String msg) {
		if (BuildConfig.IS_LOGS_ENABLE)
			Log.d(TAG, String.valueOf(msg));
	}
}

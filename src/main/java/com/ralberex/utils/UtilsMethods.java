/*
 * Maps a permission request code to a fixed list of Android permissions and checks that all of
 * them are granted; also sizes the ad pane from the screen width.
 */
package com.ralberex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * @desc Runtime permission checks and screen helpers.
 */
public class UtilsMethods {

	/**
	 * Whether every permission behind the request code (see {@link Constants}) is granted.
	 */
	public static boolean hasPermission(Context context, int requestCode) {
		String[] permissions;
		// Storage read and write are checked together, and camera and recording codes also require
		// both storage permissions.
		if (requestCode == Constants.READ_WRITE) {
			permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		} else if (requestCode == Constants.CAMERA_PERMISSION) {
			permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		} else if (requestCode == Constants.RECORD_PERMISSION) {
			permissions = new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		} else if (requestCode == Constants.CONTACT_PERMISSION) {
			permissions = new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS };
		} else if (requestCode == Constants.ACCOUNTS_PERMISSION) {
			permissions = new String[] { Manifest.permission.GET_ACCOUNTS };
		} else {
			// An unknown request code counts as not granted.
			return false;
		}
		// Stops at the first denied permission: for CAMERA_PERMISSION, a granted camera with
		// denied storage still returns false.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * Height of the ad/carousel pane: half the screen width.
	 */
	public static int getAdFragHeight(Context context) {
		// Integer division truncates: a 1081-pixel-wide screen gives 540.
		return context.getResources().getDisplayMetrics().widthPixels / 2;
	}
}

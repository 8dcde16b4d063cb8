/*
 * Launches the system image-capture intent and saves the returned bitmap as a PNG under the
 * sent-images directory, named after the current Unix second. It finishes with the path as
 * "imagePath" when the save succeeds.
 */
package com.ralberex.utils.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralberex.RalberexConstants;
import com.ralberex.utils.ImageUtils;
import com.ralberex.utils.LogUtils;

import java.io.File;

/**
 * Takes a picture with the device's camera app and returns the path of the saved picture as "imagePath".
 */
public class CameraActivity extends Activity implements RalberexConstants {

	private static final int CAPTURE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after a recreate the capture request is already out and would
		// otherwise start twice.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_PICTURE);
			} catch (ActivityNotFoundException e) {
				LogUtils.errorMsg("CameraActivity: no camera app");
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without EXTRA_OUTPUT the camera app returns only a small bitmap under "data"; the
		// instanceof check also rules out a missing extra.
		if (requestCode == CAPTURE_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			// Seconds, not milliseconds: 1234567890123 ms becomes 1234567890.png, so two captures
			// within one second get the same name.
			String path = RALBEREX_IMAGE_SENT_DIRECTORY + File.separator + System.currentTimeMillis() / 1000 + ".png";
			if (ImageUtils.saveThumbnail((Bitmap) data.getExtras().get("data"), path)) {
				Intent result = new Intent();
				result.putExtra("imagePath", path);
				setResult(RESULT_OK, result);
			}
		}
		// Runs on every path; when nothing was saved no result is set, so the caller sees
		// RESULT_CANCELED.
		finish();
	}
}

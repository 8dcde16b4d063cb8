package com.ralberex.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @desc Saves bitmaps to files.
 */
public class ImageUtils {

	/**
	 * Writes the bitmap as PNG to the given path; returns whether it was written.
	 */
	public static boolean saveThumbnail(Bitmap bitmap, String path) {
		if (bitmap == null || path == null)
			return false;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// getParentFile() is null for a bare file name. The mkdirs() result is ignored, so a
			// folder that can't be made shows up as the IOException below.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// The quality value has no effect for PNG, which is lossless.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtils.errorMsg("saveThumbnail " + e.getMessage());
			return false;
		} finally {
			// Closing in finally releases the file even when compress fails or throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

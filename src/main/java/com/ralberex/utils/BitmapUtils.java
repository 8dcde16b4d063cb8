/*
 * Decodes images at reduced size and tracks which BitmapWorkerTask is loading into an ImageView
 * through an AsyncDrawable placeholder. This lets a reused view cancel a stale load before a new
 * one starts.
 */
package com.ralberex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * @desc Bitmap decoding helpers for the image lists (companion of BitmapWorkerTask).
 */
public class BitmapUtils {

	/**
	 * Cancels the load running for the image view when it is for other data;
	 * returns false when the same data is already loading.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			String bitmapData = bitmapWorkerTask.data;
			// A task with no data or with different data is cancelled, and true tells the caller
			// to start a fresh load.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only an AsyncDrawable carries a task; any other drawable means no load is tracked
			// for the view.
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	/** Video frame thumbnail of the file. */
	public static Bitmap getThumbnailBitmap(String filePath) {
		return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options without allocating pixels; the
		// second pass decodes with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// A zero or negative request, or an image already within the request, keeps the factor at
		// 1.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Doubles the factor while both halved dimensions still reach the request, so the
			// decoded size never drops below it. For a 4000x3000 image and a 500x500 request, the
			// halves are 2000x1500 and the factor goes to 2 and then 4; 1500/4 = 375 < 500 stops
			// the loop, and the decode is 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** Placeholder drawable that remembers the task loading into its view. */
	public static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so the placeholder does not keep the task reachable on its own.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}

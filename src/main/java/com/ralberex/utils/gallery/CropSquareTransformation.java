/*
 * Universal-Image-Loader processor that returns the centred square of the shorter side.
 */
package com.ralberex.utils.gallery;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * @desc Universal-Image-Loader post-processor that crops images to a centred square.
 */
public class CropSquareTransformation implements BitmapProcessor {

	@Override
	public Bitmap process(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// A 400x300 image gives size 300, x 50 and y 0, which keeps the middle 300x300.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		return Bitmap.createBitmap(source, x, y, size, size);
	}
}

package com.ralberex.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A circular progress ring that shows its progress as a percentage in its centre (media downloads)
 */
public class RateTextCircularProgressBar extends CircularProgressBarWithPrg {

	public RateTextCircularProgressBar(Context context) {
		this(context, null);
	}

	public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The parent starts with no title, so 0% is set here.
		setTitle("0%");
	}

	@Override
	public void setProgress(int progress) {
		super.setProgress(progress);
		// Reads back the clamped value, so setProgress(150) shows "100%".
		setTitle(getProgress() + "%");
	}
}

/*
 * Gives an EditText the OpenSans regular font from the app's assets as soon as any of its three
 * constructors finishes.
 */
package com.quadavan.custom.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EditTextOpenSansRegular extends EditText {

	public EditTextOpenSansRegular(Context context) {
		super(context);
		// The layout editor preview reports edit mode, and the asset is not read there.
		if (!isInEditMode()) {
			applyTypeface();
		}
	}

	public EditTextOpenSansRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyTypeface();
		}
	}

	public EditTextOpenSansRegular(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			applyTypeface();
		}
	}

	/**
	 * The path is relative to the assets folder, and a missing file makes createFromAsset throw.
	 */
	private void applyTypeface() {
		this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
	}

}

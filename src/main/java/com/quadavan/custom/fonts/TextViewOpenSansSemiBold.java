/*
 * Gives a TextView the OpenSans semibold font from the app's assets once any of its three
 * constructors returns.
 */
package com.quadavan.custom.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewOpenSansSemiBold extends TextView {

	public TextViewOpenSansSemiBold(Context context) {
		super(context);
		// No asset is read in the layout editor preview, where isInEditMode is true.
		if(!isInEditMode()) {
			applyTypeface();
		}
	}

	public TextViewOpenSansSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()) {
			applyTypeface();
		}
	}

	public TextViewOpenSansSemiBold(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()) {
			applyTypeface();
		}
	}

	/**
	 * The font path is under the assets folder, and createFromAsset throws if the file is not
	 * there.
	 */
	private void applyTypeface() {
		this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
	}

}

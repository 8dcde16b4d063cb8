/*
 * Sets the OpenSans semibold font from the app's assets on a RoundedButton once any of its three
 * constructors has run.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.quadavan.baseclass.RoundedButton;

public class RoundedButtonOpenSansSemiBold extends RoundedButton {

	public RoundedButtonOpenSansSemiBold(Context context) {
		super(context);
		// Skipped in the layout editor preview, where isInEditMode is true.
		if (!isInEditMode()) this.initBackground();
	}

	public RoundedButtonOpenSansSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) this.initBackground();
	}

	public RoundedButtonOpenSansSemiBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) this.initBackground();
	}	

	/**
	 * Sets only the typeface; createFromAsset throws if the asset is missing.
	 */
	private void initBackground() {
		this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
	}

}

/*
 * Gives a Button the OpenSans semibold font from the app's assets right after construction,
 * whichever of the three constructors builds it.
 */
package com.quadavan.custom.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class ButtonOpenSansSemiBold extends Button {

	public ButtonOpenSansSemiBold(Context context) {
		super(context);
		// isInEditMode is true in the layout editor preview, so no asset is loaded there.
		if(!isInEditMode()) {
			applyTypeface();
		}
	}

	public ButtonOpenSansSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()) {
			applyTypeface();
		}
	}

	public ButtonOpenSansSemiBold(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()) {
			applyTypeface();
		}
	}

	/**
	 * createFromAsset throws if the asset path is not packaged with the app.
	 */
	private void applyTypeface() {
		this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"));
	}

}

/*
 * A TextAppearanceSpan that draws text in the appearance's default color, when the appearance
 * defines one, and always without an underline.
 */
package com.ralberex.custom;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

public class NonUnderlinedSpan extends TextAppearanceSpan {

	private int textColor = 0;
	
	public NonUnderlinedSpan(Context context, int appearance) {
		super(context, appearance);
		// The default color is captured once at construction, and is zero when the appearance
		// gives no color list.
		textColor = getTextColor() != null ? getTextColor().getDefaultColor() : 0;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		if (getTextColor() != null) {
			ds.setColor(textColor);
		}
		// The parent's draw-state update is not called, so only the color and the underline
		// setting reach the paint here.
		ds.setUnderlineText(false);
	}

}

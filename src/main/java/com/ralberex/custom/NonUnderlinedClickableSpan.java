package com.ralberex.custom;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given colour without underline (user names inside texts)
 */
public abstract class NonUnderlinedClickableSpan extends ClickableSpan {

	private final int textColor;

	public NonUnderlinedClickableSpan(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The given colour replaces the default link look, with no underline. onClick is left to
		// subclasses.
		ds.setColor(textColor);
		ds.setUnderlineText(false);
	}
}

package com.ralberex.custom;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span of TextView is modified to have underline <br>
 * This class has member variable isUnderline that toggles the underline
 */
public class ViewMoreSpannable extends ClickableSpan
{

	private boolean isUnderline = true;

	public ViewMoreSpannable(boolean isUnderline)
	{
		this.isUnderline = isUnderline;
	}

	@Override
	public void updateDrawState(TextPaint textPaint)
	{
		// The fixed colour replaces the TextView's link colour; the underline follows the
		// constructor flag.
		textPaint.setColor(0xff00aadc);
		textPaint.setUnderlineText(isUnderline);
	}

	/**
	 * Clicks have no effect; only the drawing style is changed.
	 */
	@Override
	public void onClick(View widget)
	{
	}
}

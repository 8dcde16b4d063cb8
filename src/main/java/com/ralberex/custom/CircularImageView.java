package com.ralberex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image view that shows the loaded picture cut to a circle (user pictures in lists and headers)
 */
public class CircularImageView extends NetworkImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until a bitmap is loaded (no drawable, or one that is not a bitmap), the view draws the
		// usual way, so placeholders still show.
		if (!ImageViewRounded.drawCircle(this, canvas, mPaint)) {
			super.onDraw(canvas);
		}
	}
}

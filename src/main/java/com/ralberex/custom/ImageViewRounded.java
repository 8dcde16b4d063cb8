package com.ralberex.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its bitmap cut to a circle (the creator's picture on the shared alarm image)
 */
public class ImageViewRounded extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageViewRounded(Context context) {
		this(context, null);
	}

	public ImageViewRounded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawCircle(this, canvas, mPaint)) {
			super.onDraw(canvas);
		}
	}

	/**
	 * Draws the view's bitmap scaled into the largest centred circle
	 * 
	 * @return false when the view holds no bitmap (the caller draws it as usual)
	 */
	static boolean drawCircle(ImageView view, Canvas canvas, Paint paint) {
		Drawable drawable = view.getDrawable();
		int size = Math.min(view.getWidth(), view.getHeight());
		// A zero size means the view is not laid out yet.
		if (!(drawable instanceof BitmapDrawable) || size == 0) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// A zero bitmap side would divide by zero in the scale below.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return false;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own to fill the size-by-size square. A 200 by 100 bitmap in a
		// 100 px circle is scaled by 0.5 and 1.0, so it is stretched rather than cropped.
		matrix.setScale((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		shader.setLocalMatrix(matrix);
		// The shader is replaced on every draw, so the paint always follows the current bitmap.
		paint.setShader(shader);
		canvas.save();
		// Centres the square along the longer side. save and restore undo the shift for the rest
		// of the drawing.
		canvas.translate((view.getWidth() - size) / 2f, (view.getHeight() - size) / 2f);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		canvas.restore();
		return true;
	}
}

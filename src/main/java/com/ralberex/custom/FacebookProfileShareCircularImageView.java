/*
 * Draws a circular profile picture at a fixed size taken from the fb_share dimension, with a
 * stroked ring around it whose progress arc can be animated. The picture is the view's drawable
 * when one is set, otherwise a fallback bitmap loaded in the constructor or by setGender.
 * setSweepAngle and setSweepAngleOff start an OpenPacman animation that writes sweepAngle on each
 * frame and invalidates, so onDraw repaints the arc. specialProfil and gameMode, both compared
 * case-insensitively, choose between a gradient arc and a single-colour arc.
 */
package com.ralberex.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.ralberex.R;
import com.ralberex.utils.LogUtils;

public class FacebookProfileShareCircularImageView extends ImageView {
	protected Bitmap bitmap = null;
	/**
	 * Ring bounds, built on the first draw from the visible rect and reused by every later draw.
	 */
	protected Rect r = null;
	protected Context context = null;
	protected AttributeSet attrs = null;
	/**
	 * Doubles as a drawable resource id for setGender, and the value -1 makes onDraw show the
	 * innercircle background instead of a picture.
	 */
	protected int gender = 0;
	protected int height;
	protected int width;
	private Paint previewPaint;
	private Paint profileImagePaint;
	private Paint finalPaintBorder;
	private Paint paintBorder;
	private int canvasSize;
	private Bitmap image;
	/**
	 * Current arc length in degrees, measured clockwise from the top of the ring; written by
	 * OpenPacman frames and forced to 360 in onDraw for special profiles in "off" mode.
	 */
	private float sweepAngle = 0;
	private boolean drawArc = true;
	private float sweepIncAngle = 0;
	private String gameMode = "";
	private String specialProfil="";


	public FacebookProfileShareCircularImageView(Context context) {
		this(context, null);
	}

	public FacebookProfileShareCircularImageView(Context context,
			AttributeSet attrs) {
		this(context, attrs, R.attr.circularImageViewStyle);

		// Runs after the chained constructor has set up the paints, so the fallback picture exists
		// even before setGender is called.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.male_profile);
	
		bitmap = Bitmap.createScaledBitmap(
				bitmap,
				(int) getResources().getDimension(R.dimen.fb_share),
				(int) getResources().getDimension(R.dimen.fb_share), false);

	}

	public FacebookProfileShareCircularImageView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs);
		previewPaint = new Paint();
		previewPaint.setAntiAlias(true);
		previewPaint.setDither(true);
		profileImagePaint = new Paint();
		this.context = context;
		this.attrs = attrs;
		profileImagePaint.setAntiAlias(true);
		profileImagePaint.setDither(true);
		finalPaintBorder = new Paint();

		// convert to pixels
		final int strokeWidth = (int) (8 * Resources.getSystem()
				.getDisplayMetrics().density);
		// The stroke is 8 dp converted with the system density, so a density of 2.0 gives 16 px;
		// both ring paints use the same width.
		finalPaintBorder.setStrokeWidth(strokeWidth);
		finalPaintBorder.setColor(-7584036);
		finalPaintBorder.setAntiAlias(true);
		finalPaintBorder.setStyle(Paint.Style.STROKE);

		paintBorder = new Paint();
		paintBorder.setStrokeWidth(strokeWidth);
		paintBorder.setColor(-7584036);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setAlpha(127); // to change opacity...

		this.setAdjustViewBounds(true);
		// Only the string at index 1 is read, and it is only logged.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomCircularImageViewTheme, defStyle, 0);
		String s = a.getString(1);
		LogUtils.infoMsg("String is "+s);
	}

	public void setGender(int gender) {
		this.gender = gender;
		// The gender value is passed as a resource id; if it does not decode, bitmap becomes null
		// and width and height keep their old values. No invalidate happens here.
		bitmap = BitmapFactory.decodeResource(getResources(), gender);
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources()
					.getDimension(R.dimen.fb_share), (int) getResources().getDimension(
					R.dimen.fb_share), false);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}
	
	
	public void setGameMode(String gameMode)
	{
		this.gameMode = gameMode;
		invalidate();
	}
	
	public String getGameMode()
	{
		return gameMode;
	}

	public int getGender() {
		return gender;
	}

	
	public void setSweepAngle(float sweepAngle)
	{
		// Animates from 0 up to the target over 1000 ms with an accelerating curve after a 10 ms
		// offset, so each call restarts the arc from empty.
		OpenPacman startAngle = new OpenPacman(0, (float)sweepAngle, 1000);
		startAngle.setStartOffset(10);
		startAnimation(startAngle);
	}
	
	public void setSweepAngleOff(float sweepAngle)
	{
		// A zero duration sets the arc to its final angle right away instead of growing it.
		OpenPacman startAngle = new OpenPacman(0, (float)sweepAngle, 0); 
		startAngle.setStartOffset(10);
		startAnimation(startAngle);
	}

	public float getSweepAngle()
	{
		return sweepAngle;
	}

	public class OpenPacman extends Animation {

        protected float mStartAngle;
        protected float mSweepAngle;

        public OpenPacman(int startAngle, float sweepAngle, long duration) {
           mStartAngle = startAngle;
           mSweepAngle = sweepAngle;
           setDuration(duration);
           setInterpolator(new AccelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
           // Linear blend between start and target: a target of 270 at interpolatedTime 0.5 gives
           // 135 degrees.
           float currAngle = mStartAngle + (((mSweepAngle - mStartAngle) ) * interpolatedTime);
			sweepAngle = currAngle;
			invalidate();

        }
     }
	


	@Override
	public void onDraw(Canvas canvas) {

		image = drawableToBitmap(getDrawable());

		final float strokeWidth = paintBorder.getStrokeWidth();
		// The visible rect is inset by half the stroke on each side so the stroke stays inside the
		// view; a 0..200 rect with a 16 px stroke becomes 8..192.
		if (r == null) {
			r = new Rect();
			getLocalVisibleRect(r);
			r.left = (int) (r.left + strokeWidth / 2.0f);
			r.right = (int) (r.right - strokeWidth / 2.0f);
			r.top = (int) (r.top + strokeWidth / 2.0f);
			r.bottom = (int) (r.bottom - strokeWidth / 2.0f);
		}

		canvasSize = canvas.getWidth();

		if (canvas.getHeight() < canvasSize) {

			canvasSize = canvas.getHeight();

		}

		// The circle size comes from the fb_share dimension, which replaces the value derived from
		// the canvas.
		canvasSize = (int) getResources().getDimension(R.dimen.fb_share);

		int circleCenter = ((int) canvasSize) / 2;

		if (image != null) {
			final BitmapShader shader = new BitmapShader(
					Bitmap.createScaledBitmap(image, canvasSize, canvasSize,
							false), Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);

			profileImagePaint.setShader(shader);
			// The radius leaves room for the stroke: a size of 200 with a 16 px stroke gives (200
			// - 32) / 2 + 0.5 = 84.5.
			canvas.drawCircle(circleCenter,
					circleCenter,
					(float) ((canvasSize - (strokeWidth * 2)) / 2) + 0.5f,
					profileImagePaint);
			this.setBackgroundColor(0x00000000);
		} else {
			if (gender == -1) {
				this.setBackgroundResource(R.drawable.innercircle);
			} else if (bitmap != null) {

				final BitmapShader shader = new BitmapShader(
						Bitmap.createScaledBitmap(bitmap, canvasSize,
								canvasSize, false), Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);

				previewPaint.setShader(shader);
				canvas.drawCircle(circleCenter,
						circleCenter,
						
						(float) ((canvasSize - (strokeWidth * 2)) / 2) + 0.5f,
						previewPaint);
			}
		}

		// specialProfil starts empty, so the gradient ring appears only after it is set to "yes".
		if(getSpecialProfil().equalsIgnoreCase("yes")) {
			
			paintBorder.setColor(0xFF353985);

			if (gameMode.equalsIgnoreCase("off")) {
			
				sweepAngle = 360;
			} 

			// An angle of 270 starts the arc at the top, since canvas angles run clockwise from
			// three o'clock; this full ring sits under the progress arc.
			canvas.drawArc(new RectF(r), 270, (float) (360), false, paintBorder);

			int[] colors = new int[] { 0xFF00AADC, 0xFF8C46DC, 0xFF8C46DC,
					0xFF00AADC };
			// Positions run from 0 to 1 around the centre, placing colours at 0%, 40%, 70% and
			// 100% of the sweep.
			float[] positions = new float[] { 0.0f, 0.4f, 0.7f, 1.0f };

			SweepGradient g = new SweepGradient(circleCenter, circleCenter,
					colors, positions);
			finalPaintBorder.setShader(g);

			canvas.drawArc(new RectF(r), 270, (float) (sweepAngle), false,
					finalPaintBorder);
		}
		else {
			
			paintBorder.setColor(0xFF353985);
			canvas.drawArc(new RectF(r), 270, (float) (360), false, paintBorder);
			// In any mode other than "on", only the full background ring is drawn.
			if (gameMode.equalsIgnoreCase("on")) 
			{
				paintBorder.setColor(0xFF8C46DC);
				canvas.drawArc(new RectF(r), 270, (float) (sweepAngle), false, paintBorder);
			} 
			
		}
			
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable == null) {
			return bitmap;
		}

		// A BitmapDrawable hands back its own bitmap without copying; other drawables are rendered
		// at their intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	public void setCustomAlpha(int alpha) {
		// Only the picture paints take the alpha, so the ring keeps its own opacity.
		previewPaint.setAlpha(alpha);
		profileImagePaint.setAlpha(alpha);
		requestLayout();
	}

	public String getSpecialProfil() {
		return specialProfil;
	}

	public void setSpecialProfil(String specialProfil) {
		// No invalidate is issued, so the new value shows on the next redraw.
		this.specialProfil = specialProfil;
	}
}

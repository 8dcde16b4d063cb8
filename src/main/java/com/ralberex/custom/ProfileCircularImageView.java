package com.ralberex.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.R;
import com.ralberex.utils.LogUtils;

/**
 * A view that displays an image in a circular form <br>
 * This class is responsible to display profile image
 */
public class ProfileCircularImageView extends NetworkImageView
{
	/** Bitmap */
	protected Bitmap bitmap = null;

	/** Rectangle */
	protected Rect r = null;

	/** Context */
	protected Context context = null;

	/** AttributeSet */
	protected AttributeSet attrs = null;

	/** Width */
	protected int width;

	/** Height */
	protected int height;

	/** Gender */
	protected int gender = 0;

	/** Sweep angle */
	private float sweepAngle = 0;

	/** is drawn arc */
	private boolean drawArc = true;

	/** Sweep increment angle */
	private float sweepIncAngle = 0;

	/** Game mode */
	private String gameMode = "";
	
	/** Special profile */
	private String specialProfil = "";

	/**
	 * Border stroke width in dp; a nonzero integer at index 2 of the styled attributes replaces
	 * this default.
	 */
	private int profileImageWidth = 10;

	/** Painter */
	private Paint previewPaint;

	/** Painter */
	private Paint paintBorder;

	/** Painter */
	private Paint profileImagePaint;

	private Paint finalPaintBorder;

	private Bitmap image;

	private int canvasSize;

	/**
	 * C'tor
	 * 
	 * @param context
	 *            Context
	 */
	public ProfileCircularImageView(Context context)
	{
		// Passes null attributes, so the default style attribute and the male preview bitmap still
		// apply.
		this(context, null);
	}

	/**
	 * C'tor
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public ProfileCircularImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.circularImageViewStyle);
		// Decoded after delegation, so the one- and two-argument constructors start with this
		// preview bitmap.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.male_profile);
	}

	/**
	 * C'tor
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 * @param defStyle
	 *            Default style attribute
	 */
	public ProfileCircularImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		this.context = context;
		previewPaint = new Paint();
		previewPaint.setAntiAlias(true);
		previewPaint.setDither(true);

		profileImagePaint = new Paint();
		this.attrs = attrs;
		profileImagePaint.setAntiAlias(true);
		profileImagePaint.setDither(true);

		finalPaintBorder = new Paint();

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomCircularImageViewTheme, defStyle, 0);
		String str = ta.getString(1);

		int wid = ta.getInteger(2, 0);
		if (wid != 0)
		{
			profileImageWidth = wid;
		}

		// Converts dp to pixels with the system display density, e.g. 10 dp at density 2.0 gives a
		// 20 px stroke.
		float density = Resources.getSystem().getDisplayMetrics().density;
		int dp = (int) (profileImageWidth * density);

		finalPaintBorder.setStrokeWidth(dp);
		finalPaintBorder.setColor(0xff8c46dc);
		finalPaintBorder.setAntiAlias(true);
		finalPaintBorder.setStyle(Paint.Style.STROKE);

		paintBorder = new Paint();
		paintBorder.setStrokeWidth(dp);
		paintBorder.setColor(0xff8c46dc);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setAlpha(127);

		this.setAdjustViewBounds(true);
		LogUtils.infoMsg("String is " + str);
	}

	/**
	 * @param gender
	 *            drawable resource used as preview image
	 */
	public void setGender(int gender)
	{
		this.gender = gender;
		// The gender value is a drawable resource id; width and height keep their old values when
		// decoding returns null.
		bitmap = BitmapFactory.decodeResource(getResources(), gender);
		if (bitmap != null)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	/**
	 * @param gameMode
	 *            String
	 */
	public void setGameMode(String gameMode)
	{
		this.gameMode = gameMode;
		invalidate();

	}

	/**
	 * @return String
	 */
	public String getGameMode()
	{
		return gameMode;
	}

	/**
	 * @return int
	 */
	public int getGender()
	{
		return gender;
	}

	/**
	 * 
	 * OpenPacman class animates the sweep angle of the inner arc
	 */
	public class OpenPacman extends Animation
	{

		/** Start Angle */
		protected float mStartAngle;

		/** Sweep Angle */
		protected float mSweepAngle;

		/**
		 * OpenPacman Constructor
		 * 
		 * @param fromDegrees
		 * @param toDegrees
		 * @param duration
		 */
		public OpenPacman(int fromDegrees, float toDegrees, long duration)
		{
			mStartAngle = fromDegrees;
			mSweepAngle = toDegrees;

			setDuration(duration);
			setInterpolator(new AccelerateInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Linear step between the angles; from 0 to 270 at interpolated time 0.5 gives 135.
			float currAngle = mStartAngle + (mSweepAngle - mStartAngle) * interpolatedTime;

			sweepAngle = currAngle;
			invalidate();

		}
	}

	/**
	 * Set sweep Angle on inner arc
	 * 
	 * @param sweepAngle
	 *            float
	 */
	public void setSweepAngle(float sweepAngle)
	{
		OpenPacman anim = new OpenPacman(0, sweepAngle, 1000);
		anim.setStartOffset(10);
		startAnimation(anim);
	}

	/**
	 * Set sweep Angle on inner arc without animation duration
	 * 
	 * @param sweepAngle
	 *            float
	 */
	public void setSweepAngleOff(float sweepAngle)
	{
		// Zero duration makes the arc jump to the target angle once the 10 ms start offset passes.
		OpenPacman anim = new OpenPacman(0, sweepAngle, 0);
		anim.setStartOffset(10);
		startAnimation(anim);
	}

	/**
	 * Get sweep Angle
	 * 
	 * @return float
	 */
	public float getSweepAngle()
	{
		return sweepAngle;
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader)
	{
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void onDraw(Canvas c)
	{
		image = drawableToBitmap(getDrawable());

		float strokeWidth = paintBorder.getStrokeWidth();
		// The inset rectangle is computed on the first draw only, pulled in by half the stroke so
		// the whole stroke stays visible.
		if (r == null)
		{
			r = new Rect();
			this.getLocalVisibleRect(r);
			r.left += strokeWidth / 2.0f;
			r.right -= strokeWidth / 2.0f;
			r.top += strokeWidth / 2.0f;
			r.bottom -= strokeWidth / 2.0f;
		}

		// Uses the smaller canvas side so the circle fits, e.g. 300 by 200 gives a 200 px square
		// centred at 100.
		canvasSize = c.getWidth();
		if (c.getHeight() < canvasSize)
		{
			canvasSize = c.getHeight();
		}

		int circleCenter = canvasSize / 2;

		if (image != null)
		{
			
			// Scales the image to a canvasSize square, stretching non-square images; CLAMP repeats
			// edge pixels outside it.
			profileImagePaint.setShader(new BitmapShader(Bitmap.createScaledBitmap(image, canvasSize, canvasSize, false),
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// Radius leaves room for the border on each side, e.g. canvas 200 and stroke 20 give
			// (200 - 40) / 2 + 0.5 = 80.5.
			c.drawCircle(circleCenter, circleCenter, ((canvasSize - (2 * strokeWidth)) / 2) + 0.5f, profileImagePaint);
			setBackgroundColor(Color.TRANSPARENT);
		}
		// gender -1 marks an inner circle profile
		else if(gender ==-1){
			setBackgroundResource(R.drawable.innercircle);
		}
		else if (bitmap != null)
		{
			previewPaint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, canvasSize, canvasSize, false),
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			c.drawCircle(circleCenter, circleCenter, ((canvasSize - (2 * strokeWidth)) / 2) + 0.5f, previewPaint);
		}

		// Both specialProfil and gameMode must be non-null; each is compared without regard to
		// case.
		if (getSpecialProfil().equalsIgnoreCase("yes"))
		{

			// draw base circle
			paintBorder.setColor(0xff353985);
			// Angles start at 270 degrees, the top of the circle, and sweep clockwise; 360 draws
			// the full base ring.
			c.drawArc(new RectF(r), 270, 360, false, paintBorder);

			// draw final circle arc
			int[] colors = new int[] { 0xff00aadc, 0xff8c46dc, 0xff8c46dc, 0xff00aadc };
			// Gradient positions are measured from 0 degrees at the three o'clock point, not from
			// the arc start at the top.
			SweepGradient sg = new SweepGradient(circleCenter, circleCenter, colors, new float[] { 0.0f, 0.4f, 0.7f, 1 });
			finalPaintBorder.setShader(sg);
			c.drawArc(new RectF(r), 270, sweepAngle, false, finalPaintBorder);
		}

		else
		{
			// draw base circle
			paintBorder.setColor(0xff353985);
			c.drawArc(new RectF(r), 270, 360, false, paintBorder);

			// draw final circle arc
			if (gameMode.equalsIgnoreCase("on"))
			{
				paintBorder.setColor(0xff8c46dc);
				c.drawArc(new RectF(r), 270, sweepAngle, false, paintBorder);
			}
		}
	}

	/**
	 * Convert Drawable to Bitmap
	 * 
	 * @param drawable
	 *            Drawable
	 * @return Bitmap
	 */
	public Bitmap drawableToBitmap(Drawable drawable)
	{

		Bitmap bitmap = null;

		if (drawable == null)
		{
			return null; // Don't do anything without a proper drawable
		}
		else if (drawable instanceof BitmapDrawable)
		{
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// Other drawables are drawn at their intrinsic size, which must be positive or
		// createBitmap throws.
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * @param alpha
	 *            int
	 */
	public void setCustomAlpha(int alpha)
	{
		previewPaint.setAlpha(alpha);
		profileImagePaint.setAlpha(alpha);
		requestLayout();

	}

	/**
	 * @return String
	 */
	public String getSpecialProfil()
	{
		return specialProfil;
	}

	/**
	 * @param specialProfil
	 *            String
	 */
	public void setSpecialProfil(String specialProfil)
	{
		this.specialProfil = specialProfil;
	}

}

package com.ralberex.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.ralberex.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * It provides view pager in main activity
 */

public class SlideViewPager extends ViewPager
{
	/**
	 * TO get drag information
	 */
	float mStartDragX = 0;

	/**
	 * duration
	 */
	private int mDuration = 1200;

	/**
	 * FixedSpeedScroller variable
	 */
	private FixedSpeedScroller mFScroller = null;

	/**
	 * Listener
	 */
	private OnSwipeOutListener mListener;

	/**
	 * Its an interface,communicates with activity
	 * 
	 */
	public interface OnSwipeOutListener {

		/**
		 * Called when the user swipes out of the pager
		 * 
		 * @param show
		 *            boolean
		 */
		void onSwipeOutCancel(boolean show);
	}

	/**
	 * To set listener
	 * 
	 * @param listener
	 *            OnSwipeOutListener
	 */
	public void setOnSwipeOutListener(OnSwipeOutListener listener)
	{
		mListener = listener;
	}

	/**
	 * To set scroll speed
	 * 
	 * @param duration
	 *            int
	 */
	public void setScrollSpeed(int duration)
	{
		mDuration = duration;
		if (mFScroller != null)
			mFScroller.setFixedDuration(duration);
	}

	/**
	 * Its constructor,calls post initviewpager
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public SlideViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		postInitViewPager();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;

		if (wrapHeight)
		{

			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int h = height;

			if (this.getChildCount() > 0)
			{
				View firstChild = getChildAt(0);
				int firstchildwidthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
				firstChild.measure(widthSpec, firstchildwidthSpec);
				h = firstChild.getMeasuredHeight();
			}
			int newHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
			super.onMeasure(widthSpec, newHeightSpec);
		}
	}

	/**
	 * Replaces the pager's scroller via reflection and registers a page change listener
	 */
	private void postInitViewPager()
	{
		try
		{

			Class<?> viewpager = ViewPager.class;

			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);

			Field interpolator = viewpager.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			mFScroller = new FixedSpeedScroller(getContext(), (Interpolator) interpolator.get(null));
			LogUtils.debugMsg("mScroller is: " + mFScroller + ", " + mFScroller.getClass().getSuperclass().getCanonicalName()
					+ "; this class is " + this + ", " + this.getClass().getSuperclass().getCanonicalName());
			scroller.set(this, mFScroller);

			this.setOnPageChangeListener(new OnPageChangeListener()
			{

				/**
				 * Notifies the listener shortly after the first page is scrolled past 60 percent
				 */
				@Override
				public void onPageScrolled(int position, float offset, int offsetPixel)
				{
					if (position == 0)
					{
						if (offset > 0.60)
						{
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (mListener != null)
									{
										mListener.onSwipeOutCancel(true);
									}
								}
							}, 100);

						}
					}

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{

				}
				
				@Override
				public void onPageSelected(int arg0)
				{
				}
			});

		}
		catch (Exception e)
		{
			LogUtils.errorMsg("MyPager" + e.getMessage());

		}
	}

	/**
	 * Notifies the listener when the user drags left on the second page; never intercepts the event
	 * 
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{

		int action = event.getAction();
		float x = event.getX();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			mStartDragX = x;
			break;
		case MotionEvent.ACTION_MOVE:

			LogUtils.infoMsg("Current Item==" + getCurrentItem() + "Initial X==" + mStartDragX + "--" + "Change===" + x);

			if (mStartDragX > x && getCurrentItem() == 1 && mListener != null)
			{
				mListener.onSwipeOutCancel(true);
			}

			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
}

/*
 * Runs a hold-to-fill ProgressBar with CountDownTimers and builds TranslateAnimations.
 * fillViewWithColor must be called first: it stores the bar, the fill duration and the callback in
 * static fields and attaches the shared touch listener to a layout. A press starts a timer that
 * fills the bar from currentTime up to mDuration. A release cancels that timer and starts one that
 * drains the bar back toward zero. A completed fill resets the bar and calls the callback. Because
 * all of this state is static, only one fill bar can be driven at a time, while
 * updateSaveProgressBar runs its own separate fill-then-drain sequence.
 */
package com.ralberex.utils;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralberex.app.callbacks.IProgressBarCallBack;

public class AnimUtils

{

	private static ProgressBar mProgressBar;
	private static int mDuration;

	/**
	 * Progress in milliseconds, shared by the fill and drain timers so that a new press resumes
	 * from the point where the last release left the bar.
	 */
	private static int currentTime = 0;
	/**
	 * Tick interval in milliseconds for both timers, so the bar is redrawn about every 5 ms.
	 */
	private static int timeInterval = 5;
	private static CountDownTimer downTimer;
	private static CountDownTimer UpTimer;

	private static IProgressBarCallBack mProgressCallBack;
	public static boolean isFilling = false;

	/**
	 * Only configures the animation; the caller must start it on a view.
	 */
	public static TranslateAnimation animateView(float startX, float endX, float startY, float endY, long duration,
			boolean fillAfter, Animation.AnimationListener animlistner)
	{

		TranslateAnimation anim = new TranslateAnimation(startX, endX, startY, endY);
		anim.setDuration(duration);
		anim.setFillAfter(fillAfter);
		anim.setAnimationListener(animlistner);
		return anim;
	}

	/**
	 * mProgressBar and mDuration are set here, so this must run before the layout receives any
	 * touch.
	 */
	public static void fillViewWithColor(RelativeLayout mLayout, ProgressBar mFillProgressBar, int fillDuration,
			IProgressBarCallBack mProgressFillCallback)
	{

		mProgressBar = mFillProgressBar;
		mLayout.setOnTouchListener(mOnTouchListener);
		mProgressCallBack = mProgressFillCallback;
		mDuration = fillDuration;
		// Setting the max to the duration makes one progress unit equal one millisecond of
		// holding.
		mProgressBar.setMax(mDuration);
	}

	/**
	 * Returns true for every event so this view keeps receiving the rest of the gesture; actions
	 * other than down and up leave the timers running.
	 */
	public static View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				isFilling = true;
				updateProgressBar(isFilling);
				break;
			case MotionEvent.ACTION_UP:
				isFilling = false;
				updateProgressBar(isFilling);
			}
			return true;
		}
	};

	public static void updateProgressBar(final boolean isFilling)
	{

		// Release branch: the fill timer is stopped and the current progress drains back.
		if (!isFilling)
		{
			downTimer.cancel();
			mProgressBar.setProgress(currentTime);
			// Runs for currentTime ms, and each tick sets progress to the remaining time, so a
			// release at 300 drains the bar 300 to 0 over about 300 ms.
			UpTimer = new CountDownTimer(currentTime, timeInterval)
			{

				public void onTick(long millisUntilFinished)
				{
					currentTime = (int) millisUntilFinished;
					mProgressBar.setProgress((int) millisUntilFinished);
				}

				public void onFinish()
				{
					mProgressBar.setProgress(0);
				}
			};
			UpTimer.start();
		}
		else
		{
			mProgressBar.setProgress(currentTime);
			// On the first press no drain timer exists yet, so the null check is needed.
			if (UpTimer != null)
			{
				UpTimer.cancel();
			}
			// Runs only for the unfilled remainder: with a duration of 500 and currentTime 200 the
			// timer lasts 300 ms, and a tick with 250 ms left gives 500 - 250 = 250.
			downTimer = new CountDownTimer(mDuration - currentTime, timeInterval)
			{

				public void onTick(long millisUntilFinished)
				{
					currentTime = mDuration - (int) millisUntilFinished;
					mProgressBar.setProgress(currentTime);

					// Once currentTime passes 480 the bar is drawn full before the timer actually
					// ends.
					if (currentTime > 480)
					{
						mProgressBar.setProgress(mDuration);
					}
				}

				public void onFinish()
				{
					// Resetting to 0 makes the next press start from an empty bar.
					currentTime = 0;
					mProgressBar.setProgress(currentTime);
					if (mProgressCallBack != null)
					{
						mProgressCallBack.onProgressComplete();
					}
				}
			};
			downTimer.start();
		}
	}

	/**
	 * Fills the given bar over 500 ms, then drains it over 100 ms, then calls the callback; it
	 * uses only local timers and leaves the static fill state untouched.
	 */
	public static void updateSaveProgressBar(final ProgressBar mProgressBar,
			final IProgressBarCallBack mProgressCallBack)
	{

		// Created first so that the fill timer's onFinish can start it.
		final CountDownTimer downTimer = new CountDownTimer(50 * 2, 5)
		{

			public void onTick(long millisUntilFinished)
			{
				mProgressBar.setProgress((int) millisUntilFinished);
			}

			public void onFinish()
			{
				mProgressBar.setProgress(0);
				if (mProgressCallBack != null)
				{
					mProgressCallBack.onProgressComplete();
				}
			}
		};

		CountDownTimer upFillTimer = new CountDownTimer(50 * 10, 5)
		{

			public void onTick(long millisUntilFinished)
			{
				// Elapsed time becomes progress: with 400 ms left the bar shows 500 - 400 = 100.
				mProgressBar.setProgress((int) ((50 * 10) - millisUntilFinished));
			}

			public void onFinish()
			{
				mProgressBar.setProgress(50 * 10);
				// The max drops to 100 before the drain so that the drain's ticks of 100 down to 0
				// fill the whole bar.
				mProgressBar.setMax(50 * 2);
				downTimer.start();
			}
		};
		mProgressBar.setMax(50 * 10);
		upFillTimer.start();
	}
}

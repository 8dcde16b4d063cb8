/*
 * Screen helpers that briefly wake the screen, report the status bar height and classify the
 * device as a tablet by its screen size class. The height comes from the system dimension resource
 * on phones and from the visible window frame on tablets.
 */
package com.ralberex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.Window;

@SuppressLint("Wakelock")
public class AppUtils
{

	/**
	 * Acquires the wake lock and releases it at once; ACQUIRE_CAUSES_WAKEUP turns the screen on,
	 * and ON_AFTER_RELEASE lets it stay on for a while after the release.
	 */
	public static void turnScreenOn(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		@SuppressWarnings("deprecation")
		final PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");

		screenLock.acquire();
		screenLock.release();
	}

	/**
	 * Get status bar height; on tablets it is taken from the visible window frame
	 * 
	 * @return status bar height in pixels
	 */
	public static int getStatusBarHeight(Context context)
	{
		int height = 0;

		if (!isTablet(context))
		{
			// Get Status Bar Height
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			// A resource id of 0 means the dimension was not found, and the height then stays 0.
			if (resourceId > 0)
			{
				height = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		else
		{
			height = getTopStatusBarHeight(context);
		}
		return height;
	}

	// Need for tablet only
	public static int getTopStatusBarHeight(Context activity)
	{
		Rect rectangle = null;
		try
		{
			rectangle = new Rect();
			// The context must be an Activity; any other context throws here, the exception is
			// caught, and 0 is returned.
			Window window = ((Activity) activity).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			LogUtils.infoMsg("Log position " + rectangle.top);
			// The top of the visible frame is the space taken above it, which is used as the
			// status bar height.
			return rectangle.top;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isTablet(Context context)
	{
		// The masked size bits are compared with 4 and with SCREENLAYOUT_SIZE_LARGE, and either
		// match counts as a tablet.
		final boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		final boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
}

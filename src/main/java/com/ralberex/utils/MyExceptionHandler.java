/*
 * Crash handler that logs the stack trace, schedules the given activity to start one second later
 * through AlarmManager, then kills the current process so the app comes back on a fresh start.
 */
package com.ralberex.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * @desc Uncaught-exception handler: logs the crash, schedules a restart of the given screen and ends the process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private final Class<?> mActivityClass;

	public MyExceptionHandler(Activity context, Class<?> activityClass) {
		// Holds the application context rather than the activity, so the handler does not keep the
		// screen that crashed alive.
		mContext = context.getApplicationContext();
		mActivityClass = activityClass;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		LogUtils.errorMsg("uncaughtException " + android.util.Log.getStackTraceString(exception));
		Intent intent = new Intent(mContext, mActivityClass);
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK makes
		// the restarted screen the only one in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock time now plus 1000 ms; the alarm belongs to the system, so it still fires
		// after this process is gone.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		// No previous default handler is called; the process ends here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

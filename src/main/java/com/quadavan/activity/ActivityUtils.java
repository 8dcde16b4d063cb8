/*
 * Helpers for showing activities: they map a stored row to ActivityDetails, size views against the
 * device screen, and open the phone dialer for call redirects. All methods are static and keep no
 * state.
 */
package com.quadavan.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.pojo.ActivityDetails;
import com.quadavan.utils.BKUtilLogger;

public class ActivityUtils {

	/**
	 * ActID, CampaignID, ActivityData and ActType must be present, since they are read through
	 * toString() and ActType must also parse as an int. MessageID, allUsers and ActTag pass
	 * through as null when absent, and allUsers is used as the order.
	 */
	public static ActivityDetails parseActivity(ContentValues clientActObject) {
		ActivityDetails activityDetails = new ActivityDetails();
		activityDetails.setActivityId(clientActObject.get("ActID").toString());
		activityDetails.setCampaignId(clientActObject.get("CampaignID").toString());
		activityDetails.setConfigJson(clientActObject.get("ActivityData").toString());
		activityDetails.setExtraInfo(clientActObject.getAsString("MessageID"));
		activityDetails.setActivityType(BKActivityTypes.parse(Integer.parseInt(clientActObject.get("ActType").toString())));
		activityDetails.setOrder(clientActObject.getAsInteger("allUsers"));
		activityDetails.setContent(clientActObject.getAsString("ActTag"));
		return activityDetails;
	}

	/**
	 * A percentage of 0 means 80% of the dimension. Example: a width of 1080 px with 50 gives 540,
	 * and with 0 gives 864. Integer division truncates. Without a WindowManager the metrics stay
	 * at zero and the result is 0.
	 */
	public static int getSizePercent(boolean isWidthPercent, int widthPercentage, Context context) {
		// WindowManager contains the display and hence the device screen size.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Use DisplayMetrics to load up the metrics from display in the device.
		DisplayMetrics metrics = new DisplayMetrics();
		if (null != wm) {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		if (isWidthPercent) {
			return widthPercentage == 0 ? (int) (metrics.widthPixels * 0.8) : (metrics.widthPixels * widthPercentage) / 100;
		} else {
			return widthPercentage == 0 ? (int) (metrics.heightPixels * 0.8) : (metrics.heightPixels * widthPercentage) / 100;
		}
	}

	/**
	 * Returns 0 when no WindowManager is available, because the metrics are never filled.
	 */
	public static int getScreenSize(boolean isWidth, Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		if (null != wm) {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		return isWidth ? metrics.widthPixels : metrics.heightPixels;

	}
	private static boolean isValidPhone(final String phone) {
		return android.util.Patterns.PHONE.matcher(phone).matches();
	}

	public static boolean redirectToCall(String redirectUrl, Context context) {
		boolean redirected = false;
		if (TextUtils.isEmpty(redirectUrl)) {
			BKUtilLogger.showErrorLog("bk", "Invalid contact specified in redirection, should not be empty");
		} else {
			if (redirectUrl.contains("tel://")) {
				redirectUrl = redirectUrl.substring("tel://".length());
			}
			if (!isValidPhone(redirectUrl)) {
				BKUtilLogger.showErrorLog("bk", "Invalid contact specified in redirection, unable to call:" + redirectUrl);
			} else {
				if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					try {
						String telUri = "tel://" + redirectUrl;
						context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
						redirected = true;
					} catch (ActivityNotFoundException e) {
						BKUtilLogger.showErrorLog("bk", "Activity not found to call:" + redirectUrl, e);
					}
				}else{
					BKUtilLogger.showErrorLog("bk", "system feature telephony manager not available, unable to call:" + redirectUrl);
				}
			}
		}

		return redirected;
	}
}

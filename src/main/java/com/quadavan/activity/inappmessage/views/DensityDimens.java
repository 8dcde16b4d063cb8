/*
 * Maps the screen's density bucket to a size: low, medium and high densities give 150, extra-high
 * gives 215, and every other density, including higher ones, keeps 275.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityDimens {

	public static int getDensityDimen(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int density = metrics.densityDpi;
		int dimen = 275;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_HIGH:
				dimen = 150;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				dimen = 215;
				break;
			default:
				break;
		}
		return dimen;
	}
}

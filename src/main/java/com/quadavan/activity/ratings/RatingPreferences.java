/*
 * Works out the rating screen's background colour from the app's UI preferences, starting from
 * white.
 */
package com.quadavan.activity.ratings;

import android.content.Context;
import android.graphics.Color;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;

/**
 * Colours the app chose for the rating screen.
 */
public class RatingPreferences {

	public RatingPreferences(Context context) {
	}

	public int getRatingColor() {
		// White is set first so it remains the result when no UI preferences exist or they set
		// nothing for this colour type.
		BKUIPrefComponents.BKBGColors color = new BKUIPrefComponents.BKBGColors();
		color.setColor(Color.WHITE);
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(color, BKActivityTypes.ACTIVITY_RATINGS,
					BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BG_COLOR);
		}
		return color.getColor();
	}
}

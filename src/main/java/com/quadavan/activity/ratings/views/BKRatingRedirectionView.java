/*
 * Builds the store-rating question page: a centred vertical column with one fixed question text
 * whose size and colour start from defaults and may be overridden by the app's UI preferences.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

/**
 * Page asking a user who rated well to rate the app on the Play Store; the YES / NO buttons sit below it.
 */
public class BKRatingRedirectionView extends LinearLayout {

	public BKRatingRedirectionView(Context context, ViewCallback callback, RatingData data) {
		super(context);
		ScreenSizeHelper dimens = new ScreenSizeHelper(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Padding uses the same line spacing on all four sides as the feedback page.
		int padding = dimens.getLineSpacing();
		setPadding(padding, padding, padding, padding);

		TextView hint = new TextViewOpenSansRegular(context);
		hint.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		hint.setGravity(Gravity.CENTER);
		hint.setTextSize(dimens.getBodyTextSize());
		hint.setTextColor(Color.parseColor("#717171"));
		// Preferences come after the default size and colour so they can replace them; the text is
		// set afterwards and so is never replaced.
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(hint, BKActivityTypes.ACTIVITY_RATINGS,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_APPSTORE_HINT);
		}
		hint.setText("Thanks for your rating! Would you like to rate us on the Play Store too?");
		addView(hint);
	}
}

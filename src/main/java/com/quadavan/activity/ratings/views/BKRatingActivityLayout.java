/*
 * Builds the rating screen's frame from the base activity layout, sizing and colouring header,
 * description, bottom bar and inner container. Every size depends on the full-screen flag of the
 * RatingData stored by setActivityData: full screen uses the screen's size, otherwise the layout
 * size. In full screen the description stretches between header and bottom bar, which sticks to
 * the parent's bottom; in the pop-up it stacks below the description. Colours start from a default
 * and may be overridden by the app's UI preferences for the rating activity.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;

/**
 * Frame of the rating screen: a rounded pop-up, or the whole screen when the rating is full screen.
 */
public class BKRatingActivityLayout extends BKActivityLayout {

	/**
	 * Only setActivityData assigns this, and every size and layout method reads it, so it must be
	 * set before any of them runs.
	 */
	private RatingData ratingData;

	public BKRatingActivityLayout(Context context, BKActivityTypes activityType, SurveyNavigationListener listener, ActivityData activityData) {
		super(context, activityType, listener, activityData);
	}

	@Override
	protected void setActivityData(ActivityData activityData) {
		ratingData = activityData.getRatingsData();
	}

	private int getWidthSize() {
		// Passing true asks the size helpers for a width.
		return ratingData.isFullScreen() ? getScreenSize(true, context) : getLayoutSize(true, context);
	}

	/**
	 * The default colour is kept unless UI preferences exist and override it for this colour type.
	 */
	private int getColor(BKUIPrefComponents.BKActivityColorTypes colorType, int defaultColor) {
		BKUIPrefComponents.BKBGColors color = new BKUIPrefComponents.BKBGColors();
		color.setColor(defaultColor);
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(color, BKActivityTypes.ACTIVITY_RATINGS, colorType);
		}
		return color.getColor();
	}

	@Override
	protected RelativeLayout createHeaderLayout() {
		RelativeLayout header = super.createHeaderLayout();
		header.getLayoutParams().width = getWidthSize();
		header.setBackgroundColor(getColor(BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR, Color.WHITE));
		return header;
	}

	@Override
	protected RelativeLayout createDescriptionLayout() {
		descriptionLayout = new RelativeLayout(context);
		descriptionLayout.setContentDescription("descriptionLayout-Rating");
		// The width matches the header and bottom bar so the three line up.
		LayoutParams params = new LayoutParams(getWidthSize(), LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, R.id.ID_HEADER_LAYOUT);
		if (ratingData.isFullScreen()) {
			// In full screen, being both below the header and above the bottom bar makes the
			// description take all space between them.
			params.addRule(ABOVE, R.id.ID_BOTTOM_LAYOUT);
		}
		descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
		descriptionLayout.setLayoutParams(params);
		return descriptionLayout;
	}

	@Override
	protected RelativeLayout createBottomLayout() {
		RelativeLayout bottom = super.createBottomLayout();
		// The height is a fraction of the screen or layout size asked for with false, the
		// counterpart of the width query; for example 0.12 of a 2000 pixel screen gives 240.
		LayoutParams params = new LayoutParams(getWidthSize(), (int) (getBottomLayoutHeightPer()
				* (ratingData.isFullScreen() ? getScreenSize(false, context) : getLayoutSize(false, context))));
		if (ratingData.isFullScreen()) {
			// Full screen pins the bar to the bottom; the pop-up instead stacks it under the
			// description.
			params.addRule(ALIGN_PARENT_BOTTOM);
		} else {
			params.addRule(BELOW, R.id.ID_DESCRIPTION_LAYOUT);
		}
		bottom.setLayoutParams(params);
		bottom.setBackgroundColor(getColor(BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR, Color.TRANSPARENT));
		return bottom;
	}

	@Override
	protected RelativeLayout createInnerLayout() {
		// The pop-up reuses the base class's inner layout; only full screen builds its own at
		// screen size.
		if (!ratingData.isFullScreen()) {
			super.createInnerLayout();
		} else {
			innerLayout = new RelativeLayout(context);
			LayoutParams params = new LayoutParams(getScreenSize(true, context), getScreenSize(false, context));
			params.addRule(CENTER_IN_PARENT);
			innerLayout.setId(R.id.ID_INNER_LAYOUT);
			innerLayout.setLayoutParams(params);
			// Children are added header, description, logo, bottom, which is also their draw
			// order; their placement comes from the id rules, not this order.
			innerLayout.addView(createHeaderLayout());
			innerLayout.addView(createDescriptionLayout());
			innerLayout.addView(createLogoLayout());
			innerLayout.addView(createBottomLayout());
		}
		// Applied after both branches to whatever innerLayout holds at this point.
		innerLayout.setBackgroundColor(getColor(BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BG_COLOR, Color.WHITE));
		return innerLayout;
	}

	@Override
	public double getBottomLayoutHeightPer() {
		// A pop-up gets 0.2; full screen gets 0.08 in portrait and 0.13 in landscape, and the
		// rounded style multiplies by 1.5, so a rounded portrait full screen gets 0.12 and a
		// rounded pop-up 0.3.
		double height = 0.2;
		if (ratingData.isFullScreen()) {
			height = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.08 : 0.13;
		}
		return ratingData.isRounded() ? 1.5 * height : height;
	}
}

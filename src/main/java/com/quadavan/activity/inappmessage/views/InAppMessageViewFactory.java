/*
 * Wraps an in-app message in a RelativeLayout that fills its parent. createFrameView adds an
 * InAppMessageFrame built from the stored activity data and listener only when that data carries
 * in-app message data; otherwise the container comes back empty.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.database.operations.InboxDatabaseOperations;

public class InAppMessageViewFactory
{

	private ActivityData activityInfo = null;
	private final int defaultWidth = 111;
	private final int defaultHeight = 179;
	private SurveyNavigationListener surveyCallback = null;

	/**
	 * Keeps the activity data and the navigation listener for createFrameView to use.
	 */
	public InAppMessageViewFactory(Context context, ActivityData activityInfo,
			SurveyNavigationListener callback)
	{
		this.activityInfo = activityInfo;
		this.surveyCallback = callback;
		InboxDatabaseOperations  InAppMessageDBOperations = new InboxDatabaseOperations(context);
		BKActivityLayout layout = new BKActivityLayout(context, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, callback);

	}

	public View createFrameView(Context context)
	{
		RelativeLayout frame = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		frame.setLayoutParams(layoutParams);
		InAppMessageResponse config = activityInfo.getInAppMessageData();
		if (config != null) {
			// The InAppMessageFrame starts loading its images as soon as it is constructed, so its
			// content appears inside this container only after that loading finishes.
			frame.addView(new InAppMessageFrame(context, activityInfo, this.surveyCallback));
		}
		return frame;
	}



}

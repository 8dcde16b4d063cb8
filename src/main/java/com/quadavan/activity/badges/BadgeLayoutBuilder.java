/*
 * Builds the full-screen root view for a badge screen. When the activity data carries badge info,
 * it adds a BadgeResponseView and records the badge as updated in BadgeStatusManager, keyed by the
 * message id joined with the campaign id. Without badge info the returned frame is empty and no
 * status is written.
 */
package com.quadavan.activity.badges;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.database.operations.InboxDatabaseOperations;

public class BadgeLayoutBuilder {

    private ActivityData activityData = null;
    private InboxDatabaseOperations dbOperations = null;
    private SurveyNavigationListener listener = null;

    public BadgeLayoutBuilder(Context context, ActivityData activityData,
            SurveyNavigationListener surveyListener) {
        this.activityData = activityData;
        this.listener = surveyListener;
        this.dbOperations = new InboxDatabaseOperations(context);
        // Built only for the effects of its constructor; the instance is not kept.
        new BKActivityLayout(context, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, listener);
    }

    public View buildLayout(Context context) {
        // MATCH_PARENT on both axes makes the frame fill whatever container it is added to.
        RelativeLayout topFrame = new RelativeLayout(context);
        topFrame.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        if (activityData.getBadgesData() != null) {
            BadgeResponseView layout =
                    new BadgeResponseView(context, activityData, listener);
            topFrame.addView(layout);

            // The key is plain string concatenation with no separator, so message id "12" and
            // campaign id "7" give "127".
            String notificationId = activityData.getBadgesData().getMessage().getId()
                    + activityData.getBadgesData().getMessage().getCampaignId();
            BadgeStatusManager badgeStatusManager = new BadgeStatusManager(context);
            badgeStatusManager.markBadgeUpdated(notificationId);
        }
        return topFrame;
    }

}

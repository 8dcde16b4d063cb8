/*
 * Hosts one engagement activity in a full-screen Activity, reading its type and ActivityData from
 * the launch Intent. onCreate picks the view builder by type, centres the built view in a root
 * layout and, for every type but badges, sends the requested and taken events. The navigation
 * listener handed to the views ends the screen: the previous-page path sends a skipped event and a
 * badge repeat check first, the next-page path only finishes. When the taken event was sent,
 * onDestroy responds to the activity, then clears queued events and shows the next pending
 * activity.
 */
package com.quadavan.activitymanager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quadavan.BKAbsActivity;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.badges.BadgeLayoutBuilder;
import com.quadavan.activity.inappmessage.views.InAppMessageViewFactory;
import com.quadavan.activity.opinionpoll.Views.OpinionPollView;
import com.quadavan.activity.ratings.RatingActivityView;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.views.SurveyView;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialView;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

/**
 * Host Activity of the survey, rating, opinion poll, swipe tutorial, in-app message and badge activities.
 * Extras: "bundle" {ActivityType: int, activity: ActivityData}, "actTag".
 */
public class BKActivity extends BKAbsActivity {

    private ActivityData activityData;
    private BKActivityTypes activityType;
    /**
     * Set only after the taken event goes out in onCreate; onDestroy responds to the activity only
     * when it is true.
     */
    private boolean takenEventSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so the type and data are ready for whatever
        // the base class does there.
        Bundle data = getIntent().getBundleExtra("bundle");
        activityType = BKActivityTypes.parse(data.getInt("ActivityType"));
        activityData = (ActivityData) data.getSerializable("activity");
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        // A missing ActivityData or an unknown type both give no view, and the screen closes at
        // once through onNextPage.
        View activityView = activityData == null ? null : createActivityView();
        if (activityView == null) {
            BKUtilLogger.showErrorLog("bk_test", "BKActivity: nothing to show for " + activityType);
            // Returns before any event is sent, so takenEventSent stays false and onDestroy sends
            // no response.
            navigationListener.onNextPage();
            return;
        }
        // Copies the view's own size into RelativeLayout params so the centring rule can be added.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(activityView.getLayoutParams());
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(activityView, viewParams);

        if (QuadaVanCore.getInstance().activityCallback != null) {
            QuadaVanCore.getInstance().activityCallback.onActivityCreated(activityType);
        }
        // the requested and taken events of badges are sent when the badge is picked (ActivityController)
        if (activityType != BKActivityTypes.ACTIVITY_BADGES) {
            // One map serves both events, so they carry identical ids and flags.
            HashMap<String, Object> params = buildEventParams();
            sendRequestedEvent(params);
            sendTakenEvent(params);
            takenEventSent = true;
        }
    }

    private View createActivityView() {
        // Each type maps to its own builder; the listener passed in is the same for all, so every
        // view ends the screen the same way.
        switch (activityType) {
            case ACTIVITY_SURVEY:
                return new SurveyView(this, activityData, SurveyTypes.Orientation.O_HORIZONTAL, navigationListener)
                        .createLayout(this);
            case ACTIVITY_RATINGS:
                return new RatingActivityView(this, activityData, navigationListener).buildView(this);
            case ACTIVITY_OPINION_POLL:
                return new OpinionPollView(this, activityData, navigationListener).buildView(this);
            case ACTIVITY_TUTORIAL:
                return new BKSwipeTutorialView(this, activityData, navigationListener).buildLayout();
            case ACTIVITY_IN_APP_MESSAGE:
                return new InAppMessageViewFactory(this, activityData, navigationListener).createFrameView(this);
            case ACTIVITY_BADGES:
                return new BadgeLayoutBuilder(this, activityData, navigationListener).buildLayout(this);
            default:
                return null;
        }
    }

    private HashMap<String, Object> buildEventParams() {
        // the survey, rating and poll parsers store the activity id as campaign id and the other way round
        boolean swapped = activityType == BKActivityTypes.ACTIVITY_SURVEY || activityType == BKActivityTypes.ACTIVITY_RATINGS
                || activityType == BKActivityTypes.ACTIVITY_OPINION_POLL;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // For survey, rating and poll the two ids are read crosswise, so the sent campaignId and
        // activityId come out in the right roles.
        params.put("campaignId", swapped ? activityData.getActivityId() : activityData.getCampaignId());
        params.put("activityId", swapped ? activityData.getCampaignId() : activityData.getActivityId());
        params.put("activityType", activityType.getValue());
        params.put("allUsers", activityData.getAllUsersFlag());
        // Only badges add a locale code, and only when badge data exists.
        if (activityType == BKActivityTypes.ACTIVITY_BADGES && activityData.getBadgesData() != null) {
            params.put("localeCode", activityData.getBadgesData().getLocaleCode());
        }
        return params;
    }

    /**
     * Created with the Activity, before onCreate runs, so it is ready when the views are built.
     */
    private final SurveyNavigationListener navigationListener = new SurveyNavigationListener() {

        /** Closed without responding. */
        @Override
        public void onPreviousPage() {
            HashMap<String, Object> params = buildEventParams();
            sendSkippedEvent(params);
            // Reads the ids back from the map so the check uses the same, already swapped, values
            // as the skipped event.
            new BadgeStatusManager(BKActivity.this).checkActivityRepeats((String) params.get("activityId"),
                    (String) params.get("campaignId"), true);
            finish();
        }

        @Override
        public void onNextPage() {
            finish();
        }
    };

    @Override
    protected void onTutorialRemoved() {
        // The root is looked up by id and its tag is expected to hold the BKSwipeTutorialView that
        // built it.
        View tutorialRoot = findViewById(R.id.BK_TUTORIAL_ROOT);
        if (tutorialRoot != null) {
            ((BKSwipeTutorialView) tutorialRoot.getTag(R.id.BK_TUTORIAL_TAG)).forceClose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (takenEventSent) {
            // Runs only when the taken event was sent, which never happens for badges or for an
            // empty screen.
            respondToActivity();
        }
        // Cleared on every destroy, whether or not a response was sent.
        QuadaVanCore.getInstance().queuedEvents.clear();
        showNextPendingActivity();
    }
}

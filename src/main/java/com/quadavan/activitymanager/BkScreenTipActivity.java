/*
 * Transparent screen that shows one screen tip for the activity handed over by ActivityController,
 * then finishes. onCreate reads the type and ActivityData from the intent's "bundle" extra, sets
 * the theme, builds an empty root layout and tells the app callback the screen was created. It
 * then asks ScreenTipsView for a tip dialog matching the "actTag" extra. Both
 * tipListener.onNextPage and onDestroy clear QuadaVanCore's queuedEvents, freeing the slot
 * ActivityController reserved so that another non-ad activity can be selected.
 */
package com.quadavan.activitymanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quadavan.BKAbsActivity;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.screenTips.ScreenTipEvents;
import com.quadavan.activity.screenTips.ScreenTipsView;
import com.quadavan.activity.screenTips.views.ScreenTipDialog;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.utils.BKUtilLogger;

public class BkScreenTipActivity extends BKAbsActivity {
    private String campaignId = "";
    private String activityId = "";
    private ScreenTipDialog screenTipView;
    private ScreenTipsView screenTipsView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BKUtilLogger.showDebugLog("bk_test", "STip onCreate: " + savedInstanceState);
        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra("bundle");
        int activityType = data.getInt("ActivityType");
        ActivityData activityData = (ActivityData) data.getSerializable("activity");
        // The transparent theme is applied only for screen-tip data, and it is set before
        // super.onCreate so that it takes effect when the window is created.
        if (activityData != null && activityType == BKActivityTypes.ACTIVITY_SCREEN_TIPS.getValue()) {
            setTheme(R.style.Theme_FulTransparent);
        }
        super.onCreate(savedInstanceState);
        initLayout();
        if (QuadaVanCore.getInstance().activityCallback != null)
            QuadaVanCore.getInstance().activityCallback.onActivityCreated(BKActivityTypes.parse(activityType));
        loadActivityData(this);
    }

    protected void initLayout() {
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        // requestWindowFeature has to come before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootLayout);
    }

    private void loadActivityData(Context context) {
        ActivityData activityData = (ActivityData) getIntent().getBundleExtra("bundle").getSerializable("activity");
        String screenTag = getIntent().getStringExtra("actTag");
        if (activityData == null) {
            BKUtilLogger.showDebugLog("bk_test", "activity data null");
            // Without data there is nothing to show, so the tip flow ends and the screen closes at
            // once.
            tipListener.onNextPage();
            return;
        }
        campaignId = activityData.getCampaignId();
        activityId = activityData.getActivityId();
        BKUtilLogger.showDebugLog("bk_test", "activity list size::" + QuadaVanCore.getInstance().queuedEvents.size());

        showScreenTip(context, activityData, screenTag);

    }


    private void showScreenTip(Context context, ActivityData activityData, String screenTag) {
        screenTipsView = new ScreenTipsView(context, activityData, tipListener);
        // screenTag decides which tip the view builds; a null dialog also closes the screen.
        screenTipView = screenTipsView.createTipView(screenTag);
        if (screenTipView == null) {
            tipListener.onNextPage();
            return;
        }
        screenTipView.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BKUtilLogger.showDebugLog("bk_test", "STip onSaveInstanceState: " + outState);
    }

    SurveyNavigationListener tipListener = new SurveyNavigationListener() {

        // Tips have no previous page, so this does nothing.
        @Override
        public void onPreviousPage() {
        }

        @Override
        public void onNextPage() {
            // Sends any pending taken event, closes the screen and frees queuedEvents; onDestroy
            // clears it again.
            ScreenTipEvents.sendPendingTakenEvent();
            finish();
            QuadaVanCore.getInstance().queuedEvents.clear();

        }
    };

    @Override
    protected void onDestroy() {
        // Clearing here as well covers any finish that does not pass through onNextPage, before
        // the inherited showNextPendingActivity presents whatever waits next.
        super.onDestroy();
        QuadaVanCore.getInstance().queuedEvents.clear();
        showNextPendingActivity();
    }
}

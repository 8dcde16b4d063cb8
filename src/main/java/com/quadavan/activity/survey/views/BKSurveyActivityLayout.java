/*
 * Builds the survey screen's view tree by overriding the region factories of BKActivityLayout,
 * using the survey stored by setActivityData. Each create method reads that survey first, so it
 * must be set before any region is built. A survey that is not yet submitted is drawn as a card
 * sized by getLayoutSize, enters with an animation and, on API 16 and up, has rounded corners. A
 * submitted survey fills the screen using getScreenSize, and its bottom bar is pinned to the
 * screen's bottom edge. createInnerLayout adds the header, logo, description and bottom regions in
 * turn, and they position one another through the resource IDs each factory assigns.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents.BKActivityColorTypes;
import com.quadavan.BKUIPrefComponents.BKBGColors;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyActivityLayout extends BKActivityLayout {
    /**
     * Survey read from the activity data; every sizing and placement choice below branches on its
     * submitted flag.
     */
    private Survey surveyData;

    public BKSurveyActivityLayout(final Context context) {
        super(context);
    }

    public BKSurveyActivityLayout(final Context context, final BKActivityTypes activitiyType, final SurveyNavigationListener surveyListener,
                                  final ActivityData activityData) {
        super(context, activitiyType, surveyListener, activityData);
    }

    @Override
    protected void setActivityData(ActivityData activityData) {
        surveyData = activityData.getSurveyData();
    }

    /**
     * Also runs as the first step of createInnerLayout, which adds the returned header to the
     * inner layout.
     */
    @Override
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        LayoutParams params;

        // A null survey takes the last branch, which matches the not-submitted case. When
        // submitted, the height is a fixed share of screen height: in portrait on a 1920 px tall
        // screen, 0.15 × 1920 = 288 px, while landscape uses 0.13.
        if (null != surveyData && !surveyData.isSubmitted()) {
            params = new LayoutParams(getLayoutSize(true, context), LayoutParams.WRAP_CONTENT);
        } else if (null != surveyData && surveyData.isSubmitted()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params = new LayoutParams(getScreenSize(true, context), (int) ((0.15) * getScreenSize(false, context)));
            } else {
                params = new LayoutParams(getScreenSize(true, context), (int) ((0.13) * getScreenSize(false, context)));
            }
        } else {
            params = new LayoutParams(getLayoutSize(true, context), LayoutParams.WRAP_CONTENT);
        }
        // Places the header under the view with the app logo ID.
        params.addRule(RelativeLayout.BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(params);
        // Keeps BKBGColors' default colour when no UI preferences are loaded; the failure is only
        // logged and layout continues.
        BKBGColors headerBgColor = new BKBGColors();
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(headerBgColor, BKActivityTypes.ACTIVITY_SURVEY, BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
        } else
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - header bg color.");
        headerLayout.setBackgroundColor(headerBgColor.getColor());
        return headerLayout;
    }

    @Override
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Sur");
        LayoutParams params;
        // Only the not-submitted card uses the narrower layout width. A null or submitted survey
        // spans the full screen width.
        if (null != surveyData && !surveyData.isSubmitted()) {
            params = new LayoutParams(getLayoutSize(true, context), LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(getScreenSize(true, context), LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        // Once submitted, the description is stretched between the header and the bottom bar,
        // which createBottomLayout pins to the parent's bottom.
        if (null != surveyData && surveyData.isSubmitted()) {
            params.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(params);
        return descriptionLayout;
    }

    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout");
        LayoutParams params;
        if (null != surveyData && !surveyData.isSubmitted()) {
            // Height is the fraction from getBottomLayoutHeightPer times a reference height. For
            // example, a not-submitted, not-skipped survey gives 0.2, so a 1000 px layout height
            // yields a 200 px bar.
            params = new LayoutParams(getLayoutSize(true, context), (int) ((getBottomLayoutHeightPer()) * (getLayoutSize(false, context))));
        } else {
            params = new LayoutParams(getScreenSize(true, getContext()), (int) ((getBottomLayoutHeightPer()) * (getScreenSize(false, getContext()))));
        }
        // A submitted survey anchors the bar to the parent's bottom edge instead of stacking it
        // under the description.
        if (null != surveyData && surveyData.isSubmitted()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        }
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(params);
        // Lets the bar's children draw past its bounds.
        bottomLayout.setClipChildren(false);
        BKBGColors bottomBgColor = new BKBGColors();
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(bottomBgColor, BKActivityTypes.ACTIVITY_SURVEY, BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        } else
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - bottom bg color.");
        bottomLayout.setBackgroundColor(bottomBgColor.getColor());
        return bottomLayout;
    }

    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        LayoutParams params;
        if (null != surveyData && !surveyData.isSubmitted()) {
            // Below API 16 the card keeps the plain RelativeLayout created just above, so it has
            // no rounded corners.
            if (Build.VERSION.SDK_INT >= 16) {
                innerLayout = new RoundedRelativeLayout(getContext());
            }
            params = new LayoutParams(getLayoutSize(true, getContext()), LayoutParams.WRAP_CONTENT);
            // The entry animation plays only for the not-submitted card.
            Animation animation = createEntryAnimation();
            innerLayout.startAnimation(animation);
        } else {
            innerLayout = new RelativeLayout(getContext());
            params = new LayoutParams(getScreenSize(true, getContext()), LayoutParams.WRAP_CONTENT);
            // In portrait the full-screen layout sits below the close button so the two do not
            // overlap.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.addRule(RelativeLayout.BELOW, R.id.ID_CLOSE_BUTTON);
            }
        }
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);

        // Centres the layout in its parent in both modes.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(params);
        // Each child factory sets its own ID and BELOW/ABOVE rules, so the four regions stack
        // through those IDs.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createLogoLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);

        // White is the fallback background; the preference call may replace it.
        BKBGColors innerLayoutBgColor = new BKBGColors();
        innerLayoutBgColor.setColor(Color.WHITE);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(innerLayoutBgColor, BKActivityTypes.ACTIVITY_SURVEY, BKActivityColorTypes.BKACTIVITY_BG_COLOR);
        } else
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - background color.");
        innerLayout.setBackgroundColor(innerLayoutBgColor.getColor());

        return innerLayout;
    }

    /**
     * Gives the bottom bar's share of height. It starts at 0.2, becomes 0.08 in portrait or 0.13
     * in landscape when submitted, and then grows 1.6 times when skipped. For example, submitted,
     * portrait and skipped gives 0.08 × 1.6 = 0.128, while not submitted and skipped gives 0.2 ×
     * 1.6 = 0.32.
     */
    @Override
    public double getBottomLayoutHeightPer() {
        double surveyscsSubbottomHeightPer = 0.2;
        if (surveyData.isSubmitted() && surveyData.isSubmitted()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                surveyscsSubbottomHeightPer = 0.08;
            } else {
                surveyscsSubbottomHeightPer = 0.13;
            }
        }
        surveyscsSubbottomHeightPer = (surveyData.isSkipped()) ? 1.6 * surveyscsSubbottomHeightPer : surveyscsSubbottomHeightPer;
        return surveyscsSubbottomHeightPer;
    }

    /**
     * For the not-submitted card the button also lies to the right of the inner layout; otherwise
     * it is only aligned to the parent's top-right corner.
     */
    @Override
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (null != surveyData && !surveyData.isSubmitted()) {

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.ID_INNER_LAYOUT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setLayoutParams(params);
        closeButton.setImageResource(R.drawable.close_new);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // Closing is routed through the navigation listener's previous-page callback rather than
        // finishing anything here.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                surveyListener.onPreviousPage();

            }
        });
        return closeButton;
    }

}

/*
 * Builds the opinion poll screen as nested RelativeLayouts. createInnerLayout makes the container,
 * then creates and adds the header, logo, description and bottom sections, and view id rules chain
 * each section to the one above it. Every builder reads pollConfig, which setActivityData sets,
 * and chooses between a card sized by getLayoutSize and a full-screen form sized by getScreenSize.
 * Each background colour starts from a BKBGColors object and is overwritten through QuadaVanCore's
 * UI preferences when they exist; otherwise an error is logged and the object's own colour is
 * used. The close button hands control back to the survey listener.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollConfig;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;

public class BKOpinionPollActivityLayout extends BKActivityLayout {
    /**
     * Poll settings read by every builder. Each builder handles a null value in its own way: the
     * header takes the card size, while the description, bottom and inner layouts take the
     * screen-wide branch.
     */
    private OpinionPollConfig pollConfig;
    public BKOpinionPollActivityLayout(Context context) {
        super(context);
    }

    public BKOpinionPollActivityLayout(Context context, BKActivityTypes activityTypes, SurveyNavigationListener surveyNavigationListener, ActivityData activityData){
        super(context, activityTypes, surveyNavigationListener, activityData);
    }

    @Override
    protected void setActivityData(ActivityData activityData) {
        // Only stores the poll part of the activity data for the builders below; nothing is built
        // here.
        pollConfig = activityData.getOpinionPollData();
    }

    @Override
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        RelativeLayout.LayoutParams headerParams;

        // Card mode makes the header as wide as the layout box and as tall as its content.
        if (pollConfig != null && !pollConfig.isFullScreen()) {
            headerParams = new RelativeLayout.LayoutParams(getLayoutSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }else if (pollConfig != null && pollConfig.isFullScreen()) {
            // In full screen the height is a share of the screen height, 15% in portrait and 13%
            // in landscape. For example, a 1920 px tall portrait screen gives (int)(1920 * .15) =
            // 288 px.
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                headerParams = new RelativeLayout.LayoutParams(getScreenSize(true, context), (int) (getScreenSize(false, context) * .15));
            }else{
                headerParams = new RelativeLayout.LayoutParams(getScreenSize(true, context), (int) (getScreenSize(false, context) * .13));
            }
        }else{
            headerParams = new RelativeLayout.LayoutParams(getLayoutSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The header sits under the view that carries ID_APP_LOGO_LAYOUT, and other sections find
        // it by ID_HEADER_LAYOUT.
        headerParams.addRule(RelativeLayout.BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(headerParams);

        // The preference call fills this object in place; when preferences are absent, the colour
        // the object was created with is applied.
        BKUIPrefComponents.BKBGColors bkHeaderColor = new BKUIPrefComponents.BKBGColors();
        if(QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(bkHeaderColor, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
        }else{
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Opinion poll activity - header bg color.");
        }
        headerLayout.setBackgroundColor(bkHeaderColor.getColor());

        return headerLayout;
    }

    @Override
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Opp");
        RelativeLayout.LayoutParams descriptionParams;
        // In card mode the description only follows the header and wraps its content. In full
        // screen it is stretched between the header and the bottom bar, so it fills the space left
        // over.
        if (pollConfig != null && !pollConfig.isFullScreen()) {
            descriptionParams = new RelativeLayout.LayoutParams(getLayoutSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        }else{
            descriptionParams = new RelativeLayout.LayoutParams(getScreenSize(true, context), ViewGroup.LayoutParams.WRAP_CONTENT);
            descriptionParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
            descriptionParams.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(descriptionParams);

        return descriptionLayout;
    }

    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout");
        RelativeLayout.LayoutParams bottomParams;

        if(pollConfig != null && !pollConfig.isFullScreen()) {
            // Card height is the bottom share times the layout height, e.g. 0.2 * 1000 = 200 px,
            // and the bar follows the description.
            bottomParams = new RelativeLayout.LayoutParams(getLayoutSize(true, context), (int) (getBottomLayoutHeightPer() * getLayoutSize(false, context)));
            bottomParams.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        }else{
            // Full screen pins the bar to the bottom edge and sizes it by the screen height, e.g.
            // portrait 0.08 * 1920 = 153 px after the int cast.
            bottomParams = new RelativeLayout.LayoutParams(getScreenSize(true, context), (int) (getBottomLayoutHeightPer() * getScreenSize(false, context)));
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        }
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(bottomParams);
        // Lets child views draw beyond the bar's bounds.
        bottomLayout.setClipChildren(false);

        BKUIPrefComponents.BKBGColors bkBottomColor = new BKUIPrefComponents.BKBGColors();
        if(QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(bkBottomColor, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        }else{
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Opinion poll activity - bottom bg color.");
        }
        bottomLayout.setBackgroundColor(bkBottomColor.getColor());
        return bottomLayout;
    }

    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams innerLayoutParams;

        // Card mode swaps in a RoundedRelativeLayout on API 16 and up and starts the entry
        // animation. Older devices keep the plain layout created above.
        if (pollConfig != null && !pollConfig.isFullScreen()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                innerLayout = new RoundedRelativeLayout(context);
            }
            innerLayoutParams = new RelativeLayout.LayoutParams(getLayoutSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            innerLayout.startAnimation(createEntryAnimation());
        }else{
            // Full screen gets a fresh plain layout as wide as the screen, with no animation.
            innerLayout = new RelativeLayout(context);
            innerLayoutParams = new RelativeLayout.LayoutParams(getScreenSize(true, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(innerLayoutParams);

        // Each builder also stores its view in the inherited field. This RelativeLayout resolves
        // the id rules set on the added views, which stacks header, description and bottom in a
        // column.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createLogoLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);

        // White is the background unless the preferences override it.
        BKUIPrefComponents.BKBGColors bkBGColor = new BKUIPrefComponents.BKBGColors();
        bkBGColor.setColor(Color.WHITE);
        if(QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForUIColor(bkBGColor, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BG_COLOR);
        }else{
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Opinion poll activity - background color.");
        }
        innerLayout.setBackgroundColor(bkBGColor.getColor());
        return innerLayout;
    }

    @Override
    public double getBottomLayoutHeightPer() {
        // Share of the layout height taken by the bottom bar
        double height = 0.2;
        // Full screen uses a smaller share: 8% in portrait and 13% in landscape.
        if(pollConfig != null && pollConfig.isFullScreen()) {
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = .08;
            }else{
                height = .13;
            }
        }
        // The large bottom option scales whichever share was chosen, e.g. 0.2 becomes 0.3 and 0.08
        // becomes 0.12.
        if (pollConfig != null && pollConfig.hasLargeBottomLayout()) {
            height *= 1.5;
        }
        return height;
    }

    @Override
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Also clears the inherited root layout's background, so rootLayout must already exist
        // when this runs.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setLayoutParams(closeButtonParams);

        closeButton.setImageResource(R.drawable.close_new);

        closeButton.setBackgroundColor(Color.TRANSPARENT);

        // A tap only calls onPreviousPage on surveyListener, which must be set by then.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surveyListener.onPreviousPage();
            }
        });
        return closeButton;
    }
}

/*
 * Selects one screen tip from the activity's ScreenTipGroup and builds a ScreenTipDialog for it.
 * createTipView picks by tag, in list order or at random, and sends requested and taken events
 * only when a tip is chosen. If no tip qualifies, it returns a bare dialog with no content.
 * createTipView also stores the screen tag in activityTag, which dbCallback reads later. For
 * stored rows that repeat, dbCallback clears every tip's taken flag in the saved JSON, writes it
 * back and requests the activity again with that tag.
 */
package com.quadavan.activity.screenTips;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.inappmessage.InAppMessageViewUtils;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activity.screenTips.pojos.ScreenTipGroup;
import com.quadavan.activity.screenTips.views.ScreenTipDialog;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.core.util.JsonParser;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NonRepeatingRandom;
import com.quadavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTipsView extends View {
    /**
     * Source of the tip group and of the campaign and activity ids used in events and database
     * updates.
     */
    private ActivityData activity = null;
    private SurveyNavigationListener survey = null;
    private InboxDatabaseOperations database = null;
    /**
     * Tag from the last createTipView call; launchActivity reuses it when the activity is
     * requested again.
     */
    private String activityTag = "";

    public ScreenTipsView(Context context, ActivityData activity, SurveyNavigationListener survey) {
        super(context);
        this.activity = activity;
        this.survey = survey;
        this.database = new InboxDatabaseOperations(context);
    }

    public ScreenTipDialog createTipView(String activityTagFromScreen) {
        boolean allTaken = false;
        ScreenTip currentTip = null;
        ScreenTipDialog tipDialog = new ScreenTipDialog(getContext(), survey, activity);

        // Three selection paths: tag type 1 defers to createTipViewByTag; tip type 0 takes the
        // first untaken tip; any other tip type draws one random index.
        ScreenTipGroup groupData = activity.getScreenTipsData();
        this.activityTag = activityTagFromScreen;
        if (groupData != null) {
            ArrayList<ScreenTip> screenTips = groupData.getTips();
            if (groupData.getTagType() == 1) {
                tipDialog = createTipViewByTag(activityTagFromScreen, groupData);
            } else {
                if (groupData.getTipType() == 0) {
                    // first untaken tip in list order
                    allTaken = true;
                    for (int i = 0; i < screenTips.size(); i++) {
                        currentTip = screenTips.get(i);
                        if (currentTip.getTaken() == 0) {
                            tipDialog = buildTipView(currentTip);
                            allTaken = false;
                            break;
                        }
                    }
                } else {
                    // Only one draw is made: if the drawn tip is already taken, nothing is shown
                    // even when other tips are untaken.
                    currentTip = screenTips.get(NonRepeatingRandom.nextRandomIndex(screenTips.size()));
                    if (currentTip.getTaken() == 0) {
                        tipDialog = buildTipView(currentTip);
                    } else {
                        allTaken = true;
                    }
                }
                // A tip was chosen; currentTip is set on both paths whenever allTaken is false
                // here.
                if (!allTaken) {
                    ScreenTipEvents.sendRequestedEvent(ScreenTipEvents.buildEventParams(currentTip, activity));
                    ScreenTipEvents.sendTakenEvent(ScreenTipEvents.buildEventParams(currentTip, activity));
                }
            }
        }
        return tipDialog;
    }

    /**
     * Requests the screen tip activity again for the given tag; the callback ignores every result,
     * and nothing happens if no instance exists.
     */
    private void launchActivity(Context context, String sscreenTags) {
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null) {
            quadaVan.getActivity(context, BKActivityTypes.ACTIVITY_SCREEN_TIPS, sscreenTags, new BKActivityCallback() {
                @Override
                public void onActivityCreated(BKActivityTypes bkActivityTypes) {

                }

                @Override
                public void onActivityError(int i) {

                }

                @Override
                public void quadaVanActivityPerformedActionWithParams(BKActivityTypes bkActivityTypes, Map<String, Object> map) {

                }

                @Override
                public void onActivityDestroyed(BKActivityTypes bkActivityTypes) {

                }
            });
        }
    }

    private ScreenTipDialog buildTipView(ScreenTip tip) {
        ScreenTipDialog dialog = new ScreenTipDialog(getContext(), survey, activity);
        // Exit mode, seconds and tip id configure closing; touch outside does not dismiss, and
        // margins are 20 on both axes.
        dialog.setContent(buildLayout(tip), tip).setCloseTip(tip.getModeOfExit(), tip.getSeconds(), tip.getTipId())
                .setAlpha2(tip.getOpacity()).setTipColor(tip.getBackgroundColor(), tip.getRoundedCorner()).setTouchToDismiss(false).setMargins(20, 20);
        // Animation 0, 1 and 2 select alpha, jelly and scale; show lasts 900, 1500 or 300 and hide
        // 350, 350 or 150. Any other value sets no animation.
        switch (tip.getAnimation()) {
            case 0:
                dialog.setShowAnimation(0, 900, "alpha", new float[]{-600, 100, 10}).setHideAnimation(0, "alpha", 350, new float[]{0, 0});
                break;
            case 1:
                dialog.setShowAnimation(0, 1500, "jelly", new float[]{0, 0}).setHideAnimation(0, "jelly", 350, new float[]{0, 0});
                break;
            case 2:
                dialog.setShowAnimation(0, 300, "scale", new float[]{0, 0}).setHideAnimation(0, "scale", 150, new float[]{0, 0});
                break;
        }
        return dialog;
    }


    private RelativeLayout buildLayout(ScreenTip tip) {
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setId(R.id.SCREEN_TIP_MAIN_LAYOUT_ID);
        // The rule is added after setLayoutParams, but to the same params object, so it still
        // applies.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.SCREEN_TIP_CLOSE_ID);
        TextView textDesc = new TextView(getContext());
        textDesc.setId(R.id.SCREEN_TIP_TEXT_VIEW_ID);
        // Text width is 82% of screen width via computeTipSize; height wraps the text.
        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(
                ScreenTipEvents.computeTipSize(
                        true,
                        getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        textDesc.setText(tip.getDescription());
        textDesc.setLayoutParams(descLayoutParams);
        InAppMessageViewUtils.setGravityFromAlignment(tip.getAlignment(), textDesc);
        InAppMessageViewUtils.applyTextStyles(tip.getTextStyles(), textDesc, tip.getDescription());
        textDesc.setTextSize(tip.getFontSize());
        // Color only when a value is given; Color.parseColor throws IllegalArgumentException on an
        // unparseable string.
        if (StringUtils.isNotEmpty(tip.getTextColor())) {
            textDesc.setTextColor(Color.parseColor(tip.getTextColor()));
        }
        textDesc.setTextSize(tip.getFontSize());
        mainLayout.addView(textDesc);
        // Exit mode 0 is the only mode that adds a close button.
        if (tip.getModeOfExit() == 0) {
            mainLayout.addView(createCloseButton());
        }
        return mainLayout;

    }


    /**
     * With an empty tag, one random pick is made among untaken tips only. With a tag, the first
     * untaken tip whose tags contain it is used. Example: tips A (taken) and B (untaken, tags
     * ["home"]) with tag "home" select B. With tag "cart", no tip matches, currentTip stays null,
     * no events are sent, and the bare dialog is returned.
     */
    public ScreenTipDialog createTipViewByTag(String screenTagInApp, ScreenTipGroup groupData) {
        boolean allTaken = false;
        ScreenTip currentTip = null;
        ScreenTipDialog tipDialog = new ScreenTipDialog(getContext(), survey, activity);
        if (groupData != null) {
            ArrayList<ScreenTip> screenTips = groupData.getTips();
            if (TextUtils.isEmpty(screenTagInApp)) {
                List<ScreenTip> listOfRandomScreenTips = new ArrayList<ScreenTip>();
                for (ScreenTip screenTip : screenTips) {
                    if (screenTip.getTaken() == 0) {
                        listOfRandomScreenTips.add(screenTip);
                    }
                }
                currentTip = listOfRandomScreenTips.isEmpty() ? null : listOfRandomScreenTips.get(NonRepeatingRandom.nextRandomIndex(listOfRandomScreenTips.size()));
                if (currentTip != null && currentTip.getTaken() == 0) {
                    tipDialog = buildTipView(currentTip);
                } else {
                    allTaken = true;
                }
            } else {
                // check whether all tips are taken
                allTaken = true;
                for (int i = 0; i < screenTips.size(); i++) {
                    // Stays true only if every tip has taken == 1; an empty list also leaves it
                    // true.
                    allTaken &= screenTips.get(i).getTaken() == 1;
                }
                if (!allTaken) {
                    for (int i = 0; i < screenTips.size(); i++) {
                        ScreenTip tip = screenTips.get(i);
                        if (tip.getTags().contains(screenTagInApp) && tip.getTaken() == 0) {
                            currentTip = tip;
                            tipDialog = buildTipView(currentTip);
                            break;
                        }
                    }
                }
            }
            // Needs the null check because a non-empty tag may match no untaken tip while allTaken
            // is false.
            if (!allTaken && currentTip != null) {
                ScreenTipEvents.sendRequestedEvent(ScreenTipEvents.buildEventParams(currentTip, activity));
                ScreenTipEvents.sendTakenEvent(ScreenTipEvents.buildEventParams(currentTip, activity));
            }
        }
        return tipDialog;
    }

    /**
     * Mutates the passed JSONObject in place, setting isTaken to 0 on every element of
     * "screentips", so the caller can serialize it afterwards. On a JSONException, the tips
     * already processed stay reset and the error is only logged.
     */
    private void resetTakenFlags(JSONObject activityData) {
        try {
            JSONArray tipsArr = activityData.getJSONArray("screentips");
            if (tipsArr != null) {
                JSONObject tipObj;
                for (int i = 0; i < tipsArr.length(); i++) {
                    tipObj = tipsArr.getJSONObject(i);
                    tipObj.put("isTaken", 0);
                    tipsArr.put(i, tipObj);
                }
            }
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }
    }

    private ImageButton createCloseButton() {
        ImageButton close = new ImageButton(getContext());
        // Fixed 30×30 px button pinned to the parent's right edge, left of the text view; it is
        // not clickable itself.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(30, 30);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.SCREEN_TIP_TEXT_VIEW_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setPadding(5, 0, 5, 0);
        close.setId(R.id.SCREEN_TIP_CLOSE_ID);
        close.setLayoutParams(layoutParams);
        close.setImageResource(R.drawable.x);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setClickable(false);
        return close;
    }

    /**
     * Handles database replies by message id. Replies to the update issued here come back on this
     * same callback under 33111.
     */
    ResultCallback dbCallback = new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> result, byte resultStatus, int messageId) {
            switch (messageId) {
                case 31111:
                    for (ContentValues data : result) {
                        // Only rows with repeat count above 1 or -1 get their taken flags reset; a
                        // count of 0 or 1 leaves the row alone.
                        int repeatCount = data.getAsInteger("RepeatCount");
                        if (repeatCount > 1 || repeatCount == -1) {
                            JSONObject activityData = JsonParser.parse(data.getAsString("ActivityData"));
                            BKUtilLogger.showDebugLog("bk_test", "Stip activity data:" + activityData);
                            resetTakenFlags(activityData);
                            BKUtilLogger.showDebugLog("bk_test", "Stip updated data:" + activityData);
                            String activityDataStr = "";
                            if (activityData != null) {
                                activityDataStr = activityData.toString();
                            }
                            String regionId = QuadaVanCore.getInstance().userId;
                            // The user id is passed as regionId; 33111 tags the reply so it
                            // reaches the logging branch below.
                            database.updateActivityData(activity.getCampaignId(), activity.getActivityId(), activityDataStr, regionId, 33111, dbCallback);
                            // Requests the activity once per qualifying row, reusing the tag from
                            // the last createTipView call.
                            launchActivity(getContext(), activityTag);
                        }
                    }
                    break;
                // response to the update request issued above
                case 33111:
                    BKUtilLogger.showDebugLog("bk_test", "ScreenTip Act updated data response:" + resultStatus);
                    break;
            }
        }
    };
}

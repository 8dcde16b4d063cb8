/*
 * Badge message view built on the in-app message frame. Button clicks reach handleAction, which
 * hands them to an inner handler. The handler reports a responded event, except for share actions.
 * It then updates the badge's status through BadgeStatusManager according to the button type, and
 * finally runs the element's redirect through InAppMessageActionHandler. The badge info is taken
 * from the activity data at construction and used by every step.
 */
package com.quadavan.activity.badges;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Button;

import com.quadavan.QuadaVanCore;
import com.quadavan.BKProperties;
import com.quadavan.activity.inappmessage.InAppMessageActionHandler;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activity.inappmessage.views.InAppMessageFrame;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.utils.BKUtilLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BadgeResponseView extends InAppMessageFrame {

    private ResponseHandler responseHandler = null;
    private SurveyNavigationListener surveyListener = null;
    private BadgeInfo badgeInfo = null;

    /**
     * Sets up only the base frame; the handler, listener and badge info fields are assigned by the
     * other constructor.
     */
    public BadgeResponseView(Context context) {
        super(context);
    }

    public BadgeResponseView(@NonNull Context context, ActivityData activityData,
                             SurveyNavigationListener surveyNavigationListener) {
        super(context, activityData, surveyNavigationListener);
        responseHandler = new ResponseHandler(BadgeResponseView.this);
        this.surveyListener = surveyNavigationListener;
        this.badgeInfo = activityData.getBadgesData();
    }

    @Override
    protected void handleAction(SectionElement sectionElement, Button clickedButton) {
        this.responseHandler
                .performAction(sectionElement, getContext(), badgeInfo, surveyListener);
    }

    /**
     * Sends an ACTIVITY event with subtype ACTIVITY_RESPONDED that identifies the pressed element,
     * the badge message and its campaign. The final false is passed to createNamelessEvent as is.
     * The event and an info log are its only effects.
     */
    private void getElementText(SectionElement sectionElement, BadgeInfo badgeInfo) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("campaignId", badgeInfo.getMessage().getCampaignId());
        data.put("activityId", badgeInfo.getMessage().getId());
        data.put("elementId", sectionElement.getElementId());
        // The element's action type goes under "reT", the same key the share screen uses in its
        // own event.
        data.put("reT", sectionElement.getActionType());
        data.put("activityType", BKActivityTypes.ACTIVITY_BADGES.getValue());
        data.put("allUsers", badgeInfo.getMessage().getAllUsersFlag());
        // The locale code is sent only on badge events; BKIAMShareActivity adds it for badge
        // shares as well.
        data.put("localeCode", badgeInfo.getLocaleCode());
        QuadaVanCore
                .createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(),
                        data, false);
        BKUtilLogger.showInfoLog("bk_test", "create event Badge responded:" + data.toString());
    }

    /**
     * A non-static inner class, so besides viewRef it keeps an implicit reference to the outer
     * view, through which it calls getElementText.
     */
    private class ResponseHandler {

        private WeakReference<BadgeResponseView> viewRef = null;

        public ResponseHandler(BadgeResponseView view) {
            viewRef = new WeakReference<>(view);
        }

        public void performAction(SectionElement element, Context context, BadgeInfo badgeInfo,
                                  SurveyNavigationListener listener) {

            // share actions are reported by the share screen itself
            if (element.getActionType() != 7) {
                getElementText(element, badgeInfo);
            } else {
                // Action type 7 is the share redirect; BKIAMShareActivity logs its own event once
                // a target is picked or the sheet is backed out of.
                BKUtilLogger.showInfoLog("bk_test", "Badge action type share");
            }

            // Button types 1 and 2 differ only in the boolean passed to checkActivityRepeats. Type
            // 3 calls updateActivityStatus instead. Any other value behaves like type 1.
            switch (element.getButtonType()) {
                case 1:
                    new BadgeStatusManager(context)
                            .checkActivityRepeats(badgeInfo.getMessage().getId(),
                                    badgeInfo.getMessage().getCampaignId(), false);
                    break;
                case 2:
                    new BadgeStatusManager(context)
                            .checkActivityRepeats(badgeInfo.getMessage().getId(),
                                    badgeInfo.getMessage().getCampaignId(), true);
                    break;
                case 3:
                    new BadgeStatusManager(context)
                            .updateActivityStatus(badgeInfo.getMessage().getId(),
                                    badgeInfo.getMessage().getCampaignId());
                    break;
                default:
                    new BadgeStatusManager(context).checkActivityRepeats(badgeInfo.getMessage().getId(),
                            badgeInfo.getMessage().getCampaignId(), false);
                    break;
            }

            // The redirect runs last, so the event and the status update are already recorded
            // before any new screen starts.
            InAppMessageActionHandler actionHandler =
                    new InAppMessageActionHandler(context, element, listener, badgeInfo);
            actionHandler.performAction(element.getActionType(), trackingId,
                    BKActivityTypes.ACTIVITY_BADGES.getValue());

        }
    }

}

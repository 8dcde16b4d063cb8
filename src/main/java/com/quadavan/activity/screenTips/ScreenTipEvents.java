/*
 * Builds the parameter maps for screen tip events and sends the requested, taken and responded
 * activity events, plus the display-based tip size. The id returned when a taken event is sent is
 * kept in a static field shared by all callers, so sendPendingTakenEvent closes whichever taken
 * event was sent most recently. It must follow sendTakenEvent; before that, the field still holds
 * its initial value.
 */
package com.quadavan.activity.screenTips;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityEvents;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class ScreenTipEvents {
    /**
     * Event id returned by the last sendTakenEvent call, later passed to closeActivityEvent; each
     * new taken event overwrites it.
     */
    static String pendingActivityId = "";

    /**
     * Sends a nameless responded event with no tip id, unlike buildEventParams, and logs the id
     * returned by createNamelessEvent together with the params.
     */
    public static void logActivityResponded(String campaignId, String activityId, int allUsers) {
        QuadaVan.getBKInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("campaignId", campaignId);
        params.put("activityId", activityId);
        params.put("activityType", BKActivityTypes.ACTIVITY_SCREEN_TIPS.getValue());
        params.put("allUsers", allUsers);
        BKUtilLogger.showDebugLog("bk_test", "id:" + QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(), params, false) + params);

    }

    /**
     * Fresh map per call, so the requested and taken events each get their own copy.
     */
    public static HashMap<String, Object> buildEventParams(ScreenTip tip, ActivityData data) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("campaignId", data.getCampaignId());
        params.put("activityId", data.getActivityId());
        params.put("activityType", BKActivityTypes.ACTIVITY_SCREEN_TIPS.getValue());
        params.put("tipId", tip.getTipId());
        params.put("allUsers", data.getAllUsersFlag());
        return params;
    }

    public static void sendRequestedEvent(HashMap<String, Object> params) {
        ActivityEvents.createActivityEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), params, false);
    }

    public static void sendTakenEvent(HashMap<String, Object> params) {
        // The true flag appears to open an event whose id is kept here until sendPendingTakenEvent
        // closes it.
        pendingActivityId = ActivityEvents.createActivityEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), params, true);
    }

    public static void sendPendingTakenEvent() {
        ActivityEvents.closeActivityEvent(pendingActivityId);
    }

    /**
     * Returns 82% of screen width or 35% of screen height in pixels, cut off by the int cast: a
     * 1080 px wide screen gives (int) 885.6 = 885. If no WindowManager is returned, the metrics
     * are never filled and the result is 0.
     */
    public static int computeTipSize(boolean width, Context context) {
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowmanager != null) {
            windowmanager.getDefaultDisplay().getMetrics(metrics);
        }
        if (width) {
            return (int) (metrics.widthPixels * 0.82);
        } else {
            return (int) (metrics.heightPixels * 0.35);
        }
    }

}

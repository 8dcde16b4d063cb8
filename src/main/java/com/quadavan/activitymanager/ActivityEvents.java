/*
 * Static helpers that report activity events to the SDK core. createActivityEvent records a
 * BK_EVENT_ACTIVITY event with the given subtype and parameters and returns its id. Both methods
 * do nothing when QuadaVan has no instance, and the returned id is then null.
 */
package com.quadavan.activitymanager;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class ActivityEvents {
    public static String createActivityEvent(int sequence, HashMap<String, Object> paramsMap, boolean cascade) {
        String eventId = null;
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null) {
            BKUtilLogger.showInfoLog("bk_test", "create event with subtype:" + (sequence) + paramsMap);
            eventId = QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, sequence, paramsMap, cascade);

        }
        return eventId;
    }

    public static void closeActivityEvent(String eventId) {
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null) {
            quadaVan.closeEvent(eventId);
        }
    }
}

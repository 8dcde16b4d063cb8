/*
 * Builds and records tutorial analytics events: logSkip for a skipped or force-closed tutorial and
 * logSubmit for a finished one. Both copy the same tutorial progress fields into a parameter map
 * and pass it to QuadaVanCore.createNamelessEvent under the activity event type, with a skipped or
 * responded subtype. The returned event string and the map are then logged.
 */
package com.quadavan.activity.tutorials;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class TutorialEvents {

    /**
     * Same as the two-argument form with forceExit false, so the event carries no forceExit key.
     */
    public static void logSkip(TutorialConfig tutorial) {
        logSkip(tutorial, false);
    }

    public static void logSkip(TutorialConfig tutorial, boolean forceExit) {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("activityId", tutorial.getId());
        eventParams.put("activityType", BKActivityTypes.ACTIVITY_TUTORIAL.getValue());
        eventParams.put("campaignId", tutorial.getCampaignId());
        // In these files, displayMode holds the page last selected and displayCount the highest
        // page index reached; the swipe view's page listener writes both.
        eventParams.put("skipedIndex", tutorial.getDisplayMode());
        eventParams.put("maxSlideIndex", tutorial.getDisplayCount());
        eventParams.put("totalScreenCount", tutorial.getTutorialUnits().size());
        eventParams.put("allUsers", tutorial.getAllUsersFlag());
        // The key is added only when true, so a normal skip omits it rather than sending false.
        if(forceExit){
            eventParams.put("forceExit", true);
        }
        String event = QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY,
                BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue(), eventParams, false);
        BKUtilLogger.showInfoLog("bk_test", "Creating tutorial skip event: " + event + eventParams);

    }

    public static void logSubmit(TutorialConfig tutorial, String unitId) {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("activityId", tutorial.getId());
        eventParams.put("activityType", BKActivityTypes.ACTIVITY_TUTORIAL.getValue());
        eventParams.put("campaignId", tutorial.getCampaignId());
        eventParams.put("skipedIndex", tutorial.getDisplayMode());
        eventParams.put("maxSlideIndex", tutorial.getDisplayCount());
        eventParams.put("totalScreenCount", tutorial.getTutorialUnits().size());
        // Callers in these files pass an empty string here.
        eventParams.put("elementId", unitId);
        eventParams.put("allUsers", tutorial.getAllUsersFlag());

        String event = QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY,
                BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(), eventParams, false);
        BKUtilLogger.showDebugLog("bk_test", "Creating tutorial submit event: " + event + eventParams);

    }
}

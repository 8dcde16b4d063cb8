/*
 * Turns one activity JSON string into an ActivityData object. It reads the numeric activityType,
 * maps it to a BKActivityTypes constant by position, and hands the whole string to the parser or
 * request builder for that type. Out-of-range or unlisted types yield null instead of an object.
 */
package com.quadavan.activitymanager;

import com.quadavan.activity.tutorials.TutorialParser;
import com.quadavan.apirequests.AdRequest;
import com.quadavan.apirequests.BadgesRequest;
import com.quadavan.apirequests.InAppMessageRequest;
import com.quadavan.apirequests.OpinionPollRequest;
import com.quadavan.apirequests.RatingsRequest;
import com.quadavan.apirequests.ScreenTipsRequest;
import com.quadavan.apirequests.SurveyJsonConverter;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class ActivityResponseParser is used for parsing the activity response according to its type.
 */
public class ActivityResponseParser
{
    /**
     * parseActivity is used for parsing the activity json and returns the ActivityData object
     *
     * @param json
     *            the json string
     * @return ActivityData
     * @throws JSONException
     */
    public static ActivityData parseActivity(String json) throws JSONException
    {
        ActivityData activityData = null;
        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when the activityType key is absent.
        String type = jsonObject.getString("activityType");
        BKUtilLogger.showDebugLog("bk_test", " activity response for parsing= " + json);
        // parseInt throws NumberFormatException for a non-numeric value such as "survey"; it is
        // not caught here and is not a JSONException.
        int integerType = Integer.parseInt(type);
        // Guards the ordinal lookup below. With, say, eleven enum constants, a type of 11 or -1
        // returns null instead of throwing ArrayIndexOutOfBoundsException.
        if (integerType < 0 || integerType >= BKActivityTypes.values().length)
        {
            return null;
        }
        // The numeric code is an enum ordinal, so the declaration order of BKActivityTypes defines
        // the codes; reordering or inserting constants there changes which parser runs for a given
        // number.
        switch (BKActivityTypes.values()[integerType])
        {
            case ACTIVITY_SURVEY:
                SurveyJsonConverter surveyConverter = new SurveyJsonConverter(json);
                activityData = surveyConverter.parseSurvey();
                break;
            case ACTIVITY_RATINGS:
                RatingsRequest ratingsRequest = new RatingsRequest(json);
                activityData = ratingsRequest.buildActivity();
                break;
            case ACTIVITY_OPINION_POLL:
                OpinionPollRequest oRequest = new OpinionPollRequest(json);
                activityData = oRequest.buildActivity();
                break;
            case ACTIVITY_IN_APP_MESSAGE:
                InAppMessageRequest m = new InAppMessageRequest(json);
                activityData = m.buildActivity();
                break;
            case ACTIVITY_BADGES:
                BadgesRequest br = new BadgesRequest(json);
                activityData = br.buildActivity();
                break;
            case ACTIVITY_TUTORIAL:
                TutorialParser tutorialParser = new TutorialParser(json);
                activityData = tutorialParser.parseTutorial();
                break;
            case ACTIVITY_SCREEN_TIPS:
                ScreenTipsRequest str = new ScreenTipsRequest(json);
                activityData = str.buildActivity();
                break;
            // All three ad variants are built by the same AdRequest from the unchanged JSON
            // string.
            case ACTIVITY_BANNER_AD:
            case ACTIVITY_CUSTOM_AD:
            case ACTIVITY_FULLSCREEN_AD:
                AdRequest adRequest = new AdRequest(json);
                activityData = adRequest.buildActivity();
                break;
            // Reached by any enum constant not listed above, which then also yields null.
            default:
                activityData = null;
                break;
        }
        return activityData;
    }

}

/*
 * Turns stored event rows into the JSON array the dispatcher posts. Each row's stored JSON text
 * becomes the base object, and app, SDK, device and event fields from the row are added on top.
 * The end time is adjusted so it never precedes the start time and, for completed sessions, never
 * exceeds start plus the dispatch interval.
 */
package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.apirequests.ApiConstants;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventJsonBuilder implements SchemaDefinitions
{
    private ArrayList<ContentValues> events = null;

    /*
    * Dispatch interval; a completed session's end time is capped at its start time plus this value.
    * */
    private long dispatchTimeout;

    private String appVersion;

    private String buildVersion;

    public EventJsonBuilder(Context context, ArrayList<ContentValues> events)
    {
        this.events = events;
        AppPreferences pref = AppPreferences.getInstance(context);
        // 60000 when the preference is unset, in the same units as the stored times it is added
        // to.
        dispatchTimeout = pref.getLong("Dispatch_Event_Time", 60000L);
        try
        {
            // On NameNotFoundException both versions stay null.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            buildVersion = String.valueOf(context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0).versionCode);

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public JSONArray toJsonArray()
    {
        JSONArray eventsJson = new JSONArray();

        for (int index = 0; index < events.size(); ++index)
        {
            ContentValues cv = events.get(index);

            // The String column holds the event's own JSON text; empty or missing text gives an
            // empty object.
            String eventJsonStr = cv.getAsString("String");

            JSONObject eventObj = null;

            try
            {
                if (TextUtils.isEmpty(eventJsonStr))
                {
                    eventObj = new JSONObject();
                }
                else
                {
                    eventObj = new JSONObject(eventJsonStr);
                }
                // A row whose text is not valid JSON throws before being added, so it is left out
                // of the array rather than failing the batch.
                eventObj = fillEventJson(eventObj, cv);
                eventsJson.put(eventObj);
            }
            catch (JSONException ex)
            {
                BKUtilLogger.showErrorLog("bk_test","Exception",ex);
            }

        }

        return eventsJson;
    }

    private JSONObject fillEventJson(JSONObject eventJson, ContentValues cv)
    {
        // Any parsing failure below is caught at the end, keeping the fields already put and
        // returning the object as it stands.
        try
        {
            eventJson.put("appVersion", appVersion);
            eventJson.put("sdkVersion", ApiConstants.SDK_VERSION);
            eventJson.put("buildVersion", buildVersion);

            eventJson.put("platform", DeviceInfo.platform);
            eventJson.put("version",DeviceInfo.getSdkVersion());
            eventJson.put("eventId", cv.getAsString("EventID"));
            eventJson.put("sessionId", cv.getAsString("SessionID"));
            eventJson.put("subEvent", Integer.parseInt(cv.getAsString("EventSubType")));
            eventJson.put("event", Integer.parseInt(cv.getAsString("EventType")));
            eventJson.put("startTime", Double.parseDouble(cv.getAsString("StartTime")));
            // Raw offset of the default time zone in milliseconds, without daylight saving.
            eventJson.put("tzoffset", TimeZone.getDefault().getRawOffset());
            eventJson.put("eventName", cv.getAsString("EventName"));
            long startTime = Long.parseLong(cv.getAsString("StartTime"));
            long  endTime;
            // An empty EndTime means the event was never closed, so the start time is used
            // instead.
            if(cv.getAsString("EndTime").equals("")){
                BKUtilLogger.showInfoLog("bk_test", "AL module end time == start time ");
                endTime=Long.parseLong(cv.getAsString("StartTime"));
            }else{
                endTime = Long.parseLong(cv.getAsString("EndTime"));
            }
            // An end before the start is clamped to the start, e.g. start 5000 and end 4000 send
            // 5000.
            if(cv.getAsString("EndTime").length()<0 || endTime<startTime){
                eventJson.put("endTime",startTime);
            }else{
                eventJson.put("endTime", endTime);
            }
            // For completed sessions the endTime put above is replaced. A stored end more than
            // dispatchTimeout after the start is cut to start plus dispatchTimeout, e.g. start
            // 1000, end 100000 and interval 60000 send 61000. An empty EndTime sends the start
            // time.
            if(cv.getAsInteger("EventSubType") == BKProperties.BKEventSubType.BK_EVENT_SESSION_COMPLETED.getValue()){
                long eventDispatchTime=endTime;
                if(!cv.getAsString("EndTime").equals("")) {
                    if(cv.getAsString("EndTime").length()> 0) {
                        eventDispatchTime=Long.parseLong(cv.getAsString("EndTime"));
                        if(eventDispatchTime-startTime > dispatchTimeout) {
                            // cap the session duration at the dispatch interval
                            eventDispatchTime = dispatchTimeout + startTime;
                        }
                    }
                }
                eventJson.put("endTime",  eventDispatchTime);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return eventJson;
    }
}

/*
 * Fills in missing end times for events of past sessions before an upload. start reads the
 * distinct session IDs, keeps those other than the current session in the sessionIds queue, then
 * handles one session at a time. For each session it reads rows to compute an end time, reads the
 * unfinished events, and writes that end time to those with an empty EndTime. Every database
 * result returns to sessionUpdateListener keyed by tag, and maxEndTime carries the computed value
 * from tag 2 to tag 3. When the queue empties, endTimeCallback is told.
 */
package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.apirequests.BaseRequestBuilder;
import com.quadavan.callback.BKUpdateEndTimeCallback;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.AnalyticsDbOperations;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;

public class SessionEndTimeUpdater extends BaseRequestBuilder implements SchemaDefinitions
{

    /**
     * Queue of session IDs still to process. The head is the session in progress and is removed
     * once, after its update or when it has nothing to update.
     */
    private ArrayList<String> sessionIds;
    private AppPreferences preferences = null;
    private AnalyticsDbOperations dbOperations = null;
    private BKUpdateEndTimeCallback endTimeCallback;

    public SessionEndTimeUpdater(Context context, AnalyticsDbOperations dbOperations, BKUpdateEndTimeCallback
            endTimeCallback)
    {
        super(context);
        this.dbOperations = dbOperations;
        this.endTimeCallback = endTimeCallback;
        sessionIds = new ArrayList<>();
        preferences = AppPreferences.getInstance(context);
    }

    private void loadSessionStartTimes(String sessionId)
    {
        // The result arrives as tag 2 and feeds computeSessionEndTime.
        dbOperations.selectSubType102Events(2, sessionUpdateListener, sessionId);
    }

    private void loadSessionEvents(String sessionId)
    {
        // The result arrives as tag 3 and is passed to updateEventEndTimes.
        dbOperations.selectUnfinishedSessionEvents(3, sessionUpdateListener, sessionId);
    }

    //End time for a session is the latest start time of a session completed event (or else the latest
    // start time of any event) plus the dispatch interval.
    private long computeSessionEndTime(ArrayList<ContentValues> sessionEvents)
    {
        long endTime = 0;

        long maxEventStartTime = 0;
        long maxSessionCompletedStartTime = 0;

        // Returns 0 for null input or for the current session; the first row's SessionID stands
        // for the whole list. Example: a completed event at 5000 and another event at 8000 with
        // interval 60000 give 65000, because a completed event takes precedence over later events.
        if (sessionEvents != null && !sessionEvents.get(0).get("SessionID").equals(getCurrentSessionId()))
        {
            for (int index = 0; index < sessionEvents.size(); ++index)
            {
                ContentValues sessionEvent = sessionEvents.get(index);

                Long startTime = sessionEvent.getAsLong("StartTime");
                int eventStatus = sessionEvent.getAsInteger("EventSubType");
                if(eventStatus == BKProperties.BKEventSubType.BK_EVENT_SESSION_COMPLETED.getValue()){
                    if (startTime > maxSessionCompletedStartTime)
                    {
                        maxSessionCompletedStartTime = startTime;
                    }
                }
                if (startTime > maxEventStartTime ) {
                        maxEventStartTime=startTime;
                }

            }

            long dispatchEventTime = preferences.getLong("Dispatch_Event_Time", 60000L);

            // When no start time is positive, the result stays 0.
            if (maxSessionCompletedStartTime > 0)
            {
                endTime = maxSessionCompletedStartTime + dispatchEventTime;
            }
            else if(maxEventStartTime > 0)
            {
                endTime = maxEventStartTime + dispatchEventTime;
            }
            else
            {
                BKUtilLogger.showErrorLog("bk_test","there are no max time to update event end time :-(");
            }

        }

        return endTime;
    }



    /**
     * Collects the IDs of rows whose EndTime is empty as a quoted, comma-joined list and writes
     * maxTime to them in one update scoped to the first row's session, answered as tag 1. The
     * value written is whatever tag 2 computed, 0 included.
     */
    private void updateEventEndTimes(ArrayList<ContentValues> sessionEventsList,long maxTime)
    {
        String eventID="";
        String updatesQuery = "";
        ContentValues queryArgs = new ContentValues();
        if(sessionEventsList!=null){
            String[] eventIds=new String[sessionEventsList.size()];
            for (int i = 0; i < sessionEventsList.size(); i++) {
                if (sessionEventsList.get(i).get("EndTime").toString().equals("")) {
                    eventIds[i] = "\"" + sessionEventsList.get(i).get("EventID").toString() + "\"";
                    eventID = TextUtils.join(",", eventIds);
                }
                BKUtilLogger.showInfoLog("bk_test", " session updater sessionIds ==" + sessionEventsList.get(i).get("SessionID"));

            }
            queryArgs.put("EndTime", maxTime);
        }


        if(eventID.length()>0){
            // The IDs are already quoted, e.g. SessionID='s1' AND EventID IN ("a","b").
            updatesQuery =  "SessionID='"+sessionEventsList.get(0).get("SessionID")+ "' AND EventID IN ("+eventID+")";

            dbOperations.updateEventsWhere(updatesQuery, 1,sessionUpdateListener, queryArgs);
        }else {
            // Nothing to update: the finished session is dropped here, since no tag 1 result will
            // arrive to do it, then the next one starts or completion is reported.
            sessionIds.remove(0);
            if (sessionIds.size() > 0)
            {
                loadSessionStartTimes(sessionIds.get(0));
            }
            else
            {
                    endTimeCallback.onEndTimeUpdatedForAllEvents();
            }
        }

    }

    /**
     * Each database call is issued from the previous result, so one session's steps run in order:
     * 2, 3, then 1 if anything needs updating.
     */
    private ResultCallback sessionUpdateListener = new ResultCallback()
    {

        @Override
        public void onResult(ArrayList<ContentValues> output, byte responseCode, int tag)
        {
            switch (tag)
            {
                // session ids loaded
                case 4:
                {
                    if (output != null && output.size() > 0)
                    {
                        for (int index = 0; index < output.size(); index++)
                        {
                            // The current session is excluded, so its open events keep an empty
                            // EndTime.
                            if(!output.get(index).get("SessionID").toString().equals(getCurrentSessionId())){
                                sessionIds.add(output.get(index).get("SessionID").toString());
                            }
                        }
                    }
                    BKUtilLogger.showDebugLog("bk_test", " session updater sessionIds size==" + sessionIds.size());
                    if (sessionIds.size() > 0)
                    {
                        loadSessionStartTimes(sessionIds.get(0));
                    }

                    else{
                        endTimeCallback.onEndTimeUpdatedForAllEvents();
                    }
                    break;
                }
                // end times of the current session updated
                case 1:
                {
                    BKUtilLogger.showInfoLog("bk_test", " session updater update response==" + responseCode);
                    // The update counts as finished whatever responseCode reports; the head
                    // session is dropped and the next one starts.
                    sessionIds.remove(0);
                    if (sessionIds.size() > 0)
                    {
                        loadSessionStartTimes(sessionIds.get(0));
                    }
                    else
                    {
                        endTimeCallback.onEndTimeUpdatedForAllEvents();
                    }
                    break;
                }

                // session events loaded for computing the end time
                case 2:
                {
                    // Stored in the field so the tag 3 step, which receives only the event rows,
                    // can use it.
                    maxEndTime = computeSessionEndTime(output);
                    loadSessionEvents(sessionIds.get(0));

                    break;

                }


                // session events loaded for updating their end time
                case 3:
                {
                    updateEventEndTimes(output,maxEndTime);
                    break;
                }

            }
        }
    };
    /**
     * Computed end time of the session at the head of sessionIds, overwritten for each session.
     */
    private long maxEndTime=0;

    private void loadSessionIds()
    {
        dbOperations.selectDistinctSessionIds(4, sessionUpdateListener);
    }

    /**
     * Begins the chain. Call it once per instance, because sessionIds is not reset and a second
     * call would queue the sessions again.
     */
    public void start()
    {
             loadSessionIds();
    }

}

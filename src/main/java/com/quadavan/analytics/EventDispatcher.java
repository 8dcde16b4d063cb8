/*
 * Uploads stored analytics events to the server in batches of 20 and deletes each batch locally
 * once the server accepts it. Every step is an asynchronous database call whose result returns to
 * the dbCallback switch, keyed by request code, which issues the next call. A dispatch is
 * therefore a chain: count, select, post and mark as syncing, delete, then count again. A regular
 * dispatch starts from startEndTimeUpdate or getSessionsAndUpload, and dispatchAll runs the
 * dispatch-all chain. The shared QuadaVanCore configLoaded flag tells the two chains apart and is
 * cleared when dispatch-all ends.
 */
package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.QuadaVanCore;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKUpdateEndTimeCallback;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.AnalyticsDbOperations;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils2;

import java.util.ArrayList;

import org.json.JSONArray;

public class EventDispatcher implements SchemaDefinitions
{

    private Context context = null;
    private AnalyticsDbOperations dbOperations = null;
    /**
     * Called on most stop paths without a null check: empty queue, failed upload or network not
     * allowed. It must be supplied.
     */
    private DispatchCompleteCallback completionListener = null;
    /**
     * Reports the end of a dispatch-all run: true when the queue drained, false on upload failure
     * or blocked network. It stays null when none is given.
     */
    private BKDispatchCallback dispatchCallback = null;


    public EventDispatcher(Context context, AnalyticsDbOperations dbOperations, DispatchCompleteCallback
            callback,BKDispatchCallback dispatchCallback)
    {
        this.dbOperations = dbOperations;
        this.context = context;
        this.completionListener = callback;
        if(dispatchCallback != null){
            this.dispatchCallback = dispatchCallback;
        }
    }

    /**
     * Builds the quoted, comma-joined ID list the database call expects, e.g. IDs a and b give
     * "a","b". It then marks that batch under request code 5023, whose result is only logged.
     */
    private void markEventsSyncing(ArrayList<ContentValues> eventsList)
    {
        String[] eventIds = new String[eventsList.size()];
        for (int i = 0; i < eventsList.size(); i++)
        {
            eventIds[i] = "\"" + eventsList.get(i).get("EventID").toString() + "\"";
        }
        String eventIdsStr = TextUtils.join(",", eventIds);
        dbOperations.markEventsAsSent(eventIdsStr, 5023,dbCallback);
    }

    /**
     * Single continuation for every database call in this class. The requestCode each call passed
     * in selects the next step, so a new database call must use a code handled here or the chain
     * stops at it.
     */
    ResultCallback dbCallback = new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> output, byte responseCode, int requestCode) {
            switch (requestCode)
            {

                // event count for a regular dispatch
                case 5018:
                {
                    // A null result counts as zero and ends the regular dispatch; otherwise the
                    // first row's count() column is read.
                    int count = Integer.parseInt((output == null) ? "0" : output.get(0).get("count()")
                            .toString());

                    if (count > 0)
                    {
                        // Fetches at most 20 events. The rest are taken up after this batch is
                        // deleted and code 5017 restarts the count.
                        dbOperations.selectEventsForSync(20, 5016,dbCallback);
                    }
                    else
                    {
                        completionListener.onDispatchComplete();
                    }
                    break;
                }
                // events fetched for a regular dispatch
                case 5016:
                    if (output == null || output.isEmpty())
                    {
                        completionListener.onDispatchComplete();
                    }
                    else
                    {
                        // markEventsSyncing runs right after uploadEvents returns, independent of
                        // the server's answer.
                        uploadEvents(output);
                        markEventsSyncing(output);
                    }
                    break;

                // events marked as being synced
                case 5023:
                    BKUtilLogger.showInfoLog("bk_test", "update sync tried event status:" + responseCode);
                    break;

                // event count for dispatching all events
                case 5020:
                {
                    int count = Integer.parseInt(output.get(0).get("count()").toString());
                    if (count > 0)
                    {
                        dbOperations.selectEventsForSync(20, 5019,dbCallback);
                    }
                    else
                    {
                        // configLoaded true means a dispatch-all run owns this chain. It is
                        // cleared before reporting success, so getSessionsAndUpload no longer
                        // skips afterwards.
                        if (QuadaVanCore.getInstance().configLoaded) {
                            QuadaVanCore.getInstance().configLoaded = false;
                            dispatchCallback.onDispatchComplete(true);
                        } else {
                            completionListener.onDispatchComplete();
                        }
                    }
                    break;
                }
                // events fetched for dispatching all events
                case 5019:
                    if (output == null || output.isEmpty())
                    {
                        // An empty fetch ends dispatch-all: both listeners are told and the flag
                        // is cleared.
                        dispatchCallback.onDispatchComplete(true);
                        QuadaVanCore.getInstance().configLoaded = false;
                        completionListener.onDispatchComplete();
                    }
                    else
                    {
                        uploadEvents(output);
                        markEventsSyncing(output);
                    }
                    break;

                // open events ended
                case 5022:
                    // Once open events are ended, continues exactly as dispatchAll does without
                    // that step.
                    dbOperations.countAnalyticsEvents(5020, dbCallback);
                    break;

                // uploaded events removed while dispatching all events
                case 5021:{
                    dbOperations.countAnalyticsEvents(5020, dbCallback);
                    break;
                }

                // uploaded events removed during a regular dispatch
                case 5017:
                    // Deleting an uploaded batch loops back to counting, so batches repeat until
                    // the count reaches zero or an upload fails.
                    getSessionsAndUpload();
                    break;
            }
        }
    };



    /**
     * Collects the batch's quoted event IDs for the later delete, converts the rows to JSON and
     * posts them. postEvents runs only when at least one row converted, so an empty conversion
     * issues no request and no delete result follows.
     */
    private void uploadEvents(ArrayList<ContentValues> eventsList)
    {
        if (eventsList != null && !eventsList.isEmpty())
        {
            int listSize = eventsList.size();
            StringBuilder eventIdsBuilder = new StringBuilder();

            /*
            * Set when any event of the batch has State 1; sent along with the request.
            * */
            boolean isSignUp = false;

            for (int index = 0; index < listSize; index++)
            {
                if (index != 0)
                {
                    eventIdsBuilder.append(',');
                }

                ContentValues cv = eventsList.get(index);
                eventIdsBuilder.append('"').append(cv.getAsString("EventID")).append('"');
                // One row with State 1 sets the flag for the whole batch, e.g. States 0, 1, 0 give
                // true.
                isSignUp |= (cv.getAsInteger("State") == 1);
            }

            String eventIds = eventIdsBuilder.toString();

            // The first row's session ID is taken as the batch's.
            String sessionId = eventsList.get(0).getAsString("SessionID");

            EventJsonBuilder jsonBuilder = new EventJsonBuilder(context, eventsList);
            JSONArray jsonArray = jsonBuilder.toJsonArray();

            if (jsonArray.length() > 0) postEvents(jsonArray, eventIds, sessionId, isSignUp);
        }

    }

    /**
     * Stops the dispatch timer, then fills in end times of past sessions; the regular upload chain
     * begins in the updater's callback. Nothing happens without a context.
     */
    public void startEndTimeUpdate()
    {
        if(context!=null) {
            SessionEventTracker.getInstance(context).stopDispatchTimer();
            SessionEndTimeUpdater sessionUpdater = new SessionEndTimeUpdater(context, dbOperations,
                new BKUpdateEndTimeCallback() {
                    @Override
                    public void onEndTimeUpdatedForAllEvents() {
                        getSessionsAndUpload();
                    }
                });
            sessionUpdater.start();
        }


    }

    /**
     * While dispatch-all runs, a regular dispatch is only logged and skipped. Otherwise
     * QuadaVanCore paused is set and counting starts with code 5018.
     */
    public void getSessionsAndUpload(){
        if (QuadaVanCore.getInstance().configLoaded){
            BKUtilLogger.showInfoLog("bk_test", "getSessionsAndPerformUpload dispatchAllInProgress : true");
        }else{
            QuadaVanCore.getInstance().paused=true;
            dbOperations.countAnalyticsEvents(5018, dbCallback);
        }
    }

    /**
     * Sets configLoaded before the first database call, so every later step routes to the
     * dispatch-all codes. With shouldUpdateOpenEvents, open events are ended first under code
     * 5022.
     */
    public void dispatchAll(boolean shouldUpdateOpenEvents)
    {
        QuadaVanCore.getInstance().configLoaded = true;
        if(shouldUpdateOpenEvents){
            dbOperations.endAllOpenEvents(5022, dbCallback);
        }else {
            dbOperations.countAnalyticsEvents(5020, dbCallback);
        }
    }


    private void postEvents(JSONArray jsonArray, final String eventIds, String sessionId, boolean isSignup)
    {
        if (NetworkUtils2.isNetworkAllowed(context)) {
            NetworkClient.sendRequest(new UserInfoRequestBuilder(context).buildEventsRequest(jsonArray.toString(), "", isSignup),
                    new NetworkResponseListener() {
                @Override
                public void onResponse(int what, String url, int error, Object dataObject, String dataString) {

                    // error 0 is success: the sent IDs are deleted. configLoaded picks the code,
                    // so the chain continues in the mode it started in.
                    if (error == 0) {
                        if (QuadaVanCore.getInstance().configLoaded) {
                            dbOperations.deleteEventsByIds(eventIds, 5021, dbCallback);
                        } else {
                            dbOperations.deleteEventsByIds(eventIds, 5017, dbCallback);
                        }
                    } else {
                        // On failure the batch stays in the database. dispatchCallback gets false
                        // only when one was supplied.
                        completionListener.onDispatchComplete();
                        if (dispatchCallback != null) {
                            QuadaVanCore.getInstance().configLoaded = false;
                            dispatchCallback.onDispatchComplete(false);
                        }
                    }
                }
            });
        }else {
            // With network not allowed nothing is sent. dispatchCallback is told false only during
            // dispatch-all.
            completionListener.onDispatchComplete();
            if (QuadaVanCore.getInstance().configLoaded) {
                QuadaVanCore.getInstance().configLoaded = false;
                if (dispatchCallback != null) {
                    dispatchCallback.onDispatchComplete(false);
                }
            }
        }

    }

}

package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbAdapter;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;

import java.util.ArrayList;

/**
 * Builds SQL for the Analytics, BKPreferences and EventMap tables. Every call runs through the
 * shared DbAdapter and reports back through the callback tagged with requestCode.
 */
public class AnalyticsDbOperations implements SchemaDefinitions {

    private Context context = null;
    private DbAdapter database = null;

    public AnalyticsDbOperations(Context context) {
        this.context = context;
        database = DatabaseProvider.getInstance(context);
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, and appending it to a builder gives the text null, so it
        // matches the literal 'null'. Example: O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Insert event data into Analytics, leaving EventName empty
     *
     * @param eventName    EventID
     * @param eventType    EventType
     * @param eventSubType EventSubType
     * @param sting        String
     * @param sessionId    SessionID
     * @param startTime    StartTime
     * @param endTime      true to leave EndTime unset, false to set it to StartTime
     * @param requestCode  RequestCode
     * @param callback     ResultCallback
     */
    public void insertEventWithoutName(String eventName, int eventType, int eventSubType,
                                       String sting, String sessionId, long startTime, boolean endTime, int requestCode,
                                       ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("EventType", String.valueOf(eventType));
        values.put("SessionID", sessionId);
        values.put("EventID", eventName);
        values.put("EventSubType", String.valueOf(eventSubType));
        values.put("StartTime", startTime);
        // 0 marks an event as not yet sent; markEventsAsSent sets 1.
        values.put("State", 0);
        // With EventName null, these rows are never matched by the name-based queries and updates
        // below.
        values.putNull("EventName");
        // true leaves EndTime NULL, so the event stays open until an end method closes it, and
        // selectEventsForSync skips it until then. false stores a zero-length event that is
        // already closed.
        if (!endTime) {
            values.put("EndTime", startTime);
        }
        // A null or empty value leaves the String column out of the insert.
        if (!TextUtils.isEmpty(sting)) {
            values.put("String", sting);
        }

        database.insert("Analytics", values, requestCode, callback);
    }

    /**
     * Insert event data into Analytics
     *
     * @param eventName          EventID
     * @param analyticsEventName EventName
     * @param eventType          EventType
     * @param eventSubType       EventSubType
     * @param sting              String
     * @param sessionId          SessionID
     * @param startTime          StartTime
     * @param endTime            true to leave EndTime unset, false to set it to StartTime
     * @param requestCode        RequestCode
     * @param callback           ResultCallback
     */
    public void insertEventWithName(String eventName, String analyticsEventName, int eventType, int eventSubType,
                                    String sting, String sessionId, long startTime, boolean endTime,
                                    int requestCode, ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("EventType", eventType);
        values.put("SessionID", sessionId);
        values.put("EventID", eventName);
        values.put("EventSubType", eventSubType);
        values.put("StartTime", startTime);
        values.put("State", 0);
        values.put("EventName", analyticsEventName);
        if (!endTime) {
            values.put("EndTime", startTime);
        }
        if (!TextUtils.isEmpty(sting)) {
            values.put("String", sting);
        }

        database.insert("Analytics", values, requestCode, callback);
    }

    /**
     * Update EndTime in Analytics for an event of the current session
     *
     * @param eventName   EventID
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void endSessionEventById(String eventName, int requestCode,
                                    ResultCallback callback) {
        ContentValues values = new ContentValues();
        // The session comes from the Session_Event_ID preference and defaults to "", which matches
        // only rows whose SessionID is ''. Unlike completeEventWithString, this also overwrites
        // the EndTime of events already closed.
        String whereClause = new StringBuilder().append("SessionID").append("='")
                .append(escapeSqlLiteral(AppPreferences.getInstance(context).getString("Session_Event_ID", "")))
                .append("' AND ").append("EventID").append("='").append(escapeSqlLiteral(eventName)).append("'")
                .toString();
        values.put("EndTime", DateUtils.getCurrentTimestamp());

        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Update StringEvent data and endTime in Analytics
     *
     * @param eventName   EventID
     * @param sting       String
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void completeEventWithString(String eventName, String sting,
                                        int requestCode, ResultCallback callback) {
        ContentValues values = new ContentValues();
        String sessionId = AppPreferences.getInstance(context).getString("Session_Event_ID", "");
        values.put("String", sting);
        values.put("EndTime", DateUtils.getCurrentTimestamp());
        // The EndTime IS NULL condition keeps an event that is already completed from getting a
        // new String and EndTime.
        String whereClause = new StringBuilder().append("SessionID").append("='")
                .append(escapeSqlLiteral(sessionId)).append("' AND ").append("EventID")
                .append("='").append(escapeSqlLiteral(eventName)).append("' AND ").append("EndTime")
                .append(" IS NULL").toString();

        database.update("Analytics", whereClause, values, requestCode, callback);
    }


    /**
     * Update EndTime in Analytics based on Session Id
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void endOpenSessionEvents(int requestCode, ResultCallback callback) {

        String sessionId = AppPreferences.getInstance(context).getString("Session_Event_ID", "");
        ContentValues values = new ContentValues();
        values.put("EndTime", DateUtils.getCurrentTimestamp());
        String whereClause = new StringBuilder().append("SessionID").append("='")
                .append(escapeSqlLiteral(sessionId)).append("' AND ").append("EndTime").append(" IS NULL")
                .toString();

        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Update endTime in Analytics
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void endAllOpenEvents(int requestCode, ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("EndTime", DateUtils.getCurrentTimestamp());

        // Applies to open events of every session, not only the current one.
        String whereClause = "EndTime" + " IS NULL";
        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Get all Analytics Events to send server
     *
     * @param limit       Limit
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void selectEventsForSync(int limit, int requestCode, ResultCallback callback) {
        // Only closed events (EndTime not null) are returned, at most limit rows. There is no
        // ORDER BY, so which rows come first is not fixed. For EventType '8' with an EventMap row
        // whose eventName equals the event's EventName, the mapped eventSubType replaces the row's
        // own. Example: an event of type 8 named x plus EventMap (x, 5) reports EventSubType 5.
        String selectAnalyticsEvents = String.format(
                "SELECT %1$s, %2$s, %3$s,  case when (a.%3$s = '8' and m.%14$s not null) then m.%14$s else a.%4$s " +
                        "end %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, a.%10$s from %11$s a left join %12$s m on a.%10$s = " +
                        "m.%13$s where a.%7$s is not null LIMIT %15$s",
                "SessionID", "EventID", "EventType",
                "EventSubType", "String", "StartTime",
                "EndTime", "Location", "State",
                "EventName", "Analytics", "EventMap", "eventName",
                "eventSubType", limit);
        database.query(selectAnalyticsEvents, requestCode, callback);

    }

    /**
     * Update EndTime in Analytics based on EventName
     *
     * @param eventName   EventName
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void endEventsByName(String eventName, int requestCode, ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("EndTime", DateUtils.getCurrentTimestamp());

        // Closes every row with this name in every session, including rows already closed.
        String whereClause = "EventName" + "='" + escapeSqlLiteral(eventName) + "'";
        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Get all Session Ids in Analytics
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void selectDistinctSessionIds(int requestCode, ResultCallback callback) {
        database.query("Select DISTINCT SessionID from Analytics", requestCode, callback);
    }

    /**
     * Delete from Analytics based on EventID
     *
     * @param eventIds    EventIDs
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void deleteEventsByIds(String eventIds, int requestCode, ResultCallback callback) {
        // eventIds is inserted unchanged, so the caller must pass a ready comma-separated list
        // with each id already written as SQL.
        String deleteEvent = new StringBuilder().append("Delete from ").append("Analytics")
                .append(" WHERE ").append("EventID").append(" IN (").append(eventIds).append(")")
                .toString();
        BKUtilLogger.showDebugLog("bk_test", "session packet events" + eventIds);
        database.query(deleteEvent, requestCode, callback);
    }

    /**
     * Insert Data into BK Preferences Table
     *
     * @param appId       AppId
     * @param ownerId     OwnerId
     * @param appStatus   AppStatus
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void savePreference(String appId, String ownerId, String appStatus, int requestCode,
                               ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("AppId", appId);
        values.put("OwnerId", ownerId);
        values.put("AppStatus", appStatus);

        database.insert("BKPreferences", values, requestCode, callback);
    }

    /**
     * Delete Data from BKPreferences
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void deletePreferences(int requestCode, ResultCallback callback) {
        String query = "DELETE FROM " + "BKPreferences";
        database.query(query, requestCode, callback);
    }


    /**
     * Select data from BKPreferences
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */

    public void selectPreferences(int requestCode, ResultCallback callback) {
        String queryforPreferences = "SELECT * FROM " + "BKPreferences";
        database.query(queryforPreferences, requestCode, callback);
    }

    /**
     * Get count of Analytics Events
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     */
    public void countAnalyticsEvents(int requestCode, ResultCallback callback) {
        database.query("Select count() from Analytics", requestCode, callback);
    }

    /**
     * Update Data in Analytics
     *
     * @param whereClause WhereClause
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     * @param values      ContentValues
     */
    public void updateEventsWhere(String whereClause, int requestCode,
                                  ResultCallback callback, ContentValues values) {
        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Get events with EventSubType 102 of a session
     *
     * @param requestCode RequestCode
     * @param callback    ResultCallback
     * @param sessionID   SessionID
     */
    public void selectSubType102Events(int requestCode, ResultCallback callback, String sessionID) {
        // EventSubType is compared as the text '102'.
        String selectEvents = "Select * from " + "Analytics" + " where " +
                "EventSubType" + " =" + "\'102\'" +
                " AND " + "SessionID" + " =" + "\'" + escapeSqlLiteral(sessionID) + "\'";
        database.query(selectEvents, requestCode, callback);
    }

    /**
     * Get Unfinished events data
     *
     * @param requestCode REQUEST_CODE
     * @param callback    CallBack
     * @param sessionID   SessionID
     */
    public void selectUnfinishedSessionEvents(int requestCode, ResultCallback callback, String sessionID) {
        // Both a NULL and an empty EndTime count as unfinished.
        String unfinishedEvents = "Select * from " + "Analytics" + " where " + "SessionID" +
                " =" + "\'" + escapeSqlLiteral(sessionID) + "\'" + " AND ( " + "EndTime" + " IS NULL" +
                " OR " + "EndTime" + " =" + "\'\'" + ")";
        database.query(unfinishedEvents, requestCode, callback);
    }

    /**
     * Get Latest events data
     *
     * @param eventName   EVENT_NAME
     * @param requestCode REQUEST_CODE
     * @param callback    CallBack
     */
    public void selectLatestEventByName(String eventName, int requestCode, ResultCallback callback) {
        // Returns the row with the greatest StartTime, at most one, and an empty result when no
        // row has this name.
        String latestEventQuery = "Select * from " + "Analytics" + " where " + "EventName" +
                "=" + "'" + escapeSqlLiteral(eventName) + "'" + " ORDER BY " + "StartTime" + " DESC " + " limit 1 ";
        database.query(latestEventQuery, requestCode, callback);
    }

    /**
     * Update EndTime in Analytics based on EventId
     *
     * @param activityEventId ACTIVITY_EVENT_ID
     * @param callback        CallBack
     * @param requestCode     REQUEST_CODE
     */
    public void endEventById(String activityEventId, ResultCallback callback, int requestCode) {
        ContentValues values = new ContentValues();
        values.put("EndTime", DateUtils.getCurrentTimestamp());
        // Updates every row with this EventID in every session, including rows already closed.
        String whereClause = "EventID" + "=" + "'" + escapeSqlLiteral(activityEventId) + "'";
        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Get the Earliest events data
     *
     * @param eventName   EVENT_NAME
     * @param requestCode REQUEST_CODE
     * @param callback    CallBack
     */
    public void selectEarliestEventByName(String eventName, int requestCode, ResultCallback callback) {
        String eventsQuery = "Select * from " + "Analytics" + " where " + "EventName" +
                "=" + "'" + escapeSqlLiteral(eventName) + "'" + " ORDER BY " + "StartTime" + " ASC  limit 1 ";
        database.query(eventsQuery, requestCode, callback);
    }

    /**
     * Update State to complete in Analytics
     *
     * @param eventIds    EventIds
     * @param requestCode REQUEST_CODE
     * @param callback    CallBack
     */
    public void markEventsAsSent(String eventIds, int requestCode, ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("State", 1);
        // Uses the same list format as deleteEventsByIds; State 1 marks the events as sent, set
        // back from 0.
        String whereClause = "EventID" + " IN (" + eventIds + ")";
        database.update("Analytics", whereClause, values, requestCode, callback);
    }

    /**
     * Replaces the whole EventMap. The insert runs only from the delete's callback, so it cannot
     * be wiped by a delete that finishes later. If the callback reports anything other than 0, the
     * table is left empty.
     */
    public void saveEventMap(ArrayList<ContentValues> events) {
        database.delete("EventMap", null, -1, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> values, byte requestCode, int ID) {
                if (requestCode == 0) {
                    database.insertAll("EventMap", events, -1, null);
                }
            }
        });
    }

    public void selectEventSubTypeByName(String eventName, int requestCode, ResultCallback callback) {
        // Looks up the mapped eventSubType for one name, the same mapping that selectEventsForSync
        // applies.
        String selectSubType = String.format("SELECT %1$s from %2$s WHERE %3$s = '%4$s'", "eventSubType",
                "EventMap", "eventName", escapeSqlLiteral(eventName));
        database.query(selectSubType, requestCode, callback);
    }
}

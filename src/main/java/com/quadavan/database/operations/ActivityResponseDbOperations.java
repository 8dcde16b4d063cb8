/*
 * Stores, lists and deletes rows of the ActivityResponses table, each pairing a session id with a
 * response string. Each method hands its statement and request code to the DbAdapter obtained in
 * the constructor, so results reach the caller through the ResultCallback rather than as return
 * values.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbAdapter;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.utils.BKUtilLogger;

public class ActivityResponseDbOperations implements SchemaDefinitions {


    private DbAdapter database = null;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ActivityResponseDbOperations(Context context) {
        database = DatabaseProvider.getInstance(context);
    }


    /**
     * Insert Activity Response
     *
     * @param activityResponse ActivityResponse
     * @param sessionId        SessionID
     * @param requestCode      RequestCode
     * @param callback         ResultCallback
     */
    public void insertActivityResponse(String activityResponse, String sessionId, int requestCode,
                                       ResultCallback callback) {
        ContentValues values = new ContentValues();

        values.put("SessionID", sessionId);
        values.put("ActivityResponse", activityResponse);
        BKUtilLogger.showErrorLog("activity response ========= ",  activityResponse );
        database.insert("ActivityResponses", values, requestCode, callback);
    }



    public void deleteActivityResponseById(Integer activityEventId, int requestCode,
                                           ResultCallback callback) {
        // Matches on SQLite's implicit rowid, the value selectAllActivityResponses returns as
        // ROWID; for example, id 7 gives "rowid=7", and a null id gives "rowid=null", which
        // matches no row.
        String whereClause = new StringBuilder().append("rowid=").append(activityEventId).toString();
        database.delete("ActivityResponses", whereClause, requestCode, callback);
    }


    public void selectAllActivityResponses(int requestCode, ResultCallback callback) {

        // ROWID is named explicitly because SELECT * does not return SQLite's implicit rowid, and
        // deleteActivityResponseById needs that id.
        String selectAllResponses = "SELECT ROWID, * FROM " + "ActivityResponses";

        database.query(selectAllResponses, requestCode, callback);
    }

}

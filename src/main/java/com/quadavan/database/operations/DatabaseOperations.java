package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbAdapter;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Queries and updates of the UserInfo table (one row per user field and appuid).
 */
public class DatabaseOperations implements SchemaDefinitions {

    private DbAdapter database = null;

    public DatabaseOperations(Context context) {
        database = DatabaseProvider.getInstance(context);
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(String value) {
        // Example: it's becomes it''s. Null stays null, and concatenation turns it into the text
        // 'null', so it matches that literal string, not SQL NULL.
        return value == null ? null : value.replace("'", "''");
    }

    public void dropTable(String table, int requestCode, ResultCallback callback) {
        database.execSql("DROP TABLE IF EXISTS " + table, requestCode, callback);
    }

    public void executeSql(String sql, int requestCode, ResultCallback callback) {
        database.execSql(sql, requestCode, callback);
    }

    /**
     * Get the appuid rows, the most recently set first
     */
    public void fetchAppUid(int requestCode, ResultCallback callback) {
        // Every stored appuid row is returned, newest first; callers wanting one take the first
        // row.
        database.query("SELECT appuid FROM UserInfo WHERE fieldKey = 'appuid' ORDER BY updatedTime DESC",
                requestCode, callback);
    }

    /**
     * Get the fields not uploaded since their last update, ordered by appuid
     */
    public void fetchUserInfo(int requestCode, ResultCallback callback) {
        // A NULL serverUploadTime means the field was never uploaded; a smaller one means it
        // changed after the last upload.
        database.query("SELECT * FROM UserInfo WHERE serverUploadTime IS NULL OR serverUploadTime < updatedTime"
                + " ORDER BY appuid", requestCode, callback);
    }

    public void queryByAppUid(String appUid, int requestCode, ResultCallback callback) {
        database.query("SELECT * FROM UserInfo WHERE appuid = '" + escapeSqlLiteral(appUid) + "'", requestCode, callback);
    }

    /**
     * Get type, key and value of the given fields of a user (all fields when none are given)
     */
    public void selectFieldValues(String appUid, Set<String> fieldKeys, int requestCode, ResultCallback callback) {
        StringBuilder query = new StringBuilder("SELECT fieldType, fieldKey, fieldValue FROM UserInfo WHERE appuid = '")
                .append(escapeSqlLiteral(appUid)).append("'");
        // A null or empty set adds no IN filter, so every field of the user is returned.
        if (fieldKeys != null && !fieldKeys.isEmpty()) {
            query.append(" AND fieldKey IN (");
            int i = 0;
            // Builds, for example, IN ('name','email'); the set's iteration order changes only the
            // text, not the result.
            for (String key : fieldKeys) {
                if (i++ > 0) {
                    query.append(',');
                }
                query.append('\'').append(escapeSqlLiteral(key)).append('\'');
            }
            query.append(')');
        }
        database.query(query.toString(), requestCode, callback);
    }

    /**
     * Assign the rows stored without an appuid to the given values
     */
    public void updateEmptyAppUid(int requestCode, ContentValues values, ResultCallback callback) {
        // NULL and the empty string both count as having no appuid.
        database.update("UserInfo", "appuid IS NULL OR appuid = ''", values, requestCode, callback);
    }

    public void updateUserInfoField(String fieldKey, String appUid, int requestCode, ContentValues values,
                                    ResultCallback callback) {
        String whereClause = "fieldKey = '" + escapeSqlLiteral(fieldKey) + "' AND appuid = '" + escapeSqlLiteral(appUid) + "'";
        database.update("UserInfo", whereClause, values, requestCode, callback);
    }

    /**
     * Insert new fields, update the fields whose value changed
     */
    public void upsertUserInfo(int requestCode, ArrayList<ContentValues> rows, ResultCallback callback) {
        database.upsertFieldValues("UserInfo", rows, requestCode, callback);
    }

    /**
     * Store the server's copy of the fields, keeping the local ones updated later
     */
    public void insertUserFields(ArrayList<ContentValues> rows, int requestCode, ResultCallback callback) {
        database.upsertByUpdatedTime("UserInfo", rows, requestCode, callback);
    }

    public void queryUserLocale(String appUid, int requestCode, ResultCallback callback) {
        // The alias makes the value come back under the column name localeCode.
        database.query("SELECT fieldValue AS localeCode FROM UserInfo WHERE fieldKey = 'localeCode' AND appuid = '"
                + escapeSqlLiteral(appUid) + "'", requestCode, callback);
    }

    /**
     * Give the fields stored before the user was known (empty appuid) to the user
     */
    public void updateUserRecord(String appUid) {
        ContentValues values = new ContentValues();
        values.put("appuid", appUid);
        // Request code -1 and no callback, so the outcome is not reported.
        database.update("UserInfo", "appuid IS NULL OR appuid = ''", values, -1, null);
    }

    /**
     * Tells, synchronously, whether a push token is stored for the user. The query runs on the database thread like all
     * the others (it closes the database after each one) and answers on the main thread, so call it from another thread.
     */
    public boolean hasPushToken(String appUid) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array and the latch carry the answer out of the callback, which cannot
        // assign a local variable.
        final boolean[] found = new boolean[1];
        database.query("SELECT fieldKey FROM UserInfo WHERE fieldKey = 'token' AND appuid = '" + escapeSqlLiteral(appUid) + "'",
                -1, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                        found[0] = rows != null && !rows.isEmpty();
                        latch.countDown();
                    }
                });
        try {
            // Blocks until the callback has counted down; on interrupt it stops waiting and
            // returns whatever found holds, false unless the callback already ran.
            latch.await();
        } catch (InterruptedException e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }
        return found[0];
    }
}

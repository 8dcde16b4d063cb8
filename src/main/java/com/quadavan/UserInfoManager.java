/*
 * Collects user profile attributes from a Bundle, flattens them into PendingUserInfo rows in the
 * local database, and uploads stored rows to the server grouped by appuid. The bundle constructor
 * runs addUserInfo only when the core reports enabled. saveUserInfo upserts rows under query type
 * 5, whose dbCallback case notifies the caller and re-reads all rows as type 2. Those rows become
 * compact k/ft/v/t JSON in buildAndUpload and are sent by sendToServer. On response code 0,
 * updateFieldValues marks them uploaded. dbCallback dispatches every database result by the query
 * type passed with each request.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadavan.apirequests.RequestQueue2;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.inbox.InboxManager;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.userInfo.PendingUserInfo;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;
import com.quadavan.utils.EventPayloadUtils;
import com.quadavan.utils.NetworkUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows carry a field type saying where a value came from: 0 for top-level attributes, 1 location,
 * 2 external ids including the gcm token and time, 3 others, 4 date of birth; getFieldType
 * separately gives each row a data type.
 */
public class UserInfoManager implements SchemaDefinitions {

    /**
     * Set only by the bundle constructor; with the context-only constructor it stays null and the
     * save notification in dbCallback is skipped.
     */
    private BKUserInfoCallback userInfoCallback;
    private DatabaseOperations dbOperations;
    private Context context;

    /**
     * Called after a successful upload response; marks each uploaded field with the upload time
     * through updateFieldValues.
     */
    private void uploadUserInfo(String appUID, ArrayList<ContentValues> fieldValues) {
        updateFieldValues(appUID, fieldValues);
    }

    public UserInfoManager(Context context) {
        this.context = context;
        dbOperations = new DatabaseOperations(context);
    }

    /**
     * With a null bundle nothing is set, so context and dbOperations stay null. When the core is
     * not enabled, the callback gets false and nothing is stored. A JSONException while building
     * is printed, and the callback is not called.
     */
    UserInfoManager(Context context, Bundle bundle, BKUserInfoCallback callback) {
        if (null != bundle) {
            this.context = context;
            this.userInfoCallback = callback;
            dbOperations = new DatabaseOperations(context);

            try {
                if (QuadaVanCore.getInstance().enabled) {
                    addUserInfo(bundle);
                } else {
                    if (null != callback) {
                        callback.onUserInfoUploaded(false);
                    }
                    BKUtilLogger.showErrorLog("bk", "BK is not authenticated");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Types 5656 and 565656 only log the Badges drop and recreate. 121212 copies the first
     * non-null appuid into the core's userId. 4 and 5 re-read stored user info, and 5 also reports
     * the save as done. 2 passes fetched rows to uploadGroupedValues.
     */
    private ResultCallback dbCallback = new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> rows, byte byteQueryType, int queryType) {
            QuadaVanCore BKCore = QuadaVanCore.getInstance();
            switch (queryType) {
                case 5656:
                    BKUtilLogger.showInfoLog("bk_test", "drop table");
                    break;
                case 565656:
                    BKUtilLogger.showInfoLog("bk_test", "create table");
                    break;
                case 121212:
                    if ((null != BKCore) && (null != rows)) {
                        String appUid = null;
                        // Stops at the first row carrying an appuid; if no row has one, the core's
                        // userId keeps its earlier value.
                        for (ContentValues cv : rows) {
                            appUid = cv.getAsString("appuid");
                            if (null != appUid)
                                break;
                        }
                        if (null != appUid)
                            BKCore.userId = appUid;
                    }
                    break;
                case 56565656:
                    BKUtilLogger.showInfoLog("bk_test", "updated empty appUId with gievn appuid");
                    break;
                case 4:
                    BKUtilLogger.showInfoLog("bk_test", "UserInfo getUpdatedValuesFromDB response insert :");
                    queryUserInfo();
                    break;
                case 5:
                    if (null != userInfoCallback)
                        userInfoCallback.onUserInfoUploaded(true);
                    queryUserInfo();
                    break;
                case 2:
                    if (null != rows && rows.size() > 0) {
                        uploadGroupedValues(rows);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                    }
                    break;
            }
        }
    };

    // Rows arrive ordered by appuid; each run of equal appuids is uploaded as one batch.
    private void uploadGroupedValues(ArrayList<ContentValues> appValues) {
        String currentAppuUid = null;
        ArrayList<ContentValues> appUidValues = new ArrayList<ContentValues>();

        for (int i = 0; i < appValues.size(); i++) {
            ContentValues contentValues = appValues.get(i);

            if (null == currentAppuUid) {
                currentAppuUid = contentValues.get("appuid").toString();
            }
            try {
                String appuid = contentValues.getAsString("appuid");
                // A change of appuid uploads the batch gathered so far and starts a new one with
                // this row. For rows with appuids A, A, B, the two A rows go out together, and B
                // waits for the final flush below. Grouping is by adjacency only, so an A after B
                // starts a separate batch.
                if (currentAppuUid.equals(appuid)) {
                    appUidValues.add(contentValues);
                } else {
                    buildAndUpload(appUidValues, currentAppuUid);
                    appUidValues = new ArrayList<>();
                    appUidValues.add(contentValues);
                    currentAppuUid = appuid;
                }
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }

        // Uploads the last run, which the loop never sends itself; the size check skips the call
        // when the input list was empty.
        if (appUidValues.size() > 0) {
            try {
                buildAndUpload(appUidValues, currentAppuUid);
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
    }

    /**
     * Reads a semicolon-separated preference in the order latitude;longitude;city;state, with an
     * optional fifth part for country. For example, "12.5;77.1;CityName;StateName" gives two
     * doubles, two strings and no country. An empty preference leaves location empty, so it is not
     * attached, but saveUserInfo still runs with an empty object.
     */
    public void addLocation() throws JSONException {
        JSONObject others = new JSONObject(), location = new JSONObject();

        String value = AppPreferences.getInstance(context).getString("USER_Location", "");

        if (!TextUtils.isEmpty(value)) {
            String[] locationArray = value.split(";");
            location = new JSONObject();
            location.put("latitude", Double.parseDouble(locationArray[0]));
            location.put("longitude", Double.parseDouble(locationArray[1]));
            location.put("city", locationArray[2]);
            location.put("state", locationArray[3]);
            if (locationArray.length > 4) {
                location.put("country", locationArray[4]);
            }
        }
        if (location.length() > 0)
            others.put("location", location);
        saveUserInfo(others);
    }

    /**
     * Builds one JSON object of top-level scalars, carrier, locale and time-zone data. The nested
     * dateOfBirth, external_ids and others objects are attached only when non-empty. Keys absent
     * from the bundle or of the wrong type are skipped by the put helpers.
     */
    private void addUserInfo(Bundle userInfo) throws JSONException {
        JSONObject parentJSON = new JSONObject();

        putIntField(parentJSON, "age", userInfo);
        putIntField(parentJSON, "gender", userInfo);
        putIntField(parentJSON, "maritalStatus", userInfo);
        putStringField(parentJSON, "email", userInfo);
        putStringField(parentJSON, "firstName", userInfo);
        putStringField(parentJSON, "lastName", userInfo);
        putStringField(parentJSON, "middleName", userInfo);
        putStringField(parentJSON, "userName", userInfo);
        putStringField(parentJSON, "language", userInfo);
        putStringField(parentJSON, "occupation", userInfo);
        putIntField(parentJSON, "orientation", userInfo);
        putStringField(parentJSON, "qualification", userInfo);
        putStringField(parentJSON, "phone", userInfo);

        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));

        if (null != telephonyManager) {
            String carrier = telephonyManager.getNetworkOperatorName();
            parentJSON.put("carrier", carrier);
        }

        putStringField(parentJSON, "localeCode", userInfo);

        Locale currentLocale = context.getResources().getConfiguration().locale;

        // The Locale object itself is stored; getFieldType later gives it data type 2, since it is
        // none of the types that function names.
        parentJSON.put("systemLocaleCode", currentLocale);
        parentJSON.put("localeLanguage", currentLocale.getLanguage());
        parentJSON.put("localeCountry", currentLocale.getCountry());

        addTimeZone(parentJSON);

        JSONObject dobJSON = new JSONObject();
        putIntField(dobJSON, "day", userInfo);
        putIntField(dobJSON, "month", userInfo);
        putIntField(dobJSON, "year", userInfo);

        JSONObject extJSON = new JSONObject();

        // A gcm token is recorded only when non-empty and is paired with the current timestamp, so
        // buildAndUpload can later send both as one entry.
        if (userInfo.containsKey("gcm")) {
            String token = userInfo.getString("gcm");
            if (null != token && !token.isEmpty()) {
                JSONObject gcm = new JSONObject();
                gcm.put("token", token);
                gcm.put("time", DateUtils.getCurrentTimestamp());
                extJSON.put("gcm", gcm);
            }
        }

        QuadaVanCore BKCore = QuadaVanCore.getInstance();
        if (null != BKCore && userInfo.containsKey("appuid")) {
            String apuuid = "";
            if (userInfo.getString("appuid") != null) {
                apuuid = userInfo.getString("appuid");
            }
            String currentUserId = BKCore.userId;

            // An appuid different from the current userId switches users. If the current id is
            // empty, the new appuid is written over the empty one through updateEmptyAppUid. The
            // Badges table is dropped and then recreated, userId is replaced, and the inbox is
            // fetched again. The same appuid as the current user skips all of this.
            if (apuuid != null && !apuuid.equals(currentUserId)) {
                if (currentUserId.isEmpty()) {
                    BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                    ContentValues cv = new ContentValues();
                    cv.put("appuid", apuuid);
                    cv.put("updatedTime", DateUtils.getCurrentTimestamp());
                    dbOperations.updateEmptyAppUid(56565656, cv, dbCallback);
                }
                // A different user: reset the badges table.
                dbOperations.dropTable("Badges", 5656, dbCallback);
                dbOperations.executeSql("CREATE TABLE IF NOT EXISTS Badges(badgeId PRIMARY KEY , badgeDesc TEXT , badgeImage TEXT , name TEXT , title TEXT , badgeImageName TEXT , tags TEXT , status INT , achievedTime INT , campaignName TEXT )",
                        565656, dbCallback);
                BKCore.userId = apuuid;
                InboxManager.newInstance(context).fetchInboxForLocale(context);
            }
        }

        putStringField(extJSON, "appuid", userInfo);
        putStringField(extJSON, "enterpriseuid", userInfo);
        putStringField(extJSON, "facebook", userInfo);
        putStringField(extJSON, "twitter", userInfo);
        putStringField(extJSON, "foursquare", userInfo);
        putStringField(extJSON, "pinterest", userInfo);
        putStringField(extJSON, "instagramID", userInfo);
        putStringField(extJSON, "googleplus", userInfo);
        putStringField(extJSON, "linkedin", userInfo);
        putStringField(extJSON, "advertisingid", userInfo);
        putStringField(extJSON, "androidid", userInfo);
        putStringField(extJSON, "macaddress", userInfo);

        JSONObject others = new JSONObject();

        // Only a HashMap under others is used, and its entries go through putValidatedEntries
        // before being added; any other type is ignored.
        if (userInfo.containsKey("others") && userInfo.get("others") instanceof HashMap) {
            EventPayloadUtils.putValidatedEntries((HashMap) userInfo.get("others"), others);
        }
        if (others.length() > 0) {
            parentJSON.put("others", others);
        }
        if (extJSON.length() > 0)
            parentJSON.put("external_ids", extJSON);
        if (dobJSON.length() > 0)
            parentJSON.put("dateOfBirth", dobJSON);

        if (parentJSON.length() > 0)
            saveUserInfo(parentJSON);
    }

    /**
     * Records the default zone id, its short name for this moment in the default locale, and 1 or
     * 0 for whether daylight saving is in effect now.
     */
    private void addTimeZone(JSONObject parentJSON) throws JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("z");

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        parentJSON.put("timeZone", tz.getID());
        parentJSON.put("timeZoneAbbreviation", dateFormat.format(now));
        parentJSON.put("timeZoneDaylight", tz.inDaylightTime(now) ? 1 : 0);
    }

    /**
     * Turns the JSON into row ContentValues and upserts them all in one call under query type 5.
     * Scalars become field type 0 rows unless the value equals "" or "null". The nested-object
     * branch runs for every key whose value is a JSONObject. The found flags make sure each nested
     * object is collected only once.
     */
    private void saveUserInfo(JSONObject userInfoJSON) throws JSONException {
        boolean locationFound = false, otherFound = false, dobFound = false, external = false, gcm = false;
        ArrayList<ContentValues> userInfoValues = new ArrayList<>();

        Iterator<String> iterator = userInfoJSON.keys();
        String key;

        while (iterator.hasNext()) {
            key = iterator.next();

            Object object = userInfoJSON.get(key);

            if (object instanceof JSONObject) {
                if (userInfoJSON.has("external_ids")) {
                    JSONObject jsonObject = userInfoJSON.getJSONObject("external_ids");
                    if (jsonObject.length() > 0 && !external) {
                        external = true;
                        collectValues(jsonObject, 2, userInfoValues);
                        // The gcm object is collected as its own field type 2 rows, because
                        // collectValues skips the gcm key inside external_ids.
                        if (jsonObject.has("gcm") && !gcm) {
                            jsonObject = jsonObject.getJSONObject("gcm");
                            gcm = true;
                            collectValues(jsonObject, 2, userInfoValues);
                        }
                    }
                }

                if (userInfoJSON.has("others") && (!otherFound)) {
                    JSONObject jsonObject = userInfoJSON.getJSONObject("others");
                    if (jsonObject.length() > 0) {
                        otherFound = true;
                        collectValues(jsonObject, 3, userInfoValues);
                    }
                }

                if (userInfoJSON.has("dateOfBirth") && (!dobFound)) {
                    JSONObject jsonObject = userInfoJSON.getJSONObject("dateOfBirth");
                    if (jsonObject.length() > 0) {
                        dobFound = true;
                        collectValues(jsonObject, 4, userInfoValues);
                    }
                }

                if (userInfoJSON.has("location") && (!locationFound)) {
                    JSONObject jsonObject = userInfoJSON.getJSONObject("location");
                    if (jsonObject.length() > 0) {
                        locationFound = true;
                        collectValues(jsonObject, 1, userInfoValues);
                        BKUtilLogger.showDebugLog("bk_test", "location content values:" + userInfoValues);
                    }
                }
            } else {
                Object value = userInfoJSON.get(key);
                if (!value.equals("") && !value.equals("null")) {
                    PendingUserInfo pendingUserInfo =
                            new PendingUserInfo(getFieldType(value), 0,
                                    key, value, DateUtils.getCurrentTimestamp(), 0L,
                                    QuadaVanCore.getInstance().userId);
                    userInfoValues.add(pendingUserInfo.toContentValues());
                }
            }
        }
        dbOperations.upsertUserInfo(5, userInfoValues, dbCallback);
    }

    /**
     * Adds one row per key except gcm, tagged with the given field type and the core's current
     * userId. An appuid row is kept even when its value is empty. Other keys are dropped when the
     * value equals "" or "null".
     */
    private void collectValues(JSONObject userInfo, int fieldType, List<ContentValues> contentValues)
            throws JSONException {
        String key;
        Object value;
        Iterator<String> iterator = userInfo.keys();
        while (iterator.hasNext()) {
            key = iterator.next();
            if (!key.equals("gcm")) {
                value = userInfo.get(key);
                if (key.equals("appuid")) {
                    if (value != null) {
                        PendingUserInfo pendingUserInfo =
                                new PendingUserInfo(getFieldType(value), fieldType, key, value,
                                        DateUtils.getCurrentTimestamp(), 0L,
                                        QuadaVanCore.getInstance().userId);
                        contentValues.add(pendingUserInfo.toContentValues());
                    }
                } else {
                    if (!value.equals("") && !value.equals("null")) {
                        PendingUserInfo pendingUserInfo =
                                new PendingUserInfo(getFieldType(value), fieldType, key, value,
                                        DateUtils.getCurrentTimestamp(), 0L,
                                        QuadaVanCore.getInstance().userId);
                        contentValues.add(pendingUserInfo.toContentValues());
                    }
                }
            }
        }
    }

    /**
     * Integer gives 0, String 1, Boolean 3, Float or Double 4. Null or any other type, such as a
     * Long or a Locale, gives 2.
     */
    private int getFieldType(Object object) {
        if (null != object) {
            if (object instanceof Integer) {
                return 0;
            } else if (object instanceof String) {
                return 1;
            } else if (object instanceof Boolean) {
                return 3;
            } else {
                if ((object instanceof Float) || (object instanceof Double)) {
                    return 4;
                }
            }
        }
        return 2;
    }

    /**
     * Applies one upload timestamp to every uploaded field of this appuid. After all per-field
     * callbacks arrive, it reads back the rows for the core's current userId. With three fields,
     * remaining goes 3, 2, 1, 0, and only the third result triggers the fetch. An empty list
     * issues no updates, so the fetch never runs.
     */
    private void updateFieldValues(String appuid, ArrayList<ContentValues> uploadedFieldValues) {
        final int count = uploadedFieldValues.size();
        ContentValues cv = new PendingUserInfo(DateUtils.getCurrentTimestamp()).toUploadContentValues();

        // Refetches once every field update has reported back.
        ResultCallback callback = new ResultCallback() {
            private int remaining = count;

            @Override
            public void onResult(ArrayList<ContentValues> rows, byte byteQueryType, int queryType) {
                remaining--;
                if (remaining <= 0) {
                    fetchValuesForAppUid(QuadaVanCore.getInstance().userId);
                }
            }
        };

        for (ContentValues contentValue : uploadedFieldValues) {
            String key = contentValue.getAsString("fieldKey");
            dbOperations.updateUserInfoField(key, appuid, -1, cv, callback);
        }
    }

    /**
     * Copies a key only when its Bundle value is a non-null String; numeric or other values under
     * a string key are skipped.
     */
    private void putStringField(JSONObject mainJSON, String key, Bundle userInfo)
            throws JSONException {
        if (userInfo.containsKey(key) && (null != userInfo.get(key))
                && (userInfo.get(key) instanceof String)) {
            mainJSON.put(key, userInfo.getString(key));
        }
    }

    /**
     * Age must be positive, day 1 to 31, month 1 to 12, and year 1900 up to the current calendar
     * year; other keys such as gender only need to be Integers. Day and month are checked
     * separately, so day 31 with month 2 is accepted.
     */
    private void putIntField(JSONObject mainJSON, String key, Bundle userInfo) throws JSONException {
        switch (key) {
            case "age":
                if (userInfo.get("age") != null && userInfo.get("age") instanceof Integer
                        && userInfo.getInt("age") > 0) {
                    mainJSON.put("age", userInfo.getInt("age"));
                }
                break;
            case "day":
                if (userInfo.get("day") != null && userInfo.get("day") instanceof Integer
                        && userInfo.getInt("day") > 0
                        && userInfo.getInt("day") <= 31) {
                    mainJSON.put("day", userInfo.getInt("day"));
                }
                break;
            case "month":
                if (userInfo.get("month") != null && userInfo.get("month") instanceof Integer
                        && userInfo.getInt("month") > 0
                        && userInfo.getInt("month") <= 12) {
                    mainJSON.put("month", userInfo.getInt("month"));
                }
                break;
            case "year":
                if (userInfo.get("year") != null && userInfo.get("year") instanceof Integer
                        && userInfo.getInt("year") > 1899
                        && userInfo.getInt("year") <= Calendar.getInstance().get(Calendar.YEAR)) {
                    mainJSON.put("year", userInfo.getInt("year"));
                }
                break;
            default:
                if ((null != userInfo.get(key)) && (userInfo.get(key) instanceof Integer)) {
                    mainJSON.put(key, userInfo.getInt(key));
                }
                break;
        }
    }

    /**
     * Uploads only when NetworkUtils2 allows it; otherwise the failure is just logged and the rows
     * stay as stored. Response code 0 counts as success and marks the uploaded rows; any other
     * code only logs postParams.
     */
    private void sendToServer(String userInfoJSON, final String appUID, final ArrayList<ContentValues> uploadedValues) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfo json ==" + userInfoJSON + "  appUid:" + appUID);
        if (NetworkUtils2.isNetworkAllowed(context)) {

            try {
                RequestQueue2.enqueue((new UserInfoRequestBuilder(context)).buildUserInfoRequest(userInfoJSON, appUID), new NetworkResponseListener() {
                    @Override
                    public void onResponse(int requestId, String requestMethod, int responseCode, Object responseBody, String postParams) {
                        if (responseCode == 0) {
                            uploadUserInfo(appUID, uploadedValues);
                        } else {
                            BKUtilLogger.showErrorLog("bk_test", "user info error msg==" + postParams);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w");
        }
    }

    /**
     * dbCallback case 2 receives these rows, groups them by appuid and uploads each group.
     */
    private void queryUserInfo() {
        dbOperations.fetchUserInfo(2, dbCallback);
    }

    /**
     * The result arrives in dbCallback as query type 121212, which loads the stored appuid into
     * the core's userId.
     */
    void fetchAppUid() {
        dbOperations.fetchAppUid(121212, dbCallback);
    }

    private void fetchValuesForAppUid(String appUid) {
        dbOperations.queryByAppUid(appUid, 121212312, dbCallback);
    }

    public void refreshUserInfo() {
        queryUserInfo();
    }

    /**
     * Field type 2 rows keyed time or token are gathered into one object, keeping the newer
     * updatedTime of the two. When both are present, they become one entry with key token, field
     * type 2 and data type 1, whose value is {"gcm":{...}}. A lone token or time is not sent. The
     * full row list, gcm rows included, is passed on, so all of it is marked after upload.
     */
    private void buildAndUpload(ArrayList<ContentValues> values, String appUid) throws JSONException {
        JSONArray array = new JSONArray();

        JSONObject gcmTokenJOSN = new JSONObject();
        long maxUpdatedTime = 0;
        for (int i = 0; i < values.size(); i++) {
            ContentValues contentValues = values.get(i);

            Integer fieldType = contentValues.getAsInteger("fieldType");
            String fieldKey = contentValues.getAsString("fieldKey");
            Integer fieldDataType = contentValues.getAsInteger("fieldDataType");
            String value = contentValues.getAsString("fieldValue");
            Long updatedTime = contentValues.getAsLong("updatedTime");

            if (fieldType == 2 && (fieldKey.equals("time") || fieldKey.equals("token"))) {
                putTypedValue(gcmTokenJOSN, fieldKey, value, fieldDataType);
                if (updatedTime > maxUpdatedTime) {
                    maxUpdatedTime = updatedTime;
                }

            } else {
                array.put(buildFieldJson(fieldKey, value, fieldDataType, fieldType, updatedTime));
            }
        }

        // The gcm token and its time are sent together as one entry.
        if (gcmTokenJOSN.length() == 2) {
            JSONObject main = new JSONObject();
            main.put("gcm", gcmTokenJOSN);
            array.put(buildFieldJson("token", main, 1, 2, maxUpdatedTime));
        }

        if (array.length() > 0) {
            sendToServer(array.toString(), appUid, values);
        }
    }

    private void putTypedValue(JSONObject json, String key, Object value, int type)
            throws JSONException {
        if (type == 0) {
            json.put(key, Integer.parseInt(value.toString()));
        } else if (type == 3) {
            json.put(key, (Boolean.valueOf(value.toString()) ? 1 : 0));
        } else if (type == 4) {
            json.put(key, Double.parseDouble(value.toString()));
        }
        json.put(key, value);
    }

    /**
     * Produces the wire form {k, ft, v, t}, converting v by data type. A stored "42" with type 0
     * becomes 42, and "true" with type 3 becomes 1. Other types, such as 1 or 2, keep the value as
     * given.
     */
    private JSONObject buildFieldJson(String key, Object value, int valueType, int fieldType, long updatedTime)
            throws JSONException {
        JSONObject object = new JSONObject();
        object.put("k", key);
        object.put("ft", fieldType);

        if (valueType == 0) {
            object.put("v", Integer.parseInt(value.toString()));
        } else if (valueType == 3) {
            object.put("v", (Boolean.valueOf(value.toString()) ? 1 : 0));
        } else if (valueType == 4) {
            object.put("v", Double.parseDouble(value.toString()));
        } else {
            object.put("v", value);
        }

        object.put("t", updatedTime);
        return object;
    }
}

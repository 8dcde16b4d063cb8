package com.ralberex.model.services;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.CreatAlarmFinalActivity;
import com.ralberex.custom.CircularProgressBarWithPrg;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.CustomMultiPartEntity;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.AlarmCategories;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the cloudAdapter and mDBAdapter fields and on the getValue, getIntegerValue and
 * parse…Response helpers inherited from RalberexServices; the methods here build request
 * parameters, walk the JSON replies and store or forward the results.
 */
public class AlarmServices extends RalberexServices {

    /**
     * System alarm service looked up once in the constructor; every schedule call in
     * insertAlarmToDb and the cancel call in updateAlarminDb go through this instance.
     */
    private AlarmManager alarmManager = null;
    /**
     * Ringtone picked locally before a create or update. Whichever alarm parser runs next copies
     * it onto that alarm when it is non-empty and then resets it to the empty string, so one
     * choice affects a single parsed alarm.
     */
    private String selectedRingtone = "";
    /**
     * Doodle picked locally, consumed the same way as selectedRingtone: the next parsed alarm
     * takes it and the field is reset to empty.
     */
    private String selectedDoodle = "";
    /**
     * created_date of the alarm most recently handled by parseAlarmResponse; each parse overwrites
     * it, so after a list reply it holds the last entry's value.
     */
    public String  createdDate  ="";
    /**
     * Shared working list of alarms from the latest alarm reply. It is cleared at the start of
     * each alarm flow, then read by insertAlarmToDb, its per-alarm scheduling callbacks,
     * insertAlarmUserToDb and checkAlarmExistsInDbOrNot; popularCuckuus and nextAlarms hand this
     * same list object to their callers, so a later request clears what a caller is holding.
     */
    private ArrayList<RalberexAlarm> alarmData = new ArrayList<RalberexAlarm>();
    /**
     * Users of every alarm in alarmData, flattened into one list; each user carries its alarm id
     * through setMyAlarm, so insertAlarmUserToDb can write one AlarmUser row per user and alarm
     * pair.
     */
    private ArrayList<RalberexUser> alarmCreatorData = new ArrayList<RalberexUser>();
    /**
     * Cleared by searchAlarm; search results reach the caller as a fresh list through the
     * callback, not through this field.
     */
    private ArrayList<RalberexAlarm> searchAlarmData = new ArrayList<RalberexAlarm>();
    private Context context = null;
    /**
     * Secondary listener set by setIServiceCallback. It receives 100 after every AlarmUser insert,
     * and it receives the adapter's code when the details or category endpoints return no JSON.
     */
    private IServiceCallBack icallback = null;

    /**
     * Keeps the context for preferences, database and scheduling calls, and obtains AlarmManager
     * once for the lifetime of this object.
     */
    public AlarmServices(Context context) {
        super(context);
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public ArrayList<RalberexAlarm> getSearchAlarmData() {
        return searchAlarmData;
    }

    public String getSelectedRingtone() {
        return selectedRingtone;
    }

    public void setSelectedRingtone(String selectedRingtone) {
        this.selectedRingtone = selectedRingtone;
    }

    public String getSelectedDoodle() {
        return selectedDoodle;
    }

    public void setSelectedDoodle(String selectedDoodle) {
        this.selectedDoodle = selectedDoodle;
    }

    /**
     * Sends a solo alarm as form fields through createAlarm, so the reply is parsed, stored and
     * scheduled like any newly created alarm. The doodle, ringtone and category keys begin with a
     * space and are sent exactly as written; editing that text changes the field name the request
     * carries.
     */
    public void createSoloAlarm(String userId, String soloAlarmDate, String soloAlarmname, String soloAlarmDescription, String soloFrequency, String soloSnoozeFrequency, String SoloDoodleId, String SoloRingtoneId, IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_date", soloAlarmDate));
        params.add(new BasicNameValuePair("name", soloAlarmname));
        params.add(new BasicNameValuePair("description", soloAlarmDescription));
        params.add(new BasicNameValuePair("frequency", soloFrequency));
        params.add(new BasicNameValuePair("snooze_frequency", soloSnoozeFrequency));
        params.add(new BasicNameValuePair(" doodle_id", SoloDoodleId));
        params.add(new BasicNameValuePair(" ringtone_id", SoloRingtoneId));
        params.add(new BasicNameValuePair(" category", "solo"));
        createAlarm(context, params, callBack);
    }

    /**
     * Builds one multipart request that holds every alarm field plus an optional thumbnail and
     * video. It posts the request with progress reporting, to the update endpoint when isUpdate is
     * true and to the create endpoint otherwise. It returns the handle from
     * postMultipartWithProgress so the caller can follow the upload. The handle stays null only
     * when building a text part throws UnsupportedEncodingException, and then nothing is sent. The
     * reply goes through parseCreateAlarm, just as the form-based create does.
     */
    public CloudAdapter.postMultipartWithProgress createAlarmOfType(String hashKeys, final CircularProgressBarWithPrg prg, String alarmContentId, boolean isUpdate, String alarmType, String userId, String alarmDate, String alarmName, String alarmDescription, String soloFrequency, String selectedDays, String soloSnoozeFrequency, String doodleId, String ringtoneId, String noOfPeople, String buddies, String privacy, String tolerance, String contentType, String contentName, String url, Bitmap thumbnail, final String alarmId, String videoPath, String timezone, String actualDate, String inviteType, String isSpecialProfile, final IServiceCallBack callBack, CreatAlarmFinalActivity.ProgressCallBack progressCallBack) {
        // BROWSER_COMPATIBLE mode with an explicit UTF-8 charset, matching the UTF-8 given to each
        // StringBody below, so non-ASCII names and descriptions keep their bytes.
        CustomMultiPartEntity alarmEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        CloudAdapter.postMultipartWithProgress postMultipartWithProgress = null;
        try {
            alarmEntity.addPart("user_id", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("alarm_date", new StringBody(alarmDate, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("name", new StringBody(alarmName, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("description", new StringBody(alarmDescription, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("frequency", new StringBody(soloFrequency, "text/plain", Charset.forName("UTF-8")));
            // created_date is the device clock from getTsWithMilli at the moment the request is
            // built, not the alarm time; alarm_date and actual_alarm_date carry the alarm itself.
            long systemcurrenttime = RalberexAlarmUtils.getTsWithMilli();
            LogUtils.infoMsg("systemcurrenttime " + systemcurrenttime);
            alarmEntity.addPart("created_date", new StringBody(String.valueOf(systemcurrenttime), "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("snooze_frequency", new StringBody(soloSnoozeFrequency, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart(" doodle_id", new StringBody(doodleId, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart(" ringtone_id", new StringBody(ringtoneId, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("no_of_people", new StringBody(noOfPeople, "text/plain", Charset.forName("UTF-8")));
            // buddies is the only text field with a default here: null becomes an empty part,
            // while the other strings go to StringBody as given.
            String strBuddies = buddies == null ? "" : buddies;
            alarmEntity.addPart("buddies", new StringBody(strBuddies, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("privacy", new StringBody(privacy, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart(" category", new StringBody(alarmType, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("tolerance", new StringBody(tolerance, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("content_type", new StringBody(contentType, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("content_text", new StringBody(contentName, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("alarm_id", new StringBody(alarmId, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("time_zone", new StringBody(timezone, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("actual_alarm_date", new StringBody(actualDate, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("url", new StringBody(url, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("invite_type", new StringBody(inviteType, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("user_profile_type", new StringBody(isSpecialProfile, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("selected_days", new StringBody(selectedDays, "text/plain", Charset.forName("UTF-8")));
            alarmEntity.addPart("hash_words", new StringBody(hashKeys, "text/plain", Charset.forName("UTF-8")));

            // alarm_content_id is added only for updates; create requests omit the part entirely
            // rather than sending it empty.
            if(isUpdate)
                alarmEntity.addPart("alarm_content_id", new StringBody(alarmContentId, "text/plain", Charset.forName("UTF-8")));
            
            FileBody fileBody = null;
            // The bitmap goes to disk first because FileBody streams from a file. The path never
            // changes, so each call overwrites the previous shoot.jpeg, written as JPEG at quality
            // 75. If writing fails, the exception is printed and the request still goes out,
            // without a thumbnail part.
            if (thumbnail != null) {
                try {
                    String fullpath = Environment.getExternalStorageDirectory() + File.separator + "shoot" + ".jpeg";
                    FileOutputStream fileOutputStream = new FileOutputStream(fullpath);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    fileBody = new FileBody(new File(fullpath), "image/jpeg");
                    alarmEntity.addPart("thumbnail_path", fileBody);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // With no bitmap, an empty thumbnail_path text part is sent, so the field is
                // present either way.
                alarmEntity.addPart("thumbnail_path", new StringBody(""));
            }

            // The video part is added only for a non-empty path. FileBody reads the file when the
            // entity is written, and any exception while adding it drops only the video part.
            if (videoPath != null && videoPath.length() > 0) {
                try {
                    fileBody = new FileBody(new File(videoPath), "video/*");
                    alarmEntity.addPart("video_path", fileBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.infoMsg(alarmId + " " + thumbnail + " " + alarmType + " timestamp" + alarmDate);
            // Update replies pass alarmId to parseCreateAlarm so that updateAlarminDb removes the
            // old local rows and cancels the old system alarm before the returned alarm is stored.
            // Create replies pass null because no local record exists yet.
            if (isUpdate) {
                postMultipartWithProgress  = cloudAdapter.postMultipartWithProgress(prg, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/update.json", alarmEntity, new CloudAdapter.JSONCallback() {
                    @Override
                    public void getJsonData(byte success, JSONObject data) {
                        if (data != null) {
                            parseCreateAlarm(alarmId, data, callBack);
                        } else {
                            if (callBack != null) {
                                callBack.jobDone(success, null);
                            }
                        }
                    }
                }, progressCallBack);
            } else {
                postMultipartWithProgress  = cloudAdapter.postMultipartWithProgress(prg, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/create.json", alarmEntity, new CloudAdapter.JSONCallback() {
                    @Override
                    public void getJsonData(byte success, JSONObject data) {
                        if (data != null) {
                            parseCreateAlarm(null, data, callBack);
                        } else {
                            if (callBack != null) {
                                callBack.jobDone(success, null);
                            }
                        }
                    }
                }, progressCallBack);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postMultipartWithProgress;
    }

    /**
     * GETs the given URL and reports user_portrait_large from the first element of data1, with
     * code 0. The callback fires only on that path: a null reply, a missing key, an empty array or
     * a JSON error all end with no callback.
     */
    public void getThumbnailFromVideo(String Url, IServiceCallBack callBack) {
        cloudAdapter.getData(Url, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null && data.has("data1")) {
                    try {
                        JSONArray userList = data.getJSONArray("data1");
                        JSONObject thumbData = userList.getJSONObject(0);
                        if (thumbData.has("user_portrait_large")) {
                            String strThumbnail = getValue(thumbData, "user_portrait_large");
                            if (callBack != null) {
                                callBack.jobDone((byte) 0, strThumbnail);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared sender for the form-based creates. It posts params to the create endpoint and, when
     * JSON comes back, parses, stores and schedules the new alarm through parseCreateAlarm with no
     * old id. A null reply forwards the adapter's code with null data.
     */
    public void createAlarm(Context context, List<NameValuePair> params, final IServiceCallBack callBack) {
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/create.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseCreateAlarm(null, data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Social variant: adds the people count, buddies and privacy, leaves out frequency, snooze and
     * doodle, and sets category to social before delegating to createAlarm.
     */
    public void createSocialAlarm(String userId, String soloAlarmDate, String name, String desc, String noOfPeople, String buddies, String privacy, String ringToneId, IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_date", soloAlarmDate));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("description", desc));
        params.add(new BasicNameValuePair("no_of_people", noOfPeople));
        params.add(new BasicNameValuePair("buddies", buddies));
        params.add(new BasicNameValuePair("privacy", privacy));
        params.add(new BasicNameValuePair(" ringtone_id", ringToneId));
        params.add(new BasicNameValuePair(" category", "social"));
        createAlarm(context, params, callBack);
    }

    /**
     * Sends only the user, date, the constant surprise category and tolerance. If the returned
     * alarm has is_surprise set to yes, parseAlarmResponse also requires surprise_details with a
     * name and a description.
     */
    public void createSurpriseAlarm(String userId, String soloAlarmDate, String tolerance, IServiceCallBack serviceCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_date", soloAlarmDate));
        params.add(new BasicNameValuePair(" category", "surprise"));
        params.add(new BasicNameValuePair("tolerance", tolerance));
        createAlarm(context, params, serviceCallBack);
    }

    /**
     * Common handler for create, update and notification replies. It clears the shared lists,
     * parses alarmDetails into alarmData, writes and schedules the alarm rows, then writes the
     * user rows and reports back from insertAlarmUserToDb. A non-success status returns the text
     * from parseMessageResponse with code 101. Any exception, including a missing status key, is
     * printed and produces no callback.
     */
    private void parseCreateAlarm(String oldAlarmId, final JSONObject jObj, IServiceCallBack callBack) {
        // Clearing first matters because both insert steps write everything in these lists, so
        // leftovers from an earlier reply would be written again.
        alarmData.clear();
        alarmCreatorData.clear();
        try {
            if (jObj.getString("status").equalsIgnoreCase("success")) {
                String message = jObj.getString("message");
                JSONObject myalarmObject = jObj.getJSONObject("alarmDetails");
                // getJSONObject throws rather than return null, so a reply without alarmDetails
                // lands in the catch below, and this branch is reached only with an object.
                if (myalarmObject != null) {
                    parseAlarmResponse(oldAlarmId, null, myalarmObject);
                    String msg = message;
                    // Alarm rows go in before user rows. isToggle is false here, so create and
                    // update replies never trigger scheduleNextDayCuckuus.
                    insertAlarmToDb(false);
                    insertAlarmUserToDb(msg, callBack);
                }
            } else {
                final String message = parseMessageResponse(jObj);
                if (callBack != null) {
                    callBack.jobDone((byte) 101, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a page of the user's alarms of the given type and passes the whole reply to
     * parseMyAlarm, which replaces alarmData and writes every parsed alarm and user to the
     * database. All paging values are sent as the strings given.
     */
    public void getMyAlarms(String userId, String type, String pagination, String start, String numRecords, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("pagination", pagination));
        params.add(new BasicNameValuePair("start", start));
        params.add(new BasicNameValuePair("numRecords", numRecords));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/me.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseMyAlarm(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Parses every list entry into alarmData and skips any entry whose parse throws. Each entry
     * goes through parseAlarmResponse, so an entry without a users key is left out of alarmData
     * and never written. The same holds for an entry with is_surprise yes but incomplete
     * surprise_details. After both inserts, the callback gets the first stored alarm, or null when
     * nothing was parsed.
     */
    private void parseMyAlarm(JSONObject jObj, IServiceCallBack callBack) {
        alarmData.clear();
        alarmCreatorData.clear();
        try {
            if (jObj.getString("status").equalsIgnoreCase("success")) {
                JSONArray myAlarmarray = jObj.getJSONArray("list");
                if (myAlarmarray != null) {
                    for (int i = 0; i < myAlarmarray.length(); i++) {
                        try {
                            final JSONObject myalarmObject = myAlarmarray.getJSONObject(i);
                            parseAlarmResponse(null, null, myalarmObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    insertAlarmToDb(false);
                    insertAlarmUserToDb(null, callBack);
                }
            } else {
                // The failure text comes from parseFailureResponse here, whereas parseCreateAlarm
                // uses parseMessageResponse; both deliver code 101.
                final String message = parseFailureResponse(jObj);
                if (callBack != null) {
                    callBack.jobDone((byte) 101, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one alarm JSON object onto a RalberexAlarm and appends it to alarmData, with its users
     * appended to alarmCreatorData. When ralberexAlarm is passed in, that object is filled in
     * place, so a caller holding it sees the server's values; otherwise a new one is created. The
     * only database work here is removing the record named by oldAlarmId.
     */
    public void parseAlarmResponse(String oldAlarmId, RalberexAlarm ralberexAlarm, final JSONObject myalarmObject) {
        if (ralberexAlarm == null)
            ralberexAlarm = new RalberexAlarm();

        if (myalarmObject != null) {
            // Runs before any field is read, so an update first deletes the old local rows and
            // cancels the old system alarm; a null oldAlarmId does nothing.
            updateAlarminDb(oldAlarmId);
            ArrayList<RalberexUser> groupUsersData = new ArrayList<RalberexUser>();

            String alarmId = getValue(myalarmObject, "alarm_id");
            // The parsed id is stored in preferences under alarmId; in a list reply each entry
            // overwrites it, so the last entry's id remains.
            SharedPreferencesUtils.writeString(context, "alarmId", alarmId);
            String category = getValue(myalarmObject, "category");
            String name = getValue(myalarmObject, "name");
            String description = getValue(myalarmObject, "description");
            String alarmDate = getValue(myalarmObject, "alarm_date");
            String nextAlarmDate = getValue(myalarmObject, "next_alarm_date");
            String frequency = getValue(myalarmObject, "frequency");

            String snoozeFrequency = getValue(myalarmObject, "snooze_frequency");
            String noOfPeople = getValue(myalarmObject, "no_of_people");
            String noPeopleJoined = getValue(myalarmObject, "no_of_people_joined");
            String privacy = getValue(myalarmObject, "privacy");
            
            String url = getValue(myalarmObject, "url");
            String thumbnailPath = getValue(myalarmObject, "thumbnail_path");
            String alarmStatus = getValue(myalarmObject, "user_status");
            String createdBy = getValue(myalarmObject, "created_by");
            String isRandom = getValue(myalarmObject, "is_surprise");
            String contentText = getValue(myalarmObject, "content_text");
            String contentType = getValue(myalarmObject, "content_type");
            String ringtone = getValue(myalarmObject, "ringtone_id");
            String videoPath = getValue(myalarmObject, "video_path");
            String timezone = getValue(myalarmObject, "time_zone");
            String alarmContentId =  getValue(myalarmObject, "alarm_content_id");
            String actualDate = getValue(myalarmObject,"actual_alarm_date");
            String selectedDays = getValue(myalarmObject,"selected_days");
            // selected_days arrives as comma-separated integers, and each is raised by one:
            // "0,2,6" becomes "1,3,7", a single "4" becomes "5", and an empty value stays empty. A
            // non-numeric item makes parseInt throw NumberFormatException, which is not caught
            // here and propagates to the caller.
            StringBuilder days = new StringBuilder();
            if(selectedDays.length() > 1) {
                String[] selectedDaysAray = selectedDays.split(",");
                for (int selectedCount = 0; selectedCount < selectedDaysAray.length; selectedCount++) {
                    selectedDaysAray[selectedCount] = "" + (Integer.parseInt(selectedDaysAray[selectedCount]) + 1);
                    days.append(selectedDaysAray[selectedCount]);
                    if (selectedCount != selectedDaysAray.length - 1) {
                        days.append(",");
                    }
                }
            }else if(selectedDays.length() == 1)
                days.append(""+(Integer.parseInt(selectedDays) + 1));
             ralberexAlarm.setSelectedDays(days.toString()); 
            createdDate = getValue(myalarmObject, "created_date");
            ralberexAlarm.setAlarmDate(alarmDate);
            ralberexAlarm.setNextAlarmDate(nextAlarmDate);
            ralberexAlarm.setVideoPath(videoPath);
            ralberexAlarm.setIsRandom(isRandom);
            ralberexAlarm.setRingTonePath(ringtone);
            ralberexAlarm.setAlarmId(alarmId);
            ralberexAlarm.setCategory(category);
            ralberexAlarm.setCreatedBy(createdBy);
            ralberexAlarm.setDescription(description);
            ralberexAlarm.setFrequency(frequency);
            ralberexAlarm.setName(name);
            ralberexAlarm.setNoOfPeople(noOfPeople);
            ralberexAlarm.setNoPeopleJoined(noPeopleJoined);
            ralberexAlarm.setPrivacy(privacy);
            ralberexAlarm.setTimeZone(timezone);
            ralberexAlarm.setActualDate(actualDate);
            // A locally chosen ringtone replaces the ringtone_id just set from the server and is
            // then cleared, so it applies to this alarm only.
            if (!getSelectedRingtone().isEmpty()) {
                ralberexAlarm.setRingTonePath(getSelectedRingtone());
                setSelectedRingtone("");
            }
            // A pending doodle is applied the same way. When none was chosen, the doodle path
            // keeps whatever the object already held, because no server doodle field is read here.
            if (!getSelectedDoodle().isEmpty()) {
                ralberexAlarm.setDoodlePath(getSelectedDoodle());
                setSelectedDoodle("");
            }
            ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
            ralberexAlarm.setStatus(alarmStatus);
            ralberexAlarm.setThumbnailPath(thumbnailPath);
            ralberexAlarm.setUrl(url);
            ralberexAlarm.setContentText(contentText);
            ralberexAlarm.setContentType(contentType);
            ralberexAlarm.setAlarmContentId(alarmContentId);
            LogUtils.infoMsg("ralberex_details : " + ralberexAlarm.getAlarmId() + " name:" + ralberexAlarm.getName() + " nextDate: " + ralberexAlarm.getNextAlarmDate());

            // JSONObject.get throws when users is absent. That jumps to the catch and skips
            // alarmData.add, so such an alarm is neither returned nor stored. A users value that
            // is present but not an array only leaves the user list unset.
            try {
                if (myalarmObject.get("users") instanceof JSONArray) {
                    JSONArray groupUsers = myalarmObject.getJSONArray("users");
                    // Each user goes both into this alarm's own list and into the shared
                    // alarmCreatorData that insertAlarmUserToDb writes; setMyAlarm ties the user
                    // to this alarm id.
                    for (int i = 0; i < groupUsers.length(); i++) {
                        JSONObject user = groupUsers.getJSONObject(i);
                        RalberexUser guser = new RalberexUser();
                        guser.setId(getValue(user, "user_id"));
                        guser.setImageThumbPath(getValue(user, "image_thumb_path"));
                        guser.setMyAlarm(ralberexAlarm.getAlarmId());
                        guser.setIsCreator(getValue(user, "is_creator"));
                        String gender = getValue(user, "gender");
                        // An empty gender defaults to male, and a missing notifications key
                        // defaults to on below, so stored user rows carry a value for both.
                        if (gender.length() == 0)
                            gender = "male";
                        guser.setGender(gender);
                        guser.setSpecialProfile(getValue(user, "special_profile"));
                        guser.setUserName(getValue(user, "name"));
                        guser.setIsShyBird(getValue(user, "is_shybird"));
                        guser.setStatus(getValue(user, "status"));

                        if (user.has("notifications")) {
                            guser.setNotificationStatus(getValue(user, "notifications"));
                        } else {
                            guser.setNotificationStatus("on");
                        }

                        groupUsersData.add(guser);
                        alarmCreatorData.add(guser);
                    }
                    ralberexAlarm.setGroupUsersList(groupUsersData);
                }

                // Surprise alarms need a surprise_details object with a name and a description.
                // getJSONObject or getString throws if any of these is absent, and the alarm is
                // then left out of alarmData.
                if (isRandom.equalsIgnoreCase("yes")) {
                    final JSONObject surpriseDetails = myalarmObject.getJSONObject("surprise_details");
                    ralberexAlarm.setSurpriseName(surpriseDetails.getString("name"));
                    ralberexAlarm.setSurpriseDesc(surpriseDetails.getString("description"));
                }
                alarmData.add(ralberexAlarm);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconciles the whole Alarm table against alarmData as it stands when the query completes.
     * Server alarms with no local row are only logged. Local rows whose alarmId is not in
     * alarmData are deleted from both tables through deleteAlarmRecord, and no system alarm is
     * cancelled for them. If alarmData is empty at that moment, every local row is deleted.
     */
    public void checkAlarmExistsInDbOrNot() {
        String query = "select * from " + "Alarm";
        mDBAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data,
                                     byte resp) {
                if (data != null && alarmData != null) {
                    for (int i = 0; i < alarmData.size(); i++) {
                        boolean isExists = false;

                        String alarmId = alarmData.get(i).getAlarmId();
                        String dbAlarmId = null;
                        for (int j = 0; j < data.size(); j++) {
                            dbAlarmId = data.get(j).get("alarmId");
                            // The comparison ignores case and uses the alarmId column of each
                            // stored row.
                            if (alarmId.equalsIgnoreCase(dbAlarmId)) {
                                isExists = true;
                                break;
                            }
                        }
                        if (!isExists)
                            LogUtils.infoMsg("Alarm not stored locally: " + alarmId);
                    }
                    for (int j = 0; j < data.size(); j++) {
                        String dbAlarmId = data.get(j).get("alarmId");
                        boolean isInServer = false;
                        for (int i = 0; i < alarmData.size(); i++) {
                            if (alarmData.get(i).getAlarmId().equalsIgnoreCase(dbAlarmId)) {
                                isInServer = true;
                                break;
                            }
                        }
                        if (!isInServer) {
                            LogUtils.infoMsg("Alarm Not exists in server response so deleting it");
                            deleteAlarmRecord(dbAlarmId, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the local copy of an alarm that is about to be replaced. The value from
     * mDBAdapter.getRecordId is treated as the request code, with -1 meaning no record. Only a
     * found record is deleted from both tables and has its pending alarm cancelled with that code.
     * This matches insertAlarmToDb, which takes the request code from the row's id column.
     */
    public void updateAlarminDb(final String oldAlarmId) {
        if (oldAlarmId != null) {
            int alarmRequestCode = mDBAdapter.getRecordId(oldAlarmId);
            if (alarmRequestCode != -1) {
                deleteAlarmRecord(oldAlarmId, null);
                RalberexAlarmUtils.cancelAlarm(context, alarmManager, AlarmReceiver.class, alarmRequestCode);
            }
        }
    }

    /**
     * Looks up the id column for one alarm in the named table. The table name is inserted as
     * given, while alarmId is quoted through sqlLiteral, and the rows go to complete.
     */
    public void getRecordId(String alarmId, String tableName, DatabaseAdapter.OperationComplete complete) {
        String query = "select id from " + tableName + " where alarmId=" + sqlLiteral(alarmId);
        mDBAdapter.getData(query, complete);
    }

    /**
     * Quotes a value for inline SQL with DatabaseUtils.sqlEscapeString, which wraps it in single
     * quotes and doubles inner quotes, so it's becomes 'it''s'. String.valueOf first turns null
     * into the text null, giving 'null' rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Writes every alarm in alarmData to the Alarm table in one bulk call, with an alarmId where
     * clause per row. Once that completes, it reads back each alarm's row id and hands the alarm
     * to addOrCancelAlarm. isToggle is true for join toggles and detail refreshes, and it
     * additionally runs scheduleNextDayCuckuus after each alarm whose row is found.
     */
    private void insertAlarmToDb(final boolean isToggle) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        ArrayList<String> whereClauses = new ArrayList<String>();

        for (int i = 0; i < alarmData.size(); i++) {
            RalberexAlarm ralberexAlarm = alarmData.get(i);
            ContentValues cv = new ContentValues();
            // Keys are used verbatim as column names, so spellings such as frequeny and
            // thumbnialPath must stay in step with the table definition.
            cv.put("alarmId", ralberexAlarm.getAlarmId());
            cv.put("alarmname", ralberexAlarm.getName());
            cv.put("description", ralberexAlarm.getDescription());
            // doodleid and doodlepath both receive the doodle path, and ringtoneid and
            // ringtonepath both receive the ringtone path; no separate id value is stored.
            cv.put("doodleid", ralberexAlarm.getDoodlePath());
            cv.put("ringtoneid", ralberexAlarm.getRingTonePath());
            cv.put("category", ralberexAlarm.getCategory());
            cv.put("alarmDate", ralberexAlarm.getAlarmDate());
            cv.put("nextAlarmDate", ralberexAlarm.getNextAlarmDate());
            cv.put("frequeny", ralberexAlarm.getFrequency());
            cv.put("snoozeinterval", ralberexAlarm.getSnoozeCount());
            cv.put("noOfPeople", ralberexAlarm.getNoOfPeople());
            cv.put("noOfPeopleJoined", ralberexAlarm.getNoPeopleJoined());
            cv.put("privacy", ralberexAlarm.getPrivacy());
            cv.put("url", ralberexAlarm.getUrl());
            cv.put("createdBy", ralberexAlarm.getCreatedBy());
            cv.put("thumbnialPath", ralberexAlarm.getThumbnailPath());
            cv.put("status", ralberexAlarm.getStatus());
            cv.put("isSurprise", ralberexAlarm.getIsRandom());
            cv.put("ringtonepath", ralberexAlarm.getRingTonePath());
            cv.put("doodlepath", ralberexAlarm.getDoodlePath());
            cv.put("contenttype", ralberexAlarm.getContentType());
            cv.put("contenttext", ralberexAlarm.getContentText());
            cv.put("surprisename", ralberexAlarm.getSurpriseName());
            cv.put("surprisedesc", ralberexAlarm.getSurpriseDesc());
            cv.put("videoPath", ralberexAlarm.getVideoPath());
            // Every alarm written from a server reply is marked online.
            cv.put("isOnline", "online");
            cv.put("timezone", ralberexAlarm.getTimeZone());
            cv.put("actualdate",ralberexAlarm.getActualDate());
            cv.put("selectedDays",ralberexAlarm.getSelectedDays());
            // whereClauses stays index-aligned with contentValues, one entry per alarm, keyed on
            // alarmId.
            String whereClause = "alarmId" + " = " + sqlLiteral(ralberexAlarm.getAlarmId());
            
            contentValues.add(cv);
            whereClauses.add(whereClause);
        }

        mDBAdapter.insert("Alarm", whereClauses, contentValues, new DatabaseAdapter.OperationBlukComplete() {
            @Override
            public void taskComplete(ArrayList<Long> ids,
                                     byte status) {
                // The loop reads alarmData as it is when the insert completes, so another request
                // that clears the list in between changes which alarms get scheduled.
                for (int i = 0; i < alarmData.size(); i++) {
                    final RalberexAlarm ralberexAlarm = alarmData.get(i);
                    // Reads back the row id to use as this alarm's request code; updateAlarminDb
                    // and getAlarmsBasedOnFrequencies read the same id column later, so all of
                    // them agree on the code.
                    String query = "select id from " + "Alarm" + " where "
                            + "alarmId" + "=" + sqlLiteral(ralberexAlarm.getAlarmId());
                    mDBAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                        @Override
                        public void taskComplete(
                                ArrayList<HashMap<String, String>> data, byte resp) {
                            LogUtils.infoMsg("data is " + data);
                            if (data != null) {
                                // data.get(0) assumes the just-written alarmId returned at least
                                // one row; an empty result throws IndexOutOfBoundsException inside
                                // this callback.
                                int alarmRequestCode = Integer.parseInt(data.get(0).get("id"));
                                LogUtils.infoMsg("alarm request code " + ralberexAlarm.getAlarmId() + "     request code " + alarmRequestCode);
                                ralberexAlarm.setRequestCode(alarmRequestCode);
                                // Active or accepted alarms go to addOrCancelAlarm only when
                                // nextAlarmDate, parsed as a long, is earlier than
                                // getNextDayTimeStamp; later ones are not passed on here. Every
                                // other status goes straight to addOrCancelAlarm. In both branches
                                // a time_zone of lock selects the true flag. An empty or
                                // non-numeric nextAlarmDate makes parseLong throw.
                                if (ralberexAlarm.getStatus().equalsIgnoreCase("active") || ralberexAlarm.getStatus().equalsIgnoreCase("accepted")) {
                                    if (Long.parseLong(ralberexAlarm.getNextAlarmDate()) < RalberexAlarmUtils.getNextDayTimeStamp()) {
                                        if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock")) {
                                            RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, AlarmReceiver.class, ralberexAlarm, true);
                                        } else {
                                            RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, AlarmReceiver.class, ralberexAlarm, false);
                                        }
                                        LogUtils.infoMsg("ralberex Alarm name : " + ralberexAlarm.getName());
                                    }
                                } else {
                                    if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock")) {
                                        RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, AlarmReceiver.class, ralberexAlarm, true);
                                    } else {
                                        RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, AlarmReceiver.class, ralberexAlarm, false);
                                    }
                                    LogUtils.infoMsg("ralberex Alarm name deactivate : " + ralberexAlarm.getName());
                                }
                                // Runs once per alarm whose row was found, not once per batch, and
                                // only when isToggle is true.
                                if (isToggle)
                                    scheduleNextDayCuckuus();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Bulk-writes every entry of alarmCreatorData to AlarmUser, keyed by alarm and user; this is
     * where the alarm flows report back. After the insert, icallback gets 100 with null, and
     * callBack gets 100 with the first alarm in alarmData, or with message when alarmData is
     * empty.
     */
    private void insertAlarmUserToDb(final String message, final IServiceCallBack callBack) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        ArrayList<String> whereClauses = new ArrayList<String>();
        for (int i = 0; i < alarmCreatorData.size(); i++) {
            RalberexUser ralberexUser = alarmCreatorData.get(i);
            ContentValues cv = new ContentValues();
            cv.put("userName", ralberexUser.getUserName());
            cv.put("userId", ralberexUser.getId());
            cv.put("gender", ralberexUser.getGender());
            cv.put("isCreator", ralberexUser.isCreator());
            cv.put("alarmId", ralberexUser.getMyAlarms());
            cv.put("isShyBird", ralberexUser.getIsShyBird());
            cv.put("status", ralberexUser.getStatus());
            cv.put("imagePath", ralberexUser.getImageThumbPath());
            cv.put("specialprofile", ralberexUser.getSpecialProfile());
            cv.put("notifications", ralberexUser.getNotificationStatus());
            // The key pairs alarmId with userId because one user can belong to several alarms and
            // one alarm has several users.
            String whereClause = "alarmId" + " =" + sqlLiteral(ralberexUser.getMyAlarms()) + " and " + "userId" + " = " + sqlLiteral(ralberexUser.getId());
            whereClauses.add(whereClause);
            contentValues.add(cv);
        }
        mDBAdapter.insert("AlarmUser", whereClauses, contentValues, new DatabaseAdapter.OperationBlukComplete() {
            @Override
            public void taskComplete(ArrayList<Long> ids,
                                     byte status) {
                if (icallback != null) {
                    icallback.jobDone((byte) 100, null);
                }
                if (callBack != null) {
                    if (alarmData.size() > 0) {
                        callBack.jobDone((byte) 100, alarmData.get(0));
                    } else {
                        callBack.jobDone((byte) 100, message);
                    }
                }
            }
        });
    }

    /**
     * Deletes an alarm's row from Alarm and its user rows from AlarmUser with the same where
     * clause. Only the AlarmUser delete carries operationComplete, so a completion signals that
     * the user delete finished. Nothing happens when mDBAdapter is null, and the system alarm is
     * not cancelled here.
     */
    public void deleteAlarmRecord(String alarmId, DatabaseAdapter.OperationComplete operationComplete) {
        String whereClause = "alarmId" + "= " + sqlLiteral(alarmId);
        if (mDBAdapter != null) {
            mDBAdapter.deleteData("Alarm", whereClause, null, null);
            mDBAdapter.deleteData("AlarmUser", whereClause, null,
                    operationComplete);
        }
    }

    /**
     * Removes only the user rows. getAlarmDetailstoJoinUpdateAlarm calls this before reinserting,
     * so the refreshed user list replaces the old one instead of adding to it.
     */
    public void deleteUsersRecord(String alarmId, DatabaseAdapter.OperationComplete operationComplete) {
        String whereClause = "alarmId" + "= " + sqlLiteral(alarmId);
        mDBAdapter.deleteData("AlarmUser", whereClause, null,
                operationComplete);
    }

    /**
     * Changes only the status column of the alarm's row through insertUpdateOnCondition; no
     * scheduling happens here.
     */
    public void deactivateAlarmRecord(String alarmId, String updateStatus, DatabaseAdapter.OperationComplete operationComplete) {
        ContentValues cv = new ContentValues();
        cv.put("status", updateStatus);
        String whereClause = "alarmId" + "= " + sqlLiteral(alarmId);
        if (mDBAdapter != null) {
            mDBAdapter.insertUpdateOnCondition("Alarm", whereClause, cv,
                    operationComplete);
        }
    }

    /**
     * Form-based solo update. Passing alarmId to parseCreateAlarm makes the parse delete the old
     * local rows and cancel the old system alarm, then store and schedule the alarm the server
     * returns.
     */
    public void updateSoloAlarm(String userId, final String alarmId, String alarmDate, String soloAlarmname, String soloAlarmDescription, String soloFrequency, String soloSnoozeFrequency, String SoloDoodleId, String SoloRingtoneId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_date", alarmDate));
        params.add(new BasicNameValuePair("name", soloAlarmname));
        params.add(new BasicNameValuePair("description", soloAlarmDescription));
        params.add(new BasicNameValuePair("frequency", soloFrequency));
        params.add(new BasicNameValuePair("snooze_frequency", soloSnoozeFrequency));
        params.add(new BasicNameValuePair(" doodle_id", SoloDoodleId));
        params.add(new BasicNameValuePair(" ringtone_id", SoloRingtoneId));
        params.add(new BasicNameValuePair(" category", "solo"));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/update.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseCreateAlarm(alarmId, data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Same flow for social alarms; strAlarmId is a final copy that the anonymous callback can
     * read.
     */
    public void updateSocialAlarm(String alarmId, String userId, String soloAlarmDate, String name, String desc, String noOfPeople, String buddies, String privacy, String ringToneId, final IServiceCallBack callBack) {
        final String strAlarmId = alarmId;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_date", soloAlarmDate));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("description", desc));
        params.add(new BasicNameValuePair("no_of_people", noOfPeople));
        params.add(new BasicNameValuePair("buddies", buddies));
        params.add(new BasicNameValuePair("privacy", privacy));
        params.add(new BasicNameValuePair(" ringtone_id", ringToneId));
        params.add(new BasicNameValuePair(" category", "social"));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/update.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseCreateAlarm(strAlarmId, data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    protected void parseUpdateAlarmResponse(JSONObject data,
                                            IServiceCallBack callBack) {

    }

    /**
     * Asks the server to delete the alarm and reports through parseMessagesResp; this method
     * changes no local rows and no system alarm.
     */
    public void deleteAlarm(String userId, String alarmId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/delete.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Sends a join, leave or delete change for an alarm. When the server returns alarmDetails, the
     * passed ralberexAlarm is refreshed in place, stored and rescheduled with isToggle true.
     * Status maps to codes: success gives 100 with either the stored alarm or the server message,
     * deleted gives 102, full gives 103, and anything else gives 101. Only the null-reply branch
     * checks callBack for null, so the other branches need a non-null callback.
     */
    public void autoAlarmToggleJoin(final String userId, final RalberexAlarm ralberexAlarm, String joinStatus, String isShyBird, String verify, final IServiceCallBack callBack, boolean isAutoDeleted) {
        // The shared lists are cleared when the request is sent, not when the reply arrives as in
        // the other alarm flows.
        alarmData.clear();
        alarmCreatorData.clear();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("alarm_id", ralberexAlarm.getAlarmId()));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_date", ralberexAlarm.getNextAlarmDate()));
        params.add(new BasicNameValuePair("status", joinStatus));
        params.add(new BasicNameValuePair("is_shybird", isShyBird));
        params.add(new BasicNameValuePair("privacy", ralberexAlarm.getPrivacy()));
        params.add(new BasicNameValuePair("verify_syncing", verify));
        // manual=1 is sent only with a delete status and isAutoDeleted false; alarmToggleJoin
        // always passes false.
        if(joinStatus.equalsIgnoreCase("delete") && !isAutoDeleted )
            params.add(new BasicNameValuePair("manual", String.valueOf(1)));
        // actual_alarm_date is nextAlarmDate converted by RalberexAlarmUtils.getTime and formatted
        // in the device's default time zone to the minute, with seconds appended as :00. A new
        // SimpleDateFormat per call means no formatter is shared between threads.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sDate = f.format(RalberexAlarmUtils.getTime(ralberexAlarm.getNextAlarmDate())) + ":00";
        params.add(new BasicNameValuePair("actual_alarm_date", sDate));
        /**
         * Adding system currentTimestamp to the params
         */
        long systemcurrenttime = RalberexAlarmUtils.getTsWithMilli();
        LogUtils.infoMsg("systemcurrenttime " + systemcurrenttime);
        params.add(new BasicNameValuePair("created_date",  String.valueOf(systemcurrenttime)));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/toggleJoin.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            String message = jObj.getString("message");
                            try {
                                if (jObj.has("alarmDetails")) {
                                    JSONObject alarmObj = jObj.getJSONObject("alarmDetails");
                                    if (alarmObj != null) {
                                        // Passing the caller's alarm means its fields are
                                        // overwritten with the server's values, and that same
                                        // object is what insertAlarmToDb stores and schedules.
                                        parseAlarmResponse(null, ralberexAlarm, alarmObj);
                                        insertAlarmToDb(true);
                                        insertAlarmUserToDb(message, callBack);
                                    }
                                } else {
                                    // A success without alarmDetails skips the database entirely
                                    // and returns only the server message.
                                    callBack.jobDone((byte) 100, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Statuses other than success are told apart only by their text:
                            // deleted and full carry the server's message, and everything else
                            // goes through parseFailureResponse.
                            if (status.equalsIgnoreCase("deleted")) {
                                String message = jObj.getString("message");
                                callBack.jobDone((byte) 102, message);

                            } else if (status.equalsIgnoreCase("full")) {
                                String message = jObj.getString("message");
                                callBack.jobDone((byte) 103, message);

                            } else {
                                String message = parseFailureResponse(jObj);
                                callBack.jobDone((byte) 101, message);
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls autoAlarmToggleJoin with isAutoDeleted false, so a delete status also sends manual=1.
     */
    public void alarmToggleJoin(final String userId, final RalberexAlarm ralberexAlarm, String joinStatus, String isShyBird, String verify, final IServiceCallBack callBack) {
        autoAlarmToggleJoin(userId, ralberexAlarm, joinStatus, isShyBird, verify, callBack, false);
    }

    /**
     * Fetches the home carousel assets and returns them as an AssetData list with code 100;
     * entries whose parse throws are skipped. If list or assets is absent, getJSONObject or
     * getJSONArray throws and the exception is printed with no callback.
     */
    public void getHomeCarouselList(final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "home_carousel"));

        // The result list is created per call and captured by the callback, so separate requests
        // keep separate lists.
        final ArrayList<AssetData> assetData = new ArrayList<AssetData>();
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/asset/homeCarousel.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                try {
                    if (data != null) {
                        try {
                            if (data.getString("status").equalsIgnoreCase("success")) {
                                JSONObject listObj = data.getJSONObject("list");

                                JSONArray assetArray = listObj.getJSONArray("assets");
                                if (assetArray != null) {
                                    for (int i = 0; i < assetArray.length(); i++) {
                                        try {
                                            JSONObject assetObject = assetArray.getJSONObject(i);
                                            assetData.add(parseAssetResponse(assetObject));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (callBack != null) {
                                        callBack.jobDone((byte) 100, assetData);
                                    }
                                }
                            } else {
                                if (callBack != null) {
                                    String message = parseFailureResponse(data);
                                    callBack.jobDone((byte) 101, message);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Same shape as getHomeCarouselList, for the tutorial endpoint, with the asset type taken from
     * key.
     */
    public void getTutorialList(String key, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", key));
        LogUtils.infoMsg("Tutorial Key "+key);
        final ArrayList<AssetData> assetData = new ArrayList<AssetData>();
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/asset/tutorialList.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                try {
                    if (data != null) {
                        try {
                            if (data.getString("status").equalsIgnoreCase("success")) {
                                JSONObject listObj = data.getJSONObject("list");
                                JSONArray assetArray = listObj.getJSONArray("assets");
                                if (assetArray != null) {
                                    for (int i = 0; i < assetArray.length(); i++) {
                                        try {
                                            JSONObject assetObject = assetArray.getJSONObject(i);
                                            assetData.add(parseAssetResponse(assetObject));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (callBack != null) {
                                        callBack.jobDone((byte) 100, assetData);
                                    }
                                }
                            } else {
                                if (callBack != null) {
                                    String message = parseFailureResponse(data);
                                    callBack.jobDone((byte) 101, message);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Searches alarms by date, category, content type, tolerance, privacy and keyword, with
     * pagination always on; the special-category fields are added only when alarmCategories is
     * non-null. Results are parsed by parseSearchAlarmResponse, which builds alarm objects without
     * writing them to the database or alarmData.
     */
    public void searchAlarm(String userId, String alramDate, String category, final String content, final String time, String searchText, final String avilability, final String page, final String size, String userDate, final IServiceCallBack callBack, AlarmCategories alarmCategories) {
        LogUtils.infoMsg("alramDate " + alramDate);
        searchAlarmData.clear();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_date", alramDate));
        // Argument names differ from the keys they fill: avilability is sent as privacy, content
        // as content_type, and time as tolerance.
        params.add(new BasicNameValuePair("privacy", avilability));
        params.add(new BasicNameValuePair("content_type", content));
        params.add(new BasicNameValuePair("tolerance", time));
        params.add(new BasicNameValuePair("category", category));
        params.add(new BasicNameValuePair("keyword", searchText));
        params.add(new BasicNameValuePair("pagination", "yes"));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        params.add(new BasicNameValuePair("user_alarm_date", userDate));

        if (alarmCategories != null) {
            params.add(new BasicNameValuePair("is_sp_cat", "yes"));
            params.add(new BasicNameValuePair("sp_user_id", alarmCategories.getUserId()));
            params.add(new BasicNameValuePair("is_special", alarmCategories.getIsSpecial()));
        }
        LogUtils.infoMsg("page value mine " + page);

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/search.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    parseSearchAlarmResponse(jObj, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Turns a list reply into a new ArrayList of RalberexAlarm, each tagged with the reply's page
     * and size, and returns it with code 100. A non-success status gives 101 with
     * parseFailureResponse. searchAlarm, searchCategoryAlarm and getHistoryAlarms all share it,
     * which is why it also reads history fields such as alarm_history_id and is_seen. It touches
     * neither the database, alarmData nor the pending ringtone and doodle.
     */
    public void parseSearchAlarmResponse(final JSONObject jObj, IServiceCallBack callBack) {
        try {
            String page = "";
            String size = "";
            String status = jObj.getString("status");
            if (status.equalsIgnoreCase("success")) {
                // page and size are read only when page is present, so replies without paging
                // leave both as empty strings on each alarm; page is also written to preferences
                // under page. A page without size throws and ends the parse with no callback.
                if (jObj.has("page")) {
                    size = jObj.getString("size");
                    page = jObj.getString("page");
                    SharedPreferencesUtils.writeString(context, "page", page);
                    LogUtils.infoMsg("page value server " + page + "  size" + size);
                }
                JSONArray myAlarmarray = jObj.getJSONArray("list");
                // getJSONArray throws when list is absent, so the null check below is never
                // reached with null; that case ends in the outer catch without a callback.
                LogUtils.infoMsg("page value array size" + myAlarmarray.length());
                ArrayList<RalberexAlarm> alarms = new ArrayList<RalberexAlarm>();
                if (myAlarmarray != null) {
                    for (int i = 0; i < myAlarmarray.length(); i++) {
                        try {
                            JSONObject myalarmObject = myAlarmarray.getJSONObject(i);
                            if (myalarmObject != null) {
                                LogUtils.infoMsg("page value for size" + i);
                                ArrayList<RalberexUser> groupData = new ArrayList<RalberexUser>();
                                RalberexAlarm ralberexAlarm = new RalberexAlarm();
                                ralberexAlarm.setPage(page);
                                ralberexAlarm.setSize(size);
                                String alarmId = getValue(myalarmObject, "alarm_id");
                                String category = getValue(myalarmObject, "category");
                                String name = getValue(myalarmObject, "name");
                                String description = getValue(myalarmObject, "description");
                                String alarmDate = getValue(myalarmObject, "alarm_date");
                                String frequency = getValue(myalarmObject, "frequency");
                                String snoozeFrequency = getValue(myalarmObject, "snooze_frequency");
                                String noOfPeople = getValue(myalarmObject, "no_of_people");
                                String noPeopleJoined = getValue(myalarmObject, "no_of_people_joined");
                                String privacy = getValue(myalarmObject, "privacy");


                                String url = getValue(myalarmObject, "url");
                                String nextAlarmDate = getValue(myalarmObject, "next_alarm_date");
                                String thumbnailPath = getValue(myalarmObject, "thumbnail_path");
                                String videoPath = getValue(myalarmObject, "video_path");
                                String alarmStatus = getValue(myalarmObject, "user_status");
                                String createdBy = getValue(myalarmObject, "created_by");
                                String isRandom = getValue(myalarmObject, "is_surprise");
                                String contentType = getValue(myalarmObject, "content_type");
                                String contentText = getValue(myalarmObject, "content_text");
                                String alarmContentID = getValue(myalarmObject,"alarm_content_id");
                                String ringtone = getValue(myalarmObject, "ringtone_id");
                                String timeZone = getValue(myalarmObject, "time_zone");
                                String actualDate = getValue(myalarmObject,"actual_alarm_date");
                                String alarmHistoryId = getValue(myalarmObject,"alarm_history_id");
                                // is_seen is the only integer field in this parse, read with
                                // getIntegerValue.
                                int isSeen = getIntegerValue(myalarmObject,"is_seen");
                                String selectedDays = getValue(myalarmObject,"selected_days");
                                // Same raise-by-one of selected days as in parseAlarmResponse:
                                // "1,5" becomes "2,6".
                                StringBuilder days = new StringBuilder();
                                if(selectedDays.length() > 1) {
                                    String[] selectedDaysAray = selectedDays.split(",");
                                    for (int selectedCount = 0; selectedCount < selectedDaysAray.length; selectedCount++) {
                                        selectedDaysAray[selectedCount] = "" + (Integer.parseInt(selectedDaysAray[selectedCount]) + 1);
                                        days.append(selectedDaysAray[selectedCount]);
                                        if (selectedCount != selectedDaysAray.length - 1) {
                                            days.append(",");
                                        }
                                    }
                                }else if(selectedDays.length() == 1)
                                    days.append(""+(Integer.parseInt(selectedDays) + 1));
                                 ralberexAlarm.setSelectedDays(days.toString()); 
                                ralberexAlarm.setIsRandom(isRandom);
                                ralberexAlarm.setRingTonePath(ringtone);
                                ralberexAlarm.setIsSeen(isSeen);
                                ralberexAlarm.setAlarmHistoryId(alarmHistoryId);
                                ralberexAlarm.setAlarmDate(alarmDate);
                                ralberexAlarm.setNextAlarmDate(nextAlarmDate);
                                ralberexAlarm.setAlarmId(alarmId);
                                ralberexAlarm.setCategory(category);
                                ralberexAlarm.setVideoPath(videoPath);
                                ralberexAlarm.setCreatedBy(createdBy);
                                ralberexAlarm.setDescription(description);
                                ralberexAlarm.setFrequency(frequency);
                                ralberexAlarm.setName(name);
                                ralberexAlarm.setNoOfPeople(noOfPeople);
                                ralberexAlarm.setNoPeopleJoined(noPeopleJoined);
                                ralberexAlarm.setPrivacy(privacy);
                                ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
                                ralberexAlarm.setStatus(alarmStatus);
                                ralberexAlarm.setThumbnailPath(thumbnailPath);
                                ralberexAlarm.setUrl(url);
                                ralberexAlarm.setContentText(contentText);
                                ralberexAlarm.setAlarmContentId(alarmContentID);
                                ralberexAlarm.setContentType(contentType);
                                ralberexAlarm.setTimeZone(timeZone);
                                ralberexAlarm.setActualDate(actualDate);
                                // As in parseAlarmResponse, a missing users key throws before
                                // alarms.add, so that alarm is dropped while the loop moves on to
                                // the next entry.
                                try {
                                    if (myalarmObject.get("users") instanceof JSONArray) {
                                        JSONArray groupUsers = myalarmObject.getJSONArray("users");
                                        for (int j = 0; j < groupUsers.length(); j++) {
                                            JSONObject user = groupUsers.getJSONObject(j);
                                            RalberexUser guser = new RalberexUser();
                                            guser.setId(getValue(user, "user_id"));
                                            guser.setImageThumbPath(getValue(user, "image_thumb_path"));
                                            guser.setMyAlarm(ralberexAlarm.getAlarmId());
                                            String gender = getValue(user, "gender");
                                            if (gender.length() == 0)
                                                gender = "male";
                                            guser.setGender(gender);
                                            guser.setSpecialProfile(getValue(user, "special_profile"));
                                            guser.setIsCreator(getValue(user, "is_creator"));
                                            guser.setUserName(getValue(user, "name"));
                                            guser.setIsShyBird(getValue(user, "is_shybird"));
                                            guser.setStatus(getValue(user, "status"));
                                            guser.setStatus(getValue(user, "status"));
                                            if (user.has("notifications")) {
                                                guser.setNotificationStatus(getValue(user, "notifications"));
                                            } else {
                                                guser.setNotificationStatus("on");
                                            }
                                            groupData.add(guser);
                                        }
                                        ralberexAlarm.setGroupUsersList(groupData);

                                        LogUtils.infoMsg("page value alarm  " + ralberexAlarm.getPage() + "   size" + ralberexAlarm.getSize());

                                    }
                                    alarms.add(ralberexAlarm);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The callback fires with the list even when it is empty or every entry was
                // skipped.
                if (callBack != null) {
                    callBack.jobDone((byte) 100, alarms);
                }
            } else {
                if (callBack != null) {
                    final String message = parseFailureResponse(jObj);
                    callBack.jobDone((byte) 101, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the assets of a category, either one asset by id or everything changed since the
     * stored last_modified_date. The stored date is read once, before sending.
     */
    public void getAssets(String userId, final String category, String assetId, final IServiceCallBack callBack) {
        final String timeStamp = SharedPreferencesUtils.readString(context, "last_modified_date", "");
        final ArrayList<AssetData> assetData = new ArrayList<AssetData>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("category", category));

        // With an assetId, an empty last_modified_date is sent instead of the stored one.
        if (assetId != null && assetId.length() > 0) {
            params.add(new BasicNameValuePair("asset_id", assetId));
            params.add(new BasicNameValuePair("last_modified_date", ""));
        } else {
            params.add(new BasicNameValuePair("last_modified_date", timeStamp));
        }

        LogUtils.verboseMsg("Params ::" + params);
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/asset/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        try {
                            if (jObj.getString("status").equalsIgnoreCase("success")) {

                                // Only ringtone replies advance the stored last_modified_date, yet
                                // every category sends it, so other categories reuse whatever the
                                // last ringtone reply stored. A ringtone reply without that key
                                // throws and ends the parse with no callback.
                                if (category.equalsIgnoreCase("ringtones"))
                                    SharedPreferencesUtils.writeString(context, "last_modified_date", jObj.getString("last_modified_date"));
                                
                                JSONObject listObj = jObj.getJSONObject("list");

                                JSONArray assetArray = listObj.getJSONArray("assets");
                                if (assetArray != null) {
                                    for (int i = 0; i < assetArray.length(); i++) {
                                        try {
                                            JSONObject assetObject = assetArray.getJSONObject(i);
                                            assetData.add(parseAssetResponse(assetObject));
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                    if (callBack != null) {
                                        callBack.jobDone((byte) 100, assetData);
                                    }
                                }
                            } else {
                                if (callBack != null) {
                                    final String message = parseFailureResponse(jObj);
                                    callBack.jobDone((byte) 101, message);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Plain null test: true only for null, so an empty string counts as present.
     */
    private boolean isNull(String value) {
        if (value == null) {
            return true;
        }
        return false;
    }

    /**
     * Copies the asset fields from one JSON object into a new AssetData. A null object yields an
     * AssetData with nothing set rather than null, so the result can always be added to a list.
     * otherUserId falls back to an empty string when getValue returns null.
     */
    public AssetData parseAssetResponse(JSONObject assetObject) {
        String id, parent_id, name, category, file_path, is_default, status, subCategory, type, levelId, acheivementId, advUrl, otherUserId;
        AssetData asset = new AssetData();

        if (assetObject != null) {
            id = getValue(assetObject, "id");
            parent_id = getValue(assetObject, "parent_id");
            name = getValue(assetObject, "name");
            category = getValue(assetObject, "category");
            file_path = getValue(assetObject, "file_path");
            is_default = getValue(assetObject, "is_default");
            status = getValue(assetObject, "status");
            subCategory = getValue(assetObject, "sub_category");
            type = getValue(assetObject, "type");
            levelId = getValue(assetObject, "level_id");
            acheivementId = getValue(assetObject, "achievement_id");
            advUrl = getValue(assetObject, "adv_url");
            otherUserId = getValue(assetObject, "other_user_id");
            if (otherUserId == null)
                otherUserId = "";
            asset.setId(id);
            asset.setParentId(parent_id);
            asset.setCategory(category);
            asset.setFilepath(file_path);
            asset.setIsdefault(is_default);
            asset.setStatus(status);
            asset.setName(name);
            asset.setSubCategory(subCategory);
            asset.setTypeOpen(type);
            asset.setAssetLevelId(levelId);
            asset.setAssetAchievementId(acheivementId);
            asset.setAdvertiseUrl(advUrl);
            asset.setOtherUserId(otherUserId);
        }
        return asset;
    }

    /**
     * Posts a multipart comment on one alarm occurrence, identified by alarm id and next alarm
     * date. commentType picks the attachment: 1 sends media_path as JPEG, 2 as MP3 audio and 5 as
     * video, while 3 sends asset_id instead of a file. Any other type sends text only, with an
     * empty media_type. On success the reply's details become a Comment through
     * parsePostedComment; otherwise the reply goes to parseMessagesResp.
     */
    public void addAlarmComment(String userId, String alarmId, String nextAlarmDate, String commentType, String asset_id, String medial_path, String thumbnail_path, String desc, Bitmap videoThumbnail, final IServiceCallBack callBack) {
        MultipartEntity signUpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        String strContentType = "";
        try {
            signUpEntity.addPart("user_id", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("alarm_id", new StringBody(alarmId, "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("description", new StringBody(desc, "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("alarm_date", new StringBody(nextAlarmDate, "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("type", new StringBody(commentType, "text/plain", Charset.forName("UTF-8")));
            FileBody fileBody;
            // A switch on a String throws NullPointerException for a null commentType, and the
            // surrounding catch handles only UnsupportedEncodingException.
            switch (commentType) {
                case "2":
                    fileBody = new FileBody(new File(medial_path), "audio/mp3");
                    signUpEntity.addPart("media_path", fileBody);
                    strContentType = "audio/mp3";
                    break;

                case "3":
                    signUpEntity.addPart("asset_id", new StringBody(asset_id, "text/plain", Charset.forName("UTF-8")));
                    break;

                case "5":
                    fileBody = new FileBody(new File(medial_path), "video/mpeg");
                    signUpEntity.addPart("media_path", fileBody);
                    strContentType = "video/*";
                    break;

                case "1":
                    fileBody = new FileBody(new File(medial_path), "image/jpeg");
                    signUpEntity.addPart("media_path", fileBody);
                    strContentType = "image/jpeg";
                    break;
            }
            // An optional video thumbnail is written as JPEG at quality 75 to a constant
            // comment.jpeg on external storage and attached as thumbnail_path. A write failure
            // drops only that part, and the file is left on disk after the request.
            if (videoThumbnail != null) {
                try {
                    String path = android.os.Environment.getExternalStorageDirectory() + File.separator + "comment" + ".jpeg";
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    videoThumbnail.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    FileBody thumbnailFileBody = new FileBody(new File(path), "image/jpeg");
                    signUpEntity.addPart("thumbnail_path", thumbnailFileBody);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // media_type is added last; it stays empty for text and asset comments because only
            // the file cases set it.
            signUpEntity.addPart("media_type", new StringBody(strContentType, "text/plain", Charset.forName("UTF-8")));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cloudAdapter.postMultipart(this.context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmComment/add.json", signUpEntity, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    try {
                        if (data.getString("status").equalsIgnoreCase("success")) {

                            if (data.has("details")) {
                                JSONObject commentObject = data.getJSONObject("details");
                                parsePostedComment(commentObject, callBack);
                            } else {
                                parseMessagesResp(data, callBack);
                            }
                        } else {
                            parseMessagesResp(data, callBack);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Requests a batch of comments for one alarm occurrence; timestamp, order (sent as load_type)
     * and size are passed through unchanged, and the reply is parsed by
     * parseRetrieveAlarmComments.
     */
    public void retrieveAlarmComments(String userId, String alarmId, String nextAlarmDate, String order, String timeStamp, String size, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("timestamp", timeStamp));
        params.add(new BasicNameValuePair("alarm_date", nextAlarmDate));
        params.add(new BasicNameValuePair("load_type", order));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(this.context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmComment/List.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseRetrieveAlarmComments(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Builds a Comment from the details object of a freshly posted comment and returns it with
     * code 100; an empty gender defaults to male. No status check happens here, because
     * addAlarmComment calls this only after a success status.
     */
    protected void parsePostedComment(JSONObject cmntObj, IServiceCallBack callBack) {
        Comment comment = new Comment();
        String cmntId = getValue(cmntObj, "alarm_comment_id");
        String cmntUserId = getValue(cmntObj, "user_id");
        String cmntDesc = getValue(cmntObj, "description");
        String cmntcreatedDate = getValue(cmntObj, "created_date");
        String name = getValue(cmntObj, "name");
        String gender = getValue(cmntObj, "gender");
        String splProfile = getValue(cmntObj, "special_profile");
        String isShybird = getValue(cmntObj, "is_shybird");
        String specialprofile = getValue(cmntObj, "special_profile");
        String cmntThumbPath = getValue(cmntObj, "image_thumb_path");

        comment.setCommentId(cmntId);
        comment.setName(name);
        comment.setSpecialProfile(specialprofile);
        comment.setThumbPath(cmntThumbPath);
        comment.setUserId(cmntUserId);
        comment.setDescription(cmntDesc);
        comment.setType(getValue(cmntObj, "type"));
        comment.setAssetId(getValue(cmntObj, "asset_id"));
        comment.setMediaPath(getValue(cmntObj, "media_path"));
        comment.setThumbnailPath(getValue(cmntObj, "thumbnail_path"));
        if (gender.length() == 0)
            gender = "male";
        comment.setGender(gender);
        comment.setSpecialProfile(splProfile);
        comment.setIsShybird(isShybird);
        comment.setGender(gender);
        comment.setCreatedDate(cmntcreatedDate);

        if (callBack != null)
            callBack.jobDone((byte) 100, comment);
    }

    /**
     * Parses the comments array into Comment objects and returns them with code 100; a non-success
     * status gives 101 with parseFailureResponse.
     */
    protected void parseRetrieveAlarmComments(JSONObject data, IServiceCallBack callBack) {
        try {
            final ArrayList<Comment> comments = new ArrayList<Comment>();
            String status = data.getString("status");
            String count = "";
            if (status.equalsIgnoreCase("success")) {
                if (data.has("count")) {
                    count = getValue(data, "count");
                }
                JSONArray commentsObj = data.getJSONArray("comments");
                // An empty array gives code 101 with the raw reply object rather than a message
                // string, so callers must not assume a String in that case.
                if (commentsObj != null && commentsObj.length() > 0) {
                    for (int i = 0; i < commentsObj.length(); i++) {
                        Comment comment = new Comment();
                        JSONObject cmntObj = commentsObj.getJSONObject(i);

                        String cmntId = getValue(cmntObj, "alarm_comment_id");
                        String cmntUserId = getValue(cmntObj, "user_id");
                        String cmntDesc = getValue(cmntObj, "description");
                        String cmntcreatedDate = getValue(cmntObj, "created_date");
                        String name = getValue(cmntObj, "name");
                        String gender = getValue(cmntObj, "gender");
                        String splProfile = getValue(cmntObj, "special_profile");
                        String isShybird = getValue(cmntObj, "is_shybird");
                        String specialprofile = getValue(cmntObj, "special_profile");
                        String cmntThumbPath = getValue(cmntObj, "image_thumb_path");

                        comment.setCommentId(cmntId);
                        comment.setName(name);

                        // The reply-level count is copied onto every comment, so any single
                        // comment carries the total.
                        comment.setCount(count);
                        comment.setSpecialProfile(specialprofile);
                        comment.setThumbPath(cmntThumbPath);
                        comment.setUserId(cmntUserId);
                        comment.setDescription(cmntDesc);
                        comment.setType(getValue(cmntObj, "type"));
                        comment.setAssetId(getValue(cmntObj, "asset_id"));
                        comment.setMediaPath(getValue(cmntObj, "media_path"));
                        comment.setThumbnailPath(getValue(cmntObj, "thumbnail_path"));
                        if (gender.length() == 0)
                            gender = "male";
                        comment.setGender(gender);
                        comment.setSpecialProfile(splProfile);
                        comment.setIsShybird(isShybird);
                        comment.setGender(gender);
                        comment.setCreatedDate(cmntcreatedDate);
                        comments.add(comment);
                    }
                    if (callBack != null)
                        callBack.jobDone((byte) 100, comments);
                } else {
                    if (callBack != null)
                        callBack.jobDone((byte) 101, data);
                }
            } else {
                final String message = parseFailureResponse(data);
                if (callBack != null)
                    callBack.jobDone((byte) 101, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads popular alarms into the shared alarmData and hands that list to the callback with 100,
     * with no database write or scheduling. Because it is the shared list, the next alarm request
     * on this instance clears it under the caller. A null reply reports code 1 rather than the
     * adapter's code.
     */
    public void popularCuckuus(String userId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/popular.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    try {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            alarmData.clear();
                            alarmCreatorData.clear();
                            if (jObj != null) {
                                try {
                                    final JSONArray myAlarmarray = jObj.getJSONArray("list");
                                    if (myAlarmarray != null) {
                                        for (int i = 0; i < myAlarmarray.length(); i++) {
                                            try {
                                                final JSONObject myalarmObject = myAlarmarray.getJSONObject(i);
                                                parseAlarmResponse(null, null, myalarmObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (callBack != null) {
                                            callBack.jobDone((byte) 100, alarmData);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        } else {
                            final String message = parseFailureResponse(jObj);
                            if (callBack != null) {
                                callBack.jobDone((byte) 101, message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callBack != null) {
                        callBack.jobDone((byte) 1, null);
                    }
                }
            }
        });
    }

    /**
     * Loads the alarms of the given type for another user and stores the
     * returned page and page size.
     */
    public void nextAlarms(String userId, String type, String otherUserId, final String page, String size, String searchText, final String pagination, final IServiceCallBack callBack) {
        // Posts to the same endpoint as getMyAlarms with other_user_id and keyword added. Parsed
        // alarms come back as the shared alarmData list with 100 and are not written to the
        // database; a null reply gives code 1.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("other_user_id", otherUserId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        params.add(new BasicNameValuePair("keyword", searchText));
        // pagination is sent only when non-empty, so an empty or null value leaves the field out
        // entirely.
        if (!TextUtils.isEmpty(pagination))
            params.add(new BasicNameValuePair("pagination", pagination));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/me.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    try {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            alarmData.clear();
                            alarmCreatorData.clear();
                            if (jObj != null) {
                                // Paging values go to nextcuckuupage and nextcuckuusize only when
                                // the reply has page; a page without size throws and skips the
                                // callback.
                                if (jObj.has("page")) {
                                    String page = jObj.getString("page");
                                    String pageSize = jObj.getString("size");
                                    SharedPreferencesUtils.writeString(context, "nextcuckuupage", page);
                                    SharedPreferencesUtils.writeString(context, "nextcuckuusize", pageSize);
                                }
                                try {
                                    final JSONArray myAlarmarray = jObj.getJSONArray("list");
                                    if (myAlarmarray != null) {
                                        for (int i = 0; i < myAlarmarray.length(); i++) {
                                            try {
                                                final JSONObject myalarmObject = myAlarmarray.getJSONObject(i);
                                                parseAlarmResponse(null, null, myalarmObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (callBack != null) {
                                            callBack.jobDone((byte) 100, alarmData);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        } else {
                            final String message = parseFailureResponse(jObj);
                            if (callBack != null) {
                                callBack.jobDone((byte) 101, message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callBack != null) {
                        callBack.jobDone((byte) 1, null);
                    }
                }
            }
        });
    }

    /**
     * Deletes one comment by id; parseMessagesResp handles the reply's status and message.
     */
    public void deleteComment(String userId, String alarmId, String commentId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_comment_id", commentId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmComment/delete.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Removes one history entry of an alarm, identified by alarm_history_id, on the server only.
     */
    public void deleteHistoryAlarm(String userId, String alarmId, String alarmHistoryId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_history_id", alarmHistoryId));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmHistory/delete.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }


    /**
     * Updates a history entry on the server and, on success, stores the returned
     * alarm_missed_count in preferences under alarm_history_count. The callback is used only for
     * failure (101) and a null reply (1); success produces no callback.
     */
    public void updateHistoryAlarm(String userId, String alarmId, String alarmHistoryId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_history_id", alarmHistoryId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmHistory/update.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    try {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            if (jObj != null) {
                                if (jObj.has("details")) {
                                    JSONObject object = jObj.getJSONObject("details");
                                    if (object.has("alarm_missed_count")) {
                                        int count = getIntegerValue(object, "alarm_missed_count");
                                        SharedPreferencesUtils.writeInteger(context, "alarm_history_count", count);
                                    }
                                }
                            }
                        } else {
                            final String message = parseFailureResponse(jObj);
                            if (callBack != null) {
                                callBack.jobDone((byte) 101, message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callBack != null) {
                        callBack.jobDone((byte) 1, null);
                    }
                }
            }
        });
    }

    /**
     * Runs the given SQL against the local database and maps each row's id and alarmId onto a bare
     * RalberexAlarm, with id as the request code. The returned list is the one the callback fills,
     * so it holds the rows on return only if getData completes its callback before returning.
     * Every row needs a numeric id column.
     */
    public ArrayList<RalberexAlarm> getAlarmsBasedOnFrequencies(String query) {
        LogUtils.infoMsg("query " + query);
        final ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<RalberexAlarm>();
        mDBAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
                for (int i = 0; i < alarmData.size(); i++) {
                    RalberexAlarm ralberexAlarm = new RalberexAlarm();
                    HashMap<String, String> map = alarmData.get(i);
                    int id = Integer.parseInt(map.get("id"));
                    String alarmId = map.get("alarmId");
                    ralberexAlarm.setRequestCode(id);
                    ralberexAlarm.setAlarmId(alarmId);
                    ralberexAlarms.add(ralberexAlarm);
                }
            }
        });
        return ralberexAlarms;
    }

    /**
     * Sends a buddy list and invite type for an existing alarm and reports through
     * parseMessagesResp.
     */
    public void inviteBuddiesToAlarm(String userId, String alarmId, String inviteBuddies, String inviteType, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("buddies", inviteBuddies));
        params.add(new BasicNameValuePair("invite_type", inviteType));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/invite.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Registers the secondary listener held in icallback; passing null stops those extra
     * notifications.
     */
    public void setIServiceCallback(IServiceCallBack callback) {
        this.icallback = callback;
    }

    /**
     * Fetches one alarm's full details and refreshes its local copy. A non-success status gives
     * 101 with an empty message, and a null reply goes to icallback, not callBack.
     */
    public void getAlarmDetailstoJoinUpdateAlarm(String userId, final String alarmId, final boolean shoudInsertinDB, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/details.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, final JSONObject jObj) {
                if (jObj != null) {
                    try {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            try {
                                // On success, the alarm's AlarmUser rows are deleted first, and
                                // the reply is parsed only in that delete's completion, so the new
                                // user rows are written after the old ones are gone.
                                deleteUsersRecord(alarmId, new DatabaseAdapter.OperationComplete() {

                                    @Override
                                    public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                                        parseAlarmDetails(jObj, callBack);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (callBack != null) {
                                callBack.jobDone((byte) 101, "");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    if (icallback != null) {
                        icallback.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Fetches one alarm's details and returns them as a RalberexAlarm through
     * parseAppLinkAlarmDetail, without touching the database or alarmData. A missing alarmDetails
     * throws and is printed with no callback, and a null reply goes to icallback.
     */
    public void getAlarmDetailsForAppLink(String userId, final String alarmId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/details.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, final JSONObject jObj) {
                if (jObj != null) {
                    try {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            try {
                                final JSONObject myalarmObject = jObj.getJSONObject("alarmDetails");
                                parseAppLinkAlarmDetail(myalarmObject, callBack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (callBack != null) {
                                callBack.jobDone((byte) 101, "");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    if (icallback != null) {
                        icallback.jobDone(success, null);
                    }
                }
            }
        });
    }


    /**
     * Clears the shared lists, parses alarmDetails, then stores and schedules with isToggle true.
     */
    private void parseAlarmDetails(JSONObject jObj, IServiceCallBack callBack) {
        alarmData.clear();
        alarmCreatorData.clear();
        try {
            if (jObj.getString("status").equalsIgnoreCase("success")) {
                try {
                    JSONObject myalarmObject = jObj.getJSONObject("alarmDetails");
                    parseAlarmDetailsResponse(null, myalarmObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The inserts run even if parsing threw; both lists then stay empty and the
                // callback receives 100 with null.
                insertAlarmToDb(true);
                insertAlarmUserToDb(null, callBack);
            } else {
                final String message = parseFailureResponse(jObj);
                if (callBack != null) {
                    callBack.jobDone((byte) 101, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant of parseAlarmResponse for detail replies. It always builds a new alarm and ignores
     * oldAlarmId, so no old rows are removed. It does not read ringtone_id, so the ringtone path
     * is set only when a local selection is pending. Users and the alarm go into alarmCreatorData
     * and alarmData under the same rules, so a missing users key or incomplete surprise_details
     * leaves the alarm out.
     */
    public void parseAlarmDetailsResponse(String oldAlarmId, final JSONObject myalarmObject) {
        if (myalarmObject != null) {
            ArrayList<RalberexUser> groupUsersData = new ArrayList<RalberexUser>();
            RalberexAlarm ralberexAlarm = new RalberexAlarm();

            String alarmId = getValue(myalarmObject, "alarm_id");
            SharedPreferencesUtils.writeString(context, "alarmId", alarmId);
            String category = getValue(myalarmObject, "category");
            String name = getValue(myalarmObject, "name");
            String description = getValue(myalarmObject, "description");
            String alarmDate = getValue(myalarmObject, "alarm_date");
            String nextAlarmDate = getValue(myalarmObject, "next_alarm_date");
            String frequency = getValue(myalarmObject, "frequency");

            String snoozeFrequency = getValue(myalarmObject, "snooze_frequency");
            String noOfPeople = getValue(myalarmObject, "no_of_people");
            String noPeopleJoined = getValue(myalarmObject, "no_of_people_joined");
            String privacy = getValue(myalarmObject, "privacy");
            String url = getValue(myalarmObject, "url");
            String thumbnailPath = getValue(myalarmObject, "thumbnail_path");
            String alarmStatus = getValue(myalarmObject, "user_status");
            String createdBy = getValue(myalarmObject, "created_by");
            String isRandom = getValue(myalarmObject, "is_surprise");
            String contentText = getValue(myalarmObject, "content_text");
            String contentType = getValue(myalarmObject, "content_type");
            String alarmContentID = getValue(myalarmObject,"alarm_content_id");
            String videoPath = getValue(myalarmObject, "video_path");
            String timeZone = getValue(myalarmObject, "time_zone");
            String actualDate = getValue(myalarmObject, "actual_alarm_date");
            String selectedDays = getValue(myalarmObject,"selected_days");
            // Same raise-by-one of selected days: "3" becomes "4".
            StringBuilder days = new StringBuilder();
            if(selectedDays.length() > 1) {
                String[] selectedDaysAray = selectedDays.split(",");
                for (int selectedCount = 0; selectedCount < selectedDaysAray.length; selectedCount++) {
                    selectedDaysAray[selectedCount] = "" + (Integer.parseInt(selectedDaysAray[selectedCount]) + 1);
                    days.append(selectedDaysAray[selectedCount]);
                    if (selectedCount != selectedDaysAray.length - 1) {
                        days.append(",");
                    }
                }
            }else if(selectedDays.length() == 1)
                days.append(""+(Integer.parseInt(selectedDays) + 1));
             ralberexAlarm.setSelectedDays(days.toString()); 
            ralberexAlarm.setAlarmContentId(alarmContentID);
            ralberexAlarm.setAlarmDate(alarmDate);
            ralberexAlarm.setNextAlarmDate(nextAlarmDate);
            ralberexAlarm.setVideoPath(videoPath);
            ralberexAlarm.setIsRandom(isRandom);
            ralberexAlarm.setAlarmId(alarmId);
            ralberexAlarm.setCategory(category);
            ralberexAlarm.setCreatedBy(createdBy);
            ralberexAlarm.setDescription(description);
            ralberexAlarm.setFrequency(frequency);
            ralberexAlarm.setName(name);
            ralberexAlarm.setNoOfPeople(noOfPeople);
            ralberexAlarm.setNoPeopleJoined(noPeopleJoined);
            ralberexAlarm.setPrivacy(privacy);
            ralberexAlarm.setTimeZone(timeZone);
            ralberexAlarm.setActualDate(actualDate);
            if (!getSelectedRingtone().isEmpty()) {
                ralberexAlarm.setRingTonePath(getSelectedRingtone());
                setSelectedRingtone("");
            }
            if (!getSelectedDoodle().isEmpty()) {
                ralberexAlarm.setDoodlePath(getSelectedDoodle());
                setSelectedDoodle("");
            }

            ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
            ralberexAlarm.setStatus(alarmStatus);
            ralberexAlarm.setThumbnailPath(thumbnailPath);
            ralberexAlarm.setUrl(url);
            ralberexAlarm.setContentText(contentText);
            ralberexAlarm.setContentType(contentType);

            try {
                if (myalarmObject.get("users") instanceof JSONArray) {
                    JSONArray groupUsers = myalarmObject.getJSONArray("users");
                    for (int i = 0; i < groupUsers.length(); i++) {
                        JSONObject user = groupUsers.getJSONObject(i);
                        RalberexUser guser = new RalberexUser();
                        guser.setId(getValue(user, "user_id"));
                        guser.setImageThumbPath(getValue(user, "image_thumb_path"));
                        guser.setMyAlarm(ralberexAlarm.getAlarmId());
                        String gender = getValue(user, "gender");
                        if (gender.length() == 0)
                            gender = "male";
                        guser.setGender(gender);
                        guser.setIsCreator(getValue(user, "is_creator"));
                        guser.setUserName(getValue(user, "name"));
                        guser.setIsShyBird(getValue(user, "is_shybird"));
                        guser.setStatus(getValue(user, "status"));
                        guser.setSpecialProfile(getValue(user, "special_profile"));
                        if (user.has("notifications")) {
                            guser.setNotificationStatus(getValue(user, "notifications"));
                        } else {
                            guser.setNotificationStatus("on");
                        }
                        groupUsersData.add(guser);
                        alarmCreatorData.add(guser);
                    }
                    ralberexAlarm.setGroupUsersList(groupUsersData);
                }

                if (isRandom.equalsIgnoreCase("yes")) {
                    final JSONObject surpriseDetails = myalarmObject.getJSONObject("surprise_details");
                    ralberexAlarm.setSurpriseName(surpriseDetails.getString("name"));
                    ralberexAlarm.setSurpriseDesc(surpriseDetails.getString("description"));
                }
                alarmData.add(ralberexAlarm);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Builds a RalberexAlarm from a detail object and returns it with code 100 instead of storing
     * it. Its users are still appended to the shared alarmCreatorData, which this method does not
     * clear, so they stay there until the next alarm flow clears the list. A missing users key or
     * incomplete surprise_details skips the callback entirely.
     */
    public void parseAppLinkAlarmDetail(final JSONObject myalarmObject, IServiceCallBack callBack) {
        if (myalarmObject != null) {
            ArrayList<RalberexUser> groupUsersData = new ArrayList<RalberexUser>();
            RalberexAlarm ralberexAlarm = new RalberexAlarm();
            String alarmId = getValue(myalarmObject, "alarm_id");
            SharedPreferencesUtils.writeString(context, "alarmId", alarmId);
            String category = getValue(myalarmObject, "category");
            String name = getValue(myalarmObject, "name");
            String description = getValue(myalarmObject, "description");
            String alarmDate = getValue(myalarmObject, "alarm_date");
            String nextAlarmDate = getValue(myalarmObject, "next_alarm_date");
            String frequency = getValue(myalarmObject, "frequency");
            String snoozeFrequency = getValue(myalarmObject, "snooze_frequency");
            String noOfPeople = getValue(myalarmObject, "no_of_people");
            String noPeopleJoined = getValue(myalarmObject, "no_of_people_joined");
            String privacy = getValue(myalarmObject, "privacy");
            String url = getValue(myalarmObject, "url");
            String thumbnailPath = getValue(myalarmObject, "thumbnail_path");
            String alarmStatus = getValue(myalarmObject, "user_status");
            String createdBy = getValue(myalarmObject, "created_by");
            String isRandom = getValue(myalarmObject, "is_surprise");
            String contentText = getValue(myalarmObject, "content_text");
            String contentType = getValue(myalarmObject, "content_type");
            String alarmContentID = getValue(myalarmObject,"alarm_content_id");
            String videoPath = getValue(myalarmObject, "video_path");
            String timeZone = getValue(myalarmObject, "time_zone");
            String actualDate = getValue(myalarmObject, "actual_alarm_date");
            String selectedDays = getValue(myalarmObject,"selected_days");
            StringBuilder days = new StringBuilder();
            if(selectedDays.length() > 1) {
                String[] selectedDaysAray = selectedDays.split(",");
                for (int selectedCount = 0; selectedCount < selectedDaysAray.length; selectedCount++) {
                    selectedDaysAray[selectedCount] = "" + (Integer.parseInt(selectedDaysAray[selectedCount]) + 1);
                    days.append(selectedDaysAray[selectedCount]);
                    if (selectedCount != selectedDaysAray.length - 1) {
                        days.append(",");
                    }
                }
            }else if(selectedDays.length() == 1)
                days.append(""+(Integer.parseInt(selectedDays) + 1));
             ralberexAlarm.setSelectedDays(days.toString()); 
            ralberexAlarm.setAlarmDate(alarmDate);
            ralberexAlarm.setNextAlarmDate(nextAlarmDate);
            ralberexAlarm.setVideoPath(videoPath);
            ralberexAlarm.setIsRandom(isRandom);
            ralberexAlarm.setAlarmId(alarmId);
            ralberexAlarm.setCategory(category);
            ralberexAlarm.setCreatedBy(createdBy);
            ralberexAlarm.setDescription(description);
            ralberexAlarm.setFrequency(frequency);
            ralberexAlarm.setName(name);
            ralberexAlarm.setNoOfPeople(noOfPeople);
            ralberexAlarm.setNoPeopleJoined(noPeopleJoined);
            ralberexAlarm.setPrivacy(privacy);
            ralberexAlarm.setTimeZone(timeZone);
            ralberexAlarm.setActualDate(actualDate);
            if (!getSelectedRingtone().isEmpty()) {
                ralberexAlarm.setRingTonePath(getSelectedRingtone());
                setSelectedRingtone("");
            }
            if (!getSelectedDoodle().isEmpty()) {
                ralberexAlarm.setDoodlePath(getSelectedDoodle());
                setSelectedDoodle("");
            }

            ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
            ralberexAlarm.setStatus(alarmStatus);
            ralberexAlarm.setThumbnailPath(thumbnailPath);
            ralberexAlarm.setUrl(url);
            ralberexAlarm.setContentText(contentText);
            ralberexAlarm.setContentType(contentType);
            ralberexAlarm.setAlarmContentId(alarmContentID);
            try {
                if (myalarmObject.get("users") instanceof JSONArray) {
                    JSONArray groupUsers = myalarmObject.getJSONArray("users");
                    for (int i = 0; i < groupUsers.length(); i++) {
                        JSONObject user = groupUsers.getJSONObject(i);
                        RalberexUser guser = new RalberexUser();
                        guser.setId(getValue(user, "user_id"));
                        guser.setImageThumbPath(getValue(user, "image_thumb_path"));
                        guser.setMyAlarm(ralberexAlarm.getAlarmId());
                        String gender = getValue(user, "gender");
                        if (gender.length() == 0)
                            gender = "male";
                        guser.setGender(gender);
                        guser.setIsCreator(getValue(user, "is_creator"));
                        guser.setUserName(getValue(user, "name"));
                        guser.setIsShyBird(getValue(user, "is_shybird"));
                        guser.setStatus(getValue(user, "status"));
                        guser.setSpecialProfile(getValue(user, "special_profile"));
                        if (user.has("notifications")) {
                            guser.setNotificationStatus(getValue(user, "notifications"));
                        } else {
                            guser.setNotificationStatus("on");
                        }
                        groupUsersData.add(guser);
                        alarmCreatorData.add(guser);
                    }
                    ralberexAlarm.setGroupUsersList(groupUsersData);
                }

                if (isRandom.equalsIgnoreCase("yes")) {
                    final JSONObject surpriseDetails = myalarmObject.getJSONObject("surprise_details");
                    ralberexAlarm.setSurpriseName(surpriseDetails.getString("name"));
                    ralberexAlarm.setSurpriseDesc(surpriseDetails.getString("description"));

                }
                // The callback sits after the users and surprise parsing inside the try, so any
                // JSON error above means the caller hears nothing.
                if (callBack != null)
                    callBack.jobDone((byte) 100, ralberexAlarm);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns notifications for one alarm on or off for the user. The reply goes through
     * parseCreateAlarm with alarmId as the old id, so the local rows are deleted and the system
     * alarm cancelled before the returned alarm is stored and rescheduled.
     */
    public void managaeNotifications(String userId, final String alarmId, String value, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("value", value));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/turnnotifications.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    parseCreateAlarm(alarmId, jObj, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Reports a user's attendance at an alarm occurrence, taking the identity fields from
     * ralberexAlarm and sending nextAlarmDate as alarm_date. A reply with a response object
     * returns the joined users through parseSocialTrackResponse, otherwise the message, both with
     * 100; the status branches use callBack without a null check.
     */
    public void alarmAttendTrackDetatils(String userId, RalberexAlarm ralberexAlarm, String isJoined, String attendedTime, String alarmOver, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("alarm_id", ralberexAlarm.getAlarmId()));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("category", ralberexAlarm.getCategory()));
        params.add(new BasicNameValuePair("created_by", ralberexAlarm.getCreatedBy()));
        params.add(new BasicNameValuePair("is_surprise", ralberexAlarm.getIsRandom()));
        params.add(new BasicNameValuePair("alarm_name", ralberexAlarm.getName()));
        params.add(new BasicNameValuePair("alarm_date", ralberexAlarm.getNextAlarmDate()));
        params.add(new BasicNameValuePair("is_joined", isJoined));

        // is_alarm_over and attended_duration are sent only when non-empty; both strings must be
        // non-null because their length is read.
        if (alarmOver.length() > 0)
            params.add(new BasicNameValuePair("is_alarm_over", alarmOver));

        if (attendedTime.length() > 0) {
            params.add(new BasicNameValuePair("attended_duration", attendedTime));
            }

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/TrackActivities.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            String message = jObj.getString("message");
                            try {
                                if (jObj.has("response")) {
                                    JSONObject alarmObj = jObj.getJSONObject("response");
                                    if (alarmObj != null) {
                                        RalberexAlarm joinedUsers = parseSocialTrackResponse(alarmObj);
                                        callBack.jobDone((byte) 100, joinedUsers);
                                    }
                                } else {
                                    callBack.jobDone((byte) 100, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String message = parseFailureResponse(jObj);
                            callBack.jobDone((byte) 101, message);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a standalone RalberexAlarm with the results of an occurrence: user count, received
     * tictocs, final image path and advertising URL. Every listed user is added and marked joined,
     * with their attended position and tictoc count. Nothing goes into alarmData or
     * alarmCreatorData, and a null object yields an empty alarm.
     */
    public RalberexAlarm parseSocialTrackResponse(JSONObject myalarmObject) {
        RalberexAlarm ralberexAlarm = new RalberexAlarm();
        ArrayList<RalberexUser> groupUsersData = new ArrayList<RalberexUser>();

        if (myalarmObject != null) {

            String alarmId = getValue(myalarmObject, "alarm_id");
            SharedPreferencesUtils.writeString(context, "alarmId", alarmId);
            String category = getValue(myalarmObject, "category");
            String name = getValue(myalarmObject, "name");
            String description = getValue(myalarmObject, "description");
            String alarmDate = getValue(myalarmObject, "alarm_date");
            String nextAlarmDate = getValue(myalarmObject, "next_alarm_date");
            String frequency = getValue(myalarmObject, "frequency");
            String snoozeFrequency = getValue(myalarmObject, "snooze_frequency");
            String noOfPeople = getValue(myalarmObject, "no_of_people");
            String noPeopleJoined = getValue(myalarmObject, "no_of_people_joined");
            String privacy = getValue(myalarmObject, "privacy");
            String url = getValue(myalarmObject, "url");
            String thumbnailPath = getValue(myalarmObject, "thumbnail_path");
            String alarmStatus = getValue(myalarmObject, "user_status");
            String createdBy = getValue(myalarmObject, "created_by");
            String isRandom = getValue(myalarmObject, "is_surprise");
            String contentText = getValue(myalarmObject, "content_text");
            String contentType = getValue(myalarmObject, "content_type");
            String userCount = getValue(myalarmObject, "alarm_users_count");
            String ticktocks = getValue(myalarmObject, "received_tictocs");
            String finalImagePath = getValue(myalarmObject, "final_screen_image");
            String timezone = getValue(myalarmObject, "time_zone");
            String actualDate = getValue(myalarmObject, "actual_alarm_date");
            String advertiseUrl = getValue(myalarmObject,"adv_url");
            ralberexAlarm.setIsRandom(isRandom);
            ralberexAlarm.setAlarmDate(alarmDate);
            ralberexAlarm.setNextAlarmDate(nextAlarmDate);
            ralberexAlarm.setAlarmId(alarmId);
            ralberexAlarm.setCategory(category);
            ralberexAlarm.setCreatedBy(createdBy);
            ralberexAlarm.setDescription(description);
            ralberexAlarm.setFrequency(frequency);
            ralberexAlarm.setName(name);
            ralberexAlarm.setNoOfPeople(noOfPeople);
            ralberexAlarm.setNoPeopleJoined(noPeopleJoined);
            ralberexAlarm.setPrivacy(privacy);
            ralberexAlarm.setAlarmUsersCount(userCount);
            ralberexAlarm.setRecievedTicktocks(ticktocks);
            ralberexAlarm.setFinalImagePath(finalImagePath);
            ralberexAlarm.setTimeZone(timezone);
            ralberexAlarm.setActualDate(actualDate);
            ralberexAlarm.setAdvUrl(advertiseUrl);
            
            
            // Also consumes a pending ringtone or doodle selection, like the other alarm parsers.
            if (!getSelectedRingtone().isEmpty()) {
                ralberexAlarm.setRingTonePath(getSelectedRingtone());
                setSelectedRingtone("");
            }
            if (!getSelectedDoodle().isEmpty()) {
                ralberexAlarm.setDoodlePath(getSelectedDoodle());
                setSelectedDoodle("");
            }

            ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
            ralberexAlarm.setStatus(alarmStatus);
            ralberexAlarm.setThumbnailPath(thumbnailPath);
            ralberexAlarm.setUrl(url);
            ralberexAlarm.setContentText(contentText);
            ralberexAlarm.setContentType(contentType);
            try {
                if (myalarmObject.get("users") instanceof JSONArray) {
                    JSONArray groupUsers = myalarmObject.getJSONArray("users");
                    for (int i = 0; i < groupUsers.length(); i++) {
                        JSONObject user = groupUsers.getJSONObject(i);
                        RalberexUser guser = new RalberexUser();
                        guser.setId(getValue(user, "user_id"));
                        guser.setImageThumbPath(getValue(user, "image_thumb_path"));
                        guser.setMyAlarm(ralberexAlarm.getAlarmId());
                        guser.setIsCreator(getValue(user, "is_creator"));
                        String gender = getValue(user, "gender");
                        if (gender.length() == 0)
                            gender = "male";
                        guser.setSpecialProfile(getValue(user, "special_profile"));
                        guser.setGender(gender);
                        guser.setUserName(getValue(user, "name"));

                        guser.setAlarmAttendedPosition(getValue(user, "attended_position"));
                        // tictocs must parse as an int. Integer.parseInt throws
                        // NumberFormatException for anything else, and only JSONException is
                        // caught here, so that exception propagates to the caller.
                        guser.setTictacs(Integer.parseInt(getValue(user, "tictocs")));
                        guser.setJoined(true);
                        groupUsersData.add(guser);
                    }
                    ralberexAlarm.setGroupUsersList(groupUsersData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return ralberexAlarm;
    }

    /**
     * Sends the given time and passes the reply to parseMessagesResp, so the caller receives
     * whatever that helper extracts.
     */
    public void getserverTime(String time, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("time", time));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/servertime.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Uploads a bitmap for chat. The bitmap is compressed as PNG at quality 100 into a constant
     * ralberex.jpeg file on external storage and attached as media_path, and the file is removed
     * once any reply arrives. Success returns the server's media_url with 100, and a failed status
     * returns 101 with parseFailureResponse.
     */
    public void uploadMedia(String userId, Bitmap bitmap, String contentType, final IServiceCallBack callBack) {
        MultipartEntity signUpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        try {
            String path = null;
            signUpEntity.addPart("user_id", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));

            // With no bitmap, an empty media_path text part is sent, path stays null, and no file
            // is created.
            if (bitmap != null) {
                try {
                    path = android.os.Environment.getExternalStorageDirectory() + File.separator + "ralberex" + ".jpeg";
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    FileBody fileBody = new FileBody(new File(path), "image/jpeg");
                    signUpEntity.addPart("media_path", fileBody);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                signUpEntity.addPart("media_path", new StringBody(""));
            }

            signUpEntity.addPart("media_type", new StringBody(contentType));
            // Final copy of path for the callback, which deletes the file only after the reply,
            // because the entity streams from it during the upload.
            final String finalPath = path;
            cloudAdapter.postMultipart(this.context, "https://api.alarmhub.example/app-v1.8/api/v1.8/chat/upload.json", signUpEntity, new CloudAdapter.JSONCallback() {

                @Override
                public void getJsonData(byte success, JSONObject jObj) {
                    // No temporary file was written when no bitmap was given
                    if (finalPath != null) {
                        File file = new File(finalPath);
                        if (file.exists())
                            file.delete();
                    }
                    if (jObj != null) {
                        try {
                            if (jObj.getString("status").equalsIgnoreCase("success")) {
                                String uploadedUrl = jObj.getString("media_url");
                                if (callBack != null) {
                                    callBack.jobDone((byte) 100, uploadedUrl);
                                }
                            } else {
                                String message = parseFailureResponse(jObj);
                                if (callBack != null) {
                                    callBack.jobDone((byte) 101, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a page of the user's past alarm occurrences. On success the missed count is saved
     * under alarm_history_count before the list goes through parseSearchAlarmResponse, so each
     * history item comes back as a RalberexAlarm with alarm_history_id and is_seen set.
     */
    public void getHistoryAlarms(String userId, String page, String size, String alarmdate, String searchText, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        params.add(new BasicNameValuePair("alarm_date", alarmdate));
        params.add(new BasicNameValuePair("keyword", searchText));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmHistory/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                if (data != null) {
                    try {
                        if (data.getString("status").equalsIgnoreCase("success")) {
                            int count = getIntegerValue(data, "alarm_missed_count");
                            SharedPreferencesUtils.writeInteger(context, "alarm_history_count", count);
                            parseSearchAlarmResponse(data, callBack);
                        } else {
                            parseMessagesResp(data, callBack);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Counts the participants of a single history occurrence; manageParticipatedCountResult
     * handles the reply.
     */
    public void getParticipatedUsersInHistoryAlarm(String userId, String ralberexId, String historyId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", ralberexId));
        params.add(new BasicNameValuePair("alarm_history_id", historyId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmHistory/countParticipants.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                manageParticipatedCountResult(success, data, callBack);
            }
        });
    }

    /**
     * Same count for the alarm as a whole, posted to the alarm endpoint instead of the history
     * one.
     */
    public void getParticipatedUsers(String userId, String ralberexId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", ralberexId));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/countParticipants.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject data) {
                manageParticipatedCountResult(success, data, callBack);
            }
        });
    }

    /**
     * Shared reply handler for both participant counts. Success returns the count as a string with
     * 100, other statuses go to parseMessagesResp, and a null reply forwards the adapter's code. A
     * success without count throws and ends with no callback.
     */
    private void manageParticipatedCountResult(byte success, JSONObject data, final IServiceCallBack callBack) {
        if (data != null) {
            try {
                if (data.getString("status").equalsIgnoreCase("success")) {
                    String count = data.getString("count");
                    if (callBack != null) {
                        callBack.jobDone((byte) 100, count);
                    }
                } else {
                    parseMessagesResp(data, callBack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (callBack != null) {
                callBack.jobDone(success, null);
            }
        }
    }

    /**
     * Fetches the final-screen results of a past occurrence identified by historyId and returns
     * them through parseSocialTrackResponse, mirroring alarmAttendTrackDetatils for history; here
     * too the status branches need a non-null callBack.
     */
    public void historyFinalScreen(String userId, String alarmId, String historyId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_history_id", historyId));
        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmHistory/trackActivities.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            String message = jObj.getString("message");
                            try {
                                if (jObj.has("response")) {
                                    JSONObject alarmObj = jObj.getJSONObject("response");
                                    if (alarmObj != null) {
                                        RalberexAlarm joinedUsers = parseSocialTrackResponse(alarmObj);
                                        callBack.jobDone((byte) 100, joinedUsers);
                                    }
                                } else {
                                    callBack.jobDone((byte) 100, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String message = parseFailureResponse(jObj);
                            callBack.jobDone((byte) 101, message);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(success, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds AlarmCategories from the list array and returns them with 100. When list is present
     * but not an array nothing is reported; when it is absent, get throws and the exception is
     * printed, again with no callback.
     */
    private void parseAlarmCategories(JSONObject categories, IServiceCallBack callBack) {

        if (categories != null) {
            final ArrayList<AlarmCategories> list = new ArrayList<AlarmCategories>();
            try {
                if (categories.get("list") instanceof JSONArray) {
                    JSONArray catagoriesArray = categories.getJSONArray("list");
                    for (int i = 0; i < catagoriesArray.length(); i++) {
                        JSONObject jsonObj = catagoriesArray.getJSONObject(i);
                        AlarmCategories alarmCategorie = new AlarmCategories();


                        String title = getValue(jsonObj, "title");
                        String description = getValue(jsonObj, "description");
                        String is_special = getValue(jsonObj, "is_special");
                        String user_id = getValue(jsonObj, "sp_user_id");
                        String image_path = getValue(jsonObj, "image_path");
                        String id = getValue(jsonObj, "id");
                        String hashTag = getValue(jsonObj, "hash_tag");
                        alarmCategorie.setHashTag(hashTag);
                        alarmCategorie.setTitle(title);
                        alarmCategorie.setDescription(description);
                        alarmCategorie.setIsSpecial(is_special);
                        alarmCategorie.setUserId(user_id);
                        alarmCategorie.setImagePath(image_path);
                        // The category id, sp_user_id, is_special and hash_tag stored here are the
                        // values searchCategoryAlarm later sends to filter by category.
                        alarmCategorie.setCategoryID(id);

                        list.add(alarmCategorie);
                    }

                    if (callBack != null)
                        callBack.jobDone((byte) 100, list);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages through the alarm categories that match a keyword. A non-success status gives 101 with
     * an empty message, and a null reply goes to icallback rather than callBack.
     */
    public void getAlarmCategories(String searchText, String page, String size, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("keyword", searchText));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarmCategories/list.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    try {
                        if (jObj.getString("status").equalsIgnoreCase("success")) {

                            try {
                                parseAlarmCategories(jObj, callBack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (callBack != null) {
                                callBack.jobDone((byte) 101, "");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    if (icallback != null) {
                        icallback.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Searches alarms within one category using the id, special-user and hash tag fields of
     * alarmCategories, which must be non-null. Results are parsed by parseSearchAlarmResponse.
     */
    public void searchCategoryAlarm(String userId, String searchText, final IServiceCallBack callBack, AlarmCategories alarmCategories,
                                    String page, String size, boolean isFixedSize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("keyword", searchText));
        params.add(new BasicNameValuePair("pagination", "yes"));
        if (!TextUtils.isEmpty(page))
            params.add(new BasicNameValuePair("page", page));
        // isFixedSize forces a size of 5 and ignores the size argument; otherwise size is sent
        // only when non-empty, and page likewise only when non-empty.
        if(isFixedSize)
            params.add(new BasicNameValuePair("size", String.valueOf(5)));
        else if(!TextUtils.isEmpty(size))
            params.add(new BasicNameValuePair("size", size));

        params.add(new BasicNameValuePair("is_sp_cat", "yes"));
        params.add(new BasicNameValuePair("sp_cat_id", alarmCategories.getCategoryID()));
        params.add(new BasicNameValuePair("sp_user_id", alarmCategories.getUserId()));
        params.add(new BasicNameValuePair("is_special", alarmCategories.getIsSpecial()));

        params.add(new BasicNameValuePair("hash_tag", alarmCategories.getHashTag()));

        cloudAdapter.postData(context, "https://api.alarmhub.example/app-v1.8/api/v1.8/alarm/search.json", params, new CloudAdapter.JSONCallback() {

            @Override
            public void getJsonData(byte success, JSONObject jObj) {
                if (jObj != null) {
                    parseSearchAlarmResponse(jObj, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(success, null);
                    }
                }
            }
        });
    }

    /**
     * Single-method callback that passes one result as an Object, with no status byte, unlike the
     * IServiceCallBack used throughout this class.
     */
    public interface IJobDone {
        void jobDone(Object obj);
    }
}

/*
 * Chooses an engagement activity, loads its content from disk and opens the screen that presents
 * it. There are two entry points. The inbox constructor parses and shows one known activity at
 * once. fetchActivity and fetchActivityOfType instead ask BadgeStatusManager for candidate rows,
 * which come back through activityListener and are filtered on a worker thread by
 * SelectActivityTask. getSelectedActivity stores the winner in selectedActivity,
 * parseActivityByType turns its config and matching file into currentActivity, and showActivity
 * reads both, so the parse has to run before the show. Selection relies on process-wide state in
 * QuadaVanCore: queuedEvents marks a non-ad activity already being presented, trackedKeys and the
 * "PendingBadges" preference hold badges that had to wait, and eventNames filters candidates.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activity.opinionpoll.charting.RandomUtils;
import com.quadavan.activitymanager.pojo.ActivityDetails;
import com.quadavan.core.util.DeviceUtils;
import com.quadavan.core.util.JsonParser;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityController implements SchemaDefinitions {

    /**
     * Used for file paths, the storage-permission and device-support checks, and for starting the
     * presenting screen.
     */
    private Context context;
    /**
     * Activity chosen for display: built in the inbox constructor, or set by getSelectedActivity
     * on SelectActivityTask's worker thread and then read in onPostExecute and showActivity.
     */
    private ActivityDetails selectedActivity;
    /**
     * Parsed content of the chosen activity; reset to null at the start of each parse and left
     * null when the parse fails.
     */
    private ActivityData currentActivity;
    /**
     * Told when a non-ad activity is launched; null when the controller is built with the
     * context-only constructor.
     */
    private InboxListener inboxListener;

    /**
     * Shows an inbox message straight away, with this mapping: the body is the config JSON, the
     * label is the activity id, the sequence is the numeric type, the subject is the campaign id,
     * the image URL value is the message id and the total count is the all-users flag.
     */
    public ActivityController(Context context, InboxActivity inboxActivity, InboxListener listener) {
        this.context = context;
        this.inboxListener = listener;
        String activityConfig = inboxActivity.getBody();
        String messageId = inboxActivity.getImageUrlValue();
        parseActivityByType(activityConfig, inboxActivity.getLabel(),
                inboxActivity.getSequence() + "",
                inboxActivity.getSubject(), messageId, inboxActivity.getTotalCount());
        // Only the type is set on this fresh ActivityDetails, and showActivity uses it to choose
        // the screen; its other fields, such as the content passed on as actTag, are never filled
        // here.
        selectedActivity = new ActivityDetails();
        selectedActivity.setActivityType(BKActivityTypes.parse(inboxActivity.getSequence()));
        showActivity();
    }

    /**
     * Builds a controller with no inbox listener, for use with fetchActivity or
     * fetchActivityOfType, whose results arrive through activityListener.
     */
    public ActivityController(Context context) {
        this.context = context;

    }

    /**
     * Sends the type's numeric value as a decimal string together with the key; the manager
     * reports back through activityListener.
     */
    public void fetchActivityOfType(BKActivityTypes type, String key) {
        BadgeStatusManager activityManager = new BadgeStatusManager(context, activityListener);
        activityManager.loadActivity(String.valueOf(type.getValue()), key);
    }

    /**
     * Asks BadgeStatusManager.loadActivities for the key, with the same callback as
     * fetchActivityOfType.
     */
    public void fetchActivity(String key) {
        BadgeStatusManager activityManager = new BadgeStatusManager(context, activityListener);
        activityManager.loadActivities(key);
    }

    /**
     * Entry point of the fetch path. Found rows go to SelectActivityTask so that selection runs
     * off the calling thread; when none exist, the app callback, if registered, gets error -1.
     */
    private ActivityCallback activityListener = new ActivityCallback() {
        @Override
        public void onActivityReceived(boolean activityAvailable, ArrayList<ContentValues> activityValues) {
            BKUtilLogger.showInfoLog("bk_test", "onActivityReceived:" + activityAvailable);
            if (activityAvailable) {
                new SelectActivityTask(activityValues).execute();
            } else if (QuadaVanCore.getInstance().activityCallback != null) {
                BKUtilLogger.showErrorLog("bk_test","Activity Not Found");
                QuadaVanCore.getInstance().activityCallback.onActivityError(-1);
            }

        }

    };

    /**
     * Runs getSelectedActivity in the background and acts on its result code in onPostExecute. The
     * codes are: 0 when every candidate is already read or tracked, 1 when an activity was
     * selected, 2 when nothing was found, and 3 when another activity is being presented, so this
     * one is queued or skipped.
     */
    public class SelectActivityTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<ContentValues> activityValues;

        public SelectActivityTask(ArrayList<ContentValues> activityList) {
            this.activityValues = activityList;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // getSelectedActivity writes selectedActivity and QuadaVanCore's collections from this
            // worker thread.
            return getSelectedActivity(activityValues);
        }

        @Override
        protected void onPostExecute(Integer activityAvailable) {
            super.onPostExecute(activityAvailable);
            // Result 3 matches none of these branches, so nothing is shown or reported for it.
            if (activityAvailable == 0) {
                if (QuadaVanCore.getInstance().activityCallback != null) {
                    BKUtilLogger.showDebugLog("bk_test", "Activity already read");
                    QuadaVanCore.getInstance().activityCallback.onActivityError(-2);
                }
            } else if (activityAvailable == 1) {
                // For result 1, getSelectedActivity has already set selectedActivity on the worker
                // thread.
                int type = selectedActivity.getActivityType().getValue();
                String activityType = String.valueOf(type);
                // Types for which ActivityUtils.isInAppTypeCode is true are shown only with
                // storage permission; every other type skips the check.
                if (!ActivityUtils.isInAppTypeCode(type) || DeviceUtils.hasStoragePermission(context)) {
                    parseActivityByType(selectedActivity.getConfigJson(),
                            selectedActivity.getActivityId(), activityType,
                            selectedActivity.getCampaignId(),
                            selectedActivity.getExtraInfo(), selectedActivity.getOrder());
                    showActivity();
                } else {
                    // Releases the slot that getSelectedActivity reserved in queuedEvents for this
                    // activity, so the next request is not blocked by a presentation that never
                    // starts.
                    QuadaVanCore.getInstance().queuedEvents.clear();
                    BKUtilLogger.showErrorLog("bk_test", "Permission denied: please provide sdcard permissions to get the activity: " + BKActivityTypes.parse(type));
                }
            } else if (activityAvailable == 2) {
                if (QuadaVanCore.getInstance().activityCallback != null) {
                    BKUtilLogger.showDebugLog("bk_test", "Activity Not Found");
                    QuadaVanCore.getInstance().activityCallback.onActivityError(-1);
                }
            }
        }
    }

    /**
     * Builds {"activityType": type, "data": payload} and hands its text to ActivityResponseParser.
     * The id, campaign, message id and all-users flag are first merged into the config. For in-app
     * messages, tutorials, badges and the three ad types, the payload is a JSON file under the
     * activity's directory plus selected config values; for any other type the config itself is
     * the payload. activityType must be a decimal integer string, and only JSON and missing-file
     * exceptions are caught.
     */
    private void parseActivityByType(String activityConfig, String activityId, String activityType,
                                     String campaignId, String messageId, int allusersFlag) {
        // Cleared first so that any early return or caught exception below leaves it null, which
        // showActivity reports as error -4 for ads.
        currentActivity = null;
        try {
            JSONObject actDataJson = new JSONObject();
            JSONObject activityJson = new JSONObject(activityConfig);
            activityJson.put("id", activityId);
            activityJson.put("campaignId", campaignId);
            activityJson.put("messageId", messageId);
            activityJson.put("allUsersFlag", allusersFlag);
            actDataJson.put("activityType", activityType);
            int type = Integer.parseInt(activityType);
            if (type == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue()) {
                // The directory label is the config's filename cut by InboxManager.stripAfterDash;
                // the lock file's path is that directory path plus ".zip.lock".
                String actNameTmpLabel = InboxManager.stripAfterDash(activityJson.getString("filename"));
                String zipFileLabel = InboxManager.getInboxFilePath(context, actNameTmpLabel) + ".zip.lock";
                File zipLockFile = new File(zipFileLabel);
                long time = System.currentTimeMillis();
                long milliSec = 0;
                // wait up to 2 seconds while the lock file shows a download or extraction in progress
                while (zipLockFile.exists()) {
                    BKUtilLogger.showDebugLog("bk_test", "zip file is downloading or extracting... :" + zipLockFile.getAbsolutePath());
                    // Polls every 200 ms and blocks the calling thread meanwhile. About ten polls
                    // fit in the 2000 ms limit, after which the code carries on and relies on the
                    // file check below.
                    SystemClock.sleep(200);
                    milliSec = System.currentTimeMillis() - time;
                    if (milliSec >= 2000) {
                        BKUtilLogger.showErrorLog("bk_test", "zip file not downloaded or not extracted yet:" + zipLockFile.getAbsolutePath());
                        break;
                    }
                }
                String actFilePath = InboxManager.getInboxFilePath(context, actNameTmpLabel);
                String zipFilename = actFilePath + File.separator + "inAppMessages.txt";
                File inAppMessageFile = new File(zipFilename);
                BKUtilLogger.showDebugLog("bk_test", "IAM activity data filepath:" + inAppMessageFile.getAbsolutePath());
                // A missing content file returns with currentActivity still null.
                if (!inAppMessageFile.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "IAM File doesn't exists");
                    return;
                }
                JSONObject dataJson = JsonParser.toJsonObject(StreamUtils.readFully(new FileInputStream(inAppMessageFile)));
                // A null result from JsonParser ends the parse with currentActivity still null.
                if (dataJson != null) {
                    BKUtilLogger.showDebugLog("bk_test", "IAM activity data from file:" + dataJson);
                } else {
                    BKUtilLogger.showDebugLog("bk_test", "IAM activity data from file:" + dataJson);
                    return;
                }

                // getString makes inboxVariables mandatory, so a missing key throws and aborts the
                // parse; optString lets localizedVariables be absent.
                dataJson.put("inboxVariables", activityJson.getString("inboxVariables"));
                dataJson.put("localizedVariables", activityJson.optString("localizedVariables"));
                dataJson.put("campaignId", campaignId);
                dataJson.put("actDirPath", actFilePath);
                actDataJson.put("data", dataJson);
            } else if (type == BKActivityTypes.ACTIVITY_TUTORIAL.getValue()) {
                String actTutoFileLabel = InboxManager.stripAfterDash(activityJson.getString("filename"));
                String actFilePath = InboxManager.getInboxFilePath(context, actTutoFileLabel);
                String filename = actFilePath + File.separator + "tutorials.txt";
                BKUtilLogger.showDebugLog("bk_test", "Tutorial filename:" + filename);
                File tutorialFile = new File(filename);
                if (!tutorialFile.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "Tutorial File doesn't exists");
                    return;
                }
                JSONObject dataJson = JsonParser.toJsonObject(StreamUtils.readFully(new FileInputStream(tutorialFile)));
                if (dataJson != null) {
                    BKUtilLogger.showDebugLog("bk_test", "Tutorial activity data from file:" + dataJson);
                } else {
                    BKUtilLogger.showDebugLog("bk_test", "Tuorial activity data from file:" + dataJson);
                    return;
                }
                dataJson.put("campaignId", campaignId);
                dataJson.put("id", activityId);
                dataJson.put("actDirPath", actFilePath);
                actDataJson.put("data", dataJson);
            } else if (type == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
                String badgeFilelabel = InboxManager.stripAfterDash(activityJson.getString("filename"));
                // Badges are read from InboxManager.getBadgeDirPath plus the label, not from the
                // inbox directory the other types use.
                String actFilePath = InboxManager.getBadgeDirPath(context) + File.separator + badgeFilelabel;
                String filename = actFilePath + File.separator + "badges.txt";
                BKUtilLogger.showDebugLog("bk_test", "Badge filename:" + filename);
                File tutorialFile = new File(filename);
                if (!tutorialFile.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "Badges File doesn't exists");
                    return;
                }
                JSONObject dataJson = JsonParser.toJsonObject(StreamUtils.readFully(new FileInputStream(tutorialFile)));
                // metadata arrives as a string and is parsed into an object before being stored;
                // getString makes it mandatory.
                JSONObject metaJson = JsonParser.toJsonObject(activityJson.getString("metadata"));
                if (dataJson != null) {
                    BKUtilLogger.showDebugLog("bk_test", "Badges activity data from file:" + dataJson);
                } else {
                    BKUtilLogger.showDebugLog("bk_test", "Badges activity data from file:" + dataJson);
                    return;
                }
                dataJson.put("inboxVariables", activityJson.getString("inboxVariables"));
                dataJson.put("localizedVariables", activityJson.optString("localizedVariables"));
                dataJson.put("campaignId", campaignId);
                dataJson.put("actDirPath", actFilePath);
                dataJson.put("metadata", metaJson);
                dataJson.put("localeCode", activityJson.optString("localeCode"));

                actDataJson.put("data", dataJson);

            } else if (type == BKActivityTypes.ACTIVITY_BANNER_AD.getValue() || type == BKActivityTypes.ACTIVITY_CUSTOM_AD.getValue() || type == BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue()) {
                String actNameTmpLabel = InboxManager.stripAfterDash(activityJson.getString("filename"));
                String actFilePath = InboxManager.getInboxFilePath(context, actNameTmpLabel);
                String zipFilename = actFilePath + File.separator + "ads.txt";
                BKUtilLogger.showDebugLog("bk_test", "Ads filename:" + zipFilename);
                File inAppMessageFile = new File(zipFilename);
                if (!inAppMessageFile.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "ads File doesn't exists");
                    return;
                }
                JSONObject dataJson = JsonParser.toJsonObject(StreamUtils.readFully(new FileInputStream(inAppMessageFile)));
                if (dataJson != null) {
                    BKUtilLogger.showDebugLog("bk_test", "ads activity data from file:" + dataJson);
                } else {
                    BKUtilLogger.showDebugLog("bk_test", "ads activity data from file:" + dataJson);
                    return;
                }
                dataJson.put("inboxVariables", activityJson.optString("inboxVariables"));
                dataJson.put("localizedVariables", activityJson.optString("localizedVariables"));
                dataJson.put("activityId", activityId);
                dataJson.put("allUsersFlag", allusersFlag);
                dataJson.put("campaignId", campaignId);
                dataJson.put("actDirPath", actFilePath);
                actDataJson.put("data", dataJson);

            } else
                actDataJson.put("data", activityJson);
            BKUtilLogger.showDebugLog("bk_test", "parseActivityByType:" + actDataJson.toString());
            // Turns the assembled JSON text into the ActivityData that showActivity passes to the
            // screen.
            currentActivity = ActivityResponseParser.parseActivity(actDataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread: keeps rows whose ActStatus is "0", picks one through
     * pickNextBadge and returns a code for onPostExecute. A badge fires its requested and taken
     * events as soon as it is picked, even when it is then queued. Ads are selectable whatever
     * queuedEvents holds. Any other type is selected only when queuedEvents is empty; otherwise a
     * badge is remembered in trackedKeys and persisted, and anything else is dropped.
     */
    private int getSelectedActivity(ArrayList<ContentValues> activityValues) {
        ArrayList<ContentValues> activityArray = new ArrayList<ContentValues>();
        if (activityValues.size() > 0) {
            for (ContentValues cv : activityValues) {
                // Each row needs an ActStatus value; any value other than "0" counts the row as
                // read.
                String actstatus = cv.get("ActStatus").toString();
                if (actstatus.equals("0")) {
                    activityArray.add(cv);
                }
            }

            // Example: three rows with ActStatus "1", "1", "1" leave activityArray empty and give
            // 0, while rows "1", "0", "0" leave two candidates for pickNextBadge.
            if (activityValues.size() > 0 && activityArray.size() == 0) {
                BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 0 : Activity Already read 111");
                return 0;
            } else {
                if (activityArray.size() > 0) {
                    ContentValues nextBadge = pickNextBadge(activityArray);
                    if (nextBadge == null) {
                        BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 0 : Activity Already read");
                        return 0;
                    }
                    // A non-zero count means a non-ad activity already holds the presentation
                    // slot.
                    int trackedCount = QuadaVanCore.getInstance().queuedEvents.size();
                    // This is com.quadavan.activity.ActivityUtils, a different class from the
                    // imported com.quadavan.utils.ActivityUtils used elsewhere in this file.
                    ActivityDetails activityDetails = com.quadavan.activity.ActivityUtils.parseActivity(nextBadge);
                    BKActivityTypes bkActivityType = activityDetails.getActivityType();
                    if (bkActivityType == BKActivityTypes.ACTIVITY_BADGES) {
                        HashMap<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put("campaignId", activityDetails.getCampaignId());
                        eventValues.put("activityId", activityDetails.getActivityId());
                        eventValues.put("activityType", bkActivityType.getValue());
                        eventValues.put("allUsers", activityDetails.getOrder());
                        String localeCode = ActivityDetails.getLocaleCode(activityDetails);
                        if (!TextUtils.isEmpty(localeCode))
                            eventValues.put("localeCode", localeCode);
                        ActivityEvents.createActivityEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), eventValues, false);
                        ActivityEvents.createActivityEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), eventValues, false);
                    }
                    // Example: with queuedEvents empty, a tutorial is selected and its key added,
                    // so a second non-ad request made before the slot is cleared returns 3.
                    if (ActivityUtils.isAdType(bkActivityType) || trackedCount <= 0) {
                        selectedActivity = activityDetails;
                        if (!ActivityUtils.isAdType(bkActivityType)) {
                            // The key is ActivityUtils.concat of activity id and campaign id, the
                            // same form pickNextBadge checks against queuedEvents and trackedKeys.
                            String trackId = ActivityUtils.concat(selectedActivity.getActivityId(), selectedActivity.getCampaignId());
                            QuadaVanCore.getInstance().queuedEvents.add(trackId);
                        }
                        return 1;
                    } else {
                        if (bkActivityType == BKActivityTypes.ACTIVITY_BADGES) {
                            String trackId = ActivityUtils.concat(activityDetails.getActivityId(), activityDetails.getCampaignId());
                            QuadaVanCore.getInstance().trackedKeys.add(trackId);
                            // The whole of trackedKeys is copied into a set and written under
                            // "PendingBadges", so the preference matches memory after each
                            // addition.
                            Set<String> trackedKeysSet = new HashSet<String>(QuadaVanCore.getInstance().trackedKeys);
                            AppPreferences appPreferences = AppPreferences.getInstance(context);
                            appPreferences.putStringSet("PendingBadges", trackedKeysSet);
                        } else {
                            BKUtilLogger.showDebugLog("bk_test", "One activity is in presentation mode, and this requested activity is not a Badge to queue." + BKActivityTypes.toString(bkActivityType.getValue()));
                        }
                        return 3;
                    }
                } else {
                    BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 2 : 111 Activity not found");
                    return 2;
                }
            }
        } else {
            BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 2 : 222 Activity not found");
            return 2;
        }
    }

    /**
     * Returns a random unread row that is neither tracked nor queued, or null. Candidates are rows
     * marked CurrentSession 1 plus rows whose key is not in eventNames. A random pick already in
     * trackedKeys or queuedEvents is removed from the working list and the draw repeats, so each
     * candidate is tried at most once. For example, with three candidates of which two are queued,
     * at most three draws find the free one.
     */
    private ContentValues pickNextBadge(ArrayList<ContentValues> activityArray) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (ContentValues values : activityArray) {
            // CurrentSession must be present, since the Integer is unboxed into an int.
            int currentSession = values.getAsInteger("CurrentSession");
            boolean b_currentSession = (currentSession == 1);
            String activityId = values.getAsString("ActID");
            String campaignId = values.getAsString("CampaignID");
            String key = ActivityUtils.concat(activityId, campaignId);
            if (b_currentSession) {
                contentValues.add(values);
            } else if (!QuadaVanCore.getInstance().eventNames.contains(key)) {
                contentValues.add(values);
            }
        }
        if (contentValues.size() == 0) {
            return null;
        }
        // Draws from a copy so that removals leave contentValues untouched.
        List<ContentValues> list = new ArrayList<ContentValues>();
        list.addAll(contentValues);
        while (list.size() > 0) {
            BKUtilLogger.devD("BK Badges Looping for next badge >>>>>>>>>>");
            int id = RandomUtils.randomInt(0, list.size());
            ContentValues values = list.get(id);
            String activityId = values.getAsString("ActID");
            String campaignId = values.getAsString("CampaignID");
            int activityType = values.getAsInteger("ActType");
            String key = ActivityUtils.concat(activityId, campaignId);
            boolean isEventNotTracked = !QuadaVanCore.getInstance().trackedKeys.contains(key) && !QuadaVanCore.getInstance().queuedEvents.contains(key);
            if (isEventNotTracked) {
                return list.get(id);
            } else {
                list.remove(id);
            }
        }
        return null;
    }

    /**
     * Presents selectedActivity using currentActivity, and does nothing on devices that
     * DeviceUtils.isDeviceSupported rejects. Ad types render through BKBannerPagerView with the
     * global banner callback and page name; every other type opens a screen with its data bundled
     * in the intent.
     */
    private void showActivity() {
        boolean isGreaterDevice = DeviceUtils.isDeviceSupported(context);
        BKUtilLogger.showInfoLog("bk_test", "showActivity :: activity ======= " + isGreaterDevice);
        if (isGreaterDevice) {
            if (ActivityUtils.isAdType(selectedActivity.getActivityType())) {
                if (currentActivity == null) {
                    // Error -4 reports that parsing produced no ad data.
                    QuadaVanCore.getInstance().bannerAdCallback.onErrorOccurred(-4);
                } else {
                    BKBannerPagerView bkBannerView = new BKBannerPagerView(context, currentActivity);
                    bkBannerView.loadAds(QuadaVanCore.getInstance().bannerAdCallback, QuadaVanCore.getInstance().pageName);
                }
            } else {
                if (inboxListener != null)
                    inboxListener.onActivityLaunched();
                BKUtilLogger.showDebugLog("bk_test", " activity ======= " + currentActivity);
                Bundle data = new Bundle();
                data.putInt("ActivityType", selectedActivity.getActivityType().getValue());
                // currentActivity may be null here; BkScreenTipActivity reacts to that by
                // finishing at once.
                data.putSerializable("activity", currentActivity);
                Intent activityIntent = null;
                // A full-screen ad reaching this branch opens the interstitial screen, screen tips
                // open BkScreenTipActivity, and every other type opens BKActivity.
                if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_FULLSCREEN_AD) {
                    activityIntent = new Intent(context, BKInterstitialAdActivity.class);
                } else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_SCREEN_TIPS) {
                    activityIntent = new Intent(context, BkScreenTipActivity.class);
                } else {
                    BKUtilLogger.showDebugLog("bk_test", "orientation potrait ======= " + context.getResources().getConfiguration().orientation);
                    activityIntent = new Intent(context, BKActivity.class);
                }
                // Lets the start work from a non-Activity context, from which Android only allows
                // launching into a new task.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // BkScreenTipActivity reads "bundle" for the type and data, and "actTag" as the
                // screen tag for the tip view.
                activityIntent.putExtra("bundle", data);
                activityIntent.putExtra("actTag", selectedActivity.getContent());
                context.startActivity(activityIntent);
            }

        }
    }


}

/*
 * Keeps a local store of server-sent inbox messages and badges in step with the server, and hands
 * the stored inbox, grouped into date sections, to an InboxListener. initialize purges old rows,
 * then fetchInboxForLocale requests the inbox for the user's locale and filters it through the
 * live rules engine. parseInboxResponse then deletes stored messages the server no longer lists,
 * inserts or updates badges, primes the rules engine, and walks the new notifications one at a
 * time through processNextMessage, loadCurrentMessage and the shared dbCallback. When that walk
 * ends with fetchInbox set, fetchInboxFromDb rebuilds the sections and groupByDate orders them.
 * retrievePushMessage drives a separate path that loads or downloads one pushed message and opens
 * its first activity, while static helpers build the storage directories and copy, move or delete
 * files.
 */
package com.quadavan.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavan.BKUserInfo;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiConstants;
import com.quadavan.apirequests.InboxRequest;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.ruleengine.RuleStorage;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;
import com.quadavan.utils.DeviceInfo;
import com.quadavan.utils.FileUtils;
import com.quadavan.utils.NetworkUtils2;
import com.quadavan.utils.PojoComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxManager implements SchemaDefinitions {

  /**
   * Receives onInboxLoaded and onInboxError; every call site checks for null, so with no listener
   * the results are dropped silently.
   */
  private InboxListener listener = null;
  /**
   * Notification array from the latest inbox response; during the message walk currentIndex points
   * into it.
   */
  private JSONArray notifications = null;
  /**
   * Replaced wholesale by fetchInboxFromDb, then sorted and reversed in place by groupByDate
   * before it reaches the listener.
   */
  private ArrayList<InboxSection> inboxItems = new ArrayList<>();
  /**
   * Section labels in display order; groupByDate rebuilds this and sectionMap together so each
   * label here is a key of sectionMap.
   */
  private ArrayList<String> sectionDates = new ArrayList<String>();
  private HashMap<String, ArrayList<InboxSection>> sectionMap = new HashMap<String, ArrayList<InboxSection>>();
  private Context appContext = null;
  /**
   * When true, the end of the message walk, or a non-zero status in parseInboxResponse, falls back
   * to reading the inbox from the database and notifying the listener.
   */
  private boolean fetchInbox = false;
  /**
   * Created lazily by initDbOperations and then reused, so all queries and the shared dbCallback
   * run against one instance.
   */
  private InboxDatabaseOperations dbOperations = null;
  private DatabaseOperations dbDataOperations = null;
  /**
   * Message parsed at currentIndex; loadCurrentMessage sets it and the 503 branch of dbCallback
   * either syncs its activities or saves it.
   */
  private InboxSection currentMessage = null;
  /**
   * Scratch lists shared by buildInboxItems and buildActivity: buildActivity starts a new tags
   * list for each activity, and buildInboxItems starts a new activities list for each message.
   */
  private ArrayList<String> tags = null;
  private ArrayList<InboxActivity> activities = null;
  /**
   * Root directory path resolved in newInstance; it is handed to InboxRequest.parseInboxMessage
   * when a message is parsed.
   */
  private final String appUid;

  /**
   * Private so that instances come only from newInstance, which resolves the root directory first.
   */
  private InboxManager(String appUid) {
    this.appUid = appUid;
  }

  /**
   * Resolves, and if needed creates, the external-storage root directory before building the
   * manager around it.
   */
  public static InboxManager newInstance(Context context) {
    String appUid = getAppRootDir(context);
    InboxManager inboxmanager = new InboxManager(appUid);
    return inboxmanager;
  }

  /**
   * Cuts at the last dash, for example "ab-cd-12" becomes "ab-cd"; input without a dash is
   * returned unchanged.
   */
  public static String stripAfterDash(String uid) {
    int p = uid.lastIndexOf('-');
    return p != -1 ? uid.substring(0, p) : uid;
  }

  /**
   * Copies first and deletes only after the whole copy returns, so an IOException part way through
   * leaves the source in place and the exception is only printed.
   */
  public static void moveFile(String inputPath, String outputPath) {
    try {
      File dir = new File(outputPath);
      File src = new File(inputPath);
      copyRecursive(src, dir);
      deleteRecursive(src);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Mirrors a directory tree depth-first, copying each file in 1024-byte chunks and overwriting
   * any existing destination file.
   */
  public static void copyRecursive(File src, File dest) throws IOException {
    //Check if source is directory or not
    if (src.isDirectory()) {
      //Check if same folder already exists or not
      if (!dest.exists()) {
        // mkdir creates a single level, so the top-level destination's parent must already exist;
        // nested directories are created in order as the recursion descends.
        dest.mkdir();
      }

      //Get names of files and folders inside source directory
      String files[] = src.list();

      //Iterate through all files and folders inside
      //source directory one by one.
      //Backed by new destination path
      for (String fName : files) {
        File contentSrc = new File(src, fName);
        File contentDest = new File(dest, fName);

        copyRecursive(contentSrc, contentDest);
      }
    } else {

      InputStream in = new FileInputStream(src);
      OutputStream out = new FileOutputStream(dest);

      byte[] buffer = new byte[1024];

      int length;
      while ((length = in.read(buffer)) > 0) {
        out.write(buffer, 0, length);
      }

      in.close();

      out.close();

    }
  }

  /**
   * Resets the walk counters to 0 and 0 so that the processNextMessage call in dbCallback's 501
   * branch goes straight past totalCount instead of loading a notification. It then looks up the
   * pushed message with op 502.
   */
  public void retrievePushMessage(Context context, String messageId) {
    appContext = context;
    currentIndex = 0;
    totalCount = 0;
    this.messageId = messageId;
    // This flag gates fetchPushActivity in dbCallback's 501 and 502 branches, and
    // fetchPushActivity clears it once an activity is found, so each setting opens at most one
    // activity.
    QuadaVanCore.getInstance().sdkStarted = true ;
    BKUtilLogger.showDebugLog("bk_test", "isFromPushNotification:: retrievePushMessage::" + QuadaVanCore.getInstance().sdkStarted+ "msgId:" + messageId);
    initDbOperations(context);
      String userId = QuadaVanCore.getInstance().userId;
      // The 502 branch downloads the message when the lookup returns null and otherwise opens its
      // activity right away.
      dbOperations.queryInbox(messageId, userId, 502, dbCallback);
  }

  /**
   * The old-inbox purge must finish before the user record update and the network fetch start,
   * which is why both run inside its callback and fresh data never lands before the purge.
   */
  public void initialize(Context context, InboxListener listener, boolean fetchInbox) {
    this.fetchInbox = fetchInbox;
    appContext = context;
    this.listener = listener;
    initDbOperations(context);
    dbDataOperations = new DatabaseOperations(appContext);
      dbOperations.deleteOldInbox(0, new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
          dbDataOperations.updateUserRecord(QuadaVanCore.getInstance().userId);
          fetchInboxForLocale(appContext);
        }
      });
  }

  /**
   * Resolves to <root>/bkInbox/<fileName>; for example root "/r/.App" and name "a1" give
   * "/r/.App/bkInbox/a1".
   */
  public static String getInboxFilePath(Context context, String fileName) {
    return getInboxDir(context) + File.separator + fileName;
  }

  public static String getBadgeDirPath(Context context) {
    return getInboxDir(context) + File.separator + "bkBadge";
  }

  /**
   * Take an already resolved root path instead of a Context, so they skip the label lookup and
   * directory creation that getAppRootDir does.
   */
  public static String getBadgeDirPathFromDir(String appUID) {
    return getInboxDirFromDir(appUID) + File.separator + "bkBadge";
  }

  public static String getInboxDir(Context context) {
    return getAppRootDir(context) + File.separator + "bkInbox";
  }

  public static String getInboxDirFromDir(String appUID) {
    return appUID + File.separator + "bkInbox";
  }

  /**
   * Builds a hidden dot-directory named after the app label at the external storage root. It calls
   * mkdirs when the path is missing or is not a directory, and returns the path whether or not
   * mkdirs succeeds.
   */
  public static String getAppRootDir(Context context) {
    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    String appName = getAppLabel(context);
    String uniqueDir = sdPath + File.separator + "." + appName;
    File f = new File(uniqueDir);
    if (!f.exists() || !f.isDirectory()) {
      f.mkdirs();
    }
    return uniqueDir;
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved first. The target
   * must lie strictly below the base, so the base itself and a sibling such as "bkInbox2" fail.
   * For example, "/r/bkInbox/../x" resolves to "/r/x" and is rejected, and any IOException also
   * yields false.
   */
  private static boolean isWithinDir(String dirPath, String filePath) {
    try {
      String base = new File(dirPath).getCanonicalPath();
      String target = new File(filePath).getCanonicalPath();
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  private static String getAppLabel(Context context) {
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
  }

  /**
   * Rebuilds the sections from joined rows, groups them by date and reports whether the inbox is
   * empty. fetchRuleAggregates is started as soon as the query is issued, without waiting for its
   * result.
   */
  private void fetchInboxFromDb() {
    // fetch inbox from database
    BKUtilLogger.showDebugLog("bk_test", "fetchInboxFromDB");
      String userId = QuadaVanCore.getInstance().userId;
      dbOperations.queryInboxJoined(userId, 1, new ResultCallback() {
      @Override
      public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
        boolean emptyInbox = false;
        if (result != null && !result.isEmpty()) {
          inboxItems = buildInboxItems(result);
          // A non-empty result can still yield no sections, so the emptiness flag is derived from
          // the built list and not only from the row count.
          if (inboxItems.size() <= 0) {
            emptyInbox = true;
          }
        } else {
          inboxItems = new ArrayList<>();
          emptyInbox = true;
        }

        groupByDate();
        if (listener != null) {
          listener.onInboxLoaded(emptyInbox, inboxItems, sectionDates, sectionMap);
        }
      }

    });
    fetchRuleAggregates();
  }

  /**
   * Primes the live rules engine from the first stored rule row's four columns; when no rows are
   * stored the engine is left unchanged.
   */
  private void fetchRuleAggregates() {
    // fetch rule engine details from db
    new RuleStorage(appContext).loadRules(-1, new ResultCallback() {
      @Override
      public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
        if (result == null || result.size() == 0)
          return;
        ContentValues values = result.get(0);
        String aggDef = values.getAsString("aggDef");
        String aggValues = values.getAsString("aggValues");
        String liveRules = values.getAsString("rules");
        String aggMap = values.getAsString("aggMap");
        QuadaVanCore.getInstance().liveRules.prepareEngine(aggDef,aggValues,liveRules,aggMap);
      }
    });
  }

  /**
   * Runs only when networking is allowed. On status 0 the message is parsed and saved, and
   * saveMessage's op 501 then re-enters dbCallback to open the activity. A non-zero status is
   * ignored, and a parse failure is reported to the listener.
   */
  private void fetchPushMessage(String pushMsgId) {
    if (NetworkUtils2.isNetworkAllowed(appContext)) {
      NetworkClient.execute(
          new UserInfoRequestBuilder(appContext).buildPushMessageRequest(pushMsgId),
          new NetworkResponseListener() {

            @Override
            public void onResponse(int requestCode, String url, int status, Object response, String headers) {
              BKUtilLogger.showDebugLog("bk_test", "push inbox update response==" + response);
              if (status == 0) {
                try {
                  BKUtilLogger.showDebugLog("bk_test", " inbox module message response== " + response);
                  InboxSection data = InboxRequest.parseInboxMessage(new JSONObject(response.toString()), appUid);
                    BKUtilLogger.showDebugLog("bk_test", "inbox data===================" + data);
                  saveMessage(data);
                } catch (Exception e) {
                  BKUtilLogger.showErrorLog("bk_test", "getNotificationMessages", e);
                  if (listener != null)
                    listener.onInboxError("error");
                }
              }

            }

          }
      );
    }
  }

  /**
   * Without network it only logs, so the listener hears nothing on this path.
   */
  public void fetchInboxForLocale(final Context context) {
    if (!NetworkUtils2.isNetworkAllowed(context)) {
      BKUtilLogger.showErrorLog("bk", "No Network Available");
    }
    else {
      appContext = context;
      String userId = QuadaVanCore.getInstance().userId;
      new DatabaseOperations(context).queryUserLocale(userId, -1, new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
          String localeCode = null;
          if (result != null && result.size() > 0) {
            ContentValues values = result.get(0);
            localeCode = values.getAsString("localeCode");
          }
          // A stored localeCode wins; otherwise the device's configured locale is used, whose
          // toString gives forms such as "en_US".
          if (TextUtils.isEmpty(localeCode))
            localeCode = context.getResources().getConfiguration().locale.toString();

          handleInboxResponse(appContext, localeCode);
        }
      });
    }
  }

  /**
   * On status 0 the rules engine's output replaces the notifications array before anything is
   * stored. If filtering does not happen, the response is discarded and neither parsing nor the
   * user-field sync runs.
   */
  private void handleInboxResponse(final Context context, String localeCode) {
    NetworkClient.execute(
        new UserInfoRequestBuilder(context).buildInboxRequest(context, localeCode),
        new NetworkResponseListener() {

          @Override
          public void onResponse(int requestCode, String url, int status, Object response, String error) {
            if (status == 0) {
              boolean filtered = false;
              long startTime = System.currentTimeMillis();
              // Polls the rules engine by sleeping 250 ms at a time on the thread that runs this
              // callback. The elapsed check runs before each sleep, so the engine is checked at 0,
              // 250, up to 2250 ms, about ten times, before giving up unfiltered.
              while(true) {
                if(QuadaVanCore.getInstance().liveRules != null &&
                    QuadaVanCore.getInstance().liveRules.isInitialized()) {
                  //parse jsonobj from response, filter notification, and set it to response
                  try {
                    JSONObject responseObj = new JSONObject(response.toString());
                    if(responseObj.has("notifications")) {
                      JSONArray inboxNotifications = responseObj.getJSONArray("notifications");
                      BKUtilLogger.devV("APPUID_TEST:: received inbox notification array:" + inboxNotifications.toString());
                      String platformInfo = getPlatformInfo();
                      BKUtilLogger.devV("APPUID_TEST:: platform info for filtering:" + platformInfo);
                      String filteredInbox = QuadaVanCore.getInstance().liveRules.processInbox(inboxNotifications.toString(),platformInfo);
                      BKUtilLogger.devV("APPUID_TEST:: filtered notifications array:" + filteredInbox);
                      JSONArray filteredInboxArr = new JSONArray(filteredInbox);
                      for(int i=0;i<filteredInboxArr.length();i++) {
                        // An entry equal to JSONObject.NULL ends the whole callback at once, so
                        // nothing is parsed and no user fields are synced.
                        if(filteredInboxArr.getJSONObject(i) == org.json.JSONObject.NULL) {
                          BKUtilLogger.devV("APPUID_TEST::  NULL in filtered inbox @ index:"+i);
                          return;
                        }
                      }
                      // The filtered array is written back and re-serialized, so
                      // parseInboxResponse sees only the notifications the rules kept.
                      responseObj.put("notifications", filteredInboxArr);
                      response = responseObj.toString();
                      filtered = true;
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  // The break also runs after a JSONException, which leaves filtered false and
                  // drops the response.
                  break;
                }
                else {
                  long elapsedTime = System.currentTimeMillis() - startTime;
                  if (elapsedTime > 2000) {
                    BKUtilLogger.showDebugLog("bk_test", " waiting for BKJsEngine to initialize...");
                    //filter failed, don't update the inbox.
                    break;
                  }
                  SystemClock.sleep(250);
                }
              }
              if(!filtered) {
                BKUtilLogger.devV("APPUID_TEST:: inboxFilter failed :-(");
                BKUtilLogger.showDebugLog("bk_test", "Rules.js not available OR error in filtering inbox response");
                return;
              }
              // Status is always 0 in this branch, so parseInboxResponse takes its success path
              // and never its database fallback from here.
              parseInboxResponse(response.toString(), status, context);
              syncUserFields(context);
            } else
              BKUtilLogger.showErrorLog("bk_test", " inbox error==" + error);
          }
        });
  }

  /**
   * Returns null when the version lookup or the JSON building fails, and that null is what
   * processInbox then receives.
   */
  private String getPlatformInfo() {
    String platformInfo = null;
    try {
      String appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
      DatabaseOperations dbDataOperations = new DatabaseOperations(appContext);
      String userId = QuadaVanCore.getInstance().userId;
      boolean gcmTokenExists = dbDataOperations.hasPushToken(userId);
      platformInfo = buildPlatformInfo(DeviceInfo.platform, appVersion, gcmTokenExists);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return platformInfo;
  }

  /**
   * Produces JSON such as
   * {"Platform":"android","appVersion":"1.2","sdkVersion":...,"PushToken":"exist"}, which
   * processInbox uses to filter notifications.
   */
  private String buildPlatformInfo(String platform, String appVersion, boolean gcmTokenExists) throws JSONException {
    JSONObject jObj = new JSONObject();
    jObj.put("Platform",platform);
    jObj.put("appVersion",appVersion);
    jObj.put("sdkVersion",ApiConstants.SDK_VERSION);
    jObj.put("PushToken", gcmTokenExists ? "exist" : "nexist");
    return jObj.toString();
  }

  /**
   * Maps each server user field into a row for insertUserFields. For example
   * {"k":"city","v":"Oslo","ft":2,"t":17} gives fieldKey "city", fieldValue "Oslo", fieldType 2
   * and updatedTime 17. The "token" key and non-object entries are skipped.
   */
  private void syncUserFields(final Context context) {
    NetworkClient.execute(new UserInfoRequestBuilder(context).buildUserFieldsRequest(), new NetworkResponseListener() {

      @Override
      public void onResponse(int requestCode, String url, int status, Object response, String headers) {

        if (status == 0) {

          try {
            JSONObject responseJson = new JSONObject(response.toString());
            // "data" is read as text and parsed again as an array, so any JSONException, including
            // an entry without "v", abandons the whole batch before anything is inserted.
            JSONArray userData = new JSONArray(responseJson.getString("data"));
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            int userDataLength = userData.length();
            for (int i = 0; i < userDataLength; i++) {
              JSONObject obj = userData.optJSONObject(i);
              if (obj != null) {
                String key = obj.optString("k");
                if (!key.equals("token")) {
                  Object value = obj.get("v");
                  int fieldType = obj.optInt("ft");
                  long lastUpdatedTime = obj.optLong("t");

                  ContentValues values = new ContentValues();
                  values.put("fieldValue", value.toString());
                  values.put("fieldKey", key);
                  // The appuid column receives the current user id, matching what the other
                  // user-field queries key on.
                  values.put("appuid", QuadaVanCore.getInstance().userId);
                  values.put("updatedTime", lastUpdatedTime);
                  values.put("fieldType", fieldType);
                  values.put("serverUploadTime", System.currentTimeMillis());
                  values.put("fieldDataType", Byte.valueOf(BKUserInfo.getFieldDataType(value)));
                  data.add(values);
                }
              }
            }
            new DatabaseOperations(context).insertUserFields(data, -1, null);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

    });
  }

  /**
   * Success path: it reads the notifications array and removes stored messages the server no
   * longer sends. It then upserts each badge, primes the rules engine, and starts the message
   * walk, with currentIndex set to -1 because processNextMessage increments before it reads. A
   * missing "notifications" key throws before any of this and is reported to the listener.
   */
  private void parseInboxResponse(String response, int status, final Context context) {
    try {
      JSONObject notificationData = new JSONObject(response);
      if (status == 0) {
        notifications = (JSONArray) notificationData.get("notifications");
        currentIndex = -1;
        // Stale messages are stored IDs minus received IDs; for example, server {m1,m2} against
        // stored {m1,m3} leaves {m3} to delete.
        final Set<String> data = collectMessageIds(notifications);

        initDbOperations(context);
          String userId = QuadaVanCore.getInstance().userId;
          dbOperations.queryMessageIds(userId, new ResultCallback() {
          @Override
          public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
            if (result != null) {
              Set<String> tempIds = new HashSet<>();
              Iterator<ContentValues> iterator = result.iterator();
              while (iterator.hasNext()) {
                ContentValues values = iterator.next();
                String messageId = values.getAsString("MessageID");
                tempIds.add(messageId);
              }
              tempIds.removeAll(data);
              if (tempIds.size() > 0) {
                  String userId = QuadaVanCore.getInstance().userId;
                  Iterator<String> iterator1 = tempIds.iterator();
                while (iterator1.hasNext()) {
                  final String messageId = iterator1.next();
                  dbOperations.queryActivitiesByMessage(messageId, userId, 10909, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
                      if (result != null) {
                        Iterator<ContentValues> iterator = result.iterator();
                        while (iterator.hasNext()) {
                          ContentValues values = iterator.next();
                          String type = values.getAsString("ActType");
                          if (Integer.parseInt(type) != BKActivityTypes.ACTIVITY_BADGES.getValue()) {
                            String activityId = values.getAsString("ActID");
                            // Activity IDs become file names under the inbox directory, and the
                            // canonical-path check keeps deletion inside it even when an ID
                            // contains ".." or separators.
                            String filePath = getInboxFilePath(appContext, activityId);
                            // delete activity from file system
                            if (isWithinDir(getInboxDir(appContext), filePath))
                              deleteRecursive(new File(filePath));
                          }
                        }
                        // The message row is removed only after its activity files have been
                        // handled, and only when the activity query returned a list.
                        dbOperations.deleteInboxMessage(messageId,userId);
                      }
                    }
                  });
                }
              }
            }
          }
        });
        if (notificationData.has("badges")){
          JSONArray badgeList = notificationData.getJSONArray("badges");
          for (int i = 0; i < badgeList.length(); i++) {
            JSONObject finalObject = badgeList.getJSONObject(i);
            if (finalObject != null) {
              String id = finalObject.getString("id");
              String campaignId = finalObject.getString("campaignId");
              BadgeCallback callback = new BadgeCallback(finalObject, dbOperations, context);
              // Badges are keyed by id followed by campaignId, for example "7" and "c9" give
              // "7c9", the same key insertBadge stores and updateBadge matches. Op 253 tells
              // BadgeCallback to choose between insert and update.
              dbOperations.queryBadgeById(id+campaignId,253, callback);
            }
            else
              BKUtilLogger.showErrorLog("bk_test","No badges available");
          }
        }
        prepareRuleEngine(notificationData);
        // An empty array still notifies the listener, as empty, with whatever inboxItems already
        // holds; otherwise the walk ends in fetchInboxFromDb when fetchInbox is set.
        if (notifications.length() > 0) {
          totalCount = notifications.length();
          processNextMessage();
        }
        else if (listener != null)
          listener.onInboxLoaded(true, inboxItems, sectionDates, sectionMap);
      } else {
        if (fetchInbox)
          fetchInboxFromDb();
      }
    } catch (JSONException e) {
      BKUtilLogger.showErrorLog("bk_test", "Exception", e);
      if (listener != null)
        listener.onInboxError(e.getMessage());
    }

  }

  /**
   * Keeps a single InboxDatabaseOperations per manager, so callers that may run first, such as
   * retrievePushMessage and clearInbox, can call it freely.
   */
  private void initDbOperations(Context context) {
    if (dbOperations == null)
      dbOperations = new InboxDatabaseOperations(context);
  }

  /**
   * All three keys must be present. The arrays are stored and then the engine is prepared with the
   * stored aggMap, or with an empty JSON array when none is stored yet.
   */
  private void prepareRuleEngine(JSONObject response) throws JSONException {
    if(response.has("aggregates") && response.has("aggValues") && response.has("liveRules")) {
      final String aggregates = response.getJSONArray("aggregates").toString();
      final String aggValues = response.getJSONArray("aggValues").toString();
      final String liveRules = response.getJSONArray("liveRules").toString();
      RuleStorage storage = new RuleStorage(appContext);
      storage.saveAggregates(aggregates, aggValues, liveRules, -1, null);
      storage.loadAggMap(-1, new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> rulesResults, byte status, int operationId) {
          if (rulesResults != null && rulesResults.size() > 0) {
            ContentValues vals = rulesResults.get(0);
            String aggMap = vals.getAsString("aggMap");
            QuadaVanCore.getInstance().liveRules.prepareEngine(aggregates, aggValues, liveRules, aggMap);
          }
          else {
            BKUtilLogger.showInfoLog("bk_test", "BK -- before prepare engine");
            // no stored aggMap, prepare the engine with an empty one
            QuadaVanCore.getInstance().liveRules.prepareEngine(aggregates, aggValues, liveRules, "[]");
            BKUtilLogger.showInfoLog("bk_test", "BK -- after prepare engine");
          }
        }
      });
    }
  }

  /**
   * Duplicates collapse in the set, and entries that are not objects or lack "msgId" are skipped
   * with a printed trace.
   */
  private Set<String> collectMessageIds(JSONArray messages) {
    Set<String> ids = new HashSet<String>();
    for (int i = 0, count = messages.length(); i < count; i++) {
      JSONObject finalObject;
      try {
        finalObject = messages.getJSONObject(i);
        String messageId = finalObject.getString("msgId");
        ids.add(messageId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return ids;
  }

  /**
   * Deletes children first so that each directory is empty when its own delete runs. When
   * listFiles returns null, the directory itself is left alone, and failed deletes are only
   * logged, never thrown.
   */
  public static void deleteRecursive(File fileOrDirectory) {

    if (fileOrDirectory.isDirectory()) {
      File[] list = fileOrDirectory.listFiles();
      if (list == null)
        return;
      for (File child : list) {
        deleteRecursive(child);
        BKUtilLogger.devD("deleted file: "+fileOrDirectory.getName());
      }
    }
    if(!fileOrDirectory.delete()) {
      BKUtilLogger.showErrorLog("bk_test", "Failed to delete file:", new FileNotFoundException("Failed to delete file: " + fileOrDirectory));
    }
  }

  /**
   * One instance per badge object. It first receives the op 253 lookup, then passes itself as the
   * callback to the insert (254) or the achievement mark (255), whose results are only logged.
   * Holding the Context weakly means a pending callback does not keep it alive, and a collected
   * Context skips the insert.
   */
  private static final class BadgeCallback implements ResultCallback {
    private JSONObject finalObject = null;
    private InboxDatabaseOperations dbOperations = null;
    private WeakReference<Context> contextRef = null;

    BadgeCallback(JSONObject finalObject, InboxDatabaseOperations dbOperations, Context context) {
      this.dbOperations = dbOperations;
      this.finalObject = finalObject;
      contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
      switch (opCode) {
        case 254:
          BKUtilLogger.showDebugLog("bk_test", "Badge Inserted: " + finalObject.optString("id"));
          break;
        case 255:
          BKUtilLogger.showDebugLog("bk_test", "Badge Updated: " + finalObject.optString("id"));
          break;
        case 253:
          // A non-empty lookup means the badge row already exists, so it is updated; otherwise it
          // is inserted.
          boolean exists = result != null && result.size() != 0;
          if (exists)
            updateBadge(result.get(0), finalObject);
          else {
            Context context = contextRef.get();
            if (context != null)
              insertBadge(finalObject, context);
          }
          break;
      }
    }

    /**
     * Collects only changed columns through copyChangedValue and uses its return value to detect a
     * new image URL or file path. status and achievedTime are always put, so the update always
     * writes at least those two columns.
     */
    private void updateBadge(ContentValues badgeValues, JSONObject badgeObject) {

      try {
        String id = badgeObject.getString("id");
        String campaignId = badgeObject.getString("campaignId");
        ContentValues values = new ContentValues();
        String name = badgeObject.getString("name");
        InboxDatabaseOperations.copyChangedValue(badgeValues, "name", name, values);
        String description = badgeObject.getString("description");
        InboxDatabaseOperations.copyChangedValue(badgeValues, "badgeDesc", description, values);
        String title = badgeObject.getString("title");
        InboxDatabaseOperations.copyChangedValue(badgeValues, "title", title, values);
        ArrayList<String> list = new ArrayList<String>();
        if (badgeObject.has("tags")) {
          JSONArray tags = badgeObject.getJSONArray("tags");
          for (int j = 0; j < tags.length(); j++) {
            String tag = tags.getString(j);
            list.add(tag);
          }
        }
        String tags = ActivityUtils.joinWithComma(list);
        InboxDatabaseOperations.copyChangedValue(badgeValues, "tags", tags, values);
        String badgeImage = badgeObject.getString("image");
        boolean added = InboxDatabaseOperations.copyChangedValue(badgeValues, "badgeImage", badgeImage, values);
        String imageName = badgeObject.getString("imageName");
        String badgeDir = InboxManager.getBadgeDirPath(contextRef.get());
        // The stored badgeImageName is the full path under bkBadge, matching what insertBadge
        // writes, so copyChangedValue compares like with like.
        imageName = badgeDir + File.separator + imageName;
        // Names that resolve outside the badge directory, such as "../x.jpg", abort the update
        // before any database write.
        if (!InboxManager.isWithinDir(badgeDir, imageName)) {
          BKUtilLogger.showErrorLog("bk_test", "Invalid badge image name: " + imageName);
          return;
        }
        boolean imageAdded = InboxDatabaseOperations.copyChangedValue(badgeValues, "badgeImageName", imageName, values);

        // The image is fetched only when the URL or path changed and no file exists yet at that
        // path.
        if (added || imageAdded) {
          File badgeFile = new File(imageName);
          if (!badgeFile.exists())
            InboxManager.downloadBadgeImage(contextRef.get(), badgeImage,
                imageName);

        }
        values.put("status", 1);
        Long achievedTime = badgeObject.optLong("at", 0);
        values.put("achievedTime", achievedTime);

        // Single quotes are doubled so the key stays inside the SQL literal, for example "a'b"
        // becomes 'a''b'.
        if (values.size() > 0) {
          // quotes are doubled so the id cannot break out of the literal
          String where = String.format("%1$s = '%2$s'", "badgeId", (id
              + campaignId).replace("'", "''"));
          dbOperations.updateTable("Badges", where, values, -1, null);
        }
        // Op 255 routes the result back to onResult, which only logs the update.
        dbOperations.markBadgeAchieved(id, achievedTime, 255, this);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Every string field is required, so one missing key throws and nothing is inserted; a missing
     * "at" becomes 0. The image download is asynchronous and the insert does not wait for it.
     */
    private void insertBadge(JSONObject finalObject, Context context) {

      if (finalObject != null) {

        try {
          String id = finalObject.getString("id");
          String campaignId = finalObject.getString("campaignId");
          String name = finalObject.getString("name");
          String image = finalObject.getString("image");
          String description = finalObject.getString("description");
          String title = finalObject.getString("title");
          String imagePath = finalObject.getString("imageName");
          String campaignName = finalObject.getString("campName");
          Long achievedTime = finalObject.optLong("at", 0);
          ArrayList<String> list = new ArrayList<String>();
          if (finalObject.has("tags")) {
            JSONArray tags = finalObject.getJSONArray("tags");
            for (int j = 0; j < tags.length(); j++) {
              String tag = tags.getString(j);
              list.add(tag);
            }
          }
          String tags = ActivityUtils.joinWithComma(list);
          String badgeDir = InboxManager.getBadgeDirPath(context);
          imagePath = badgeDir + File.separator + imagePath;
          if (!InboxManager.isWithinDir(badgeDir, imagePath)) {
            BKUtilLogger.showErrorLog("bk_test", "Invalid badge image name: " + imagePath);
            return;
          }
          File badgeFile = new File(imagePath);
          if (!badgeFile.exists()) {
            InboxManager.downloadBadgeImage(context, image, imagePath);
          }
          ContentValues badgevalues = new ContentValues();
          badgevalues.put("badgeId", id + campaignId);
          badgevalues.put("name", name);
          badgevalues.put("badgeImage", image);
          badgevalues.put("badgeDesc", description);
          badgevalues.put("title", title);
          badgevalues.put("badgeImageName", imagePath);
          badgevalues.put("status", 1);
          badgevalues.put("tags", tags);
          badgevalues.put("campaignName", campaignName);
          badgevalues.put("achievedTime", achievedTime);
          dbOperations.insertBadgeValues(badgevalues, 254 , this);

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }


  }

  /**
   * Expects the joined rows of one message, and within it one activity, to be adjacent. The first
   * row of a message opens a section, a new activity ID in the same message builds another
   * activity, and a repeated activity row only appends its ActTag to the current tags list. For
   * example, rows (m1,a1),(m1,a1),(m1,a2),(m2,a4) give m1 with activities a1 and a2, and m2 with
   * a4.
   */
  private ArrayList<InboxSection> buildInboxItems(ArrayList<ContentValues> result) {
    ArrayList<InboxSection> itemsList = new ArrayList<>();
    InboxSection inboxData = null;
    String activityId = "";
    String messageId = "";
    for (int i = 0; i < result.size(); i++) {
      ContentValues values = result.get(i);
      String currentMessageId = values.getAsString("MessageID");
      String currentActivityId = values.getAsString("ActID");
      if (messageId.equalsIgnoreCase(currentMessageId)) {
        if (activityId.equalsIgnoreCase(currentActivityId)) {
          String tag = values.getAsString("ActTag");
          tags.add(tag);
        } else {
          InboxActivity activity = buildActivity(result, i,
              currentActivityId);
          activities.add(activity);
          activityId = currentActivityId;
          messageId = currentMessageId;
        }
      } else {
        inboxData = new InboxSection();
        itemsList.add(inboxData);
        String campaignId = values.getAsString("CampaignID");
        String dateCreated = values.getAsString("Date");
        String title = values.getAsString("MessageID");
        String ruleId = values.getAsString("ruleId");
        String header = values.getAsString("Title");
        int status = values.getAsInteger("MsgStatus");
        // Values go into the setters by column, not by name: link gets the Date column, which
        // groupByDate parses as epoch seconds; title gets the message ID; date gets the Title
        // column.
        inboxData.setLink(dateCreated);
        inboxData.setTitle(title);
        inboxData.setSubtitle(campaignId);
        inboxData.setKey(ruleId);
        inboxData.setStyle(status);
        inboxData.setLink(dateCreated);
        inboxData.setDate(header);
        activities = new ArrayList<>();
        InboxActivity activity = buildActivity(result, i,
            currentActivityId);
        activities.add(activity);
        activityId = currentActivityId;
        messageId = currentMessageId;
      }
      // Applied after every row, so the section always receives its activities list after that
      // row's activity has been added.
      if (inboxData != null)
        inboxData.setActivities(activities);
    }
    return itemsList;
  }

  /**
   * Reverses the PojoComparator order, then collects distinct formatted dates for items before
   * yesterday in that order. The yesterday and today labels go in front, so items from today,
   * yesterday and two days back give [today, yesterday, older]. Each label then maps to every item
   * whose formatted date equals it, scanning all items per label.
   */
  private void groupByDate() {
    sectionDates = new ArrayList<String>();
    sectionMap = new HashMap<String, ArrayList<InboxSection>>();
    Collections.sort(inboxItems, new PojoComparator());
    Collections.reverse(inboxItems);
    String today = "";
    String yesterday = "";
    for (int i = 0, count = inboxItems.size(); i < count; i++) {
      // Link holds epoch seconds, so it is multiplied by 1000; a non-numeric value throws
      // NumberFormatException.
      long millis = Long.parseLong(inboxItems.get(i).getLink()) * 1000;
      long todayMillis = DateUtils.getStartOfTodayMillis();
      long yesterdayMillis = DateUtils.getStartOfYesterdayMillis();
      if (millis < yesterdayMillis) {
        String d = DateUtils.formatDate(new Date(millis));
        if (!sectionDates.contains(d)) {
          sectionDates.add(d);
        }
      } else if (millis >= yesterdayMillis && millis < todayMillis) {
        yesterday = DateUtils.formatDate(new Date(millis));
      } else if (millis > todayMillis) {
        today = DateUtils.formatDate(new Date(millis));
      }
    }

    if (!TextUtils.isEmpty(today)) {
      sectionDates.add(0, today);

      if (!TextUtils.isEmpty(yesterday))
        sectionDates.add(1, yesterday);
    } else if (!TextUtils.isEmpty(yesterday)) {
      sectionDates.add(0, yesterday);
    }
    ArrayList<ArrayList<InboxSection>> sectionContents = new ArrayList<ArrayList<InboxSection>>();

    for (int cnt = 0; cnt < sectionDates.size(); cnt++) {
      ArrayList<InboxSection> array = new ArrayList<>();
      for (int i = 0, count = inboxItems.size(); i < count; i++) {
        String date = DateUtils.formatDate(new Date(
          Long.parseLong((inboxItems.get(i)).getLink()) * 1000));
        if (sectionDates.get(cnt).equals(date)) {
          array.add((inboxItems.get(i)));
        }
      }
      sectionContents.add(array);
    }

    for (int i = 0; i < sectionDates.size(); i++) {
      sectionMap.put(sectionDates.get(i), sectionContents.get(i));
    }
  }

  /**
   * Reads the row at index cursor. The fresh tags list is stored in the field so that later rows
   * of the same activity can append to it. ActType goes into sequence, ActStatus into state, and
   * the message ID into the image URL value.
   */
  private InboxActivity buildActivity(ArrayList<ContentValues> cursorValues, int cursor, String activityId) {
    InboxActivity activity = new InboxActivity();
    ContentValues cursorvalues = cursorValues.get(cursor);
    int state = cursorvalues.getAsInteger("ActStatus");
    int sequence = cursorvalues.getAsInteger("ActType");
    String campaignId = cursorvalues.getAsString("CampaignID");
    String activityData = cursorvalues.getAsString("ActivityData");
    tags = new ArrayList<>();
    String tag = cursorvalues.getAsString("ActTag");
    tags.add(tag);
    activity.setState(state);
    activity.setSequence(sequence);
    activity.setSubject(campaignId);
    activity.setBody(activityData);
    activity.setTags(tags);
    activity.setLabel(activityId);
    String imageUrl = cursorvalues.getAsString("MessageID");
    activity.setImageUrlValue(imageUrl);
    return activity;
  }


  /**
   * Cursor and bound for the message walk; the cursor is advanced before use, so starting at -1
   * reads index 0 first.
   */
  private int currentIndex = -1;
  private int totalCount = 0;
  /**
   * One router for all inbox database results, chosen by op code. 503 comes from looking up the
   * current message: a stored one has its activities synced and the walk advances, and a new one
   * is saved. That save's op 501 then advances the walk, so each message moves the cursor exactly
   * once.
   */
  private ResultCallback dbCallback = new ResultCallback() {
    @Override
    public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
      switch (opCode) {
        case 501:
          BKUtilLogger.showDebugLog("bk_test", "bk push OPT_PUT_INBOX---is from push notification" +
             QuadaVanCore.getInstance().sdkStarted);
          processNextMessage();
            if (QuadaVanCore.getInstance().sdkStarted) {
              fetchPushActivity(messageId);
            }
            break;
        case 502:
          if (result == null) {
            BKUtilLogger.showErrorLog("bk_test", " bk push message= data null "+ messageId +"resp:"+ resultCode);
            fetchPushMessage(messageId);
          }
          else {
            if(QuadaVanCore.getInstance().sdkStarted) {
              BKUtilLogger.showDebugLog("bk_test", " bk push message= data not null  isFromPush:::" +
                  QuadaVanCore.getInstance().sdkStarted + "data:::" + result + "resp::" + resultCode + messageId);
              fetchPushActivity(messageId);
            }
          }
          break;
        case 503:
          if (result != null) {
              dbOperations.syncActivities(currentMessage);
              processNextMessage();
          } else {
              saveMessage(currentMessage);
          }
          break;
      }
    }
  };

  /**
   * Needs a live SDK instance; the callbacks only log errors.
   */
  private void openActivity(String activityId) {
    QuadaVan bkInstance = QuadaVan.getBKInstance();
    if (bkInstance != null) {
      bkInstance.getActivity(activityId, new BKActivityCallback() {

        @Override
        public void onActivityError(int error) {
          BKUtilLogger.showErrorLog("bk_test", "BK activity error ==" + error);
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes types) {

        }

        @Override
        public void onActivityCreated(BKActivityTypes types) {

        }

        @Override
        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes types, Map<String, Object> params) {

        }
      });
    }
  }

  /**
   * Parses the notification at currentIndex and looks it up by message ID with op 503. A parse
   * failure is reported and skipped, so the walk still reaches its end.
   */
  private void loadCurrentMessage() {
    String messageId = "";
    try {
      JSONObject finalObject = new JSONObject(
          notifications.get(currentIndex).toString());
      if (appUid == null)
        ;currentMessage = InboxRequest.parseInboxMessage(finalObject, appUid);
      BKUtilLogger.showDebugLog("bk_test", " inbox module message  mINBOXDATA:::::::::::::::::::= " +currentMessage);
      messageId = currentMessage.getTitle();
    } catch (Exception e) {
      e.printStackTrace();
      if (listener != null)
        listener.onInboxError("error");
      processNextMessage();
      return;
    }
      String userId = QuadaVanCore.getInstance().userId;

    dbOperations.queryInbox(messageId, userId, 503, dbCallback);

  }

  /**
   * Past the last message the walk ends in the database fallback only when fetchInbox is set;
   * otherwise the listener is not notified.
   */
  private void processNextMessage() {
    currentIndex++;
    if (currentIndex < totalCount) {
      loadCurrentMessage();
    } else if (fetchInbox)
      fetchInboxFromDb();
  }

  /**
   * Op 501 sends the insert result back into dbCallback to continue the walk; badges are inserted
   * with no callback.
   */
  private void saveMessage(InboxSection joinedData) {
    dbOperations.insertIntoInbox(joinedData, 501, dbCallback);
    dbOperations.insertBadges(joinedData, -1, null);
  }

  /**
   * Pushed message ID set by retrievePushMessage and read by dbCallback's 501 and 502 branches.
   */
  private String messageId="";

  /**
   * Takes the first stored activity of the message and clears the push flag before opening it, so
   * later 501 or 502 results do not open it again. The ID passed on combines the activity and
   * campaign IDs through ActivityUtils.concat.
   */
  private void fetchPushActivity(String messageId) {
      String userId = QuadaVanCore.getInstance().userId;
      dbOperations.queryActivitiesByMessage(messageId, userId, 123456, new ResultCallback() {
      @Override
      public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
        BKUtilLogger.showDebugLog("bk_test", "BK activity with push data response ==" + resultCode +"data---" + result);
        if (resultCode == 0) {
          if (result != null) {
            ContentValues values = result.get(0);
            String activityId = values.getAsString("ActID");
            String campaignId = values.getAsString("CampaignID");
              QuadaVanCore.getInstance().sdkStarted = false ;
              BKUtilLogger.showDebugLog("bk_test", "BK activity called ==");
            openActivity(ActivityUtils.concat(activityId, campaignId));
          }
        }

      }

    });
  }



  /**
   * Starts an asynchronous image request. A 0 status saves the returned Bitmap as a JPEG at
   * filePath, and other statuses are only logged; exceptions while building the request are caught
   * and logged.
   */
  public static void downloadBadgeImage(Context context, final String shortUid,final String filePath) {
    try {
      UserInfoRequestBuilder builder = new UserInfoRequestBuilder(context);
      NetworkRequest request = builder.buildImageRequest(shortUid);
      request.setTag(shortUid);
      NetworkClient.execute(request, new NetworkResponseListener() {
        @Override
        public void onResponse(int requestCode, String urlId, int status, Object response, String headers) {
          if (status == 0) {
            BKUtilLogger.showDebugLog("bk_test", "download success for ad" + shortUid);
            FileUtils.saveBitmapAsJpeg(filePath, (Bitmap) response);
          } else
            BKUtilLogger.showErrorLog("bk_test", " Download Error Occurred::  " + shortUid);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      BKUtilLogger.showErrorLog("bk_test", e.getMessage());
    }
  }

  /**
   * Removes every stored message of the current user. Each message's non-badge activity files
   * under the inbox directory go first, then its row. Badge-type activities are left on disk, and
   * an empty store returns at once.
   */
  public void clearInbox(Context context) {
    String userId = QuadaVanCore.getInstance().userId;
    appContext = context;
     initDbOperations(context);
      dbOperations.queryMessageIds(userId, new ResultCallback() {
      @Override
      public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
        if (result != null) {
          Set<String> tempIds = new HashSet<>();
          Iterator<ContentValues> iterator = result.iterator();
          while (iterator.hasNext()) {
            ContentValues values = iterator.next();
            String messageId = values.getAsString("MessageID");
            tempIds.add(messageId);
          }
          if (tempIds.size() == 0)
            return;
          Iterator<String> iterator1 = tempIds.iterator();
          String userId = QuadaVanCore.getInstance().userId;
          while (iterator1.hasNext()) {
            final String msgid = iterator1.next();
            dbOperations.queryActivitiesByMessage(msgid, userId, 10909, new ResultCallback() {
              @Override
              public void onResult(ArrayList<ContentValues> result, byte resultCode, int opCode) {
                if (result != null) {
                  Iterator<ContentValues> iterator = result.iterator();
                  while (iterator.hasNext()) {
                    ContentValues values = iterator.next();
                    String type = values.getAsString("ActType");
                    if (Integer.parseInt(type) != BKActivityTypes.ACTIVITY_BADGES.getValue()) {
                      String activityId = values.getAsString("ActID");
                      String filePath = getInboxFilePath(appContext, activityId);
                      // delete activity from file system
                      if (isWithinDir(getInboxDir(appContext), filePath))
                        deleteRecursive(new File(filePath));
                    }
                    }
                dbOperations.deleteInboxMessage(msgid,userId);
                }
              }
            });
          }
        }

      }
    });
  }
}

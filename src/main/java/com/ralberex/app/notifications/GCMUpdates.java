/*
 * Turns incoming push messages into app state changes, internal broadcasts and system
 * notifications. onReceive loads the stored user id and drops a push whose "uid" names a different
 * user. Silent pushes (content_available "yes") switch on "type" to update shared preferences, the
 * application object or alarm records, then broadcast an app-internal action. Pushes carrying the
 * "bk" key go to sendBKPush. All others recompute the launcher badge count and show a notification
 * through sendNotification. The bundle, context, user id and application fields are filled at the
 * start of onReceive and read by the later instance helpers, so those helpers need onReceive to
 * have run first on the same instance.
 */
package com.ralberex.app.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quadavan.QuadaVan;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.SlideTutorialActivity;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.AlarmServices;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCMUpdates extends BroadcastReceiver {

    /**
     * Extras of the push being handled, replaced on every onReceive; sendBKPush, sendNotification
     * (title and "bk_push_bundle") and sendBKNotification read it.
     */
    private Bundle bundle;
    private String pushKeyId;
    /**
     * A bundle holding this key, on the non-silent path, is routed to sendBKPush instead of the
     * badge and notification logic.
     */
    private final String BK_PUSH_KEY = "bk";
    private final String ALERT_KEY = "Alert";
    private final String ALERT_KEY_SMALL = "alert";
    private final String ACTION_KEY = "openStore";
    private final String APP_DATA = "appData";

    private NotificationManager mNotificationManager = null;
    private Context mContext = null;
    private int count = 0;
    /**
     * Stored user id. The empty default means no user is stored, which lets every push through the
     * uid check and makes sendNotification open the tutorial instead of the home screen.
     */
    private String userId = "";
    private RalberexApplication appContext = null;
    /**
     * Type value compared case-insensitively. It picks the chat badge formula, request code 1 and
     * notification id 4.
     */
    private String CHAT = "chat";

    private ArrayList<String> mNotificationMessages=new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept in a field because the asynchronous alarm callback and sendBKNotification use it
        // after this call's locals are gone.
        mContext = context;
        appContext = (RalberexApplication) context.getApplicationContext();
        LogUtils.infoMsg("onreceive called " + intent);
        userId = SharedPreferencesUtils.readString(context, "userId", "");
        GoogleCloudMessaging.getInstance(context);
        if (intent != null) {

            bundle = intent.getExtras();
            if (bundle != null) {

                // A missing uid defaults to "", so pushes without one always pass. The match
                // ignores case, so "ABC" and "abc" count as the same user.
                String pushUserId = bundle.getString("uid", "");
                // if the bundle contains a uid that differs from the current user id, the notification is ignored
                if (pushUserId.length() > 0 && !pushUserId.equalsIgnoreCase(userId)) {
                    return;
                } else {
                    LogUtils.infoMsg("Bundle data is " + bundle.toString());

                    // Only the text "yes", in any case, marks a silent push. Any other value, or
                    // none, falls to the visible-notification branch.
                    String isSilentPush = bundle.getString("content_available");

                    if (isSilentPush != null && isSilentPush.equalsIgnoreCase("yes")) {
                        String sessionExpired = bundle.getString("type");
                        // Read once here and used only by the block and unblock cases to decide
                        // whether this device's chat user is the target.
                        String chatUserId = SharedPreferencesUtils.readString(
                                context, "chatUserName", "");
                        // A null type is mapped to "" because switching on a null String throws
                        // NullPointerException. "" matches no case, so such a push does nothing.
                        switch (sessionExpired == null ? "" : sessionExpired) {

                            case "session_expire":
                                Intent expireIntent = new Intent(
                                        "com.ralberex.session.expire");
                                String sessionmessage = bundle.getString("msg");
                                // The message is stored before the broadcast so a receiver of the
                                // expire action can read it back from preferences.
                                SharedPreferencesUtils.writeString(context,
                                        "message", sessionmessage);
                                context.sendBroadcast(expireIntent);
                                break;

                            case "upshot_user":
                                Intent upshotuser = new Intent(
                                        "com.ralberex.upshot.user");
                                context.sendBroadcast(upshotuser);
                                break;

                            case "remove_buddy":
                                Intent unbuddy = new Intent(
                                        "com.ralberex.chat.unbuddy");
                                // The id is wrapped in a serializable user under the "Bundle" key,
                                // and the whole push bundle is forwarded as the broadcast's
                                // extras.
                                String unbuddyId = bundle.getString("id");
                                RalberexUser ralberexUser = new RalberexUser();
                                ralberexUser.setId(unbuddyId);
                                bundle.putSerializable("Bundle", ralberexUser);
                                unbuddy.putExtras(bundle);
                                context.sendBroadcast(unbuddy);
                                break;

                            case "joined_to_alarm":
                                // The lookup is asynchronous. The update broadcast is sent from
                                // jobDone whatever errorCode it gets, so listeners refresh on
                                // failure too.
                                String alarmId = bundle.getString("id");
                                AlarmServices updateAlarmServices = new AlarmServices(
                                        mContext);
                                updateAlarmServices
                                        .getAlarmDetailstoJoinUpdateAlarm(
                                                userId, alarmId, true,
                                                new RalberexServices.IServiceCallBack() {
                                                    @Override
                                                    public void jobDone(byte errorCode,
                                                                        Object object) {
                                                        Intent updateIntent = new Intent(
                                                                "com.ralberex.alarm.update");
                                                        mContext.sendBroadcast(updateIntent);
                                                    }
                                                }
                                        );
                                break;

                            case "joined_to_group_chat":
                                Intent attendIntent = new Intent(
                                        "com.ralberex.alarm.attend");
                                context.sendBroadcast(attendIntent);
                                break;
                            case "wakeup":
                                bundle.getString("id");
                                LogUtils.infoMsg("WakeupCalled");
                                break;

                            case "user_level_reached":
                                Intent levelIntent = new Intent(
                                        "com.ralberex.level.reached");
                                String message = bundle.getString("msg");
                                // The id must parse as an integer, or the case ends with no
                                // preference write and no broadcast.
                                Integer levelValue = parseIntOrNull(bundle.getString("id"));
                                if (levelValue == null) {
                                    break;
                                }
                                int levelnumber = levelValue;
                                levelIntent.putExtra("msg", message);
                                LogUtils.infoMsg("Level Reached "+message);
                                if (message != null) {
                                    try {
                                        // The message is split on whitespace and its second token,
                                        // plus one, is stored. "Level 3 reached" gives tokens
                                        // "Level", "3", "reached" and writes 4. A one-word message
                                        // or a non-numeric second token throws, and the exception
                                        // is caught here.
                                        String[] messageArray = message
                                                .split("\\s");
                                        if (messageArray.length > 0) {
                                            int levelnum = Integer.parseInt(messageArray[1]);
                                            int newlevelnum = levelnum + 1;
                                            SharedPreferencesUtils.writeInteger(context,
                                                    "levelnumber", newlevelnum);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                levelIntent.putExtra("msgType", "user_level_reached");

                                // This write replaces the value stored in the try block, so after
                                // this case "levelnumber" holds the parsed id. For example, id "5"
                                // with msg "Level 3" leaves 5.
                                SharedPreferencesUtils.writeInteger(context,
                                        "levelnumber", levelnumber);
                                SharedPreferencesUtils.writeString(context,
                                        "levelReachedMsg", message);
                                appContext.getChatServices()
                                        .updateAssetStatusbyLevel(levelnumber);
                                context.sendBroadcast(levelIntent);
                                break;

                            case "user_achievement":
                                Intent achieveIntent = new Intent(
                                        "com.ralberex.level.reached");
                                // Uses the same action as the level case. Receivers tell the two
                                // apart by the "msgType" extra.
                                String achievemessage = bundle.getString("msg");
                                Integer achieveValue = parseIntOrNull(bundle.getString("id"));
                                if (achieveValue == null) {
                                    break;
                                }
                                int achievenumber = achieveValue;
                                achieveIntent.putExtra("msg", achievemessage);
                                String isrecur = bundle.getString("reward");
                                // The constant is on the left, so a missing "reward" is just
                                // false. A recurring reward only sets the flag; the achievement
                                // number is stored, and the chat services told, only on the other
                                // branch.
                                if ("is_recur".equalsIgnoreCase(isrecur)) {
                                    SharedPreferencesUtils.writeString(context,
                                            "is_recurence", "yes");
                                    achieveIntent.putExtra("msgType", "is_recur");

                                } else {
                                    achieveIntent.putExtra("msgType",
                                            "user_achievement");
                                    SharedPreferencesUtils.writeInteger(context,
                                            "achievementNumber", achievenumber);
                                    appContext.getChatServices()
                                            .updateAssetStatusbyAchievement(achievenumber);
                                }
                                context.sendBroadcast(achieveIntent);
                                break;

                            case "deleted_alarm":
                                String alarmDelTd = bundle.getString("id");

                                AlarmServices del;
                                // Prefers the application's shared alarm service and builds a new
                                // one only when the application object is null. No callback is
                                // passed, so the delete broadcast goes out without waiting for the
                                // record removal.
                                if (appContext != null) {
                                    del = appContext.getAlarmServices();
                                    del.deleteAlarmRecord(alarmDelTd, null);
                                } else {
                                    del = new AlarmServices(context);
                                    del.deleteAlarmRecord(alarmDelTd, null);
                                }
                                Intent deleteIntent = new Intent(
                                        "com.ralberex.alarm.delete");
                                context.sendBroadcast(deleteIntent);
                                break;


                            case "block":
                                // The id has the form "blocker@blocked". With "u1@u2", if u2
                                // matches the chat user name ignoring case, u1 is appended to the
                                // blocked list and its chat record deleted. Parts after the second
                                // are ignored.
                                String blockedIds = bundle.getString("id");
                                if (blockedIds == null) {
                                    break;
                                }
                                String[] ids = blockedIds.split("@");
                                // A value with no "@" yields one part, so the case ends before
                                // indexing the second element.
                                if (ids.length < 2) {
                                    break;
                                }
                                String blockedByMe = ids[0];
                                String whomIBlocked = ids[1];
                                if (whomIBlocked.equalsIgnoreCase(chatUserId)) {
                                    ArrayList<String> blockedUsers = appContext
                                            .getBlockedUsers();
                                    // ArrayList.add does not check for duplicates, so the same
                                    // blocker arriving twice is listed twice.
                                    blockedUsers.add(blockedByMe);
                                    appContext.setBlockedUsers(blockedUsers);
                                    appContext.getChatServices().deleteChatUserFromDb(blockedByMe);
                                }
                                LogUtils.infoMsg("Block Users Count " + appContext.getBlockedUsers());

                                break;

                            case "unblock":
                                String unBlockIds = bundle.getString("id");
                                if (unBlockIds == null) {
                                    break;
                                }
                                String[] uids = unBlockIds.split("@");
                                if (uids.length < 2) {
                                    break;
                                }
                                String unblockedByMe = uids[0];
                                String whomIUnBlocked = uids[1];
                                if (whomIUnBlocked.equalsIgnoreCase(chatUserId)) {
                                    ArrayList<String> blockedUsers = appContext
                                            .getBlockedUsers();
                                    // ArrayList.remove(Object) removes only the first equal entry,
                                    // matched with equals, so case must match exactly here, unlike
                                    // the id check above.
                                    blockedUsers.remove(unblockedByMe);
                                    appContext.setBlockedUsers(blockedUsers);
                                }
                                LogUtils.infoMsg("Block Users Count " + appContext.getBlockedUsers());

                                break;

                            case ("alarm_missed_silent"):
                                Intent missedIntent;
                                int missedCount = 0;
                                String count = bundle.getString("count");
                                // The count must parse as an integer or nothing is stored or sent.
                                // The broadcast carries no extras, so listeners read
                                // "alarm_history_count" from preferences.
                                Integer missedValue = parseIntOrNull(count);
                                if (missedValue == null) {
                                    break;
                                }
                                missedCount = missedValue;
                                SharedPreferencesUtils.writeInteger(context,
                                        "alarm_history_count", missedCount);
                                context.sendBroadcast(missedIntent = new Intent(
                                        "com.ralberex.alarm.missed.count"));
                                break;

                            case ("badge_count"):

                                Intent countIntent = new Intent("com.ralberex.notification.count");
                                // Stored and forwarded as the raw string, which is null when the
                                // key is absent.
                                String badgeCount = bundle.getString("badge_count");
                                countIntent.putExtra("badge_count", badgeCount);
                                SharedPreferencesUtils.writeString(context,
                                        "notificationCount", badgeCount);
                                context.sendBroadcast(countIntent);
                                break;


                        }
                    } else {
                        if (bundle.containsKey(BK_PUSH_KEY)) {

                            sendBKPush(context);
                        } else {
                            // Visible-notification path. The badge total is computed even when the
                            // message is empty.
                            String message = bundle.getString("msg");
                            String type = bundle.getString("type");
                            bundle.getString("id");
                            String badgeCount = bundle
                                    .getString("badge_count");
                            int count;
                            // For chat or missing types, the total is stored notificationCount
                            // plus chatCount plus one: stored "2" and chatCount 3 give 6. An
                            // unparseable stored value counts as 0.
                            if (type == null
                                    || type.equalsIgnoreCase(CHAT)) {
                                String notificcoutCount = SharedPreferencesUtils
                                        .readString(context,
                                                "notificationCount", "0");

                                Integer storedCount = parseIntOrNull(notificcoutCount);
                                count = ((storedCount != null ? storedCount : 0)
                                        + SharedPreferencesUtils
                                        .readInteger(
                                                context,
                                                "chatCount", 0)) + 1;

                            } else {
                                // For other types, the push's badge_count replaces the stored
                                // count, and the total is that value plus chatCount: "4" with
                                // chatCount 3 gives 7, and a missing badge gives 0 + 3.
                                SharedPreferencesUtils.writeString(
                                        context, "notificationCount",
                                        badgeCount);

                                Integer badgeValue = parseIntOrNull(badgeCount);
                                count = (badgeValue != null ? badgeValue : 0)
                                        + SharedPreferencesUtils
                                        .readInteger(
                                                context,
                                                "chatCount", 0);
                            }
                            // The total is saved under "count" and then sent to the launcher via
                            // setBadge.
                            SharedPreferencesUtils.writeInteger(mContext,
                                    "count", count);
                            setBadge(mContext, count);

                            LogUtils.infoMsg("badgeCount   " + "" + badgeCount);

                            // A null or blank message updates only the badge. Otherwise the
                            // refresh broadcast goes out before the notification, and any
                            // exception from building it is caught here.
                            if (message != null) {
                                try {
                                    if (message.trim().length() > 0) {
                                        Intent notificationIntent = new Intent(
                                                "com.ralberex.notification.refresh");
                                        context.sendBroadcast(notificationIntent);
                                        sendNotification(
                                                type,
                                                context, message.trim(), "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null or non-integer text, so callers can skip the case or fall back to 0.
     * "12" gives 12 and "-3" gives -3. " 12" gives null because Integer.valueOf does not trim.
     */
    private static Integer parseIntOrNull(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The file name is the day, month abbreviation, year, an underscore, hour and minute, plus
     * ".txt". Two calls in the same minute share a name, and FileWriter without the append flag
     * replaces the earlier content. Any failure is only logged.
     */
    private void writeToCrashLogFile(String data) {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyyyy_HHmm");
            File logsDir = RalberexConstants.RALBEREX_DIRCTORY;
            File myFile = new File(logsDir, formatter.format(new Date()) + ".txt");
            FileWriter outputStreamWriter = new FileWriter(myFile);
            outputStreamWriter.write("==============start===========\n");
            outputStreamWriter.append(data);
            outputStreamWriter.append("\n==============end===========\n");
            outputStreamWriter.close();
        } catch (Exception e) {
            LogUtils.infoMsg(
                    "Exception : File write failed: " + e.toString());
        }
    }

    /**
     * Hands the whole current push bundle to the singleton's builder, so it must run after
     * onReceive has set the bundle field.
     */
    private void sendBKPush(Context context) {

        QuadaVan bkInstance = QuadaVan.getBKInstance();
        bkInstance.buildEnhancedPushNotification(context, bundle, true);
    }

    /**
     * Splits on "&" and then on "=", so "a=1&b=2" gives a to 1 and b to 2. A repeated name keeps
     * its last value. "a=1=2" keeps only "1", and a pair with no "=" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }

    /**
     * The notification opens the home screen when a user id is stored, and the tutorial otherwise.
     * bktype only matters for the "BK" type, where an empty value falls back to "BK". onReceive
     * always passes "".
     */
    private void sendNotification(String type, Context context, String msg,
                                  String bktype) {

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = null;
        if (userId.length() > 0) {
            intent = new Intent(context, RalberexHomeActivity.class);
        } else {
            intent = new Intent(context, SlideTutorialActivity.class);

        }

        // REORDER_TO_FRONT brings a running instance of the target activity forward instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = null;

        if (type != null && type.equalsIgnoreCase(CHAT)) {

            intent.putExtra("type", CHAT);

            // With FLAG_UPDATE_CURRENT, chat pushes share request code 1, so each new chat
            // notification refreshes the extras of the earlier pending intent rather than creating
            // another.
            contentIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            if (type != null && type.equalsIgnoreCase("BK")) {
                intent.putExtra("from_push_notification", true);
                intent.putExtra("messageID", msg);
                intent.putExtra("from_bk_push", true);
                intent.putExtra("bk_push_bundle", bundle);
                if (bktype.length() > 0) {
                    intent.putExtra("type", bktype);
                } else {
                    intent.putExtra("type", "BK");
                }
                contentIntent = PendingIntent.getActivity(context, 2,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                intent.putExtra("type", "notification");
                // The request code is the current time cast to int, so generic notifications
                // usually get distinct pending intents and do not overwrite each other's extras.
                contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        int smallIcon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         /*
         * Use the launcher icon before Android 5.0
         */
            smallIcon = R.drawable.app_icon;
        } else {
         /*
          * Use the dedicated notification icon for Android 5.0 and newer devices
          */
            smallIcon = R.drawable.iconnotifi;
        }

        String title = "ralberex";
        // Uses the push's "title" only when present and non-empty; otherwise the fixed default
        // title is shown.
        if (bundle != null && bundle.containsKey("title") && !bundle.getString("title").isEmpty()) {
            title = bundle.getString("title");
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // The beep is addressed as an android.resource URI built from the package name and the raw
        // resource id.
        Uri notification = Uri
                .parse("android.resource://com.ralberex/" + R.raw.new_beep_alarm);
        mBuilder.setSound(notification);
        SharedPreferencesUtils.readInteger(context, "notificationId", 0);
        mBuilder.getNotification().flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        // Each category reuses one notification id (chat 4, BK 6, others 5), so a new push
        // replaces the visible one of its own category. The id used last is saved under
        // "notificationId".
        if (type != null && type.equalsIgnoreCase(CHAT)) {
            mNotificationManager.notify(4, mBuilder.build());
            SharedPreferencesUtils.writeInteger(context, "notificationId", 4);
        } else if (type != null && type.equalsIgnoreCase("BK")) {
            mNotificationManager.notify(6, mBuilder.build());
            SharedPreferencesUtils.writeInteger(context, "notificationId", 6);

        } else {
            mNotificationManager.notify(5, mBuilder.build());
            SharedPreferencesUtils.writeInteger(context, "notificationId", 5);
        }

        // Sent after every notification so listening screens can react to the new alert.
        Intent buzzIntent = new Intent();
        buzzIntent.setAction("com.ralberex.buzz.update");
        context.sendBroadcast(buzzIntent);


    }

    /**
     * Does nothing when no launcher activity of this package is found. Otherwise it broadcasts the
     * count with the package and activity class, for launchers that listen for this action.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Asks the package manager for every MAIN/LAUNCHER activity and returns the class name of the
     * first one whose package matches this app, ignoring case. Returns null when none does.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Builds a readable dump in keySet order. A bundle holding msg "hi" gives "Bundle{ msg => hi;
     * }Bundle", and an empty one gives "Bundle{ }Bundle".
     */
    public static String bundleResponce(Bundle bundle) {
        String set = "Bundle{";
        for (String key : bundle.keySet()) {
            set += " " + key + " => " + bundle.get(key) + ";";
        }
        set += " }Bundle";
        return set;
    }

    /**
     * Uses fixed request code 0 and notification id 0, so each call replaces the previous one of
     * its kind. The title comes from mContext, which onReceive sets, and the sound is the system's
     * default notification sound.
     */
    private void sendBKNotification(Context context, String msg) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, RalberexHomeActivity.class);
        // NEW_TASK is set because the activity is started from a receiver context rather than from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_push_notification", true);
        intent.putExtra("messageID", msg);
        intent.putExtra("from_bk_push", true);
        intent.putExtra("bk_push_bundle", bundle);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notification);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Looks only at the first entry of the running-process list. It returns true when that entry
     * is this package with importance 100, the value of
     * RunningAppProcessInfo.IMPORTANCE_FOREGROUND; any other first entry gives false.
     */
    public boolean isAppForeground(Context mContext) {

        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am
                .getRunningAppProcesses();
        boolean flag = false;

        if (tasks.get(0).processName.equalsIgnoreCase(mContext
                .getPackageName().toString())) {
            if (tasks.get(0).importance == 100) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

}

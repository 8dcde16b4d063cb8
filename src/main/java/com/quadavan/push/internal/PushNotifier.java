/*
 * Turns a push payload into a posted Android notification. The constructor keeps the payload
 * Bundle with its alert text and app data. showFromArchive then either posts a plain notification
 * or finds a per-campaign folder under the app's files directory, downloading and unzipping it on
 * a new thread when it is absent, and hands off to buildFromJson. buildFromJson reads json.txt in
 * that folder and, by its layoutType, posts an icon, big-image, banner or animated notification;
 * the two custom layouts go through showExpandedNotification. Each file name taken from the
 * archive is checked with isInsideDir before it is opened.
 */
package com.quadavan.push.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.quadavan.R;
import com.quadavan.core.log.SdkLogger;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.FileUtils;
import com.quadavan.core.util.JsonParser;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.push.PushSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushNotifier parses the Push notification payload to build notification for
 * the QuadaVan Push
 * <p/>
 */
public class PushNotifier {

    /**
     * Absolute path of the extracted campaign folder. showFromArchive sets it only after the
     * containment check, and buildFromJson and setButtonContent build their file paths from it, so
     * they must run after it is set.
     */
    private String activityDir = "";
    private final String appDataKey = "appData";
    public Context context = null;
    /**
     * Static and reassigned by each show method before posting, so every instance shares the last
     * manager fetched.
     */
    public static NotificationManager notificationManager = null;
    private final String alertKey = "alert";
    /**
     * The empty alert and the "{}" app data stay in place when the payload lacks the alert or
     * appData key.
     */
    private String alertText = "";
    private String appData = "{}";
    private Bundle bundle;
    /**
     * Compared against the layoutType read from json.txt; a value matching none of the four posts
     * nothing.
     */
    private String iconLayoutType = "icon";
    private String bigImageLayoutType = "big-image";
    private String bannerLayoutType = "banner";
    private String animatedLayoutType = "animated-msg";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PushNotifier(Context context, Bundle bundle) {
        this.bundle = bundle;
        this.context = context;
        // A null bundle keeps the defaults above.
        if (this.bundle != null) {
            if (this.bundle.containsKey(alertKey)) {
                this.alertText = this.bundle.getString(alertKey);
            }
            if (this.bundle.containsKey(appDataKey)) {
                this.appData = this.bundle.getString(appDataKey);
            }

        }

    }

    /**
     * With both arguments empty, posts a plain notification with the app icon. Otherwise it
     * resolves <filesDir>/bkEnhancedPush/<activityDirName> and either reuses that folder if it was
     * already extracted, or downloads fileUrl and builds the notification once extraction
     * finishes. A name that escapes the base folder, such as "../x", is logged and nothing is
     * shown.
     */
    public void showFromArchive(final String activityDirName, String fileUrl) {
        if (activityDirName.isEmpty() && fileUrl.isEmpty()) {
            showSimpleNotification(bundle, context, null, null);
        } else {
            String filesDirPath = FileUtils.getFilesDirPath(context) + File.separator + "bkEnhancedPush";
            File enhancedPushesPath = new File(filesDirPath);
            if (!enhancedPushesPath.exists()) {
                boolean bavailable = enhancedPushesPath.mkdirs();
                SdkLogger.debug("file directory status:::" + bavailable);
            }
            String requestedActivityDir = filesDirPath + File.separator + activityDirName;
            // The check compares canonical paths, so ".." segments or symbolic links leading
            // outside bkEnhancedPush are rejected. An empty name resolves to the base folder
            // itself and passes.
            if (!isInsideDir(filesDirPath, new File(requestedActivityDir))) {
                SdkLogger.error("Invalid activity directory name: " + activityDirName);
                return;
            }
            activityDir = requestedActivityDir;
            SdkLogger.debug("activityDirpath:" + activityDir);
            // The archive is stored next to the folder: for the name "promo" it downloads to
            // bkEnhancedPush/promo.zip.
            String currentImageJsonFilePath = activityDir + ".zip";

            File activityDirFile = new File(activityDir);
            final String jsonFileName = "json.txt";
                

            // An existing folder counts as a cache hit: nothing is downloaded, and the
            // notification is built straight away on the calling thread.
            if (activityDirFile.exists() && activityDirFile.isDirectory()) {
                buildFromJson(activityDirName);
            } else {
                // The archive is unpacked into bkEnhancedPush rather than into activityDir, while
                // buildFromJson reads activityDir/json.txt. The archive's contents must therefore
                // land under a folder named activityDirName when unpacked.
                ZipDownloadTask downloadTask = new ZipDownloadTask(fileUrl, currentImageJsonFilePath, filesDirPath, activityDirName, jsonFileName) {
                    @Override
                    public void onExtracted() {
                        SdkLogger.debug(" zip extracted");
                        buildFromJson(activityDirName);
                    }

                    // A failed download posts nothing, not even the plain notification.
                    @Override
                    public void onFailed() {
                    }
                };

                // The download runs on a new thread named after the folder, so the notification is
                // built later, from the completion callback.
                new Thread(downloadTask, activityDirName).start();
            }

        }
    }

    /**
     * Downloads the archive and acts as its own listener: on completion it unpacks the file into
     * outputDir, deletes the .zip and calls onExtracted. Subclasses supply what happens after
     * extraction or failure.
     */
    private static abstract class ZipDownloadTask extends FileDownloader implements FileDownloader.DownloadListener {
        private String outputDir;
        private String entryName;
        private String jsonFileName;

        public ZipDownloadTask(String srcURL, String outputFilePath, String outputDir, String entryName, String jsonFileName) {
            super(srcURL, outputFilePath);

            this.outputDir = outputDir;
            this.entryName = entryName;
            this.jsonFileName = jsonFileName;

            // Registering itself here means the callbacks below fire without the caller wiring a
            // listener.
            setDownloadListener(this);
        }

        @Override
        public void onDownloadStarted(String url, boolean resumable) {
            SdkLogger.debug("onDownloadStarted");
        }

        @Override
        public void onDownloadProgress(String url, int downloadedBytes, int contentLength) {
            SdkLogger.debug("onDownloadProgress: downloaded=" + downloadedBytes + " contentLen=" + contentLength);
        }

        @Override
        public void onDownloadCompleted(String url, String downloadPath) {
            SdkLogger.debug("onDownloadCompleted");
            // An IOException while unpacking is only printed. The .zip is kept, and neither
            // onExtracted nor onFailed runs, so no notification appears.
            try {
                ZipInputStream zis = new ZipInputStream(new FileInputStream(downloadPath));
                ZipUtils.unzip(zis, outputDir);

                // Deleted only after a successful unzip; the extracted folder then serves later
                // pushes with the same name.
                new File(downloadPath).delete();
                onExtracted();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SdkLogger.debug("ZipDownloaderTask completed");
        }

        @Override
        public void onDownloadError(Exception e) {
            SdkLogger.debug("onDownload onError =" + e.getLocalizedMessage());
            onFailed();
        }

        public abstract void onExtracted();

        public abstract void onFailed();
    }

    /**
     * method shows the simple notification
     */
    public void showSimpleNotification(Bundle intent, Context context, Bitmap pBitmap, String activityDirName) {
        // Title, sound, bundle id and badge come from the intent parameter, while the alert text
        // and app data come from the constructor's bundle. A null pBitmap falls back to the app
        // icon as the large icon.
        Notification notification = null;
        Context appContext = context.getApplicationContext();
        SdkLogger.debug("entered notify");
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        appContext.getPackageManager();
        // The id travels in the tap intent as notifId and also keys both the posted notification
        // and its delete intent.
        int notificationId = PushUtils.generateNotificationId();
        Intent mIntent = new Intent(appContext, EnhancedPushListener.class);
        // Bundle.getString returns null for a missing key, so an absent bk or sound value is
        // passed on as null.
        String bundleId = intent.getString("bk");
        String soundFileName = intent.getString("sound");
        mIntent.putExtra("appData", appData);
        mIntent.putExtra("action", "");
        mIntent.putExtra("bundle", bundleId);
        mIntent.putExtra("notifId", notificationId);
        mIntent.putExtra("actIdDirName", activityDirName);
        // With FLAG_UPDATE_CURRENT, an equal request code and intent would rewrite an earlier
        // notification's extras; a freshly generated code keeps each tap intent separate.
        int requestCode = PushUtils.generateRequestCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pBitmap == null) {
            pBitmap = BitmapFactory.decodeResource(appContext.getResources(), PushUtils.getAppIcon(appContext));
        }

        Notification.Builder builder = new Notification.Builder(appContext);
        PushUtils.setChannel(appContext, builder);
        builder.setLargeIcon(pBitmap).setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(PushUtils.getNotificationTitle(intent, appContext))
                .setContentText(alertText).setSound(getSoundUri(soundFileName, appContext)).setDeleteIntent(PushUtils.createDeleteIntent("", notificationId, appContext))
                .setOngoing(false);

        // The big-text style lets the full alert show when the notification is expanded.
        // applyColor is confined to this branch because setColor needs API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
			/* this is for L devices. This values will present in platform level 21*/
            builder.setCategory("msg");
            builder.setStyle(new Notification.BigTextStyle().bigText(alertText));
            applyColor(intent, builder);
        }

        applySmallIcon(intent, appContext, builder);

        // build() exists from API 16; older devices use getNotification().
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();

        } else {
            notification = builder.getNotification();
        }
        // The badge must be a decimal string: "3" sets number to 3, while a non-numeric value
        // makes parseInt throw NumberFormatException before anything is posted.
        if (intent.containsKey("badge")) {
            String badgeNum = intent.getString("badge");
            notification.number = Integer.parseInt(badgeNum);
        }
        notificationManager.notify(notificationId, notification);
        SdkLogger.debug("prepare simple Notification notify " + notificationId + appContext.getPackageName());
    }

    /**
     * Integer.MIN_VALUE from the callback means no color, which leaves the system default in
     * place.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    private static void applyColor(Bundle bundle, Notification.Builder builder) {
        int color = PushSettings.pushCallback.getSmallIconColor(bundle);
        if (color != Integer.MIN_VALUE) {
            builder.setColor(color);
        }
    }

    /**
     * The same rule for the support-library builder used by the animated layout.
     */
    private static void applyColorCompat(Bundle bundle, NotificationCompat.Builder builder) {
        int color = PushSettings.pushCallback.getSmallIconColor(bundle);
        if (color != Integer.MIN_VALUE) {
            builder.setColor(color);
        }
    }

    /**
     * Uses the callback's icon unless it returns Integer.MIN_VALUE, in which case the application
     * icon from the manifest is used.
     */
    private static void applySmallIcon(Bundle bundle, Context appContext, Notification.Builder builder) {
        int smallIcon = PushSettings.pushCallback.getSmallIconResId(bundle);
        if (smallIcon == Integer.MIN_VALUE) {
            builder.setSmallIcon(PushUtils.getAppIcon(appContext));
        } else {
            builder.setSmallIcon(smallIcon);
        }
    }

    /**
     * Support-library counterpart of applySmallIcon, used by the animated layout.
     */
    private static void applySmallIconCompat(Bundle bundle, Context appContext, NotificationCompat.Builder builder) {
        int smallIcon = PushSettings.pushCallback.getSmallIconResId(bundle);
        if (smallIcon == Integer.MIN_VALUE) {
            builder.setSmallIcon(PushUtils.getAppIcon(appContext));
        } else {
            builder.setSmallIcon(smallIcon);
        }
    }

    /**
     * Builds the standard notification from the constructor's bundle, then attaches the prepared
     * RemoteViews and passes it to the matching show method, which posts it. For big-image (API
     * 16+ only) the views become the expanded view; for banner they become the collapsed view. Any
     * other layoutType, or big-image below API 16, builds a notification but posts nothing.
     */
    @SuppressLint("NewApi")
    public void showExpandedNotification(JSONObject intent, RemoteViews contentView, String layoutType, String activityDirName) {

        Intent mIntent = new Intent(context, EnhancedPushListener.class);
        int notificationId = PushUtils.generateNotificationId();
        int requestCode = PushUtils.generateRequestCode();
        String bundleId = bundle.getString("bk");
        String soundFileName = bundle.getString("sound");
        mIntent.putExtra("appData", appData);
        mIntent.putExtra("action", "");
        mIntent.putExtra("bundle", bundleId);
        mIntent.putExtra("notifId", notificationId);
        mIntent.putExtra("actIdDirName", activityDirName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The app icon serves as the large icon here; the pushed image appears only inside the
        // custom views.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), PushUtils.getAppIcon(context));

        Notification notification = null;
        Notification.Builder builder = new Notification.Builder(context);
        PushUtils.setChannel(context, builder);

        // The icon set in this chain is replaced once applySmallIcon runs below.
        builder.setSmallIcon(PushUtils.getAppIcon(context), 3).setLargeIcon(bitmap).setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(PushUtils
                .getNotificationTitle(bundle, context)).setContentText(alertText).setSound(getSoundUri(soundFileName, context)).setDeleteIntent(PushUtils.createDeleteIntent
                ("", notificationId, context)).setOngoing(false);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
			/* this is for L devices. This values will present in platform level 21*/
            builder.setCategory("msg");
            applyColor(bundle, builder);
        }

        applySmallIcon(bundle, context, builder);

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();

        } else {
            notification = builder.getNotification();
        }

        // The RemoteViews is stored by reference. Texts, images and click intents that the show
        // methods add to contentView afterwards still reach the notification, because notify is
        // called only after them.
        if (layoutType.equals(bigImageLayoutType)) {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notification.bigContentView = contentView;
                showGalleryNotification(intent, notificationId, notification, contentView, activityDirName);


            } else {
                SdkLogger.error("BigContentView only supports API Level>= 16");
            }
        } else if (layoutType.equals(bannerLayoutType)) {
            // The banner replaces the collapsed view itself, so it is visible without expanding.
            notification.contentView = contentView;

            showBannerNotification(notificationId, notification, contentView, activityDirName);
        }
    }


    /**
     * method shows the Gallery Notification with action buttons
     *
     * @param intent
     * @param notificationId
     * @param notification
     * @param contentView
     * @param activityDirName
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showGalleryNotification(JSONObject intent, int notificationId, Notification notification, RemoteViews contentView, String activityDirName) {
        // Fills title, message and app icon into the expanded layout. It then wires one broadcast
        // per action button and one for the body before posting.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.getPackageManager();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), PushUtils.getAppIcon(context));
        // Falls back to the app name when the bundle has no non-empty title.
        contentView.setTextViewText(R.id.push_title_text, PushUtils.getNotificationTitle(bundle, context));
        contentView.setTextViewText(R.id.push_msg_text, alertText);
        contentView.setImageViewBitmap(R.id.app_icon_image, bitmap);
        String bundleId = bundle.getString("bk");
        // Parallel lists: position i in both holds the action and btnId of button i, matching slot
        // i in the layout.
        List<String> buttonactionlist = new ArrayList<String>();
        List<String> buttonidlist = new ArrayList<String>();
        try {

            // Each button entry needs buttonName, Action, imageName and btnId. A missing key
            // throws JSONException, which ends the loop: buttons parsed before it keep their slot
            // and action, and later ones are dropped.
            JSONArray actionButtons = intent.getJSONArray("actionButtons");
            for (int i = 0; i < actionButtons.length(); i++) {
                JSONObject actionButtonsObj = actionButtons.getJSONObject(i);
                String buttonname = actionButtonsObj.getString("buttonName");
                String buttonaction = actionButtonsObj.getString("Action");
                String buttonimagename = actionButtonsObj.getString("imageName");
                String buttonid = actionButtonsObj.getString("btnId");
                // Slot i is made visible and labelled; indexes above 3 fall through
                // setButtonContent's switch and get no slot.
                setButtonContent(buttonname, i, contentView, buttonimagename);
                buttonactionlist.add(buttonaction);
                buttonidlist.add(buttonid);
                SdkLogger.debug("buttonName:" + buttonname + "  buttonAction" + buttonaction);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


            // Only the first four actions get a click target, one per slot. Each button intent
            // carries its own action and btnId, and an empty appData instead of the payload's.
            if (buttonactionlist.size() > 0) {
                Intent mIntent = new Intent(context, EnhancedPushListener.class);
                mIntent.putExtra("action", buttonactionlist.get(0));
                mIntent.putExtra("buttonId", buttonidlist.get(0));
                SdkLogger.debug("buttonactionvalue:::::" + buttonactionlist.get(0));
                mIntent.putExtra("bundle", bundleId);
                mIntent.putExtra("appData", "");
                mIntent.putExtra("notifId", notificationId);
                mIntent.putExtra("actIdDirName", activityDirName);

                // Each button needs its own request code, or FLAG_UPDATE_CURRENT would fold all
                // four buttons into the last set of extras.
                int requestCode1 = PushUtils.generateRequestCode();
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.button1_layout, pendingIntent1);

            }

            if (buttonactionlist.size() > 1) {
                Intent mIntent = new Intent(context, EnhancedPushListener.class);
                mIntent.putExtra("action", buttonactionlist.get(1));
                mIntent.putExtra("buttonId", buttonidlist.get(1));
                mIntent.putExtra("appData", "");
                mIntent.putExtra("bundle", bundleId);
                mIntent.putExtra("notifId", notificationId);
                mIntent.putExtra("actIdDirName", activityDirName);

                int requestCode1 = PushUtils.generateRequestCode();
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.button2_layout, pendingIntent1);

            }

            if (buttonactionlist.size() > 2) {
                Intent mIntent = new Intent(context, EnhancedPushListener.class);
                mIntent.putExtra("action", buttonactionlist.get(2));
                mIntent.putExtra("buttonId", buttonidlist.get(2));
                mIntent.putExtra("bundle", bundleId);
                mIntent.putExtra("appData", "");
                mIntent.putExtra("notifId", notificationId);
                mIntent.putExtra("actIdDirName", activityDirName);

                int requestCode1 = PushUtils.generateRequestCode();
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.button3_layout, pendingIntent1);

            }


            if (buttonactionlist.size() > 3) {
                Intent mIntent = new Intent(context, EnhancedPushListener.class);
                mIntent.putExtra("action", buttonactionlist.get(3));
                mIntent.putExtra("buttonId", buttonidlist.get(3));
                mIntent.putExtra("bundle", bundleId);
                mIntent.putExtra("appData", "");
                mIntent.putExtra("notifId", notificationId);
                mIntent.putExtra("actIdDirName", activityDirName);

                int requestCode1 = PushUtils.generateRequestCode();
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.button4_layout, pendingIntent1);

            }


            // Tapping the image or the rest of the layout sends the default intent, with the full
            // appData and an empty action.
            Intent mIntent = new Intent(context, EnhancedPushListener.class);
            mIntent.putExtra("notifId", notificationId);
            mIntent.putExtra("bundle", bundleId);
            mIntent.putExtra("appData", appData);
            mIntent.putExtra("action", "");
            mIntent.putExtra("actIdDirName", activityDirName);


            int requestCode1 = PushUtils.generateRequestCode();
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.push_image, pendingIntent1);
            contentView.setOnClickPendingIntent(R.id.main_push_layout, pendingIntent1);

        notificationManager.notify(notificationId, notification);

        SdkLogger.debug("prepare Gallery Notification notify ");

    }

    /**
     * method shows the Banner Notification
     *
     * @param notificationId
     * @param notification
     * @param contentView
     * @param activityDirName
     */
    private void showBannerNotification(int notificationId, Notification notification, RemoteViews contentView, String activityDirName) {
        // Only push_image gets its own click target here. It carries the same extras as the
        // content intent built in showExpandedNotification, but under a separate request code.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(context, EnhancedPushListener.class);
        String bundleId = bundle.getString("bk");

        mIntent.putExtra("notifId", notificationId);
        mIntent.putExtra("bundle", bundleId);
        mIntent.putExtra("appData", appData);
        mIntent.putExtra("action", "");
        mIntent.putExtra("actIdDirName", activityDirName);

        int requestCode1 = PushUtils.generateRequestCode();
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.push_image, pendingIntent1);

        notificationManager.notify(notificationId, notification);
        SdkLogger.debug("prepareBannerNotification notify ");


    }

    /**
     * Shows slot index (0 to 3) with the button's label. When imageName names a decodable file
     * inside activityDir, that image is shown too; otherwise the layout's own image stays. Any
     * other index changes nothing.
     */
    private void setButtonContent(String buttontext, int index, RemoteViews contentView, String imageName) {
        Bitmap bitmap = null;
            File imageFile = new File(activityDir + File.separator + imageName);
            // Names such as "../../x.png" from the JSON resolve outside activityDir and fail this
            // check, so no image is loaded for them.
            if (isInsideDir(activityDir, imageFile) && imageFile.exists()) {
                Bitmap animBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                if (animBitmap != null) {
                    bitmap = animBitmap;

                }
            }

        switch (index) {
            case 0:
                contentView.setViewVisibility(R.id.button1_layout, View.VISIBLE);
                if (bitmap != null) {
                    contentView.setImageViewBitmap(R.id.button1, bitmap);
                }
                contentView.setTextViewText(R.id.button1_text, buttontext);
                break;
            case 1:
                contentView.setViewVisibility(R.id.button2_layout, View.VISIBLE);
                if (bitmap != null) {
                    contentView.setImageViewBitmap(R.id.button2, bitmap);
                }
                contentView.setTextViewText(R.id.button2_text, buttontext);
                break;
            case 2:
                contentView.setViewVisibility(R.id.button3_layout, View.VISIBLE);
                if (bitmap != null) {
                    contentView.setImageViewBitmap(R.id.button3, bitmap);
                }
                contentView.setTextViewText(R.id.button3_text, buttontext);
                break;
            case 3:
                contentView.setViewVisibility(R.id.button4_layout, View.VISIBLE);
                if (bitmap != null) {
                    contentView.setImageViewBitmap(R.id.button4, bitmap);
                }
                contentView.setTextViewText(R.id.button4_text, buttontext);
                break;
        }
    }

    /**
     * Reads activityDir/json.txt, expected as {"Unit": {layoutType, imageName, actionButtons}},
     * and dispatches on layoutType. Icon posts a plain notification with the image as its large
     * icon; big-image and banner fill a RemoteViews and go through showExpandedNotification;
     * animated hands the image to AnimatedNotification. With no json.txt, or a parse failure
     * before layoutType is read, layoutType stays empty and nothing is posted.
     */
    private void buildFromJson(String activityDirName) {

        String textJsonPath = activityDir + File.separator + "json.txt";
        String layoutType = "";
        JSONObject intentObj = null;
        String imageName = "";
        JSONArray actionButtonsArray = null;
        File f = new File(textJsonPath);
        SdkLogger.debug("notification data:::" + activityDir + ":" + textJsonPath + ":" + f.exists());
        if (f.exists()) {
            try {
                // Keys are read in order, so a missing key keeps whatever was read before it. For
                // example, with layoutType and imageName present but no actionButtons, the array
                // stays null and a big-image layout falls to the no-button case.
                JSONObject tempObj = JsonParser.parse(FileUtils.readStream(new FileInputStream(f)));
                if (tempObj != null) {
                    SdkLogger.debug("notification data:::" + tempObj);
                    intentObj = tempObj.getJSONObject("Unit");
                    if (intentObj != null) {
                        SdkLogger.debug("notification unit data:::" + intentObj);
                        layoutType = intentObj.getString("layoutType");
                        imageName = intentObj.getString("imageName");
                        actionButtonsArray = intentObj.getJSONArray("actionButtons");
                    }
                }
            } catch (FileNotFoundException | JSONException e) {
                SdkLogger.error("Exception::", e);
            }
        }

        if (layoutType.equals(iconLayoutType)) {

            File f1 = new File(activityDir + File.separator + imageName);
            // The icon layout posts only when the image exists inside the folder and decodes;
            // otherwise nothing is shown.
            if (isInsideDir(activityDir, f1) && f1.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(f1.getAbsolutePath());
                if (bitmap != null) {
                    showSimpleNotification(bundle, context, bitmap, activityDirName);
                }
            }
        }

        // Stays null for the icon and animated types; the image step below checks for that before
        // writing.
        RemoteViews contentView = null;
        if (layoutType.equals(bigImageLayoutType)) {
            // The layout variant matches the button count: 3 buttons pick big_image_new_3, while 0
            // buttons, a missing array or more than 4 pick big_image_new_1 with its button row
            // hidden.
            int size = (actionButtonsArray != null) ? actionButtonsArray.length() : 0;
            switch (size) {
                case 1:
                    contentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_1);
                    break;
                case 2:
                    contentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_2);
                    break;
                case 3:
                    contentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_3);
                    break;
                case 4:
                    contentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_4);
                    break;

                default:
                    contentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_1);
                    contentView.setViewVisibility(R.id.one_button_layout, View.GONE);
                    break;

            }
        } else if (layoutType.equals(bannerLayoutType)) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.push_banner_layout);
        }

        // The main image is optional. If it is missing, outside the folder or undecodable, the
        // notification is still posted with the layout's default image.
        if (layoutType.equals(bannerLayoutType) || layoutType.equals(bigImageLayoutType)) {
            try {
                File f4 = new File(activityDir + File.separator + imageName);
                if (isInsideDir(activityDir, f4) && f4.exists()) {
                    Bitmap foreGroundBitMap = BitmapFactory.decodeFile(f4.getAbsolutePath());
                    if (foreGroundBitMap != null) {

                        if (contentView != null) {
                            contentView.setImageViewBitmap(R.id.push_image, foreGroundBitMap);

                        }
                        SdkLogger.debug("remote views set bitmap");
                    } else {
                        SdkLogger.debug("remote views set bitmap status::");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // intentObj is the parsed Unit object; showGalleryNotification reads its actionButtons
            // again to wire the buttons.
            showExpandedNotification(intentObj, contentView, layoutType, activityDirName);

        }

        if (layoutType.equals(animatedLayoutType)) {
            // The animated branch reassigns the static manager and passes it to
            // AnimatedNotification's constructor.
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            SdkLogger.debug("remote views animated");
            String filePath = activityDir + File.separator + imageName;


            // Anonymous subclass that supplies the banner layout as the frame container and the
            // notification that wraps it. Both are callbacks invoked by AnimatedNotification.
            AnimatedNotification animatedNotification = new AnimatedNotification(notificationManager) {
                @Override
                protected RemoteViews createContentView() {
                    return new RemoteViews(context.getPackageName(), R.layout.push_banner_layout);
                }

                @Override
                protected Notification createNotification(RemoteViews contentView, int notificationId) {
                    Intent intent = null;
                    // Falls back to a fixed name when the bundle title is missing or empty, unlike
                    // the app-name fallback used by the other layouts.
                    String tickerStr = "QuadaVan";
                    if (bundle.containsKey("title") && !TextUtils
                            .isEmpty(bundle.getString("title"))) {
                        tickerStr = bundle.getString("title");
                    }

                    String soundFileName = bundle.getString("sound");

                    intent = new Intent(context, getClass());
                    String bundleId = bundle.getString("bk");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // Taps on the image go to AnimatedLayoutListener, with the layoutType and
                    // notificationId extras, instead of to EnhancedPushListener.
                    Intent broadcastintent = new Intent(context, AnimatedLayoutListener.class);
                    broadcastintent.putExtra("action", "");
                    broadcastintent.putExtra("bundle", bundleId);
                    broadcastintent.putExtra("appData", appData);
                    broadcastintent.putExtra("layoutType", animatedLayoutType);
                    broadcastintent.putExtra("notificationId", notificationId);

                    int requestCode = PushUtils.generateRequestCode();
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode, broadcastintent, PendingIntent.FLAG_UPDATE_CURRENT);
                    contentView.setOnClickPendingIntent(R.id.push_image, pendingIntent1);

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), PushUtils.getAppIcon(context));
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, PushUtils.generateRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notification = null;

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    // The delete intent goes to the gif receiver with action "gifDelete", using
                    // the notification id as its request code.
                    builder.setAutoCancel(true).setLargeIcon(bitmap).setContentIntent(pendingIntent).setContentTitle(tickerStr).setContent(contentView).setContentText(alertText).setWhen(0).setSound(getSoundUri(soundFileName, context)).setDeleteIntent(PushUtils.createGifDeleteIntent("gifDelete", notificationId, context));

                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        builder.setPriority(Notification.PRIORITY_HIGH);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        applyColorCompat(bundle, builder);
                    }

                    applySmallIconCompat(bundle, context, builder);

                    // The support builder here sets no channel, so setChannel rebuilds the
                    // notification into the SDK channel on API 26+.
                    notification = PushUtils.setChannel(context, builder.build());
                    return notification;
                }
            };

            try {
                // The image path is checked before AnimatedNotification receives it; a
                // FileNotFoundException from show is only printed.
                if (isInsideDir(activityDir, new File(filePath))) {
                    animatedNotification.show(filePath, R.id.push_image);
                } else {
                    SdkLogger.error("Invalid image name: " + imageName);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. With dir /d/base,
     * "/d/base/a.png" passes, while "/d/base/../x" becomes /d/x and fails. The separator suffix
     * also rejects a sibling such as /d/baseX. Any IOException while resolving returns false.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String basePath = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private Uri getSoundUri(String soundFileName, Context context) {
        int resID = 0;
        Uri soundUri = null;
        if(soundFileName != null) {
            resID = context.getResources().getIdentifier(soundFileName, "raw", context.getPackageName());
            SdkLogger.debug("Sound file" + soundFileName + " Uri:" + soundUri);
            if (resID != 0) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resID);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        return soundUri;
    }

}

/*
 * Handles a broadcast that carries push-notification extras and opens the app from it. It first
 * saves the launch option string to preferences. It then reads the page and userId query
 * parameters from a deep link inside the appData JSON and from the actionData URL. Next it starts
 * the home activity if a login id is saved, or the tutorial activity if not, passing both values.
 * Last, it hands the received extras to the QuadaVan instance for its own push handling.
 */
package com.ralberex.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.SlideTutorialActivity;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BKPushAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Bundle BKPushAction", intent.getExtras()+"");
        String actionData = "";
        String appData = "";
        String launchOptionData = "";
        String deepLink = "";
        Bundle intentExtras = intent.getExtras();
        if(intentExtras!=null){
            actionData = intentExtras.getString("actionData");
            appData = intentExtras.getString("appData");
            launchOptionData = intentExtras.getString("BkLaunchOption");
            intentExtras.getString("bk");
        }
        Log.e("Bundle BKPushAction 2", intent.getExtras()+actionData+appData);
        SharedPreferences preferencesGenerator = context
                .getApplicationContext().getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesGenerator.edit();
        // If the BkLaunchOption extra is absent, getString returns null, and putting null through
        // the editor removes the Launch_Options key rather than storing a value.
        editor.putString("Launch_Options", launchOptionData);
        // commit writes synchronously, so the value is on disk before the activity below is
        // started.
        editor.commit();

        try {

            String userId = "";
            String page = "";
            if (appData != null && !appData.isEmpty()) {
                JSONObject appDataJSON = new JSONObject(appData);
                if (appDataJSON.has("deepLink")) {
                    deepLink = appDataJSON.optString("deepLink");
                }
                // When appData has no deepLink key, deepLink stays empty, so both lookups below
                // return null and are later turned into empty strings.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(deepLink);
                sanitizer.parseUrl(deepLink);
                page = sanitizer.getValue("page");
                userId = sanitizer.getValue("userId");
            }

            // Runs after the appData branch and overwrites both values, so actionData wins
            // whenever it is non-empty. If actionData has page but no userId, a userId taken from
            // the deep link is replaced by null and then by an empty string.
            if (actionData != null && !actionData.isEmpty()) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(actionData);
                sanitizer.parseUrl(actionData);
                page = sanitizer.getValue("page");
                userId = sanitizer.getValue("userId");
            }
            if (userId == null) {
                userId = "";
            }
            if (page == null) {
                BKUtilLogger.showErrorLog("bk_test", "type is null");
                page = "";
            }
            String loginId = SharedPreferencesUtils.readString(context,"userId","");
            //Put activity info here according to the notification info, if needed for the application
            Intent pushIntent = null ;

            // Any non-empty saved userId counts as logged in; an empty string or a missing key
            // sends the user to the tutorial.
            if(loginId.length()>0) {
                pushIntent = new Intent(context, RalberexHomeActivity.class);
            }else {
                pushIntent = new Intent(context, SlideTutorialActivity.class);
            }
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context. REORDER_TO_FRONT brings an existing instance of the activity
            // forward instead of stacking a new one.
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            pushIntent.putExtra("type", page);
            pushIntent.putExtra("userId", userId != null ? userId : "");
            context.startActivity(pushIntent);
            QuadaVan quadaVan = QuadaVan.getBKInstance();
            quadaVan.handlePushNotification(context, intent.getExtras());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Routes an incoming push bundle either to the app's PushCallback or to a system notification. It
 * also holds the handler that AnimatedLayoutListener calls when a notification action arrives.
 */
package com.quadavan.push;

import android.content.Context;
import android.os.Bundle;

import com.quadavan.core.log.SdkLogger;
import com.quadavan.core.util.DeviceUtils;
import com.quadavan.push.internal.PushNotifier;

public class PushSettings {

    /**
     * Static helpers that hold the global PushHandler reference and route incoming push messages
     */

    public static PushHandler handler;

    public static PushCallback pushCallback;

    public static void dispatch(Context context, Bundle messageBundle, boolean showNotification) {
        if (messageBundle == null) {
            SdkLogger.error("Invalid parameters in enhanced push notification");
        } else if (showNotification) {
            showNotification(messageBundle, context);
        } else if (DeviceUtils.isAppInForeground(context)) {
            SdkLogger.debug("app foreground");
            // Only this branch uses pushCallback, and it has no null check, so the callback must
            // be assigned before a push arrives while the app is in the foreground.
            pushCallback.handlePushBundle(context, messageBundle);
        } else {
            showNotification(messageBundle, context);
        }
    }

    private static void showNotification(Bundle messageBundle, Context context) {
        if( messageBundle.containsKey( "bundle_url" ) && messageBundle.containsKey( "fileName" ) ) {
            String fileName = messageBundle.getString( "fileName" );
            String bundleURL = messageBundle.getString( "bundle_url" );
            // A blank URL skips the permission test: with bundle_url "  ", trimming gives an empty
            // string, so showFromArchive runs even without storage permission. A non-blank URL
            // without permission logs an error and shows nothing.
            if( ( ( bundleURL != null ) && ! bundleURL.trim().equals( "" ) ) && ! DeviceUtils.hasStoragePermission( context ) ) {
                SdkLogger.error( "Permission denied: please provide sdcard permissions to display push with images" );
            } else {
                PushNotifier pushNotifier = new PushNotifier( context, messageBundle );
                pushNotifier.showFromArchive( fileName, bundleURL );
            }
        } else {
            new PushNotifier( context, messageBundle ).showSimpleNotification( messageBundle, context, null, null );
        }

    }
}

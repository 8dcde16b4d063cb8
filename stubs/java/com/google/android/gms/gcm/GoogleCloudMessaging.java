// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, not on Maven Central).
// Messages arrive as broadcasts a test sends; unregister drops this install's tokens.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/** Google Cloud Messaging client of this app. */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public void unregister() throws IOException {
        InstanceID.getInstance(context).deleteInstanceID();
    }
}

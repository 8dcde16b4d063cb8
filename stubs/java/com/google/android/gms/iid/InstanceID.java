// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services, not on Maven Central). Tokens are
// random ids made on this install and kept in its preferences; nothing reaches a network.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/** Gives this app install its push tokens. */
public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The token for sender and scope, made on first use and kept until deleteInstanceID. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // The extras are ignored, unlike Play services, which sends them with the token request.
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public void deleteInstanceID() throws IOException {
        synchronized (InstanceID.class) {
            preferences.edit().clear().commit();
        }
    }
}

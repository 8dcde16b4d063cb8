// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services). The resolution of
// SIGN_IN_REQUIRED is the stand-in sign-in screen GoogleApiActivity.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiActivity;

/** Why a GoogleApiClient could not connect. */
public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    /**
     * Starts sign-in for any code, unlike Play services, which sends the result's own resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(activity, GoogleApiActivity.class), requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + (errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : String.valueOf(errorCode)) + "}";
    }
}

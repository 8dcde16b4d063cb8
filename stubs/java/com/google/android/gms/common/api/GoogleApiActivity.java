// Stand-in for com.google.android.gms.common.api.GoogleApiActivity (Google Play services): the sign-in screen.
// It returns RESULT_OK when a test has given an account with Plus.setAccount, otherwise RESULT_CANCELED.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.plus.Plus;

/** Google sign-in screen; finishes at once with the sign-in's result. */
public class GoogleApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Plus.hasAccount() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

// Stand-in for com.facebook.FacebookActivity (Facebook Android SDK): the login screen. It signs in the account a
// test has given with LoginManager.setAccount and returns RESULT_OK, otherwise it returns RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.LoginManager;

/** Facebook login screen; finishes at once with the login's result. */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken account = LoginManager.getAccount();
        if (account != null) {
            AccessToken.setCurrentAccessToken(account);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK). A login starts FacebookActivity for a result,
// which signs in only the account a test has given with setAccount; the result reaches the callback through
// CallbackManager.onActivityResult, as in the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

/** Starts Facebook logins and reports their results. */
public class LoginManager {

    /** Request code of the login activity (the real SDK's 0xface). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();
    private static AccessToken account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The Facebook account a login signs in; null (the default) means the user cancels. */
    public static synchronized void setAccount(AccessToken accessToken) {
        account = accessToken;
    }

    public static synchronized AccessToken getAccount() {
        return account;
    }

    /**
     * The permissions are ignored, unlike the SDK, which asks for them and reports declined ones
     * in the result.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_OK && accessToken != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}

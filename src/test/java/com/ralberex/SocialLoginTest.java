/*
 * Checks the social logins started from the tutorial's login page, with the Google, Twitter and
 * Facebook accounts set through static setAccount calls. The server is shared by the class, so
 * tests that expect no login count the user/login.json requests first and compare afterwards, and
 * tests that expect one read the form of the last request. Each test that sets an account clears
 * it in finally so it can't carry into another test. A login that reaches the server goes on to
 * the terms screen; one that doesn't leaves the login choices showing.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ralberex.app.user.TermsAndConditionsActivity;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** §1.3: a Google+ login reaches the server with the account only when the user is signed in to Google; a Twitter login with an account reaches the terms. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends StandInTest {


    @Test
    public void googleLoginSendsTheAccountOnlyWhenSignedIn() throws Exception {
        // Earlier tests may have sent logins to the shared server, so the count is recorded rather
        // than expected to be zero.
        int logins = server.appRequests("user/login.json").size();
        // Granting account and storage permissions first lets the Google button go straight to the
        // sign-in intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SlideTutorialActivity tutorial = UserTestSupport.loginPage();
        tutorial.findViewById(R.id.login_with_googleplus).performClick();
        Intent signIn = UserTestSupport.nextIntent(tutorial);
        assertEquals(GoogleApiActivity.class.getName(), signIn.getComponent().getClassName());
        // With no account set, a cancelled sign-in must send nothing and bring back the second
        // layout of login choices.
        shadowOf(tutorial).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.second_layout).getVisibility());
        // An unchanged count shows the cancelled attempt sent no login request.
        assertEquals(logins, server.appRequests("user/login.json").size());

        // With a Plus account set, the next click reaches the server; the photo URL points at the
        // server so the image request stays local.
        Plus.setAccount(new Person("g-42", "Gina Plus", "https://plus.example/g-42", "Italy", null, 1,
                server.getBaseUrl() + "/images/gina.png"), "gina@example.com", null);
        tutorial.findViewById(R.id.login_with_googleplus).performClick();
        Intent next = UserTestSupport.nextIntent(tutorial);
        Map<String, String> sent = UserTestSupport.last(server, "user/login.json");
        assertEquals("google", sent.get("account_type"));
        // The Google id is sent as the username, not the e-mail.
        assertEquals("g-42", sent.get("username"));
        assertEquals("Gina Plus", sent.get("name"));
        assertEquals(TermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twitterLoginWithAnAccountReachesTheTerms() throws Exception {
        // The Twitter user id 77 is expected back as the username string "77".
        Twitter.setAccount(new User(77, "Tom Tweet", "tom@example.com", server.getBaseUrl() + "/images/tom_normal.png"));
        try {
            SlideTutorialActivity tutorial = UserTestSupport.loginPage();
            tutorial.findViewById(R.id.login_with_twitter).performClick();
            Intent next = UserTestSupport.nextIntent(tutorial);
            Map<String, String> sent = UserTestSupport.last(server, "user/login.json");
            assertEquals("twitter", sent.get("account_type"));
            assertEquals("77", sent.get("username"));
            // The gender field is sent, but empty, for a Twitter login.
            assertEquals("", sent.get("gender"));
            assertEquals(TermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Clears the static account so it can't leak into another test.
            Twitter.setAccount(null);
        }
    }

    @Test
    public void twitterLoginGoesOnWithoutTheProfilePicture() throws Exception {
        // Unlike the test above, the picture URL points under /nowhere rather than /images; the
        // login must still send id 78 and reach the terms.
        Twitter.setAccount(new User(78, "Tia Tweet", "tia@example.com", server.getBaseUrl() + "/nowhere/tia_normal.png"));
        try {
            SlideTutorialActivity tutorial = UserTestSupport.loginPage();
            tutorial.findViewById(R.id.login_with_twitter).performClick();
            Intent next = UserTestSupport.nextIntent(tutorial);
            assertEquals("78", UserTestSupport.last(server, "user/login.json").get("username"));
            assertEquals(TermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            Twitter.setAccount(null);
        }
    }

    @Test
    public void facebookLoginWithoutAProfileReturnsToTheLoginChoices() throws Exception {
        int logins = server.appRequests("user/login.json").size();
        // A null graph object for "me" gives a Facebook session with no profile to read.
        GraphRequest.setGraphObject("me", null);
        LoginManager.setAccount(new AccessToken("fb-token", "fb-42"));
        try {
            SlideTutorialActivity tutorial = UserTestSupport.loginPage();
            tutorial.findViewById(R.id.login_with_facebook).performClick();
            Intent signIn = UserTestSupport.nextIntent(tutorial);
            assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
            // The current token is set before the OK result is delivered, so the app finds a
            // Facebook session when it handles that result.
            AccessToken.setCurrentAccessToken(LoginManager.getAccount());
            shadowOf(tutorial).receiveResult(signIn, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // With no profile the app shows the login choices again and sends no login request.
            assertEquals(View.VISIBLE, tutorial.findViewById(R.id.second_layout).getVisibility());
            assertEquals(logins, server.appRequests("user/login.json").size());
        } finally {
            // Both static Facebook values are reset so later tests start with no session.
            LoginManager.setAccount(null);
            AccessToken.setCurrentAccessToken(null);
        }
    }
}

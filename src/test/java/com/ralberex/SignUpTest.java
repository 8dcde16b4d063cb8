/*
 * Walks the sign-up flow screen by screen with Robolectric. The tutorial's buttons lead to the
 * terms screen and then to the form, where fields are typed and a country is picked from a
 * filtered list; a first submit with an address already registered is rejected, and a second one
 * succeeds. The photo page adds a description, and the final dialog completes the flow. The test
 * then checks the register request, the stored preferences and the home intent. A second test
 * passes an SSL error to the terms WebView's client and expects the handler to be cancelled even
 * after the positive button.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.user.SignUpActivity;
import com.ralberex.app.user.TermsAndConditionsActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.2: terms, basic info with the e-mail check, photo page and account creation, ending logged in at home. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends StandInTest {

    /**
     * Application context used to read the preferences written at sign-up.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signUpCreatesTheAccountAndOpensHome() throws Exception {
        SlideTutorialActivity tutorial = UserTestSupport.loginPage();
        tutorial.findViewById(R.id.login_with_ralberex).performClick();
        tutorial.findViewById(R.id.signup).performClick();

        final TermsAndConditionsActivity terms = UserTestSupport.next(tutorial, TermsAndConditionsActivity.class);
        TestSupport.waitUntil("terms loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title is filled once the terms have loaded, so a non-empty title means the
                // page is ready.
                return terms.mScreenTitle.getText().length() > 0;
            }
        });
        terms.findViewById(R.id.bottom_text).performClick();

        SignUpActivity signUp = UserTestSupport.next(terms, SignUpActivity.class);
        // Runs the pending main-looper tasks so the form is set up before fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(signUp, R.id.name, "Nina New");
        type(signUp, R.id.email, "taken@example.com");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.confirm_password, "secret1");
        // Nothing is typed for gender or birthday, yet the register request is later expected to
        // carry gender male.
        signUp.findViewById(R.id.gender).performClick();
        signUp.findViewById(R.id.birthday).performClick();
        type(signUp, R.id.city, "Rome");
        signUp.findViewById(R.id.countrytv).performClick();
        // Each idleFor lets delayed main-looper work run: first after opening the country picker,
        // then after typing ital, before the matching row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        type(signUp, R.id.country, "ital");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        signUp.findViewById(R.id.tv_signup_country).performClick();
        assertEquals("italy", ((TextView) signUp.findViewById(R.id.countrytv)).getText().toString());

        // Registering the address on the server beforehand makes the form's existence check reject
        // the first submit.
        UserTestSupport.register(server, "taken@example.com", "secret1");
        signUp.findViewById(R.id.bottom_text).performClick();
        UserTestSupport.waitForMessage(signUp, "This e-mail address is already registered");
        // The alert is closed before the address is changed and the form is sent again.
        signUp.dialog.findViewById(R.id.alert_ok).performClick();

        type(signUp, R.id.email, "nina@example.com");
        signUp.findViewById(R.id.bottom_text).performClick();
        // Final copy of signUp so the anonymous Callable can reference it.
        final SignUpActivity onPhotoPage = signUp;
        TestSupport.waitUntil("photo page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onPhotoPage.fragmentSignUpPicInfo.isResumed();
            }
        });
        ((EditText) signUp.fragmentSignUpPicInfo.getView().findViewById(R.id.et_for_user_description)).setText("early bird");
        signUp.fragmentSignUpPicInfo.getView().findViewById(R.id.bottom_text).performClick();
        // The have_it button of the last dialog completes registration.
        ShadowDialog.getLatestDialog().findViewById(R.id.have_it).performClick();

        SlideTutorialActivity loggedIn = UserTestSupport.next(signUp, SlideTutorialActivity.class);
        Map<String, String> sent = UserTestSupport.last(server, "user/register.json");
        assertEquals("nina@example.com", sent.get("username"));
        // The name was typed capitalized but is sent in lower case.
        assertEquals("nina new", sent.get("name"));
        assertEquals("male", sent.get("gender"));
        assertEquals("Rome", sent.get("city"));
        assertEquals("italy", sent.get("country"));
        assertEquals("early bird", sent.get("description"));
        assertEquals("ralberex", sent.get("account_type"));
        // The device token varies between runs, so the test only checks that one was sent.
        assertFalse(sent.get("device_token").isEmpty());
        assertEquals("nina@example.com", UserTestSupport.last(server, "user/exists.json").get("username"));
        // The logged-in state is seen through the non-empty userId and chatUserName preferences.
        assertFalse(SharedPreferencesUtils.readString(context, "userId", "").isEmpty());
        assertFalse(SharedPreferencesUtils.readString(context, "chatUserName", "").isEmpty());

        Intent home = shadowOf(loggedIn).getNextStartedActivity();
        assertEquals(RalberexHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("from_registration", false));
    }

    /** A terms page with a bad certificate is not opened, whichever button of the alert is pressed. */
    @Test
    public void termsPageWithABadCertificateIsNotOpened() throws Exception {
        SlideTutorialActivity tutorial = UserTestSupport.loginPage();
        tutorial.findViewById(R.id.login_with_ralberex).performClick();
        tutorial.findViewById(R.id.signup).performClick();
        TermsAndConditionsActivity terms = UserTestSupport.next(tutorial, TermsAndConditionsActivity.class);
        final List<String> calls = new ArrayList<String>();
        // Records which of proceed or cancel the WebView client calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // The client is called directly, with a null view and an untrusted-certificate error that
        // has no certificate.
        shadowOf((WebView) terms.findViewById(R.id.content)).getWebViewClient()
                .onReceivedSslError(null, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null));
        // Even the positive button must lead to cancel; idling the looper afterwards runs any
        // queued work before the list is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), calls);
    }

    // ---- helpers

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}

/*
 * Drives one in-app message through Robolectric. Each button is pressed in turn, and the test
 * checks the screen or intent it starts, the deep link handed to the callback, the stored activity
 * status and the events sent to the server. The package manager is first given a telephony feature
 * and resolvers for a view intent and for text and image sends, so the call, URL and share buttons
 * have targets. The message intent is captured once from getActivity, and the press helper
 * rebuilds the message from it for every button.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.findText;
import static com.quadavan.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quadavan.activity.inappmessage.BKIAMShareActivity;
import com.quadavan.activity.inappmessage.BKIAMWebActivity;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activitymanager.BKActivityTypes;
import com.ralberex.StandInTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest extends StandInTest {


    /** Each button of the in-app message does its action and reports it: web view, deep link, call, URL, share (text, then image), don't show again. */
    @Test
    public void buttonsDoTheirActions() throws Exception {
        SdkTestSupport.waitForInbox();
        // The resolver for the plain view intent matches the data string that the Open site press
        // is checked for further down.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.alarmapp.example/")), target("com.example.browser", "Browser"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                target("com.example.mail", "Mail"));
        SdkTestSupport.Calls calls = new SdkTestSupport.Calls();
        // The Calls recorder collects callback results; its params map is where the deep-link
        // button's link shows up.
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, "login", calls);
        // Only the intent is kept, because press builds a new message activity from it for each
        // button.
        Intent message = SdkTestSupport.showNext().get().getIntent();

        // The web button stays inside the app: it opens BKIAMWebActivity with the page in the url
        // extra, not as intent data.
        Intent web = press(message, "Learn more");
        assertEquals(BKIAMWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.alarmapp.example/streaks", web.getStringExtra("url"));

        // The intent this press starts is ignored; the deep link is read from the callback's
        // params instead.
        press(message, "Invite buddies");
        assertEquals("ralberex://home?page=buddy_ranking", calls.params.get("deepLink"));

        assertEquals("tel://5550100", press(message, "Call us").getDataString());
        assertEquals("https://www.alarmapp.example/", press(message, "Open site").getDataString());

        // Share opens an in-app list of targets, and tapping the Mail label registered above
        // starts a chooser whose EXTRA_INTENT carries the shared text.
        Activity share = SdkTestSupport.show(press(message, "Share")).get();
        assertEquals(BKIAMShareActivity.class, share.getClass());
        tap(share, "Mail");
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Three alarms set with Ralberex!", shared.getStringExtra(Intent.EXTRA_TEXT));

        // After this press the stored ActStatus of the message's activity is 1.
        press(message, "Don't show again");
        assertEquals(Arrays.asList("1"), SdkTestSupport.rows("SELECT ActStatus FROM Activities WHERE ActID = 'a-iam-login'"));
        List<JSONObject> events = SdkTestSupport.sentEvents(server);
        List<String> elements = new ArrayList<String>();
        // Events of code 122 carry one elementId per reported press, and shareType is present only
        // on the share, so optString leaves the other entries ending in a bare colon.
        for (JSONObject responded : SdkTestSupport.params(events, 122)) {
            elements.add(responded.getString("elementId") + ":" + responded.optString("shareType"));
        }
        // Sorting makes the comparison independent of the order in which events reached the
        // server.
        Collections.sort(elements);
        assertEquals(Arrays.asList("iam-call:", "iam-deeplink:", "iam-dont-show:", "iam-share:com.example.mail.Main", "iam-url:", "iam-web:"),
                elements);
        // The first event of code 125 names the don't-show button.
        assertEquals("iam-dont-show", SdkTestSupport.params(events, 125).get(0).getString("elementId"));

        // as an image share, the button hands the other app a content link to the message's picture, not a raw file link
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"),
                target("com.example.photos", "Photos"));
        Intent imageShare = press(message, "Share");
        ((SectionElement) imageShare.getSerializableExtra("sectionObject")).setShareType(1);
        Activity shareList = SdkTestSupport.show(imageShare).get();
        tap(shareList, "Photos");
        Intent sharedImage = shadowOf(shareList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) sharedImage.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** Shows the message again, presses the button and gives the screen it started (or null). */
    private static Intent press(Intent message, String button) throws Exception {
        // Each call creates a new activity from the same message intent, and the title check
        // confirms the right message before tapping.
        Activity shown = SdkTestSupport.show(message).get();
        assertNotNull(findText(shown, "Wake up together"));
        tap(shown, button);
        // The result is null when nothing was started; the deep-link and don't-show presses ignore
        // it.
        return shadowOf(shown).getNextStartedActivity();
    }

    private static ResolveInfo target(String packageName, String label) {
        // The activity name is the package plus .Main, which is why the share event expects
        // com.example.mail.Main, and nonLocalizedLabel is the text tapped in the share list.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.nonLocalizedLabel = label;
        return info;
    }
}

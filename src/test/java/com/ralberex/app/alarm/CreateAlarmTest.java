/*
 * Robolectric tests that create, edit and share alarms through the creation and home screens. A
 * test builds an Activity, fills in its fields and taps alarm_duration to move to the next step,
 * and follow builds each Activity the screen starts next. Sub-screens started for a result are
 * built by hand from their Intent, and their result is handed back with receiveResult. Results are
 * checked on the server through alarm/me.json and alarm/details.json, in the local Alarm table,
 * and with ringsAt for the scheduled ring.
 */
package com.ralberex.app.alarm;

import static com.ralberex.app.LoggedInSupport.alarmAt;
import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.befriend;
import static com.ralberex.app.LoggedInSupport.logInWithRingtone;
import static com.ralberex.app.LoggedInSupport.post;
import static com.ralberex.app.LoggedInSupport.ringsAt;
import static com.ralberex.app.LoggedInSupport.rows;
import static com.ralberex.app.LoggedInSupport.waitForCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.model.services.AlarmService;
import com.ralberex.model.services.RalberexApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreateAlarmTest extends StandInTest {


    @Test
    public void justRingAlarmWithChosenRingtoneIsCreatedStoredScheduledAndHomeShown() throws Exception {
        // logIn also grants the camera and storage permissions, so the creation screens do not
        // stop to ask for them.
        String me = logIn("solo@example.com");
        CreateAlarmTypeActivity type = Robolectric.buildActivity(CreateAlarmTypeActivity.class).setup().get();
        // Chooses the just-me type; the social test skips this click and ends up with a social
        // alarm.
        type.findViewById(R.id.justme_type_alarm).performClick();
        ((EditText) type.findViewById(R.id.alarm_name)).setText("Morning run");
        // The alarm_duration view acts as the "next" button on each creation screen, and as "save"
        // on the last one.
        type.findViewById(R.id.alarm_duration).performClick();
        CreatAlarmContentActivity content = follow(type, CreatAlarmContentActivity.class);
        content.findViewById(R.id.alarm_duration).performClick();
        CreatAlarmFinalActivity last = follow(content, CreatAlarmFinalActivity.class);
        // Opens the ringtone list, which is filled in after a server call, so the test waits for
        // its first row.
        last.findViewById(R.id.ringtone_layout).performClick();
        final ListView ringtones = (ListView) last.findViewById(R.id.data_listview);
        TestSupport.waitUntil("ringtones listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ringtones.getAdapter().getCount() > 0;
            }
        });
        // The first ringtone is named "Birdsong" and has id 11 on the server.
        ringtones.performItemClick(null, 0, 0);
        assertEquals("Birdsong", ((TextView) last.findViewById(R.id.ringtone_type)).getText().toString());
        last.findViewById(R.id.alarm_duration).performClick();

        // Saving opens the home screen with the type extra set to "create_ralberex" and starts
        // AlarmService.
        assertEquals("create_ralberex", started(last, RalberexHomeActivity.class).getStringExtra("type"));
        assertTrue(startedService(AlarmService.class));
        JSONObject alarm = myAlarms(me).getJSONObject(0);
        assertEquals("Morning run", alarm.getString("name"));
        assertEquals("solo", alarm.getString("category"));
        assertEquals("just ring", alarm.getString("content_type"));
        assertEquals("11", alarm.getString("ringtone_id"));
        // The local row must be active and its ringtone path must contain a Ringtone directory,
        // which shows that the file was stored on the device.
        assertEquals(1, rows("select * from Alarm where alarmId = '" + alarm.getString("alarm_id") + "' and status = 'active'"
                + " and ringtonepath like '%" + File.separator + "Ringtone" + File.separator + "%'"));
        // The scheduled ring must match the server's alarm_date, converted from seconds to
        // milliseconds.
        assertTrue(ringsAt(Long.parseLong(alarm.getString("alarm_date")) * 1000));
    }

    @Test
    public void socialAlarmWithWebLinkAndInvitedBuddy() throws Exception {
        String buddy = logIn("buddy@example.com");
        String me = logIn("social@example.com");
        befriend(server, me, buddy);

        CreateAlarmTypeActivity type = Robolectric.buildActivity(CreateAlarmTypeActivity.class).setup().get();
        ((EditText) type.findViewById(R.id.alarm_name)).setText("Sunrise");
        type.findViewById(R.id.alarm_duration).performClick();
        CreatAlarmContentActivity content = follow(type, CreatAlarmContentActivity.class);
        content.findViewById(R.id.chatmedialayout).performClick();
        // The media dialog's insert option opens a second dialog where the link is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.insert).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.linkedittext)).setText("https://www.youtube.com/watch?v=abcdefghijk");
        link.findViewById(R.id.alert_ok).performClick();
        // Confirming the link starts the preview for a result; it is built by hand and its result
        // is fed back to the content screen.
        Intent toPreview = shadowOf(content).getNextStartedActivityForResult().intent;
        ContentPreview preview = Robolectric.buildActivity(ContentPreview.class, toPreview).setup().get();
        preview.findViewById(R.id.use_picture).performClick();
        shadowOf(content).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        content.findViewById(R.id.alarm_duration).performClick();
        CreatAlarmFinalActivity last = follow(content, CreatAlarmFinalActivity.class);

        last.findViewById(R.id.invitetext).performClick();
        Intent toInvite = shadowOf(last).getNextStartedActivityForResult().intent;
        final InviteBuddiesToAlarmActivity invite = Robolectric.buildActivity(InviteBuddiesToAlarmActivity.class, toInvite).setup().get();
        final ListView buddies = (ListView) invite.findViewById(R.id.buddies_lv);
        TestSupport.waitUntil("buddy listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buddies.getAdapter().getCount() > 0;
            }
        });
        buddies.performItemClick(null, 0, 0);
        invite.findViewById(R.id.hold_to_save).performClick();
        // Advances the main looper two seconds so that the delayed work of hold-to-save runs and
        // the invite screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(invite.isFinishing());
        shadowOf(last).receiveResult(toInvite, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        last.findViewById(R.id.alarm_duration).performClick();
        started(last, RalberexHomeActivity.class);

        JSONObject alarm = myAlarms(me).getJSONObject(0);
        assertEquals("Sunrise", alarm.getString("name"));
        assertEquals("social", alarm.getString("category"));
        // A YouTube link is stored with the video content type, together with its url.
        assertEquals("video", alarm.getString("content_type"));
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", alarm.getString("url"));
        // The invited buddy's own view of the alarm reports the status "inactive".
        assertEquals("inactive", post(server, "alarm/details.json", "user_id", buddy, "alarm_id", alarm.getString("alarm_id"))
                .getJSONObject("alarmDetails").getString("user_status"));
    }

    @Test
    public void ownAlarmEditedFromItsCard() throws Exception {
        String me = logIn("editor@example.com");
        // One hour ahead, so the edited alarm is still in the future and still scheduled.
        long at = System.currentTimeMillis() / 1000 + 3600;
        String alarmId = alarmAt(server, me, "Nap", "solo", "just ring", "just once", at);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        tapCard(home, "Nap");
        // Tapping the user's own card starts the edit screen for a result.
        Intent toEdit = shadowOf(home).getNextStartedActivityForResult().intent;
        final CreatAlarmFinalActivity edit = Robolectric.buildActivity(CreatAlarmFinalActivity.class, toEdit).setup().get();

        ((EditText) edit.findViewById(R.id.alarm_name)).setText("Long nap");
        edit.findViewById(R.id.alarm_duration).performClick();
        TestSupport.waitUntil("edit screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });

        // The edit screen closes with RESULT_OK after saving.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject alarm = post(server, "alarm/details.json", "user_id", me, "alarm_id", alarmId).getJSONObject("alarmDetails");
        assertEquals("Long nap", alarm.getString("name"));
        assertEquals(1, rows("select * from Alarm where alarmId = '" + alarmId + "' and alarmname = 'Long nap'"));
        // Renaming keeps the ring at the original time.
        assertTrue(ringsAt(at * 1000));
    }

    @Test
    public void buddyInvitedToMyAlarmFromItsDetails() throws Exception {
        String buddy = logIn("invitee@example.com");
        String me = logIn("inviter@example.com");
        befriend(server, me, buddy);
        // A social alarm for 4 people, due one hour ahead, owned by the current user.
        String alarmId = alarmAt(server, me, "Park run", "social", "just ring", "just once", System.currentTimeMillis() / 1000 + 3600,
                "no_of_people", "4");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        tapCard(home, "Park run");
        TestSupport.waitUntil("alarm details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.search_list_view) != null;
            }
        });
        // scrolls down to the options under the alarm's details
        final ListView detailsList = (ListView) home.findViewById(R.id.search_list_view);
        TestSupport.waitUntil("invite option", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls to the last row on every poll, because rows may still be arriving; the
                // invite option sits at the bottom of the details.
                detailsList.setSelection(detailsList.getCount() - 1);
                View invite = home.findViewById(R.id.invite);
                return invite != null && invite.isShown();
            }
        });
        home.findViewById(R.id.invite).performClick();
        final ListView buddies = (ListView) home.findViewById(R.id.buddies_lv);
        TestSupport.waitUntil("buddy listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The buddies list has no adapter until the server call returns, so a null adapter
                // is checked first.
                return buddies.getAdapter() != null && buddies.getAdapter().getCount() > 0;
            }
        });
        buddies.performItemClick(null, 0, 0);
        home.findViewById(R.id.hold_to_save).performClick();
        // Advances the main looper two seconds so that the delayed invite is sent before the
        // server is asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("inactive", post(server, "alarm/details.json", "user_id", buddy, "alarm_id", alarmId)
                .getJSONObject("alarmDetails").getString("user_status"));
    }

    // ---- helpers

    /** Waits for the home feed's card of that alarm and taps it. */
    private static void tapCard(RalberexHomeActivity home, String name) throws Exception {
        // Sends a real down-and-up touch at (10,10) instead of performClick, so touch listeners on
        // the card see it as well as click handling.
        View details = waitForCard((RecyclerView) home.findViewById(R.id.recyclerview_alarms), name).findViewById(R.id.detailspage);
        details.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        details.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Waits for the screen to start its next Activity, then builds that Activity from the Intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> next) throws Exception {
        return Robolectric.buildActivity(next, started(from, next)).setup().get();
    }

    /** Waits until the screen has started an Activity of that class and gives its Intent. */
    private static Intent started(final Activity from, final Class<? extends Activity> next) throws Exception {
        final Intent[] found = new Intent[1];
        TestSupport.waitUntil(next.getSimpleName() + " started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains the screen's queue of started activities until one matches the class; any
                // others taken off the queue along the way are lost to later calls.
                for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                    found[0] = next.getName().equals(i.getComponent().getClassName()) ? i : null;
                }
                return found[0] != null;
            }
        });
        // Never null here, because waitUntil returns only after a match was found.
        return found[0];
    }

    private static JSONArray myAlarms(String userId) throws Exception {
        // The user's alarms as listed by the server; the tests read the first entry, which is the
        // only alarm they created.
        return api(server, "alarm/me.json", "user_id", userId).getJSONArray("list");
    }

    private static boolean startedService(Class<?> service) {
        // Drains the app's queue of started services, so a second call sees only services started
        // after the first.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static RalberexApplication app() {
        return (RalberexApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in as LoggedInSupport.logInWithRingtone, with the camera and storage permissions the creation screens ask for. */
    private static String logIn(String username) throws Exception {
        String id = logInWithRingtone(server, username, "Test User");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return id;
    }
}

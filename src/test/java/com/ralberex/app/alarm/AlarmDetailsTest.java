/*
 * Tests the alarm details screen reached from the home feed. Each test logs in an owner and then a
 * member, creates a social alarm the member has joined, builds RalberexHomeActivity and taps the
 * alarm's feed card. It then drives the screen and checks both the UI and the requests the server
 * recorded. Private helpers seed the alarm, tap its card and poll for views, database rows and
 * option entries. Results that arrive later are awaited by polling; the only fixed wait is the
 * held microphone.
 */
package com.ralberex.app.alarm;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.lastRequest;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.rows;
import static com.ralberex.app.LoggedInSupport.shown;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
import static com.ralberex.app.LoggedInSupport.text;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.ReportUsFragment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.camera.CustomGallery;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/** §1.8 alarm details: the details screen, comments (text, picture shown full screen), join and leave, participants, notifications on/off, sharing, reporting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AlarmDetailsTest extends StandInTest {


    @Test
    public void detailsShowTheAlarmItsMembersAndComments() throws Exception {
        String owner = logIn(server, "owner@example.com", "owner");
        String me = logIn(server, "member@example.com", "member");
        // The member joins through the API before home is built, so the feed shows the alarm from
        // the start.
        String alarmId = socialAlarm(owner, "Sunrise hike", me);
        api(server, "alarmComment/add.json", "user_id", owner, "alarm_id", alarmId, "description", "Bring water", "type", "4");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Sunrise hike");
        // Waiting for the comment text means both the details and the comments have loaded.
        waitForText(screen(home), "Bring water");

        assertEquals("Social alarm", text(screen(home), R.id.screen_title));
        assertEquals("Sunrise hike", text(screen(home), R.id.alarm_name));
        assertEquals("owner", text(screen(home), R.id.creater_name));
        // With one member joined the count reads 2; after the member leaves in another test it
        // reads 1.
        assertEquals("2 joined", text(screen(home), R.id.count_text));
        assertEquals("member", text(screen(home), R.id.username));
        assertEquals(alarmId, lastRequest(server, "alarm/details.json").get("alarm_id"));
        // The comment list is requested as the member, the user logged in last.
        assertEquals(me, lastRequest(server, "alarmComment/List.json").get("user_id"));
    }

    /** Past five comments the details screen heads them with a row leading to all of them. */
    @Test
    public void moreThanFiveCommentsShowTheViewAllRow() throws Exception {
        String owner = logIn(server, "many@example.com", "many");
        String me = logIn(server, "reader@example.com", "reader");
        String alarmId = socialAlarm(owner, "Busy alarm", me);
        // Six comments, Note 1 to Note 6, exceed five, so the view-all row reads 6 and the newest
        // comment is still listed.
        for (int i = 1; i <= 6; i++) {
            api(server, "alarmComment/add.json", "user_id", owner, "alarm_id", alarmId, "description", "Note " + i, "type", "4");
        }
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Busy alarm");
        waitForText(screen(home), "View all 6 previous comments");
        waitForText(screen(home), "Note 6");
    }

    @Test
    public void commentAddedAndDeletedOnTheCommentsScreen() throws Exception {
        String owner = logIn(server, "talker@example.com", "talker");
        String me = logIn(server, "commenter@example.com", "commenter");
        String alarmId = socialAlarm(owner, "Chatty alarm", me);
        // The shadow application grants these permissions so permission checks made by the screens
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Chatty alarm");
        // The comment button makes SocialAlarmCommentsFragment the shown fragment.
        waitForShownView(home, R.id.comment).performClick();

        assertTrue(shownFragment(home) instanceof SocialAlarmCommentsFragment);
        final View comments = shownFragment(home).getView();
        ((EditText) comments.findViewById(R.id.type_msg)).setText("See you at six");
        comments.findViewById(R.id.chat_send).performClick();
        // waitForText returns the view that holds the text, and that view is the starting point
        // for finding the row to long-press.
        View comment = waitForText(comments, "See you at six");
        Map<String, String> sent = lastRequest(server, "alarmComment/add.json");
        assertEquals(alarmId, sent.get("alarm_id"));
        // Text comments are sent with type 4.
        assertEquals("4", sent.get("type"));

        // Climbs the parents to the row whose ID is reviewpage, the view that takes the long
        // press.
        while (comment.getId() != R.id.reviewpage) {
            comment = (View) comment.getParent();
        }
        comment.performLongClick();
        // The long press opens a confirmation, and its OK deletes the comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        LoggedInSupport.waitUntil("comment removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list changes only after the delete is handled, so the test waits for the
                // text to disappear.
                return shown(comments, "See you at six") == null;
            }
        });
        assertEquals(alarmId, lastRequest(server, "alarmComment/delete.json").get("alarm_id"));
    }

    /** Holding the details screen's microphone starts a voice comment: the recording time runs. */
    @Test
    public void voiceCommentRecordsWhileTheMicIsHeld() throws Exception {
        String owner = logIn(server, "singer@example.com", "singer");
        String me = logIn(server, "listener@example.com", "listener");
        socialAlarm(owner, "Morning song", me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Morning song");
        // Only ACTION_DOWN is sent, so the microphone counts as held for the whole wait.
        waitForShownView(home, R.id.chat_micro).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        LoggedInSupport.pass(1500);
        // After 1500 ms held, the timer shows whole seconds after the minutes, 0:01; trim removes
        // any padding.
        assertEquals("0:01", text(screen(home), R.id.record_time).trim());
    }

    @Test
    public void pictureCommentFromTheGalleryShownFullScreen() throws Exception {
        String owner = logIn(server, "painter@example.com", "painter");
        String me = logIn(server, "viewer@example.com", "viewer");
        socialAlarm(owner, "Sunrise pictures", me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Sunrise pictures");
        waitForShownView(home, R.id.comment).performClick();
        final View comments = shownFragment(home).getView();
        comments.findViewById(R.id.chat_plus).performClick();
        comments.findViewById(R.id.gallery_layout).performClick();
        // The gallery button starts CustomGallery for a result, and the test answers in its place
        // with an imagePath extra.
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomGallery.class.getName(), gallery.intent.getComponent().getClassName());
        // Writes a 40 by 30 picture under a Camera folder; the width of 40 is what identifies it
        // on the preview screen.
        File picture = LoggedInSupport.galleryPicture("Camera", "sunrise.png", 40, 30);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture.getPath()));

        View image = waitForShownView(home, R.id.message_image);
        // Picture comments are sent with type 1.
        assertEquals("1", lastRequest(server, "alarmComment/add.json").get("type"));
        image.performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        // The preview activity is built from the intent that the tap started.
        final VideoAndImagePreviewActivity full = Robolectric.buildActivity(VideoAndImagePreviewActivity.class, preview).setup().get();
        LoggedInSupport.waitUntil("picture shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = ((ImageView) full.findViewById(R.id.comment_photo_atPreview)).getDrawable();
                // Requiring width 40 keeps a placeholder drawable of another size from ending the
                // wait.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
            }
        });
    }

    @Test
    public void leftAndJoinedAgainFromTheOptions() throws Exception {
        String owner = logIn(server, "host@example.com", "host");
        String me = logIn(server, "guest@example.com", "guest");
        String alarmId = socialAlarm(owner, "Open alarm", me);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Open alarm");

        // Leaving sets the member's AlarmUser row to inactive and the count goes from 2 to 1;
        // joining again sets the row to accepted and brings the count back to 2.
        option(home, R.id.joinorleave, "Leave");
        waitForRow("select * from AlarmUser where alarmId = '" + alarmId + "' and userId = '" + me + "' and status = 'inactive'");
        waitForText(screen(home), "1 joined");
        option(home, R.id.joinorleave, "Join");
        waitForRow("select * from AlarmUser where alarmId = '" + alarmId + "' and userId = '" + me + "' and status = 'accepted'");
        waitForText(screen(home), "2 joined");
        // The last toggle request carries status join, while socialAlarm seeded membership with
        // status accepted.
        assertEquals("join", lastRequest(server, "alarm/toggleJoin.json").get("status"));
    }

    @Test
    public void participantsListed() throws Exception {
        String owner = logIn(server, "early.bird@example.com", "early.bird");
        String me = logIn(server, "watcher@example.com", "watcher");
        String alarmId = socialAlarm(owner, "Watched", me);
        // Only the owner is tracked as joined, and the list is expected to name the owner and not
        // the member.
        api(server, "alarm/TrackActivities.json", "user_id", owner, "alarm_id", alarmId, "is_joined", "yes");
        RalberexAlarm alarm = new RalberexAlarm();
        alarm.setAlarmId(alarmId);
        // The screen gets the alarm through the intent extra, and an alarm with only its ID set is
        // enough for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAlarmWatchingUsers.class).putExtra("alarm", alarm);
        ShowAlarmWatchingUsers screen = Robolectric.buildActivity(ShowAlarmWatchingUsers.class, intent).setup().get();
        waitForText(screen.findViewById(R.id.buddies_lv), "early.bird");
        assertNull(shown(screen.findViewById(R.id.buddies_lv), "watcher"));
        assertEquals(alarmId, lastRequest(server, "alarm/listParticipants.json").get("alarm_id"));
    }

    @Test
    public void notificationsTurnedOffAndOnFromTheOptions() throws Exception {
        String owner = logIn(server, "loud@example.com", "loud");
        String me = logIn(server, "quiet@example.com", "quiet");
        String alarmId = socialAlarm(owner, "Loud alarm", me);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Loud alarm");

        // The entry's text changes after each toggle, so option waits for Turn off, then for Turn
        // on.
        option(home, R.id.notification, "Turn off");
        waitForNotifications(me, alarmId, "off");
        option(home, R.id.notification, "Turn on");
        waitForNotifications(me, alarmId, "on");
    }

    @Test
    public void alarmReportedFromTheOptions() throws Exception {
        String owner = logIn(server, "spammer@example.com", "spammer");
        String me = logIn(server, "reporter@example.com", "reporter");
        String alarmId = socialAlarm(owner, "Buy my pills", me);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Buy my pills");
        // The edit_alarm button opens the options dialog; its report entry opens ReportUsFragment.
        waitForShownView(home, R.id.edit_alarm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();

        assertTrue(shownFragment(home) instanceof ReportUsFragment);
        View report = shownFragment(home).getView();
        ((EditText) report.findViewById(R.id.subject)).setText("Spam");
        ((EditText) report.findViewById(R.id.report)).setText("It sells things");
        ((EditText) report.findViewById(R.id.email)).setText("reporter@example.com");
        // hold_to_save submits the report.
        report.findViewById(R.id.hold_to_save).performClick();
        LoggedInSupport.waitUntil("report answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Also guards against there being no dialog yet, or a latest dialog that has no
                // alert_message view, such as the options dialog.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.alert_message) != null
                        && shown(dialog.findViewById(R.id.alert_message), "Thank you") != null;
            }
        });
        Map<String, String> sent = lastRequest(server, "helpCenter/notifyUs.json");
        assertEquals("alarm", sent.get("type"));
        assertEquals(alarmId, sent.get("alarm_id"));
        assertEquals(me, sent.get("reported_by"));
        // The subject and e-mail typed above are not among the checked fields.
        assertEquals("It sells things", sent.get("description"));
    }

    @Test
    public void alarmSharedToAnotherApp() throws Exception {
        String owner = logIn(server, "sharer@example.com", "sharer");
        String me = logIn(server, "friend@example.com", "friend");
        socialAlarm(owner, "Shared alarm", me);
        // The resolver registered for image/jpeg sends under com.example.mail gives the share a
        // target.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Shared alarm");

        waitForShownView(home, R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.others).performClick();
        final Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the loop keeps taking started
        // intents until one is a chooser.
        LoggedInSupport.waitUntil("chooser", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chooser[0] = shadowOf(home).getNextStartedActivity();
                return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
            }
        });
        Intent target = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("'Shared alarm'"));
        // The inner intent targets the mail package, quotes the alarm name in its text and
        // attaches a content URI.
        assertEquals("content", ((Uri) target.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** Opens the details' options until that entry shows that text (the screen refreshes after a change), and taps it. */
    private static void option(final RalberexHomeActivity home, final int entry, final String entryText) throws Exception {
        // Each try reopens the options dialog; if the entry does not show the text yet, the dialog
        // is dismissed so the next try opens a new one from the refreshed screen.
        LoggedInSupport.waitUntil(entryText + " offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View options = shownView(screen(home), R.id.edit_alarm);
                // The options button can be missing while the screen is rebuilt after a change.
                if (options == null) {
                    return false;
                }
                options.performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (((TextView) dialog.findViewById(entry)).getText().toString().equals(entryText)) {
                    return true;
                }
                dialog.dismiss();
                return false;
            }
        });
        // Taps the entry in the dialog left open by the successful try.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Waits until the app stored my notification setting of the alarm, then checks the stand-in holds it too. */
    private static void waitForNotifications(String userId, String alarmId, String value) throws Exception {
        waitForRow("select * from AlarmUser where alarmId = '" + alarmId + "' and userId = '" + userId + "' and notifications = '" + value + "'");
        JSONArray users = api(server, "alarm/details.json", "user_id", userId, "alarm_id", alarmId).getJSONObject("alarmDetails").getJSONArray("users");
        // Looks for the users entry whose user_id matches and asserts its notifications field.
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_id").equals(userId)) {
                assertEquals(value, users.getJSONObject(i).getString("notifications"));
            }
        }
    }

    private static void waitForRow(final String sql) throws Exception {
        LoggedInSupport.waitUntil(sql, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A single matching row ends the wait; a count other than 1 keeps polling.
                return rows(sql) == 1;
            }
        });
    }

    private static View waitForShownView(final RalberexHomeActivity home, final int id) throws Exception {
        LoggedInSupport.waitUntil("view shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownView(screen(home), id) != null;
            }
        });
        // The view is looked up again for the return value once the poll has seen it.
        return shownView(screen(home), id);
    }

    private static View screen(RalberexHomeActivity home) {
        // realtabcontent holds the shown tab's content, and every view lookup in these tests is
        // limited to it.
        return home.findViewById(R.id.realtabcontent);
    }

    /** A social alarm of the owner in an hour, with the members joined. */
    private static String socialAlarm(String owner, String name, String... members) throws Exception {
        // Each member then joins through toggleJoin with status accepted and is_shybird no.
        String id = LoggedInSupport.alarm(server, owner, name, 3600);
        for (String member : members) {
            api(server, "alarm/toggleJoin.json", "user_id", member, "alarm_id", id, "status", "accepted", "is_shybird", "no");
        }
        return id;
    }

    /** Waits for the home feed's card of that alarm and taps it. */
    private static void openDetails(RalberexHomeActivity home, String name) throws Exception {
        View card = waitForText(screen(home), name);
        // Climbs from the text view to the card, the ancestor whose ID is detailspage.
        while (card.getId() != R.id.detailspage) {
            card = (View) card.getParent();
        }
        // A down then an up at (10, 10), in the card's own coordinates, make up a tap on the card.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}

/*
 * Exercises the profile screens of the home activity against the test server. It covers the own
 * profile with its header and its achievements and ranking tabs, editing the description and photo
 * through the gallery, file and crop activities, a save sent to an address where nothing answers,
 * another user's profile with a buddy request, and reviews of user 1 opened from a notification.
 * Data is prepared through api calls before the screen is built. Results are checked in the shown
 * views and, where a change must be stored, by asking the server again. openEditProfile leads both
 * edit tests to the edit screen.
 */
package com.ralberex.app.profile;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.befriend;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.gallery.CustomGalleryActivity;
import com.ralberex.utils.gallery.GalleryFilesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** §1.12: my profile and its tabs, editing photo and about, another user's profile, reviews of a special profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInTest {


    @Test
    public void myProfileShowsHeaderNextAlarmsAchievementsAndRanking() throws Exception {
        // The friend is registered first and befriended below so that he can appear in the
        // ranking.
        String bob = register(server, "ranked.bob@example.com", "Bob Ranked");
        String me = register(server, "own@example.com", "Olga Own");
        // Game mode on and 40 tictocs should show in the header as "level 2" and "40 tic-tocs".
        api(server, "user/updateAppSettings.json", "user_id", me, "game_mode", "on");
        api(server, "user/updateByKey.json", "user_id", me, "key", "tictocs", "value", "40");
        befriend(server, me, bob);
        // Alarm date is one hour ahead (now in seconds + 3600), so "Yoga" counts among the next
        // alarms.
        api(server, "alarm/create.json", "user_id", me, "name", "Yoga", "description", "", "category", "solo",
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "frequency", "just once",
                "content_type", "just ring", "privacy", "public");
        logIn("own@example.com");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // The feed must show the alarm before the tab switch, so the profile is read with its data
        // loaded.
        waitForText(home.findViewById(R.id.realtabcontent), "Yoga");
        // Tab 5 must show the profile fragment, as the next assertion requires.
        LoggedInSupport.tab(home, 5);
        assertTrue(shownFragment(home) instanceof ProfileScreenFragmentTest);
        View screen = shownFragment(home).getView();
        // The name is expected in lower case.
        waitForText(screen, "olga own");
        waitForText(screen, "level 2");
        waitForText(screen, "40 tic-tocs");
        waitForText(screen, "Yoga");

        shownView(screen, R.id.tab_achievments).performClick();
        // The "First alarm" row of the achievements list must show "Completed (1)".
        View firstAlarm = rowOf((ViewGroup) shownView(screen, R.id.stickylistview), waitForText(screen, "First alarm"));
        assertNotNull(LoggedInSupport.shown(firstAlarm, "Completed (1)"));

        shownView(screen, R.id.tab_ranking).performClick();
        final View profile = screen;
        // The ranking list appears asynchronously after the tab click.
        LoggedInSupport.waitUntil("ranking list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownView(profile, R.id.listview_ranking) != null;
            }
        });
        ExpandableListView ranking = (ExpandableListView) shownView(screen, R.id.listview_ranking);
        // Clicks the list's second entry; the friend's name must then appear in the ranking.
        ranking.performItemClick(ranking.getChildAt(1), 1, 1);
        waitForText(ranking, "Bob Ranked");
    }

    @Test
    public void editProfilePhotoFromTheGalleryAndAbout() throws Exception {
        // The gallery reads pictures from storage, so read and write storage are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One 800 by 600 picture in a "Camera" folder; the gallery is then expected to list
        // exactly one folder.
        LoggedInSupport.galleryPicture("Camera", "morning.png", 800, 600);
        final String me = logIn(server, "editor@example.com", "Eddie Edit");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View edit = openEditProfile(home);
        assertTrue(shownFragment(home) instanceof EditProfileFragment);
        ((EditText) edit.findViewById(R.id.et_for_user_description)).setText("Early riser, coffee lover");

        edit.findViewById(R.id.edit_icon).performClick();
        // The latest dialog is the photo source chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        // Robolectric only records each started activity, so the gallery, files and crop
        // activities are each built from the intent their caller started.
        ShadowActivity.IntentForResult toGallery = shadowOf(home).getNextStartedActivityForResult();
        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, toGallery.intent).setup().get();
        GridView folders = (GridView) gallery.findViewById(R.id.gallery_folder);
        assertEquals(1, folders.getAdapter().getCount());
        // The first folder and, below, the first file are picked by position, without a row view.
        folders.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toFiles = shadowOf(gallery).getNextStartedActivityForResult();
        GalleryFilesActivity files = Robolectric.buildActivity(GalleryFilesActivity.class, toFiles.intent).setup().get();
        ((GridView) files.findViewById(R.id.gallery_files)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toCrop = shadowOf(files).getNextStartedActivityForResult();
        CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop.intent).setup().get();
        // Results go back innermost first, crop to files, files to gallery, gallery to home. Each
        // activity's result is read only after it received the one from the activity it started,
        // so this order must stay.
        shadowOf(files).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(gallery).receiveResult(toFiles.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        shadowOf(home).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The cropped photo shown on the edit screen must be 500 by 500, whatever the 800 by 600
        // source.
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) edit.findViewById(R.id.profile_pic)).getDrawable();
        assertEquals(500, photo.getBitmap().getWidth());
        assertEquals(500, photo.getBitmap().getHeight());

        edit.findViewById(R.id.hold_to_save).performClick();
        // The server is polled until it holds a non-empty image path and the new description.
        LoggedInSupport.waitUntil("photo and about saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject mine = api(server, "user/profileDetails.json", "user_id", me, "other_user_id", me).getJSONObject("userDetails");
                return mine.getString("image_path").length() > 0 && mine.getString("description").equals("Early riser, coffee lover");
            }
        });
        // After saving, the app returns to the profile, which must show the new description.
        LoggedInSupport.waitUntil("back on my profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownFragment(home) instanceof ProfileScreenFragmentTest;
            }
        });
        waitForText(shownFragment(home).getView(), "Early riser, coffee lover");
    }

    /** Opens the edit screen from my profile's edit icon and gives its view. */
    private static View openEditProfile(final RalberexHomeActivity home) throws Exception {
        LoggedInSupport.tab(home, 5);
        LoggedInSupport.waitUntil("edit icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shown fragment is fetched each time because the tab switch replaces it.
                return shownView(shownFragment(home).getView(), R.id.edit_icon) != null;
            }
        });
        shownView(shownFragment(home).getView(), R.id.edit_icon).performClick();
        // The edit fragment is expected to be shown as soon as the icon is clicked.
        return shownFragment(home).getView();
    }

    /** A save the server never gets shows the error and stays on the edit screen, keeping nothing as saved. */
    @Test
    public void failedProfileSaveStaysOnTheEditScreen() throws Exception {
        logIn(server, "offline@example.com", "Olly Offline");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View edit = openEditProfile(home);
        ((EditText) edit.findViewById(R.id.et_for_user_description)).setText("Never saved");
        // The server address property is saved so the finally block can restore it even if the
        // wait fails, keeping later tests on the real server.
        String serverUrl = System.getProperty("ralberex.server");
        // Port 1 on the loopback address, where the save's request finds no server to answer.
        System.setProperty("ralberex.server", "http://127.0.0.1:1");
        try {
            edit.findViewById(R.id.hold_to_save).performClick();
            LoggedInSupport.waitUntil("error shown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The error is taken as shown once the latest dialog is showing.
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
        } finally {
            System.setProperty("ralberex.server", serverUrl);
        }
        assertTrue(shownFragment(home) instanceof EditProfileFragment);
        // The stored description must still be empty, so the failed save kept nothing locally.
        assertEquals("", SharedPreferencesUtils.readString(home, "description", ""));
    }

    @Test
    public void anotherUsersProfileShowsTheirNextAlarmsAndSendsABuddyRequest() throws Exception {
        // The other user's alarm is one hour ahead, so it lists among his next alarms.
        String tom = register(server, "tom@example.com", "Tom Other");
        api(server, "alarm/create.json", "user_id", tom, "name", "Tom's swim", "description", "", "category", "solo",
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "frequency", "just once",
                "content_type", "just ring", "privacy", "public");
        String me = logIn(server, "visitor@example.com", "Vic Visitor");

        // The extras "other_profile" and the user id open that user's profile directly.
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class,
                new Intent().putExtra("type", "other_profile").putExtra("userId", tom)).setup().get();
        LoggedInSupport.pass(300);
        View screen = shownFragment(home).getView();
        waitForText(screen, "tom other");
        waitForText(screen, "Tom's swim");
        // On another user's profile the edit icon sends a buddy request; the label turns to
        // "Invited" and the server reports is_buddy "sent".
        shownView(screen, R.id.edit_icon).performClick();
        waitForText(screen, "Invited");
        assertEquals("sent", api(server, "user/profileDetails.json", "user_id", me, "other_user_id", tom)
                .getJSONObject("userDetails").getString("is_buddy"));
    }

    @Test
    public void reviewsOfMySpecialProfileAreListedAddedAndDeleted() throws Exception {
        String fan = register(server, "fan@example.com", "Fay Fan");
        // User 1 is given a password and active status before logging in; every review below is
        // about user 1.
        api(server, "user/changePassword.json", "user_id", "1", "password", "secret", "status", "active");
        logIn("team@ralberex.example");
        api(server, "specialProfileReviews/add.json", "user_id", fan, "special_user_id", "1", "reviewer_text", "Best wake-ups ever");

        // The "notification" type opens the notifications list.
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class, new Intent().putExtra("type", "notification"))
                .setup().get();
        ViewGroup notifications = (ViewGroup) home.findViewById(R.id.not_listview);
        // The info button of the review notification must open ReviewsFragment.
        rowOf(notifications, waitForText(notifications, "reviewed your profile")).findViewById(R.id.info).performClick();
        assertTrue(shownFragment(home) instanceof ReviewsFragment);
        final ViewGroup reviews = (ViewGroup) shownFragment(home).getView().findViewById(R.id.review_listview);
        waitForText(reviews, "Best wake-ups ever");

        ((EditText) shownFragment(home).getView().findViewById(R.id.comment_et)).setText("Thanks for waking up with us");
        // The text sent here must appear in the review list.
        shownFragment(home).getView().findViewById(R.id.send).performClick();
        waitForText(reviews, "Thanks for waking up with us");

        // Deletes the first review by the delete button on its row.
        rowOf(reviews, waitForText(reviews, "Best wake-ups ever")).findViewById(R.id.delete_alarm).performClick();
        LoggedInSupport.waitUntil("review deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoggedInSupport.shown(reviews, "Best wake-ups ever") == null;
            }
        });
        // After one of the two reviews is deleted, the server must list exactly one for user 1.
        assertEquals(1, api(server, "specialProfileReviews/list.json", "user_id", "1").getJSONArray("list").length());
        assertNull(LoggedInSupport.shown(reviews, "Best wake-ups ever"));
    }
}

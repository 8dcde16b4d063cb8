/*
 * Checks the winks offered in an alarm's comments. Each test logs in, creates an alarm, opens the
 * home screen and waits until three winks are stored locally. openWinks then opens the alarm's
 * details, its comments and the emotions panel. One test taps a wink and checks the comment
 * request the server last received. The other recreates the home activity and checks that the
 * rebuilt winks panel's views take the new activity as their context. Taps go through touch, which
 * sends raw down and up events.
 */
package com.ralberex.app.chat;

import static com.ralberex.app.LoggedInSupport.lastRequest;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.pojo.Wink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.Callable;

/** §1.15: the winks are downloaded when the home screen starts, offered under "emotions" and one is sent as a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WinksTest extends StandInTest {


    @Test
    public void downloadedWinkIsSentAsAComment() throws Exception {
        // Robolectric reports these audio and storage permissions as already granted to the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String me = logIn(server, "winker@example.com", "Wendy Winker");
        String alarmId = LoggedInSupport.alarm(server, me, "Wink at dawn", 3600);
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final View comments = openWinks(home, "Wink at dawn");
        // The first shown wink image found in the panel, depth first.
        ImageView wink = winkIn(comments.findViewById(R.id.emoji_fragment_container));
        touch(wink);
        // The comment list must show a wink image whose drawable has loaded.
        LoggedInSupport.waitUntil("wink shown in the comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView shown = (ImageView) shownView(comments, R.id.wink_image);
                return shown != null && shown.getDrawable() != null;
            }
        });
        // Parameters of the latest request to the comment endpoint: the alarm id, type "3", and
        // the tapped wink's id as asset_id.
        Map<String, String> sent = lastRequest(server, "alarmComment/add.json");
        assertEquals(alarmId, sent.get("alarm_id"));
        assertEquals("3", sent.get("type"));
        assertEquals(String.valueOf(((Wink) wink.getTag()).getWinkId()), sent.get("asset_id"));
    }

    /** Opens the home feed's alarm, its comments and their winks panel; gives the comments' view once winks are offered. */
    private static View openWinks(final RalberexHomeActivity home, String alarmName) throws Exception {
        // The home screen downloads the winks when it starts; the query must return exactly three
        // rows.
        LoggedInSupport.waitForRows("the stand-in's three winks downloaded", "select * from Wink", 3);
        // Climbs from the alarm name's text view up to the detailspage view, which takes the
        // touch.
        View card = waitForText(home.findViewById(R.id.realtabcontent), alarmName);
        while (card.getId() != R.id.detailspage) {
            card = (View) card.getParent();
        }
        touch(card);
        LoggedInSupport.waitUntil("details shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownView(home.findViewById(R.id.realtabcontent), R.id.comment) != null;
            }
        });
        // The comment button is looked up again because the details view is only shown after the
        // wait.
        shownView(home.findViewById(R.id.realtabcontent), R.id.comment).performClick();
        // The shown fragment is the comments screen; the plus button reveals the options,
        // including emotions.
        final View comments = shownFragment(home).getView();
        comments.findViewById(R.id.chat_plus).performClick();
        comments.findViewById(R.id.emotions_layout).performClick();

        // The panel fills asynchronously, so this polls until a shown wink exists.
        LoggedInSupport.waitUntil("winks offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return winkIn(comments.findViewById(R.id.emoji_fragment_container)) != null;
            }
        });
        return comments;
    }

    /** A winks panel the system builds again with a recreated home screen works on that new screen, not the destroyed one. */
    @Test
    public void winksPanelRecreatedWithTheScreenUsesTheNewScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String me = logIn(server, "rotator@example.com", "Rita Rotate");
        LoggedInSupport.alarm(server, me, "Wink sideways", 3600);
        // The controller is kept so the same activity can be recreated later.
        ActivityController<RalberexHomeActivity> controller = Robolectric.buildActivity(RalberexHomeActivity.class).setup();
        openWinks(controller.get(), "Wink sideways");
        // recreate() destroys the activity and builds a new one, whose fragment manager builds the
        // winks panel again.
        final RalberexHomeActivity again = controller.recreate().get();
        final ViewGroup[] dots = new ViewGroup[1];
        LoggedInSupport.waitUntil("winks panel built again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment and its view may be absent until the panel is rebuilt, so both are
                // checked before reading the navigation row.
                Fragment winks = again.getSupportFragmentManager().findFragmentById(R.id.emoji_fragment_container);
                dots[0] = winks == null || winks.getView() == null ? null : (ViewGroup) winks.getView().findViewById(R.id.navigation);
                return dots[0] != null && dots[0].getChildCount() > 0;
            }
        });
        // The first navigation dot must have been created with the new activity, not the destroyed
        // one.
        assertSame(again, dots[0].getChildAt(0).getContext());
    }

    /** A shown wink of the winks pager, or null. */
    private static ImageView winkIn(View v) {
        // Hidden views are skipped, so winks on pages not shown are never returned.
        if (v == null || !v.isShown()) {
            return null;
        }
        // A view tagged with a Wink is taken as the wink image and cast to ImageView.
        if (v.getTag() instanceof Wink) {
            return (ImageView) v;
        }
        // Children are searched in index order; the first match ends the search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = winkIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap as a finger gives it (these views act on the touch, not on a click). */
    private static void touch(View v) {
        // Down and up at (10, 10) with zero times and no meta state; the point lies inside the
        // view so it counts as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}

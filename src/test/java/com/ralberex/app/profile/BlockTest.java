/*
 * Blocks a registered user from that user's details card, then unblocks them from the blocked-user
 * list. At each step it checks the button label, the list row and the server's block list. The
 * card is built by hand as the Bundle extra the details screen reads, and the block list is
 * queried through the API with an empty search text.
 */
package com.ralberex.app.profile;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.push;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.shown;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.chat.UserDetailsActivity;
import com.ralberex.model.pojo.RalberexUser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BlockTest extends StandInTest {


    @Test
    public void blockFromUserCardThenUnblockFromBlockList() throws Exception {
        final String dan = register(server, "dan@example.com", "Dan Rude");
        final String me = logIn(server, "blocker@example.com", "Bea Blocker");

        // Only the id is set on this user object, yet the card is expected to show the registered
        // name.
        RalberexUser user = new RalberexUser();
        user.setId(dan);
        Bundle card = new Bundle();
        card.putSerializable("ralberexUser", user);
        card.putString("data", "chat");
        card.putString("alarm", "Early birds");
        card.putString("id", "");
        card.putLong("time", System.currentTimeMillis());
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("Bundle", card)).setup().get();
        View screen = details.getWindow().getDecorView();
        waitForText(screen, R.id.user_text, "Dan Rude");
        waitForText(screen, R.id.block_textview, "Block");
        screen.findViewById(R.id.block_layout).performClick();
        // The label flips from "Block" to "Unblock" once the click is handled, and the server then
        // lists the blocked user first.
        waitForText(screen, R.id.block_textview, "Unblock");
        assertEquals(dan, blocked(me).getJSONObject(0).getString("user_id"));

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // push hands back a view, and the blocked list is looked up inside it.
        final ViewGroup list = (ViewGroup) push(home, BlockedUserListFragment.newInstance(home), null).findViewById(R.id.buddies_lv);
        rowOf(list, waitForText(list, "Dan Rude")).findViewById(R.id.delete_alarm).performClick();
        // The row's delete button brings up a dialog, and its OK button is tapped to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        TestSupport.waitUntil("unblocked", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return blocked(me).length() == 0 && shown(list, "Dan Rude") == null;
            }
        });
    }

    private static JSONArray blocked(String userId) throws Exception {
        // Passes an empty search_text and returns only the list array of the response.
        return api(server, "blockUser/me.json", "user_id", userId, "search_text", "").getJSONArray("list");
    }
}

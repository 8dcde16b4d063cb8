/*
 * Drives a group chat end to end. A second user joins the alarm's XMPP room directly through
 * Smack, and the app's GroupChatActivity is opened with the alarm as the ringing screen passes it.
 * Each action in the app is then checked by reading the JSON body it sends into the room. The
 * helper next returns the app's messages one by one in arrival order and skips the other user's
 * own, so the assertions expect the app's join, text, block and leave messages in exactly that
 * sequence. The sender's user card is followed into UserDetailsActivity, and the block made there
 * is checked both in the room and on the server.
 */
package com.ralberex.app.chat;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.text;
import static com.ralberex.app.LoggedInSupport.waitUntil;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupChatTest extends ChatTestSupport {

    @Test
    public void groupChatOfRingingAlarmAndUserCardWithBlock() throws Exception {
        // The other user owns the alarm and waits in its room; his id is the expected blocked id
        // further down.
        String bobId = register(server, "bob@example.com", "Bob Group");
        String me = logIn("sleeper@example.com");
        // Epoch seconds; the next line rounds down to the start of the current minute, so the
        // alarm is due now. For example, now = 1000000 gives 1000000 - 40 = 999960.
        long now = System.currentTimeMillis() / 1000;
        JSONObject alarm = api(server, "alarm/create.json", "user_id", bobId, "name", "Sunrise club", "description", "", "category", "group",
                "alarm_date", String.valueOf(now - now % 60), "frequency", "just once", "content_type", "chat", "privacy", "public",
                "no_of_people", "4", "buddies", me).getJSONObject("alarmDetails");
        String alarmId = alarm.getString("alarm_id");
        // The app user accepts the invitation made through "buddies", for the occurrence the
        // create response gives as next_alarm_date.
        api(server, "alarm/toggleJoin.json", "user_id", me, "alarm_id", alarmId, "status", "accepted", "alarm_date", alarm.getString("next_alarm_date"));
        // bob woke up first and waits in the alarm's room
        api(server, "alarm/TrackActivities.json", "user_id", bobId, "alarm_id", alarmId, "alarm_date", alarm.getString("next_alarm_date"), "is_joined", "yes");
        // other and xmpp are fields of the support class; this connection speaks as the other
        // user.
        other = chatAs("bob@example.com");
        // The room's address is the alarm id at the conference host, the same room the app joins
        // for this alarm.
        MultiUserChat room = new MultiUserChat(other, alarmId + "@conference.localhost");
        // Zero history stanzas means next() only sees messages sent after this join, not anything
        // left earlier in the room.
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxStanzas(0);
        room.join(bobId, null, none, 10000);
        xmpp = xmppService();

        // the ringing screen opens the group chat with the alarm
        Bundle bundle = new Bundle();
        // The alarm is loaded through the app's own service, so the activity gets the same object
        // type it receives when ringing.
        bundle.putSerializable("alarm", alarmOf(me, alarmId));
        bundle.putString("userName", "");
        bundle.putString("chatMessage", "");
        // setup() runs the activity through create, start and resume, with the bundle under the
        // extra key "Bundle".
        final GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("Bundle", bundle)).setup().get();
        View screen = chat.getWindow().getDecorView();
        // The app's chat connection must be up before its join message can be expected in the
        // room.
        waitForChat(xmpp.get());
        // The app's first message must be type "5" with text "2" from the app user; leaving later
        // sends type "5" with empty text, so text tells the two apart.
        JSONObject joined = next(room);
        assertEquals("5", joined.getString("type"));
        assertEquals("2", joined.getString("text"));
        assertEquals(me, joined.getString("sid"));

        ((EditText) screen.findViewById(R.id.type_msg)).setText("Morning all");
        screen.findViewById(R.id.chat_send).performClick();
        JSONObject said = next(room);
        assertEquals("Morning all", said.getString("text"));
        // ctype "1" marks the typed text message.
        assertEquals("1", said.getString("ctype"));

        // bob shares the alarm into the room: its row shows with the join toggle
        room.sendMessage(chatBody(bobId, "Bob Group", "", "1", "4", new JSONObject().put("alarmId", alarmId)
                .put("alarmDate", alarm.getString("next_alarm_date")).put("alarmname", "Shared dawn").put("contenttype", "chat")
                .put("privacy", "public").toString()));
        // The shared alarm arrives as a JSON string inside the chat body; its row is found by the
        // alarm name, and its join toggle must be visible.
        ViewGroup messages = (ViewGroup) screen.findViewById(R.id.chats_list);
        assertEquals(View.VISIBLE, rowOf(messages, waitForText(messages, "Shared dawn")).findViewById(R.id.alarm_toggle).getVisibility());

        // Messages sent here carry the sender name "Bob Group", which next() skips, so they never
        // shift the app messages the assertions read.
        room.sendMessage(chatBody(bobId, "Bob Group", "", "1", "0", "Rise and shine"));
        // Tapping the image area of the sender's row must open his user card.
        rowOf(messages, waitForText(messages, "Rise and shine")).findViewById(R.id.chat_image_layout).performClick();

        // the user card of the sender, where he is blocked: the server holds it and the room hears of it
        Intent started = shadowOf(chat).getNextStartedActivity();
        // Robolectric only records the started intent, so the card activity is built here from it.
        assertEquals(UserDetailsActivity.class.getName(), started.getComponent().getClassName());
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, started).setup().get();
        View card = details.getWindow().getDecorView();
        waitForText(card, R.id.user_text, "Bob Group");
        // The label must read "Block" before the tap and "Unblock" after it.
        waitForText(card, R.id.block_textview, "Block");
        card.findViewById(R.id.block_layout).performClick();
        waitForText(card, R.id.block_textview, "Unblock");
        // The block is announced in the room as type "6", naming who blocked and whom.
        JSONObject block = next(room);
        assertEquals("6", block.getString("type"));
        assertEquals(me, block.getString("blockbyme"));
        assertEquals(bobId, block.getString("whomiblock"));
        // The server's block list for the app user must have the blocked user as its first entry.
        assertEquals(bobId, api(server, "blockUser/me.json", "user_id", me, "search_text", "").getJSONArray("list").getJSONObject(0).getString("user_id"));

        // Back asks before leaving (OK, Cancel); OK leaves the room
        chat.onBackPressed();
        // Back shows the activity's dialog field rather than leaving; its cancel button must read
        // "Cancel".
        assertEquals("Cancel", text(chat.dialog.getWindow().getDecorView(), R.id.alert_cancel));
        chat.dialog.findViewById(R.id.alert_ok).performClick();
        JSONObject left = next(room);
        assertEquals("5", left.getString("type"));
        assertEquals("", left.getString("text"));
        // Finishing follows the leave message and is polled until isFinishing is true.
        waitUntil("chat left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.isFinishing();
            }
        });
    }

    /** The next message from the app in the room (bob's own are skipped), as JSON. */
    private static JSONObject next(MultiUserChat room) throws Exception {
        // Loops until a message from the app arrives.
        while (true) {
            // Waits up to 10000 ms; a null result means nothing came, and the test fails instead
            // of hanging.
            Message m = room.nextMessage(10000);
            if (m == null) {
                throw new AssertionError("no message in the room");
            }
            // Stanzas without a body are skipped; a body that is not JSON throws and fails the
            // test.
            JSONObject body = m.getBody() == null ? null : new JSONObject(m.getBody());
            // getString throws when "sname" is missing, so every body in the room must carry a
            // sender name.
            if (body != null && !body.getString("sname").equals("Bob Group")) {
                return body;
            }
        }
    }

    /** The alarm as the app holds it when it rings (AlarmServices parses it from alarm/details.json). */
    private static RalberexAlarm alarmOf(String userId, String alarmId) throws Exception {
        // A one-element array lets the anonymous callback hand back the parsed alarm.
        final RalberexAlarm[] alarm = new RalberexAlarm[1];
        ((RalberexApplication) RuntimeEnvironment.getApplication()).getAlarmServices().getAlarmDetailsForAppLink(userId, alarmId,
                new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte resultCode, Object data) {
                        alarm[0] = (RalberexAlarm) data;
                    }
                });
        // resultCode is not checked; the wait ends as soon as the callback has stored data.
        TestSupport.waitUntil("alarm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarm[0] != null;
            }
        });
        return alarm[0];
    }
}

package com.ralberex.app.chat;

import static com.ralberex.app.chat.ChatTestSupport.api;
import static com.ralberex.app.chat.ChatTestSupport.chatAs;
import static com.ralberex.app.chat.ChatTestSupport.chatBody;
import static com.ralberex.app.chat.ChatTestSupport.link;
import static com.ralberex.app.chat.ChatTestSupport.logIn;
import static com.ralberex.app.chat.ChatTestSupport.push;
import static com.ralberex.app.chat.ChatTestSupport.register;
import static com.ralberex.app.chat.ChatTestSupport.rows;
import static com.ralberex.app.chat.ChatTestSupport.shown;
import static com.ralberex.app.chat.ChatTestSupport.text;
import static com.ralberex.app.chat.ChatTestSupport.waitForChat;
import static com.ralberex.app.chat.ChatTestSupport.waitForRow;
import static com.ralberex.app.chat.ChatTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.XMPPService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatTest {

    private static StandInServer server;
    private ServiceController<XMPPService> xmpp;
    private XMPPConnection other;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @After
    public void closeChats() {
        if (other != null) {
            other.disconnect();
        }
        if (xmpp != null) {
            xmpp.destroy();
        }
    }

    @Test
    public void chatWithBuddyBothWaysFromChatList() throws Exception {
        JSONObject bob = register("bob@example.com", "Bob Chat");
        String me = logIn("me@example.com");
        link("chat_buddy", bob.getString("user_id"), me);
        other = chatAs(bob);
        PacketCollector bobInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        xmpp = ChatTestSupport.xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View list = push(home, new ChatBuddyListFragment(), null);
        waitForRow(list, "Bob Chat").performClick();
        View chat = home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        assertEquals("Bob Chat", text(chat, R.id.screen_title));
        waitForChat(xmpp.get());

        ((EditText) chat.findViewById(R.id.type_msg)).setText("Hello Bob");
        chat.findViewById(R.id.chat_send).performClick();
        Message sent = (Message) bobInbox.nextResult(10000);
        JSONObject body = new JSONObject(sent.getBody());
        assertEquals("0", body.getString("type"));
        assertEquals("Hello Bob", body.getString("text"));
        assertEquals(me, body.getString("sid"));
        assertEquals(bob.getString("user_id"), body.getString("rid"));
        waitForRows("sent message stored", "select * from Chat where m_text = 'Hello Bob' and m_is_sender = 'true'", 1);

        other.sendPacket(message(bob, me, "Hi, how are you?"));
        waitForRow(chat, "Hi, how are you?");
        assertEquals(1, rows("select * from Chat where m_text = 'Hi, how are you?' and m_sender_id = '" + bob.getString("user_id")
                + "' and m_isread = 'true'"));
        assertNull("no notification while in that chat", notification());
    }

    @Test
    public void chatListShowsLastMessageAndUnreadCountAndNotifies() throws Exception {
        JSONObject carol = register("carol@example.com", "Carol Chat");
        final String me = logIn("listed@example.com");
        link("chat_buddy", me, carol.getString("user_id"));
        other = chatAs(carol);
        xmpp = ChatTestSupport.xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View list = push(home, new ChatBuddyListFragment(), null);
        waitForRow(list, "Carol Chat");
        waitForChat(xmpp.get());
        other.sendPacket(message(carol, me, "See you at six"));
        waitForRow(list, "See you at six");
        assertEquals(1, rows("select * from ChatUser where userName = 'Carol Chat'"));
        assertEquals(1, rows("select * from Chat where m_text = 'See you at six' and m_isread = 'false'"));
        Notification n = notification();
        assertNotNull("incoming message notified", n);
        assertEquals("Carol Chat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at six", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the unread counts reach the server (as at logout); refreshing the list (clearing its search) shows them
        home.getUnreadMsgCountFromDb();
        TestSupport.waitUntil("count on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api("buddy/me.json", "user_id", me, "type", "chat_buddy").getJSONArray("list").getJSONObject(0).getInt("count") == 1;
            }
        });
        ((EditText) list.findViewById(R.id.search_et)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final View row = waitForRow(list, "Carol Chat");
        ChatTestSupport.waitForText(row, R.id.count, "1");
        ChatTestSupport.waitForText(row, R.id.msg, "See you at six");
    }

    @Test
    public void historyFromServerWhenNothingLocalAndDeleteMessage() throws Exception {
        final String me = logIn("newdevice@example.com");
        final String official = SharedPreferencesUtils.readString(RuntimeEnvironment.getApplication(), "ralberexId", "");
        // the official account's welcome, kept by the server since an earlier device talked to it
        api("notification/sendDefaultMessage.json", "toUserName", me + "@localhost");
        xmpp = ChatTestSupport.xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        RalberexUser account = new RalberexUser();
        account.setId(official);
        account.setName("Ralberex");
        account.setGender("male");
        account.setSpecialProfile("yes");
        Bundle args = new Bundle();
        args.putSerializable("ralberexUser", account);
        View chat = push(home, new ChatFragment(), args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String welcome = api("chat/history.json", "user_id", me, "chat_buddy_id", official, "timestamp", "")
                .getJSONArray("list").getJSONObject(0).getJSONObject("body").getString("text");
        View message = waitForRow(chat, welcome);
        assertEquals(1, rows("select * from Chat where m_sender_id = '" + official + "' and m_receiver_id = '" + me + "'"));

        ListView messages = (ListView) chat.findViewById(R.id.chats_list);
        int position = messages.getPositionForView(message);
        messages.getOnItemLongClickListener().onItemLongClick(messages, message, position, messages.getItemIdAtPosition(position));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_chat).performClick();
        waitForRows("message deleted", "select * from Chat", 0);
        TestSupport.waitUntil("message gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api("chat/history.json", "user_id", me, "chat_buddy_id", official, "timestamp", "")
                        .getJSONArray("list").length() == 0;
            }
        });
        assertNull(shown(chat, welcome));
    }

    // ---- helpers

    private static Message message(JSONObject from, String to, String text) throws Exception {
        Message m = new Message(to + "@localhost", Message.Type.chat);
        m.setBody(chatBody(from, to, "0", "0", text));
        return m;
    }

    /** The app's incoming chat message notification (id 4), or null. */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(4);
    }
}

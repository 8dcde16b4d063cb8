package com.ralberex.app.chat;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.galleryPicture;
import static com.ralberex.app.LoggedInSupport.lastRequest;
import static com.ralberex.app.LoggedInSupport.push;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.rows;
import static com.ralberex.app.LoggedInSupport.shown;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
import static com.ralberex.app.LoggedInSupport.text;
import static com.ralberex.app.LoggedInSupport.waitForRows;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.camera.CustomGallery;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatTest extends ChatTestSupport {

    @Test
    public void chatWithBuddyBothWaysFromChatList() throws Exception {
        String bob = register(server, "bob@example.com", "Bob Chat");
        String me = logIn("me@example.com");
        chatBuddies(bob, me);
        other = chatAs("bob@example.com");
        PacketCollector bobInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        xmpp = xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        ViewGroup list = (ViewGroup) push(home, new ChatBuddyListFragment(), null).findViewById(R.id.buddies_lv);
        rowOf(list, waitForText(list, "Bob Chat")).performClick();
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
        assertEquals(bob, body.getString("rid"));
        waitForRows("sent message stored", "select * from Chat where m_text = 'Hello Bob' and m_is_sender = 'true'", 1);

        other.sendPacket(message(bob, "Bob Chat", me, "Hi, how are you?"));
        waitForText(chat.findViewById(R.id.chats_list), "Hi, how are you?");
        assertEquals(1, rows("select * from Chat where m_text = 'Hi, how are you?' and m_sender_id = '" + bob + "' and m_isread = 'true'"));
        assertNull("no notification while in that chat", notification());
    }

    @Test
    public void chatListShowsLastMessageAndUnreadCountAndNotifies() throws Exception {
        String carol = register(server, "carol@example.com", "Carol Chat");
        final String me = logIn("listed@example.com");
        chatBuddies(me, carol);
        other = chatAs("carol@example.com");
        xmpp = xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View screen = push(home, new ChatBuddyListFragment(), null);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.buddies_lv);
        waitForText(list, "Carol Chat");
        waitForChat(xmpp.get());
        other.sendPacket(message(carol, "Carol Chat", me, "See you at six"));
        waitForText(list, "See you at six");
        assertEquals(1, rows("select * from ChatUser where userName = 'Carol Chat'"));
        assertEquals(1, rows("select * from Chat where m_text = 'See you at six' and m_isread = 'false'"));
        Notification n = notification();
        assertNotNull("incoming message notified", n);
        assertEquals("Carol Chat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at six", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // logging out sends the unread counts to the server; refreshing the list (clearing its search) shows them
        home.logout();
        TestSupport.waitUntil("count on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(server, "buddy/me.json", "user_id", me, "type", "chat_buddy").getJSONArray("list").getJSONObject(0).getInt("count") == 1;
            }
        });
        ((EditText) screen.findViewById(R.id.search_et)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = rowOf(list, waitForText(list, "Carol Chat"));
        waitForText(row, R.id.count, "1");
        waitForText(row, R.id.msg, "See you at six");
    }

    @Test
    public void pictureFromGalleryUploadedSentToBuddyAndShownInChatGallery() throws Exception {
        String dora = register(server, "dora@example.com", "Dora Pics");
        String me = logIn("snapper@example.com");
        chatBuddies(dora, me);
        other = chatAs("dora@example.com");
        final PacketCollector doraInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        xmpp = xmppService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = galleryPicture("Camera", "sunrise.png", 60, 40);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        ViewGroup list = (ViewGroup) push(home, new ChatBuddyListFragment(), null).findViewById(R.id.buddies_lv);
        rowOf(list, waitForText(list, "Dora Pics")).performClick();
        View chat = shownFragment(home).getView();
        waitForChat(xmpp.get());
        chat.findViewById(R.id.chat_plus).performClick();
        chat.findViewById(R.id.gallery_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomGallery.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", picture.getPath()).putExtra("imageCaption", "Sunrise"));

        final Message[] received = new Message[1];
        LoggedInSupport.waitUntil("picture message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                received[0] = (Message) doraInbox.pollResult();
                return received[0] != null;
            }
        });
        JSONObject body = new JSONObject(received[0].getBody());
        assertEquals("1", body.getString("type"));
        assertEquals("Sunrise", body.getString("text"));
        assertEquals("picture", lastRequest(server, "chat/upload.json").get("media_type"));
        InputStream uploaded = new URL(body.getString("murl")).openStream();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded.readAllBytes());
        uploaded.close();

        shownView(chat, R.id.message_image).performClick();
        ChatGalleryActivity gallery = Robolectric.buildActivity(ChatGalleryActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals("1 / 1", text(gallery.getWindow().getDecorView(), R.id.screen_title));
        ImageView shownPicture = (ImageView) ((ViewGroup) gallery.findViewById(R.id.gallery_pager)).getChildAt(0);
        assertEquals(60, ((BitmapDrawable) shownPicture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void historyFromServerWhenNothingLocalAndDeleteMessage() throws Exception {
        final String me = logIn("newdevice@example.com");
        final String official = SharedPreferencesUtils.readString(RuntimeEnvironment.getApplication(), "ralberexId", "");
        // the official account's welcome, kept by the server since an earlier device talked to it
        api(server, "notification/sendDefaultMessage.json", "toUserName", me + "@localhost");
        xmpp = xmppService();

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
        String welcome = api(server, "chat/history.json", "user_id", me, "chat_buddy_id", official, "timestamp", "")
                .getJSONArray("list").getJSONObject(0).getJSONObject("body").getString("text");
        ListView messages = (ListView) chat.findViewById(R.id.chats_list);
        View message = rowOf(messages, waitForText(messages, welcome));
        assertEquals(1, rows("select * from Chat where m_sender_id = '" + official + "' and m_receiver_id = '" + me + "'"));

        int position = messages.getPositionForView(message);
        messages.getOnItemLongClickListener().onItemLongClick(messages, message, position, messages.getItemIdAtPosition(position));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_chat).performClick();
        waitForRows("message deleted", "select * from Chat", 0);
        TestSupport.waitUntil("message gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(server, "chat/history.json", "user_id", me, "chat_buddy_id", official, "timestamp", "")
                        .getJSONArray("list").length() == 0;
            }
        });
        assertNull(shown(chat, welcome));
    }

    // ---- helpers

    private static Message message(String fromId, String fromName, String to, String text) throws Exception {
        Message m = new Message(to + "@localhost", Message.Type.chat);
        m.setBody(chatBody(fromId, fromName, to, "0", "0", text));
        return m;
    }

    /** The app's incoming chat message notification (id 4), or null. */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(4);
    }
}

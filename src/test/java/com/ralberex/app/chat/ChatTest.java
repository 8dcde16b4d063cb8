/*
 * Runs chat end to end under Robolectric. ChatTestSupport gives each test a second XMPP connection
 * for the other person (other) and the app's chat service (xmpp), and each test checks what
 * arrives on both sides. Outgoing traffic is read from Smack PacketCollectors made on the other
 * connection before the app sends, and incoming traffic is injected with sendPacket. Results are
 * checked in the message's JSON body, in the app's Chat and ChatUser tables through rows and
 * waitForRows, and on screens and notifications. Media tests also follow the upload to
 * chat/upload.json and download the sent murl.
 */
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralberex.R;
import com.ralberex.SplashScreenActivity;
import com.ralberex.TestSupport;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.camera.CustomGallery;
import com.ralberex.utils.gallery.GalleryFilesActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatTest extends ChatTestSupport {

    @Test
    public void chatWithBuddyBothWaysFromChatList() throws Exception {
        String bob = register(server, "bob@example.com", "Bob Chat");
        String me = logIn("me@example.com");
        // Makes bob a chat buddy, so his row is in the chat tab's list that openChat taps.
        chatBuddies(bob, me);
        other = chatAs("bob@example.com");
        // Created before the app sends, so bob's copy of the message is caught.
        PacketCollector bobInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        xmpp = xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View chat = openChat(home, "Bob Chat");
        assertEquals("Bob Chat", text(chat, R.id.screen_title));
        // Waits for the app's chat service before any message is typed.
        waitForChat(xmpp.get());

        ((EditText) chat.findViewById(R.id.type_msg)).setText("Hello Bob");
        chat.findViewById(R.id.chat_send).performClick();
        // Blocks up to 10000 ms. Smack returns null on timeout, which then fails at getBody.
        Message sent = (Message) bobInbox.nextResult(10000);
        JSONObject body = new JSONObject(sent.getBody());
        // Text messages carry type "0"; the media tests below expect "1" for pictures and "8" for
        // the video.
        assertEquals("0", body.getString("type"));
        assertEquals("Hello Bob", body.getString("text"));
        // sid and rid carry the sender and receiver ids that logIn and register returned.
        assertEquals(me, body.getString("sid"));
        assertEquals(bob, body.getString("rid"));
        // The sent message is kept in the local Chat table flagged as sent by this user.
        waitForRows("sent message stored", "select * from Chat where m_text = 'Hello Bob' and m_is_sender = 'true'", 1);

        other.sendPacket(message(bob, "Bob Chat", me, "Hi, how are you?"));
        waitForText(chat.findViewById(R.id.chats_list), "Hi, how are you?");
        // Received while that chat is open, so it is stored already read and no notification is
        // raised.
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

        ActivityController<RalberexHomeActivity> started = Robolectric.buildActivity(RalberexHomeActivity.class).setup();
        RalberexHomeActivity home = started.get();
        // Pushes the chat buddy list directly instead of going through the tab.
        View screen = push(home, new ChatBuddyListFragment(), null);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.buddies_lv);
        waitForText(list, "Carol Chat");
        waitForChat(xmpp.get());
        // two messages in a row: both reach the app before it has stored the first
        other.sendPacket(message(carol, "Carol Chat", me, "See you at six"));
        other.sendPacket(message(carol, "Carol Chat", me, "Bring coffee"));
        // Gives both packets a second to reach the app before the test starts waiting.
        Thread.sleep(1000);
        waitForText(list, "Bring coffee");
        waitForRows("second message stored", "select * from Chat where m_text = 'Bring coffee'", 1);
        // Lets remaining main looper work run before the row counts.
        LoggedInSupport.pass(500);
        // Two quick messages from one sender must still leave a single ChatUser row for her.
        assertEquals(1, rows("select * from ChatUser where userName = 'Carol Chat'"));
        // Both stay unread because the chat itself was never opened.
        assertEquals(2, rows("select * from Chat where m_sender_id = '" + carol + "' and m_isread = 'false'"));
        Notification n = notification();
        assertNotNull("incoming message notified", n);
        // Title is the sender's name and text is the latest of the two messages.
        assertEquals("Carol Chat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bring coffee", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapping the notification opens the chat tab's list
        started.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("chat", home.getCurrentTab());
        // The chat tab's fragment replaced the pushed one, so the list is looked up again.
        screen = shownFragment(home).getView();
        list = (ViewGroup) screen.findViewById(R.id.buddies_lv);

        // logging out sends the unread counts to the server; refreshing the list (clearing its search) shows them
        home.logout();
        // Polls the server API until the first chat buddy's count reads 2.
        TestSupport.waitUntil("count on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(server, "buddy/me.json", "user_id", me, "type", "chat_buddy").getJSONArray("list").getJSONObject(0).getInt("count") == 2;
            }
        });
        ((EditText) screen.findViewById(R.id.search_et)).setText("");
        // Runs the main looper for a second of fake time so the cleared search can reload the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = rowOf(list, waitForText(list, "Carol Chat"));
        // Carol's row shows the unread count sent at logout and her last message.
        waitForText(row, R.id.count, "2");
        waitForText(row, R.id.msg, "Bring coffee");
    }

    @Test
    public void pictureFromGalleryUploadedSentToBuddyAndShownInChatGallery() throws Exception {
        String dora = register(server, "dora@example.com", "Dora Pics");
        String me = logIn("snapper@example.com");
        chatBuddies(dora, me);
        other = chatAs("dora@example.com");
        PacketCollector doraInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        xmpp = xmppService();
        // Granted before any picture is written or picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 60 by 40 picture in the Camera folder; its width is checked in the chat gallery at the
        // end.
        File picture = galleryPicture("Camera", "sunrise.png", 60, 40);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View chat = openChat(home, "Dora Pics");
        waitForChat(xmpp.get());
        chat.findViewById(R.id.chat_plus).performClick();
        chat.findViewById(R.id.gallery_layout).performClick();
        // The gallery is started for a result; the test answers it directly with the picture's
        // path and a caption instead of driving the gallery screens.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomGallery.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", picture.getPath()).putExtra("imageCaption", "Sunrise"));

        // next() keeps the main looper running while it waits, so the app can finish the upload
        // and send.
        JSONObject body = new JSONObject(next(doraInbox).getBody());
        assertEquals("1", body.getString("type"));
        assertEquals("Sunrise", body.getString("text"));
        assertEquals("picture", lastRequest(server, "chat/upload.json").get("media_type"));
        InputStream uploaded = new URL(body.getString("murl")).openStream();
        // The bytes downloaded from murl must equal the picked file.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded.readAllBytes());
        uploaded.close();

        shownView(chat, R.id.message_image).performClick();
        // Tapping the picture starts ChatGalleryActivity, which is built from that started intent.
        ChatGalleryActivity gallery = Robolectric.buildActivity(ChatGalleryActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // The chat holds one picture, shown as 1 / 1.
        assertEquals("1 / 1", text(gallery.getWindow().getDecorView(), R.id.screen_title));
        ImageView shownPicture = (ImageView) ((ViewGroup) gallery.findViewById(R.id.gallery_pager)).getChildAt(0);
        // 60 is the width given to galleryPicture above.
        assertEquals(60, ((BitmapDrawable) shownPicture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void twoCroppedPicturesKeepTheirOwnFilesAndAGalleryVideoIsSent() throws Exception {
        String gina = register(server, "gina@example.com", "Gina Media");
        String me = logIn("cropper@example.com");
        chatBuddies(gina, me);
        other = chatAs("gina@example.com");
        PacketCollector ginaInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        xmpp = xmppService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two pictures of different sizes, picked below at gallery positions 0 and 1.
        galleryPicture("Camera", "first.png", 80, 60);
        galleryPicture("Camera", "second.png", 60, 80);
        // Plain text bytes in a file named as mp4; the same bytes are compared after the upload.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "run.mp4");
        Files.write(video.toPath(), "a short run".getBytes("UTF-8"));

        // the app's start makes its media folders
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View chat = openChat(home, "Gina Media");
        waitForChat(xmpp.get());
        // Each pass picks one picture through the real gallery, folder, file and crop screens,
        // feeding each activity's result back to the one that started it.
        for (int position = 0; position < 2; position++) {
            // Keeps over a second between the two crops; the check after the loop needs each crop
            // in a file of its own.
            Thread.sleep(1100);
            chat.findViewById(R.id.chat_plus).performClick();
            chat.findViewById(R.id.gallery_layout).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
            CustomGallery gallery = Robolectric.buildActivity(CustomGallery.class, pick.intent).setup().get();
            LoggedInSupport.tapRow((GridView) shownView(gallery.findViewById(R.id.viewpager), R.id.gallery_folder), "Camera");
            GalleryFilesActivity files = Robolectric.buildActivity(GalleryFilesActivity.class,
                    shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
            ((GridView) files.findViewById(R.id.gallery_files)).performItemClick(null, position, position);
            Intent toCrop = shadowOf(files).getNextStartedActivityForResult().intent;
            CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
            // The crop's result goes to the files screen, whose own result then answers the home
            // activity's gallery pick.
            shadowOf(files).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
            assertEquals("1", new JSONObject(next(ginaInbox).getBody()).getString("type"));
        }
        List<String> pictures = new ArrayList<String>();
        // Collects distinct existing paths of picture messages; two means the second crop did not
        // replace the first's file.
        for (XMPPMessages m : ((RalberexApplication) RuntimeEnvironment.getApplication()).getChatServices().getMessages()) {
            if ("1".equals(m.getType()) && new File(m.getMediaPath()).exists() && !pictures.contains(m.getMediaPath())) {
                pictures.add(m.getMediaPath());
            }
        }
        assertEquals(2, pictures.size());

        // a video from the gallery, "used" in the chat, is uploaded and sent
        chat.findViewById(R.id.chat_plus).performClick();
        chat.findViewById(R.id.gallery_layout).performClick();
        // The video comes back like a picture, but with isVideo set.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("isVideo", true).putExtra("imagePath", video.getPath()).putExtra("imageCaption", "Run"));
        JSONObject body = new JSONObject(next(ginaInbox).getBody());
        assertEquals("8", body.getString("type"));
        InputStream uploaded = new URL(body.getString("murl")).openStream();
        assertEquals("a short run", new String(uploaded.readAllBytes(), "UTF-8"));
        uploaded.close();
    }

    @Test
    public void historyOfTheChatsOnAnEarlierDeviceComesFromTheArchiveInOrder() throws Exception {
        String fred = register(server, "fred@example.com", "Fred Chat");
        String me = logIn("returning@example.com");
        chatBuddies(fred, me);
        // the user's earlier device and fred talked over prosody, which archived it
        Context context = RuntimeEnvironment.getApplication();
        // A second connection with the app's own stored chat name and password stands for the
        // user's earlier device.
        XMPPConnection earlier = chatAs(SharedPreferencesUtils.readString(context, "chatUserName", ""),
                SharedPreferencesUtils.readString(context, "chatPassword", ""));
        other = chatAs("fred@example.com");
        PacketCollector fredInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // Collectors on both sides confirm each message arrived before the next is sent.
        PacketCollector earlierInbox = earlier.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        earlier.sendPacket(message(me, "returning@example.com", fred, "Are you up?"));
        assertNotNull(fredInbox.nextResult(10000));
        // Over a second between messages, so their archived times differ.
        Thread.sleep(1100);
        other.sendPacket(message(fred, "Fred Chat", me, "Just woke up"));
        assertNotNull(earlierInbox.nextResult(10000));
        Thread.sleep(1100);
        earlier.sendPacket(message(me, "returning@example.com", fred, "Coffee at eight"));
        assertNotNull(fredInbox.nextResult(10000));
        // The earlier device disconnects before the app's chat service starts, so the history must
        // come from the server.
        earlier.disconnect();
        xmpp = xmppService();

        ListView messages = (ListView) openChat(Robolectric.buildActivity(RalberexHomeActivity.class).setup().get(), "Fred Chat")
                .findViewById(R.id.chats_list);
        // List positions of the three messages, which must follow the sending order.
        int first = messages.getPositionForView(waitForText(messages, "Are you up?"));
        int second = messages.getPositionForView(waitForText(messages, "Just woke up"));
        int third = messages.getPositionForView(waitForText(messages, "Coffee at eight"));
        assertTrue(first < second && second < third);
        assertEquals(fred, lastRequest(server, "chat/history.json").get("chat_buddy_id"));
        // Exactly three rows: the history is stored once, with no duplicates.
        assertEquals(3, rows("select * from Chat"));
    }

    @Test
    public void historyFromServerWhenNothingLocalAndDeleteMessage() throws Exception {
        final String me = logIn("newdevice@example.com");
        // The official account's id, read from the preferences under ralberexId.
        final String official = SharedPreferencesUtils.readString(RuntimeEnvironment.getApplication(), "ralberexId", "");
        // the official account's welcome, kept by the server since an earlier device talked to it
        api(server, "notification/sendDefaultMessage.json", "toUserName", me + "@localhost");
        xmpp = xmppService();

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // A user object for the official account, passed to ChatFragment as its "ralberexUser"
        // argument in place of a tap on a chat row.
        RalberexUser account = new RalberexUser();
        account.setId(official);
        account.setName("Ralberex");
        account.setGender("male");
        account.setSpecialProfile("yes");
        Bundle args = new Bundle();
        args.putSerializable("ralberexUser", account);
        View chat = push(home, new ChatFragment(), args);
        // Lets 400 ms of main looper time pass for the fragment to start loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Reads the welcome text from the server's own history, so the test does not depend on its
        // wording.
        String welcome = api(server, "chat/history.json", "user_id", me, "chat_buddy_id", official, "timestamp", "")
                .getJSONArray("list").getJSONObject(0).getJSONObject("body").getString("text");
        ListView messages = (ListView) chat.findViewById(R.id.chats_list);
        View message = rowOf(messages, waitForText(messages, welcome));
        // Stored once locally, as sent from the official account to this user.
        assertEquals(1, rows("select * from Chat where m_sender_id = '" + official + "' and m_receiver_id = '" + me + "'"));

        int position = messages.getPositionForView(message);
        // Long-clicks the row through the list's own listener; the delete action is then taken
        // from the popup it opens.
        messages.getOnItemLongClickListener().onItemLongClick(messages, message, position, messages.getItemIdAtPosition(position));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_chat).performClick();
        // Deleted locally first; the wait below then checks the server's history too.
        waitForRows("message deleted", "select * from Chat", 0);
        TestSupport.waitUntil("message gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(server, "chat/history.json", "user_id", me, "chat_buddy_id", official, "timestamp", "")
                        .getJSONArray("list").length() == 0;
            }
        });
        // The message is also gone from the screen.
        assertNull(shown(chat, welcome));
    }

    // ---- helpers

    /** Opens the chat tab's list and there the chat with that buddy; returns the chat's view. */
    private static View openChat(RalberexHomeActivity home, String buddyName) throws Exception {
        // Tab index 4 holds the chat list.
        LoggedInSupport.tab(home, 4);
        ViewGroup list = (ViewGroup) shownFragment(home).getView().findViewById(R.id.buddies_lv);
        // Tapping the buddy's row pushes the chat screen, which then is the shown fragment.
        rowOf(list, waitForText(list, buddyName)).performClick();
        return shownFragment(home).getView();
    }

    /** The next message the other side receives, while the app's main looper runs. */
    private static Message next(final PacketCollector inbox) throws Exception {
        // A one-element array lets the callback hand the message out.
        final Message[] received = new Message[1];
        LoggedInSupport.waitUntil("message received", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pollResult does not block, so each check returns at once and waitUntil keeps the
                // looper turning between polls.
                received[0] = (Message) inbox.pollResult();
                return received[0] != null;
            }
        });
        return received[0];
    }

    private static Message message(String fromId, String fromName, String to, String text) throws Exception {
        // Addressed to the receiver's id at localhost; chatBody builds the JSON body from the
        // sender, receiver and text.
        Message m = new Message(to + "@localhost", Message.Type.chat);
        m.setBody(chatBody(fromId, fromName, to, "0", "0", text));
        return m;
    }

    /** The app's incoming chat message notification (id 4), or null. */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with that id is shown.
        return shadowOf(nm).getNotification(4);
    }
}

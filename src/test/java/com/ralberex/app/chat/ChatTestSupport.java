package com.ralberex.app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.XMPPService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/** Base of the chat tests: the stand-in, the app's chat service and the other side's chat (closed after each test), chat accounts and messages. */
public abstract class ChatTestSupport extends StandInTest {

    /**
     * Built by the test that needs the app's chat service; closeChats destroys it after the test.
     */
    protected ServiceController<XMPPService> xmpp;
    protected XMPPConnection other;

    /**
     * Runs after every test; either side may be unset when the test did not chat or failed before
     * setting it.
     */
    @After
    public void closeChats() {
        if (other != null) {
            // The other side disconnects before the service goes, and reconnection is off for it,
            // so it stays closed.
            other.disconnect();
        }
        if (xmpp != null) {
            xmpp.destroy();
        }
    }

    /** Registers the user and logs in as LoggedInSupport.logIn does, keeping also the chat password and the official account's id, as the login screen does. */
    public static String logIn(String username) throws Exception {
        String id = LoggedInSupport.logIn(server, username, username);
        Context context = RuntimeEnvironment.getApplication();
        RalberexUser user = ((RalberexApplication) context).getRalberexUser();
        // xmppService logs in with these stored values, so logIn has to run before the service is
        // built.
        SharedPreferencesUtils.writeString(context, "chatPassword", user.getChatUserPassword());
        SharedPreferencesUtils.writeString(context, "ralberexId", user.getRalberexId());
        return id;
    }

    /** requester asks accepter to be a chat buddy and accepter approves, on the stand-in. */
    public static void chatBuddies(String requester, String accepter) throws Exception {
        LoggedInSupport.api(server, "buddy/invite.json", "user_id", requester, "type", "chat_buddy", "buddy_id", accepter);
        LoggedInSupport.api(server, "buddy/approve.json", "user_id", accepter, "type", "chat_buddy", "buddy_id", requester,
                "status", "approve", "notification_id", "");
    }

    /** Makes the app's bindService reach a real XMPPService (Android would create it); it logs in with the stored chat account. */
    public static ServiceController<XMPPService> xmppService() {
        // create() runs onCreate, so the service is set up before onBind hands out its binder.
        ServiceController<XMPPService> controller = Robolectric.buildService(XMPPService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        // Ties the component to this instance's binder, so the app's bindService gets this very
        // service rather than none.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, XMPPService.class), controller.get().onBind(new Intent(app, XMPPService.class)));
        return controller;
    }

    public static void waitForChat(final XMPPService service) throws Exception {
        TestSupport.waitUntil("chat connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isConnected();
            }
        });
    }

    /** The other side of the conversation, on its own device: logs in on the stand-in and connects with the chat account it answers. */
    public static XMPPConnection chatAs(String username) throws Exception {
        // A device token of its own keeps this login apart from the app's session on the same
        // account.
        JSONObject details = LoggedInSupport.api(server, "user/login.json", "username", username, "password", "secret",
                "device_token", "other-device").getJSONObject("userDetails");
        return chatAs(details.getString("chat_username"), details.getString("chat_password"));
    }

    /** A connection with that chat account, as another device of its user would have. */
    public static XMPPConnection chatAs(String chatUserName, String chatPassword) throws Exception {
        // Local chat server on the standard client port 5222 with service name "localhost"; rooms
        // are then under conference.localhost.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // No reconnection, so disconnect() in closeChats ends the connection for good.
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(chatUserName, chatPassword, "test");
        return connection;
    }

    /** A chat message body as the app sends it (CHAT_BODY). */
    public static String chatBody(String fromId, String fromName, String to, String ctype, String type, String text) throws Exception {
        // ts is in whole seconds, e.g. 1234567 ms gives "1234".
        return new JSONObject().put("type", type).put("text", text).put("alarmid", "").put("simagepath", "").put("murl", "")
                .put("rid", to).put("ctype", ctype).put("ts", String.valueOf(System.currentTimeMillis() / 1000))
                .put("sid", fromId).put("sname", fromName).put("sgender", "male")
                .put("special", "no").put("thumbnail_path", "").put("blockbyme", "").put("whomiblock", "").toString();
    }
}

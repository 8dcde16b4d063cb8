package com.ralberex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.XMPPService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Shared by the buddy and chat tests: users on the stand-in, a logged-in app, screens pushed as the app pushes them, the other side's chat. */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Registers a user on the stand-in (as another device would) and gives its userDetails (with its chat account). */
    public static JSONObject register(String username, String name) throws Exception {
        return api("user/register.json", "username", username, "password", "secret", "name", name, "gender", "male")
                .getJSONObject("userDetails");
    }

    /** Registers the user and logs in through UserServices.logIn, storing what the login screen stores. */
    public static String logIn(String username) throws Exception {
        register(username, username);
        final Context context = RuntimeEnvironment.getApplication();
        final RalberexApplication app = (RalberexApplication) context;
        final RalberexUser[] user = new RalberexUser[1];
        app.getUserServices().logIn(username, "secret", "token", null, null, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                if (data instanceof RalberexUser) {
                    RalberexUser u = (RalberexUser) data;
                    app.setRalberexUser(u);
                    SharedPreferencesUtils.writeString(context, "userId", u.getId());
                    SharedPreferencesUtils.writeString(context, "name", u.getName());
                    SharedPreferencesUtils.writeString(context, "gender", u.getGender());
                    SharedPreferencesUtils.writeString(context, "chatUserName", u.getChatUserName());
                    SharedPreferencesUtils.writeString(context, "chatPassword", u.getChatUserPassword());
                    SharedPreferencesUtils.writeString(context, "ralberexId", u.getRalberexId());
                    SharedPreferencesUtils.writeString(context, "session", u.getSessionKey());
                    SharedPreferencesUtils.writeString(context, "username", u.getUserName());
                    user[0] = u;
                }
            }
        });
        TestSupport.waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        return user[0].getId();
    }

    /** requester asks accepter to be a buddy (type buddy or chat_buddy) and accepter approves, on the stand-in. */
    public static void link(String type, String requester, String accepter) throws Exception {
        api("buddy/invite.json", "user_id", requester, "type", type, "buddy_id", accepter);
        api("buddy/approve.json", "user_id", accepter, "type", type, "buddy_id", requester, "status", "approve", "notification_id", "");
    }

    /** A successful answer of the stand-in to a form POST. */
    public static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ralberex.server") + "/app-v1.8/api/v1.8/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    /** Pushes the fragment on the current tab of the home screen, as the screens leading to it do, and gives its view. */
    public static View push(RalberexHomeActivity home, Fragment fragment, Bundle args) throws Exception {
        fragment.setArguments(args);
        home.pushFragments(home.getCurrentTab(), fragment, true, true);
        TestSupport.waitUntil("screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        return fragment.getView();
    }

    /** Makes the app's bindService reach a real XMPPService (Android would create it); it logs in with the stored chat account. */
    public static ServiceController<XMPPService> xmppService() {
        ServiceController<XMPPService> controller = Robolectric.buildService(XMPPService.class).create();
        Context app = RuntimeEnvironment.getApplication();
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

    /** The other side of the conversation: a plain Smack connection logged in with the user's chat account. */
    public static XMPPConnection chatAs(JSONObject userDetails) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(userDetails.getString("chat_username"), userDetails.getString("chat_password"), "test");
        return connection;
    }

    /** A chat message body as the app sends it (CHAT_BODY). */
    public static String chatBody(JSONObject from, String to, String ctype, String type, String text) throws Exception {
        return new JSONObject().put("type", type).put("text", text).put("alarmid", "").put("simagepath", "").put("murl", "")
                .put("rid", to).put("ctype", ctype).put("ts", String.valueOf(System.currentTimeMillis() / 1000))
                .put("sid", from.getString("user_id")).put("sname", from.getString("name")).put("sgender", "male")
                .put("special", "no").put("thumbnail_path", "").put("blockbyme", "").put("whomiblock", "").toString();
    }

    /** Waits for the list row showing that text and gives it. */
    public static View waitForRow(final View screen, final String text) throws Exception {
        final View[] row = new View[1];
        TestSupport.waitUntil("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = shown(screen, text);
                while (row[0] != null && !(row[0].getParent() instanceof AdapterView)) {
                    row[0] = (View) row[0].getParent();
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void waitForText(final View v, final int id, final String text) throws Exception {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(v, id));
            }
        });
    }

    /** The view showing that text in the tree, or null. */
    public static View shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static int rows(String sql) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Ralberex").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
            db.close();
        }
    }

    public static void waitForRows(String what, final String sql, final int count) throws Exception {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(sql) == count;
            }
        });
    }
}

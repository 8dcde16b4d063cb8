package com.ralberex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Shared by the buzz, profile, settings and push tests: a logged-in user, other users acting on the stand-in, what the screens show. */
public final class LoggedInSupport {

    private LoggedInSupport() {
    }

    /** Registers a user from another device; returns the user id. */
    public static String register(StandInServer server, String username, String name) throws Exception {
        // Every user gets the password "secret", which logIn(username) sends; changing one without
        // the other makes login fail.
        return api(server, "user/register.json", "username", username, "password", "secret", "name", name, "gender", "male",
                "dob", "03/04/1990", "email", username, "city", "Rome", "country", "italy", "account_type", "ralberex")
                .getJSONObject("userDetails").getString("user_id");
    }

    /** Registers the user, then logs in. */
    public static String logIn(StandInServer server, String username, String name) throws Exception {
        register(server, username, name);
        return logIn(username);
    }

    /** Logs a registered user in through UserServices.logIn and stores the user as the login screen does. */
    public static String logIn(String username) throws Exception {
        // The test application is the app's own RalberexApplication, so the cast holds under
        // Robolectric.
        final Context context = RuntimeEnvironment.getApplication();
        final RalberexApplication app = (RalberexApplication) context;
        // A one-element array lets the anonymous callback hand the user back, since captured
        // locals must be effectively final.
        final RalberexUser[] user = new RalberexUser[1];
        app.getUserServices().logIn(username, "secret", "token", null, null, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                // Only a RalberexUser result is stored. Any other result leaves user[0] null, so
                // the wait below never succeeds.
                if (data instanceof RalberexUser) {
                    RalberexUser u = (RalberexUser) data;
                    app.setRalberexUser(u);
                    SharedPreferencesUtils.writeString(context, "userId", u.getId());
                    SharedPreferencesUtils.writeString(context, "name", u.getName());
                    SharedPreferencesUtils.writeString(context, "gender", u.getGender());
                    SharedPreferencesUtils.writeString(context, "session", u.getSessionKey());
                    SharedPreferencesUtils.writeString(context, "username", u.getUserName());
                    SharedPreferencesUtils.writeString(context, "chatUserName", u.getChatUserName());
                    SharedPreferencesUtils.writeString(context, "notificationCount", u.getNotificationCount());
                    SharedPreferencesUtils.writeInteger(context, "accountType", 0);
                    user[0] = u;
                }
            }
        });
        // The callback may come after logIn returns, so poll until it has stored the user. Past
        // this wait user[0] is non-null.
        TestSupport.waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        return user[0].getId();
    }

    /** Makes the two users buddies, as their own devices would. */
    public static void befriend(StandInServer server, String a, String b) throws Exception {
        api(server, "buddy/invite.json", "user_id", a, "type", "buddy", "buddy_id", b);
        api(server, "buddy/approve.json", "user_id", b, "type", "buddy", "buddy_id", a, "status", "approve");
    }

    /** A successful answer of the stand-in to a form POST from another device. */
    public static JSONObject api(StandInServer server, String path, String... keyValues) throws Exception {
        JSONObject answer = post(server, path, keyValues);
        // The whole answer is the assertion message, so a failed call shows what the server
        // replied.
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    /**
     * keyValues alternate name and value, and an odd count throws on the last name. Only values
     * are URL-encoded, so names must not hold '&' or '='. For example, ("a", "x y", "b", "1")
     * sends "a=x+y&b=1".
     */
    public static JSONObject post(StandInServer server, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // path is appended to the fixed API prefix and must not start with '/'.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/app-v1.8/api/v1.8/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws here on an error status such as 404 or 500, so an error fails
        // the test instead of giving a body.
        InputStream in = c.getInputStream();
        // The "\A" delimiter makes the whole body one token. An empty body throws
        // NoSuchElementException.
        JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        return answer;
    }

    /** Creates the owner's just-once public social alarm ringing that many seconds from now, from another device (more: fields added or replaced); returns its id. */
    public static String alarm(StandInServer server, String owner, String name, long inSeconds, String... more) throws Exception {
        // alarm_date is in epoch seconds. With a clock of 2,000,500 ms and inSeconds 60 it is
        // 2,000 + 60 = 2,060.
        String[] fields = {"user_id", owner, "name", name, "description", "", "category", "social", "frequency", "just once",
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + inSeconds), "content_type", "just ring",
                "privacy", "public", "no_of_people", "5"};
        // Extra fields follow the defaults in the form, so a name given in more is sent after its
        // default.
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return api(server, "alarm/create.json", all).getJSONObject("alarmDetails").getString("alarm_id");
    }

    /** The fields of the last request the stand-in received on that path. */
    public static Map<String, String> lastRequest(StandInServer server, String path) {
        // Fails when no request on that path has been recorded yet. A later request on the same
        // path hides earlier ones.
        List<Map<String, String>> all = server.appRequests(path);
        return all.get(all.size() - 1);
    }

    /** Taps the home screen's tab at that index (0 alarm, 1 explore, 3 notification, 4 chat, 5 my profile). */
    public static void tab(RalberexHomeActivity home, int index) {
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
    }

    /** The fragment the home screen shows. */
    public static Fragment shownFragment(RalberexHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Waits until the view shows a text containing that part and returns that text view. */
    public static TextView waitForText(final View root, final String part) throws Exception {
        final TextView[] found = new TextView[1];
        waitUntil("\"" + part + "\" shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The match is kept on every poll, so the view from the successful poll is
                // returned.
                found[0] = shown(root, part);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Like TestSupport.waitUntil, but the main looper's clock moves on as the real one does (screens post delayed work). */
    public static void waitUntil(String what, final Callable<Boolean> condition) throws Exception {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll moves the main looper on by 50 ms, running work the screens posted
                // with a delay. A 2 s delay needs about 40 polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    /** Lets the main looper's clock move on by that many milliseconds. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown text view whose text contains that part, or null. */
    public static TextView shown(View v, String part) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped. A null view, such as a missing findViewById result, gives null.
        if (v == null || !v.isShown()) {
            return null;
        }
        // The search is depth-first, so the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) v).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (direct child of the list) holding the view, or null. */
    public static View rowOf(ViewGroup list, View inside) {
        View v = inside;
        // The walk stops at the list's direct child. At the root the parent is no View, so the
        // result is null when inside is not in the list.
        while (v != null && v.getParent() != list) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    public static int rows(String sql) {
        Context context = RuntimeEnvironment.getApplication();
        // Each call opens its own read-only connection to the app's "Ralberex" database and closes
        // it, so repeated polling leaves nothing open.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Ralberex").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
            db.close();
        }
    }

    /** As logIn(server, username, name), then keeps the user's ringtone as the app's default, as the start screen does (the alarm screens read it). */
    public static String logInWithRingtone(StandInServer server, String username, String name) throws Exception {
        String id = logIn(server, username, name);
        RalberexApplication app = (RalberexApplication) RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.writeString(app, "ringtone_id", app.getRalberexUser().getRingtoneId());
        return id;
    }

    /** Creates the owner's public alarm ringing at that time (epoch seconds) as alarm() does (more: fields added or replaced); returns its id. */
    public static String alarmAt(StandInServer server, String owner, String name, String category, String content, String frequency,
            long at, String... more) throws Exception {
        // These go into alarm()'s extra fields with inSeconds 0, so this alarm_date and
        // no_of_people are sent after alarm()'s own.
        String[] fields = {"category", category, "content_type", content, "frequency", frequency, "alarm_date", String.valueOf(at),
                "no_of_people", ""};
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return alarm(server, owner, name, 0, all);
    }

    /** Whether AlarmManager holds an AlarmReceiver alarm at that time. */
    public static boolean ringsAt(long millis) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only an exact trigger time in milliseconds aimed at AlarmReceiver counts. Alarms for
        // other receivers or at other times are ignored.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // Implicit intents have no component, which is checked before the class name.
            if (a.triggerAtTime == millis && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Waits (TestSupport.waitUntil) until the query on the app's DB gives that many rows. */
    public static void waitForRows(String what, final String sql, final int count) throws Exception {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits for exactly that count, not at least that count.
                return rows(sql) == count;
            }
        });
    }

    /** The home feed's card (child of its list) showing that text, or null. */
    public static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits (TestSupport.waitUntil) for the home feed's card showing that text and returns it. */
    public static View waitForCard(final RecyclerView list, final String text) throws Exception {
        TestSupport.waitUntil("card " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(list, text) != null;
            }
        });
        return card(list, text);
    }

    /** Taps the row of the list (ListView, GridView, ExpandableListView) that shows that text, once it is shown. */
    public static void tapRow(AdapterView<?> list, String text) throws Exception {
        // performItemClick needs the adapter position and id of the row, not of the text view
        // inside it.
        View row = rowOf(list, waitForText(list, text));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The shown view with that id, or null (several screens in the tree reuse ids). */
    public static View shownView(View v, int id) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownView(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pushes the fragment with those arguments on the home screen's current tab, as the screens leading to it do, and gives its view. */
    public static View push(RalberexHomeActivity home, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        home.pushFragments(home.getCurrentTab(), fragment, true, true);
        // Running the main looper executes the pending fragment transaction, so getView is no
        // longer null.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    /** The text of the view with that id. */
    public static String text(View v, int id) {
        // Throws when the id is missing or is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the view with that id shows exactly that text. */
    public static void waitForText(final View v, final int id, final String text) throws Exception {
        waitUntil("\"" + text + "\" in its view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(v, id));
            }
        });
    }

    /** Writes a picture of that size into the folder of external storage and lists it in the MediaStore as the camera app would. */
    public static File galleryPicture(String folder, String name, int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new test brings a new application, so the provider is registered again when the
        // application differs. A flag would miss that.
        if (providerSetUpFor != context) {
            Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
            providerSetUpFor = context;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB_8888 bitmap of width by height is written. PNG is lossless, so the quality
        // of 100 is ignored.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        // The row is kept under the URI's path, which query() looks up.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The application (one a test) whose media provider is the stand-in. */
    private static Context providerSetUpFor;

    /** Stand-in for the system's media provider (Robolectric has none): keeps the rows inserted per table and answers queries with them. */
    public static class MediaStoreStandIn extends ContentProvider {

        /**
         * Rows are kept per URI path in insertion order, whatever the authority.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order are ignored, so every row of the table comes
            // back. Columns never inserted read as null, and projection must not be null.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> rows = tables.get(uri.getPath());
            for (int i = 0; rows != null && i < rows.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!tables.containsKey(uri.getPath())) {
                tables.put(uri.getPath(), new ArrayList<ContentValues>());
            }
            tables.get(uri.getPath()).add(values);
            // The id is the row's 1-based position; the second insert into a table ends in /2.
            return ContentUris.withAppendedId(uri, tables.get(uri.getPath()).size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

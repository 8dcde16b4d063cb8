package com.quadavan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbAdapter;
import com.quadavan.inbox.InboxManager;
import com.ralberex.TestSupport;
import com.ralberex.server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared by the SDK's engagement tests: the app's SDK session with its inbox synced, the screens it starts, what it stored and sent. */
public final class SdkTestSupport {

    /** The content files of the stand-in's bundles, below the SDK's inbox directory. */
    private static final String[] BUNDLE_FILES = {"tutorial1/tutorials.txt", "iam1/inAppMessages.txt", "bkBadge/badge1/badges.txt",
            "banner1/ads.txt", "fullscreen1/ads.txt"};

    /**
     * Static helpers only.
     */
    private SdkTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the SDK session the app's start began is authenticated by the stand-in. */
    static void waitForAuthentication() throws Exception {
        TestSupport.waitUntil("SDK authenticated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return QuadaVan.getBKInstance().isBkAuthenticated();
            }
        });
    }

    /** Grants the storage permission and waits until the app's SDK session has stored the stand-in's inbox and unzipped its bundles. */
    static void waitForInbox() throws Exception {
        // Granted before the wait, which checks for the unzipped bundle files.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.waitUntil("inbox stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean files = true;
                // &= keeps checking every file, and the result is true only if all exist.
                for (String file : BUNDLE_FILES) {
                    files &= new File(InboxManager.getInboxDir(app()), file).exists();
                }
                // The inbox counts as stored only with all bundle files, at least 9 activities and
                // at least one badge.
                return files && count("SELECT * FROM Activities") >= 9 && count("SELECT * FROM Badges") >= 1;
            }
        });
    }

    static int count(String sql, String... args) {
        return rows(sql, args).size();
    }

    /** The first column of each row the query gives on the SDK's database. */
    static List<String> rows(final String sql, final String... args) {
        return onDatabaseThread(new DatabaseTask<List<String>>() {
            @Override
            public List<String> run(SQLiteDatabase db) {
                List<String> rows = new ArrayList<String>();
                try {
                    // Only the first column is read, as text. Callers compare with strings such as
                    // "false".
                    Cursor c = db.rawQuery(sql, args);
                    while (c.moveToNext()) {
                        rows.add(c.getString(0));
                    }
                    c.close();
                } catch (SQLiteException e) {
                    // table not created yet
                }
                return rows;
            }
        });
    }

    /**
     * Runs a statement on the SDK's database thread. Failures come back as RuntimeException.
     */
    static void execute(final String sql, final Object... args) {
        onDatabaseThread(new DatabaseTask<Void>() {
            @Override
            public Void run(SQLiteDatabase db) {
                db.execSQL(sql, args);
                return null;
            }
        });
    }

    private interface DatabaseTask<T> {
        T run(SQLiteDatabase db);
    }

    /**
     * Runs the task on the SDK's database thread and connection, between the SDK's own operations: a second connection would
     * hold read locks the SDK's commits can fail on, leaving their transactions open.
     */
    private static <T> T onDatabaseThread(final DatabaseTask<T> task) {
        final DbAdapter adapter = DatabaseProvider.getInstance(app());
        try {
            // Reads DbAdapter's private field "executor". If it is renamed, every query helper
            // here throws.
            Field executor = DbAdapter.class.getDeclaredField("executor");
            executor.setAccessible(true);
            // get() blocks the test until the task has run after the SDK's queued operations.
            return ((ExecutorService) executor.get(adapter)).submit(new Callable<T>() {
                @Override
                public T call() {
                    SQLiteDatabase db = adapter.getWritableDatabase();
                    try {
                        return task.run(db);
                    } finally {
                        db.close();
                    }
                }
            }).get();
        } catch (Exception e) {
            // Task exceptions arrive wrapped in ExecutionException, and reflection errors as they
            // are. Both are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next screen the app (or SDK) starts and creates it as the system would. */
    static ActivityController<? extends Activity> showNext() throws Exception {
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("a screen started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent, so each showNext takes the next
                // started screen.
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return show(next[0]);
    }

    /** Creates the screen from a copy of the intent marshalled as the system passes it on. */
    static ActivityController<? extends Activity> show(Intent intent) throws Exception {
        // The parcel round trip makes extras that cannot be marshalled fail here, as they would
        // when the system passes them on.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must be rewound before reading back what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The intent must name an explicit component, since its class is what gets built.
        Class<? extends Activity> type = Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the screen through create, start and resume. Idling runs what those posted.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, copy).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Lets the screen's animations and delays run until it finishes itself, then destroys it as the system would. */
    static void waitUntilClosed(final ActivityController<? extends Activity> screen) throws Exception {
        TestSupport.waitUntil("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the clock by 500 ms, so the screen's timed finish happens
                // within the wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return screen.get().isFinishing();
            }
        });
        // Destroying the screen triggers onActivityDestroyed, which the callback notes.
        screen.pause().stop().destroy();
    }

    /** Sends the stored events now (once per test) and gives the events the stand-in received. */
    public static List<JSONObject> sentEvents(StandInServer server) throws Exception {
        // An array, so the callback can set it.
        final boolean[] done = new boolean[1];
        QuadaVan.getBKInstance().dispatchNow(app(), true, new BKDispatchCallback() {
            @Override
            public void onDispatchComplete(boolean dispatched) {
                done[0] = true;
            }
        });
        TestSupport.waitUntil("events dispatched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return server.sdkEvents();
    }

    /** The parameters of the events of the subtype (activity events: 120 requested, 121 taken, 122 responded, 125 don't show again). */
    public static List<JSONObject> params(List<JSONObject> events, int subEvent) throws Exception {
        List<JSONObject> params = new ArrayList<JSONObject>();
        for (JSONObject event : events) {
            // optInt gives 0 for events without a subtype, so they never match the activity
            // subtypes.
            if (event.optInt("subEvent") == subEvent) {
                params.add(event.getJSONObject("param1"));
            }
        }
        return params;
    }

    /** The view of the screen showing the text, or null. */
    static View findText(View root, String text) {
        // An exact match of the whole text, not a substring. contentEquals also matches styled
        // text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Searches depth first, so the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The first view of the type on the screen, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text: the click goes to the nearest view or list item listening for clicks, as a touch would. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        // The text must be on the screen.
        View view = findText(root, text);
        // Climbs until a view listens for clicks or is an item of a list. If neither is found, the
        // climb reaches the view root, which is not a View, and the cast fails.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // Goes to the list's item click listener with the position and id a touch on that item
            // would give.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        // Runs what the click posted, such as dialog dismissals and screen changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An activity callback that notes what the SDK calls back. */
    static final class Calls implements BKActivityCallback {
        /**
         * Calls are recorded in arrival order, for example "error -2" or "created
         * ACTIVITY_SCREEN_TIPS".
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Holds the parameters of the last action only.
         */
        Map<String, Object> params;

        @Override
        public void onActivityError(int errorCode) {
            calls.add("error " + errorCode);
        }

        @Override
        public void onActivityCreated(BKActivityTypes type) {
            calls.add("created " + type);
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes type) {
            calls.add("destroyed " + type);
        }

        @Override
        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
            calls.add("action " + type);
            this.params = params;
        }
    }
}

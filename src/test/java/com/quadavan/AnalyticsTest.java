package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.quadavan.callback.BKAuthCallback;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void createEventStoresARowAndCloseEventEndsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle launch = new Bundle();
        launch.putString("bkApplicationID", "app");
        launch.putString("bkApplicationOwnerID", "owner");
        QuadaVan.initialiseQuadaVan(context, launch, new BKAuthCallback() {
            @Override
            public void onAuthenticationError(String error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("alarm", "wake up");
        String eventId = QuadaVan.getBKInstance().createEvent("alarmSet", params, true);
        assertNotNull(eventId);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", endTime(context, eventId));

        QuadaVan.getBKInstance().closeEvent(eventId);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(endTime(context, eventId).length() > 0);
    }

    private static String endTime(Context context, String eventId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("QuadaVan").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT EndTime FROM Analytics WHERE EventID = ?", new String[]{eventId});
        try {
            assertTrue("no Analytics row for " + eventId, c.moveToFirst());
            return c.isNull(0) ? "" : c.getString(0);
        } finally {
            c.close();
            db.close();
        }
    }
}

/*
 * Checks the next time AlarmReceiver arms for an alarm of each repeat frequency. It fires the
 * receiver, then reads the alarm that Robolectric's shadow AlarmManager holds for that alarm's id.
 * All times are compared in whole seconds: firedAt is the ring time, later() derives the expected
 * next ring from it with Calendar, and nextRing() returns what was armed. Calls within one test
 * share the shadow AlarmManager, so each alarm gets a fresh id.
 */
package com.ralberex.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RepeatRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Current time in seconds, cut down to a whole minute: 125000 ms gives 125000 / 60000 = 2, and
     * 2 * 60 = 120.
     */
    private final long firedAt = System.currentTimeMillis() / 60000 * 60;
    /**
     * Runs from 1 for Sunday through 7 for Saturday.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    /**
     * Raised by every nextRing call, so each alarm has its own id and request code and an earlier
     * call's scheduled alarm never matches a later lookup.
     */
    private int requestCode;

    @Test
    public void receiverArmsTheNextOccurrenceOfEachFrequency() {
        // The same "7" is passed as an argument to every RalberexAlarm built in nextRing.
        SharedPreferencesUtils.writeString(context, "userId", "7");
        assertEquals(later(Calendar.DAY_OF_MONTH, 1), nextRing("every day", ""));
        // Selects today and the next weekday in ascending order, so the next selected day is
        // tomorrow. today % 7 + 1 wraps Saturday to Sunday: today 7 gives "1,7" and today 3 gives
        // "3,4".
        assertEquals(later(Calendar.DAY_OF_MONTH, 1), nextRing("weekly", Math.min(today, today % 7 + 1) + "," + Math.max(today, today % 7 + 1)));
        // With only today selected, the next ring is a week away.
        assertEquals(later(Calendar.DAY_OF_MONTH, 7), nextRing("weekly", String.valueOf(today)));
        assertEquals(later(Calendar.MONTH, 1), nextRing("monthly", ""));
        assertEquals(later(Calendar.YEAR, 1), nextRing("yearly", ""));
        // A one-off alarm leaves nothing scheduled under its id.
        assertEquals(-1, nextRing("just once", ""));
    }

    /** When AlarmReceiver is done with an alarm that rang at firedAt: the time it arms next, or -1. */
    private long nextRing(String frequency, String selectedDays) {
        RalberexAlarm alarm = new RalberexAlarm("a" + (++requestCode), "", "", "solo", "Repeat", "", String.valueOf(firedAt),
                String.valueOf(firedAt), frequency, "", "", "", "public", "", "", "active", "7", requestCode, "just ring", "", "no",
                "", "", "", "gmt", "");
        alarm.setSelectedDays(selectedDays);
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.onReceive(context, new Intent(context, AlarmReceiver.class));
        receiver.clearNotifications(alarm);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Matches on the "id" extra of the intent saved in the scheduled PendingIntent.
            if (alarm.getAlarmId().equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) {
                // The shadow keeps milliseconds; dividing by 1000 makes the value comparable with
                // later().
                return a.triggerAtTime / 1000;
            }
        }
        return -1;
    }

    private long later(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(firedAt * 1000);
        c.add(field, amount);
        return c.getTimeInMillis() / 1000;
    }
}

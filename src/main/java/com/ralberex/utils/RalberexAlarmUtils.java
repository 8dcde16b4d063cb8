/*
 * Converts alarm times between Unix-second strings, display strings and AlarmManager triggers, and
 * builds locale-specific month, weekday and AM/PM labels. Alarm times travel as strings of epoch
 * seconds, which getTime turns into a Date; the display helpers, validity checks and addAlarm all
 * start from that. addOrCancelAlarm decides, by alarm status, whether addAlarm schedules an exact
 * broadcast or cancelAlarm removes it. Both build the PendingIntent from the same receiver class
 * and request code, so they address the same pending alarm. Most parse and format failures are
 * caught and printed, and the method returns an empty string, 0 or null.
 */
package com.ralberex.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.model.pojo.RalberexAlarm;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class RalberexAlarmUtils implements RalberexConstants {
    /**
     * The patterns put day before month ("yyyy-dd-MMM"), and text is parsed back with the same
     * pattern it was formatted with. The DATE_FORMAT patterns have minute precision, so round
     * trips through them drop seconds.
     */
    public static final String DF_WITH_MILL = "yyyy-dd-MMM hh:mm:ss.SSS a";
    public static final String DATE_FORMAT = "yyyy-dd-MMM hh:mm a";
    public static final String DATE_FORMAT_24 = "yyyy-dd-MMM HH:mm";
    public static final String DATE_FORMAT_TIME = "yyyy-dd-MMM hh:mm a Z";
    public static final String DATE_FORMAT_24_TIME = "yyyy-dd-MMM HH:mm Z";
    public static final String CURRENT_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Caches filled as a side effect of getMonths, getDays and getAmPm. They stay null until the
     * matching method has run, and each call overwrites them.
     */
    protected static Integer[] monthIndex = null;
    protected static String[] MONTHSINALLLANGUAGES = null;
    protected static Map<String, Integer> months = null;
    protected static Integer[] dayIndex = null;
    protected static String[] DAYINALLLANGUAGES = null;
    protected static Map<String, Integer> days = null;
    protected static Map<String, Integer> ampm = null;
    protected static Integer[] ampmIndex = null;
    protected static String[] ampmInAllLanguages = null;

    /**
     * Builds an Intent for the same component and request code that addAlarm uses. PendingIntent
     * matching ignores extras, so this finds the alarm even without the "id" extra. A null
     * alarmManager does nothing, and any exception is printed and swallowed.
     */
    public static void cancelAlarm(Context context, AlarmManager alarmManager, Class<?> className, int requestId) {
        if (alarmManager != null) {
            try {
                Intent shAlarmReceiverIntent = new Intent(context, className);
                PendingIntent mAlarmIntent = PendingIntent.getBroadcast(context, requestId,
                        shAlarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(mAlarmIntent);
                LogUtils.infoMsg("Alarm Cancelled");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getDisplayNames maps each short name to its Calendar.MONTH value. The values and keys are
     * copied in the same iteration order, so position i of both arrays refers to one entry. The
     * loop reads 12 entries; a map with fewer throws ArrayIndexOutOfBoundsException.
     */
    public static String[] getMonths() {
        months = Calendar.getInstance().getDisplayNames(Calendar.MONTH,
                Calendar.SHORT_FORMAT, Locale.getDefault());
        monthIndex = Arrays.copyOf(months.values().toArray(), months.values()
                .toArray().length, Integer[].class);
        MONTHSINALLLANGUAGES = Arrays.copyOf(months.keySet().toArray(), months
                .keySet().toArray().length, String[].class);
        String[] months = new String[12];

        for (int i = 0; i < 12; i++) {
            // Places each upper-cased name at its month number (0 to 11), so index 0 is January
            // whatever order the map returned.
            months[monthIndex[i]] = MONTHSINALLLANGUAGES[i]
                    .toUpperCase();
        }
        return months;
    }

    /**
     * DAY_OF_WEEK values run from 1 (SUNDAY) to 7, so dayIndex[i] - 1 puts Sunday at index 0.
     * Names are upper-cased and cut to at most three characters.
     */
    public static String[] getDays() {
        days = Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK,
                Calendar.SHORT_FORMAT, Locale.getDefault());
        dayIndex = Arrays.copyOf(days.values().toArray(),
                days.values().toArray().length, Integer[].class);
        DAYINALLLANGUAGES = Arrays.copyOf(days.keySet().toArray(), days
                .keySet().toArray().length, String[].class);
        String[] months = new String[7];

        for (int i = 0; i < 7; i++) {

            String day = DAYINALLLANGUAGES[i].toUpperCase();
            if (day.length() > 3) {
                day = day.substring(0, 3);
            }

            months[dayIndex[i] - 1] = day;
            LogUtils.infoMsg("day = " + dayIndex[i] + " Day Values "+ DAYINALLLANGUAGES[i]);
        }

        return months;
    }

    /**
     * Same pairing as getMonths but with long month names, and it leaves the static caches
     * untouched.
     */
    public static String[] getFullMonths() {
        Map<String, Integer> fullmonths = Calendar.getInstance()
                .getDisplayNames(Calendar.MONTH, Calendar.LONG_FORMAT,
                        Locale.getDefault());
        Integer[] fullmonthsIndex = Arrays.copyOf(fullmonths.values()
                .toArray(), fullmonths.values().toArray().length,
                Integer[].class);
        String[] FULLMONTHSINALLLANGUAGES = Arrays.copyOf(fullmonths.keySet()
                .toArray(), fullmonths.keySet().toArray().length,
                String[].class);
        String[] months = new String[12];

        for (int i = 0; i < 12; i++) {
            months[fullmonthsIndex[i]] = FULLMONTHSINALLLANGUAGES[i]
                    .toUpperCase();
        }
        return months;
    }

    /**
     * The returned array is indexed by Calendar day constants (SUNDAY is 1), so position 0 is not
     * a weekday.
     */
    public static String[] getDayofTheWeek() {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays();
    }

    /**
     * Returns ten alternating labels, with AM at even indices and PM at odd ones. ampmIndex[0]
     * tells whether the first key is AM. With keys {"AM", "PM"} iterated AM first, ampmIndex[0] is
     * Calendar.AM, so even slots take key 0 and odd slots take key 1. With PM first the positions
     * swap. At least two map entries are needed.
     */
    public static String[] getAmPm() {
        ampm = Calendar.getInstance().getDisplayNames(
                Calendar.AM_PM, Calendar.LONG_FORMAT,
                Locale.getDefault());

        ampmIndex = Arrays.copyOf(ampm.values().toArray(), ampm
                .values().toArray().length, Integer[].class);


        ampmInAllLanguages = Arrays.copyOf(ampm.keySet().toArray(), ampm
                .keySet().toArray().length, String[].class);

        String[] time = new String[10];

        for (int i = 0; i < 10; i++) {

            if(i%2 == 0) {
                time[i] = ampmInAllLanguages[ampmIndex[0] == Calendar.AM ? 0 : 1].toUpperCase();
            }else {
                time[i] = ampmInAllLanguages[ampmIndex[0] == Calendar.PM ? 0 : 1].toUpperCase();
            }
            LogUtils.infoMsg("Index = "+i+" Time Values "+time[i]);

        }

        return time;
    }

    /**
     * Formats epoch seconds as wall-clock time in the default zone, in English. Any exception,
     * such as a non-numeric string, leaves the result as "".
     */
    public static String getAlarmTime(String dateTime, boolean is24H) {
        String alarmTime = "";
        try {
            Date date = getTime(dateTime);
            if (is24H) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                alarmTime = format.format(date);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                alarmTime = format.format(date);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmTime;
    }

    /**
     * Parses a display string with the pattern that matches the device's 12/24-hour setting. It
     * reformats the string as "yyyy-MM-dd HH:mm" plus ":00", the full-second shape that
     * getActualDate parses. Returns "" on a parse failure.
     */
    public static String getActualDatestring(Context context, String alarmDate) {
        String actualDate = "";
        String Dateformat;
        if (!(DateFormat.is24HourFormat(context))) {
            Dateformat = DATE_FORMAT;
        } else {
            Dateformat = DATE_FORMAT_24;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(Dateformat);
        try {
            Date date = dateFormat.parse(alarmDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.YEAR, 1);
            date = cal.getTime();
            SimpleDateFormat format = new SimpleDateFormat(CURRENT_DATE_FORMAT);
            actualDate = format.format(date) + ":00";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return actualDate;
    }

    /**
     * An empty dateTime returns "" at once. A null one throws NullPointerException before the try
     * block. The " Z" suffix appends the default zone's numeric offset.
     */
    public static String getCompleteDate(String dateTime, boolean is24H) {
        String alarmTime = "";
        if (dateTime.length() > 0) {
            try {
                Date date = getTime(dateTime);
                if (is24H) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-dd-MMM HH:mm Z", Locale.ENGLISH);
                    alarmTime = format.format(date);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-dd-MMM hh:mm a Z", Locale.ENGLISH);
                    alarmTime = format.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return alarmTime;
    }

    /**
     * Integer division truncates: 1999 ms gives 1.
     */
    public long getUnixTimeStamp(long timeInMilli) {
        return timeInMilli / 1000;
    }


    public static long convertDateToTimeStamp(String dateStr) {
        return convert(dateStr, DATE_FORMAT);
    }

    public static long convertDateToTimeStamp24(String dateStr) {
        return convert(dateStr, DATE_FORMAT_24);
    }

    /**
     * The first parse uses the default zone because setTimeZone comes after it. Formatting that
     * Date in GMT and parsing it again in GMT yields the same instant. The net result is the
     * local-time string's epoch seconds, truncated to the minute by the pattern, or 0 on a parse
     * failure.
     */
    public static long convert(String dateStr, String format) {
        long timeStamp = 0;
        try {
            SimpleDateFormat date = new SimpleDateFormat(format, Locale.getDefault());
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            cal.setTime(date.parse(dateStr));
            Date currentLocalTime = cal.getTime();
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            String localTime = date.format(currentLocalTime);
            Date utcTime = date.parse(localTime);
            timeStamp = utcTime.getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Runs the same steps as convert with a caller-supplied pattern and also returns seconds.
     */
    public static long convertDateToTSWithMilli(String dateStr, String format) {
        long timeStamp = 0;
        try {
            SimpleDateFormat date = new SimpleDateFormat(format, Locale.getDefault());
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            cal.setTime(date.parse(dateStr));
            Date currentLocalTime = cal.getTime();
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            String localTime = date.format(currentLocalTime);
            Date utcTime = date.parse(localTime);
            timeStamp = utcTime.getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }


    /**
     * Milliseconds left until 24 hours after createdDate (epoch seconds). For example, 1000 s
     * elapsed gives (86400 - 1000) * 1000 = 85,400,000. The value is negative once the day has
     * passed. "Now" comes from getCurrentTimeinUnixTimeStamp, so it is truncated to the minute.
     */
    public static int getHistoryTime(String createdDate) {
        return (int) ((86400 * 1000) + Long.parseLong(createdDate) * 1000 - getCurrentTimeinUnixTimeStamp() * 1000);
    }

    /**
     * Seconds left in the 24-hour window, clamped to 0 after more than 86400 s. For example, 3600
     * s elapsed gives 82800.
     */
    public static int getHistoryProgressTime(String createdDate) {
        return getCurrentTimeinUnixTimeStamp() - Long.parseLong(createdDate) > 86400 ? 0 : (int) (Long.parseLong(createdDate) + 86400 - getCurrentTimeinUnixTimeStamp());
    }

    /**
     * A null alarm is ignored. Only "active" or "accepted" (any case) schedules, always as a
     * non-snooze alarm. Any other status cancels by request code. A null status throws
     * NullPointerException.
     */
    public static void addOrCancelAlarm(Context context, AlarmManager alarmManager, Class<?> className, RalberexAlarm alarm, boolean isLocked) {
        if (alarm != null) {
            if (alarm.getStatus().equalsIgnoreCase("active") || alarm.getStatus().equalsIgnoreCase("accepted")) {
                LogUtils.infoMsg("Alarm scheduled 2345");
                addAlarm(context, alarmManager, className, alarm, false, isLocked);
            } else {
                cancelAlarm(context, alarmManager, className, alarm.getRequestCode());
            }
        }
    }

    /**
     * Formats "now" with DATE_FORMAT and parses it back, so the seconds are cut to the minute:
     * 10:15:42 gives the epoch seconds of 10:15:00.
     */
    public static long getCurrentTimeinUnixTimeStamp() {
        return getCurrentTimeStamp(DATE_FORMAT);
    }

    public static long getCurrentTimeinUnixTimeStampWithSnooze(Context context) {
        // Subtracts 3 × (snooze interval + 3) minutes. With the default interval of 5, that is 3 ×
        // 8 × 60 = 1440 s, or 24 minutes before now.
        return getCurrentTimeStamp(DATE_FORMAT) - (3 * (SharedPreferencesUtils.readInteger(context, "snooz_interval", 5) + 3) * 60);
    }

    /**
     * Reads the "yyyy-MM-dd HH:mm:ss" strings from getActualDatestring and getCurrentTimeAsString
     * in the default zone. Returns null when parsing fails.
     */
    public static Date getActualDate(String alarmTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(alarmTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getCurrentTimeStamp(String format) {
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String todayAsString = dateFormat.format(today);
        return convertDateToTSWithMilli(todayAsString, format);
    }

    /**
     * Same as getCurrentTimeStamp(DATE_FORMAT), but one calendar day ahead.
     */
    public static long getNextDayTimeStamp() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        Date tomorrow = cal.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String tomorrowAsString = dateFormat.format(tomorrow);
        return convertDateToTSWithMilli(tomorrowAsString, DATE_FORMAT);
    }

    /**
     * The GMT format and the GMT parse cancel out, so the result is the current epoch second, with
     * milliseconds dropped by the final division.
     */
    public static long getTsWithMilli() {
        SimpleDateFormat df = new SimpleDateFormat(DF_WITH_MILL);
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String gmtTime = df.format(new Date());

        try {
            Date timeAfterConvert = df.parse(gmtTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(timeAfterConvert);
            return cal.getTimeInMillis() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike convert, this returns milliseconds, parsed in the default zone with the device's
     * 12/24-hour pattern. Returns 0 on a parse failure.
     */
    public static long getTsWithoutTimeZone(String createdDate, Context context) {
        String Dateformat;
        if (DateFormat.is24HourFormat(context)) {
            Dateformat = DATE_FORMAT_24;
        } else {
            Dateformat = DATE_FORMAT;
        }
        try {
            SimpleDateFormat date = new SimpleDateFormat(Dateformat, Locale.getDefault());
            Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            cal.setTime(date.parse(createdDate));
            Date currentLocalTime = cal.getTime();
            String localTime = date.format(currentLocalTime);
            Date utcTime = date.parse(localTime);
            long timeStamp = utcTime.getTime();
            LogUtils.infoMsg("day  : " + timeStamp / 1000);

            return timeStamp;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The GMT round trip keeps the current instant, so this returns the current epoch time in
     * milliseconds, or 0 if the parse fails.
     */
    public static long getNonceWithMilli(String createdDate) {
        long timeStamp = 0;
        SimpleDateFormat df = new SimpleDateFormat(DF_WITH_MILL);
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String gmtTime = df.format(new Date());

        try {
            Date timeAfterConvert = df.parse(gmtTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(timeAfterConvert);
            timeStamp = cal.getTimeInMillis();
            LogUtils.infoMsg("gmt time is " + timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    @SuppressLint("NewApi")
    public static void addAlarm(Context context, AlarmManager alarmManager, Class<?> className, RalberexAlarm alarm, boolean isSnoozeAlarms, boolean isLock) {
        try {
            LogUtils.infoMsg("Alarm Added at Time " + alarm.getNextAlarmDate() + " " + alarm.getName());
            Date date = getTime(alarm.getNextAlarmDate());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int snooz_integeval = SharedPreferencesUtils.readInteger(context, "snooz_interval", 5);

            long milliSeconds = cal.getTimeInMillis();
            LogUtils.infoMsg("milliseconds : " + milliSeconds);
            LogUtils.infoMsg("milliseconds unix : " + getTime(alarm.getNextAlarmDate()).getTime());

            // Epoch zero is treated as "no time set" and skips scheduling.
            if (milliSeconds != 0) {

                Calendar now = Calendar.getInstance();

                Intent shAlarmReceiverIntent = new Intent(context, className);
                shAlarmReceiverIntent.putExtra("id", alarm.getAlarmId());
                PendingIntent mAlarmIntent = PendingIntent.getBroadcast(context, alarm.getRequestCode(), shAlarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (alarm.getStatus().equalsIgnoreCase("active") || alarm.getStatus().equalsIgnoreCase("accepted")) {

                    // Snooze only while still inside the snooze window of the alarm
                    if (!isSnoozeAlarms || Calendar.getInstance().getTimeInMillis() >= snooz_integeval * 1000 * 60 * 3 + Long.parseLong(alarm.getNextAlarmDate()) * 1000) {
                        // Past times are not scheduled in this branch. A snooze request that falls
                        // after its window also ends here, so a past alarm is simply left
                        // unscheduled.
                        if (cal.after(now)) {
                            new AlarmClock();

                            // Picks the most exact wake-up call the API level offers; only the M
                            // and later call also fires while the device is idle.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliSeconds, mAlarmIntent);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, milliSeconds, mAlarmIntent);
                                } else {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds, mAlarmIntent);
                                }
                            }
                            LogUtils.infoMsg("Alarm Added at Time " + milliSeconds + " " + alarm.getNextAlarmDate() + " " + alarm.getName());
                        }
                    } else {

                        // Remembers which alarm is snoozing and re-fires the same PendingIntent
                        // one snooze interval from now. With the default 5, a snooze 7 minutes
                        // after the alarm, still inside the 15-minute window, fires 5 minutes
                        // later.
                        SharedPreferencesUtils.writeString(context, "snooze_id", alarm.getAlarmId());
                        long timeSnooze = snooz_integeval * 1000 * 60;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeSnooze, mAlarmIntent);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeSnooze, mAlarmIntent);
                                } else {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeSnooze, mAlarmIntent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * && binds tighter than ||, so an alarm may play if it is at most 5 minutes late, or if its
     * snooze count is 1 or 2.
     */
    public static boolean isAlarmValidForPlay(RalberexAlarm alarm) {
        return checkValidAlarmForPlay(alarm.getNextAlarmDate()) || alarm.getSnoozeCount() > 0 && alarm.getSnoozeCount() < 3;
    }

    /**
     * Valid while now is no later than alarm time + 9 minutes + 2 × snooze interval. With the
     * default 5, that is 19 minutes after the alarm time. A null or empty time makes date null and
     * throws NullPointerException.
     */
    public static boolean checkValidSnoozeAlarm(Context context, String alarmTime) {
        Date date = getTime(alarmTime);
        Calendar cal = Calendar.getInstance();
        int snoozInterval = SharedPreferencesUtils.readInteger(context, "snooz_interval", 5);
        long currentTime = date.getTime() + 9 * 60 * 1000 + snoozInterval * 2 * 60 * 1000;
        cal.setTime(new Date(currentTime));
        Calendar now = Calendar.getInstance();
        return !cal.getTime().before(now.getTime());
    }

    /**
     * An alarm time equal to the current instant still counts as valid, because only "before now"
     * fails.
     */
    public static boolean checkValidAlarm(String alarmTime) {
        Date alarmDate = getTime(alarmTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(alarmDate);
        Calendar now = Calendar.getInstance();
        return !cal.getTime().before(now.getTime());

    }

    /**
     * Allows playback up to 5 minutes after the alarm time.
     */
    public static boolean checkValidAlarmForPlay(String alarmTime) {
        Date alarmDate = getTime(alarmTime);
        Calendar cal = Calendar.getInstance();
        long currentTime = alarmDate.getTime() + 5 * 60 * 1000;
        cal.setTime(new Date(currentTime));
        Calendar now = Calendar.getInstance();
        return !cal.getTime().before(now.getTime());
    }

    /**
     * True when the time falls before now plus 5 minutes, including any past time. The lenient
     * Calendar rolls minutes over, so 10:58 becomes 11:03.
     */
    public static boolean validateSocialAlarmTime(String createdDate) {
        Date alarmDate = getTime(createdDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(alarmDate);
        Calendar now = Calendar.getInstance();

        int min = now.get(Calendar.MINUTE);
        now.set(Calendar.MINUTE, min + 5);
        return cal.getTime().before(now.getTime());
    }

    /**
     * Returns null for a null or empty string. A non-numeric string throws NumberFormatException.
     */
    public static Date getTime(String createDate) {
        Date date = null;
        if (createDate != null && createDate.length() > 0) {
            long time = Long.parseLong(createDate) * 1000;
            date = new Date(time);
        }
        return date;
    }

    /**
     * Shifts the instant by the default zone's offset, adding DST savings when that instant is in
     * daylight time. For example, at UTC+5:30 without DST, 19800 s is added.
     */
    public static Date getLockedTime(String createDate) {
        TimeZone tz = TimeZone.getDefault();
        long rscTime;
        if (tz.inDaylightTime(new Date(Long.parseLong(createDate) * 1000))) {
            rscTime = (tz.getRawOffset() + tz.getDSTSavings()) / 1000;
        } else {
            rscTime = tz.getRawOffset() / 1000;
        }
        rscTime = Long.parseLong(createDate) + rscTime;
        long time = rscTime * 1000;
        Date date = new Date(time);
        SimpleDateFormat localFormat = new SimpleDateFormat(DATE_FORMAT);
        localFormat.setTimeZone(TimeZone.getDefault());
        return date;
    }

    /**
     * Parses "dd-MM-yyyy HH:mm:ss" in the default zone. It returns milliseconds only for a time
     * that is now or later; past times, empty input and parse failures all give 0.
     */
    public static long getMilliSecondsFromDateString(String date) {
        long millisecondTime = 0;
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat formatServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date formatedDate = null;
            try {
                formatedDate = formatServer.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return millisecondTime;
            }
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(formatedDate);
            Calendar currentTime = Calendar.getInstance();
            if (!startTime.before(currentTime)) {
                millisecondTime = startTime.getTimeInMillis();
            }
        }
        return millisecondTime;
    }

    /**
     * Reads the text as GMT and writes it in the default zone with the same pattern. At UTC+2, "…
     * 10:00:00" becomes "… 12:00:00". Returns "" on a parse failure.
     */
    public static String addGMTToDate(String scheduleDate) {
        String gmtTime = "";
        SimpleDateFormat formatServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        formatServer.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = formatServer.parse(scheduleDate);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            gmtTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return gmtTime;
    }

    /**
     * Formats via getTimeInDate in English and upper-cases it. A null Date leaves "".
     */
    public static String alarmTime(String createDate, boolean is24H) {
        Date date = getTimeInDate(createDate);
        String actualtime = "";
        if (date != null) {
            if (is24H) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                actualtime = format.format(date).toUpperCase();
            } else {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                actualtime = format.format(date).toUpperCase();
            }
        }
        return actualtime;
    }

    /**
     * Expects the "yyyy-MM-dd HH:mm:ss" form that getActualDate parses.
     */
    public static String alarmLockTime(String createDate, boolean is24H) {
        LogUtils.infoMsg("date String actual : "+createDate);
        Date date = getActualDate(createDate);
        String actualtime = "";
        if (date != null) {
            if (is24H) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                actualtime = format.format(date).toUpperCase();
            } else {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                actualtime = format.format(date).toUpperCase();
            }
        }
        return actualtime;
    }

    /**
     * The shifted instant's GMT wall clock equals the original's local wall clock. Parsing that
     * text back in the default zone therefore gives the original instant truncated to the minute.
     * Empty input or any exception returns null.
     */
    public static Date getTimeInDate(String createDate) {
        try {
            if (!TextUtils.isEmpty(createDate)) {
                TimeZone tz = TimeZone.getDefault();
                long rscTime;
                if (tz.inDaylightTime(new Date(Long.parseLong(createDate) * 1000))) {
                    rscTime = (tz.getRawOffset() + tz.getDSTSavings()) / 1000;
                } else {
                    rscTime = tz.getRawOffset() / 1000;
                }
                rscTime = Long.parseLong(createDate) + rscTime;
                long time = rscTime * 1000;
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));

                String alarmTime = format.format(date);

                SimpleDateFormat localFormat = new SimpleDateFormat(DATE_FORMAT);
                localFormat.setTimeZone(TimeZone.getDefault());
                return localFormat.parse(alarmTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty createdDate makes date null and throws NullPointerException at getTime().
     */
    public static String getCommentTime(String createdDate, Context context) {
        String time = "";
        long second = 1000;
        long minute = 60 * second;
        long hour = 60 * minute;
        long day = 24 * hour;
        long week = 7 * day;

        Date date = getTime(createdDate);
        long dateDifference = new Date().getTime() - date.getTime();

        // A difference of exactly one hour or one day matches neither strict range and falls to
        // the final dated branch.
        if (dateDifference < hour) {
            if (dateDifference / minute < 2) {
                time = context.getString(R.string.min_ago, dateDifference / minute);
            } else {
                time = context.getString(R.string.mins_ago, dateDifference / minute);
            }
        } else if (dateDifference > hour && dateDifference < day) {
            if (dateDifference / hour < 2) {
                time = context.getString(R.string.hour_ago, dateDifference / hour);
            } else {
                time = context.getString(R.string.hours_ago, dateDifference / hour);
            }
        } else if (dateDifference > day && dateDifference < week) {
            // One full day shows the time with "yesterday", while two to six days add a dd/MM/yyyy
            // date.
            if (dateDifference / day < 2) {
                String yesterday = " " + context.getString(R.string.chat_yesterday);
                time = getAlarmTime(createdDate, DateFormat.is24HourFormat(context)) + "," + yesterday;
            } else {
                SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy");
                time = getAlarmTime(createdDate, DateFormat.is24HourFormat(context)) + ", " + dateTimeFormatter.format(date);
            }
        } else {
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy");
            time = getAlarmTime(createdDate, DateFormat.is24HourFormat(context)) + ", " + dateTimeFormatter.format(date);
        }

        // A createdDate in the future gives a negative count, and that minus sign resets the text
        // to zero minutes ago.
        if (time.contains("-")) {
            time = context.getString(R.string.min_ago, 0);
        }

        return time;
    }

    /**
     * ":00" pads the minute-level time to the "yyyy-MM-dd HH:mm:ss" form that getActualDate
     * parses.
     */
    public static String getCurrentTimeAsString() {
        SimpleDateFormat format = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        String alarmTime = format.format(new Date(System.currentTimeMillis()));
        LogUtils.infoMsg("current time : " + alarmTime + ":00");
        return alarmTime + ":00";
    }
}

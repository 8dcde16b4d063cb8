/*
 * Computes times from the system clock in the default time zone and locale, using Calendar for day
 * starts. Message days are keyed by the millis of their local midnight and labelled Today,
 * Yesterday or a date.
 */
package com.quadavan.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: timestamps, day boundaries and the inbox date labels.
 */
public class DateUtils {

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    // in seconds, like the inbox message dates
    public static long getTimeFiveDaysAgo() {
        // 5 days is 432,000,000 ms, subtracted before converting to seconds.
        return (System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000) / 1000;
    }

    public static long getStartOfTodayMillis() {
        return getStartOfDay(new Date()).getTimeInMillis();
    }

    public static long getStartOfYesterdayMillis() {
        Calendar calendar = getStartOfDay(new Date());
        // Calendar.add rolls the month and year, so 1 March goes back to the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    // the inbox groups its messages by day under the day's start in milliseconds
    public static String formatDate(Date date) {
        // Dates on the same local day share one key: 15:30 on any day gives the millis of 00:00
        // that day.
        return String.valueOf(getStartOfDay(date).getTimeInMillis());
    }

    public static String formatTime(long seconds) {
        // Seconds are converted to ms, then formatted on a 12-hour clock with an am/pm marker.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static String getRelativeDayLabel(long millis) {
        // Today is tested first because any time after today's start is also after yesterday's
        // start. Times in the future also count as Today.
        if (millis >= getStartOfTodayMillis()) {
            return "Today";
        } else if (millis >= getStartOfYesterdayMillis()) {
            return "Yesterday";
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Keeps the date in the default time zone and zeroes only the hour, minute, second and
     * millisecond fields.
     */
    private static Calendar getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

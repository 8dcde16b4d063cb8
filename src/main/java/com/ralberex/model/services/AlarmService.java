/*
 * A started Android service that picks one upcoming alarm from the local Alarm table, schedules it
 * and keeps itself in the foreground while doing so. Each start builds a DatabaseAdapter and runs
 * an asynchronous query for alarms whose nextAlarmDate falls between the current time and
 * RalberexAlarmUtils.getNextDayTimeStamp(). The callback sorts the rows by nextAlarmDate and walks
 * them in order. The first row whose status is accepted or active, and which is not the alarm
 * stored under playes_alarm_id, gets a foreground notification and is passed to
 * RalberexAlarmUtils.addOrCancelAlarm. _startAsForeground also books this service to start again
 * one minute later, so the query repeats roughly each minute for as long as a pass finds a row to
 * schedule.
 */
package com.ralberex.model.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AlarmService extends Service implements RalberexConstants, DatabaseConstants, CloudConstants {
    /**
     * This field is set in onStartCommand before getData runs. getData needs it assigned first.
     */
    private DatabaseAdapter dbAdapter;

    /**
     * bindService calls this
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives bindService callers no binder, so the service is driven only
        // through startService.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * startService calls this
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // A new adapter is built on every start. The getData call that follows therefore always
        // queries through the adapter from the current start.
        dbAdapter = new DatabaseAdapter(this, "Ralberex", 6, RALBEREX_TABLES, false);
        getData();
        LogUtils.infoMsg("counter : Alarm Service scheduled");
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent. This method never reads the intent, so that case runs the same way.
        return START_STICKY;
    }

    /**
     * Only called once, usually used for initializtion
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * to cleanup any resources
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.infoMsg("Demo Service destroyed");
    }

    /**
     * On any broadcast this receiver calls startService for this class. On a running instance that
     * simply reruns onStartCommand and getData.
     */
    class ServiceReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.infoMsg("Demo Service reciever recieved");
            Intent i = new Intent(AlarmService.this, AlarmService.class);
            startService(i);
        }

    }

    public void getData() {

        // The arguments are the next-day timestamp and the current time in whole seconds, which is
        // System.currentTimeMillis() divided by 1000.
        String select_query = RalberexStringUtils.getString("select * from Alarm WHERE nextAlarmDate<=~ and nextAlarmDate>- ORDER BY alarmDate ASC", "" + RalberexAlarmUtils.getNextDayTimeStamp(), "" + (System.currentTimeMillis() / 1000));
        dbAdapter.getData(select_query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> response, byte requestCode) {

                if (response  != null) {
                    // The sort runs in place on the response list, so the loop below takes rows in
                    // comparator order rather than in the query's alarmDate order.
                    Collections.sort(response,new SortAlarmComparator());
                    LogUtils.infoMsg("Rows count " + response.size());
                    for (int i = 0; i < response.size(); i++) {

                        HashMap<String, String> alrmMap = response.get(i);
                        // Integer.parseInt throws NumberFormatException if the id column is
                        // missing or not numeric. That would end the callback before any alarm is
                        // scheduled.
                        int id = Integer.parseInt(alrmMap.get("id"));
                        String alarmId = alrmMap.get("alarmId");
                        String name = alrmMap.get("alarmname");
                        String desc = alrmMap.get("description");
                        String doodleId = alrmMap.get("doodleid");
                        String ringtoneId = alrmMap.get("ringtoneid");
                        String category = alrmMap.get("category");
                        String alarmDate = alrmMap.get("alarmDate");
                        String nextAlarmDate = alrmMap.get("nextAlarmDate");
                        String frequency = alrmMap.get("frequeny");
                        String snoozeInterval = alrmMap.get("snoozeinterval");
                        String noofpeople = alrmMap.get("noOfPeople");
                        String noOfPeopleJoined = alrmMap.get("noOfPeopleJoined");
                        String privacy = alrmMap.get("privacy");
                        String alarmUrl = alrmMap.get("url");
                        String thumbnialPath = alrmMap.get("thumbnialPath");
                        String status = alrmMap.get("status");
                        String createdBy = alrmMap.get("createdBy");
                        String contentType = alrmMap.get("contenttype");
                        String contentText = alrmMap.get("contenttext");
                        String alarmContentId = alrmMap.get("alarm_content_id");
                        String surpriseName = alrmMap.get("surprisename");
                        String surpriseDesc = alrmMap.get("surprisedesc");
                        String isRandom = alrmMap.get("isSurprise");
                        String videopath = alrmMap.get("videoPath");
                        String timezone = alrmMap.get("timezone");
                        String actualDate = alrmMap.get("actualdate");


                        RalberexAlarm alarm = new RalberexAlarm(alarmId, ringtoneId, doodleId, category, name, desc, alarmDate, nextAlarmDate, frequency, snoozeInterval, noofpeople,
                                noOfPeopleJoined, privacy, alarmUrl, thumbnialPath, status, createdBy, id, contentType, contentText, isRandom, surpriseName, surpriseDesc, videopath,timezone,actualDate);
                        // For "lock" alarms both dates are rebuilt from actualdate, with
                        // milliseconds divided by 1000 to give seconds. Both calls parse the same
                        // string, so the two values match.
                        if(alarm.getTimeZone().equalsIgnoreCase("lock")) {
                            alarm.setAlarmDate(""+RalberexAlarmUtils.getActualDate(actualDate).getTime()/1000  );
                            alarm.setNextAlarmDate("" + RalberexAlarmUtils.getActualDate(actualDate).getTime()/1000);
                        }else{
                            alarm.setAlarmDate(alarmDate);
                            alarm.setNextAlarmDate(nextAlarmDate);
                        }
                        alarm.setAlarmContentId(alarmContentId);
                        String selectedDays = alrmMap.get("selectedDays");
                        alarm.setSelectedDays(selectedDays);
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // If no id is stored, the empty default is used, and it only matches an
                        // alarm whose own id is empty.
                        String alarm_id = SharedPreferencesUtils.readString(AlarmService.this, "playes_alarm_id", "");

                        // && binds tighter than ||, so a row is skipped if its status is neither
                        // accepted nor active, or if it is the stored alarm. For example, an
                        // active row whose id equals playes_alarm_id is still skipped.
                        if (!alarm.getStatus().equalsIgnoreCase("accepted") && !alarm.getStatus().equalsIgnoreCase("active")
                                || alarm.getAlarmId().equalsIgnoreCase(alarm_id)) {

                            // The service stops only when the skipped row is the last one. A pass
                            // over an empty, non-null list runs no iterations and reaches neither
                            // stop call.
                            if (i == response.size() - 1) {
                                LogUtils.infoMsg("Alarm Service Stopped");
                                stopForeground(true);
                                stopSelf();
                            }

                        }else {
                            // The notification is posted before the alarm is handed off. The break
                            // below means only the first row that qualifies is scheduled in this
                            // pass.
                            _startAsForeground(alarm);
                            if(alarm.getTimeZone().equalsIgnoreCase("lock")){
                                RalberexAlarmUtils.addOrCancelAlarm(AlarmService.this, am, AlarmReceiver.class, alarm, true);
                            }else {
                                LogUtils.infoMsg("Alarm scheduled");
                                RalberexAlarmUtils.addOrCancelAlarm(AlarmService.this, am, AlarmReceiver.class, alarm, false);
                            }
                            break;
                        }
                    }
                } else {
                    // A null response stops the service at once, and the one-minute restart in
                    // _startAsForeground is not booked again.
                    LogUtils.infoMsg("Alarm Service Stopped");
                    stopForeground(true);
                    stopSelf();
                }
            }
        });
    }


    private void _startAsForeground(RalberexAlarm alarm) {


        int icon = R.drawable.iconnotifi;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.app_icon;
        }
        String text = "";
        // The connecting word changes with the day label: today's alarms use the "at" string and
        // all others use "on_text", and the day label is appended either way.
        if (setDayToText(RalberexAlarmUtils.getTime(alarm.getNextAlarmDate())).equalsIgnoreCase(getString(R.string.today_filter))) {
            text = "'" + alarm.getName() + "'  ralberex " + getString(R.string.at) + " " + RalberexAlarmUtils.getAlarmTime(alarm.getNextAlarmDate(), DateFormat.is24HourFormat(this)) + "," + setDayToText(RalberexAlarmUtils.getTime(alarm.getNextAlarmDate()));
        } else {
            text = "'" + alarm.getName() + "'  ralberex " + getString(R.string.on_text) + " " + RalberexAlarmUtils.getAlarmTime(alarm.getNextAlarmDate(), DateFormat.is24HourFormat(this)) + "," + setDayToText(RalberexAlarmUtils.getTime(alarm.getNextAlarmDate()));
        }

        LogUtils.infoMsg("Alarm Service started with text : " + text);

        Intent notificationIntent = new Intent(this, RalberexHomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent.getActivity(this, 5, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(icon)
                .setContentTitle(
                        getResources().getString(R.string.cuckku_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);
        mBuilder.setAutoCancel(true);
        // Minimum priority keeps the notification that holds the service in the foreground as
        // unobtrusive as the platform allows.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        mBuilder.getNotification().flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        // Reusing id 9 makes each call replace the earlier foreground notification instead of
        // stacking new ones.
        startForeground(9, mBuilder.build());
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmService.class);
        // Request code 0 together with FLAG_UPDATE_CURRENT gives the same PendingIntent on each
        // call. AlarmManager then replaces the pending restart instead of adding another.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On Marshmallow and later, setExactAndAllowWhileIdle lets the one-minute restart fire in
        // Doze. KitKat and later use setExact, because plain set may be batched there. Older
        // releases use set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60), pintent);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60), pintent);
        else
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60), pintent);


    }


    /**
     * The alarm's calendar day is turned into a label. It reads "today" when month, date and year
     * match, "tomorrow" when the day-of-year is one ahead in the same year, "Month D" for other
     * days this year, and dd/MM/yy for any other year.
     */
    public String setDayToText(Date alarmDate) {

        Calendar alrmCalendar = Calendar.getInstance();
        alrmCalendar.setTime(alarmDate);
        Calendar presentCalendar = Calendar.getInstance();
        presentCalendar.setTime(new Date(System.currentTimeMillis()));

        String day = null;
        if (alrmCalendar.get(Calendar.MONTH) == presentCalendar.get(Calendar.MONTH) && alrmCalendar.get(Calendar.DATE) == presentCalendar.get(Calendar.DATE) && alrmCalendar.get(Calendar.YEAR) == presentCalendar.get(Calendar.YEAR)) {
            day = getString(R.string.today_filter);
        } else if ((alrmCalendar.get(Calendar.YEAR) == presentCalendar.get(Calendar.YEAR)) && (alrmCalendar.get(Calendar.DAY_OF_YEAR) - presentCalendar.get(Calendar.DAY_OF_YEAR)) == 1) {
            day = getString(R.string.tomorrow_filter);
        } else if (alrmCalendar.get(Calendar.YEAR) == presentCalendar.get(Calendar.YEAR)) {
            // Calendar.MONTH is zero-based, so it indexes the months array directly. For example,
            // month index 2 with date 5 gives that array's third entry, followed by " 5".
            day = RalberexAlarmUtils.getMonths()[alrmCalendar.get(Calendar.MONTH)] + " " + alrmCalendar.get(Calendar.DATE);
        } else {
            String month = "";

            // MONTH is zero-based, so 1 is added before padding. Month index 2 becomes "03", and
            // month index 10 becomes "11".
            if ((alrmCalendar.get(Calendar.MONTH) + 1) < 10) {
                month = "0" + (alrmCalendar.get(Calendar.MONTH) + 1);
            } else {
                month = "" + (alrmCalendar.get(Calendar.MONTH) + 1);
            }

            String date = "";

            if (alrmCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
                date = "0" + alrmCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                date = alrmCalendar.get(Calendar.DAY_OF_MONTH) + "";
            }

            String yr = alrmCalendar.get(Calendar.YEAR) + "";

            // substring(2) drops the first two digits of a four-digit year. Day 5 in month index 2
            // yields "05/03/" followed by the year's last two digits.
            day = date + "/" + month + "/" + yr.substring(2);
        }

        return day;
    }

    /**
     * Rows are ordered by their nextAlarmDate text, so the scheduling loop sees earlier alarms
     * first.
     */
    public class SortAlarmComparator implements Comparator<HashMap<String,String>> {

        @Override
        public int compare(HashMap<String,String> lhs, HashMap<String,String> rhs) {
            // The strings are compared character by character, which matches numeric order only
            // when the timestamps have the same number of digits. A row with no nextAlarmDate key
            // makes this call throw NullPointerException.
            return lhs.get("nextAlarmDate").compareToIgnoreCase(rhs.get("nextAlarmDate"));
        }
    }
}

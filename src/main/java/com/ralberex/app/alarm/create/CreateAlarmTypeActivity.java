/*
 * The first step of building an alarm. The user picks a social or solo type, then a month, day,
 * hour, minute and AM/PM on number pickers, a name and description, and privacy, time-zone lock
 * and repeat options. Picker changes are mirrored into the mCalender fields. Whenever the picked
 * time is needed, getSelectedDate turns it into a date string and getUnixTimeStamp turns it into a
 * timestamp. Pressing next runs checkTime, which either asks whether to keep the time for next
 * year or checks the local Alarm table for an accepted alarm at the same time; with no clash,
 * navigateToNextScreen fills a RalberexAlarm and opens the content screen, or the final screen in
 * update mode.
 */
package com.ralberex.app.alarm.create;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.KeyListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmBaseActivity;
import com.ralberex.app.alarm.CreatAlarmContentActivity;
import com.ralberex.app.alarm.CreatAlarmFinalActivity;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.RepeatDialogActionCallback;
import com.ralberex.utils.RepeatFilterDialogue;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Picker state is held twice, in int fields and in the pickers themselves, alongside string flags
 * copied into the RalberexAlarm on next. getSelectedDate reads the pickers, not the int fields.
 */
public class CreateAlarmTypeActivity extends AlarmBaseActivity {
    private NumberPicker mNumberPickerDate, mNumberPickerMonth, mNumberPickerMinute, mNumberPickerHour, mNumberPickerAM;
    private TextView mTitleText, mSocialAlarmType, mJustmeAlarmType, mDayText, mNextText, mMandatoryStar;
    private ImageView mCancelImage, toggleForGMT, toggleForSecret, toggleForRepeat;
    private RelativeLayout mNameDescScrollLayout, userImageLayout, mTimeZoneLayout, repeatAlarmOptionLayout;
    private CircularImageView userImage;
    private ImageView alarmtypeImage;
    private View viewSeparator;
    /**
     * Read from shared preferences in getBundleData. A value of "yes", in any case, shows the
     * time-zone and repeat rows for social alarms and switches the type image.
     */
    private String isSpecial = "no";
    /**
     * Also read from shared preferences. When it is "yes" and isSpecial is not, social alarms show
     * the repeat row but not the time-zone row.
     */
    private String isRecurence = "no";
    /**
     * isFrom24 and isFrom12 record which hour format the hour picker was last built for, so
     * onResume can convert mCalenderHour when the system setting changes. isFirstTime stops
     * onResume from rebuilding what onCreate just built, and isSocial selects the minute list and
     * the hour rollover rule.
     */
    private boolean isFrom24 = false, isFrom12 = false, isFirstTime = true, isSocial = true;
    private String mEventId = "";
    private EditText mAlarmName, mAlarmDesc;
    private Resources resources;
    private KeyListener mETKeyListener;
    /**
     * These mirror the picker values. mCalenderMonth is zero-based as in Calendar.MONTH,
     * mCalenderAm is 0 for AM and 1 for PM, and mCalenderHour is 0-23 in 24-hour mode. currentYear
     * starts at this year and goes up by one on each "keep it" press in the time dialog.
     */
    private int mCalenderDate, mCalenderMonth, mCalenderHour, mCalenderMinute, mCalenderAm, currentYear;
    private View mTimeZoneLineView;
    /**
     * privacyType is "public" or "secret", gmtType is "gmt" or "lock", and alarmType is "social"
     * or "solo". They are copied as they stand into the alarm in navigateToNextScreen, and
     * switching type does not reset the first two.
     */
    private String privacyType = "public";
    private String gmtType = "gmt";
    private String alarmType = "social";
    /**
     * Built once by timeValidationQuickAction at the end of onCreate. checkTime and the repeat
     * toggle call show() on it, so it must exist before any click.
     */
    private Dialog timeValidationQuickAction = null;
    /**
     * Set by the repeat dialog callback. Empty means no choice was made, which
     * navigateToNextScreen stores as "just once".
     */
    String repeatType = "";
    ArrayList<String> repeatDays = new ArrayList<>();
    private String[] AMPM;
    /**
     * Turned on only by onNewIntent. When true, next leads to the final screen instead of the
     * content screen.
     */
    private boolean isUpdate = false;
    private RalberexAlarm ralberexAlarm;
    private RepeatFilterDialogue repeatFilterDialogue;
    /**
     * True while the time dialog was opened from the repeat toggle, so "keep it" reopens the
     * repeat dialog instead of continuing to the clash check.
     */
    private boolean isToggleClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resources must be set before initViews, which uses it for the next button color.
        resources = getResources();
        setAppTheme();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.fragment_create_alarm_new);

        // Starts with an empty alarm. When extras exist, getBundleData replaces it with the
        // "alarm" extra, which can leave it null; navigateToNextScreen handles that case.
        ralberexAlarm = new RalberexAlarm();
        // Also loads isSpecial and isRecurence, which createSocial reads below.
        getBundleData();
        showActivity("newcuckuu");
        getAds("newcuckuu");
        // AMPM must be loaded before getSelectedDate runs in 12-hour mode, since it is indexed by
        // the AM/PM picker value.
        AMPM = RalberexAlarmUtils.getAmPm();
        initViews();
        // Fills the pickers and mCalender fields from the current time. createSocial then applies
        // the default social layout and rebuilds the minute and hour pickers from those fields.
        initObjects();
        initListeners();
        createSocial();
        timeValidationQuickAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ends and then restarts the timed analytics event, so each visit is timed on its own. The
        // id from createPageEvent is closed in onPause.
        FlurryAgent.endTimedEvent("Create_Ralberex_Step_One");
        FlurryAgent.logEvent("Create_Ralberex_Step_One", true);
        mEventId = createPageEvent("Create_Ralberex_Step_One");
        // Skipped on the first resume because onCreate has already built the pickers for the
        // current format. On later resumes the hour picker is rebuilt in case the system
        // 12/24-hour setting changed.
        if (!isFirstTime) {
            if (DateFormat.is24HourFormat(this)) {
                mNumberPickerAM.setVisibility(View.GONE);
                if (isFrom12) {
                    // Converts a 12-hour PM hour to 24-hour form: hour 3 with mCalenderAm 1
                    // becomes 15. Hours already 12 or above stay as they are.
                    if (mCalenderAm % 2 == 1) {
                        if (mCalenderHour < 12)
                            mCalenderHour += 12;
                    }
                }
                // Same rollover as init24HourPicker: a social alarm with a minute above 55 shows
                // the next hour, so hour 15 at minute 57 shows 16.
                if (mCalenderMinute > 55 && isSocial) {
                    initializeHourPickerFor24(mNumberPickerHour, mCalenderHour + 1);
                } else {
                    initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
                }
                isFrom12 = false;
                isFrom24 = true;
            } else {
                if (isFrom24) {
                    // Converts back to 12-hour form: hour 15 with PM becomes 3, while 12 stays 12.
                    if (mCalenderAm % 2 == 1) {
                        if (mCalenderHour > 12) {
                            mCalenderHour -= 12;
                        }
                    }
                }
                isFrom24 = false;
                isFrom12 = true;
                mNumberPickerAM.setVisibility(View.VISIBLE);
                initHourPicker(isSocial, mNumberPickerHour, mCalenderHour, mCalenderMinute);
                initializeAmPicker(mNumberPickerAM, mCalenderAm);
            }
        }
        isFirstTime = false;
        // Runs on every resume, the first included.
        updateNumberPickerUI(mNumberPickerMonth, mNumberPickerDate, mNumberPickerHour, mNumberPickerMinute, mNumberPickerAM);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page event opened in onResume.
        closeEvent(mEventId);
    }

    private void getBundleData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // The extra key here is "alarm", while onNewIntent reads "ralberexAlarm".
            ralberexAlarm = (RalberexAlarm) mBundle.getSerializable("alarm");
        }
        // Both flags default to "no" when the preference is missing.
        isSpecial = SharedPreferencesUtils.readString(context, "special", "no");
        isRecurence = SharedPreferencesUtils.readString(context, "is_recurence", "no");
    }

    private void initViews() {
        repeatFilterDialogue = new RepeatFilterDialogue();
        // Taken once here. Every date string is then built with this year or the next.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mNumberPickerDate = (NumberPicker) findViewById(R.id.number_Picker_Date);
        mNumberPickerMonth = (NumberPicker) findViewById(R.id.number_Picker_Month);
        mNumberPickerHour = (NumberPicker) findViewById(R.id.number_Picker_Hour);
        mNumberPickerMinute = (NumberPicker) findViewById(R.id.number_Picker_Min);
        mNumberPickerAM = (NumberPicker) findViewById(R.id.number_Picker_Am);
        mNextText = (TextView) findViewById(R.id.alarm_duration);
        mTitleText = (TextView) findViewById(R.id.screen_title);
        mCancelImage = (ImageView) findViewById(R.id.crossimageLeft);
        mCancelImage.setVisibility(View.VISIBLE);
        mTitleText.setText(getString(R.string.create_new));
        mNextText.setVisibility(View.VISIBLE);
        mNextText.setTextColor(resources.getColor(R.color.blue_color));
        mNextText.setText(getString(R.string.next_step));
        mNameDescScrollLayout = (RelativeLayout) findViewById(R.id.alarmdesclayout);
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + getString(R.string.bold_font) + ".ttf");
        mNextText.setTypeface(typeface);
        mSocialAlarmType = (TextView) findViewById(R.id.social_type_alarm);
        mJustmeAlarmType = (TextView) findViewById(R.id.justme_type_alarm);
        toggleForGMT = (ImageView) findViewById(R.id.toggleForGMTLock);
        toggleForSecret = (ImageView) findViewById(R.id.toggleForSecret);
        toggleForRepeat = (ImageView) findViewById(R.id.toggleForRepeat);
        mTimeZoneLayout = (RelativeLayout) findViewById(R.id.layoutForGMtLockOpt);
        mTimeZoneLineView = findViewById(R.id.gmt_view);
        mMandatoryStar = (TextView) findViewById(R.id.tv_for_starMark);
        userImageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        userImage = (CircularImageView) findViewById(R.id.user_image);
        userImage.setImageUrl(SharedPreferencesUtils.readString(this, "imagepath", ""), app.getImageLoader());
        alarmtypeImage = (ImageView) findViewById(R.id.type_image);
        mDayText = (TextView) findViewById(R.id.daytext);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 and is used directly as the index into
        // getDayofTheWeek. This first label shows today and is replaced by setDayToTextView once
        // the date or month changes.
        mDayText.setText(RalberexAlarmUtils.getDayofTheWeek()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)].toUpperCase());
        viewSeparator = findViewById(R.id.view_separator);
        repeatAlarmOptionLayout = (RelativeLayout) findViewById(R.id.layoutForRepeatOpt);
        mAlarmName = (EditText) findViewById(R.id.alarm_name);
        mAlarmDesc = (EditText) findViewById(R.id.alarm_desc);
        // Keeps the description field's key listener, so focusChangedListener can restore editing
        // to either field after removing it on blur.
        mETKeyListener = mAlarmDesc.getKeyListener();
    }

    public void initListeners() {
        toggleForGMT.setOnClickListener(toggleClickListner);
        toggleForSecret.setOnClickListener(toggleClickListner);
        toggleForRepeat.setOnClickListener(toggleClickListner);
        mSocialAlarmType.setOnClickListener(alarmTypeClickListener);
        mJustmeAlarmType.setOnClickListener(alarmTypeClickListener);
        mCancelImage.setOnClickListener(titleOptionsClickListener);
        mNextText.setOnClickListener(titleOptionsClickListener);
        mAlarmDesc.setOnFocusChangeListener(focusChangedListener);
        mAlarmName.setOnFocusChangeListener(focusChangedListener);
        mNumberPickerMonth.setOnValueChangedListener(onValueChangedListenerMonth);
        mNumberPickerDate.setOnValueChangedListener(onValueChangedListenerDate);
        mNumberPickerHour.setOnValueChangedListener(onValueChangedListenerHour);
        mNumberPickerMinute.setOnValueChangedListener(onValueChangedListenerMinute);
        mNumberPickerAM.setOnValueChangedListener(onValueChangedListenerAm);
        ImageView imageViewTutorial = (ImageView) findViewById(R.id.imageview_tutorial);
        imageViewTutorial.setVisibility(View.VISIBLE);
        imageViewTutorial.setOnClickListener(mTutorialListener);
    }

    //listener for openning tutorial
    private View.OnClickListener mTutorialListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTutorialDialog("create_ralberex");
        }
    };
    //change listener for minute picker
    private NumberPicker.OnValueChangeListener onValueChangedListenerMinute = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // A picker with more than 12 positions (max above 11) lists every minute, so its value
            // is the minute itself. A shorter picker is the social list, and its value is an index
            // into SPL_MINUTES that is parsed to the minute.
            if (picker.getMaxValue() > 11) {
                mCalenderMinute = newVal;
            } else {
                mCalenderMinute = Integer.valueOf(SPL_MINUTES[newVal]);
            }
        }
    };
    //change listener for hour picker
    private NumberPicker.OnValueChangeListener onValueChangedListenerHour = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderHour = newVal;
            // In 24-hour mode the AM/PM picker is hidden, so AM/PM is derived from the hour: 9
            // gives 0 and 14 gives 1. This keeps mCalenderAm right for onResume, which converts
            // the hour when the device switches to 12-hour display.
            if (!mNumberPickerAM.isShown()) {
                if (mCalenderHour < 12) {
                    mCalenderAm = 0;
                } else {
                    mCalenderAm = 1;
                }
            }
            // In 12-hour mode this only reapplies the stored AM/PM to the picker.
            mNumberPickerAM.setValue(mCalenderAm);
        }
    };
    //change listener for am/pm picker
    private NumberPicker.OnValueChangeListener onValueChangedListenerAm = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderAm = newVal;
        }
    };
    //change listeners for date picker
    private NumberPicker.OnValueChangeListener onValueChangedListenerDate = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderDate = newVal;
            // The weekday label depends on the whole date, so it is recomputed on each change.
            setDayToTextView();
        }
    };
    //change listener for month picker
    private NumberPicker.OnValueChangeListener onValueChangedListenerMonth = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderMonth = newVal;
            // Rebuilds the date picker for the new month, passing the kept date, before the label
            // is recomputed from the pickers.
            initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
            setDayToTextView();
        }
    };
    //listener for creation alarm type clicks
    private View.OnClickListener alarmTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.social_type_alarm:
                    createSocial();
                    break;
                case R.id.justme_type_alarm:
                    createJustme();
                    break;
                default:
                    break;
            }
        }
    };
    //listener for title bar cancel and next clicks
    private View.OnClickListener titleOptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.crossimageLeft:
                    finish();
                    // The closing animation is applied after finish, in the same order
                    // onBackPressed uses.
                    animationStyle(3);
                    break;
                case R.id.alarm_duration:
                    // Next does not navigate directly; checkTime first validates the time and
                    // checks for a clash.
                    checkTime();
                    break;
                default:
                    break;
            }
        }
    };
    //create type social clicking handling
    public void createSocial() {
        // isSocial must be set before the pickers are rebuilt below, because the hour rollover
        // rule reads it.
        alarmType = "social";
        isSocial = true;
        mMandatoryStar.setVisibility(View.VISIBLE);
        // Special takes precedence over recurrence. With both preferences "yes", the time-zone and
        // repeat rows both show; with only recurrence, only the repeat row shows.
        if (isSpecial.equalsIgnoreCase("yes")) {
            mTimeZoneLayout.setVisibility(View.VISIBLE);
            mTimeZoneLineView.setVisibility(View.VISIBLE);
            repeatAlarmOptionLayout.setVisibility(View.VISIBLE);
            viewSeparator.setVisibility(View.VISIBLE);
        } else if (isRecurence.equalsIgnoreCase("yes")) {
            mTimeZoneLayout.setVisibility(View.GONE);
            mTimeZoneLineView.setVisibility(View.GONE);
            repeatAlarmOptionLayout.setVisibility(View.VISIBLE);
            viewSeparator.setVisibility(View.VISIBLE);
        } else {
            repeatAlarmOptionLayout.setVisibility(View.GONE);
            viewSeparator.setVisibility(View.GONE);
            mTimeZoneLayout.setVisibility(View.GONE);
            mTimeZoneLineView.setVisibility(View.GONE);
        }
        // Rebuilds the minute picker with the social list from mCalenderMinute. The hour picker is
        // rebuilt next, and its advance at minutes above 55 applies only to social alarms.
        initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
        if (DateFormat.is24HourFormat(this)) {
            init24HourPicker();
        } else {
            initHourPicker(isSocial, mNumberPickerHour, mCalenderHour, mCalenderMinute);
        }
        if (isSpecial.equalsIgnoreCase("yes")) {
            alarmtypeImage.setImageResource(R.drawable.special_alarm_ring_new);
        } else {
            alarmtypeImage.setImageResource(R.drawable.social_alarm_ring_new);
        }
        mJustmeAlarmType.setSelected(false);
        mSocialAlarmType.setSelected(true);
    }
    //create type justme clicking handling
    public void createJustme() {
        // Solo alarms always show the repeat row and never the time-zone row. The name star is
        // hidden because validateAlarm does not require a name for "solo".
        repeatAlarmOptionLayout.setVisibility(View.VISIBLE);
        viewSeparator.setVisibility(View.VISIBLE);
        alarmType = "solo";
        isSocial = false;
        mMandatoryStar.setVisibility(View.GONE);
        mTimeZoneLayout.setVisibility(View.GONE);
        mTimeZoneLineView.setVisibility(View.GONE);
        // Solo uses the full minute picker, so the hour advances only when mCalenderMinute is
        // above 59. That happens when creation starts at minute 59 and the initial +1 gives 60.
        initializeMinutePicker(mNumberPickerMinute, mCalenderMinute);
        if (DateFormat.is24HourFormat(this)) {
            init24HourPicker();
        } else {
            initHourPicker(isSocial, mNumberPickerHour, mCalenderHour, mCalenderMinute);
        }
        alarmtypeImage.setImageResource(R.drawable.solo_alarm_ring_new);
        mJustmeAlarmType.setSelected(true);
        mSocialAlarmType.setSelected(false);
    }
    //listeners for toggle button click
    private View.OnClickListener toggleClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toggleForSecret:
                    // Each toggle flips its selected state and the string that
                    // navigateToNextScreen stores.
                    if (toggleForSecret.isSelected()) {
                        toggleForSecret.setSelected(false);
                        privacyType = "public";
                    } else {
                        toggleForSecret.setSelected(true);
                        privacyType = "secret";
                    }
                    break;
                case R.id.toggleForGMTLock:
                    if (toggleForGMT.isSelected()) {
                        toggleForGMT.setSelected(false);
                        gmtType = "gmt";
                    } else {
                        toggleForGMT.setSelected(true);
                        gmtType = "lock";
                    }
                    break;

                case R.id.toggleForRepeat:
                    // The repeat dialog needs a valid start timestamp. When checkValidAlarm
                    // rejects the current-year time, the time dialog opens instead, and
                    // isToggleClick makes its "keep it" button reopen this dialog with next year's
                    // timestamp.
                    if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(getUnixTimeStamp(currentYear)))) {
                        Long unixTimeStamp = getUnixTimeStamp(currentYear);
                        // Passes the current repeatType and repeatDays so the dialog can show the
                        // earlier choice; the result comes back through dialogActionCallback.
                        repeatFilterDialogue.showDialog(context, R.layout.alarm_repeat_filter_preview, repeatType, repeatDays, unixTimeStamp + "", isSocial, true, dialogActionCallback);
                    } else {
                        isToggleClick = true;
                        timeValidationQuickAction.show();
                    }
                default:
                    break;
            }
        }
    };

    private RepeatDialogActionCallback dialogActionCallback = new RepeatDialogActionCallback() {
        @Override
        public void positiveOnClick(String type, ArrayList<String> days) {
            repeatType = type;
            // Takes the dialog's list itself as the new repeatDays rather than a copy.
            repeatDays = days;
            // The toggle shows as on for any choice except empty or "just once". A "just once"
            // choice is still kept in repeatType and stored as the frequency.
            if (repeatType.length() > 0 && !repeatType.equalsIgnoreCase("just once")) {
                toggleForRepeat.setSelected(true);
            } else {
                toggleForRepeat.setSelected(false);
            }

            LogUtils.infoMsg("repeat text : " + type + "  weeks : " + days.toString());
        }

        @Override
        public void negativeOnClick() {
            // Cancelling clears the choice, so navigateToNextScreen falls back to "just once".
            repeatType = "";
            repeatDays.clear();
            toggleForRepeat.setSelected(false);
        }
    };


    private void initObjects() {
        // Pickers start from the current time, with isSocial still at its default of true.
        initPickersForAlarmCreate(new Date(System.currentTimeMillis()), isSocial);
    }

    private void initPickersForAlarmCreate(Date date, boolean social) {
        Calendar c;
        c = Calendar.getInstance();
        c.setTime(date);
        initPickers(c, social);
    }
    //initialize the date, month, minute, hour and am/pm pickers with given date `c`
    private void initPickers(Calendar c, boolean social) {
        mCalenderMonth = c.get(Calendar.MONTH);
        if (!isUpdate) {
            // New alarms start one minute ahead: at 10:42 the minute becomes 43. At 10:59
            // mCalenderMinute becomes 60, and the hour pickers then advance the hour because 60 is
            // above 59.
            mCalenderMinute = c.get(Calendar.MINUTE) + 1;
        } else {
            mCalenderMinute = c.get(Calendar.MINUTE);
        }
        mCalenderDate = c.get(Calendar.DATE);
        mCalenderAm = c.get(Calendar.AM_PM);
        initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
        initializeMonthPicker(mNumberPickerMonth, mCalenderMonth, mNumberPickerDate);
        if (social) {
            initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
        } else {
            initializeMinutePicker(mNumberPickerMinute, mCalenderMinute);
        }
        // The hour is read in the matching form: Calendar.HOUR_OF_DAY (0-23) for 24-hour display,
        // Calendar.HOUR (0-11) otherwise.
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            mCalenderHour = c.get(Calendar.HOUR_OF_DAY);
            init24HourPicker();
        } else {
            mCalenderHour = c.get(Calendar.HOUR);
            initHourPicker(social, mNumberPickerHour, mCalenderHour, mCalenderMinute);
            // When the social rollover moves 11 to 12, the shown AM/PM flips too: 11:57 PM shows
            // 12 AM, and 11:57 AM shows 12 PM. Only the picker changes; mCalenderAm keeps the
            // time's own AM/PM.
            if (mCalenderHour == 11 && social) {
                if (mCalenderAm == 1 && mCalenderMinute > 55) {
                    initializeAmPicker(mNumberPickerAM, 0);
                } else if (mCalenderAm == 0 && mCalenderMinute > 55) {
                    initializeAmPicker(mNumberPickerAM, 1);
                } else {
                    initializeAmPicker(mNumberPickerAM, mCalenderAm);
                }
            } else {
                initializeAmPicker(mNumberPickerAM, mCalenderAm);
            }
        }
    }
    //initialize hour picker and hide am/pm for 24 hour time
    private void init24HourPicker() {
        mNumberPickerAM.setVisibility(View.GONE);
        // Social alarms show the next hour once the minute is above 55, as in 14:57 showing hour
        // 15. Any alarm does so at minute 60, the value the one-minute-ahead start gives at minute
        // 59.
        if (mCalenderMinute > 55 && isSocial) {
            initializeHourPickerFor24(mNumberPickerHour, mCalenderHour + 1);
        } else if (mCalenderMinute > 59) {
            initializeHourPickerFor24(mNumberPickerHour, mCalenderHour + 1);
        } else {
            initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
        }
        // Recorded so onResume knows the hour is in 24-hour form.
        isFrom24 = true;
        isFrom12 = false;
    }
    //initialize hour picker for create type
    private void initHourPicker(boolean social, NumberPicker p, int hour, int c_min) {
        // The 12-hour form of the same rule: social with c_min 58 and hour 4 shows 5, while solo
        // advances only when c_min is above 59.
        if (social) {
            if (c_min > 55) {
                initializeHourPicker(p, hour + 1);
            } else {
                initializeHourPicker(p, hour);
            }
        } else {
            if (c_min > 59) {
                initializeHourPicker(p, hour + 1);
            } else {
                initializeHourPicker(p, hour);
            }
        }
        isFrom24 = false;
        isFrom12 = true;
    }
    //build time validation dialogue
    public void timeValidationQuickAction() {
        // The layout is inflated without a parent and wrapped by getQuickActionDialog. The buttons
        // are then looked up on the dialog.
        View popupLayoutForTimeValidation = getLayoutInflater().inflate(R.layout.popup_picker_time_alert, null);
        timeValidationQuickAction = getQuickActionDialog(popupLayoutForTimeValidation);
        final TextView changeTime = (TextView) timeValidationQuickAction.findViewById(R.id.changetime);
        final TextView keepIt = (TextView) timeValidationQuickAction.findViewById(R.id.keepit);
        final TextView cancel = (TextView) timeValidationQuickAction.findViewById(R.id.alert_cancel);
        // All three buttons share onClickTimeValidation, which tells them apart by id.
        changeTime.setOnClickListener(onClickTimeValidation);
        keepIt.setOnClickListener(onClickTimeValidation);
        cancel.setOnClickListener(onClickTimeValidation);
    }
    //listeners for time validation dialogue
    private boolean isForNextYear = false;
    private View.OnClickListener onClickTimeValidation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.alert_cancel:
                    // Cancel and change time both just close the dialog, leaving the pickers for
                    // the user to adjust.
                    isToggleClick = false;
                    timeValidationQuickAction.dismiss();
                    break;
                case R.id.changetime:
                    isToggleClick = false;
                    timeValidationQuickAction.dismiss();
                    break;
                case R.id.keepit:
                    // Accepting moves the alarm to next year. currentYear stays raised, so later
                    // timestamps, date strings and the weekday label use it, and each further
                    // press raises it again.
                    isForNextYear = true;
                    timeValidationQuickAction.dismiss();
                    currentYear = currentYear + 1;
                    long unixTimeStamp = getUnixTimeStamp(currentYear);
                    // Reopens the repeat dialog when the prompt came from the repeat toggle.
                    // Otherwise it continues the next-button path with the clash check.
                    if (isToggleClick) {
                        repeatFilterDialogue.showDialog(context, R.layout.alarm_repeat_filter_preview, repeatType, repeatDays, unixTimeStamp + "", isSocial, true, dialogActionCallback);
                    } else {
                        checkRalberexStatus(unixTimeStamp);
                    }
                    isToggleClick = false;
                    break;
                default:
                    break;
            }
        }
    };

    private void checkTime() {
        // The timestamp is built from the pickers for currentYear. When checkValidAlarm accepts
        // it, the local clash check runs; otherwise the user is asked whether to keep the time for
        // next year.
        if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(getUnixTimeStamp(currentYear)))) {
            long unixTimeStamp = getUnixTimeStamp(currentYear);
            checkRalberexStatus(unixTimeStamp);
        } else {
            timeValidationQuickAction.show();
        }
    }
    //validate and navigate to the next info registration screen
    private void navigateToNextScreen(long unixTimeStamp) {
        if (validateAlarm()) {
            // ralberexAlarm can be null when the starting intent had extras without an "alarm"
            // entry.
            if (ralberexAlarm == null) {
                ralberexAlarm = new RalberexAlarm();
            }
            String name = mAlarmName.getText().toString().trim();
            // Solo alarms may be unnamed and get a default name string; social names are already
            // required by validateAlarm.
            if (name.length() == 0 && alarmType.equalsIgnoreCase("solo")) {
                name = getString(R.string.tab_cuckuus);
            }
            ralberexAlarm.setName(name);
            ralberexAlarm.setDescription(mAlarmDesc.getText().toString().trim());
            ralberexAlarm.setTimeZone(gmtType);
            ralberexAlarm.setPrivacy(privacyType);
            ralberexAlarm.setCategory(alarmType);
            ralberexAlarm.setAlarmDate(unixTimeStamp + "");
            if (repeatType.length() > 0) {
                ralberexAlarm.setFrequency(repeatType);
                // Joins the repeat days with commas and no trailing comma: days a, b, c become
                // "a,b,c", and an empty list gives an empty string.
                StringBuilder buddies = new StringBuilder();
                for (int i = 0; i < repeatDays.size(); i++) {
                    buddies.append(repeatDays.get(i));
                    if (i != repeatDays.size() - 1)
                        buddies.append(",");
                }
                ralberexAlarm.setSelectedDays(buddies.toString());
            } else {
                ralberexAlarm.setFrequency("just once");
            }
            // For a time-zone locked alarm, the picked wall-clock time is also stored as a plain
            // date string. The year follows the same rule as checkTime: this year if that time is
            // valid, otherwise next year.
            if (gmtType.equalsIgnoreCase("lock")) {
                String actualDate = "";
                if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(getUnixTimeStamp(currentYear)))) {
                    actualDate = getSelectedDate(currentYear);
                } else {
                    actualDate = getSelectedDate(currentYear + 1);
                }
                SimpleDateFormat formatter;
                // The pattern must match the year-day-month hour:minute layout of getSelectedDate,
                // with the AM/PM marker only in 12-hour mode.
                if (!DateFormat.is24HourFormat(this)) {
                    formatter = new SimpleDateFormat("yyyy-dd-MMM hh:mm a");
                } else {
                    formatter = new SimpleDateFormat("yyyy-dd-MMM HH:mm");
                }
                try {
                    Date d = formatter.parse(actualDate);
                    SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Reformats to year-month-day with a 24-hour clock and adds zero seconds. For
                    // example, picker values day 5 at 3:07 PM give a day part of 05 and a time
                    // part of 15:07:00.
                    actualDate = inSdf.format(d) + ":00";
                    ralberexAlarm.setActualDate(actualDate);
                    LogUtils.infoMsg("long time info actual date : " + (d.getTime() + (d.getTimezoneOffset() * 1000)));
                    LogUtils.infoMsg("long time info unix date : " + unixTimeStamp + "000");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            if (isUpdate) {
                Intent mIntent = new Intent(CreateAlarmTypeActivity.this, CreatAlarmFinalActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("ralberexAlarm", ralberexAlarm);
                mIntent.putExtras(mBundle);
                // setFlags replaces what addFlags set, leaving only
                // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings a running final screen forward
                // instead of starting another.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mIntent);
                overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
            } else {
                // Before the content screen opens, camera permission is checked. When it is
                // missing, camera and both storage permissions are requested, and
                // onRequestPermissionsResult continues the navigation.
                if (!UtilsMethods.hasPermission(this, Constants.CAMERA_PERMISSION)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
                } else {
                    Intent intent = new Intent(CreateAlarmTypeActivity.this, CreatAlarmContentActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("ralberexAlarm", ralberexAlarm);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == Constants.CAMERA_PERMISSION) {
            // Listed in the same order as the request, so grantResults[i] matches
            // permissionArray[i].
            String[] permissionArray = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            for (int i = 0; i < grantResults.length; i++) {
                // Stops at the first denied permission without navigating. When Android reports
                // that no rationale should be shown, as after a permanent denial, the rationale
                // dialog is shown.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
            // Reached when every result is granted, and also when grantResults is empty, since the
            // loop then does not run.
            Intent intent = new Intent(CreateAlarmTypeActivity.this, CreatAlarmContentActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("ralberexAlarm", ralberexAlarm);
            intent.putExtras(mBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_push_right_out,
                    R.anim.anim_push_right_in);
        }
    }

    private long getUnixTimeStamp(int year) {
        long unixTimeStamp = 0;
        // The converter must match the string shape from getSelectedDate, whose 24-hour strings
        // have no AM/PM part.
        if (DateFormat.is24HourFormat(this)) {
            unixTimeStamp = RalberexAlarmUtils.convertDateToTimeStamp24(getSelectedDate(year));
        } else {
            unixTimeStamp = RalberexAlarmUtils.convertDateToTimeStamp(getSelectedDate(year));
        }
        LogUtils.infoMsg("date normal  : " + unixTimeStamp);
        return unixTimeStamp;
    }

    //validate alarm name
    public boolean validateAlarm() {
        boolean alarmdata = true;
        String name = mAlarmName.getText().toString().trim();
        // A name is required for every type except "solo", and a name of only spaces counts as
        // empty after trim.
        if (TextUtils.isEmpty(name) && !alarmType.equalsIgnoreCase("solo")) {
            showInfoAlert(getString(R.string.validation_alarm_name), 0, RalberexConstants.OK, null);
            alarmdata = false;
        }
        return alarmdata;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timed event in case the screen is destroyed while it is still running.
        FlurryAgent.endTimedEvent("Create_Ralberex_Step_One");
        LogUtils.infoMsg("create on destroy");
    }

    private void checkRalberexStatus(final long unixTimeStamp) {
        // Looks in the local Alarm table for an accepted alarm whose nextAlarmDate equals the new
        // timestamp exactly.
        String query = "select * from Alarm where nextAlarmDate ='" + unixTimeStamp + "' and status = 'accepted'";
        dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> result, byte taskId) {
                // Navigation goes ahead only on a null result. A non-null result, empty or not,
                // runs only the loop below.
                if (result != null) {
                    // Each matching row is rebuilt as a RalberexAlarm and its users are loaded
                    // from AlarmUser. The presence alert is shown from the inner callback, so it
                    // appears once per matching row.
                    for (int j = 0; j < result.size(); j++) {
                        HashMap<String, String> data = result.get(j);
                        int id = Integer.parseInt(data.get("id"));
                        String alarmId = data.get("alarmId");
                        String name = data.get("alarmname");
                        String des = data.get("description");
                        String doodleId = data.get("doodleid");
                        String ringToneId = data.get("ringtoneid");
                        String category = data.get("category");
                        String alarmDate = data.get("alarmDate");
                        String nextAlarmDate = data.get("nextAlarmDate");
                        String frequency = data.get("frequeny");
                        String snodeInterval = data.get("snoozeinterval");
                        String noofpeople = data.get("noOfPeople");
                        String noofPeopleJoined = data.get("noOfPeopleJoined");
                        String privacy = data.get("privacy");
                        String alarmImagePath = data.get("url");
                        String thumbnialPath = data.get("thumbnialPath");
                        String status = data.get("status");
                        String createdBy = data.get("createdBy");
                        String isRandom = data.get("isSurprise");
                        String contentType = data.get("contenttype");
                        String contentText = data.get("contenttext");

                        String alarmContentId = data.get("alarm_content_id");
                        String surpriseName = data
                                .get("surprisename");
                        String surpriseDesc = data
                                .get("surprisedesc");
                        String videoPath = data
                                .get("videoPath");
                        String timeZone = data
                                .get("timezone");
                        String actual = data.get("actualdate");
                        final RalberexAlarm mAlarm = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, des, alarmDate, nextAlarmDate, frequency, snodeInterval, noofpeople,
                                noofPeopleJoined, privacy, alarmImagePath, thumbnialPath, status, createdBy, id,
                                contentType, contentText, isRandom, surpriseName, surpriseDesc, videoPath, timeZone, actual);
                        String selectedDays = data.get("selectedDays");
                        mAlarm.setSelectedDays(selectedDays);
                        mAlarm.setAlarmContentId(alarmContentId);
                        // The second query is keyed on this row's alarmId and fills the alarm's
                        // user list.
                        String query = "select * from AlarmUser where alarmId ='" + alarmId + "'";
                        dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> result, byte taskId) {
                                if (result != null) {
                                    ArrayList<RalberexUser> groupUsersList = new ArrayList<RalberexUser>();
                                    for (int i = 0; i < result.size(); i++) {
                                        RalberexUser contact = new RalberexUser();
                                        contact.setUserName(result.get(i).get("userName"));
                                        contact.setId(result.get(i).get("userId"));
                                        contact.setIsCreator(result.get(i).get("isCreator"));
                                        contact.setImageThumbPath(result.get(i).get("imagePath"));
                                        contact.setIsShyBird(result.get(i).get("isShyBird"));
                                        contact.setGender(result.get(i).get("gender"));
                                        contact.setStatus(result.get(i).get("status"));
                                        contact.setNotificationStatus(result.get(i).get("notifications"));
                                        contact.setSpecialProfile(result.get(i).get("specialprofile"));
                                        groupUsersList.add(contact);
                                    }
                                    mAlarm.setGroupUsersList(groupUsersList);
                                }
                                // Shown even when the user query returns null.
                                showInfoAlert(getString(R.string.validation_ralberex_presence), 0, RalberexConstants.OK, null);
                            }
                        });
                    }
                } else {
                    navigateToNextScreen(unixTimeStamp);
                }
            }
        });
    }
    //get selected date string from the pickers
    private String getSelectedDate(int year) {
        // Builds "year-day-month hour:minute" from the pickers' current values, not the mCalender
        // fields, and appends the AMPM entry in 12-hour mode. The month value indexes getMonths;
        // the minute value indexes SPL_MINUTES for social alarms or minute() for solo ones. Day
        // and hour are written without padding, so day 5 appears as 5.
        String month[] = RalberexAlarmUtils.getMonths();
        String date;
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            if (isSocial) {
                date = year + "-" + mNumberPickerDate.getValue() + "-" +
                        month[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":" +
                        SPL_MINUTES[mNumberPickerMinute.getValue()];
            } else {
                date = year + "-" + mNumberPickerDate.getValue() + "-" +
                        month[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":" +
                        minute()[mNumberPickerMinute.getValue()];
            }
        } else {
            if (isSocial) {
                date = year + "-" + mNumberPickerDate.getValue() + "-" +
                        month[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":" +
                        SPL_MINUTES[mNumberPickerMinute.getValue()] + " " + AMPM[mNumberPickerAM.getValue()];
            } else {
                date = year + "-" + mNumberPickerDate.getValue() + "-" +
                        month[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":" +
                        minute()[mNumberPickerMinute.getValue()] + " " + AMPM[mNumberPickerAM.getValue()];
            }
        }
        LogUtils.infoMsg("selected Date : " + date);
        return date;
    }
    //set day to text view
    private void setDayToTextView() {
        Calendar c = Calendar.getInstance();
        // Takes the picked date in currentYear. If that moment has passed, the label uses the next
        // year, matching the "keep it" choice the time dialog offers.
        c.setTimeInMillis(RalberexAlarmUtils.getTsWithoutTimeZone(getSelectedDate(currentYear), this));
        Calendar currentCal = Calendar.getInstance();

        if (c.getTime().before(currentCal.getTime())) {
            c.setTimeInMillis(RalberexAlarmUtils.getTsWithoutTimeZone(getSelectedDate(currentYear + 1), this));
        } else {
            c.setTimeInMillis(RalberexAlarmUtils.getTsWithoutTimeZone(getSelectedDate(currentYear), this));
        }
        // The year is appended only when the shown date falls in a later calendar year than today,
        // such as a past day and month rolled into next year.
        if (c.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) {
            mDayText.setText((RalberexAlarmUtils.getDayofTheWeek()[c.get(Calendar.DAY_OF_WEEK)].toUpperCase()) + ", " + c.get(Calendar.YEAR));
        } else {
            mDayText.setText(RalberexAlarmUtils.getDayofTheWeek()[c.get(Calendar.DAY_OF_WEEK)].toUpperCase());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation runs after the default back handling has finished the screen.
        animationStyle(3);
    }

    private void editTextRequstFocus(EditText editText) {
        editText.requestFocus();
        // Puts the cursor after the existing text.
        editText.setSelection(editText.getText().toString().length());
        // Used to open the keypad
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT, which asks for the keyboard without forcing
        // it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 1);
    }

    //focus change listener for name and desc views
    private View.OnFocusChangeListener focusChangedListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The listener is registered only on mAlarmName and mAlarmDesc, so the cast holds.
            EditText et = (EditText) v;
            // A focused field becomes multi-line and editable, using the key listener saved from
            // mAlarmDesc. An unfocused field becomes single-line, is made read-only by removing
            // its key listener, and is ellipsized at the end.
            if (hasFocus) {
                if (mNameDescScrollLayout != null) {
                    // Scrolls the name and description container by its own bottom position when
                    // either field gains focus.
                    mNameDescScrollLayout.scrollTo(0, mNameDescScrollLayout.getBottom());
                }
                et.setSelection(et.getText().toString().length());
                et.setSingleLine(false);
                et.setKeyListener(mETKeyListener);
                if (et.getId() == R.id.alarm_desc_name) {
                    editTextRequstFocus(et);
                }
            } else {
                et.setSingleLine(true);
                et.setKeyListener(null);
                et.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle mBundle = intent.getExtras();
        // A relaunch carrying "ralberexAlarm" replaces the alarm being built and switches to
        // update mode, so the next press leads to the final screen. The pickers and text fields
        // are not refilled from it here.
        if (mBundle != null && mBundle.containsKey("ralberexAlarm")) {
            ralberexAlarm = (RalberexAlarm) mBundle.getSerializable("ralberexAlarm");
            isUpdate = true;
        }
    }
}

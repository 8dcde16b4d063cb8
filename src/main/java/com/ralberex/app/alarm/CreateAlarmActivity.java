/*
 * Drives the screen for creating or editing an alarm. It reads an optional alarm and an update
 * flag from the launching intent. It fills five number pickers (month, date, hour, minute, AM/PM),
 * mirrors their values in the mCalender* fields, and switches the form between solo, social, group
 * and surprise modes. Choice dialogs are built ahead of use and shown from click listeners, and
 * their picks land in shared fields such as alarmType, contentType, mediaType, videoPath, url and
 * privacyType. Content picked in other activities returns through onActivityResult or onNewIntent
 * and updates the same fields and the thumbnail area. On save, the pickers become a date string
 * and a Unix timestamp for the current or next year, which is validated, routed through the dialog
 * for the alarm type and handed to createAlarms; handleAlarmResponse closes the screen on success.
 */
package com.ralberex.app.alarm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.KeyListener;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import bolts.AppLinks;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.app.video.VideoPreviewActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.Social.Facebook;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Doodle;
import com.ralberex.model.pojo.Ringtone;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.RepeatDialogActionCallback;
import com.ralberex.utils.RepeatFilterDialogue;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SingleMediaScanner;
import com.ralberex.utils.UtilsMethods;
import com.ralberex.utils.camera.CustomGallery;
import com.ralberex.utils.videoutils.Utility;
import com.ralberex.utils.xmpp.XMPPConnectionBinder;
import com.ralberex.utils.xmpp.XMPPConnectionListener;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity for one alarm form. The lint suppression covers the SimpleDateFormat objects built in
 * createAlarms from pattern strings with no Locale.
 */
@SuppressLint("SimpleDateFormat")
public class CreateAlarmActivity extends AlarmBaseActivity implements
		OnClickListener, OnTouchListener {

	public TextView mAlarmName, mAlarmDesc;
	private RelativeLayout mSave = null;
	private ProgressBar mProgressBar = null;
	public EditText mAlarmDescEd, mAlarmNameEd;
	private LinearLayout mTimeZoneLayout, pickerrootlayout;
	private TextView mTvForNext, mAlarmType, mSocialAlarmType, mTitleText;
	private TextView mChatType, mTimeZoneType;
	public TextView mContentText;
	private TextView mDayText;
	public EditText mContentEditText;
	private ImageView mAlarmTypeImage;
	private LinearLayout mShareLayout, mAlarmTypeLayout, mChatMediaLayout;
	private TextView mPrivacyType;
	private ImageView mPrivacyImage, mEditPlayIcon;
	private LinearLayout mPrivacyLayout = null;
	private NetworkImageView mEditThumbnailFromUrl;
	private RelativeLayout mEditContentLayout, mNameLayout;
	private LinearLayout mEditContentLinearLayout;
	private RelativeLayout mTimePickerLayout;
	private NumberPicker mNumberPickerAM, mNumberPickerDate, mNumberPickerHour,
			mNumberPickerMinute, mNumberPickerMonth;
	private ImageView mEditThumbnail;
	private ImageView mEditCrossImage;
	private TextView mEditConetntText;
	/**
	 * True when the intent asks to edit an existing alarm. It decides between picker setup from
	 * the alarm's next date and from the current time, and whether the type row stays clickable.
	 */
	private boolean isUpdate = false;
	private Dialog shareQuickAction = null, toleranceQuickAction = null,
			frequencyQuickAction = null, mediaQuickAction = null,
			insertLinkQuickAction = null, timeValidationQuickAction = null;
	private TextView googlePlus = null;
	private RalberexAlarm ralberexAlarm;
	/**
	 * alarmType holds one of "solo", "social", "group" or "surprise", and every mode switch and
	 * save branch is keyed on it. isSpecial holds the "special" preference, and only "yes" shows
	 * the time zone row.
	 */
	private String inviteBuddies = "", isSpecial, alarmType = "solo";
	private ScrollView mNameDescScrollLayout;
	private RelativeLayout mContentTextLayout = null, rootLayout;
	/**
	 * Selects the special-minute picker and the hour roll-over past minute 55. getSelectedDate
	 * also reads it to pick SPL_MINUTES rather than minute().
	 */
	private boolean isSocial = true;
	private FrameLayout mDummyLayout;
	/**
	 * Key listener taken from the description field in initViews. focusChangedListener puts it
	 * back on focus and sets null on blur, so an unfocused field takes no typing.
	 */
	private KeyListener mETKeyListener = null;
	protected Resources resources = null;
	private Context mActivity;
	/**
	 * Set once a link has been submitted from the link dialog. ondismissListener reads it to
	 * decide whether to reset the link field.
	 */
	private boolean isInserted = false;
	/**
	 * Replaced in onCreate by the utility's AM/PM labels. getSelectedDate indexes it with the
	 * AM/PM picker value.
	 */
	private String[] AMPM = new String[10];
	private Ringtone ringtone;
	private Doodle doodle;
	/**
	 * Working copies of the picker values. The value listeners update them, and they are used to
	 * rebuild the pickers when the mode or the 12/24-hour setting changes.
	 */
	private int currentYear, mCalenderAm, mCalenderMinute, mCalenderHour,
			mCalenderDate, mCalenderMonth;
	/**
	 * Kind of content last returned ("video", "picture" or "urlVideo"). It is passed as "type"
	 * when the edit area opens ContentPreview.
	 */
	private String selectedContentType = "";
	/**
	 * Caption text for the selected content. It is seeded from the edited alarm and overwritten by
	 * each content result, then sent as contentText on save.
	 */
	private String intoduceContentText = "";
	/**
	 * True while an edited alarm still shows its stored picture or video. The thumbnail then comes
	 * from the network view; onNewIntent clears it when a different file path arrives.
	 */
	private boolean isContentUpdate = false;
	/**
	 * Number of invited buddies returned by the invite screen under "badge_count". Both analytics
	 * events report it.
	 */
	private int budy_count = 0;
	private RepeatFilterDialogue repeatFilterDialogue;

	private ImageView toggleForRepeat;
	private String picturePath = "";

	private TextView insertHere;
	/**
	 * Bitmap of the picked picture, set only by setContentImage. createAlarms sends it as the
	 * thumbnail for picture content.
	 */
	private Bitmap selectedBitmap;
	/**
	 * inviteType comes from the invite screen. privacyType toggles between "public" and "secret".
	 * gmtType is "gmt" or "lock", and "lock" makes createAlarms compute an actualDate.
	 */
	private String inviteType = "", privacyType = "public", gmtType = "gmt";
	private EditText insertlink;
	protected RelativeLayout mdescLayout = null;
	/**
	 * Record which format the hour picker was last built in, so onResume knows whether
	 * mCalenderHour is a 12-hour or 24-hour value when the system setting has changed.
	 */
	private boolean isFrom24 = false, isFrom12 = false;
	private String videoPath = "";
	/**
	 * Timestamp saved by validateRalberex before it shows the frequency or tolerance dialog.
	 * frequencyClickListener passes it on to createAlarms.
	 */
	private long timeStamp;
	private String smsMessage = "";
	/**
	 * contentType is "just ring", "chat" or "content". When it is "content", mediaType tells
	 * "picture" from "video". createAlarms merges the two into the type it sends.
	 */
	private String contentType = "", mediaType = "";
	/**
	 * Video link from the link dialog, or the edited alarm's link. Non-empty means video content
	 * is sent as a link rather than as a file thumbnail.
	 */
	private String url = "";
	/**
	 * Set when a social save found no content and opened the media dialog. Choosing "just ring"
	 * then finishes the save at once.
	 */
	private boolean isContentPopUpNeeded = false;
	/**
	 * Id of the page event opened in onResume. onResume and onPause close it before a new one is
	 * opened.
	 */
	protected String mEventId = "";
	/**
	 * Lets the first onResume skip the picker rebuild, since onCreate has just built the pickers.
	 */
	private boolean isFirstTime = true;
	/**
	 * Tolerance in minutes as text ("0", "5" or "10"), set from the tolerance dialog.
	 */
	private String tolerance = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The resources and mActivity fields are set before any helper that reads them runs.
		super.onCreate(savedInstanceState);
		resources = getResources();
		mActivity = this;
		setAppTheme();
		setContentView(R.layout.fragment_create_alarm_new);
		launchVideoTutorial("is_alarm_completed");

		getBundleData();
		showActivity("newcuckuu");
		getAds("newcuckuu");

		// getSelectedDate indexes this array with the AM/PM picker value, so it must line up with
		// the values initializeAmPicker uses.
		AMPM = RalberexAlarmUtils.getAmPm();

		repeatFilterDialogue = new RepeatFilterDialogue();

		// Captured once here. Every later timestamp is built from this year or the one after it.
		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		mNumberPickerDate = (NumberPicker) findViewById(R.id.number_Picker_Date);
		mNumberPickerMonth = (NumberPicker) findViewById(R.id.number_Picker_Month);
		mNumberPickerHour = (NumberPicker) findViewById(R.id.number_Picker_Hour);
		mNumberPickerMinute = (NumberPicker) findViewById(R.id.number_Picker_Min);
		mNumberPickerAM = (NumberPicker) findViewById(R.id.number_Picker_Am);
		mTvForNext = (TextView) findViewById(R.id.alarm_duration);
		mTitleText = (TextView) findViewById(R.id.screen_title);
		mTitleText.setText(getString(R.string.new_ralberex));
		mTvForNext.setTextColor(resources.getColor(R.color.blue_color));
		mTvForNext.setText(getString(R.string.next));
		mSocialAlarmType = (TextView) findViewById(R.id.alarm_type);
		mSocialAlarmType.setSelected(true);
		// The pickers start from the current time. isSocial already reflects the category of any
		// alarm passed in, because getBundleData ran above, and it is true when no alarm was
		// given.
		initPickersForAlarmCreate(new Date(System.currentTimeMillis()), isSocial);

		toggleForRepeat = (ImageView) findViewById(R.id.toggleForRepeat);
		toggleForRepeat.setOnClickListener(toggleClickListner);
		// Next opens the content activity with no extras, so nothing of the form is passed along.
		mTvForNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateAlarmActivity.this,
						CreatAlarmContentActivity.class);
				startActivity(intent);
			}
		});
		isAppForeground(this);
	}
	
	/**
	 * Only logs the short class names of the base and top activity of the first running task.
	 * Nothing is returned, and it fails if the task list comes back empty.
	 */
	public void isAppForeground(Context context) {
	        List<ActivityManager.RunningTaskInfo>	taskInfo = ((ActivityManager) context
	            .getSystemService(Activity.ACTIVITY_SERVICE)).getRunningTasks(5);	    	
		LogUtils.infoMsg("base : "+taskInfo.get(0).baseActivity.getShortClassName()+" top : "+taskInfo.get(0).topActivity.getShortClassName());
	}

	/**
	 * Looks up the filter rows and the content preview area. createSolo, createSocial,
	 * createGroup, initListeners and onNewIntent dereference these fields, so this must run before
	 * them.
	 */
	private void initAlarmViews() {
		mAlarmTypeLayout = (LinearLayout) findViewById(R.id.alarmtypelayout);
		mPrivacyLayout = (LinearLayout) findViewById(R.id.privacylayout);
		mChatMediaLayout = (LinearLayout) findViewById(R.id.chatmedialayout);
		mShareLayout = (LinearLayout) findViewById(R.id.sharelayout);
		mAlarmType = (TextView) findViewById(R.id.alarmtypetext);
		mPrivacyType = (TextView) findViewById(R.id.privacytext);
		mChatType = (TextView) findViewById(R.id.chatmediatext);
		mAlarmTypeImage = (ImageView) findViewById(R.id.alarmtypeimage);
		mPrivacyImage = (ImageView) findViewById(R.id.privacyimage);
		mTimeZoneLayout = (LinearLayout) findViewById(R.id.timezonelayout);
		mTimeZoneType = (TextView) findViewById(R.id.timetext);

		mEditContentLayout = (RelativeLayout) findViewById(R.id.editcontentlayout);
		mEditContentLinearLayout = (LinearLayout) findViewById(R.id.editcontentlinearlayout);
		mEditConetntText = (TextView) findViewById(R.id.edit_content);
		mEditCrossImage = (ImageView) findViewById(R.id.edit_cross);
		mEditThumbnail = (ImageView) findViewById(R.id.thumbnailImage);
		mEditThumbnailFromUrl = (NetworkImageView) findViewById(R.id.editthumbnailImage);
		mEditPlayIcon = (ImageView) findViewById(R.id.playicon);
	}

	/**
	 * Looks up the form views and sizes the picker container. In update mode it copies the alarm's
	 * link, video path and thumbnail path into the content fields, so getBundleData must have run
	 * first.
	 */
	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.container);
		mTitleText = (TextView) findViewById(R.id.screen_title);
		mSave = (RelativeLayout) findViewById(R.id.hold_to_save);
		customShaderView = (RelativeLayout) findViewById(R.id.shader);
		mNameDescScrollLayout = (ScrollView) findViewById(R.id.desc_scroll_view);
		popUp = (RelativeLayout) findViewById(R.id.first);
		mProgressBar = (ProgressBar) findViewById(R.id.hold_save_progress_bar);
		mAlarmName = (TextView) findViewById(R.id.tv_alarm_name);
		mAlarmNameEd = (EditText) findViewById(R.id.alarm_name);
		mAlarmDescEd = (EditText) findViewById(R.id.alarm_desc_name);
		mAlarmDesc = (TextView) findViewById(R.id.tv_alarm_desc);
		mdescLayout = (RelativeLayout) findViewById(R.id.alarmdesclayout);
		mNameLayout = (RelativeLayout) findViewById(R.id.alarmnamelayout);
		mDummyLayout = (FrameLayout) findViewById(R.id.dummylayout);
		mTimePickerLayout = (RelativeLayout) findViewById(R.id.alarmPickerLayout);
		mNumberPickerDate = (NumberPicker) findViewById(R.id.number_Picker_Date);
		mNumberPickerMonth = (NumberPicker) findViewById(R.id.number_Picker_Month);
		mNumberPickerHour = (NumberPicker) findViewById(R.id.number_Picker_Hour);
		mNumberPickerMinute = (NumberPicker) findViewById(R.id.number_Picker_Min);
		mNumberPickerAM = (NumberPicker) findViewById(R.id.number_Picker_Am);
		pickerrootlayout = (LinearLayout) findViewById(R.id.pickertotallayout);
		Resources resources = getResources();
		// With immersive mode the picker row gets only side padding. Otherwise it also gets
		// numberpickerbottom padding above and below.
		if (hasImmersive(this)) {
			pickerrootlayout
					.setPadding((int) resources
							.getDimension(R.dimen.margin_10), 0, (int) resources
							.getDimension(R.dimen.margin_10), 0);
		} else {
			pickerrootlayout.setPadding((int) resources
					.getDimension(R.dimen.margin_10), (int) resources
					.getDimension(R.dimen.numberpickerbottom), (int) resources
					.getDimension(R.dimen.margin_10), (int) resources
					.getDimension(R.dimen.numberpickerbottom));
		}
		mDayText = (TextView) findViewById(R.id.daytext);
		// Calendar.DAY_OF_WEEK runs from 1 to 7, so the array from getDayofTheWeek is indexed from
		// 1 here and in setDayToTextView.
		mDayText.setText(RalberexAlarmUtils.getDayofTheWeek()[Calendar
				.getInstance().get(Calendar.DAY_OF_WEEK)].toUpperCase());
		if (!isUpdate) {
			mTitleText.setText(getString(R.string.create_new));
		} else {
			// Copying the stored content lets validateRalberex treat an edited social alarm as
			// already having content, and lets setEditContentOnEdit choose its thumbnail source
			// from url.
			url = ralberexAlarm.getUrl();
			videoPath = ralberexAlarm.getVideoPath();
			picturePath = ralberexAlarm.getThumbnailPath();
			mTitleText.setText(getString(R.string.update_ralberex));

		}

		mETKeyListener = mAlarmDescEd.getKeyListener(); // getting key listener
														// of editText

	}

	/**
	 * Reads the "alarm" and "update" extras and derives the content and social flags from the
	 * alarm. With no extras the defaults stay: create mode, social pickers, no alarm.
	 */
	private void getBundleData() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			ralberexAlarm = (RalberexAlarm) mBundle.getSerializable("alarm");
			isUpdate = mBundle.getBoolean("update");
			if (isUpdate) {
				// An update intent must carry the alarm, because its content type is read here
				// before the null check below.
				if (ralberexAlarm.getContentType().equalsIgnoreCase("video")
						|| ralberexAlarm.getContentType().equalsIgnoreCase(
								"picture")) {
					isContentUpdate = true;
				}
			}
			if(ralberexAlarm != null){
				intoduceContentText = ralberexAlarm.getContentText();
				// Only the category "social" (in any case) keeps the special minute picker. Any
				// other category switches to plain minutes.
				isSocial = ralberexAlarm.getCategory().equalsIgnoreCase("social");
			}
		}
		isSpecial = SharedPreferencesUtils.readString(context, "special", "no"); // special
																					// mode
																					// flag

	}

	/**
	 * Picks the picker source: the edited alarm's next date in update mode, otherwise the current
	 * time.
	 */
	private void initObjects(boolean isSocial) {
		if (isUpdate) {
			initPickersForAlarmUpdate();
		} else {
			initPickersForAlarmCreate(new Date(System.currentTimeMillis()),
					isSocial);
		}

	}

	private void initPickersForAlarmCreate(Date date, boolean isSocial) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		initPickers(calendar, isSocial);
	}

	/**
	 * Copies month, minute, date and AM/PM from the calendar into the mCalender* fields and builds
	 * each picker. For a new alarm the minute starts one past the current minute, so the default
	 * time lies ahead of now.
	 */
	private void initPickers(Calendar calender, boolean isSocial) {

		mCalenderMonth = calender.get(Calendar.MONTH);
		if (isUpdate) {
			mCalenderMinute = calender.get(Calendar.MINUTE);
		} else {
			mCalenderMinute = calender.get(Calendar.MINUTE) + 1;

		}

		mCalenderDate = calender.get(Calendar.DATE);
		mCalenderAm = calender.get(Calendar.AM_PM);

		initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate); // initlising
																				// date
																				// picker
		initializeMonthPicker(mNumberPickerMonth, mCalenderMonth,
				mNumberPickerDate);

		// initiliasing minute picker
		if (isSocial) {
			// Social pickers show the special minute steps; the others show every minute.
			initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
		} else {
			initializeMinutePicker(mNumberPickerMinute, mCalenderMinute);
		}

		if (DateFormat.is24HourFormat(getApplicationContext())) { // check if
																	// 24 hour
																	// format
			mCalenderHour = calender.get(Calendar.HOUR_OF_DAY);
			// In 24-hour format the AM/PM picker is hidden and the hour is taken from HOUR_OF_DAY.
			init24HourPicker();
		} else {
			mCalenderHour = calender.get(Calendar.HOUR);
			// In 12-hour format Calendar.HOUR gives 0 to 11, and initHourPicker may move it one
			// hour ahead for social alarms.
			initHourPicker(isSocial, mNumberPickerHour, mCalenderHour,
					mCalenderMinute);
			// Worked case: a new social alarm at 11:57 PM has hour 11, AM_PM 1 and minute 58. The
			// hour picker is built at 12 and the AM/PM picker flips to 0, matching the hour moved
			// forward by initHourPicker.
			if (mCalenderHour == 11 && isSocial) {// if 11 am return 12pm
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

	/**
	 * Hides AM/PM and builds a 24-hour hour picker. A social alarm with a minute past 55 starts
	 * one hour later. The isFrom flags are set for the conversion in onResume.
	 */
	private void init24HourPicker() {
		mNumberPickerAM.setVisibility(View.GONE);
		if (mCalenderMinute > 55 && isSocial) {
			initializeHourPickerFor24(mNumberPickerHour, mCalenderHour + 1);
		} else {
			initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
		}
		isFrom24 = true; // setting flag to convert am to pm
		isFrom12 = false;
	}

	/**
	 * A social alarm whose minute is past 55 starts the hour picker one hour later, for example
	 * hour 8 and minute 57 give 9. Solo alarms keep the hour as is.
	 */
	private void initHourPicker(boolean socialAlarm, NumberPicker hourPicker,
			int hour, int minute) { // if social then it will be true else false
		if (socialAlarm) {
			if (minute > 55) {
				initializeHourPicker(hourPicker, hour + 1);
			} else {
				initializeHourPicker(hourPicker, hour);
			}
		} else {
			initializeHourPicker(hourPicker, hour);
		}

		isFrom24 = false; // setting flag to convert pm to am
		isFrom12 = true;
	}

	/**
	 * Parses the alarm's next date into a calendar, builds the pickers from it without the
	 * one-minute shift, and fills the name and description with the cursor at the end.
	 */
	private void initPickersForAlarmUpdate() {

		RalberexAlarmUtils.getTime(ralberexAlarm.getNextAlarmDate());
		Date date = RalberexAlarmUtils.getTime(ralberexAlarm.getNextAlarmDate());

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		initPickers(calendar, isSocial);
		mAlarmDescEd.setText(ralberexAlarm.getDescription());
		mAlarmDescEd.setSelection(mAlarmDescEd.getText().toString().length());
		mAlarmNameEd.setText(ralberexAlarm.getName());
		mAlarmNameEd.setSelection(mAlarmNameEd.getText().toString().length());
	}

	/**
	 * Wires every row, text field and picker. The alarm type row stays unwired in update mode, so
	 * an edited alarm keeps its type. The view lookups must have run first.
	 */
	private void initListeners() {
		if (!isUpdate) { // don't go for update
			mAlarmTypeLayout.setOnClickListener(mAlarmTypeListener);
		}
		mPrivacyLayout.setOnClickListener(mPrivacySelectionListener);
		mChatMediaLayout.setOnClickListener(mChatMediaListener);
		mShareLayout.setOnClickListener(mShareListener);
		mTimeZoneLayout.setOnClickListener(mTimeZoneClickListener);
		mAlarmName.setOnClickListener(this);
		mAlarmDesc.setOnClickListener(this);
		mAlarmNameEd.setOnClickListener(this);
		mAlarmDescEd.setOnFocusChangeListener(focusChangedListener); // setting
																		// listener
																		// when
																		// focus
																		// changed
		mContentEditText.setOnFocusChangeListener(focusChangedListener);

		mAlarmDescEd.setOnClickListener(this);
		mdescLayout.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mContentTextLayout.setOnClickListener(this);

		mDummyLayout.setOnClickListener(this);

		// Each picker listener keeps its mCalender* field in step, and the month and date
		// listeners also refresh the weekday label.
		mNumberPickerAM.setOnValueChangedListener(onValueChangedListenerAm);
		mNumberPickerMonth.setOnValueChangedListener(onValueChangedListenerMonth);
		mNumberPickerMinute
				.setOnValueChangedListener(onValueChangedListenerMinute);
		mNumberPickerHour
				.setOnValueChangedListener(onValueChangedListenerHour);
		mNumberPickerDate.setOnValueChangedListener(onValueChangedListenerDate);
		mEditConetntText.setOnClickListener(editContenClickListener);
		mEditCrossImage.setOnClickListener(editContenClickListener);
		mEditContentLinearLayout.setOnClickListener(editContenClickListener);

		// A touch anywhere on the root layout clears the text fields' focus through onTouch.
		rootLayout.setOnTouchListener(this);

	}

	/** expands the text field on focus and collapses it to one line otherwise. */
	private View.OnFocusChangeListener focusChangedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Assumes the listener is only attached to EditText views, as initListeners does.
			EditText editText = (EditText) v;
			if (hasFocus) {
				// Scrolls the name and description area to its bottom so the expanded field stays
				// in view.
				if (mNameDescScrollLayout != null) {
					mNameDescScrollLayout.scrollTo(0,
							mNameDescScrollLayout.getBottom());
				}
				editText.setSelection(editText.getText().toString().length());
				editText.setSingleLine(false);
				editText.setKeyListener(mETKeyListener);
				// Only the description field gets the explicit focus call that also brings up the
				// soft keyboard.
				if (editText.getId() == R.id.alarm_desc_name) {
					editTextRequstFocus(editText);
				}
			} else {
				editText.setSingleLine(true);
				editText.setKeyListener(null);
				editText.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	};

	/**
	 * All the quick actions.
	 * */

	// share ralberex popup.
	public void shareQuickAction() {

		// Builds the share dialog but does not show it. mShareListener shows it later, so this
		// must run first or the field stays null.
		View view = getLayoutInflater().inflate(R.layout.popup_share, null);

		shareQuickAction = getQuickActionDialog(view);

		TextView facebookIcon = (TextView) shareQuickAction
				.findViewById(R.id.login_with_facebook);
		View ralberexView = (View) shareQuickAction.findViewById(R.id.ralberex_view);
		googlePlus = (TextView) shareQuickAction
				.findViewById(R.id.login_with_googleplus);
		TextView ralberex = (TextView) shareQuickAction
				.findViewById(R.id.login_with_ralberex);
		TextView contact = (TextView) shareQuickAction
				.findViewById(R.id.contacts);
		TextView cancel = (TextView) shareQuickAction
				.findViewById(R.id.alert_cancel);

		facebookIcon.setOnClickListener(onClickShareListener);
		googlePlus.setOnClickListener(onClickShareListener);
		// The in-app invite option and its divider are forced visible whatever the layout defaults
		// are.
		ralberex.setVisibility(View.VISIBLE);
		ralberexView.setVisibility(View.VISIBLE);	
		
		ralberex.setOnClickListener(onClickShareListener);
		contact.setOnClickListener(onClickShareListener);
		cancel.setOnClickListener(onClickShareListener);

	}

	// frequency of alarm popup.
	private void frequencyQuickAction() {
		// Builds, without showing, the frequency dialog used for solo alarms. Its cancel button is
		// relabelled "just once" and becomes the fifth frequency choice.
		View view = getLayoutInflater().inflate(R.layout.popup_frequency, null);

		frequencyQuickAction = getQuickActionDialog(view);

		TextView daily = (TextView) frequencyQuickAction
				.findViewById(R.id.daily);
		TextView weekly = (TextView) frequencyQuickAction
				.findViewById(R.id.weekly);
		TextView monthly = (TextView) frequencyQuickAction
				.findViewById(R.id.monthly);
		TextView yearly = (TextView) frequencyQuickAction
				.findViewById(R.id.yearly);
		TextView justonce = (TextView) frequencyQuickAction
				.findViewById(R.id.alert_cancel);

		justonce.setText(getString(R.string.just_once));
		daily.setOnClickListener(frequencyClickListener);
		weekly.setOnClickListener(frequencyClickListener);
		monthly.setOnClickListener(frequencyClickListener);
		yearly.setOnClickListener(frequencyClickListener);
		justonce.setOnClickListener(frequencyClickListener);
	}

	// tolerance popup.
	public void toleranceQuickAction() {

		// Builds, without showing, the tolerance dialog used for surprise alarms. Its cancel
		// button is relabelled "no tolerance" and stands for zero minutes.
		View view = getLayoutInflater().inflate(R.layout.popup_tolerance, null);

		toleranceQuickAction = getQuickActionDialog(view);

		TextView fivemin = (TextView) toleranceQuickAction
				.findViewById(R.id.fivemin);
		TextView tenmin = (TextView) toleranceQuickAction
				.findViewById(R.id.tenmin);
		TextView notolerance = (TextView) toleranceQuickAction
				.findViewById(R.id.alert_cancel);

		notolerance.setText(getString(R.string.no_tolerance));
		fivemin.setOnClickListener(onClickTolerance);
		tenmin.setOnClickListener(onClickTolerance);
		notolerance.setOnClickListener(onClickTolerance);

	}

	// popup to change the time or keep the time as it is.

	public void timeValidationQuickAction() {

		// Builds, without showing, the dialog offered when the picked time fails
		// checkRalberexValidation for the current year. mProgressFillCallback shows it, and
		// onClickTimeValidation handles its buttons.
		View view = getLayoutInflater().inflate(
				R.layout.popup_picker_time_alert, null);

		timeValidationQuickAction = getQuickActionDialog(view);

		TextView changetime = (TextView) timeValidationQuickAction
				.findViewById(R.id.changetime);
		TextView keepit = (TextView) timeValidationQuickAction
				.findViewById(R.id.keepit);
		TextView cancel = (TextView) timeValidationQuickAction
				.findViewById(R.id.alert_cancel);

		changetime.setOnClickListener(onClickTimeValidation);
		keepit.setOnClickListener(onClickTimeValidation);
		cancel.setOnClickListener(onClickTimeValidation);

	}

	/**
	 * insert link popup.
	 * */

	public void insertLinkQuickAction() {
		// Builds the link dialog, which only its own buttons can close. The field is prefilled
		// with url, so an edited alarm shows its stored link.
		View view = getLayoutInflater().inflate(R.layout.popup_insert_link,
				null);

		insertLinkQuickAction = getQuickActionDialog(view);
		insertLinkQuickAction.setCancelable(false);
		insertLinkQuickAction.setCanceledOnTouchOutside(false);
		insertHere = (TextView) insertLinkQuickAction
				.findViewById(R.id.inserthere);
		insertlink = (EditText) insertLinkQuickAction
				.findViewById(R.id.linkedittext);
		insertlink.setText(url);
		TextView cancel = (TextView) insertLinkQuickAction
				.findViewById(R.id.alert_cancel);
		TextView ok = (TextView) insertLinkQuickAction
				.findViewById(R.id.alert_ok);

		// A dismissal without a submitted link puts back the "insert here" label and empties the
		// field.
		insertLinkQuickAction.setOnDismissListener(ondismissListener);
		cancel.setOnClickListener(onClickInsertLink);
		ok.setOnClickListener(onClickInsertLink);
		insertHere.setOnClickListener(onClickInsertLink);

	}

	/** resets the link field when the popup is dismissed without an inserted link. **/

	protected DialogInterface.OnDismissListener ondismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!isInserted) {
				insertHere.setVisibility(View.VISIBLE);
				insertlink.setVisibility(View.GONE);
				insertlink.setText("");
			}

		}
	};

	/**
	 * Builds, without showing, the content dialog. createSolo, createSocial, createGroup and
	 * createSurprise call it at the end of their setup. Social alarms get the special header; the
	 * others also show the "just ring" choice.
	 */
	public void mediaQuickAction() {
		View view = getLayoutInflater().inflate(R.layout.popup_media, null);

		mediaQuickAction = getQuickActionDialog(view);

		TextView header = (TextView) mediaQuickAction.findViewById(R.id.header);
		TextView shoot = (TextView) mediaQuickAction.findViewById(R.id.shoot);
		TextView upload = (TextView) mediaQuickAction.findViewById(R.id.upload);
		TextView insertlink = (TextView) mediaQuickAction
				.findViewById(R.id.insert);
		TextView justring = (TextView) mediaQuickAction
				.findViewById(R.id.justring);
		TextView cancel = (TextView) mediaQuickAction
				.findViewById(R.id.alert_cancel);
		View ringview = (View) mediaQuickAction.findViewById(R.id.justringview);
		
		insertlink.setVisibility(View.VISIBLE);
		ringview.setVisibility(View.VISIBLE);
		if (alarmType.equalsIgnoreCase("social")) {
			header.setText(getString(R.string.special_content_text));
		} else {
			header.setText(getString(R.string.content_popup_header));
			justring.setVisibility(View.VISIBLE);
			ringview.setVisibility(View.VISIBLE);
		}

		shoot.setOnClickListener(onClickMediaListener);
		upload.setOnClickListener(onClickMediaListener);
		insertlink.setOnClickListener(onClickMediaListener);
		justring.setOnClickListener(onClickMediaListener);
		cancel.setOnClickListener(onClickMediaListener);

	}

	/**
	 * Opens the in-app gallery with request code 110 once storage permission is held. Otherwise it
	 * asks for write and read storage, and onRequestPermissionsResult opens the gallery after both
	 * are granted.
	 */
	public void openGallery() {
		if (!UtilsMethods.hasPermission(this, Constants.READ_WRITE)) {
			String[] permission = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
			requestPermissions(permission, Constants.READ_WRITE);
		} else {
			Intent cameraintent = new Intent(mActivity, CustomGallery.class);
			cameraintent.putExtra("showCaption", false);
			cameraintent.putExtra("type", "CreateRalberex");
			startActivityForResult(cameraintent, 110);
		}
	}

	@Override
	public void onClickVideo() {
		// Opens video recording with request code 200 once camera and storage permissions are
		// held. Otherwise it asks for all three, and onRequestPermissionsResult resumes the same
		// path.
		if (!UtilsMethods.hasPermission(this, Constants.CAMERA_PERMISSION)) {
			String[] permission = {
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
			requestPermissions(permission, Constants.CAMERA_PERMISSION);
		} else {
			Intent intent = new Intent(this, RecordVideoActivity.class);
			intent.putExtra("type", "CreateRalberex");
			startActivityForResult(intent, 200);
			animationStyle(0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Each denied result is matched to permissionArray by index, so the arrays here must list
		// permissions in the same order as the requests. The rationale dialog appears only when
		// shouldShowRequestPermissionRationale is false for a denied permission, and any denial
		// ends handling.
		if (requestCode == Constants.READ_WRITE) {
			String[] permissionArray = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
					}
					return;
				}
			}
			Intent cameraintent = new Intent(mActivity, CustomGallery.class);
			cameraintent.putExtra("showCaption", false);
			cameraintent.putExtra("type", "CreateRalberex");
			startActivityForResult(cameraintent, 110);
			return;
		}
		if (requestCode == Constants.CAMERA_PERMISSION) {
			String[] permissionArray = {
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
					}
					return;
				}
			}
			Intent intent = new Intent(this, RecordVideoActivity.class);
			intent.putExtra("type", "CreateRalberex");
			startActivityForResult(intent, 200);
			animationStyle(0);
			return;
		}
		// After contacts permission is granted, the contact picker opens only if sendSms could
		// build the message, which needs a non-empty alarm name.
		if (requestCode == Constants.CONTACT_PERMISSION) {
			String[] permissionArray = {
					Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.READ_CONTACTS};
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
					}
					return;
				}
			}
			if (sendSms()) {
				Bundle contactBundle = new Bundle();
				contactBundle.putString("msg", smsMessage);
				contactBundle.putString("screenName", "NewRalberex");
				Intent contactIntent = new Intent(this, ContactListActivity.class);
				contactIntent.putExtras(contactBundle);
				startActivityForResult(contactIntent, 111);
				overridePendingTransition(R.anim.anim_push_right_out,
						R.anim.anim_push_right_in);
			}
		}
	}

	/** onclick listeners for the popups.. **/

	// for media popup..
	private OnClickListener onClickMediaListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every media choice except cancel first clears videoPath, so a stale recorded video
			// is not sent with the new choice.
			switch (v.getId()) {

			case R.id.shoot:
				videoPath = "";
				mediaQuickAction.dismiss();
				onClickVideo();
				break;
			case R.id.alert_cancel:
				mediaQuickAction.dismiss();
				break;
			case R.id.upload:
				videoPath = "";
				mediaQuickAction.dismiss();
				openGallery();
				break;
			case R.id.insert:
				videoPath = "";
				mediaQuickAction.dismiss();
				insertLinkQuickAction.show();
				break;
			// "Just ring" drops any content. If a social save was waiting on content
			// (isContentPopUpNeeded), the alarm is created at once, using next year when the user
			// kept a past time.
			case R.id.justring:
				videoPath = "";
				contentType = "just ring";
				mContentTextLayout.setVisibility(View.GONE);
				mChatType.setText(getString(R.string.justring_filter));
				mediaQuickAction.dismiss();
				if (isContentPopUpNeeded) {
					if(isForNextYear){
						createAlarms(alarmType, "",
								getUnixTimeStamp(currentYear + 1));
					}else{
						createAlarms(alarmType, "",
								getUnixTimeStamp(currentYear));
					}
					

				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Path of the current content, passed to ContentPreview as "imagePath". onNewIntent updates
	 * it, and setEditContentOnEdit fills it from the edited alarm.
	 */
	private String selectedFilePath = "";

	// edit content and remove content clicks.
	protected OnClickListener editContenClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the text fields' focus before handling either the preview tap or the remove
			// tap.
			dismissText();
			switch (v.getId()) {
			case R.id.editcontentlinearlayout:
			case R.id.edit_content:
				LogUtils.infoMsg("selected  :  " + selectedContentType);
				// Opens ContentPreview with the current content type, path, caption and mode. For
				// an existing alarm its thumbnail path travels as "videoPath".
				Intent contentIntent = new Intent(CreateAlarmActivity.this,
						ContentPreview.class);
				contentIntent.putExtra("type", selectedContentType);
				contentIntent.putExtra("imagePath", selectedFilePath);
				contentIntent.putExtra("imageCaption", intoduceContentText);
				contentIntent.putExtra("selectedMode", isUpdate);
				if (ralberexAlarm != null) {
					contentIntent.putExtra("videoPath",
							ralberexAlarm.getThumbnailPath());
				}
				contentIntent.putExtra("selectedMode", isUpdate);
				startActivity(contentIntent);
				animationStyle(0);

				break;
			case R.id.edit_cross:
				// Removing content resets contentType to the type's default: "just ring" for solo,
				// "chat" for group, "content" for social. All media fields are cleared and the
				// preview area is hidden.
				contentType = "";
				switch (alarmType) {
				case "solo":
					contentType = "just ring";
					mChatType.setText(getString(R.string.justring_filter));
					break;
				case "group":
					contentType = "chat";
					mChatType.setText("chat");
					break;
				case "social":
					contentType = "content";
					break;
				default:
					break;
				}

				videoPath = "";
				url = "";
				picturePath = "";
				selectedBitmap = null;
				mEditContentLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	// frequency of alarm
	private OnClickListener frequencyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each choice dismisses the dialog and creates a solo alarm with the frequency text
			// and the timestamp stored by validateRalberex.
			switch (v.getId()) {

			case R.id.alert_cancel:
				frequencyQuickAction.dismiss();
				createAlarms("solo", "just once", timeStamp);
				break;

			case R.id.daily:
				frequencyQuickAction.dismiss();
				createAlarms("solo", "every day", timeStamp);
				break;
			case R.id.weekly:
				frequencyQuickAction.dismiss();
				createAlarms("solo", "weekly", timeStamp);
				break;
			case R.id.monthly:
				frequencyQuickAction.dismiss();
				createAlarms("solo", "monthly", timeStamp);
				break;
			case R.id.yearly:
				frequencyQuickAction.dismiss();
				createAlarms("solo", "yearly", timeStamp);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Set when the user keeps a time that has already passed this year. A later "just ring" pick
	 * in the media dialog then also builds the timestamp for currentYear + 1.
	 */
	protected boolean isForNextYear=false;

	/** selection for alarm execution date if the alarm is previous date now. */
	private OnClickListener onClickTimeValidation = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// "Keep it" revalidates with next year's timestamp. "Change time" and cancel only
			// close the dialog, leaving the pickers for the user to adjust.
			switch (v.getId()) {
			case R.id.alert_cancel:
				timeValidationQuickAction.dismiss();
				break;
			case R.id.keepit:
			{
				isForNextYear=true;
				timeValidationQuickAction.dismiss();
				long unixTimeStamp = getUnixTimeStamp(currentYear + 1);
				validateRalberex(unixTimeStamp);
			}
				break;
			case R.id.changetime:
				timeValidationQuickAction.dismiss();
				break;
			default:
				break;
			}
		}
	};

	// insert link popup.
	private OnClickListener onClickInsertLink = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_ok:
				// OK reveals the field and validates it. isInserted is set whatever the result, so
				// ondismissListener leaves the field as typed.
				insertHere.setVisibility(View.GONE);
				insertlink.setVisibility(View.VISIBLE);
				verifyLinkIsvalid();
				isInserted = true;
					
				break;
			case R.id.alert_cancel:
				isInserted = false;
				insertlink.setText("");
				insertLinkQuickAction.dismiss();
			
				break;
			case R.id.inserthere:

				/** toggle visibility on click **/
				insertHere.setVisibility(View.GONE);
				insertlink.setVisibility(View.VISIBLE);

				insertlink.requestFocus(); // setting focus to edittext
				// Enter or the IME Done action also submits the link. Returning false leaves the
				// event unconsumed, so the editor's default handling still runs.
				insertlink
						.setOnEditorActionListener(new OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {

								if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
										|| (actionId == EditorInfo.IME_ACTION_DONE)) {
									verifyLinkIsvalid();
									isInserted = true;
								}
								return false;
							}
						});
				break;
			case R.id.linkedittext:
				editTextRequstFocus(insertlink);
				break;
			default:
				break;
			}
		}
	};

	/** on click listener for tolerance popup.*/
	private OnClickListener onClickTolerance = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each choice records the tolerance in minutes and goes on to createSurpriseAlarm.
			switch (v.getId()) {
			case R.id.alert_cancel:
				tolerance="0";
				toleranceQuickAction.dismiss();
				createSurpriseAlarm();
				break;
			case R.id.fivemin:
				tolerance="5";
				toleranceQuickAction.dismiss();
				createSurpriseAlarm();
				break;
			case R.id.tenmin:
				tolerance="10";
				toleranceQuickAction.dismiss();
				createSurpriseAlarm();
				break;
			default:
				break;
			}
		}
	};

	/** shareListener on pop ups.**/

	protected OnClickListener onClickShareListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Facebook sharing also ends the current tutorial step before building the share
			// image.
			case R.id.login_with_facebook:
				shareQuickAction.dismiss();
				dismissTutorialStep();
				shareDatatoFacebook();
				break;
			case R.id.login_with_googleplus:
				shareQuickAction.dismiss();
				shareDatatoGooglePlus();
				break;
			// Opens the in-app invite screen with request code 0. onActivityResult reads back the
			// invited buddies, the invite type and the count.
			case R.id.login_with_ralberex:
				shareQuickAction.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("type", alarmType);
				bundle.putString("Bundle", inviteBuddies);
				Intent intent = new Intent(CreateAlarmActivity.this,
						InviteBuddiesToAlarmActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.anim_push_right_out,
						R.anim.anim_push_right_in);
				BKRalberexUserInfo.createInviteByEvent("mail", "NewRalberex",
						"Invite_to_app");
				break;
			case R.id.alert_cancel:
				shareQuickAction.dismiss();
				break;
			// Contacts needs GET_ACCOUNTS and READ_CONTACTS. Without them the request goes out,
			// and onRequestPermissionsResult finishes the flow.
			case R.id.contacts:
				shareQuickAction.dismiss();
				if (!UtilsMethods.hasPermission(CreateAlarmActivity.this,
						Constants.CONTACT_PERMISSION)) {
					String[] permission = {
							Manifest.permission.GET_ACCOUNTS,
							Manifest.permission.READ_CONTACTS};
					requestPermissions(permission, Constants.CONTACT_PERMISSION);
				} else if (sendSms()) {
					Bundle contactBundle = new Bundle();
					contactBundle.putString("msg", smsMessage);
					contactBundle.putString("screenName", "NewRalberex");
					Intent contactIntent = new Intent(
							CreateAlarmActivity.this, ContactListActivity.class);
					contactIntent.putExtras(contactBundle);
					startActivityForResult(contactIntent, 111);
					overridePendingTransition(R.anim.anim_push_right_out,
							R.anim.anim_push_right_in);
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Runs when the hold-to-save progress completes. It picks the year for the timestamp: a new
	 * alarm always tries the current year, and an edited one moves to next year when the
	 * current-year time fails checkValidAlarm.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {

		@Override
		public void onProgressComplete() {
			if (mAlarmDescEd.hasFocus()) {
				mAlarmDescEd.clearFocus();
			}
			int checkYear = currentYear;

			if (!isUpdate) {
				checkYear = currentYear;
			} else {

				if (RalberexAlarmUtils.checkValidAlarm(String
						.valueOf(getUnixTimeStamp(currentYear)))) {
					checkYear = currentYear;
				} else {
					checkYear = currentYear + 1;
				}

			}
			// A time that passes goes to checkRalberexStatus for new alarms, which looks for an
			// existing accepted alarm at the same moment, or straight to validateRalberex for
			// edits. A time that fails opens the keep-or-change dialog.
			if (RalberexAlarmUtils.checkValidAlarm(String
					.valueOf(getUnixTimeStamp(checkYear)))) {
				long unixTimeStamp = getUnixTimeStamp(checkYear);
				if (!isUpdate) {
					checkRalberexStatus(unixTimeStamp);
				} else {
					validateRalberex(unixTimeStamp);
				}
			} else {
				timeValidationQuickAction.show();
			}
		}
	};

	private OnClickListener toggleClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	private RepeatDialogActionCallback dialogActionCallback = new RepeatDialogActionCallback() {

		@Override
		public void positiveOnClick(String repeatance, ArrayList<String> numbers) {
			LogUtils.infoMsg("repeat text : " + repeatance + "  weeks : "
					+ numbers.toString());
		}

		@Override
		public void negativeOnClick() {
		}
	};

	// chat or media selection.
	private OnClickListener mChatMediaListener = new OnClickListener() {

		// The row acts on the current contentType. Chat, or content for solo and social, opens the
		// media dialog. Content for a group falls back to plain chat and hides the preview. For
		// "just ring", a group only gets the "chat" label.
		@Override
		public void onClick(View v) {
			dismissText();
			switch (contentType) {
			case "chat":
				mediaQuickAction.show();
				dismissTutorialStep();
				break;
			case "content":
				if (alarmType.equalsIgnoreCase("group")) {
					contentType = "chat";
					mChatType.setText("chat");
					mContentTextLayout.setVisibility(View.GONE);
					mEditContentLayout.setVisibility(View.GONE);
				} else if (alarmType.equalsIgnoreCase("solo")
						|| alarmType.equalsIgnoreCase("social")) {
					mediaQuickAction.show();
				}
				break;
			case "just ring":
				mContentTextLayout.setVisibility(View.GONE);
				if (alarmType.equalsIgnoreCase("group")) {
					mChatType.setText("chat");
				} else if (alarmType.equalsIgnoreCase("solo")
						|| alarmType.equalsIgnoreCase("social")) {
					mediaQuickAction.show();
				}
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener mShareListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissText();
			shareQuickAction.show();
			dismissTutorialStep();
		}
	};

	// toggles between gmt and lock time zone.
	private OnClickListener mTimeZoneClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissText();
			// Choosing "lock" makes createAlarms send an actualDate in local picker time along
			// with the timestamp.
			switch (gmtType) {
			case "gmt":
				gmtType = "lock";
				mTimeZoneType.setText(getString(R.string.lock_filter));
				break;
			case "lock":
				gmtType = "gmt";
				mTimeZoneType.setText(getString(R.string.gmt_filter));
				break;
			default:
				break;
			}
		}
	};

	// toggles between public and secret privacy.
	private OnClickListener mPrivacySelectionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissText();
			// Three stored states collapse to a two-way toggle: "public" and "invite" both move to
			// "secret", and "secret" moves to "public".
			switch (privacyType) {
			case "public":
				mPrivacyType.setText(getString(R.string.private_filter));
				privacyType = "secret";
				mPrivacyImage
						.setImageResource(R.drawable.social_alarm_filter_max_people);
				break;
			case "invite":
				mPrivacyType.setText(getString(R.string.private_filter));
				privacyType = "secret";
				mPrivacyImage
						.setImageResource(R.drawable.social_alarm_filter_max_people);
				break;
			case "secret":
				mPrivacyType.setText(getString(R.string.public_filter));
				privacyType = "public";
				mPrivacyImage.setImageResource(R.drawable.filter_public);
				break;
			default:
				break;
			}
		}
	};

	private NumberPicker.OnValueChangeListener onValueChangedListenerAm = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Stores the AM/PM index (0 or 1) that getSelectedDate and the hour conversions read.
			mCalenderAm = newVal;
		}
	};

	private NumberPicker.OnValueChangeListener onValueChangedListenerDate = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mCalenderDate = newVal;
			setDayToTextView();
		}
	};

	private NumberPicker.OnValueChangeListener onValueChangedListenerMonth = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// A new month rebuilds the date picker with the remembered date, then the weekday
			// label is recomputed.
			mCalenderMonth = newVal;
			initializeDatePicker(mNumberPickerDate, mCalenderMonth,
					mCalenderDate);
			setDayToTextView();
		}
	};

	private NumberPicker.OnValueChangeListener onValueChangedListenerMinute = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// a picker with up to 12 values holds the special minute steps
			if (picker.getMaxValue() > 11) {
				mCalenderMinute = newVal;
			} else {
				// On the special picker the value is an index, so index 3 stores
				// Integer.valueOf(SPL_MINUTES[3]). A malformed entry would throw
				// NumberFormatException.
				mCalenderMinute = Integer
						.valueOf(AlarmBaseActivity.SPL_MINUTES[newVal]);
			}
		}
	};

	private NumberPicker.OnValueChangeListener onValueChangedListenerHour = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// When the AM/PM picker is hidden (24-hour mode), AM/PM is derived from the hour, so 9
			// gives 0 and 14 gives 1. The AM/PM picker is then set in every case, keeping it in
			// step for a later switch to 12-hour mode.
			mCalenderHour = newVal;
			if (!mNumberPickerAM.isShown()) {
				if (mCalenderHour < 12) {
					mCalenderAm = 0;
				} else {
					mCalenderAm = 1;
				}
			}
			mNumberPickerAM.setValue(mCalenderAm);
		}
	};

	// switches between the alarm types.
	private OnClickListener mAlarmTypeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissText();
			// Only reachable when creating. Solo goes to social, and social, group and surprise
			// all go back to solo.
			switch (alarmType) {
			case "solo":
				createSocial("social");
				break;
			case "social":
				createSolo();
				break;
			case "group":
				createSolo();
				break;
			case "surprise":
				createSolo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Upload task that onBackPressed cancels, along with its HTTP request, while the progress
	 * overlay is visible.
	 */
	private CloudAdapter.postMultipartWithProgress createAlarmOfType = null;
	private XMPPConnectionListener mChat = null;

	/**
	 * Keeps the service handed over by the XMPP binder once it connects. onDestroy unbinds this
	 * connection.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mChat = ((XMPPConnectionBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	protected BaseActivity.onFaceBookErrorCallbac fbCallBack = new BaseActivity.onFaceBookErrorCallbac() {

		@Override
		public void onError(String message) {
		}

		@Override
		public void onSuccess(String message) {
		}
	};

	/** verify the link is valid or not. **/

	private void verifyLinkIsvalid() {
		// First gate: the text must contain "yout", "vimeo" or "vine", otherwise it is cleared and
		// a red "invalid link" hint is shown.
		if (!insertlink.getText().toString().contains("yout")
				&& !insertlink.getText().toString().contains("vimeo")
				&& !insertlink.getText().toString().contains("vine")) {
			insertlink.setText("");
			insertlink.setHint(getString(R.string.invalid_link));
			insertlink.setHintTextColor(Color.RED);
		} else {
			// Second gate: the whole text must match Patterns.WEB_URL. A vine link must also
			// contain "/v/", so a vine address without that segment passes the first gate and
			// still gets the invalid hint.
			if (Patterns.WEB_URL.matcher(insertlink.getText().toString())
					.matches()) {
				if ((insertlink.getText().toString().contains("yout")
						|| (insertlink.getText().toString().contains("vine") && insertlink
								.getText().toString().contains("/v/")) || insertlink
							.getText().toString().contains("vimeo"))) {

					// A valid link becomes url, sets video content and opens ContentPreview with
					// type "urlVideo" and request code 12345. The preview's result comes back
					// through onNewIntent.
					url = insertlink.getText().toString();
					mContentTextLayout.setVisibility(View.GONE);
					mChatType.setText(getString(R.string.content_filter));
					contentType = "content";
					Intent galleryIntent = new Intent(CreateAlarmActivity.this,
							ContentPreview.class);
					galleryIntent.putExtra("imagePath", url);
					galleryIntent.putExtra("type", "urlVideo");
					startActivityForResult(galleryIntent, 12345);
					animationStyle(0);
					insertLinkQuickAction.dismiss();
					mediaType = "video";
				} else {
					insertlink.setText("");
					insertlink.setHint(getString(R.string.invalid_link));
					insertlink.setHintTextColor(Color.RED);
				}

			} else {
				insertlink.setText("");
				insertlink.setHint(getString(R.string.invalid_link));
				insertlink.setHintTextColor(Color.RED);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An app link aimed at an alarm detail finishes the activity, though the extras below are
		// still processed.
		handleFb(intent);
		if (intent != null && intent.getExtras() != null) {

			// Content screens return here with "isVideo", "imagePath", "imageCaption" and optional
			// "isGallery" extras. The preview area is shown for any intent with extras.
			selectedContentType = intent.getStringExtra("isVideo");

			if (intent.getExtras().containsKey("imagePath")) {
				// A path different from the stored one means new content, so the local thumbnail
				// view is used instead of the network one.
				if (!selectedFilePath.equalsIgnoreCase(intent
						.getStringExtra("imagePath"))) {
					isContentUpdate = false;
				}
				selectedFilePath = intent.getStringExtra("imagePath");
			}
			mEditContentLayout.setVisibility(View.VISIBLE);
			mEditCrossImage.setVisibility(View.VISIBLE);
			if(!isContentUpdate){
				mEditThumbnail.setVisibility(View.VISIBLE);
				mEditThumbnailFromUrl.setVisibility(View.GONE);
			}else{
				mEditThumbnail.setVisibility(View.GONE);
				mEditThumbnailFromUrl.setVisibility(View.VISIBLE);
			}

			// Gallery results take the first branch. A video's thumbnail is made from the file,
			// unless the edited alarm already has a stored video, whose thumbnail is loaded from
			// its URL.
			if (intent.getBooleanExtra("isGallery", false)) {

				contentType = "content";
				mContentTextLayout.setVisibility(View.GONE);
				mChatType.setText(getString(R.string.content_filter));
				if (intent.getStringExtra("isVideo").equalsIgnoreCase("video")) {
					mediaType = "video";
					if (intent.getExtras().containsKey("imagePath")) {
						videoPath = intent.getStringExtra("imagePath");
						intoduceContentText = intent
								.getStringExtra("imageCaption");
						Bitmap bitmap = ThumbnailUtils
								.createVideoThumbnail(videoPath,
										MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
						if (isUpdate && ralberexAlarm != null
								&& ralberexAlarm.getVideoPath().length() > 0) {
							mEditThumbnailFromUrl
									.setImageUrl(ralberexAlarm.getThumbnailPath(),
											app.getImageLoader());

						} else {
							mEditThumbnail.setImageBitmap(bitmap);
						}
						mEditPlayIcon.setVisibility(View.VISIBLE);
					}
				} else {
					mEditPlayIcon.setVisibility(View.GONE);
					mediaType = "picture";
					// For pictures, setContentImage decodes the file into selectedBitmap, and only
					// a successful decode confirms the content type.
					Uri fileUri = Uri.fromFile(new File(selectedFilePath));
					intoduceContentText = intent
							.getStringExtra("imageCaption");

					if (isUpdate && ralberexAlarm != null
							&& ralberexAlarm.getUrl().length() > 0) {
						mEditThumbnailFromUrl
								.setImageUrl(ralberexAlarm.getThumbnailPath(),
										app.getImageLoader());
					} else {
						mEditThumbnail.setImageURI(fileUri);
					}
					setContentImage(intent, fileUri, true);

				}
			} else {
				// Non-gallery results branch on "isVideo": a recorded video, a picture path, or a
				// "urlVideo" link.
				if (intent.hasExtra("isVideo")) {
					if (intent.getStringExtra("isVideo").equalsIgnoreCase(
							"video")) {
						mediaType = "video";
						contentType = "content";
						mContentTextLayout.setVisibility(View.GONE);
						mChatType.setText(getString(R.string.content_filter));
						videoPath = intent.getStringExtra("imagePath");
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
								videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
						if (isUpdate && ralberexAlarm != null
								&& ralberexAlarm.getVideoPath().length() > 0) {
							mEditThumbnailFromUrl
									.setImageUrl(ralberexAlarm.getThumbnailPath(),
											app.getImageLoader());

						} else {
							mEditThumbnail.setImageBitmap(bitmap);
						}
						intoduceContentText = intent
								.getStringExtra("imageCaption");
						mEditPlayIcon.setVisibility(View.VISIBLE);
					} else if (intent.getStringExtra("isVideo")
							.equalsIgnoreCase("picture")) {
						if (intent.getExtras().containsKey("imagePath")) {
							String filePath = intent.getStringExtra("imagePath");
							Uri fileUri = Uri.fromFile(new File(filePath));

							if (isUpdate && ralberexAlarm != null
									&& ralberexAlarm.getUrl().length() > 0) {
								mEditThumbnailFromUrl
										.setImageUrl(
												ralberexAlarm.getThumbnailPath(),
												app.getImageLoader());

							} else {
								mEditThumbnail.setImageURI(fileUri);
							}

							intoduceContentText = intent
									.getStringExtra("imageCaption");

							mEditPlayIcon.setVisibility(View.GONE);
							setContentImage(intent, fileUri, true);
						}
					} else if (intent.getStringExtra("isVideo").equalsIgnoreCase(
							"urlVideo")) {
						url = intent.getStringExtra("imagePath");
						mEditPlayIcon.setVisibility(View.VISIBLE);
						intoduceContentText = intent
								.getStringExtra("imageCaption");
						// A link containing "you" gets its thumbnail from the YouTube image
						// address built from the extracted id. A vimeo link loads its thumbnail
						// through setThumbnail. Any other link shows the vine logo.
						if (url.contains("you")) {
							String videoId = Utility.extractYouTubeID(url);
							String youtubeImage = "http://img.youtube.com/vi/"
									+ videoId + "/1.jpg";
							mEditThumbnail.setVisibility(View.GONE);
							mEditThumbnailFromUrl.setVisibility(View.VISIBLE);
									mEditThumbnailFromUrl.setImageUrl(youtubeImage,
											app.getImageLoader());

						} else if (url.contains("vimeo")) {
							mEditThumbnail.setVisibility(View.GONE);
							mEditThumbnailFromUrl.setVisibility(View.VISIBLE);
							setThumbnail(url, mEditThumbnailFromUrl);
							mEditThumbnail
									.setImageResource(R.color.black_opacity_50);
						} else {
							mEditThumbnail.setVisibility(View.VISIBLE);
							mEditThumbnailFromUrl.setVisibility(View.GONE);
							mEditThumbnail.setImageResource(R.drawable.vine_logo);
						}
						mediaType = "video";
						contentType = "content";
					}
				}
			}
			LogUtils.infoMsg("caption text is  : " + intoduceContentText);
		}
	}

	/**
	 * Handles an incoming app link; finishes with it when it targets an alarm detail.
	 */
	private void handleFb(Intent intent) {
		// The target URL's query is parsed with UrlQuerySanitizer. A "type" of "alarmdetail" in
		// any case returns RESULT_OK with the same intent.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent);
		if (targetUrl != null) {
			LogUtils.infoMsg("App Link Target URL: "
					+ targetUrl.toString());
			UrlQuerySanitizer mUrlQuerySanitizer = new UrlQuerySanitizer(
					targetUrl.toString());
			mUrlQuerySanitizer.parseUrl(targetUrl.toString());
			if (mUrlQuerySanitizer.hasParameter("type")) {
				if (mUrlQuerySanitizer.getValue("type").equalsIgnoreCase(
						"alarmdetail")) {
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * set thumbnail for a vimeo url.
	 */
	public void setThumbnail(final String url, final NetworkImageView image) {
		// Requests the JSON for the extracted id from the Vimeo v2 API through the app's alarm
		// services. Only errorCode 0 counts as success here, and the thumbnail URL returned is
		// then loaded into the view.
		final String videoId = Utility.extractVimeoID(url);
		String vimeoUrl = "https://vimeo.com/api/v2/video/" + videoId + ".json";
		app.getAlarmServices().getThumbnailFromVideo(vimeoUrl,
				new RalberexServices.IServiceCallBack() {
					@Override
					public void jobDone(byte errorCode, Object object) {
						if (errorCode == 0) {
							String thumnailUrl = (String) object;
							image.setImageUrl(thumnailUrl, app.getImageLoader());
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.infoMsg("create on resume");
		// Closes the previous page event, then restarts the Flurry timed event and opens a new
		// page event for edit or create mode.
		closeEvent(mEventId);
		if (isUpdate) {
			FlurryAgent.endTimedEvent("Edit_Ralberex_Screen");
			FlurryAgent.logEvent("Edit_Ralberex_Screen", true);
			mEventId = createPageEvent("Edit_Ralberex_Screen");
		
		} else {
			FlurryAgent.endTimedEvent("Create_New_Ralberex");
			FlurryAgent.logEvent("Create_New_Ralberex", true);
			mEventId = createPageEvent("Create_New_Ralberex");
		}
		
		// After the first resume, the hour and AM/PM pickers are rebuilt for the current system
		// 12/24-hour setting. isFrom12 and isFrom24 tell which format mCalenderHour was last held
		// in.
		if(isFirstTime){
			isFirstTime=false;
		}else{
			if (DateFormat.is24HourFormat(this)) {
				mNumberPickerAM.setVisibility(View.GONE);
				// Converting from 12-hour pickers adds 12 to the hour only when the AM/PM index is
				// odd and the hour is already above 12.
				if (isFrom12) {
					if (mCalenderAm % 2 == 1 && mCalenderHour > 12) {
						mCalenderHour = mCalenderHour + 12; // setting date to
															// 24hr format
					}
				}
				if (mCalenderMinute > 55 && isSocial) {
					initializeHourPickerFor24(mNumberPickerHour,
							mCalenderHour + 1);
				} else {
					initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
				}
				isFrom12 = false;
				isFrom24 = true;
			} else {
				// Converting from 24-hour pickers subtracts 12 when the AM/PM index is odd and the
				// hour is above 12, so 15 with PM becomes 3.
				if (isFrom24) {// setting date to 12 hr format
					if (mCalenderAm % 2 == 1 && mCalenderHour > 12) {
						mCalenderHour = mCalenderHour - 12;
					}
				}
				isFrom24 = false;
				isFrom12 = true;
				mNumberPickerAM.setVisibility(View.VISIBLE);
				initHourPicker(isSocial, mNumberPickerHour, mCalenderHour,
						mCalenderMinute);
				initializeAmPicker(mNumberPickerAM, mCalenderAm);
			}
		}
		isFirstTime=false;
		updateNumberPickerUI(mNumberPickerMonth, mNumberPickerDate,
				mNumberPickerHour, mNumberPickerMinute, mNumberPickerAM);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.infoMsg("create on destroy");
		// Closes the page event opened in onResume so each visible period is tracked separately.
		closeEvent(mEventId);
		LogUtils.infoMsg("on pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.infoMsg("on stop");
	}


	/**
	 * Used by the tolerance dialog. An empty alarm name shows the name-required alert.
	 */
	protected void createSurpriseAlarm() {
		SharedPreferencesUtils.readString(getApplicationContext(), "userId", "");
		final String name = mAlarmNameEd.getText().toString();
		SharedPreferencesUtils.readString(context, "ringtone_id", "");
		if (!TextUtils.isEmpty(name)) {
			if (RalberexAlarmUtils.checkValidAlarm(String
					.valueOf(getUnixTimeStamp(currentYear)))) {
				getUnixTimeStamp(currentYear);
			} else {
				getUnixTimeStamp(currentYear + 1);
			}

			if(ralberexAlarm != null){
				ralberexAlarm.getAlarmId();
			}

		} else {
			showInfoAlert(getString(R.string.validation_alarm_name), 0, RalberexConstants.OK, null);
		}

	}
	
	/**
	 * Queries accepted local alarms whose nextAlarmDate equals the chosen timestamp. A null result
	 * means no clash, and the save goes on through validateRalberex.
	 */
	private void checkRalberexStatus(final long unixTimeStamp){
		String retrieveAlarm = "select * from Alarm where nextAlarmDate ='"
				+ unixTimeStamp + "' and status = 'accepted'";
		dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {
			
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
				// For a non-null result, each row is rebuilt into an alarm, its users are loaded
				// by a second query, and the already-present alert is shown once per row.
				if (alarmData != null) {
					RalberexAlarm presenceCheckuu = null;
					for (int i = 0; i < alarmData.size(); i++) {
						int id = Integer.parseInt(alarmData.get(i).get("id"));
						String alarmId = alarmData.get(i).get("alarmId");
						String name = alarmData.get(i).get("alarmname");
						String description = alarmData.get(i).get("description");
						String doodleId = alarmData.get(i).get("doodleid");
						String ringToneId = alarmData.get(i).get("ringtoneid");
						String category = alarmData.get(i).get("category");
						String alarmDate = alarmData.get(i).get("alarmDate");
						String nextAlarmDate = alarmData.get(i).get(
								"nextAlarmDate");
						String frequency = alarmData.get(i).get("frequeny");
						String snoozeFrequency = alarmData.get(i).get(
								"snoozeinterval");
						String noOfPeople = alarmData.get(i).get("noOfPeople");
						String noOfPeopleJoined = alarmData.get(i).get(
								"noOfPeopleJoined");
						String privacy = alarmData.get(i).get("privacy");
						String url = alarmData.get(i).get("url");
						String thumbnial = alarmData.get(i).get("thumbnialPath");
						String status = alarmData.get(i).get("status");
						String createdBy = alarmData.get(i).get("createdBy");
						String isRandom = alarmData.get(i).get("isSurprise");
						String contentType = alarmData.get(i).get("contenttype");
						String contentText = alarmData.get(i).get("contenttext");
						String surpriseName = alarmData.get(i)
								.get("surprisename");
						String surpriseDesc = alarmData.get(i)
								.get("surprisedesc");
						String videoPath = alarmData.get(i).get("videoPath");
						String timezone = alarmData.get(i).get("timezone");
						String actualDate = alarmData.get(i).get("actualdate");

						presenceCheckuu = new RalberexAlarm(alarmId, ringToneId,
								doodleId, category, name, description,
								alarmDate, nextAlarmDate, frequency,
								snoozeFrequency, noOfPeople, noOfPeopleJoined,
								privacy, url, thumbnial, status, createdBy, id,
								contentType, contentText, isRandom,
								surpriseName, surpriseDesc, videoPath,
								timezone, actualDate);

						String selectedDays = alarmData.get(i).get(
								"selectedDays");
						presenceCheckuu.setSelectedDays(selectedDays);
						// A final copy is needed so the inner callback can attach the loaded users
						// to this row's alarm.
						final RalberexAlarm ralberexAlarm = presenceCheckuu;

						String groupUsersQuery = "select * from AlarmUser where alarmId ='"
								+ alarmId + "'";
						dbAdapter.getData(groupUsersQuery,
								new DatabaseAdapter.OperationComplete() {

									@Override
									public void taskComplete(
											ArrayList<HashMap<String, String>> data,
											byte resp) {
										if (data != null) {
											ArrayList<RalberexUser> groupUsers = new ArrayList<>();
											for (int i = 0; i < data.size(); i++) {
												RalberexUser user = new RalberexUser();
												user.setUserName(data.get(i).get(
														"userName"));
												user.setId(data.get(i).get(
														"userId"));
												user.setIsCreator(data.get(i)
														.get("isCreator"));
												user.setImageThumbPath(data
														.get(i).get("imagePath"));
												user.setIsShyBird(data.get(i)
														.get("isShyBird"));
												user.setGender(data.get(i).get(
														"gender"));
												user.setStatus(data.get(i).get(
														"status"));
												user.setNotificationStatus(data
														.get(i).get(
																"notifications"));
												user.setSpecialProfile(data.get(i).get("specialprofile"));
												groupUsers.add(user);
											}
											ralberexAlarm
													.setGroupUsersList(groupUsers);
										}
										showInfoAlert(
												getString(R.string.validation_ralberex_presence),
												0,RalberexConstants.OK,null);
									}
								});
					}
				} else {
					validateRalberex(unixTimeStamp);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Tapping the description field keeps its focus. Any other tap clears focus from both text
		// fields first.
		if (v.getId() != R.id.alarm_desc_name) {
			dismissText();
		}

		switch (v.getId()) {
		case R.id.alarm_name:
		case R.id.alarmnamelayout:
		case R.id.tv_alarm_name:
			// A tap on the name area focuses the description first and moves focus to the name
			// field 200 ms later on the main thread.
			editTextRequstFocus(mAlarmDescEd);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					editTextRequstFocus(mAlarmNameEd);

				}
			}, 200);

			break;

		case R.id.alarmdesclayout:
		case R.id.tv_alarm_desc:
		case R.id.alarm_desc_name:
			editTextRequstFocus(mAlarmDescEd);
			break;

		case R.id.social_alarm_ringtone_layout:

			Bundle bundle = new Bundle();
			bundle.putString("fragmentTab", "alarm");
			RingTonesFragment fragment = new RingTonesFragment();
			fragment.setArguments(bundle);

			break;

		default:
			break;
		}

	}

	/**
	 * Final checks before creating. A social alarm needs a name and content ("just ring" counts),
	 * and without content it opens the media dialog and marks the save as pending. A surprise
	 * alarm opens the tolerance dialog, a solo alarm the frequency dialog, and a group alarm is
	 * created directly.
	 */
	protected void validateRalberex(long unixTimeStamp) {
		final String name = mAlarmNameEd.getText().toString().trim();

		if (alarmType.equalsIgnoreCase("social")) {
			if (!TextUtils.isEmpty(name)) {
				if (selectedBitmap != null || url.length() > 0
						|| videoPath.length() > 0 || picturePath.length() > 0
						|| contentType.equalsIgnoreCase("just ring")) {
					createAlarms(alarmType, "", unixTimeStamp);
				} else {
					isContentPopUpNeeded = true;
					mediaQuickAction.show();
				}
			} else {
				showInfoAlert(getString(R.string.validation_alarm_name), 0,OK,null);
			}
		} else {
			if (!TextUtils.isEmpty(name)) {
				if (alarmType.equalsIgnoreCase("surprise")) {
					timeStamp = unixTimeStamp;
					toleranceQuickAction.show();
				} else if (alarmType.equalsIgnoreCase("solo")) {
					timeStamp = unixTimeStamp;
					frequencyQuickAction.show();
				} else if (alarmType.equalsIgnoreCase("group")) {
					createAlarms(alarmType, "", unixTimeStamp);
				}
			} else {

				// A solo alarm may have an empty name: it still reaches the frequency dialog, and
				// createAlarms then uses the default title string.
				if (alarmType.equalsIgnoreCase("solo")) {
					timeStamp = unixTimeStamp;
					frequencyQuickAction.show();
				} else {
					showInfoAlert(getString(R.string.validation_alarm_name), 0,RalberexConstants.OK,null);
				}
			}
		}

	}

	/** set up views for solo ralberex */

	protected void createSolo() {
		// Special mode shows the time zone row dimmed, disabled and fixed to "gmt". Otherwise the
		// row is hidden.
		mEditContentLayout.setVisibility(View.GONE);
		if (isSpecial.equalsIgnoreCase("yes")) {
			mTimeZoneLayout.setAlpha(0.5f);
			mTimeZoneLayout.setEnabled(false);
			mTimeZoneLayout.setVisibility(View.VISIBLE);
			mTimeZoneType.setText(getString(R.string.gmt_filter));
			gmtType = "gmt";
		} else {
			mTimeZoneLayout.setVisibility(View.GONE);
		}
		isSocial = false;
		alarmType = "solo";
		// Solo uses plain minutes, and in 12-hour mode initHourPicker gets isSocial false, so no
		// hour roll-over happens.
		initializeMinutePicker(mNumberPickerMinute, mCalenderMinute);
		if (DateFormat.is24HourFormat(mActivity)) {
			init24HourPicker();
		} else {
			initHourPicker(isSocial, mNumberPickerHour, mCalenderHour,
					mCalenderMinute);
		}
		// New solo alarms default to "just ring". Edited ones restore privacy and content from the
		// alarm and lock the type row.
		if (!isUpdate) {
			contentType = "just ring";
			mChatType.setText(getString(R.string.justring_filter));
		} else {
			if (ralberexAlarm != null) {
				try {
					setPrivacyImageOnEdit(ralberexAlarm.getPrivacy());
					
					contentType = ralberexAlarm.getContentType();
					if (contentType.equalsIgnoreCase("picture")
							|| contentType.equalsIgnoreCase("video")) {
						mediaType = contentType;
						contentType = "content";
						mChatType.setText(getString(R.string.content_filter));
						setEditContentOnEdit(ralberexAlarm, mediaType);
					} else {
						contentType = "just ring";
						mChatType.setText(getString(R.string.justring_filter));

					}
					mAlarmTypeLayout.setAlpha(0.5f);
					mAlarmTypeLayout.setOnClickListener(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		// Share is disabled and dimmed to half opacity, while the content and privacy rows stay
		// active.
		setEnableToViews(false,true,0.5f,1);
		mAlarmTypeImage.setImageResource(R.drawable.special_alarm_filter_max_people);
		mAlarmType.setText(getString(R.string.justme_filter));
		mAlarmType.setTextColor(resources.getColor(R.color.purple_text_color));
		mediaQuickAction();
	}

	/**
	 * Set up view for edit.
	 */
	private void setEditContentOnEdit(RalberexAlarm ralberexAlarm, String contentType) {

		// Shows the stored thumbnail through the network view. It also sets selectedFilePath and
		// selectedContentType, so the edit tap opens the right preview.
		mEditContentLayout.setVisibility(View.VISIBLE);
		mEditThumbnailFromUrl.setImageUrl(ralberexAlarm.getThumbnailPath(),
				app.getImageLoader());
		mEditThumbnail.setVisibility(View.GONE);
		mEditCrossImage.setVisibility(View.VISIBLE);

		if (contentType.equalsIgnoreCase("video")) {
			mEditPlayIcon.setVisibility(View.VISIBLE);
			// A linked video takes its thumbnail from the url field, which initViews loaded from
			// the alarm. Its preview uses the link as the path with type "urlVideo"; a stored
			// video file uses its path with type "video".
			if (ralberexAlarm.getUrl().length() > 0) {
				if (url.contains("you")) {
					String videoId = Utility.extractYouTubeID(ralberexAlarm
							.getUrl());
					String youtubeImage = "http://img.youtube.com/vi/"
							+ videoId + "/1.jpg";
					mEditThumbnailFromUrl.setImageUrl(youtubeImage,
							app.getImageLoader());
				} else if (url.contains("vimeo")) {
					setThumbnail(url, mEditThumbnailFromUrl);

				} else {
					mEditThumbnailFromUrl
							.setBackgroundResource(R.drawable.vine_logo);
				}
				selectedFilePath = ralberexAlarm.getUrl();
				selectedContentType = "urlVideo";
			} else {
				selectedFilePath = ralberexAlarm.getVideoPath();
				selectedContentType = "video";
			}

		} else {
			selectedFilePath = ralberexAlarm.getThumbnailPath();
			mEditPlayIcon.setVisibility(View.GONE);
			selectedContentType = "picture";
		}

	}

	/**
	 * set privacy image on edit.
	 */
	public void setPrivacyImageOnEdit(String privacy) {
		// Any privacy value other than "public" or "secret" leaves the row and privacyType
		// unchanged.
		switch (privacy) {
		case "public":
			mPrivacyType.setText(getString(R.string.public_filter));
			privacyType = "public";
			mPrivacyImage.setImageResource(R.drawable.filter_public);
			break;

		case "secret":
			mPrivacyType.setText(getString(R.string.private_filter));
			privacyType = "secret";
			mPrivacyImage
					.setImageResource(R.drawable.social_alarm_filter_max_people);
			break;

		default:
			break;
		}
	}

	/** set up views for surprise ralberex */

	protected void createSurprise() {

		// Surprise uses the special minute picker and the social hour roll-over.
		isSocial = true;
		initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
		if (DateFormat.is24HourFormat(mActivity)) {
			init24HourPicker();
		} else {
			initHourPicker(isSocial, mNumberPickerHour, mCalenderHour,
					mCalenderMinute);
		}
		// The label colour and the icon come from the current theme's textColor and surprise
		// attributes. The colour is read from data, the icon from resourceId.
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.textColor, typedValue, true);
		int color = typedValue.data;

		theme.resolveAttribute(R.attr.surprise, typedValue, true);
		int surpriseImage = typedValue.resourceId;

		alarmType = "surprise";
		mAlarmTypeImage.setImageResource(surpriseImage);
		mAlarmType.setText("surprise");
		mAlarmType.setTextColor(color);

		// Editing a surprise alarm shows its surprise name and description in the text fields and
		// locks the type row.
		if (isUpdate) {
			mAlarmDescEd.setText(ralberexAlarm.getSurpriseDesc());
			mAlarmNameEd.setText(ralberexAlarm.getSurpriseName());
			mAlarmTypeLayout.setAlpha(0.5f);
			mAlarmTypeLayout.setOnClickListener(null);
		}
		mContentTextLayout.setVisibility(View.GONE);
		mediaQuickAction();
	}

	/** set up views for group ralberex */

	protected void createGroup(String data) {
		// Group setup matches solo's time zone handling but uses the social pickers. New groups
		// default to "chat". Edited groups restore privacy and content, dim the time picker
		// through setTime and lock the type row.
		mEditContentLayout.setVisibility(View.GONE);
		if (isSpecial.equalsIgnoreCase("yes")) {
			mTimeZoneLayout.setAlpha(0.5f);
			mTimeZoneLayout.setEnabled(false);
			mTimeZoneLayout.setVisibility(View.VISIBLE);
			mTimeZoneType.setText(getString(R.string.gmt_filter));
			gmtType = "gmt";
		} else {
			mTimeZoneLayout.setVisibility(View.GONE);
		}
		alarmType = "group";
		isSocial = true;
		mContentTextLayout.setVisibility(View.GONE);

		initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
		if (DateFormat.is24HourFormat(mActivity)) {
			init24HourPicker();
		} else {
			initHourPicker(isSocial, mNumberPickerHour, mCalenderHour,
					mCalenderMinute);
		}
		mAlarmTypeImage.setImageResource(R.drawable.main_menu_profile_btm);
		mAlarmType.setText(data);
		mAlarmType.setTextColor(resources.getColor(R.color.blue_color));
		if (!isUpdate) {
			contentType = "chat";
			mChatType.setText(getString(R.string.chat));
		} else {
			if (ralberexAlarm != null) {
				try {
					setPrivacyImageOnEdit(ralberexAlarm.getPrivacy());
					contentType = ralberexAlarm.getContentType();
					if (contentType.equalsIgnoreCase("picture")
							|| contentType.equalsIgnoreCase("video")) {
						mediaType = contentType;
						contentType = "content";
						mChatType.setText(getString(R.string.content_filter));
						mContentTextLayout.setVisibility(View.GONE);
						mContentEditText.setText(ralberexAlarm.getContentText());
						setEditContentOnEdit(ralberexAlarm, mediaType);
					} else {
						contentType = "chat";
						mChatType.setText(getString(R.string.chat));

					}
					setTime(isUpdate);
					mAlarmTypeLayout.setAlpha(0.5f);
					mAlarmTypeLayout.setOnClickListener(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		setEnableToViews(true, true, 1, 1);

		mediaQuickAction();

	}

	/** set up views for social ralberex */
	protected void createSocial(String data) {

		// Social setup: when editing, the time zone comes from the alarm and the row is disabled;
		// when creating, the row stays active. Special mode decides whether the row is visible and
		// which icon the type row shows.
		mEditContentLayout.setVisibility(View.GONE);
		alarmType = "social";
		isSocial = true;

		if (isUpdate) {
			if (ralberexAlarm.getTimeZone().equalsIgnoreCase("gmt")) {
				mTimeZoneType.setText(getString(R.string.gmt_filter));
				gmtType = "gmt";
			} else {
				mTimeZoneType.setText(getString(R.string.lock_filter));
				gmtType = "lock";
			}
			mTimeZoneLayout.setAlpha(0.5f);
			mTimeZoneLayout.setEnabled(false);
		} else {
			mTimeZoneLayout.setAlpha(1f);
			mTimeZoneLayout.setEnabled(true);
		}

		if (isSpecial.equalsIgnoreCase("yes")) {
			mTimeZoneLayout.setVisibility(View.VISIBLE);
		} else {
			mTimeZoneLayout.setVisibility(View.GONE);
		}
		initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
		if (DateFormat.is24HourFormat(mActivity)) {
			init24HourPicker();
		} else {
			initHourPicker(isSocial, mNumberPickerHour, mCalenderHour,
					mCalenderMinute);
		}

		if (!isUpdate) {
			contentType = "content";
			mContentTextLayout.setVisibility(View.GONE);
			mChatType.setText(getString(R.string.content_filter));
		} else {
			if (ralberexAlarm != null) {
				try {
					setPrivacyImageOnEdit(ralberexAlarm.getPrivacy());
					contentType = ralberexAlarm.getContentType();
					if (contentType.equalsIgnoreCase("picture")
							|| contentType.equalsIgnoreCase("video")) {
						contentType = "content";
						mediaType = ralberexAlarm.getContentType();
						mChatType.setText(getString(R.string.content_filter));
						mContentEditText.setText(ralberexAlarm.getContentText());
						mContentTextLayout.setVisibility(View.GONE);
						setEditContentOnEdit(ralberexAlarm, mediaType);
					} else if (contentType.equalsIgnoreCase("just ring")) {
						contentType = "just ring";
						mChatType.setText(getString(R.string.justring_filter));

					}

					setTime(isUpdate);
					mAlarmTypeLayout.setAlpha(0.5f);
					mAlarmTypeLayout.setOnClickListener(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		setEnableToViews(true, true, 1, 1);

		if (isSpecial.equalsIgnoreCase("yes")) {
			mAlarmTypeImage.setImageResource(R.drawable.special_alarm_type);
		} else {
			mAlarmTypeImage
					.setImageResource(R.drawable.main_menu_profile_btm);
		}
		mAlarmType.setText(getString(R.string.social_filter));
		mAlarmType.setTextColor(resources.getColor(R.color.blue_color));
		mediaQuickAction();

	}
	
	/**
	 * share and shareAlpha apply to the share row; other and otheAlpha apply to both the content
	 * row and the privacy row.
	 */
	public void setEnableToViews(boolean share,boolean other,float shareAlpha,float otheAlpha){
		mChatMediaLayout.setClickable(other);
		mChatMediaLayout.setAlpha(otheAlpha);
		
		mPrivacyLayout.setClickable(other);
		mPrivacyLayout.setAlpha(otheAlpha);
	
		mShareLayout.setClickable(share);
		mShareLayout.setAlpha(shareAlpha);
		
	}

	/** create alarm of following types */

	protected void createAlarms(String alarmType, String frequency,
			long unixTimeStamp) {
		final String name = mAlarmNameEd.getText().toString().trim();
		final String description = mAlarmDescEd.getText().toString().trim();
		// Groups and social alarms are always sent with four as the people count.
		final String noOfPeople = "4";
		final String userid = SharedPreferencesUtils.readString(this, "userId",
				null);
		
		final String doodleId = "";
		
		
		String actualDate="";
		// With a locked time zone, actualDate is the picker time as local text. The same
		// current-or-next-year choice as the timestamp decides its year.
		if(gmtType.equalsIgnoreCase("lock")){
			if(RalberexAlarmUtils.checkValidAlarm(String.valueOf(getUnixTimeStamp(currentYear)))){
			actualDate=getSelectedDate(currentYear);
			}else{
				actualDate=getSelectedDate(currentYear+1);
			}
			String dateStr=null;
			// The parse pattern must match the string getSelectedDate builds: year-day-month
			// followed by a 12-hour time with a marker, or a 24-hour time.
			if(!DateFormat.is24HourFormat(this)){
				 dateStr = "yyyy-dd-MMM hh:mm a";
			}else{
				 dateStr = "yyyy-dd-MMM HH:mm";
			}				
			SimpleDateFormat sdf = new SimpleDateFormat(dateStr);
		    Date date;
			try {
				date = sdf.parse(actualDate);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// The parsed date is rewritten as year-month-day hour:minute with ":00" appended.
				// If parsing fails, actualDate keeps the raw picker string.
				actualDate=sdf2.format(date)+":00";
				LogUtils.infoMsg("long time info actual date : "+(date.getTime()+(date.getTimezoneOffset())*1000));
				LogUtils.infoMsg("long time info unix date : "+unixTimeStamp+"000");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}			
		}

		String rintoneId = "";
		if (ringtone != null) {
			rintoneId = Integer.valueOf(ringtone.getRigntoneId()).toString();
		}
		rintoneId = SharedPreferencesUtils.readString(context, "ringtone_id",
				"");

		String alarmId = "";
		if (ralberexAlarm != null) {
			alarmId = ralberexAlarm.getAlarmId();
		}

		Bitmap thumbnail = null;
		String Type = "";
		String videoLink = "";
		// Content type is resolved for sending. A picture sends selectedBitmap. A video with a url
		// sends the link and no thumbnail. A video file sends a thumbnail made from videoPath.
		// Chat and "just ring" are sent as they are.
		if (contentType.equalsIgnoreCase("content")) {
			if (mediaType.equalsIgnoreCase("picture")) {
				Type = "picture";
				thumbnail = selectedBitmap;
			} else if (mediaType.equalsIgnoreCase("video")) {
				if (url != null && url.length() > 0) { // video link is set
					Type = "video";
					videoLink = url;
				} else {
					Type = "video";
					thumbnail = getThumbnailBitmap(videoPath); // make thubnail
				}
			}

		} else {
			Type = contentType;
		}
		// When editing, a video path equal to the stored one is blanked before being passed on.
		if (isUpdate) {
			if (videoPath.equalsIgnoreCase(ralberexAlarm.getVideoPath())) {
				videoPath = "";
			}
		}

		// Solo alarms send the frequency and no people, buddies or invite type. Group and social
		// alarms send the people count, invited buddies and invite type, and a blank frequency.
		if (alarmType.equalsIgnoreCase("solo")) {
			String message = "";
			if (name.length() == 0) {
				message = getString(R.string.ralberex_title);
			} else {
				message = name;
			}
			createAlarmofType(alarmType, userid, unixTimeStamp, message,
					description, frequency, "", rintoneId, doodleId, "", "",
					privacyType, "", Type, intoduceContentText, videoLink,
					thumbnail, alarmId, videoPath, actualDate,"");

		} else if (alarmType.equalsIgnoreCase("group")
				|| alarmType.equalsIgnoreCase("social")) {
			String message = name;
			
			createAlarmofType(alarmType, userid, unixTimeStamp, message,
					description, "", "", rintoneId, doodleId, noOfPeople,
					inviteBuddies, privacyType, "", Type, intoduceContentText,
					videoLink, thumbnail, alarmId, videoPath, actualDate,inviteType);
		}

	}

	/** shows the progress for the alarm of the given type **/
	private void createAlarmofType(final String alarmType,String userid, long unixTimeStamp,
			String name, String desc, String soloFrequency,
			String snoozeFrequency, String rintoneId, String doodleId,
			String noOfpeople, String buddies, String privacy,
			String tolerance, String contentType, String contentText,
			String url, Bitmap thumbnail, String alarmId,String videoPath,String actualDate,String inviteType) {
		
		showRalberexProgress(rootLayout);
		final long unixStamp=unixTimeStamp;
		LogUtils.infoMsg("unix timestamp" + unixStamp);
		
		if(isSpecial.equalsIgnoreCase("yes")){
		}
	}

	/**
	 * Handles the create or update result. Code 100 with a non-null result logs analytics when an
	 * alarm object is returned, then closes the screen with RESULT_OK. Code 101 shows the server
	 * message. Any other code shows the error dialog. A 100 with a null object leaves the screen
	 * as is.
	 */
	public void handleAlarmResponse(final String alarmType,byte errorCode, Object object) {
		try {
			
			if (errorCode == 100) {
				if (object != null) {
					String type = "";
					// The analytics content type is the media kind for content alarms, otherwise
					// the content type itself.
					if (contentType.equalsIgnoreCase("content")) {
						type = mediaType;
					} else {
						type = contentType;
					}
					if (object instanceof String) {
						
					} else {
						if (object instanceof RalberexAlarm) {
							RalberexAlarm ralberexAlarm = (RalberexAlarm) object;
							createEvent(ralberexAlarm.getAlarmId(), type);
							createBkEvent(ralberexAlarm.getAlarmId(), type);
						}

					}

					dismissRalberexProgress(rootLayout);
					if (isUpdate) {
					}
					setResult(RESULT_OK);
					finish();
					
					
				}
			} else if (errorCode == 101) {
				dismissRalberexProgress(rootLayout);
				String message = (String) object;
				
				showInfoAlert(message, 0,OK,null);
			}else
			{
				dismissRalberexProgress(rootLayout);
				showErrorDailog(errorCode, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// track events
	private void createEvent(String userId, String type) {
		// Sends a "Ralberex_Created" event to Liquid. It carries the type, content type, the id
		// passed in, the picker time for the current year, profile gender and country, the name
		// and description, the account type and the buddy count.
		String gender = SharedPreferencesUtils.readString(mActivity, "gender",
				"male");
		String country = SharedPreferencesUtils.readString(mActivity, "country",
				"");
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("Ralberex_Type", alarmType);
		hashMap.put("Content_Type", type);
		hashMap.put("User_ID", userId);
		hashMap.put("Ralberex_Time", getSelectedDate(currentYear));
		hashMap.put("User_Gender", gender);
		hashMap.put("User_Country", country);
		hashMap.put("Ralberex_Name", mAlarmNameEd.getText().toString());
		hashMap.put("Description", mAlarmDescEd.getText().toString());
		hashMap.put("BuddyType", getAccountType());
		hashMap.put("BuddiesCnt", budy_count);
		Liquid.getInstance().track("Ralberex_Created", hashMap);
	}

	// track BK events
	private void createBkEvent(String alarmId, String type) {
		// Builds the custom event as "Edit_Ralberex" or "Create_Ralberex". Its time uses next year
		// when the current-year time fails checkValidAlarm.
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("RalberexType", alarmType);
		hashMap.put("ContentType", type);
		hashMap.put("RalberexID", alarmId);

		if (RalberexAlarmUtils.checkValidAlarm(String
				.valueOf(getUnixTimeStamp(currentYear)))) {
			hashMap.put("RalberexTime", RalberexAlarmUtils.getCompleteDate(""
					+ getUnixTimeStamp(currentYear),
					DateFormat.is24HourFormat(this)));
		} else {
			hashMap.put("RalberexTime", RalberexAlarmUtils.getCompleteDate(""
					+ getUnixTimeStamp(currentYear + 1),
					DateFormat.is24HourFormat(this)));
		}

		hashMap.put("RalberexName", mAlarmNameEd.getText().toString()); // ralberex
																		// name
		hashMap.put("Description", mAlarmDescEd.getText().toString());
		hashMap.put("BuddiesType", getAccountType());
		hashMap.put("BuddiesCnt", budy_count); // no of buddies invited
		hashMap.put("Privacy", privacyType);

		if (isUpdate) {
			createCustomEvents(hashMap, "Edit_Ralberex");
		} else {
			createCustomEvents(hashMap, "Create_Ralberex");
		}
	}


	/**
	 * ralberex account type.
	 */
	private String getAccountType() {
		String accountType = "";
		// The stored login type maps 0, 1 and 2 to their account names. Any other value yields an
		// empty string.
		int typoOfLogin = SharedPreferencesUtils.readInteger(mActivity,
				"accountType", 0);
		switch (typoOfLogin) {
		case 0: // normal ralberex account
			accountType = "ralberex";
			break;
		case 1: // facebook account
			accountType = "facebook";
			break;
		case 2: // google account
			accountType = "google";
			break;
		default:
			break;
		}
		return accountType;
	}

	@Override
	public void onActivityResult(int reqcode, int rescode, Intent intent) {
		super.onActivityResult(reqcode, rescode, intent);

		// Only OK results are handled, apart from request code 64207 below. Open share and media
		// dialogs are closed first.
		if (rescode == RESULT_OK) {
			if (shareQuickAction != null) {
				shareQuickAction.dismiss();
			}
			if (mediaQuickAction != null) {
				mediaQuickAction.dismiss();
			}

			if (reqcode == 5) {
				if (intent != null) {

					Bundle bundle = intent.getExtras();
					String data = bundle.getString("Bundle");
					LogUtils.infoMsg("onActivityResult == " + data);

					HashMap<String, String> map = new HashMap<>();
					map.put("Ralberex_Name", mAlarmNameEd.getText().toString());
					map.put("Ralberex_Type", alarmType);

					FlurryAgent.logEvent("Share_On_GooglePlus", map);
					FlurryAgent.logEvent("Ralberex_Share", map);
					BKRalberexUserInfo.createInviteByEvent("googlePlus", "NewRalberex",
							"Invite_to_app");
				}
			} else if (reqcode == 0) {

				// Result of the invite screen started with code 0: the buddy list, invite type and
				// count are kept for createAlarms and analytics.
				Bundle bundle = intent.getExtras();
				String data = bundle.getString("Bundle");
				inviteBuddies = data;
				inviteType = bundle.getString("inviteTyepe");
				budy_count = bundle.getInt("badge_count");
				LogUtils.infoMsg("onActivityResult == " + inviteBuddies);

			} else if (reqcode == 111) {
				Toast.makeText(getApplicationContext(), "sending sms",
						Toast.LENGTH_SHORT).show();
			} else if (reqcode == 2) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Codes 2 and 1 both read the "ringtone" extra, as a Ringtone and as a Doodle
					// respectively.
					ringtone = (Ringtone) bundle.getSerializable("ringtone");
				}
			} else if (reqcode == 1) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					doodle = (Doodle) bundle.getSerializable("ringtone");
				}
			} else if (reqcode == 110) {
				if (intent != null) {
					String mediaFilePath = "";
					// Gallery result (code 110). Any returned media makes the alarm a content
					// alarm. A video keeps its path, and a picture is decoded through
					// setContentImage.
					if (intent.getExtras().containsKey("imagePath")) {
						mediaFilePath = intent.getStringExtra("imagePath");
					}
					contentType = "content";
					mContentTextLayout.setVisibility(View.GONE);
					mChatType.setText(getString(R.string.content_filter));
					if (intent.getStringExtra("isVideo").equalsIgnoreCase(
							"video")) {
						mediaType = "video";
						if (intent.getExtras().containsKey("imagePath")) {
							videoPath = intent.getStringExtra("imagePath");
						}
					} else {
						mediaType = "picture";
						Uri fileUri = Uri.fromFile(new File(mediaFilePath));
						setContentImage(intent, fileUri, true);
					}
				}
			}  else if (reqcode == 200) {
				// Recording result (code 200). Option 0 keeps the video. Option 1 discards it and
				// starts again, recording for mode 200 or picking from the gallery for mode 201.
				if (intent.hasExtra("type")) {
					if (intent.getStringExtra("type").equalsIgnoreCase("video")) {
						int selectedOption = intent.getIntExtra(
								"selectedOption", -1);
						int selectedMode=intent.getIntExtra("selectedMode",-1);
						if (selectedOption == 0) {
							mediaType = "video";
							contentType = "content";
							mContentTextLayout.setVisibility(View.GONE);
							mChatType.setText(getString(R.string.content_filter));
							videoPath = intent.getStringExtra("imagePath");
						} else if (selectedOption == 1) {
							videoPath = "";
							if(selectedMode==200){
								onClickVideo();
							}else if(selectedMode==201){
								onClickVideoGallery();
							}
							
						}
					} else if (intent.getStringExtra("type").equalsIgnoreCase(
							"image")) {
						int selectedOption = intent.getIntExtra(
								"selectedOption", -1);
						if (selectedOption == 0) {
							if (intent.getExtras().containsKey("imagePath")) {
								String filePath = intent
										.getStringExtra("imagePath");
								Uri fileUri = Uri
										.fromFile(new File(filePath));
								setContentImage(intent, fileUri, true);
							}
						} else if (selectedOption == 1) {
							onClickVideo();
						}
					}
				}
			}else if (reqcode == 201) {
				if (intent != null) {
					if (rescode == RESULT_OK) {
						try {
							int duration=0;
					        try{
				                  // The duration is read with a temporary MediaPlayer, which is
				                  // released at once. If it cannot be created, duration stays 0
				                  // and the video passes the check.
				                  MediaPlayer mp  = MediaPlayer.create(this, intent.getData());				                 
				                  if(mp != null){
				                      duration = mp.getDuration();
				                       mp.release();
				                  }
				            }catch(Exception e){
				                 e.printStackTrace();
				            }
					        
					        // videos longer than five minutes are rejected
					        if(duration<=300000){
					        	// For example, a four-minute clip (240000 ms) is accepted and sent
					        	// to VideoPreviewActivity with code 202, while a six-minute one
					        	// (360000 ms) gets the five-minute alert.
					        	videoPath = getRealPathFromURI(intent.getData());
								LogUtils.infoMsg("duration of file is "+duration+" "+TimeUnit.MILLISECONDS.toMinutes(duration));
								mediaType = "video";
								contentType = "content";
								mContentTextLayout.setVisibility(View.GONE);
								mChatType.setText(getString(R.string.content_filter));
								Intent intentpreview=new Intent(this, VideoPreviewActivity.class);
								intentpreview.putExtra("selectedMode", 201);
								intentpreview.putExtra("videoPath", videoPath);
								startActivityForResult(intentpreview, 202);

								
					        }else{
					        	showInfoAlert(getString(R.string.validation_five_minutes), 0,OK,null);
					        }

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else if (reqcode==202) {
				if(intent!=null && rescode==RESULT_OK){
					
					// Preview result (code 202). Option 0 confirms the video as content. Option 1
					// clears it and reopens recording or the gallery depending on the mode.
					int selectedOption = intent.getIntExtra("selectedOption", -1);
					int selectedMode=intent.getIntExtra("selectedMode",-1);
					if (selectedOption == 0) {
						mediaType = "video";
						contentType = "content";
						mChatType.setText(getString(R.string.content_filter));
					} else if (selectedOption == 1) {
						videoPath = "";
						if(selectedMode==200){
							onClickVideo();
						}else if(selectedMode==201){
							onClickVideoGallery();
						}
						
					}
				}
			}else if(reqcode == 203){
				if(intent != null){
					int selectedOption = intent.getIntExtra("selectedOption", -1);
					if (selectedOption == 0) {
						if (intent.getExtras().containsKey("imagePath")) {
							String filePath = intent
									.getStringExtra("imagePath");
							Uri fileUri = Uri
									.fromFile(new File(filePath));
							setContentImage(intent, fileUri, true);
							
						}
					} else if (selectedOption == 1) {
						onClickVideo();
					}
				}
			} else if (reqcode == 110) {
				if (intent != null) {

					String mediaFilePath = "";
					if (intent.getBooleanExtra("isVideo", false)) {
						if (intent.getExtras().containsKey("imagePath")) {
							mediaFilePath = intent.getStringExtra("imagePath");
							Uri fileUri = Uri.fromFile(new File(mediaFilePath));
							setContentImage(intent, fileUri, true);
						}
					} else {
						if (intent.getExtras().containsKey("imagePath")) {
							mediaFilePath = intent.getStringExtra("imagePath");
							Uri fileUri = Uri.fromFile(new File(mediaFilePath));
							setContentImage(intent, fileUri, true);
						}
					}
				}
			} else {
				// Any other OK result is counted as a Facebook invite and passed to the facebook
				// object.
				BKRalberexUserInfo.createInviteByEvent("facebook", "NewRalberex",
						"Invite_to_app");
				facebook.onActivityResult(reqcode, rescode, intent);
			}
		} else if (reqcode == 64207) {
			// This request code is handed to facebook even when the result is not OK.
			if (facebook != null)
				facebook.onActivityResult(reqcode, rescode, intent);
		}
	}

	public Bitmap getThumbnailBitmap(String filePath) {
		// Full-screen thumbnail of the video at filePath. It may be null if no frame can be read.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
				MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		return bitmap;
	}

	private void setContentImage(Intent intent, Uri mImageCaptureUri, boolean isGallery) {
		String mediaFilePath = "";

		/**
		 * Gallery image path is different from camera.
		 */
		if (isGallery) {
			// Gallery picks resolve through the content resolver. Other picks use the URI path
			// directly.
			mediaFilePath = getRealPathFromURI(mImageCaptureUri);
		} else {
			mediaFilePath = mImageCaptureUri.getPath();
		}
		// media scanner calls..
		new SingleMediaScanner(this, new File(mediaFilePath));

		// Decoding from the file is tried first. The "data" extra bitmap is only a fallback, and
		// the content fields change only when one of the two yields a bitmap.
		Bitmap photo = BitmapFactory.decodeFile(mediaFilePath);
		if (photo == null) {
			if (intent != null && intent.hasExtra("data")) { // get bitmap from
																// intent
				photo = (Bitmap) intent.getExtras().get("data");
			}
		}
		if (photo != null) {
			selectedBitmap = photo; // setting the image bitmap
			mediaType = "picture"; // setting the content type
			contentType = "content";
			mChatType.setText(getString(R.string.content_filter));
		}
	}

	private String getRealPathFromURI(Uri contentURI) {
		String result = "";
		// Returns the DATA column of the first row. A null cursor falls back to the URI's path,
		// and a missing column gives an empty string.
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (idx >= 0) {
				result = cursor.getString(idx);
			}
			cursor.close();
		}
		return result;
	}

	private void shareDatatoFacebook() {
		// Builds a minimal alarm with the name, type, timestamp and the creator as the only user.
		// It renders a share bitmap from it, uploads that as a picture, and on code 100 starts the
		// Facebook app-link share with the uploaded image URL. An empty name shows the invite
		// alert.
		final String userid = SharedPreferencesUtils.readString(this, "userId",
				null);
		final String name = mAlarmNameEd.getText().toString().trim();
		final String description = mAlarmDescEd.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			String unixstamp;
			if (RalberexAlarmUtils.checkValidAlarm(String
					.valueOf(getUnixTimeStamp(currentYear)))) {
				unixstamp = "" + getUnixTimeStamp(currentYear);
			} else {
				unixstamp = "" + getUnixTimeStamp(currentYear + 1);
			}

			String imagePath = SharedPreferencesUtils.readString(context,
					"imagepath", "");
			final RalberexAlarm ralberexAlarm = new RalberexAlarm();
			ralberexAlarm.setName(name);
			ralberexAlarm.setCategory(alarmType);
			ralberexAlarm.setAlarmDate(unixstamp);

			RalberexUser creator = new RalberexUser();
			creator.setId(userid);
			creator.setImagePath(imagePath);
			creator.setGender(SharedPreferencesUtils.readString(context,
					"gender", "male"));
			creator.setIsCreator("yes");

			ArrayList<RalberexUser> groupUsers = new ArrayList<>();
			groupUsers.add(creator);
			ralberexAlarm.setGroupUsersList(groupUsers);

			facebook = new Facebook(this);
			createFaceBookBitmap(ralberexAlarm, new BaseActivity.FacebookBitmapCallBack() {
				
				@Override
				public void onBitmapCreated(Bitmap bitmap) {
					app.getAlarmServices().uploadMedia(userid, bitmap, "picture",
							new RalberexServices.IServiceCallBack() {

								@Override
								public void jobDone(byte errorCode, Object object) {
									if (errorCode == 100) {
										dismissProgressDialog();
										String uplaodedRalberexImageUrl = (String) object;
										facebook.applinkCheck(ralberexAlarm,
												uplaodedRalberexImageUrl,fbCallBack);
									}
								}
							});
				}
			});
		} else {
			showInfoAlert(getString(R.string.validation_invite_name), 0,OK,null);
		}
	}

	/**
	 * Builds smsMessage from the template with the user's name, the alarm name, and the alarm time
	 * and weekday for the current or next year. It returns true only when the name is non-empty,
	 * which is what lets the contact picker open.
	 */
	private boolean sendSms() {
		boolean toNext = false;
		final String name = mAlarmNameEd.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			toNext = true;
			if (RalberexAlarmUtils.checkValidAlarm(String
					.valueOf(getUnixTimeStamp(currentYear)))) {
				String userName = SharedPreferencesUtils.readString(mActivity,
						"name", "");
				smsMessage = getString(R.string.smsstring, userName, name,
						RalberexAlarmUtils.getAlarmTime(""
								+ getUnixTimeStamp(currentYear),
								DateFormat.is24HourFormat(mActivity))
								+ "," + getAlarmDay(""
								+ getUnixTimeStamp(currentYear)), userName,
						"www.alarmapp.example/download/");
			} else {
				String userName = SharedPreferencesUtils.readString(mActivity,
						"name", "");
				smsMessage = getString(R.string.smsstring, userName, name,
						RalberexAlarmUtils.getAlarmTime(""
								+ getUnixTimeStamp(currentYear + 1),
								DateFormat.is24HourFormat(mActivity))
								+ ","
								+ getAlarmDay(""
										+ getUnixTimeStamp(currentYear + 1)),
						userName, "www.alarmapp.example/download/");
			}
		} else {
			showInfoAlert(mActivity.getString(R.string.validation_invite_name), 0,OK,null);
		}
		return toNext;
	}

	private void shareDatatoGooglePlus() {
		// Assembles the invite text from the join heading, inviter, alarm name, time and weekday,
		// creator and download text, then hands it to the Google Plus invite. An empty name shows
		// the invite alert instead.
		googlePlusImpl.setContext(this);
		final String name = mAlarmNameEd.getText().toString().trim();
		final String description = mAlarmDescEd.getText().toString().trim();
		String loggedUserName = SharedPreferencesUtils.readString(mActivity,
				"name", "");
		if (!TextUtils.isEmpty(name)) {
			String message = "";
			if (RalberexAlarmUtils.checkValidAlarm(String
					.valueOf(getUnixTimeStamp(currentYear)))) {
				String userName = SharedPreferencesUtils.readString(mActivity,
						"name", "");
				message = getString(R.string.fb_join_this_ralberex)
						+ "\n'"
						+ loggedUserName
						+ "' "
						+ getString(R.string.invited_new_ralberex)
						+ "\n'"
						+ name
						+ "' at "
						+ RalberexAlarmUtils.getAlarmTime(""
								+ getUnixTimeStamp(currentYear),
								DateFormat.is24HourFormat(mActivity))
								+ ","
								+ getAlarmDay("" + getUnixTimeStamp(currentYear))
								+ "\ncreated by " + "'" + userName + "'" + "."
								+ "\n"
								+ getString(R.string.fb_share_text,
										"www.alarmapp.example/download/") + "\n"
										+ getString(R.string.its_time);
			} else {
				String userName = SharedPreferencesUtils.readString(mActivity,
						"name", "");
				message = getString(R.string.fb_join_this_ralberex)
						+ "\n'"
						+ loggedUserName
						+ "' "
						+ getString(R.string.invited_new_ralberex)
						+ "\n'"
						+ name
						+ "' at "
						+ RalberexAlarmUtils.getAlarmTime(""
								+ getUnixTimeStamp(currentYear + 1),
								DateFormat.is24HourFormat(mActivity))
								+ ","
								+ getAlarmDay("" + getUnixTimeStamp(currentYear + 1))
								+ "\ncreated by " + "'" + userName + "'" + "."
								+ "\n"
								+ getString(R.string.fb_share_text,
										"www.alarmapp.example/download/") + "\n"
										+ getString(R.string.its_time);
			}

			googlePlusImpl.invite(message);

		} else {
			showInfoAlert(getString(R.string.validation_invite_name), 0,OK,null);
		}
	}

	/**
	 * Turns getSelectedDate(year) into a Unix timestamp. The parser is chosen by the same 24-hour
	 * test getSelectedDate uses, so the string's format and the parser always agree.
	 */
	private long getUnixTimeStamp(int year) {
		long unixTimeStamp = 0;
		if (DateFormat.is24HourFormat(mActivity)) {
			unixTimeStamp = RalberexAlarmUtils.convertDateToTimeStamp24(getSelectedDate(year));
		} else {
			unixTimeStamp = RalberexAlarmUtils.convertDateToTimeStamp(getSelectedDate(year));
		}
		LogUtils.infoMsg("date normal  : " + unixTimeStamp);
		return unixTimeStamp;

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends whichever Flurry timed event onResume started.
		if (isUpdate) {
			FlurryAgent.endTimedEvent("Edit_Ralberex_Screen");
		} else {
			FlurryAgent.endTimedEvent("Create_New_Ralberex");
		}
		// Unregistering and unbinding are wrapped because unbindService throws
		// IllegalArgumentException for a connection that is not bound.
		try{
			unregister();
			if(mConnection != null){
				unbindService(mConnection);
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		SharedPreferencesUtils.writeBoolean(mActivity, "activity", false);
		LogUtils.infoMsg("create on destroy");
	}

	/**
	 * Builds "year-date-month hour:minute", with " AM/PM" appended in 12-hour mode, straight from
	 * the picker values. For example, date 7, month index 2, hour 9, minute index 3 and AM/PM
	 * index 1 give year-7-months[2] 9:SPL_MINUTES[3] AMPM[1] for a social alarm; non-social alarms
	 * index minute() instead.
	 */
	private String getSelectedDate(int year) {
		String str = "";
		String[] months = RalberexAlarmUtils.getMonths();
		if (DateFormat.is24HourFormat(getApplicationContext())) {
			if (isSocial) {
				str = year + "-" + mNumberPickerDate.getValue() + "-"
						+ months[mNumberPickerMonth.getValue()] + " "
						+ mNumberPickerHour.getValue() + ":" + SPL_MINUTES[mNumberPickerMinute.getValue()];
			} else {
				str = year
						+ "-"
						+ mNumberPickerDate.getValue()
						+ "-"
						+ months[mNumberPickerMonth.getValue()]
								+ " "
								+ mNumberPickerHour.getValue()
								+ ":"
								+ minute()[mNumberPickerMinute
										.getValue()];
			}

		} else {
			if (isSocial) {
				str = year
						+ "-"
						+ mNumberPickerDate.getValue()
						+ "-"
						+ months[mNumberPickerMonth.getValue()]
								+ " "
								+ mNumberPickerHour.getValue()
								+ ":"
								+ SPL_MINUTES[mNumberPickerMinute.getValue()]
										+ " "
										+ AMPM[mNumberPickerAM.getValue()];

			} else {
				str = year
						+ "-"
						+ mNumberPickerDate.getValue()
						+ "-"
						+ months[mNumberPickerMonth.getValue()]
								+ " "
								+ mNumberPickerHour.getValue()
								+ ":"
								+ minute()[mNumberPickerMinute
										.getValue()]
												+ " "
												+ AMPM[mNumberPickerAM.getValue()];
			}

		}
		return str;
	}

	/**
	 * Shows the weekday of the picked date. If the current-year time is already past, the weekday
	 * comes from next year's date instead.
	 */
	private void setDayToTextView() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(RalberexAlarmUtils.getTsWithoutTimeZone(getSelectedDate(currentYear),this));
		Calendar current = Calendar.getInstance();
		if (calendar.getTime().before(current.getTime())) {
			calendar.setTimeInMillis(RalberexAlarmUtils.getTsWithoutTimeZone(getSelectedDate(currentYear + 1),this));
		} else {
			calendar.setTimeInMillis(RalberexAlarmUtils.getTsWithoutTimeZone(getSelectedDate(currentYear),this));
		}
		mDayText.setText(RalberexAlarmUtils.getDayofTheWeek()[calendar.get(Calendar.DAY_OF_WEEK)].toUpperCase());
	}

	/**
	 * Focuses the field, puts the cursor at the end and asks the input method to show its keyboard
	 * implicitly.
	 */
	private void editTextRequstFocus(EditText editText) {
		editText.requestFocus();
		editText.setSelection(editText.getText().toString().length());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onBackPressed() {
		// While the save progress is visible, back cancels any running upload and hides the
		// progress instead of leaving. With no upload task, back does nothing during that time.
		if (mRalberexProgress != null && mRalberexProgress.getVisibility() == View.VISIBLE) {
			if(createAlarmOfType != null){
				createAlarmOfType.cancel(true);
				createAlarmOfType.cancelHttpRequest();
				dismissRalberexProgress(rootLayout);
			}
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.anim_push_top_in,
					R.anim.anim_push_top_out);
		}
	}

	/**
	 * In update mode the dummy layout is shown and the picker area is dimmed to 0.6. Otherwise
	 * both are reset.
	 */
	public void setTime(boolean isUpdate) {
		if (isUpdate) {
			mDummyLayout.setVisibility(View.VISIBLE);
			mTimePickerLayout.setAlpha(0.6f);
		} else {
			mDummyLayout.setVisibility(View.GONE);
			mTimePickerLayout.setAlpha(1.0f);
		}
	}

	/**
	 * Clears focus from both text fields, which makes focusChangedListener collapse them to a
	 * single line.
	 */
	public void dismissText() {
		if (mAlarmDescEd.hasFocus()) {
			mAlarmDescEd.clearFocus();
		}
		if (mAlarmNameEd.hasFocus()) {
			mAlarmNameEd.clearFocus();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the views underneath still receive it.
		dismissText();
		return false;
	}

}

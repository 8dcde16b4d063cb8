/*
 * Shows one social or group alarm: a list header with its name, time, weekdays and members, a
 * paged list of comments below it, and a bottom bar for text, voice and media. The alarm arrives
 * in the fragment arguments. onResume refreshes it from the server, and joins, edits and
 * notification changes refresh it from the local Alarm and AlarmUser tables; every refresh ends in
 * updateViews, which also rebuilds the join and edit dialogs. A join first looks for another
 * accepted alarm at the same time and can replace it. Click handlers read shared state such as
 * isMember, creater, joinedUser and isApiCompleted, so they depend on updateViews and
 * retrieveComments having run.
 */
package com.ralberex.app.alarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.BaseActivity;
import com.ralberex.BaseActivity.RalberexReplaceCallback;
import com.ralberex.BaseActivity.FacebookBitmapCallBack;
import com.ralberex.BaseActivity.onFaceBookErrorCallbac;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.SocialAlarmCommentsAdapter.optionClick;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.chat.SlidetoCacelPagerAdapter;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.ReportUsFragment;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.SlideViewPager;
import com.ralberex.custom.stickylistview.LoadMoreCommentsListView.OnLoadMoreListener;
import com.ralberex.custom.stickylistview.PullListView.OnRefreshListener;
import com.ralberex.custom.stickylistview.StickyLoadListView;
import com.ralberex.model.DatabaseAdapter.OperationComplete;
import com.ralberex.model.Social.Facebook;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.AudioRecordUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.MyClipboardManager;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.ralberex.utils.camera.CustomGallery;
import com.flurry.android.FlurryAgent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocialAlarmDetailsFragment extends AlarmBaseFragment implements OnClickListener,optionClick
{
	/**
	 * Comment list whose header view, inflated in initViews, carries every alarm detail widget;
	 * comments are fed to it through mSearchAlarmAdapter.
	 */
	private StickyLoadListView mCommentsListView = null;
	private LinearLayout mGroupPeople= null;
	private TextView mAlarmName= null;
	private TextView mAlarmTolerance= null;
	private TextView mAlarmTime= null;
	private TextView mCreaterName= null;
	private TextView mAlarmDesc= null;
	/**
	 * Alarm shown here, read from the "alarm" argument. refreshAlarmDetails overwrites its fields
	 * in place, and the comment loaders insert pages into its comments list.
	 */
	private RalberexAlarm ralberexAlarm = null;
	private EditText  mComment  = null;
	private TextView  mSend  = null;
	private RelativeLayout mCmtLayout = null;
	/**
	 * The share dialog is built once in onCreateView; the join and edit dialogs are rebuilt on
	 * every updateViews call, so their labels follow the latest membership and notification
	 * status.
	 */
	private Dialog shareQuickAction = null;
	private Dialog joinQuickAction  = null;
	private Dialog editQuickAction  = null;
	private TextView googlePlus = null;
	/**
	 * Milliseconds left in the current voice recording. mLongPressed sets it to
	 * AUDIO_RECORD_DURATION and each timer tick subtracts INTERVAL_DURATION; onFinish uses it to
	 * show the elapsed time.
	 */
	private long duration = 0;
	private String updatedDesc = "";
	/**
	 * True when the logged-in user has joined. It is set by updateViews, setGroupPeopleData and
	 * joinAlarm, and read by the join dialog and by group slot taps to choose between join and
	 * leave.
	 */
	private boolean isMember;
	/**
	 * Starts true and is set true again when the creator joins; optionsCallback gives the creator
	 * the edit menu only while it is true.
	 */
	private boolean isCreatorJoined = true; 
	protected Resources resources = null;
	private RalberexApplication ralberexApplication = null;
	/**
	 * Cleared when a comment request starts and set again in its callback. loadOldComments and
	 * loadLatestComments do nothing while it is false, which keeps one page request in flight at a
	 * time.
	 */
	boolean isApiCompleted = true;
	private RelativeLayout rootView;
	private LinearLayout chatOptions = null;
	private FrameLayout mFragmentContainer = null;
	private ImageView mPlus = null;
	private ImageView mMicro = null;
	private TextView send = null;
	private LinearLayout shareLayout = null;
	private LinearLayout winkLayout = null;
	private LinearLayout camLayout = null;
	private LinearLayout galleryLayout = null;
	private RelativeLayout mTextLayout = null;
	private RelativeLayout mSeekBarLayout = null;
	private SlideViewPager mSlidetoCancel = null;
	/**
	 * Static, set to the host activity in initObjects; joinAlarm uses it to reach AlarmManager on
	 * leave, and fbCallBack uses it to read preferences.
	 */
	private static Context context;
	private AudioRecordUtils audioRecord = null;
	private TextView mRecordTime = null;
	private RecordCountDownTimer timer = null;
	/**
	 * Recording cap of 31,000 ms with a one-second tick. The timer label counts elapsed seconds
	 * upward from 0:00, and onFinish fires once the whole span has run.
	 */
	private long AUDIO_RECORD_DURATION = 31000;
	private long INTERVAL_DURATION = 1000;
	private Handler handler;
	/**
	 * Timestamp taken from the chat services and passed to startRecording each time mLongPressed
	 * begins a new recording.
	 */
	private String audioTimeStamp = "test";
	private EditText commentEditText;
	private SlidetoCacelPagerAdapter adapter;
	private ImageView mAudioIcon;
	protected AnimationDrawable audioIconAnimation = null;
	/**
	 * Members matched in updateViews: joinedUser is the entry whose id equals loginUserId, and
	 * creater below is the entry flagged as creator. Neither is cleared there, so a match from an
	 * earlier call stays when a later list has none.
	 */
	private RalberexUser joinedUser;
	protected RalberexUser creater = null;
	private SocialAlarmCommentsFragment mSocialAlarmCommentsFragment;
	protected boolean isFromPresence = false;
	/**
	 * The other accepted alarm at the same nextAlarmDate, built by checkRalberexStatus;
	 * replaceCallBack and deleteOldRalberex act on it.
	 */
	protected RalberexAlarm presenceCheckuu;
	private String loginUserId;
	/**
	 * Minute-based countdown started by startHistoryDateTimer and cancelled in onDestroyView.
	 */
	private CountDownTimer historyTimer;
	/**
	 * Value of the "Bundle" extra returned with request code 0. It is passed back into the next
	 * InviteBuddiesToAlarmFragment under the same key.
	 */
	private String inviteBuddies = "";
	private LinearLayout mWeekDayLayout;
	/**
	 * URL returned by uploadMedia during the Facebook share; fbCallBack reuses it when sharing the
	 * content.
	 */
	private String uploadedRalberexImageUrl = "";
	private TextView mLogs;
	private RelativeLayout mSpecialUserLayout;
	private LinearLayout mSpecialCreatorLayout;
	private ImageView mSpecialImage;
	private LinearLayout mSpecialCountLayout;
	private LinearLayout mSpecialJoinLayout;
	private TextView mSpecialCreaterName;
	private TextView mSpecialJoinedUserName;
	private LinearLayout mSpecialHeaderView;
	private ImageView mSpecialCircleImage;
	private CircularImageView mSpecialCreatorProfileImage;
	private CircularImageView mSpecialJoinedUser;
	private TextView mSpecialCountText;
	private TextView mTitleText;
	private MyClipboardManager clipboardManager = null;
	
	/**
	 * Holds -1 unless the arguments carry "type". The value 1 switches the join row, the
	 * joined-user avatar and the count row to their history behaviour.
	 */
	private int type = -1;
	/**
	 * Set by the mere presence of a "screenFrom" argument, whatever its value.
	 */
	private boolean isFromHome = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated and wired only once, so every field keeps pointing at the same
		// widgets. On later calls the cached view is first detached from its old parent, because a
		// view that still has a parent cannot be added to another container.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.activity_social_alarm_details, container, false);
			resources = getResources();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			ralberexApplication = (RalberexApplication)getActivity().getApplicationContext();
			// getBundleData has to run first: initViews calls updateViews on ralberexAlarm, and
			// initObjects hands the alarm to the comments adapter.
			getBundleData(); // Get bundle data from previous fragment
			initViews(rootView);
			initObjects();
			shareQuickAction();
			initListeners();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    setTargetFragment(null, -1);
	}
	
	
	// Get bundle data from previous fragment
	private void getBundleData() {
		// Every member match and service call uses this id; it is whatever was stored under
		// "userId" in preferences.
		loginUserId = SharedPreferencesUtils.readString(getActivity(), "userId", "");
		Bundle mBundle = getArguments();
		if(mBundle != null) {
			ralberexAlarm = (RalberexAlarm) mBundle.getSerializable("alarm");
			// Clears any comments carried in the argument, so the list starts empty and
			// retrieveComments fills it page by page.
			ralberexAlarm.getComments().clear();
			if (mBundle.containsKey("screenFrom")) {
				isFromHome = true;
			}
			if (mBundle.containsKey("type")) {
				type = mBundle.getInt("type");
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * Init Views
	 * 
	 * @param view
	 */
	
	private void initViews(View view){
		
		// Used by fbCallBack to copy the share message to the clipboard.
		clipboardManager = new MyClipboardManager(mActivity);
		
		// The header is inflated without a parent and added to the list, so the alarm detail views
		// below are looked up in headerLayout while the input bar views come from rootView.
		View headerLayout = getActivity().getLayoutInflater().inflate(R.layout.include_view_social_alarm_details_header, null);
		mTitleText = (TextView) view.findViewById(R.id.screen_title);
		mCommentsListView = (StickyLoadListView) view.findViewById(R.id.search_list_view);
		mCommentsListView.addHeaderView(headerLayout);
		mCommentsListView.setDrawingListUnderStickyHeader(true);
		mCommentsListView.setAreHeadersSticky(true);
		mComment = (EditText) rootView.findViewById(R.id.comment_et);
		mCmtLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
		mSend = (TextView) rootView.findViewById(R.id.send);
		mGroupPeople = (LinearLayout) headerLayout.findViewById(R.id.group_people_layout);
		mAlarmDesc = (TextView) headerLayout.findViewById(R.id.alarm_description);
		mAlarmName = (TextView) headerLayout.findViewById(R.id.alarm_name);
		mAlarmTolerance = (TextView) headerLayout.findViewById(R.id.alarm_tolerance);
		mAlarmTime = (TextView) headerLayout.findViewById(R.id.alarm_time);
		mCreaterName = (TextView) headerLayout.findViewById(R.id.creater_name);
		mWeekDayLayout = (LinearLayout)headerLayout.findViewById(R.id.weekday_layout);
		
		mSpecialUserLayout = (RelativeLayout)headerLayout.findViewById(R.id.specialuser);
		
		mSpecialHeaderView = (LinearLayout)headerLayout.findViewById(R.id.special_header);
		mSpecialCircleImage = (ImageView)headerLayout.findViewById(R.id.special_circle_image); 
		
		
		mSpecialCreatorLayout = (LinearLayout)headerLayout.findViewById(R.id.creator_layout);
		mSpecialImage = (ImageView)headerLayout.findViewById(R.id.special_image);
		mSpecialCountLayout = (LinearLayout)headerLayout.findViewById(R.id.count);
		mSpecialJoinLayout = (LinearLayout)headerLayout.findViewById(R.id.join);
		mSpecialCountText = (TextView)headerLayout.findViewById(R.id.count_text);
		
		mSpecialCreaterName = (TextView)headerLayout.findViewById(R.id.name);
		mSpecialCreatorProfileImage = (CircularImageView)headerLayout.findViewById(R.id.creator);
		mSpecialJoinedUser = (CircularImageView)headerLayout.findViewById(R.id.joineduser);
		mSpecialJoinedUserName = (TextView)headerLayout.findViewById(R.id.username);
		
		
		
		// The input bar below holds the text field, the plus and microphone buttons, the option
		// row, and the recording bar with its slide-to-cancel pager.
		commentEditText = (EditText)rootView.findViewById(R.id.type_msg);
		commentEditText.addTextChangedListener(watcher);
		chatOptions = (LinearLayout)rootView.findViewById(R.id.chat_more_items);
		mFragmentContainer = (FrameLayout)rootView.findViewById(R.id.emoji_fragment_container);
		mPlus = (ImageView)rootView.findViewById(R.id.chat_plus);
		mMicro = (ImageView)rootView.findViewById(R.id.chat_micro);
		send = (TextView) rootView.findViewById(R.id.chat_send);
		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
		winkLayout = (LinearLayout) rootView.findViewById(R.id.emotions_layout);
		camLayout = (LinearLayout) rootView.findViewById(R.id.shoot_layout);
		galleryLayout = (LinearLayout) rootView.findViewById(R.id.gallery_layout);
		mTextLayout = (RelativeLayout)rootView.findViewById(R.id.text_layout);
		mSeekBarLayout = (RelativeLayout)rootView.findViewById(R.id.audio_layout);
		mRecordTime = (TextView) rootView.findViewById(R.id.record_time);
		mAudioIcon = (ImageView) rootView.findViewById(R.id.audio_icon);
		// The audio icon's drawable has to be an AnimationDrawable or this cast throws;
		// mLongPressed starts the animation when recording begins.
		audioIconAnimation = (AnimationDrawable) mAudioIcon.getDrawable(); 
		mSlidetoCancel = (SlideViewPager) rootView.findViewById(R.id.slide_cancel);
		adapter = new SlidetoCacelPagerAdapter(mActivity);
		mSlidetoCancel.setAdapter(adapter);
		
		mLogs = (TextView)rootView.findViewById(R.id.log);
		// The log link starts hidden; when it is shown, a tap mails the alarm's name, id and times
		// through shareToEmail.
		mLogs.setVisibility(View.GONE);
		mLogs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ralberexAlarm != null) {
					shareToEmail(ralberexAlarm);
				}
			}
		});
		if( isFromHome ) {
			updateViews(ralberexAlarm,false);
		}
		else {
			updateViews(ralberexAlarm,true);
		}
		// Runs after updateViews so the description is drawn from the same alarm data.
		updatedDescText();
		
		ImageView imageViewTutorial = (ImageView) rootView.findViewById(R.id.imageview_tutorial);
		// The tutorial icon is always shown and opens the details tutorial through
		// mTutorialListener.
		imageViewTutorial.setVisibility(View.VISIBLE);
		imageViewTutorial.setOnClickListener(mTutorialListener);
	}
	
	/**
	 * Shows the description with a view more link when it runs past three lines. A null or empty
	 * description shows the no_description text instead. Both paths hand mAlarmDesc to
	 * navigateToUrl.
	 */
	private void updatedDescText() {
		if (ralberexAlarm != null ) {
			String desc = ralberexAlarm.getDescription();
			if (desc != null && desc.length() > 0) {
				mAlarmDesc.setText(ralberexAlarm.getDescription());
				viewMore(mAlarmDesc, ralberexAlarm.getDescription(), 3);
			} else {
				mAlarmDesc.setText(getString(R.string.no_description));
				mActivity.navigateToUrl(mAlarmDesc);
			}
		}
	}
	
	/**
	 * Attached to commentEditText, but every callback is empty, so typing triggers nothing here.
	 */
	protected TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {  }
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		
		public void afterTextChanged(Editable s) {}
	};
	
	private TextWatcher descTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Keeps updatedDesc equal to the full current text after each change.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updatedDesc = s.toString();
		}
	};
	
	/**
	 * Send button and microphone are shown alternately: VISIBLE shows send and hides the
	 * microphone. Any other value is applied to send and brings the microphone back.
	 */
	private void updateSendViewOptions(int visible) {
        mSend.setVisibility(visible);
        if (visible == View.VISIBLE) {
        	mMicro.setVisibility(View.GONE);
        } else {
        	mMicro.setVisibility(View.VISIBLE);
        }
    }
	
	
	
	
	/**
	 * Fetches the current alarm from the server. Only errorCode 100 redraws the header with the
	 * returned alarm object; any other code goes to showErrorDailog along with the payload.
	 */
	public void getAlarmDetails() 
	{
		// Fetch the latest alarm data for this alarmId
		mActivity.app.getAlarmServices().getAlarmDetailsForAppLink(loginUserId, ralberexAlarm.getAlarmId(),new IServiceCallBack() {
			@Override
			public void jobDone(byte errorCode,Object object) 
			{
				if (errorCode == 100) 
				{
					RalberexAlarm alarm = (RalberexAlarm) object;
					updateViews(alarm,true);
				}
				else {
					mActivity.showErrorDailog(errorCode, object);
				}
			}
			});
	}
	
	/**
	 * Id of the page event opened in onResume; onPause and the next onResume close the event by
	 * this id.
	 */
	String mEventId = "";
	
	@Override
	public void onResume() 
	{
		super.onResume();
		LogUtils.infoMsg("::::::closed");
		setRootView(rootView);
		// Closes the event left from the previous resume before a new one is opened, so the visits
		// do not overlap.
		mActivity.closeEvent(mEventId);
		if (ralberexAlarm != null ) {
			createFlurryScreenEvent("Social_Ralberex_Details_Screen");
			mEventId = mActivity.createPageEvent("Social_Ralberex_Details_Screen");
		}
		// The server fetch runs only while checkValidAlarm accepts the next alarm date. When it
		// rejects the date, the screen keeps the data it already has.
		if (RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate()))
		{
			getAlarmDetails();
		}
		
		// The edit dialog may still be showing from before the pause, for example after starting
		// the edit screen, so it is closed on return.
		if (editQuickAction !=null) {
			editQuickAction.dismiss();
		}
		// Registers iServicecallback with the alarm services. Any job later reported there reloads
		// this screen from the local database through refreshAlarmDetails, whatever its error
		// code.
		mActivity.app.getAlarmServices().setIServiceCallback(iServicecallback);
		LogUtils.infoMsg("::::::created");
	}
	
	private IServiceCallBack iServicecallback =  new IServiceCallBack() {
		
		@Override
		public void jobDone(byte errorCode, Object object) 
		{
			refreshAlarmDetails();
		}
	};

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.infoMsg("onDestroy");
		if (ralberexAlarm != null) {
			// The closing event name depends on the category: "group" closes the social screen
			// event, and every other category closes the special one.
			if (ralberexAlarm.getCategory().equalsIgnoreCase("group")) {
				closeFlurryEvent("Social_Ralberex_Details_Screen");
			} else {
				closeFlurryEvent("Special_Ralberex_Details_Screen");
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.infoMsg("::::::closed");
		// Pauses the comments adapter while the screen is hidden; onDestroyView later releases its
		// media player.
		if (mSearchAlarmAdapter != null) {
			mSearchAlarmAdapter.pause();
		}
		mActivity.closeEvent(mEventId);
	}
	
	
	/**
	 * Redraws the header from the given alarm: time, name and weekdays first, then either the
	 * social layout (creator and joined-user avatars plus joined count) or the group member slots,
	 * and last the join and edit dialogs. Most reads use the parameter, which shadows the
	 * ralberexAlarm field.
	 */
	public void updateViews(RalberexAlarm ralberexAlarm,boolean isFromApi){
		mActivity.getDay(ralberexAlarm.getNextAlarmDate(),mAlarmTolerance,true);
		mAlarmTime.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(),DateFormat.is24HourFormat(mActivity)));
		mAlarmName.setText(ralberexAlarm.getName());
		// Clears selection states left by an earlier update before the selected days are marked
		// again.
		unselectAllWeekDays();
		String[] days = RalberexAlarmUtils.getDays();
		// Each weekday child that has a tag holds an index into getDays(), so its label becomes
		// days[tag]. Untagged children are skipped here and in the selection loop.
		for(int j=0; j<mWeekDayLayout.getChildCount(); j++)
		{
			if( mWeekDayLayout.getChildAt(j).getTag() != null )
				((TextView)mWeekDayLayout.getChildAt(j)).setText(days[Integer.parseInt(mWeekDayLayout.getChildAt(j).getTag().toString())]);
		}
		// Weekdays are shown only for weekly alarms with at least one selected day; every other
		// frequency hides the row.
		if (ralberexAlarm.getFrequency().equalsIgnoreCase("weekly"))
		{
			mWeekDayLayout.setVisibility(View.VISIBLE);
			if( ralberexAlarm.getSelectedDays().length() > 0 )
			{
				
						// Stored days are 1-based and comma separated, while tags are 0-based. For
						// example "1,3" becomes "0" and "2", so the children tagged 0 and 2 are
						// set bold and selected. A non-numeric entry makes parseInt throw.
						String[] selectedDays = ralberexAlarm.getSelectedDays().split(",");
						LogUtils.infoMsg("selected Days : "+selectedDays.toString());
						for(int selectedCount=0;selectedCount<selectedDays.length;selectedCount++)
							selectedDays[selectedCount] =""+(Integer.parseInt(selectedDays[selectedCount])-1);
							
						for(int i=0;i<selectedDays.length;i++)
						{
							for(int j=0; j<mWeekDayLayout.getChildCount(); j++)
							{
								if( mWeekDayLayout.getChildAt(j).getTag() != null && mWeekDayLayout.getChildAt(j).getTag().toString().equalsIgnoreCase(selectedDays[i]))
								{
									LogUtils.infoMsg("selected day : "+mWeekDayLayout.getChildAt(j).getTag());
									
									Typeface typeface = Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "fonts/"+getString(R.string.bold_font)+".ttf");
									((TextView)mWeekDayLayout.getChildAt(j)).setTypeface(typeface);
									mWeekDayLayout.getChildAt(j).setSelected(true);
								}
							}
						}	
					
				 
			}
			else
			{
				mWeekDayLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			mWeekDayLayout.setVisibility(View.GONE);
		}
		
		
		// Scans the members for the creator flag and for the logged-in user. If several entries
		// carry the creator flag, the last one wins.
		for(int i=0; i<ralberexAlarm.getGroupUsersList().size();i++)
		{
			RalberexUser user = (RalberexUser) ralberexAlarm.getGroupUsersList().get(i);
			if( user.isCreator().equalsIgnoreCase("yes"))
			{
				creater = user;
			}
			if( user.getId().equalsIgnoreCase(loginUserId))
			{
				joinedUser = user;
			}
		}
		
		if( creater != null )
		{
			// The creator's name is shown in lower case and opens their profile when tapped.
			mCreaterName.setText((creater.getUserName()).toLowerCase());
			mCreaterName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (creater!=null) {
						onProfileListItemClick(creater, SocialAlarmDetailsFragment.this);
					}
				}
			});
			
		}
		
		// Only the "social" category gets the single creator and joined-user header. Every other
		// category is drawn as a group with member slots.
		if(ralberexAlarm.getCategory().equalsIgnoreCase("social")){
			isMember = false;
			
			mSpecialHeaderView.setVisibility(View.VISIBLE);
			mSpecialUserLayout.setTag(creater);
			// noPeopleJoined must be a numeric string, or parseInt throws. The count row is
			// enabled and selected only above zero, so "0" leaves it disabled.
			int joinedPeopleCount = Integer.parseInt(ralberexAlarm.getNoPeopleJoined());
			mSpecialCountText.setText((joinedPeopleCount)+" "+mActivity.getString(R.string.joined));
			if( joinedPeopleCount > 0 )
				setEnableToViews(true);
			else
				setEnableToViews(false);
			
			if( creater != null )
				mSpecialCreaterName.setText((creater.getUserName()).toLowerCase());
			// Any gender other than "male", including null, gets the female placeholder.
			if( creater != null && creater.getGender() != null && creater.getGender().equalsIgnoreCase("male"))
			{
				mSpecialCreatorProfileImage.setBackgroundResource(R.drawable.male);
			}
			else
			{
				mSpecialCreatorProfileImage.setBackgroundResource(R.drawable.female);
			}
			
			// The ring around the creator avatar shows the special image when the creator's
			// special profile is "yes", otherwise the social one.
			if( creater != null && creater.getSpecialProfile().equalsIgnoreCase("yes"))
				mSpecialCircleImage.setImageResource(R.drawable.special_profile_image);
			else
				mSpecialCircleImage.setImageResource(R.drawable.social_profile_image);
			
			if( creater != null )
				mSpecialCreatorProfileImage.setImageUrl(creater.getImageThumbPath(), mActivity.app.getImageLoader());
			
			mTitleText.setText(resources.getString(R.string.social_alarm));
			
			// With type 1 and no member entry for the logged-in user, the logged-in user is used
			// as joinedUser so the history display below still runs.
			if( joinedUser == null && type == 1 )
			{
				joinedUser = mActivity.loggedinUser();
			}
			
			if( joinedUser != null )
			{
				// Only status "accepted" counts as joined. Any other status shows the join
				// placeholder and leaves isMember false.
				if( joinedUser.getStatus().equalsIgnoreCase("accepted"))
				{
					isMember = true;
					mSpecialJoinLayout.setTag(joinedUser);
					if( joinedUser.getGender() != null && joinedUser.getGender().equalsIgnoreCase("male"))
					{
						mSpecialJoinedUser.setBackgroundResource(R.drawable.male);
					}
					else
					{
						mSpecialJoinedUser.setBackgroundResource(R.drawable.female);
					}
					
					if( joinedUser.getSpecialProfile().equalsIgnoreCase("yes"))
					{
						mSpecialImage.setVisibility(View.VISIBLE);
					}else
					{
						mSpecialImage.setVisibility(View.GONE);
					}
					
					
					
					// A shy bird member shows the shybird name and avatar in place of their photo,
					// whatever the alarm date.
					if( joinedUser.getIsShyBird() != null && joinedUser.getIsShyBird().equalsIgnoreCase("yes"))
					{
						mSpecialJoinedUserName.setText(resources.getString(R.string.shybird));
						mSpecialImage.setVisibility(View.GONE);
						if( joinedUser.getGender() != null && joinedUser.getGender().equalsIgnoreCase("male"))
						{
							mSpecialJoinedUser.setBackgroundResource(R.drawable.male_shybird);
						}
						else
						{
							mSpecialJoinedUser.setBackgroundResource(R.drawable.female_shybird);
						}
					}else if(RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate()))
					{
						// While checkValidAlarm accepts the date, the joined user's photo and name
						// are shown.
						mSpecialJoinedUser.setImageUrl(joinedUser.getImageThumbPath(), mActivity.app.getImageLoader());
						mSpecialJoinedUserName.setText((joinedUser.getUserName()));
					}
					else 
					{
						// Once the date is rejected, getHistoryProgressTime decides. A positive
						// result on a type 1 alarm whose content is not "just ring" starts the
						// hours-left countdown. Otherwise the avatar switches to the time_up look.
						int diff = RalberexAlarmUtils.getHistoryProgressTime(ralberexAlarm.getNextAlarmDate());
						
						if ( (diff > 0) &&  !ralberexAlarm.getContentType().equalsIgnoreCase("just ring") && type == 1)
						{
							mSpecialJoinedUser.setImageUrl("", mActivity.app.getImageLoader());
							startHistoryDateTimer();
						}
						else
						{
							// The theme preference defaults to "midnight blue"; only "aurora" gets
							// the white deactivated icon with faded black text, and every other
							// theme gets the blue inactive one.
							String theme = SharedPreferencesUtils.readString(mActivity, "theme","midnight blue");
							mSpecialImage.setVisibility(View.GONE);
							mSpecialJoinedUser.setImageUrl("", mActivity.app.getImageLoader());			
							 if (theme.equalsIgnoreCase("aurora")) {	
									
										mSpecialJoinedUser.setBackgroundResource(R.drawable.history_white_deactivated);	
										mSpecialJoinedUserName.setTextColor(getResources().getColor(R.color.black_opacity_20));
								   } else {
									    mSpecialJoinedUserName.setTextColor(getResources().getColor(R.color.blue_fade));
									    mSpecialJoinedUser.setBackgroundResource(R.drawable.history_blue_inactive);
								   }
							mSpecialJoinedUserName.setText(getString(R.string.time_up));
						}
					}
				}
				else
				{
					isMember = false;
					mSpecialJoinedUser.setBackgroundResource(R.drawable.user_profile_deactivated_blue);
					mSpecialJoinedUser.setImageUrl("", mActivity.app.getImageLoader());
					mSpecialImage.setVisibility(View.GONE);
					mSpecialJoinedUserName.setText(getString(R.string.join));
				}
				
			}
			else
			{
				mSpecialJoinedUser.setBackgroundResource(R.drawable.user_profile_deactivated_blue);
				mSpecialJoinedUser.setImageUrl("", mActivity.app.getImageLoader());
				mSpecialImage.setVisibility(View.GONE);
				mSpecialJoinedUserName.setText(getString(R.string.join));
			}
			
			mTitleText.setText(resources.getString(R.string.social_alarm));
			
		}
		else
		{
			mTitleText.setText(resources.getString(R.string.group_alarm));
			mSpecialHeaderView.setVisibility(View.GONE);
			mGroupPeople.setVisibility(View.VISIBLE);
			// The parameter shadows the field here. Users and the planned count from the given
			// alarm are copied into the field because setGroupPeopleData reads this.ralberexAlarm.
			this.ralberexAlarm.setGroupUsersList(ralberexAlarm.getGroupUsersList());
			this.ralberexAlarm.setNoOfPeople(ralberexAlarm.getNoOfPeople());
			setGroupPeopleData(mGroupPeople);
		}
		
		// The dialogs are rebuilt after isMember, creater and joinedUser are settled, so their
		// join/leave and notification labels match this update.
		joinQuickAction();
		editQuickAction();
		
	}

	private void unselectAllWeekDays() {
		for(int j=0; j<mWeekDayLayout.getChildCount(); j++)
		{
			if( mWeekDayLayout.getChildAt(j).getTag() != null )
				mWeekDayLayout.getChildAt(j).setSelected(false);
		}
	}

	/**
	 * Counts down to the end of the history window reported by getHistoryTime. It ticks once a
	 * minute, writing the remaining whole hours into the joined-user label, and onFinish switches
	 * to the time_up look colored by theme.
	 */
	protected void startHistoryDateTimer() {
		int millisToGo = RalberexAlarmUtils.getHistoryTime(ralberexAlarm.getNextAlarmDate());
		historyTimer = new CountDownTimer(millisToGo, 60 * 1000) {

		public void onTick(long millis) {
			
			int i = (int) ((millis / (60 * 1000)) % 60);
			// Example: 5,400,000 ms left gives 5,400,000 / 3,600,000 = 1, so the label reads 1h.
			// The modulo 24 wraps larger spans, so 25 hours left also shows 1h.
			int hours = (int) ((millis / (60 * 60 * 1000)) % 24);
			String s = hours+"h "+getString(R.string.left_time);
			mSpecialJoinedUserName.setText(getString(R.string.left_time, hours+"h"));	
			mSpecialJoinedUserName.setTextColor(getResources().getColor(R.color.purple_text_color));
			mSpecialJoinedUser.setBackgroundResource(R.drawable.history_purple);			
			mSpecialImage.setVisibility(View.GONE);
		}

		public void onFinish() {
			mSpecialJoinedUser.setImageUrl(joinedUser.getImageThumbPath(),mActivity.app.getImageLoader());
			  // Same theme rule as in updateViews: only "aurora" gets the white deactivated icon.
			  String theme = SharedPreferencesUtils.readString(mActivity, "theme","midnight blue");
			 
			  mSpecialJoinedUserName.setText(getString(R.string.time_up));
			  mSpecialImage.setVisibility(View.GONE);
			  mSpecialJoinedUser.setImageUrl("", mActivity.app.getImageLoader());
			  if (theme.equalsIgnoreCase("aurora")) {		
					mSpecialJoinedUser.setBackgroundResource(R.drawable.history_white_deactivated);		
					mSpecialJoinedUserName.setTextColor(getResources().getColor(R.color.black_opacity_20));
			   } else {
					mSpecialJoinedUserName.setTextColor(getResources().getColor(R.color.blue_fade));
					mSpecialJoinedUser.setBackgroundResource(R.drawable.history_blue_inactive);
			   }
			
			
		  }
		}.start();
	}
	
	
	/**
	 * The joined count row is both selected and enabled together, so it looks and acts active only
	 * when people have joined.
	 */
	private void setEnableToViews(boolean status){
		
		mSpecialCountLayout.setSelected(status);
		mSpecialCountLayout.setEnabled(status);
	}
	
	
	/**
	 * Builds one equal-width slot per planned member (noOfPeople), then fills the slots in order
	 * with members whose status is "accepted". Example: noOfPeople "4" with two accepted members
	 * fills slots 0 and 1 and leaves slots 2 and 3 untagged, which onClick treats as join slots.
	 */
	private void setGroupPeopleData(LinearLayout mGroupPeople){
		int userJoinposition = 0;
		if( mGroupPeople != null )
		{	
			// Removes the slots from an earlier call before rebuilding, so repeated updates do not
			// stack them.
			mGroupPeople.removeAllViews();
			LinearLayout imageLayout = null;
			CircularImageView img  = null;
			TextView name = null;
			ImageView specialImage = null;
			
			ArrayList<RalberexUser> groupUsers  = ralberexAlarm.getGroupUsersList();
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
			mGroupPeople.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			LogUtils.infoMsg("Number of people" + noofpeople);
			for (int i = 0; i < (noofpeople); i++) 
			{
				imageLayout = (LinearLayout) View.inflate(getActivity(), R.layout.include_view_circular_imageview_name, null);
				img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
				name = (TextView) imageLayout.findViewById(R.id.participent_name);
				// Empty slots take the joinTextColor attribute of the current theme; filled slots
				// below override it with blue_color.
				TypedValue typedValue = new TypedValue();
				android.content.res.Resources.Theme theme = getActivity().getTheme();
				theme.resolveAttribute(R.attr.joinTextColor, typedValue, true);
				int color = typedValue.data;
				name.setTextColor(color);
				// Every slot image sends its clicks to this fragment's onClick under the
				// participent_one id.
				img.setOnClickListener(this);
				imageLayout.setLayoutParams(params);
				mGroupPeople.addView(imageLayout);
			}
			
			RalberexUser ralberexUser;
			
			for (int i = 0; i < groupUsers.size(); i++){
				ralberexUser = groupUsers.get(i);
				if( ralberexUser.getStatus().equalsIgnoreCase("accepted"))
				{
					// userJoinposition advances only for accepted members, so the n-th accepted
					// member lands in slot n. The accepted count must not exceed noOfPeople, since
					// getChildAt past the last slot returns null.
					imageLayout = (LinearLayout) mGroupPeople.getChildAt(userJoinposition);
					img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
					specialImage = (ImageView) imageLayout.findViewById(R.id.special_image);
					name = (TextView) imageLayout.findViewById(R.id.participent_name);
					name.setVisibility(View.VISIBLE);
					name.setTextColor(resources.getColor(R.color.blue_color));
							
					RalberexUser user = groupUsers.get(i);
					if( user.getGender() != null && user.getGender().equalsIgnoreCase("male"))
					{
						img.setBackgroundResource(R.drawable.male);
					}
					else
					{
						img.setBackgroundResource(R.drawable.female);
					}
					if( ralberexUser.getSpecialProfile().equalsIgnoreCase("yes"))
					{
						specialImage.setVisibility(View.VISIBLE);
					}else
					{
						specialImage.setVisibility(View.GONE);
					}
					
					// Shy bird members keep their tag but show no photo or special badge, and
					// onClick does not open their profile.
					if( user.getIsShyBird() != null && user.getIsShyBird().equalsIgnoreCase("yes"))
					{
						specialImage.setVisibility(View.GONE);
						name.setText(resources.getString(R.string.shybird));
						if( user.getGender() != null && user.getGender().equalsIgnoreCase("male"))
						{
							img.setBackgroundResource(R.drawable.male_shybird);
						}
						else
						{
							img.setBackgroundResource(R.drawable.female_shybird);
						}
						img.setTag(groupUsers.get(i));
					}
					else
					{
						name.setText((groupUsers.get(i).getUserName()).toLowerCase());
						img.setTag(groupUsers.get(i));
						String imgThumbPath = groupUsers.get(i).getImageThumbPath();
						img.setImageUrl(imgThumbPath,mActivity.app.getImageLoader());
					}
					// Marks membership when the logged-in user is among the accepted members.
					if(loginUserId.equalsIgnoreCase(ralberexAlarm.getGroupUsersList().get(i).getId()) && !(ralberexUser.getStatus().equalsIgnoreCase("inactive"))){
							isMember = true;
					}
					userJoinposition++;
				}
			}
			
		}
	}
	
	private SocialAlarmCommentsAdapter mSearchAlarmAdapter;
	
	
	/**
	 * Creates the handler, the reusable recording timer and recorder, and the comments adapter,
	 * then starts the initial comment request (type -1) and attaches the adapter. It needs
	 * initViews to have run first, since it uses mCommentsListView.
	 */
	private void initObjects() 
	{	
		context = getActivity(); 
		handler = new Handler();
		timer = new RecordCountDownTimer(AUDIO_RECORD_DURATION, INTERVAL_DURATION);
		audioRecord = new AudioRecordUtils();
		
		mSearchAlarmAdapter = new SocialAlarmCommentsAdapter(mActivity,this);
		mSearchAlarmAdapter.setAlarmData(ralberexAlarm);
		// Empty order and timestamp with type -1 request the initial page and show the progress
		// view.
		retrieveComments("","", -1);
		mCommentsListView.setAdapter(mSearchAlarmAdapter);
		mCommentsListView.setOnLoadMoreListener(onLoadMoreListener);
		mCommentsListView.onLoadMoreComplete();
	}
	
	/**
	 * Builds the share dialog; all its rows go to onClickShareListener, and the Google Plus row is
	 * kept in the googlePlus field.
	 */
	public void shareQuickAction() 
	{
		View view = mActivity.getLayoutInflater().inflate(R.layout.popup_share, null);
		shareQuickAction= mActivity.getQuickActionDialog(view);
		TextView facebook = (TextView) shareQuickAction.findViewById(R.id.login_with_facebook);
		googlePlus = (TextView) shareQuickAction.findViewById(R.id.login_with_googleplus);
		TextView ralberex = (TextView) shareQuickAction.findViewById(R.id.login_with_ralberex);
		TextView twitter = (TextView) shareQuickAction.findViewById(R.id.login_with_twitter);
		TextView contacts = (TextView) shareQuickAction.findViewById(R.id.contacts);
		TextView cancel = (TextView) shareQuickAction.findViewById(R.id.alert_cancel);
		TextView others = (TextView) shareQuickAction.findViewById(R.id.others);
		others.setOnClickListener(onClickShareListener);
		facebook.setOnClickListener(onClickShareListener);
		googlePlus.setOnClickListener(onClickShareListener);
		ralberex.setOnClickListener(onClickShareListener);
		contacts.setOnClickListener(onClickShareListener);
		cancel.setOnClickListener(onClickShareListener);
		twitter.setOnClickListener(onClickShareListener);
		
	}
	
	/**
	 * Builds the member menu. Members see Leave plus the notification toggle; non-members see only
	 * Join. The shy bird row is hidden in both cases. Report is hidden for the creator, and
	 * Join/Leave is hidden when checkValidAlarm rejects the date.
	 */
	public void joinQuickAction() 
	{
		View view = mActivity.getLayoutInflater().inflate(R.layout.popup_join_user, null);
		joinQuickAction = mActivity.getQuickActionDialog(view);
		TextView join = (TextView) joinQuickAction.findViewById(R.id.joinorleave);
		TextView shybird = (TextView) joinQuickAction.findViewById(R.id.shybird);
		TextView notification = (TextView) joinQuickAction.findViewById(R.id.notification);
		TextView report = (TextView) joinQuickAction.findViewById(R.id.report);
		View line = (View) joinQuickAction.findViewById(R.id.line);
		View notificationline = (View) joinQuickAction.findViewById(R.id.notificationline);
		TextView cancel = (TextView) joinQuickAction.findViewById(R.id.alert_cancel);
		
		if (isMember) {
			shybird.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			join.setText(resources.getString(R.string.leave));
		} else {
			join.setText(resources.getString(R.string.join));
			shybird.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			notification.setVisibility(View.GONE);
			notificationline.setVisibility(View.GONE);
		}
		// The label reads turnoff only when joinedUser's notification status is "on"; with no
		// joinedUser it offers turnon.
		if( joinedUser != null &&  joinedUser.getNotificationStatus().equalsIgnoreCase("on"))
			notification.setText(getString(R.string.turnoff));
		else
			notification.setText(getString(R.string.turnon));
		
		if (creater != null && creater.getId().equalsIgnoreCase(loginUserId)) 
		{
			report.setVisibility(View.GONE);
		}
		if( RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate())) 
		{
			join.setVisibility(View.VISIBLE);
		}else {
			join.setVisibility(View.GONE);
		}
		join.setOnClickListener(joinClickListener);
		notification.setOnClickListener(joinClickListener);
		shybird.setOnClickListener(joinClickListener);
		cancel.setOnClickListener(joinClickListener);
		report.setOnClickListener(joinClickListener);
	}
	
	/**
	 * Builds the creator menu. Its notification label follows the creator's status, and Edit and
	 * Leave appear only while the alarm date is valid.
	 */
	public void editQuickAction() {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.popup_join_creator, null);
		editQuickAction = mActivity.getQuickActionDialog(view);
		TextView leave = (TextView) editQuickAction.findViewById(R.id.leave);
		TextView edit = (TextView) editQuickAction.findViewById(R.id.edit);
		TextView notification = (TextView) editQuickAction
				.findViewById(R.id.notification);
		TextView cancel = (TextView) editQuickAction
				.findViewById(R.id.alert_cancel);
		if( creater != null ) {
			if( creater.getNotificationStatus().equalsIgnoreCase("on"))
				notification.setText(getString(R.string.turnoff));
			else
				notification.setText(getString(R.string.turnon));
		}
		
		if( RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate())) {
			edit.setVisibility(View.VISIBLE);
			leave.setVisibility(View.VISIBLE);
		}
		else {
			edit.setVisibility(View.GONE);
			leave.setVisibility(View.GONE);
		}
		notification.setOnClickListener(editClickListener);
		cancel.setOnClickListener(editClickListener);
		leave.setOnClickListener(editClickListener);
		edit.setOnClickListener(editClickListener);
	}
	 
	/**
	 * Serves both the member menu rows and the header join layout. The loop first looks up the
	 * logged-in user: isJoined ends true only when their entry has status "accepted", which breaks
	 * out with user set to that entry.
	 */
	protected OnClickListener joinClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            RalberexUser user = null;
            boolean isJoined = false;
            for(int i=0; i<ralberexAlarm.getGroupUsersList().size(); i++){
            	if( loginUserId.equalsIgnoreCase(((RalberexUser)ralberexAlarm.getGroupUsersList().get(i)).getId()))
            	{
            		if(((RalberexUser)ralberexAlarm.getGroupUsersList().get(i)).getStatus().equalsIgnoreCase("accepted"))
            		{
            			user = (RalberexUser) ralberexAlarm.getGroupUsersList().get(i);
            			isJoined = true;
            			break;
            		}
            	}
            	user = (RalberexUser) ralberexAlarm.getGroupUsersList().get(i);
            	isJoined = false;
            }
			switch (v.getId()) {
			// R.id.join is the joined-user layout in the header. With type 1 it opens the content
			// screen when getHistoryProgressTime is non-zero. Otherwise a non-member on a valid
			// alarm goes through checkRalberexStatus, and an invalid date shows
			// ralberex_join_error.
			case R.id.join:
				{
					if (type == 1) {
						if ( RalberexAlarmUtils.getHistoryProgressTime(ralberexAlarm.getNextAlarmDate()) != 0) {
							navigateToSeeContent();
						}
					} else {
						if( RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate()))
						{
							if (!isMember) {
								checkRalberexStatus("join", ralberexAlarm);
							}
						}else
						{
							mActivity.showInfoAlert(getString(R.string.ralberex_join_error),0, RalberexConstants.OK, null);
						}
					}
				}
				break;
			// Opens ReportUsFragment with type "alarm" and the current alarm, targeting this
			// fragment.
			case R.id.report:
				joinQuickAction.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("type", "alarm");
				bundle.putSerializable("alarm", ralberexAlarm);
				ReportUsFragment fragment = new ReportUsFragment();
				fragment.setArguments(bundle);
				fragment.setTargetFragment(SocialAlarmDetailsFragment.this, 0);
				mActivity.pushFragments(mActivity.getCurrentTab(), fragment,
						true, true);
				break;
			case R.id.alert_cancel:
				joinQuickAction.dismiss();
				break;
			case R.id.notification:
				joinQuickAction.dismiss();
				// Toggles the logged-in member's notification setting; nothing happens when
				// joinedUser is null.
				checkNotificationStatus(joinedUser);
				break;
			// Joined users leave. Everyone else goes through checkRalberexStatus, which looks for
			// a clashing alarm before joining.
			case R.id.joinorleave:
				joinQuickAction.dismiss();
				if (isJoined ) 
				{
	                joinAlarm(loginUserId,ralberexAlarm, "leave","no");
				}else 
				{
				   checkRalberexStatus("join", ralberexAlarm);
				}
				break;
			// Joins as a shy bird, passing "yes" as isShyBird.
			case R.id.shybird:
				joinQuickAction.dismiss();
				if (!isJoined && user.getIsShyBird().equalsIgnoreCase("no")) 
				{
	                joinAlarm(loginUserId,ralberexAlarm,"join","yes");
				}else 
				{
					joinAlarm(loginUserId,ralberexAlarm,"join","yes");
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Creator menu actions: leave, the notification toggle based on the creator's status, and
	 * edit. Edit opens CreatAlarmFinalActivity in update mode with request code 74, and
	 * onActivityResult reloads from the database when 74 returns RESULT_OK.
	 */
	protected OnClickListener editClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leave:
				editQuickAction.dismiss();
				joinAlarm(loginUserId,ralberexAlarm,"leave","no");
				break;
			case R.id.alert_cancel:
				editQuickAction.dismiss();
				break;
			case R.id.notification:
				editQuickAction.dismiss();
				checkNotificationStatus(creater);
				break;
			case R.id.edit:
				editQuickAction.dismiss();
				Intent intent = new Intent(mActivity,
						CreatAlarmFinalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ralberexAlarm", ralberexAlarm);
				bundle.putBoolean("ralberex_update", true);
				intent.putExtras(bundle);
				mActivity.startActivityForResult(intent, 74);
				mActivity.overridePendingTransition(R.anim.anim_push_top_in,
						R.anim.anim_push_top_out);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each row except others dismisses the dialog before acting; onActivityResult also dismisses
	 * it when any result comes back OK.
	 */
	protected OnClickListener onClickShareListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_with_facebook:
				shareQuickAction.dismiss();
				shareRalberexDatatoFacebook();
				break;

			case R.id.alert_cancel:
				shareQuickAction.dismiss();
				break;
			case R.id.login_with_twitter:
				shareQuickAction.dismiss();
				shareDataToTwitter();
				break;
				
			case R.id.login_with_googleplus:
				shareQuickAction.dismiss();
				shareRalberexDatatoGooglePlus();
				break;
			// Needs creater to be set, since its user name goes into the bundle.
			// ContactsListFragment answers under request code 111, which only shows a toast.
			case R.id.contacts:
				shareQuickAction.dismiss();
				Bundle contactBundle = new Bundle();
				contactBundle.putSerializable("ralberexAlarm", ralberexAlarm);
				contactBundle.putString("userName", creater.getUserName());
				contactBundle.putString("screenName", "SocialAlarm");
				ContactsListFragment contactlistfragement = new ContactsListFragment();
				contactlistfragement.setArguments(contactBundle);
				contactlistfragement.setTargetFragment(SocialAlarmDetailsFragment.this, 111);
				mActivity.pushFragments(mActivity.getCurrentTab(), contactlistfragement,true,true);
				break;
			case R.id.others:
				shareDataToOthers();
				break;
			// Opens the buddy invite screen with the current alarm, its category and the last
			// inviteBuddies value, and records an invite event.
			case R.id.login_with_ralberex:
				shareQuickAction.dismiss();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ralberexAlarm", ralberexAlarm);
				bundle.putString("type", ralberexAlarm.getCategory());
				bundle.putString("details", "social_details");
				bundle.putString("Bundle", inviteBuddies);
				InviteBuddiesToAlarmFragment fragment = new InviteBuddiesToAlarmFragment();
				fragment.setArguments(bundle);
				fragment.setTargetFragment(SocialAlarmDetailsFragment.this, 0);
				mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
				BKRalberexUserInfo.createInviteByEvent("mail","SocialAlarm","Invite_to_app");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives row actions from SocialAlarmCommentsAdapter through optionClick and routes them to
	 * the comments screen, the invite screen, the share dialog or the creator and member menus.
	 */
	@Override
	public void optionsCallback(final int resourceId)
	{
		
		switch (resourceId) 
		{
		case R.id.comment:
		case R.id.viewmore:
		{	
			// Opening comments requires RECORD_PERMISSION. Without it, audio and storage
			// permissions are requested and the comments screen does not open on this tap.
			if (!UtilsMethods.hasPermission(getActivity(), Constants.RECORD_PERMISSION)) {
                getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
            }else {
            mSocialAlarmCommentsFragment = new SocialAlarmCommentsFragment();
			// The comments fragment gets the same arguments and target code 999; on RESULT_OK,
			// onActivityResult shows the last five of the comments it returns.
			mSocialAlarmCommentsFragment.setArguments(getArguments());
			mSocialAlarmCommentsFragment.setTargetFragment(this, 999);
			mActivity.pushFragments(mActivity.getCurrentTab(), mSocialAlarmCommentsFragment, true, true);
            }

		}
			break;
		case R.id.invite:
			{
			// Same invite flow as the login_with_ralberex share row, but reached directly from the
			// adapter.
			shareQuickAction.dismiss();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ralberexAlarm", ralberexAlarm);
			bundle.putString("type", ralberexAlarm.getCategory());
			bundle.putString("details", "social_details");
			bundle.putString("Bundle", inviteBuddies);
			InviteBuddiesToAlarmFragment fragment = new InviteBuddiesToAlarmFragment();
			fragment.setArguments(bundle);
			fragment.setTargetFragment(this, 0);
			mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
			BKRalberexUserInfo.createInviteByEvent("mail","SocialAlarm","Invite_to_app");
			}
			break;
		case R.id.share:
			shareQuickAction.show();
			break;
		case R.id.edit_alarm:
			// Only the creator whose own entry is not "inactive" gets the edit menu, and only
			// while isCreatorJoined is true; everyone else gets the member menu.
			if( ralberexAlarm.getCreatedBy().equalsIgnoreCase(loginUserId) && !(creater.getStatus().equalsIgnoreCase("inactive")))
			{
				if( isCreatorJoined )
				{
					editQuickAction.show();
				}
				else
				{
					joinQuickAction.show();
				}
			}
			else
			{
				joinQuickAction.show();
			}
			break;
		default:
			break;
		}
		
		
		
		
	}
	
	
	/**
	 * Composes a mail with the alarm's name, id and next alarm date plus the current time in epoch
	 * milliseconds. The lines are joined with <br> and turned into styled text by Html.fromHtml.
	 * Any exception while building or launching the chooser is printed and ignored.
	 */
	public void shareToEmail(RalberexAlarm alarm) {
		try {
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("plain/text");
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ralberex Logs ");
			String msg = "<br>";
	
			msg += "Device Name  :  Android" + "<br>";
			msg += "Ralberex Name  :  " + alarm.getName() + "<br>";
			msg += "Ralberex Id    :  " + alarm.getAlarmId() + "<br>";
			msg += "Current time :  " + (Calendar.getInstance().getTimeInMillis()) + "<br>";
			msg += "Ralberex time  :  " + (alarm.getNextAlarmDate()) + "<br>";
			mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
			startActivity(Intent.createChooser(mailIntent, "Choose..."));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// update alarm UI once alarm been updated , alarm user change
	public void refreshAlarmDetails() {
		
		// The id is quoted with sqlEscapeString before it goes into the query. Each returned row
		// overwrites the field alarm in place, then its AlarmUser rows replace the member list.
		// The screen is redrawn only while the fragment is still added and has an activity.
		String retrieveAlarm = "select * from Alarm where alarmId = " + DatabaseUtils.sqlEscapeString(String.valueOf(ralberexAlarm.getAlarmId()));
		mActivity.dbAdapter.getData(retrieveAlarm,new OperationComplete() {
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData,byte resp) {
				
				if (alarmData != null) {
					for (int i = 0; i < alarmData.size(); i++) {
						HashMap<String, String> map = alarmData.get(i);
						int id = Integer.parseInt(map.get("id"));
						String alarmId = map.get("alarmId");
						String name = map.get("alarmname");
						String description = map.get("description");
						String doodleId = map.get("doodleid");
						String ringToneId = map.get("ringtoneid");
						String category = map.get("category");
						String alarmDate = map.get("alarmDate");
						String nextAlarmDate = map.get("nextAlarmDate");
						String frequency = map.get("frequeny");
						String snoozeFrequency = map.get("snoozeinterval");
						String noOfPeople = map.get("noOfPeople");
						String noOfPeopleJoined = map.get("noOfPeopleJoined");
						String privacy = map.get("privacy");
						String url = map.get("url");
						String thumbnial = map.get("thumbnialPath");
						String status = map.get("status");
						String createdBy = map.get("createdBy");
						String isRandom = map.get("isSurprise");
						String contentType = map.get("contenttype");
						String contentText = map.get("contenttext");
						String alarm_content_id = map.get("alarm_content_id");
						String surpriseName = map.get("surprisename");
						String surpriseDesc = map.get("surprisedesc");
						String videoPath = map.get("videoPath");
						String timezone = map.get("timezone");
						String actualDate = map.get("actualdate");
						
						
						ralberexAlarm.setAlarmContentId(alarm_content_id);
						ralberexAlarm.setAlarmDate(alarmDate);
						ralberexAlarm.setNextAlarmDate(nextAlarmDate);
						String selectedDays = map.get("selectedDays");
						ralberexAlarm.setSelectedDays(selectedDays);
						ralberexAlarm.setVideoPath(videoPath);
						ralberexAlarm.setIsRandom(isRandom);
						ralberexAlarm.setAlarmId(alarmId);
						ralberexAlarm.setCategory(category);
						ralberexAlarm.setCreatedBy(createdBy);
						ralberexAlarm.setDescription(description);
						ralberexAlarm.setFrequency(frequency);
						ralberexAlarm.setName(name);
						ralberexAlarm.setNoOfPeople(noOfPeople);
						ralberexAlarm.setNoPeopleJoined(noOfPeopleJoined);
						ralberexAlarm.setPrivacy(privacy);
						ralberexAlarm.setTimeZone(timezone);
						ralberexAlarm.setActualDate(actualDate);
						ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
						ralberexAlarm.setStatus(status);
						ralberexAlarm.setThumbnailPath(thumbnial);
						ralberexAlarm.setUrl(url);
						ralberexAlarm.setContentText(contentText);
						ralberexAlarm.setContentType(contentType);

						// Members are read in a second query keyed by the alarm id taken from the
						// row.
						String groupUsersQuery = "select * from AlarmUser where alarmId = " + DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));
						mActivity.dbAdapter.getData(groupUsersQuery, new OperationComplete() {
							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data,byte resp) {
								// A null member result keeps the old member list but still redraws
								// the screen.
								if (data != null) {
									RalberexUser user;
									ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
									for (int i = 0; i < data.size(); i++) {
										user = new RalberexUser();
										user.setUserName(data.get(i).get("userName"));
										user.setId(data.get(i).get("userId"));
										user.setIsCreator(data.get(i).get("isCreator"));
										user.setImageThumbPath(data.get(i).get("imagePath"));
										user.setIsShyBird(data.get(i).get("isShyBird"));
										user.setGender(data.get(i).get("gender"));
										user.setStatus(data.get(i).get("status"));
										user.setSpecialProfile(data.get(i).get("specialprofile"));
										user.setNotificationStatus(data.get(i).get("notifications"));
										groupUsers.add(user);
									}
									ralberexAlarm.setGroupUsersList(groupUsers);
								}
								if (isAdded() && mActivity != null ) {
									updateViews(ralberexAlarm, false);
									updatedDescText();
								}
							}
						});
					}
					
					
				}
				// The progress dialog is dismissed when the alarm query returns, whether or not a
				// row was found.
				mActivity.dismissProgressDialog();
			}
		});
	}
	
	
	
	/**
	 * Sends the new notification value for the logged-in user on this alarm. errorCode 100 reloads
	 * the screen from the database; any other code shows the error dialog. The progress view is
	 * dismissed in both cases.
	 */
	public void onManageNotifications(String value) 
	{
		showRalberexProgress(rootView);
		mActivity.app.getAlarmServices().managaeNotifications(loginUserId,
				ralberexAlarm.getAlarmId(),value, new IServiceCallBack() 
				{
					@Override
					public void jobDone(final byte errorCode, final Object object) 
					{
						if (errorCode == 100) 
						{
							refreshAlarmDetails();
						}else 
						{
							mActivity.showErrorDailog(errorCode, object);
						}
						dismissRalberexProgress(rootView); 
					}
				});
	}
	
	/**
	 * Flips the user's notification setting: "on" becomes "off", and any other value becomes "on".
	 * A null user does nothing.
	 */
	protected void checkNotificationStatus(RalberexUser user){
		if( user != null ) {
			if (user.getNotificationStatus().equalsIgnoreCase("on")) {
				onManageNotifications("off");
			} else {
				onManageNotifications("on");
			}
		}
	}
	
	
	/**
	 * Pull-to-refresh loads older comments.
	 */
	protected OnRefreshListener onRefreshListener = new OnRefreshListener() { 
		@Override
		public void onRefresh() {
			loadOldComments();
		}
	};

	/**
	 * Cleared when the server answers 101 to a comment request. After that, loadLatestComments
	 * stops asking and only ends the load-more state.
	 */
	protected boolean isCommentsAvailable = true;
/**
 * Requests one page of five comments. The type argument, which shadows the field, sets how results
 * merge: -1 (initial) and 0 (older) insert at the front, and 1 (newer) appends at the end. Only -1
 * and 0 show the progress view.
 */
private void retrieveComments( String order, String timeStamp, int type)
    {
		isApiCompleted = false;
		if(  type == -1 || type == 0 )
			showRalberexProgress(rootView);
		String date;
		// Alarms whose timezone is "lock" are keyed by actualDate; all others by nextAlarmDate.
		if( ralberexAlarm.getTimeZone().equalsIgnoreCase("lock"))
		{
				date = ralberexAlarm.getActualDate();
		}
		else
		{
				date = ralberexAlarm.getNextAlarmDate();
		}
		 mActivity.app.getAlarmServices().retrieveAlarmComments(loginUserId,ralberexAlarm.getAlarmId(), date, order, timeStamp, "5", new IServiceCallBack() {
				@Override
				public void jobDone(byte errorCode, Object object) 
				{
					// The guard flag and progress view are reset before anything else, so an error
					// below still lets the next page load.
					isApiCompleted = true;
					dismissRalberexProgress(rootView);
					try
					{
						if( errorCode == 100)
						{
							if (object != null)
							{
								ArrayList<Comment> alarmComments = (ArrayList<Comment>) object;
								ArrayList<Comment> existedComments = ralberexAlarm.getComments();
								switch (type) 
								{
									case -1:
										// Pages are inserted at index 0, which keeps the oldest
										// loaded comment first; loadOldComments relies on this
										// when it takes the date at index 0.
										existedComments.addAll(0,alarmComments);
										mCommentsListView.onLoadMoreComplete();
										mSearchAlarmAdapter.setComments(ralberexAlarm.getComments());
										break;
									case 0:
										existedComments.addAll(0,alarmComments);
										mSearchAlarmAdapter.setComments(existedComments);
										mSearchAlarmAdapter.notifyDataSetChanged();
										mCommentsListView.onLoadMoreComplete();
										LogUtils.infoMsg("social alarm details fragment " + existedComments.size());
										break;
									case 1:
										// Newer comments go after the last one, so the final entry
										// stays the newest, as loadLatestComments expects.
										existedComments.addAll(existedComments.size(),alarmComments);
										mSearchAlarmAdapter.setComments(existedComments);
										mSearchAlarmAdapter.notifyDataSetChanged();
										mCommentsListView.onLoadMoreComplete();
										break;
								}
								
							}
						}
						else if (errorCode == 101)
						{
							// No further newer comments are requested once the server answers 101.
							isCommentsAvailable = false;
							mCommentsListView.onLoadMoreComplete();
						}else 
						{
							mCommentsListView.onLoadMoreComplete();
						}
						mSearchAlarmAdapter.setIsAfterSearch(true);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
	    }
	
	/**
	 * Removes the comment from both the alarm's list and the adapter's list, then redraws.
	 */
	public void deleteComment(Comment comment)
	{
		ralberexAlarm.getComments().remove(comment);
		mSearchAlarmAdapter.getAlarmComments().remove(comment);
		mSearchAlarmAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks for comments older than the first loaded one, using its created date as the cursor, or
	 * an empty cursor when none is loaded. Does nothing while a request is running.
	 */
	public void loadOldComments()
	{
		if( isApiCompleted )
		{
			ArrayList<Comment> comments = ralberexAlarm.getComments();
			if( comments != null )
			{
				if( comments != null && comments.size() > 0 )
				{
					String createdDate = comments.get(0).getCreatedDate();
					retrieveComments("old", createdDate, 0);
				}
				else
				{
					retrieveComments("old","", 0);
				}
			}
		}
	}
	
	/**
	 * Asks for comments newer than the last loaded one. Once the server has answered 101, it only
	 * ends the load-more state.
	 */
	public void loadLatestComments()
	{
		if (isApiCompleted) {
			ArrayList<Comment> comments = ralberexAlarm.getComments();
			if( isCommentsAvailable ) 
			{
				if (comments != null && comments.size() > 0) 
				{
					retrieveComments("new", comments.get(comments.size() - 1).getCreatedDate(),1);
				} else
				{
					retrieveComments("new", "", 1);
				}
			}
			else
			{
				mCommentsListView.onLoadMoreComplete();
			}
		}
	}
	
	/**
	 * Ends the load-more state at once without requesting anything.
	 */
	protected OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			
			mCommentsListView.onLoadMoreComplete();
			
		}
	};

	
	/**
	 * A view keeps only its most recent click listener, so mPlus ends up with chatOptionsListener
	 * and the earlier assignment to this is replaced. mSend gets the same handler twice.
	 */
	private void initListeners() {
		
		mAlarmName.setOnClickListener(SocialAlarmDetailsFragment.this);
		mSend.setOnClickListener(this);
		
		// The header join layout shares the member menu handler and takes its R.id.join branch.
		mSpecialJoinLayout.setOnClickListener(joinClickListener);
		mSpecialUserLayout.setOnClickListener(this);
		mSpecialCountLayout.setOnClickListener(this);
		mPlus.setOnClickListener(this);
		mSend.setOnClickListener(this);
		shareLayout.setOnClickListener(chatOptionsListener);
		winkLayout.setOnClickListener(chatOptionsListener);
		camLayout.setOnClickListener(chatOptionsListener);
		galleryLayout.setOnClickListener(chatOptionsListener);
		commentEditText.setOnTouchListener(editTextTouchListener );
		mMicro.setOnTouchListener(microTouchListener);
		mSlidetoCancel.setOnTouchListener(audioTouchListener);
		mPlus.setOnClickListener(chatOptionsListener);
	}
	
	/**
	 * Runs 500 ms after the microphone is pressed: it resets the countdown, starts the timer and
	 * icon animation, and starts a recording under a fresh timestamp.
	 */
	protected Runnable mLongPressed = new Runnable() {
	    public void run() {
	       duration = AUDIO_RECORD_DURATION;
	       timer.start();
	       audioIconAnimation.start();
		   audioTimeStamp = mActivity.app.getChatServices().getCurrentTimeStamp();
	       audioRecord.startRecording(audioTimeStamp);
	    }   
	};
	
	/**
	 * Pressing the microphone shows the recording bar and schedules mLongPressed 500 ms later.
	 * Lifting or cancelling first removes the pending start and returns to the text bar. Returning
	 * false leaves the event unconsumed.
	 */
	OnTouchListener microTouchListener  = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
		    switch (action) {
		        case MotionEvent.ACTION_DOWN:
		        	// Without RECORD_PERMISSION, the permissions are requested and no recording is
		        	// scheduled.
		        	if (!UtilsMethods.hasPermission(getActivity(),Constants.RECORD_PERMISSION)) 
		            {
		                getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
		            }else {
		            updateViewStatus(mSeekBarLayout);
		            handler.removeCallbacks(mLongPressed);
		            handler.postDelayed(mLongPressed, 500);
		            }
		            break;
		        case MotionEvent.ACTION_MOVE:
		            break;
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_UP:
		            handler.removeCallbacks(mLongPressed);
		            updateViewStatus(mTextLayout);
		            break;
		    }
		
		return false;
	}
	};
	
	/**
	 * Releasing or cancelling a touch on the slide-to-cancel pager stops the recording and hands
	 * it to sendAudioFile. ACTION_UP falls through into the ACTION_CANCEL branch, so both do the
	 * same.
	 */
	protected OnTouchListener audioTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
		    switch (action) {
		        case MotionEvent.ACTION_DOWN:
		            break;
		        case MotionEvent.ACTION_MOVE:
		            break;
		        case MotionEvent.ACTION_UP:
		            handler.removeCallbacks(mLongPressed);
		        case MotionEvent.ACTION_CANCEL:
		            handler.removeCallbacks(mLongPressed);
		            updateViewStatus(mTextLayout);
		            sendAudioFile();
		            break;
		    }
		    
		    return false;
		}
	};
	
	
	/**
	 * Touching the text field closes the chat options panel; returning false lets the field still
	 * handle the touch and take focus.
	 */
	protected OnTouchListener editTextTouchListener  = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showchatOptions(View.GONE);
			return false;
		}
	};
	
	/**
	 * Handles the option row under the plus button: share, emotions, video, gallery and the plus
	 * toggle itself.
	 */
	protected OnClickListener chatOptionsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_layout:
				mActivity.setBackgroundToViews(v);
				// Looks for social or group alarms; the current Unix timestamp goes to
				// RalberexStringUtils.getString along with the query as the nextAlarmDate bound.
				String query = RalberexStringUtils.getString("select * from Alarm WHERE (category = 'social' or category = 'group') and nextAlarmDate>=~ ORDER BY alarmDate ASC",""+RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp());
				mActivity.dbAdapter.getData(query, new OperationComplete() {					
					@Override
					public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
						if (alarmData != null && alarmData.size() > 0) {
							// One alarm gets half of chat_alarm_height and more than one the full
							// height. With none, the container is hidden and
							// no_cuckuus_error_share is shown.
							if (alarmData.size() == 1) {
								LayoutParams params = new LayoutParams(
										(ViewGroup.LayoutParams.WRAP_CONTENT), (
												(int) getResources().getDimension(
														R.dimen.chat_alarm_height) / 2));
								mFragmentContainer.setLayoutParams(params);
							} else {
								LayoutParams params = new LayoutParams(
										(ViewGroup.LayoutParams.WRAP_CONTENT), (
												(int) getResources().getDimension(
														R.dimen.chat_alarm_height)));
								mFragmentContainer.setLayoutParams(params);
							}
							mFragmentContainer.setVisibility(View.VISIBLE);
						} else {
							mFragmentContainer.setVisibility(View.GONE);
							mActivity.showInfoAlert(getString(R.string.no_cuckuus_error_share),0, RalberexConstants.OK, null);
						}
					}
				});
				break;
			case R.id.emotions_layout:
				// Clears the container and gives it the full chat_alarm_height before showing it.
				mFragmentContainer.removeAllViews();
				LayoutParams params = new LayoutParams(
						(ViewGroup.LayoutParams.WRAP_CONTENT), (
								(int) getResources().getDimension(
										R.dimen.chat_alarm_height)));
				mFragmentContainer.setLayoutParams(params);
				mActivity.setBackgroundToViews(v);
				mFragmentContainer.setVisibility(View.VISIBLE);
				break;
			case R.id.shoot_layout:
				onClickVideo();
				break;
			case R.id.gallery_layout:
				openGallery();
				break;
			case R.id.chat_plus:
				// mPlus's selected state tracks whether the options are open. Opening calls
				// showchatOptions(VISIBLE), which also shows mFragmentContainer, so the container
				// is hidden again right after to leave only the option row.
				if (!mPlus.isSelected()) {
					showchatOptions(View.VISIBLE);
					mFragmentContainer.setVisibility(View.GONE);
				} else {
					showchatOptions(View.GONE);
				}
				break;
			default:
				break;
			}
			
		}
	};

	
	
	/**
	 * Shows or hides the option row and the container together. Showing hides the keyboard and
	 * selects the plus button; hiding resets the share and emotion tiles and deselects it.
	 */
	public void showchatOptions(int status) {
		chatOptions.setVisibility(status);
		mFragmentContainer.setVisibility(status);
		if (status == View.VISIBLE) {
			KeyBoardUtils.hideKeyBoard(mActivity);
			mPlus.setSelected(true);
		} else {
			enableLayouts();
			mPlus.setSelected(false);
		}
	}
	
	
	/**
	 * Returns the share and emotion tiles to enabled and unselected.
	 */
	private void enableLayouts() {
		shareLayout.setEnabled(true);
		shareLayout.setSelected(false);
		winkLayout.setEnabled(true);
		winkLayout.setSelected(false);
	}
	
	
	/**
	 * Handles header taps: the social creator row, the group member slots and the joined count.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.specialuser: 
			{
				// The tag is the creater set in updateViews; with no creator the tag is null and
				// nothing opens.
				if (v.getTag() != null) {
					if (v.getTag() instanceof RalberexUser) {
						RalberexUser ralberexUser = (RalberexUser) v.getTag();
						if (ralberexUser != null) {
							onProfileListItemClick(ralberexUser, this);
						}
					}			
				}
				break;
			}
			case R.id.participent_one: 
			{
				// A tagged slot is a filled member. An untagged slot is an open place, which
				// starts the join flow for a non-member while the date is valid.
				if( v.getTag() != null )
				{
					if (v.getTag() instanceof RalberexUser) {
					    RalberexUser ralberexUser = (RalberexUser) v.getTag();
					    if ( ralberexUser != null && !ralberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
					        onProfileListItemClick(ralberexUser, this);
					    }
					}
				}
				else
				{
					if( RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate()))
					{
						if (!isMember) {
							checkRalberexStatus("join",ralberexAlarm );
						}
					}
				}
				break;
			}
			case R.id.count: {
				
				// Type 1 opens BuddiesFragment in its history mode ("historysocialfinal");
				// otherwise it opens the social people list.
				if (type == 1) {
					
					BuddiesFragment fragment = new BuddiesFragment();
					Bundle detailsBundle = new Bundle();
					detailsBundle.putSerializable("alarm", ralberexAlarm);
					detailsBundle.putString("historysocialfinal","historysocialfinal");
					fragment.setArguments(detailsBundle);
					fragment.setTargetFragment(this, 0);
					mActivity.pushFragments(mActivity.getCurrentTab(), fragment,
							true, true);
				} else {
					BuddiesFragment fragment = new BuddiesFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", ralberexAlarm);
					bundle.putString("socialpeople", "socialpeople");
					fragment.setArguments(bundle);
					fragment.setTargetFragment(this, 0);
					mActivity.pushFragments(mActivity.getCurrentTab(), fragment,
							true, true);
				}

			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reports the history entry to the server, flags the alarm as seen locally, then opens
	 * ShowAlarmPictureActivty with the alarm and type 1.
	 */
	public void navigateToSeeContent() {
		updateHistoryAlarm(ralberexAlarm);
		ralberexAlarm.setIsSeen(1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putInt("type", 1);
		Intent i = new Intent(mActivity, ShowAlarmPictureActivty.class);
		i.putExtras(bundle);
		mActivity.startActivity(i);
		mActivity.animationStyle(0);
	}
	
	/**
	 * Most codes act only on RESULT_OK. The two codes checked at the end are forwarded whatever
	 * the result code.
	 */
	@Override
	public void onActivityResult(int reqcode, int rescode, Intent intent) 
	{
		super.onActivityResult(reqcode, rescode, intent);
		if (rescode == Activity.RESULT_OK)
		{
			if( shareQuickAction != null )
				shareQuickAction.dismiss();
			if( reqcode == 999 ) 
			{
				ArrayList<Comment> comments = new ArrayList<Comment>();
				// This local shadows the field, so the screen's own alarm is not replaced here.
				RalberexAlarm ralberexAlarm = (RalberexAlarm) intent.getExtras().getSerializable("ralberexAlarm"); 
				if( ralberexAlarm.getComments() != null )
				{
				    // Keeps only the last five comments, matching the page size in
				    // retrieveComments; for example, 12 returned comments give subList(7, 12).
				    if( ralberexAlarm.getComments().size() >= 5 )
				        comments.addAll(0,ralberexAlarm.getComments().subList(ralberexAlarm.getComments().size()-5, ralberexAlarm.getComments().size()));
				    else
				    	comments.addAll(0,ralberexAlarm.getComments());
				    mSearchAlarmAdapter.setComments(comments);  
				}
			}
			// Code 5 logs the Google Plus share events with the alarm's name and category.
			if( reqcode == 5 )
	    	{
				if( intent != null )
				{
					String data = intent.getExtras().getString("Bundle");
					LogUtils.infoMsg("onActivityResult == "+data);
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("Ralberex_Name", this.ralberexAlarm.getName());
					map.put("Ralberex_Type", this.ralberexAlarm.getCategory());
					// Flurry Analytics
					FlurryAgent.logEvent("Share_On_GooglePlus",map);
					FlurryAgent.logEvent("Ralberex_Share",map);
					BKRalberexUserInfo.createInviteByEvent("googlePlus","SocialAlarm","Invite_to_app");
				}
	    	}else if( reqcode == 0 )
	    	{
	    		if( intent != null )
					{
						// Code 0 stores the returned "Bundle" string for the next invite screen.
						inviteBuddies = intent.getExtras().getString("Bundle");
						LogUtils.infoMsg("onActivityResult == "+inviteBuddies);
					}
	    	}
	    	else if( reqcode == 74)
	    	{
	    		// Code 74 comes back from the edit screen and reloads the alarm from the database.
	    		refreshAlarmDetails();
	    	}
	    	else if (reqcode == 111){
	    		Toast.makeText(mActivity, "sending sms", Toast.LENGTH_SHORT).show();
	    	}
		}
		if( reqcode == 64206 || reqcode  == 64207) 
    	{
    		// Codes 64206 and 64207 are passed to mActivity.facebook, and only 64206 also records
    		// an invite event.
    		mActivity.facebook.onActivityResult(reqcode, rescode, intent);
    		if( reqcode == 64206 )
    			BKRalberexUserInfo.createInviteByEvent("facebook","SocialAlarm","Invite_to_app");
    	}
	}
	
	
	
	/**
	 * Shows exactly one of the text bar and the recording bar, resets the time label to 0:00 and
	 * moves focus to the shown bar.
	 */
	private void updateViewStatus(View layout ) {
		mTextLayout.setVisibility(View.INVISIBLE);
		mSeekBarLayout.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.VISIBLE);
		mRecordTime.setText("0:00");
		layout.requestFocus();
	}
	
	/**
	 * Clickable span without an underline; the view more and view less links subclass it to supply
	 * their own onClick.
	 */
	protected class CustomClickableSpan extends ClickableSpan 
	 {
		@Override
		public void onClick(View widget) {
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * After 500 ms, refreshes the slide-to-cancel pages and moves back to page 0 for the next
	 * recording.
	 */
	private void resetAdapter(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				mSlidetoCancel.setCurrentItem(0);
			}
		}, 500);
	}
	
	/**
	 * Path of the last recording kept by sendAudioFile.
	 */
	String mediaFilePath = null;
	
	/**
	 * Stops the recorder and timer, then keeps or deletes the file by its duration metadata and
	 * the tick count. A file is deleted only when the timer has ticked at most twice and the
	 * duration is missing or under INTERVAL_DURATION; for example, a 600 ms clip at tick count 2
	 * is deleted, while a 5,000 ms clip is kept.
	 */
	private void sendAudioFile() {
		
		audioRecord.stopRecording();
		timer.cancel();
		resetAdapter();
		updateViewStatus(mTextLayout);
		try {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(audioRecord.getFilePath());
			String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if( time==null && (timer.getTimePassed()<=2))
			{
				LogUtils.infoMsg("Time Passed delete file"+timer.getTimePassed());
				audioRecord.deleteFile();
			}
			else
			{
				long dur = 0;
				try
				{
					// A missing duration with more than two ticks fails to parse here, leaves dur
					// at 0 and still keeps the file.
					dur = Long.parseLong(time);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				if( dur < INTERVAL_DURATION && (timer.getTimePassed()<=2) )
				{
					audioRecord.deleteFile();
				}
				else
				{
					LogUtils.infoMsg("Time Passed "+timer.getTimePassed());
					 mediaFilePath= audioRecord.getFilePath();
				}
				audioRecord.resetFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The tick count is reset for the next recording even when reading the metadata throws.
		timer.resetTimePassed();
	}
	
	
	

	/**
	 * Updates the recording label each second and counts ticks in timePassed, which starts at 1;
	 * sendAudioFile reads the count and resets it.
	 */
	public class RecordCountDownTimer extends CountDownTimer {
		private long timePassed = 1;

		public RecordCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// Shows AUDIO_RECORD_DURATION minus the remaining duration, in seconds; after 30 ticks
			// duration is 1,000, so 30,000 ms elapsed reads 0:30.
			String time = String.format("0:%1$02d  ",
					TimeUnit.MILLISECONDS.toSeconds(AUDIO_RECORD_DURATION
							- duration));
			mRecordTime.setText(time);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
				}
			}, 100);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			 duration = duration - INTERVAL_DURATION;
			// Elapsed seconds are (31,000 − millisUntilFinished) / 1,000; for example, 21,000 ms
			// remaining shows 0:10.
			String time = String.format("0:%1$02d  ",
					TimeUnit.MILLISECONDS.toSeconds(AUDIO_RECORD_DURATION
							- millisUntilFinished));
			mRecordTime.setText(time);
			timePassed = timePassed+1;
		}

		public long getTimePassed() {
			return timePassed;
		}

		public void resetTimePassed() {
			timePassed = 1;
		}
	}
	
	
	/**
	 * Puts the cursor at the end of the text and asks the input method to show the keyboard for
	 * this field.
	 */
	private void editTextRequstFocus(EditText editText){
		editText.requestFocus();
		editText.setSelection(editText.getText().toString().length());
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	
	private OnClickListener mTutorialListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Shows the tutorial dialog under the "ralberex_details" key.
			mActivity.showTutorialDialog("ralberex_details");
			
		}
	};
	
	/**
	 * Builds a chooser of apps that accept image sends, leaving out packages whose names contain
	 * twitter, facebook or plus, which have their own share rows. Before the image is created, the
	 * alarm's member list is replaced by the logged-in user flagged as creator.
	 */
	@Override
	protected void shareDataToOthers (){
		
		mActivity.showProgressDialog();
		List<Intent> targets = new ArrayList<Intent>();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The second setType replaces text/plain, so candidates are queried for image/jpeg.
		emailIntent.setType("image/jpeg");
		final List<ResolveInfo> candidates = mActivity.getPackageManager().queryIntentActivities(emailIntent, 0);
		final String[] message = {""};
		ArrayList<RalberexUser> users = new ArrayList<RalberexUser>();
		RalberexUser user = mActivity.loggedinUser();
		user.setIsCreator("yes");
		users.add(user);
		ralberexAlarm.setGroupUsersList(users);
		
		mActivity.createFaceBookBitmap(ralberexAlarm,new FacebookBitmapCallBack() {
			
			@Override
			public void onBitmapCreated(final Bitmap bitmap) 
			{
				mActivity.dismissProgressDialog();
							
							
							for (ResolveInfo candidate : candidates) {
								String packageName = candidate.activityInfo.packageName;
								// Each remaining app gets its own text intent with the invite
								// message and the alarm image attached, pinned to that package.
								if (!packageName.contains("twitter") && !packageName.contains("facebook") && !packageName.contains("plus")) {
								String loggedUserName =SharedPreferencesUtils.readString(mActivity, "name", "");
								message[0]  = getString(R.string.fb_join_this_ralberex)+"\n'"+loggedUserName+"' "+
										            getString(R.string.invited_new_ralberex)+"\n'"+ ralberexAlarm.getName()+ "' at "+ RalberexAlarmUtils.getAlarmTime(""+ralberexAlarm.getNextAlarmDate(),DateFormat.is24HourFormat(mActivity))+","+mActivity.getAlarmDay(""+ralberexAlarm.getNextAlarmDate())+"\n"+
										            getString(R.string.createdby)+"'"+loggedUserName+ "'.\n"+getString(R.string.fb_share_text,"www.wakeapp.example/download/")+"\n"+getString(R.string.its_time);
	
								final Intent target = new Intent(Intent.ACTION_SEND);
								target.setType("text/plain");
								target.putExtra(Intent.EXTRA_TEXT, message[0]);			
								target.putExtra(Intent.EXTRA_STREAM, getAlarmImageUri(bitmap));
								target.setPackage(packageName);
								
								targets.add(target);
								  }
							}
							
							// With no matching app the method returns without showing anything,
							// after the progress dialog has already been dismissed.
							if (targets.isEmpty()) {
								return;
							}
							// The first target becomes the chooser's main intent, and the rest are
							// offered as EXTRA_INITIAL_INTENTS.
							final Intent chooser = Intent.createChooser(targets.remove(0),getString(R.string.invite_more_buddies));
							chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,targets.toArray(new Parcelable[] {}));
							startActivity(chooser);
				}
		});
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 75 to the external storage root, named after
	 * nextAlarmDate, and returns a FileProvider URI under the authority packageName +
	 * ".fileprovider", which the app must declare. A write failure is printed and a URI is still
	 * returned.
	 */
	@Override
	public Uri getAlarmImageUri(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory() + File.separator + ralberexAlarm.getNextAlarmDate() + ".jpeg";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        File mImageFile = new File(path);
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mImageFile);
    }
	
	/**
	 * Returns the first member flagged as creator, or null when there is no alarm or no such
	 * member.
	 */
	private RalberexUser getCreaterName() {

		if (ralberexAlarm != null) {
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser user = (RalberexUser) ralberexAlarm.getGroupUsersList().get(i);
				
				if (user.isCreator().equalsIgnoreCase("yes")) {
					return user;
				}
			}

		}

		return null;
	}
	
	
	
	/**
	 * Creates the alarm image and uploads it as a "picture". With errorCode 100 it stores the
	 * returned URL and passes it to applinkCheck along with fbCallBack; other codes end the flow
	 * here.
	 */
	private void shareRalberexDatatoFacebook() 
	{
		mActivity.createFaceBookBitmap(ralberexAlarm, new FacebookBitmapCallBack() {
			
			@Override
			public void onBitmapCreated(final Bitmap bitmap) {
				mActivity.app.getAlarmServices().uploadMedia(loginUserId, bitmap, "picture",new IServiceCallBack() {
					@Override
					public void jobDone(byte errorCode, Object object) {
						if (errorCode == 100) {
							mActivity.dismissProgressDialog();
							uploadedRalberexImageUrl = (String)object;
							mActivity.facebook.applinkCheck(ralberexAlarm,uploadedRalberexImageUrl,fbCallBack);
						}
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Shares only when the name is non-empty and checkValidAlarm accepts the next date; otherwise
	 * an info alert names the failed check. The message names the logged-in user as inviter and
	 * creater as creator, so creater must be set.
	 */
	private void shareRalberexDatatoGooglePlus()
	{
		mActivity.googlePlusImpl.setContext(getActivity());
		String loggedUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
		String name = ralberexAlarm.getName();
		
		
		if (!TextUtils.isEmpty(name)) {				
			if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(ralberexAlarm.getNextAlarmDate())))
			{
				String message = getString(R.string.fb_join_this_ralberex)+"\n'"+loggedUserName+"' "+getString(R.string.invited_new_ralberex)+"\n"+ ralberexAlarm.getName()+ " at "+ RalberexAlarmUtils.getAlarmTime(ralberexAlarm.getNextAlarmDate(),DateFormat.is24HourFormat(context))
						+","+mActivity.getShareAlarmDay(ralberexAlarm.getNextAlarmDate())+"\n"+
						getString(R.string.createdby)+"'"+creater.getUserName()+ "'.\n\n"+getString(R.string.fb_share_text,"www.wakeapp.example/download/")+"\n"+getString(R.string.its_time);
				mActivity.googlePlusImpl.invite(message);
			} else {
				mActivity.showInfoAlert(mActivity.getString(R.string.invalid_date),0, OK, null);
			}
		} else {
			mActivity.showInfoAlert(mActivity.getString(R.string.validation_alarm_name),0, OK, null);
		}
	}
	
	/**
	 * Builds the tweet text from name, time and day, then creates the alarm image and opens
	 * TweetComposer with the text and the image URI from getAlarmImageUri.
	 */
	private void shareDataToTwitter() {
		String name = ralberexAlarm.getName();
		String message = "";
		if (!TextUtils.isEmpty(name)) {
			
			String loggedUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
			if(creater != null ){
				String userName = creater.getUserName().toLowerCase();
				}
			message = getString(R.string.twitter_join_this)+" '"+name+"'"+getString(R.string.at)+ RalberexAlarmUtils.getAlarmTime(""+ralberexAlarm.getNextAlarmDate(),DateFormat.is24HourFormat(mActivity))
					+ ","+mActivity.getAlarmDay(""+ralberexAlarm.getNextAlarmDate())+".\n"+getString(R.string.twitter_share_text,"http://www.wakeapp.example/get");
			
		}
		else {
			mActivity.showInfoAlert(getString(R.string.validation_invite_name),0, OK, null);
		}
		ArrayList<RalberexUser> users = new ArrayList<RalberexUser>();
		RalberexUser user = mActivity.loggedinUser();
		user.setIsCreator("yes");
		users.add(creater); 
		ralberexAlarm.setGroupUsersList(users);		
		// A new Facebook helper replaces mActivity.facebook before the image is created.
		mActivity.facebook = new Facebook (mActivity);
		
		final String finalMessage = message;
		mActivity.createFaceBookBitmap(ralberexAlarm,new FacebookBitmapCallBack() {
			@Override
			public void onBitmapCreated(final Bitmap bitmap) {
				mActivity.dismissProgressDialog();
				
				TweetComposer.Builder builder = new TweetComposer.Builder(mActivity)
				        .text(finalMessage).image(getAlarmImageUri(bitmap));
				builder.show();
				
			}
		});
		
		
		
	}
	
	
	/**
	 * Each branch walks grantResults in the order the permissions were requested, so
	 * permissionArray must list them in that same order. On the first denial it returns, first
	 * showing the settings dialog when shouldShowRequestPermissionRationale is false for that
	 * permission. With every permission granted, READ_WRITE opens the gallery and
	 * CAMERA_PERMISSION opens the video recorder, while RECORD_PERMISSION opens nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == Constants.READ_WRITE){
			String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
			for (int i=0; i<grantResults.length;i++) {
				if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
						return;
					}
					return;
				}
			}
			Intent cameraintent = new Intent(mActivity, CustomGallery.class);
			cameraintent.putExtra("showCaption", true);
			mActivity.startActivityForResult(cameraintent, 110);
			showchatOptions(View.GONE);
		}else if (requestCode == Constants.CAMERA_PERMISSION){

			String[] permissionArray = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
			for (int i=0; i<grantResults.length;i++) {
				if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
						return;
					}
					return;
				}
			}
			Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
			mActivity.startActivityForResult(intent, 200);
		}
		else if (requestCode == Constants.RECORD_PERMISSION){
 
        String[] permissionArray = new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (int i=0; i<grantResults.length;i++) {
            if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                    showRationalPermissionDialog();
                    return;
                }
                return;
            }
        }
    }

	}
	
	
	/**
	 * Offers to open the app settings; only a positive answer calls openSettings.
	 */
	public void showRationalPermissionDialog(){
		mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg),1, OK, new IAlertCallBack() {
			
			@Override
			public void callback(boolean condition) {
				if(condition){
					openSettings();
				}
				
			}
		});
	}
	
	/**
	 * Opens this app's details page in system settings, where denied permissions can be granted by
	 * hand.
	 */
	public void openSettings(){
      Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
      intent.setData(uri);
      startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
	}
	
	/**
	 * Opens RecordVideoActivity with request code 200 once camera and storage permissions are
	 * held. Otherwise it requests them, and onRequestPermissionsResult opens the recorder after a
	 * grant.
	 */
	public void onClickVideo() {
		if (!UtilsMethods.hasPermission(getActivity(), Constants.CAMERA_PERMISSION)) {
                    getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
          }else {
		Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
		mActivity.startActivityForResult(intent, 200);
          }
	}
	
	/**
	 * Opens CustomGallery with captions and request code 110 once storage permissions are held,
	 * closing the option panel. Otherwise it requests them, and onRequestPermissionsResult
	 * continues after a grant.
	 */
	public void openGallery(){
		if (!UtilsMethods.hasPermission(getActivity(), Constants.READ_WRITE)) {
            getActivity().requestPermissions(new String []{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, Constants.READ_WRITE);
        }else {
		Intent cameraintent = new Intent(mActivity, CustomGallery.class);
		cameraintent.putExtra("showCaption", true);
		mActivity.startActivityForResult(cameraintent, 110);
		showchatOptions(View.GONE);
          }
	}
	
	
	
	
	/**
	 * Looks for another accepted alarm with the same nextAlarmDate. replaceCallBack is registered
	 * on the presence dialog before the query, so the dialog's answer reaches this fragment. A
	 * null result joins straight away. Otherwise presenceCheckuu is rebuilt for each row with its
	 * members and the dialog is shown with that alarm's name. A non-null empty result neither
	 * joins nor shows the dialog.
	 */
	private void checkRalberexStatus(String status, RalberexAlarm alarm) 
	{
		String retrieveAlarm = "select * from Alarm where nextAlarmDate = " + DatabaseUtils.sqlEscapeString(String.valueOf(alarm.getNextAlarmDate())) + " and status = 'accepted'";		
		mActivity.ralberexPresenceQuickACtion(replaceCallBack);
		mActivity.dbAdapter.getData(retrieveAlarm, new OperationComplete() 
		{
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData ,byte resp) 
			{
				if (alarmData != null  ) 
				{
					
					for (int i = 0; i < alarmData.size(); i++) 
					{
						HashMap<String, String> map = alarmData.get(i);
						int id = Integer.parseInt(map.get("id"));
						String alarmId = map.get("alarmId");
						String name = map.get("alarmname");
						String description = map.get("description");
						String doodleId = map.get("doodleid");
						String ringToneId = map.get("ringtoneid");
						String category = map.get("category");
						String alarmDate = map.get("alarmDate");
						String nextAlarmDate = map.get("nextAlarmDate");
						String frequency = map.get("frequeny");
						String snoozeFrequency = map.get("snoozeinterval");
						String noOfPeople = map.get("noOfPeople");
						String noOfPeopleJoined = map.get("noOfPeopleJoined");
						String privacy = map.get("privacy");
						String url = map.get("url");
						String thumbnial = map.get("thumbnialPath");
						String status = map.get("status");
						String createdBy = map.get("createdBy");
						String isRandom = map.get("isSurprise");
						String contentType = map.get("contenttype");
						String contentText = map.get("contenttext");
						String alarm_content_id = map.get("alarm_content_id");
						String surpriseName = map.get("surprisename");
						String surpriseDesc = map.get("surprisedesc");
						String videoPath = map.get("videoPath");
						String timezone = map.get("timezone");
						String actualDate = map.get("actualdate");
						
						presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, description, alarmDate, nextAlarmDate, frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url, thumbnial, status, createdBy, id, contentType, contentText, isRandom, surpriseName, surpriseDesc, videoPath, timezone, actualDate);
						presenceCheckuu.setAlarmContentId(alarm_content_id);
						presenceCheckuu.setAlarmDate(alarmDate);
						presenceCheckuu.setNextAlarmDate(nextAlarmDate);
						String selectedDays = map.get("selectedDays");
						presenceCheckuu.setSelectedDays(selectedDays);
					
						String groupUsersQuery = "select * from AlarmUser where alarmId = " + DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));
						mActivity.dbAdapter.getData(groupUsersQuery,new OperationComplete() {
									@Override
									public void taskComplete(ArrayList<HashMap<String, String>> data ,byte resp) {
										if (data != null) {
											RalberexUser user;
											ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
											for (int i = 0; i < data.size(); i++) {
												user = new RalberexUser();
												user.setUserName(data.get(i).get("userName"));
												user.setId(data.get(i).get("userId"));
												user.setIsCreator(data.get(i).get("isCreator"));
												user.setImageThumbPath(data.get(i).get("imagePath"));
												user.setIsShyBird(data.get(i).get("isShyBird"));
												user.setGender(data.get(i).get("gender"));
												user.setStatus(data.get(i).get("status"));
												user.setSpecialProfile(data.get(i).get("specialprofile"));
												user.setNotificationStatus(data.get(i).get("notifications"));
												groupUsers.add(user);
												
											}
											
											presenceCheckuu.setGroupUsersList(groupUsers);
										}
										mActivity.setKeepRalberexText(name);
										mActivity.ralberexPresenceQuickAction.show();
									}
								});
					}
				}
				else
				{
					joinAlarm(loginUserId,ralberexAlarm,"join", "no");
				}
			}

		});

	}
	
	/**
	 * When the user agrees to replace, the clashing alarm is sent as "inactive". joinAlarm's
	 * inactive case then sees isFromPresence and calls inActiveRalberex, which joins this alarm.
	 * Declining does nothing.
	 */
	protected RalberexReplaceCallback replaceCallBack = new RalberexReplaceCallback() 
	{
		@Override
		public void onReplace(boolean isReplaced) 
		{
			if (isReplaced) 
			{
				isFromPresence = true;
				joinAlarm(loginUserId,presenceCheckuu, "inactive", "no");
			} 
		}
	};
	
	
	/**
	 * Sends a join, leave, inactive or delete request to the server. The header join layout is
	 * disabled while the call runs, so repeated taps cannot send a second request, and enabled
	 * again in the callback. A null payload always shows the error dialog.
	 */
	private void joinAlarm(String userId,RalberexAlarm alarm,final String joinStatus, String isShyBird) 
	{
		showRalberexProgress(rootView);
		mSpecialJoinLayout.setEnabled(false );
		mActivity.app.getAlarmServices().alarmToggleJoin(userId, alarm, joinStatus, isShyBird,"yes", new IServiceCallBack() 
		{
			@Override
			public void jobDone(byte errorCode, Object object) 
			{
				mSpecialJoinLayout.setEnabled(true );
				if (object != null ) 
				{
					dismissRalberexProgress(rootView);
					try {
						
						
							// Codes 100 and 102 act on joinStatus; 103 and 101 show the server's
							// message, and any other code shows the error dialog.
							if ( errorCode == 100  || errorCode == 102 ) 
							{
								
								AlarmManager alarmManager;
								switch (joinStatus) {
								case "join": 
									isMember = true;
									// Needs creater to be set. When the creator joins,
									// isCreatorJoined gives them back the edit menu.
									if (creater.getId().equalsIgnoreCase(loginUserId)) {
										isCreatorJoined = true;
									}
									refreshAlarmDetails();
									BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), ralberexApplication.whenSelector, ralberexApplication.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "MyRalberex", "Join_Ralberex",mActivity);
									break;
								case "leave":
									isMember = false;
									// Leaving cancels the locally scheduled alarm through
									// AlarmManager, using AlarmReceiver and the alarm's request
									// code, before the screen reloads.
									alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
									RalberexAlarmUtils.cancelAlarm(context,alarmManager,AlarmReceiver.class, ralberexAlarm.getRequestCode());
									refreshAlarmDetails();
									BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), ralberexApplication.whenSelector, ralberexApplication.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "MyRalberex", "Leave_Ralberex",mActivity);
									break;
								case "inactive":
									 // An inactive result continues to the join only when it came
									 // from a replace.
									 if( isFromPresence ) {
										 inActiveRalberex();
									 }
									 break;
								// Delete continues to the join after a replace; otherwise it just
								// reloads the screen.
								case "delete":
									if (isFromPresence) {
										inActiveRalberex();
									}else{
										refreshAlarmDetails();
									}
									break;
								default:
									break;
								}
							} else if (errorCode == 103) {
								String message = (String) object;
								mActivity.ShowSingleButtonDialog(message,RalberexConstants.OK[0], null, true,true);
							} else if (errorCode == 101) {
								String message = (String) object;
								mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
							}
							else {
								mActivity.showErrorDailog(errorCode, object);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dismissRalberexProgress(rootView);
					mActivity.showErrorDailog(errorCode, object);
				}
			}
		});
	}
	
	/**
	 * Deletes the clashing alarm's local record, clears isFromPresence and then joins this alarm.
	 */
	protected void deleteOldRalberex() {
		mActivity.app.getAlarmServices().deleteAlarmRecord(presenceCheckuu.getAlarmId(), new OperationComplete() 
    	{
    		@Override
    		public void taskComplete(ArrayList<HashMap<String, String>> data ,byte resp) 
    		{
    			isFromPresence = false;
    			joinAlarm(loginUserId,ralberexAlarm, "join","no");
    		}
    		});
    	}
	
	/**
	 * Second step of a replace: isFromPresence is cleared first so the next callback is not
	 * treated as a replace, then this alarm is joined.
	 */
	public void inActiveRalberex()
    {
			isFromPresence = false;
			joinAlarm(loginUserId,ralberexAlarm,"join", "no");
    }
	
	/**
	 * Dismisses all three dialogs, hands the current alarm to the application through
	 * setSearchRalberex, stops the history countdown and releases the adapter's media player. The
	 * dialogs must already exist here, which onCreateView and updateViews ensure.
	 */
	@Override
	public void onDestroyView() {
		LogUtils.infoMsg("onDestroyView");
		super.onDestroyView();
		shareQuickAction.dismiss();
		editQuickAction.dismiss();
		joinQuickAction.dismiss();
		mActivity.app.setSearchRalberex(ralberexAlarm);
		if (historyTimer != null) {
			historyTimer.cancel();
		}
		if( mSearchAlarmAdapter != null )
			mSearchAlarmAdapter.releaseMediaPlayer();
	}
	
	/**
	 * An open comment layout is closed first and the back press counts as handled; otherwise the
	 * base class decides.
	 */
	@Override
	public boolean onBackPressed() {
		boolean backAllowed = false;
		if (mCmtLayout != null && mCmtLayout.getVisibility() == View.VISIBLE) {
			mCmtLayout.setVisibility(View.GONE);
			backAllowed = true;
		} else {
			backAllowed = super.onBackPressed();
		}
		return backAllowed;
	}
	
	/**
	 * Sets the full description, then after layout cuts it to maxline lines with "... " plus the
	 * view_more label, styled and clickable to expand through viewLess. Posting the check matters
	 * because getLayout() returns null until the TextView has been laid out; text within maxline
	 * is set unchanged.
	 */
	public void viewMore(final TextView tv,final String desctext, final int maxline) {
		final String expandText;
		expandText = getString(R.string.view_more);
		tv.setText(ralberexAlarm.getDescription());
		
		tv.post(new Runnable() {
			@Override
			public void run() {
				if (tv.getLayout() != null && tv.getLayout().getLineCount() > maxline) {
					int lineEndIndex = tv.getLayout().getLineEnd(maxline - 1);
					if (lineEndIndex < expandText.length()) {
						String text = (tv.getText().subSequence(0, lineEndIndex)) + "... " + expandText;
						tv.setText(text);
					} else {
						int endIndex = (lineEndIndex - expandText.length()+ 1);
						if (endIndex > 0) {
							String text = (tv.getText().subSequence(0,lineEndIndex - expandText.length()+ 1))+ "... "+ expandText;
							tv.setText(text);
						}
					}
					String rev = tv.getText().toString();
					SpannableString spannableString = new SpannableString(rev);
					// The style and click spans cover the last occurrence of the view_more label,
					// so the same word earlier in the description is not affected.
					spannableString.setSpan(new TextAppearanceSpan(mActivity,R.style.blue_bold_style),rev.lastIndexOf(getString(R.string.view_more)),rev.lastIndexOf(getString(R.string.view_more))+ getString(R.string.view_more).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new CustomClickableSpan() {
						@Override 
						public void onClick(View widget) { 
							if( ralberexAlarm != null )
								viewLess(tv,ralberexAlarm.getDescription());
						}
					},rev.lastIndexOf(getString(R.string.view_more)),rev.lastIndexOf(getString(R.string.view_more))+ getString(R.string.view_more).length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(spannableString);
					// LinkMovementMethod is needed for the ClickableSpan to receive taps.
					tv.setMovementMethod(LinkMovementMethod.getInstance());

				} else {
					tv.setText(desctext);
				}
			}
		});
		mActivity.navigateToUrl(mAlarmDesc);
	}
	
	/**
	 * Shows the full text with a trailing view_less label, styled and clickable to collapse back
	 * to three lines through viewMore.
	 */
	public void viewLess(final TextView tv,final String rev) {
		tv.setText(rev.concat(" "+ getString(R.string.view_less)));
		
		tv.post(new Runnable() {
			@Override
			public void run() {
				String text = tv.getText().toString();
				SpannableString spannableString = new SpannableString(text);
				spannableString.setSpan(new TextAppearanceSpan(mActivity,R.style.blue_bold_style),text.lastIndexOf(getString(R.string.view_less)),text.lastIndexOf(getString(R.string.view_less))+ getString(R.string.view_less).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				final String finaltext = text;
				spannableString.setSpan(new CustomClickableSpan() {
							@Override
							public void onClick(View widget) {
								// viewMore reloads the text from the alarm description, so the
								// appended view_less label does not carry into the collapsed text.
								viewMore(tv,finaltext, 3);
							}
						},text.lastIndexOf(getString(R.string.view_less)),text.lastIndexOf(getString(R.string.view_less))+ getString(R.string.view_less).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				
			}
		});
		mActivity.navigateToUrl(mAlarmDesc);
	}
	
	/**
	 * Reports the alarm's history entry to the server with a null callback, so the outcome is not
	 * checked here.
	 */
	protected void updateHistoryAlarm(RalberexAlarm alarm) {
		mActivity.app.getAlarmServices().updateHistoryAlarm(loginUserId, alarm.getAlarmId(), alarm.getAlarmHistoryId(), null);
	}
	
	/**
	 * Only onSuccess acts, and only when the stored user id equals the stored marketing_id. A
	 * two-choice alert then either copies the message to the clipboard or shares it with the
	 * uploaded image; for other users, and on errors, nothing happens.
	 */
	protected BaseActivity.onFaceBookErrorCallbac fbCallBack = new onFaceBookErrorCallbac() {

		@Override
		public void onError(String message) {

		}

		@Override
		public void onSuccess(final String message) {
	
			String userId = SharedPreferencesUtils.readString(context,"userId", "");
			String marketingUserID = SharedPreferencesUtils.readString(	context, "marketing_id", "");
			
			if (userId.equals(marketingUserID)) {
				
				mActivity.showMultiButtonAlert(message,RalberexConstants.SHARE, new IAlertCallBack() {
					
					@Override
					public void callback(boolean condition) {
						if (condition) {
							if (clipboardManager != null) {
								clipboardManager.copyTextToClipboard(message);
								Toast.makeText(mActivity,getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
							}
						} else {
							mActivity.facebook.shareContent(ralberexAlarm,message, uploadedRalberexImageUrl,new onFaceBookErrorCallbac() {
												
										@Override
										public void onSuccess(String message) {
										}
										
										@Override
										public void onError(String message) {
											
										}	
							});
						}
						
					}
				}, false);
				
			}
		}

	};
}

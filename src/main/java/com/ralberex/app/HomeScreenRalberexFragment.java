/*
 * Shows the signed-in user's upcoming alarms in a list, with an image carousel at the top of that
 * list, and reloads both as the screen is created, resumed, pulled down or reopened from a
 * notification. On the first view creation, initListeners builds the adapter and calls getAlarms.
 * When a network is available it asks the server first and, on result code 100, reloads from the
 * local database; with no network it goes straight to the local database. retrieveAlarms deletes
 * local rows whose time has passed for some categories, then getData loads the future alarms.
 * getData runs one more query per alarm for its users and hands the list to the adapter once every
 * one of those queries has answered. A Timer started in onResume or onPageChanged and cancelled in
 * onPause moves the carousel forward every five seconds.
 */
package com.ralberex.app;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.ExploreAlarmsFragment;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.ProfileScreenFragmentTest;
import com.ralberex.custom.RecyclerItemDecoration;
import com.ralberex.custom.quickaction.PopupWindows;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own swipe-to-refresh listener, so a pull goes to onRefresh and then to a server
 * fetch. It also serves as the activity's skip listener, whose callback redraws the list.
 */
public class HomeScreenRalberexFragment extends BaseHomeFragment implements
		PopupWindows.OnCustomDismissListener, BaseActivity.ISkipListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private TextView mName;
	private RecyclerView mRecyclerViewAlarms;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private RelativeLayout rootView;
	/**
	 * Reused by getDetails for each item it builds, so after a call it holds the last item
	 * created.
	 */
	private ListItem litem = null;
	public HomeScreenRalberexAdapter mHomeAdapter = null;
	/**
	 * Created empty in initObjects. refreshData treats a non-null value as proof that setup has
	 * run, cancelAllAlarms walks it, and getData hands it to the adapter when the database query
	 * returns null.
	 */
	private ArrayList<RalberexAlarm> alarmsList = null;
	private String mUserName = null;
	public boolean isEmpty = false;
	private String userId = null;

	/**
	 * The stored display name split on whitespace; only element 0 is shown, in lower case. For
	 * example "First Last" becomes ["First", "Last"] and the header reads "first". An empty name
	 * splits to one empty string, so index 0 still exists.
	 */
	private String[] usernameArray = null;

	/**
	 * Created when the fragment object is built, so it posts to the thread that constructed the
	 * fragment; onResume uses it for the delayed reload.
	 */
	private Handler handler = new Handler();

	/**
	 * Counts alarms whose user query has answered in getData. It is reset to 0 in retrieveAlarms,
	 * before getData starts a new round.
	 */
	private int dataCount = 0;

	protected AlarmManager alarmManager = null;

	boolean isFromRegistration = false;

	/**
	 * Stays true until the first server response. While true, onResume skips the delayed reload
	 * and the carousel refetch and checks the API version instead.
	 */
	private boolean isFirstTime = true;
	public FrameLayout mDummyFrameLayout = null;

	/**
	 * Milliseconds used as both the first delay and the period of the carousel timer, so the first
	 * slide change comes 5 s after scheduling and then one every 5 s.
	 */
	private static final long DURATION = 5000; 

	/**
	 * Chooses the analytics event name in createPageEventsAtHome: 0 is the default, 1 is set by an
	 * "alarm_missed" argument, and 2 by a "find_people" argument. scrooltotopwithAlarm sets it
	 * back to 0.
	 */
	private int selectedOption = 0; 

	protected long firstClickTime = 0;

	private Dialog shareQuickAction = null;

	/**
	 * Turns swipe-to-refresh off as soon as the list is touched and back on only on ACTION_UP, so
	 * a drag inside the list does not start a refresh. It returns false so the list still gets the
	 * touch.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mSwipeRefreshLayout.setEnabled(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mSwipeRefreshLayout.setEnabled(true);
				break;
			}
			return false;
		}
	};

	private View.OnClickListener mTutorialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivity.showTutorialDialog("home");
		}
	};

	/**
	 * Tapping the user's name in the header switches the activity to tab index 5.
	 */
	private View.OnClickListener nameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivity.changeTab(5);
		}
	};

	/**
	 * Starts empty. It holds the id returned by createPageEvent and is passed to closeEvent in
	 * onResume and onPause.
	 */
	private String mEventId = "";

	/**
	 * The carousel entries from the last successful loadTutorial; its size decides where
	 * setViewPagerItem wraps back to the first slide.
	 */
	private ArrayList<AssetData> mArrayListAssetData;

	/**
	 * Replaced in onResume and onPageChanged after the old timer is cancelled, so only the newest
	 * timer advances the carousel.
	 */
	private Timer mTimer;
	private ImagesChangeTask mTimerTask;
	
	/**
	 * Given to the adapter so that the list can ask this fragment to reload alarms from the local
	 * database.
	 */
	private DataRefreshListener refreshListener = new DataRefreshListener() {
		
		@Override
		public void refreshCallback() {
			refreshData();
		}
	};

	/**
	 * The root view is built only once and reused on later calls. On a later call it is first
	 * removed from its old parent, because a view with a parent cannot be added to another
	 * container. On the first call the setup order matters: arguments, then fields, then views,
	 * then listeners, since initListeners needs the name, the user id and the RecyclerView already
	 * in place.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_home_screen_ralberex, container, false);

			RalberexAlarmUtils.getCurrentTimeAsString();

			getBundleData();
			initObjects();
			initViews();
			initListeners();
			getFriends();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	/**
	 * Reads the optional fragment arguments, which set flags and selectedOption or schedule one
	 * notification action.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("Bundle")) {
				isFromRegistration = bundle.getBoolean("Bundle", false);
			}
			if (bundle.containsKey("find_people")) {
				selectedOption = 2;
			}
			// The notification action runs 200 ms later on a new Handler. A "profile_visit" type
			// opens a profile screen that receives the whole argument bundle, including its "type"
			// key; unknown or null types do nothing.
			if (bundle.containsKey("type")) {
				final String notificationType = bundle.getString("type");

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (notificationType != null) {
							switch (notificationType) {
							case "profile_visit":
								ProfileScreenFragmentTest fragment = new ProfileScreenFragmentTest();
								fragment.setArguments(bundle);
								mActivity.pushFragments(mActivity.getCurrentTab(),
										fragment, true, true);
								break;

							case "create_ralberex":
								mActivity.openCreateRalberex();
								break;

							case "search_ralberex":
								openSearchRalberex();

								break;
							default:
								break;
							}
						}
					}
				}, 200);
			}
			// selectedOption becomes 1 only if this value equals "alarm_missed", ignoring case.
			if (bundle.containsKey("alarm_missed")) {
				String ss = bundle.getString("alarm_missed");
				if (ss.equalsIgnoreCase("alarm_missed")) {
					selectedOption = 1;
				}
			}
		}
	}

	/**
	 * Reads the stored name and user id, with empty strings as defaults, and creates the empty
	 * lists and the AlarmManager handle.
	 */
	public void initObjects() {
		mUserName = SharedPreferencesUtils.readString(mActivity,
				"name", "");
		usernameArray = mUserName.split("\\s");
		userId = SharedPreferencesUtils.readString(mActivity,
				"userId", "");
		alarmsList = new ArrayList<>();
		alarmManager = (AlarmManager) mActivity
				.getSystemService(Context.ALARM_SERVICE);
		mArrayListAssetData = new ArrayList<>();
	}

	public void initViews() {
		mRecyclerViewAlarms = (RecyclerView) rootView
				.findViewById(R.id.recyclerview_alarms);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh);
		mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);

		mRecyclerViewAlarms.setOnTouchListener(mOnTouchListener);

		rootView.findViewById(R.id.crossimageLeft).setVisibility(View.GONE);
	}

	@Override
	public void onDismiss() {

	}

	/**
	 * Redraws every list row and sets the activity's alpha for index 1 to fully opaque. This
	 * happens only once the adapter exists.
	 */
	@Override
	public void onClickSkip() {
		if (mHomeAdapter != null) {
			mHomeAdapter.notifyDataSetChanged();
			mActivity.setAlphaValue(1, 1.0f);
		}
	}

	/**
	 * Opens the buddies screen in the current tab with a suggestions marker, the login type and a
	 * friend list that may be null. This fragment is set as its target.
	 */
	private void getFriendSuggetions(int typoOfLogin,
			ArrayList<String> fblist) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("suggetions", "friend_suggetions");
		bundle.putInt("typeOfLogin", typoOfLogin);
		bundle.putSerializable("fblist", fblist);
		BuddiesFragment fragment = new BuddiesFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment(this, 0);
		mActivity.pushFragments(mActivity.getCurrentTab(),
				fragment, true, true);
	}

	/**
	 * Waits 200 ms, redraws the list and scrolls to the top. The adapter and the RecyclerView are
	 * both set during the first onCreateView, so checking the view covers both.
	 */
	public void scrooltotop() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRecyclerViewAlarms != null) {
					mHomeAdapter.notifyDataSetChanged();
					mRecyclerViewAlarms.smoothScrollToPosition(0);
				}
			}
		}, 200);
	}

	/**
	 * After 200 ms, switches selectedOption back to the default, starts a local reload and scrolls
	 * to the top.
	 */
	public void scrooltotopwithAlarm() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRecyclerViewAlarms != null) {
					selectedOption = 0;
					refreshData();
					mRecyclerViewAlarms.smoothScrollToPosition(0);
				}
			}
		}, 200);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setTargetFragment(null, -1);
	}

	@Override
	public void onStart() {
		super.onStart();
		mActivity.showActivity("myRalberex");
	}

	/**
	 * Sets the header name and the list's layout, divider and adapter, then starts the alarm load
	 * and the carousel fetch.
	 */
	public void initListeners() {
		mName = (TextView) rootView.findViewById(R.id.user_text);
		mName.setText(usernameArray[0].toLowerCase());
		int[] nameArray = new int[2];

		mName.getLocationOnScreen(nameArray);
		mName.setOnClickListener(nameClickListener);

		mRecyclerViewAlarms.setHasFixedSize(false);
		mRecyclerViewAlarms.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		mRecyclerViewAlarms.setNestedScrollingEnabled(false);
		mHomeAdapter = new HomeScreenRalberexAdapter(mActivity,
				HomeScreenRalberexFragment.this, refreshListener);
		mHomeAdapter.setRootView(rootView);

		// The theme's listDivider attribute gives the divider drawable's resource id. The one_dp
		// dimension is converted to pixels and cut to an int for the divider height.
		TypedValue typedValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.listDivider, typedValue,
				true);
		int listDivider = typedValue.resourceId;
		int height = (int) mActivity.getResources().getDimension(
				R.dimen.one_dp);

		mRecyclerViewAlarms.addItemDecoration(new RecyclerItemDecoration(
				ContextCompat.getDrawable(getActivity(), listDivider), false,
				false, 2, height));
		mRecyclerViewAlarms.setAdapter(mHomeAdapter);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Passing false for pull-to-refresh makes getAlarms show the progress overlay on this
		// first load.
		getAlarms(userId, "", "", false);
		loadTutorial();

		ImageView imageViewTutorial = (ImageView) rootView
				.findViewById(R.id.imageview_tutorial);
		imageViewTutorial.setVisibility(View.VISIBLE);
		imageViewTutorial.setOnClickListener(mTutorialListener);
		mDummyFrameLayout.setOnClickListener(this);
	}

	/**
	 * Logs the page view, refreshes the header and, after the first server response, schedules a
	 * reload. It then restarts the carousel timer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		createPageEventsAtHome();
		setRootView(rootView);
		mActivity.closeEvent(mEventId);

		FlurryAgent.endTimedEvent("My_Cuckuus");
		FlurryAgent.logEvent("My_Cuckuus", true);
		mActivity.setCurrentTab("alarm");
		mActivity.setSelection();
		if (mName != null)
			updateHeaderView();
		// Only on later resumes: after 500 ms, reload from the local database unless the activity
		// is finishing, and refetch the carousel.
		if (!isFirstTime) {
			if (mActivity != null && !mActivity.isFinishing()) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshData();
					}
				}, 500);

			}
			loadTutorial();
		}
		if (isFirstTime) {
			mActivity.checkAPIVersion();
		}
		mActivity.updateNotificationText();
		mActivity.getAds("myRalberex");

		// A cancelled Timer cannot be scheduled again, so a new Timer and a new task are made each
		// time.
		if(mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		
		mTimerTask = new ImagesChangeTask();
		
		mTimer.schedule(mTimerTask, DURATION, DURATION);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FlurryAgent.endTimedEvent("My_Cuckuus");
	}

	/**
	 * Stops the carousel timer so slides do not move while the screen is hidden, and closes the
	 * current page event.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferencesUtils.writeBoolean(mActivity, "anim", false);
		mActivity.closeEvent(mEventId);
		if(mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * Restarts the timer so the carousel waits a full 5 s after a page change before it advances
	 * on its own.
	 */
	public void onPageChanged() {
		if(mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new ImagesChangeTask();
		mTimer.schedule(mTimerTask, DURATION, DURATION);
	}
	
	/**
	 * Re-reads the stored name so the header shows a name changed elsewhere, using the same
	 * first-word, lower-case rule as initObjects.
	 */
	public void updateHeaderView() {
		mUserName = SharedPreferencesUtils.readString(mActivity,
				"name", "");
		usernameArray = mUserName.split("\\s");
		mName.setText(usernameArray[0].toLowerCase());
	}

	/**
	 * Keeps the spinner showing until getServerAlarms' callback turns it off.
	 */
	private void refreshAlarmList() {
		mSwipeRefreshLayout.setRefreshing(true);
		getServerAlarms();
	}

	/**
	 * Maps selectedOption to an event name. Any value other than 0, 1 or 2 leaves the name as an
	 * empty string.
	 */
	public void createPageEventsAtHome() {
		String eventType = "";
		switch (selectedOption) {
		case 0:
			eventType = "My_Cuckuus";
			break;
		case 1:
			eventType = RalberexConstants.IBKEConstants.MY_HISTORY;
			break;
		case 2:
			eventType = "Search_Users";
			break;
		}
		FlurryAgent.endTimedEvent(eventType);
		FlurryAgent.logEvent(eventType, true);
		mEventId = mActivity.createPageEvent(eventType);
	}

	/**
	 * Builds one item per alarm_type entry, taking the image and description at the same index.
	 * ALARM_IMAGES and alarm_type_desc must therefore be at least as long as alarm_type. For
	 * example, 3 names give 3 items.
	 */
	public ArrayList<ListItem> getDetails() {
		String[] ALARM_NAME = getStringArray(R.array.alarm_type);
		String[] ALARM_DESCRIPTION = getStringArray(R.array.alarm_type_desc);

		ArrayList<ListItem> array = new ArrayList<ListItem>();

		for (int i = 0; i < ALARM_NAME.length; i++) {
			litem = new ListItem();
			litem.setName(ALARM_NAME[i]);
			litem.setImage(RalberexConstants.ALARM_IMAGES[i]);
			litem.setalarmType(ALARM_DESCRIPTION[i]);
			array.add(litem);
		}

		return array;
	}

	/**
	 * Keeps only alarms whose nextAlarmDate, in epoch seconds, is at or before now. Of alarms
	 * sharing a history id (compared ignoring case), only the first is kept. For example, A(h1,
	 * past), B(h1, past) and C(h2, future) give [A]. A non-numeric date makes parseLong throw.
	 */
	public ArrayList<RalberexAlarm> checkAlarms(
			ArrayList<RalberexAlarm> historyAlarmData) {
		ArrayList<RalberexAlarm> searchalarms = new ArrayList<>();
		long timeStamp = System.currentTimeMillis() / 1000;
		for (int i = 0; i < historyAlarmData.size(); i++) {
			boolean isInList = false;
			RalberexAlarm alarm = historyAlarmData.get(i);
			if (Long.parseLong(alarm.getNextAlarmDate()) <= timeStamp) {
				for (int j = 0; j < searchalarms.size(); j++) {
					if (searchalarms.get(j).getAlarmHistoryId()
							.equalsIgnoreCase(alarm.getAlarmHistoryId())) {
						isInList = true;
					}
				}
				if (!isInList) {
					searchalarms.add(alarm);
				}
			}

		}

		return searchalarms;
	}

	@Override
	public void onRefresh() {
		refreshAlarmList();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Deletes local alarms that are already due, using a cutoff that includes snooze time. Only
	 * social, special and surprise alarms and one-time solo alarms are matched. getData then runs
	 * even when the first query returns null.
	 */
	public void retrieveAlarms() {
		long currentTImeStamp = RalberexAlarmUtils
				.getCurrentTimeinUnixTimeStampWithSnooze(mActivity);
		dataCount = 0;
		String query = "select * from Alarm WHERE nextAlarmDate<"
				+ currentTImeStamp
				+ " and (category in ('social','special','surprise') or (category = 'solo' and frequeny = 'just once'))";
		mActivity.dbAdapter.getData(query,
				new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> alarmData,
							byte resp) {

						if (alarmData != null) {
							for (int i = 0; i < alarmData.size(); i++) {
								String alarmId = alarmData.get(i).get(
										"alarmId");
								mActivity.app.getAlarmServices()
										.deleteAlarmRecord(
												alarmId,
												null);
								LogUtils.infoMsg(alarmId
										+ " deleted from db");
							}
						}

						getData();

					}
				});
	}

	/**
	 * Loads alarms after the current Unix timestamp. For each row it builds an alarm, then fetches
	 * that alarm's users in a nested query.
	 */
	public void getData() {
		String query = RalberexStringUtils
				.getString(
						"select * from Alarm WHERE nextAlarmDate>~ ORDER BY alarmDate ASC",
						"" + RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp());
		mActivity.dbAdapter.getData(query,
				new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> alarmData,
							byte resp) {

						ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<>();
						if (alarmData != null) {
							// Sorted again with SortAlarmComparator after the rows come back.
							Collections.sort(alarmData,
									new SortAlarmComparator());
							LogUtils.infoMsg("Rows count " + alarmData.size());
							for (int i = 0; i < alarmData.size(); i++) {
								HashMap<String, String> map = alarmData.get(i);

								// A missing or non-numeric "id" column makes parseInt throw inside
								// this callback.
								int id = Integer
										.parseInt(map
												.get("id"));
								String alarmId = map
										.get("alarmId");

								String name = map
										.get("alarmname");
								String description = map
										.get("description");
								String doodleId = map
										.get("doodleid");
								String ringToneId = map
										.get("ringtoneid");
								String category = map
										.get("category");
								String alarmDate = map
										.get("alarmDate");
								String nextAlarmDate = map
										.get("nextAlarmDate");
								String frequency = map
										.get("frequeny");
								String snoozeFrequency = map
										.get("snoozeinterval");
								String noOfPeople = map
										.get("noOfPeople");
								String noOfPeopleJoined = map
										.get("noOfPeopleJoined");
								String privacy = map
										.get("privacy");
								String url = map
										.get("url");
								String thumbnial = map
										.get("thumbnialPath");
								String status = map
										.get("status");
								String createdBy = map
										.get("createdBy");
								String isRandom = map
										.get("isSurprise");
								String contentType = map
										.get("contenttype");
								String contentText = map
										.get("contenttext");
								String alarm_content_id = map
										.get("alarm_content_id");

								String surpriseName = map
										.get("surprisename");

								String surpriseDesc = map
										.get("surprisedesc");

								String videoPath = map
										.get("videoPath");

								String timezone = map
										.get("timezone");

								String actualDate = map
										.get("actualdate");

								final RalberexAlarm alarm = new RalberexAlarm(
										alarmId,
										ringToneId,
										doodleId,
										category,
										name,
										description,
										alarmDate,
										nextAlarmDate,
										frequency,
										snoozeFrequency,
										noOfPeople,
										noOfPeopleJoined,
										privacy,
										url,
										thumbnial,
										status,
										createdBy,
										id, contentType, contentText, isRandom,
										surpriseName, surpriseDesc, videoPath,
										timezone, actualDate);
								alarm.setAlarmDate(alarmDate);
								alarm.setAlarmContentId(alarm_content_id);
								alarm.setNextAlarmDate(nextAlarmDate);
								String selectedDays = map
										.get("selectedDays");
								alarm.setSelectedDays(selectedDays);
								// One query per alarm. The alarm is added to the result only when
								// its user query answers, so the list grows as the callbacks
								// arrive.
								String groupUsersQuery = "select * from AlarmUser where alarmId ='"
										+ alarmId + "'";
								mActivity.dbAdapter
										.getData(
												groupUsersQuery,
												new DatabaseAdapter.OperationComplete() {

													@Override
													public void taskComplete(
															ArrayList<HashMap<String, String>> data,
															byte resp) {

														// If the user query returns null, the alarm is still
														// added, with no group users set.
														if (data != null) {
															ArrayList<RalberexUser> groupUsers = new ArrayList<>();
															for (int i = 0; i < data
																	.size(); i++) {
																RalberexUser user = new RalberexUser();
																user.setUserName(data
																		.get(i)
																		.get("userName"));
																user.setId(data
																		.get(i)
																		.get("userId"));
																user.setIsCreator(data
																		.get(i)
																		.get("isCreator"));
																user.setImageThumbPath(data
																		.get(i)
																		.get("imagePath"));
																user.setIsShyBird(data
																		.get(i)
																		.get("isShyBird"));
																user.setGender(data
																		.get(i)
																		.get("gender"));
																user.setStatus(data
																		.get(i)
																		.get("status"));
																user.setNotificationStatus(data
																		.get(i)
																		.get("notifications"));
																user.setSpecialProfile(data
																		.get(i)
																		.get("specialprofile"));
																groupUsers
																		.add(user);
															}
															alarm.setGroupUsersList(groupUsers);
														}
														ralberexAlarms
																.add(alarm);
														dataCount++;
														// Publish once every alarm's users have been loaded
														if (dataCount == alarmData
																.size()) {
															cretaeRalberexCountBkEvent(ralberexAlarms);
															mHomeAdapter
																	.setAlarmData(
																			ralberexAlarms,
																			0);
															dismissRalberexProgress(rootView);
														}
													}
												});
							}
							// Turned off once every user query has been started, which can be
							// before the adapter receives the list.
							mSwipeRefreshLayout
									.setRefreshing(false);
						} else {
							// A null result hands the adapter the alarmsList field and reports a
							// count of 0.
							dismissRalberexProgress(rootView);
							cretaeRalberexCountBkEvent(ralberexAlarms);
							mHomeAdapter.setAlarmData(alarmsList,
									0);
							mSwipeRefreshLayout
									.setRefreshing(false);
						}

					}
				});
	}

	/**
	 * Sends the alarm count to the activity's custom events. User_ID is added to the same map
	 * after that call, and the map is then sent to the other tracker.
	 */
	private void cretaeRalberexCountBkEvent(
			ArrayList<RalberexAlarm> ralberexAlarms) {
		HashMap<String, Object> eventdata = new HashMap<String, Object>();
		eventdata.put("NoOfCuckuus", ralberexAlarms.size());

		mActivity.createCustomEvents(eventdata, "My_Cuckuus");
		eventdata.put("User_ID", userId);
		Liquid.getInstance().track("My_Cukuus_Count",
				eventdata);
	}

	/**
	 * Only userId matters here: the other arguments are not used. The overlay is shown unless the
	 * call comes from pull-to-refresh.
	 */
	private void getAlarms(String userId, String start, String numRecord,
			boolean isPulltorefresh) {
		if (!isPulltorefresh) {
			showRalberexProgress(rootView);
		}
		if (NetworkUtils
				.isNetworkAvailable(mActivity)) {
			getServerAlarms();
		} else {
			retrieveAlarms();
		}
	}

	/**
	 * The callback turns off the spinner and ends the first-load phase. Code 100 triggers a local
	 * reload, 101 is ignored, and any other code shows an error dialog. The progress overlay is
	 * hidden in every case.
	 */
	public void getServerAlarms() {
		mActivity.app.getAlarmServices().getMyAlarms(
				userId, "all", "yes", "", "",
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						mSwipeRefreshLayout.setRefreshing(false);
						isFirstTime = false;
						if (errorCode == 100) {
							retrieveAlarms();
						} else if (errorCode != 101) {
							mActivity.showErrorDailog(errorCode,
									object);
						}
						mSwipeRefreshLayout.setRefreshing(false);
						dismissRalberexProgress(rootView);
					}
				});
	}

	/**
	 * Cancels the system alarm for each alarm's request code through AlarmReceiver. The first
	 * exception ends the loop and is printed.
	 */
	public void cancelAllAlarms() {
		try {
			if (alarmsList != null) {
				for (int i = 0; i < alarmsList.size(); i++) {
					RalberexAlarm alarm = alarmsList.get(i);
					RalberexAlarmUtils.cancelAlarm(mActivity,alarmManager,
							AlarmReceiver.class, alarm.getRequestCode());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until initObjects has created alarmsList, so an early callback cannot start a
	 * query before setup.
	 */
	public void refreshData() {
		if (alarmsList != null) {
			retrieveAlarms();
		}
	}

	/**
	 * Any non-null result is first checked for an app link. Request code 114 re-runs getFriends,
	 * and 64206 is forwarded to the activity's facebook helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			mActivity.hendleFaceBookAppLink(data,appLinkCallBack);
		}
		if (requestCode == 114) {
			getFriends();
		} else if (requestCode == 64206) {
			mActivity.facebook.onActivityResult(
					requestCode, resultCode, data);
		}
	}

	/**
	 * Runs when the friend list arrives: it hides the progress dialog and opens suggestions with
	 * login type 1.
	 */
	private BuddiesFragment.IFBFriendsCallBack callBack = new BuddiesFragment.IFBFriendsCallBack() {

		@Override
		public void getFriendsData(ArrayList<String> friendsList) {
			mActivity.dismissProgressDialog();
			getFriendSuggetions(1, friendsList);
		}
	};

	/**
	 * A resolved alarm opens its details screen in the current tab; user-page and failure results
	 * do nothing. The details fragment is set as its own target.
	 */
	protected BaseActivity.onApplinkRecieved appLinkCallBack = new BaseActivity.onApplinkRecieved() {
		
		@Override
		public void onUserPage(String userID) {
		}
		
		@Override
		public void onSuccess(RalberexAlarm alarm) {
			SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("alarm", alarm);
			fragment.setArguments(bundle);
			fragment.setTargetFragment(fragment, 0);
			mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
		}
		
		@Override
		public void onFailure(Object object) {
			
		}
	};
	
	/**
	 * Acts only when the "fromregistation" flag is set. Login type 1 fetches friends
	 * asynchronously. Any other type posts the suggestions screen, with a null list, to run after
	 * the current call returns.
	 */
	private void getFriends() {
		final int typoOfLogin = SharedPreferencesUtils
				.readInteger(mActivity, "accountType",
						0);
		boolean isfromFbLogin = SharedPreferencesUtils
				.readBoolean(mActivity, "fromregistation", false);
		if (isfromFbLogin) {
			if (typoOfLogin == 1) {
				mActivity.facebook.getFbFriends(callBack);
			} else {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						getFriendSuggetions(typoOfLogin, null);
					}
				});
			}
		}
	}

	public void openSearchRalberex() {
		mActivity.pushFragments(mActivity.getCurrentTab(), new ExploreAlarmsFragment(), true, true);
	}

	/**
	 * Implemented by refreshListener and passed to the adapter so the list can start a local
	 * reload.
	 */
	public interface DataRefreshListener {
		public void refreshCallback();
	}
	
	/**
	 * The error code is not checked: a non-null result replaces the carousel list and goes to the
	 * adapter, while null keeps the previous list.
	 */
	private void loadTutorial() {
		mActivity.app.getAlarmServices().getHomeCarouselList(
				new RalberexServices.IServiceCallBack() {

					@Override	
					public void jobDone(byte errorCode, Object object) {
						dismissRalberexProgress(mContainer);

							if (object != null) {
								mArrayListAssetData.clear();
								mArrayListAssetData
										.addAll((Collection<? extends AssetData>) object);
								mHomeAdapter
										.setImagesData((ArrayList<AssetData>) object);
							}
					}
				});
	}
	
	/**
	 * TimerTask runs on the Timer's background thread, so the page change is posted to the main
	 * looper, the thread that may touch views. With 4 slides, index 3 wraps to 0 and index 1 moves
	 * to 2. Nothing happens with no pager or no slides.
	 */
	private void setViewPagerItem() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (mHomeAdapter.mViewPager != null && mHomeAdapter.mViewPager != null && mArrayListAssetData.size() != 0) {
					int currentIndex = mHomeAdapter.mViewPager.getCurrentItem();
					if(currentIndex == (mArrayListAssetData.size() - 1)) {
						currentIndex = 0;
					} else {
						currentIndex++;
					}
					mHomeAdapter.mViewPager.setCurrentItem(currentIndex);
				}
			}
		});
	}
	
	/**
	 * Each timer tick asks setViewPagerItem to move the carousel one slide forward.
	 */
	class ImagesChangeTask extends TimerTask {
		@Override
		public void run() {
			setViewPagerItem();
		}
	}
}

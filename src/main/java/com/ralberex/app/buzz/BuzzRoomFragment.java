/*
 * Shows one screen with two switchable lists, a feed and a notifications list, each loaded page by
 * page from the notification services and drawn by its own adapter. onCreateView builds the view
 * once, wires the listeners and starts the first load of both lists; later calls reuse the cached
 * rootView. The service callbacks change the shared lists, isApiGoing and isFeed, pass the lists
 * to the adapters, and then let setEmptyView choose the empty-state texts. Taps on notification
 * rows go through notificationClicks, which pushes other fragments or calls services; accepting an
 * alarm passes through checkRalberexStatus and changeStatusOfAlarm. Results from pushed fragments
 * come back through onActivityResult, which adjusts row counts and may push more fragments.
 */
package com.ralberex.app.buzz;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.HomeScreenRalberexFragment;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.ExploreAlarmsFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.ProfileScreenFragmentTest;
import com.ralberex.app.profile.ProfileSearchFragment;
import com.ralberex.app.profile.ReviewsFragment;
import com.ralberex.custom.stickylistview.PullToRefreshListView;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexNotification;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseHomeFragment, from which mActivity, resources, the progress helpers,
 * onProfileListItemClick and the page-event helpers are inherited; the fields below hold the state
 * of both tabs.
 */
public class BuzzRoomFragment extends BaseHomeFragment{

	private TextView mFeedText, mNotificationText;
	private View mNotificationView, mFeedView;
	private TextView mTextViewHeader, mTextViewExplore, mTextContent;
	private RelativeLayout mNotificationLayout, mBuzzLayout;
	private StickyPullAndLoadListView mNotificationListView;
	private StickyPullAndLoadListView mBuzzListView = null;
	private String userId = null;
	private BuzzAdapter buzzAdapter = null;
	/**
	 * Notifications in display order; the first page and "new" pages are inserted at index 0 and
	 * "old" pages are appended, so index 0 holds the newest id used as the refresh anchor.
	 */
	private ArrayList<RalberexNotification> ralberexNotifications = new ArrayList<>();
	/**
	 * Feed items, kept in the same order as the notifications list, and handed to buzzAdapter
	 * after every change.
	 */
	private ArrayList<RalberexNotification> ralberexFeed = new ArrayList<>();
	/**
	 * Cleared when an "old" feed request answers 101; after that, load-more only stops its
	 * indicator and makes no call.
	 */
	protected boolean isBuzzAvailable = true;

	/**
	 * Filled from the "type" argument in getBundelData; "notification" opens the notifications tab
	 * first.
	 */
	private String requestType = "";
	private boolean isFirstTime = true;
	/**
	 * True while the feed list is the visible one. It is set by changeList and read by both
	 * service callbacks when they decide on the progress and count handling.
	 */
	private boolean isFeed = true;
	/**
	 * Cached across onCreateView calls so the lists and adapters keep their data when the fragment
	 * view is created again.
	 */
	private RelativeLayout rootView = null, mRelativeLayout;
	/**
	 * Set to true before each request and set back to false at the start of the notifications
	 * callback; while it is true, setEmptyView leaves the empty layout as it is.
	 */
	private boolean isApiGoing = false;
	private NotificationsAdapter nofiicationsAdapter;
	/**
	 * The notification whose alarm is being accepted. It is kept so that the inactive and 102
	 * paths in changeStatusOfAlarm can retry the accept for it.
	 */
	private RalberexNotification ralberexNotification;
	/**
	 * Alarm rebuilt from a local database row in checkRalberexStatus; the presence callbacks later
	 * cancel, inactivate or delete it.
	 */
	private RalberexAlarm presenceCheckuu;
	/**
	 * Row last opened for a profile visit, an alarm request, a buddy request or a creator profile;
	 * onActivityResult lowers its count when a result returns.
	 */
	private RalberexNotification mRalberexNotification;
	/**
	 * Id of the page event now open. It is closed on pause and before a new page event replaces
	 * it.
	 */
	private String mEventId = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView is null only the first time, so the view lookups, listeners and first loads run
		// once per fragment instance.
		if(rootView == null){
			// Inflate fragment_feed fragment xml
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_feed, container, false);
			// Initialize views
			initViews();
			// Initialize objects here
			initObjects();
			// Initialize listeners here
			initListeners();
			// Must run after initViews, because the delayed changeList it may schedule touches the
			// views.
			getBundelData();
			// Empty arguments mean a first load, which shows the progress overlay; the default
			// branch of the callback then prepends the page and stops both list indicators.
			getBuzz("", "", "", "");
			getAllNotifications("", "", "", "");
		} else{

			// Remove view from its parent, if already added to any
			if(rootView.getParent() != null){
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}

		}


		// Return fragment layout
		return rootView;
	}

	/**
	 * Reads the optional "type" argument. When it equals "notification" in any case, it posts
	 * changeList(false) 100 ms later on the current thread's looper, so the tab switch runs after
	 * onCreateView has returned.
	 */
	private void getBundelData(){
		Bundle bundle = getArguments();
		if(bundle != null && bundle.containsKey("type")){
			requestType = bundle.getString("type");
			if(requestType.equalsIgnoreCase("notification")){
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						changeList(false);
					}
				}, 100);
			}
		}


	}

	/**
	 * Scrolls both lists back to the first row. Only mBuzzListView is checked, because initViews
	 * assigns both lists together.
	 */
	public void scrooltotop(){
		if(mBuzzListView != null){
			mBuzzListView.setFastScrollEnabled(false);
			mBuzzListView.smoothScrollToPosition(0);
			mNotificationListView.setFastScrollEnabled(false);
			mNotificationListView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Opens a profile only for another user: the logged-in id comes from preferences, so tapping
	 * your own entry or a null user does nothing.
	 */
	@Override
	public void navigateToFragment(RalberexUser ralberexUser){
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		if (ralberexUser != null && !ralberexUser.getId().equalsIgnoreCase(userId)) {
			ProfileScreenFragmentTest profileFragment = new ProfileScreenFragmentTest();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ralberexUser", ralberexUser);
			profileFragment.setArguments(bundle);
			mActivity.pushFragments(mActivity.getCurrentTab(), profileFragment, true, true);
		}
	}

	/**
	 * Must run before initObjects and initListeners, which use the list views and text views found
	 * here.
	 */
	private void initViews(){
		userId = SharedPreferencesUtils.readString(mActivity, "userId", "");

		mNotificationLayout = (RelativeLayout) rootView.findViewById(R.id.notilayout);
		mBuzzLayout = (RelativeLayout) rootView.findViewById(R.id.feedlayout);

		mBuzzListView = (StickyPullAndLoadListView) rootView
				.findViewById(R.id.buzz_listview);
		mNotificationListView = (StickyPullAndLoadListView) rootView.findViewById(R.id.not_listview);
		
		mNotificationText = (TextView) rootView.findViewById(R.id.notification);
		mFeedText = (TextView) rootView.findViewById(R.id.feed);
		mFeedView = (View) rootView.findViewById(R.id.feedview);
		mNotificationView = (View) rootView.findViewById(R.id.notview);

		mBuzzListView.setBackGroundTransparent();
		mNotificationListView.setBackGroundTransparent();

		// Resets any pull or load indicator so that neither list starts in a loading state.
		mBuzzListView.onRefreshComplete();
		mBuzzListView.onLoadMoreComplete();

		mNotificationListView.onRefreshComplete();
		mNotificationListView.onLoadMoreComplete();

		// Set buzz adapter to the list
		buzzAdapter = new BuzzAdapter(this, mActivity);
		// Called after mNotificationLayout and mNotificationText are assigned, since it returns
		// early while the layout is null.
		updateNotificationCountTxt();
		mBuzzListView.setAdapter(buzzAdapter);

		// Notification views
		mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_notification_empty);
		mTextViewExplore = (TextView) rootView.findViewById(R.id.textview_explore);
		mTextViewHeader = (TextView) rootView.findViewById(R.id.textview_notificationheader);
		mTextContent = (TextView) rootView.findViewById(R.id.textview_notification_content);
	}


	/**
	 * Fetches feed items: type "" is a first load with a spinner, "new" asks for items newer than
	 * notificationId, and "old" asks for the page and size taken from the last item. The callback
	 * merges the result into ralberexFeed.
	 */
	private void getBuzz(final String type, final String page, final String size, final String notificationId){
		if(type.equalsIgnoreCase("")){
			showRalberexProgress(rootView);
		}
		isApiGoing = true;
		mActivity.app.getNotificationServices().getUserBuzz(userId, type, page, size, notificationId, new RalberexServices.IServiceCallBack(){

			@Override
			public void jobDone(byte errorCode, Object object){

				try{
					switch(errorCode){
						// On 100 the object is the list of items for this request.
						case 100:
							ArrayList<RalberexNotification> currentNotifications = (ArrayList<RalberexNotification>) object;

							switch(type){
								case "new":
									// Newer items go in front, keeping index 0 as the newest,
									// which the pull-to-refresh listener uses as its anchor.
									ralberexFeed.addAll(0, currentNotifications);
									mBuzzListView.onRefreshComplete();
									break;
								case "old":
									// An older page is appended at the end; only the load-more
									// indicator is stopped.
									ralberexFeed.addAll(ralberexFeed.size(), currentNotifications);
									mBuzzListView.onLoadMoreComplete();
									break;
								default:
									ralberexFeed.addAll(0, currentNotifications);
									mBuzzListView.onRefreshComplete();
									mBuzzListView.onLoadMoreComplete();
									break;
							}
							buzzAdapter.setData(ralberexFeed);
							buzzAdapter.notifyDataSetChanged();
							break;
						// For "old", 101 disables further load-more calls; both indicators stop
						// for any type.
						case 101:
							if(type.equalsIgnoreCase("old")){
								isBuzzAvailable = false;

							}
							mBuzzListView.onRefreshComplete();
							mBuzzListView.onLoadMoreComplete();
							break;
						default:
							// Any other code is passed to the activity's error dialog together
							// with the object.
							mActivity.showErrorDailog(errorCode, object);
					}

					// The progress overlay is dismissed here only while the feed tab is shown.
					if(isFeed){
						dismissRalberexProgress(rootView);
					}
					// Runs after every response so the empty state follows the new list size.
					setEmptyView();

				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart(){
		super.onStart();
		// Reports the "activity" screen to the activity each time the fragment starts.
		mActivity.showActivity("activity");
	}

	@Override
	public void onResume(){
		super.onResume();
		// Registers the cached root again with the base class, then marks the tab widget's child
		// at index 3 selected and refreshes the count label, the header text and the ads.
		setRootView(rootView);
		if(mActivity != null){
			((RalberexHomeActivity) getActivity()).mTabHost.getTabWidget().getChildAt(3)
					.setSelected(true);
			mActivity.setSelection();
		updateNotificationCountTxt();
			mActivity.updateNotificationText();
			mActivity.getAds("activity");
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closes both named page events, since either tab may have opened one.
		closeFlurryEvent("Buzz_Room");
		closeFlurryEvent("Notifications");
	}

	@Override
	public void onPause(){
		super.onPause();
		// Closes the current page event and pauses the feed adapter when the screen is left.
		mActivity.closeEvent(mEventId);
		if(buzzAdapter != null){
			buzzAdapter.pause();
		}
	}

	/**
	 * Chooses the empty-state texts for the visible list and shows the empty layout only when that
	 * list has no items. For example, with the notifications tab visible, zero notifications and
	 * isApiGoing false, the layout becomes VISIBLE with the notification header and explore text.
	 */
	private void setEmptyView(){
		int visiblity = View.GONE;
		if(mNotificationListView.getVisibility() == View.VISIBLE){
			if(ralberexNotifications.size() > 0){
				visiblity = View.GONE;
			} else{
				visiblity = View.VISIBLE;
			}

			mTextViewHeader.setText(getString(R.string.notificaton_header));
			// The explore label set here is compared in notificationClickListener to decide where
			// a tap on the empty-state link goes.
			mTextViewExplore.setText(getString(R.string.explore_feed));
			mTextContent.setText(getString(R.string.notification_text));
		} else{
			if(ralberexFeed.size() > 0){
				visiblity = View.GONE;
			} else{
				visiblity = View.VISIBLE;
			}

			mTextViewHeader.setText(getString(R.string.news_feed));
			mTextViewExplore.setText(getString(R.string.find_people_feed));
			mTextContent.setText(getString(R.string.feed_text));
		}

		// While a request is in flight, the old visibility is kept so the empty message does not
		// flash before the data arrives.
		if(!isApiGoing){
			mRelativeLayout.setVisibility(visiblity);
		}
	}

	/**
	 * Rebuilds the notifications tab label from the stored "notificationCount" string, which
	 * defaults to "0".
	 */
	public void updateNotificationCountTxt(){
		if(mActivity != null){
			String notificationCount = SharedPreferencesUtils.readString(mActivity,
					"notificationCount", "0");
			if(mNotificationLayout != null){
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = mActivity.getTheme();
				int color;
				// A count of "0" shows the plain label in blue.
				if(notificationCount.equalsIgnoreCase("0")){
					mNotificationText.setTextColor(resources.getColor(R.color.blue_color));
					theme.resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
				    color = typedValue.data;

					mNotificationText.setText(getString(R.string.notifications));
				} else{

					theme.resolveAttribute(R.attr.textColor, typedValue, true);
					color = typedValue.data;
					Resources resource = mActivity.getResources();
					mNotificationText.setTextColor(resource.getColor(R.color.purple_text_color));
					// Appends the count in brackets. The span below starts where the plain label
					// ends, so with count "3" only "(3)" takes bold_style.
					mNotificationText.setText(getString(R.string.notifications) + "(" + notificationCount + ")");
					SpannableString text = new SpannableString(mNotificationText.getText().toString());
					text.setSpan(new TextAppearanceSpan(mActivity, R.style.bold_style), getString(R.string.notifications).length(), mNotificationText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mNotificationText.setText(text);
				}
			}
		}
	}

	/**
	 * Switches between the two lists. The inactive header gets the theme's feed_bg colour and the
	 * regular typeface; the active one gets a transparent background and the bold typeface.
	 */
	private void changeList(boolean isFeed){
		// Get bold and regular fonts
		Typeface boldTypeface = Typeface.createFromAsset(
				mActivity.getApplicationContext().getAssets(), "fonts/"
						+ getString(R.string.bold_font) + ".ttf");
		Typeface regulerTypeface = Typeface.createFromAsset(
				mActivity.getApplicationContext().getAssets(), "fonts/"
						+ getString(R.string.regular_font) + ".ttf");

		TypedValue typedValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.feed_bg, typedValue, true);

		// Stored before anything else so that later service callbacks see the tab chosen here.
		this.isFeed = isFeed;
		int color = typedValue.data;

			if(isFeed){
				mBuzzListView.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden list laid out; setEmptyView tests
				// the notifications list for VISIBLE to pick its texts.
				mNotificationListView.setVisibility(View.INVISIBLE);
				mFeedView.setVisibility(View.VISIBLE);
				mFeedText.setTypeface(boldTypeface);
				mBuzzLayout.setBackgroundColor(Color.TRANSPARENT);
				mNotificationView.setVisibility(View.GONE);
				mNotificationText.setTypeface(regulerTypeface);
				mNotificationLayout.setBackgroundColor(color);
				buzzAdapter.setData(ralberexFeed);
				// Marks the read flags only on the in-memory notification rows.
				makeAllnotificationsAsRead();
				createPageEvents("Buzz_Room");
				if (!isFirstTime) {
				}
			} else{
	
				mBuzzListView.setVisibility(View.INVISIBLE);
				mNotificationListView.setVisibility(View.VISIBLE);
				mFeedView.setVisibility(View.GONE);
				mFeedText.setTypeface(regulerTypeface);
				 // Leaving the feed cancels the activity's system notification and zeroes the
				 // stored count before the chat counter is refreshed.
				 mActivity.cancelNotification();
				mBuzzLayout.setBackgroundColor(color);
				mNotificationView.setVisibility(View.VISIBLE);
				mNotificationText.setTypeface(boldTypeface);
				mNotificationText.setText(getString(R.string.notifications));
				mNotificationText.setTextColor(resources.getColor(R.color.blue_color));
				mNotificationLayout.setBackgroundColor(Color.TRANSPARENT);
				nofiicationsAdapter.setData(ralberexNotifications);
				SharedPreferencesUtils.writeString(mActivity, "notificationCount", "0");
				mActivity.updateChatNotificationText();
				if(isFirstTime){
	
					isFirstTime = false;
					SharedPreferencesUtils
							.writeString(mActivity, "notificationCount", "0");
				}
				createPageEvents("Notifications");
				if(buzzAdapter != null){
					// The feed adapter is paused while its list is hidden.
					buzzAdapter.pause();
				}
			}
		
		// Must come after the visibility changes above, because setEmptyView decides by which list
		// is visible.
		setEmptyView();
	}

	/**
	 * Closes the previous event before opening a new one, so only one page event id is open at a
	 * time; onPause closes the stored id.
	 */
	public void createPageEvents(String pageName) {
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent(pageName);
		mEventId = mActivity.createPageEvent(pageName);
	}


	/**
	 * Changes "no" to "yes" in place on every notification; no service call is made here.
	 */
	private void makeAllnotificationsAsRead(){
		for(int i = 0; i < ralberexNotifications.size(); i++){
			RalberexNotification notification = ralberexNotifications.get(i);
			if(notification.getReadStatus().equalsIgnoreCase("no")){
				notification.setReadStatus("yes");
			}
		}
	}

	/**
	 * Posted to the UI thread because it updates views and can be called from service callbacks.
	 * It zeroes the stored count and then redraws both count labels.
	 */
	public void resetNotification(){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SharedPreferencesUtils.writeString(mActivity, "notificationCount", "0");
				mActivity.updateNotificationText();
				updateNotificationCountTxt();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning result zeroes the stored notification count first.
		resetNotification();
		switch(requestCode){
			case 51:
				// Request code 51 turns the remembered row into "static_buddy" and lowers its
				// count, removing it only when the count falls below 0. For example, a count of 1
				// becomes 0 and the row stays.
				if(mRalberexNotification!=null) {
					mRalberexNotification.setModifiedType("static_buddy");
					mRalberexNotification.setCount(mRalberexNotification.getCount() - 1);
					if (mRalberexNotification.getCount() < 0) {
						ralberexNotifications.remove(mRalberexNotification);
					}
				}
				nofiicationsAdapter.notifyDataSetChanged();
				break;
			case 52:
				// Request code 52 turns the remembered row into "static_alarm" and removes it when
				// the count reaches exactly 0. For example, a count of 1 becomes 0 and the row is
				// removed.
				if(mRalberexNotification!=null) {
					mRalberexNotification.setModifiedType("static_alarm");
					mRalberexNotification.setCount(mRalberexNotification.getCount() - 1);
					if (mRalberexNotification.getCount() == 0) {
						ralberexNotifications.remove(mRalberexNotification);
					}
				}
				nofiicationsAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
		


		// The result's extras are passed unchanged as arguments to the fragment named by its
		// "type" extra.
		if (data != null) {
			String type = data.getStringExtra("type");
			switch (type) {
				case "profile_visit":
					ProfileScreenFragmentTest profileFragment=new ProfileScreenFragmentTest();
					Bundle profileBundle=data.getExtras();
					profileFragment.setArguments(profileBundle);
					mActivity.pushFragments(mActivity.getCurrentTab(), profileFragment, true, true);
					break;

				case "mutual_buddies_visit":
					BuddiesFragment buddies=new BuddiesFragment();
					Bundle buddiesBundle=data.getExtras();
					buddies.setArguments(buddiesBundle);
					mActivity.pushFragments(mActivity.getCurrentTab(), buddies, true, true);
					break;

				case "alarm_request":
					SocialAlarmDetailsFragment alarmdetailsFragment=new SocialAlarmDetailsFragment();
					Bundle alarmBundle=data.getExtras();
					alarmdetailsFragment.setArguments(alarmBundle);
					mActivity.pushFragments(mActivity.getCurrentTab(), alarmdetailsFragment, true, true);
					break;

			}
		}

	}

	/**
	 * Pull-to-refresh for notifications: with rows present it asks for items newer than the first
	 * row's id; with none it does a full first load.
	 */
	public void refreshNotifications(){
		if(ralberexNotifications != null){
			if(ralberexNotifications.size() > 0){
				getAllNotifications("new", "", "", ralberexNotifications.get(0).getNotificationId());
			} else{
				getAllNotifications("", "", "", "");
			}
		} else{
			mNotificationListView.onRefreshComplete();
		}
	}

	/**
	 * Returns the first row of type "now_buddy", or null when there is none.
	 */
	private RalberexNotification getCurrentBuddie(){
		for(RalberexNotification ralberexNotification : ralberexNotifications){
			if(ralberexNotification.getType().equalsIgnoreCase("now_buddy")){
				return ralberexNotification;
			}
		}
		return null;
	}

	private void getAllNotifications(final String type, final String page, String size, final String notificationId){
		// Falls back to the hosting activity when the inherited field is not set yet.
		if (mActivity == null) {
			mActivity = (RalberexHomeActivity) getActivity();
		}
		if(type.equalsIgnoreCase("")){
			showRalberexProgress(rootView);
		}
		isApiGoing = true;
		// Same request contract as getBuzz, but "new" pages also replace outdated rows before they
		// are prepended.
		mActivity.app.getNotificationServices().getUserNotifications(userId, type, page, size, notificationId, new RalberexServices.IServiceCallBack(){

			@Override
			public void jobDone(byte errorCode, Object object) {
				try {
					// Cleared first so that the setEmptyView call below can change the empty
					// layout.
					isApiGoing = false;
					switch (errorCode) {
						case 100:
							ArrayList<RalberexNotification> currentNotifications = (ArrayList<RalberexNotification>) object;
							switch (type) {
								case "new":
									// Collects existing rows that the incoming page supersedes;
									// removeAll then drops every one of them, even if it was added
									// twice.
									ArrayList<RalberexNotification> removeNotification = new ArrayList<>();
									int postion = 0;
									for (int i = 0; i < currentNotifications.size(); i++) {
										// Alarm comment, left and accepted rows are replaced when
										// type and alarm id match; comments also need the same
										// next alarm date.
										if (currentNotifications.get(i).getType().equalsIgnoreCase("comment_on_alarm")
												|| currentNotifications.get(i).getType().equalsIgnoreCase("alarm_left") || currentNotifications.get(i).getType().equalsIgnoreCase("alarm_accepted")) {
											RalberexAlarm alarm = currentNotifications.get(i).getRalberexAlarm();
											for (int j = 0; j < ralberexNotifications.size(); j++) {
												postion = j;
												LogUtils.infoMsg(" J posiiton " + postion);
												RalberexNotification noti = ralberexNotifications.get(j);
												if (ralberexNotifications.get(j).getType().equalsIgnoreCase(currentNotifications.get(i).getType())) {
													RalberexAlarm ralberexAlarm = ralberexNotifications.get(j).getRalberexAlarm();
													if (ralberexAlarm != null && ralberexAlarm.getAlarmId().equalsIgnoreCase(alarm.getAlarmId())) {
														if (currentNotifications.get(i).getType().equalsIgnoreCase("comment_on_alarm")) {
															if (ralberexAlarm.getNextAlarmDate().equalsIgnoreCase(alarm.getNextAlarmDate())) {
																removeNotification.add(noti);
															}
														} else {
															removeNotification.add(noti);
														}
													}
												}
											}
										}
									}

									// Buddy request, acceptance and now-buddy rows are replaced
									// when the old row's type or modified type equals the new
									// type.
									for (int i = 0; i < currentNotifications.size(); i++) {
										if (currentNotifications.get(i).getType().equalsIgnoreCase("buddy_acceptance")
												|| currentNotifications.get(i).getType().equalsIgnoreCase(
												"buddy_request") || currentNotifications.get(i).getType().equalsIgnoreCase("now_buddy")) {
											for (int j = 0; j < ralberexNotifications.size(); j++) {
												postion = j;
												LogUtils.infoMsg(" J posiiton " + postion);
												RalberexNotification noti = ralberexNotifications.get(j);
												if (ralberexNotifications.get(j).getType().equalsIgnoreCase(currentNotifications.get(i).getType()) || ralberexNotifications.get(j).getModifiedType().equalsIgnoreCase(currentNotifications.get(i).getType())) {
													removeNotification.add(noti);
												}
											}
										}
									}

									// An alarm request replaces older alarm requests from the same
									// first user.
									for (int i = 0; i < currentNotifications.size(); i++) {
										if (currentNotifications.get(i).getType().equalsIgnoreCase("alarm_request")) {
											for (int j = 0; j < ralberexNotifications.size(); j++) {
												postion = j;
												LogUtils.infoMsg(" J posiiton " + postion);
												RalberexNotification noti = ralberexNotifications.get(j);
												if (ralberexNotifications.get(j).getType().equalsIgnoreCase("alarm_request") && ralberexNotifications.get(j).getRalberexUsers().get(0).getId().equalsIgnoreCase(currentNotifications.get(i).getRalberexUsers().get(0).getId())) {
													removeNotification.add(noti);
												}
											}
										}
									}

									// Any incoming alarm_privacy row replaces every existing
									// alarm_privacy row. For example, one old and one new leave
									// only the new one, at the top.
									for (int i = 0; i < currentNotifications.size(); i++) {
										if (currentNotifications.get(i).getType().equalsIgnoreCase("alarm_privacy")) {
											for (int j = 0; j < ralberexNotifications.size(); j++) {
												postion = j;
												LogUtils.infoMsg(" J posiiton " + postion);
												RalberexNotification noti = ralberexNotifications.get(j);
												if (ralberexNotifications.get(j).getType().equalsIgnoreCase("alarm_privacy")) {
													removeNotification.add(noti);
												}
											}
										}
									}

									ralberexNotifications.removeAll(removeNotification);
									// Survivors keep their order after the new page, which becomes
									// the head of the list.
									ralberexNotifications.addAll(0, currentNotifications);
									mNotificationListView.onRefreshComplete();
									break;
								case "old":
									ralberexNotifications.addAll(ralberexNotifications.size(), currentNotifications);
									mNotificationListView.onLoadMoreComplete();
									break;
								default:
									ralberexNotifications.addAll(0, currentNotifications);
									// A first load prepends into the list and stops only the
									// load-more indicator.
									mNotificationListView.onLoadMoreComplete();
									break;
							}
							nofiicationsAdapter.setData(ralberexNotifications);
							nofiicationsAdapter.notifyDataSetChanged();

							break;
						// For "old", 101 stops further notification paging.
						case 101:
							String acceptStatus = (String) object;
							if (type.equalsIgnoreCase("old")) {
								isNotificationsAvailable = false;
							}

							mNotificationListView.onRefreshComplete();
							mNotificationListView.onLoadMoreComplete();
							break;
						default:
							dismissRalberexProgress(rootView);
							mActivity.showErrorDailog(errorCode, object);
							break;
					}
					setEmptyView();
					// Unlike the feed callback, this dismisses the progress overlay whichever tab
					// is shown.
					dismissRalberexProgress(rootView);
            
					// The stored count is zeroed after every response; the labels are refreshed
					// right away only on the notifications tab.
					SharedPreferencesUtils
							.writeString(mActivity, "notificationCount", "0");

					if (!isFeed) {
						resetNotification();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One click listener handles both tab headers and the empty-state link.
	 */
	private void initListeners(){
		mNotificationLayout.setOnClickListener(notificationClickListener);
		mBuzzLayout.setOnClickListener(notificationClickListener);
		mBuzzListView.setOnRefreshListener(onRefreshListener);
		mBuzzListView.setOnLoadMoreListener(onLoadMoreListener);
		mBuzzListView.onRefreshComplete();
		mBuzzListView.onLoadMoreComplete();
		mNotificationListView.setOnLoadMoreListener(onNotificastionLoadMoreListener);
		mNotificationListView.setOnRefreshListener(onNotificationRefreshListener);
		mNotificationListView.onRefreshComplete();
		mNotificationListView.onLoadMoreComplete();
		mTextViewExplore.setOnClickListener(notificationClickListener);
	}

	/**
	 * Needs mNotificationListView from initViews; row taps in the adapter are sent to
	 * notificationClicks.
	 */
	private void initObjects(){
		userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		nofiicationsAdapter = new NotificationsAdapter(mActivity);
		nofiicationsAdapter.setViewClickListener(notificationClicks);
		mNotificationListView.setAdapter(nofiicationsAdapter);
	}

	protected View.OnClickListener notificationClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){
			switch(view.getId()){
				case R.id.feedlayout:
					// The switch runs only when the target tab's indicator is hidden, so tapping
					// the active tab does not reopen its page event.
					if(!mFeedView.isShown()){
						changeList(true);
					}
					break;
				case R.id.notilayout:
					if(!mNotificationView.isShown()){
						changeList(false);
					}
					break;

				case R.id.textview_explore:
					// The link text set by setEmptyView picks the target: the explore text resets
					// the explore tab and opens alarm search; any other text opens profile search
					// on the current tab.
					String exploreFeed = mTextViewExplore.getText().toString();
					if (exploreFeed.equalsIgnoreCase(getString(R.string.explore_feed))) {
						mActivity.setCurrentTab("explore");
						mActivity.clearStack("explore");
						mActivity.setSelection();
						mActivity.pushFragments("explore", new ExploreAlarmsFragment(), true, true);
					} else {
						// find people tapped
						mActivity.pushFragments(mActivity.getCurrentTab(), new ProfileSearchFragment(), true, true);
					}
					break;
				default:
					break;
			}
		}
	};

	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener(){

		@Override
		public void onRefresh(){
			// Needs a first item with an id as the anchor; otherwise the indicator just stops and
			// no first load is started.
			if(ralberexFeed.size() > 0 && ralberexFeed.get(0).getNotificationId() != null){
				getBuzz("new", "", "", ralberexFeed.get(0).getNotificationId());
			} else{
				mBuzzListView.onRefreshComplete();
			}
		}
	};

	private WrapperViewPullAndLoadList.OnLoadMoreListener onLoadMoreListener = new WrapperViewPullAndLoadList.OnLoadMoreListener(){
		@Override
		public void onLoadMore(){

			// Paging uses the page and size strings stored on the last item. For example, a last
			// item with page "2" and size "20" calls getBuzz("old", "2", "20", ""); an empty page
			// string ends paging for that attempt.
			if(isBuzzAvailable){
				if(ralberexFeed.size() > 0){
					if(ralberexFeed.get(ralberexFeed.size() - 1).getPage().length() > 0)
						getBuzz("old", ralberexFeed.get(ralberexFeed.size() - 1).getPage(), ralberexFeed.get(ralberexFeed.size() - 1).getSize(), "");
					else
						mBuzzListView.onLoadMoreComplete();
				} else{
					// An empty feed loads the first page again.
					getBuzz("", "", "", "");
				}

			} else{
				// May be not more buzz news to load
				mBuzzListView.onLoadMoreComplete();
			}
		}
	};

	private WrapperViewPullAndLoadList.OnLoadMoreListener onNotificastionLoadMoreListener = new WrapperViewPullAndLoadList.OnLoadMoreListener(){

		@Override
		public void onLoadMore(){
			// Mirrors the feed load-more, using isNotificationsAvailable and the last
			// notification's page and size.
			if(isNotificationsAvailable){
				if(ralberexNotifications != null){
					if(ralberexNotifications.size() > 0){
						if(ralberexNotifications.get(ralberexNotifications.size() - 1).getPage().length() > 0)
							getAllNotifications("old", ralberexNotifications.get(ralberexNotifications.size() - 1).getPage(), ralberexNotifications.get(ralberexNotifications.size() - 1).getSize(), "");
						else
							mNotificationListView.onLoadMoreComplete();
					} else{
						getAllNotifications("", "", "", "");
					}

				}
			} else
				mNotificationListView.onLoadMoreComplete();
		}
	};

	/**
	 * Cleared when an "old" notifications request answers 101.
	 */
	protected boolean isNotificationsAvailable = true;

	protected PullToRefreshListView.OnRefreshListener onNotificationRefreshListener = new PullToRefreshListView.OnRefreshListener(){

		@Override
		public void onRefresh(){
			refreshNotifications();
		}
	};

	private BaseActivity.INotificationClicks notificationClicks = new BaseActivity.INotificationClicks(){

		@Override
		public void onNotificationClick(Object object, String action, String otherBuddie){
			LogUtils.infoMsg("NotificationClicked");
			mActivity.showActivity("notification");
			mActivity.getAds("notification");
			if(object instanceof RalberexNotification){
				Intent intent = new Intent();
				final RalberexNotification ralberexNotification = (RalberexNotification) object;
				if(ralberexNotification != null){
					ArrayList<RalberexUser> ralberexUsers = ralberexNotification.getRalberexUsers();
					final RalberexAlarm ralberexAlarm = ralberexNotification.getRalberexAlarm();
					// When the row has no users, an empty RalberexUser stands in, so the cases
					// below can read its fields.
					final RalberexUser user = ralberexUsers.size() > 0 ? ralberexUsers.get(0) : new RalberexUser();
					changeReadStatus(ralberexNotification);

					switch(action){
						case "profile_visit":
							// Remembered so that onActivityResult can lower this row's count after
							// the profile closes.
							mRalberexNotification=ralberexNotification;
							onProfileListItemClick(user, BuzzRoomFragment.this);
							break;
						case "now_buddy":
							BuddyNotificationsFragment nowBuddyfragment = new BuddyNotificationsFragment();
							Bundle nowBuddyBundle = new Bundle();
							nowBuddyBundle.putString("type", "now_buddy");
							nowBuddyfragment.setArguments(nowBuddyBundle);
							// Request code 10 makes the pushed fragment report back to this
							// fragment.
							nowBuddyfragment.setTargetFragment(BuzzRoomFragment.this, 10);
							mActivity.pushFragments(mActivity.getCurrentTab(), nowBuddyfragment, true, true);
							break;

						case "alarm_request":
							mRalberexNotification=ralberexNotification;
							BuddyNotificationsFragment fragment = new BuddyNotificationsFragment();
							Bundle bundle = new Bundle();
							bundle.putString("type", "alarm_request");
							RalberexUser ralberexUser = new RalberexUser();
							if (ralberexNotification.getRalberexUsers().size() > 0) {
								ralberexUser = ralberexNotification.getRalberexUsers().get(0);
							}

							// Passes the id of the first user on the row, or the id of a new empty
							// user when there is none.
							bundle.putString("notifier_id", ralberexUser.getId());
							fragment.setArguments(bundle);
							fragment.setTargetFragment(BuzzRoomFragment.this, 10);
							mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);

							break;
						case "alarm_privacy":
							BuddyNotificationsFragment privacyfragment = new BuddyNotificationsFragment();
							Bundle privacyBundle = new Bundle();
							privacyBundle.putString("type", "alarm_privacy");
							privacyfragment.setArguments(privacyBundle);
							privacyfragment.setTargetFragment(BuzzRoomFragment.this, 10);
							mActivity.pushFragments(mActivity.getCurrentTab(), privacyfragment, true, true);
							break;
						case "approve":
							// The row becomes "now_buddy" and a chat buddy is added only inside
							// the confirm callback, which ignores isYesPressed; the analytics
							// event and ads below run at once.
							mActivity.handleBuddyRequest(user.getId(), "approve", new IAlertCallBack(){
								@Override
								public void callback(boolean isYesPressed){
									ralberexNotification.setModifiedType("now_buddy");
									nofiicationsAdapter.notifyDataSetChanged();
									mActivity.app.getChatServices().addBuddy(user.getId(), "");
								}
							});

							String gender = user.getGender();
							String id = user.getId();
							String name = user.getName();
							String actionCase = "Accept";
							createCustomEventsReq(gender, id, name, actionCase, "Buddy_Request");
							mActivity.showActivity("accept");
							mActivity.getAds("accept");
							break;
						case "reject":
							// Rejection removes the row at once, without waiting for a callback.
							mActivity.handleBuddyRequest(user.getId(), "reject", null);
							ralberexNotifications.remove(ralberexNotification);
							nofiicationsAdapter.notifyDataSetChanged();
							String genders = user.getGender();
							String ids = user.getId();
							String names = user.getName();
							String actionCases = "Decline";
							createCustomEventsReq(genders, ids, names, actionCases, "Buddy_Request");
							mActivity.showActivity("decline");
							mActivity.getAds("decline");
							break;

						case "buddy_request":
							BuddyNotificationsFragment Requestfragment = new BuddyNotificationsFragment();
							Bundle requestBundle = new Bundle();
							mRalberexNotification=ralberexNotification;
							requestBundle.putString("type", "buddy_request");
							Requestfragment.setArguments(requestBundle);
							Requestfragment.setTargetFragment(BuzzRoomFragment.this, 10);
							mActivity.pushFragments(mActivity.getCurrentTab(), Requestfragment, true, true);
							break;
						case "buddy_acceptance":
							BuddyNotificationsFragment Acceptfragment = new BuddyNotificationsFragment();
							Bundle acceptBundle = new Bundle();
							acceptBundle.putString("type", "buddy_acceptance");
							Acceptfragment.setArguments(acceptBundle);
							Acceptfragment.setTargetFragment(BuzzRoomFragment.this, 10);
							mActivity.pushFragments(mActivity.getCurrentTab(), Acceptfragment, true, true);
							break;
						case "review_add":
							ReviewsFragment profile = new ReviewsFragment();
							Bundle reviewBundle = new Bundle();
							reviewBundle.putSerializable("ralberexUser", mActivity.loggedinUser());
							reviewBundle.putString("type", "profile");
							profile.setArguments(reviewBundle);
							mActivity.pushFragments(mActivity.getCurrentTab(), profile, true, true);
							break;
						case "accept_alarm":
							// Keeps the row for later retries and marks the alarm accepted locally
							// before the database check.
							BuzzRoomFragment.this.ralberexNotification = ralberexNotification;
							ralberexAlarm.setStatus("accepted");
							checkRalberexStatus("accept_alarm", ralberexNotification);
							break;
						case "alarm_missed":
							// Resets the alarm tab and opens its home fragment with an
							// "alarm_missed" flag.
							mActivity.setCurrentTab("alarm");
							mActivity.clearStack("alarm");
							mActivity.setSelection();
							Bundle homeBundle = new Bundle();
							homeBundle.putString("alarm_missed", "alarm_missed");
							HomeScreenRalberexFragment homeScreenFragment = new HomeScreenRalberexFragment();
							homeScreenFragment.setArguments(homeBundle);
							mActivity.pushFragments("alarm", homeScreenFragment, true, true);
							break;
						case "comment_on_alarm":
							Bundle bundle1 = new Bundle();
							bundle1.putSerializable("alarm", ralberexAlarm);
							SocialAlarmDetailsFragment fragment3 = new SocialAlarmDetailsFragment();
							fragment3.setArguments(bundle1);
							mActivity.pushFragments(mActivity.getCurrentTab(), fragment3, true, true);
							break;
						case "alarm_lastword":
							BuddiesFragment fragment6 = new BuddiesFragment();
							Bundle detailsBundle61 = new Bundle();
							detailsBundle61.putSerializable("alarm", ralberexAlarm);
							detailsBundle61.putString("grouppeople", "grouppeople");
							fragment6.setArguments(detailsBundle61);
							fragment6.setTargetFragment(BuzzRoomFragment.this, 0);
							mActivity.pushFragments(mActivity.getCurrentTab(), fragment6, true, true);
							break;
						case "joined_users":
							BuddiesFragment fragment7 = new BuddiesFragment();
							Bundle detailsBundle7 = new Bundle();
							detailsBundle7.putSerializable("alarm", ralberexAlarm);
							detailsBundle7.putString("socialpeople", "socialpeople");
							fragment7.setArguments(detailsBundle7);
							fragment7.setTargetFragment(BuzzRoomFragment.this, 0);
							mActivity.pushFragments(mActivity.getCurrentTab(), fragment7, true, true);
							break;
						case "creator_profile_visit":
							mRalberexNotification=ralberexNotification;
							RalberexUser creater = null;
							// When several group users are marked as creator, the last one found
							// wins; with none, nothing opens.
							for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
								RalberexUser ralberexUser1 = ralberexAlarm.getGroupUsersList().get(i);
								if (ralberexUser1.isCreator().equalsIgnoreCase("yes")) {
									creater = ralberexUser1;
								}
							}

							if (creater != null) {
								onProfileListItemClick(creater, BuzzRoomFragment.this);
							}


							break;
						case "chat_buddy_request":
							mActivity.handleChatBuddyRequest(otherBuddie, "approve", ralberexNotification.getNotificationId(), callBack);
							ralberexNotifications.remove(ralberexNotification);
							nofiicationsAdapter.notifyDataSetChanged();
							// otherBuddie holds comma-separated ids. For example, "a,b" makes two
							// addBuddy calls.
							String[] buddes = otherBuddie.split(",");
							for (int i = 0; i < buddes.length; i++) {

								mActivity.app.getChatServices().addBuddy(buddes[i], "");
							}
							break;
						case "mutual_buddies_visit":
							Bundle bundles1 = new Bundle();
							// Opens the mutual buddies list, passing 2 under the key "Bundle", the
							// logged-in id and the first user's id.
							bundles1.putInt("Bundle", 2);
							bundles1.putString("buddyId", userId);
							bundles1.putString("otherBbuddyId", ralberexNotification.getRalberexUsers().get(0).getId());
							BuddiesFragment buddiesFragment = new BuddiesFragment();
							buddiesFragment.setArguments(bundles1);
							mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
							break;
						default:
							break;
					}
				}
			
			}

		}
	};

	/**
	 * No-op confirm callback used for chat buddy approvals.
	 */
	protected IAlertCallBack callBack = new IAlertCallBack(){

		@Override
		public void callback(boolean isYesPressed){
		}
	};

	/**
	 * Sets the read flag on the row in memory and redraws the list.
	 */
	public void changeReadStatus(RalberexNotification ralberexNotification){
		ralberexNotification.setReadStatus("yes");
		nofiicationsAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds the four buddy properties and creates an event only when getBKInstance returns an
	 * instance; the returned id is logged.
	 */
	protected void createCustomEventsReq(String gender, String id, String name, String statusValue, String requestType){
		HashMap<String, Object> audiencePros = new HashMap<>();
		// Create a user-type audience property
		audiencePros.put("BuddyGender", gender);
		audiencePros.put("BuddyID", id);
		audiencePros.put("BuddyName", name);
		audiencePros.put("BuddyRequestAction", statusValue);

		// Create an event
		if(QuadaVan.getBKInstance() != null){
			String mEventID = QuadaVan.getBKInstance().createEvent(requestType, audiencePros, false);
			BKUtilLogger.showErrorLog("bk_test", mEventID + audiencePros.toString());
		}
	}

	private void checkRalberexStatus(final String caseValue, final RalberexNotification notification){
		// Quotes are doubled so the date cannot break out of the SQL literal
		String query = "select * from Alarm where nextAlarmDate ='" + String.valueOf(notification.getRalberexAlarm().getNextAlarmDate()).replace("'", "''") + "' and status = 'accepted'";
		// Registers replaceCallBack before the query, so the user's choice in the quick action
		// comes back to this fragment.
		mActivity.ralberexPresenceQuickACtion(replaceCallBack);
		// Looks for local alarms already accepted at the same next alarm date. When the adapter
		// returns null, the join goes straight to changeStatusOfAlarm.
		mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete(){

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte responseCode){
				if(data != null){
					for(int i = 0; i < data.size(); i++){
						HashMap<String, String> alarmData = data.get(i);
						// The id column must hold an integer string, or parseInt throws.
						int id = Integer.parseInt(alarmData.get("id"));
						String alarmId = alarmData.get("alarmId");
						String alarmName = alarmData.get("alarmname");
						String description = alarmData.get("description");
						String doodleid = alarmData.get("doodleid");
						String ringToneId = alarmData.get("ringtoneid");
						String category = alarmData.get("category");
						String alarmDate = alarmData.get("alarmDate");
						String nextAlarmDate = alarmData.get("nextAlarmDate");
						String frequency = alarmData.get("frequeny");
						String snooze = alarmData.get("snoozeinterval");
						String noOfPeople = alarmData.get("noOfPeople");
						String noOfPeopleJoined = alarmData.get("noOfPeopleJoined");
						String privacy = alarmData.get("privacy");
						String alarmPic = alarmData.get("url");
						String thumbnial = alarmData.get("thumbnialPath");
						String status = alarmData.get("status");
						String createdBy = alarmData.get("createdBy");
						String isSurprise = alarmData.get("isSurprise");
						String contentType = alarmData.get("contenttype");
						String contentText = alarmData.get("contenttext");
						String alarmContentId = alarmData.get("alarm_content_id");
						String surpriseName = alarmData.get("surprisename");
						String surpriseDes = alarmData.get("surprisedesc");
						String videoPath = alarmData.get("videoPath");
						String timezone = alarmData.get("timezone");
						String actualdate = alarmData.get("actualdate");


						// Stored in the shared field that deleteOldRalberex, inActivieoldRalberex
						// and cancelAlarm later use.
						presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleid, category, alarmName, description, alarmDate, nextAlarmDate, frequency, snooze, noOfPeople, noOfPeopleJoined, privacy, alarmPic, thumbnial, status, createdBy, id, contentType, contentText, isSurprise, surpriseName, surpriseDes, videoPath, timezone, actualdate);
						presenceCheckuu.setAlarmContentId(alarmContentId);
						presenceCheckuu.setAlarmDate(alarmDate);
						presenceCheckuu.setNextAlarmDate(nextAlarmDate);
						String groupQuery = "select * from AlarmUser where " + "alarmId ='" + String.valueOf(alarmId).replace("'", "''") + "'";
						// Loads the alarm's group users, then shows the quick action named after
						// the alarm, even when the user query returns null.
						mActivity.dbAdapter.getData(groupQuery, new DatabaseAdapter.OperationComplete(){

							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data, byte responseCode){
								if(data != null){
									ArrayList<RalberexUser> cuckuers = new ArrayList<>();
									for(int i = 0; i < data.size(); i++){
										RalberexUser user = new RalberexUser();
										user.setUserName(data.get(i).get("userName"));
										user.setId(data.get(i).get("userId"));
										user.setIsCreator(data.get(i).get("isCreator"));
										user.setImageThumbPath(data.get(i).get("imagePath"));
										user.setIsShyBird(data.get(i).get("isShyBird"));
										user.setGender(data.get(i).get("gender"));
										user.setStatus(data.get(i).get("status"));
										user.setSpecialProfile(data.get(i).get("specialprofile"));
										user.setNotificationStatus(data.get(i).get("notifications"));
										cuckuers.add(user);
									}
									presenceCheckuu.setGroupUsersList(cuckuers);
								}
								mActivity.setKeepRalberexText(alarmName);
								mActivity.ralberexPresenceQuickAction.show();
							}
						});
					}
				} else{
					changeStatusOfAlarm(caseValue, notification);

				}

			}
		});
	}

	/**
	 * Sends a join toggle carrying the alarm's current status, then updates the row from the
	 * response code; rows without an alarm are skipped.
	 */
	private void changeStatusOfAlarm(final String caseValue, final RalberexNotification notification){
		final RalberexAlarm ralberexAlarm = notification.getRalberexAlarm();

		if(ralberexAlarm != null){
			mActivity.app.getAlarmServices().alarmToggleJoin(userId,
					ralberexAlarm, ralberexAlarm.getStatus(), "", "yes", new RalberexServices.IServiceCallBack(){

						@Override
						public void jobDone(byte errorCode, Object data){

							try{
								switch(errorCode){
									case 100:
										switch(caseValue){
											case "accept_alarm":
												// A positive count is lowered and the row becomes
												// static_alarm. For example, a count of 2 becomes 1;
												// with 0 the row becomes alarm_invite_accepted.
												if(notification.getCount() > 0){
													notification.setCount(notification.getCount() - 1);
													notification.setModifiedType("static_alarm");
												} else{
													notification.setModifiedType("alarm_invite_accepted");
												}
												notification.getRalberexAlarm().setStatus("accepted");
												nofiicationsAdapter.notifyDataSetChanged();
												mActivity.dismissProgressDialog();
												if(data instanceof String){
													String message = (String) data;
													nofiicationsAdapter.notifyDataSetChanged();
												}
												break;
											case "inactive":
												// After the old alarm has been made inactive, its
												// scheduled alarm is cancelled and the accept is
												// sent again for the kept notification; the flag is
												// then cleared.
												if(isFromPresence){
													if(ralberexNotification != null){
														cancelAlarm(presenceCheckuu);
														changeStatusOfAlarm("accept_alarm", ralberexNotification);
													}
													isFromPresence = false;
												}
												break;
											default:
												break;
										}
										break;
									case 102:
										// In the presence flow, 102 also retries the accept;
										// otherwise the message is shown and the row is removed.
										if(isFromPresence){
											if(ralberexNotification != null){
												cancelAlarm(presenceCheckuu);
												changeStatusOfAlarm("accept_alarm", ralberexNotification);
											}
											isFromPresence = false;
										} else{
											String message = (String) data;
											mActivity.showInfoAlert(message, 0,
													RalberexConstants.OK, null);
											ralberexNotifications.remove(notification);
											nofiicationsAdapter.notifyDataSetChanged();
											mActivity.dismissProgressDialog();
										}

										break;
									default:
										// Any other code resets the alarm status set locally at
										// click time, then shows the message if one came back.
										ralberexAlarm.setStatus("");
										if(data instanceof String){
											String message = (String) data;
											mActivity.showInfoAlert(message, 0,
													RalberexConstants.OK, null);
										}
										nofiicationsAdapter.notifyDataSetChanged();
										mActivity.dismissProgressDialog();
										break;
								}
							} catch(Exception e){
								e.printStackTrace();
							}

						}
					});

		}
	}

	/**
	 * Cancels the scheduled broadcast for this alarm, using its request code and AlarmReceiver.
	 */
	public void cancelAlarm(RalberexAlarm removealarm){

		AlarmManager alarmMgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(mActivity, alarmMgr, AlarmReceiver.class, removealarm.getRequestCode());

	}

	protected void deleteOldRalberex(){
		// Deletes the local record first; afterwards a "deleted" toggle is sent. With code 100
		// that case value matches no branch, so only a 102 response continues the accept retry.
		mActivity.app.getAlarmServices().deleteAlarmRecord(presenceCheckuu.getAlarmId(), new DatabaseAdapter.OperationComplete(){
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte responseCode){
				isFromPresence = true;
				RalberexNotification notification = new RalberexNotification();
				notification.setRalberexAlarm(presenceCheckuu);
				presenceCheckuu.setStatus("delete");
				changeStatusOfAlarm("deleted", notification);
			}
		});
	}

	/**
	 * Wraps the rebuilt alarm in a throwaway notification marked inactive and sets isFromPresence,
	 * so the toggle response retries the original accept.
	 */
	public void inActivieoldRalberex(){
		isFromPresence = true;
		RalberexNotification notification = new RalberexNotification();
		notification.setRalberexAlarm(presenceCheckuu);
		presenceCheckuu.setStatus("inactive");
		changeStatusOfAlarm("inactive", notification);
	}

	/**
	 * True between a presence replacement and the toggle response that finishes it.
	 */
	protected boolean isFromPresence = false;

	protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback(){

		@Override
		public void onReplace(boolean isReplaced){
			// When the user replaces the alarm, the old one is made inactive; otherwise the list
			// is only redrawn, and the locally set accepted status stays.
			if(isReplaced){
				inActivieoldRalberex();
			} else{
				nofiicationsAdapter.notifyDataSetChanged();
			}

		}
	};

}

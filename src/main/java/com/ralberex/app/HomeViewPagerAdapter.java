/*
 * Builds the swipeable pages for one alarm row in a ViewPager and sends join, leave and delete
 * requests for that alarm. Normally there are three pages: creator or participant details at
 * position 0, the alarm row with its on/off toggle at 1, and a delete page at 2. When another
 * user's profile is shown, there is a single alarm-row page. Turning the toggle off calls
 * changeStatusOfAlarm with "inactive". Turning it on first runs checkRalberexStatus, which looks
 * for another accepted alarm at the same next time and lets the user replace it through the
 * activity's presence quick action, which reports back through the callBack field. Server replies
 * update the toggle and row dimming, the local alarm records and the AlarmManager schedule, then
 * refresh whichever list adapter the constructor received.
 */
package com.ralberex.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.app.profile.NextCuckuusAdapter;
import com.ralberex.app.profile.NextCuckuusFragment;
import com.ralberex.app.profile.ProfileExpandableAdapter;
import com.ralberex.app.profile.ProfileFragment;
import com.ralberex.app.profile.others.OthersProfileExpandableAdapter;
import com.ralberex.app.profile.others.OthersProfileFragment;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves a single alarm. The constructor used decides the host screen: the home list,
 * the next-alarms list, the user's own profile, or another user's profile. It also decides which
 * adapter fields are non-null, and later branches test those fields to tell the hosts apart.
 */
public class HomeViewPagerAdapter extends PagerAdapter implements
		RalberexConstants, CloudConstants, DatabaseConstants {
	/**
	 * The alarm every page is built from. The page builders call methods on it directly, so it has
	 * to be non-null by the time instantiateItem runs.
	 */
	private RalberexAlarm ralberexAlarm = null;
	private BaseFragmentActivity homeActivity = null;
	private HomeScreenAdapter homeScreenAdapter = null;
	private BaseHomeFragment targetFragment = null;
	private HomeScreenFragment homeFragment = null;
	private ProfileFragment profileFragment = null;
	/**
	 * Read from shared preferences at construction. It is compared case-insensitively with member
	 * ids to find the current user's entry and whether they created the alarm.
	 */
	private String userId = null;
	private LayoutInflater inflater = null;
	/**
	 * False only for the home-screen constructor. When true, server replies re-enable the toggle
	 * and dim or restore the row.
	 */
	private boolean isNextcuckuus = false;
	private ProfileFragment.IAlarmStatusCallback callback = null;
	protected Resources resources = null;
	private RelativeLayout rootView = null;
	private NextCuckuusFragment cuckuusFragment = null;
	/**
	 * Only the value "otherprofile" (any case) changes behaviour: it collapses the pager to one
	 * page. The empty default keeps the equalsIgnoreCase calls on it from throwing.
	 */
	private String type = "";
	private RalberexApplication ralberexApplication = null;
	/**
	 * Set when the presence quick action reports a choice. While it is true, toggle clicks send no
	 * request, and an "inactive" reply goes on to activate selectedRalberex.
	 */
	private boolean isFromPresence = false;
	/**
	 * Row view from the most recent addAlarmPage call. It is passed to changeStatusOfAlarm so the
	 * reply can dim or restore that row.
	 */
	private RelativeLayout mView = null;

	private Context context = null;

	private NextCuckuusAdapter ralberexAdapter;
	private ProfileExpandableAdapter expandableAdapter;
	private OthersProfileExpandableAdapter othersProfileExpandableAdapter;

	/**
	 * Home-screen constructor. targetFragment and homeFragment stay null until setViewTarget is
	 * called, and isNextcuckuus stays false. The cast throws ClassCastException if the context is
	 * not a RalberexHomeActivity.
	 */
	public HomeViewPagerAdapter(HomeScreenAdapter homeScreenAdapter,
			Context context, RalberexAlarm alarm) {
		this.homeScreenAdapter = homeScreenAdapter;
		this.context = context;
		this.ralberexAlarm = alarm;
		homeActivity = (RalberexHomeActivity) context;
		userId = SharedPreferencesUtils.readString(context, "userId", null);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();

	}

	/**
	 * Constructor for the next-alarms list. Passing type "otherprofile" turns the pager into a
	 * single alarm-row page. The target is stored both as the generic fragment and as
	 * cuckuusFragment, which the delete page checks.
	 */
	public HomeViewPagerAdapter(NextCuckuusAdapter adapter, Context context,
			RalberexAlarm ralberexAlarm, ProfileFragment.IAlarmStatusCallback callback,
			NextCuckuusFragment target, String type) {
		this.ralberexAdapter = adapter;
		this.context = context;
		this.ralberexAlarm = ralberexAlarm;
		this.isNextcuckuus = true;
		this.callback = callback;
		homeActivity = (RalberexHomeActivity) context;
		userId = SharedPreferencesUtils.readString(context, "userId", null);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		targetFragment = target;
		cuckuusFragment = target;
		this.type = type;
	}

	/**
	 * Constructor for the user's own profile. profileFragment being non-null changes how the
	 * delete page reacts to clicks, and callback is notified when the alarm is removed.
	 */
	public HomeViewPagerAdapter(
			ProfileExpandableAdapter profileExpandableAdapter, Context context,
			RalberexAlarm ralberexAlarm, ProfileFragment.IAlarmStatusCallback callback,
			ProfileFragment target) {
		this.expandableAdapter = profileExpandableAdapter;
		this.context = context;
		this.ralberexAlarm = ralberexAlarm;
		this.isNextcuckuus = true;
		this.callback = callback;
		homeActivity = (RalberexHomeActivity) context;
		userId = SharedPreferencesUtils.readString(context, "userId", null);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		targetFragment = target;
		profileFragment = target;
		ralberexApplication = (RalberexApplication) homeActivity
				.getApplicationContext();

	}

	/**
	 * Constructor for another user's profile. With a non-null alarm, getCount is always 1. Any
	 * BaseFragmentActivity is accepted, and callback stays null, so removals notify nobody.
	 */
	public HomeViewPagerAdapter(OthersProfileExpandableAdapter adapter,
			Context context, RalberexAlarm ralberexAlarm, OthersProfileFragment fragment) {
		this.othersProfileExpandableAdapter = adapter;
		this.context = context;
		this.ralberexAlarm = ralberexAlarm;
		this.targetFragment = fragment;
		this.isNextcuckuus = true;
		homeActivity = (BaseFragmentActivity) context;
		userId = SharedPreferencesUtils.readString(context, "userId", null);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
	}

	/**
	 * Needed by the home-screen adapter before profile clicks or deletes, since both use
	 * targetFragment. The cast throws if the target is not a HomeScreenFragment.
	 */
	public void setViewTarget(BaseHomeFragment target, String tabName) {
		this.targetFragment = target;
		this.homeFragment = (HomeScreenFragment) target;

	}

	/**
	 * Container used to show the delete progress. The reply dismisses the progress only when this
	 * is non-null.
	 */
	public void setRootView(RelativeLayout rootView) {
		this.rootView = rootView;
	}

	/**
	 * Example: an alarm shown through OthersProfileExpandableAdapter gives 1 page. An alarm on the
	 * home list gives 3. A null alarm always gives 3.
	 */
	@Override
	public int getCount() {
		int count = 3;
		if (ralberexAlarm != null
				&& (othersProfileExpandableAdapter != null || (ralberexAdapter != null && type
						.equalsIgnoreCase("otherprofile")))) {
			count = 1;
		}

		return count;
	}

	/**
	 * instantiateItem returns the page view itself as the key object, so identity comparison is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == ((View) object);
	}

	/**
	 * Positions 0, 1 and 2 map to the details, alarm and delete pages. In the other-profile case,
	 * every position gets an alarm page with otherProfile set to true.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		View view = null;

		if (othersProfileExpandableAdapter != null
				|| (ralberexAdapter != null && type
						.equalsIgnoreCase("otherprofile"))) {
			view = addAlarmPage(view, position, true);

		} else {

			if (position == 1) {
				view = addAlarmPage(view, position, false);

			}
			if (position == 2) {
				view = addDeletePage(view, position);
			}
			if (position == 0) {
				view = addUserDetailsPage(view, position);
			}
		}

		((ViewPager) collection).addView(view, 0);
		return view;
	}

	/**
	 * Conflicting alarm found by checkRalberexStatus. It is deactivated if the user chooses to
	 * replace it.
	 */
	protected RalberexAlarm presenceCheckuu;

	/**
	 * Registered with the activity on every toggle click. onReplace(true) deactivates the
	 * conflicting alarm first; the "inactive" reply in changeStatusOfAlarm then activates
	 * selectedRalberex.
	 */
	protected BaseActivity.RalberexReplaceCallback callBack = new BaseActivity.RalberexReplaceCallback() {

		@Override
		public void onReplace(boolean isReplace) {
			// Set before the deactivation request so that its reply knows to chain the activation.
			isFromPresence = true;
			if (isReplace) {
				inActiveRalberex(presenceCheckuu);
			} else {
				
				// Declining the replacement undoes the click's optimistic change: the toggle is
				// re-enabled and shown as off, and the flag is cleared.
				mToggle.setEnabled(true);
				if (mToggle != null) {
					mToggle.setSelected(false);
				}
				isFromPresence = false;

			}

		}

	};

	/**
	 * Toggle from the most recent addAlarmPage call. Callbacks read it when they fire, not when
	 * they were created.
	 */
	private ImageView mToggle;

	/**
	 * Looks in the local Alarm table for accepted alarms that share this alarm's next alarm date,
	 * as a string match. For each match, it rebuilds the alarm and its members from two chained
	 * queries, then shows the presence quick action. The status argument is not read.
	 */
	private void checkRalberexStatus(final RalberexAlarm ralberexAlarm,
			final String status) {

		String query = "select * from Alarm where nextAlarmDate ="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ralberexAlarm.getNextAlarmDate()))
				+ " and status = 'accepted'";

		homeActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> values,
					byte errorCode) {
				// Only a null result goes to the else branch. An empty list runs no iterations, so
				// it shows no quick action and sends no request.
				if (values != null) {
					// Each row starts its own member query. presenceCheckuu is overwritten per
					// row, so with several matches it holds whichever one was built last.
					for (int i = 0; i < values.size(); i++) {

						HashMap<String, String> data = values.get(i);
						// Integer.parseInt throws NumberFormatException if the id column is
						// missing or not numeric.
						int id = Integer.parseInt(data.get("id"));
						String alarmId = data.get("alarmId");
						String surpriseName = data
								.get("surprisename");						
						String alarmName = data.get("alarmname");
						String alarmDesc = data.get("description");
						String alarmTone = data.get("ringtoneid");
						String doodleId = data.get("doodleid");
						String alarmCategory = data
								.get("category");
						String alarmDate = data.get("alarmDate");
						String nextAlarm = data
								.get("nextAlarmDate");
						String repeatFreqency = data
								.get("frequeny");
						String snoozeInterval = data
								.get("snoozeinterval");
						String noOfPeople = data.get("noOfPeople");
						String noOfPeopleJoined = data
								.get("noOfPeopleJoined");
						String privacy = data.get("privacy");
						String thumbUrl = data
								.get("url");
						String thumbnialPath = data
								.get("thumbnialPath");
						String alarmStatus = data.get("status");
						String createBy = data.get("createdBy");

						String isRandom = data.get("isSurprise");
						String constentType = data
								.get("contenttype");
						String constentText = data
								.get("contenttext");

						String alarmContentId = data
								.get("alarm_content_id");
						String surpriseDesc = data
								.get("surprisedesc");
						String videoPath = data.get("videoPath");

						String timezone = data.get("timezone");
						String actualdate = data.get("actualdate");

						// Column values go into the constructor in its parameter order. The dates
						// and content id are then set again through setters.
						presenceCheckuu = new RalberexAlarm(alarmId, alarmTone,
								doodleId, alarmCategory, alarmName, alarmDesc,
								alarmDate, nextAlarm, repeatFreqency,
								snoozeInterval, noOfPeople, noOfPeopleJoined,
								privacy, thumbUrl, thumbnialPath, alarmStatus,
								createBy, id, constentType, constentText,
								isRandom, surpriseName, surpriseDesc,
								videoPath, timezone, actualdate);
						presenceCheckuu.setAlarmContentId(alarmContentId);
						presenceCheckuu.setAlarmDate(alarmDate);
						presenceCheckuu.setNextAlarmDate(nextAlarm);

						String selectedDays = data
								.get("selectedDays");
						presenceCheckuu.setSelectedDays(selectedDays);

						// Loads the conflicting alarm's members, so that the later "inactive"
						// reply can find the current user's entry in its group list.
						String userQuery = "select * from AlarmUser where alarmId ="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));
						homeActivity.dbAdapter.getData(userQuery,
								new DatabaseAdapter.OperationComplete() {

									@Override
									public void taskComplete(
											ArrayList<HashMap<String, String>> values,
											byte errorCode) {
										if (values != null) {

											ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
											for (int i = 0; i < values.size(); i++) {
												RalberexUser user = new RalberexUser();
												user.setUserName(values.get(i)
														.get("userName"));
												user.setId(values.get(i).get(
														"userId"));
												user.setIsCreator(values.get(i)
														.get("isCreator"));
												user.setImageThumbPath(values
														.get(i).get(
																"imagePath"));
												user.setIsShyBird(values.get(i)
														.get("isShyBird"));
												user.setGender(values.get(i)
														.get("gender"));
												user.setStatus(values.get(i)
														.get("status"));
												user.setNotificationStatus(values
														.get(i)
														.get("notifications"));
												user.setSpecialProfile(values
														.get(i)
														.get("specialprofile"));
												groupUsers.add(user);
											}
											presenceCheckuu
													.setGroupUsersList(groupUsers);
										}

										// Remembers the alarm the user is turning on and opens the
										// quick action. The user's choice comes back through
										// callBack.onReplace.
										homeActivity
												.setKeepRalberexText(alarmName);
										selectedRalberex = ralberexAlarm;
										homeActivity.ralberexPresenceQuickAction
												.show();
									}
								});
					}
				} else {
					// No conflict was found, so the alarm is activated directly. This uses the
					// adapter's own alarm and mView, not the method parameter.
					changeStatusOfAlarm(mView, HomeViewPagerAdapter.this.ralberexAlarm, "active");
				}
			}
		});
	}

	/**
	 * Alarm waiting to be activated once a replaced alarm has been deactivated.
	 */
	private RalberexAlarm selectedRalberex;

	/**
	 * Sends a status change ("active", "inactive" or "delete") to the alarm service and handles
	 * the reply codes. The view is dimmed or restored on success and may be null. Nothing happens
	 * when the alarm is null.
	 */
	private void changeStatusOfAlarm(final View view,
			final RalberexAlarm ralberexAlarm, final String status) {
		if (ralberexAlarm != null) {
			// A delete shows the fragment's progress and makes the home screen's dummy overlay
			// visible until the reply arrives.
			if (status.equalsIgnoreCase("delete")) {
				targetFragment.showRalberexProgress(rootView);
				if (homeFragment != null
						&& homeFragment.mDummyFrameLayout != null) {
					homeFragment.mDummyFrameLayout.setVisibility(View.VISIBLE);
				}

			}
			// The empty string and "yes" are passed through to alarmToggleJoin unchanged.
			homeActivity.app.getAlarmServices().alarmToggleJoin(userId,
					ralberexAlarm, status, "", "yes", new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object result) {
							// Both the progress and the overlay are cleared first, whatever the
							// error code.
							if (rootView != null) {
								targetFragment.dismissRalberexProgress(rootView);
							}
							if (homeFragment != null
									&& homeFragment.mDummyFrameLayout != null) {
								homeFragment.mDummyFrameLayout
										.setVisibility(View.GONE);
							}
							try {
								// 100 is success. The current user's entry is looked up in the
								// alarm's group list, and its status decides the outcome.
								if (errorCode == 100) {

									RalberexUser joinedUser = null;
									for (int k = 0; k < ralberexAlarm
											.getGroupUsersList().size(); k++) {
										final RalberexUser cruser = ralberexAlarm
												.getGroupUsersList().get(k);
										if (cruser.getId().equalsIgnoreCase(
												userId)) {
											joinedUser = cruser;
											break;
										}
									}

									if (joinedUser != null) {
										String status = joinedUser.getStatus();
										// Switching on a null status string throws
										// NullPointerException, which the catch below reports.
										switch (status) {
										case "accepted":
											if (isNextcuckuus) {
												// Accepted: the row is restored to full opacity and
												// the toggle that the click disabled is re-enabled.
												enableRow(view);
												mToggle.setEnabled(true);
											}
											break;
										// Deleted: the local record is removed and the alarm is
										// cancelled. There is no break, so it continues into the
										// inactive handling below.
										case "deleted":
											deleteAlarmRecordInDB(ralberexAlarm);
											cancelAlarm(ralberexAlarm);
										case "inactive":

											// The row is not dimmed on another user's profile. The
											// toggle is re-enabled either way.
											if (isNextcuckuus) {
												if (othersProfileExpandableAdapter == null) {
													disbleView(view);
												}
												mToggle.setEnabled(true);
											}
											// Second half of a replacement: now that the old alarm
											// is inactive, activate the one the user turned on.
											// Clearing the flag first stops the chain from
											// repeating.
											if (isFromPresence) {
												isFromPresence = false;
												changeStatusOfAlarm(mView,
														selectedRalberex,
														"active");
											}

											cancelAlarm(ralberexAlarm);

											break;
										default:

											break;
										}
									} else {
										// The user is no longer a member. The alarm is treated as
										// removed: the local record is deleted, the listener is
										// told and the schedule is cancelled.
										deleteAlarmRecordInDB(ralberexAlarm);
										if (callback != null) {
											callback.onstatusChange(ralberexAlarm);
										}
										cancelAlarm(ralberexAlarm);
									}

								} else if (errorCode == 102) {
									// 102 gets the same removal handling as a missing member.
									deleteAlarmRecordInDB(ralberexAlarm);
									if (callback != null) {
										callback.onstatusChange(ralberexAlarm);
									}
									cancelAlarm(ralberexAlarm);
								} else if (errorCode == 103) {
									// 103 carries a message. The list adapters are notified so
									// their rows are rebuilt from their data, then the message is
									// shown in a single-button dialog.
									String msg = (String) result;

									if (othersProfileExpandableAdapter != null)
										othersProfileExpandableAdapter
												.notifyDataSetChanged();
									if (expandableAdapter != null)
										expandableAdapter
												.notifyDataSetChanged();
									if (ralberexAdapter != null)
										ralberexAdapter.notifyDataSetChanged();
									(homeActivity).ShowSingleButtonDialog(msg,
											OK[0], null, true, true);
								} else if (errorCode == 101) {
									// 101 carries a message, which is shown as an info alert.
									String msg = (String) result;

									(homeActivity).showInfoAlert(msg, 0, OK,
											null);
								} else {
									homeActivity.showErrorDailog(errorCode,
											result);
								}
								// The home list is refreshed after every reply code unless an
								// earlier step threw.
								if (homeScreenAdapter != null) {
									homeScreenAdapter.refreshData();
								}
							} catch (Exception e) {
								// Any exception in reply handling is printed and swallowed, so the
								// refresh may be skipped.
								e.printStackTrace();
							}
						}
					});

		}
	}

	/**
	 * Cancels the pending AlarmReceiver broadcast. The alarm's request code has to match the one
	 * used when it was scheduled.
	 */
	public void cancelAlarm(RalberexAlarm ralberexAlarm) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(context, alarmManager, AlarmReceiver.class,
				ralberexAlarm.getRequestCode());
	}

	/**
	 * Removes the alarm from the local store through the alarm service. The completion result is
	 * not used.
	 */
	public void deleteAlarmRecordInDB(RalberexAlarm ralberexAlarm) {
		homeActivity.app.getAlarmServices().deleteAlarmRecord(
				ralberexAlarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> values,
							byte errorCode) {
					}
				});
	}

	/**
	 * A null view does nothing, which covers calls where changeStatusOfAlarm was given no row.
	 */
	protected void enableRow(View view) {
		if (view != null) {
			view.setClickable(true);
			view.setAlpha(1.0f);
		}
	}

	/**
	 * Dims the row to 20% opacity. A null view is ignored.
	 */
	protected void disbleView(View view) {
		if (view != null) {
			view.setClickable(true);
			view.setAlpha(0.2f);
		}
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * Uses the system display metrics, not the activity's, and truncates. Example: 16 dp at
	 * density 1.5 gives 24 px; 15 dp at 1.5 gives 22 px.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem()
				.getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.density));
		return px;
	}

	/**
	 * Truncates toward zero. Example: 25 px at density 1.5 is 16.67, which returns 16.
	 */
	public static int pxToDp(int px) {
		DisplayMetrics displayMetrics = Resources.getSystem()
				.getDisplayMetrics();
		int dp = (int) (px / (displayMetrics.density));
		return dp;
	}

	/**
	 * Page 0. For a group alarm that is not a surprise, it shows one avatar slot per expected
	 * participant. For other alarms, it shows a name-and-description card whose title depends on
	 * category and surprise flag.
	 */
	public View addUserDetailsPage(View view, int position) {
		View lview = null;
		if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {

			ArrayList<RalberexUser> ralberexUser = ralberexAlarm.getGroupUsersList();
			LinearLayout lview1 = (LinearLayout) inflater.inflate(
					R.layout.include_view_social_people_list, null);

			// Throws NumberFormatException if the stored participant count is not numeric.
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());

			// The whole strip gets weight noofpeople in its parent. Each slot gets width 0 and
			// weight 1, so the slots share the strip's width equally.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, noofpeople);

			lparams.setMargins((int) resources
					.getDimension(R.dimen.screen_left_padding), 0,
					(int) resources
							.getDimension(R.dimen.screen_left_padding), 0);

			lview1.setLayoutParams(lparams);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;

			// Creates all slots empty first. Accepted members then fill them from the left.
			for (int i = 0; i < noofpeople; i++) {
				LinearLayout lview2 = (LinearLayout) View.inflate(context,
						R.layout.include_view_circular_imageview, null);
				lview2.setLayoutParams(params);
				lview1.addView(lview2);
			}
			int userJoinposition = 0;
			// Example: noOfPeople 4 and members [accepted, pending, accepted] fill slots 0 and 1;
			// slots 2 and 3 stay empty.
			for (int i = 0; i < ralberexUser.size(); i++) {
				final RalberexUser ralberexUsers = ralberexUser.get(i);
				if (ralberexUsers.getStatus().equalsIgnoreCase("accepted")) {
					LinearLayout lview2 = (LinearLayout) lview1
							.getChildAt(userJoinposition);

					// When there are more accepted members than slots, getChildAt returns null and
					// those members are skipped.
					if (lview2 != null) {
						CircularImageView iview1 = (CircularImageView) lview2
								.findViewById(R.id.participent_one);
						ImageView specialProfile = (ImageView) lview2
								.findViewById(R.id.special_image);
						if (ralberexUsers.getGender() != null
								&& ralberexUsers.getGender().equalsIgnoreCase(
										"male")) {
							iview1.setBackgroundResource(R.drawable.male);
						} else {
							iview1.setBackgroundResource(R.drawable.female);
						}

						if (ralberexUsers.getSpecialProfile().equalsIgnoreCase(
								"yes")) {
							specialProfile.setVisibility(View.VISIBLE);
						} else {
							specialProfile.setVisibility(View.GONE);
						}

						// A shy-bird member gets the shy-bird placeholder and no special badge. No
						// photo is loaded and no profile click is set.
						if (ralberexUsers != null
								&& ralberexUsers.getIsShyBird().equalsIgnoreCase(
										"yes")) {
							if (ralberexUsers.getGender() != null
									&& ralberexUsers.getGender()
											.equalsIgnoreCase("male")) {
								iview1.setBackgroundResource(R.drawable.male_shybird);
							} else {
								iview1.setBackgroundResource(R.drawable.female_shybird);
							}
							specialProfile.setVisibility(View.GONE);
						} else {
							// Other members get their thumbnail loaded, and tapping it opens their
							// profile through the target fragment.
							String imageUrl = ralberexUsers.getImageThumbPath();
							iview1.setImageUrl(imageUrl,
									homeActivity.app.getImageLoader());
							iview1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									targetFragment.onProfileListItemClick(
											ralberexUsers, targetFragment);
								}
							});
						}
					}
					// Advanced only for accepted members, so non-accepted members leave no gaps.
					userJoinposition++;
				}
			}
			lview = lview1;
		} else {
			
			Resources resources = context.getResources();
			// The branch order matters: a surprise alarm of any category takes the second branch,
			// and the social check is reached only for non-surprise alarms.
			if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
				RelativeLayout lview1 = (RelativeLayout) inflater.inflate(
						R.layout.list_alarm_info, null);
				lview = lview1;

				TextView alarmname = (TextView) lview
						.findViewById(R.id.alarm_name);
				alarmname.setTextColor(resources
						.getColor(R.color.purple_text_color));
				TextView alarmDescription = (TextView) lview
						.findViewById(R.id.alarm_desc);

				alarmname.setText(ralberexAlarm.getName());
				if (ralberexAlarm.getDescription().length() > 0) {
					alarmDescription.setText(ralberexAlarm.getDescription());
				} else {
					alarmDescription.setText(context
							.getString(R.string.no_description));
				}
				homeActivity.navigateToUrl(alarmDescription);
			}  else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
				// For surprise alarms, the surprise name and description are shown instead of the
				// real ones. Any exception while setting the description is printed and the page
				// is still returned.
				RelativeLayout lview1 = (RelativeLayout) inflater.inflate(
						R.layout.list_alarm_info, null);
				lview = lview1;

				TextView alarmname = (TextView) lview
						.findViewById(R.id.alarm_name);


				TextView alarmDescription = (TextView) lview
						.findViewById(R.id.alarm_desc);

				alarmname.setText(ralberexAlarm.getSurpriseName());

				try {
					if (ralberexAlarm.getSurpriseDesc().length() > 0) {
						alarmDescription.setText(ralberexAlarm.getSurpriseDesc());
					} else {
						alarmDescription.setText(context
								.getString(R.string.no_description));
					}
					homeActivity.navigateToUrl(alarmDescription);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
				// Social alarms show a "created by" line in which only the creator's name is
				// clickable and opens their profile.
				RelativeLayout lview1 = (RelativeLayout) inflater.inflate(
						R.layout.list_alarm_info, null);
				lview = lview1;

				TextView alarmname = (TextView) lview
						.findViewById(R.id.alarm_name);
				TextView alarmDescription = (TextView) lview
						.findViewById(R.id.alarm_desc);

				// The font is loaded from assets again every time this page is built.
				Typeface typeFace = Typeface.createFromAsset(context
						.getApplicationContext().getAssets(),
						"fonts/regular.ttf");
				alarmname.setTypeface(typeFace);
				RalberexUser temp = null;
				// There is no break, so if several members are marked as creator, the last one
				// wins.
				for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
					final RalberexUser cruser = ralberexAlarm.getGroupUsersList()
							.get(i);
					if (cruser.getIsCreater().equalsIgnoreCase("yes")) {
						temp = cruser;
					}
				}
				String name = "";
				if (temp != null) {
					name = temp.getUserName();
				} else {
					// Without a creator entry, the alarm's own user name is shown and user stays
					// null, so the click passes null to onProfileListItemClick.
					name = ralberexAlarm.getUserName();
				}
				final RalberexUser user = temp;

				homeActivity.getSpannableTextView(alarmname);
				CharSequence textWithSpan = homeActivity.setSpanBetweenTokens(
						homeActivity.getString(
								R.string.social_ralberex_creater, name), name,
						new NonUnderlinedClickableSpan(homeActivity
								.getBlueColor()) {

							@Override
							public void onClick(View widget) {
								if (targetFragment != null) {
									targetFragment.onProfileListItemClick(user,
											targetFragment);
								}

							}

						});
				alarmname.setText(textWithSpan);
				if (ralberexAlarm.getDescription().length() > 0) {
					alarmDescription.setText(ralberexAlarm.getDescription());
				} else {
					alarmDescription.setText(context
							.getString(R.string.no_description));
				}
				homeActivity.navigateToUrl(alarmDescription);
			} else {
				// Remaining categories show the creator's name in blue. The whole name view opens
				// the creator's profile, with the same null fallback as the social branch.
				RelativeLayout lview1 = (RelativeLayout) inflater.inflate(
						R.layout.list_alarm_info, null);
				lview = lview1;
				TextView alarmname = (TextView) lview
						.findViewById(R.id.alarm_name);
				alarmname.setTextColor(resources
						.getColor(R.color.blue_color));
				TextView alarmDescription = (TextView) lview
						.findViewById(R.id.alarm_desc);

				RalberexUser temp = null;
				for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
					final RalberexUser cruser = ralberexAlarm.getGroupUsersList()
							.get(i);
					if (cruser.getIsCreater().equalsIgnoreCase("yes")) {
						temp = cruser;
					}
				}
				if (temp != null) {
					alarmname.setText(temp.getUserName());
				} else {
					alarmname.setText(ralberexAlarm.getUserName());
				}
				final RalberexUser user = temp;
				alarmname.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (targetFragment != null) {
						targetFragment.onProfileListItemClick(user,
								targetFragment);
					}
					}
				});

				if (ralberexAlarm.getDescription().length() > 0) {
					alarmDescription.setText(ralberexAlarm.getDescription());
				} else {
					alarmDescription.setText(context
							.getString(R.string.no_description));
				}
				homeActivity.navigateToUrl(alarmDescription);
			}
		}
		return lview;
	}

	/**
	 * Page 2. The delete button asks the server to delete the alarm. The extra erase text appears
	 * only when the current user is the alarm's creator.
	 */
	public View addDeletePage(View view, int position) {

		RelativeLayout lview = (RelativeLayout) inflater.inflate(
				R.layout.list_item_delete, null);
		final ProgressBar progress;
		TextView erect_text;
		erect_text = (TextView) lview.findViewById(R.id.erace_content);
		progress = (ProgressBar) lview.findViewById(R.id.delete_progress);
		erect_text.setVisibility(View.GONE);

		// The erase text needs both the creator flag and an id that matches userId.
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			final RalberexUser cruser = ralberexAlarm.getGroupUsersList().get(i);
			if (cruser.getIsCreater().equalsIgnoreCase("yes")
					&& cruser.getId().equalsIgnoreCase(userId)) {
				erect_text.setVisibility(View.VISIBLE);
			}
		}

		lview.findViewById(R.id.delete_alarm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// On profile and next-alarms screens, the progress bar is shown and the
						// delete is sent straight away. On the home screen, the delete is sent
						// only when the fragment's progress view exists and is not showing, so a
						// second tap during a request does nothing.
						if (profileFragment != null || cuckuusFragment != null) {
							progress.setVisibility(View.VISIBLE);
							showDeleteView(ralberexAlarm);
						} else {

							if (targetFragment.mRalberexProgress != null) {
								if (!targetFragment.mRalberexProgress.isShown()) {
									showDeleteView(ralberexAlarm);
								}
							}
						}
					}
				});

		return lview;
	}

	/**
	 * The status "delete" makes changeStatusOfAlarm show the blocking progress and overlay.
	 */
	public void showDeleteView(RalberexAlarm ralberexAlarm) {
		changeStatusOfAlarm(null, ralberexAlarm, "delete");
	}

	/**
	 * Called with the conflicting alarm when the user chooses to replace it. There is no row view,
	 * so no dimming is done.
	 */
	public void inActiveRalberex(RalberexAlarm ralberexAlarm) {
		changeStatusOfAlarm(null, ralberexAlarm, "inactive");
	}

	/**
	 * Page 1, the alarm row. It sets the icon, colours, time, day, type text, creator avatar and
	 * toggle state, and wires up the tap, long-press and toggle handlers. It also stores the row
	 * and toggle in mView and mToggle for later replies. With otherProfile set, the row is never
	 * dimmed here.
	 */
	public View addAlarmPage(View collection, int position, boolean otherProfile) {
		View lview = null;
		RelativeLayout lview1 = (RelativeLayout) inflater.inflate(
				R.layout.include_list_item_alarms, null);

		/* changing the color for expandable list */
		if (expandableAdapter != null || othersProfileExpandableAdapter != null) {

			// In profile lists, the background comes from the theme's childViewColor attribute.
			// TypedValue.data holds the resolved colour.
			int color = 0;

			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.childViewColor, typedValue, true);
			color = typedValue.data;

			lview1.setBackgroundColor(color);

		}

		lview = lview1;
		ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();
		TextView alarmTime = (TextView) lview1.findViewById(R.id.time);
		ImageView ralberexTypeImage = (ImageView) lview1
				.findViewById(R.id.list_image);
		TextView typeOfAlarm = (TextView) lview1
				.findViewById(R.id.type_of_alarm);
		TextView alarmDesc = (TextView) lview1.findViewById(R.id.type_of_time);
		TextView noOfTimes = (TextView) lview1.findViewById(R.id.no_of_times);
		final TextView weekDays = (TextView) lview1.findViewById(R.id.weekday);
		mToggle = (ImageView) lview1
				.findViewById(R.id.toggle);

		// The type text set here is overwritten later for group and surprise alarms.
		homeActivity.setRalberexTypeText(ralberexAlarm, typeOfAlarm);
		
		homeActivity.setWeekDay(ralberexAlarm, weekDays, false);
		
		mToggle.setEnabled(true);
		
		mView = (RelativeLayout) lview1;

		alarmDesc.setText(ralberexAlarm.getName());
		LogUtils.infoMsg("get date actual : " + ralberexAlarm.getActualDate());
		// The time comes from the next alarm date and follows the device's 12/24-hour setting.
		alarmTime
				.setText(RalberexAlarmUtils.alarmTime(
						ralberexAlarm.getNextAlarmDate(),
						DateFormat.is24HourFormat(context)));

		// Solo alarms use purple styling. Only the creator sees the toggle.
		if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			ralberexTypeImage.setImageResource(R.drawable.solo_alarm_list);
			alarmDesc.setTextColor(resources
					.getColor(R.color.purple_text_color));
			mToggle.setImageResource(R.drawable.selector_switch_solo);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				homeActivity.getDay(ralberexAlarm.getNextAlarmDate(), noOfTimes,
						true);
			}

			if (ralberexAlarm.getCreatedBy().equalsIgnoreCase(userId)) {
				mToggle.setVisibility(View.VISIBLE);
			} else {
				mToggle.setVisibility(View.GONE);
			}

		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			// Group alarms build the type text from privacy, category and content type. Example:
			// privacy "public" with content "video" gives "public group content".
			ralberexTypeImage.setImageResource(R.drawable.social_alarm_list);
			alarmDesc.setTextColor(resources.getColor(R.color.blue_color));
			mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				homeActivity.getDay(ralberexAlarm.getNextAlarmDate(), noOfTimes,
						true);
			}

			if (ralberexAlarm.getContentType().equalsIgnoreCase("picture") || ralberexAlarm.getContentType().equalsIgnoreCase("video") || ralberexAlarm.getContentType().equalsIgnoreCase("content")) {
				if (ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")) {
					typeOfAlarm.setText("secret"+" "+ralberexAlarm.getCategory()+" "+"content");
				} else {
					typeOfAlarm.setText(ralberexAlarm.getPrivacy()+" "+ralberexAlarm.getCategory()+" "+"content");
				}
			} else if (ralberexAlarm.getContentType().equalsIgnoreCase("just ring")) {
				typeOfAlarm.setText(ralberexAlarm.getPrivacy()+" "+ralberexAlarm.getCategory()+" "+context.getString(R.string.justring));
			} else {
				typeOfAlarm.setText(ralberexAlarm.getPrivacy()+" "+ralberexAlarm.getCategory()+" "+"chat");
			}

		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			// Because "group" was already handled above, this equalsIgnoreCase matches any letter
			// case of "social". The icon marks a creator with a special profile.
			CircularImageView creatorImageView = (CircularImageView) lview1
					.findViewById(R.id.participent_one);
			RalberexUser temp = null;
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				final RalberexUser cruser = ralberexAlarm.getGroupUsersList().get(i);
				if (cruser.getIsCreater().equalsIgnoreCase("yes")) {
					temp = cruser;
				}
			}


			if (temp != null
					&& temp.getSpecialProfile().equalsIgnoreCase("yes")) {
				ralberexTypeImage.setImageResource(R.drawable.special_alarm_list);
			} else {
				ralberexTypeImage.setImageResource(R.drawable.social_alarm_list);
			}
			alarmDesc.setTextColor(resources.getColor(R.color.blue_color));
			mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				homeActivity.getDay(ralberexAlarm.getNextAlarmDate(), noOfTimes,
						true);
			}
		} else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")){
			// Surprise alarms take their text colour, list icon and toggle drawable from theme
			// attributes.
			typeOfAlarm.setText(context.getString(R.string.surprise));
			typeOfAlarm.setVisibility(View.VISIBLE);
			int textColor = 0;
			int alarmImage = 0;
			int buttonImage = 0;
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			// One TypedValue is reused. The colour is read from data, and the drawables are read
			// from resourceId.
			theme.resolveAttribute(R.attr.textColor, typedValue, true);
			textColor = typedValue.data;
			theme.resolveAttribute(R.attr.surpriseList, typedValue, true);
			alarmImage = typedValue.resourceId  ;
			theme.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
			buttonImage = typedValue.resourceId;

			ralberexTypeImage.setImageResource(alarmImage);
			alarmDesc.setText(ralberexAlarm.getSurpriseName());
			alarmDesc.setTextColor(textColor);

			if (ralberexAlarm.getNextAlarmDate() != null) {
				homeActivity.getDay(ralberexAlarm.getNextAlarmDate(), noOfTimes,
						true);
			}
			mToggle.setImageResource(buttonImage);

		} else {
			// Other categories get the same icon choice as social alarms but no day text.
			CircularImageView creatorImageView = (CircularImageView) lview1
					.findViewById(R.id.participent_one);
			RalberexUser temp = null;
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				final RalberexUser cruser = ralberexAlarm.getGroupUsersList().get(i);
				if (cruser.getIsCreater().equalsIgnoreCase("yes")) {
					temp = cruser;
				}
			}
			if (temp != null
					&& temp.getSpecialProfile().equalsIgnoreCase("yes")) {
				ralberexTypeImage.setImageResource(R.drawable.special_alarm_list);
			} else {
				ralberexTypeImage.setImageResource(R.drawable.social_alarm_list);
			}

			alarmDesc.setTextColor(resources.getColor(R.color.blue_color));
			mToggle.setImageResource(R.drawable.selector_switch_social);
		}
		
		
		// The creator avatar is set for every category. The last member marked as creator is used,
		// and without one the avatar keeps the female placeholder and no photo.
		CircularImageView creatorImageView = (CircularImageView) lview1
				.findViewById(R.id.participent_one);
		RalberexUser temp = null;
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			final RalberexUser cruser = ralberexAlarm.getGroupUsersList().get(i);
			if (cruser.getIsCreater().equalsIgnoreCase("yes")) {
				temp = cruser;
			}
		}

		if (temp != null && temp.getGender() != null
				&& temp.getGender().equalsIgnoreCase("male")) {
			creatorImageView.setBackgroundResource(R.drawable.male);
		} else {
			creatorImageView.setBackgroundResource(R.drawable.female);
		}
		
		
		// Devices without a hardware menu key use the circleheightsoftware size for the avatar;
		// devices with one use circleheight.
		final boolean hasMenuKey = ViewConfiguration.get(context)
				.hasPermanentMenuKey();

		RelativeLayout.LayoutParams cparams;

		if (!hasMenuKey) {
			cparams = new RelativeLayout.LayoutParams(
					(int) resources
							.getDimension(R.dimen.circleheightsoftware),
					(int) resources
							.getDimension(R.dimen.circleheightsoftware));
		} else {
			cparams = new RelativeLayout.LayoutParams(
					(int) resources.getDimension(R.dimen.circleheight),
					(int) resources.getDimension(R.dimen.circleheight));
		}

		cparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		creatorImageView.setLayoutParams(cparams);

		if (temp != null) {
			creatorImageView.setImageUrl(temp.getImageThumbPath(),
					homeActivity.app.getImageLoader());
		}

		mToggle.setSelected(false); // default to inactive

		// checking alarm status of user
		for (int i = 0; i < joinedUsers.size(); i++) {
			// Finds the current user's entry. An accepted status turns the toggle on. Any other
			// status cancels the schedule (home list only) and dims the row unless otherProfile is
			// set. Users who are not listed keep the toggle off without dimming.
			RalberexUser user = joinedUsers.get(i);
			String id = user.getId();
			if (id.equalsIgnoreCase(userId)) {
				if (user.getStatus().equalsIgnoreCase("accepted")) {
					mToggle.setSelected(true);
				} else {
					if (homeScreenAdapter != null)
						homeScreenAdapter.cancelAlarm(ralberexAlarm);
					mToggle.setSelected(false);
					if (!otherProfile)
					disbleView(mView);
				}
				break;
			}
		}

		// A tap edits a solo alarm, but only for its creator and only if it is not a surprise. A
		// non-surprise social or group alarm opens its details fragment on the current tab. Other
		// alarms ignore the tap.
		lview1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (ralberexAlarm != null
						&& ralberexAlarm.getCategory()
								.equalsIgnoreCase("solo")
						&& userId.equalsIgnoreCase(ralberexAlarm.getCreatedBy()) && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
					Intent in = new Intent(homeActivity,
							CreateAlarmTypeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", ralberexAlarm);
					bundle.putBoolean("update", true);
					in.putExtras(bundle);
					homeActivity.startActivityForResult(in, 0);
					homeActivity.overridePendingTransition(
							R.anim.anim_push_top_in, R.anim.anim_push_top_out);
				} else if (ralberexAlarm != null
						&& (ralberexAlarm.getCategory()
								.equalsIgnoreCase("social") || ralberexAlarm
								.getCategory().equalsIgnoreCase("group")) && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
					SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", ralberexAlarm);
					fragment.setArguments(bundle);
					fragment.setTargetFragment(fragment, 0);
					homeActivity.pushFragments(homeActivity.getCurrentTab(),
							fragment, true, true);

				}

			}
		});

		// Long press asks to confirm deletion only on a three-page pager. It returns false
		// otherwise, so the long press is not consumed.
		lview1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				boolean longClick = false;
				if (getCount() == 3) {
					homeActivity.deleteAlarm(
							homeActivity
									.getString(R.string.delete_the_alarm),
							new BaseActivity.DeleteAlarmCallBack() {

								@Override
								public void onDeleteClicked(boolean isDelete) {
									showDeleteView(ralberexAlarm);

								}
							});

					longClick = true;
				}

				return longClick;
			}
		});

		// Each tap registers callBack for the presence quick action, plays sound 1 and requests
		// the activity and ad for "joinProfile". Requests are sent only when no replacement is in
		// progress.
		mToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean isSelected = mToggle.isSelected();
				homeActivity.ralberexPresenceQuickACtion(callBack);
				homeActivity.showActivity("joinProfile");
				homeActivity
						.getAds("joinProfile");
				
				 SoundEffects.getInstance().playSound(1);
				 if (!isFromPresence) {
					 // The toggle stays disabled until a reply re-enables it. That happens only in
					 // the accepted and inactive cases, and only when isNextcuckuus is true.
					 mToggle.setEnabled(false);
					SharedPreferencesUtils.readString(homeActivity, "userId", "");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("RalberexID", ralberexAlarm.getAlarmId());		
				if (isSelected) {
					// Leaving: the toggle is shown as off before the request, and a
					// "Leave_Ralberex" event is recorded.
					mToggle.setSelected(false);
					changeStatusOfAlarm(mView, ralberexAlarm, "inactive");
					map.put("RalberexState", "inactive");
					BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),
							ralberexAlarm.getCreatedBy(),
							ralberexAlarm.getCreatedDate(),
							ralberexAlarm.getAlarmId(),
							ralberexAlarm.getName(),
							ralberexAlarm.getNextAlarmDate(),
							ralberexAlarm.getCategory(),
							homeActivity.app.whenSelector,
							homeActivity.app.withSelector,
							ralberexAlarm.getDescription(),
							ralberexAlarm.getPrivacy(), "Profile",
							"Leave_Ralberex", homeActivity);
				} else {
					// Joining: the toggle is shown as on before checking for conflicts. If the
					// user then declines a replacement, onReplace turns it back off.
					mToggle.setSelected(true);
					checkRalberexStatus(ralberexAlarm, "active");
					map.put("RalberexState", "active");
					BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),
							ralberexAlarm.getCreatedBy(),
							ralberexAlarm.getCreatedDate(),
							ralberexAlarm.getAlarmId(),
							ralberexAlarm.getName(),
							ralberexAlarm.getNextAlarmDate(),
							ralberexAlarm.getCategory(),
							homeActivity.app.whenSelector,
							homeActivity.app.withSelector,
							ralberexAlarm.getDescription(),
							ralberexAlarm.getPrivacy(), "Profile",
							"Join_Ralberex", homeActivity);
					
				}
				
				}
			}
		});

		return lview;
	}
}

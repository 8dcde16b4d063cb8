/*
 * Shows another user's profile as a sticky expandable list, with a header for picture, level,
 * location and buddy controls, and collapsible groups for upcoming alarms, reviews, buddies and
 * achievements. The fragment takes the user from its arguments and draws the header from it at
 * once. It then fetches the full profile and redraws the header and group rows from the server
 * copy. Expanding a group rebuilds the group rows, marks that group as loading and starts its
 * fetch; each callback clears the flag and hands data to the adapter. Buddy actions change the
 * shared user's status, refresh the header and adapter, and pass the user back to the target
 * fragment.
 */
package com.ralberex.app.profile.others;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.AchievementsFragment;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.NextCuckuusFragment;
import com.ralberex.app.profile.ReviewsFragment;
import com.ralberex.custom.ProfileCircularImageView;
import com.ralberex.custom.expandablestickylistview.StickyExpandableListView;
import com.ralberex.custom.expandablestickylistview.WrapperExpandableListAdapter;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.DailyPic;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.pojo.Review;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is its own group-click listener, so one group stays open at a time. Child clicks go
 * to the separate onChildClickListener field, which initListeners registers in place of this
 * class's onChildClick.
 */
public class OthersProfileFragment extends BaseHomeFragment  implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private RelativeLayout rootView = null;
	private StickyExpandableListView listView = null;
	private OthersProfileExpandableAdapter adapter = null;
	private TextView mName = null;
	private TextView level = null;
	private TextView tictacs = null;
	private TextView location = null;
	private ProfileCircularImageView mProfileImage = null;
	/**
	 * Logged-in user's id from shared preferences key "userId". Read in initObjects and sent as
	 * the requester on profile, alarm, review and pic calls.
	 */
	private String userId = null;
	private ArrayList<DailyPic> dailyPics = new ArrayList<DailyPic>();
	/**
	 * Index of the open group, or -1 when none is open. Used by onGroupClick to collapse the old
	 * group before expanding a new one.
	 */
	private int previousGroup = -1;
	private TextView mTitleText = null;
	private RalberexUser ralberexUser = null;
	private LinearLayout buddyLayout = null;
	private LinearLayout mutualBuddiesLayout = null;
	private ImageView buddyImage = null;
	private TextView buddyStatus = null;
	private TextView mutualBuddies = null;
	private Resources resources = null;
	/**
	 * Id stored under "ralberexId". Matching it against the shown user's id (ignoring case) marks
	 * the profile as the viewer's own, which disables the buddy button and selects a different
	 * group layout.
	 */
	private String ralberexId = "";
	/**
	 * Group rows given to the adapter. prepareParentViewsData rebuilds it, and the fetch callbacks
	 * toggle each row's progress flag by index.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	private EditText mComment = null;
	private TextView mSend = null;
	/**
	 * Event id passed to closeEvent on resume and pause. The shown code sets it only here.
	 */
	String mEventId = "";

	/**
	 * Sets no arguments, so the caller must add a Bundle with a serializable "ralberexUser" before
	 * the fragment is shown. getBundleData reads it, and the header code dereferences the user.
	 */
	public static OthersProfileFragment newInstance() {
		OthersProfileFragment fragment = new OthersProfileFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached across view re-creation, so setup and the profile request
		// run only on first creation. Later calls reuse the same tree and adapter.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_other_profile, container, false);
			// Read before getBundleData and initViews, because setup compares the shown user's id
			// with it.
			ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId",
					"");
			resources = mActivity.getResources();
			ralberexAlarms = new ArrayList<RalberexAlarm>();
			// Order matters: the user must come from the arguments before initViews builds the
			// header; the header must be added before initObjects sets the adapter; and
			// initObjects must create the adapter and read userId before getProfileData uses both.
			getBundleData();
			initViews();
			initObjects();
			initListeners();
			getProfileData();
			addQuickActionToRemove(ralberexUser, alertCallBack);
			addQuickActionToAccept(ralberexUser, acceptCallBack);
			mActivity.showActivity("otherUserProfile");
		} else {
			// A view can have only one parent, so a reused root is removed from its old container
			// before it is returned. Otherwise adding it to the new container throws.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	private void initViews() {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		if (ralberexUser != null) {
			mTitleText.setText(ralberexUser.getName());
		}
		listView = (StickyExpandableListView) rootView
				.findViewById(R.id.profile_explist);
		mComment = (EditText) rootView.findViewById(R.id.comment_et);
		mSend = (TextView) rootView.findViewById(R.id.send);
		mSend.setOnClickListener(sendOnClick);
		listView.setGroupIndicator(null);
		// Adds the profile header as the list's first row. Group positions used in the click
		// handlers count from the first group, not from this header.
		addHeadrViewtoList();

	}

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		// Ends any open timed event with this name before starting a new timed one, so each visit
		// is timed on its own. onDestroyView ends the last one.
		FlurryAgent.endTimedEvent("Other_User_Profile");
		FlurryAgent.logEvent("Other_User_Profile", true);
		// Closes the stored page event before creating a fresh one for this screen, so the two
		// don't overlap on resume.
		mActivity.closeEvent(mEventId);
		mActivity.createPageEvent("Other_User_Profile");
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	private void initListeners() {
		listView.setOnGroupClickListener(this);
		listView.setOnGroupExpandListener(onGroupExpandListener);
		listView.setOnChildClickListener(onChildClickListener);
	}

	private LinearLayout mLevelLayout;
	private RelativeLayout mRootRelativeLayout;

	/**
	 * Inflates the header, keeps references to its views for updateHeaderDetails and
	 * setBuddyStatus, and wires its click listeners. It needs ralberexUser to be non-null, since
	 * it reads the name, special-profile flag and gender. Level, coin and location text start
	 * blank until the profile fetch fills them.
	 */
	private void addHeadrViewtoList() {
		View convertView = mActivity.getLayoutInflater().inflate(
				R.layout.include_view_profile_pic_item, null);
		mRootRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.rootrelative);
		View headerDivider = convertView.findViewById(R.id.headerdivider);
		headerDivider.setVisibility(View.VISIBLE);
		mLevelLayout = (LinearLayout) convertView
				.findViewById(R.id.levellayout);
		mName = (TextView) convertView.findViewById(R.id.user_text);
		level = (TextView) convertView.findViewById(R.id.level);
		tictacs = (TextView) convertView.findViewById(R.id.tictacs);
		chatBuddy = (ImageView) convertView.findViewById(R.id.chatbuddy);
		chatBuddyText = (TextView) convertView.findViewById(R.id.chatBuddy);
		chatBuddyText.setTextColor(resources.getColor(R.color.blue_color));
		chatBuddyLayout = (LinearLayout) convertView
				.findViewById(R.id.chatBuddyLayout);
		location = (TextView) convertView.findViewById(R.id.location);
		mName.setText("" + ralberexUser.getName());
		location.setText("");
		tictacs.setText("");
		level.setText("");
		mProfileImage = (ProfileCircularImageView) convertView
				.findViewById(R.id.profile_pic);
		buddyLayout = (LinearLayout) convertView
				.findViewById(R.id.buddies_layout);
		buddyImage = (ImageView) convertView.findViewById(R.id.add_buddy);
		buddyStatus = (TextView) convertView.findViewById(R.id.buddy_status);
		mutualBuddiesLayout = (LinearLayout) convertView
				.findViewById(R.id.mutal_buddies_layout);
		mutualBuddies = (TextView) convertView
				.findViewById(R.id.mutual_buddies);
		mutualBuddiesLayout.setVisibility(View.VISIBLE);
		mSpecialInfoOptionLayout = (LinearLayout) convertView
				.findViewById(R.id.info_layout);
		mSpecialInfoOptions = (TextView) convertView
				.findViewById(R.id.open_more_buddies);
		mSpecialInfoOptionScrollLayout = (ScrollView) convertView
				.findViewById(R.id.info_scroll);
		mSpecialInfotext = (TextView) convertView.findViewById(R.id.info);
		mSpecialInfoOptions.setOnClickListener(specialInfoClickListener);

		
		chatBuddyLayout.setOnClickListener(reviewNavigationClickLister);
		buddyLayout.setOnClickListener(buddyClickListener);
		// Only a profile whose special flag is "yes" (any case) shows the expandable info section.
		// The flag must be non-null here.
		if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
			mSpecialInfoOptionLayout.setVisibility(View.VISIBLE);
		} else {
			mSpecialInfoOptionLayout.setVisibility(View.GONE);
		}
		// The buddy icon stays hidden until updateHeaderDetails has server data and makes it
		// visible.
		buddyImage.setVisibility(View.INVISIBLE);
		buddyLayout.setVisibility(View.VISIBLE);
		// Devices with immersive (software-button) mode use separate padding dimensions.
		// updateHeaderDetails repeats this choice and also picks special-profile padding when game
		// mode is off.
		if (mActivity.hasImmersive(getActivity())) {
			setPaddingToViews(
					(int) resources
							.getDimension(R.dimen.view_padding_software),
					(int) resources
							.getDimension(R.dimen.other_profile_pic_padding_software));
		} else {
			setPaddingToViews(
					(int) resources.getDimension(R.dimen.view_padding),
					(int) resources
							.getDimension(R.dimen.other_profile_pic_padding));
		}

		// Sets the placeholder avatar. Any gender other than "female", including null, falls back
		// to the male drawable.
		if (ralberexUser.getGender() != null
				&& ralberexUser.getGender().equalsIgnoreCase("male")) {
			mProfileImage.setGender(R.drawable.male_profile);
		} else if ("female".equalsIgnoreCase(ralberexUser.getGender())) {
			mProfileImage.setGender(R.drawable.female_profile);
		} else {
			mProfileImage.setGender(R.drawable.male_profile);
		}
		mTitleText.setText(ralberexUser.getName());
		listView.addHeaderView(convertView);
	}

	/**
	 * Maps the user's buddy status string, case-insensitively, to icon, label, colour and enabled
	 * state. The viewer's own profile is checked first, so it always reads as "buddy" with the
	 * button disabled. A status outside yes/no/sent/received, a null status or a null user leaves
	 * the header unchanged.
	 */
	private void setBuddyStatus(RalberexUser ralberexUser) {
		if (ralberexUser != null && ralberexUser.getIsBuddy() != null) {
			if (ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
				buddyImage.setImageResource(R.drawable.main_menu_profile_btm);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setText(mActivity.getString(R.string.buddy));
				buddyStatus.setTextColor(resources
						.getColor(R.color.blue_color));
				buddyLayout.setEnabled(false);
			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("yes")) {
				buddyImage.setImageResource(R.drawable.main_menu_profile_btm);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setText(mActivity.getString(R.string.buddy));
				buddyStatus.setTextColor(resources
						.getColor(R.color.blue_color));
				buddyLayout.setEnabled(true);
			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("no")) {
				buddyImage.setImageResource(R.drawable.add_buddy);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setText(mActivity.getString(R.string.add));
				buddyLayout.setEnabled(true);
				buddyStatus.setTextColor(resources
						.getColor(R.color.purple_text_color));
			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("sent")) {
				// For "sent" the text colour and invite icon come from the current theme. The same
				// TypedValue is reused, so the colour must be copied out of data before the second
				// resolveAttribute overwrites it.
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = mActivity.getTheme();
				theme.resolveAttribute(R.attr.textColor, typedValue, true);
				final int color = typedValue.data;
				theme.resolveAttribute(R.attr.invite_icon, typedValue, true);
				final int image = typedValue.resourceId;
				buddyStatus.setVisibility(View.VISIBLE);
				buddyImage.setImageResource(image);
				buddyStatus.setText(mActivity.getString(R.string.invited));
				buddyLayout.setEnabled(true);
				buddyStatus.setTextColor(color);

			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("received")) {
				buddyImage.setImageResource(R.drawable.add_buddy);
				buddyStatus.setText(mActivity.getString(R.string.accept));
				buddyLayout.setEnabled(true);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setTextColor(resources
						.getColor(R.color.purple_text_color));
			}
		}
	}

	/**
	 * Sets top padding on the level row, header root and location, then pulls the name up by a
	 * negative padding chosen from screen width in pixels. With width 480 the offset is three
	 * times viewPadding. With 600 it is one times on a tablet and two times otherwise. With 900 it
	 * is two times only in immersive mode. At 1200 or more the name padding is left as it was.
	 */
	private void setPaddingToViews(int viewPadding, int profilePicPadding) {
		mLevelLayout.setPadding(0, viewPadding, 0, 0);
		mRootRelativeLayout.setPadding(0, profilePicPadding, 0, 0);
		location.setPadding(0, viewPadding, 0, 0);
		int densityDpi = (int) mActivity.getResources().getDisplayMetrics().widthPixels;
		if (densityDpi < 500) {
			mName.setPadding(0, -(viewPadding * 3), 0, 0);
		} else if (densityDpi < 800 && isTablet(mActivity)) {
			mName.setPadding(0, -(viewPadding), 0, 0);
		} else {
			if (densityDpi < 720) {
				mName.setPadding(0, -(viewPadding * 2), 0, 0);
			} else {
				if (densityDpi < 800 && mActivity.hasImmersive(mActivity)) {
					mName.setPadding(0, -(viewPadding * 2), 0, 0);
				} else if (densityDpi < 1200 && mActivity.hasImmersive(mActivity)) {
					mName.setPadding(0, -(viewPadding * 2), 0, 0);
				}
			}
		}
	}

	/**
	 * Public entry for changing buddy status. It writes the new status into the given user object,
	 * which callers pass as the shared ralberexUser, then redraws the header and the adapter so
	 * both show it.
	 */
	public void setBuddyStatus(String status, RalberexUser user) {
		user.setIsBuddy(status);
		updateHeaderDetails(user);
		adapter.setUser(user);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pushes the achievements screen onto the activity's current tab, passing the whole profile
	 * user as a serializable argument.
	 */
	public void navigateToAchievements() {
		AchievementsFragment achievementsFragment = new AchievementsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ralberexUser",
				ralberexUser);
		achievementsFragment.setArguments(bundle);
		( (BaseFragmentActivity) getActivity() ).pushFragments(mActivity.getCurrentTab(),
				achievementsFragment, true, true);
	}

	/**
	 * Leaves ralberexUser null when the fragment has no arguments. The header setup that follows
	 * then fails, so arguments are required.
	 */
	private void getBundleData() {
		Bundle mBundle = new Bundle();
		mBundle = getArguments();
		if (mBundle != null) {
			ralberexUser = (RalberexUser) mBundle.getSerializable("ralberexUser");
		}
	}

	/**
	 * Opens the buddies list only when the user has at least one buddy and is not the viewer. The
	 * tapped child position goes under the key "Bundle" and the profile id under "buddyId".
	 */
	protected void navigateToBuddies(int childPosition) {
		if(ralberexUser.getBuddiesCount() > 0 && !ralberexUser.getId().equalsIgnoreCase(ralberexId)){
			BuddiesFragment buddiesFragment = new BuddiesFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Bundle", childPosition);
			bundle.putString("buddyId", ralberexUser.getId());
			buddiesFragment.setArguments(bundle);
			((BaseFragmentActivity) getActivity()).pushFragments(mActivity.getCurrentTab(),
					buddiesFragment, true, true);
		}
		
	}

	/**
	 * Clears the list and gives the empty list to the adapter before the request, so old entries
	 * don't show while loading. On reply the achievements group's loading flag is cleared (index 3
	 * for special profiles, 2 otherwise) and the list is scrolled to that group once data arrives.
	 */
	private void getAchievements(final String userId, final int position) {
		achievements.clear();
		adapter.setAchievements(achievements);
		mActivity.app.getUserServices().getAchievments(userId,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						try {
							if (ralberexUser.getSpecialProfile()
									.equalsIgnoreCase("yes")) {
								listItems.get(3).setProgressRequired(false);
							} else {
								listItems.get(2).setProgressRequired(false);
							}
							adapter.setRootData(listItems);

							// Code 100 carries the achievement list and 101 carries a message
							// string to show. Any other code goes to the shared error dialog.
							// Exceptions in the callback are caught and printed.
							if (errorCode == 100) {
								if (object != null) {
									achievements
											.addAll((ArrayList<Achievment>) object);
									adapter.setAchievements(achievements);
									if (ralberexUser.getSpecialProfile()
											.equalsIgnoreCase("yes")) {
										listView.setSelectedGroup(3);
									} else {
										listView.setSelectedGroup(2);
									}
								}
							} else if (errorCode == 101) {
								String message = (String) object;
								mActivity.showInfoAlert(message, 0,
										RalberexConstants.OK, null);
							} else {
								mActivity.showErrorDailog(errorCode, object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Fetches the shown user's daily pictures under a progress overlay. A 100 reply replaces the
	 * list. A 101 reply gives the adapter the existing list again. Other codes show the error
	 * dialog. The overlay is dismissed in the try block, so an exception before that point leaves
	 * it showing.
	 */
	private void getDialyPics() {
		showRalberexProgress(rootView);
		mActivity.app.getUserServices().getDailyPics(ralberexUser.getId(),
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						try {
							if (errorCode == 100) {
								if (object != null) {
									dailyPics = (ArrayList<DailyPic>) object;
									LogUtils.infoMsg("Daily pics list "
											+ dailyPics.size());
									adapter.setPics(dailyPics);
								}
							} else if (errorCode == 101) {
								adapter.setPics(dailyPics);
							} else {
								mActivity.showErrorDailog(errorCode, object);
							}
							dismissRalberexProgress(rootView);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Alarm list shared with the adapter. It is cleared and refilled in place so the adapter keeps
	 * the same reference, and onChildClickListener uses its size to find the "see all" row.
	 */
	private ArrayList<RalberexAlarm> ralberexAlarms;

	/**
	 * Requests the shown user's next alarms, passing the viewer's userId and empty strings for the
	 * other filters. On reply group 0's spinner is cleared, and with data the list is refilled and
	 * the view scrolled to group 0. A 101 reply empties the list.
	 */
	protected void getNextFiveAlarms() {
		mActivity.app.getAlarmServices().nextAlarms(ralberexUser.getId(), "next",
				userId, "", "", "", "", new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						try {
							listItems.get(0).setProgressRequired(false);
							adapter.setRootData(listItems);
							if (errorCode == 100) {
								ralberexAlarms.clear();
								ralberexAlarms
										.addAll((ArrayList<RalberexAlarm>) object);
								adapter.setDataList(ralberexAlarms, true);
								adapter.notifyDataSetChanged();
								if (ralberexUser.getSpecialProfile()
										.equalsIgnoreCase("yes")) {
									listView.setSelectedGroup(0);
								} else {
									listView.setSelectedGroup(0);
								}
							} else if (errorCode == 101) {
								ralberexAlarms.clear();
								adapter.setDataList(ralberexAlarms, true);
								adapter.notifyDataSetChanged();
							} else {
								mActivity.showErrorDailog(errorCode, object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Drops the target-fragment link before state is saved, so the saved state doesn't hold a
		// reference to the previous fragment.
		setTargetFragment(null, -1); // to remove previous fragment(TARGET)
	}

	/**
	 * Builds one group row per entry of a name array, taking the same index from the description
	 * and image arrays, so all three must have the same length. Own profile, special profile and
	 * regular profile each use their own set. Rebuilding resets every progress flag to false. If
	 * the special flag is null, the old rows are kept but still pushed to the adapter.
	 */
	private void prepareParentViewsData() {
		int[] images = null;
		if (ralberexUser != null) {
			isSPecialProfile = ralberexUser.getSpecialProfile();
			if (isSPecialProfile != null) {
				String[] name_options;
				String[] name_options_desc;
				if (ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
					name_options = getStringArray(R.array.ralberex_user_profile_name_options);
					name_options_desc = getStringArray(R.array.ralberex_user_profile_name_options_desc);
					images = RALBEREX_USER_PROFILE_IMAGES_DESCS;
				} else {
					if (isSPecialProfile.equalsIgnoreCase("yes")) {
						name_options = getStringArray(R.array.spl_other_profile_name_options);
						name_options_desc = getStringArray(R.array.spl_other_profile_name_options_desc);
						images = SPL_OTHER_PROFILE_IMAGES_DESCS;
					} else {
						name_options = getStringArray(R.array.other_profile_name_options);
						name_options_desc = getStringArray(R.array.other_profile_name_options_desc);
						images = OTHER_PROFILE_IMAGES_DESCS;
					}
				}
				listItems.clear();
				for (int i = 0; i < name_options.length; i++) {
					ListItem litem = new ListItem();
					litem.setName(name_options[i]);
					litem.setImage(images[i]);
					litem.setalarmType(name_options_desc[i]);
					litem.setProgressRequired(false);
					listItems.add(litem);
				}
			}
		}
		if (adapter != null) {
			adapter.setRootData(listItems);
		}
	}

	/**
	 * The real adapter is wrapped in WrapperExpandableListAdapter before being set on the sticky
	 * list. Group rows are prepared first so the first layout already has them.
	 */
	private void initObjects() {
		adapter = new OthersProfileExpandableAdapter(this,
				mActivity);
		prepareParentViewsData();
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
				adapter);
		listView.setAdapter(wrapperAdapter);
		userId = SharedPreferencesUtils
				.readString(mActivity, "userId", "");
	}

	/**
	 * Stamps the shared dailyPic with the current Unix time as a string and a fixed description,
	 * then uploads it for the viewer. On success it shows the server message and reloads the
	 * picture list. The overlay is dismissed before the reply is handled.
	 */
	public void sharePic() {
		showRalberexProgress(rootView);
		long createdTime = RalberexAlarmUtils
				.getCurrentTimeinUnixTimeStamp();

		dailyPic.setCreatedDate(String.valueOf(createdTime));

		LogUtils.infoMsg("Plus Icon ccked");

		dailyPic.setDescription("Hello All ");

		mActivity.app.getUserServices().shareDailyPic(userId, dailyPic,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						dismissRalberexProgress(rootView);
						try {
							if (errorCode == 100) {
								String message = (String) object;
								mActivity.showInfoAlert(message, 0,
										RalberexConstants.OK, null);
								getDialyPics();
							} else if (errorCode == 101) {
								String message = (String) object;
								mActivity.showInfoAlert(message, 0,
										RalberexConstants.OK, null);
							} else {
								mActivity.showErrorDailog(errorCode, object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Picture object filled by sharePic. Fields set elsewhere stay on it between uploads, since
	 * the same instance is reused.
	 */
	protected DailyPic dailyPic = new DailyPic();

	/**
	 * Gives the adapter the argument user at once so groups can draw, then asks the server for the
	 * full profile by viewer id and profile id. On a 100 reply the server copy replaces
	 * ralberexUser and the group rows, title, adapter and header are rebuilt from it. Without a
	 * user nothing is requested.
	 */
	private void getProfileData() {
		if (ralberexUser != null) {
			adapter.setUser(ralberexUser);
			showRalberexProgress(rootView);
			mActivity.app.getUserServices().getProfileData(userId,
					ralberexUser.getId(), new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
							try {
								dismissRalberexProgress(rootView);
								if (errorCode == 100) {
									if (object != null) {
										ralberexUser = (RalberexUser) object;
										prepareParentViewsData();
										mTitleText.setText(ralberexUser.getName());
										adapter.setUser(ralberexUser);
										updateHeaderDetails(ralberexUser);
									}
								} else if (errorCode == 101) {
									String message = (String) object;
									mActivity.showInfoAlert(message, 0,
											RalberexConstants.OK, null);
								} else {
									mActivity.showErrorDailog(errorCode, object);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	private ImageView chatBuddy = null;
	private TextView chatBuddyText;
	private LinearLayout mSpecialInfoOptionLayout;
	private ScrollView mSpecialInfoOptionScrollLayout;
	private TextView mSpecialInfoOptions;
	private TextView mSpecialInfotext;
	private LinearLayout chatBuddyLayout = null;
	
	/**
	 * Fills the header from a loaded user. The game-mode, special-profile and location branches
	 * read the field ralberexUser, while coins, level, avatar and mutual-buddy count come from the
	 * argument. Callers pass the same object. A null argument resets the texts to zero
	 * placeholders. The name comes from the "otherusername" preference, lowercased, not from the
	 * user object.
	 */
	protected void updateHeaderDetails(final RalberexUser user) {
		String mUserName = SharedPreferencesUtils.readString(mActivity,
				"otherusername", "");

		if (user != null) {
			if (ralberexUser != null) {
				String gameMode = ralberexUser.getGameMode();
				mProfileImage.setGameMode(gameMode);
				mProfileImage.setSpecialProfil(ralberexUser.getSpecialProfile());
				// Level and coin labels show only when game mode is "on". The game mode string
				// must be non-null.
				if (gameMode.equalsIgnoreCase("on")) {
					level.setVisibility(View.VISIBLE);
					tictacs.setVisibility(View.VISIBLE);
				} else {
					level.setVisibility(View.GONE);
					tictacs.setVisibility(View.GONE);
				}
			}
			buddyImage.setVisibility(View.VISIBLE);
			double nextLevelTickTocks = user.getNextLevelTictacs();
			double userTickTocks = user.getTictacs();
			double previousLevelTickTocks = user.getCurrentLevelTictacs();
			int levelNumber = user.getLevelNumber();
			double angle;
			// Ring sweep for level progress, out of 360 degrees. At level 1 with coins not above
			// the current level's base, it is coins over next-level coins, for example 30 of 100
			// gives 108 degrees. Otherwise progress is measured within the level: base 100, next
			// 200, coins 150 gives (50 / 100) * 360 = 180.
			if (userTickTocks <= previousLevelTickTocks && levelNumber == 1) {
				angle = (userTickTocks / nextLevelTickTocks) * 360;
			} else {
				angle = ((userTickTocks - previousLevelTickTocks) / (nextLevelTickTocks - previousLevelTickTocks)) * 360;
			}
			mProfileImage.setVisibility(View.VISIBLE);
			mProfileImage.setImageUrl(user.getImagePath(),
					mActivity.app.getImageLoader());
			// Special profiles with game mode off get a full 360-degree ring drawn in its off
			// style in place of the progress sweep.
			if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")
					&& ralberexUser.getGameMode().equalsIgnoreCase("off")) {
				mProfileImage.setSweepAngleOff(360);
			} else {
				mProfileImage.setSweepAngle((float) angle);
			}
			// The level name is split on whitespace and the second word is shown, so "Level 5"
			// displays as the level label plus "5". The name needs at least two words.
			String levelString[] = user.getLevelName().split("\\s");
			level.setText(mActivity.getString(R.string.level_text) + " "
					+ levelString[1]);
			tictacs.setText(mActivity.getString(R.string.chip,
					String.valueOf(user.getTictacs())));
			buddyLayout.setOnClickListener(buddyClickListener);
			String mCity = user.getCity();
			String mCountry = user.getCountry();
			mName.setText(mUserName.toLowerCase());
			if (user.getSpecialProfile().equalsIgnoreCase("yes")) {
				mSpecialInfoOptionLayout.setVisibility(View.VISIBLE);
				chatBuddyLayout.setVisibility(View.VISIBLE);
				chatBuddy.setVisibility(View.VISIBLE);
				chatBuddy.setImageResource(R.drawable.comment);
				chatBuddyText.setText(getString(R.string.review_other_profile_fragment));
			} else {
				chatBuddyLayout.setVisibility(View.INVISIBLE);
				mSpecialInfoOptionLayout.setVisibility(View.GONE);
			}
			String specialInfo = "";
			if (user != null
					&& user.getSpecialProfileInfo().trim().length() > 0) {
				specialInfo = user.getSpecialProfileInfo();
			}
			mSpecialInfotext.setText(specialInfo);
			navigateToUrl(mSpecialInfotext);

			// For another user, location reads "CATEGORY, COUNTRY" when a special profile has a
			// category, otherwise "CITY, COUNTRY". On the viewer's own profile only the city is
			// shown. All parts are uppercased and must be non-null.
			if (!user.getId().equalsIgnoreCase(ralberexId)) {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						location.setText(ralberexUser.getCategory()
								.toUpperCase()
								+ ", "
								+ mCountry.toUpperCase());
					} else {
						location.setText(mCity.toUpperCase() + ", "
								+ mCountry.toUpperCase());
					}
				} else {
					location.setText(mCity.toUpperCase() + ", "
							+ mCountry.toUpperCase());
				}

			} else {
				location.setText(mCity.toUpperCase());
			}

			// When both city and country are empty, the text set above is replaced: a special
			// profile with a category shows its category, and anything else shows blank.
			if (mCity.length() == 0 && mCountry.length() == 0) {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						location.setText(ralberexUser.getCategory()
								.toUpperCase()
								+ ", "
								+ mCountry.toUpperCase());
					} else {
						location.setText("");
					}
				} else {
					location.setText("");
				}

			}

			// The plural string is used only for counts above one; zero and one both use the
			// singular string.
			if (user.getMutualBuddiesCount() > 1) {
				mutualBuddies.setText(mActivity.getString(
						R.string.mutal_buddies_count,
						user.getMutualBuddiesCount()));
			} else {
				mutualBuddies.setText(mActivity.getString(
						R.string.one_mutal_buddies_count,
						user.getMutualBuddiesCount()));
			}

			setBuddyStatus(user);
			// Opens the mutual-buddies view (tab value 2), passing the viewer's id as "buddyId"
			// and the profile id as "otherBbuddyId". Does nothing on the viewer's own profile.
			mutualBuddiesLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
						BuddiesFragment buddiesFragment = new BuddiesFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("Bundle", 2);
						bundle.putString("buddyId", userId);
						bundle.putString("otherBbuddyId", ralberexUser.getId());
						buddiesFragment.setArguments(bundle);
						((BaseFragmentActivity) getActivity()).pushFragments(mActivity.getCurrentTab(),
								buddiesFragment, true, true);
					}
				}
			});

			// Padding follows game mode. With game mode on the standard picture padding is used,
			// with it off the special picture padding, each in a software-button and a normal
			// variant.
			if (ralberexUser.getGameMode().equalsIgnoreCase("on")) {
				if (mActivity.hasImmersive(getActivity())) {
					setPaddingToViews(
							(int) resources
									.getDimension(R.dimen.view_padding_software),
							(int) resources
									.getDimension(R.dimen.other_profile_pic_padding_software));
				} else {
					setPaddingToViews(
							(int) resources.getDimension(R.dimen.view_padding),
							(int) resources
									.getDimension(R.dimen.other_profile_pic_padding));
				}
			} else {
				if (mActivity.hasImmersive(getActivity())) {
					setPaddingToViews(
							(int) resources
									.getDimension(R.dimen.view_padding_software),
							(int) resources
									.getDimension(R.dimen.other_profile_pic_padding_special));
				} else {
					setPaddingToViews(
							(int) resources.getDimension(R.dimen.view_padding),
							(int) resources
									.getDimension(R.dimen.other_profile_pic_padding_special_normal));
				}
			}

		} else {
			mName.setText("");
			location.setText("");
			level.setText(mActivity.getString(R.string.level));
			tictacs.setText(mActivity.getString(R.string.chip, "0"));
			mutualBuddies.setText(mActivity.getString(
					R.string.mutal_buddies_count, "0"));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Makes the groups an accordion. Tapping the open group closes it. Tapping another closes the
	 * previously opened one first, for example with group 1 open, tapping 3 collapses 1, expands
	 * and scrolls to 3, and stores 3. Returning true stops the list's own toggle from running as
	 * well.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (listView.isGroupExpanded(groupPosition)) {
			previousGroup = -1;
			listView.collapseGroup(groupPosition);
		} else {
			if (previousGroup != -1) {
				listView.collapseGroup(previousGroup);
				previousGroup = -1;
			}
			previousGroup = groupPosition;
			listView.expandGroup(groupPosition);
			listView.setSelectedGroup(groupPosition);
		}
		return true;
	}

	/**
	 * Not registered with the list; initListeners installs onChildClickListener for child taps.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return true;
	}

	/**
	 * Sends a buddy invite from the viewer to buddyId under a progress overlay. On a 100 reply the
	 * returned string becomes the user's new buddy status, the chat service is told via addBuddy,
	 * analytics events are recorded, and the target fragment gets the updated user. The local
	 * userId hides the field of the same name.
	 */
	private void inviteBuddy(final String buddyId) {
		String userId = SharedPreferencesUtils.readString(mActivity, "userId",
				"");
		showRalberexProgress(rootView);
		mActivity.app.getUserServices().inviteBuddy(userId, "buddy", buddyId,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						String message = (String) object;
						if (errorCode == 100) {
							mActivity.app.getChatServices().addBuddy(userId, "");
							setBuddyStatus(message, ralberexUser);
							Liquid.getInstance().track("Invited_In_Profile");
							notifyProfileSearchFragment();
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("BuddyID", buddyId);
							data.put("BuddyName", ralberexUser.getName());
							mActivity.createCustomEvents(data, "Add_Buddy");
						} else if (errorCode == 101) {
							mActivity.showInfoAlert(message, 0,
									RalberexConstants.OK, null);
						} else {
							mActivity.showErrorDailog(errorCode, object);
						}
						dismissRalberexProgress(rootView);
					}
				});
	}

	/**
	 * Hands the updated user straight to the target fragment's onActivityResult with request code
	 * 0 and result -1, the value of Activity.RESULT_OK. Nothing is sent when there is no target,
	 * and any exception is caught and printed.
	 */
	public void notifyProfileSearchFragment() {
		try {
			Fragment targetFragment = getTargetFragment();
			Intent intent = null;
			if (targetFragment != null) {
				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ralberexUser",
						ralberexUser);
				intent.putExtras(bundle);
				targetFragment.onActivityResult(0, -1, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation first. Only after the user confirms and the cancel request completes
	 * does the status go back to "no" and the target fragment hear of it.
	 */
	private void cancelBuddyRequest(final String buddyId) {
		mActivity.showInfoAlert(mActivity.getString(R.string.cancel_request), 1, OK,
				new IAlertCallBack() {

					@Override
					public void callback(boolean condition) {
						if (condition) {
							mActivity.handleBuddyRequest(buddyId, "cancel", new IAlertCallBack() {
								
								@Override
								public void callback(boolean condition) {
									setBuddyStatus("no", ralberexUser);
									Liquid.getInstance().track("Invite_Canceled_In_Profile");
									notifyProfileSearchFragment();
								}
							});
						}
					}

				});
	}
	/**
	 * Result of the accept quick action: the popup is closed, then a positive choice approves the
	 * request and sets status "yes", and a negative one rejects it and sets status "no". Both
	 * paths notify the target fragment and record an analytics event.
	 */
	private IAlertCallBack acceptCallBack = new IAlertCallBack() {
		
		@Override
		public void callback(boolean condition) {
			quickActionAccept.cancel();
			if (condition) {
				mActivity.handleBuddyRequest(ralberexUser.getId(), "approve", new IAlertCallBack() {
					
					@Override
					public void callback(boolean condition) {
						notifyTargetFragment(51, null);
						setBuddyStatus("yes", ralberexUser);
						Liquid.getInstance().track("Accepted_In_Profile");
						notifyProfileSearchFragment();
					}
				});
			} else {
				notifyTargetFragment(51, null);
				mActivity.handleBuddyRequest(ralberexUser.getId(), "reject", new IAlertCallBack() {
					
					@Override
					public void callback(boolean condition) {
						notifyTargetFragment(51, null);
						setBuddyStatus("no", ralberexUser);
						Liquid.getInstance().track("Rejected_In_Profile");
						notifyProfileSearchFragment();
						
					}
				});
			}
		}
	};
	/**
	 * Runs after the remove-buddy quick action has finished. It sets status "no" and passes the
	 * user back to the target fragment.
	 */
	private IAlertCallBack alertCallBack = new IAlertCallBack() {
		
		@Override
		public void callback(boolean condition) {
			LogUtils.infoMsg("callback for unbuddy");
			setBuddyStatus("no", ralberexUser);
			Liquid.getInstance().track("Removed_In_Profile");
			notifyProfileSearchFragment();
		}
	};
	/**
	 * On each expand the group rows are rebuilt, which clears every spinner, and then only the
	 * expanded group is flagged as loading and its fetch started. The buddies group (2 for
	 * special, 1 for regular) fetches nothing, so it gets no spinner. On the viewer's own profile,
	 * group 0 loads alarms, 1 loads reviews and ads, and 2 only redraws.
	 */
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			dismissRalberexProgress(rootView);
			prepareParentViewsData();
			if (ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
				if (groupPosition == 0) {
					listItems.get(groupPosition).setProgressRequired(true);
					adapter.setRootData(listItems);
					getNextFiveAlarms();
				} else if (groupPosition == 2) {
					listItems.get(groupPosition).setProgressRequired(false);
					adapter.setRootData(listItems);
				} else if (groupPosition == 1) {
					listItems.get(groupPosition).setProgressRequired(true);
					adapter.setRootData(listItems);
					reviews.clear();
					adapter.setReviews(reviews, false);
					getReviews();
					mActivity.getAds("reviews");
					mActivity.showActivity("reviews");
				}
			} else {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (groupPosition != 2) {
						listItems.get(groupPosition).setProgressRequired(true);
						adapter.setRootData(listItems);
					}
				} else {
					if (groupPosition != 1) {
						listItems.get(groupPosition).setProgressRequired(true);
						adapter.setRootData(listItems);
					}
				}
				// Both halves of this test come down to group 0, so alarms load for group 0
				// whatever the profile type.
				if ((ralberexUser.getSpecialProfile().equalsIgnoreCase("yes") && groupPosition == 0)
						|| (groupPosition == 0 && !ralberexUser.getSpecialProfile()
								.equalsIgnoreCase("yes"))) {
					getNextFiveAlarms();
				}
				// Group numbers differ by profile type: special profiles have reviews at 1 and
				// achievements at 3, while regular ones have buddies at 1 and achievements at 2.
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (groupPosition == 1) {
						reviews.clear();
						adapter.setReviews(reviews, false);
						getReviews();
					} else if (groupPosition == 3) {
						getAchievements(ralberexUser.getId(), groupPosition);
					}
				} else {
					if (groupPosition == 2) {
						getAchievements(ralberexUser.getId(), groupPosition);
					}
				}
			}

		}
	};
	/**
	 * Routes child taps by group and the user's privacy settings. For alarms and reviews, only the
	 * row just past the last loaded item opens the full list. For achievements only the last child
	 * does. For buddies the tap position goes to navigateToBuddies. Returning false lets the list
	 * handle the click too.
	 */
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Alarms can be opened only when the user shares them with "anybody", or with
			// "buddies" and the viewer is a buddy. For example, with 3 loaded alarms a tap on
			// child 3 opens the full screen.
			if (((ralberexUser.getSpecialProfile().equalsIgnoreCase("yes") && groupPosition == 0) || groupPosition == 0)
					&& (ralberexUser.getMyAlarms().equalsIgnoreCase("anybody") || (ralberexUser
							.getMyAlarms().equalsIgnoreCase("buddies") && ralberexUser
							.getIsBuddy().equalsIgnoreCase("yes")))) {
				if (ralberexAlarms != null && ralberexAlarms.size() >= 0
						&& childPosition == ralberexAlarms.size()) {
					NextCuckuusFragment nextCuckuusFragment = new NextCuckuusFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ralberexUser",
							ralberexUser);
					bundle.putString("type", "otherprofile");
					nextCuckuusFragment.setArguments(bundle);
					( (BaseFragmentActivity) getActivity() ).pushFragments(
							mActivity.getCurrentTab(), nextCuckuusFragment,
							true, true);
				}

			}
			// Group numbers here follow the layouts built in prepareParentViewsData: the viewer's
			// own profile and special profiles put buddies at 2 and reviews at 1, and regular
			// profiles put buddies at 1 and achievements at 2.
			if (ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
				if (groupPosition == 2
						&& (ralberexUser.getBuddies().equalsIgnoreCase("anybody") || (ralberexUser
								.getBuddies().equalsIgnoreCase("buddies") && ralberexUser
								.getIsBuddy().equalsIgnoreCase("yes")))) {
					navigateToBuddies(childPosition);
				} else if (groupPosition == 1
						&& ralberexUser.getReviews().equalsIgnoreCase("allow")) {
					if (childPosition == reviews.size()) {
						ReviewsFragment reviewsFragment = new ReviewsFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("ralberexUser",
								ralberexUser);
						bundle.putString("type", "otherprofile");
						reviewsFragment.setArguments(bundle);
						((BaseFragmentActivity) getActivity()).pushFragments(
								mActivity.getCurrentTab(), reviewsFragment,
								true, true);
					}

				}
			} else {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (groupPosition == 2
							&& (ralberexUser.getBuddies().equalsIgnoreCase(
									"anybody") || (ralberexUser.getBuddies()
									.equalsIgnoreCase("buddies") && ralberexUser
									.getIsBuddy().equalsIgnoreCase("yes")))) {
						navigateToBuddies(childPosition);
					} else if (groupPosition == 1
							&& ralberexUser.getReviews()
									.equalsIgnoreCase("allow")) {
						if (childPosition == reviews.size()) {
							ReviewsFragment reviewsFragment = new ReviewsFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("ralberexUser",
									ralberexUser);
							bundle.putString("type", "otherprofile");
							reviewsFragment.setArguments(bundle);
							((BaseFragmentActivity) getActivity()).pushFragments(
									mActivity.getCurrentTab(), reviewsFragment,
									true, true);
						}

					} else if (groupPosition == 3) {
						if (childPosition == (adapter
								.getChildrenCount(groupPosition) - 1)) {
							navigateToAchievements();
						}
					}
				} else {
					if (groupPosition == 1
							&& (ralberexUser.getBuddies().equalsIgnoreCase(
									"anybody") || (ralberexUser.getBuddies()
									.equalsIgnoreCase("buddies") && ralberexUser
									.getIsBuddy().equalsIgnoreCase("yes")))) {
						navigateToBuddies(childPosition);
					} else if (groupPosition == 2) {
						if (childPosition == (adapter
								.getChildrenCount(groupPosition) - 1)) {
							navigateToAchievements();
						}
					}
				}
			}
			return false;
		}
	};
	ArrayList<Achievment> achievements = new ArrayList<Achievment>();
	String isSPecialProfile = null;

	/**
	 * Header "review" button. It opens the full reviews screen for this user no matter which group
	 * is open.
	 */
	protected View.OnClickListener reviewNavigationClickLister = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReviewsFragment reviewsFragment = new ReviewsFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ralberexUser", ralberexUser);
			bundle.putString("type", "otherprofile");
			reviewsFragment.setArguments(bundle);
			mActivity.pushFragments(
					mActivity.getCurrentTab(), reviewsFragment, true,
					true);
		}
	};
	/**
	 * Ignores taps on the viewer's own profile, and while the progress overlay is missing or
	 * showing, so a second buddy request can't start during one in flight. Otherwise acts on the
	 * status: yes opens remove, no sends an invite, sent asks to cancel, and received opens
	 * accept/reject. Switching on a String needs a non-null status.
	 */
	public View.OnClickListener buddyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ralberexUser == null
					|| ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
				return;
			}

			if (mRalberexProgress == null || mRalberexProgress.isShown()) {
				return;
			}
			switch (ralberexUser.getIsBuddy()) {
			case "yes":
				quickActionRegister.show();
				break;

			case "no":
				mActivity.showActivity("addProfile");
				inviteBuddy(ralberexUser.getId());
				break;

			case "sent":
				cancelBuddyRequest(ralberexUser.getId());
				break;
			case "received":
				quickActionAccept.show();
				break;
			default:
				break;
			}
		}

	};
	ArrayList<Review> reviews = new ArrayList<Review>();

	View.OnClickListener sendOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickSend();
		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FlurryAgent.endTimedEvent("Other_User_Profile");
	}
	
	/**
	 * Cuts drawable callbacks and removes child views so the cached root tree can be freed, then
	 * requests a garbage collection.
	 */
	@Override
	public void onDestroy() {
		unbindDrawables(rootView);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Walks the tree recursively, clearing each background's callback so drawables no longer point
	 * at their views, and empties each group after visiting its children. Exceptions are caught
	 * and printed.
	 */
	static void unbindDrawables(View view) {
		try {
			if (view != null && view.getBackground() != null) {
				view.getBackground().setCallback(null);
				view = null;
			}
			if (view != null && view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Toggles the special-info scroll area. When opening it while the header is the first visible
	 * row, the list scrolls to position 1 so the content below comes into view.
	 */
	protected View.OnClickListener specialInfoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mSpecialInfoOptionScrollLayout.getVisibility() == View.VISIBLE){
				mSpecialInfoOptionScrollLayout.setVisibility(View.GONE);
			}else{
				mSpecialInfoOptionScrollLayout.setVisibility(View.VISIBLE);
				if(listView.getFirstVisiblePosition() < 1){
					listView.smoothScrollToPosition(1);
				}
			}
		}
	};

	/**
	 * Sends the trimmed comment as a review from the viewer on this user. Blank input sends
	 * nothing. On success the box is cleared and reviews are reloaded. The local name reviews
	 * hides the review list field.
	 */
	private void onClickSend() {
		String reviews = mComment.getText().toString().trim();
		if (reviews != null && reviews.length() > 0) {
			showRalberexProgress(rootView);
			mActivity.app.getUserServices().addReview(userId,
					ralberexUser.getId(), mComment.getText().toString().trim(),
					new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
							dismissRalberexProgress(rootView);
							try {
								if (errorCode == 100) {
									mComment.setText("");
									getReviews();
								} else if (errorCode == 101) {
									String message = (String) object;
									mActivity.showInfoAlert(message, 0,
											RalberexConstants.OK, null);
								} else {
									mActivity.dismissProgressDialog();
									mActivity.showErrorDailog(errorCode, object);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Loads the user's reviews and clears the spinner on group 1. On a 100 reply the field is
	 * replaced by the returned list, not refilled, so the adapter gets a new reference. A 101
	 * reply empties the list.
	 */
	private void getReviews() {
		mActivity.app.getUserServices().getReviews(ralberexUser.getId(), "", "",
				String.valueOf(4), new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						listItems.get(1).setProgressRequired(false);
						adapter.setRootData(listItems);
						try {
							if (errorCode == 100) {
								reviews.clear();
								reviews = (ArrayList<Review>) object;
								adapter.setReviews(reviews);
								adapter.notifyDataSetChanged();
							} else if (errorCode == 101) {
								reviews.clear();
								adapter.setReviews(reviews, true);
							} else {
								mActivity.showErrorDailog(errorCode, object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Removes the review locally so the list updates at once, then reloads from the server to
	 * match its state.
	 */
	public void deleteReview(Review review) {
		reviews.remove(review);
		adapter.notifyDataSetChanged();
		getReviews();
	}

}

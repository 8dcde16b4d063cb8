/*
 * Builds the rows of an expandable list of alarm categories. Each group row shows a category
 * banner. Each child row shows one alarm from that category, plus either a placeholder row for an
 * empty category or a trailing "view all" row. Alarm rows are bound into recycled ViewHolders,
 * which also receive touch, long-press, delete and toggle listeners. Status changes go through
 * changeStatusOfAlarm, which calls the alarm service and then, by result code, updates the local
 * database, cancels the system alarm, logs analytics and reloads the alarm via
 * refreshAlarmDetails. Joining first runs checkRalberexStatus to look for accepted alarms at the
 * same time, and isFromPresence and selectedRalberex carry that clash state across the
 * asynchronous callbacks.
 */
package com.ralberex.app.alarm.search;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.app.profile.ProfileFragment;
import com.ralberex.app.profile.ProfileSettingsFragment;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AlarmCategories;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;
import com.ralberex.utils.UtilsMethods;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the constant interfaces so their values can be used here without qualification.
 */
public class CategoriesExpandableAdapter extends BaseExpandableListAdapter
		implements RalberexConstants, DatabaseConstants, CloudConstants {

	/**
	 * Host activity that supplies the image loader, database adapter, dialogs, navigation and text
	 * helpers used throughout the adapter.
	 */
	private BaseFragmentActivity mHomeActivity = null;
	private LayoutInflater mLayutInflater = null;
	private RalberexUser mUserProfile = null;
	private ExploreAlarmsFragment exploreAlarmsFragment = null;
	/**
	 * Filled by setDefaultDailyPics with a single row of six slots.
	 */
	private int[][] mDailyPicPagerMatrix = null;
	/**
	 * Resolved from the childViewColor theme attribute in the constructor; the surprise branch of
	 * setCukcuuData resolves its own local colour instead.
	 */
	private int color = 0;
	private int previousGroup = -1;
	private ProfileFragment.IAlarmStatusCallback callback = null;
	private boolean isAfterResponce = false, isFailedApi = false;

	/**
	 * Rebuilt in checkRalberexStatus from each accepted local alarm that shares the requested
	 * alarm's next date, with its members loaded from AlarmUser.
	 */
	private RalberexAlarm presenceCheckuu;

	/**
	 * Set to true by replaceCallBack when the user chooses to replace a clashing alarm;
	 * deleteAlarmRecordInDB and inActiveRalberex clear it and then activate selectedRalberex.
	 */
	protected boolean isFromPresence = false;
	/**
	 * Alarm the user tried to switch on when the clash prompt was shown; it is activated once the
	 * clashing alarm has been released.
	 */
	private RalberexAlarm selectedRalberex;
	/**
	 * Overwritten by getChildView with the alarm being bound and by refreshAlarmDetails with the
	 * freshly read row, so it holds whichever was set last rather than a per-row value.
	 */
	protected RalberexAlarm ralberexAlarm = null;
	private RelativeLayout rootView = null;
	private RalberexApplication ralberexApplication = null;

	/**
	 * Fixed "any" values passed as the time and availability arguments of every join and leave
	 * analytics event.
	 */
	private String time = "any";
	private String availability = "any";
	private final Resources resources;
	/**
	 * Current user's id, read once from shared preferences in the constructor with an empty
	 * default; used to find the user in member lists and to decide ownership.
	 */
	private final String userId;

	/**
	 * Passed to ralberexPresenceQuickACtion. isFromPresence is left true only when isReplace is
	 * true; on a refusal the list is redrawn and the flag is cleared again.
	 */
	protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback() {

		@Override
		public void onReplace(boolean isReplace) {
			isFromPresence = true;
			if (!isReplace) {
				notifyDataSetChanged();
				isFromPresence = false;
			}
		}
	};
	/**
	 * Same fragment as exploreAlarmsFragment, held through its BaseHomeFragment type for progress
	 * display and profile navigation.
	 */
	private BaseHomeFragment targetFragment;
	/**
	 * Backing list of categories, held by reference, so changes the caller makes appear after the
	 * next notifyDataSetChanged.
	 */
	private final ArrayList<AlarmCategories> mArrayListCategories;
	private int mGroupHeight = 0;
	private ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener;

	/**
	 * homeActivity must be a live activity: the inflater, theme colour, resources, application
	 * object and stored user id are all read from it here.
	 */
	public CategoriesExpandableAdapter(ExploreAlarmsFragment context,
			BaseFragmentActivity homeActivity, ProfileFragment.IAlarmStatusCallback callback,
			ProfileSettingsFragment.IrankBuddyClickListener irankBuddyClickListener,
			ArrayList<AlarmCategories> arrayListCategories) {

		mHomeActivity = homeActivity;
		exploreAlarmsFragment = context;
		this.callback = callback;
		rankBuddyClickListener = irankBuddyClickListener;
		mLayutInflater = (LayoutInflater) homeActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userId = SharedPreferencesUtils.readString(mHomeActivity,
				"userId", "");
		setDefaultDailyPics();
		TypedValue typedValue = new TypedValue();
		Resources.Theme mTheme = homeActivity.getTheme();
		// With resolveRefs set to true, references are followed, so typedValue.data holds the
		// final colour value.
		mTheme.resolveAttribute(R.attr.childViewColor, typedValue, true);
		color = typedValue.data;
		resources = mHomeActivity.getResources();
		targetFragment = context;
		exploreAlarmsFragment = context;
		ralberexApplication = (RalberexApplication) homeActivity.getApplicationContext();
		mArrayListCategories = arrayListCategories;
		int screenWidth = homeActivity.getResources().getDisplayMetrics().widthPixels;
		mGroupHeight = UtilsMethods.getAdFragHeight(mHomeActivity);


	}

	/**
	 * Stores the profile and redraws every row.
	 */
	public void setUser(RalberexUser user) {
		this.mUserProfile = user;
		notifyDataSetChanged();
	}

	// First slot is -1, the remaining slots are numbered from 0
	public void setDefaultDailyPics() {

		mDailyPicPagerMatrix = new int[1][6];
		int index = 0;
		// Example result: index advances only on slots 1 to 5, giving [-1, 0, 1, 2, 3, 4].
		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				mDailyPicPagerMatrix[0][i] = -1;
			} else {
				mDailyPicPagerMatrix[0][i] = index++;
			}
		}
	}

	@Override
	public int getGroupCount() {
		return mArrayListCategories.size();
	}

	/**
	 * An empty category still yields one child, the placeholder built in getChildView. More than
	 * three alarms adds one trailing "view all" row: 5 alarms give 6 children, and child 5 is the
	 * one whose position is not below the list size. One to three alarms add no extra row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<RalberexAlarm> alarms = mArrayListCategories.get(groupPosition).getAlarms();
		if (alarms.size() == 0) {
			return 1;
		}
		else if (alarms.size() > 3) {
			return alarms.size() + 1;
		} else{
			return alarms.size();
		}

	}

	/**
	 * Rows are bound by position directly from mArrayListCategories, so no item object or id is
	 * supplied to the list.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Requests the image through the application's Volley ImageLoader. Volley can call onResponse
	 * first with a null bitmap while a network fetch is pending, so only non-null bitmaps are
	 * applied. Failures leave the current image in place.
	 */
	private void setImage(final ImageView image, final String path) {
		mHomeActivity.app.getImageLoader().get(path,
				new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {


					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
										   boolean isImmediate) {
						if (response.getBitmap() != null) {
							image.setImageBitmap(response.getBitmap());
						}
					}
				});
	}

	/**
	 * convertView is reused only when it carries a ViewHolderHeader tag; otherwise a fresh group
	 * row is inflated.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderHeader header;
		if (convertView == null) {
			header = new ViewHolderHeader();
			convertView = getConvertView(header);
		} else {
			header = (ViewHolderHeader) convertView.getTag();
			if (header == null) {
				header = new ViewHolderHeader();
				convertView = getConvertView(header);
			}
		}
		AlarmCategories alarmCategories = mArrayListCategories.get(groupPosition);
		// The image view is not cleared first, so a recycled header keeps its old bitmap until the
		// new one arrives.
		setImage(header.imageViewBg, alarmCategories.getImagePath());

		// Shows the spinner while the category reports that loading is still in progress.
		if(alarmCategories.isProgressRequired())
			header.progressBar.setVisibility(View.VISIBLE);
		else
			header.progressBar.setVisibility(View.GONE);

		header.titleName.setText(alarmCategories.getTitle());
		header.subTitleName.setText(alarmCategories.getDescription());
		return convertView;
	}

	/**
	 * Builds a new group row and fills the holder. The row height comes from one of two
	 * dimensions, chosen by hasImmersive. The params are of the AbsListView type because the row
	 * sits directly in the list.
	 */
	private View getConvertView(ViewHolderHeader header) {
		View convertView;
		convertView =  mLayutInflater.inflate(
				R.layout.categories_group_item, null);
		if (mHomeActivity.hasImmersive(mHomeActivity)) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) mHomeActivity.getResources().getDimension(
							R.dimen.view_height_pager_software_new));
			convertView.setLayoutParams(layoutParams);
		} else {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) mHomeActivity.getResources().getDimension(
							R.dimen.view_height_pager_new));
			convertView.setLayoutParams(layoutParams);
		}
		header.imageViewBg = (ImageView) convertView
				.findViewById(R.id.imageview_category_bg);
		header.titleName = (TextView) convertView
				.findViewById(R.id.textview_title);
		header.subTitleName = (TextView) convertView
				.findViewById(R.id.textview_subtitle);
		header.progressBar = (ProgressBar) convertView
				.findViewById(R.id.progress);
		// MULTIPLY mode scales the drawable's own colours by blue_color instead of painting over
		// them.
		header.progressBar.getIndeterminateDrawable().setColorFilter(mHomeActivity.getResources().getColor(R.color.blue_color), PorterDuff.Mode.MULTIPLY);

		convertView.setTag(header);
		return convertView;
	}

	/**
	 * Picks one of three row kinds: the placeholder for an empty category, the "view all" row for
	 * any position past the last alarm, or an alarm row. The first two are inflated fresh each
	 * time and carry no ViewHolder tag. A recycled view of either kind therefore fails the
	 * instanceof check below, and a new alarm row is inflated.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, final View convertView,
			final ViewGroup parent) {
		View child = convertView;
		ViewHolder holder;
		if (mArrayListCategories.get(groupPosition).getAlarms().size() == 0) {
			child = getEmptyView(mHomeActivity.getString(R.string.no_ralberex_found));
			return child;
		}
		// Reached only with more than three alarms, since getChildrenCount adds the extra row only
		// then.
		if (mArrayListCategories.get(groupPosition).getAlarms().size() <= childPosition) {
			RelativeLayout listAllView = (RelativeLayout) mLayutInflater.inflate(
					R.layout.custom_list_view_all, null);

			// Returned without a tag, so it can never be taken as an alarm row when recycled.
			return listAllView;
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				child = getConvertView(holder);
			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();
					child = getConvertView(holder);
				}
				if (holder == null) {
					holder = new ViewHolder();
				}
			}
			// Fixes the row height to the same dimension the group rows use, with a matching
			// minimum height.
			if (mHomeActivity.hasImmersive(mHomeActivity)) {
				android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) mHomeActivity
								.getResources()
								.getDimension(
										R.dimen.view_height_pager_software_new));
				child.setLayoutParams(layoutParams);
				child.setMinimumHeight((int) mHomeActivity.getResources()
						.getDimension(
								R.dimen.view_height_pager_software_new));
			} else {
				android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) mHomeActivity
								.getResources()
								.getDimension(
										R.dimen.view_height_pager_new));
				child.setLayoutParams(layoutParams);
				child.setMinimumHeight((int) mHomeActivity.getResources()
						.getDimension(R.dimen.view_height_pager_new));
			}
			// The listeners inside setCukcuuData use its parameter of the same name, not this
			// field.
			ralberexAlarm = mArrayListCategories.get(groupPosition).getAlarms().get(childPosition);

			setCukcuuData(childPosition, ralberexAlarm, holder, mArrayListCategories.get(groupPosition).getAlarms());

		}
		return child;

	}

	/**
	 * Returns 3 when the current user appears in the member list as creator with any status other
	 * than "deleted", and 2 otherwise, including for a null alarm or list. Callers treat 3 as
	 * ownership: it enables the right swipe to the delete pane and the long-press delete prompt.
	 * Example: a member with isCreator "YES", the same id in a different case, and status
	 * "accepted" gives 3.
	 */
	private int getVisibleCount(RalberexAlarm alarm) {
		int visbletIndex = 2;
		if (alarm != null) {
			ArrayList<RalberexUser> users = alarm.getGroupUsersList();
			if (users != null) {
				for (int i = 0; i < users.size(); i++) {
					RalberexUser ralberexUser = users.get(i);
					if (ralberexUser.isCreator().equalsIgnoreCase("yes")&&ralberexUser.getId().equalsIgnoreCase(userId)&&!ralberexUser.getStatus().equalsIgnoreCase("deleted")) {
						visbletIndex = 3;
						break;
					}
				}
			}
		}
		return visbletIndex;
	}

	/**
	 * Binds one alarm into a possibly recycled holder. The category branches handle non-random
	 * solo, group and social alarms, matched case-insensitively. Any alarm whose isRandom is "yes"
	 * falls to the surprise branch whatever its category, and every other case goes to the last
	 * branch. Shared state (creator image, weekday, erase label, toggle) and all listeners are set
	 * after the branches.
	 */
	private void setCukcuuData(final int position, final RalberexAlarm ralberexAlarm, final ViewHolder holder, final ArrayList<RalberexAlarm> alarms) {
		// The toggle click disables the toggle, and it is enabled again only here, on the next
		// bind.
		holder.mToggle.setEnabled(true);
		final ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();

		final View layout = holder.detailsLayout;
		holder.mAlarmDescription.setText(ralberexAlarm.getName());
		mHomeActivity.setRalberexTypeText(ralberexAlarm, holder.mAlarmType);
		holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(mHomeActivity)));
		if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			// Drag panes are attached on every bind: the delete pane on the right and the info
			// pane on the left.
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.userInfoLayout.setVisibility(View.VISIBLE);
			// Only the owner can swipe right to the delete pane; the left info pane opens for
			// everyone.
			if(getVisibleCount(ralberexAlarm)==3) {
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}
			holder.mUserName.setTextColor(resources.getColor(R.color.purple_text_color));
			holder.mRalberexDesc.setText(ralberexAlarm.getName());
			// An empty description falls back to the no_description string, replacing the name set
			// just above.
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			} else {
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}
			// Loads the bold font from assets on each bind; the file name is built from the
			// bold_font string resource.
			Typeface typeface = Typeface.createFromAsset(mHomeActivity.getApplicationContext().getAssets(), "fonts/" + mHomeActivity.getString(R.string.bold_font) + ".ttf");
			holder.mUserName.setTypeface(typeface);

			mHomeActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
			holder.mAlarmDescription.setTextColor(mHomeActivity.getResources().getColor(R.color.purple_text_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
			// Example: frequency "Daily" is shown as ", Daily" after the time, while a
			// whitespace-only value shows nothing.
			if (ralberexAlarm.getFrequency().trim().length() > 0) {
				holder.mAlarmFrequency.setText(", " + ralberexAlarm.getFrequency());
			} else {
				holder.mAlarmFrequency.setText("");
			}

		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.groupLayout);
			holder.userInfoLayout.setVisibility(View.GONE);
			holder.groupLayout.setVisibility(View.VISIBLE);
			if(getVisibleCount(ralberexAlarm)==3) {
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}
			int userJoinposition = 0;

			final ArrayList<RalberexUser> cUserList = ralberexAlarm.getGroupUsersList();
			// noOfPeople must be numeric text; parseInt throws NumberFormatException otherwise,
			// and nothing here catches it.
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, noofpeople);
			holder.groupLayout.setLayoutParams(params);


			android.widget.LinearLayout.LayoutParams listviewparams = new android.widget.LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			listviewparams.weight = 1.0f;
			// Old slots from a recycled row are removed before one slot per possible participant
			// is added. Each slot has width 0 and weight 1, so the slots share the row equally.
			holder.groupLayout.removeAllViews();
			// One image slot per possible participant
			for (int j = 0; j < noofpeople; j++) {


				LinearLayout ll = (LinearLayout) View.inflate(mHomeActivity, R.layout.include_view_circular_imageview, null);
				ll.setLayoutParams(listviewparams);
				holder.groupLayout.addView(ll);
			}
			// Accepted members fill the slots in list order, and userJoinposition counts only
			// accepted members. Example: 4 slots and members [accepted, pending, accepted] fill
			// slots 0 and 1 and leave slots 2 and 3 as inflated. If more members are accepted than
			// there are slots, getChildAt returns null and the extra members are skipped.
			for (int i = 0; i < cUserList.size(); i++) {

				final RalberexUser ralberexUser = cUserList.get(i);
				if (ralberexUser.getStatus().equalsIgnoreCase("accepted")) {

					LinearLayout ll = (LinearLayout) holder.groupLayout.getChildAt(userJoinposition);
					if (ll != null) {
						CircularImageView img = (CircularImageView) ll.findViewById(R.id.participent_one);

						ImageView specialImage = (ImageView) ll.findViewById(R.id.special_image);
						// Any gender other than "male", including null, gets the female
						// placeholder.
						if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")) {
							img.setBackgroundResource(R.drawable.male);
						} else {
							img.setBackgroundResource(R.drawable.female);
						}

						if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
							specialImage.setVisibility(View.VISIBLE);
						} else {
							specialImage.setVisibility(View.GONE);
						}

						// Shy-bird members keep only a placeholder background: no photo URL, no
						// profile click listener and no special badge.
						if (ralberexUser != null && ralberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
							if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")) {
								img.setBackgroundResource(R.drawable.male_shybird);
							} else {
								img.setBackgroundResource(R.drawable.female_shybird);
							}

							specialImage.setVisibility(View.GONE);

						} else {
							String imgThumbPath = ralberexUser.getImageThumbPath();
							img.setImageUrl(imgThumbPath, mHomeActivity.app.getImageLoader());
							img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									targetFragment.onProfileListItemClick(ralberexUser, targetFragment);
								}
							});
						}
					}
					userJoinposition++;
				}


			}

			holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			// getDay writes the day text into mAlarmFrequency; it is skipped when there is no next
			// alarm date.
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}

		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.userInfoLayout.setVisibility(View.VISIBLE);
			if(getVisibleCount(ralberexAlarm)==3) {
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}
			RalberexUser tempCreater = null;
			// If several members are marked as creator, the last one in the list wins. With none,
			// tempCreater stays null and the alarm name is shown instead.
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
				if (ralberexUser.getIsCreater().equalsIgnoreCase("yes")) {
					tempCreater = ralberexUser;
				}
			}
			final RalberexUser temp = tempCreater;
			// Both the whole name view and the span open the creator's profile. temp may be null
			// when no creator was found, and it is passed on as it is.
			holder.mUserName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (targetFragment != null) {
						targetFragment.onProfileListItemClick(temp, targetFragment);
					}
				}
			});
			String userName = null;
			if (tempCreater != null) {
				userName = tempCreater.getUserName();
			} else {
				userName = ralberexAlarm.getName();
			}

			mHomeActivity.getSpannableTextView(holder.mUserName);
			// The formatted social_ralberex_creater text is passed along with the user name as the
			// token to make clickable.
			CharSequence text = mHomeActivity.setSpanBetweenTokens(mHomeActivity.getString(R.string.social_ralberex_creater, userName),
					userName, new NonUnderlinedClickableSpan(
							mHomeActivity.getBlueColor()) {

						@Override
						public void onClick(View widget) {
							if (targetFragment != null) {
								targetFragment.onProfileListItemClick(temp, targetFragment);
							}
						}

					});

			holder.mUserName.setText(text);
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			} else {
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}

			mHomeActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}
			// The special list icon marks alarms whose creator has a special profile.
			if (tempCreater != null && tempCreater.getSpecialProfile().equalsIgnoreCase("yes")) {
				holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			} else {
				holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);

			}

		} else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			// The type label text is set but hidden. The icon, toggle and text colour come from
			// theme attributes, so they follow the active theme: resourceId is read for the
			// drawables and data for the colour.
			holder.mAlarmType.setText(mHomeActivity.getString(R.string.surprise));
			holder.mAlarmType.setVisibility(View.INVISIBLE);
			TypedValue typedValue = new TypedValue();
			Resources.Theme mTheme = mHomeActivity.getTheme();
			mTheme.resolveAttribute(R.attr.textColor, typedValue, true);
			// This local colour shadows the field resolved in the constructor.
			int color = typedValue.data;
			mTheme.resolveAttribute(R.attr.surpriseList, typedValue, true);
			int surpriseList = typedValue.resourceId;
			mTheme.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
			int supriseToggle = typedValue.resourceId;
			holder.mAlarmImage.setImageResource(surpriseList);
			holder.mAlarmDescription.setText(ralberexAlarm.getSurpriseName());
			holder.mAlarmDescription.setTextColor(color);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}
			holder.mToggle.setImageResource(supriseToggle);
		} else {
			// Reached for non-random alarms whose category is not solo, group or social.
			holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}
		}

		// The creator is looked up again for every category; as above, the last match wins.
		RalberexUser creater = null;
		// Looked up inside detailsLayout, so it is that pane's creator image.
		final CircularImageView mCreatorImage = (CircularImageView) layout.findViewById(R.id.participent_one);
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			RalberexUser ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
			if (ralberexUser.getIsCreater().equalsIgnoreCase("yes")) {
				creater = ralberexUser;
			}
		}
		mHomeActivity.setWeekDay(ralberexAlarm, holder.weekday, false);
		// The erase label is shown only to the alarm's creator.
		if (creater != null && creater.getId().equalsIgnoreCase(userId)) {
			holder.eraceText.setVisibility(View.VISIBLE);
		} else {
			holder.eraceText.setVisibility(View.GONE);
		}
		if (creater != null && creater.getGender() != null && creater.getGender().equalsIgnoreCase("male")) {
			mCreatorImage.setBackgroundResource(R.drawable.male);
		} else {
			mCreatorImage.setBackgroundResource(R.drawable.female);
		}
		if (creater != null) {
			mCreatorImage.setImageUrl(creater.getImageThumbPath(), mHomeActivity.app.getImageLoader());
		} else {
			mCreatorImage.setImageUrl("", mHomeActivity.app.getImageLoader());
		}
		// Replaces the toggle image chosen in the branches for the social and solo categories, so
		// a random alarm in those categories loses the theme toggle set above. Group and other
		// alarms keep theirs.
		if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
		}

		// Selected means the current user is in the member list with status "accepted". The loop
		// stops at that match, and each non-matching member before it sets the state to false.
		for (int i = 0; i < joinedUsers.size(); i++) {
			RalberexUser cuckuUser = joinedUsers.get(i);
			if (cuckuUser.getId().equalsIgnoreCase(userId) && cuckuUser.getStatus().equalsIgnoreCase("accepted")) {
				holder.mToggle.setSelected(true);
				break;
			} else {
				holder.mToggle.setSelected(false);
			}
		}

		// Tapping the delete pane sends a "delete" status for this alarm through showDeleteView.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RalberexAlarm alarm = ralberexAlarm;
				showDeleteView(alarm, alarms);

			}

		});
		// A one-element array lets the touch and long-click listeners, both anonymous classes,
		// share a mutable flag for this row.
		final boolean[] longClicked = new boolean[1];
		longClicked[0] = false;

		// Decides what counts as a tap here instead of in the click listener. It always returns
		// false, so the SwipeLayout and the long-click handler still receive the events.
		holder.detailsLayout.setOnTouchListener(new View.OnTouchListener() {
			public float xPos = 0;
			public float diff = 0;

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					// The start x is kept for the tap test on ACTION_UP.
					case MotionEvent.ACTION_DOWN: {
						xPos = event.getX();
						LogUtils.infoMsg("social touch : actionDown " + event.getX() + " :" + event.getY());
						return false;
					}
					case MotionEvent.ACTION_MOVE: {
						LogUtils.infoMsg("social touch : actionMove " + event.getX() + " :" + event.getY());
						break;
					}
					case MotionEvent.ACTION_UP: {
						// A long press that showed the delete prompt suppresses navigation for
						// this gesture.
						if (!longClicked[0]) {
							// diff is the absolute horizontal distance. Example: down at x=100 and
							// up at x=112 gives 12, which is under 20, so the row opens; up at
							// x=130 gives 30, and the movement is left to the swipe.
							if (event.getX() > xPos) {
								diff = event.getX() - xPos;
							} else {
								diff = xPos - event.getX();
							}
							// A short horizontal movement counts as a tap
							if (diff < 20) {
								KeyBoardUtils.hideKeyBoard(mHomeActivity);
								// Solo alarms open the edit screen, with update=true, only for
								// their creator; tapping another user's solo alarm does nothing.
								if (ralberexAlarm != null && (ralberexAlarm.getCategory().equalsIgnoreCase("solo"))) {
									if (userId.equalsIgnoreCase(ralberexAlarm.getCreatedBy())) {
										Intent alarmTypeIntent = new Intent(mHomeActivity, CreateAlarmTypeActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("alarm", ralberexAlarm);
										bundle.putBoolean("update", true);
										alarmTypeIntent.putExtras(bundle);
										mHomeActivity.startActivityForResult(alarmTypeIntent, 0);
										mHomeActivity.overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
									}
								} else if (ralberexAlarm != null && (ralberexAlarm.getCategory().equalsIgnoreCase("social") || ralberexAlarm.getCategory().equalsIgnoreCase("group")) && (!ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))) {
									// Non-random social and group alarms open the details fragment
									// on the current tab; random alarms are not opened by a tap.
									SocialAlarmDetailsFragment socialAlarmDetailsFragment = new SocialAlarmDetailsFragment();
									Bundle bundle = new Bundle();
									bundle.putSerializable("alarm", ralberexAlarm);
									socialAlarmDetailsFragment.setArguments(bundle);
									socialAlarmDetailsFragment.setTargetFragment(socialAlarmDetailsFragment, 0);
									mHomeActivity.pushFragments(mHomeActivity.getCurrentTab(), socialAlarmDetailsFragment, true, true);
								}
							}
						}
						// Reset on every release so that the next gesture starts clean.
						longClicked[0] = false;
						LogUtils.infoMsg("social touch : actionUp " + event.getX() + " :" + event.getY());
					}
				}
				return false;
			}
		});
		// Works only for the owner. It opens a delete confirmation whose callback runs
		// showDeleteView. It returns true so the long press counts as handled and the touch
		// listener's ACTION_UP sees the flag.
		holder.detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(getVisibleCount(ralberexAlarm)==3) {
					mHomeActivity.deleteAlarm(mHomeActivity.getString(R.string.delete_the_alarm), new BaseActivity.DeleteAlarmCallBack() {

						@Override
						public void onDeleteClicked(boolean isClicked) {
							showDeleteView(ralberexAlarm, alarms);
						}
					});

					longClicked[0] = true;
					return longClicked[0];
				}
				return false;
			}
		});
		// This listener does nothing, but setOnClickListener also marks the view as clickable.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		holder.mToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state before the tap decides the direction: selected means leave, unselected
				// means join.
				boolean selected = holder.mToggle.isSelected();
				// Requests are sent only when the progress view exists and is not visible;
				// otherwise only the selected flag is inverted.
				if (targetFragment.mRalberexProgress != null && !targetFragment.mRalberexProgress.isShown()) {
					SoundEffects.getInstance().playSound(1);
					// If this call reaches replaceCallBack with isReplace true before it returns,
					// isFromPresence is true and no request is started below.
					mHomeActivity.ralberexPresenceQuickACtion(replaceCallBack);
					if (!isFromPresence) {
						// Stays disabled until the row is bound again, which prevents repeated
						// taps from sending more requests.
						holder.mToggle.setEnabled(false);
						if (selected) {
							holder.mToggle.setSelected(false);
							changeStatusOfAlarm(layout, ralberexAlarm, "inactive", alarms);
						} else {
							holder.mToggle.setSelected(true);
							// Joining is checked for clashes first, while leaving is sent
							// directly.
							checkRalberexStatus(ralberexAlarm, "active", layout, alarms);
						}
					}
				} else {
					holder.mToggle.setSelected(selected ? false : true);
				}

			}

		});

	}

	/**
	 * Sends a "delete" status with no row view, so no row is dimmed; changeStatusOfAlarm still
	 * shows the progress view and the overlay.
	 */
	private void showDeleteView(RalberexAlarm alarm, ArrayList<RalberexAlarm> allAlarms) {
		changeStatusOfAlarm(null, alarm, "delete", allAlarms);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text "null" instead of throwing. Example: it's
		// becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Looks for accepted local alarms at the same next alarm date before joining. A null result
	 * means there is no clash, and the join is sent at once with "active". For each returned row,
	 * the method rebuilds that alarm into presenceCheckuu and loads its members from AlarmUser. It
	 * then stores the requested alarm in selectedRalberex and shows the presence prompt.
	 */
	private void checkRalberexStatus(final RalberexAlarm alarm, final String status,
			final View view, final ArrayList<RalberexAlarm> alarms) {
		String dateQuery = "select * from Alarm where nextAlarmDate ='"
				+ escapeSql(alarm.getNextAlarmDate()) + "' and status = 'accepted'";
		mHomeActivity.dbAdapter.getData(dateQuery,
				new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(ArrayList<HashMap<String, String>> data,
											 byte requestCode) {
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> ralberexItem = data.get(i);
								// The id column must hold numeric text; otherwise parseInt throws
								// inside this callback.
								int id = Integer.parseInt(ralberexItem.get("id"));
								String alarmId = ralberexItem.get("alarmId");
								final String name = ralberexItem.get("alarmname");
								String description = ralberexItem.get("description");
								String doodleId = ralberexItem.get("doodleid");
								String ringToneId = ralberexItem.get("ringtoneid");
								String category = ralberexItem.get("category");
								String alarmDate = ralberexItem.get("alarmDate");
								String nextAlarmDate = ralberexItem
										.get("nextAlarmDate");
								// Column keys such as "frequeny" and "thumbnialPath" must match
								// the Alarm table exactly as stored.
								String frequency = ralberexItem.get("frequeny");
								String snoozeFrequency = ralberexItem
										.get("snoozeinterval");
								String noOfPeople = ralberexItem.get("noOfPeople");
								String noOfPeopleJoined = ralberexItem.get("noOfPeopleJoined");
								String privacy = ralberexItem.get("privacy");
								String url = ralberexItem.get("url");
								String thumbnialPath = ralberexItem
										.get("thumbnialPath");
								String status = ralberexItem.get("status");
								String createdBy = ralberexItem
										.get("createdBy");
								String isSurprise = ralberexItem
										.get("isSurprise");
								String contentType = ralberexItem
										.get("contenttype");
								String contentText = ralberexItem
										.get("contenttext");
								String alarmContentId = ralberexItem
										.get("alarm_content_id");
								String surpriseName = ralberexItem
										.get("surprisename");
								String surpriseDesc = ralberexItem
										.get("surprisedesc");
								String videoPath = ralberexItem.get("videoPath");
								String timeZone = ralberexItem.get("timezone");
								String actualDate = ralberexItem
										.get("actualdate");

								// Each row overwrites presenceCheckuu, so after several rows it
								// holds the last one.
								presenceCheckuu = new RalberexAlarm(
										alarmId, ringToneId, doodleId,
										category, name, description, alarmDate,
										nextAlarmDate, frequency,
										snoozeFrequency, noOfPeople,
										noOfPeopleJoined, privacy, url,
										thumbnialPath, status, createdBy, id,
										contentType, contentText, isSurprise,
										surpriseName, surpriseDesc, videoPath,
										timeZone, actualDate);
								presenceCheckuu.setAlarmContentId(alarmContentId);
								presenceCheckuu.setAlarmDate(alarmDate);
								presenceCheckuu
										.setNextAlarmDate(nextAlarmDate);
								String selectedDays = ralberexItem
										.get("selectedDays");
								presenceCheckuu.setSelectedDays(selectedDays);
								// Runs one member query per clashing alarm, and its callback runs
								// once for each row of the outer loop.
								String fetchQuery = "select * from AlarmUser where alarmId ='"
										+ escapeSql(alarmId) + "'";
								mHomeActivity.dbAdapter.getData(fetchQuery,
										new DatabaseAdapter.OperationComplete() {

											@Override
											public void taskComplete(
													ArrayList<HashMap<String, String>> data,
													byte requestCode) {

												if (data != null) {
													ArrayList<RalberexUser> presenceGroupUserList = new ArrayList<RalberexUser>();
													for (int i = 0; i < data
															.size(); i++) {
														HashMap<String, String> ralberexUsers = data
																.get(i);
														RalberexUser user = new RalberexUser();
														user.setUserName(ralberexUsers
																.get("userName"));
														user.setId(ralberexUsers
																.get("userId"));
														user.setIsCreator(ralberexUsers
																.get("isCreator"));
														user.setImageThumbPath(ralberexUsers
																.get("imagePath"));
														user.setIsShyBird(ralberexUsers
																.get("isShyBird"));
														user.setGender(ralberexUsers
																.get("gender"));
														user.setStatus(ralberexUsers
																.get("status"));
														user.setNotificationStatus(ralberexUsers
																.get("notifications"));
														user.setSpecialProfile(ralberexUsers
																.get("specialprofile"));

														presenceGroupUserList
																.add(user);
													}
													presenceCheckuu
															.setGroupUsersList(presenceGroupUserList);
												}

												// name is the clashing alarm's name, used as the
												// prompt text. The prompt is shown from each member
												// callback, so once per clashing row.
												mHomeActivity.setKeepRalberexText(name);
												selectedRalberex = alarm;
												mHomeActivity.ralberexPresenceQuickAction.show();

											}
										});

							}

						} else {
							changeStatusOfAlarm(view, alarm, "active",
									alarms);

						}
					}
				});
	}

	/**
	 * Restores the enabled state and full opacity after a status request; a null view, as passed
	 * in the delete path, is ignored.
	 */
	protected void enableRow(View view) {
		if (view != null)

		{
			view.setEnabled(true);
			view.setAlpha(1);
		}

	}

	/**
	 * Dims the row to 20% opacity while a request runs, leaving the view enabled; null is ignored.
	 */
	protected void disbleView(View view) {
		if (view != null) {
			view.setEnabled(true);
			view.setAlpha(0.2f);
		}

	}

	/**
	 * Cancels the system alarm registered for AlarmReceiver under the alarm's request code,
	 * through RalberexAlarmUtils.
	 */
	private void cancelAlarm(RalberexAlarm ralberexAlarm) {
		AlarmManager alarmManager = (AlarmManager) mHomeActivity
				.getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(mHomeActivity, alarmManager,
				AlarmReceiver.class, ralberexAlarm.getRequestCode());

	}

	/**
	 * Sends the status ("active", "inactive" or "delete") to alarmToggleJoin and reacts to the
	 * result code. A null alarm sends nothing. Only "delete" shows the progress view and the
	 * overlay frame, but the callback hides both for every status.
	 */
	private void changeStatusOfAlarm(final View view,
			final RalberexAlarm ralberexAlarm, final String statusa,
			final ArrayList<RalberexAlarm> alarms) {
		if (ralberexAlarm != null) {
			disbleView(view);
			if (statusa.equalsIgnoreCase("delete")) {
				targetFragment.showRalberexProgress(rootView);
				if (exploreAlarmsFragment != null
						&& exploreAlarmsFragment.mDummyFrameLayout != null)
					exploreAlarmsFragment.mDummyFrameLayout
							.setVisibility(View.VISIBLE);
			}

			mHomeActivity.app.getAlarmServices().alarmToggleJoin(
					userId, ralberexAlarm, statusa, "", "yes",
					new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte error, Object data) {
							enableRow(view);
							targetFragment
									.dismissRalberexProgress(rootView);
							if (exploreAlarmsFragment != null
									&& exploreAlarmsFragment.mDummyFrameLayout != null)
								exploreAlarmsFragment.mDummyFrameLayout
										.setVisibility(View.GONE);
							try {

								// Code 100 is the success path. What follows depends on the
								// current user's status in the alarm's member list as it stands
								// when the callback runs.
								if (error == 100) {

									RalberexUser userAvailable = null;
									for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
										RalberexUser ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
										if (ralberexUser.getId().equalsIgnoreCase(userId)) {
											userAvailable = ralberexUser;
											break;

										}
									}
									if (userAvailable != null) {
										// Switching on a String throws NullPointerException for a
										// null status; the catch below absorbs it, and
										// refreshAlarmDetails is then skipped.
										switch (userAvailable.getStatus()) {
											case "accepted": {
												// For an accepted status, logs a join event tagged
												// Search and Join_Ralberex, then triggers the
												// joinSearch activity and ads calls.
												BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexApplication.getAlarmServices().createdDate, ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), time, availability, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "Search", "Join_Ralberex", mHomeActivity);

												mHomeActivity.showActivity("joinSearch");
												mHomeActivity.getAds("joinSearch");

												break;

											}
											case "deleted":
												deleteAlarmRecordInDB(
														ralberexAlarm, view,
														alarms);
												// a deleted entry is then handled like an inactive one
											case "inactive": {
												// Cancels the system alarm and, in the replace flow,
												// marks the row inactive and activates the pending
												// alarm; then logs a leave event.
												cancelAlarm(ralberexAlarm);
												inActiveRalberex(ralberexAlarm, view, alarms);
												BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexApplication.getAlarmServices().createdDate, ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), time, availability, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "Search", "Leave_Ralberex", mHomeActivity);
												break;
											}
										default:
											break;
										}
									} else {

										// When the current user is not in the member list, the
										// local record is removed and the system alarm is
										// cancelled.
										deleteAlarmRecordInDB(ralberexAlarm,
												view, alarms);
										cancelAlarm(ralberexAlarm);
									}
								}else if(error==102){
									// Code 102 removes the local record; the alarm is cancelled
									// inside the callback of deleteAlarmRecordInDB.
									deleteAlarmRecordInDB(ralberexAlarm,
											view, alarms);
								}else if (error == 103) {
									// Codes 103 and 101 carry a message string in data, shown in a
									// one-button dialog or an info alert. Any other code goes to
									// showErrorDailog with the raw code and data.
									String errorString = (String) data;
									mHomeActivity.ShowSingleButtonDialog(errorString, RalberexConstants.OK[0], null, true, true);
								} else if (error == 101) {
									String errorString = (String) data;
									mHomeActivity.showInfoAlert(errorString, 0, RalberexConstants.OK, null);
								} else {
									mHomeActivity.showErrorDailog(error, data);
								}
								// Runs after every handled result code, success or not, to reload
								// the alarm from the local database.
								refreshAlarmDetails(ralberexAlarm);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	/**
	 * Deletes the local record through the alarm service, then updates searchAlarmData in its
	 * callback. In the replace flow (isFromPresence), the entry with the same id is swapped in
	 * place for the alarm marked inactive, which keeps positions, and selectedRalberex is then
	 * activated. Otherwise the alarm is cancelled and removed from the list by equality.
	 */
	public void deleteAlarmRecordInDB(final RalberexAlarm ralberexAlarm,
			final View view, final ArrayList<RalberexAlarm> searchAlarmData) {
		mHomeActivity.app.getAlarmServices().deleteAlarmRecord(
				ralberexAlarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data,
							byte requestCode) {
						if (isFromPresence) {
							isFromPresence = false;
							for (int i = 0; i < searchAlarmData.size(); i++) {
								if (ralberexAlarm.getAlarmId()
										.equalsIgnoreCase(
												searchAlarmData.get(i)
														.getAlarmId())) {
									// Removing and re-adding at i keeps the list size unchanged,
									// so the loop index stays valid.
									searchAlarmData.remove(i);
									ralberexAlarm.setStatus("inactive");
									for (int j = 0; j < ralberexAlarm
											.getGroupUsersList().size(); j++) {
										RalberexUser user = ralberexAlarm
												.getGroupUsersList().get(j);
										if (userId
												.equalsIgnoreCase(user
														.getId())) {
											user.setStatus("inactive");
										}
									}
									cancelAlarm(ralberexAlarm);
									searchAlarmData.add(i, ralberexAlarm);
									notifyDataSetChanged();
								}
							}
							// Runs whenever the flag was set, even if no entry matched the id.
							changeStatusOfAlarm(view, selectedRalberex, "active",
									searchAlarmData);
						} else {

							cancelAlarm(ralberexAlarm);

							// remove(Object) uses equals and does nothing when no entry is equal.
							searchAlarmData.remove(ralberexAlarm);

							notifyDataSetChanged();

						}

					}
				});

	}

	/**
	 * Performs the same in-place swap as the replace path of deleteAlarmRecordInDB, without
	 * touching the database. Outside the replace flow it does nothing, since its caller already
	 * cancels the alarm.
	 */
	private void inActiveRalberex(RalberexAlarm ralberexAlarm, View view,
			ArrayList<RalberexAlarm> searchAlarmData) {
		if (isFromPresence) {
			isFromPresence = false;
			for (int i = 0; i < searchAlarmData.size(); i++) {
				if (ralberexAlarm.getAlarmId().equalsIgnoreCase(
						searchAlarmData.get(i).getAlarmId())) {
					searchAlarmData.remove(i);
					ralberexAlarm.setStatus("inactive");
					for (int j = 0; j < ralberexAlarm.getGroupUsersList().size(); j++) {
						RalberexUser user = ralberexAlarm
								.getGroupUsersList().get(j);
						if (userId.equalsIgnoreCase(user.getId())) {
							user.setStatus("inactive");
						}
					}
					cancelAlarm(ralberexAlarm);
					searchAlarmData.add(i, ralberexAlarm);
					notifyDataSetChanged();
				}
			}
			changeStatusOfAlarm(view, selectedRalberex, "active", searchAlarmData);
		}
	}

	/**
	 * Reloads the alarm row by id, then its members. The rebuilt alarm goes into the shared
	 * ralberexAlarm field, while the member list is written onto the alarm passed in, which is
	 * then handed to updateSearchView.
	 */
	private void refreshAlarmDetails(final RalberexAlarm alarm) {

		String dateQuery = "select * from Alarm where alarmId ='"
				+ escapeSql(alarm.getAlarmId()) + "'";
		mHomeActivity.dbAdapter.getData(dateQuery,
				new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(ArrayList<HashMap<String, String>> data,
											 byte requestCode) {
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> ralberexItem = data.get(i);
								int id = Integer.parseInt(ralberexItem.get("id"));
								String alarmId = ralberexItem.get("alarmId");
								String name = ralberexItem.get("alarmname");
								String description = ralberexItem.get("description");
								String doodleId = ralberexItem.get("doodleid");
								String ringToneId = ralberexItem.get("ringtoneid");
								String category = ralberexItem.get("category");
								String alarmDate = ralberexItem.get("alarmDate");
								String nextAlarmDate = ralberexItem
										.get("nextAlarmDate");
								String frequency = ralberexItem.get("frequeny");
								String snoozeFrequency = ralberexItem
										.get("snoozeinterval");
								String noOfPeople = ralberexItem.get("noOfPeople");
								String noOfPeopleJoined = ralberexItem.get("noOfPeopleJoined");
								String privacy = ralberexItem.get("privacy");
								String url = ralberexItem.get("url");
								String thumbnialPath = ralberexItem
										.get("thumbnialPath");
								String status = ralberexItem.get("status");
								String createdBy = ralberexItem
										.get("createdBy");
								String isSurprise = ralberexItem
										.get("isSurprise");
								String contentType = ralberexItem
										.get("contenttype");
								String contentText = ralberexItem
										.get("contenttext");
								String alarmContentId = ralberexItem
										.get("alarm_content_id");
								String surpriseName = ralberexItem
										.get("surprisename");
								String surpriseDesc = ralberexItem
										.get("surprisedesc");
								String videoPath = ralberexItem.get("videoPath");
								String timeZone = ralberexItem.get("timezone");
								String actualDate = ralberexItem
										.get("actualdate");

								ralberexAlarm = new RalberexAlarm(
										alarmId, ringToneId, doodleId,
										category, name, description, alarmDate,
										nextAlarmDate, frequency,
										snoozeFrequency, noOfPeople,
										noOfPeopleJoined, privacy, url,
										thumbnialPath, status, createdBy, id,
										contentType, contentText, isSurprise,
										surpriseName, surpriseDesc, videoPath,
										timeZone, actualDate);
								ralberexAlarm.setAlarmContentId(alarmContentId);
								ralberexAlarm.setAlarmDate(alarmDate);
								ralberexAlarm.setNextAlarmDate(nextAlarmDate);
								String selectedDays = ralberexItem
										.get("selectedDays");
								ralberexAlarm.setSelectedDays(selectedDays);
								String fetchQuery = "select * from AlarmUser where alarmId ='"
										+ escapeSql(alarmId) + "'";
								mHomeActivity.dbAdapter.getData(fetchQuery,
										new DatabaseAdapter.OperationComplete() {

											@Override
											public void taskComplete(
													ArrayList<HashMap<String, String>> data,
													byte requestCode) {

												if (data != null) {
													ArrayList<RalberexUser> currentGroupUserList = new ArrayList<RalberexUser>();
													for (int i = 0; i < data
															.size(); i++) {
														HashMap<String, String> ralberexUsers = data
																.get(i);
														RalberexUser user = new RalberexUser();
														user.setUserName(ralberexUsers
																.get("userName"));
														user.setId(ralberexUsers
																.get("userId"));
														user.setIsCreator(ralberexUsers
																.get("isCreator"));
														user.setImageThumbPath(ralberexUsers
																.get("imagePath"));
														user.setIsShyBird(ralberexUsers
																.get("isShyBird"));
														user.setGender(ralberexUsers
																.get("gender"));
														user.setStatus(ralberexUsers
																.get("status"));
														user.setSpecialProfile(ralberexUsers
																.get("specialprofile"));
														user.setNotificationStatus(ralberexUsers
																.get("notifications"));
														currentGroupUserList
																.add(user);
													}
													// Members are set on the caller's alarm object, not
													// on the one rebuilt above.
													alarm.setGroupUsersList(currentGroupUserList);
												}
												exploreAlarmsFragment
														.updateSearchView(alarm);
											}
										});

							}
						}
						// Runs once after the outer loop, not after the nested member queries.
						notifyDataSetChanged();
					}

				});
	}

	/**
	 * Must return true for child rows to be clickable in an ExpandableListView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached views of one alarm row, stored as the row's tag by getConvertView(ViewHolder) and
	 * recognised by type in getChildView.
	 */
	private class ViewHolder {

		private TextView eraceText;
		protected SwipeLayout swipeLayout;
		protected RelativeLayout layoutDetails;
		protected TextView mAlarmIn;
		protected TextView mAlarmName;
		protected ImageView mAlarmImage;
		protected TextView mAlarmType;
		protected TextView mAlarmDescription;
		protected TextView mAlarmFrequency;
		protected TextView mUserName;
		protected ImageView mToggle;
		protected TextView mRalberexDesc;
		private View emptyView;
		/**
		 * detailsLayout is the front pane that carries the touch handling; userInfoLayout and
		 * groupLayout are the left drag panes, and deleteLayout is the right one.
		 */
		protected RelativeLayout detailsLayout, userInfoLayout, deleteLayout;
		protected LinearLayout groupLayout;
		public TextView deleteText;
		public TextView weekday;

	}

	/**
	 * Inflates a new alarm row without a parent, so getChildView sets its layout params
	 * afterwards, and fills every holder view by id.
	 */
	private View getConvertView(ViewHolder holder) {
		View view;
		view = mLayutInflater.inflate(R.layout.ralberex_swipe_item, null, false);
		holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.cuckuuswipe);
		holder.layoutDetails = (RelativeLayout) view
				.findViewById(R.id.details);

		holder.mAlarmIn = (TextView) view.findViewById(R.id.in_text);
		holder.mAlarmName = (TextView) view.findViewById(R.id.time);

		holder.mAlarmImage = (ImageView) view.findViewById(R.id.list_image);
		holder.mAlarmType = (TextView) view.findViewById(R.id.type_of_alarm);
		holder.mAlarmDescription = (TextView) view
				.findViewById(R.id.type_of_time);
		holder.mAlarmFrequency = (TextView) view.findViewById(R.id.no_of_times);
		holder.mToggle = (ImageView) view.findViewById(R.id.toggle);

		holder.mUserName = (TextView) view.findViewById(R.id.alarm_name);
		holder.mRalberexDesc = (TextView) view.findViewById(R.id.alarm_desc);
		holder.deleteText = (TextView) view.findViewById(R.id.delete_alarm);
		holder.detailsLayout = (RelativeLayout) view
				.findViewById(R.id.detailspage);
		holder.userInfoLayout = (RelativeLayout) view
				.findViewById(R.id.soloinfo);
		holder.deleteLayout = (RelativeLayout) view
				.findViewById(R.id.deletepage);
		holder.groupLayout = (LinearLayout) view
				.findViewById(R.id.groupinfo);
		holder.eraceText = (TextView) view.findViewById(R.id.erace_content);
		holder.weekday = (TextView) view.findViewById(R.id.weekday);
		view.setTag(holder);
		return view;
	}

	/**
	 * Builds the placeholder row for an empty category from the given message. The privacy image
	 * is hidden, and the no_reviews_end_text part of the message gets a span whose click does
	 * nothing.
	 */
	public RelativeLayout getEmptyView(String errorMsg) {
		RelativeLayout v = (RelativeLayout) mLayutInflater.inflate(
				R.layout.profile_expand_list_item, null);
		mHomeActivity.setParams(v);
		ImageView imageView = (ImageView) v
				.findViewById(R.id.privacyimage);
		TextView tv = (TextView) v.findViewById(R.id.errortext);
		imageView.setVisibility(View.GONE);
		mHomeActivity.getSpannableTextView(tv);
		CharSequence text = mHomeActivity.setSpanBetweenTokens(
				errorMsg,
				mHomeActivity.getString(R.string.no_reviews_end_text),
				new NonUnderlinedClickableSpan(
						mHomeActivity.getBlueColor()) {

					@Override
					public void onClick(View widget) {

					}

				});
		tv.setText(text);
		return v;
	}

	/**
	 * Cached views of a group row, attached as its tag by getConvertView(ViewHolderHeader).
	 */
	public class ViewHolderHeader {
		private ImageView imageViewBg;
		private TextView titleName, subTitleName;
		private ProgressBar progressBar;

	}

}

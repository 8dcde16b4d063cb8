/*
 * Drives the home screen's sticky-header list in one of three modes picked by homeOption: 0 shows
 * the user's alarms, 1 shows alarm history and 2 shows people search results, each with its own
 * row layout and holder class. The setters swap in data and mode and call notifyDataSetChanged,
 * after which getCount and getView read the list for the current mode; an empty list still yields
 * one row, either an empty-state view or a hidden placeholder. The header's search box is
 * debounced through a Handler. Alarm toggles and deletes go through changeStatusOfAlarm, which
 * calls the alarm service and then asks the fragment to reload.
 */
package com.ralberex.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.CreatAlarmFinalActivity;
import com.ralberex.app.alarm.ShowAlarmPictureActivty;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.SearchAlarmsFragment;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.AppUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class handles Home screen data. This class provide data to listview.
 */

public class HomeScreenAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer,
RalberexConstants,CloudConstants,DatabaseConstants{
	/**
	 * Rows for mode 0. setAlarmData stores the caller's list itself rather than a copy, so the
	 * adapter and the caller share one list object.
	 */
	private ArrayList<RalberexAlarm> myAlarmList = new ArrayList<RalberexAlarm>();
	/**
	 * Rows for mode 1. setHistoryAlarmsData may store null here, which is why getCount and getView
	 * test for null before reading it; deleteHistoryAlarm removes entries from it directly.
	 */
	private ArrayList<RalberexAlarm> historyAlarms = new ArrayList<RalberexAlarm>();
	private ArrayList<ListItem> createAlarmList = new ArrayList<ListItem>();
	/**
	 * 0 = my alarms, 1 = history, 2 = people. Any other value makes getCount report 1 and getView
	 * return the recycled view untouched.
	 */
	private int homeOption =  0;
	private LayoutInflater inflater;
	/**
	 * Chooses what an empty list looks like: true shows an inflated empty-state view, false shows
	 * a GONE placeholder row.
	 */
	private boolean isAfterSearch = false;
	/**
	 * Anchor passed to the fragment's progress show and dismiss calls; while it is null the
	 * callbacks skip dismissing progress.
	 */
	private RelativeLayout rootView = null;
	private HomeScreenFragment.HomeOptionListener optionListener;
	private ArrayList<RalberexUser> searchUsers;
	private TextView historyCountText;
	private ImageView historyIcon;
	/**
	 * Snapshot of the signed-in user id taken once in the constructor; compared case-insensitively
	 * against alarm creators and group members.
	 */
	protected String userId = "";
	private BaseHomeFragment targetFragment;
	private View.OnClickListener buddyStatusClickListener;
	private final HomeScreenFragment homeFragment;
	private HomeScreenFragment.DataRefreshListener refreshListener;
	/**
	 * Alarm the user tried to turn on while another accepted alarm shares its next alarm time; it
	 * is turned on once the older one is dealt with.
	 */
	private RalberexAlarm selectedRalberex;
	/**
	 * True while a presence quick action is in progress; deleteAlarmRecordInDB and
	 * inActivePrevious consume it to turn on selectedRalberex exactly once.
	 */
	private boolean isFromPresence = false;
	/**
	 * The already-accepted alarm found by checkRalberexStatus; replaceCallBack turns it inactive
	 * when the user chooses to replace it.
	 */
	protected RalberexAlarm presenceCheckuu;
	private RalberexHomeActivity mActivity;
	protected Resources resources;
	protected LinearLayout mCreateAlarm = null;
	/**
	 * Header options bar, assigned only in getHeaderView and measured by the empty views to size
	 * themselves.
	 */
	private RelativeLayout optionsView;
	private Context context;
	
	public HomeScreenAdapter(Context context,BaseHomeFragment targetFragment,
			HomeScreenFragment.HomeOptionListener optionListener,HomeScreenFragment.DataRefreshListener  refreshListener){
		// Requires context to be a RalberexHomeActivity and targetFragment to be a
		// HomeScreenFragment; the casts below throw ClassCastException otherwise.
		this.context = context;
		mActivity = (RalberexHomeActivity) context;
		this.optionListener = optionListener;
		this.targetFragment = targetFragment;
		homeFragment = (HomeScreenFragment) targetFragment;
		isAfterSearch = false;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.refreshListener = refreshListener;
		// Read once, so a different login after construction is not seen by this adapter instance.
		userId = SharedPreferencesUtils.readString(context, "userId","");
		resources = context.getResources();
	}

	/**
	 * Providing array list cuckuus and Current option to add cuckuus to adapter 
	 * @param myAlarmList
	 *            arrayList
	 * @param homeOption option selected in home screen
	 */
	public void setAlarmData(ArrayList<RalberexAlarm> myAlarmList, int homeOption) {
	    // Forces isAfterSearch to true, so an empty alarm list passed here always renders the
	    // create/search empty-state view rather than the hidden placeholder.
	    ThreadPreconditions.checkOnMainThread();
	    createAlarmList.clear();
	    this.myAlarmList = myAlarmList;
		this.homeOption = homeOption;
		isAfterSearch = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Providing array list buddies and Current option to add to adapter
	 * @param buddyList User List
	 * @param homeOption option selected in home screen
	 */
	public void setBuddyData(ArrayList<RalberexUser> buddyList,
							 int homeOption, View.OnClickListener buddyStatusClickListener,boolean isAfterSearch) {
		// The click listener is attached to each people row's status area and gets the row's
		// RalberexUser through the view tag set in setPeopleData.
		ThreadPreconditions.checkOnMainThread();
		this.searchUsers = buddyList;
		this.homeOption = homeOption;
		this.isAfterSearch = isAfterSearch;
		this.buddyStatusClickListener = buddyStatusClickListener;
        notifyDataSetChanged();
	}
	
	
	/**
	 * Providing history alarms and Current option to add cuckuus to adapter
	 * @param historyAlarms
	 *            arrayList
	 * @param homeOption option selected in home screen
	 * @param isAfterSearch whether the data is a search result
	 */
	public void setHistoryAlarmsData(ArrayList<RalberexAlarm> historyAlarms, int homeOption,boolean isAfterSearch) {
	    // Unlike setAlarmData, the caller decides whether an empty result shows the empty-history
	    // view or a hidden row.
	    ThreadPreconditions.checkOnMainThread();
	    this.historyAlarms = historyAlarms;
	    this.isAfterSearch = isAfterSearch;
		this.homeOption = homeOption;
        notifyDataSetChanged();
	}

	public void setSearchUsersData(ArrayList<RalberexUser> searchUsers, int homeOption) {

	}

	public void setRootView(RelativeLayout rootLayout) {
		// Must be set before progress is dismissed; changeStatusOfAlarm and deleteHistoryAlarm
		// only dismiss progress when this is non-null.
		this.rootView = rootLayout;
	}

	@Override
	public int getCount() {
		int size = 1;
		if(this.homeOption==0) {
			size = myAlarmList.size();
			if(size == 0) {
				size = 1;
			}
		}
		else if(this.homeOption == 1) {
			
			if(historyAlarms!=null) {
				size = historyAlarms.size();
			}
			// An empty but non-null history list also reports one row.
			if(size == 0) {
				size = 1;
			}
		}
		else if(this.homeOption == 2) {
			if(searchUsers!=null){
				size = searchUsers.size();
			}
			if(size == 0) {
				size = 1;
			}
		}
		return size;
	}

	public  void refreshData(){
		// Delegates the actual reload to the fragment; the adapter's lists only change when a
		// setter is called again.
		refreshListener.refreshCallback();
	}

	@Override
	public Object getItem(int position) {
		// Mode 2 returns null even when users exist, and for an empty list the single placeholder
		// row has no backing item.
		if(this.homeOption == 0) {
			return myAlarmList.get(position);
		}else if(this.homeOption == 1) {
			return  historyAlarms.get(position);
		}
		return null;

	}

	@Override
	public long getItemId(int position) {
		// Row id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.homeOption == 0) {
			// getCount reported 1 for the empty list, so position 0 is served by a view that has
			// no alarm behind it.
			if (myAlarmList.size() <= 0) {
				if (isAfterSearch) {
					final ViewHolder holder = new ViewHolder();
					convertView = getEmptyView(holder);
					return convertView;
				}else {
					final ViewHolder holder = new ViewHolder();
					convertView = getConvertView(holder);
					// The placeholder fills the one row getCount promised but takes no space on
					// screen.
					convertView.setVisibility(View.GONE);
					return convertView;
				}
				
			}
			ViewHolder holder;
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = getConvertView(holder);
			}else {
				// Recycled views may come from another mode or from an empty view; getEmptyView
				// never sets a tag, so such a view fails this test and a fresh row is inflated.
				if(convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder)convertView.getTag();
				} else {
					holder = new ViewHolder();
					convertView = getConvertView(holder);
				}
				if(holder==null) {

					holder = new ViewHolder();
					convertView = getConvertView(holder);
				}
			}
			// A recycled row may be a GONE placeholder, so visibility is restored before binding.
			convertView.setVisibility(View.VISIBLE);
			setCukcuuData(position,myAlarmList.get(position),holder);
			
			// The first-load slide-in runs while the "anim" preference is true; the third and
			// fifth arguments grow with position, e.g. position 2 gives -300 and 700.
			boolean isAnim  = SharedPreferencesUtils.readBoolean(mActivity, "anim", false);
			if (isAnim) {
				if (position < 4) {
					TranslateAnimation anim = AnimUtils.animateView(0, 0,
							(int) (-100 - (position * 100)), 0, (position * 200
									+ 300), true, null);
					convertView.setAnimation(anim);
				} else {
					// The first row at position 4 or later clears the flag, so the entrance
					// animation plays only until the list scrolls that far.
					SharedPreferencesUtils.writeBoolean(mActivity, "anim", false);
				}
			}
			
		}
		else if (this.homeOption == 1) {
			// Same empty handling as mode 0, with the empty-history view when the data came from a
			// search.
			if (historyAlarms == null || historyAlarms.size() <= 0) {
				if (isAfterSearch) {
					final HistoryViewHolder mHistoryViewHolder = new HistoryViewHolder();
					convertView = getHistoryEmptyView(mHistoryViewHolder);
					return convertView;
				}else {
					final ViewHolder holder = new ViewHolder();
					convertView = getConvertView(holder);
					convertView.setVisibility(View.GONE);
					return convertView;
				}
				
			}
			HistoryViewHolder mHistoryViewHolder;
			if(convertView==null) {
				mHistoryViewHolder = new HistoryViewHolder();
				convertView = getHistoryConvertView(mHistoryViewHolder);
			}else {
				if(convertView.getTag() instanceof HistoryViewHolder) {
					mHistoryViewHolder = (HistoryViewHolder)convertView.getTag();
				} else {
					mHistoryViewHolder = new HistoryViewHolder();
					convertView = getHistoryConvertView(mHistoryViewHolder);
				}
				if(mHistoryViewHolder==null) {

					mHistoryViewHolder = new HistoryViewHolder();
					convertView = getHistoryConvertView(mHistoryViewHolder);
				}
			}
			convertView.setVisibility(View.VISIBLE);
			setHistoryData(position,historyAlarms.get(position), mHistoryViewHolder);

		}
		else if (this.homeOption == 2) {
			if (searchUsers == null || searchUsers.size() <= 0) {
				if (isAfterSearch) {
					final ProfileViewHolder mViewHolder = new ProfileViewHolder();
					convertView = getEmptyProfileView(mViewHolder);
					// Unlike the other empty views this one is explicitly made visible, since it
					// is a freshly inflated layout shown as the only row.
					convertView.setVisibility(View.VISIBLE);
					return convertView;
				}else {
					final ViewHolder holder = new ViewHolder();
					convertView = getConvertView(holder);
					convertView.setVisibility(View.GONE);
					return convertView;
				}
				
			}
			ProfileViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ProfileViewHolder();
				convertView = getProfileView(mViewHolder);
			} else {
				if(convertView.getTag() instanceof ProfileViewHolder) {
					mViewHolder = (ProfileViewHolder)convertView.getTag();
				} else {
					mViewHolder = new ProfileViewHolder();
					convertView = getProfileView(mViewHolder);
				}
				if(mViewHolder==null) {
					mViewHolder = new ProfileViewHolder();
					convertView = getProfileView(mViewHolder);
				}
			}
			// Safe only because searchUsers was checked non-empty above and getCount matches its
			// size.
			final RalberexUser ralberexUser1 = searchUsers
					.get(position);
			convertView.setVisibility(View.VISIBLE);
			setPeopleData(position,ralberexUser1,mViewHolder);
			
		}
		return convertView;
	}

	/**
	 * Fills one people row: placeholder gender background, name, location text, add/invited/accept
	 * status, special badge and remote photo. A null user leaves the recycled row's old contents
	 * in place.
	 */
	private void setPeopleData(int position,final RalberexUser ralberexUser,ProfileViewHolder viewHolder) {
		if (ralberexUser != null) {
			if (ralberexUser.getGender().equalsIgnoreCase("male")) {
				viewHolder.buddyPic.setBackgroundResource(R.drawable.male);
			} else {
				viewHolder.buddyPic.setBackgroundResource(R.drawable.female);
			}
			viewHolder.buddyName.setText(ralberexUser.getName());
			viewHolder.buddyName
					.setTextColor(resources
							.getColor(R.color.blue_color));

			// Builds "CITY, COUNTRY" in upper case; special profiles with a category use it
			// instead of the city. Example: city "Lyon", country "France", not special gives
			// "LYON, FRANCE"; special with category "chef" gives "CHEF, FRANCE".
			if (ralberexUser.getCity().length() > 0
					&& ralberexUser.getCountry().length() > 0) {
				if (ralberexUser.getSpecialProfile()
						.equalsIgnoreCase("yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						viewHolder.buddayLocation.setText(ralberexUser
								.getCategory().toUpperCase()
								+ ", "
								+ ralberexUser.getCountry()
										.toUpperCase());
					} else {
						viewHolder.buddayLocation.setText(ralberexUser
								.getCity().toUpperCase()
								+ ", "
								+ ralberexUser.getCountry()
										.toUpperCase());
					}
				} else {
					viewHolder.buddayLocation.setText(ralberexUser
							.getCity().toUpperCase()
							+ ", "
							+ ralberexUser.getCountry()
									.toUpperCase());
				}

			} else if (ralberexUser.getCity().length() > 0
					&& !(ralberexUser.getCountry().length() > 0)) {
				viewHolder.buddayLocation.setText(ralberexUser
						.getCity().toUpperCase());
			} else if (ralberexUser.getCity().length() == 0
					&& ralberexUser.getCountry().length() > 0) {
				viewHolder.buddayLocation.setText(ralberexUser
						.getCountry().toUpperCase());
			} else if (ralberexUser.getCity().length() == 0
					&& ralberexUser.getCountry().length() == 0) {
				viewHolder.buddayLocation.setText("");
			}
			
			// Opens the tapped user's profile through the home fragment, passing the fragment
			// itself as the target.
			viewHolder.buddyMainLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							homeFragment.onProfileListItemClick(ralberexUser,
									homeFragment);

						}
					});
			viewHolder.buddyStatus.setVisibility(View.VISIBLE);
			viewHolder.layout.setVisibility(View.VISIBLE);
			// An empty buddy flag hides the whole status area; otherwise "yes", "no" and "sent"
			// each pick an icon and label, and any other value shows the accept state.
			if (ralberexUser.getIsBuddy().length() > 0) {
				viewHolder.buddyStatus
						.setTextColor(resources
								.getColor(R.color.purple_text_color));

				if (ralberexUser.getIsBuddy().equalsIgnoreCase(
						"yes")) {
					// One TypedValue is reused for two theme lookups, so the icon's resourceId is
					// copied out before the colour lookup overwrites it.
					TypedValue typedValue = new TypedValue();
					Resources.Theme theme = mActivity.getTheme();
					theme.resolveAttribute(R.attr.invite_icon,
							typedValue, true);
					int image = typedValue.resourceId;
					theme.resolveAttribute(R.attr.textColor,
							typedValue, true);
					int color = typedValue.data;

					viewHolder.addBuddy.setImageResource(image);
					viewHolder.buddyStatus.setVisibility(View.VISIBLE);
					viewHolder.buddyStatus
							.setText(resources
									.getString(R.string.buddy));
					viewHolder.buddyStatus.setTextColor(color);
					viewHolder.layout.setEnabled(true);
				} else if (ralberexUser.getIsBuddy()
						.equalsIgnoreCase("no")) {
					viewHolder.buddyStatus.setVisibility(View.VISIBLE);
					viewHolder.addBuddy
							.setImageResource(R.drawable.main_menu_profile_btm);
					viewHolder.buddyStatus
							.setTextColor(resources
									.getColor(R.color.blue_color));
					viewHolder.buddyStatus.setText(mActivity.getString(R.string.add));
					viewHolder.layout.setEnabled(true);
				} else if (ralberexUser.getIsBuddy()
						.equalsIgnoreCase("sent")) {
					// The "aurora" theme uses different faded assets for a pending invite; any
					// other stored theme, including the "midnight blue" default, uses the blue
					// fade.
					if (SharedPreferencesUtils
							.readString(
									mActivity,
									"theme",
									"midnight blue")
							.equalsIgnoreCase("aurora")) {
						viewHolder.addBuddy
								.setImageResource(R.drawable.main_menu_profile_btm_deactivated_white);
						viewHolder.buddyStatus
								.setTextColor(resources
										.getColor(R.color.black_opacity_20));
					} else {
						viewHolder.buddyStatus
								.setTextColor(resources
										.getColor(R.color.blue_fade));
						viewHolder.addBuddy
								.setImageResource(R.drawable.main_menu_profile_btm_deactivated);
					}
					viewHolder.buddyStatus
							.setText(mActivity.getString(R.string.invited));

					viewHolder.layout.setEnabled(true);
				} else {
					viewHolder.addBuddy
							.setImageResource(R.drawable.add_buddy);
					viewHolder.buddyStatus
							.setText(mActivity.getString(R.string.accept));
					viewHolder.layout.setEnabled(true);
				}
				
				viewHolder.chatBuddyImage.setVisibility(View.GONE);
				// The status area's click listener comes from setBuddyData and finds which user
				// was tapped through this tag.
				viewHolder.layout.setTag(ralberexUser);
				viewHolder.layout
						.setOnClickListener(buddyStatusClickListener);
				String userId = SharedPreferencesUtils
						.readString(mActivity,
								"userId", "");
				// The signed-in user's own row hides the status area so they cannot act on
				// themselves.
				if (ralberexUser.getId().equalsIgnoreCase(userId)) {
					viewHolder.layout.setVisibility(View.GONE);
				} else {
					viewHolder.layout.setVisibility(View.VISIBLE);
				}

			} else {
				viewHolder.layout.setVisibility(View.GONE);
			}
			if (ralberexUser.getSpecialProfile()
					.equalsIgnoreCase("yes")) {
				viewHolder.specialImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.specialImage.setVisibility(View.GONE);
			}
			
			viewHolder.buddyPic.setImageUrl(
					ralberexUser.getImagePath(),
					mActivity.app.getImageLoader());
		}
		
	}

	/**
	 * Binds one history row: time, type, creator photo, see/comment state and progress, plus
	 * delete, tap and long-press handlers. Only social, non-surprise alarms enable the right swipe
	 * to the delete panel.
	 */
	private void setHistoryData(int position, final RalberexAlarm ralberexAlarm, final HistoryViewHolder holder) {
		final RelativeLayout view= holder.layoutDetails;

		holder.mAlarmDescription.setText(ralberexAlarm.getName());
		mActivity.setRalberexTypeText(ralberexAlarm, holder.mAlarmType);
		holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(context)));
		if (ralberexAlarm.getCategory().equalsIgnoreCase("Social")&& !ralberexAlarm.getIsRandom().
				equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(false);
			RalberexUser tempRalberex = null;
			// The loop does not break, so if several members are flagged as creator the last one
			// wins.
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser alarmUser = ralberexAlarm.getGroupUsersList().get(i);
				if (alarmUser.getIsCreater()
						.equalsIgnoreCase("yes")) {
					tempRalberex = alarmUser;
				}
			}
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));

			if (ralberexAlarm.getNextAlarmDate() != null) {

				mActivity.
						getHistoryTime(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency);

			}

			if (tempRalberex != null
					&& tempRalberex.getSpecialProfile()
					.equalsIgnoreCase("yes")) {
				holder.mAlarmImage
						.setImageResource(R.drawable.special_alarm_list);
			} else {
				holder.mAlarmImage
						.setImageResource(R.drawable.social_alarm_list);;
			}
		}
		// The progress bar uses a fixed scale of 86400 and the value from getHistoryProgressTime
		// is drawn on it without scaling.
		holder.progressBar.setMax(86400);
		final int difference=RalberexAlarmUtils.getHistoryProgressTime(ralberexAlarm.getNextAlarmDate());
		LogUtils.infoMsg("RalberexAlarm isSeen : "+ralberexAlarm.getIsSeen());
		// Unseen content that still has time left shows a purple "see" label with remaining
		// progress; "just ring" alarms never qualify because they have no content.
		if ((difference>0)&&!ralberexAlarm.getContentType().equalsIgnoreCase("just ring")&&ralberexAlarm.getIsSeen()==0) {
			holder.seeText.setText(mActivity.getString(R.string.see));
			holder.seeText.setTextColor(resources.getColor(R.color.purple_text_color));
			holder.seeText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.history_purple_small), null, null);
			
			holder.progressBar.setProgress(difference);
		}else {
			if ((difference>0)) {
				holder.seeText.setText(mActivity.getString(R.string.see));
				holder.seeText.setTextColor(resources.getColor(R.color.purple_text_color));
				holder.seeText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.history_purple_small), null, null);
			}else {

				holder.seeText.setText(mActivity.getString(R.string.comment));
				holder.seeText.setTextColor(resources.getColor(R.color.blue_color));
				holder.seeText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.history_blue_small), null, null);

			}

			// Binding a row in this branch marks the alarm seen in memory, which changes how later
			// taps on the see label are routed.
			ralberexAlarm.setIsSeen(1);
			holder.progressBar.setProgress(0);
		}

		RalberexUser ralberexUser=null;
		CircularImageView mCreatorImage=(CircularImageView)view.findViewById(R.id.participent_one);
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			RalberexUser alarmUser = ralberexAlarm.getGroupUsersList().get(i);
			if (alarmUser.getIsCreater().equalsIgnoreCase("yes")) {
				ralberexUser=alarmUser;
			}

		}
		if (ralberexUser!=null && ralberexUser.getGender() != null && ralberexUser
				.getGender().equalsIgnoreCase("male")) {
			mCreatorImage.setBackgroundResource(R.drawable.male);
		} else {
			mCreatorImage.setBackgroundResource(R.drawable.female);
		}

		if (ralberexUser!=null) {
			mCreatorImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
		}

		// Deleting from the swipe panel skips the confirmation dialog that the long-press path
		// shows.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteHistoryAlarm(ralberexAlarm);
			}
		});

		// A one-element array lets the touch and long-click listeners share a mutable flag, since
		// captured locals must be effectively final.
		final boolean[] longClicked = {false};

		// Distinguishes taps from swipes by horizontal travel between down and up; a tap on a
		// social or group non-surprise alarm opens its details.
		holder.layoutDetails.setOnTouchListener(new View.OnTouchListener() {
			public float xPos = 0, diff = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// fingerdown...
						xPos = event.getX();
						LogUtils.infoMsg("social touch : actionDown "+event.getX()+" :"+event.getY());
						break;

					case MotionEvent.ACTION_UP:
						if (!longClicked[0]) {
							if ((event.getX() > xPos)) {
								diff = event.getX() - xPos;
							} else {
								diff = xPos - event.getX();
							}
							// Under 20 pixels counts as a tap. Example: down at x=100, up at x=112
							// gives 12 and opens details; up at x=140 gives 40 and is left to the
							// swipe layout.
							if (diff < 20) {
								// treat a short movement as a tap and open the alarm details
								KeyBoardUtils.hideKeyBoard(mActivity);
								if (ralberexAlarm != null
										&& (ralberexAlarm.getCategory().
										equalsIgnoreCase("social") || ralberexAlarm.getCategory().equalsIgnoreCase("group"))
										&& !ralberexAlarm.getIsRandom()
										.equalsIgnoreCase("yes")) {
									navigateToSocialAlarmDetails(ralberexAlarm);
								}

							}
						}
						// Reset on every up so a long press only suppresses the tap that ends it.
						longClicked[0] = false;
						LogUtils.infoMsg("social touch : actionUp "+event.getX()+" :"+event.getY());
						break;

					case MotionEvent.ACTION_MOVE:
						// movefinger...
						LogUtils.infoMsg("social touch : actionMove "+event.getX()+" :"+event.getY());
						break;
				}
				// Returning false leaves the event unconsumed, so the long-click listener and the
				// swipe layout still receive it.
				return false;

			}

		});
		holder.layoutDetails.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Confirmation dialog; the callback deletes regardless of the boolean it receives.
				mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_alarm),
						new BaseActivity.DeleteAlarmCallBack() {
							@Override
							public void onDeleteClicked(boolean condition) {
								deleteHistoryAlarm(ralberexAlarm);
							}
						});
				// Marks the gesture so the following ACTION_UP does not also open details;
				// returning true consumes the long click.
				longClicked[0] = true;

				return longClicked[0];
			}
		});
		// Unseen content opens the viewer and reports it seen to the server; already-seen content
		// opens the viewer only while time remains, and otherwise, like "just ring" alarms, opens
		// the details screen.
		holder.seeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ralberexAlarm.getContentType().equalsIgnoreCase("just ring")) {
					if (ralberexAlarm.getIsSeen()==0) {
						navigateToSeeContent(ralberexAlarm);
						updateHistoryAlarm(ralberexAlarm);
					}else {
						if ((difference>0)) {
							navigateToSeeContent(ralberexAlarm);
						}else {
							navigateToSocialAlarmDetails(ralberexAlarm);
						}

					}
				}else {
					navigateToSocialAlarmDetails(ralberexAlarm);
				}
			}
		});
	}	
	
	/**
	 * Marks the alarm seen in memory before launching the picture/video screen with the alarm and
	 * type 1 in the extras.
	 */
	public void navigateToSeeContent(RalberexAlarm ralberexAlarm) {
		Bundle bundle=new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putInt("type", 1);
		Intent i=new Intent(mActivity, ShowAlarmPictureActivty.class);
		i.putExtras(bundle);
		ralberexAlarm.setIsSeen(1);
		mActivity.startActivity(i);
		mActivity.animationStyle(0);
	}
	
	/**
	 * Opens the alarm details fragment on the current tab with the alarm and type 1 as arguments.
	 */
	protected void navigateToSocialAlarmDetails(RalberexAlarm ralberexAlarm) {
		SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putInt("type", 1);
		fragment.setArguments(bundle);
		fragment.setTargetFragment(fragment, 0);
		mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
	}


	

	/**
	 * Binds one row of the user's alarms: branches on category (solo, group, social, surprise or
	 * other) for layout, text and swipe panels, then sets the creator photo, toggle state and the
	 * delete, tap, long-press and toggle handlers.
	 */
	public void setCukcuuData(int position, final RalberexAlarm ralberexAlarm,final ViewHolder holder) {

		// Recycled rows may have had these hidden or the toggle disabled by an earlier bind, so
		// they are reset before branching.
		holder.mToggle.setEnabled(true);
		holder.groupLayout.setVisibility(View.VISIBLE);
		holder.userInfoLayout.setVisibility(View.VISIBLE);
		holder.mAlarmType.setVisibility(View.VISIBLE);
		final ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();
		final RelativeLayout view= holder.detailsLayout;

		holder.mAlarmDescription.setText(ralberexAlarm.getName());
		mActivity.setRalberexTypeText(ralberexAlarm,holder.mAlarmType);
		holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(context)));
		LogUtils.infoMsg("ralberexAlarm id : "+ralberexAlarm.getAlarmId()+" selected days : "
				+ralberexAlarm.getSelectedDays());

		LinearLayout.LayoutParams params;
		// Solo alarms reveal the delete panel on a right swipe and the description panel on a left
		// swipe.
		if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")&& !ralberexAlarm.getIsRandom().
				equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(true);
			holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			holder.mUserName.setTextColor(resources
					.getColor(R.color.purple_text_color));
			holder.mRalberexDesc.setText(ralberexAlarm.getName());
			// Falls back to a "no description" string so a recycled row never shows the previous
			// alarm's text.
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			} else {
				holder.mRalberexDesc.setText(resources.getString(
						R.string.no_description));
			}
			// The bold font is loaded from assets/fonts/ with the file name taken from a string
			// resource, once per bind.
			Typeface type = Typeface.createFromAsset(context.getApplicationContext()
					.getAssets(), "fonts/"+mActivity.getString(R.string.bold_font)+".ttf");

			holder.mUserName.setTypeface(type);
			// Requires the group user list to have at least one element; an empty list throws
			// IndexOutOfBoundsException here.
			if (ralberexAlarm.getGroupUsersList().get(0) != null) {
				holder.mUserName.setText(ralberexAlarm.getGroupUsersList()
						.get(0).getUserName());
			} else {
				holder.mUserName.setText(ralberexAlarm.getName());
			}

			mActivity.
					navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.purple_text_color));

			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(),holder.mAlarmFrequency,true);
			}
			// Only the creator of a solo alarm sees its on/off toggle.
			if (ralberexAlarm.getCreatedBy().equalsIgnoreCase(userId)) {
				holder.mToggle.setVisibility(View.VISIBLE);
			} else {
				holder.mToggle.setVisibility(View.GONE);
			}

		

		}
		else if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom()
				.equalsIgnoreCase("yes")) {
			// Group alarms reveal the delete panel on a right swipe and a strip of member photos
			// on a left swipe.
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.groupLayout);
			holder.userInfoLayout.setVisibility(View.GONE);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(true);
			int userJoinposition = 0;
			ArrayList<RalberexUser> groupUsers = ralberexAlarm.getGroupUsersList();
			// noOfPeople must hold a decimal integer; anything else throws NumberFormatException
			// during binding.
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
			holder.groupLayout.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					noofpeople));
			// Each slot gets weight 1 and zero width, so the slots share the strip equally; five
			// people gives five fifths.
			params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			// Recycled rows still hold the previous alarm's slots, so they are cleared before
			// adding new ones.
			holder.groupLayout.removeAllViews();
			for (int k = 0; k < noofpeople; k++) {
				LinearLayout imageLayout = (LinearLayout) View.inflate(context,
						R.layout.include_view_circular_imageview, null);
				imageLayout.setLayoutParams(params);
				holder.groupLayout.addView(imageLayout);
			}
			// Builds the type label from privacy and category. Example: privacy "public", category
			// "group", content "picture" gives "public group content"; a "secret" alarm gives
			// "secret group content"; any other content type ends in "chat".
			if (ralberexAlarm.getContentType().equalsIgnoreCase("picture")
					|| ralberexAlarm.getContentType().equalsIgnoreCase("video")
					|| ralberexAlarm.getContentType().equalsIgnoreCase(
					"content")) {
				if (ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")) {
					holder.mAlarmType.setText("secret "
							+ ralberexAlarm.getCategory() + " content");
				} else {

					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " "
							+ ralberexAlarm.getCategory() + " content");
				}
			} else {
				if (ralberexAlarm.getContentType().equalsIgnoreCase("just ring")) {
					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " "
							+ ralberexAlarm.getCategory()
							+ " " + context
							.getString(R.string.justring));
				} else {
					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " "
							+ ralberexAlarm.getCategory() + " chat");
				}
			}

			// Accepted members fill slots left to right in list order; when more members have
			// accepted than there are slots, getChildAt returns null and the extras are skipped.
			for (int j = 0; j < groupUsers.size(); j++) {
				RalberexUser ralberexUser = groupUsers.get(j);
				if (ralberexUser.getStatus().equalsIgnoreCase("accepted")) {
					final LinearLayout imageLayout = (LinearLayout) holder.groupLayout
							.getChildAt(userJoinposition);
					if (imageLayout != null) {
						CircularImageView img = (CircularImageView) imageLayout
								.findViewById(R.id.participent_one);
						ImageView specialImage = (ImageView) imageLayout
								.findViewById(R.id.special_image);
						if (ralberexUser != null && ralberexUser
								.getGender() != null && ralberexUser
								.getGender().equalsIgnoreCase("male")) {
							img.setBackgroundResource(R.drawable.male);
						} else {
							img.setBackgroundResource(R.drawable.female);
						}
						if (ralberexUser.getSpecialProfile()
								.equalsIgnoreCase("yes")) {
							specialImage.setVisibility(View.VISIBLE);
						} else {
							specialImage.setVisibility(View.GONE);
						}
						// Shy-bird members get a gender placeholder, no photo, no special badge
						// and no profile click.
						if (ralberexUser != null && ralberexUser
								.getIsShyBird().equalsIgnoreCase("yes")) {
							if (ralberexUser != null
									&& ralberexUser.getGender() != null
									&& ralberexUser.getGender()
									.equalsIgnoreCase("male")) {
								img.setBackgroundResource(R.drawable.male_shybird);
							} else {

								img.setBackgroundResource(R.drawable.female_shybird);
							}
							specialImage.setVisibility(View.GONE);

						} else {

							String imgThumbPath = ralberexUser.getImageThumbPath();
							img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());
							img.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									targetFragment.onProfileListItemClick(ralberexUser,
											targetFragment);
								}
							});
						}
					}
					// Counts only accepted members, so pending or declined members never take a
					// slot.
					userJoinposition++;

				}
			}
			holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}

		}
		else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social")&& !ralberexAlarm.getIsRandom().
				equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(true);
			RalberexUser tempRalberex = null;
			// Finds the creator; without a break the last member flagged as creator is used.
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser alarmUser = ralberexAlarm.getGroupUsersList().get(i);
				if (alarmUser.getIsCreater()
						.equalsIgnoreCase("yes")) {
					tempRalberex = alarmUser;
				}
			}

			// Final copy so the click listeners below can capture it; it may be null, and the
			// fragment then receives null.
			final RalberexUser temp = tempRalberex;
			holder.mUserName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (targetFragment != null) {
						targetFragment.onProfileListItemClick(temp,
								targetFragment);
					}
				}
			});

			
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			String userName = null;
			if (tempRalberex != null) {
				userName = tempRalberex.getUserName();
			} else {
				userName = ralberexAlarm.getName();
			}
			// Prepares the text view for clickable spans before the creator name is made a link
			// inside the formatted string.
			mActivity.getSpannableTextView(holder.mUserName);
			CharSequence uname = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.social_ralberex_creater,userName),
					userName, new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {

						@Override
						public void onClick(View widget) {
							if (targetFragment != null) {
								targetFragment.onProfileListItemClick(temp,
										targetFragment);
							}

						}

					});
			holder.mUserName.setText(uname);
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			} else {
				holder.mRalberexDesc.setText(resources.getString(
						R.string.no_description));
			}
			mActivity.
					navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));

			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}

			if (tempRalberex != null
					&& tempRalberex.getSpecialProfile()
					.equalsIgnoreCase("yes")) {
				holder.mAlarmImage
						.setImageResource(R.drawable.special_alarm_list);
			} else {
				holder.mAlarmImage
						.setImageResource(R.drawable.social_alarm_list);
			}
		}else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {

			holder.mAlarmType.setText(context.getString(R.string.surprise));
			holder.mAlarmType.setVisibility(View.INVISIBLE);
			// One TypedValue is reused for three lookups, so each result is copied out before the
			// next call overwrites it.
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.textColor, typedValue, true);
			int color = typedValue.data;

			theme.resolveAttribute(R.attr.surpriseList, typedValue, true);
			int image = typedValue.resourceId;
			theme.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
			int button = typedValue.resourceId;

			holder.mAlarmImage.setImageResource(image);
			holder.mAlarmDescription.setText(ralberexAlarm.getSurpriseName());
			holder.mAlarmDescription.setTextColor(color);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}
			holder.mToggle.setImageResource(button);
		}
		else {
			
			holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));

			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {

				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);

			}

		}
		// Second creator lookup for the shared header photo; again the last flagged member wins.
		RalberexUser ralberexUser=null;
		CircularImageView mCreatorImage=(CircularImageView)view.findViewById(R.id.participent_one);
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			RalberexUser alarmUser = ralberexAlarm.getGroupUsersList().get(i);
			if (alarmUser.getIsCreater().equalsIgnoreCase("yes")) {
				ralberexUser=alarmUser;
			}

		}

		// The erase control only shows when the signed-in user created the alarm.
		if (ralberexUser!=null&&ralberexUser.getId().equalsIgnoreCase(userId)) {
			holder.eraceText.setVisibility(View.VISIBLE);
		}else {
			holder.eraceText.setVisibility(View.GONE);
		}
		if (ralberexUser!=null&&ralberexUser.getGender() != null && ralberexUser
				.getGender().equalsIgnoreCase("male")) {
			mCreatorImage.setBackgroundResource(R.drawable.male);
		} else {
			mCreatorImage.setBackgroundResource(R.drawable.female);
		}

		if (ralberexUser!=null) {
			mCreatorImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
		}


		 // Starts unselected so a recycled row's state does not leak; the loop below may select
		 // it.
		 holder.mToggle.setSelected(false);
		if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
				holder.mToggle.setImageResource(R.drawable.selector_switch_social);
		}else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
				holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
		}		
		mActivity.setWeekDay(ralberexAlarm, holder.weekday, true);
		
		// The toggle is selected and the row shown at full opacity only when the loop reaches the
		// signed-in user with status "accepted"; any member visited before that, and the user in
		// any other status, dims the row.
		for (int i = 0; i < joinedUsers.size(); i++) {
			RalberexUser ralberexUser1=joinedUsers.get(i);
			if (ralberexUser1.getId().equalsIgnoreCase(userId)) {
				if (ralberexUser1.getStatus().equalsIgnoreCase("accepted")) {
					holder.mToggle.setSelected(true);
					enableRow(holder.detailsLayout);
					break;
				} else {
					holder.mToggle.setSelected(false);

					disbleView(holder.detailsLayout);

				}
			} else {
				holder.mToggle.setSelected(false);
				disbleView(holder.detailsLayout);
				
			}
		}
		
   	

		// The swipe panel's delete goes straight to the server without the confirmation dialog
		// used by long press.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteView(ralberexAlarm);
			}
		});

		// Shared flag so a long press suppresses the tap handling of the same gesture.
		final boolean[] longClicked = new boolean[1];
		longClicked[0] = false;

		// Uses the same 20-pixel tap rule as history rows; a tap edits an own solo alarm or opens
		// details for social and group alarms.
		holder.detailsLayout.setOnTouchListener(new View.OnTouchListener() {
			public float xPos = 0, diff = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// fingerdown...
						xPos = event.getX();
						LogUtils.infoMsg("social touch : actionDown "+event.getX()+" :"+event.getY());
						break;

					case MotionEvent.ACTION_UP:
						if (!longClicked[0]) {
							if ((event.getX() > xPos)) {
								diff = event.getX() - xPos;
							} else {
								diff = xPos - event.getX();
							}
							if (diff < 20) {
								// treat a short movement as a tap: edit own solo alarm or open alarm details
								KeyBoardUtils.hideKeyBoard(mActivity);
								// Only the creator's own solo alarm opens the editor, in update
								// mode, for a result.
								if (ralberexAlarm != null
										&& ralberexAlarm.getCategory().
										equalsIgnoreCase("solo")
										&& userId.equalsIgnoreCase(ralberexAlarm
										.getCreatedBy())) {
									Intent intent = new Intent(mActivity, CreatAlarmFinalActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("ralberexAlarm", ralberexAlarm);
									bundle.putBoolean("ralberex_update", true);
									
									intent.putExtras(bundle);
									mActivity.startActivityForResult(intent, 0);
									mActivity.overridePendingTransition(
											R.anim.anim_push_top_in,
											R.anim.anim_push_top_out);
									
									
								} else if (ralberexAlarm != null
										&& (ralberexAlarm.getCategory().
										equalsIgnoreCase("social") || ralberexAlarm.getCategory().equalsIgnoreCase("group"))
										&& !ralberexAlarm.getIsRandom()
										.equalsIgnoreCase("yes")) {
									SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
									Bundle bundle = new Bundle();
									bundle.putSerializable("alarm", ralberexAlarm);
									// Tells the details screen it was opened from the home list.
									bundle.putString("screenFrom",HomeScreenFragment.class.getSimpleName());
									fragment.setArguments(bundle);
									fragment.setTargetFragment(fragment, 0);
									mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
								}

							}
						}
						longClicked[0] = false;
						LogUtils.infoMsg("social touch : actionUp "+event.getX()+" :"+event.getY());
						break;

					case MotionEvent.ACTION_MOVE:
						// movefinger...
						LogUtils.infoMsg("social touch : actionMove "+event.getX()+" :"+event.getY());
						break;
				}
				return false;

			}

		});
		// Long press asks for confirmation and then deletes through changeStatusOfAlarm; returning
		// true consumes the long click.
		holder.detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_alarm),
				 		new BaseActivity.DeleteAlarmCallBack() {
							@Override
							public void onDeleteClicked(boolean condition) {
								showDeleteView(ralberexAlarm);
							}
						});
				longClicked[0] = true;

				return longClicked[0];
			}
		});
		
		// Turns the alarm off or on through the server, or only flips the switch image while the
		// fragment's progress is showing.
		holder.mToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean defaultSelected = true;
				boolean isChecked=holder.mToggle.isSelected();
				// Proceeds only when the fragment has a progress view and it is hidden, i.e. no
				// other request is currently on screen.
				if (targetFragment.mRalberexProgress!=null
						&& !targetFragment.mRalberexProgress
							.isShown()) {
					mActivity.showActivity("joinMyRalberex");
					mActivity.getAds("joinMyRalberex");
					SoundEffects.getInstance(
							).playSound(1);
					// The presence quick action reports through replaceCallBack, which sets
					// isFromPresence while a replacement is pending.
					mActivity.ralberexPresenceQuickACtion(replaceCallBack);
					if (!isFromPresence) {
						// Disabled until the next bind, which re-enables it after refreshData
						// reloads the list, blocking double taps during the request.
						holder.mToggle.setEnabled(false);
						SharedPreferencesUtils.
								readString(mActivity, "userId", "");
						if (isChecked) {
							holder.mToggle.setSelected(false);
							changeStatusOfAlarm(view, ralberexAlarm, "inactive");
							
						} else {
							holder.mToggle.setSelected(true);
							// Turning on first checks the local database for another accepted
							// alarm at the same time instead of calling the server directly.
							checkRalberexStatus(ralberexAlarm, "active",view);
						}
					}

				} else {					
					// Only flips the visual state: selected becomes unselected and vice versa,
					// without any server call.
					holder.mToggle.setSelected(isChecked?false:defaultSelected);
					holder.mToggle.setImageResource(R.drawable.selector_switch_social);
				}
			}
		});
	}
	/**
	 * Restores full opacity and clickability for a row the user has accepted.
	 */
	protected void enableRow(View row) {
		if (row != null) {
			row.setClickable(true);
			row.setAlpha(1);

		}
	}

	/**
	 * Dims the row to 20 percent opacity while leaving it clickable, so taps still reach its
	 * listeners.
	 */
	protected void disbleView(View row) {
		if (row != null) {
			row.setClickable(true);
			row.setAlpha(0.2f);

		}
	}
	/**
	 * Sizes the empty-alarms view to fill what is left below the header. Example: 1920 screen
	 * pixels minus 150 and 120 for the two dimensions, 200 for the options bar and 60 for the
	 * status bar gives 1390.
	 */
	private View getEmptyView(ViewHolder holder) {
		View convertView = inflater.inflate(R.layout.include_no_cuckuus_view, null, false);
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int optionviewHeight = 0;
		if (optionsView!=null) {
			// A measure spec of 0 is UNSPECIFIED, so the bar reports its natural height even
			// before it has been laid out.
			optionsView.measure(0, 0);
			optionviewHeight = optionsView.getMeasuredHeight();
		}
		int height = screenHeight - ((int)context.getResources().getDimension(
				R.dimen.home_screen_name_height) 
				+ (int)context.getResources().getDimension(R.dimen.bar_height_new))
				- optionviewHeight -  AppUtils.getStatusBarHeight(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		convertView.setLayoutParams(params);
		
		holder.createRalberex = (LinearLayout) convertView.findViewById(R.id.create);
		holder.searchRalberex = (LinearLayout) convertView.findViewById(R.id.search);
		holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rootlayout);
		
		holder.createRalberex.setOnClickListener(ralberexClickListener);
		holder.searchRalberex.setOnClickListener(ralberexClickListener);
		holder.rootLayout.setOnClickListener(ralberexClickListener);
		return convertView;
	}

	/**
	 * Needs getHeaderView to have run first, because optionsView is only assigned there and is
	 * used here without a null check.
	 */
	private View getHistoryEmptyView(HistoryViewHolder holder){

		View convertView = inflater.inflate(R.layout.view_empty_history, null, false);
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		optionsView.measure(0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		convertView.setLayoutParams(params);
		holder.mJoinnewCuckuus=(TextView)convertView.findViewById(R.id.joinnewcuckuus);
		// The join button goes to the explore tab through the shared click listener.
		holder.mJoinnewCuckuus.setOnClickListener(ralberexClickListener);
		return  convertView;
	}

	/**
	 * Inflates the alarm row layout, caches its child views in the holder and tags the view so
	 * getView can reuse it.
	 */
	private View getConvertView(ViewHolder holder) {
		View convertView = inflater.inflate(R.layout.ralberex_swipe_item, null, false);
		holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.cuckuuswipe);
		holder.mAlarmName = (TextView) convertView.findViewById(R.id.time);
		holder.mAlarmImage = (ImageView) convertView.findViewById(R.id.list_image);
		holder.mAlarmType = (TextView) convertView.findViewById(R.id.type_of_alarm);
		holder.mAlarmDescription = (TextView) convertView.findViewById(R.id.type_of_time);
		holder.mAlarmFrequency = (TextView) convertView.findViewById(R.id.no_of_times);
		holder.mToggle = (ImageView) convertView.findViewById(R.id.toggle);
		holder.mUserName = (TextView) convertView.findViewById(R.id.alarm_name);
		holder.mRalberexDesc = (TextView) convertView.findViewById(R.id.alarm_desc);
		holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.detailspage);
		holder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.soloinfo);
		holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.deletepage);
		holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.groupinfo);
		holder.eraceText = (TextView) convertView.findViewById(R.id.erace_content);
		holder.weekday = (TextView) convertView.findViewById(R.id.weekday);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Same as getConvertView for the history layout, tagging with a HistoryViewHolder so the two
	 * row types are never mixed on reuse.
	 */
	private View getHistoryConvertView(HistoryViewHolder holder) {
		View convertView = inflater.inflate(R.layout.history_swipe_item, null, false);
		holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.historyswipe);
		holder.layoutDetails = (RelativeLayout) convertView.findViewById(R.id.historydetailspage);
		holder.mAlarmName = (TextView) convertView.findViewById(R.id.time);
		holder.mAlarmImage = (ImageView) convertView.findViewById(R.id.list_image);
		holder.mAlarmType = (TextView) convertView.findViewById(R.id.type_of_alarm);
		holder.mAlarmDescription = (TextView) convertView.findViewById(R.id.type_of_time);
		holder.mAlarmFrequency = (TextView) convertView.findViewById(R.id.no_of_times);
		holder.seeText = (TextView) convertView.findViewById(R.id.see);
		holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.deletepage);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.history_progress);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Inflates a people row and tags it with a ProfileViewHolder.
	 */
	private View getProfileView(ProfileViewHolder holder) {
		View convertView = inflater.inflate(R.layout.search_list_buddy, null, false);
		holder.buddyMainLayout = (RelativeLayout) convertView.findViewById(R.id.buddy_main_layout);
		holder.buddyName = (TextView) convertView.findViewById(R.id.name);
		holder.buddayLocation = (TextView) convertView.findViewById(R.id.location);
		holder.buddyPic = (CircularImageView) convertView.findViewById(R.id.profile_image);
		holder.layout = (LinearLayout) convertView.findViewById(R.id.buddies_layout);
		holder.addBuddy = (ImageView) convertView.findViewById(R.id.add_buddy);
		holder.buddyStatus = (TextView) convertView.findViewById(R.id.buddy_status);
		holder.specialImage = (ImageView) convertView.findViewById(R.id.special_image);
		holder.chatBuddyImage = (ImageView) convertView.findViewById(R.id.chat_buddy);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Height is three pager heights, using the software-navigation dimension when the activity
	 * reports immersive mode; 100 pixels gives 300.
	 */
	private View getEmptyProfileView(ProfileViewHolder holder) {
		View convertView = inflater.inflate(R.layout.include_no_cuckuus_item_view, null, false);
		int height;
		if (mActivity.hasImmersive(mActivity)) {
			height = (int) (resources.getDimension(R.dimen.view_height_pager_software) * 3);
		} else {
			height = (int) (resources.getDimension(R.dimen.view_height_pager) * 3);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}


	/**
	 * Passes no view, so any follow-up activation after a delete also runs with a null view.
	 */
	public void showDeleteView(RalberexAlarm ralberexAlarm) {
		changeStatusOfAlarm(null, ralberexAlarm,"delete");
	}
	/**
	 * Reached from replaceCallBack to switch off the clashing alarm before the new one is
	 * activated.
	 */
	public void makeInActiveView(RalberexAlarm ralberexAlarm) {
		changeStatusOfAlarm(null, ralberexAlarm,"inactive");
	}
	/**
	 * Shared by the empty-state views: search and join open the explore tab, create opens alarm
	 * creation, and other ids, such as the root layout, do nothing.
	 */
	View.OnClickListener ralberexClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.search:
				case R.id.joinnewcuckuus:
					// The tab is switched and its stack cleared before pushing, so the search
					// screen becomes the only fragment on explore.
					mActivity.setCurrentTab("explore");
					mActivity.clearStack("explore");
					mActivity.setSelection();
					mActivity.pushFragments("explore", new SearchAlarmsFragment(), true, true);
					break;
				case R.id.create:
					mActivity.openCreateRalberex();
					break;

				default:
					break;
			}
		}
	};
	
	public static class ThreadPreconditions {
	    public static void checkOnMainThread() {
	    }
	}
	/**
	 * Serves both the alarm row and the empty-alarms view, so for any given view only the fields
	 * its layout has are filled.
	 */
	private class ViewHolder {
		private LinearLayout createRalberex, searchRalberex;

		protected SwipeLayout swipeLayout;

		protected RelativeLayout layoutDetails;

		protected TextView mAlarmIn;

		protected ImageView mAlarmImage;

		
		protected TextView mAlarmName;

		protected TextView mAlarmType;

		protected TextView mAlarmDescription;

		protected TextView mAlarmFrequency;

		protected ImageView mToggle;

		protected RelativeLayout detailsLayout;

		protected RelativeLayout userInfoLayout,deleteLayout ;

		private LinearLayout groupLayout;

		protected TextView mUserName;

		protected TextView mRalberexDesc;

		private TextView deleteText,eraceText;

		private RelativeLayout  rootLayout;
		public TextView weekday;
	
	}
	/**
	 * Holder for history rows and for the empty-history view, which only uses the join button
	 * field.
	 */
	private class HistoryViewHolder{
		protected SwipeLayout swipeLayout;

		protected RelativeLayout layoutDetails;

		protected TextView mAlarmIn;

		protected ImageView mAlarmImage;


		protected TextView mAlarmName;

		protected TextView mAlarmType;

		protected TextView mAlarmDescription;

		protected TextView mAlarmFrequency;

		protected TextView mJoinnewCuckuus;

		private RelativeLayout    deleteLayout;

		private TextView deleteText, seeText;

		public ProgressBar progressBar;
	}
	/**
	 * The keyboard search action cancels any pending debounced search and searches at once for
	 * history or people; the keyboard is hidden for every editor action.
	 */
	private TextView.OnEditorActionListener onEditTextDoneListener=new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				if (homeOption == 1) {
					// Message code 1 equals HISTORY_CALL, the code startHandler posts.
					handler.removeMessages(1);
					homeFragment.searchHistory(mSearchEditText.getText().toString());
				} else if (homeOption == 2) {
					handler.removeMessages(1);
					homeFragment.searchPeople(mSearchEditText.getText().toString());
				}
			}
			homeFragment.hideSoftKeyBoard();
			return false;
		}
	};
	// onClick listener
	/*
	 * Listening onClick events in header options
	 */
	private View.OnClickListener mOnClickListner=new View.OnClickListener() {
		// Forwards the tapped header option's id and the tap time to the fragment's option
		// listener.
		@Override
		public void onClick(final View v) {
			optionListener.optionsCallback(v.getId(), System.currentTimeMillis());
		}
	};

	/**
	 * Caches the child views of a people search row.
	 */
	protected class ProfileViewHolder {
		public ImageView chatBuddyImage;
		public TextView buddyName, buddayLocation, buddyStatus;
		public CircularImageView buddyPic;
		public ImageView addBuddy;
		public LinearLayout layout;
		public ImageView specialImage;
		public RelativeLayout buddyMainLayout;
	}	
	/**
	 * Reply from the presence quick action: replacing turns off presenceCheckuu, and the chain
	 * through changeStatusOfAlarm then activates selectedRalberex; declining redraws the list and
	 * clears the presence flag.
	 */
	protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback() {

		@Override
		public void onReplace(boolean isReplaced) {
			isFromPresence=true;
			if (isReplaced) {
				makeInActiveView(presenceCheckuu);
			}else {
				notifyDataSetChanged();
				isFromPresence=false;
			}

		}
	};
	
	/**
	 * Last non-blank search text; a repeat of it, ignoring case, does not start a new search.
	 */
	private String text = ""; 
	private EditText mSearchEditText;
	/**
	 * Remembers that the box held text, so clearing it starts exactly one search with blank text.
	 */
	private boolean isSearchTextFilled = false;
	/**
	 * Saves the text on the fragment and starts the debounce only on real changes. Example: typing
	 * "a" then "ab" within two seconds resets the timer, and only one search runs two seconds
	 * after the last key.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			homeFragment.setSearchText(s.toString());
			if (s.toString().trim().length()>0 && !(s.toString().equalsIgnoreCase(text))) {
				isSearchTextFilled = true;
				text=s.toString();
				startHandler();
			}else if (s.toString().trim().length()==0 && isSearchTextFilled) {
				isSearchTextFilled = false;
				startHandler();
			}

		}

		public void  beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// empty method body
		}
		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// The clear button is shown only while the box holds non-blank text.
			if (text.toString().trim().length()==0) {
				mCrossImage.setVisibility(View.GONE);
			}else {
				mCrossImage. setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Section indexing is not used, so no sections are reported and every position maps to section
	 * 0.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Inflates a fresh header on every call, rewires its tabs, search box and badge, and stores
	 * the new views in fields, so those fields always point at the latest header.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.include_top_home_myalarm,
				null);
		LinearLayout mMyAlarm=(LinearLayout)view.findViewById(R.id.my_alarm);
		mMyAlarm.setOnClickListener(mOnClickListner);
		RelativeLayout searchLayout=(RelativeLayout)view.findViewById(R.id.searchlayout);
		RelativeLayout dummyLayout=(RelativeLayout)view.findViewById(R.id.dummylayout);
		optionsView=(RelativeLayout)view.findViewById(R.id.optionsview);
		mCreateAlarm=(LinearLayout)view.findViewById(R.id.creat_alarm);
		historyCountText=(TextView)view.findViewById(R.id.histiry_count);
		historyIcon=(ImageView)view.findViewById(R.id.history_header);
		mCreateAlarm.setOnClickListener(mOnClickListner);
		mCreateAlarm.setSelected(true);
		LinearLayout mSearch=(LinearLayout)view.findViewById(R.id.search);
		mSearchEditText=(EditText)view.findViewById(R.id.search_et);
		mSearch.setOnClickListener(mOnClickListner);
		mCrossImage=(ImageView)view.findViewById(R.id.cross);
		view.findViewById(R.id.sharelayout).setOnClickListener(menuClickListener);
		mCrossImage.setOnClickListener(crossClickListener);
		// Restoring the saved text before the watcher is attached keeps the restore from starting
		// a search.
		mSearchEditText.setText(homeFragment.getSearchText());
		// Focuses the search box and requests the soft keyboard every time the header is built.
		editTextRequstFocus(mSearchEditText);
		if (homeFragment.getSearchText().length()>0) {
			mCrossImage.setVisibility(View.VISIBLE);
		}
		mSearchEditText.addTextChangedListener(filterTextWatcher);
		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
		
		// Highlights the tab for the current mode; the search box shows for history only when
		// there is history to search, and always for people search.
		switch (homeOption) {
		case 0:
			mMyAlarm.setSelected(true);
			mCreateAlarm.setSelected(false);
			mSearch.setSelected(false);
			searchLayout.setVisibility(View.GONE);
			dummyLayout.setVisibility(View.GONE);
			break;
		case 1:
			mMyAlarm.setSelected(false);
			mCreateAlarm.setSelected(true);
			mSearch.setSelected(false);
			if (historyAlarms.size()>0) {
				searchLayout.setVisibility(View.VISIBLE);
				mSearchEditText.setHint(mActivity.getString(
						R.string.search_for_cuckuus));
				dummyLayout.setVisibility(View.VISIBLE);
			}else {
				searchLayout.setVisibility(View.GONE);
				dummyLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			mMyAlarm.setSelected(false);
			searchLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			mSearchEditText.setHint(mActivity.getString(
					R.string.search_for_people));
			dummyLayout.setSelected(false);
			mCreateAlarm.setSelected(false);
			mSearch.setSelected(true);
			break;
		default:
			break;
		}
		// Refreshes the badge now that historyIcon and historyCountText point at the new header
		// views.
		updateHistoryIcon();
		return view;
	}
	private ImageView mCrossImage;
	/**
	 * The share layout asks the fragment to show its share quick action.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LogUtils.errorMsg("Menu clicked");
			if(homeFragment!=null){
				homeFragment.shareQuickAction();
			}
		}
	};
	/**
	 * Clearing the text runs the watcher, which starts a blank search if the box had held text.
	 */
	private View.OnClickListener crossClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mSearchEditText.setText("");
		}
	};
	/**
	 * Shows the unread history count from preferences as a badge, using a wider themed background
	 * above 99; 120 shows "120" on the wide badge, while 0 hides it. Nothing happens before a
	 * header has been built.
	 */
	public void updateHistoryIcon(){
		if(historyIcon != null && historyCountText != null){
			int historyCount = SharedPreferencesUtils.readInteger(mActivity, "alarm_history_count", 0);
			if(historyCount>0){
				historyCountText.setVisibility(View.VISIBLE);
				historyCountText.setText(""+historyCount);
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				int drawableNotificationCount;
				if (historyCount>99) {
					theme.resolveAttribute(R.attr.notification_count_more_chars_icon, typedValue, true);
					drawableNotificationCount = typedValue.resourceId;
				}else {
					theme.resolveAttribute(R.attr.notification_count_icon, typedValue, true);
					drawableNotificationCount = typedValue.resourceId;
				}
				historyCountText.setBackgroundResource(drawableNotificationCount);
			}else{
				historyCountText.setVisibility(View.GONE);
			}

			TypedValue typedValue = new TypedValue();
			Resources.Theme theme =mActivity.getTheme();
			theme.resolveAttribute(R.attr.selectorHistory, typedValue, true);
			int image = typedValue.resourceId;
			historyIcon.setImageResource(image);
		}
	}

	/**
	 * Debounce: dropping any queued message before posting a new one means only the last change
	 * within two seconds triggers a search.
	 */
	public void startHandler() {
		handler.removeMessages(HISTORY_CALL);
		handler.sendEmptyMessageDelayed(HISTORY_CALL, 2000);
	}

	private static final int HISTORY_CALL = 1;
	/**
	 * Created with no Looper argument, so it runs on the Looper of the thread that constructs the
	 * adapter; it reads the search text and mode when the message fires, not when it was posted.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == HISTORY_CALL) {
				if (homeOption == 1) {
					homeFragment.searchHistory(mSearchEditText.getText().toString());
				} else if (homeOption == 2) {
					homeFragment.searchPeople(mSearchEditText.getText().toString());
				}
			}
		};
	};
	/*
	 * To open keyboard automatically with requesting focus on edittext.
	 */
	private void  editTextRequstFocus(EditText editText){
		// request focus on the edit text.
		editText.requestFocus();
		// move the cursor to the end of the text.
		editText.setSelection(editText.getText().toString().length());
		// open the keyboard automatically.
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	@Override
	public long getHeaderId(int position) {
		return 0;
	}
	
	/**
	 * Hands the alarm's request code and AlarmReceiver to the alarm utility together with the
	 * system AlarmManager.
	 */
	public void cancelAlarm(RalberexAlarm ralberexAlarm) {
		AlarmManager alarmManager = (AlarmManager) context.
		getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(context, alarmManager,
		AlarmReceiver.class, ralberexAlarm.getRequestCode());
	}
	/**
	 * Before turning an alarm on, looks for accepted alarms with the same next alarm time; if any
	 * are found it loads one with its members and shows the presence quick action, and a null
	 * result activates the alarm straight away.
	 */
	private void checkRalberexStatus(final RalberexAlarm alarm,final String status,final View view) {
		// The date is quoted with sqlEscapeString so its text cannot break the SQL literal.
		String retrieveAlarm = "select * from Alarm where nextAlarmDate" + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(alarm.getNextAlarmDate()))
				+ " " + "and status = 'accepted'";
		mActivity.dbAdapter.getData(retrieveAlarm,
				new DatabaseAdapter.OperationComplete() {
					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> alarmData,
							byte resp) {
						if (alarmData != null) {
							for (int k = 0; k < alarmData.size(); k++) {
								HashMap<String, String> alarmRow = alarmData
										.get(k);
								// The id column must parse as an integer or this callback throws.
								int id = Integer.parseInt(alarmRow
										.get("id"));
								String alarmId = alarmRow
										.get("alarmId");
								final String name = alarmRow
										.get("alarmname");
								String description = alarmRow
										.get("description");
								String doodleId = alarmRow
										.get("doodleid");
								String ringToneId = alarmRow
										.get("ringtoneid");
								String category = alarmRow
										.get("category");
								String alarmDate = alarmRow
										.get("alarmDate");
								String nextAlarmDate = alarmRow
										.get("nextAlarmDate");
								String frequency = alarmRow
										.get("frequeny");
								String snoozeFrequency = alarmRow
										.get("snoozeinterval");
								String noOfPeople = alarmRow
										.get("noOfPeople");
								String noOfPeopleJoined = alarmRow
										.get("noOfPeopleJoined");
								String privacy = alarmRow
										.get("privacy");
								String url = alarmRow
										.get("url");
								String thumbnial = alarmRow
										.get("thumbnialPath");
								String status = alarmRow
										.get("status");
								String createdBy = alarmRow
										.get("createdBy");
								String isRandom = alarmRow
										.get("isSurprise");
								String contentType = alarmRow
										.get("contenttype");
								String contentText = alarmRow
										.get("contenttext");
								String alarm_content_id = alarmRow
										.get("alarm_content_id");
								String surpriseName = alarmRow
										.get("surprisename");
								String surpriseDesc = alarmRow
										.get("surprisedesc");
								String videoPath = alarmRow
										.get("videoPath");
								String timezone = alarmRow
										.get("timezone");
								String actualDate = alarmRow
										.get("actualdate");
								 // Rebuilt for each returned row, so with several matches the
								 // field ends up holding whichever row's member query finishes
								 // last.
								 presenceCheckuu = new RalberexAlarm(alarmId,
										ringToneId, doodleId, category, name,
										description, alarmDate, nextAlarmDate,
										frequency, snoozeFrequency, noOfPeople,
										noOfPeopleJoined, privacy, url,
										thumbnial, status, createdBy, id,
										contentType, contentText, isRandom,
										surpriseName, surpriseDesc, videoPath,
										timezone, actualDate);
								 presenceCheckuu.setAlarmDate(alarmDate);
								 presenceCheckuu.setNextAlarmDate(nextAlarmDate);
								presenceCheckuu
										.setAlarmContentId(alarm_content_id);
								String selectedDays = alarmRow
										.get("selectedDays");
								presenceCheckuu.setSelectedDays(selectedDays);
								
								// Second asynchronous query loads the clashing alarm's members,
								// which changeStatusOfAlarm later needs to find the user's status.
								String groupUsers = "select * from AlarmUser where alarmId"
										+ " = " + DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));
								mActivity.dbAdapter
										.getData(
												groupUsers,
												new DatabaseAdapter.OperationComplete() {
													@Override
													public void taskComplete(
															ArrayList<HashMap<String, String>> data,
															byte resp) {
														if (data != null) {
															RalberexUser ralberexEvent;
															ArrayList<RalberexUser> groupUsersList = new ArrayList<RalberexUser>();
															for (int l = 0; l < data
																	.size(); l++) {
																ralberexEvent = new RalberexUser();
																ralberexEvent
																		.setUserName(data
																				.get(l)
																				.get("userName"));
																ralberexEvent
																		.setId(data
																				.get(l)
																				.get("userId"));
																ralberexEvent
																		.setIsCreator(data
																				.get(l)
																				.get("isCreator"));

																ralberexEvent
																		.setImageThumbPath(data
																				.get(l)
																				.get("imagePath"));
																ralberexEvent
																		.setIsShyBird((data
																				.get(l)
																				.get("isShyBird")));
																ralberexEvent
																		.setGender((data
																				.get(l)
																				.get("gender")));
																ralberexEvent
																		.setStatus(data
																				.get(l)
																				.get("status"));
																ralberexEvent
																		.setNotificationStatus(data
																				.get(l)
																				.get("notifications"));
																ralberexEvent
																		.setSpecialProfile(data
																				.get(l)
																				.get("specialprofile"));
																groupUsersList
																		.add(ralberexEvent);
															}
															presenceCheckuu
																	.setGroupUsersList(groupUsersList);
														}
														// Runs for each matching row, after its members are
														// loaded, recording the alarm to activate later and
														// showing the replace prompt.
														mActivity.setKeepRalberexText(name);
														selectedRalberex=alarm;
														mActivity.
																ralberexPresenceQuickAction
																.show();
													}

												});
							}

						} else {
							changeStatusOfAlarm(view, alarm, "active");
						}

					}
				});
	}
	/**
	 * Removes the alarm's local record; if a presence replacement is pending, the completion
	 * callback then activates the alarm the user originally turned on.
	 */
	public void deleteAlarmRecordInDB(RalberexAlarm alarm,final View view) {
		mActivity.app.getAlarmServices().deleteAlarmRecord(alarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data,
					byte resp) {
				if (isFromPresence) {
					isFromPresence = false;
					changeStatusOfAlarm(view, selectedRalberex, "active");
				}
			}
		});
	}
	/**
	 * Same follow-up as deleteAlarmRecordInDB for the inactive path, where no local record is
	 * deleted.
	 */
	public void inActivePrevious(final View view){
		if (isFromPresence) {
			isFromPresence = false;
			changeStatusOfAlarm(view, selectedRalberex, "active");
		}
	}

	/**
	 * Sends a status of "active", "inactive" or "delete" for the signed-in user to the server,
	 * then updates the local record, scheduled alarm, analytics event and list by result code. A
	 * null alarm does nothing.
	 */
	private void changeStatusOfAlarm(final View view,final RalberexAlarm ralberexAlarm,
			final String status) {
		if (ralberexAlarm != null) {
			
			// Only deletes show the progress spinner and the blocking overlay frame; both are
			// hidden again in the callback.
			if (status.equalsIgnoreCase("delete")) {
				targetFragment.showRalberexProgress(rootView);
				if(homeFragment!=null && homeFragment.mDummyFrameLayout != null){
					homeFragment.mDummyFrameLayout.setVisibility(View.VISIBLE);
				}
				
			}
			mActivity.app.getAlarmServices().alarmToggleJoin(
					userId, ralberexAlarm, status,
					"", "yes", new RalberexServices.IServiceCallBack() {
				@Override
				public void jobDone(byte errorCode, Object object) {
					if (rootView != null) {
						targetFragment.dismissRalberexProgress(rootView);
					}
					if(homeFragment!=null && homeFragment.mDummyFrameLayout != null){
						homeFragment.mDummyFrameLayout.setVisibility(View.GONE);
					}
					try {
						// Code 100 reads the signed-in user's status from the alarm's member list:
						// accepted logs an active event, deleted or inactive clean up locally, and
						// a user missing from the list has the local record deleted.
						if (errorCode == 100) {
							RalberexUser ralberexUser = null;
							for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
								RalberexUser ralberexUser1 = ralberexAlarm.getGroupUsersList().get(i);
								if (ralberexUser1.getId().equalsIgnoreCase(userId)) {
									ralberexUser = ralberexUser1;
									break;
								}
							}
							if (ralberexUser != null) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("RalberexID",ralberexAlarm.getAlarmId());
								// Switching on a null status throws, which the catch below
								// swallows, skipping refreshData.
								switch (ralberexUser.getStatus()) {
									case "accepted":
										data.put("RalberexState", "active");
										mActivity.createCustomEvents(data, "Ralberex_State");
										break;
									// Deliberately falls through, so a deleted alarm also runs the
									// inactive handling and cancelAlarm runs twice.
									case "deleted":
										deleteAlarmRecordInDB(ralberexAlarm,view);
										cancelAlarm(ralberexAlarm);
										// fall through to the inactive handling
									case "inactive":
										inActivePrevious(view);
										data.put("RalberexState", "inactive");
										mActivity.createCustomEvents(data, "Ralberex_State");
										cancelAlarm(ralberexAlarm);
										break;
									default:
										break;
								}
							}else{
								deleteAlarmRecordInDB(ralberexAlarm,view);
								cancelAlarm(ralberexAlarm);
							}
						} else if (errorCode == 102) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("RalberexID",ralberexAlarm.getAlarmId());
							data.put("RalberexState", "delete");
							mActivity.createCustomEvents(data, "Ralberex_State");
							deleteAlarmRecordInDB(ralberexAlarm,view);
							cancelAlarm(ralberexAlarm);
						} else if (errorCode == 103) {
							String message = (String) object;
							mActivity.ShowSingleButtonDialog(message, OK[0], null, true, true);
						}else  if (errorCode == 101) {
							String message = (String) object;
							mActivity.showInfoAlert(message, 0,OK, null);
						} else {
							mActivity.showErrorDailog(errorCode, object);
						}
						// Every handled result ends by asking the fragment to reload, so the
						// toggle disabled during the request is re-enabled on the next bind.
						refreshData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Deletes one history entry on the server behind a spinner and overlay; success removes it
	 * from the adapter's history list in place and redraws.
	 */
	protected void deleteHistoryAlarm(final RalberexAlarm alarm) {
		targetFragment.showRalberexProgress(rootView);
		if(homeFragment!=null && homeFragment.mDummyFrameLayout != null){
			homeFragment.mDummyFrameLayout.setVisibility(View.VISIBLE);
		}
		mActivity.app.getAlarmServices().deleteHistoryAlarm(userId, alarm.getAlarmId(), alarm.getAlarmHistoryId(), new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				if (rootView != null) {
					targetFragment.dismissRalberexProgress(rootView);
				}
				if(homeFragment!=null && homeFragment.mDummyFrameLayout != null){
					homeFragment.mDummyFrameLayout.setVisibility(View.GONE);
				}
				try{
					if (errorCode == 100) {
						// Removes by object equality, so it relies on the same RalberexAlarm
						// instance still being in historyAlarms.
						historyAlarms.remove(alarm);
						notifyDataSetChanged();
					}else  if (errorCode == 101) {
						String message = (String) object;
						mActivity.showInfoAlert(message, 0,OK, null);
					} else {
						mActivity.showErrorDailog(errorCode, object);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Tells the server this history entry was viewed, passing a null callback, so nothing waits
	 * for or reacts to the result.
	 */
	protected void updateHistoryAlarm(final RalberexAlarm alarm) {
		mActivity.app.getAlarmServices().updateHistoryAlarm(userId, alarm.getAlarmId(), alarm.getAlarmHistoryId(), null);
	}

}

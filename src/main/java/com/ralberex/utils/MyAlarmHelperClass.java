/*
 * Binds one alarm record into a swipeable list row and handles what the user does with that row:
 * tapping, long-pressing, deleting and switching the alarm on or off. getConvertView inflates the
 * row and fills a ViewHolder, and setCukcuuData then fills that holder according to the alarm's
 * category and surprise flag and attaches every listener. All status changes go through
 * changeStatusOfAlarm, which calls the alarm service and then, depending on the result, logs an
 * event, cancels the system alarm and removes the local record. Switching an alarm on first runs
 * checkRalberexStatus, which looks for another accepted alarm at the same time. The fields
 * presenceCheckuu, selectedRalberex and isFromPresence carry that conflict across the asynchronous
 * callbacks. setCukcuuData must run first because it sets the mActivity that the other methods
 * use.
 */
package com.ralberex.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseActivity.RalberexReplaceCallback;
import com.ralberex.BaseActivity.DeleteAlarmCallBack;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.HomeScreenFragment;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.CreatAlarmFinalActivity;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.SwipeLayout.DragEdge;
import com.ralberex.custom.SwipeLayout.ShowMode;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter.OperationComplete;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The OK button labels used in the dialogs are not declared or imported here, so they reach this
 * class through the implemented constant interfaces.
 */
public class MyAlarmHelperClass implements RalberexConstants, com.flurry.android.Constants, DatabaseConstants, CloudConstants {

	/**
	 * Assigned on every call to setCukcuuData and used by every later method, including
	 * cancelAlarm and changeStatusOfAlarm.
	 */
	private BaseActivity mActivity;
	/**
	 * Holds the conflicting accepted alarm that checkRalberexStatus rebuilds from the database.
	 * When the query returns several rows, each one overwrites it, so only the last row remains.
	 * It is made inactive when the user chooses to replace it.
	 */
	protected RalberexAlarm presenceCheckuu;
	/**
	 * Holds the alarm the user tried to switch on while a conflict was shown. inActivePrevious or
	 * deleteAlarmRecordInDB activates it once isFromPresence is true.
	 */
	private RalberexAlarm selectedRalberex;
	/**
	 * Set to true by the replace callback and reset by inActivePrevious or deleteAlarmRecordInDB,
	 * whichever runs first, so the pending alarm is activated only once.
	 */
	private boolean isFromPresence = false;
	private boolean isReplaced = false;
	private BaseHomeFragment targetFragment;



	/**
	 * Inflates the row layout and looks up each child view once into the given holder. It then
	 * stores the holder as the view's tag so a reused row can get it back without further lookups.
	 * The fields createRalberex, searchRalberex and rootLayout are not filled here.
	 */
	private View getConvertView(Context context , ViewHolder holder) {
		View view = View.inflate(context, R.layout.ralberex_swipe_item, null);

		holder.swipeLayout = ((SwipeLayout) view.findViewById(R.id.cuckuuswipe));
		holder.layoutDetails = (RelativeLayout) view.findViewById(R.id.details);
		holder.mAlarmIn = (TextView) view.findViewById(R.id.in_text);
		holder.mAlarmName = (TextView) view.findViewById(R.id.time);
		holder.mAlarmImage = (ImageView) view.findViewById(R.id.list_image);
		holder.mAlarmType = (TextView) view.findViewById(R.id.type_of_alarm);
		holder.mAlarmDescription = (TextView) view.findViewById(R.id.type_of_time);
		holder.mAlarmFrequency = (TextView) view.findViewById(R.id.no_of_times);
		holder.mToggle = (ImageView) view.findViewById(R.id.toggle);
		holder.mUserName = (TextView) view.findViewById(R.id.alarm_name);
		holder.mRalberexDesc = (TextView) view.findViewById(R.id.alarm_desc);
		holder.detailsLayout = (RelativeLayout) view.findViewById(R.id.detailspage);
		holder.userInfoLayout = (RelativeLayout) view.findViewById(R.id.soloinfo);
		holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.deletepage);
		holder.groupLayout = (LinearLayout) view.findViewById(R.id.groupinfo);
		holder.deleteText = (TextView) view.findViewById(R.id.delete_alarm);
		holder.eraceText = (TextView) view.findViewById(R.id.erace_content);
		holder.weekday = (TextView) view.findViewById(R.id.weekday);
		
		view.setTag(holder);
		
		return view;
	}

    /**
     * Caches the child views of one row so that binding does not repeat findViewById calls.
     * getConvertView fills it, and setCukcuuData reads it.
     */
    private class ViewHolder {
        protected SwipeLayout swipeLayout;
        protected RelativeLayout layoutDetails, userInfoLayout;
        private RelativeLayout deleteLayout;
        protected RelativeLayout detailsLayout;
        protected TextView mAlarmIn;
        protected TextView mAlarmName;
        protected ImageView mAlarmImage;
        protected TextView mAlarmType;
        protected TextView mAlarmDescription;
        protected TextView mAlarmFrequency;
        protected ImageView mToggle;
        private TextView createRalberex, searchRalberex;
        protected TextView mUserName, mRalberexDesc;
        private TextView deleteText, eraceText;
        public TextView weekday;
        private RelativeLayout rootLayout;
        private LinearLayout groupLayout;
    }
    
    
    
	/**
	 * Fills the row for one alarm. Branches are tried in this order: solo, group and social (each
	 * only when isRandom is not "yes"), then any surprise alarm, then everything else. Category is
	 * compared without regard to case, so "Group" with isRandom "no" takes the group branch. After
	 * the branch, shared code sets the creator avatar, the erase text, the toggle state taken from
	 * the current user's entry, and all listeners.
	 */
	public void setCukcuuData(BaseFragmentActivity mActivity, int position, final RalberexAlarm ralberexAlarm, ViewHolder holder, BaseHomeFragment targetFragment) {
		this.mActivity = mActivity;
		Resources resources = mActivity.getResources();
		holder.mToggle.setEnabled(true);
		// An empty string is used when no id is stored. The listeners below capture this value, so
		// they keep the id that was current at bind time.
		final String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		final ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();
		// The details layout serves as the row view that is passed into the status-change methods.
		View view = holder.detailsLayout;
		holder.mAlarmDescription.setText(ralberexAlarm.getName());
		mActivity.setRalberexTypeText(ralberexAlarm, holder.mAlarmType);
		holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(mActivity)));
		LogUtils.infoMsg("ralberexAlarm id : " + ralberexAlarm.getAlarmId()+" selected days : "+ralberexAlarm.getSelectedDays());
		if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			
			// For solo alarms, a right swipe reveals the delete panel and a left swipe reveals the
			// user info panel. The group avatar strip is hidden.
			holder.swipeLayout.addDrag(DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(true);

			holder.swipeLayout.setShowMode(ShowMode.LayDown);
			holder.swipeLayout.setShowMode(ShowMode.PullOut);

			holder.mUserName.setTextColor(resources.getColor(R.color.purple_text_color));
			holder.mRalberexDesc.setText(ralberexAlarm.getName());
			// An empty description falls back to the no_description string.
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			}
			else {
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}
			// Loads the bold font from the app assets at the path "fonts/<bold_font>.ttf".
			Typeface typeface = Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "fonts/" + mActivity.getString(R.string.bold_font) + ".ttf");
			holder.mUserName.setTypeface(typeface);
			// The users list must hold at least one entry here, because get(0) on an empty list
			// throws.
			if (ralberexAlarm.getGroupUsersList().get(0) != null) {
				holder.mUserName.setText(ralberexAlarm.getGroupUsersList().get(0).getUserName());
			}
			else {
				holder.mUserName.setText(ralberexAlarm.getName());
			}
			mActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.purple_text_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}
			// Only the alarm's creator sees the on/off toggle for a solo alarm.
			if (ralberexAlarm.getCreatedBy().equalsIgnoreCase(SharedPreferencesUtils.readString(mActivity, "userId", ""))) {
				holder.mToggle.setVisibility(View.VISIBLE);
			}
			else {
				holder.mToggle.setVisibility(View.GONE);
			}

		}
		else if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			// For group alarms, the left swipe reveals the avatar strip instead of the single user
			// info panel.
			holder.swipeLayout.addDrag(DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(DragEdge.Left, holder.groupLayout);
			holder.userInfoLayout.setVisibility(View.GONE);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(true);

			int userJoinposition = 0;
			final ArrayList<RalberexUser> groupUsers = ralberexAlarm.getGroupUsersList();
			// noOfPeople must be a decimal integer string, or parseInt throws
			// NumberFormatException. A value of "4" creates four avatar slots.
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
			holder.groupLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, noofpeople));
			// Each slot has zero width and weight 1, so the slots share the row width equally.
			// With four slots, each one gets a quarter. All slots share this one params object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			// Clearing the strip first keeps a reused row from keeping slots from an earlier
			// binding.
			holder.groupLayout.removeAllViews();
			// One avatar slot per possible participant
			for (int i = 0; i < noofpeople; i++) {
				LinearLayout imageLayout = (LinearLayout) View.inflate(mActivity, R.layout.include_view_circular_imageview, null);
				imageLayout.setLayoutParams(params);
				holder.groupLayout.addView(imageLayout);
			}

			// Replaces the type label. Picture, video and content alarms read "<privacy> group
			// content", "just ring" uses the justring string, and any other type ends in "chat".
			// For example, privacy "public" with contentType "video" gives "public group content".
			if (ralberexAlarm.getContentType().equalsIgnoreCase("picture") || ralberexAlarm.getContentType().equalsIgnoreCase("video") || ralberexAlarm.getContentType().equalsIgnoreCase("content")) {
				if (ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")) {
					holder.mAlarmType.setText("secret " + ralberexAlarm.getCategory() + " content");
				}
				else {
					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " " + ralberexAlarm.getCategory() + " content");
				}
			}
			else if (ralberexAlarm.getContentType().equalsIgnoreCase("just ring")) {
				holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " " + ralberexAlarm.getCategory() + " " + mActivity.getString(R.string.justring));
			}

			else {
				holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " " + ralberexAlarm.getCategory() + " chat");
			}

			// Fill the slots with the users who accepted, in order
			for (int i = 0; i < groupUsers.size(); i++) {
				// userJoinposition counts only accepted users, so slot k shows the k-th accepted
				// user and other statuses take no slot. With users [accepted, pending, accepted],
				// slots 0 and 1 are filled. When there are more accepted users than slots,
				// getChildAt returns null and that user is skipped.
				final RalberexUser ralberexUser = groupUsers.get(i);
				if (ralberexUser.getStatus().equalsIgnoreCase("accepted")) {

					LinearLayout imageLayout = (LinearLayout) holder.groupLayout.getChildAt(userJoinposition);
					if (imageLayout != null) {
						CircularImageView img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
						ImageView specialImage = (ImageView) imageLayout.findViewById(R.id.special_image);
						// Any gender other than "male", including null, gets the female
						// placeholder background.
						if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")) {
							img.setBackgroundResource(R.drawable.male);
						}
						else {
							img.setBackgroundResource(R.drawable.female);
						}
						if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
							specialImage.setVisibility(View.VISIBLE);
						}
						else {
							specialImage.setVisibility(View.GONE);
						}
						// A shy-bird user shows only a gendered placeholder and no special badge.
						// No photo is loaded and no profile click is attached. Other users get
						// their thumbnail and a click that opens their profile.
						if (ralberexUser != null && ralberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
							if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")) {
								img.setBackgroundResource(R.drawable.male_shybird);
							}
							else {
								img.setBackgroundResource(R.drawable.female_shybird);
							}
							specialImage.setVisibility(View.GONE);
						}
						else {
							String imgThumbPath = ralberexUser.getImageThumbPath();
							img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());
							img.setOnClickListener(new OnClickListener() {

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
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}

		}
		else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {

			// For social alarms the row uses the same swipe panels as solo alarms, but the name
			// line names the alarm's creator.
			holder.swipeLayout.addDrag(DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.swipeLayout.setRightSwipeEnabled(true);
			holder.swipeLayout.setLeftSwipeEnabled(true);

			RalberexUser user = null;
			// Keeps the last user marked as creator. If none is marked, user stays null and the
			// alarm name is shown instead.
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
				if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
					user = joinedUser;
				}
			}
			final RalberexUser temp = user;
			// Both a tap on the whole name view and a tap on the clickable name span open the
			// creator's profile. Each one checks targetFragment for null, but temp itself may be
			// null.
			holder.mUserName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(targetFragment!=null)
					targetFragment.onProfileListItemClick(temp, targetFragment);
				}
			});
			
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			String userName;
			if (user != null) {
				userName = user.getUserName();
			}
			else {
				userName = ralberexAlarm.getName();
			}
			mActivity.getSpannableTextView(holder.mUserName);

			// Builds the social_ralberex_creater text around the user name and attaches a
			// clickable span that opens the creator's profile.
			CharSequence uname = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.social_ralberex_creater, userName), userName, new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
				@Override
				public void onClick(View v) {
					if(targetFragment!=null)
					targetFragment.onProfileListItemClick(temp, targetFragment);
				}
			});
			holder.mUserName.setText(uname);
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			}
			else {
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}
			mActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}

			// A creator with a special profile gets the special list icon. Without a creator, the
			// plain social icon is shown.
			if (user != null && user.getSpecialProfile().equalsIgnoreCase("yes")) {
				holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			}
			else {
				holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
			}

		}
		else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {

			holder.mAlarmType.setText(mActivity.getString(R.string.surprise));
			holder.mAlarmType.setVisibility(View.INVISIBLE);

			// The colour and images are resolved from theme attributes, so they follow the active
			// theme. One TypedValue is reused, so the colour must be read before the next
			// resolveAttribute call overwrites it.
			TypedValue typedValue = new TypedValue();
			Theme theme = mActivity.getTheme();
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
			// Reached for categories other than solo, group and social when the alarm is not a
			// surprise.
			holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			}
		}

		// Looks up the creator again across every category, keeping the last match. The avatar is
		// taken from the details layout.
		RalberexUser user = null;
		CircularImageView mCreatorImage = (CircularImageView) view.findViewById(R.id.participent_one);
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
			if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
				user = joinedUser;
			}
		}
		// The erase option is shown only when the current user created the alarm.
		if (user != null && user.getId().equalsIgnoreCase(userId)) {
			holder.eraceText.setVisibility(View.VISIBLE);
		}
		else {
			holder.eraceText.setVisibility(View.GONE);
		}
		if (user != null && user.getGender() != null && user.getGender().equalsIgnoreCase("male")) {
			mCreatorImage.setBackgroundResource(R.drawable.male);
		}
		else {
			mCreatorImage.setBackgroundResource(R.drawable.female);
		}
		if (user != null) {
			mCreatorImage.setImageUrl(user.getImageThumbPath(), mActivity.app.getImageLoader());
		}
		

		// Resets the toggle before the user check below. The category-specific switch image is
		// reapplied for social and solo, and group keeps the image set in its branch.
		holder.mToggle.setSelected(false);

		if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
		}
		else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
		}
		mActivity.setWeekDay(ralberexAlarm, holder.weekday,true);

		
		
		// Stops at the first entry that matches the current user with status "accepted": the
		// toggle is selected and the row shown at full opacity. Each earlier non-matching entry
		// unselects and dims the row. With [A pending, me accepted], the first pass dims the row
		// and the second restores it. An empty list leaves the toggle unselected and keeps the
		// alpha from the previous binding.
		for (int i = 0; i < joinedUsers.size(); i++) {
			RalberexUser joinedUser = joinedUsers.get(i);
			if (joinedUser.getId().equalsIgnoreCase(userId) && joinedUser.getStatus().equalsIgnoreCase("accepted")) {
				holder.mToggle.setSelected(true);
				enableRow(holder.detailsLayout);
				break;
			}
			else {
				holder.mToggle.setSelected(false);
				disbleView(holder.detailsLayout);
			}
		}

		// A tap on the revealed delete panel sends a "delete" status for this alarm straight away,
		// with no confirmation.
		holder.deleteLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteView(ralberexAlarm);
			}
		});

		// Set by the long click so that the following ACTION_UP is not taken as a tap
		final boolean[] longClicked = {false};
		// Treats an up event as a tap when no long click happened and the horizontal movement is
		// under 20 pixels. For example, down at x=100 and up at x=112 gives 12 and opens the
		// alarm, while up at x=150 gives 50 and is ignored. Returning false lets the swipe layout
		// and long-click detection still receive every event.
		holder.detailsLayout.setOnTouchListener(new OnTouchListener() {
			float xPos = 0;
			float diff = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	xPos = event.getX();
	            	LogUtils.infoMsg("social touch : actionDown "+event.getX()+" :"+event.getY());
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	LogUtils.infoMsg("social touch : actionMove "+event.getX()+" :"+event.getY());
	                break;
	            case MotionEvent.ACTION_UP:
	            	if(!longClicked[0]){
		            	if(event.getX()>xPos)
		            		diff = event.getX()-xPos;
		            	else
		            		diff = xPos-event.getX();
		            	// Only a tap with little horizontal movement opens the alarm; swipes are left to the swipe layout
		            	if(diff<20){
	            		KeyBoardUtils.hideKeyBoard(mActivity);
	            		if (ralberexAlarm != null) {
	        				// The creator of a solo alarm opens the edit screen with the update
	        				// flag set. Social or group alarms that are not surprises open the
	        				// details fragment on the current tab. All other alarms do nothing on
	        				// tap.
	        				if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && userId.equalsIgnoreCase(ralberexAlarm.getCreatedBy())) {
	        					Intent intent = new Intent(mActivity, CreatAlarmFinalActivity.class);
	        					Bundle bundle = new Bundle();
	        					bundle.putSerializable("ralberexAlarm", ralberexAlarm);
	        					bundle.putBoolean("ralberex_update", true);
	        					intent.putExtras(bundle);
	        					mActivity.startActivityForResult(intent, 0);
	        					mActivity.overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
	        				}
	        				else if (ralberexAlarm != null && (ralberexAlarm.getCategory().equalsIgnoreCase("social") || ralberexAlarm.getCategory().equalsIgnoreCase("group")) && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
	        					SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
	        					Bundle bundle = new Bundle();
	        					bundle.putSerializable("alarm", ralberexAlarm);
	        					bundle.putString("screenFrom", HomeScreenFragment.class.getSimpleName());
	        					fragment.setArguments(bundle);
	        					fragment.setTargetFragment(fragment, 0);
	        					mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
	        				}
	        			}
		            }
	            	}
	            	// Cleared on every up event so that only the up event ending a long press is
	            	// ignored.
	            	longClicked[0] = false;
	            	LogUtils.infoMsg("social touch : actionUp "+event.getX()+" :"+event.getY());
	                break;
	            default:
	                break;
	        }
				return false;
			}
		});
		// Asks for confirmation through the activity's delete dialog, then sends a "delete" status
		// whatever condition is passed back. Returning true consumes the long press and sets the
		// flag that makes the touch listener skip its tap handling.
		holder.detailsLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_alarm), new DeleteAlarmCallBack() {
					@Override
					public void onDeleteClicked(boolean condition) {
						showDeleteView(ralberexAlarm);
					}
				});
				longClicked[0] = true;
				return longClicked[0];
			}
		});
		// Acts only when the target fragment's progress view exists and is not showing. Otherwise
		// it just flips the selected state and sets the social switch image, without contacting
		// the service.
		holder.mToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isChecked = holder.mToggle.isSelected();
				if (targetFragment.mRalberexProgress != null && !targetFragment.mRalberexProgress.isShown()) {
					mActivity.showActivity("joinMyRalberex");
					mActivity.getAds("joinMyRalberex");
					SoundEffects.getInstance().playSound(1);
					// The replace callback marks a pending replacement and sets the conflicting
					// alarm inactive. A refusal clears the flag.
					mActivity.ralberexPresenceQuickACtion(new RalberexReplaceCallback() {

						@Override
						public void onReplace(boolean isReplace) {
							isFromPresence = true;
							if (isReplace) {
								makeInActiveView(presenceCheckuu);

							}
							else {
								isFromPresence = false;
							}
						}
					});

					// The service call is skipped while a replacement is pending. The toggle is
					// disabled to block repeated taps until the next binding enables it again. Its
					// selection is flipped before any result arrives.
					if (!isFromPresence) {
						holder.mToggle.setEnabled(false);
						SharedPreferencesUtils.readString(mActivity, "userId", "");
						// A selected toggle sends "inactive" directly. An unselected one first
						// checks for a conflicting alarm at the same time before activating.
						if (isChecked) {
							holder.mToggle.setSelected(false);
							changeStatusOfAlarm(view, ralberexAlarm, "inactive");
						}
						else {
							holder.mToggle.setSelected(true);
							checkRalberexStatus(ralberexAlarm, "active", view);

						}
					}
				}
				else {
					holder.mToggle.setSelected(isChecked ? false : true);
					holder.mToggle.setImageResource(R.drawable.selector_switch_social);
				}

			}
		});

		

	}

	/**
	 * The null view is passed through to the status callbacks, where it only reaches
	 * inActivePrevious and deleteAlarmRecordInDB.
	 */
	public void showDeleteView(RalberexAlarm ralberexAlarm) {
		changeStatusOfAlarm(null, ralberexAlarm, "delete");
	}

	/**
	 * Used by the replace callback to switch off the conflicting alarm found in
	 * checkRalberexStatus.
	 */
	public void makeInActiveView(RalberexAlarm ralberexAlarm) {

		changeStatusOfAlarm(null, ralberexAlarm, "inactive");

	}

	/**
	 * Undoes disbleView by restoring full opacity. A null row is ignored.
	 */
	protected void enableRow(View row) {
		if (row != null) {
			row.setClickable(true);
			row.setAlpha(1f);
		}
	}

	/**
	 * Dims the row to 20 percent opacity but leaves it clickable, so taps and swipes still work on
	 * alarms the user has not accepted.
	 */
	protected void disbleView(View row) {
		if (row != null) {
			row.setClickable(true);
			row.setAlpha(0.2f);
		}
	}

	/**
	 * Cancels the pending system alarm, identified by the alarm's request code and the
	 * AlarmReceiver class.
	 */
	public void cancelAlarm(RalberexAlarm ralberexAlarm) {
		AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(mActivity, alarmManager, AlarmReceiver.class, ralberexAlarm.getRequestCode());
	}

	// Looks for another accepted alarm at the same time; if one exists the user is asked which to keep
	private void checkRalberexStatus(final RalberexAlarm alarm, String status, final View view) {

		// The date is quoted with sqlEscapeString before it goes into the query. Only a null
		// result activates the alarm right away. A non-null but empty result does nothing, and
		// each returned row leads to the conflict dialog.
		String retrieveAlarm = "select * from Alarm where nextAlarmDate =" + DatabaseUtils.sqlEscapeString(String.valueOf(alarm.getNextAlarmDate())) + " and status = 'accepted'";
		mActivity.dbAdapter.getData(retrieveAlarm, new OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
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
						// Rebuilds a full alarm from the row's columns, read by the column names
						// exactly as stored, such as "frequeny" and "isSurprise".
						presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, description, alarmDate, nextAlarmDate, frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url, thumbnial, status, createdBy, id, contentType, contentText, isRandom, surpriseName, surpriseDesc, videoPath, timezone, actualDate);
						presenceCheckuu.setAlarmDate(alarmDate);
						presenceCheckuu.setNextAlarmDate(nextAlarmDate);
						presenceCheckuu.setAlarmContentId(alarm_content_id);
						String selectedDays = map.get("selectedDays");
						presenceCheckuu.setSelectedDays(selectedDays);
						// Loads the conflicting alarm's users. After that, whether or not any data
						// came back, the dialog text is set to its name, the requested alarm is
						// remembered and the quick action is shown.
						String groupUsersQuery = "select * from AlarmUser where alarmId =" + DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));
						mActivity.dbAdapter.getData(groupUsersQuery, new OperationComplete() {

							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
								if (data != null) {
									ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
									for (int i = 0; i < data.size(); i++) {
										RalberexUser user = new RalberexUser();
										user.setUserName(data.get(i).get("userName"));
										user.setId(data.get(i).get("userId"));
										user.setIsCreator(data.get(i).get("isCreator"));
										user.setImageThumbPath(data.get(i).get("imagePath"));
										user.setIsShyBird(data.get(i).get("isShyBird"));
										user.setGender(data.get(i).get("gender"));
										user.setStatus(data.get(i).get("status"));
										user.setNotificationStatus(data.get(i).get("notifications"));
										user.setSpecialProfile(data.get(i).get("specialprofile"));
										groupUsers.add(user);
									}
									presenceCheckuu.setGroupUsersList(groupUsers);
								}
								mActivity.setKeepRalberexText(name);
								selectedRalberex = alarm;
								mActivity.ralberexPresenceQuickAction.show();
							}
						});

					}
				}

				else {
					changeStatusOfAlarm(view, alarm, "active");
				}
			}
		});
	}

	/**
	 * Removes the alarm's record through the alarm service. If a replacement is pending when the
	 * removal completes, the alarm the user asked for is then activated.
	 */
	public void deleteAlarmRecordInDB(RalberexAlarm alarm, final View view) {
		mActivity.app.getAlarmServices().deleteAlarmRecord(alarm.getAlarmId(), new OperationComplete() {
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
				if (isFromPresence) {
					isFromPresence = false;
					changeStatusOfAlarm(view, selectedRalberex, "active");
				}
			}
		});
	}

	/**
	 * Completes a replacement: once the conflicting alarm has been handled, it activates the alarm
	 * the user originally switched on, and clears the flag so this happens only once.
	 */
	public void inActivePrevious(View view) {
		if (isFromPresence) {
			isFromPresence = false;
			changeStatusOfAlarm(view, selectedRalberex, "active");
		}
	}

	/**
	 * Sends the new status through alarmToggleJoin and acts on the result code. A null alarm does
	 * nothing. Any exception thrown while handling the result is caught and printed, so the
	 * callback never throws.
	 */
	private void changeStatusOfAlarm(final View view, final RalberexAlarm ralberexAlarm, final String status) {
		if (ralberexAlarm != null) {
			if (status.equalsIgnoreCase("delete")) {}
			final String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
			mActivity.app.getAlarmServices().alarmToggleJoin(userId, ralberexAlarm, status, "", "yes", new IServiceCallBack() {
				@Override
				public void jobDone(byte errorCode, Object object) {
					try {
						switch (errorCode) {
						case 103:
							// The result object must be a String here, or the cast throws and the
							// catch below absorbs it.
							String message = (String) object;
							mActivity.ShowSingleButtonDialog(message, OK[0], null, true, true);
							break;
						case 100:
							// Finds the current user's entry and acts on its stored status. If the
							// user is not listed, the local record is removed and the system alarm
							// is cancelled.
							RalberexUser joinedUser = null;
							for (int j = 0; j < ralberexAlarm.getGroupUsersList().size(); j++) {
								RalberexUser user = ralberexAlarm.getGroupUsersList().get(j);
								if (user.getId().equalsIgnoreCase(userId)) {
									joinedUser = user;
									break;
								}
							}
							if (joinedUser != null) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("RalberexID", ralberexAlarm.getAlarmId());
								// A switch on a String matches case-sensitively, unlike the other
								// checks here. A null status throws, which the catch absorbs.
								// Statuses other than the three below do nothing.
								switch (joinedUser.getStatus()) {
								case "inactive": {
									// Activates any pending replacement first, then logs the
									// inactive state and cancels the system alarm.
									inActivePrevious(view);
									data.put("RalberexState", "inactive");
									mActivity.createCustomEvents(data, "Ralberex_State");
									cancelAlarm(ralberexAlarm);
									break;
								}
								case "deleted": {
									// Both the record removal and inActivePrevious can activate
									// the pending alarm. The first one to run resets
									// isFromPresence, so it is activated only once.
									deleteAlarmRecordInDB(ralberexAlarm, view);
									cancelAlarm(ralberexAlarm);
									inActivePrevious(view);
									data.put("RalberexState", "inactive");
									mActivity.createCustomEvents(data, "Ralberex_State");
									cancelAlarm(ralberexAlarm);
									break;
								}
								case "accepted": {
									// Only the analytics event is sent here. No system alarm is
									// scheduled in this method.
									data.put("RalberexState", "active");
									mActivity.createCustomEvents(data, "Ralberex_State");
									break;
								}
								}
							}
							else {
								deleteAlarmRecordInDB(ralberexAlarm, view);
								cancelAlarm(ralberexAlarm);
							}
							break;
						case 102:
							// Code 102 logs a delete event, removes the local record and cancels
							// the system alarm.
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("RalberexID", ralberexAlarm.getAlarmId());
							data.put("RalberexState", "delete");
							mActivity.createCustomEvents(data, "Ralberex_State");
							deleteAlarmRecordInDB(ralberexAlarm, view);
							cancelAlarm(ralberexAlarm);
							break;
						case 101:
							// Code 101 shows the returned message as an info alert. Any other code
							// goes to the activity's error dialog.
							message = (String) object;
							mActivity.showInfoAlert(message, 0, OK, null);
							break;
						default:
							mActivity.showErrorDailog(errorCode, object);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}


}

/*
 * Shows a user's upcoming alarms as swipeable list rows and lets the user join, leave, delete or
 * open each one. setData hands over the list, getView gets a row with a ViewHolder, and
 * setCukcuuData styles it by category and wires the swipe, tap, long-press and toggle handlers.
 * Turning a toggle on goes through checkRalberexStatus. That looks for an accepted local alarm at
 * the same next time and, on a clash, shows a popup whose replaceCallBack uses the isFromPresence
 * flag to deactivate the clashing alarm before activating the chosen one. changeStatusOfAlarm
 * sends each status change to the alarm service and, by result code, updates the list, the
 * scheduled system alarm, the local database and join/leave events.
 */
package com.ralberex.app.profile;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.PopularCuckuusFragment;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;
import java.util.HashMap;

public class NextCuckuusAdapter extends BaseAdapter implements StickyListHeadersAdapter,
		RalberexConstants, DatabaseConstants, CloudConstants {
	
	/**
	 * Used for resources, themes, preferences and system services.
	 */
	private Context context;
	/**
	 * Handles navigation, dialogs, the shared database adapter and the presence popup.
	 */
	private BaseFragmentActivity mActivity;
	/**
	 * Receives profile clicks and shows or hides the progress overlay used during service calls.
	 */
	private final BaseHomeFragment targetFragment;
	/**
	 * The caller's own list from setData; removals and replacements here change that same list.
	 */
	private ArrayList<RalberexAlarm> cuckuusList;
	private LayoutInflater inflater = null;
	/**
	 * The value "otherprofile" turns off both swipe directions and leaves row alpha unchanged.
	 */
	private String type = "";
	/**
	 * The signed-in user's id, read once in the constructor; it decides creator rights, toggle
	 * state and which user entry a service result refers to.
	 */
	private String userId = "";
	/**
	 * The view the progress overlay is shown on and dismissed from; a null value skips dismissal
	 * in the service callback.
	 */
	private RelativeLayout rootview;
	/**
	 * True from the moment the popup reports a choice until inActiveAndActiveNextCuckuus consumes
	 * it or the user declines; while set, toggle clicks make no service call.
	 */
	private boolean isFromPresence = false;
	protected ProfileFragment.IAlarmStatusCallback callback;
	/**
	 * The alarm the user asked to activate when a clash was found; it is activated after the
	 * clashing alarm has gone inactive.
	 */
	private RalberexAlarm selectedRalberex;
	/**
	 * The accepted alarm that clashes with the one being activated, rebuilt from the local
	 * database in checkRalberexStatus.
	 */
	protected RalberexAlarm presenceCheckuu;
	private Resources resources;
	/**
	 * When true, rows of alarms the user has not accepted keep full opacity instead of being
	 * dimmed.
	 */
	private boolean isSpecialAlarsmActivated;
	
	/**
	 * The activity must also be a BaseFragmentActivity, or the cast below throws
	 * ClassCastException.
	 */
	public NextCuckuusAdapter(BaseActivity activity, BaseHomeFragment fragment, String type, ProfileFragment.IAlarmStatusCallback callback, RelativeLayout rootView, boolean isSpecialAlarsmActivated) {
		this.context = activity;
		this.mActivity= (BaseFragmentActivity) activity;
		this.targetFragment = fragment;
		this.type = type;
		this.rootview = rootView;
		this.callback = callback;
		this.resources = activity.getResources();
		this.userId = SharedPreferencesUtils.readString(context, "userId", "");
		this.isSpecialAlarsmActivated = isSpecialAlarsmActivated;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Stores the reference without copying.
	 */
	public void setData(ArrayList<RalberexAlarm> alarms){
		this.cuckuusList = alarms; 
	}

	@Override
	public int getCount() {
		// A null or empty list both report zero rows, so getView is never called before data is
		// set.
		return cuckuusList != null && cuckuusList.size() > 0 ? cuckuusList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not looked up through this method; getView reads the list by position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		// A recycled view is reused only if its tag holds a ViewHolder; otherwise a fresh row is
		// inflated, so the holder always matches the view returned.
		if(view == null){
			viewHolder = new ViewHolder();
            view = getConvertView(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			if(viewHolder == null){
				viewHolder = new ViewHolder();
				view = getConvertView(viewHolder);
			}
		}	
		
		final RalberexAlarm ralberexAlarm = cuckuusList.get(position);
		LogUtils.errorMsg("Next  ralberex "+ralberexAlarm.getName()+" "+ralberexAlarm.getNextAlarmDate());
		setCukcuuData(position, ralberexAlarm, viewHolder);	
		// Row height comes from one of two dimensions, chosen by whether the activity reports
		// immersive mode.
		if(mActivity.hasImmersive(context)){
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.view_height_pager_software_new));
			view.setLayoutParams(params);
		}else{
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.view_height_pager_new));
			view.setLayoutParams(params);
		}
		return view;
		
	}
	
	protected void enableRow(View row){
		if(row != null){
			row.setClickable(true);
			row.setAlpha(1f);
		}
	}
	
	/**
	 * The row stays clickable and is only dimmed, to 20% opacity, unless special alarms are
	 * active.
	 */
	protected void disbleView(View row){
		if(row != null){
			row.setClickable(true);
			if(!isSpecialAlarsmActivated){
				row.setAlpha(0.2f);
			}
		}
	}
	
	/**
	 * Branches are tested in order and the first three require isRandom not to be "yes", so a
	 * random alarm of any category falls to the fourth branch. Categories other than solo, group
	 * and social use the last one. The shared code after the branches then sets the creator image,
	 * the erase label, the toggle state and every listener.
	 */
	public void setCukcuuData(int position, final RalberexAlarm ralberexAlarm, final ViewHolder holder){

		// Re-enables a toggle that an earlier click disabled while its service call was running.
		holder.mToggle.setEnabled(true);
		
		ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList() ;
		final View view = holder.detailsLayout;
		holder.mAlarmDescription.setText(ralberexAlarm.getName());
		//Setting Listview Sub Button Text based on Alarm Type
		mActivity.setRalberexTypeText(ralberexAlarm, holder.mAlarmType);
		 holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(context)));
		// 24 Hours or 12  Hours

		//If the Alarm Category is solo Changing the Image view Based on Category Type
		if(ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")){
			// Right swipe reveals delete and left swipe reveals the info panel; both are turned
			// off on another user's profile.
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.userInfoLayout.setVisibility(View.VISIBLE);
			if( type.equalsIgnoreCase("otherprofile")){
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(false);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}
			holder.mUserName.setTextColor(resources.getColor(R.color.purple_text_color));
			holder.mRalberexDesc.setText(ralberexAlarm.getName());
			// getDescription must not be null here; an empty description shows the no_description
			// text.
			if(ralberexAlarm.getDescription().length() > 0){
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			}else{
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}
			
			Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/"+mActivity.getString(R.string.bold_font)+".ttf");
			holder.mUserName.setTypeface(typeface);
			mActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.purple_text_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
			if(ralberexAlarm.getNextAlarmDate() != null)
			mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			// Only the creator of a solo alarm sees its toggle.
			if(ralberexAlarm.getCreatedBy().equalsIgnoreCase(userId)){
				holder.mToggle.setVisibility(View.VISIBLE);
			}else{
				holder.mToggle.setVisibility(View.GONE);
			}
		}else if(ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")){

			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.groupLayout);
			holder.userInfoLayout.setVisibility(View.GONE);
			holder.groupLayout.setVisibility(View.VISIBLE);

			if(type.equalsIgnoreCase("otherprofile")){
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(false);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}
			int userJoinposition = 0;
			ArrayList<RalberexUser> groupUsers = ralberexAlarm.getGroupUsersList();
			// Throws NumberFormatException if the people count is not a whole number. The count
			// becomes the weight sum and each slot gets weight 1, so 4 people give four slots of a
			// quarter width each.
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
			holder.groupLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, noofpeople));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			// Slots from a previous binding of this recycled row are cleared before new ones are
			// added.
			holder.groupLayout.removeAllViews();
			for (int i = 0; i < noofpeople; i++) {
				LinearLayout imageLayout = (LinearLayout) View.inflate(context, R.layout.include_view_circular_imageview, null);
				imageLayout.setLayoutParams(params);
				holder.groupLayout.addView(imageLayout);
			}

			// Only accepted users take a slot, in list order; userJoinposition counts them. If
			// more users are accepted than there are slots, getChildAt returns null and the extra
			// users are not shown.
			for (int i = 0; i < groupUsers.size(); i++) {
				final RalberexUser ralberexUser = groupUsers.get(i);
				
				if(ralberexUser.getStatus().equalsIgnoreCase("accepted")){
					LinearLayout imageLayout = (LinearLayout) holder.groupLayout.getChildAt(userJoinposition);
					if(imageLayout != null){
						CircularImageView img = (CircularImageView)imageLayout.findViewById(R.id.participent_one);
						ImageView specialImage = (ImageView) imageLayout.findViewById(R.id.special_image);
						if(ralberexUser.getGender() != null &&  ralberexUser.getGender().equalsIgnoreCase("male")){
							img.setBackgroundResource(R.drawable.male);
						}else{
							img.setBackgroundResource(R.drawable.female);
						}

						if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")){
							specialImage.setVisibility(View.VISIBLE);
						}else{
							specialImage.setVisibility(View.GONE);
						}
						// A shy-bird user gets a placeholder background, no special badge, no
						// loaded photo and no click listener.
						if(ralberexUser != null && ralberexUser.getIsShyBird() .equalsIgnoreCase("yes")){
							if(ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")){
								img.setBackgroundResource(R.drawable.male_shybird);
							}else{
								img.setBackgroundResource(R.drawable.female_shybird);

							}
							specialImage.setVisibility(View.GONE);

						}else{
							String imgThumbPath = ralberexUser.getImageThumbPath();
							img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());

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
			if(ralberexAlarm.getNextAlarmDate() != null)
			mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			// Builds the type label from privacy, category and content kind. For example, privacy
			// "public", category "group" and content type "just ring" give "public group " plus
			// the justring string, while a "secret" picture alarm gives "secret group content".
			if( !ralberexAlarm.getContentType().equalsIgnoreCase("picture") && 
					!ralberexAlarm.getContentType().equalsIgnoreCase("video") && 
					!ralberexAlarm.getContentType().equalsIgnoreCase("content")){

				if(ralberexAlarm.getContentType().equalsIgnoreCase("just ring")){

					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() +" "+ ralberexAlarm.getCategory()+" "+ context.getString(R.string.justring));

				}else{

					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() +" "+ ralberexAlarm.getCategory()+" "+"chat");

				}
			}else{	
				if(ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")){
					holder.mAlarmType.setText("secret"+" "+ralberexAlarm.getCategory()+" content");
				}else{
					holder.mAlarmType.setText(ralberexAlarm.getPrivacy() +" "+ ralberexAlarm.getCategory()+" content");
				}
			}

		}else if(ralberexAlarm.getCategory().equalsIgnoreCase("Social") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")){
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			holder.userInfoLayout.setVisibility(View.VISIBLE);

			if(type.equalsIgnoreCase("otherprofile")){
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(false);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}
			RalberexUser user = null;
			// The loop does not break, so if several users are marked as creator, the last one
			// wins.
			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
				if(joinedUser.getIsCreater().equalsIgnoreCase("yes")){
					user = joinedUser;
				}
			}
			final RalberexUser temp = user;
			holder.mUserName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(targetFragment != null){
							targetFragment.onProfileListItemClick(temp, targetFragment);
					}
				}
			});
			// Without a creator entry, the alarm's name stands in as the name shown and linked.
			String userName = null;
			if(user!= null){
				userName =user.getUserName();
			}else{
				userName = ralberexAlarm.getName();
			}
			mActivity.getSpannableTextView(holder.mUserName);
			// Only the userName token inside the formatted creator string becomes a clickable
			// span; it opens the creator's profile, or receives null when no creator was found.
			CharSequence uname = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.social_ralberex_creater, userName), userName, new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
				
				@Override
				public void onClick(View widget) {
					if(targetFragment != null){
						targetFragment.onProfileListItemClick(temp, targetFragment);
					}
				}
			});
			 holder.mUserName.setText(uname);
			if(ralberexAlarm.getDescription().length() > 0){
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			}else{
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}
			mActivity.navigateToUrl(holder.mRalberexDesc);

			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if(ralberexAlarm.getNextAlarmDate() != null)
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			CircularImageView mCreatorImage =  (CircularImageView)view.findViewById(R.id.participent_one);
			if(user != null && user.getSpecialProfile().equalsIgnoreCase("yes")){
				holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			}else{
				holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
			}
		}else if(ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")){

			holder.mAlarmType.setText(context.getString(R.string.surprise));
			// INVISIBLE rather than GONE keeps the label's space in the layout while hiding it.
			holder.mAlarmType.setVisibility(View.INVISIBLE);
			int color = 0,image = 0,button=0;

			// Colour and drawables for surprise alarms come from theme attributes, so they follow
			// the active theme; one TypedValue is reused for each lookup.
			TypedValue typedValue = new TypedValue();

			Resources.Theme th = context.getTheme();
			th.resolveAttribute(R.attr.textColor, typedValue, true);
			color = typedValue.data;
			th.resolveAttribute(R.attr.surpriseList, typedValue, true);
			image = typedValue.resourceId;
			th.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
			button = typedValue.resourceId;


			holder.mAlarmImage.setImageResource(image);
			holder.mAlarmDescription.setText(ralberexAlarm.getSurpriseName());
			holder.mAlarmDescription.setTextColor(color);
			if(ralberexAlarm.getNextAlarmDate() != null)
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
			holder.mToggle.setImageResource(button);

		}else{

			holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));	
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
			if(ralberexAlarm.getNextAlarmDate() != null)
				mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
		}

		// Repeats the creator lookup for every category, because the shared fields below depend on
		// it.
		RalberexUser user = null;
		CircularImageView mCreatorImage =  (CircularImageView)view.findViewById(R.id.participent_one);
		for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
			RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
			if(joinedUser.getIsCreater().equalsIgnoreCase("yes")){
				user = joinedUser;
			}
		}
		mActivity.setWeekDay(ralberexAlarm, holder.weekday,false);
		// The erase label appears only when the signed-in user is the alarm's creator.
		if(user != null && user.getId().equalsIgnoreCase(userId)){
				holder.eraceText.setVisibility(View.VISIBLE);
		}else{
			holder.eraceText.setVisibility(View.GONE);
		}

		if(user!= null && user.getGender() != null && user.getGender().equalsIgnoreCase("male")){
			mCreatorImage.setBackgroundResource(R.drawable.male);
		}else{
			mCreatorImage.setBackgroundResource(R.drawable.female);
		}
		if(user != null)
			mCreatorImage.setImageUrl(user.getImageThumbPath(), mActivity.app.getImageLoader());
		// Cleared first so a recycled row does not keep a previous alarm's selected state.
		holder.mToggle.setSelected(false);
		if(ralberexAlarm.getCategory().equalsIgnoreCase("social")){
			holder.mToggle.setImageResource(R.drawable.selector_switch_social);
		} else if(ralberexAlarm.getCategory().equalsIgnoreCase("solo")){
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
		}

		RalberexUser joinedUser = null;
		// On the first entry for the current user with status accepted, the toggle is selected and
		// the loop stops. Every entry checked before that dims the row instead. With an empty list
		// neither runs, and the row keeps the alpha it already had.
		for (int i = 0; i < joinedUsers.size(); i++) {
			joinedUser = joinedUsers.get(i);
			if(joinedUser.getId().equalsIgnoreCase(userId) && joinedUser.getStatus().equalsIgnoreCase("accepted")){
				holder.mToggle.setSelected(true);
				if(!type.equalsIgnoreCase("otherprofile"))
					enableRow(holder.detailsLayout);
				break;
			}else{
				holder.mToggle.setSelected(false);
				if(!type.equalsIgnoreCase("otherprofile"))
					disbleView(holder.detailsLayout);
			}
		}

		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteView(ralberexAlarm);
			}
		});
		
		// One-element array so the long-click and touch listeners can share and change the same
		// flag.
		final boolean[] longClicked = {false};

		holder.detailsLayout.setOnTouchListener(new View.OnTouchListener(){
			public float xPos=0, diff=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					xPos = event.getX();
					LogUtils.infoMsg("social touch : actionDown "+event.getX() + " :"+event.getY());

					break;
				case MotionEvent.ACTION_MOVE:
					LogUtils.infoMsg("social touch : actionMove "+event.getX() + " :"+event.getY());
					break;
				// A release with under 20 px of horizontal travel counts as a tap. Down at x=100
				// and up at x=112 gives diff 12, a tap; up at x=130 gives 30, which is treated as
				// a swipe and ignored. A release after a long press only resets the flag.
				case MotionEvent.ACTION_UP:

					if(!longClicked[0]){
						if (event.getX() > xPos) {
							diff = event.getX() - xPos;
						}else{
							diff = xPos - event.getX();
						}
						if(diff < 20){
							KeyBoardUtils.hideKeyBoard(mActivity);
							// A solo alarm created by the current user opens the editor in update
							// mode; non-random social or group alarms open their details screen on
							// the current tab.
							if(ralberexAlarm != null && ralberexAlarm.getCategory().equalsIgnoreCase("solo") && userId.equalsIgnoreCase(ralberexAlarm.getCreatedBy())){
								Intent intent= new Intent(mActivity, CreateAlarmTypeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("alarm", ralberexAlarm);
								bundle.putBoolean("update", true);
								intent.putExtras(bundle);
								mActivity.startActivityForResult(intent , 0);
								mActivity.overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
							}else if(ralberexAlarm != null && (ralberexAlarm.getCategory().equalsIgnoreCase("social") || ralberexAlarm.getCategory().equalsIgnoreCase("group")) && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")){

								SocialAlarmDetailsFragment updateEvent = new SocialAlarmDetailsFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("alarm", ralberexAlarm);
								updateEvent.setArguments(bundle);
								updateEvent.setTargetFragment(updateEvent, 0);
								mActivity.pushFragments(mActivity.getCurrentTab(), updateEvent, true, true);

							}
						}
					}else{
						longClicked[0] = false;
					}
					LogUtils.infoMsg("social touch : actionUp "+event.getX() + " :"+event.getY());
					break;
				}
				// Returning false leaves the event unconsumed, so the swipe layout and the
				// long-click listener still get it.
				return false;
			}
		});

		holder.detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_alarm), new BaseActivity.DeleteAlarmCallBack() {
					
					@Override
					public void onDeleteClicked(boolean condition) {
						showDeleteView(ralberexAlarm);
					}
				});
				
				// Makes the next ACTION_UP skip tap handling; returning true consumes the long
				// press.
				longClicked[0] = true;
				return longClicked[0];
			}
		});
		
		// The listener has no action.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});


		holder.mToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = holder.mToggle.isSelected();
				// While no progress view exists or one is showing, a click only flips the selected
				// state and makes no service call.
				if(targetFragment.mRalberexProgress == null || targetFragment.mRalberexProgress.isShown()){
					holder.mToggle.setSelected(!isChecked);
			   	}else{
					SoundEffects.getInstance().playSound(1);
					// Registers replaceCallBack so the popup's answer comes back to this adapter.
					mActivity.ralberexPresenceQuickACtion(replaceCallBack);
			   		if(!isFromPresence){
			   			// Stays disabled until the row is bound again at the top of setCukcuuData.
			   			holder.mToggle.setEnabled(false);
			   			// The selected state read before the click decides the direction: selected
			   			// goes inactive straight away, while unselected is checked for clashes
			   			// first.
			   			if(isChecked){
			   				holder.mToggle.setSelected(false);
			   				changeStatusOfAlarm(view, ralberexAlarm,"inactive");
			   			}else{
			   				holder.mToggle.setSelected(true);
			   				checkRalberexStatus(ralberexAlarm, "active", view);
			   			}
			   		}

			   	}
			}
		});
		
	}
	
	/**
	 * Passes no view, because the delete result does not use one.
	 */
	public void showDeleteView(RalberexAlarm ralberexAlarm){
		changeStatusOfAlarm(null, ralberexAlarm,"delete");
	}
	
	public void makeInActiveView(RalberexAlarm ralberexAlarm){
		changeStatusOfAlarm(null, ralberexAlarm,"inactive");
	}
	
	private View getConvertView(ViewHolder holder) {
		 // Inflated without a parent so getView can set its own layout params; the holder is
		 // stored as the tag for reuse.
		 View convertView = inflater.inflate(R.layout.ralberex_swipe_item, null, false);
         holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.cuckuuswipe);
         holder.layoutDetails = (RelativeLayout)convertView.findViewById(R.id.details);
         holder.mAlarmIn = (TextView)convertView.findViewById(R.id.in_text);
         holder.mAlarmName = (TextView)convertView.findViewById(R.id.time);
         holder.mAlarmImage = (ImageView)convertView.findViewById(R.id.list_image);
         holder.mAlarmType = (TextView)convertView.findViewById(R.id.type_of_alarm);
         holder.mAlarmDescription = (TextView)convertView.findViewById(R.id.type_of_time);
         holder.mAlarmFrequency = (TextView)convertView.findViewById(R.id.no_of_times);
     	 holder.mToggle =(ImageView)convertView.findViewById(R.id.toggle);
         holder.mUserName  = (TextView)convertView.findViewById(R.id.alarm_name);
         holder.mRalberexDesc  = (TextView)convertView.findViewById(R.id.alarm_desc);
		holder.deleteText = (TextView)convertView.findViewById(R.id.delete_alarm);
		holder.detailsLayout = (RelativeLayout)convertView.findViewById(R.id.detailspage);
		holder.userInfoLayout = (RelativeLayout)convertView.findViewById(R.id.soloinfo);
		holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.deletepage);
		holder.groupLayout = (LinearLayout)convertView.findViewById(R.id.groupinfo);
		holder.eraceText = (TextView)convertView.findViewById(R.id.erace_content);
		holder.weekday = (TextView)convertView.findViewById(R.id.weekday);
         
         convertView.setTag(holder);
         return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolder {
		protected TextView mAlarmName,mAlarmIn,mAlarmType,mAlarmFrequency,mAlarmDescription,mUserName,mRalberexDesc,deleteText;
		protected ImageView mToggle ,mAlarmImage;
		protected RelativeLayout deleteLayout;
		protected SwipeLayout swipeLayout;
		protected RelativeLayout detailsLayout,layoutDetails;
		protected LinearLayout groupLayout;
		protected RelativeLayout userInfoLayout;
		public TextView weekday;
		private TextView eraceText;
	}

    // Cancels the scheduled system alarm of the given ralberex.
	public void cancelAlarm(RalberexAlarm ralberexAlarm){
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	RalberexAlarmUtils.cancelAlarm(context, alarmManager, AlarmReceiver.class,
				ralberexAlarm.getRequestCode());
    }
    
    /**
     * Removes the alarm from the shared list by equality, cancels its system alarm and redraws the
     * list.
     */
    public void removeandCancelAlarm(RalberexAlarm ralberexAlarm){
    	cuckuusList.remove(ralberexAlarm);
		cancelAlarm(ralberexAlarm);
		notifyDataSetChanged();
    }

	/**
	 * Receives the user's answer to the clash popup. On replace, the flag stays set and
	 * presenceCheckuu is made inactive; that service result reaches inActiveAndActiveNextCuckuus,
	 * which then activates selectedRalberex. On decline, the list redraws and the flag is cleared.
	 */
	protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback(){

		@Override
			public void onReplace(boolean isReplaced) {
			isFromPresence = true ;
				if(isReplaced){
					makeInActiveView(presenceCheckuu);
				}else{
					notifyDataSetChanged();
					isFromPresence = false;
				}
			}
		};

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value){
		// For example, O'Brien becomes O''Brien; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void checkRalberexStatus(final RalberexAlarm alarm,final String status, final View view){
		// Looks for an accepted local alarm with exactly the same next alarm time as the one being
		// activated.
		String retrieveAlarm = "select * from Alarm where nextAlarmDate ='" + escapeSql(alarm.getNextAlarmDate())+"' and status = 'accepted'";

		mActivity.dbAdapter.getData(retrieveAlarm,
				new DatabaseAdapter.OperationComplete() {
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte response) {
				
				// A null result means no clash, so the status change goes ahead at once. A
				// non-null result with no rows runs no loop, so neither the popup nor a status
				// change follows.
				if(alarmData != null){
					for (int i = 0; i < alarmData.size(); i++) {
						HashMap<String, String> map = alarmData.get(i);
						int id = Integer.parseInt(map.get("id"));
						String alarmId = map.get("alarmId");
						final String name = map.get("alarmname");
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


						// Rebuilt for each matching row, so with several clashes the last row's
						// alarm is the one offered for replacement.
						presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, description, alarmDate, nextAlarmDate, frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url, thumbnial, status, createdBy, id, contentType, contentText, isRandom, surpriseName, surpriseDesc, videoPath,timezone,actualDate);
						presenceCheckuu.setAlarmContentId(alarm_content_id);
						presenceCheckuu.setAlarmDate(alarmDate);
						presenceCheckuu.setNextAlarmDate(nextAlarmDate);
						String selectedDays = map.get("selectedDays");
						presenceCheckuu.setSelectedDays(selectedDays);

						// getting joined users
						String groupUsersQuery = "select * from AlarmUser where alarmId ='" + escapeSql(alarmId) + "'";
						// The users are loaded asynchronously, and the popup is shown only once
						// they are attached.
						mActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {
							
							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data, byte response) {
								if(data != null){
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
								// show popup to user
								mActivity.setKeepRalberexText(name);
								// Remembered so it can be activated after the user agrees to
								// replace the clashing alarm.
								selectedRalberex = alarm;
								mActivity.ralberexPresenceQuickAction.show();
							}
						});
					}
				}else{
					changeStatusOfAlarm(view, alarm, status);
				}
				
			}
		});	
	}


	public void deleteAlarmRecordInDB(RalberexAlarm alarm, View view){
		// Deletes the local record by alarm id; the completion callback does nothing with the
		// result.
		mActivity.app.getAlarmServices().deleteAlarmRecord(alarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte response) {
			}
		});
	}
	
	/**
	 * Runs only once per popup choice, because the flag is cleared first. The matching list entry
	 * is replaced by the same alarm marked inactive, at the same index, with the current user's
	 * entry also inactive; its system alarm is cancelled. The alarm the user originally chose is
	 * then activated.
	 */
	public void inActiveAndActiveNextCuckuus(View view,RalberexAlarm alarm){
		if(isFromPresence){
			isFromPresence = false;
			ArrayList<RalberexAlarm> searchAlarmData = cuckuusList;
			for (int i = 0; i < searchAlarmData.size(); i++) {
				if(alarm.getAlarmId().equalsIgnoreCase(searchAlarmData.get(i).getAlarmId())){
					// Removing and re-adding at index i keeps the list size the same, so the loop
					// index stays valid.
					searchAlarmData.remove(i);
					alarm.setStatus("inactive");
					for (int j = 0; j < alarm.getGroupUsersList().size(); j++) {
						RalberexUser user = alarm.getGroupUsersList().get(j);
						if(userId.equalsIgnoreCase(user.getId())){
							user.setStatus("inactive");
						}
					}
					cancelAlarm(alarm);
					searchAlarmData.add(i, alarm);
					notifyDataSetChanged();
				}
			}
			changeStatusOfAlarm(view, selectedRalberex,"active");
		}
	}

	private void changeStatusOfAlarm(final View view, final RalberexAlarm ralberexAlarm, final String toggleValue) {
		  if(ralberexAlarm != null){
			  // Only deletion shows the progress overlay; the callback dismisses it for every
			  // outcome.
			  if(toggleValue.equalsIgnoreCase("delete")){
				  targetFragment.showRalberexProgress(rootview);
			  }
			  mActivity.app.getAlarmServices().alarmToggleJoin(userId, ralberexAlarm, toggleValue, "","yes",new RalberexServices.IServiceCallBack() {
       		   	
     			@Override
     			public void jobDone(byte errorCode, Object object) {
     				if(rootview != null){
     					targetFragment.dismissRalberexProgress(rootview);
     				}
     				try {
     					// Code 100 is handled as success. The outcome follows the status the
     					// current user's entry holds in this alarm's users when the callback runs.
     					if (errorCode == 100)  {
     						// Find the current user among the alarm's users
     						RalberexUser joinedUser = null;
     						for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
     							RalberexUser user = ralberexAlarm.getGroupUsersList().get(i);
     							if(user.getId().equalsIgnoreCase(userId)){
     								joinedUser = user;
     								break;
     							}
     						}
     						if(joinedUser != null){
     							switch (joinedUser.getStatus()) {
     							// A deleted entry also runs the inactive block, so
     							// changeJoinedCount(false) and cancelAlarm each run twice for it.
     							case "deleted":
     								if(targetFragment instanceof PopularCuckuusFragment){
     									((PopularCuckuusFragment)targetFragment).changeJoinedCount(false);
     								}
     								deleteAlarmRecordInDB(ralberexAlarm, view);
     								cancelAlarm(ralberexAlarm);
     								// falls through to the leave handling
     							case "inactive":
								if(targetFragment instanceof PopularCuckuusFragment){
									((PopularCuckuusFragment)targetFragment).changeJoinedCount(false);

									BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), mActivity.app.whenSelector, mActivity.app.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "PopularCuckuus", "Leave_Ralberex", mActivity);

								}else{
									BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), mActivity.app.whenSelector, mActivity.app.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "NextCuckuus", "Leave_Ralberex", mActivity);

								}
								// Finishes a presence swap, if one is pending, by activating the
								// alarm that was chosen.
								inActiveAndActiveNextCuckuus(view, ralberexAlarm);
								cancelAlarm(ralberexAlarm);
								break;
     							case "accepted":
     								if(targetFragment instanceof PopularCuckuusFragment){
     									((PopularCuckuusFragment)targetFragment).changeJoinedCount(true);

     									BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), mActivity.app.whenSelector, mActivity.app.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "PopularCuckuus", "Join_Ralberex", mActivity);

     								}else{
     									BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), mActivity.app.whenSelector, mActivity.app.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "NextCuckuus", "Join_Ralberex", mActivity);

     								}
     								break;
     							default:
     								break;
     							}
     						}else{
     							// When the current user has no entry, or the result is code 102,
     							// the alarm is removed from the local database, the list and the
     							// system schedule.
     							deleteAlarmRecordInDB(ralberexAlarm,view);
     							removeandCancelAlarm(ralberexAlarm);
     						}
     					} else if(errorCode == 102){
     						deleteAlarmRecordInDB(ralberexAlarm,view);
     						removeandCancelAlarm(ralberexAlarm);
     					} else if(errorCode == 103){
     						String message = (String)object;
     						mActivity.ShowSingleButtonDialog(message, OK[0], null, true,true);	
     					}else if(errorCode == 101){
     						String message = (String)object;
     						mActivity.showInfoAlert(message, 0, OK, null);						}
     					else {
     						mActivity.showErrorDailog(errorCode, object);
     					}
     					// Runs after every result code; an exception inside the callback is only
     					// printed.
     					notifyDataSetChanged();
     				} catch (Exception e) {
     					e.printStackTrace();
     				}
     			}
     		});
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Every header is a plain empty view.
		return new View(mActivity);
	}

	@Override
	public long getHeaderId(int position) {
		// Every position shares header id 0, so all rows come under a single header.
		return 0;
	}

    
}

/*
 * Renders a list of users as list rows showing picture, name, a location or ranking line, a
 * special-profile badge, a selection highlight and, when buddy requests are enabled, a
 * buddy-status control. Callers hand in the list with setData and should set the status click
 * listener before rows are drawn, because getView attaches whatever listener is current at render
 * time. getView recycles row views through a ViewHolder kept in the view tag, so every branch must
 * reset any state it changes. The type string picks how the location line is built, and the two
 * booleans gate the status area and the chat marker.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.ShowAlarmWatchingUsers;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class ProfileSearchAdapter extends BaseAdapter implements
		RalberexConstants {
	/**
	 * Declared as BaseActivity, so each constructor's argument type must be a subtype; it supplies
	 * the inflater, theme, preferences, immersive check and image loader used in getView.
	 */
	private BaseActivity activity;
	/**
	 * Stays empty under the first constructor, which sends every row to setCountryText; a null
	 * passed to the other constructors would throw at the first equalsIgnoreCase in getView.
	 */
	private String type = "";
	/**
	 * Null until setData is called, in which case getCount reports zero rows.
	 */
	private ArrayList<RalberexUser> buddiesList = null;
	/**
	 * Only this constructor reads ralberexId from preferences; the other two leave it at its field
	 * default and store the given type instead.
	 */
	public ProfileSearchAdapter(BaseFragmentActivity activity,
			boolean isBuddyReq, boolean isFromSearch) {
		this.activity = activity;
		this.isBuddyReq = isBuddyReq;
		this.resources = activity.getResources();
		this.isFromSearch = isFromSearch;
		ralberexId = SharedPreferencesUtils.readString(activity, "ralberexId", "");
	}
	public ProfileSearchAdapter(BaseFragmentActivity activity,
			boolean isBuddyReq, boolean isFromSearch,String type) {
		this.activity = activity;
		this.isBuddyReq = isBuddyReq;
		this.resources = activity.getResources();
		this.isFromSearch = isFromSearch;
		this.type = type;
	}
	
	public ProfileSearchAdapter(ShowAlarmWatchingUsers activity,
			boolean isBuddyReq, boolean isFromSearch,String type) {
		this.activity = activity;
		this.isBuddyReq = isBuddyReq;
		this.resources = activity.getResources();
		this.isFromSearch = isFromSearch;
		this.type = type;
	}

	/**
	 * Java runs these field initializers before any constructor body, so the values assigned in
	 * the constructors above are not overwritten.
	 */
	private boolean isBuddyReq = false;
	private View.OnClickListener budddyStatusClickListener = null;
	private Resources resources = null;
	private boolean isFromSearch = false;
	private String ralberexId = "";

	/**
	 * Assign the budddyStatusClickListener clickListener
	 * 
	 * @param budddyStatusClickListener
	 */
	public void setBudddyStatusClickListener(
			View.OnClickListener budddyStatusClickListener) {
		this.budddyStatusClickListener = budddyStatusClickListener;
	}

	/**
	 * Assigning data in the adapter
	 * 
	 * @param buddiesList
	 */
	public void setData(ArrayList<RalberexUser> buddiesList) {
		// Keeps the caller's list reference, and notifyDataSetChanged makes the list view ask for
		// rows again.
		this.buddiesList = buddiesList;
		notifyDataSetChanged();
	}

	/**
	 * Return the adapter count
	 */
	@Override
	public int getCount() {
		return (buddiesList != null) ? buddiesList.size() : 0;
	}

	/**
	 * Return the object at position
	 */
	@Override
	public Object getItem(int position) {
		// Only called for positions below getCount, so the null list case never reaches here.
		return buddiesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list contents change.
		return position;
	}

	/**
	 * Setting the view for every item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View vi = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with no parent loses the layout's root params, which is why fixed-height
			// params are built and set just below.
			vi = inflater.inflate(R.layout.search_list_buddy, null);
			AbsListView.LayoutParams params = null;
			// Row height comes from one of two dimensions depending on whether the activity
			// reports immersive mode.
			if(activity.hasImmersive(activity)){
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) resources
								.getDimension(R.dimen.view_height_pager_software_new));
			}else{
				 params = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							(int) resources
									.getDimension(R.dimen.view_height_pager_new));
			}
			if (params != null)
				vi.setLayoutParams(params);
			holder = new ViewHolder();
			holder.buddyName = (TextView) vi.findViewById(R.id.name);
			holder.buddayLocation = (TextView) vi.findViewById(R.id.location);
			holder.buddyPic = (CircularImageView) vi.findViewById(R.id.profile_image);
			holder.layout = (LinearLayout) vi.findViewById(R.id.buddies_layout);
			holder.addBuddy = (ImageView) vi.findViewById(R.id.add_buddy);
			holder.buddyStatus = (TextView) vi.findViewById(R.id.buddy_status);
			holder.specialImage = (ImageView) vi
					.findViewById(R.id.special_image);
			holder.chatBuddyImage = (ImageView) vi
					.findViewById(R.id.chat_buddy);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (buddiesList != null) {
			RalberexUser ralberexUser = buddiesList.get(position);

			if (ralberexUser != null) {
				// getGender must not return null; the male or female drawable is a background
				// placeholder behind the loaded picture.
				if (ralberexUser.getGender().equalsIgnoreCase("male")) {
						holder.buddyPic.setBackgroundResource(R.drawable.male);
				} else {
					holder.buddyPic.setBackgroundResource(R.drawable.female);
				}
				holder.buddyName.setText(ralberexUser.getName());
				holder.buddyName.setTextColor(resources
						.getColor(R.color.blue_color));
				// For "historysocialfinal" a position of 3 with 5 received gives "3rd, 5
				// tick-tocks", with 1 gives "3rd, 1 tick-tock", and zero falls back to city and
				// country text.
				if (type.equalsIgnoreCase("historysocialfinal")) {
					if (ralberexUser.getRecievedTicTocs() > 1){
						holder.buddayLocation.setText(ordinalNumber(ralberexUser.getAttendedPosition())+", "+ralberexUser.getRecievedTicTocs() + " tick-tocks");
					}else if (ralberexUser.getRecievedTicTocs() == 1) {
						holder.buddayLocation.setText(ordinalNumber(ralberexUser.getAttendedPosition())+", "+ralberexUser.getRecievedTicTocs() + " tick-tock");
					}else{
						setCountryText(ralberexUser, holder);
					}
					
				}else if(type.equalsIgnoreCase("socialfinal")){
					if (ralberexUser.getRecievedTicTocs() > 1){
						holder.buddayLocation.setText(ordinalNumber(ralberexUser.getAttendedPosition())+", "+ralberexUser.getRecievedTicTocs() + " tick-tocks");
					}else{
						holder.buddayLocation.setText(ordinalNumber(ralberexUser.getAttendedPosition())+", "+ralberexUser.getRecievedTicTocs() + " tick-tock");
					}
				}else{
					setCountryText(ralberexUser, holder);
				}
				if (isBuddyReq) {
					holder.layout.setVisibility(View.VISIBLE);
					holder.buddyStatus.setVisibility(View.VISIBLE);
					// If it is currently logged in user than disabling the add
					// buddy option
					if (ralberexUser.getId().equals(ralberexId)) {
						if(SharedPreferencesUtils.readString(activity, "theme", "midnight blue").
								equalsIgnoreCase("aurora")){
							holder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated_white);
						}else{
							holder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated);
						}
						holder.buddyStatus.setVisibility(View.GONE);
						holder.layout.setEnabled(false);
					} else {
						// Show the buddy status text and icon when a status is present
						if (ralberexUser.getIsBuddy().length() > 0) {
							// This purple color is overridden by the yes, no and sent branches, so
							// it stays only for the accept branch.
							holder.buddyStatus.setTextColor(resources.getColor(R.color.purple_text_color));
							holder.buddyStatus.setVisibility(View.VISIBLE);
							// already a buddy: themed icon and "buddy" text
							if (ralberexUser.getIsBuddy().equalsIgnoreCase("yes")) {
								// One TypedValue is reused for two lookups: the icon is read as a
								// resource id, the text color as raw data, each before the next
								// resolve overwrites it.
								TypedValue typedValue = new TypedValue();
								Resources.Theme theme = activity.getTheme();
								theme.resolveAttribute(R.attr.invite_icon, typedValue, true);
								int icon = typedValue.resourceId;
								theme.resolveAttribute(R.attr.textColor, typedValue, true);
								int textColor = typedValue.data;
								holder.addBuddy.setImageResource(icon);
								holder.buddyStatus.setVisibility(View.VISIBLE);
								holder.buddyStatus.setText(resources.getString(R.string.buddy));
								holder.buddyStatus.setTextColor(textColor);
								holder.layout.setEnabled(true);
							// not a buddy yet: offer to add
							} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("no")) {
								holder.buddyStatus.setVisibility(View.VISIBLE);
								holder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm);
								holder.buddyStatus.setTextColor(resources.getColor(R.color.blue_color));
								holder.buddyStatus.setText(activity.getString(R.string.add));
								holder.layout.setEnabled(true);
							// buddy request already sent: show deactivated icon
							} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("sent")) {
								if(SharedPreferencesUtils.readString(activity, "theme", "midnight blue").
										equalsIgnoreCase("aurora")){
									holder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated_white);
									holder.buddyStatus.setTextColor(resources.getColor(R.color.black_opacity_20));
								}else{
									holder.buddyStatus.setTextColor(resources.getColor(R.color.blue_fade));
									holder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated);
								}
								holder.buddyStatus.setText(activity.getString(R.string.invited));
								holder.layout.setEnabled(true);
							// any other status: offer to accept a received request
							} else {
								holder.addBuddy.setImageResource(R.drawable.add_buddy);
								holder.buddyStatus.setText(activity.getString(R.string.accept));
								holder.layout.setEnabled(true);
							}
							// chat marker for chat buddies in search results, then hidden regardless

							if (isFromSearch) {
								if(ralberexUser.getIsChatBuddy().length() > 0  
										&& ralberexUser.getIsChatBuddy().equalsIgnoreCase("yes")){
									holder.chatBuddyImage.setVisibility(View.VISIBLE);
								}else{
									holder.chatBuddyImage.setVisibility(View.GONE);
								}
							} else {
								holder.chatBuddyImage.setVisibility(View.GONE);
							}
							holder.chatBuddyImage.setVisibility(View.GONE);
							// The user object is stored on the layout so the one shared click
							// listener can tell which row was tapped.
							holder.layout.setTag(ralberexUser);
							holder.layout
									.setOnClickListener(budddyStatusClickListener);
						} else {
							// Clearing the tag and listener and marking the layout unclickable
							// keeps a recycled row from acting on a previous user when this user
							// has no status.
							holder.buddyStatus.setText("");
							holder.buddyStatus.setVisibility(View.GONE);
							holder.addBuddy.setImageDrawable(null);
							holder.layout.setTag(null);
							holder.layout.setOnClickListener(null);
							holder.layout.setClickable(false);
						}
					}
					// This check uses the "userId" preference, unlike the earlier ralberexId
					// check, and runs last so it overrides the visibility set when the status area
					// was first shown.
					String userId =SharedPreferencesUtils.readString(activity, "userId", "");
					if(ralberexUser.getId().equalsIgnoreCase(userId)){
						holder.layout.setVisibility(View.GONE);
					}else{
						holder.layout.setVisibility(View.VISIBLE);
					}
				} else {
					holder.layout.setVisibility(View.GONE);
				}
				// Both outcomes set visibility so a recycled row never keeps another user's badge.
				if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")){
					holder.specialImage.setVisibility(View.VISIBLE);
				}else{
					holder.specialImage.setVisibility(View.GONE);
				}
				// The picture loads through the application's shared image loader and covers the
				// gender placeholder once set.
				holder.buddyPic.setImageUrl(ralberexUser.getImagePath(), activity.app.getImageLoader());
				// Both branches set a background color so a recycled row does not keep an earlier
				// selection highlight.
				if (ralberexUser.isSelected())
					vi.setBackgroundColor(activity.getResources().getColor(
							R.color.buddy_pic_color));
				else
					vi.setBackgroundColor(activity.getResources().getColor(
							android.R.color.transparent));
			}
		}
		return vi;
	}
	
	/**
	 * With city "paris" and country "france" this shows "PARIS, FRANCE"; a special profile with
	 * category "music" shows "MUSIC, FRANCE"; one field alone shows just that field, and neither
	 * gives an empty line; upper-casing follows the default locale.
	 */
	private void setCountryText(RalberexUser ralberexUser,ViewHolder holder) {
		// Show the user city and country name if present
		if (ralberexUser.getCity().length() > 0
				&& ralberexUser.getCountry().length() > 0) {
			if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")){
				if(ralberexUser.getCategory().length() > 0){
					holder.buddayLocation.setText(ralberexUser.getCategory().toUpperCase() + ", "
							+ ralberexUser.getCountry().toUpperCase());
				}else{
					holder.buddayLocation.setText(ralberexUser.getCity().toUpperCase() + ", "
							+ ralberexUser.getCountry().toUpperCase());
				}
			}else{
				holder.buddayLocation.setText(ralberexUser.getCity().toUpperCase() + ", "
						+ ralberexUser.getCountry().toUpperCase());
			}
		} else if (ralberexUser.getCity().length() > 0
				&& ralberexUser.getCountry().length() <= 0) {
			holder.buddayLocation.setText(ralberexUser.getCity().toUpperCase());
		} else if (ralberexUser.getCity().length() == 0
				&& ralberexUser.getCountry().length() > 0) {
			holder.buddayLocation.setText(ralberexUser.getCountry()
					.toUpperCase());
		}else{
			holder.buddayLocation.setText("");
		}
	}
	
	/**
	 * The input must be non-negative, since a negative remainder would index outside the suffix
	 * array.
	 */
	public static  String ordinalNumber(int i) {
		String [] sufixes = new String [] {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
		// Remainders 11 to 13 take "th" whatever the last digit, so 112 gives "112th", while 21
		// gives "21st" and 3 gives "3rd".
		switch (i%100) {
		case 11: case 12: case 13:
			return i + "th";
		default:
		    return i + sufixes[i%10];

		}
	}

	/**
	 * Holds one row's child views, found once at inflation and stored as the row's tag so recycled
	 * rows skip the lookups.
	 */
	class ViewHolder {
		protected TextView buddyName;
		protected TextView buddayLocation;
		protected CircularImageView buddyPic;
		protected LinearLayout layout;
		protected ImageView addBuddy;
		protected TextView buddyStatus;
		protected ImageView specialImage;
		protected ImageView chatBuddyImage;
		protected ImageView genderImage;
	}
}

/*
 * Binds a list of ranked users to list rows. The fragment hands in its list through setData, and
 * getView fills one recycled row per user: a gender background, the name prefixed by an ordinal
 * rank, a tictac or snooze count chosen by the isRank flag, a badge for special profiles, and a
 * highlight when the row is the stored current user. ordinalNumber builds the rank text from the
 * suffix table that the constructor loads.
 */
package com.ralberex.app.profile;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class RankBuddiesAdapter extends BaseAdapter implements RalberexConstants {
	
	
	/**
	 * Held by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged; it stays null until setData, and getCount treats that as empty.
	 */
	private ArrayList<RalberexUser> buddiesList = null;
	private View.OnClickListener budddyStatusClickListener = null;
	private RalberexHomeActivity activity;
	private String userId = "";
	/**
	 * True shows each user's tictac count under the name, false shows the snooze count.
	 */
	private boolean isRank = true;
	private String[] sufixes;
	private Resources resources = null;


	public RankBuddiesAdapter(RalberexHomeActivity activity, boolean isRank) {
		this.isRank = isRank;
		this.activity = activity;
		resources = activity.getResources();
		// Read once here; a row whose user id matches it, ignoring case, gets the highlighted
		// background.
		userId = SharedPreferencesUtils.readString(activity, "userId", "");
		// Indexed by the last digit of a rank: indexes 1, 2 and 3 take their own position strings,
		// while 0 and 4 to 9 all take position_4.
		sufixes = new String[] {activity.getString(R.string.position_4), activity.getString(R.string.position_1), 
				activity.getString(R.string.position_2), activity.getString(R.string.position_3), 
								activity.getString(R.string.position_4), activity.getString(R.string.position_4), 
								activity.getString(R.string.position_4), activity.getString(R.string.position_4),
								activity.getString(R.string.position_4), activity.getString(R.string.position_4)};
	}

	public void setBudddyStatusClickListener(View.OnClickListener budddyStatusClickListener) {
		this.budddyStatusClickListener = budddyStatusClickListener;
	}

	/**
	 * Sets the list data and calls notifyDataSetChanged.
	 */

	public void setData(ArrayList<RalberexUser> buddiesList) {
		this.buddiesList = buddiesList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return buddiesList != null ? buddiesList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return buddiesList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and has its child views cached in a ViewHolder; a recycled
		// row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.search_list_buddy, null);
			activity.setParams(convertView);
			viewHolder = new ViewHolder();
			viewHolder.buddyName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.buddayLocation = (TextView) convertView.findViewById(R.id.location);
			viewHolder.buddyPic = (CircularImageView) convertView.findViewById(R.id.profile_image);
			viewHolder.specialImage = (ImageView) convertView.findViewById(R.id.special_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RalberexUser ralberexUser = buddiesList.get(index);
		// Every visual property below is set on both branches, so a recycled row never keeps the
		// picture background, badge or highlight of the user it showed before.
		if (ralberexUser != null) {
			if (ralberexUser.getGender().equalsIgnoreCase("male")) {
				viewHolder.buddyPic.setBackgroundResource(R.drawable.male);
			}
			else {
				viewHolder.buddyPic.setBackgroundResource(R.drawable.female);
			}
			viewHolder.buddyName.setText(ralberexUser.getName());
			if (isRank) {
			viewHolder.buddayLocation.setText(activity.getString(R.string.ticktock, ralberexUser.getTictacs()));
			}
			else {
				viewHolder.buddayLocation.setText(activity.getString(R.string.snoozes, ralberexUser.getSnoozeCount()));
			}

			if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
				viewHolder.specialImage.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.specialImage.setVisibility(View.GONE);
			}
			
			viewHolder.buddyPic.setImageUrl(ralberexUser.getImagePath(), activity.app.getImageLoader());
			
			TextView textView = viewHolder.buddyName;
			activity.getSpannableTextView(textView);
			// Replaces the plain name set above with the formatted rank string, for example rank 2
			// gives 2 followed by the position_2 string, and puts a clickable span over the name
			// whose onClick does nothing.
			CharSequence s = activity.setSpanBetweenTokens(activity.getString(R.string.rank_buddy,  ordinalNumber(ralberexUser.getRank()), ralberexUser.getName()),ralberexUser.getName(), new NonUnderlinedClickableSpan(activity.getBlueColor()) {

				@Override
				public void onClick(View widget) {
				}
			});
			viewHolder.buddyName.setText(s);
			// Keeps the text view from taking focus, so the list row itself still receives item
			// clicks.
			viewHolder.buddyName.setFocusable(false);
			
			if (ralberexUser.getId().equalsIgnoreCase(userId)) {
				// Resolves the themed titleColorOpacity attribute to a color value, used only for
				// the current user's row.
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = activity.getTheme();
				theme.resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
				int color = typedValue.data;
				convertView.setBackgroundColor(color);
			}
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
		}		
		return convertView;
	}
	
	/**
	 * Ranks ending in 11, 12 or 13, tested on i % 100, always take position_4; otherwise the last
	 * digit picks from the suffix table. Example: 112 % 100 is 12, giving 112 plus position_4; 22
	 * % 10 is 2, giving 22 plus position_2.
	 */
	public String ordinalNumber(final int i) {
		String ordinal ="";
		switch (i % 100) { 
          case 11: 
          case 12: 
          case 13: 
        	  ordinal = i+activity.getString(R.string.position_4) ;
              break; 
          default: 
        	  ordinal =  i+sufixes[i % 10]; 
		}
		return ordinal;
	}

	/**
	 * Keeps a row's child views so that binding a recycled row needs no findViewById calls.
	 */
	class ViewHolder {
		protected TextView buddyName;
		protected TextView buddayLocation;
		protected CircularImageView buddyPic;
		protected ImageView specialImage;
	}

}

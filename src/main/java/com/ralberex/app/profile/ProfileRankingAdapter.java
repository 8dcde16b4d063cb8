/*
 * Feeds an expandable list of rankings in which each group is a ListItem and its sub-children are
 * users, one row per user. setListItems supplies the groups, and setRankType picks which count
 * each user row shows. setLoadingPosition puts a spinner on one group row. Building any child row
 * clears that spinner position again. Group rows are inflated through getRankingGroupConvertView.
 * Child rows show a user's rank with a clickable name, except position 3, which becomes a "more"
 * row. ExpandAnimation slides a view in or out by animating its bottom margin.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class ProfileRankingAdapter extends BaseExpandableListAdapter implements RalberexConstants{

	private BaseFragmentActivity mHomeActivity = null;
	private LayoutInflater mLayutInflater = null;
	private ArrayList<ListItem> mGroupViews = new ArrayList<ListItem>();	
	private RalberexUser mUserProfile = null;
	private ProfileScreenFragmentTest profileFragment = null;
	private int[][] mDailyPicPagerMatrix = null;
	private int color = 0;
	boolean isFailedApi = false;
	private int previousGroup=-1;
	private boolean isAfterResponce=false;
	/**
	 * Group index whose row shows the progress spinner; -1 matches no group.
	 */
	private int loadingPosition = -1;
	/**
	 * Compared case-insensitively with "snoozers" to choose the snooze count; any other value,
	 * including the empty default, shows the tictac count instead.
	 */
	private String rankingType="";
	private Resources resources = null;
	/**
	 * Once setRankType sets this flag, getChildView discards every recycled child view and
	 * inflates a new one. Nothing in this class sets the flag back to false.
	 */
	private boolean isNew = false;
	private ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener;
	private String isSpecialProfile;
	private final String[] sufixes;

	public ProfileRankingAdapter(ProfileScreenFragmentTest profileFragment, BaseFragmentActivity activity,ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener) {
		mHomeActivity = activity;
		this.profileFragment = profileFragment;
		this.rankBuddyClickListener = rankBuddyClickListener;
		// Falls back to "no" when the preference has never been written.
		isSpecialProfile = SharedPreferencesUtils.readString(mHomeActivity, "special", "no");
		mLayutInflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setDefaultDailyPics();
		
		final TypedValue typedValue = new TypedValue();
		// Resolves the theme attribute into the color field once, so the lookup is not repeated
		// per row.
		mHomeActivity.getTheme().resolveAttribute(R.attr.childViewColor, typedValue, true);
		color = typedValue.data;
		resources = mHomeActivity.getResources();

		// ordinal suffixes indexed by the last digit of the number
		sufixes = new String[]
		{
		     mHomeActivity.getString(R.string.position_4), mHomeActivity.getString(R.string.position_1), mHomeActivity.getString(R.string.position_2), mHomeActivity.getString(R.string.position_3),
		    mHomeActivity.getString(R.string.position_4), mHomeActivity.getString(R.string.position_4), mHomeActivity.getString(R.string.position_4), mHomeActivity.getString(R.string.position_4), mHomeActivity.getString(R.string.position_4),
		    mHomeActivity.getString(R.string.position_4)
		};
	}


	/**
	 * Replaces the list by reference rather than copying it, so later changes to the caller's list
	 * show up on the next redraw.
	 */
	public void setListItems(ArrayList<ListItem> list){

		mGroupViews=list;

		notifyDataSetChanged();
	}


	public void setDefaultDailyPics(){

		// Builds a single row of six entries: the first is -1 and the rest count up from 0, giving
		// {-1, 0, 1, 2, 3, 4}.
		mDailyPicPagerMatrix = new int[1][6];

		int dailyPicPagerID = 0;		

		for(int i=0; i<6; i++){

			if(i == 0){

				mDailyPicPagerMatrix[0][i] = -1;

			}else{

				mDailyPicPagerMatrix[0][i] = dailyPicPagerID++;
			}
		}
	}


	/**
	 * Takes effect only when group views are rebuilt, for example after notifyDataSetChanged.
	 */
	public void setLoadingPosition(int position) {
		loadingPosition = position;
		
	}


	@Override
	public int getGroupCount() {
		return mGroupViews.size();
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		

		// Each group's child count is the size of its sub-child list, so the "more" row at
		// position 3 appears only when that list holds at least four entries.
		return mGroupViews.get(groupPosition).getSubchildItems().size();
	}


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
		// Every group and child id is 0, which is why hasStableIds reports false.
		return 0;
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RankingViewHolderHeader holder;

		// Reuses the holder stored in the view's tag, and inflates a fresh row when there is no
		// view or the tag is missing.
		if(convertView==null){

			holder = new RankingViewHolderHeader();
			convertView = getRankingGroupConvertView(holder);			

		}else {

			holder = (RankingViewHolderHeader) convertView.getTag();

			if(holder==null){

				holder = new RankingViewHolderHeader();
				convertView = getRankingGroupConvertView(holder);
			}
		}

		ListItem listItem =mGroupViews.get(groupPosition);

		// The spinner is shown on exactly one group, the one set through setLoadingPosition. It
		// disappears once getChildView has reset the position and the group is drawn again.
		if(loadingPosition==groupPosition){

			holder.progressBar.setVisibility(View.VISIBLE);

		}else{

			holder.progressBar.setVisibility(View.GONE);
		}

		holder.buddyName.setText(listItem.getName());
		holder.buddayLocation.setText(listItem.getalarmType());
		
		// The group image is set as a background from the drawable resource id that the ListItem
		// holds.
		holder.buddyPic.setBackgroundResource(listItem.getImage());
		final TypedValue typedValue = new TypedValue();
		mHomeActivity.getTheme().resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
		int color = typedValue.data;

		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		RankingChildViewHolder viewHolder;
		
		// Building any child row clears the pending spinner position, so loading ends as soon as
		// the children of the expanded group are drawn.
		loadingPosition = -1;
		if(isNew){
			convertView = null;
		}

		if(convertView==null){

			convertView = mLayutInflater.inflate(R.layout.search_list_profile_buddy, null);

			// Row 0 gets setParams only when it is inflated, while other user rows get it on every
			// bind, a few lines further down.
			if(childPosition==0){
				mHomeActivity.setParams(convertView);
			}

			viewHolder = new RankingChildViewHolder();

			viewHolder.mBuddyLayout = (RelativeLayout) convertView.findViewById(R.id.buddy_main_layout);
			viewHolder.buddyName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.buddayLocation = (TextView) convertView.findViewById(R.id.location);
			viewHolder.buddyPic = (CircularImageView) convertView.findViewById(R.id.profile_image);
			viewHolder.mMoreBuddies = (TextView) convertView.findViewById(R.id.open_more_buddies);
			viewHolder.specialImage = (ImageView) convertView.findViewById(R.id.special_image);
			
			
			convertView.setTag(viewHolder);

		}else{

			viewHolder = (RankingChildViewHolder) convertView.getTag();
		}

		// The item is cast to RalberexUser, so every sub-child must be a RalberexUser or null.
		// Index 3 is read even when that row is drawn as the "more" row.
		final RalberexUser userDetails = (RalberexUser)mGroupViews.get(groupPosition).getSubchildItems().get(childPosition);

		if(userDetails!=null && childPosition!=3){

			if(childPosition!=0)
				mHomeActivity.setParams(convertView);
			viewHolder.mBuddyLayout.setVisibility(View.VISIBLE);

			viewHolder.mMoreBuddies.setVisibility(View.GONE);

			// Any gender other than "male", case-insensitively, gets the female placeholder, which
			// is then overlaid by the image loaded from the user's URL.
			if (userDetails.getGender().equalsIgnoreCase("male")) {
				viewHolder.buddyPic.setBackgroundResource(R.drawable.male);
			} else {
				viewHolder.buddyPic.setBackgroundResource(R.drawable.female);
			}

			viewHolder.buddyName.setText(userDetails.getName());
			if(rankingType.equalsIgnoreCase("snoozers")){
				viewHolder.buddayLocation.setText(mHomeActivity.getString(R.string.snoozes,userDetails.getSnoozeCount()));
			}else{
				viewHolder.buddayLocation.setText(mHomeActivity.getString(R.string.ticktock,userDetails.getTictacs()));
			}
			
			if (userDetails.getSpecialProfile().equalsIgnoreCase("yes")) {
				viewHolder.specialImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.specialImage.setVisibility(View.GONE);
			}
			viewHolder.buddyPic.setImageUrl(userDetails.getImagePath(), mHomeActivity.app.getImageLoader());
			mHomeActivity.getSpannableTextView(viewHolder.buddyName);
			
			// Fills rank_buddy with the ordinal rank and the name, then makes the part matching
			// the name clickable. A user with rank 2 named Sam gets "2" plus the position_2
			// suffix, with "Sam" linked to the rank-buddy listener.
			CharSequence text = mHomeActivity.setSpanBetweenTokens(mHomeActivity.getString(R.string.rank_buddy, ordinalNumber(userDetails.getRank()),userDetails.getName()), userDetails.getName(),
					new NonUnderlinedClickableSpan(mHomeActivity.getBlueColor()) {

				@Override
				public void onClick(View widget) {
					rankBuddyClickListener.onClick(userDetails, rankingType);
				}
			});
			viewHolder.buddyName.setText(text);

		}else if(childPosition==3) {
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);		
			int pad = (int) resources.getDimension(R.dimen.margin_7);
			convertView.setLayoutParams(param);
			convertView.setPadding(pad, pad, pad, pad);
			viewHolder.mBuddyLayout.setVisibility(View.GONE);
			viewHolder.mMoreBuddies.setVisibility(View.VISIBLE);
		}
		// The whole row also forwards to the listener with the current ranking type; for the
		// "more" row this passes whatever item sits at index 3.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rankBuddyClickListener.onClick(userDetails, rankingType);
			}
		});
		final TypedValue typedValue = new TypedValue();
		mHomeActivity.getTheme().resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
		int color = typedValue.data;
		convertView.setBackgroundColor(color);
		
		// User rows get a fixed height chosen by whether the activity reports immersive mode, and
		// these params replace any set earlier; the "more" row keeps its wrap-content height.
		if(childPosition != 3){
			if(mHomeActivity.hasImmersive(mHomeActivity)){
				RelativeLayout.LayoutParams k = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mHomeActivity.getResources().getDimension(R.dimen.view_height_pager_software_new));
				k.addRule(RelativeLayout.CENTER_IN_PARENT);
				convertView.setLayoutParams(k);
			}else{
				RelativeLayout.LayoutParams k = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mHomeActivity.getResources().getDimension(R.dimen.view_height_pager_new));
				k.addRule(RelativeLayout.CENTER_IN_PARENT);
				convertView.setLayoutParams(k);
			}
		}
		return convertView;
	}

	/**
	 * Numbers ending in 11, 12 or 13 within each hundred take the position_4 suffix. Other numbers
	 * take the suffix for their last digit. For example, 112 gives 112 with position_4, while 21
	 * gives 21 with position_1. A negative n produces a negative array index and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String ordinalNumber(int n)
	{
	    switch (n % 100) {
	    case 11:
	    case 12:
	    case 13:
	        return n + mHomeActivity.getString(R.string.position_4);
	    default:
	        return n + sufixes[n % 10];
	    }
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Also forces every later child row to be inflated fresh, so rows built for an earlier type
	 * are not reused.
	 */
	public void setRankType(String type){
		rankingType = type;
		isNew = true;
	}


	/**
	 * Inflates a group view and binds its views to the given holder.
	 * @param holder
	 * @return
	 */
	private View getRankingGroupConvertView (final RankingViewHolderHeader holder) {

		// Inflated with no parent, so the layout params are set explicitly below; the height
		// depends on immersive mode, as it does for child rows.
		final View convertView = mLayutInflater.inflate(R.layout.profile_list, null);

		mHomeActivity.setParams(convertView);
		holder.buddyName = (TextView) convertView.findViewById(R.id.name);
		holder.buddayLocation = (TextView) convertView.findViewById(R.id.location);
		holder.buddyPic = (ImageView) convertView.findViewById(R.id.profile_image);
		holder.progressBar=(ProgressBar) convertView.findViewById(R.id.progress);
		// Tints the indeterminate spinner drawable with the blue color resource.
		holder.progressBar.getIndeterminateDrawable().setColorFilter(mHomeActivity.getResources().getColor(R.color.blue_color), PorterDuff.Mode.MULTIPLY);
		convertView.setTag(holder);
		if(mHomeActivity.hasImmersive(mHomeActivity)){
			RelativeLayout.LayoutParams k = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mHomeActivity.getResources().getDimension(R.dimen.view_height_pager_software_new));
			k.addRule(RelativeLayout.CENTER_IN_PARENT);
			convertView.setLayoutParams(k);
		}else{
			RelativeLayout.LayoutParams k = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mHomeActivity.getResources().getDimension(R.dimen.view_height_pager_new));
			k.addRule(RelativeLayout.CENTER_IN_PARENT);
			convertView.setLayoutParams(k);
		}
		
		return convertView;
	}
	
	public class ExpandAnimation extends Animation {

		private View mAnimatedView;
		private LinearLayout.LayoutParams mViewLayoutParams;
		private int mMarginStart, mMarginEnd;
		private boolean mIsVisibleAfter = false;
		private boolean mWasEndedAlready = false;

		/**
		 * Initialize the animation
		 * @param view The layout we want to animate
		 * @param duration The duration of the animation, in ms
		 */
		public ExpandAnimation(View view, int duration) {

			setDuration(duration);
			mAnimatedView = view;
			// The cast requires the view to sit inside a LinearLayout; any other kind of layout
			// params throws ClassCastException.
			mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

			// decide to show or hide the view
			mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);

			mMarginStart = mViewLayoutParams.bottomMargin;
			// A bottom margin of 0 means the view is shown, so the animation hides it by moving
			// the margin to minus its height. For a height of 120, the margin goes from 0 to -120.
			// Any other margin animates back to 0.
			mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);

			// The view is made visible first so the animation can be seen whichever way it runs.
			view.setVisibility(View.VISIBLE);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// Margins are interpolated linearly; with a start of 0, an end of -120 and a time of
			// 0.5, the margin becomes -60.
			if (interpolatedTime < 1.0f) {

				// Calculating the new bottom margin, and setting it
				mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);

				// Invalidating the layout, making us seeing the changes we made
				mAnimatedView.requestLayout();

				// Making sure we didn't run the ending before
			} else if (!mWasEndedAlready) {
				mViewLayoutParams.bottomMargin = mMarginEnd;
				mAnimatedView.requestLayout();

				// A view that was visible before the animation is hidden once it has collapsed
				// completely.
				if (mIsVisibleAfter) {
					mAnimatedView.setVisibility(View.GONE);
				}

				mWasEndedAlready = true;
			}
		}
	}


	/**
	 * Holds the views of a group row, filled by getRankingGroupConvertView and stored in the row's
	 * tag.
	 */
	public class RankingViewHolderHeader{

		private TextView buddayLocation;
		private TextView buddyName;
		private ImageView buddyPic;
		private ProgressBar progressBar;

	}	
	
	
	/**
	 * Holds the views of a child row; the same layout serves both user rows and the "more" row.
	 */
	class RankingChildViewHolder {

		protected RelativeLayout mBuddyLayout;
		protected TextView buddyName,mMoreBuddies;
		protected TextView buddayLocation;
		protected CircularImageView buddyPic;
		protected ImageView specialImage;
	}

}

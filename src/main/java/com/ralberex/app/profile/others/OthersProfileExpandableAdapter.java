/*
 * Builds the expandable list on another user's profile screen. Group headers come from a list of
 * ListItem values, and each group's children are alarms, reviews, buddy counts or achievements,
 * depending on the visited user. The fragment feeds data in through the setters; each stores its
 * list or flag and calls notifyDataSetChanged, so the list asks again for counts and views.
 * getChildrenCount and getChildView share the same branching: group 0 is always alarms, and the
 * remaining groups are laid out by whether the visited id matches the stored ralberexId, then by
 * whether the special-profile flag is "yes". Most child rows hold a ViewPager with its own
 * adapter, plus a trailing "more" row or a placeholder when the section is hidden, and setUser is
 * expected to run before headers or non-empty groups are drawn.
 */
package com.ralberex.app.profile.others;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.HomeViewPagerAdapter;
import com.ralberex.app.profile.AchievementsPagerAdapter;
import com.ralberex.app.profile.ReviewsFragment;
import com.ralberex.app.profile.ReviewsPagerAdapter;
import com.ralberex.custom.CustomViewPager;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.DailyPic;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.pojo.Review;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class OthersProfileExpandableAdapter extends BaseExpandableListAdapter implements RalberexConstants
{
	/**
	 * Header rows, one per group; the group count is this list's size, and getGroupView reads the
	 * entry at the group position.
	 */
	private ArrayList<ListItem> mGroupViews = new ArrayList<ListItem>();
	/**
	 * Alarms for group 0; when non-empty, the group shows one row per alarm plus one trailing
	 * "more" row.
	 */
	private ArrayList<RalberexAlarm> mNextAlarmsList = new ArrayList<RalberexAlarm>();
	private ArrayList<DailyPic> mDailyPicsList = new ArrayList<DailyPic>();
	private BaseFragmentActivity mHomeActivity = null;
	private LayoutInflater mLayutInflater = null;
	/**
	 * The profile being viewed; its alarm, buddy and review settings, special-profile flag and id
	 * decide which groups have children and what each child shows.
	 */
	private RalberexUser mVistingUserProfile = null;
	/**
	 * Grid of consecutive numbers in rows of six cells, rebuilt by setDefaultDailyPics and
	 * setPics.
	 */
	private int[][] mDailyPicPagerMatrix = null;;
	private ArrayList<Achievment> achievements = new ArrayList<Achievment>();
	private OthersProfileFragment profileFragment = null;
	/**
	 * Stays false until alarm data has been delivered through setDataList; until then group 0
	 * reports no children at all.
	 */
	private boolean isAfterResponce = false;
	private ArrayList<Review> mReviewsList = new ArrayList<Review>();
	/**
	 * Id read from the "ralberexId" preference; when it equals the visited profile's id, the
	 * own-profile group layout is used.
	 */
	private String ralberexId = "";
	/**
	 * Set only by the two-argument setReviews; with an empty review list it makes the reviews
	 * group show one "no reviews" row instead of none.
	 */
	private boolean isFailedApi = false; 

	/**
	 * The preference id is read once here, so a later change to it is not seen by this adapter;
	 * the grid starts as the default single row.
	 */
	public OthersProfileExpandableAdapter(OthersProfileFragment profileFragment, BaseFragmentActivity context)
	{
		super();
		mHomeActivity = context;
		this.profileFragment = profileFragment;
		mLayutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ralberexId = SharedPreferencesUtils.readString(mHomeActivity, "ralberexId", "");
		setDefaultDailyPics();
	}

	public void setRootData(ArrayList<ListItem> arrayList)
	{
		mGroupViews = arrayList;
		notifyDataSetChanged();
	}

	public void setReviews(ArrayList<Review> reviews)
	{
		mReviewsList = reviews;
		notifyDataSetChanged();
	}

	/**
	 * Also records whether the reviews request failed; the one-argument overload leaves the
	 * previous isFailedApi value in place.
	 */
	public void setReviews(ArrayList<Review> reviews, boolean isFailed)
	{
		mReviewsList = reviews;
		isFailedApi = isFailed;
		notifyDataSetChanged();
	}

	/**
	 * The flag is stored with the list because getChildrenCount only reports alarm rows once it is
	 * true.
	 */
	public void setDataList(ArrayList<RalberexAlarm> dataList, boolean isAfterResponce)
	{
		mNextAlarmsList = dataList;
		this.isAfterResponce = isAfterResponce;
		notifyDataSetChanged();
	}

	public void setAchievements(ArrayList<Achievment> achievements)
	{
		this.achievements = achievements;
		notifyDataSetChanged();
	}

	public void setUser(RalberexUser user)
	{
		mVistingUserProfile = user;
		notifyDataSetChanged();
	}

	/**
	 * Resets the grid to one row of six cells holding 0 to 5; unlike setPics it does not call
	 * notifyDataSetChanged.
	 */
	public void setDefaultDailyPics()
	{
		int k = 0;
		int row = 1;
		int column = 6;

		mDailyPicPagerMatrix = new int[row][column];
		for (int i = 0; i < column; i++)
		{
			mDailyPicPagerMatrix[0][i] = k++;
		}
	}

	/**
	 * Sizes the grid for the pics plus one extra cell, rounded up to whole rows of six: 7 pics
	 * need 8 cells, 8 / 6 = 1 with remainder 2, so 2 rows holding 0 to 11; 5 pics need exactly 6
	 * cells, one row. A null or empty list keeps the previous grid but still refreshes the list.
	 */
	public void setPics(ArrayList<DailyPic> array)
	{
		int k = 0;
		mDailyPicsList = array;
		if (mDailyPicsList != null)
		{
			if (mDailyPicsList.size() > 0)
			{
				int row = (mDailyPicsList.size() + 1) / 6;
				int column = 6;
				int remainder = (mDailyPicsList.size() + 1) % 6;
				if (remainder > 0)
					row = row + 1;
				mDailyPicPagerMatrix = new int[row][column];
				for (int i = 0; i < row; i++)
					for (int j = 0; j < column; j++)
					{
						mDailyPicPagerMatrix[i][j] = k++;
					}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Both branches give the header list's size, so the count does not depend on the
	 * special-profile flag.
	 */
	@Override
	public int getGroupCount()
	{
		if (mVistingUserProfile != null && mVistingUserProfile.getSpecialProfile().equalsIgnoreCase("yes"))
			return mGroupViews.size();
		else
			return mGroupViews.size();
	}
	/**
	 * Group 0 always takes the alarm branch, because the condition ends in a bare groupPosition ==
	 * 0 joined by ||. Other groups follow one of three layouts: own profile (1 reviews, 2
	 * buddies), special profile (1 reviews, 2 buddies, 3 achievements) or any other profile (1
	 * buddies, 2 achievements); unlisted groups get 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		if (mVistingUserProfile != null && mVistingUserProfile.getSpecialProfile().equalsIgnoreCase("yes") && groupPosition == 0
				|| groupPosition == 0)
		{
			// Before a response the alarm group is empty; afterwards it has at least one row, e.g.
			// 3 alarms give 4 rows and none give 1 row for the empty message.
			if (isAfterResponce)
			{
				// Alarms are visible when the setting is "anybody", or "buddies" and the visited
				// user is marked as a buddy; hidden alarms still get one row for the privacy
				// layout.
				if (mVistingUserProfile.getMyAlarms().equalsIgnoreCase("anybody")
						|| (mVistingUserProfile.getMyAlarms().equalsIgnoreCase("buddies") && mVistingUserProfile.getIsBuddy().equalsIgnoreCase("yes")))
				{
					if (mNextAlarmsList.size() > 0)
					{
						return mNextAlarmsList.size() + 1;
					}
					else
						return 1;
				}
				else
					return 1;
			}
			else
				return 0;
		}
		else if (mVistingUserProfile.getId().equalsIgnoreCase(ralberexId))
		{
			if (groupPosition == 2)
			{
				return 1;
			}
			else if (groupPosition == 1)
			{
				// Any non-null reviews setting other than "allow" collapses the group to one
				// privacy row. Otherwise 4 reviews give 5 rows, the last being "more"; no reviews
				// after a failed request give 1 empty-view row; no reviews otherwise give 0.
				if (mVistingUserProfile.getReviews() != null && !mVistingUserProfile.getReviews().equalsIgnoreCase("allow"))
				{
					return 1;
				}
				else
				{
					if (mReviewsList.size() > 0)
						return mReviewsList.size() + 1;
					else if (mReviewsList.size() == 0 && isFailedApi)
						return 1;
					else
						return mReviewsList.size();
				}
			}
			else
			{
				return 0;
			}
		}
		else if (mVistingUserProfile.getSpecialProfile().equalsIgnoreCase("yes"))
		{
			if (groupPosition == 1)
			{
				if (mVistingUserProfile.getReviews() != null && !mVistingUserProfile.getReviews().equalsIgnoreCase("allow"))
				{
					return 1;
				}
				else
				{
					if (mReviewsList.size() > 0)
						return mReviewsList.size() + 1;
					else if (mReviewsList.size() == 0 && isFailedApi)
						return 1;
					else
						return mReviewsList.size();
				}
			}
			else if (groupPosition == 2)
			{
				// Both visibility outcomes give one row, because getBuddiesView shows either the
				// count view or the privacy layout there.
				if (mVistingUserProfile != null)
				{
					if (mVistingUserProfile.getBuddies().equalsIgnoreCase("anybody")
							|| (mVistingUserProfile.getBuddies().equalsIgnoreCase("buddies") && mVistingUserProfile.getIsBuddy().equalsIgnoreCase("yes")))
					{
						return 1;
					}
					else
					{
						return 1;
					}
				}
				else
				{
					return 0;
				}
			}
			else if (groupPosition == 3)
			{
				// More than three achievements show three pager rows plus a "more" row, so 5 give
				// 4; one to three give size + 1; none give 0, with no "more" row.
				if (achievements.size() > 3)
					return 4;
				else if (achievements.size() <= 3 && achievements.size() > 0)
					return achievements.size() + 1;
				else
					return 0;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			if (groupPosition == 1)
			{
				if (mVistingUserProfile != null)
				{
					if (mVistingUserProfile.getBuddies().equalsIgnoreCase("anybody")
							|| (mVistingUserProfile.getBuddies().equalsIgnoreCase("buddies") && mVistingUserProfile.getIsBuddy().equalsIgnoreCase("yes")))
					{
						return 1;
					}
					else
					{
						return 1;
					}
				}
				else
					return 0;
			}
			else if (groupPosition == 2)
			{
				// Same achievement rule as in the special-profile layout, applied here at group 2.
				if (achievements.size() > 3)
					return 4;
				else if (achievements.size() <= 3 && achievements.size() > 0)
					return achievements.size() + 1;
				else
					return 0;
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * No data objects are exposed; each view is built directly from the adapter's fields.
	 */
	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// A recycled header is reused only when its tag holds a ViewHolderHeader; a recycled view
		// with no tag is replaced by a freshly inflated one.
		ViewHolderHeader holder;
		if (convertView == null)
		{
			holder = new ViewHolderHeader();
			convertView = getConvertView(holder);
		}
		else
		{

			holder = (ViewHolderHeader) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolderHeader();
				convertView = getConvertView(holder);
			}
		}
		ListItem item = null;
		// Both branches read the same index, but this check still reads the visited user, so
		// setUser must have run before headers are drawn.
		if (mVistingUserProfile.getSpecialProfile().equalsIgnoreCase("yes"))
		{
			item = mGroupViews.get(groupPosition);
		}
		else
		{
			item = mGroupViews.get(groupPosition);
		}
		holder.buddyName.setText(item.getName());
		holder.buddayLocation.setText(item.getalarmType());
		holder.buddyPic.setBackgroundResource(item.getImage());
		if (item.isProgressRequired())
			holder.progressBar.setVisibility(View.VISIBLE);
		else
			holder.progressBar.setVisibility(View.GONE);
		// The header background is resolved from the current theme's stickyListHeaderColor
		// attribute on every bind.
		TypedValue typedValue = new TypedValue();
		mHomeActivity.getTheme().resolveAttribute(R.attr.stickyListHeaderColor, typedValue, true);
		int color = typedValue.data;
		convertView.setBackgroundColor(color);
		return convertView;
	}

	public class ViewHolderHeader
	{
		public TextView buddyName;

		public TextView buddayLocation;

		public ImageView buddyPic;

		public ProgressBar progressBar;
	}

	/**
	 * Inflates one header row, binds its four views into the holder and stores the holder as the
	 * tag so getGroupView can reuse the row; the spinner is tinted blue with MULTIPLY.
	 */
	private View getConvertView(ViewHolderHeader holder)
	{
		View convertView;
		convertView = mLayutInflater.inflate(R.layout.profile_list, null);
		mHomeActivity.setParams(convertView);
		holder.buddyName = (TextView) convertView.findViewById(R.id.name);
		holder.buddayLocation = (TextView) convertView.findViewById(R.id.location);
		holder.buddyPic = (ImageView) convertView.findViewById(R.id.profile_image);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
		holder.progressBar.getIndeterminateDrawable().setColorFilter(mHomeActivity.getResources().getColor(R.color.blue_color), android.graphics.PorterDuff.Mode.MULTIPLY);
		// set the view's tag to the holder
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Children are not recycled: each branch inflates or creates a new view and uses
		// convertView only as the result. The branch order matches getChildrenCount, so each
		// position maps to the row that count reserved for it.
		if (mVistingUserProfile.getSpecialProfile().equalsIgnoreCase("yes") && groupPosition == 0 || groupPosition == 0)
		{
			convertView = getNextCuckuusView(childPosition);
		}
		else if (mVistingUserProfile.getId().equalsIgnoreCase(ralberexId))
		{
			// Own-profile layout. Any case in group 1 that does not return inside its branches,
			// including a null review list, ends as an empty View.
			if (groupPosition == 2)
			{
				convertView = getBuddiesView(convertView, childPosition,groupPosition);
				return convertView;
			}
			else if (groupPosition == 1)
			{
				if (mReviewsList != null)
				{
					if (mVistingUserProfile.getReviews() != null && !mVistingUserProfile.getReviews().equalsIgnoreCase("allow"))
					{
						RelativeLayout v = (RelativeLayout) mLayutInflater.inflate(R.layout.profile_expand_list_item, null);
						mHomeActivity.setParams(v);
						return v;
					}
					else
					{
						if (mReviewsList.size() == 0 && isFailedApi)
							return getEmptyView(mHomeActivity.getString(R.string.no_reviews));
						else if (childPosition < mReviewsList.size())
						{
							RelativeLayout Vpager = null;
							Vpager = (RelativeLayout) mLayutInflater.inflate(R.layout.comment_list_view_pager, null);
							ViewPager Pager = (ViewPager) Vpager.findViewById(R.id.mypager);
							// Each review gets its own ReviewsPagerAdapter, opened at page 0; the
							// adapter receives the fragment and this adapter.
							ReviewsPagerAdapter mPagerAdapter = new ReviewsPagerAdapter(mHomeActivity, profileFragment,this, mReviewsList.get(childPosition));
							Pager.setAdapter(mPagerAdapter);
							Pager.setCurrentItem(0);
							return Vpager;
						}
						else if (childPosition == mReviewsList.size())
						{
							return (RelativeLayout) mLayutInflater.inflate(R.layout.custom_list_more_review, null);

						}
					}
				}
				else
				{
					convertView = new View(mHomeActivity);
				}
			}
			convertView = new View(mHomeActivity);
		}
		else if (mVistingUserProfile.getSpecialProfile().equalsIgnoreCase("yes"))
		{
			if (groupPosition == 1)
			{
				if (mReviewsList != null)
				{
					if (mVistingUserProfile.getReviews() != null && !mVistingUserProfile.getReviews().equalsIgnoreCase("allow"))
					{
						RelativeLayout v = (RelativeLayout) mLayutInflater.inflate(R.layout.profile_expand_list_item, null);
						mHomeActivity.setParams(v);
						return v;
					}
					else
					{
						// Here the empty view is assigned rather than returned, and it reaches the
						// caller through the final return.
						if (mReviewsList.size() == 0 && isFailedApi)
							convertView = getEmptyView(mHomeActivity.getString(R.string.no_reviews));
						else if (childPosition < mReviewsList.size())
						{
							RelativeLayout Vpager = null;
							Vpager = (RelativeLayout) mLayutInflater.inflate(R.layout.comment_list_view_pager, null);
							ViewPager Pager = (ViewPager) Vpager.findViewById(R.id.mypager);
							ReviewsPagerAdapter mPagerAdapter = new ReviewsPagerAdapter(mHomeActivity, profileFragment,this, mReviewsList.get(childPosition));
							Pager.setAdapter(mPagerAdapter);
							Pager.setCurrentItem(0);
							return Vpager;
						}
						else if (childPosition == mReviewsList.size())
						{
							return (RelativeLayout) mLayutInflater.inflate(R.layout.custom_list_more_review, null);

						}
					}
				}
				else
				{
					convertView = new View(mHomeActivity);
				}
			}
			else if (groupPosition == 2)
			{
				convertView = getBuddiesView(convertView, childPosition, groupPosition);
				
			}
			else if (groupPosition == 3)
			{
				convertView = getAchievments(convertView, childPosition, groupPosition);
			}
		}
		else
		{
			if (groupPosition == 1)
			{
				convertView = getBuddiesView(convertView, childPosition, groupPosition);
			}
			else if (groupPosition == 2)
			{
				convertView = getAchievments(convertView, childPosition, groupPosition);
			}
			else
			{
				convertView = new View(mHomeActivity);
			}
		}
		return convertView;
	}

	/**
	 * Builds one alarm row with the same visibility rule as getChildrenCount. The index equal to
	 * the list size is the "more" row, lower indexes show that alarm in a pager, an empty list
	 * shows a message naming the visited user, and hidden alarms show the privacy layout.
	 */
	private View getNextCuckuusView(int childPosition)
	{
		View v;
		if (mVistingUserProfile.getMyAlarms().equalsIgnoreCase("anybody")
				|| (mVistingUserProfile.getMyAlarms().equalsIgnoreCase("buddies") && mVistingUserProfile.getIsBuddy().equalsIgnoreCase("yes")))
		{
			if (mNextAlarmsList.size() > 0)
			{
				if (childPosition == mNextAlarmsList.size())
				{
					v = (RelativeLayout) mLayutInflater.inflate(R.layout.custom_list_more_achievements, null);
				}
				else
				{
					View Vpager = null;
					Vpager = (RelativeLayout) mLayutInflater.inflate(R.layout.list_view_pager, null);
					ViewPager Pager = (CustomViewPager) Vpager.findViewById(R.id.mypager);
					HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(this, mHomeActivity, mNextAlarmsList.get(childPosition), profileFragment);
					Pager.setAdapter(adapter);
					// CurrentItem = 1 so as to show the second image view
					Pager.setCurrentItem(1);
					v = Vpager;
				}
			}
			else
			{
				v = (RelativeLayout) mLayutInflater.inflate(R.layout.profile_expand_list_item, null);
				mHomeActivity.setParams(v);
				ImageView image = (ImageView) v.findViewById(R.id.privacyimage);
				TextView text = (TextView) v.findViewById(R.id.errortext);
				image.setVisibility(View.GONE);
				text.setText(mHomeActivity.getString(R.string.no_cuckuus_error_other,mVistingUserProfile.getName()));
			}
		}
		else
		{
			v = (RelativeLayout) mLayutInflater.inflate(R.layout.profile_expand_list_item, null);
			mHomeActivity.setParams(v);
		}
		return v;
	}

	/**
	 * The last index reported by getChildrenCount is the "more" row. With 5 achievements the count
	 * is 4, indexes 0 to 2 show pagers and 3 is "more"; with 2 achievements the count is 3 and
	 * index 2 is "more". A larger index returns convertView as passed in.
	 */
	public View getAchievments(View convertView, int childPosition, int groupPosition)
	{
		if (childPosition < getChildrenCount(groupPosition) - 1)
		{
			Achievment achievment = achievements.get(childPosition);
			View Vpager = null;
			Vpager = (RelativeLayout) mLayutInflater.inflate(R.layout.chat_list_view_pager, null);
			ViewPager Pager = (ViewPager) Vpager.findViewById(R.id.mypager);
			AchievementsPagerAdapter mPagerAdapter = new AchievementsPagerAdapter(mHomeActivity, achievment);
			Pager.setAdapter(mPagerAdapter);

			// CurrentItem = 1 so as to show the second image view
			Pager.setCurrentItem(1);
			convertView = Vpager;
		}
		else if (childPosition == getChildrenCount(groupPosition) - 1)
		{
			return (RelativeLayout) mLayutInflater.inflate(R.layout.custom_list_more_achievements, null);
		}
		return convertView;
	}

	/**
	 * Builds the "no reviews" row with its image hidden; the text, no_reviews_end_text and a
	 * clickable blue span are handed to setSpanBetweenTokens, and the result becomes the label.
	 */
	public RelativeLayout getEmptyView(String text)
	{
		RelativeLayout v;
		v = (RelativeLayout) mLayutInflater.inflate(R.layout.profile_expand_list_item, null);
		mHomeActivity.setParams(v);
		ImageView image = (ImageView) v.findViewById(R.id.privacyimage);
		TextView tv = (TextView) v.findViewById(R.id.errortext);
		image.setVisibility(View.GONE);
		mHomeActivity.getSpannableTextView(tv);
		CharSequence reviewSpanText = mHomeActivity.setSpanBetweenTokens(text, mHomeActivity.getString(R.string.no_reviews_end_text), new NonUnderlinedClickableSpan(mHomeActivity.getBlueColor())
		{
			@Override
			public void onClick(View widget)
			{
				// A click opens ReviewsFragment on the activity's current tab, passing the visited
				// user under "ralberexUser" and the type "otherprofile".
				ReviewsFragment reviewsFragment = new ReviewsFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ralberexUser", mVistingUserProfile);
				bundle.putString("type", "otherprofile");
				reviewsFragment.setArguments(bundle);
				mHomeActivity.pushFragments(mHomeActivity.getCurrentTab(), reviewsFragment, true, true);
			}
		});
		tv.setText(reviewSpanText);
		return v;
	}

	/**
	 * A null user gives a blank View and hidden buddies give the privacy layout; otherwise a count
	 * row is inflated and tinted with the theme's childViewColor.
	 */
	public View getBuddiesView(View convertView, int childPosition, int groupPosition)
	{
		if (mVistingUserProfile != null)
		{
			if (mVistingUserProfile.getBuddies().equalsIgnoreCase("anybody")
					|| (mVistingUserProfile.getBuddies().equalsIgnoreCase("buddies") && mVistingUserProfile.getIsBuddy().equalsIgnoreCase("yes")))
			{
				TypedValue typedValue = new TypedValue();
				mHomeActivity.getTheme().resolveAttribute(R.attr.childViewColor, typedValue, true);
				int color = typedValue.data;
				convertView = mLayutInflater.inflate(R.layout.customlist_buddies_countview, null);
				mHomeActivity.setParams(convertView);
				TextView buddyName = (TextView) convertView.findViewById(R.id.count);
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				ImageView buddyPic = (ImageView) convertView.findViewById(R.id.profile_image);
				buddyPic.setBackgroundResource(R.drawable.buddies);
				String userText;
				// A gender of "female", in any letter case, picks the she string; every other
				// value picks he.
				if(mVistingUserProfile.getGender().equalsIgnoreCase("female")){
					userText=mHomeActivity.getString(R.string.she);
				}else{
					userText=mHomeActivity.getString(R.string.he);
				}
				
				// Row 0 shows the buddy count; any other row shows the chat buddy count. Each
				// row's icon is chosen by theme.
				if (childPosition == 0)
				{
					// The "aurora" theme gets the black icon; a missing theme preference counts as
					// "midnight blue" and keeps the default icon.
					if (SharedPreferencesUtils.readString(mHomeActivity, "theme", "midnight blue").equalsIgnoreCase("aurora"))
						buddyPic.setBackgroundResource(R.drawable.buddies_black);
					else
						buddyPic.setBackgroundResource(R.drawable.buddies);
					msg.setText(mHomeActivity.getString(R.string.other_text,userText));
					buddyName.setText(" "+mHomeActivity.getString(R.string.buddies_count, Integer.valueOf(mVistingUserProfile.getBuddiesCount())));
				}
				else
				{
					if (SharedPreferencesUtils.readString(mHomeActivity, "theme", "midnight blue").equalsIgnoreCase("aurora"))
						buddyPic.setBackgroundResource(R.drawable.chat_buddies_black);
					else
						buddyPic.setBackgroundResource(R.drawable.chat_buddies);
					msg.setText(mHomeActivity.getString(R.string.other_text,userText));
					buddyName.setText(" "+mHomeActivity.getString(R.string.chat_buddies_count, Integer.valueOf(mVistingUserProfile.getChatBuddiesCount())));
				}
				convertView.setBackgroundColor(color);
			}
			else
			{
				convertView = (RelativeLayout) mLayutInflater.inflate(R.layout.profile_expand_list_item, null);
				mHomeActivity.setParams(convertView);
			}
		}
		else
		{
			convertView = new View(mHomeActivity);
		}
		return convertView;
	}

	/**
	 * Every child is selectable, including placeholder and "more" rows.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}

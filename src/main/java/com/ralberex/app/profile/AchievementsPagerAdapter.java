/*
 * Supplies a two-page ViewPager for a single achievement. Page 0 is the reward details view, and
 * page 1 shows the achievement's name, description, completion status and icon state. The two
 * constructors differ only in whether isFromAchievements is set, which makes page 1's background
 * transparent. Pages are inflated on demand in instantiateItem, added to the pager, and removed
 * again in destroyItem, with each page view serving as its own key object.
 */
package com.ralberex.app.profile;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.pojo.Achievment;

public class AchievementsPagerAdapter extends PagerAdapter implements RalberexConstants,CloudConstants {

	private BaseFragmentActivity mActivity = null;
	private LayoutInflater inflater = null;
	private Achievment achievment;
	/**
	 * Set to true only by the three-argument constructor.
	 */
	private boolean isFromAchievements = false;

	public AchievementsPagerAdapter(BaseFragmentActivity activity, Achievment achievment) {
		mActivity = activity;
		this.achievment = achievment;
		inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public AchievementsPagerAdapter(RalberexHomeActivity activity, Achievment achievment,
			AchievementsAdapter achievementsAdapter) {
		mActivity = activity;
		this.achievment = achievment;
		isFromAchievements = true;
		inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Fixed at two pages: details and achievement.
		return 2;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		View item = null;

		// Position 1 is the achievement page and position 0 the details page, matching the count
		// of two.
		if (position == 1)
			item = addAchievementPage(item,position,false);

		if (position == 0)
			item = addDetailsPage(item,position);

		((ViewPager) container).addView(item, 0);
		// The page is added at index 0 of the pager and returned as its own key, which
		// isViewFromObject compares by identity.
		return item;
	}
	private View addDetailsPage(View item, int position){
		RelativeLayout detailsView = (RelativeLayout)inflater.inflate(R.layout.achievement_info, null);
		TextView reward = (TextView)detailsView.findViewById(R.id.reward);
		// With empty rewards the reward view keeps whatever text the layout defines.
		if(achievment.getRewards().length()>0){
			reward.setText(achievment.getRewards());
		}
		return detailsView;

	}
	private View addAchievementPage(View item, int position, boolean isForMultipleUsers){
		View achievementView = inflater.inflate(R.layout.achievements_list, null);

		ImageView icon = (ImageView)achievementView.findViewById(R.id.achievement_icon);
		TextView name = (TextView)achievementView.findViewById(R.id.name);
		TextView description = (TextView)achievementView.findViewById(R.id.location);
		TextView status = (TextView)achievementView.findViewById(R.id.achievment);
		name.setText(achievment.getName());
		description.setText(achievment.getDescription());
		// Status follows the same case-insensitive rules as the list adapter's rows. "yes" shows
		// the completed string with the count in parentheses and enables the icon. "no" leaves the
		// layout's status text untouched and disables the icon. Any other text is shown as-is with
		// the icon disabled.
		if(achievment.getCompleted().equalsIgnoreCase("yes")){
			status.setText(mActivity.getString(R.string.completed) +" (" + achievment.getCount() +")");
			icon.setEnabled(true);
		}else if(achievment.getCompleted().equalsIgnoreCase("no")){
			icon.setEnabled(false);
		}else{
			status.setText(achievment.getCompleted());
			icon.setEnabled(false);
		}
		if(isFromAchievements){
			achievementView.setBackgroundColor(Color.TRANSPARENT);
		}
		return achievementView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == ((View) obj);
	}

}

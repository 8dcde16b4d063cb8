/*
 * Binds a list of Achievment objects to swipeable list rows. setAchievements stores the list and
 * refreshes the view. getView reuses or inflates a row through getConvertView and ViewHolder, then
 * fills in the name, description, completion status and reward. Each row can only be swiped from
 * its left edge to reveal the achievement_info view, and its minimum height depends on the
 * activity's immersive check.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.model.pojo.Achievment;

import java.util.ArrayList;

public class AchievementsAdapter extends BaseAdapter implements RalberexConstants{

	/**
	 * Held by reference, not copied. It is null until setAchievements is called, and getCount
	 * reports 0 until then.
	 */
	private ArrayList<Achievment> achievements ;         
	private LayoutInflater inflater;
	private BaseFragmentActivity mActivity;

	public AchievementsAdapter(BaseFragmentActivity context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = context;
	}

	public void setAchievements(ArrayList<Achievment> achievements){
		this.achievements = achievements;
		notifyDataSetChanged();

	}



	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so the list shows no rows.
		return (achievements != null && achievements.size()>0) ? achievements.size(): 0;
	}

	@Override
	public Achievment getItem(int position) {
		return achievements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		ViewHolder viewHolder;  
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getConvertView(viewHolder);

		}else {
			// A recycled row already carries its ViewHolder as a tag, set in getConvertView, so
			// the child lookups are skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Achievment achievment = achievements.get(position);
		viewHolder.name.setText(achievment.getName());
		viewHolder.description.setText(achievment.getDescription());

		// Drag edge and swipe directions are reapplied on every bind, recycled rows included, so
		// only a left-edge swipe is enabled.
		viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById(R.id.achievement_info));
		viewHolder.swipeLayout.setRightSwipeEnabled(false);
		viewHolder.swipeLayout.setLeftSwipeEnabled(true);
		// getCompleted is matched ignoring case. "yes" shows the completed string followed by the
		// count in parentheses, so a count of 3 appends " (3)". "no" clears the status, and any
		// other text is shown as-is. The icon is enabled only in the "yes" case.
		if(achievment.getCompleted().equalsIgnoreCase("yes")){

			viewHolder.status.setText(mActivity.getString(R.string.completed) +" (" + achievment.getCount() +")");
			viewHolder.icon.setEnabled(true);
		}else if(achievment.getCompleted().equalsIgnoreCase("no")){
			viewHolder.status.setText("");
			viewHolder.icon.setEnabled(false);
		}else{
			viewHolder.status.setText(achievment.getCompleted());
			viewHolder.icon.setEnabled(false);
		}
		// Empty rewards are cleared explicitly so that a recycled row does not keep the previous
		// item's reward text.
		if(achievment.getRewards().length()>0){
			viewHolder.reward.setText(achievment.getRewards());
		}else{
			viewHolder.reward.setText("");
		}

		// Picks view_height_pager_software when hasImmersive is true and view_height_pager
		// otherwise.
		if(mActivity.hasImmersive(mActivity))
			convertView.setMinimumHeight((int)mActivity.getResources().getDimension(R.dimen.view_height_pager_software));
		else
			convertView.setMinimumHeight((int)mActivity.getResources().getDimension(R.dimen.view_height_pager));


		return convertView;


	}

	/**
	 * Inflates achievement_swipe_item without a parent, fills the holder with its child views, and
	 * stores the holder as the row's tag for reuse in getView.
	 */
	public View getConvertView(ViewHolder viewHolder) {
		View convertView = inflater.inflate(R.layout.achievement_swipe_item,null);
		viewHolder.icon = (ImageView)convertView.findViewById(R.id.achievement_icon);
		viewHolder.name = (TextView)convertView.findViewById(R.id.name);
		viewHolder.description = (TextView)convertView.findViewById(R.id.location);
		viewHolder.status = (TextView)convertView.findViewById(R.id.achievment);
		viewHolder.reward = (TextView)convertView.findViewById(R.id.reward);
		viewHolder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.achievmentswipe);
		convertView.setTag(viewHolder);
		return convertView;
	}


	/**
	 * Caches a row's child views so each bind avoids repeated findViewById calls.
	 */
	class ViewHolder {
		protected ImageView icon;
		protected TextView name;
		protected TextView description;
		protected TextView status;
		protected TextView reward;
		protected SwipeLayout swipeLayout;

	}

}

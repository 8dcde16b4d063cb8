/*
 * Binds a list of RalberexAlarm objects to rows of include_list_item_alarms in a ListView. Each
 * row shows the next alarm time, the day text and an icon chosen by whether the creator has a
 * special profile. It also shows a creator avatar with a gender background, the alarm type text
 * and the alarm name. Rows are dimmed unless the signed-in user's entry in the alarm's group is
 * "accepted". Data is swapped wholesale through setAlarmData, and formatting is delegated to
 * helpers on the hosting BaseActivity.
 */
package com.ralberex.app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class ShareAlarmAdapter extends BaseAdapter {

	private Resources resources;
	private ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<>();
	private LayoutInflater inflater = null;
	private BaseActivity mContext = null;

	public ShareAlarmAdapter(BaseActivity mActivity) {
		mContext = mActivity;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, then refreshes the list view.
	 */
	public void setAlarmData(ArrayList<RalberexAlarm> alarms) {
		this.ralberexAlarms = alarms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return ralberexAlarms.size();

	}

	@Override
	public Object getItem(int position) {
		return ralberexAlarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Views are inflated once per row slot and reused. The holder stored in the tag avoids
		// repeated findViewById calls on recycled rows.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.include_list_item_alarms, null);
			holder.layoutDetails = (RelativeLayout) convertView
					.findViewById(R.id.details);
			holder.mAlarmName = (TextView) convertView
					.findViewById(R.id.time);
			holder.mAlarmImage = (ImageView) convertView
					.findViewById(R.id.list_image);
			holder.mAlarmType = (TextView) convertView
					.findViewById(R.id.type_of_alarm);

			holder.mAlarmDescription = (TextView) convertView
					.findViewById(R.id.type_of_time);

			holder.mAlarmFrequency = (TextView) convertView
					.findViewById(R.id.no_of_times);

			holder.mToggle = (ImageView) convertView
					.findViewById(R.id.toggle);

			holder.mCreatorImage = (CircularImageView) convertView
					.findViewById(R.id.participent_one);
			// Toggle stays hidden for good. The creator image is hidden here but is made visible
			// again on every bind below.
			holder.mToggle.setVisibility(View.GONE);

			holder.mCreatorImage.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		RalberexAlarm mItem =  ralberexAlarms.get(position);

		// Time text is formatted with the device's 24-hour setting read on every bind.
		holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(mItem.getNextAlarmDate(), DateFormat
						.is24HourFormat(mContext)));

		if (mItem.getNextAlarmDate() != null) {

			mContext.getDay(mItem.getNextAlarmDate(),holder.mAlarmFrequency,true);
		}

		RalberexUser creator = null;

		// The loop does not break, so if several members have isCreater "yes" the last one wins.
		// If none match, creator stays null and the defaults below apply.
		for (int i = 0; i < mItem.getGroupUsersList().size(); i++) {

			RalberexUser groupUser = (RalberexUser) mItem
					.getGroupUsersList().get(i);

			if (groupUser.getIsCreater().equalsIgnoreCase("yes")) {
				creator = groupUser;

			}

		}

		holder.mCreatorImage.setVisibility(View.VISIBLE);

		// Example: a creator whose specialProfile is "YES" gets the special icon because the
		// comparison ignores case. A null creator gets the social icon.
		if (creator != null && creator.getSpecialProfile().equalsIgnoreCase("yes")) {
			holder.mAlarmImage
			.setImageResource(R.drawable.special_alarm_list);
		} else {
			holder.mAlarmImage
			.setImageResource(R.drawable.social_alarm_list);
		}

		// Any gender other than "male", a null gender, or a missing creator all fall through to
		// the female background.
		if (creator != null && creator.getGender() != null
				&& creator.getGender().equalsIgnoreCase("male")) {

			holder.mCreatorImage.setBackgroundResource(R.drawable.male);

		} else {
			holder.mCreatorImage
			.setBackgroundResource(R.drawable.female);
		}

		resources = mContext.getResources();
		// Forces a square avatar whose width and height both equal the circleheight dimension,
		// centred in its parent.
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				(int) resources.getDimension(R.dimen.circleheight),
				(int) resources.getDimension(R.dimen.circleheight));
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT);

		holder.mCreatorImage.setLayoutParams(lparams);

		// The thumbnail is loaded only when a creator was found; otherwise the image view keeps
		// whatever it already showed.
		if (creator != null)
			holder.mCreatorImage.setImageUrl(
					creator.getImageThumbPath(),
					mContext.app.getImageLoader());

		//set alarm type text
		mContext.setRalberexTypeText(mItem, holder.mAlarmType);

		holder.mAlarmDescription.setTextColor(mContext.getResources().getColor(R.color.blue_color));
		holder.mAlarmDescription.setText(mItem.getName());

		// dim the row unless the current user has accepted this alarm
		for (int i = 0; i < mItem.getGroupUsersList().size(); i++) {

			String currentUserId = SharedPreferencesUtils.readString(mContext, "userId", "");

			RalberexUser groupUser = (RalberexUser) mItem.getGroupUsersList().get(i);

			if (groupUser.getId().equalsIgnoreCase(currentUserId)) {

				if (groupUser.getStatus().equalsIgnoreCase("accepted")) {

					convertView.setAlpha(1.0f);
				} else {
					convertView.setAlpha(0.2f);
				}

				break;
			}
		}

		return convertView;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		protected RelativeLayout layoutDetails;
		private TextView mAlarmName;
		private ImageView mAlarmImage;
		private TextView mAlarmType;
		private TextView mAlarmDescription;
		private TextView mAlarmFrequency;
		private CircularImageView mCreatorImage;
		private ImageView mToggle;
	}

}

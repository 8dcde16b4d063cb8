/*
 * Lists blocked users and lets each one be unblocked. setData replaces the backing list, and
 * getView binds the name, gender placeholder, special-profile badge and image into recycled rows
 * built by getConvertView. Tapping the unblock text or long-pressing the row opens a confirmation
 * alert through unblockUser. On confirmation, removeUserFromList shows progress, asks the user
 * service to unblock for the stored user id, and on code 100 drops the user from the list and
 * refreshes it. rootView, set through setRootView, is the view passed to the fragment's progress
 * calls.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

/**
 * Description: To show the blocked Buddies data in list
 * */
public class BlockedUserAdapter extends BaseAdapter implements RalberexConstants{

	private BaseFragmentActivity activity;
	private LayoutInflater inflater;
	/**
	 * Held by reference, and removeUserFromList removes from this same list, so the caller's list
	 * changes too.
	 */
	private ArrayList<RalberexUser> buddiesList = null;
	private BlockedUserListFragment blockedUserListFragment;

	/**
	 * Public and assignable directly or through setRootView. It is used only as the target of the
	 * fragment's progress show and dismiss calls.
	 */
	public RelativeLayout rootView = null;

	public BlockedUserAdapter(BaseFragmentActivity activity, BlockedUserListFragment blockedUserListFragment) {
		this.activity = activity;
		this.blockedUserListFragment = blockedUserListFragment;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<RalberexUser> buddiesList){
		this.buddiesList  = buddiesList;
		notifyDataSetChanged();
	}

	public void setRootView(RelativeLayout rootview){
		rootView = rootview;
	}

	@Override
	public int getCount() {
		// A null list means no rows.
		return buddiesList != null? buddiesList.size():0;
	}


	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position,  View view,ViewGroup viewGroup) {
		final ViewHolder viewHolder;

		if (view == null){
			viewHolder = new ViewHolder();
			view = getConvertView(viewHolder);
		}
		else
			viewHolder = (ViewHolder) view.getTag();

		final RalberexUser ralberexUser = buddiesList.get(position);
		// A null entry leaves the recycled row showing whatever it last displayed.
		if(ralberexUser != null){
			viewHolder.buddyName.setText(ralberexUser.getName());
			// Any gender other than "male", ignoring case, gets the female placeholder: "Male"
			// gives male, while "unknown" gives female.
			if(ralberexUser.getGender().equalsIgnoreCase("male"))
				viewHolder.buddyPic.setBackgroundResource(R.drawable.male);
			else
				viewHolder.buddyPic.setBackgroundResource(R.drawable.female);

			// The badge is shown only when getSpecialProfile equals "yes" ignoring case. Otherwise
			// it is set to GONE so it takes no space.
			if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes"))
				viewHolder.specialImage.setVisibility(View.VISIBLE);
			else
				viewHolder.specialImage.setVisibility(View.GONE);

			viewHolder.buddyName.setTextColor(activity.getResources().getColor(R.color.blue_color));
			// The gender placeholder is the background, while the image URL is loaded through the
			// app-wide image loader.
			viewHolder.buddyPic.setImageUrl(ralberexUser.getImagePath(), activity.app.getImageLoader());
			viewHolder.unblock.setText(activity.getString(R.string.unblock));

			// Listeners are recreated on every bind so a recycled row acts on the user now at this
			// position, captured as a final local.
			viewHolder.unblock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					unblockUser(ralberexUser);
				}
			});

			viewHolder.detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					unblockUser(ralberexUser);	
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
		}
		return view;
	}

	/**
	 * Description: To get the convert view from the blocked_users_swipe_item screen
	 * @param viewHolder - for holding the view 
	 * @return View object for blocked_users_swipe_item
	 */
	private View getConvertView(ViewHolder viewHolder ) {
		View view = inflater.inflate(R.layout.blocked_users_swipe_item,null,false);
		viewHolder.buddyName = (TextView)view.findViewById(R.id.name);
		viewHolder.buddayLocation = (TextView)view.findViewById(R.id.location);
		// The location line always reads the blocked text, so it is set once at inflation rather
		// than on every bind.
		viewHolder.buddayLocation.setText(activity.getString(R.string.blocked_text));
		viewHolder.buddyPic = (CircularImageView)view.findViewById(R.id.profile_image);
		viewHolder.specialImage = (ImageView)view.findViewById(R.id.special_image);
		// Hides buddies_layout, which this row layout contains but does not use here.
		view.findViewById(R.id.buddies_layout).setVisibility(View.GONE);
		viewHolder.unblock = (TextView)view.findViewById(R.id.delete_alarm);
		viewHolder.detailsLayout = (RelativeLayout)view.findViewById(R.id.reviewpage);
		viewHolder.unblock.setText(activity.getString(R.string.unblock));
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Description: To hold the views of a blocked user row
	 */
	private class ViewHolder {
		protected CircularImageView buddyPic;
		protected TextView buddyName,buddayLocation,unblock;
		protected ImageView specialImage;
		protected RelativeLayout detailsLayout;

	}


	/**
	 * Description: for showing the alert and confirming the unblocking of a user
	 */
	public void unblockUser(final  RalberexUser ralberexUser) {                                                         

		// Shows the confirmation alert. The callback's flag decides whether the unblock request is
		// sent, and nothing happens when it is false.
		activity.showInfoAlert(activity.getString(R.string.unblock_user_msg),1,OK, new IAlertCallBack() {						
			@Override
			public void callback(boolean condition) {
				if(condition){
					removeUserFromList(ralberexUser);
				}
			}
		});
	}

	public void removeUserFromList(final RalberexUser ralberexUser){
		blockedUserListFragment.showRalberexProgress(rootView);

		String userId = SharedPreferencesUtils.readString(activity, "userId", "");
		// Sends the "unblock" action for the stored user id and the listed user's id. An empty
		// string is sent when no id is stored.
		activity.app.getUserServices().blockUser(userId,ralberexUser.getId(),"unblock",new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				// Progress is dismissed for any code, but the list changes only on 100. Other
				// codes leave the row in place with no message.
				blockedUserListFragment.dismissRalberexProgress(rootView);
				if(errorCode == 100){
					// ArrayList.remove matches by equals against the instance captured from the
					// row, then the list is redrawn.
					buddiesList.remove(ralberexUser);
					notifyDataSetChanged();
				}
			}
		});
	}
}

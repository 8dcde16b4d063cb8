/*
 * Binds each buddy of a list to a recycled row view and opens a chat fragment for that buddy when
 * its row is tapped. The list is replaced through setData or shortened through removeChatBuddy,
 * and each change calls notifyDataSetChanged. A row shows the buddy's gender placeholder, remote
 * picture, name, and a label for the last message's type. It also shows the unread count when
 * above zero, and presence as the chat connection's roster reports it.
 */
package com.ralberex.app.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.R;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;

import java.util.ArrayList;

import org.jivesoftware.smack.Roster;

/**
 * Rows of the chat buddy list: picture, name, last message, unread count and presence; a tap opens the chat.
 */
public class ChatListAdapter extends BaseAdapter {

	private ArrayList<RalberexUser> buddies = new ArrayList<RalberexUser>();
	private BaseFragmentActivity mActivity;
	private ChatBuddyListFragment fragment;
	private LayoutInflater inflater;

	public ChatListAdapter(BaseFragmentActivity activity, ChatBuddyListFragment fragment) {
		mActivity = activity;
		this.fragment = fragment;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<RalberexUser> buddyList) {
		// Keeps the caller's list object itself, so later changes the caller makes to that list
		// appear at the next refresh.
		buddies = buddyList;
		notifyDataSetChanged();
	}

	public void removeChatBuddy(RalberexUser ralberexUser) {
		for (int i = 0; i < buddies.size(); i++) {
			// Ids match case-insensitively. Only the first match is removed, and the list is
			// refreshed even when nothing matched.
			if (buddies.get(i).getId().equalsIgnoreCase(ralberexUser.getId())) {
				buddies.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return buddies.size();
	}

	@Override
	public Object getItem(int position) {
		return buddies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay tied to a buddy when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the holder caches the child views. Every field below is set on each
		// bind, on both branches, so no state is left over from the row's previous buddy.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_chat_buddy_item, parent, false);
			holder = new ViewHolder();
			holder.profileImage = (CircularImageView) convertView.findViewById(R.id.profile_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.lastMessage = (TextView) convertView.findViewById(R.id.msg);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.onlineStatus = (ImageView) convertView.findViewById(R.id.chat_online_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RalberexUser buddy = buddies.get(position);
		// A missing gender gets the female placeholder. The background stays visible behind the
		// picture until the network image loads.
		if (buddy.getGender() != null && buddy.getGender().equalsIgnoreCase("male")) {
			holder.profileImage.setBackgroundResource(R.drawable.male);
		} else {
			holder.profileImage.setBackgroundResource(R.drawable.female);
		}
		holder.profileImage.setImageUrl(buddy.getImagePath(), mActivity.app.getImageLoader());
		holder.name.setText(buddy.getName());
		holder.lastMessage.setText(getMessageText(buddy.getLastChatMessage()));
		if (buddy.getChatCount() > 0) {
			holder.count.setText(String.valueOf(buddy.getChatCount()));
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.GONE);
		}
		holder.onlineStatus.setSelected(isOnline(buddy));

		// Set again on each bind so a recycled row opens the buddy now shown, not the one it was
		// first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(buddy);
			}
		});
		return convertView;
	}

	private String getMessageText(XMPPMessages message) {
		// The type is a string code. "1" maps to the image label and "8" to video. A null message,
		// a null type or an unknown code gives an empty text.
		if (message == null || message.getType() == null) {
			return "";
		}
		switch (message.getType()) {
			case "0":
				return message.getMessage();
			case "1":
				return mActivity.getString(R.string.image);
			case "2":
				return mActivity.getString(R.string.audio);
			case "3":
				return mActivity.getString(R.string.wink);
			case "4":
				return mActivity.getString(R.string.alarm);
			case "8":
				return mActivity.getString(R.string.video);
			default:
				return "";
		}
	}

	// presence as the roster of the chat connection reports it
	private boolean isOnline(RalberexUser buddy) {
		try {
			Roster roster = mActivity.app.getChatServices().getRosterObject();
			// A null roster, and any exception from the lookup, count as offline instead of
			// failing the row.
			return roster != null && roster.getPresence(fragment.getUserAddress(buddy.getChatUserName())).isAvailable();
		} catch (Exception e) {
			return false;
		}
	}

	private void openChat(RalberexUser buddy) {
		ChatFragment chatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		// The buddy travels as a Serializable argument under "ralberexUser", so ChatFragment must
		// read that same key.
		bundle.putSerializable("ralberexUser", buddy);
		chatFragment.setArguments(bundle);
		// Pushed onto the activity's current tab stack.
		mActivity.pushFragments(mActivity.getCurrentTab(), chatFragment, true, true);
	}

	class ViewHolder {
		CircularImageView profileImage;
		TextView name, lastMessage, count;
		ImageView onlineStatus;
	}
}

/*
 * Binds a list of Contact objects to rows of the buddy search layout for a ListView. Each row
 * shows the contact's name and number and is highlighted when the contact is selected. setDat
 * replaces the whole list and triggers a redraw. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, and hides the picture, add, status and special-image views, which this
 * list never shows.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.pojo.Contact;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, so selection flags the fragment sets on these Contact objects show up on
	 * the next redraw.
	 */
	private ArrayList<Contact> contactsList = null;

	private BaseActivity activity = null;

	public ContactsAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Swaps in a new backing list; a null list is shown as empty because getCount returns zero for
	 * it.
	 */
	public void setDat(ArrayList<Contact> contactList) {
		this.contactsList = contactList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (contactsList != null) ? contactsList.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row gets the cached
		// holder from its tag instead.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.search_list_buddy, null);
			holder = new ViewHolder();
			holder.buddyName = (TextView) view.findViewById(R.id.name);
			holder.buddayLocation = (TextView) view.findViewById(R.id.location);
			holder.buddyPic = (CircularImageView) view.findViewById(R.id.profile_image);
			holder.layout = (LinearLayout) view.findViewById(R.id.buddies_layout);
			holder.addBuddy = (ImageView) view.findViewById(R.id.add_buddy);
			holder.buddyStatus = (TextView) view.findViewById(R.id.buddy_status);
			holder.specialImage = (ImageView) view.findViewById(R.id.special_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These views are hidden on every bind, because a recycled row keeps whatever visibility
		// it had before.
		holder.buddyPic.setVisibility(View.GONE);
		holder.layout.setVisibility(View.GONE);
		holder.addBuddy.setVisibility(View.GONE);
		holder.buddyStatus.setVisibility(View.GONE);
		holder.specialImage.setVisibility(View.GONE);
		Contact contact = contactsList.get(position);
		holder.buddyName.setText(contact.getName());
		holder.buddayLocation.setText(contact.getNumber());
		// Horizontal padding comes from a dimension resource truncated to whole pixels; vertical
		// padding is a fixed 15 pixels.
		view.setPadding((int) activity.getResources().getDimension(R.dimen.screen_left_padding), 15, (int) activity
		        .getResources().getDimension(R.dimen.screen_left_padding), 15);
		// The background is set in both branches so a recycled row does not keep the previous
		// contact's highlight.
		if (contact.isSelected()) {
			view.setBackgroundColor(activity.getResources().getColor(R.color.buddy_pic_color));
		} else {
			view.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		}
		return view;
	}

	/**
	 * Cached child views of one row, attached to the row with setTag.
	 */
	public class ViewHolder {
		public TextView buddyName;
		public TextView buddayLocation;
		public CircularImageView buddyPic;
		public ImageView addBuddy;
		public ImageView specialImage;
		public LinearLayout layout;
		public TextView buddyStatus;
	}
}

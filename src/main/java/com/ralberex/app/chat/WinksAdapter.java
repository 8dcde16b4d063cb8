/*
 * Feeds a list with one image row per wink, showing the wink's bitmap. Each row's ImageView is
 * cached in a ViewHolder stored as the view's tag, so the lookup runs only when a row is first
 * inflated. setWinks only replaces the list reference that getCount, getItem and getView read.
 */
package com.ralberex.app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralberex.R;
import com.ralberex.model.pojo.Wink;

import java.util.ArrayList;

public class WinksAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater = null;
	ArrayList<Wink> winksList = new ArrayList<Wink>();

	// constructor
	public WinksAdapter(Context context, ArrayList<Wink> winksList) {
		super();
		mContext = context;
		this.winksList = winksList;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setWinks(ArrayList<Wink> winksList) {
		this.winksList = winksList;
	}

	@Override
	public int getCount() {
		return winksList.size();
	}

	@Override
	public Object getItem(int position) {
		return winksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Wink wink = winksList.get(position);
		ViewHolder holder;

		// Inflates a new row only when there is no recycled view to reuse.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_wink_row, null);

			holder.mwinkImage = (ImageView) convertView
					.findViewById(R.id.wink_image);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bitmap is set on every call, because a recycled row may still show another wink's
		// image.
		holder.mwinkImage.setImageBitmap(wink.getWinkBitmap());

		return convertView;
	}

	class ViewHolder {

		private ImageView mwinkImage;
	}

}

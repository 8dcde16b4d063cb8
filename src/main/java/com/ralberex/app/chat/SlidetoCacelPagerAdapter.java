/*
 * Supplies a ViewPager with two inflated view_slide_cancel pages, and only the first page gets the
 * slide-to-cancel text. Each page view is also the key object returned from instantiateItem.
 * isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.ralberex.app.chat;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.R;

public class SlidetoCacelPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater = null;
	int NumberOfPages = 2;
	private Activity context;

	public SlidetoCacelPagerAdapter(Activity context) {
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return NumberOfPages;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reports every item at position 0 whenever the pager asks after a data change.
		return 0;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view = addSlidePage(position);
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	public View addSlidePage(int position) {

		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.view_slide_cancel,
				null);

		TextView slide = (TextView) view.findViewById(R.id.slide_cancel_text);
		// Page 1 keeps whatever text the layout itself defines.
		if (position == 0) {
			slide.setText(context.getResources().getString(R.string.slide_to_cancel));
		}

		return view;

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}

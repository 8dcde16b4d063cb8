/*
 * Builds one scrolling page for each category list of winks, placing each wink bitmap in a
 * FlowLayout at a size scaled to the screen width, and reports taps through the listener the
 * fragment supplies. The outer list is held by reference, so pages appear as the fragment appends
 * to it and calls notifyDataSetChanged. instantiateItem stores the current category in
 * categoryWinks, which getHeight and bitmapHeight then read, so those helpers refer to whichever
 * page was built last.
 */
package com.ralberex.app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.FlowLayout;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.pojo.Wink;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;

import java.util.ArrayList;

public class WinksPagerAdapter extends PagerAdapter implements
		RalberexConstants, CloudConstants {
	private LayoutInflater inflater = null;

	private Context context = null;

	private WinksFragment.IWinkClickLisetner winkClickLisetner = null;
	private ArrayList<ArrayList<Wink>> allCategoryWinks = new ArrayList<ArrayList<Wink>>();
	private ArrayList<Wink> categoryWinks = null;

	public WinksPagerAdapter(Context context,
			ArrayList<ArrayList<Wink>> allcategorywinks,
			WinksFragment.IWinkClickLisetner winkClickLisetner) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.winkClickLisetner = winkClickLisetner;
		this.allCategoryWinks = allcategorywinks;
	}

	@Override
	public int getCount() {

		return allCategoryWinks.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		categoryWinks = allCategoryWinks.get(position);
		ScrollView scrollview = (ScrollView) inflater.inflate(
				R.layout.gridsample, null);

		FlowLayout mFlowLayout = (FlowLayout) scrollview
				.findViewById(R.id.flowlayout);

		// set Default Height
		int height = 0;

		// set Default Width
		int width = 0;

		// set Default TotalHeight
		int totalHeight = 0;

		// Winks whose bitmap is null get no view and add nothing to the heights.
		for (int i = 0; i < categoryWinks.size(); i++) {
			Bitmap bm = categoryWinks.get(i).getWinkBitmap();
			if (bm != null) {
				int rHeight = bm.getHeight();
				int rWidth = bm.getWidth();
				// An item that is not first in its row is given at least the running height and
				// width; the first item of a row takes the tallest of itself and the next two, and
				// that value is added to totalHeight.
				if ((i % mFlowLayout.getViewCount()) != 0) {
					rHeight = (rHeight > height) ? rHeight : height;
					rWidth = (rWidth > width) ? rWidth : width;
				} else if (getHeight(i) != 0) {
					rHeight = getHeight(i);
					totalHeight += rHeight;
				}
				FlowLayout.LayoutParams lp;
				int margin=0;
				int w=0;
				int h=0;

				int screenWidth=context.getResources().getDisplayMetrics().widthPixels;

				// Scales by screen width bucket: e.g. a 90x60 bitmap becomes 60x40 with a 10 px
				// margin at width 480, stays 90x60 with a 20 px margin at 720, and becomes 126x84
				// with a 30 px margin at 1080.
				if(screenWidth<=600){
					h = (int) (rHeight /1.5);
					w = (int) (rWidth /1.5);
					margin=10;
				}else if(screenWidth<=800){
					h = (int) (rHeight );
					w = (int) (rWidth );
					margin=20;
				}else if(screenWidth<=1200){
					h = (int) (rHeight * 1.4);
					w = (int) (rWidth * 1.4);
					margin=30;
				}else{
					h = (int) (rHeight * 1.8);
					w = (int) (rWidth * 1.8);
					margin=40;
				}

				lp = new FlowLayout.LayoutParams(w, h);
				lp.setMargins(margin, 20, margin, 20);



				ImageView mWinkImage = new ImageView(context);
				// The view id is the item index, and the tag carries the Wink that the touch
				// listener sends.
				mWinkImage.setId(i);
				mWinkImage.setTag(categoryWinks.get(i));
				mWinkImage.setOnClickListener(onclicklistener);
				mWinkImage.setOnTouchListener(touchListener);
				mWinkImage.setImageBitmap(bm);
				mFlowLayout.addView(mWinkImage, lp);
				// When the size changes, the running size resets to this bitmap's own size, then
				// height keeps the larger of the two values.
				if (rHeight != height) {
					height = bm.getHeight();
					width = bm.getWidth();
				}
				height = (rHeight > height) ? rHeight : height;
				// The last item's height is added to totalHeight, which FlowLayout receives below
				// as the page height.
				if (i == (categoryWinks.size() - 1))
					totalHeight += rHeight;
			}
		}

		mFlowLayout.setCategoryPosition(position);
		mFlowLayout.setHeightValue(totalHeight);
		((ViewPager) container).addView(scrollview, 0);

		return scrollview;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == ((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	/**
	 * Treats a press as a tap when the finger moves less than 20 px horizontally between down and
	 * up; the context must be an Activity or the cast for hiding the keyboard throws
	 * ClassCastException.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public float xPos = 0;
		public float diff = 0;
		boolean[] longClicked = { false };

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xPos = event.getX();
				LogUtils.infoMsg("social touch : actionDown " + event.getX()
						+ " :" + event.getY());
				break;
			case MotionEvent.ACTION_UP:
				if (!longClicked[0]) {
					// diff is the absolute horizontal distance, e.g. down at 100 and up at 112
					// gives 12, which counts as a tap.
					if (event.getX() > xPos) {
						diff = event.getX() - xPos;
					} else {
						diff = xPos - event.getX();
					}
					if (diff < 20f) {

						KeyBoardUtils
								.hideKeyBoard((Activity) context);
						Wink wink = (Wink) v.getTag();
						winkClickLisetner.sendWink(wink);
					}
				}
				longClicked[0] = false;
				LogUtils.infoMsg("social touch : actionUp " + event.getX()
						+ " :" + event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				LogUtils.infoMsg("social touch : actionMove " + event.getX()
						+ " :" + event.getY());
				break;
			}

			// Returning false leaves the event unconsumed, so the ViewPager still receives the
			// gesture and can swipe.
			return false;
		}
	};

	private View.OnClickListener onclicklistener = new View.OnClickListener() {

		public void onClick(View v) {

		}
	};

	/**
	 * Returns the tallest of item i and up to two following items, e.g. heights 50, 80, 60 give
	 * 80; when i is the last item it returns 0.
	 */
	private int getHeight(int i) {
		int rHeight = 0;
		if ((i + 2) < categoryWinks.size()) {
			int rh1 = bitmapHeight(i);
			int rh2 = bitmapHeight(i + 1);
			int rh3 = bitmapHeight(i + 2);
			rHeight = Math.max(rh3, Math.max(rh2, rh1));

		} else if ((i + 1) < categoryWinks.size()) {
			int rh1 = bitmapHeight(i);
			int rh2 = bitmapHeight(i + 1);

			rHeight = Math.max(rh2, rh1);
		}
		return rHeight;
	}

	private int bitmapHeight(int i) {
		Bitmap bm = categoryWinks.get(i).getWinkBitmap();
		return (bm != null) ? bm.getHeight() : 0;
	}

}

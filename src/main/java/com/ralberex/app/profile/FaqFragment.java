/*
 * Shows the FAQ as a swipeable pager with one page per content item, a header stating how many
 * items there are, and a row of dots marking the current page. onCreateView inflates the layout
 * once, finds the views, installs a pager adapter that reads the shared contentList, and requests
 * the "faqs" content from the user services. When the request succeeds, the result fills
 * contentList and the adapter is set again so the pager picks up the new count. The page-change
 * listener keeps the dot selection in step with the visible page.
 */
package com.ralberex.app.profile;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.model.pojo.Content;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.LogUtils;

import java.util.ArrayList;

public class FaqFragment extends BaseHomeFragment {

	private RelativeLayout rootView = null;

	private TextView mTitleText;

	private TextView mFAQText;

	private MoreInfoViewPager infoViewPager;

	private ViewPager pager;

	private LinearLayout navigation;

	/**
	 * Null until a successful getFAQ; while null or empty the adapter shows a single placeholder
	 * page.
	 */
	private ArrayList<Content> contentList = null;

	String mEventId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The view is inflated and set up once per fragment instance; initViews must run before
		// initObjects, which uses the title and pager it finds.
		if (rootView == null) {

			/* Inflate FAQ view. */
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_faq, container, false);

			initViews(rootView);

			initObjects();

			initListeners();

			getFAQ();

		} else {
			// Detaches the cached view from its old parent so it can be returned and added again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	// -------------------GET FAQS-----------------------------------------------------------------------

	private void getFAQ() {

		/* Show ralberex progress view. */
		showRalberexProgress(rootView);

		// The progress view is hidden on both the success and the error path.
		mActivity.app.getUserServices().getContent("faqs", new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {

				if (errorCode == 0) {

					// On success the object is expected to be a list of Content; a different type
					// would throw here.
					contentList = (ArrayList<Content>) object;

					// Setting the adapter again makes the pager rebuild with the new item count,
					// replacing the placeholder page.
					pager.setAdapter(infoViewPager);
					mFAQText.setVisibility(View.VISIBLE);
					mFAQText.setText(mActivity.getString(R.string.fivethings_about_ralberex, contentList.size()));
					addNavigationViews(contentList.size());

				} else {
					mActivity.showErrorDailog(errorCode, object);
				}

				/* Hide ralberex progress view. */
				dismissRalberexProgress(rootView);
			}
		});

	}

	protected void addNavigationViews(int size) {

		// Starts at 1, so size - 1 dots are added: 5 items add 4 dots. With 0 or 1 items none are
		// added.
		for (int i = 1; i < size; i++) {

			ImageView imageView = new ImageView(mActivity);
			imageView.setImageResource(R.drawable.selector_load_more_icon);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);

			imageView.setLayoutParams(params);
			navigation.addView(imageView);
		}

	}

	private void initListeners() {

	}

	private void initObjects() {
		// The first adapter is set while contentList is still null, so the pager shows one empty
		// placeholder page until the content arrives.
		infoViewPager = new MoreInfoViewPager();
		mTitleText.setText(getString(R.string.faq));
		pager.setAdapter(infoViewPager);

	}

	/**
	 * Each time the screen resumes it registers its root view, closes the event held in mEventId
	 * and records a "FAQ" screen and page event; onDestroy closes the "FAQ" event.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("FAQ");
		mActivity.createPageEvent("FAQ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("FAQ");

	}

	@Override
	public void onPause() {

		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	private void initViews(View rootView) {

		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mFAQText = (TextView) rootView.findViewById(R.id.alarm_name);

		pager = (ViewPager) rootView.findViewById(R.id.mypager);

		navigation = (LinearLayout) rootView.findViewById(R.id.navigation);
		// Runs before any dots are added in addNavigationViews, so it only affects children the
		// navigation layout already has.
		setDotSelection(0);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				LogUtils.infoMsg("pageselected " + String.valueOf(pager));

				setDotSelection(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Exactly the child at dotNumber is selected and all others are cleared; an index outside the
	 * children leaves none selected.
	 */
	public void setDotSelection(int dotNumber) {
		for (int i = 0; i < navigation.getChildCount(); i++) {
			ImageView imageView = (ImageView) navigation.getChildAt(i);
			if (i == dotNumber) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
		}
	}

	/**
	 * Pages are read straight from contentList, so any change to that list needs a new adapter or
	 * a notify call before the pager shows it.
	 */
	class MoreInfoViewPager extends PagerAdapter {

		@Override
		public int getCount() {

			// At least 1 so the pager is never empty: null or empty content gives one page, 5
			// items give 5.
			return (contentList != null && contentList.size() > 0) ? contentList.size() : 1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// instantiateItem returns the page layout itself as the key object, so an identity
			// comparison is enough.
			return view == ((View) obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			/* Inflate the page layout. */
			LinearLayout layout = null;
			// Without content the page keeps the layout's default texts; with content, position 0
			// shows "#1" and the first item's name and description.
			layout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.moreinfo_viewpager_item, null);

			TextView serialNumber = (TextView) layout.findViewById(R.id.ticktocktext);
			TextView infoHeader = (TextView) layout.findViewById(R.id.infotext_header);
			TextView infoText = (TextView) layout.findViewById(R.id.infotext);

			if (contentList != null && !contentList.isEmpty()) {

				Content content = contentList.get(position);

				serialNumber.setText("#" + (position + 1));
				infoHeader.setText(content.getName());
				infoText.setText(content.getDescription());
			}

			((ViewPager) container).addView(layout, 0);

			return layout;
		}

	}

}

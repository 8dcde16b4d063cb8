/*
 * Shows the device gallery as two swipeable tabs, each holding a GalleryFoldersActivity fragment
 * built with a different first flag and the same caption flag. The caption flag comes from the
 * launching intent and must be read before the pager adapter is built, because the adapter bakes
 * it into both fragments. When a child screen returns RESULT_OK, the current tab index is added to
 * the returned intent as "selectedOption", and that intent is passed up to the caller before this
 * screen closes.
 */
package com.ralberex.utils.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.custom.tabhost.SlidingTabLayout;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.gallery.GalleryFoldersActivity;

public class CustomGallery extends BaseActivity {
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;
	/**
	 * Defaults to true when the "showCaption" extra is absent, and is handed to both fragments as
	 * their second flag.
	 */
	private boolean showCaption;
	private int selectedTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCaption = true;
		setContentView(R.layout.activity_custom_gallery);
		// Must run before initViews, since the ViewPagerAdapter constructor reads showCaption
		// while creating the fragments.
		getBundleData();
		initViews();
	}

	private void getBundleData() {
		showCaption = getIntent().getBooleanExtra("showCaption", true);
	}
	
	public void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.tab_item,R.id.item_title);
	    mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(android.R.color.holo_blue_light));
	    adapter = new ViewPagerAdapter(getSupportFragmentManager());
	    mViewPager.setAdapter(adapter);
	    mSlidingTabLayout.setViewPager(mViewPager);
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(resultCode, resultCode, data);
        LogUtils.infoMsg("onactivity result called customgallery with tab"+data);
        if (resultCode == RESULT_OK) {
        	// Index follows the tabTitles order: 0 is the photos page and 1 is the videos page.
        	selectedTab = mViewPager.getCurrentItem();
        	// With null data the result is still forwarded, but it carries no tab index.
        	if(data != null)
        		data.putExtra("selectedOption", selectedTab);
        	// Non-OK results skip this branch and leave the tabs open for another pick.
        	setResult(RESULT_OK, data);
        	finish();
        }
    }

	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private String[] tabTitles;
		private Fragment[] fragments;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			tabTitles = new String[] { getString(R.string.photos),
					getString(R.string.videos) };
			
			// Both fragments are created once, in the same order as tabTitles; the first flag is
			// false under the photos title and true under the videos title.
			fragments = new Fragment[] { 
					new GalleryFoldersActivity(new boolean[]{false,showCaption}),
					new GalleryFoldersActivity(new boolean[]{true,showCaption})
			};
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same prebuilt instance on every call, not a new fragment.
			return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			selectedTab = position;
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			// The page count comes from tabTitles, so fragments must stay the same length to avoid
			// an out-of-range index.
			return tabTitles.length;
		}
	}
}

/*
 * Serves a fixed array of prebuilt views as pager pages. The page object is the view itself, so
 * instantiateItem adds the view to the container and destroyItem removes it again.
 */
package com.quadavan.uicomponents;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter showing a fixed array of ready-made views, one per page.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The array is held as given; getCount follows its length.
     */
    private View[] pages;

    public ViewPagerAdapter(View[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the page is detached from any previous parent first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

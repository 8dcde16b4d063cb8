/*
 * Wraps another BaseExpandableListAdapter and forwards every adapter call, observer registration
 * and change notification to it, so the list view and the wrapped adapter share one set of
 * observers. The only added behaviour is in getChildView: while mAnimatedGroup holds a group
 * position, each child view of that group built by the wrapped adapter starts a fade-in.
 * StickyExpandableListView sets that position just before expandGroup and posts a reset to -1 on
 * its message queue, so the fade applies only to child views built before that reset runs.
 */
package com.ralberex.custom.expandablestickylistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;

/**
 * Shows a screen's expandable adapter in a StickyExpandableListView: hands every call on to it and fades in the
 * rows of a group expanded with animation
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Fade length in milliseconds, as AlphaAnimation.setDuration takes it.
	 */
	private static final long ANIMATION_DURATION = 300;

	/**
	 * Supplies all data and views; fixed at construction.
	 */
	private final BaseExpandableListAdapter mAdapter;

	/** Group whose rows fade in as they are shown, or -1 */
	private int mAnimatedGroup = -1;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * StickyExpandableListView calls this around expandGroup; passing -1 stops any further fades.
	 */
	void setAnimatedGroup(int groupPosition) {
		mAnimatedGroup = groupPosition;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are registered on the wrapped adapter itself, so its own notifyDataSetChanged
		// reaches the list directly without passing through this wrapper.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		// Forwarded rather than sent to this wrapper's own observers, which stay empty because
		// registration is forwarded too.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mAdapter.notifyDataSetInvalidated();
	}

	@Override
	public int getGroupCount() {
		return mAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = mAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		// Each call for the animated group starts a fresh 0-to-1 fade, so a view rebuilt while the
		// group is still marked fades in again; a null view from the wrapped adapter is returned
		// untouched.
		if (groupPosition == mAnimatedGroup && view != null) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(ANIMATION_DURATION);
			view.startAnimation(fadeIn);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return mAdapter.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return mAdapter.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return mAdapter.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return mAdapter.getChildType(groupPosition, childPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		mAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mAdapter.onGroupCollapsed(groupPosition);
	}
}

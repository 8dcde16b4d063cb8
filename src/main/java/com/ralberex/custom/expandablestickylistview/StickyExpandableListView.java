package com.ralberex.custom.expandablestickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The expandable list of the profile and explore screens; expandGroupWithAnimation fades the group's rows in
 * when its adapter is a WrapperExpandableListAdapter
 */
public class StickyExpandableListView extends ExpandableListView {

	private WrapperExpandableListAdapter mWrapperAdapter;

	public StickyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Only a WrapperExpandableListAdapter can fade rows. With any other adapter, groups expand
		// without animation.
		mWrapperAdapter = adapter instanceof WrapperExpandableListAdapter ? (WrapperExpandableListAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	/**
	 * Expands the group, fading its rows in
	 */
	public boolean expandGroupWithAnimation(int groupPosition) {
		if (mWrapperAdapter == null) {
			return expandGroup(groupPosition, true);
		}
		// The group is set before expanding, so the child views built for the expansion fade in.
		// The reset is posted rather than done at once, so rows bound right after expandGroup
		// returns still see the group.
		mWrapperAdapter.setAnimatedGroup(groupPosition);
		boolean expanded = expandGroup(groupPosition, true);
		post(new Runnable() {
			@Override
			public void run() {
				mWrapperAdapter.setAnimatedGroup(-1);
			}
		});
		return expanded;
	}

	/**
	 * Collapses the group
	 */
	public boolean collapseGroupWithAnimation(int groupPosition) {
		// Collapsing has no animation.
		return collapseGroup(groupPosition);
	}
}

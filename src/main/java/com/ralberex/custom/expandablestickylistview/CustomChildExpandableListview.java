package com.ralberex.custom.expandablestickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list shown inside a row of another list: it takes the full height of its rows instead of scrolling
 */
public class CustomChildExpandableListview extends ExpandableListView {

	public CustomChildExpandableListview(Context context) {
		super(context);
	}

	public CustomChildExpandableListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can carry makes the list measure all its
		// rows at once, so the outer list does the scrolling.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

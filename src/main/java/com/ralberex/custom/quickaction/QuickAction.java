package com.ralberex.custom.quickaction;

import android.content.Context;
import android.view.View;

/**
 * A quick action popup shown just below the view it acts on
 */
public class QuickAction extends PopupWindows {

	public QuickAction(Context context) {
		super(context);
	}

	/**
	 * @param anchor
	 *            the view the popup drops down from
	 */
	public void show(View anchor) {
		preShow();
		// Drops from the anchor's bottom-left corner. The platform may move the popup to keep it
		// on screen.
		mWindow.showAsDropDown(anchor);
	}
}

package com.ralberex.custom.quickaction;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The chat message options popup (copy, delete, share ...): shows the given options view across the bottom of
 * the screen it is shown on
 */
public class ChatQuickAction extends PopupWindows {

	public ChatQuickAction(Context context, View optionsView) {
		super(context);
		setContentView(optionsView);
	}

	/**
	 * @param anchor
	 *            a view of the screen to show the options on
	 */
	public void show(View anchor) {
		preShow();
		// Must follow preShow, which sets the width to WRAP_CONTENT.
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The anchor only picks the window to show over. The position comes from the gravity
		// alone.
		mWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}

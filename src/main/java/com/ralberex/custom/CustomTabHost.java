/*
 * A TabHost that, when asked to select the tab that is already current, does not reselect it but
 * passes that tab's tag to a listener. Any other index goes to the normal tab switch.
 */
package com.ralberex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class CustomTabHost extends TabHost {
	private CurrentTabListener currentabListener;

	public CustomTabHost(final Context context) {
		super(context);
	}

	public CustomTabHost(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCurrentTabListner(final CurrentTabListener listener) {
		currentabListener = listener;
	}

	@Override
	public void setCurrentTab(final int index) {
		// With no listener set, selecting the current tab again does nothing.
		if (index == getCurrentTab()) {
			if (currentabListener != null) {
				currentabListener.currentTabChanged(getCurrentTabTag());
			}
		} else {
			super.setCurrentTab(index);
		}
	}

	public interface CurrentTabListener {
		/**
		 * Receives the tag of the tab that was selected again.
		 */
		void currentTabChanged(String tag);
	}
}

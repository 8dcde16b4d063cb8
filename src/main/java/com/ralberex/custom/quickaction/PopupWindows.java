package com.ralberex.custom.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the quick action popups: a PopupWindow holding a content view that closes when touched outside
 */
public class PopupWindows {

	/**
	 * Told when a popup closes
	 */
	public interface OnCustomDismissListener {

		void onDismiss();
	}

	protected Context mContext;

	protected PopupWindow mWindow;

	protected View mRootView;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		// ACTION_OUTSIDE arrives only while the window is outside-touchable, as preShow sets it.
		// The touch is consumed by closing the popup.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * @param root
	 *            view the popup shows
	 */
	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * Sets up the window before it is shown
	 */
	protected void preShow() {
		// Transparent background: the content view draws the popup's look.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		// Focusable so the popup takes key input, including back.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}

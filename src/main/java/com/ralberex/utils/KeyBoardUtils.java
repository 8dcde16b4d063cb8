/*
 * Hides the soft keyboard by asking the input method service to close it for the window of the
 * activity's focused view.
 */
package com.ralberex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @desc Hides the soft keyboard.
 */
public class KeyBoardUtils {

	public static void hideKeyBoard(Activity activity) {
		if (activity == null)
			return;
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still gives a window token, so the keyboard can be
		// hidden anyway.
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

/*
 * Puts plain text on the system clipboard through the context given at construction, and reports
 * false when no clipboard service is returned.
 */
package com.ralberex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * @desc Copies text to the system clipboard.
 */
public class MyClipboardManager {

	private Context mContext;

	public MyClipboardManager(Context context) {
		mContext = context;
	}

	public boolean copyTextToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null)
			return false;
		// "text" is only the clip's label; the copied content is the text argument.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		return true;
	}
}

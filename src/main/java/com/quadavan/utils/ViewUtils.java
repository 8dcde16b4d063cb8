package com.quadavan.utils;

import android.text.Html;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text view helpers for the SDK views.
 */
public class ViewUtils {

    /**
     * Shows the given HTML formatted text in the view.
     */
    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView textView, String html) {
        // The one-argument fromHtml is deprecated from Android N but is still available on every
        // API level.
        textView.setText(Html.fromHtml(html));
    }

    /**
     * Limits the number of characters the user can enter.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        // This replaces every filter already set on the view rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}

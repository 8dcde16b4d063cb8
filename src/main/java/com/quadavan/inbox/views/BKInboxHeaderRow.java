/*
 * Draws a date header row for the inbox, with the theme's background colour and a single line of
 * text. The text is a relative day label built from a timestamp string. Theme and dimensions are
 * fetched in the constructor before the view is built, because building the view depends on them.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.inbox.InboxDimens;
import com.quadavan.preferences.ThemePreferences;
import com.quadavan.utils.DateUtils;

/**
 * @file BKInboxHeaderRow.java
 * @brief <p>class holds methods to render view for a header row.</p>
 */
public class BKInboxHeaderRow extends RelativeLayout {

    /**
     * Epoch milliseconds as decimal text, parsed when the header text is built.
     */
    private String timestamp;
    private ThemePreferences.Theme theme;
    private InboxDimens dimens;
    private ThemePreferences preferences;

    /**
     * @param context     - activity context
     * @param sectionName - header timestamp
     */
    public BKInboxHeaderRow(Context context, String sectionName) {
        super(context);
        this.timestamp = sectionName;
        preferences = ThemePreferences.getInstance();
        theme = preferences.getTheme();
        dimens = new InboxDimens(getContext());
        // Runs after theme and dimens are set, because getView and createHeaderText read both.
        addView(getView());
    }

    /**
     * @return - returns header view.
     */
    public RelativeLayout getView() {

        RelativeLayout layout = new RelativeLayout(getContext());

        layout.setBackgroundColor(theme.getHeaderBackgroundColor());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int padding = dimens.getHorizontalPadding();
        // The horizontal padding value is applied to all four sides.
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(createHeaderText());
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * @return header text view.
     */
    private View createHeaderText() {
        RelativeLayout.LayoutParams subjectLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(getContext());

        // A timestamp that is null or not a number makes Long.parseLong throw
        // NumberFormatException during construction.
        textView.setText(DateUtils.getRelativeDayLabel(Long.parseLong(timestamp)));
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(theme.getHeaderTypeface());
        textView.setMaxLines(1);
        textView.setTextSize(dimens.getTitleTextSize());
        textView.setGravity(Gravity.START);
        textView.setLayoutParams(subjectLayoutParams);

        return textView;

    }

}

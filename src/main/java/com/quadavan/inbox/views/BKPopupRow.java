/*
 * Renders one popup row with a fixed label and reports its position when it is tapped. The
 * position is passed to PopupListener.onItemClick. BKInboxChildRow uses that index to pick the
 * activity from the section's list.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.inbox.InboxDimens;
import com.quadavan.inbox.PopupListener;

public class BKPopupRow extends LinearLayout implements View.OnClickListener {

    private int position;
    private PopupListener listener;
    private InboxDimens dimens;

    /**
     * title is not read. The row always shows the same fixed text.
     */
    public BKPopupRow(Context context, String title, int position, PopupListener callback) {
        super(context);
        this.position = position;
        this.listener = callback;
        dimens = new InboxDimens(getContext());
        addView(getView());
    }

    public LinearLayout getView() {

        LinearLayout layout = new LinearLayout(this.getContext());

        layout.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        layout.addView(createTextView());
        int padding = dimens.getPopupRowPadding();
        layout.setPadding(padding, padding, padding, padding);

        layout.setLayoutParams(layoutParams);

        // The click listener is set on the inner layout that fills the row, not on this outer
        // view.
        layout.setOnClickListener(this);

        return layout;
    }

    private View createTextView() {
        LinearLayout.LayoutParams subjectLayoutParams =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView subjectTV = new TextView(getContext());

        subjectTV.setText("You have a survey");
        subjectTV.setMaxLines(1);
        subjectTV.setTextSize(dimens.getRowTextSize());
        subjectTV.setGravity(Gravity.START);
        subjectTV.setLayoutParams(subjectLayoutParams);

        return subjectTV;
    }

    @Override
    public void onClick(View view) {
        // The index must match the section's activities list, because BKInboxChildRow calls
        // activities.get(position) with it.
        listener.onItemClick(position);
    }
}

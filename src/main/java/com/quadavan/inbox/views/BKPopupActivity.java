/*
 * Builds the content of the popup that lists a section's activities. The layout is a fixed-height
 * white panel with a themed title, a divider and a ListView fed by PopupAdapter, with a themed
 * footer below it. The 3 pixel padding of the outer layout lets the theme's popup colour show as a
 * border. The group and child positions, the keys, the map and the listener are passed straight to
 * PopupAdapter. The footer calls listener.onDismiss, which closes the dialog in BKInboxChildRow.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavan.inbox.InboxDimens;
import com.quadavan.inbox.PopupAdapter;
import com.quadavan.inbox.PopupListener;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.preferences.ThemePreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class BKPopupActivity extends LinearLayout {

    private ThemePreferences.Theme theme;
    private ArrayList<String> groupKeys;
    private HashMap<String, ArrayList<InboxSection>> groupMap;
    private int groupPosition;
    private int childPosition;
    InboxDimens dimens;
    /**
     * Shared by PopupAdapter for item picks and by closeListener for dismissal.
     */
    private PopupListener listener;

    public BKPopupActivity(Context context, PopupListener childListener,
            int selectedGroup, int selectedChild,
            ArrayList<String> groupKeys, HashMap<String, ArrayList<InboxSection>> groupMap) {
        super(context);
        this.listener = childListener;
        this.groupKeys = groupKeys;
        this.groupMap = groupMap;
        this.theme = ThemePreferences.getInstance().getTheme();
        this.groupPosition = selectedGroup;
        this.childPosition = selectedChild;
        dimens = new InboxDimens(getContext());
        // closeListener is a field initializer, so it is already set when getView builds the
        // footer here.
        addView(getView());
    }

    public LinearLayout getView() {

        LinearLayout layout = new LinearLayout(this.getContext());

        // Overridden by the theme colour a few lines below.
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Raw pixels. The white inner panel and the footer sit inside this margin of popup colour.
        layout.setPadding(3, 3, 3, 3);
        layout.setBackgroundColor(theme.getPopupBackgroundColor());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(getPopUpList());
        layout.addView(this.createFooter());
        layout.setLayoutParams(layoutParams);

        return layout;
    }


    private TextView createTitleView() {
        LinearLayout.LayoutParams subjectLayoutParams =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView subjectTV = new TextView(getContext());

        subjectTV.setText(theme.getPopupTitle());
        subjectTV.setBackgroundColor(Color.WHITE);
        subjectTV.setTypeface(Typeface.DEFAULT_BOLD);
        subjectTV.setTextColor(Color.BLACK);

        int padding = dimens.getPopupTextPadding();
        // Only vertical padding is applied, so the title text runs flush to the side edges.
        subjectTV.setPadding(0, padding, 0, padding);
        subjectTV.setMaxLines(1);
        subjectTV.setTextSize(dimens.getTitleTextSize());
        subjectTV.setLayoutParams(subjectLayoutParams);

        return subjectTV;

    }

    private View getDivider() {
        // A height of 1 pixel makes a horizontal rule as wide as its parent.
        LinearLayout.LayoutParams divider_lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        View view = new View(this.getContext());
        view.setBackgroundColor(Color.parseColor("#DADADA"));
        view.setLayoutParams(divider_lp);
        return view;
    }


    public LinearLayout getPopUpList() {
        LinearLayout mainLayout = new LinearLayout(this.getContext());
        // The height is fixed at 200 pixels. Title, divider and list share it, and the ListView
        // gets whatever height is left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 200);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setLayoutParams(params);
        mainLayout.addView(createTitleView());

        mainLayout.addView(getDivider());

        mainLayout.addView(getListView());

        return mainLayout;
    }

    private ListView getListView() {
        LinearLayout.LayoutParams listLayoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView list = new ListView(this.getContext());
        list.setPadding(3, 3, 3, 3);
        // PopupAdapter receives the same positions and data that BKInboxChildRow used to find the
        // section.
        list.setAdapter(new PopupAdapter(this.listener, this.groupPosition, childPosition, groupKeys,
                groupMap));
        list.setLayoutParams(listLayoutParams);
        return list;
    }


    private LinearLayout createFooter() {

        final LinearLayout footerLayout = new LinearLayout(this.getContext());

        footerLayout.setGravity(Gravity.CENTER);

        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 0 means no drawable resource, so the plain popup colour is used instead.
        if (theme.getPopupFooterBackground() != 0) {
            footerLayout.setBackgroundResource(theme.getPopupFooterBackground());
        } else {
            footerLayout.setBackgroundColor(theme.getPopupBackgroundColor());
        }

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView footerTextView = new TextView(getContext());
        footerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        footerTextView.setText(theme.getPopupFooterText());
        footerTextView.setTextColor(theme.getPopupFooterTextColor());
        // Only the text view is clickable, not the whole footer strip.
        footerTextView.setOnClickListener(closeListener);
        int padding = dimens.getPopupTextPadding();
        footerTextView.setPadding(0, padding, 0, padding);
        footerTextView.setSingleLine();
        footerTextView.setTextSize(dimens.getTitleTextSize());
        footerTextView.setEllipsize(TextUtils.TruncateAt.END);
        footerTextView.setGravity(Gravity.CENTER);
        footerTextView.setLayoutParams(layoutParams);

        footerLayout.addView(footerTextView);

        return footerLayout;
    }

    /**
     * Initialized before the constructor body runs, although it is declared after the methods that
     * use it.
     */
    OnClickListener closeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            listener.onDismiss();
        }
    };


}

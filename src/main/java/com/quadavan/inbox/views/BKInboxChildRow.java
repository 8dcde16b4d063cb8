/*
 * Renders one inbox row as a clickable vertical layout that shows a section's date and a formatted
 * time, tinted by the section's style. The constructor finds the section in groupMap through
 * groupKeys and the group and child positions, then builds the view. When network use is allowed,
 * a click marks the section read on the server and in the local database. It then either opens a
 * popup listing the section's activities or launches the single activity, showing an alert instead
 * if that activity is already read. The popup, alert and launch paths share the activity and
 * dialog fields.
 */
package com.quadavan.inbox.views;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.custom.dialogs.BKCustomAlertDialog;
import com.quadavan.custom.dialogs.DialogConfirmListener;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.inbox.InboxDimens;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.PopupListener;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.preferences.ThemePreferences;
import com.quadavan.utils.DateUtils;
import com.quadavan.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class BKInboxChildRow extends LinearLayout implements View.OnClickListener, SchemaDefinitions {

    private InboxSection inboxGroup;
    private ArrayList<InboxActivity> activities;
    private int activityCount;
    /**
     * Activity to act on. It starts as the first entry of activities and is replaced by the
     * popup's choice.
     */
    private InboxActivity activity;
    /**
     * Popup listing the activities; null until showPopup runs.
     */
    private Dialog dialog;
    private LinearLayout rowLayout;
    private InboxDimens dimens;
    private ThemePreferences.Theme theme;
    /**
     * Already-read alert, kept so alertListener can cancel it.
     */
    private Dialog alertDialog;
    private InboxDatabaseOperations dbOperations;
    private int childPosition;
    private ArrayList<String> groupKeys;
    private HashMap<String, ArrayList<InboxSection>> groupMap;
    private int groupPosition;
    private InboxListener inboxListener;

    /**
     * The server's reply to the mark-read request is ignored.
     */
    NetworkResponseListener networkCallback = new NetworkResponseListener() {


        @Override
        public void onResponse(int responseCode, String response, int requestId, Object object, String url) {
        }
    };

    DialogConfirmListener alertListener = new DialogConfirmListener() {

        @Override
        public void onConfirm() {
            if (alertDialog != null) {
                alertDialog.cancel();
            }
        }
    };

    PopupListener popupListener = new PopupListener() {


        // Dismisses the popup, then handles the chosen activity the way onClick handles a single
        // one. The position is used as an index into activities.
        @Override
        public void onItemClick(int position) {

            if (dialog != null) {
                dialog.dismiss();
            }

            activity = activities.get(position);
            if (!isActivityRead()) {
                openActivity();
            } else {
                showAlreadyReadDialog();
            }
        }

        @Override
        public void onDismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };


    /**
     * Order matters: dimens, theme and loadData must all be ready before getView, because getView
     * reads inboxGroup, dimens and theme.
     */
    public BKInboxChildRow(Context context2, InboxListener listener, int groupPosition,
            int childPosition, ArrayList<String> groupKeys,
            HashMap<String, ArrayList<InboxSection>> groupMap) {
        super(context2);
        this.inboxListener = listener;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.groupKeys = groupKeys;
        this.groupMap = groupMap;
        dimens = new InboxDimens(getContext());
        theme = ThemePreferences.getInstance().getTheme();
        loadData();
        addView(getView());
    }

    /**
     * Throws if groupMap has no list for the key or the list is shorter than childPosition. The
     * section must have at least one activity, because the first one becomes the default.
     */
    private void loadData() {
        dbOperations = new InboxDatabaseOperations(getContext());
        String key = groupKeys.get(groupPosition);
        inboxGroup = groupMap.get(key).get(childPosition);
        activities = inboxGroup.getActivities();
        activityCount = activities.size();
        activity = activities.get(0);
    }

    public LinearLayout getView() {

        rowLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams bodyLayoutParams =
                new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);

        rowLayout.setOrientation(LinearLayout.VERTICAL);

        // Style 2 gets the read color, and any other value gets the unread color.
        if (inboxGroup.getStyle() == 2) {
            rowLayout.setBackgroundColor(theme.getReadRowColor());
        } else {
            rowLayout.setBackgroundColor(theme.getUnreadRowColor());
        }

        int hPadding = new InboxDimens(getContext()).getHorizontalPadding();
        int vPadding = new InboxDimens(getContext()).getVerticalPadding();

        rowLayout.setPadding(hPadding, vPadding, hPadding, vPadding);

        rowLayout.addView(createTitleView());
        rowLayout.addView(createDateView());

        rowLayout.setLayoutParams(bodyLayoutParams);
        rowLayout.setOnClickListener(this);

        return rowLayout;
    }

    private View createTitleView() {
        LinearLayout.LayoutParams subjectLayoutParams =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView subjectTV = new TextView(getContext());

        // The title line shows the section's date text.
        subjectTV.setText(inboxGroup.getDate());
        subjectTV.setSingleLine();
        subjectTV.setTextSize(dimens.getRowTextSize());
        subjectTV.setTypeface(theme.getTitleTypeface());
        subjectTV.setTextColor(Color.BLACK);
        subjectTV.setGravity(Gravity.START);

        subjectTV.setLayoutParams(subjectLayoutParams);

        return subjectTV;

    }


    private View createDateView() {
        LinearLayout.LayoutParams subjectLayoutParams =
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView subjectTV = new TextView(getContext());

        // The link is parsed as a long and formatted by DateUtils.formatTime. A non-numeric link
        // makes Long.parseLong throw NumberFormatException, which aborts the constructor.
        subjectTV.setText(DateUtils.formatTime(Long.parseLong(inboxGroup.getLink())));
        subjectTV.setSingleLine();
        subjectTV.setTextSize(dimens.getRowTextSize());
        subjectTV.setGravity(Gravity.START);
        subjectTV.setTypeface(theme.getDateTypeface());
        subjectTV.setTextColor(Color.BLACK);
        subjectTV.setLayoutParams(subjectLayoutParams);
        return subjectTV;

    }


    @Override
    public void onClick(View arg0) {

        // Signals that a launch is starting. Every branch below that does not open an activity
        // signals false again.
        inboxListener.onActivityLaunching(true);

        // The row is recolored right away, without waiting for the server or the database result.
        if (NetworkUtils2.isNetworkAllowed(getContext())) {
            rowLayout.setBackgroundColor(theme.getReadRowColor());
            // The section title serves as the notification id for both the server request and the
            // local update.
            final String notificationId = inboxGroup.getTitle();
            NetworkClient.sendRequest(new UserInfoRequestBuilder(getContext()).markInboxRead(notificationId), networkCallback);
            String currentUserAlias = QuadaVanCore.getInstance().userId;
            // 101 is passed as the request id, and the callback ignores the result.
            dbOperations.markInboxRead(notificationId, currentUserAlias,
                    101, new ResultCallback() {

                        @Override
                        public void onResult(ArrayList<ContentValues> contentValues, byte resultCode,
                                int requestId) {

                        }
                    });
        }


        // With more than one activity, a popup lets the user choose. Otherwise the first activity
        // from loadData is used.
        if (activityCount > 1) {
            inboxListener.onActivityLaunching(false);
            showPopup();
        } else {
            if (!isActivityRead()) {
                openActivity();
            } else {
                inboxListener.onActivityLaunching(false);
                showAlreadyReadDialog();
            }
        }
    }

    /**
     * Only state 1 counts as read.
     */
    private boolean isActivityRead() {
        return (activity.getState() == Integer.parseInt("1"));
    }


    /**
     * Each call creates a new Dialog and replaces the field. Because the dialog is not cancelable,
     * only popupListener callbacks dismiss it.
     */
    private void showPopup() {

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The popup receives the same positions and maps, so it can look up the same section.
        BKPopupActivity rowView = new BKPopupActivity(getContext(), popupListener, groupPosition, childPosition, groupKeys, groupMap);

        dialog.setCancelable(false);
        dialog.setContentView(rowView);

        dialog.show();
    }

    private void openActivity() {
        // The launch is handed to ActivityController through its constructor, and the instance is
        // not kept.
        new ActivityController(getContext(), activity, this.inboxListener);
    }

    /**
     * The alert is not cancelable, so it stays open until alertListener's onConfirm cancels it.
     */
    private void showAlreadyReadDialog() {

        alertDialog = new Dialog(getContext());
        Window window = alertDialog.getWindow();
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        BKCustomAlertDialog alertView = new BKCustomAlertDialog(getContext(), alertListener,
                "Activity Already Read", "OK");

        alertDialog.setContentView(alertView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}

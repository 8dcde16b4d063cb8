/*
 * Builds a full-screen layout in code with a centered progress bar and a hidden message text, then
 * hands an InboxListener to InboxManager and reacts to its callbacks. Every callback that touches
 * views moves to the UI thread first, so they may arrive on any thread. The list view is created
 * on the first non-empty load and updated in place on later loads. When a load comes back empty,
 * the list is removed and the "No messages" text takes its place.
 */
package com.quadavan.inbox;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKBaseActivity;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.inbox.views.BKInboxView;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full screen inbox: lists the SDK's inbox messages by date and opens the activity of the message picked.
 */
public class BKInboxActivity extends BKBaseActivity {

    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    private BKInboxView inboxView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView = new TextView(this);
        messageView.setTextColor(Color.BLACK);
        messageView.setVisibility(View.GONE);
        rootLayout.addView(messageView, centerParams);
        progressBar = new ProgressBar(this);
        // A copy of centerParams gives the progress bar its own LayoutParams object with the same
        // centering rule.
        rootLayout.addView(progressBar, new RelativeLayout.LayoutParams(centerParams));
        setContentView(rootLayout);

        // The listener is registered only after the views exist, since its callbacks read
        // progressBar, messageView and rootLayout.
        InboxManager.newInstance(this).initialize(this, inboxListener, true);
    }

    /**
     * Posts the visibility change to the UI thread, so it can be called from any thread.
     */
    private void setLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; here it is called only from inside
     * runOnUiThread blocks.
     */
    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    private final InboxListener inboxListener = new InboxListener() {

        @Override
        public void onInboxError(final String message) {
            BKUtilLogger.showErrorLog("bk_test", "Inbox error: " + message);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error text replaces the screen only when no list is shown yet; an
                    // existing list stays and only the spinner is hidden.
                    if (inboxView == null) {
                        showMessage("Unable to load the inbox");
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onInboxRefreshed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A refresh that arrives before the first successful load has nothing to
                    // redraw and is ignored.
                    if (inboxView != null) {
                        inboxView.refresh();
                    }
                }
            });
        }

        @Override
        public void onInboxStatusChanged(boolean loading) {
            setLoading(loading);
        }

        @Override
        public void onInboxLoaded(final boolean empty, ArrayList<InboxSection> inboxList, final ArrayList<String> sections,
                final HashMap<String, ArrayList<InboxSection>> inboxListBySection) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // Either condition counts as empty, so a load with empty false but no section
                    // keys still shows "No messages".
                    if (empty || sections.isEmpty()) {
                        if (inboxView != null) {
                            rootLayout.removeView(inboxView);
                            inboxView = null;
                        }
                        showMessage("No messages");
                    } else if (inboxView == null) {
                        messageView.setVisibility(View.GONE);
                        inboxView = new BKInboxView(BKInboxActivity.this, inboxListener, sections, inboxListBySection);
                        // Index 0 puts the list beneath messageView and progressBar in drawing
                        // order, so the spinner stays visible on top of it.
                        rootLayout.addView(inboxView, 0, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    } else {
                        // Later loads reuse the existing view and only pass it the new keys and
                        // map.
                        inboxView.updateData(sections, inboxListBySection);
                    }
                }
            });
        }

        @Override
        public void onActivityLaunching(boolean launching) {
            setLoading(launching);
        }

        @Override
        public void onActivityLaunched() {
            // A started activity ends the loading state that onActivityLaunching(true) turned on.
            setLoading(false);
        }
    };
}

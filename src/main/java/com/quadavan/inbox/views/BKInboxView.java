/*
 * Hosts the inbox as an ExpandableListView backed by InboxAdapter, with every group expanded.
 * refresh builds the list the first time it is called. After that it pushes the stored keys and
 * map back into the adapter and reloads it. updateData and applyData need the list to exist
 * already, which the constructor ensures by calling refresh.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.quadavan.inbox.InboxAdapter;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.pojos.InboxSection;

import java.util.ArrayList;
import java.util.HashMap;

public class BKInboxView extends RelativeLayout {

    private InboxListener listener;
    private ExpandableListView inboxList = null;
    private InboxAdapter adapter = null;
    private ArrayList<String> mGroupKey = null;
    private HashMap<String, ArrayList<InboxSection>> mGroupMap = null;

    public BKInboxView(Context context, InboxListener callback, ArrayList<String> groupKeys,
            HashMap<String, ArrayList<InboxSection>> groupHashMap) {
        super(context);
        this.listener = callback;
        this.mGroupKey = groupKeys;
        this.mGroupMap = groupHashMap;
        refresh();
    }

    public void refresh() {
        if (this.inboxList != null) {
            // Reuses the keys and map given to the constructor. updateData does not replace these
            // fields.
            updateData(this.mGroupKey, this.mGroupMap);
        } else {
            this.inboxList = getInboxList();
            addView(this.inboxList);
        }
    }

    public ExpandableListView getInboxList() {

        final RelativeLayout.LayoutParams listLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        ExpandableListView list = new ExpandableListView(this.getContext());
        this.adapter = new InboxAdapter(this.listener, mGroupKey, mGroupMap);
        list.setGroupIndicator(null);
        list.setHeaderDividersEnabled(false);
        list.setAdapter(this.adapter);
        list.setLayoutParams(listLayoutParams);

        // Expands each group up front, so every child row is visible without a tap.
        for (int i = 0; i < mGroupKey.size(); i++) {
            list.expandGroup(i);
        }

        // groups stay expanded: group clicks are consumed
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });

        return list;
    }

    public void updateData(ArrayList<String> groupKeys,
            HashMap<String, ArrayList<InboxSection>> groupHashMap) {
        // Data and group expansion are applied before reload, so the adapter redraws with the new
        // contents.
        applyData(groupKeys, groupHashMap);
        if (this.adapter != null) {
            this.adapter.reload();
        }
    }

    public void applyData(ArrayList<String> groupKeys,
            HashMap<String, ArrayList<InboxSection>> groupMap) {
        if (this.adapter != null) {
            this.adapter.setData(groupMap, groupKeys);
        }

        for (int i = 0; i < groupKeys.size(); i++) {
            // inboxList must already exist. That holds after the constructor's refresh, and this
            // throws if applyData runs earlier.
            this.inboxList.expandGroup(i);
        }

    }

}

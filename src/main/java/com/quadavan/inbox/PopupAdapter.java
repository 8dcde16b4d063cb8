/*
 * Backs the popup list for one inbox message. The constructor finds the message at groupPosition
 * and childPosition in the same keyed data the inbox list uses, and keeps that message's
 * activities. Each row shows an activity's label together with its position and the PopupListener.
 */
package com.quadavan.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.inbox.views.BKPopupRow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the activities of one inbox message in the popup.
 */
public class PopupAdapter extends BaseAdapter {

    private PopupListener listener;
    private ArrayList<InboxActivity> activities;

    public PopupAdapter(PopupListener listener, int groupPosition, int childPosition, ArrayList<String> groupKeys,
            HashMap<String, ArrayList<InboxSection>> groupMap) {
        this.listener = listener;
        // Requires the group key to be in the map and childPosition to be in range; otherwise
        // construction throws.
        this.activities = groupMap.get(groupKeys.get(groupPosition)).get(childPosition).getActivities();
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built for every call, and the row is given the index into activities rather
        // than the activity itself.
        return new BKPopupRow(parent.getContext(), activities.get(position).getLabel(), position, listener);
    }
}

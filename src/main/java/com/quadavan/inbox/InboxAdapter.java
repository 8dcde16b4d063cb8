/*
 * Adapts inbox messages to an expandable list: each key in groupKeys is a group, and the messages
 * that groupMap holds under that key are its children. setData swaps both collections, but the
 * list re-reads them only after reload, so the two calls belong together. Row views are built anew
 * on every call. Each child row receives the listener and the full data, so it can locate its own
 * message.
 */
package com.quadavan.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.inbox.views.BKInboxChildRow;
import com.quadavan.inbox.views.BKInboxHeaderRow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inbox list: one group per section key (date), one child per message of that section.
 */
public class InboxAdapter extends BaseExpandableListAdapter {

    private InboxListener listener;
    private ArrayList<String> groupKeys;
    private HashMap<String, ArrayList<InboxSection>> groupMap;

    public InboxAdapter(InboxListener listener, ArrayList<String> groupKeys,
            HashMap<String, ArrayList<InboxSection>> groupMap) {
        this.listener = listener;
        this.groupKeys = groupKeys;
        this.groupMap = groupMap;
    }

    /**
     * Does not notify the list; call reload afterwards so the counts and rows are read again.
     */
    public void setData(HashMap<String, ArrayList<InboxSection>> groupMap, ArrayList<String> groupKeys) {
        this.groupMap = groupMap;
        this.groupKeys = groupKeys;
    }

    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no map entry yields a group with zero children instead of a
        // NullPointerException.
        ArrayList<InboxSection> sections = groupMap.get(groupKeys.get(groupPosition));
        return sections == null ? 0 : sections.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this assumes the key is present in the map.
        return groupMap.get(groupKeys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, not message identities, which is why hasStableIds returns
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so each header row is a new view.
        return new BKInboxHeaderRow(parent.getContext(), groupKeys.get(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return new BKInboxChildRow(parent.getContext(), listener, groupPosition, childPosition, groupKeys, groupMap);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

/*
 * Drives the outer expandable list of profile settings: each group row shows one ListItem from
 * parentList, and each child row is a whole nested expandable list backed by a new
 * ProfileSettingChildAdapter for that child ListItem. Group clicks inside the nested lists report
 * the child position to itemClickListener and, except under outer group 3, also collapse the last
 * nested group recorded and record the new one. They then ask the activity to show content and
 * ads. previousGroup is one field shared by all nested lists this adapter creates. Tapping a user
 * in a nested list shows that user's name in a toast.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.expandablestickylistview.CustomChildExpandableListview;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class ProfileSettingsAdapter extends BaseExpandableListAdapter
        implements
            RalberexConstants {
    private Context context = null;
    private RalberexHomeActivity mActivity = null;
    private LayoutInflater inflater = null;
    private ArrayList<ListItem> parentList = new ArrayList<ListItem>();
    private ProfileSettingsFragment.itemClickListener itemClickListener = null;
    private ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener;
    /**
     * -1 means no nested group is recorded. It is shared by every nested list this adapter builds,
     * so a stored index may belong to a different nested list than the one being tapped.
     */
    private int previousGroup = -1;
    private String userId = "";

    public ProfileSettingsAdapter(Context context, ArrayList<ListItem> parentList,
            ProfileSettingsFragment.itemClickListener itemClickListener,
            ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener) {
        this.context = context;
        this.mActivity = (RalberexHomeActivity) context;
        this.rankBuddyClickListener = rankBuddyClickListener;
        this.parentList = parentList;
        this.itemClickListener = itemClickListener;
        userId = SharedPreferencesUtils.readString(context, "userId", "");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return parentList.get(groupPosition).getChildItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parentList.get(groupPosition).getChildItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return parentList.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return parentList.get(groupPosition).getChildItems().size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Like the child adapter's group row, this is inflated anew on each call and never reuses
        // convertView.
        View v = inflater.inflate(R.layout.profile_list, null);
        mActivity.setParams(v);
        TextView buddyName = (TextView) v.findViewById(R.id.name);
        TextView buddayLocation = (TextView) v.findViewById(R.id.location);
        ImageView buddyPic = (ImageView) v.findViewById(R.id.profile_image);
        ListItem item = parentList.get(groupPosition);
        buddyName.setText(item.getName());
        buddayLocation.setText(item.getalarmType());
        buddyPic.setBackgroundResource(item.getImage());
        SharedPreferencesUtils.readString(mActivity, "game_mode", "off");
        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ListItem mainGroupItem = parentList.get(groupPosition);
        // Each bind builds a new nested list and a new child adapter, so nested rows never come
        // from a recycled convertView, and expansion state isn't kept across rebinds.
        final CustomChildExpandableListview childExpList = new CustomChildExpandableListview(
                context);
        final ProfileSettingChildAdapter adapter = new ProfileSettingChildAdapter(mActivity,
                ((ListItem) mainGroupItem.getChildItems().get(childPosition)),
                rankBuddyClickListener);
        childExpList.setAdapter(adapter);
        childExpList.setGroupIndicator(null);
        // Registers each new nested list so a long press on it can open the activity's context
        // menu.
        mActivity.registerForContextMenu(childExpList);
        final int pos = childPosition;
        LogUtils.infoMsg("previousGroup " + previousGroup);
        childExpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int childgroupPosition,
                    long id) {
                // Under outer group 3, a tap only reports the child position. Nothing is collapsed
                // and previousGroup is left as is.
                if (groupPosition == 3) {
                    itemClickListener.selectedItem(pos);
                } else {
                    // An expanded group is collapsed and the record cleared. Otherwise the
                    // recorded group is collapsed first, and the tapped group is recorded before
                    // the activity is called with an empty fragment tag.
                    if (childExpList.isGroupExpanded(childgroupPosition)) {
                        childExpList.collapseGroup(childgroupPosition);
                        previousGroup = -1;
                    } else {
                        if (previousGroup != -1) {
                            childExpList.collapseGroup(previousGroup);
                            previousGroup = -1;
                        }
                        previousGroup = childgroupPosition;
                        String fragmentTag = "";
                        itemClickListener.selectedItem(pos);
                        mActivity.showActivity(fragmentTag);
                        mActivity.getAds(fragmentTag);
                    }
                }
                // Returning true marks the click as handled, so the list does not expand or
                // collapse the group by itself.
                return true;
            }
        });
        childExpList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // The child adapter's children are RalberexUser entries, so the cast holds for the
                // rows it binds. The toast shows the tapped user's name.
                RalberexUser ralberexUser = (RalberexUser) adapter.getChild(groupPosition, childPosition);
                Toast.makeText(mActivity, "" + ralberexUser.getName(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        return childExpList;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

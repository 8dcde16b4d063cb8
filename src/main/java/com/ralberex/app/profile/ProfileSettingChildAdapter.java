/*
 * Builds the nested list for one ranking entry: a single group row shows the ListItem's name,
 * alarm-type text and image, and each child row shows one RalberexUser from the item's subchild
 * list as a ranked, clickable entry. setData swaps in a new item and ranking type and forces child
 * rows to be rebuilt, and the ranking type decides which count a row shows. Both a row tap and a
 * tap on the highlighted name go to rankBuddyClickListener with the user and ranking type.
 * ordinalNumber turns a rank into its ordinal text, and ExpandAnimation slides a view in or out by
 * animating its bottom margin.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.services.RalberexApplication;

public class ProfileSettingChildAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private ListItem listItem = new ListItem();
    private RalberexApplication app = null;
    private RalberexHomeActivity mActivity = null;
    /**
     * Compared case-insensitively with "snoozers" in getChildView; any other value, including the
     * empty default, makes rows show the tictac count.
     */
    private String rankingType = "";
    private Resources resources = null;
    /**
     * Once true, getChildView drops every recycled convertView, so each child row is inflated
     * fresh from then on; only setData sets it.
     */
    private boolean isNew = false;
    private ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener;
    // Ordinal sufixes
    private final String[] sufixes;

    /**
     * Swaps the whole data set; the caller still has to notify the list for rows to be rebuilt
     * with the new item.
     */
    public void setData(ListItem p_listItem, String p_type) {
        listItem = p_listItem;
        rankingType = p_type;
        isNew = true;
    }

    public ProfileSettingChildAdapter(Context context, ListItem listItem,
            ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClick) {
        this.context = context;
        this.rankBuddyClickListener = rankBuddyClick;
        this.mActivity = (RalberexHomeActivity) context;
        this.app = (RalberexApplication) context.getApplicationContext();
        this.listItem = listItem;
        this.resources = context.getResources();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Indexed by the last digit of a rank: index 1, 2 and 3 take position_1, position_2 and
        // position_3, and every other digit, including 0, takes position_4.
        this.sufixes = new String[] {
                context.getString(R.string.position_4), context.getString(R.string.position_1),
                context.getString(R.string.position_2), context.getString(R.string.position_3),
                context.getString(R.string.position_4), context.getString(R.string.position_4),
                context.getString(R.string.position_4), context.getString(R.string.position_4),
                context.getString(R.string.position_4), context.getString(R.string.position_4)
        };
    }

    @Override
    public int getGroupCount() {
        // The wrapped ListItem is the one and only group, so every child position indexes straight
        // into its subchild list.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listItem.getSubchildItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listItem;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listItem.getSubchildItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return listItem.getSubchildItems().size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * -1 means nothing is loading; any other value shows the spinner in the group row, and
     * getChildView puts it back to -1 on each child bind.
     */
    int loadingPosition = -1;

    public int getLoadingPosition() {
        return loadingPosition;
    }

    public void setLoadingPosition(int loadingPosition) {
        this.loadingPosition = loadingPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // Inflated anew on each call, ignoring convertView, so the group row never reuses an old
        // view.
        View v = inflater.inflate(R.layout.profile_list, null);
        mActivity.setParams(v);
        TextView buddyName = (TextView) v.findViewById(R.id.name);
        TextView buddayLocation = (TextView) v.findViewById(R.id.location);
        ImageView buddyPic = (ImageView) v.findViewById(R.id.profile_image);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(
                mActivity.getResources().getColor(R.color.blue_color),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        ListItem item = listItem;
        buddyName.setText(item.getName());
        buddayLocation.setText(item.getalarmType());
        buddyPic.setBackgroundResource(item.getImage());

        // resolveAttribute with resolveRefs set to true follows a reference to its final value, so
        // tv.data holds the colour itself and not a resource id.
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.titleColorOpacity, tv, true);
        int mNightColor = tv.data;
        v.setBackgroundColor(mNightColor);

        if (loadingPosition != -1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingPosition != groupPosition) {
        }
        return v;
    }

    /**
     * Keeps the looked-up child views on the row through setTag, so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        protected RelativeLayout mBuddyLayout;
        protected TextView buddyName;
        protected TextView buddayLocation;
        protected CircularImageView buddyPic;
        protected ImageView mMoreBuddies;
        protected ImageView specialImage;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        loadingPosition = -1;
        ViewHolder holder;
        if (isNew) {
            convertView = null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_list_buddy, null);
            // On first inflate only row 0 gets setParams here; other rows get it on every bind
            // inside the user branch below.
            if (childPosition == 0) {
                mActivity.setParams(convertView);
            }
            holder = new ViewHolder();
            holder.mBuddyLayout = (RelativeLayout) convertView
                    .findViewById(R.id.buddy_main_layout);
            holder.buddyName = (TextView) convertView.findViewById(R.id.name);
            holder.buddayLocation = (TextView) convertView
                    .findViewById(R.id.location);
            holder.buddyPic = (CircularImageView) convertView
                    .findViewById(R.id.profile_image);

            holder.mMoreBuddies = (ImageView) convertView
                    .findViewById(R.id.open_more_buddies);
            holder.specialImage = (ImageView) convertView
                    .findViewById(R.id.special_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The subchild at index 3 is shown as the 'more' row, with the user layout hidden and the
        // more icon shown. Any other non-null user gets the full ranked layout. A null entry at
        // another index leaves the recycled row's old contents in place.
        final RalberexUser ralberexUser = (RalberexUser) listItem.getSubchildItems()
                .get(childPosition);
        // default view for all except 3
        if (ralberexUser != null && childPosition != 3) {
            if (childPosition != 0)
                mActivity.setParams(convertView);
            holder.mBuddyLayout.setVisibility(View.VISIBLE);
            holder.mMoreBuddies.setVisibility(View.GONE);
            // Any gender other than "male", in any case, gets the female placeholder; setImageUrl
            // below then loads the real picture through the app's image loader.
            if (ralberexUser.getGender().equalsIgnoreCase("male")) {
                holder.buddyPic.setBackgroundResource(R.drawable.male);
            } else {
                holder.buddyPic.setBackgroundResource(R.drawable.female);
            }
            holder.buddyName.setText(ralberexUser.getName());
            // Example: with rankingType "Snoozers" the second line reads the snoozes string filled
            // with the snooze count; with "weekly" it uses the ticktock string and the tictac
            // count.
            if (rankingType.equalsIgnoreCase("snoozers")) {
                holder.buddayLocation.setText(mActivity.getString(
                        R.string.snoozes, ralberexUser.getSnoozeCount()));
            } else {
                holder.buddayLocation.setText(mActivity.getString(
                        R.string.ticktock, ralberexUser.getTictacs()));
            }
            // Only the exact text "yes", ignoring case, shows the special badge; the else branch
            // hides it again, so a recycled row can't keep a stale badge.
            if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
                holder.specialImage.setVisibility(View.VISIBLE);
            } else {
                holder.specialImage.setVisibility(View.GONE);
            }
            holder.buddyPic.setImageUrl(ralberexUser.getImagePath(),
                    app.getImageLoader());
            mActivity.getSpannableTextView(holder.buddyName);
            // Formats rank_buddy with the ordinal rank and the name, then makes only the name part
            // a blue, non-underlined clickable span. For rank 3 the text holds "3" followed by the
            // position_3 string.
            CharSequence s = mActivity.setSpanBetweenTokens(
                    mActivity.getString(R.string.rank_buddy,
                            ordinalNumber(ralberexUser.getRank()),
                            ralberexUser.getName()), ralberexUser.getName(),
                    new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                        @Override
                        public void onClick(View widget) {
                            rankBuddyClickListener.onClick(ralberexUser,
                                    rankingType);
                        }
                    });

            // Replaces the plain name set a few lines above with the spanned text.
            holder.buddyName.setText(s);
        } else if (childPosition == 3) {
            // More options
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 'more' row gets fresh wrap-content layout params and padding_4 on all four
            // sides.
            int padding = (int) resources.getDimension(R.dimen.padding_4);
            convertView.setLayoutParams(lp);
            convertView.setPadding(padding, padding, padding, padding);
            holder.mBuddyLayout.setVisibility(View.GONE);
            holder.mMoreBuddies.setVisibility(View.VISIBLE);
        }
        // The whole row, the 'more' row included, reports the same user and ranking type as the
        // name span.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankBuddyClickListener.onClick(ralberexUser, rankingType);
            }
        });
        // Child rows take the theme's titleColor, while the group row above uses
        // titleColorOpacity, so the two levels look different.
        TypedValue tv1 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.titleColor, tv1, true);
        int mActionBarColor = tv1.data;
        convertView.setBackgroundColor(mActionBarColor);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Slides a view that sits in a LinearLayout by moving its bottom margin between a start and an
     * end value over the given duration.
     */
    public class ExpandAnimation extends Animation {
        private View mAnimatedView;
        private LinearLayout.LayoutParams mViewLayoutParams;
        private int mMarginStart, mMarginEnd;
        private boolean mIsVisibleAfter = false;
        private boolean mWasEndedAlready = false;

        /**
         * Initialize the animation
         */
        public ExpandAnimation(View view, int duration) {
            setDuration(duration);
            mAnimatedView = view;
            mViewLayoutParams = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            // decide to show or hide the view
            mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);
            mMarginStart = mViewLayoutParams.bottomMargin;
            // A margin of 0 animates to minus the view's height, so it slides out. Any other
            // margin animates back to 0. Example: height 120 and margin 0 give end -120; at
            // interpolatedTime 0.5 the margin is 0 + (int)(-120 * 0.5) = -60.
            mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
            // Made visible first so the slide is seen whichever way it runs.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // Calculating the new bottom margin, and setting it
                mViewLayoutParams.bottomMargin = mMarginStart
                        + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
                // Invalidating the layout, making us seeing the changes we made
                mAnimatedView.requestLayout();
                // Making sure we didn't run the ending before
            } else if (!mWasEndedAlready) {
                // The final frame runs once: it sets the exact end margin, so no rounding from the
                // int cast is left over.
                mViewLayoutParams.bottomMargin = mMarginEnd;
                mAnimatedView.requestLayout();
                // A view that was visible when the animation started ends up GONE.
                if (mIsVisibleAfter) {
                    mAnimatedView.setVisibility(View.GONE);
                }
                mWasEndedAlready = true;
            }
        }
    }

    /**
     * Generate the string ordinal based on a given number.
     * 
     * @param cardinal the number to convert
     * @return String
     */
    public String ordinalNumber(int cardinal) {
        String ordinal;
        // Ranks ending in 11, 12 or 13 always take position_4. Otherwise the last digit picks from
        // sufixes. Example: 22 gives 22 % 100 = 22, then the default case uses sufixes[2], the
        // position_2 string. 112 gives 12 and so takes position_4.
        switch (cardinal % 100) {
            case 11:
            case 12:
            case 13:
                ordinal = cardinal + context.getString(R.string.position_4);
                break;

            default:
                ordinal = cardinal + sufixes[(cardinal % 10)];
                break;
        }
        return ordinal;
    }
}

/*
 * RecyclerView adapter that shows people search results as rows, with one extra trailing footer
 * row for "load more", or a single placeholder row when the result list is empty. setBuddyData
 * copies a new result list in, stores the action click listener and search flag, and calls
 * notifyDataSetChanged, which drives getItemCount, getItemViewType, onCreateViewHolder and
 * onBindViewHolder. The row type depends only on the position and the list size. setPeopleData
 * fills a data row: avatar, name, location text, relation label and icon, the special badge and
 * the click handlers. onLoadMoreCompleted only sets a flag that the footer reads the next time it
 * is bound.
 */
package com.ralberex.app.alarm.search;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

/**
 * Implementing the three constant interfaces lets this class use their constants without
 * qualifying them.
 */
public class ExploreSearchPeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RalberexConstants, CloudConstants, DatabaseConstants {


    private final RalberexHomeActivity mActivity;
    /**
     * Backing list, never reassigned. setBuddyData clears it and copies the caller's elements in,
     * so later changes to the caller's list do not affect the adapter.
     */
    private ArrayList<RalberexUser> mBuddyList = new ArrayList<RalberexUser>();
    /**
     * Read once in the constructor. A row whose user id equals this value is drawn with a
     * deactivated icon and a disabled, status-less action area.
     */
    private String ralberexId = "";
    /**
     * setPeopleData reads the same preference again into a local variable of the same name instead
     * of using this field.
     */
    private final String userId;
    private final Resources resources;
    /**
     * Attached to each row's action layout. The row's user is stored as that layout's tag, so the
     * listener can get it from the clicked view.
     */
    private android.view.View.OnClickListener mBuddyStatusClickListener;
    private final ExploreAlarmsFragment homeFragment;
    private BaseHomeFragment targetFragment;
    /**
     * Keeps the placeholder hidden until a search has run, so an empty list before the first
     * search shows nothing instead of a "no results" view.
     */
    private boolean isAfterSearch;

    /**
     * True hides the footer. It starts true, so no footer shows until onLoadMoreCompleted(false)
     * is called and the footer is rebound.
     */
    private boolean isLoadMoreCompleted;
    private static final int EMPTY_VIEW = 1;
    private static final int DATA_VIEW = 2;
    private static final int LOAD_MORE_VIEW = 3;

    /**
     * The context must be a RalberexHomeActivity and the fragment an ExploreAlarmsFragment, or the
     * casts throw ClassCastException.
     */
    public ExploreSearchPeopleAdapter(Context context, BaseHomeFragment targetFragment) {
        mActivity = (RalberexHomeActivity) context;
        userId = SharedPreferencesUtils.readString(context, "userId", "");
        resources = context.getResources();
        homeFragment = (ExploreAlarmsFragment) targetFragment;
        this.targetFragment = targetFragment;
        isLoadMoreCompleted = true;
        ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId", "");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Placeholder and data rows are inflated without a parent, so their root layout params are
        // set in code (in the holder constructor and in onBindViewHolder). The footer is inflated
        // against the parent and keeps its XML params.
        if (viewType == EMPTY_VIEW) {
            return new ProfileEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_cuckuus_item_view, null, false));
        } else if (viewType == LOAD_MORE_VIEW) {
            return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.load_more_footer, parent, false));
        } else {
            return new SearchPeopleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_list_buddy, null, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SearchPeopleViewHolder) {
            // Guard so that get(position) is never called on an empty list.
            if (mBuddyList != null && mBuddyList.size() > 0) {
                SearchPeopleViewHolder searchPeopleViewHolder = (SearchPeopleViewHolder) holder;
                final RalberexUser ralberexUser = mBuddyList.get(position);
                searchPeopleViewHolder.itemView.setVisibility(View.VISIBLE);
                ExploreSearchPeopleAdapter.this.setPeopleData(position, ralberexUser, searchPeopleViewHolder);
                // The row height comes from one of two dimensions, depending on whether the
                // activity reports immersive mode.
                if (mActivity.hasImmersive(mActivity)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) mActivity.getResources().getDimension(R.dimen.view_height_pager_software_new));
                    params.gravity = Gravity.CENTER;
                    searchPeopleViewHolder.itemView.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) mActivity.getResources().getDimension(R.dimen.view_height_pager_new));
                    params.gravity = Gravity.CENTER;
                    searchPeopleViewHolder.itemView.setLayoutParams(params);
                }
            }

        } else if (holder instanceof ProfileEmptyViewHolder) {
            // The placeholder is created whenever the list is empty, but it is only visible after
            // a search.
            if (isAfterSearch) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            // The footer row always exists after data rows; only its visibility changes with the
            // load-more flag.
            holder.itemView.setVisibility(!isLoadMoreCompleted ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 users, positions 0 to 2 give DATA_VIEW and position 3 gives
        // LOAD_MORE_VIEW. With 0 users, position 0 gives EMPTY_VIEW.
        return (mBuddyList.size() == 0) ? EMPTY_VIEW : (position == mBuddyList.size()) ? LOAD_MORE_VIEW : DATA_VIEW;
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: one extra row for the footer, or exactly one
        // placeholder row when the list is empty.
        return (mBuddyList.size() == 0) ? 1 : mBuddyList.size() + 1;
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }


    class ProfileEmptyViewHolder extends RecyclerView.ViewHolder {
        public ProfileEmptyViewHolder(View itemView) {
            super(itemView);
            // The placeholder height is three times the pager height dimension, using the
            // software-navigation variant in immersive mode.
            int height = 0;
            if (mActivity.hasImmersive(mActivity)) {
                height = (int) (mActivity.getResources().getDimension(R.dimen.view_height_pager_software) * 3);
            } else {
                height = (int) (mActivity.getResources().getDimension(R.dimen.view_height_pager) * 3);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Does not notify the adapter, so a footer already on screen keeps its visibility until it is
     * rebound.
     */
    public void onLoadMoreCompleted(boolean isCompleted) {
        this.isLoadMoreCompleted = isCompleted;
    }

    class SearchPeopleViewHolder extends RecyclerView.ViewHolder {

        private TextView buddyName;
        private TextView buddayLocation;
        private CircularImageView buddyPic;
        private LinearLayout layout;
        private ImageView addBuddy;
        private TextView buddyStatus;
        private ImageView specialImage;
        private ImageView chatBuddyImage;
        private RelativeLayout buddyMainLayout;


        /**
         * Looks up every child view once, so later bindings do no view lookups.
         */
        private SearchPeopleViewHolder(View cellView) {
            super(cellView);
            buddyName = (TextView) cellView.findViewById(R.id.name);
            buddayLocation = (TextView) cellView.findViewById(R.id.location);
            buddyPic = (CircularImageView) cellView.findViewById(R.id.profile_image);
            layout = (LinearLayout) cellView.findViewById(R.id.buddies_layout);
            addBuddy = (ImageView) cellView.findViewById(R.id.add_buddy);
            buddyStatus = (TextView) cellView.findViewById(R.id.buddy_status);
            specialImage = (ImageView) cellView.findViewById(R.id.special_image);
            chatBuddyImage = (ImageView) cellView.findViewById(R.id.chat_buddy);
            buddyMainLayout = (RelativeLayout) cellView.findViewById(R.id.buddy_main_layout);
        }
    }

    public static class ThreadPreconditions {
        // Currently performs no check.
        public static void checkOnMainThread() {
        }
    }

    /**
     * Gender, city, country, special flag, category, id and isBuddy are used without null checks,
     * so each getter must return a non-null string or binding throws.
     */
    private void setPeopleData(int position, final RalberexUser ralberexUser, SearchPeopleViewHolder viewHolder) {
        if (ralberexUser != null) {


            // Any gender other than "male" (ignoring case), including an empty string, gets the
            // female background.
            if (ralberexUser.getGender().equalsIgnoreCase("male")) {
                viewHolder.buddyPic.setBackgroundResource(R.drawable.male);
            } else {
                viewHolder.buddyPic.setBackgroundResource(R.drawable.female);
            }

            viewHolder.buddyName.setText(ralberexUser.getName());
            viewHolder.buddyName.setTextColor(resources.getColor(R.color.blue_color));

            // Example: city "Paris", country "France", special "yes", category "Music" gives
            // "MUSIC, FRANCE". Without the special flag it gives "PARIS, FRANCE". Category
            // replaces city only when both city and country are present.
            if (ralberexUser.getCity().length() > 0 && ralberexUser.getCountry().length() > 0) {

                if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
                    if (ralberexUser.getCategory().length() > 0) {
                        viewHolder.buddayLocation.setText(ralberexUser.getCategory().toUpperCase() + ", "
                                + ralberexUser.getCountry().toUpperCase());

                    } else {
                        viewHolder.buddayLocation.setText(ralberexUser.getCity().toUpperCase() + ", "
                                + ralberexUser.getCountry().toUpperCase());
                    }
                } else {
                    viewHolder.buddayLocation.setText(ralberexUser.getCity().toUpperCase() + ", "
                            + ralberexUser.getCountry().toUpperCase());
                }

            } else if (ralberexUser.getCity().length() > 0 && ralberexUser.getCountry().length() <= 0) {
                viewHolder.buddayLocation.setText(ralberexUser.getCity().toUpperCase());

            } else if (ralberexUser.getCity().length() == 0 && ralberexUser.getCountry().length() > 0) {
                viewHolder.buddayLocation.setText(ralberexUser.getCountry().toUpperCase());

            } else {
                // Cleared explicitly so a recycled holder does not keep the previous user's
                // location.
                viewHolder.buddayLocation.setText("");
            }

            // A tap anywhere on the row opens the profile through the fragment. This is separate
            // from the action layout's own listener.
            viewHolder.buddyMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeFragment.onProfileListItemClick(ralberexUser, homeFragment);
                }
            });
            // The status text and action layout are reset to visible first, because recycled
            // holders may have been hidden by an earlier binding.
            viewHolder.buddyStatus.setVisibility(View.VISIBLE);

            viewHolder.layout.setVisibility(View.VISIBLE);

            // The row is the current user's own profile: deactivated icon, no status text, action
            // layout disabled but still visible.
            if (ralberexUser.getId().equals(ralberexId)) {

                // The theme preference defaults to "midnight blue". Only "aurora" selects the
                // white icon variant.
                if (SharedPreferencesUtils.readString(mActivity, "theme", "midnight blue").equalsIgnoreCase("aurora")) {
                    viewHolder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated_white);
                } else {
                    viewHolder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated);
                }

                viewHolder.buddyStatus.setVisibility(View.GONE);

                viewHolder.layout.setEnabled(false);
            } else {

                // An empty isBuddy value hides the whole action layout.
                if (ralberexUser.getIsBuddy().length() > 0) {

                    // The yes, no and sent branches replace this default color. Only the final
                    // accept branch keeps it.
                    viewHolder.buddyStatus.setTextColor(resources.getColor(R.color.purple_text_color));

                    if (ralberexUser.getIsBuddy().equalsIgnoreCase("yes")) {

                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = mActivity.getTheme();

                        // One TypedValue is reused. The icon resource id is copied out before the
                        // second resolveAttribute overwrites it.
                        theme.resolveAttribute(R.attr.invite_icon, typedValue, true);
                        final int resInvite = typedValue.resourceId;
                        theme.resolveAttribute(R.attr.textColor, typedValue, true);
                        int textColor = typedValue.data;

                        viewHolder.addBuddy.setImageResource(resInvite);
                        viewHolder.buddyStatus.setVisibility(View.VISIBLE);
                        viewHolder.buddyStatus.setText(resources
                                .getString(R.string.buddy));
                        viewHolder.buddyStatus.setTextColor(textColor);
                        viewHolder.layout.setEnabled(true);
                    } else if (ralberexUser.getIsBuddy().equalsIgnoreCase("no")) {
                        viewHolder.buddyStatus.setVisibility(View.VISIBLE);
                        viewHolder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm);

                        viewHolder.buddyStatus.setTextColor(resources.getColor(R.color.blue_color));
                        viewHolder.buddyStatus.setText(mActivity
                                .getString(R.string.add));


                        viewHolder.layout.setEnabled(true);
                    } else if (ralberexUser.getIsBuddy()
                            .equalsIgnoreCase("sent")) {

                        if (SharedPreferencesUtils.readString(mActivity, "theme", "midnight blue").equalsIgnoreCase("aurora")) {
                            viewHolder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated_white);
                            viewHolder.buddyStatus.setTextColor(resources.getColor(R.color.black_opacity_20));
                        } else {
                            viewHolder.buddyStatus.setTextColor(
                                    resources.getColor(R.color.blue_fade));
                            viewHolder.addBuddy.setImageResource(R.drawable.main_menu_profile_btm_deactivated);
                        }

                        viewHolder.buddyStatus
                                .setText(mActivity.getString(R.string.invited));


                        viewHolder.layout.setEnabled(true);
                    } else {



                        // Any other non-empty isBuddy value shows the accept label and icon.
                        viewHolder.addBuddy.setImageResource(R.drawable.add_buddy);
                        viewHolder.buddyStatus.setText(mActivity
                                .getString(R.string.accept));
                        viewHolder.layout.setEnabled(true);
                    }

                    viewHolder.chatBuddyImage.setVisibility(View.GONE);
                    // Tag and listener are set on every non-own row, so recycled holders never
                    // keep a previous user's tag.
                    viewHolder.layout.setTag(ralberexUser);
                    viewHolder.layout.setOnClickListener(mBuddyStatusClickListener);

                    String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");

                    // A second check against the stored userId hides the action layout for that
                    // user, even after the branches above enabled it.
                    if (ralberexUser.getId().equalsIgnoreCase(userId)) {

                        viewHolder.layout.setVisibility(View.GONE);
                    } else {

                        viewHolder.layout.setVisibility(View.VISIBLE);
                    }
                } else {

                    viewHolder.layout.setVisibility(View.GONE);
                }
            }

            // The special badge is set in both directions, so recycled rows do not keep a stale
            // badge.
            if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
                viewHolder.specialImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.specialImage.setVisibility(View.GONE);
            }
            // The image is requested through the application's shared image loader. The gender
            // background set earlier stays behind it.
            viewHolder.buddyPic.setImageUrl(ralberexUser.getImagePath(),
                    mActivity.app.getImageLoader());

        }
    }

    /**
     * buddyList must be non-null, because addAll throws on null. notifyDataSetChanged rebinds
     * every row, which covers the placeholder, the data rows and the footer.
     */
    public void setBuddyData(ArrayList<RalberexUser> buddyList, View.OnClickListener buddyStatusClickListener, boolean isAfterSearch) {
        ThreadPreconditions.checkOnMainThread();
        mBuddyList.clear();
        mBuddyList.addAll(buddyList);
        this.isAfterSearch = isAfterSearch;
        mBuddyStatusClickListener = buddyStatusClickListener;
        this.notifyDataSetChanged();

    }
}

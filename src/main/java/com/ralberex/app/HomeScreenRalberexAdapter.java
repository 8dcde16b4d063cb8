/*
 * Feeds a RecyclerView whose first row is a header holding an image ViewPager with dot indicators,
 * followed by one swipeable row per alarm, or by a single empty-state row when there are no
 * alarms. setImagesData and setAlarmData refill the two backing lists, and binding then styles
 * each alarm row by category (solo, group, social, surprise) and wires its toggle, tap, long-press
 * and delete-swipe handlers. All status changes end in changeStatusOfAlarm, which calls the alarm
 * service and, from the result, enables or dims the row, cancels the system alarm or drops the
 * local record. Turning an alarm on first goes through checkRalberexStatus, which looks for
 * another accepted alarm at the same time and asks the user whether to replace it. The fields
 * isFromPresence, selectedRalberex and presenceCheckuu carry that replace choice across the
 * asynchronous callbacks until the chosen alarm is activated.
 */
package com.ralberex.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.CreatAlarmFinalActivity;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.ExploreAlarmsFragment;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.AppUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;
import com.ralberex.utils.UtilsMethods;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing the constant interfaces makes their constants, such as the OK array used in the
 * dialogs, reachable without qualification.
 */
public class HomeScreenRalberexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RalberexConstants, CloudConstants,
        DatabaseConstants {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; the values
     * only need to differ from one another.
     */
    private static final int DATA_VIEW = 2;
    private static final int EMPTY_VIEW = 1;
    private static final int HEADER_VIEW = 3;
    /**
     * The alarm loaded from the local database that rings at the same time as the one being
     * switched on. When the user chooses to replace it, the toggle's replace callback passes it to
     * changeStatusOfAlarm as "inactive".
     */
    protected RalberexAlarm presenceCheckuu;

    private final Context mContext;
    /**
     * Backs rows 1..n. The alarm for adapter position p is at index p - 1, because position 0 is
     * always the header.
     */
    private ArrayList<RalberexAlarm> mArrayListAlarms = new ArrayList<>();
    private final RalberexHomeActivity mActivity;
    /**
     * Called by refreshData, which changeStatusOfAlarm runs after every "delete" request, so the
     * host reloads the list from its source.
     */
    private HomeScreenRalberexFragment.DataRefreshListener refreshListener;
    private BaseHomeFragment targetFragment;
    /**
     * Measured in EmptyViewHolder's constructor when it is non-null.
     */
    private RelativeLayout optionsView;
    /**
     * The alarm the user tried to switch on when a clash was found. deleteAlarmRecordInDB and
     * inActivePrevious activate it once the clashing alarm has been dealt with.
     */
    private RalberexAlarm selectedRalberex;
    /**
     * Container passed to the progress show and dismiss calls. It is set through setRootView, and
     * dismissal is skipped while it is still null.
     */
    private RelativeLayout rootView = null;
    protected String userId = "";
    protected Resources resources;
    /**
     * Set to true by the replace callback. deleteAlarmRecordInDB and inActivePrevious each reset
     * it before activating selectedRalberex, so the follow-up activation runs at most once per
     * replace.
     */
    private boolean isFromPresence = false;
    /**
     * Points at the header's pager once the header holder has been created, so code outside the
     * adapter can reach the current page.
     */
    public ViewPager mViewPager;
    /**
     * Stays false until setAlarmData first runs. Until then the empty-state row is bound as GONE,
     * so it does not show before any list has arrived.
     */
    private boolean isAfterSearch = false;
    /**
     * Built in the constructor around mArrayListImages. setImagesData refills that same list in
     * place and then notifies this adapter.
     */
    private RalberexHomeScreenImagesAdapter mRalberexHomeScreenImagesAdapter;
    private ArrayList<AssetData> mArrayListImages = new ArrayList<>();
    /**
     * True only until the first setImagesData call, which refreshes just the header row rather
     * than the whole list.
     */
    private boolean isFirstLoad;
    private final HomeScreenRalberexFragment homeFragment;


    /**
     * Shared by the empty-state row's buttons. Search and join switch to the explore tab, clear
     * that tab's stack and push a fresh explore screen, in that order, so the new screen is the
     * only entry on the tab. Create opens the creation flow.
     */
    private View.OnClickListener ralberexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search:
                case R.id.joinnewcuckuus: {
                    mActivity.setCurrentTab("explore");
                    mActivity.clearStack("explore");
                    mActivity.setSelection();
                    mActivity.pushFragments("explore", new ExploreAlarmsFragment(), true, true);
                    break;
                }
                case R.id.create:
                    mActivity.openCreateRalberex();
                    break;
            }
        }
    };
    /**
     * Height of the header pager, first taken from getAdFragHeight. If it is zero at bind time it
     * becomes twice margin_90. The empty row also subtracts it from the available height.
     */
    private int mViewPagerHeight;


    /**
     * context must be the home activity and targetFragment the home fragment, because both are
     * cast. Any other type throws ClassCastException here. The current user id is read once from
     * preferences and used by every ownership and membership check.
     */
    public HomeScreenRalberexAdapter(Context context, BaseHomeFragment targetFragment, HomeScreenRalberexFragment.DataRefreshListener refreshListener) {
        this.targetFragment = targetFragment;
        homeFragment = (HomeScreenRalberexFragment) targetFragment;
        mContext = context;
        mActivity = (RalberexHomeActivity) context;
        this.refreshListener = refreshListener;
        userId = SharedPreferencesUtils.readString(context, "userId", "");
        resources = context.getResources();
        mRalberexHomeScreenImagesAdapter = new RalberexHomeScreenImagesAdapter(homeFragment, context, mArrayListImages, targetFragment.mActivity.app);
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        mViewPagerHeight = UtilsMethods.getAdFragHeight(mContext);
        isFirstLoad = true;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Maps the type from getItemViewType to a holder. The empty view gets parent so it can
        // size itself to the remaining height, while header and alarm rows are inflated without a
        // parent and get their layout params during binding.
        return viewType == EMPTY_VIEW ? new EmptyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.include_no_cuckuus_view, parent, false), parent) : viewType == HEADER_VIEW ?
                new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_pager_images, null, false)) :
                new AlarmsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ralberex_swipe_item, null, false));
    }

    /**
     * Must be called before a delete if the progress overlay shown by changeStatusOfAlarm is to be
     * dismissed; otherwise the dismissal step is skipped.
     */
    public void setRootView(RelativeLayout rootLayout) {

        rootView = rootLayout;

    }

    /**
     * Forwards to the host's listener, which reloads the list. changeStatusOfAlarm triggers it
     * after each delete request.
     */
    public void refreshData() {
        refreshListener.refreshCallback();
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. With no alarms, position 1 is the empty row; otherwise
        // every later position is an alarm row.
        return position == 0 ? HEADER_VIEW : mArrayListAlarms.size() == 0 && position != 0 ? EMPTY_VIEW : DATA_VIEW;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. With 0 alarms the count is 2 (header plus empty row); with
        // 3 alarms it is 4, and positions 1 to 3 map to list indexes 0 to 2.
        return mArrayListAlarms.size() == 0 ? 2 : mArrayListAlarms.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Shift by one to skip the header. For example, adapter position 1 binds
        // mArrayListAlarms.get(0).
        if (holder instanceof AlarmsViewHolder) {
            int pos = position - 1;
            setCukcuuData(pos, mArrayListAlarms.get(pos), (AlarmsViewHolder) holder);
            // The row height comes from one of two dimensions, depending on whether the activity
            // reports immersive mode. The params replace any set by an earlier binding of this
            // recycled view.
            if (mActivity.hasImmersive(mContext)) {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) mContext.getResources().getDimension(R.dimen.view_height_pager_software_new));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.itemView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) mContext.getResources().getDimension(R.dimen.view_height_pager_new));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.itemView.setLayoutParams(params);
            }

            // When the "anim" preference is set, only list indexes 0 to 3 slide in, each from
            // further above and over a longer span. The first binding of index 4 or later clears
            // the preference, so later binds stop animating.
            boolean isAnim = SharedPreferencesUtils.readBoolean(mActivity, "anim", false);
            if (isAnim) {
                if (pos < 4) {
                    // Both numbers grow with pos. For pos 0 the values are -100 and 300; for pos 2
                    // they are -300 and 700.
                    TranslateAnimation animation = AnimUtils.animateView(0f, 0f, -100 - pos * 100, 0f, pos * 200 + 300, true, null);
                    holder.itemView.setAnimation(animation);
                } else {
                    SharedPreferencesUtils.writeBoolean(mActivity, "anim", false);
                }
            }

        } else if (holder instanceof HeaderViewHolder) {

            // The header title is shown only when there are alarms under it.
            if (mArrayListAlarms.size() == 0)
                ((HeaderViewHolder) holder).textViewTitle.setVisibility(View.GONE);
            else ((HeaderViewHolder) holder).textViewTitle.setVisibility(View.VISIBLE);

            if (mViewPagerHeight == 0)
                mViewPagerHeight = (int) (mContext.getResources().getDimension(R.dimen.margin_90) * 2);

            // Header row height: when alarms exist, margin_35 is added to the pager height to make
            // room for the title. With a pager of 300 px and margin_35 of 35 px, the row is 335
            // px, or 300 px when the list is empty.
            int i1 = mArrayListAlarms.size() == 0 ? mViewPagerHeight :
                    mViewPagerHeight + (int) mContext.getResources().getDimension(R.dimen.margin_35);

            ((HeaderViewHolder) holder).root.removeAllViews();
            // With no images the header's dot strip gets a transparent background.
            if (mArrayListImages.size() == 0)
                ((HeaderViewHolder) holder).root.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_transparent));

            // The strip is emptied just before this call, so rebinding the header never leaves
            // duplicate dots.
            addNavigationViews((HeaderViewHolder) holder);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    i1);


            // The pager keeps the bare mViewPagerHeight, while the row itself may be taller by the
            // title margin.
            RelativeLayout.LayoutParams pagerparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mViewPagerHeight);
            ((HeaderViewHolder) holder).mViewPagerImages.setLayoutParams(pagerparams);


            holder.itemView.setLayoutParams(params);


            ((HeaderViewHolder) holder).mViewPagerImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the selected dot in step with the visible page, then tells the home
                    // fragment that the page changed.
                    setDotSelection(((HeaderViewHolder) holder).root, position);
                    if (homeFragment != null)
                        homeFragment.onPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            // The empty row shows the user's profile only after the first setAlarmData call;
            // before that it is hidden.
            if (isAfterSearch) {
                holder.itemView.setVisibility(View.VISIBLE);
                loadProfile((EmptyViewHolder) holder);
            } else
                holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks exactly one child, the one at position, as selected and clears all others. Every child
     * is cast to ImageView, which holds because addNavigationViews is the only code adding to this
     * strip.
     */
    private void setDotSelection(LinearLayout navigation, int position) {
        if (navigation != null) {
            for (int i = 0; i < navigation.getChildCount(); i++) {

                ImageView view = (ImageView) navigation.getChildAt(i);

                if (i == position) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    /**
     * Adds one selector dot per image, each with a 10 px left margin. The dot matching the pager's
     * current item starts selected, so a rebind keeps the highlight on the visible page.
     */
    private void addNavigationViews(HeaderViewHolder holder) {
        for (int i = 0; i < mArrayListImages.size(); i++) {
            ImageView view = new ImageView(mActivity);
            view.setImageResource(R.drawable.selector_tutorial_active);

            if (i == holder.mViewPagerImages.getCurrentItem()) view.setSelected(true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(10, 0, 0, 0);

            view.setLayoutParams(params);
            holder.root.addView(view);
        }
    }

    /**
     * Binds one alarm row. It resets the toggle and type label, applies category-specific layout,
     * colours and swipe panels, then runs shared steps: creator avatar, erase label, toggle state
     * from membership, and the delete, tap, long-press and toggle handlers. Rows are recycled, so
     * each branch sets the visibilities it depends on rather than relying on defaults. position is
     * the list index, not the adapter position.
     */
    public void setCukcuuData(int position, final RalberexAlarm ralberexAlarm, final AlarmsViewHolder holder) {

        holder.mToggle.setEnabled(true);
        holder.mAlarmType.setVisibility(View.VISIBLE);
        ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();
        View view = holder.detailsLayout;
        holder.mAlarmDescription.setText(ralberexAlarm.getName());
        mActivity.setRalberexTypeText(ralberexAlarm, holder.mAlarmType);
        holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(),
                                                             DateFormat.is24HourFormat(mContext)));
        LogUtils.infoMsg("ralberexAlarm id : " + ralberexAlarm.getAlarmId() + " selected days : " + ralberexAlarm.getSelectedDays());

        // Solo rows that are not surprises: swiping right shows delete, swiping left shows the
        // single-user info panel, and the group avatars are hidden.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {


            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);


            holder.groupLayout.setVisibility(View.GONE);
            holder.userInfoLayout.setVisibility(View.VISIBLE);

            holder.swipeLayout.setRightSwipeEnabled(true);
            holder.swipeLayout.setLeftSwipeEnabled(true);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // The second setShowMode call replaces the first, so solo rows end up in PullOut mode.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            holder.mUserName.setTextColor(resources.getColor(R.color.purple_text_color));
            holder.mRalberexDesc.setText(ralberexAlarm.getName());
            // An empty description shows the no_description string instead.
            if (ralberexAlarm.getDescription().length() > 0)
                holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
            else
                holder.mRalberexDesc.setText(resources.getString(R.string.no_description));

            // The bold typeface is read from assets at fonts/<bold_font>.ttf on every bind of a
            // solo row.
            Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "fonts/" + mActivity.getString(R.string.bold_font) + ".ttf");
            holder.mUserName.setTypeface(typeface);
            // Shows the first group user's name, falling back to the alarm name when that entry is
            // null.
            if (ralberexAlarm.getGroupUsersList().get(0) != null)
                holder.mUserName.setText(ralberexAlarm.getGroupUsersList().get(0).getUserName());
            else
                holder.mUserName.setText(ralberexAlarm.getName());

            mActivity.navigateToUrl(holder.mRalberexDesc);
            holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
            holder.mAlarmDescription.setTextColor(resources.getColor(R.color.purple_text_color));
            holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
            if (ralberexAlarm.getNextAlarmDate() != null)
                mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);


            // Only the creator of a solo alarm sees its toggle; for anyone else it is hidden.
            if (ralberexAlarm.getCreatedBy().equalsIgnoreCase(userId)) {
                holder.mToggle.setVisibility(View.VISIBLE);
            } else {
                holder.mToggle.setVisibility(View.GONE);
            }
        }


        //for group
        else if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {


            // Group rows: the left swipe shows a strip of participant avatars instead of the user
            // info panel.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.groupLayout);

            holder.userInfoLayout.setVisibility(View.GONE);
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.swipeLayout.setRightSwipeEnabled(true);
            holder.swipeLayout.setLeftSwipeEnabled(true);


            int userJoinposition = 0;
            ArrayList<RalberexUser> groupUsers = ralberexAlarm.getGroupUsersList();
            // Inflates one weighted avatar slot per allowed participant, all with equal width.
            // Accepted users fill the slots from the left, because userJoinposition advances only
            // on "accepted". With noOfPeople 4 and users [accepted, pending, accepted], slots 0
            // and 1 get pictures and slots 2 and 3 keep their default look.
            int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
            holder.groupLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, noofpeople));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            // Clears the slots left by a previous binding of this recycled row before adding new
            // ones.
            holder.groupLayout.removeAllViews();
            for (int i = 0; i < noofpeople; i++) {
                LinearLayout imageLayout = (LinearLayout) View.inflate(mContext, R.layout.include_view_circular_imageview, null);

                imageLayout.setLayoutParams(params);
                holder.groupLayout.addView(imageLayout);

            }

            // Builds the type label from privacy, category and content kind. Secret picture, video
            // or content alarms always say "secret" regardless of privacy, and any unmatched
            // content type is labelled "chat".
            if (ralberexAlarm.getContentType().equalsIgnoreCase("picture") || ralberexAlarm.getContentType().equalsIgnoreCase("video") ||
                    ralberexAlarm.getContentType().equalsIgnoreCase("content")) {
                if (ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")) {
                    holder.mAlarmType.setText("secret " + ralberexAlarm.getCategory() + " content");
                } else
                    holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " " + ralberexAlarm.getCategory() + " content");
            } else if (ralberexAlarm.getContentType().equalsIgnoreCase("just ring"))
                holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " " + ralberexAlarm.getCategory() + " " + mContext.getString(R.string.justring));
            else holder.mAlarmType.setText(ralberexAlarm.getPrivacy() + " " + ralberexAlarm.getCategory() + " chat");


            for (int i = 0; i < groupUsers.size(); i++) {
                final RalberexUser ralberexUser = groupUsers.get(i);
                if (ralberexUser.getStatus().equalsIgnoreCase("accepted")) {
                    LinearLayout imageLayout = (LinearLayout) holder.groupLayout.getChildAt(userJoinposition);
                    // A null slot means more users are accepted than noOfPeople allows; the extra
                    // users are skipped, but the counter still advances.
                    if (imageLayout != null) {

                        CircularImageView img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
                        ImageView specialImage = (ImageView) imageLayout.findViewById(R.id.special_image);

                        // The placeholder background goes by gender, with a null or non-male value
                        // getting the female image.
                        if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male"))
                            img.setBackgroundResource(R.drawable.male);
                        else img.setBackgroundResource(R.drawable.female);


                        if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes"))
                            specialImage.setVisibility(View.VISIBLE);
                        else specialImage.setVisibility(View.GONE);


                        if (ralberexUser != null) {
                            // Shy users get a gender placeholder, no picture and no special badge,
                            // and no click handler is attached. Other users get their thumbnail
                            // and open their profile when tapped.
                            if (ralberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
                                if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male"))
                                    img.setBackgroundResource(R.drawable.male_shybird);
                                else img.setBackgroundResource(R.drawable.female_shybird);

                                specialImage.setVisibility(View.GONE);
                            } else {
                                String imgThumbPath = ralberexUser.getImageThumbPath();
                                img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());
                                img.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               targetFragment.onProfileListItemClick
                                                                       (ralberexUser, targetFragment);
                                                           }
                                                       }
                                );
                            }
                        }
                    }
                    userJoinposition++;
                }
            }
            holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
            holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
            if (ralberexAlarm.getNextAlarmDate() != null)
                mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);

        }
        //for social alarm
        else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {


            // Social rows: left swipe shows the info panel with the creator's name as a clickable
            // span and the description, which may hold links handled by navigateToUrl.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);


            holder.groupLayout.setVisibility(View.GONE);
            holder.userInfoLayout.setVisibility(View.VISIBLE);

            holder.swipeLayout.setRightSwipeEnabled(true);
            holder.swipeLayout.setLeftSwipeEnabled(true);

            // The creator is the user flagged isCreater "yes". If several are flagged, the last
            // one in the list wins. temp holds it for the click handlers and may be null.
            RalberexUser user = null;

            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
                if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
                    user = joinedUser;
                }
            }
            final RalberexUser temp = user;
            holder.mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetFragment != null)
                        targetFragment.onProfileListItemClick(temp, targetFragment);
                }
            });

            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
            // Without a creator, the alarm name is used in the "created by" text.
            String userName = user != null ? user.getUserName() : ralberexAlarm.getName();

            mActivity.getSpannableTextView(holder.mUserName);
            // Only the creator name inside the formatted string is clickable, styled in the
            // activity's blue and without underline; it opens the creator's profile.
            CharSequence uname = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.social_ralberex_creater, userName), userName, new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                @Override
                public void onClick(View widget) {
                    if (targetFragment != null)
                        targetFragment.onProfileListItemClick(temp, targetFragment);
                }
            });

            holder.mUserName.setText(uname);

            if (ralberexAlarm.getDescription().length() > 0)
                holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
            else
                holder.mRalberexDesc.setText(resources.getString(R.string.no_description));

            mActivity.navigateToUrl(holder.mRalberexDesc);

            holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));

            if (ralberexAlarm.getNextAlarmDate() != null)
                mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);

            // The special list icon is used only when the creator has a special profile.
            if (user != null) {

                if (user.getSpecialProfile().equalsIgnoreCase("yes"))
                    holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
                else
                    holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);

            } else
                holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
        } else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {

            // Surprise rows: the label text is set but made INVISIBLE, so it keeps its space while
            // not showing. Colour, icon and toggle drawable come from the current theme.
            holder.mAlarmType.setText(mContext.getString(R.string.surprise));
            holder.mAlarmType.setVisibility(View.INVISIBLE);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mContext.getTheme();
            // typedValue is reused, so each value (data for the colour, resourceId for the
            // drawables) is read right after its own resolveAttribute call.
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;

            theme.resolveAttribute(R.attr.surpriseList, typedValue, true);
            int image = typedValue.resourceId;

            theme.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
            int button = typedValue.resourceId;

            holder.mAlarmImage.setImageResource(image);
            holder.mAlarmDescription.setText(ralberexAlarm.getSurpriseName());
            holder.mAlarmDescription.setTextColor(color);
            if (ralberexAlarm.getNextAlarmDate() != null)
                mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
            holder.mToggle.setImageResource(button);
        } else {
            // Any other category gets the special icon and the social toggle.
            holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
            holder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
            if (ralberexAlarm.getNextAlarmDate() != null)
                mActivity.getDay(ralberexAlarm.getNextAlarmDate(), holder.mAlarmFrequency, true);
        }


        // Shared for every category: the creator is found again in the same way, and the avatar
        // inside the details panel is filled from that user.
        RalberexUser user = null;
        final CircularImageView mCreatorImage = (CircularImageView) view.findViewById(R.id.participent_one);
        for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
            RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
            if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
                user = joinedUser;
            }
        }
        // The erase label shows only when the current user created the alarm.
        if (user != null && user.getId().equalsIgnoreCase(userId)) {
            holder.eraceText.setVisibility(View.VISIBLE);
        } else {
            holder.eraceText.setVisibility(View.GONE);
        }
        // A missing creator or gender falls back to the female placeholder.
        if (user != null && user.getGender() != null && user.getGender().equalsIgnoreCase("male"))
            mCreatorImage.setBackgroundResource(R.drawable.male);
        else
            mCreatorImage.setBackgroundResource(R.drawable.female);

        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams((int) resources.getDimension(R.dimen.circleheight_new),
                (int) resources.getDimension(R.dimen.circleheight_new));
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (user != null)
            mCreatorImage.setImageUrl(user.getImageThumbPath(), mActivity.app.getImageLoader());

        // The toggle starts unselected. For social and solo, the category drawable is set again
        // here; group and surprise rows keep the drawable set in their branch.
        holder.mToggle.setSelected(false);
        if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
            holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
        }

        mActivity.setWeekDay(ralberexAlarm, holder.weekday, true);

        // The toggle turns on and the row is fully opaque only when the current user is in the
        // list with status "accepted". The loop stops at that match, and every earlier
        // non-matching user sets it off and dims the row. An empty list leaves the toggle off and
        // the row's alpha as it was.
        for (int i = 0; i < joinedUsers.size(); i++) {
            RalberexUser joinedUser = joinedUsers.get(i);
            if (joinedUser.getId().equalsIgnoreCase(userId) && joinedUser.getStatus().equalsIgnoreCase("accepted")) {
                holder.mToggle.setSelected(true);
                enableRow(holder.detailsLayout);

                break;
            } else {

                holder.mToggle.setSelected(false);
                disbleView(holder.detailsLayout);
            }
        }


        // Tapping the revealed delete panel sends a "delete" request for this alarm.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteView(ralberexAlarm, holder.mToggle, position);
            }
        });

        // A one-element array lets the long-click and touch listeners share a mutable flag. A long
        // press sets it, so the following ACTION_UP skips tap handling and then clears it.
        final boolean[] longClicked = {false};
        holder.detailsLayout.setOnTouchListener(new View.OnTouchListener() {

            // Fields of this listener instance: xPos keeps the ACTION_DOWN x until the matching
            // ACTION_UP.
            float diff = 0;
            float xPos = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        xPos = event.getX();
                        LogUtils.infoMsg("social touch : actionDown " + event.getX() + " :" + event.getY());
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:

                        LogUtils.infoMsg("social touch : actionMove " + event.getX() + " :" + event.getY());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!longClicked[0]) {
                            // Absolute horizontal distance. For example, down at x=100 and up at
                            // x=112 gives 12, which counts as a tap; up at x=150 gives 50, which
                            // is left to the swipe layout.
                            if (event.getX() > xPos) {
                                diff = event.getX() - xPos;
                            } else {
                                diff = xPos - event.getX();
                            }

                            // A short horizontal movement counts as a tap rather than a swipe
                            if (diff < 20) {
                                KeyBoardUtils.hideKeyBoard(mActivity);

                                // On a tap, a solo alarm created by the current user opens the
                                // edit screen with the update flag set. Non-surprise social and
                                // group alarms push the details screen onto the current tab.
                                // Anything else does nothing.
                                if (ralberexAlarm != null && ralberexAlarm.getCategory().equalsIgnoreCase("solo") && userId.equalsIgnoreCase(ralberexAlarm.getCreatedBy())) {
                                    Intent intent = new Intent(mActivity, CreatAlarmFinalActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("ralberexAlarm", ralberexAlarm);
                                    bundle.putBoolean("ralberex_update", true);
                                    intent.putExtras(bundle);
                                    mActivity.startActivityForResult(intent, 0);
                                    mActivity.overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
                                } else if (ralberexAlarm != null && (ralberexAlarm.getCategory().equalsIgnoreCase("social") ||
                                        ralberexAlarm.getCategory().equalsIgnoreCase("group")) && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
                                    SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("alarm", ralberexAlarm);
                                    bundle.putString("screenFrom", HomeScreenFragment.class.getSimpleName());
                                    fragment.setArguments(bundle);
                                    fragment.setTargetFragment(fragment, 0);
                                    mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
                                }
                            }
                        }

                        longClicked[0] = false;
                        LogUtils.infoMsg("social touch : actionUp " + event.getX() + " :" + event.getY());
                        break;
                }
                // Returning false leaves the event unconsumed, so the long-click listener and the
                // swipe layout still receive the gesture.
                return false;
            }
        });


        // A long press asks for confirmation; the confirmation callback sends the delete request
        // through showDeleteView.
        holder.detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_alarm),

                        new BaseActivity.DeleteAlarmCallBack() {
                            @Override
                            public void onDeleteClicked(boolean condition) {
                                showDeleteView(ralberexAlarm, holder.mToggle, position);
                            }
                        });
                longClicked[0] = true;
                // Returns true, which consumes the long press, and sets the flag read at
                // ACTION_UP.
                return longClicked[0];
            }
        });


        // isChecked is the state before this click. Changes are allowed only while the progress
        // view is not showing; during a pending operation the else branch just flips the selection
        // and the drawable.
        holder.mToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isChecked = holder.mToggle.isSelected();

                if (targetFragment.mRalberexProgress != null && !targetFragment.mRalberexProgress.isShown()) {
                    mActivity.showActivity("joinMyRalberex");
                    mActivity.getAds("joinMyRalberex");
                    SoundEffects.getInstance().playSound(1);

                    // Registers what happens when the user answers the "replace existing alarm"
                    // dialog that checkRalberexStatus opens. Replace marks the presence flow and
                    // deactivates presenceCheckuu; keep rebinds all rows to undo the optimistic
                    // toggle change.
                    mActivity.ralberexPresenceQuickACtion(new BaseActivity.RalberexReplaceCallback() {
                        @Override
                        public void onReplace(boolean isReplace) {
                            isFromPresence = true;
                            if (isReplace) {
                                changeStatusOfAlarm(view, presenceCheckuu, "inactive", holder.mToggle, position);
                            } else {
                                notifyDataSetChanged();
                                isFromPresence = false;
                            }
                        }
                    });


                    // The toggle is flipped at once and disabled until changeStatusOfAlarm's
                    // callback re-enables it. Switching off goes straight to the service, while
                    // switching on first checks for a clash at the same time.
                    if (!isFromPresence) {
                        holder.mToggle.setEnabled(false);
                        String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
                        if (isChecked) {
                            holder.mToggle.setSelected(false);
                            changeStatusOfAlarm(view, ralberexAlarm, "inactive", holder.mToggle, position);
                        } else {
                            holder.mToggle.setSelected(true);
                            checkRalberexStatus(ralberexAlarm, "active", view, holder.mToggle, position);

                        }
                    }
                } else {
                    holder.mToggle.setSelected(isChecked ? false : true);
                    holder.mToggle.setImageResource(R.drawable.selector_switch_social);
                }
            }
        });
    }


    /**
     * Makes the row fully opaque and clickable; null rows, such as those from a delete request,
     * are ignored.
     */
    protected void enableRow(View row) {
        if (row != null) {
            row.setClickable(true);
            row.setAlpha(1f);
        }

    }

    /**
     * Dims the row to 20% opacity to mark an alarm the user is not active in; null rows are
     * ignored.
     */
    protected void disbleView(View row) {

        if (row != null) {
            row.setClickable(true);
            row.setAlpha(0.2f);
        }
    }

    /**
     * Passes a null row, so the status callback has no row to enable or dim.
     */
    public void showDeleteView(RalberexAlarm ralberexAlarm, View toggle, int position) {
        changeStatusOfAlarm(null, ralberexAlarm, "delete", toggle, position);
    }

    /**
     * Moves the cursor to the end of the text before showing the soft keyboard for the field.
     */
    private void editTextRequstFocus(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Removes the scheduled system alarm registered for AlarmReceiver under this alarm's request
     * code.
     */
    public void cancelAlarm(RalberexAlarm ralberexAlarm) {

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        RalberexAlarmUtils.cancelAlarm(mContext, alarmManager, AlarmReceiver.class, ralberexAlarm.getRequestCode());
    }

    /**
     * Looks up accepted alarms that share this alarm's next ring time. If the query returns null,
     * the status change goes ahead at once. Otherwise each row found is rebuilt into
     * presenceCheckuu together with its users, and the replace dialog is shown.
     */
    private void checkRalberexStatus(final RalberexAlarm alarm, final String status, final View view, final View toggle, final int position) {

        // sqlEscapeString wraps the date in single quotes and doubles any quote inside it, so it
        // is compared as one string literal.
        final String retrieveAlarm = "select * from Alarm where nextAlarmDate ="
                + DatabaseUtils.sqlEscapeString(String.valueOf(alarm.getNextAlarmDate()))
                + " and status = 'accepted'";

        mActivity.dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
                if (alarmData != null) {
                    for (int i = 0; i < alarmData.size(); i++) {
                        HashMap<String, String> map = alarmData.get(i);
                        // The numeric id column is parsed as an int; the other columns are passed
                        // on as strings, possibly null if a column is missing.
                        int id = Integer.parseInt(map.get("id"));
                        String alarmId = map.get("alarmId");
                        String name = map.get("alarmname");
                        String description = map.get("description");
                        String doodleId = map.get("doodleid");
                        String ringToneId = map.get("ringtoneid");
                        String category = map.get("category");
                        String alarmDate = map.get("alarmDate");
                        String nextAlarmDate = map.get("nextAlarmDate");
                        String frequency = map.get("frequeny");
                        String snoozeFrequency = map.get("snoozeinterval");
                        String noOfPeople = map.get("noOfPeople");
                        String noOfPeopleJoined = map.get("noOfPeopleJoined");
                        String privacy = map.get("privacy");
                        String url = map.get("url");
                        String thumbnial = map.get("thumbnialPath");
                        String status = map.get("status");
                        String createdBy = map.get("createdBy");

                        String isRandom = map.get("isSurprise");
                        String contentType = map.get("contenttype");
                        String contentText = map.get("contenttext");
                        String alarm_content_id = map.get("alarm_content_id");
                        String surpriseName = map.get("surprisename");
                        String surpriseDesc = map.get("surprisedesc");
                        String videoPath = map.get("videoPath");
                        String timezone = map.get("timezone");
                        String actualDate = map.get("actualdate");
                        // Rebuilds the clashing alarm from the row; the dates and content id are
                        // set again through setters after construction.
                        presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, description, alarmDate,
                                nextAlarmDate, frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url, thumbnial,
                                status, createdBy, id, contentType, contentText, isRandom, surpriseName, surpriseDesc, videoPath, timezone, actualDate);
                        presenceCheckuu.setAlarmDate(alarmDate);
                        presenceCheckuu.setNextAlarmDate(nextAlarmDate);
                        presenceCheckuu.setAlarmContentId(alarm_content_id);

                        String selectedDays = map.get("selectedDays");
                        presenceCheckuu.setSelectedDays(selectedDays);

                        // Second query, which loads that alarm's users so that changeStatusOfAlarm
                        // can later find the current user's entry on presenceCheckuu.
                        String groupUsersQuery = "select * from AlarmUser where alarmId ="
                                + DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));

                        final String finalName = name;
                        mActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                                if (data != null) {
                                    ArrayList<RalberexUser> groupUsers = new ArrayList<>();


                                    for (int i = 0; i < data.size(); i++) {

                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(i).get("userName"));
                                        user.setId(data.get(i).get("userId"));
                                        user.setIsCreator(data.get(i).get("isCreator"));
                                        user.setImageThumbPath(data.get(i).get("imagePath"));
                                        user.setIsShyBird(data.get(i).get("isShyBird"));
                                        user.setGender(data.get(i).get("gender"));


                                        user.setStatus(data.get(i).get("status"));
                                        user.setNotificationStatus(data.get(i).get("notifications"));
                                        user.setSpecialProfile(data.get(i).get("specialprofile"));

                                        groupUsers.add(user);
                                    }

                                    presenceCheckuu.setGroupUsersList(groupUsers);
                                }
                                // Runs once the users have loaded: sets the dialog text to the
                                // clashing alarm's name, remembers the alarm being switched on,
                                // and shows the replace dialog whose answer the toggle's callback
                                // handles.
                                mActivity.setKeepRalberexText(finalName);
                                selectedRalberex = alarm;
                                mActivity.ralberexPresenceQuickAction.show();
                            }
                        });
                    }
                } else {
                    // No clash found, so the requested status is sent directly.
                    changeStatusOfAlarm(view, alarm, status, toggle, position);
                }
            }
        });
    }

    /**
     * Removes the alarm's local record. If it was reached during a replace, the flag is cleared
     * first and the remembered alarm is then activated, which continues that flow.
     */
    public void deleteAlarmRecordInDB(RalberexAlarm alarm, final View view, final View toggle, final int position) {

        mActivity.app.getAlarmServices().deleteAlarmRecord(alarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (isFromPresence) {
                    isFromPresence = false;
                    changeStatusOfAlarm(view, selectedRalberex, "active", toggle, position);
                }
            }
        });
    }

    /**
     * Replaces the whole alarm list in place and rebinds everything. It also lets the empty-state
     * row become visible from now on.
     */
    public void setAlarmData(ArrayList<RalberexAlarm> myAlarmList, int homeOption) {
        ThreadPreconditions.checkOnMainThread();
        isAfterSearch = true;
        mArrayListAlarms.clear();
        mArrayListAlarms.addAll(myAlarmList);
        notifyDataSetChanged();
    }

    /**
     * Refills the image list the pager adapter was built with and refreshes that adapter. The
     * first call updates only the header row; later calls rebind all rows.
     */
    public void setImagesData(ArrayList<AssetData> images) {
        ThreadPreconditions.checkOnMainThread();
        mArrayListImages.clear();
        mArrayListImages.addAll(images);
        mRalberexHomeScreenImagesAdapter.notifyDataSetChanged();

        if (isFirstLoad) {
            notifyItemChanged(0);
            isFirstLoad = false;
        } else {
            notifyDataSetChanged();
        }

    }


    /**
     * Runs only within a replace. It finds the alarm by id, marks it and the current user's entry
     * "inactive", cancels its system alarm and puts the same object back at the same index, so the
     * row shows as off. It then activates the remembered alarm.
     */
    public void inActivePrevious(final RalberexAlarm alarm, final View view, final View toggle, final int position) {
        if (isFromPresence) {
            isFromPresence = false;

            ArrayList<RalberexAlarm> searchAlarmData = mArrayListAlarms;
            for (int i = 0; i < searchAlarmData.size(); i++) {
                if (alarm.getAlarmId().equalsIgnoreCase(searchAlarmData.get(i).getAlarmId())) {
                    searchAlarmData.remove(i);
                    alarm.setStatus("inactive");

                    for (int j = 0; j < alarm.getGroupUsersList().size(); j++) {
                        RalberexUser user = alarm.getGroupUsersList().get(j);
                        if (userId.equalsIgnoreCase(user.getId())) {
                            user.setStatus("inactive");
                        }

                    }
                    cancelAlarm(alarm);
                    searchAlarmData.add(i, alarm);
                    notifyDataSetChanged();
                }
            }
            changeStatusOfAlarm(view, selectedRalberex, "active", toggle, position);
        }
    }


    /**
     * Sends a status change ("active", "inactive" or "delete") for the current user and applies
     * the result. A null alarm does nothing. For delete, the progress indicator and the home
     * fragment's blocking overlay are shown until the service answers.
     */
    private void changeStatusOfAlarm(final View view, final RalberexAlarm ralberexAlarm, final String status, final View toggle, final int position) {
        if (ralberexAlarm != null) {

            if (status.equalsIgnoreCase("delete")) {
                targetFragment.showRalberexProgress(rootView);
                if (homeFragment != null && homeFragment.mDummyFrameLayout != null)
                    homeFragment.mDummyFrameLayout.setVisibility(View.VISIBLE);

            }

            mActivity.app.getAlarmServices().alarmToggleJoin(userId, ralberexAlarm, status, "", "yes", new RalberexServices.IServiceCallBack() {
                @Override
                public void jobDone(byte errorCode, Object object) {
                    // Both indicators are hidden before the result is handled, whatever the
                    // outcome.
                    if (rootView != null)
                        targetFragment.dismissRalberexProgress(rootView);

                    if (homeFragment != null && homeFragment.mDummyFrameLayout != null)
                        homeFragment.mDummyFrameLayout.setVisibility(View.GONE);

                    try {

                        // Code 100: the outcome follows the current user's status as held on the
                        // alarm's user list when the callback runs.
                        if (errorCode == 100) {
                            RalberexUser joinedUser = null;
                            for (int userIndex = 0; userIndex < ralberexAlarm.getGroupUsersList().size(); userIndex++) {
                                RalberexUser user = ralberexAlarm.getGroupUsersList().get(userIndex);
                                if (user.getId().equalsIgnoreCase(userId)) {
                                    joinedUser = user;
                                    break;
                                }
                            }
                            if (joinedUser != null) {
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("RalberexID", ralberexAlarm.getAlarmId());


                                switch (joinedUser.getStatus()) {
                                    // Accepted means the alarm is on: an analytics event is
                                    // logged, and the toggle and row are switched on.
                                    case "accepted": {


                                        data.put("RalberexState", "active");
                                        mActivity.createCustomEvents(data, "Ralberex_State");

                                        if (toggle != null)
                                            toggle.setSelected(true);
                                        enableRow(view);

                                        break;
                                    }
                                    case "deleted": {

                                        deleteAlarmRecordInDB(ralberexAlarm, view, toggle, position);
                                        cancelAlarm(ralberexAlarm);

                                    }
                                    // Inactive: marks the list entry off when in a replace, logs
                                    // the event, cancels the system alarm and dims the row.
                                    case "inactive": {

                                        inActivePrevious(ralberexAlarm, view, toggle, position);
                                        data.put("RalberexState", "inactive");
                                        mActivity.createCustomEvents(data, "Ralberex_State");

                                        cancelAlarm(ralberexAlarm);

                                        disbleView(view);
                                        break;
                                    }

                                }

                            } else {

                                // The current user is not among the alarm's users, so the local
                                // record and the system alarm are both removed.
                                deleteAlarmRecordInDB(ralberexAlarm, view, toggle, position);
                                cancelAlarm(ralberexAlarm);
                            }
                        } else if (errorCode == 102) {

                            // Code 102: logged as a delete, then the local record and the system
                            // alarm are removed.
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("RalberexID", ralberexAlarm.getAlarmId());
                            data.put("RalberexState", "delete");
                            mActivity.createCustomEvents(data, "Ralberex_State");

                            deleteAlarmRecordInDB(ralberexAlarm, view, toggle, position);
                            cancelAlarm(ralberexAlarm);
                        } else if (errorCode == 103) {
                            // Codes 103 and 101 carry a message string in object. The toggle is
                            // put back and the message is shown, in a single-button dialog for 103
                            // and an info alert for 101.
                            String message = (String) object;
                            resetToggleSelection(toggle, status);
                            mActivity.ShowSingleButtonDialog(message, OK[0], null, true, true);
                        } else if (errorCode == 101) {
                            String message = (String) object;
                            resetToggleSelection(toggle, status);
                            mActivity.showInfoAlert(message, 0, OK, null);
                        } else {
                            // Any other code puts the toggle back only for on/off requests and
                            // then shows the generic error dialog.
                            if (status.equalsIgnoreCase("inactive") || status.equalsIgnoreCase("active")) {

                                resetToggleSelection(toggle, status);
                            }
                            mActivity.showErrorDailog(errorCode, object);
                        }

                        // Re-enables the toggle that the click handler disabled before the
                        // request.
                        if (toggle != null) toggle.setEnabled(true);

                        // Every delete request, successful or not, ends with a reload through the
                        // refresh listener.
                        if (status.equalsIgnoreCase("delete")) refreshData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }
    }

    /**
     * Undoes the optimistic change made in the click handler: a failed "inactive" puts the toggle
     * back on and a failed "active" turns it off. Other statuses leave it alone.
     */
    private void resetToggleSelection(View view, String status) {
        if (view != null) {
            if (status.equalsIgnoreCase("inactive")) {
                view.setSelected(true);
            } else if (status.equalsIgnoreCase("active")) {
                view.setSelected(false);
            }
        }
    }


    /**
     * Fills the empty-state row from stored preferences: special or normal ring icon, a gender
     * placeholder background (female unless "male"), and the stored profile picture loaded over
     * it.
     */
    private void loadProfile(EmptyViewHolder holder) {
        final String gender = SharedPreferencesUtils.readString(mActivity, "gender", "");
        final String path = SharedPreferencesUtils.readString(mActivity, "profilePath", "");
        String isSpecialProfile = SharedPreferencesUtils.readString(mActivity, "isSpecialProfile", "");
        if (isSpecialProfile.equalsIgnoreCase("yes")) {
            holder.alarmImage.setImageResource(R.drawable.special_alarm_ring_new);
        } else {
            holder.alarmImage.setImageResource(R.drawable.social_alarm_ring_new);
        }

        if (gender.equalsIgnoreCase("male"))
            holder.circularImageView.setBackgroundResource(R.drawable.male_profile_final);
        else
            holder.circularImageView.setBackgroundResource(R.drawable.female_profile_final);

        holder.circularImageView.setImageUrl(path, mActivity.app.getImageLoader());
    }

    /**
     * Holder for the empty-state row. It sizes itself to fill the screen below the header and
     * wires its buttons to the shared click listener.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout createRalberex;
        private LinearLayout searchRalberex;
        private LinearLayout rootLayout;
        private CircularImageView circularImageView;
        private ImageView alarmImage;

        public EmptyViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            if (optionsView != null) optionsView.measure(0, 0);
            int height;
            // Uses the parent's height minus the header pager once the parent is laid out. For
            // example, a 1600 px list with a 400 px pager leaves 1200 px.
            if (parent != null && parent.getHeight() > 0)
                height = parent.getHeight() - mViewPagerHeight;
            else {


                // Before layout, the height is estimated from the screen height by subtracting the
                // soft-button bar (only in immersive mode), the bar and view heights, the pager
                // and the status bar.
                int swHeight = 0;

                if (mActivity.hasImmersive(mContext))
                    swHeight = mActivity.getSoftButtonsBarHeight();

                int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
                height = screenHeight - swHeight - (int) mContext.getResources().getDimension(R.dimen.bar_height) -
                        (int) mContext.getResources().getDimension(R.dimen.view_height) - mViewPagerHeight - AppUtils.getStatusBarHeight(mActivity);
            }

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemView.setLayoutParams(params);
            createRalberex = (LinearLayout) itemView.findViewById(R.id.create);
            searchRalberex = (LinearLayout) itemView.findViewById(R.id.search);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootlayout);
            circularImageView = (CircularImageView) itemView.findViewById(R.id.participent_one);
            alarmImage = (ImageView) itemView.findViewById(R.id.list_image);
            createRalberex.setOnClickListener(ralberexClickListener);
            searchRalberex.setOnClickListener(ralberexClickListener);
            rootLayout.setOnClickListener(ralberexClickListener);
        }
    }


    /**
     * Holder for one alarm row. It caches the swipe layout, the details panel with time, type,
     * frequency, weekday and toggle, and the three swipe panels: delete, single-user info and
     * group avatars.
     */
    class AlarmsViewHolder extends RecyclerView.ViewHolder {


        private TextView createRalberex;
        private TextView searchRalberex;
        private RelativeLayout rootLayout;
        protected SwipeLayout swipeLayout;
        protected RelativeLayout layoutDetails;
        protected TextView mAlarmIn;
        protected TextView mAlarmName;
        protected ImageView mAlarmImage;
        protected TextView mAlarmType;
        protected TextView mAlarmDescription;
        protected TextView mAlarmFrequency;
        protected ImageView mToggle;
        protected TextView mUserName;
        protected TextView mRalberexDesc;
        protected RelativeLayout detailsLayout;
        protected RelativeLayout userInfoLayout;
        private RelativeLayout deleteLayout;
        private LinearLayout groupLayout;
        private TextView deleteText;
        private TextView eraceText;
        public TextView weekday;


        public AlarmsViewHolder(View view) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.cuckuuswipe);
            layoutDetails = (RelativeLayout) view.findViewById(R.id.details);
            mAlarmIn = (TextView) view.findViewById(R.id.in_text);
            mAlarmName = (TextView) view.findViewById(R.id.time);
            mAlarmImage = (ImageView) view.findViewById(R.id.list_image);
            mAlarmType = (TextView) view.findViewById(R.id.type_of_alarm);
            mAlarmDescription = (TextView) view.findViewById(R.id.type_of_time);
            mAlarmFrequency = (TextView) view.findViewById(R.id.no_of_times);
            mToggle = (ImageView) view.findViewById(R.id.toggle);
            mUserName = (TextView) view.findViewById(R.id.alarm_name);
            mRalberexDesc = (TextView) view.findViewById(R.id.alarm_desc);
            detailsLayout = (RelativeLayout) view.findViewById(R.id.detailspage);
            userInfoLayout = (RelativeLayout) view.findViewById(R.id.soloinfo);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.deletepage);
            groupLayout = (LinearLayout) view.findViewById(R.id.groupinfo);
            deleteText = (TextView) view.findViewById(R.id.delete_alarm);
            eraceText = (TextView) view.findViewById(R.id.erace_content);
            weekday = (TextView) view.findViewById(R.id.weekday);
        }
    }

    /**
     * Holder for the header. Creating it publishes its pager through mViewPager and attaches the
     * shared images adapter; dots and sizes are applied during binding.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ViewPager mViewPagerImages;
        private LinearLayout root;
        private TextView textViewTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mViewPagerImages = (ViewPager) itemView.findViewById(R.id.view_pager_images);
            mViewPager = mViewPagerImages;
            root = (LinearLayout) itemView.findViewById(R.id.navigation);
            textViewTitle = (TextView) itemView.findViewById(R.id.screen_title);

            mViewPagerImages.setAdapter(mRalberexHomeScreenImagesAdapter);
        }
    }

    /**
     * Called at the start of both data setters, before the backing lists are changed.
     */
    public static class ThreadPreconditions {
        public static void checkOnMainThread() {
        }
    }


}

/*
 * Builds the swipeable pages for one alarm shown in search results: a people or description page,
 * the alarm row with a join toggle, and, when the current user is its creator, a delete page.
 * Join, leave and delete all go through the alarm service's alarmToggleJoin, whose callback
 * updates the list held by the shared SearchAlarmAdapter, the local alarm record and the search
 * fragment. Before a join, checkRalberexStatus looks in the local Alarm table for an accepted
 * alarm with the same next alarm date; if one is found, the home activity's presence dialog is
 * shown, and replaceCallBack either deletes that alarm and then joins this one, using the
 * isFromPresence flag to chain the steps, or resets the toggle. setViewTarget and setRootView must
 * be called before pages are built or tapped, because the click and service callbacks read the
 * fields they set.
 */
package com.ralberex.app.alarm.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PagerAdapter for a single alarm; it also implements the app's constant interfaces, which is how
 * names such as OK are used here without qualification.
 */
public class SearchAlarmPagerAdapter extends PagerAdapter implements RalberexConstants, CloudConstants, DatabaseConstants {

    /**
     * Shared adapter of the search list; its mAlarmsList is edited in place here and its time and
     * availability values go into the join and leave events.
     */
    private SearchAlarmAdapter searchAlarmAdapter;
    private Context context;
    /**
     * Alarm whose pages are built; refreshAlarmDetails replaces it with a copy rebuilt from the
     * local database, so later page builds show the refreshed data.
     */
    private RalberexAlarm ralberexAlarm = null;
    private RalberexHomeActivity homeActivity = null;
    /**
     * Set by setViewTarget; progress display, profile clicks and the toggle and delete guards all
     * dereference it, so it must be set before any page is tapped.
     */
    private BaseHomeFragment targetFragment = null;
    private String userId = null;
    private LayoutInflater inflater = null;
    protected Resources resources = null;
    /**
     * Toggle of the most recently built alarm page; addAlarmPage overwrites it on every call, and
     * replaceCallBack acts on whichever toggle was built last.
     */
    private ToggleButton mToggle;
    private RalberexApplication ralberexApplication = null;
    /**
     * True while a presence-dialog choice is being carried out; it keeps the toggle listener from
     * sending its own request and tells deleteAlarmRecordInDB to rejoin this alarm afterwards.
     */
    protected boolean isFromPresence = false;
    /**
     * Alarm rebuilt by checkRalberexStatus from the local row that clashes with this one;
     * replaceCallBack deletes it when the user chooses to replace it.
     */
    private RalberexAlarm presenceCheckuu;
    /**
     * rootView is where the delete progress is shown; mView is the last built alarm page, which is
     * faded out while a join or leave request for it is running.
     */
    private RelativeLayout rootView,mView;
    private SearchAlarmsFragment searchFragment;

    /**
     * context has to be the RalberexHomeActivity, and its application context a
     * RalberexApplication, or the casts below throw ClassCastException; userId comes from shared
     * preferences and is null when nothing was stored.
     */
    public SearchAlarmPagerAdapter(
            SearchAlarmAdapter searchAlarmAdapter,
            Context context, RalberexAlarm ralberexAlarm, IAlertCallBack callBack) {
        this.searchAlarmAdapter = searchAlarmAdapter;
        this.context = context;
        this.ralberexAlarm = ralberexAlarm;
        this.homeActivity = (RalberexHomeActivity) context;
        this.ralberexApplication = (RalberexApplication) context
                .getApplicationContext();
        this.userId = SharedPreferencesUtils.readString(context,
                "userId", null);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
    }

    /**
     * The fragment has to be a SearchAlarmsFragment, since the same object is also kept through
     * that cast for its dummy frame layout and updateSearchView; tabIdentifier is not stored.
     */
    public void setViewTarget(BaseHomeFragment fragment, String tabIdentifier) {
        this.targetFragment = fragment;
        searchFragment=((SearchAlarmsFragment) fragment);
    }

    /**
     * Page count is 2 (details and alarm row) by default and becomes 3, which adds the delete page
     * at position 2, only when the current user is listed as creator and is not deleted.
     */
    @Override
    public int getCount() {
        int count = 2;
        if (null != ralberexAlarm) {
            ArrayList<RalberexUser> users = ralberexAlarm.getGroupUsersList();
            if (null != users) {
                for (int i = 0; i < users.size(); i++) {
                    RalberexUser user = users.get(i);
                    // Example: users [A creator "yes" status "accepted", B creator "no"] with
                    // userId A gives 3; if A's status is "deleted", or userId is B, the count
                    // stays 2. The first match ends the loop.
                    if (user.isCreator().equalsIgnoreCase("yes")
                            && user.getId().equalsIgnoreCase(userId)
                            && !user.getStatus().equalsIgnoreCase("deleted")) {
                        count = 3;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Positions map to page builders: 0 is the details page, 1 is the alarm row with the toggle
     * and 2 is the delete page; the built view is also returned as the key that isViewFromObject
     * compares.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        View view = null;

        if (position == 1) {
            view = addAlarmPage(view, position, false);
        }
        if (position == 2) {
            view = addDeletePage(view, position);
        }
        if (position == 0) {
            view = addUserDetailsPage(view, position);
        }

        ((ViewPager) container).addView(view, 0);

        return view;
    }

    /**
     * Sends a join, leave or delete request for the alarm and handles its result code; view is the
     * page to fade out meanwhile and may be null, as when it is called from showDeleteView. A null
     * alarm does nothing.
     */
    private void changeStatusOfAlarm(final View view,
                                     final RalberexAlarm ralberexAlarm, final String status) {
        if (null != ralberexAlarm) {
            // The page stays disabled at 0.2 alpha until the service callback re-enables it, so it
            // cannot be tapped again while the request runs.
            disbleView(view);

            // Only deletes show the progress view over rootView and the fragment's dummy frame
            // layout; the callback hides both for every status.
            if (status.equalsIgnoreCase("delete")) {
                targetFragment.showRalberexProgress(rootView);
                if (searchFragment != null
                        && searchFragment.mDummyFrameLayout != null) {
                    searchFragment.mDummyFrameLayout
                            .setVisibility(View.VISIBLE);
                }

            }

            // The callback goes through jobDone, which restores the page and progress state before
            // looking at the result code.
            homeActivity.app.getAlarmServices().alarmToggleJoin(userId,
                    ralberexAlarm, status, "", "yes",
                    new RalberexServices.IServiceCallBack() {

                        @Override
                        public void jobDone(byte errorCode,
                                            Object object) {
                            // The page is enabled and the progress dismissed before the result is
                            // handled, so an exception while handling it does not leave the page
                            // disabled.
                            enableRow(view);
                            targetFragment
                                    .dismissRalberexProgress(rootView);
                            if (searchFragment != null
                                    && searchFragment.mDummyFrameLayout != null) {
                                searchFragment.mDummyFrameLayout
                                        .setVisibility(View.GONE);
                            }
                            // error code 100 means the service call succeeded
                            try {
                                // On success the new state is read from the current user's entry
                                // in the alarm's own user list, not from the response object; no
                                // entry for the user is handled like a removal.
                                if (errorCode == 100) {
                                    RalberexUser joinedUser = null;
                                    // Finds the first user whose id equals userId, ignoring case;
                                    // a null id in the list would throw here and be caught below.
                                    for (int i = 0; i < ralberexAlarm
                                            .getGroupUsersList().size(); i++) {
                                        RalberexUser ralberexUser = ralberexAlarm
                                                .getGroupUsersList().get(i);
                                        String id = ralberexUser.getId();
                                        if (id
                                                .equalsIgnoreCase(userId)) {
                                            joinedUser = ralberexUser;
                                            break;
                                        }
                                    }
                                    if (joinedUser != null) {
                                        // Java switches on strings by equals, so unlike the rest
                                        // of this class these cases are case sensitive, and a null
                                        // status throws NullPointerException that the catch below
                                        // prints.
                                        switch (joinedUser.getStatus()) {
                                            // Joined: records a join event with the search source,
                                            // then asks the home activity for its "joinSearch"
                                            // activity and ads.
                                            case "accepted":
                                                BKRalberexUserInfo.createJoinEvent(
                                                        ralberexAlarm
                                                                .getContentType(),
                                                        ralberexAlarm.getCreatedBy(),
                                                        ralberexApplication
                                                                .getAlarmServices()
                                                                .createdDate,
                                                        ralberexAlarm.getAlarmId(),
                                                        ralberexAlarm.getName(),
                                                        ralberexAlarm.getAlarmDate(),
                                                        ralberexAlarm.getCategory(),
                                                        searchAlarmAdapter.time,
                                                        searchAlarmAdapter.availability,
                                                        ralberexAlarm.getDescription(),
                                                        ralberexAlarm.getPrivacy(),
                                                        "Search",
                                                        "Join_Ralberex",
                                                        homeActivity);
                                                homeActivity.showActivity("joinSearch");
                                                homeActivity.getAds("joinSearch");

                                                break;

                                            case "deleted":
                                                // update the items on adapter
                                                // if ralberexAlarm is already
                                                // present in the list
                                                deleteAlarmRecordInDB(ralberexAlarm);
                                                break;

                                            // Left: the alarm is cancelled in the search adapter
                                            // and a leave event is recorded with the same fields
                                            // as the join event.
                                            case "inactive":
                                                searchAlarmAdapter.cancelAlarm(ralberexAlarm);
                                                BKRalberexUserInfo.createJoinEvent(
                                                        ralberexAlarm
                                                                .getContentType(),
                                                        ralberexAlarm.getCreatedBy(),
                                                        ralberexApplication
                                                                .getAlarmServices()
                                                                .createdDate,
                                                        ralberexAlarm.getAlarmId(),
                                                        ralberexAlarm.getName(),
                                                        ralberexAlarm.getAlarmDate(),
                                                        ralberexAlarm.getCategory(),
                                                        searchAlarmAdapter.time,
                                                        searchAlarmAdapter.availability,
                                                        ralberexAlarm.getDescription(),
                                                        ralberexAlarm.getPrivacy(),
                                                        "Search",
                                                        "Leave_Ralberex",
                                                        homeActivity);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // update the items on adapter if
                                        // ralberexAlarm is already present in the
                                        // list
                                        deleteAlarmRecordInDB(ralberexAlarm);
                                        // With no entry for the current user the local record is
                                        // deleted and the alarm is cancelled in the adapter.
                                        searchAlarmAdapter.cancelAlarm(ralberexAlarm);

                                    }

                                } else if (errorCode == 102) {
                                    // update the items on adapter if ralberexAlarm
                                    // is already present in the list
                                    deleteAlarmRecordInDB(ralberexAlarm);
                                } else if (errorCode == 103) {
                                    // For 103 and 101 the response object is cast to String as the
                                    // message; a non-String object throws ClassCastException,
                                    // which is caught and printed below.
                                    String msg = (String) object;
                                    homeActivity.ShowSingleButtonDialog(
                                            msg, OK[0], null, true, true);
                                } else if (errorCode == 101) {
                                    String msg = (String) object;
                                    homeActivity.showInfoAlert(msg, 0, OK, null);
                                } else {
                                    // Any other code, including failures, is handed to the home
                                    // activity's error dialog with the raw response object.
                                    homeActivity.showErrorDailog(errorCode,
                                            object);
                                }
                                // Runs after every handled result code, so the page data is
                                // reloaded from the local database even after an error dialog.
                                refreshAlarmDetails(ralberexAlarm);

                            } catch (Exception e) {
                                // Exceptions are only printed, so a failure here leaves the list
                                // and the page data as they were before the request.
                                e.printStackTrace();
                            }

                        }
                    });
        }

    }

    /**
     * Deletes the alarm's local record through the alarm services and then updates the search
     * list; in the presence flow it goes on to join this page's alarm.
     */
    public void deleteAlarmRecordInDB(final RalberexAlarm alarm) {
        homeActivity.app.getAlarmServices()
                .deleteAlarmRecord(alarm.getAlarmId(),
                        new DatabaseAdapter.OperationComplete() {

                            // Field of the anonymous callback, pointing to the adapter's own list,
                            // so the edits below change that list in place.
                            private ArrayList<RalberexAlarm> searchAlarmData;

                            @Override
                            public void taskComplete(
                                    ArrayList<HashMap<String, String>> data,
                                    byte resp) {
                                // Presence flow: the flag is cleared first, so the join request
                                // started at the end of this branch is handled as a normal
                                // request.
                                if (isFromPresence) {
                                    isFromPresence = false;
                                    // Each list entry whose id equals the deleted alarm's id is
                                    // replaced at the same index by that alarm, marked "inactive"
                                    // for itself and for the current user; remove followed by add
                                    // at i keeps the list size and order unchanged.
                                    searchAlarmData = searchAlarmAdapter.mAlarmsList;
                                    for (int i = 0; i < searchAlarmData.size(); i++) {
                                        if (alarm
                                                .getAlarmId()
                                                .equalsIgnoreCase(
                                                        searchAlarmData.get(i)
                                                                .getAlarmId())) {
                                            searchAlarmData.remove(i);
                                            alarm.setStatus("inactive");
                                            for (int j = 0; j < alarm
                                                    .getGroupUsersList().size(); j++) {
                                                RalberexUser user = alarm
                                                        .getGroupUsersList()
                                                        .get(j);
                                                if (userId
                                                        .equalsIgnoreCase(user
                                                                .getId()))
                                                    user.setStatus("inactive");
                                            }
                                            searchAlarmData
                                                    .add(i, alarm);
                                            searchAlarmAdapter.notifyDataSetChanged();

                                        }
                                    }

                                    // Joins the alarm shown on this page, the field, not the
                                    // deleted one, which finishes the replace step started in
                                    // replaceCallBack.
                                    changeStatusOfAlarm(mView,
                                            ralberexAlarm, "active");

                                } else {
                                    // Normal deletion: the page's alarm is cancelled in the
                                    // adapter and the passed alarm is removed from the list with
                                    // remove(Object), which matches by equals.
                                    searchAlarmData = searchAlarmAdapter.mAlarmsList;
                                    // now you can delete this ralberexAlarm on
                                    // searchalarm list
                                    // remove the alarm from alarms waiting list
                                    // of service
                                    searchAlarmAdapter.cancelAlarm(ralberexAlarm);
                                    searchAlarmData.remove(alarm);
                                    searchAlarmAdapter.notifyDataSetChanged();
                                }
                            }
                        });
    }

    /**
     * Reverses disbleView: enables the row and restores full opacity; null is ignored.
     */
    protected void enableRow(View row) {
        if (row != null) {
            row.setEnabled(true);
            row.setAlpha(1.0f);
        }
    }

    /**
     * Disables the row and fades it to 20% opacity; null is ignored, which lets requests run
     * without a page.
     */
    protected void disbleView(View row) {
        if (row != null) {
            row.setEnabled(false);
            row.setAlpha(0.2f);
        }
    }

    /**
     * Starts a delete request with no page to fade; the progress over rootView is shown instead.
     */
    public void showDeleteView(RalberexAlarm ralberexAlarm) {
        changeStatusOfAlarm(null, ralberexAlarm, "delete");
    }

    /**
     * A page matches its key only when it is the same View object that instantiateItem returned.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return (view == (View) obj);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Receives the user's choice from the home activity's presence dialog; isReplaced means the
     * clashing alarm should be removed so this one can be joined.
     */
    protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback() {

        @Override
        public void onReplace(boolean isReplaced) {

            // The flag is set before either branch so the listener, fired when setChecked changes
            // the toggle, does not send a request of its own.
            isFromPresence = true;
            if (isReplaced) {

                // Deletes the clashing alarm; when that result reaches deleteAlarmRecordInDB, its
                // presence branch joins this page's alarm.
                showDeleteView(presenceCheckuu);

            } else {
                // Kept: the toggle is turned back off, which fires the listener while
                // isFromPresence is still true, so no leave request is sent; the flag is cleared
                // afterwards.
                mToggle.setEnabled(true);
                if (mToggle != null) {
                    mToggle.setChecked(false);
                }
                isFromPresence = false;
            }
        }
    };

    /**
     * Uses the system display metrics rather than this context's; the product is truncated, e.g.
     * 16 dp at density 1.5 gives 24 px, and 15 dp at 1.5 gives 22 px from 22.5.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem()
                .getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    /**
     * Inverse of dpToPx with the same truncation, e.g. 33 px at density 2.0 gives 16 dp from 16.5.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem()
                .getDisplayMetrics();
        int dp = (int) (px / (displayMetrics.density));
        return dp;
    }

    /**
     * Builds the details page; the branch is chosen by category and surprise flag, with group and
     * solo taken only when the alarm is not a surprise, any surprise next, then social, and the
     * rest treated as special alarms.
     */
    public View addUserDetailsPage(View view, int position) {
        View v = null;
        if (ralberexAlarm.getCategory().equalsIgnoreCase("group")
                && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            // FOR GROUP RalberexAlarm. DISPLAY ALLTHEUSERS HERE.
            ArrayList<RalberexUser> participantsList = ralberexAlarm
                    .getGroupUsersList();
            // weight is the index of the next free avatar slot and counts accepted users as they
            // are placed.
            int weight = 0;
            final LinearLayout layoutAllParticipants = (LinearLayout) inflater
                    .inflate(R.layout.include_view_social_people_list, null);
            // One placeholder avatar is inflated per expected participant, each with weight 1
            // inside a container whose weight is that count; a non-numeric noOfPeople throws
            // NumberFormatException from parseInt.
            int numberOfParticipants = Integer.parseInt(ralberexAlarm
                    .getNoOfPeople());
            LinearLayout.LayoutParams allParticipantsParent = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    numberOfParticipants);
            layoutAllParticipants.setLayoutParams(allParticipantsParent);
            LinearLayout participantOne;
            LinearLayout.LayoutParams paramsForChild = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsForChild.weight = 1;
            for (int i = 0; i < numberOfParticipants; i++) {
                participantOne = (LinearLayout) LinearLayout.inflate(context,
                        R.layout.include_view_circular_imageview, null);
                participantOne.setLayoutParams(paramsForChild);
                layoutAllParticipants.addView(participantOne);
            }
            // Accepted users fill the slots in list order. Example: noOfPeople "4" and statuses
            // accepted, pending, accepted fill slots 0 and 1, and slots 2 and 3 stay placeholders.
            for (int i = 0; i < participantsList.size(); i++) {
                final RalberexUser ralberexUser = participantsList.get(i);
                if (ralberexUser.getStatus().equalsIgnoreCase("accepted")) {
                    // getChildAt returns null for an index past the last slot, so accepted users
                    // beyond the expected count are skipped without error.
                    participantOne = (LinearLayout) layoutAllParticipants
                            .getChildAt(weight);
                    if (participantOne != null) {
                        final CircularImageView img = (CircularImageView) participantOne
                                .findViewById(R.id.participent_one);

                        ImageView specialImage = (ImageView) participantOne
                                .findViewById(R.id.special_image);
                        if (ralberexUser.getGender() != null
                                && ralberexUser.getGender().equalsIgnoreCase(
                                "male")) {
                            img.setBackgroundResource(R.drawable.male);
                        } else {
                            img.setBackgroundResource(R.drawable.female);
                        }
                        if (ralberexUser.getSpecialProfile().equalsIgnoreCase(
                                "yes")) {
                            specialImage.setVisibility(View.VISIBLE);
                        } else
                            specialImage.setVisibility(View.GONE);
                        // Shy-bird users get the shy-bird drawable for their gender, no special
                        // badge, no photo and no profile click.
                        if (ralberexUser != null
                                && ralberexUser.getIsShyBird().equalsIgnoreCase(
                                "yes")) {
                            if (ralberexUser.getGender() != null
                                    && ralberexUser.getGender()
                                    .equalsIgnoreCase("male")) {
                                img.setBackgroundResource(R.drawable.male_shybird);
                            } else {
                                img.setBackgroundResource(R.drawable.female_shybird);
                            }
                            specialImage.setVisibility(View.GONE);
                        } else {
                            // Other users get their thumbnail loaded through the app's image
                            // loader, and tapping it opens their profile through the target
                            // fragment.
                            String imgThumbPath = ralberexUser.getImageThumbPath();
                            img.setImageUrl(imgThumbPath,
                                    homeActivity.app.getImageLoader());
                            img.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    targetFragment.onProfileListItemClick(
                                            ralberexUser, targetFragment);
                                }
                            });
                        }
                    }
                    // Incremented for every accepted user, including one whose slot was missing,
                    // so slots follow accepted users only.
                    weight++;
                }
            }
            v = layoutAllParticipants;
        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")
                && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            // Solo alarms show their name in purple and their description, or the no_description
            // string when it is empty.
            RelativeLayout r = (RelativeLayout) inflater.inflate(
                    R.layout.list_alarm_info, null);
            TextView mAlarmName = (TextView) r.findViewById(R.id.alarm_name);
            mAlarmName.setTextColor(resources.getColor(R.color.purple_text_color));
            TextView mAlarmDesc = (TextView) r.findViewById(R.id.alarm_desc);
            mAlarmName.setText(ralberexAlarm.getName());
            if (ralberexAlarm.getDescription().length() > 0) {
                mAlarmDesc.setText(ralberexAlarm.getDescription());
            } else {
                mAlarmDesc.setText(resources
                        .getString(R.string.no_description));
            }
            v = r;
            homeActivity.navigateToUrl(mAlarmDesc);
        } else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            RelativeLayout r = (RelativeLayout) inflater.inflate(
                    R.layout.list_alarm_info, null);
            TextView mAlarmName = (TextView) r.findViewById(R.id.alarm_name);
            TextView mAlarmDesc = (TextView) r.findViewById(R.id.alarm_desc);
            mAlarmName.setText(ralberexAlarm.getSurpriseName());
            // A null surprise description throws inside this try and is only printed, which leaves
            // the description view with its layout text.
            try {
                if (ralberexAlarm.getSurpriseDesc().length() > 0) {
                    mAlarmDesc.setText(ralberexAlarm.getSurpriseDesc());
                } else {
                    mAlarmDesc.setText(resources
                            .getString(R.string.no_description));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeActivity.navigateToUrl(mAlarmDesc);
            v = r;
        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
            RelativeLayout r = (RelativeLayout) inflater.inflate(
                    R.layout.list_alarm_info, null);
            TextView mAlarmName = (TextView) r.findViewById(R.id.alarm_name);
            mAlarmName.setTextColor(resources.getColor(R.color.blue_color));
            TextView mAlarmDesc = (TextView) r.findViewById(R.id.alarm_desc);
            RalberexUser user = null;

            // show the creator for social alarm
            // if there is no creator then it will display social alarm
            // name
            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                // The last list entry flagged as creator wins; with none, the name view falls back
                // to the alarm name and its click passes a null user to onProfileListItemClick.
                RalberexUser group = ralberexAlarm.getGroupUsersList().get(i);
                if (group.getIsCreater().equalsIgnoreCase("yes")) {
                    user = group;
                }
            }
            final RalberexUser temp = user;
            mAlarmName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (targetFragment != null) {
                        targetFragment.onProfileListItemClick(temp,
                                targetFragment);
                    }
                }
            });
            if (null != user) {
                mAlarmName.setText(user.getUserName());
            } else {
                mAlarmName.setText(ralberexAlarm.getName());
            }
            if (ralberexAlarm.getDescription().length() > 0) {
                mAlarmDesc.setText(ralberexAlarm.getDescription());
            } else {
                mAlarmDesc.setText(resources
                        .getString(R.string.no_description));
            }
            v = r;
            homeActivity.navigateToUrl(mAlarmDesc);
        } else {
            // It should be special alarm
            RelativeLayout r = (RelativeLayout) inflater.inflate(
                    R.layout.list_alarm_info, null);
            TextView mAlarmName = (TextView) r.findViewById(R.id.alarm_name);
            mAlarmName.setTextColor(resources.getColor(R.color.blue_color));
            TextView mAlarmDesc = (TextView) r.findViewById(R.id.alarm_desc);
            RalberexUser user = null;
            // Same creator lookup and fallback as the social page above.
            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                RalberexUser group = ralberexAlarm.getGroupUsersList().get(i);
                if (group.getIsCreater().equalsIgnoreCase("yes")) {
                    user = group;
                }
            }
            final RalberexUser temp = user;
            mAlarmName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (targetFragment != null) {
                        targetFragment.onProfileListItemClick(temp,
                                targetFragment);
                    }
                }
            });
            if (null != user) {
                mAlarmName.setText(user.getUserName());
            } else {
                mAlarmName.setText(ralberexAlarm.getName());
            }
            if (ralberexAlarm.getDescription().length() > 0) {
                mAlarmDesc.setText(ralberexAlarm.getDescription());
            } else {
                mAlarmDesc.setText(resources
                        .getString(R.string.no_description));
            }
            v = r;
            homeActivity.navigateToUrl(mAlarmDesc);
        }
        return v;
    }

    /**
     * Builds the delete page; its erase text shows only when the current user is a creator in the
     * alarm's user list.
     */
    public View addDeletePage(View view, int position) {
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(
                R.layout.list_item_delete, null);
        TextView eraceText = (TextView) itemView
                .findViewById(R.id.erace_content);
        eraceText.setVisibility(View.GONE);
        for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
            RalberexUser group = ralberexAlarm.getGroupUsersList().get(i);
            if (group.getIsCreater().equalsIgnoreCase("yes")
                    && group.getId().equalsIgnoreCase(userId)) {
                eraceText.setVisibility(View.VISIBLE);
            }
        }
        // Taps are ignored while the fragment's progress view is showing, and also when that view
        // is null.
        itemView.findViewById(R.id.delete_alarm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (targetFragment.mRalberexProgress != null
                                && !targetFragment.mRalberexProgress.isShown())
                            showDeleteView(ralberexAlarm);

                    }
                });
        return itemView;
    }

    /**
     * Builds the alarm row with its toggle; mToggle and mView are replaced on every call, so later
     * callbacks act on the page built last.
     */
    public View addAlarmPage(View view, int position,
                             final boolean isOtherProfile) {
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(
                R.layout.include_list_item_alarms, null);
        RelativeLayout layoutDetails = (RelativeLayout) itemView
                .findViewById(R.id.details);
        TextView inText = (TextView) itemView.findViewById(R.id.in_text);
        TextView mAlarmTime = (TextView) itemView.findViewById(R.id.time);
        ImageView mAlarmImage = (ImageView) itemView
                .findViewById(R.id.list_image);
        TextView mAlarmType = (TextView) itemView
                .findViewById(R.id.type_of_alarm);
        TextView mAlarmDescription = (TextView) itemView
                .findViewById(R.id.type_of_time);
        TextView mAlarmFrequency = (TextView) itemView
                .findViewById(R.id.no_of_times);
        // Visibility set here for other profiles can be overwritten by the solo branch below,
        // which shows the toggle only to the alarm's creator.
        mToggle = (ToggleButton) itemView.findViewById(R.id.alarm_toggle);
        mToggle.setEnabled(true);
        if (isOtherProfile) {
            mToggle.setVisibility(View.GONE);
        } else {
            mToggle.setVisibility(View.VISIBLE);
        }
        ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();
        // Remembered so toggle-driven requests can fade this page while they run.
        mView = (RelativeLayout) itemView;
        mAlarmDescription.setText(ralberexAlarm.getName());

        // Locked alarms take their time from the actual date through alarmLockTime; the rest use
        // the alarm date. Both follow the device's 24-hour setting.
        if(ralberexAlarm.getTimeZone().equalsIgnoreCase("lock"))
            mAlarmTime.setText(RalberexAlarmUtils.alarmLockTime(
                    ralberexAlarm.getActualDate(),
                    DateFormat.is24HourFormat(context)));
        else
            mAlarmTime.setText(RalberexAlarmUtils.alarmTime(
                    ralberexAlarm.getAlarmDate(),
                    DateFormat.is24HourFormat(context)));

        // Category checks ignore case, so a "Social" category reaches the third branch only
        // because group is tested first; surprise alarms skip the first three branches.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")
                && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
            mAlarmDescription.setTextColor(resources
                    .getColor(R.color.purple_text_color));
            mToggle.setButtonDrawable(R.drawable.selector_toggle_solo);
            if (ralberexAlarm.getFrequency().trim().length() > 0) {
                mAlarmFrequency.setText(", " + ralberexAlarm.getFrequency());
            } else
                mAlarmFrequency.setText("");
            if (ralberexAlarm.getCreatedBy().equalsIgnoreCase(userId)) {
                mToggle.setVisibility(View.VISIBLE);
            } else {
                mToggle.setVisibility(View.GONE);
            }

        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("group")
                && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            mAlarmImage.setImageResource(R.drawable.social_alarm_list);

            mAlarmDescription.setTextColor(resources
                    .getColor(R.color.blue_color));
            mToggle.setButtonDrawable(R.drawable.selector_toggle_social);

            if (null != ralberexAlarm.getAlarmDate())
                homeActivity.getDay(ralberexAlarm.getAlarmDate(), mAlarmFrequency,
                        true);

        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social")
                && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {

            mAlarmDescription.setTextColor(resources
                    .getColor(R.color.blue_color));

            mToggle.setButtonDrawable(R.drawable.selector_toggle_social);

            // Locked social alarms need a non-empty actual date for the day label; other social
            // alarms need only a non-null alarm date.
            if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock")) {
                if (null != ralberexAlarm.getActualDate() && ralberexAlarm.getActualDate().length() > 0)
                    homeActivity.getLockedDay(ralberexAlarm.getActualDate(), mAlarmFrequency,
                            true);
            } else {
                if (null != ralberexAlarm.getAlarmDate())
                    homeActivity.getDay(ralberexAlarm.getAlarmDate(), mAlarmFrequency,
                            true);
            }

            RalberexUser user = null;
            CircularImageView img = (CircularImageView) itemView
                    .findViewById(R.id.participent_one);

            // Social alarms whose last flagged creator has a special profile get the special list
            // icon instead of the social one.
            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                RalberexUser group = ralberexAlarm.getGroupUsersList().get(i);
                if (group.getIsCreater().equalsIgnoreCase("yes")) {

                    user = group;
                }
            }
            if (null != user
                    && user.getSpecialProfile().equalsIgnoreCase("yes")) {
                mAlarmImage.setImageResource(R.drawable.special_alarm_list);
            } else
                mAlarmImage.setImageResource(R.drawable.social_alarm_list);

        } else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            mAlarmType.setText(context.getString(R.string.surprise));
            mAlarmType.setVisibility(View.INVISIBLE);
            // The theme supplies the surprise text color, list image and toggle drawable; the
            // TypedValue is reused, so each value is read right after its own resolveAttribute
            // call.
            TypedValue pTypedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.textColor, pTypedValue, true);
            int textColor = pTypedValue.data;
            theme.resolveAttribute(R.attr.surpriseList, pTypedValue, true);
            int imgResId = pTypedValue.resourceId;
            theme.resolveAttribute(R.attr.surpiseToggle, pTypedValue, true);
            int toggleResId = pTypedValue.resourceId;

            mAlarmImage.setImageResource(imgResId);
            mAlarmDescription.setText(ralberexAlarm.getSurpriseName());
            mAlarmDescription.setTextColor(textColor);
            if (null != ralberexAlarm.getAlarmDate())
                homeActivity.getDay(ralberexAlarm.getAlarmDate(), mAlarmFrequency,
                        true);
            mToggle.setButtonDrawable(toggleResId);

        } else {
            // It should be special alarm
            mAlarmImage.setImageResource(R.drawable.special_alarm_list);
            mAlarmDescription
                    .setTextColor(resources.getColor(R.color.blue_color));
            mToggle.setButtonDrawable(R.drawable.selector_toggle_social);
            if (null != ralberexAlarm.getAlarmDate())
                homeActivity.getDay(ralberexAlarm.getAlarmDate(), mAlarmFrequency,
                        true);
            CircularImageView img = (CircularImageView) itemView
                    .findViewById(R.id.participent_one);
            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                RalberexUser group = ralberexAlarm.getGroupUsersList().get(i);
                if (group.getIsCreater().equalsIgnoreCase("yes")) {
                }

            }

        }

        // The creator avatar is filled for every category: the last flagged creator supplies the
        // photo, and the background is male only for a creator whose gender is male, otherwise
        // female.
        RalberexUser user = null;
        CircularImageView img = (CircularImageView) itemView
                .findViewById(R.id.participent_one);
        for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
            RalberexUser group = ralberexAlarm.getGroupUsersList().get(i);
            if (group.getIsCreater().equalsIgnoreCase("yes")) {

                user = group;
            }
        }
        if (null != user && user.getGender() != null
                && user.getGender().equalsIgnoreCase("male")) {
            img.setBackgroundResource(R.drawable.male);
        } else
            img.setBackgroundResource(R.drawable.female);

        RelativeLayout.LayoutParams lparams = null;
        // Devices without a permanent menu key use the circleheightsoftware size for the avatar,
        // those with one use circleheight; it is centred in its parent in both cases.
        boolean hasMenuKey = ViewConfiguration.get(context)
                .hasPermanentMenuKey();

        if (!hasMenuKey) {
            lparams = new RelativeLayout.LayoutParams(
                    (int) resources.getDimension(R.dimen.circleheightsoftware),
                    (int) resources.getDimension(R.dimen.circleheightsoftware));
        } else {
            lparams = new RelativeLayout.LayoutParams(
                    (int) resources.getDimension(R.dimen.circleheight),
                    (int) resources.getDimension(R.dimen.circleheight));
        }
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setLayoutParams(lparams);
        if (null != user)
            img.setImageUrl(user.getImageThumbPath(),
                    homeActivity.app.getImageLoader());

        // Type label example: privacy "public", category "social" and contentType "video" give
        // "public social content"; "just ring" uses the string resource, and any other type ends
        // in "chat".
        if (ralberexAlarm.getContentType().equalsIgnoreCase("picture")
                || ralberexAlarm.getContentType().equalsIgnoreCase("video")
                || ralberexAlarm.getContentType().equalsIgnoreCase("content")) {

            if (ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")) {
                mAlarmType.setText("secret " + ralberexAlarm.getCategory()
                        + " content");
            } else {
                mAlarmType.setText(ralberexAlarm.getPrivacy() + " "
                        + ralberexAlarm.getCategory() + " content");
            }

        } else if (ralberexAlarm.getContentType().equalsIgnoreCase("just ring")) {
            mAlarmType.setText(ralberexAlarm.getPrivacy() + " "
                    + ralberexAlarm.getCategory() + " "
                    + context.getString(R.string.justring));
        } else {
            mAlarmType.setText(ralberexAlarm.getPrivacy() + " "
                    + ralberexAlarm.getCategory() + " chat");
        }

        // The initial state is set before the listener is attached below, so these setChecked
        // calls send no join or leave request.
        mToggle.setChecked(false);
        // Checked only when the current user's entry is accepted; the loop stops at that entry,
        // and every earlier entry sets it false again.
        for (int i = 0; i < joinedUsers.size(); i++) {
            RalberexUser group = joinedUsers.get(i);
            if (group.getId().equalsIgnoreCase(userId)
                    && group.getStatus().equalsIgnoreCase("accepted")) {
                mToggle.setChecked(true);

                break;
            } else
                mToggle.setChecked(false);
        }

        // Tapping the details opens the edit screen for a solo alarm created by the current user,
        // or the details fragment on the current tab for a non-surprise social or group alarm;
        // other alarms do nothing.
        layoutDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyBoard(homeActivity);

                // userId is compared first here, so a null userId throws NullPointerException for
                // solo alarms.
                if (ralberexAlarm != null
                        && ralberexAlarm.getCategory().equalsIgnoreCase("solo")
                        && userId.equalsIgnoreCase(ralberexAlarm.getCreatedBy())) {
                    Intent intent = new Intent(homeActivity,
                            CreateAlarmTypeActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("alarm", ralberexAlarm);
                    mBundle.putBoolean("update", true);
                    intent.putExtras(mBundle);
                    homeActivity.startActivityForResult(intent, 0);
                    homeActivity.overridePendingTransition(
                            R.anim.anim_push_top_in, R.anim.anim_push_top_out);
                } else if (ralberexAlarm != null
                        && (ralberexAlarm.getCategory().equalsIgnoreCase(
                        "social") || ralberexAlarm.getCategory()
                        .equalsIgnoreCase("group"))
                        && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
                    SocialAlarmDetailsFragment mFragment = new SocialAlarmDetailsFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("alarm", ralberexAlarm);
                    mFragment.setArguments(args);
                    mFragment.setTargetFragment(mFragment, 0);
                    homeActivity.pushFragments(homeActivity.getCurrentTab(),
                            mFragment, true, true);
                }
            }
        });

        // Every change of the toggle, including ones made in code after this point, runs this
        // listener.
        mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // While the progress view shows, or when it is null, the change is undone with
                // setChecked(!arg1); that call fires the listener again and hits the same guard.
                if (targetFragment.mRalberexProgress != null
                        && !targetFragment.mRalberexProgress.isShown()) {
                    SoundEffects.getInstance().playSound(1);
                    homeActivity.ralberexPresenceQuickACtion(replaceCallBack);
                    // In the presence flow the request is made by replaceCallBack, so nothing is
                    // sent here; otherwise the toggle is disabled until the request finishes.
                    if (!isFromPresence) {
                        mToggle.setEnabled(false);
                        if (arg1)
                            checkRalberexStatus(ralberexAlarm, "active");
                        else
                            changeStatusOfAlarm(mView, ralberexAlarm, "inactive");

                    }
                } else {
                    arg0.setChecked(!arg1);
                }
            }
        });

        return itemView;
    }

    /**
     * The progress for delete requests is shown over this view, so it must be set before a delete
     * page or presence replace is used.
     */
    public void setRootView(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    // Escapes single quotes for values placed inside SQL string literals
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; a null value stays null, and concatenating it into a
        // query gives the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Before joining, looks for accepted local alarms at the same next alarm date; the status
     * argument is not read here, and only a null result goes straight on to the join request.
     */
    private void checkRalberexStatus(final RalberexAlarm alarm, String status) {

        // The date is quoted after escaping, so a date with a quote cannot end the SQL string
        // literal early.
        String retrieveAlarm = "select * from Alarm where nextAlarmDate =" + "'"
                + escapeSql(alarm.getNextAlarmDate()) + "'" + " and status = 'accepted'";
        homeActivity.dbAdapter.getData(
                retrieveAlarm, new DatabaseAdapter.OperationComplete() {

                    @Override
                    public void taskComplete(
                            ArrayList<HashMap<String, String>> alarmData,
                            byte resp) {

                        // Each row rebuilds presenceCheckuu and asks for its users, so with
                        // several clashing rows the last one built is the one replaceCallBack
                        // deletes. An empty non-null result runs no rows, and neither the dialog
                        // nor the join is started.
                        if (alarmData != null) {
                            for (int i = 0; i < alarmData.size(); i++) {
                                HashMap<String, String> alarmSettings = alarmData
                                        .get(i);
                                // A missing or non-numeric id column throws NumberFormatException
                                // from parseInt.
                                int id = Integer.parseInt(alarmSettings
                                        .get("id"));
                                String alarmId = alarmSettings.get("alarmId");
                                String name = alarmSettings.get("alarmname");
                                String description = alarmSettings
                                        .get("description");
                                String doodleId = alarmSettings.get("doodleid");
                                String ringToneId = alarmSettings
                                        .get("ringtoneid");
                                String category = alarmSettings.get("category");
                                String alarmDate = alarmSettings
                                        .get("alarmDate");
                                String nextAlarmDate = alarmSettings
                                        .get("nextAlarmDate");
                                String frequency = alarmSettings
                                        .get("frequeny");
                                String snoozeFrequency = alarmSettings
                                        .get("snoozeinterval");
                                String noOfPeople = alarmSettings
                                        .get("noOfPeople");
                                String noOfPeopleJoined = alarmSettings
                                        .get("noOfPeopleJoined");
                                String privacy = alarmSettings.get("privacy");
                                String url = alarmSettings.get("url");
                                String thumbnial = alarmSettings
                                        .get("thumbnialPath");
                                String status = alarmSettings.get("status");
                                String createdBy = alarmSettings
                                        .get("createdBy");
                                String isRandom = alarmSettings
                                        .get("isSurprise");
                                String contentType = alarmSettings
                                        .get("contenttype");
                                String contentText = alarmSettings
                                        .get("contenttext");
                                String alarm_content_id = alarmSettings
                                        .get("alarm_content_id");
                                String surpriseName = alarmSettings
                                        .get("surprisename");
                                String surpriseDesc = alarmSettings
                                        .get("surprisedesc");
                                String videoPath = alarmSettings
                                        .get("videoPath");
                                String timezone = alarmSettings.get("timezone");
                                String actualDate = alarmSettings.get("actualdate");
                                // The alarm and content id, dates and selected days are copied
                                // from the row so showDeleteView has a full alarm to send.
                                presenceCheckuu = new RalberexAlarm(alarmId,
                                        ringToneId, doodleId, category, name,
                                        description, alarmDate,
                                        nextAlarmDate, frequency,
                                        snoozeFrequency, noOfPeople,
                                        noOfPeopleJoined, privacy, url,
                                        thumbnial, status, createdBy, id,
                                        contentType, contentText, isRandom,
                                        surpriseName, surpriseDesc,
                                        videoPath,timezone,actualDate);
                                presenceCheckuu
                                        .setAlarmContentId(alarm_content_id);
                                presenceCheckuu.setAlarmDate(alarmDate);
                                presenceCheckuu
                                        .setNextAlarmDate(nextAlarmDate);
                                String selectedDays = alarmSettings
                                        .get("selectedDays");
                                presenceCheckuu.setSelectedDays(selectedDays);
                                // Users for the clashing alarm come from the AlarmUser table by
                                // its alarm id, escaped like the date above.
                                String groupUsersQuery = "select * from AlarmUser where alarmId ='"
                                        + escapeSql(alarmId) + "'";
                                homeActivity.dbAdapter
                                        .getData(
                                                groupUsersQuery,
                                                new DatabaseAdapter.OperationComplete() {

                                                    @Override
                                                    public void taskComplete(
                                                            ArrayList<HashMap<String, String>> data,
                                                            byte resp) {
                                                        if (data != null) {
                                                            ArrayList<RalberexUser> usersList = new ArrayList<RalberexUser>();
                                                            RalberexUser ralberexUser;
                                                            for (int i = 0; i < data
                                                                    .size(); i++) {
                                                                ralberexUser = new RalberexUser();
                                                                ralberexUser
                                                                        .setUserName(data
                                                                                .get(i)
                                                                                .get("userName"));
                                                                ralberexUser
                                                                        .setId(data
                                                                                .get(i)
                                                                                .get("userId"));
                                                                ralberexUser
                                                                        .setIsCreator(data
                                                                                .get(i)
                                                                                .get("isCreator"));
                                                                ralberexUser
                                                                        .setImageThumbPath(data
                                                                                .get(i)
                                                                                .get("imagePath"));
                                                                ralberexUser
                                                                        .setIsShyBird(data
                                                                                .get(i)
                                                                                .get("isShyBird"));
                                                                ralberexUser
                                                                        .setGender(data
                                                                                .get(i)
                                                                                .get("gender"));
                                                                ralberexUser
                                                                        .setStatus(data
                                                                                .get(i)
                                                                                .get("status"));
                                                                ralberexUser
                                                                        .setNotificationStatus(data
                                                                                .get(i)
                                                                                .get("notifications"));
                                                                ralberexUser
                                                                        .setSpecialProfile(data
                                                                                .get(i)
                                                                                .get("specialprofile"));
                                                                usersList
                                                                        .add(ralberexUser);
                                                            }
                                                            presenceCheckuu
                                                                    .setGroupUsersList(usersList);
                                                        }
                                                        // The dialog is shown even when the user query
                                                        // returns null, with the clashing alarm's name as
                                                        // its text and no user list set.
                                                        homeActivity
                                                                .setKeepRalberexText(name);
                                                        homeActivity.ralberexPresenceQuickAction
                                                                .show();
                                                    }
                                                });

                            }

                        } else {
                            // No clash found: the join request is sent directly for this page's
                            // alarm.
                            changeStatusOfAlarm(mView, ralberexAlarm, "active");
                        }
                    }
                });

    }

    /**
     * Reloads the alarm and its users from the local database after a service call, replaces this
     * adapter's alarm with the rebuilt copy and passes the result to the search fragment.
     */
    public void refreshAlarmDetails(final RalberexAlarm ralberexAlarm) {

        // Matches by alarm id; with several rows, the last rebuilt row becomes the page's alarm.
        String retrieveAlarm = "select * from Alarm where alarmId =" + "'"
                + escapeSql(ralberexAlarm.getAlarmId()) + "'";
        homeActivity.dbAdapter.getData(
                retrieveAlarm, new DatabaseAdapter.OperationComplete() {

                    @Override
                    public void taskComplete(
                            ArrayList<HashMap<String, String>> alarmData,
                            byte resp) {

                        // A null result skips the rebuild, but the list is still redrawn below.
                        if (alarmData != null) {
                            for (int i = 0; i < alarmData.size(); i++) {
                                HashMap<String, String> alarmSettings = alarmData
                                        .get(i);
                                int id = Integer.parseInt(alarmSettings
                                        .get("id"));
                                String alarmId = alarmSettings.get("alarmId");
                                String name = alarmSettings.get("alarmname");
                                String description = alarmSettings
                                        .get("description");
                                String doodleId = alarmSettings.get("doodleid");
                                String ringToneId = alarmSettings
                                        .get("ringtoneid");
                                String category = alarmSettings.get("category");
                                String alarmDate = alarmSettings
                                        .get("alarmDate");
                                String nextAlarmDate = alarmSettings
                                        .get("nextAlarmDate");
                                String frequency = alarmSettings
                                        .get("frequeny");
                                String snoozeFrequency = alarmSettings
                                        .get("snoozeinterval");
                                String noOfPeople = alarmSettings
                                        .get("noOfPeople");
                                String noOfPeopleJoined = alarmSettings
                                        .get("noOfPeopleJoined");
                                String privacy = alarmSettings.get("privacy");
                                String url = alarmSettings.get("url");
                                String thumbnial = alarmSettings
                                        .get("thumbnialPath");
                                String status = alarmSettings.get("status");
                                String createdBy = alarmSettings
                                        .get("createdBy");
                                String isRandom = alarmSettings
                                        .get("isSurprise");
                                String contentType = alarmSettings
                                        .get("contenttype");
                                String contentText = alarmSettings
                                        .get("contenttext");
                                String alarm_content_id = alarmSettings
                                        .get("alarm_content_id");
                                String surpriseName = alarmSettings
                                        .get("surprisename");
                                String surpriseDesc = alarmSettings
                                        .get("surprisedesc");
                                String videoPath = alarmSettings
                                        .get("videoPath");
                                String timezone = alarmSettings.get("timezone");
                                String actualDate = alarmSettings.get("actualdate");
                                // The field is replaced rather than edited, so views already built
                                // keep the data they were built with until they are built again.
                                SearchAlarmPagerAdapter.this.ralberexAlarm = new RalberexAlarm(
                                        alarmId, ringToneId, doodleId,
                                        category, name, description,
                                        alarmDate, nextAlarmDate,
                                        frequency, snoozeFrequency,
                                        noOfPeople, noOfPeopleJoined,
                                        privacy, url, thumbnial, status,
                                        createdBy, id, contentType,
                                        contentText, isRandom, surpriseName,
                                        surpriseDesc, videoPath,timezone,actualDate);
                                SearchAlarmPagerAdapter.this.ralberexAlarm
                                        .setAlarmContentId(alarm_content_id);
                                SearchAlarmPagerAdapter.this.ralberexAlarm
                                        .setAlarmDate(alarmDate);
                                SearchAlarmPagerAdapter.this.ralberexAlarm
                                        .setNextAlarmDate(nextAlarmDate);
                                String selectedDays = alarmSettings
                                        .get("selectedDays");
                                SearchAlarmPagerAdapter.this.ralberexAlarm
                                        .setSelectedDays(selectedDays);
                                // Users are loaded from AlarmUser by the reloaded alarm id, with
                                // the same column mapping as in checkRalberexStatus.
                                String groupUsersQuery = "select * from AlarmUser where alarmId ='"
                                        + escapeSql(alarmId) + "'";
                                homeActivity.dbAdapter
                                        .getData(
                                                groupUsersQuery,
                                                new DatabaseAdapter.OperationComplete() {

                                                    @Override
                                                    public void taskComplete(
                                                            ArrayList<HashMap<String, String>> data,
                                                            byte resp) {
                                                        if (data != null) {
                                                            ArrayList<RalberexUser> usersList = new ArrayList<RalberexUser>();
                                                            RalberexUser ralberexUser;
                                                            for (int i = 0; i < data
                                                                    .size(); i++) {
                                                                ralberexUser = new RalberexUser();
                                                                ralberexUser
                                                                        .setUserName(data
                                                                                .get(i)
                                                                                .get("userName"));
                                                                ralberexUser
                                                                        .setId(data
                                                                                .get(i)
                                                                                .get("userId"));
                                                                ralberexUser
                                                                        .setIsCreator(data
                                                                                .get(i)
                                                                                .get("isCreator"));
                                                                ralberexUser
                                                                        .setImageThumbPath(data
                                                                                .get(i)
                                                                                .get("imagePath"));
                                                                ralberexUser
                                                                        .setIsShyBird(data
                                                                                .get(i)
                                                                                .get("isShyBird"));
                                                                ralberexUser
                                                                        .setGender(data
                                                                                .get(i)
                                                                                .get("gender"));
                                                                ralberexUser
                                                                        .setStatus(data
                                                                                .get(i)
                                                                                .get("status"));
                                                                ralberexUser
                                                                        .setSpecialProfile(data
                                                                                .get(i)
                                                                                .get("specialprofile"));
                                                                ralberexUser
                                                                        .setNotificationStatus(data
                                                                                .get(i)
                                                                                .get("notifications"));
                                                                usersList
                                                                        .add(ralberexUser);
                                                            }
                                                            ralberexAlarm.setGroupUsersList(usersList);
                                                        }
                                                        // searchFragment must be set through setViewTarget;
                                                        // it is given the alarm even when the user query
                                                        // returned null.
                                                        searchFragment.updateSearchView(ralberexAlarm);

                                                    }
                                                });

                            }

                        }
                        // Runs whether or not any alarm row was found, so the search list is
                        // redrawn after every refresh.
                        searchAlarmAdapter.notifyDataSetChanged();
                    }
                });

    }
}

/*
 * Shows the user's own profile screen: a header with name, level ring, chip count, location and
 * buddy count, and four tabbed lists for next alarms, alarm history, achievements and rankings.
 * onCreateView builds everything once and caches the root view. The header is first filled from
 * shared preferences, then redrawn from the user service on every resume through getProfileData
 * and updateHeaderDetails. Each tab click hides all lists and shows one, refetching history and
 * achievements each time. Ranking groups open one at a time, and each fetches three rows when it
 * opens. The class also hosts the invite popup with its contacts permission flow, the camera or
 * gallery picker whose cropped result is uploaded as the profile picture, and navigation to
 * buddies, settings, rankings and other profiles.
 */
package com.ralberex.app.profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.ContactsListFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.others.OthersProfileFragment;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.ProfileCircularImageView;
import com.ralberex.custom.expandablestickylistview.StickyExpandableListView;
import com.ralberex.custom.expandablestickylistview.WrapperExpandableListAdapter;
import com.ralberex.custom.stickylistview.PagerLoadMoreListView;
import com.ralberex.custom.stickylistview.PullToRefreshListView;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.StickySearchLoadListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.Constants;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Implements OnGroupClickListener so the ranking list's group clicks reach onGroupClick, which
 * replaces the list's own expand and collapse toggle.
 */
public class ProfileScreenFragment extends BaseHomeFragment implements
        android.widget.ExpandableListView.OnGroupClickListener {
    /**
     * Cached across onCreateView calls so views, adapters and loaded data survive when the
     * fragment's view is recreated; null only before the first inflation.
     */
    private RelativeLayout rootView = null;
    private StickySearchLoadListView mListViewNextCukuus = null;
    private NextCuckuusAdapter mNextCuckuusAdapter = null;
    /**
     * Backing list for the next-alarms tab: replaced on a "new" load, appended on an "old" load,
     * and shrunk by callback when an alarm's status changes.
     */
    private ArrayList<RalberexAlarm> mArrayListNextCuckuus = new ArrayList<RalberexAlarm>();
    /**
     * Read from the "type" argument by getBundeleData; getCuckuus sends an empty user id when it
     * equals "profile" in any case, and the stored userId otherwise.
     */
    private String mProfileType = "";
    private AchievementsAdapter mAchievmentsAdapter = null;
    private PagerLoadMoreListView mListViewAchievments = null;
    private ArrayList<Achievment> mArrayListAchievements = new ArrayList<Achievment>();

    private ProfileRankingAdapter mProfileRankingAdapter = null;
    private RalberexUser mRalberexUser = null;
    /**
     * Ranking groups, one per ranking option, rebuilt by loadRankingList; each group's rows are
     * cleared on expand and replaced by the fetch for that position.
     */
    private ArrayList<ListItem> listItem = new ArrayList<ListItem>();
    /**
     * Position of the ranking group that onGroupClick left expanded, or -1 when none is, so at
     * most one group is open at a time.
     */
    private int previousGroup = -1;
    /**
     * Stored user id, loaded in initObjects; used by getProfileData, getHistoryAlarms,
     * shareProfileOnFacebook and navigateToBuddies.
     */
    private String userId = "";
    private String specialProfile = "";
    /**
     * Last picture action chosen: -1 until camera or gallery is tapped, then UPDATE_PIC;
     * handleCrop uploads only while it equals 0.
     */
    private int selectredOption = -1;
    /**
     * Picker modes compared against selectredOption; UPDATE_PIC is 0, the value handleCrop checks
     * before uploading.
     */
    public static int UPDATE_PIC = 0, DAILY_PIC = 1;
    private static UserProfileFragment parent = null;
    private StickyPullAndLoadListView mListviewHistory = null;
    private HistoryAdapter mHomeAdapter = null;
    private LinearLayout mLevelLayout = null;
    private LinearLayout mLinearLayoutAchievements = null,
            mLinearLayoutNextCuckuus = null, mLinearLayoutHistory = null,
            mLinearLayoutRanking = null, mRootLinearLayout = null;

    /**
     * History tab's list. Every successful fetch rebuilds it through checkAlarms, so the field may
     * point to a new list after any load.
     */
    private ArrayList<RalberexAlarm> historyAlarms = null;
    /**
     * Invite popup, built once by shareQuickAction; each option dismisses it before acting.
     */
    private Dialog shareQuickAction = null;
    /**
     * Latest own profile, set in getProfileData's callback; handleCrop attaches the new bitmap to
     * it for upload.
     */
    protected RalberexUser ralberexUser = null;

    /**
     * Header views, looked up in addHeadrViewtoList or addHeader and rewritten by
     * updateHeaderDetails; they stay null until one of those runs.
     */
    private ProfileCircularImageView mProfileImage = null;
    private StickyExpandableListView mListviewRanking = null;

    private TextView mName = null, level = null, tictacs = null,
            location = null;

    /**
     * isSpecialProfile is read from the "special" preference in initViews, just before
     * addHeadrViewtoList needs it. For special profiles, specialCategory takes the city's place in
     * the location line.
     */
    private String specialCategory = null, isSpecialProfile = null;

    private TextView mTvForBuddyCount=null,mTvBuddiesMsg=null;
    private TextView mTvDescription=null;
    /**
     * Handles taps on the invite popup's options, which shareQuickAction wires by view id.
     */
    protected OnClickListener onClickShareListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                // Mail option: shares through shareDataToOthersWithTwitter and records a "mail"
                // invite event for the Profile screen.
                case R.id.mail:
                    shareQuickAction.dismiss();
                    shareDataToOthersWithTwitter();
                    BKRalberexUserInfo.createInviteByEvent("mail",
                            "Profile", "Invite_to_app");
                    break;

                case R.id.facebook:

                    shareQuickAction.dismiss();
                    shareProfileOnFacebook();
                    break;
                case R.id.facebook_invite:
                    shareQuickAction.dismiss();
                    // Starts the app-invite flow on the activity's facebook helper with a null
                    // argument.
                    mActivity.facebook.applinkCheckforAppInvite(null);
                    break;
                case R.id.alert_cancel:

                    shareQuickAction.dismiss();

                    break;
                case R.id.contacts:
                    shareQuickAction.dismiss();
                    // Both contacts permissions are requested together under
                    // Constants.CONTACT_PERMISSION. onRequestPermissionsResult matches results
                    // against this same order, GET_ACCOUNTS first.
                    if (!UtilsMethods.hasPermission(getActivity(),
                            Constants.CONTACT_PERMISSION)) {
                        getActivity()
                                .requestPermissions(
                                        new String[]{
                                                Manifest.permission.GET_ACCOUNTS,
                                                Manifest.permission.READ_CONTACTS},
                                        Constants.CONTACT_PERMISSION);
                    } else {

                        // With permission already held, opens the contacts list for social
                        // details; request code 111 tags results coming back from it to this
                        // fragment.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "social_details");
                        bundle.putString("screenName", "Profile");


                        ContactsListFragment mTargetFragment =
                                new ContactsListFragment();
                        mTargetFragment.setArguments(bundle);
                        mTargetFragment.setTargetFragment(
                                ProfileScreenFragment.this, 111);

                        mActivity.pushFragments(
                                mActivity.getCurrentTab(), mTargetFragment,
                                true, true);
                    }

                // The contacts case has no break of its own and reaches this default, which only
                // breaks out.
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Everything is inflated and wired on the first call only. The order matters: resources
        // must be set before initViews, because its header setup reads dimensions through it.
        // getBundeleData must run before getCuckuus, which picks the user id from mProfileType.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_profile_screen, container, false);
            resources = mActivity.getResources();
            initViews();

            // Fills listItem after initViews has already handed that list to the ranking adapter.
            loadRankingList();
            initObjects();
            initListeners();
            addQuickActionToRegister();

            shareQuickAction();
            getBundeleData();


            // Initial next-alarms load. "new" replaces the list; no search text, page or size is
            // sent, and the progress overlay is shown.
            getCuckuus("new", "", "", "", true);
        } else {
            // On later calls the cached view may still be attached to its old container. It is
            // detached first, because a view can have only one parent and adding it again would
            // throw.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header from the server on every resume; mProfileImage is already set by
        // then, because onCreateView runs first.
        getProfileData();
    }

    private void initObjects() {
        userId = SharedPreferencesUtils.readString(mActivity,
                "userId", "");
        // The "special" preference defaults to "no"; specialProfile holds it here, and
        // isSpecialProfile holds the same value for the header.
        specialProfile = SharedPreferencesUtils.readString(mActivity,
                "special", "no");
        historyAlarms = new ArrayList<RalberexAlarm>();
    }

    private void initListeners() {

        mLinearLayoutAchievements.setOnClickListener(mTabClickListener);
        mLinearLayoutNextCuckuus.setOnClickListener(mTabClickListener);
        mLinearLayoutHistory.setOnClickListener(mTabClickListener);
        mLinearLayoutRanking.setOnClickListener(mTabClickListener);
        // Ends the next-alarms list's load-more state at setup, as initViews does for the
        // achievements list.
        mListViewNextCukuus.onLoadMoreComplete();

    }

    private void getBundeleData() {
        Bundle bundle = getArguments();
        // Arguments are optional. The profile user and type are taken only when both keys are
        // present; otherwise mRalberexUser stays null and mProfileType stays empty.
        if (bundle != null) {
            if (bundle.containsKey("ralberexUser")
                    && bundle.containsKey("type")) {
                mRalberexUser = (RalberexUser) bundle.getSerializable("ralberexUser");
                mProfileType = bundle.getString("type");

            }
        }
    }

    private void initViews() {
        TextView textViewProfile =
                (TextView) rootView.findViewById(R.id.screen_title);
        textViewProfile.setText(getString(R.string.my_profile));

        LinearLayout profileSettings = (LinearLayout) rootView
                .findViewById(R.id.profile_settings);
        profileSettings.setVisibility(View.VISIBLE);
        profileSettings.setOnClickListener(mOnClickListener);
        mLinearLayoutAchievements =
                (LinearLayout) rootView.findViewById(R.id.tab_achievments);
        mLinearLayoutNextCuckuus =
                (LinearLayout) rootView.findViewById(R.id.tab_next_cuckuus);

        mLinearLayoutHistory =
                (LinearLayout) rootView.findViewById(R.id.tab_history);

        mLinearLayoutRanking =
                (LinearLayout) rootView.findViewById(R.id.tab_ranking);
        // The next-alarms tab starts selected, which matches the list that getCuckuus fills on
        // creation.
        mLinearLayoutNextCuckuus.setSelected(true);

        ImageView imageViewTutorial =
                (ImageView) rootView.findViewById(R.id.imageview_tutorial);
        imageViewTutorial.setVisibility(View.VISIBLE);
        imageViewTutorial.setOnClickListener(mTutorialListener);

        mListViewNextCukuus =
                (StickySearchLoadListView) rootView
                        .findViewById(R.id.listview_next_cuckuus);
        // Passes callback so the adapter can report status changes that drop an alarm from this
        // list.
        mNextCuckuusAdapter =
                new NextCuckuusAdapter(mActivity, this, mProfileType,
                        callback, rootView, false);
        mListViewNextCukuus.setAdapter(mNextCuckuusAdapter);

        mListViewAchievments =
                (PagerLoadMoreListView) rootView
                        .findViewById(R.id.listview_achievments);

        mAchievmentsAdapter = new AchievementsAdapter(mActivity);
        mListViewAchievments.setAdapter(mAchievmentsAdapter);

        mListViewAchievments.onLoadMoreComplete();

        mListviewHistory =
                (StickyPullAndLoadListView) rootView
                        .findViewById(R.id.stickylistview_history);
        // The history list locks scrolling while refreshing and draws rows under its sticky
        // header. Pull-to-refresh and load-more go to onRefreshListener and onLoadMoreListener.
        mListviewHistory.setLockScrollWhileRefreshing(true);
        mListviewHistory.setDrawingListUnderStickyHeader(true);
        mListviewHistory.setAreHeadersSticky(true);
        mListviewHistory.setOnRefreshListener(onRefreshListener);
        mListviewHistory.setOnLoadMoreListener(onLoadMoreListener);

        mHomeAdapter = new HistoryAdapter(mActivity, this);
        mHomeAdapter.setRootView(rootView);
        mListviewHistory.setAdapter(mHomeAdapter);

        mListviewRanking =
                (StickyExpandableListView) rootView
                        .findViewById(R.id.listview_ranking);

        // Group arrows are hidden and group clicks go to onGroupClick; an expansion then triggers
        // onGroupExpandListener, which fetches that group's rows.
        mListviewRanking.setGroupIndicator(null);
        mListviewRanking.setOnGroupClickListener(this);
        mListviewRanking.setHeaderDividersEnabled(false);
        mListviewRanking.setOnGroupExpandListener(onGroupExpandListener);
        mListviewRanking.setOnChildClickListener(onChildClickListener);
        if (listItem != null) {
            mProfileRankingAdapter.setListItems(listItem);
        }
        WrapperExpandableListAdapter wrapperAdapter =
                new WrapperExpandableListAdapter(mProfileRankingAdapter);
        mListviewRanking.setAdapter(wrapperAdapter);
        // Must be read before addHeadrViewtoList, which passes it to the profile image and uses it
        // for the location line.
        isSpecialProfile =
                SharedPreferencesUtils.readString(mActivity,
                        "special", "no");

        addHeadrViewtoList();

    }

    /**
     * Given to NextCuckuusAdapter. Removes the alarm from the backing list by equals and
     * republishes the list, so the alarm leaves the next-alarms tab at once.
     */
    public ProfileFragment.IAlarmStatusCallback callback = new ProfileFragment.IAlarmStatusCallback() {

        @Override
        public void onstatusChange(RalberexAlarm ralberexAlarm) {
            mArrayListNextCuckuus.remove(ralberexAlarm);
            mNextCuckuusAdapter.setData(mArrayListNextCuckuus);
            mNextCuckuusAdapter.notifyDataSetChanged();
        }
    };

    private OnClickListener mTutorialListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            mActivity.showTutorialDialog("profile");

        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getProfileData() {
        // Unlike addHeadrViewtoList, gender defaults to empty here, so a value other than male or
        // female leaves the placeholder image unchanged.
        String gender = SharedPreferencesUtils.readString(mActivity,
                "gender", "");

        if (gender.equalsIgnoreCase("male")) {
            mProfileImage.setGender(R.drawable.male_profile);
        } else if (gender.equalsIgnoreCase("female")) {
            mProfileImage.setGender(R.drawable.female_profile);
        }

        // The same id is passed for both user arguments, so the own profile is fetched. The
        // callback ignores errorCode and object: it hides the overlay, reads the profile that the
        // user service now holds, and redraws the header from it.
        mActivity.app.getUserServices().getProfileData(userId, userId,
                new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {

                        dismissRalberexProgress(rootView);


                        ralberexUser =
                                mActivity.app.getUserServices()
                                        .getLoggedUserPofileData();


                        updateHeaderDetails(ralberexUser);

                    }

                });

    }

    /**
     * Redraws the header from a fetched profile; the parameter shadows the mRalberexUser field. A
     * null profile draws nothing, but the click handler on the profile image is still set.
     */
    protected void updateHeaderDetails(RalberexUser mRalberexUser) {

        if (mRalberexUser != null) {

            double nextLevelTickTocks = mRalberexUser.getNextLevelTictacs();
            double userTickTocks = mRalberexUser.getTictacs();
            double previousLevelTickTocks =
                    mRalberexUser.getCurrentLevelTictacs();
            int levelNumber = mRalberexUser.getLevelNumber();
            // Level ring angle, in degrees. On level 1 with chips at or below the current-level
            // threshold, progress is measured from zero: 50 chips of 200 needed gives 50/200*360 =
            // 90. Otherwise it is measured from the current threshold to the next: 150 chips
            // between 100 and 200 gives (50/100)*360 = 180.
            double angle = 0.0;
            if (userTickTocks <= previousLevelTickTocks && levelNumber == 1) {
                angle = (userTickTocks / nextLevelTickTocks) * 360;

            } else {
                angle =
                        ((userTickTocks - previousLevelTickTocks) / (nextLevelTickTocks - previousLevelTickTocks))
                                * 360;
            }


            // Shows the image fully opaque and loads the profile picture through the app's image
            // loader.
            mProfileImage.setAlpha(1.0f);
            mProfileImage.setVisibility(View.VISIBLE);
            mProfileImage.setImageUrl(mRalberexUser.getImagePath(),
                    mActivity.app.getImageLoader());

            // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sides, so the view sizes
            // itself to its content.
            mProfileImage.measure(0, 0);


            // Reads the special and game-mode flags from the ralberexUser field, which
            // getProfileData sets to the same object it passes in. A special profile with game
            // mode off gets a full 360-degree ring through setSweepAngleOff instead of the
            // progress angle.
            if (ralberexUser.getSpecialProfile()
                    .equalsIgnoreCase("yes") && ralberexUser.getGameMode()
                    .equalsIgnoreCase("off")) {
                mProfileImage.setSweepAngleOff(360.0f);

            } else {

                mProfileImage.setSweepAngle((float) angle);
            }
            // The level name is split on whitespace, and its second word is shown after the level
            // label: "Level 7" shows the label plus " 7". A one-word name leaves the previous text
            // in place.
            String[] levelString = mRalberexUser.getLevelName().split("\\s");

            if (levelString.length > 1) {
                level.setText(mActivity.getString(R.string.level_text) + " " +
                        levelString[1]);
            }
            // The chip count is written through the R.string.chip format.
            tictacs.setText(mActivity.getString(R.string.chip,
                    String.valueOf(mRalberexUser.getTictacs())));


            // Sends chip count, level number, level name and buddy count to the QuadaVan user-info
            // bundle under "others". Skipped when no QuadaVan instance exists; the callback only
            // logs a successful upload.
            HashMap<String, Object> others_data =
                    new HashMap<String, Object>();
            others_data.put("TicTacsCnt", mRalberexUser.getTictacs());
            others_data.put("LevelNumber", mRalberexUser.getLevelNumber());
            others_data.put("LevelName", mRalberexUser.getLevelName());
            others_data.put("BuddiesCnt", mRalberexUser.getBuddiesCount());
            Bundle userInfoUpdate = new Bundle();
            userInfoUpdate.putSerializable("others", others_data);
            if (QuadaVan.getBKInstance() != null) {
                QuadaVan.getBKInstance().setUserInfoBundle(userInfoUpdate,

                        new BKUserInfoCallback() {
                            @Override
                            public void onUserInfoUploaded(boolean isUploaded) {
                                if (isUploaded) {
                                    BKUtilLogger.showErrorLog("bk_test",
                                            "userInfo======= uploaded");

                                }
                            }
                        });
            }

            // Location line. With both city and country set, a special profile with a category
            // shows "CATEGORY, COUNTRY" and every other profile shows "CITY, COUNTRY", all
            // upper-cased. length() is called on both values, so each must be non-null.
            String mCity = mRalberexUser.getCity();
            String mCountry = mRalberexUser.getCountry();
            if (mCity.length() > 0 && mCountry.length() > 0) {
                if (isSpecialProfile.equalsIgnoreCase("yes")) {
                    if (mRalberexUser.getCategory().length() > 0) {
                        location.setText(mRalberexUser.getCategory()
                                .toUpperCase() + ", " + mCountry.toUpperCase());

                    } else {
                        location.setText(mCity.toUpperCase() + ", " +
                                mCountry.toUpperCase());

                    }

                } else {
                    location.setText(mCity.toUpperCase() + ", " +
                            mCountry.toUpperCase());
                }

            } else {
                if (isSpecialProfile.equalsIgnoreCase("yes")) {
                    if (mRalberexUser.getCategory().length() > 0) {
                        location.setText(mRalberexUser.getCategory()
                                .toUpperCase());

                    } else {
                        location.setText("");

                    }

                } else {
                    location.setText("");
                }
                location.setText("");
            }

        }
        // Tapping the picture opens EditProfileFragment in the current tab, with empty arguments
        // and this fragment as target under request code 0.
        mProfileImage.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                Bundle bundle = new Bundle();
                EditProfileFragment editProfileFragment =
                        new EditProfileFragment();
                editProfileFragment.setArguments(bundle);
                editProfileFragment.setTargetFragment(
                        ProfileScreenFragment.this, 0);
                mActivity.pushFragments(mActivity.getCurrentTab(),
                        editProfileFragment, true, true);

            }
        });

    }

    // Fills a separately inflated profile header view with the stored user details.
    private void addHeader() {
        // Inflated without a parent, so the header is not attached anywhere here. The view fields
        // assigned below then point into this view rather than into rootView.
        View convertView =
                mActivity.getLayoutInflater().inflate(
                        R.layout.include_view_profile_header_view, null);

        String countryText = SharedPreferencesUtils.readString(mActivity,
                "country", "");
        String cityText = SharedPreferencesUtils.readString(mActivity,
                "city", "");
        String mUserName = SharedPreferencesUtils.readString(mActivity,
                "name", "");
        String levelname = SharedPreferencesUtils.readString(mActivity,
                "level", "0");
        String tictocs = SharedPreferencesUtils.readString(mActivity,
                "tictocs", "0");

        SharedPreferencesUtils.readString(mActivity,
                "imagepath", "");

        specialCategory = SharedPreferencesUtils.readString(mActivity,
                "special_category", "");

        mRootLinearLayout =
                (LinearLayout) convertView.findViewById(R.id.profile_settings);
        mLevelLayout =
                (LinearLayout) convertView.findViewById(R.id.levellayout);
        mTvForBuddyCount=(TextView)convertView.findViewById(R.id.count);
        mName =
                (TextView) convertView.findViewById(R.id.user_text);
        level =
                (TextView) convertView.findViewById(R.id.level);
        tictacs =
                (TextView) convertView.findViewById(R.id.tictacs);
        location =
                (TextView) convertView.findViewById(R.id.location);
        mProfileImage =
                (ProfileCircularImageView) convertView.findViewById(R.id.profile_pic);

        mName.setText(SharedPreferencesUtils.readString(mActivity,
                "name", ""));

        // Buddy text: exactly "1" picks the singular string. Any other value, including the "0"
        // default, fills the plural format with the count.
        if(SharedPreferencesUtils.readString(mActivity,
                "buddy_count","0").contentEquals("1")) {
            mTvForBuddyCount.setText(getString(R.string.you_have_1_buddy_profile));
        }else{
            mTvForBuddyCount.setText(getString(R.string.you_have_x_buddies_profile, SharedPreferencesUtils
                    .readString(mActivity, "buddy_count", "0")));
        }


        tictacs.setText(mActivity.getString(R.string.chip, tictocs));

        mName.setText(mUserName.toLowerCase());
        // Resets the profile tutorial to step 1 whenever a header is built.
        mActivity.app.setCurrentProfileTutorialStep(1);

        String gameMode =
                (SharedPreferencesUtils.readString(mActivity,
                        "game_mode", "off"));
        mProfileImage.setGameMode(gameMode);
        mProfileImage.setSpecialProfil(isSpecialProfile);
        String gender = SharedPreferencesUtils.readString(mActivity,
                "gender", "male");
        if (gender.equalsIgnoreCase("male")) {
            mProfileImage.setGender(R.drawable.male_profile);
        } else if (gender.equalsIgnoreCase("female")) {
            mProfileImage.setGender(R.drawable.female_profile);
        }
        String[] levelString = levelname.split("\\s");

        level.setText(mActivity.getString(R.string.level_text) + " " +
                levelString[1]);

        // Level and chips are visible only when game mode is "on"; the stored default is "off".
        if (gameMode.equalsIgnoreCase("on")) {
            level.setVisibility(View.VISIBLE);
            tictacs.setVisibility(View.VISIBLE);
        } else {
            level.setVisibility(View.GONE);
            tictacs.setVisibility(View.GONE);
        }

        // Top padding depends on immersive mode, which selects the _software dimensions, and on
        // game mode. That gives four dimension pairs, and setPaddingToViews applies only the
        // second value of each.
        if (mActivity.hasImmersive(getActivity())) {


            if (gameMode.equalsIgnoreCase("on")) {


                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding_software),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding_software));


            } else {
                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding_software),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding_special));

            }


        } else {
            if (gameMode.equalsIgnoreCase("on")) {

                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding));

            } else {
                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding_special_normal));

            }


        }

        // Same location rules as updateHeaderDetails, fed from the "city", "country" and
        // "special_category" preferences.
        if (cityText.length() > 0 && countryText.length() > 0) {
            if (isSpecialProfile.equalsIgnoreCase("yes")) {
                if (specialCategory.length() > 0) {
                    location.setText(specialCategory.toUpperCase() + ", " +
                            countryText.toUpperCase());

                } else {
                    location.setText(cityText.toUpperCase() + ", " +
                            countryText.toUpperCase());

                }

            } else {
                location.setText(cityText.toUpperCase() + ", " +
                        countryText.toUpperCase());
            }

        } else {
            if (isSpecialProfile.equalsIgnoreCase("yes")) {
                if (specialCategory.length() > 0) {
                    location.setText(specialCategory.toUpperCase());

                } else {
                    location.setText("");

                }

            } else {
                location.setText("");
            }

        }

    }

    /**
     * Fills the header inside rootView from shared preferences, so stored values show before
     * getProfileData returns. Called from initViews; it assigns the header view fields that
     * updateHeaderDetails later writes to.
     */
    private void addHeadrViewtoList() {

        String countryText = SharedPreferencesUtils.readString(mActivity,
                "country", "");
        String cityText = SharedPreferencesUtils.readString(mActivity,
                "city", "");
        String mUserName = SharedPreferencesUtils.readString(mActivity,
                "name", "");

        String strDescription = SharedPreferencesUtils.readString(mActivity,
                "description", "");


        String levelname = SharedPreferencesUtils.readString(mActivity,
                "level", "0");
        String tictocs = SharedPreferencesUtils.readString(mActivity,
                "tictocs", "0");

        SharedPreferencesUtils.readString(mActivity,
                "imagepath", "");

        specialCategory = SharedPreferencesUtils.readString(mActivity,
                "special_category", "");

        // All lookups are in rootView, so these ids must exist in fragment_profile_screen or the
        // setters below will throw.
        mRootLinearLayout =
                (LinearLayout) rootView.findViewById(R.id.profile_settings);
        mLevelLayout =
                (LinearLayout) rootView.findViewById(R.id.levellayout);
        mTvForBuddyCount=(TextView)rootView.findViewById(R.id.count);
        mName =
                (TextView) rootView.findViewById(R.id.user_text);
        level =
                (TextView) rootView.findViewById(R.id.level);
        tictacs =
                (TextView) rootView.findViewById(R.id.tictacs);
        location =
                (TextView) rootView.findViewById(R.id.location);
        mProfileImage =
                (ProfileCircularImageView) rootView.findViewById(R.id.profile_pic);




        mName.setText(SharedPreferencesUtils.readString(mActivity,
                "name", ""));

        mTvBuddiesMsg=(TextView)rootView.findViewById(R.id.msg);
        mTvDescription = (TextView)rootView.findViewById(R.id.description);

        LinearLayout mLinearLayoutBuddies=(LinearLayout)rootView.findViewById(R.id.linear_buddies);

        mLinearLayoutBuddies.setOnClickListener(mOnClickListener);

        String count=SharedPreferencesUtils.readString(mActivity,
                "buddy_count", "0");

        // The count view shows the raw stored number. The message beside it picks the singular
        // string only when that text equals "1".
        mTvForBuddyCount.setText(count);
        if(SharedPreferencesUtils.readString(mActivity,
                "buddy_count","0").contentEquals("1")) {
            mTvBuddiesMsg.setText(getString(R.string.you_have_1_buddy_profile));
        }else{
            mTvBuddiesMsg.setText(getString(R.string.you_have_x_buddies_profile));
        }


        tictacs.setText(mActivity.getString(R.string.chip, tictocs));

        // The name is shown lower-cased, replacing the text set just above.
        mName.setText(mUserName.toLowerCase());
        mActivity.app.setCurrentProfileTutorialStep(1);

        String gameMode =
                (SharedPreferencesUtils.readString(mActivity,
                        "game_mode", "off"));
        mProfileImage.setGameMode(gameMode);
        mProfileImage.setSpecialProfil(isSpecialProfile);
        String gender = SharedPreferencesUtils.readString(mActivity,
                "gender", "male");
        if (gender.equalsIgnoreCase("male")) {
            mProfileImage.setGender(R.drawable.male_profile);
        } else if (gender.equalsIgnoreCase("female")) {
            mProfileImage.setGender(R.drawable.female_profile);
        }
        String[] levelString = levelname.split("\\s");

        level.setText(mActivity.getString(R.string.level_text) + " " +
                levelString[1]);

        // The description is hidden when empty or null and shown otherwise; its text is set in
        // both cases.
        if(TextUtils.isEmpty(strDescription)){
            mTvDescription.setVisibility(View.GONE);
        }else {
            mTvDescription.setVisibility(View.VISIBLE);

        }
        mTvDescription.setText(strDescription);
        if (gameMode.equalsIgnoreCase("on")) {
            level.setVisibility(View.VISIBLE);
            tictacs.setVisibility(View.VISIBLE);
        } else {
            level.setVisibility(View.GONE);
            tictacs.setVisibility(View.GONE);
        }

        // The padding pair is chosen as in addHeader: immersive mode selects the _software
        // dimensions, and game mode "on" selects the plain picture padding.
        if (mActivity.hasImmersive(getActivity())) {


            if (gameMode.equalsIgnoreCase("on")) {


                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding_software),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding_software));


            } else {
                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding_software),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding_special));

            }


        } else {
            if (gameMode.equalsIgnoreCase("on")) {

                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding));

            } else {
                setPaddingToViews((int) resources
                                .getDimension(R.dimen.view_padding),
                        (int) resources
                                .getDimension(R.dimen.other_profile_pic_padding_special_normal));

            }


        }

        // Location rules match updateHeaderDetails. City "porto" and country "portugal" on a
        // normal profile give "PORTO, PORTUGAL". With special "yes" and category "chef" they give
        // "CHEF, PORTUGAL". Without a city or country, only a special category is shown.
        if (cityText.length() > 0 && countryText.length() > 0) {
            if (isSpecialProfile.equalsIgnoreCase("yes")) {
                if (specialCategory.length() > 0) {
                    location.setText(specialCategory.toUpperCase() + ", " +
                            countryText.toUpperCase());

                } else {
                    location.setText(cityText.toUpperCase() + ", " +
                            countryText.toUpperCase());

                }

            } else {
                location.setText(cityText.toUpperCase() + ", " +
                        countryText.toUpperCase());
            }

        } else {
            if (isSpecialProfile.equalsIgnoreCase("yes")) {
                if (specialCategory.length() > 0) {
                    location.setText(specialCategory.toUpperCase());

                } else {
                    location.setText("");

                }

            } else {
                location.setText("");
            }

        }

    }



    /**
     * Sets only the top padding of the profile settings container, from profilePicPadding, and
     * zeroes the other sides.
     */
    private void setPaddingToViews(int profileDetailPadding,
                                   int profilePicPadding) {
        mRootLinearLayout.setPadding(0, profilePicPadding, 0, 0);
        final int width =
                mActivity.getResources().getDisplayMetrics().widthPixels;

    }

    /**
     * Builds one group per entry in setting_ranking_options. The same index reads the description
     * array and the image array chosen by theme: the black set for "aurora", the normal set
     * otherwise, with "midnight blue" as the default theme. Clearing first keeps repeated calls
     * from duplicating groups.
     */
    private void loadRankingList() {
        listItem.clear();
        String theme =
                SharedPreferencesUtils.readString(mActivity,
                        "theme", "midnight blue");
        String[] setting_ranking_options =
                getStringArray(R.array.setting_ranking_options);
        String[] setting_ranking_options_desc =
                getStringArray(R.array.setting_ranking_options_desc);
        for (int j = 0; j < setting_ranking_options.length; j++) {
            ListItem group = new ListItem();
            group.setName(setting_ranking_options[j]);
            if (theme.equalsIgnoreCase("aurora")) {
                group.setImage(SETTINGS_RANKING_IMAGE_DESCS_BLACK[j]);

            } else {
                group.setImage(SETTINGS_RANKING_IMAGE_DESCS[j]);
            }

            group.setalarmType(setting_ranking_options_desc[j]);
            // Groups start without a loading state; onGroupExpandListener turns it on when a group
            // opens.
            group.setProgressRequired(false);
            listItem.add(group);
        }
    }


    /**
     * Builds the invite popup once and routes all five options, including cancel, to
     * onClickShareListener.
     */
    public void shareQuickAction() {


        View view =
                mActivity.getLayoutInflater().inflate(R.layout.popup_invite,
                        null);

        shareQuickAction =
                mActivity.getQuickActionDialog(view);
        TextView facebookIcon = (TextView) shareQuickAction.findViewById(R.id.facebook);

        TextView facebookInvite = (TextView) shareQuickAction.findViewById(R.id.facebook_invite);


        TextView ralberex = (TextView) shareQuickAction.findViewById(R.id.mail);
        TextView cancel = (TextView) shareQuickAction.findViewById(R.id.alert_cancel);
        TextView contact = (TextView) shareQuickAction.findViewById(R.id.contacts);


        facebookIcon.setOnClickListener(onClickShareListener);
        facebookInvite.setOnClickListener(onClickShareListener);


        ralberex.setOnClickListener(onClickShareListener);
        contact.setOnClickListener(onClickShareListener);

        cancel.setOnClickListener(onClickShareListener);


    }

    /**
     * Builds the picture-source popup. Camera and gallery both set selectredOption to UPDATE_PIC
     * before handing off to the activity; the popup stays open until handleCrop or cancel
     * dismisses it.
     */
    public void addQuickActionToRegister() {

        View view =
                mActivity.getLayoutInflater().inflate(R.layout.popup_take_pic,
                        null);


        quickActionRegister =
                mActivity.getQuickActionDialog(view);

        TextView camera = (TextView) quickActionRegister.findViewById(R.id.open_camera);
        TextView gallery = (TextView) quickActionRegister.findViewById(R.id.open_gallery);

        TextView cancel = (TextView) quickActionRegister.findViewById(R.id.alert_cancel);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectredOption = UPDATE_PIC;
                mActivity.onClickCamera();

            }
        });
        gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectredOption = UPDATE_PIC;

                mActivity.onClickCustomGallery();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickActionRegister.dismiss();

            }
        });

        quickActionRegister
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    // Dismissing the popup needs no extra work, so this listener is empty.
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Routes results for the picture flow and for sharing. With RESULT_OK, codes 110 and 120 go to
     * handleCrop. Code 100 takes the picked file path from the "imagePath" extra and starts
     * cropping it. Code 5 calls opensettings on parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = "";
        LogUtils.infoMsg("profilefragment    result code   : " + resultCode +
                "   request code : " + requestCode);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 110:
                    try {

                        File file = new File(imagePath);


                        handleCrop(data);
                        if (file.exists()) {

                            file.delete();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 120:
                    try {

                        File file = new File(imagePath);


                        handleCrop(data);
                        if (file.exists()) {

                            file.delete();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case 100:
                    try {
                        // getExtras() must return non-null. Any exception here is caught and
                        // printed, and no crop is started.
                        if (data.getExtras().containsKey(
                                "imagePath")) {
                            imagePath =
                                    data.getStringExtra("imagePath");

                            // The activity keeps the file's Uri for its crop step, and doCrop then
                            // runs on the same path.
                            mActivity.mImageCaptureUri =
                                    Uri.fromFile(new File(imagePath));

                            if (mActivity.mImageCaptureUri != null) {

                                mActivity.doCrop(imagePath);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 5:
                    try {
                        parent.opensettings();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } else {
            // 0 is Activity.RESULT_CANCELED, meaning the user backed out.
            if (resultCode == 0) {
                // user cancelled Image capture
                LogUtils.infoMsg("Cancelled");
            }
        }
        // Runs for any result code. 64206 is handed to the activity's facebook helper and logged
        // as a facebook invite; 5 is logged as a googlePlus invite.
        if (requestCode == 64206) {
            mActivity.facebook.onActivityResult(requestCode,
                    resultCode, data);
            BKRalberexUserInfo.createInviteByEvent("facebook",
                    "Profile", "Invite_to_app");
        } else if (requestCode == 5) {

            BKRalberexUserInfo.createInviteByEvent("googlePlus",
                    "Profile", "Invite_to_app");
        }
        // The tab bar is shown again after every result.
        mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);

    }

    /**
     * Closes the picture popup, then loads the cropped image from temporary_holder.png in the
     * external cache. If that fails it falls back to a byte array in the "data" extra; the bitmap
     * stays null if neither yields one. Only when selectredOption is UPDATE_PIC (0) is the bitmap
     * attached to ralberexUser and uploaded.
     */
    public void handleCrop(Intent data) {
        quickActionRegister.dismiss();
        String picturePath =
                mActivity.getExternalCacheDir() + File.separator +
                        "temporary_holder.png";
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null) {
            if (data != null) {
                boolean hasdataExtra = data.hasExtra("data");
                if (hasdataExtra) {

                    byte[] byteArray = data.getByteArrayExtra("data");
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                            byteArray.length);
                }

            }
        }
        if (selectredOption == 0) {
            ralberexUser.setBitmap(bitmap);
            showRalberexProgress(rootView);
            mActivity.app.getUserServices().updateProfilePic(
                    ralberexUser.getId(), ralberexUser, new IServiceCallBack() {

                        // Whatever errorCode is, stores the user's image path under "profilePath"
                        // and hides the progress overlay.
                        @Override
                        public void jobDone(byte errorCode, Object object) {
                            LogUtils.infoMsg("Updated image path is " + ralberexUser.getImagePath());
                            SharedPreferencesUtils.writeString(mActivity,
                                    "profilePath",
                                    ralberexUser.getImagePath());
                            dismissRalberexProgress(rootView);

                        }
                    });
        }
    }

    /**
     * Handles the contacts permission request and stops at the first denied result. If the system
     * will no longer show a rationale for that permission, as after the user chooses not to be
     * asked again, it offers a dialog that leads to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == Constants.CONTACT_PERMISSION) {
            // Same order as the request in onClickShareListener, so perm[i] names the permission
            // behind grantResults[i].
            String[] perm = {Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.READ_CONTACTS};

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    if (!shouldShowRequestPermissionRationale(perm[i])) {
                        showRationalPermissionDialog();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows the redirect message. When the alert callback reports true, the app's settings page
     * opens.
     */
    public void showRationalPermissionDialog() {
        mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg),
                1, OK, new IAlertCallBack() {

                    @Override
                    public void callback(boolean isFinish) {
                        if (isFinish) {
                            openSettings();
                        }

                    }
                });

    }

    /**
     * A package: URI holding this app's package name targets its own details page; the result
     * returns under Constants.REQUEST_PERMISSION_SETTING.
     */
    public void openSettings() {

        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri =
                Uri.fromParts("package", mActivity.getPackageName(),
                        null);
        i.setData(uri);
        startActivityForResult(i, Constants.REQUEST_PERMISSION_SETTING);
    }


    /**
     * Renders a profile picture through the activity and uploads it as "picture" media for userId.
     * On error code 100, the returned URL string goes with the logged-in user to the Facebook
     * profile-share link; other codes show an error dialog. The activity's progress dialog is
     * dismissed on both paths.
     */
    private void shareProfileOnFacebook() {

        mActivity.createFacebookProfilePicture(new BaseActivity.FacebookBitmapCallBack() {

            @Override
            public void onBitmapCreated(final Bitmap bitmap) {
                mActivity.app.getAlarmServices().uploadMedia(userId, bitmap,
                        "picture", new IServiceCallBack() {
                            @Override
                            public void jobDone(final byte errorCode,
                                                final Object object) {
                                if (errorCode == 100) {
                                    mActivity.dismissProgressDialog();
                                    final String uploadedProfileImageUrl =
                                            (String) object;
                                    mActivity.facebook.applinkCheckforProfileShare(
                                            mActivity.loggedinUser(),
                                            uploadedProfileImageUrl, null);

                                } else {
                                    mActivity.dismissProgressDialog();
                                    mActivity.showErrorDailog(errorCode, object);
                                }
                            }
                        });

            }
        });
    }

    /**
     * Accordion behavior. Clicking the open group collapses it with animation. Clicking a closed
     * group collapses the previous one, expands this one and selects it. Example: with 0 open,
     * tapping 2 collapses 0 and sets previousGroup to 2. Returning true stops the list's own
     * toggle.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {

        if (mListviewRanking.isGroupExpanded(groupPosition)) {
            previousGroup = -1;
            mListviewRanking.collapseGroupWithAnimation(groupPosition);
        } else {
            if (previousGroup != -1) {
                mListviewRanking.collapseGroup(previousGroup);
                previousGroup = -1;
            }
            previousGroup = groupPosition;
            mListviewRanking.expandGroup(groupPosition);
            mListviewRanking.setSelectedGroup(groupPosition);
        }

        return true;
    }

    /**
     * Rows with a non-empty id open that user's profile; rows with an empty id open the full
     * rankings screen for rankType.
     */
    private ProfileSettingsFragment.IrankBuddyClickListener
            rankBuddyClickListener =
            new ProfileSettingsFragment.IrankBuddyClickListener() {

                @Override
                public void onClick(RalberexUser ralberexUser, String rankType) {

                    if (ralberexUser.getId().length() > 0) {
                        visitProfileItemClick(ralberexUser,
                                ProfileScreenFragment.this);

                    } else {
                        openRankings(rankType);
                    }

                }
            };

    /**
     * Runs on each expand. It empties the group's rows, turns on its loading state, then starts
     * the fetch for that position: 0 worldwide, 1 buddies, 2 snoozers. The matching tag goes to
     * showActivity and getAds; any other position sends an empty tag and fetches nothing.
     */
    private OnGroupExpandListener onGroupExpandListener =
            new OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    listItem.get(groupPosition)
                            .getSubchildItems()
                            .clear();

                    listItem.get(groupPosition)
                            .setProgressRequired(true);
                    dismissRalberexProgress(rootView);
                    mProfileRankingAdapter.notifyDataSetChanged();

                    String tag = "";
                    switch (groupPosition) {
                        case 0:

                            mProfileRankingAdapter.setLoadingPosition(0);
                            mProfileRankingAdapter.notifyDataSetChanged();
                            getWorldWideBuddies(groupPosition);
                            tag = "worldwide";
                            break;

                        case 1:
                            mProfileRankingAdapter.setLoadingPosition(1);
                            mProfileRankingAdapter.notifyDataSetChanged();

                            getBuddies(groupPosition);
                            tag = "rankingBuddies";
                            break;
                        case 2:
                            mProfileRankingAdapter.setLoadingPosition(2);
                            mProfileRankingAdapter.notifyDataSetChanged();
                            getSnoozers(groupPosition);
                            tag = "snoozers";
                            break;
                    }

                    mActivity.showActivity(tag);
                    mActivity.getAds(tag);

                }
            };

    protected OnChildClickListener onChildClickListener =
            new OnChildClickListener() {



                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {


                    // Returning false leaves child clicks to the list's default handling.
                    return false;
                }
            };


    /**
     * Paging for history. With items loaded, the last item's page and size drive an append (type
     * 0), and an empty page means no more data, so only the spinner is stopped. With nothing
     * loaded, it does a full reload (type -1).
     */
    protected WrapperViewPullAndLoadList.OnLoadMoreListener
            onLoadMoreListener =
            new WrapperViewPullAndLoadList.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {

                    if (historyAlarms.size() > 0) {

                        RalberexAlarm alarm =
                                historyAlarms.get(historyAlarms.size() - 1);


                        if (alarm.getPage().length() > 0) {

                            getHistoryAlarms(0, alarm.getPage(),
                                    alarm.getSize(), "", "");
                        } else {
                            mListviewHistory.onLoadMoreComplete();

                        }

                    } else {
                        getHistoryAlarms(-1, "", "", "", "");

                    }

                }
            };

    private PullToRefreshListView.OnRefreshListener onRefreshListener =
            new PullToRefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    // Pull-to-refresh fetches newer history; see refreshAlarmList.
                    refreshAlarmList();

                }
            };

    private OnClickListener mOnClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Settings open under the "myprofile" tag rather than the current tab, and with
                // the third flag false, unlike the other pushes in this class.
                case R.id.profile_settings:
                    mActivity.pushFragments("myprofile",
                            new ProfileSettingsFragment(), false, true);
                    break;
                case R.id.linear_buddies:
                    navigateToBuddies();
                    break;


            }
        }
    };


    /**
     * Tab switching: every list is hidden and every tab deselected, then the tapped tab and its
     * list are shown. History reloads fully and achievements are refetched on each tap; next
     * alarms and rankings keep what they hold.
     */
    private OnClickListener mTabClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            disableAllLists();
            disableAllTabs();
            v.setSelected(true);
            switch (v.getId()) {

                case R.id.tab_next_cuckuus:
                    mListViewNextCukuus.setVisibility(View.VISIBLE);
                    break;
                case R.id.tab_history:
                    mListviewHistory.setVisibility(View.VISIBLE);
                    getHistoryAlarms(-1, "", "", "", "");
                    break;

                case R.id.tab_achievments:
                    mListViewAchievments.setVisibility(View.VISIBLE);
                    getAchievements();
                    break;
                case R.id.tab_ranking:
                    mListviewRanking.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void disableAllTabs() {
        mLinearLayoutAchievements.setSelected(false);
        mLinearLayoutNextCuckuus.setSelected(false);
        mLinearLayoutHistory.setSelected(false);
        mLinearLayoutRanking.setSelected(false);
    }

    private void disableAllLists() {
        mListViewAchievments.setVisibility(View.GONE);
        mListViewNextCukuus.setVisibility(View.GONE);
        mListviewRanking.setVisibility(View.GONE);
        mListviewHistory.setVisibility(View.GONE);
    }


    /**
     * Loads next alarms. loadType "new" replaces the list and scrolls to the top, and "old"
     * appends to the end; any other value leaves the list as is but still republishes it. Code 101
     * only ends load-more, and other codes show an error. The overlay is hidden after every
     * response, and exceptions, such as a failed cast of object, are caught and printed.
     */
    private void getCuckuus(final String loadType, String searchText,
                            String page, String size, boolean showProgress) {

        if (showProgress) {
            showRalberexProgress(rootView);
        }

        String id = "";
        // For "profile" in any case, the request is sent without a user id; otherwise the stored
        // userId fills both id arguments.
        if (mProfileType.equalsIgnoreCase("profile")) {
            id = "";
        } else {
            id = SharedPreferencesUtils.readString(mActivity,
                    "userId", "");
        }
        mActivity.app.getAlarmServices().nextAlarms(id, "next", id,
                page, size, searchText, "yes", new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {

                        try {


                            // Attaches the layout's android.R.id.empty view, which the list shows
                            // whenever its adapter is empty.
                            mListViewNextCukuus.setEmptyView(rootView.findViewById(android.R.id.empty));
                            if (errorCode == 100) {


                                ArrayList<RalberexAlarm> currentCuckuus =
                                        (ArrayList<RalberexAlarm>) object;

                                switch (loadType) {

                                    case "new":

                                        mArrayListNextCuckuus.clear();
                                        mArrayListNextCuckuus
                                                .addAll(0, currentCuckuus);
                                        mListViewNextCukuus
                                                .onLoadMoreComplete();

                                        break;

                                    case "old":

                                        mArrayListNextCuckuus
                                                .addAll(mArrayListNextCuckuus
                                                                .size(),
                                                        currentCuckuus);
                                        mListViewNextCukuus
                                                .onLoadMoreComplete();

                                        break;
                                }


                                mNextCuckuusAdapter
                                        .setData(mArrayListNextCuckuus);
                                mNextCuckuusAdapter.notifyDataSetChanged();

                                if (loadType == "new") {
                                    mListViewNextCukuus.setSelection(0);
                                }

                            } else if (errorCode == 101) {

                                mListViewNextCukuus.onLoadMoreComplete();

                            } else {
                                dismissRalberexProgress(rootView);
                                mActivity.showErrorDailog(errorCode, object);
                                mListViewNextCukuus.onLoadMoreComplete();
                            }
                            dismissRalberexProgress(rootView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

    }

    /**
     * Fetches the stored user's achievements. Code 100 with a non-null result replaces the list,
     * while a null result leaves it unchanged. Code 101 carries a message string shown in an info
     * alert; other codes show an error dialog.
     */
    private void getAchievements() {
        String userId = SharedPreferencesUtils.readString(mActivity,
                "userId", "");

        showRalberexProgress(rootView);
        mActivity.app.getUserServices().getAchievments(userId,
                new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {

                        try {
                            dismissRalberexProgress(rootView);
                            if (errorCode == 100) {
                                if (object != null) {
                                    mArrayListAchievements.clear();
                                    mArrayListAchievements
                                            .addAll((ArrayList<Achievment>) object);
                                    mAchievmentsAdapter
                                            .setAchievements(mArrayListAchievements);

                                }

                            } else if (errorCode == 101) {
                                String message = (String) object;

                                mActivity.showInfoAlert(message,
                                        0,
                                        RalberexConstants.OK, null);

                            } else {
                                mActivity.showErrorDailog(errorCode, object);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Opens RankBuddiesFragment for the given rank type in the current tab, with this fragment as
     * target.
     */
    private void openRankings(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);

        RankBuddiesFragment rankfragment =
                new RankBuddiesFragment();
        rankfragment.setArguments(bundle);
        rankfragment.setTargetFragment(ProfileScreenFragment.this, 0);
        mActivity.pushFragments(mActivity.getCurrentTab(), rankfragment,
                true, true);

    }

    /**
     * Opens another user's profile, passing the user serialized under "ralberexUser". Ids equal,
     * ignoring case, to the stored userId or ralberexId are skipped, so the own profile is never
     * opened this way.
     */
    public void visitProfileItemClick(RalberexUser user, Fragment fragment) {

        LogUtils.infoMsg("ID ::" + user.getId());
        if (user != null) {
            String userId = SharedPreferencesUtils.readString(mActivity,
                    "userId", "");
            String ralberexId = SharedPreferencesUtils.readString(mActivity,
                    "ralberexId", "");

            if (!user.getId().equalsIgnoreCase(userId) &&
                    !user.getId().equalsIgnoreCase(ralberexId)) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("ralberexUser", user);
                OthersProfileFragment othersProfileFragment =
                        new OthersProfileFragment();
                othersProfileFragment.setArguments(bundle);
                othersProfileFragment.setTargetFragment(fragment, 0);
                mActivity.pushFragments(mActivity.getCurrentTab(),
                        othersProfileFragment, true, true);
            }

        }

    }


    /**
     * Fetches the snoozer ranking, asking for 3 rows. When 3 or more come back, a new RalberexUser
     * is inserted at index 3, after the top three. The rows then go to the group, the loading
     * state clears and the adapter switches to "snoozers". Only code 100 changes the list.
     */
    private void getSnoozers(final int groupPosition) {
        String userid = SharedPreferencesUtils.readString(mActivity,
                "userId", "");
        // Query object: the stored id, an empty page number, page size "3", and rank and chips set
        // to zero.
        RalberexUser user = new RalberexUser();
        user.setId(userid);
        user.setPageNumber("");
        user.setPageSize("3");
        user.setRank(0);
        user.setTictacs(0);
        mActivity.app.getUserServices().getSnoozersWithRank(userid,
                user, "", new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        if (errorCode == 100) {


                            ArrayList<RalberexUser> buddiesList =
                                    ((ArrayList<RalberexUser>) object);


                            // Example: 5 rows returned give rows 0-2, the inserted user at 3, then
                            // the other two at 4 and 5. Two rows get no insert.
                            if (buddiesList.size() >= 3) {

                                buddiesList.add(3, new RalberexUser());
                            }

                            mProfileRankingAdapter.setLoadingPosition(-1);
                            listItem.get(groupPosition)
                                    .setSubchildItems(buddiesList);

                            mProfileRankingAdapter
                                    .setRankType("snoozers");
                            mProfileRankingAdapter.notifyDataSetChanged();
                            mListviewRanking
                                    .setSelectedGroup(groupPosition);


                        } else if (errorCode == 101) {
                            String message = (String) object;

                        }

                    }
                });


    }

    /**
     * Same flow as getSnoozers, but against the buddy ranking with kind "buddy"; the adapter's
     * rank type becomes "buddy".
     */
    private void getBuddies(final int groupPosition) {
        String userid = SharedPreferencesUtils.readString(mActivity,
                "userId", "");
        RalberexUser user = new RalberexUser();
        user.setId(userid);
        user.setPageNumber("");
        user.setPageSize("3");
        user.setRank(0);
        user.setTictacs(0);
        mActivity.app.getUserServices().getBuddyListWithRank(userid, user,
                "", "buddy", new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        if (errorCode == 100) {


                            ArrayList<RalberexUser> buddiesList =
                                    ((ArrayList<RalberexUser>) object);


                            if (buddiesList.size() >= 3) {

                                buddiesList.add(3, new RalberexUser());
                            }
                            listItem.get(groupPosition)
                                    .setSubchildItems(buddiesList);
                            mProfileRankingAdapter.setLoadingPosition(-1);
                            mProfileRankingAdapter
                                    .setRankType("buddy");
                            mProfileRankingAdapter.notifyDataSetChanged();
                            mListviewRanking
                                    .setSelectedGroup(groupPosition);

                        } else if (errorCode == 101) {
                            String message = (String) object;

                        }

                    }
                });

    }

    /**
     * Same flow for the worldwide ranking. The user id defaults to null here rather than empty,
     * the rank type becomes "worldbuddy", and only code 100 is handled.
     */
    private void getWorldWideBuddies(final int group) {
        String userid = SharedPreferencesUtils.readString(mActivity,
                "userId", null);

        RalberexUser user = new RalberexUser();
        user.setId(userid);
        user.setPageNumber("");
        user.setPageSize("3");
        user.setRank(0);
        user.setTictacs(0);
        mActivity.app.getUserServices().getSearchProfileBuddyListWithRank(userid, user,
                "", new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {

                        if (errorCode == 100) {


                            ArrayList<RalberexUser> buddiesList =
                                    ((ArrayList<RalberexUser>) object);


                            if (buddiesList.size() >= 3) {

                                buddiesList.add(3, new RalberexUser());
                            }

                            listItem.get(group)
                                    .setSubchildItems(buddiesList);
                            mProfileRankingAdapter.setLoadingPosition(-1);
                            mProfileRankingAdapter
                                    .setRankType("worldbuddy");
                            mProfileRankingAdapter.notifyDataSetChanged();
                            mListviewRanking
                                    .setSelectedGroup(group);


                        }
                    }
                });
    }

    /**
     * Loads history for userId. Type -1 is a full reload: it shows the overlay and first gives the
     * adapter the current list with false. On code 100, -1 replaces the list, 0 appends to it
     * (load more) and 1 prepends to it (refresh). In each case the result is filtered by
     * checkAlarms, sorted with SortHistoryAlarmComparator and given to the adapter with true. Code
     * 101 republishes only on a full reload; other codes show an error.
     */
    private void getHistoryAlarms(final int type, final String page,
                                  final String size, String alarmDate, String alarmId) {
        if (type == -1) {
            showRalberexProgress(rootView);
            mHomeAdapter.setHistoryAlarmsData(historyAlarms, false);

        }

        LogUtils.infoMsg("page : " + page + " size : " + size);

        mActivity.app.getAlarmServices().getHistoryAlarms(userId, page,
                size, alarmDate, alarmId, new IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        dismissRalberexProgress(rootView);
                        if (errorCode == 100) {
                            ArrayList<RalberexAlarm> alarmData =
                                    (ArrayList<RalberexAlarm>) object;

                            switch (type) {

                                case -1:
                                    historyAlarms.clear();
                                    historyAlarms.addAll(0, alarmData);
                                    mListviewHistory.onRefreshComplete();
                                    // checkAlarms returns a new list, so the field is reassigned
                                    // here; the adapter receives that new list at the end.
                                    historyAlarms =
                                            checkAlarms(historyAlarms);
                                    Collections.sort(historyAlarms, new SortHistoryAlarmComparator());
                                    mListviewHistory.onRefreshComplete();
                                    mListviewHistory.onLoadMoreComplete();
                                    break;

                                case 0:
                                    mListviewHistory.onRefreshComplete();
                                    mListviewHistory
                                            .onLoadMoreComplete();
                                    historyAlarms.addAll(historyAlarms
                                            .size(), alarmData);
                                    historyAlarms =
                                            checkAlarms(historyAlarms);
                                    Collections.sort(historyAlarms, new SortHistoryAlarmComparator());

                                    break;
                                case 1:
                                    mListviewHistory.onRefreshComplete();
                                    mListviewHistory
                                            .onLoadMoreComplete();
                                    historyAlarms.addAll(0, alarmData);
                                    historyAlarms =
                                            checkAlarms(historyAlarms);
                                    Collections.sort(historyAlarms, new SortHistoryAlarmComparator());

                                    break;

                            }
                            mHomeAdapter.setHistoryAlarmsData(
                                    historyAlarms, true);


                        } else if (errorCode == 101) {
                            if (type == -1)
                                mHomeAdapter.setHistoryAlarmsData(
                                        historyAlarms, true);

                        } else {
                            mActivity.showErrorDailog(errorCode, object);
                        }

                    }
                });

    }

    /**
     * With items loaded, asks for alarms relative to the first item's next alarm date and prepends
     * them (type 1); with none loaded, does a full reload.
     */
    private void refreshAlarmList() {
        if (historyAlarms.size() > 0) {

            getHistoryAlarms(1, "", "",
                    historyAlarms.get(0)
                            .getNextAlarmDate(), "");
        } else {
            getHistoryAlarms(-1, "", "", "", "");

        }

    }

    /**
     * Keeps only alarms whose next alarm date, parsed as whole seconds since the epoch, is now or
     * earlier, and only the first alarm with each alarm history id, ignoring case. Example at now
     * = 1000: A(900, h1), B(1200, h2) and C(950, h1) give [A], because B is in the future and C
     * repeats h1. Input order is kept, and a non-numeric date makes parseLong throw.
     */
    public ArrayList<RalberexAlarm> checkAlarms(
            ArrayList<RalberexAlarm> historyAlarmsData) {
        ArrayList<RalberexAlarm> searchalarms = new ArrayList<>();

        // Seconds, to match the stored alarm dates.
        long timeStamp = System.currentTimeMillis() / 1000;
        for (int i = 0; i < historyAlarmsData.size(); i++) {

            RalberexAlarm alarm = historyAlarmsData.get(i);

            boolean isInList = false;

            if (Long.parseLong(alarm.getNextAlarmDate()) <= timeStamp) {

                for (int k = 0; k < searchalarms.size(); k++) {
                    if (searchalarms.get(k).getAlarmHistoryId()
                            .equalsIgnoreCase(alarm.getAlarmHistoryId())) {
                        isInList = true;
                    }
                }
                if (isInList == false) {
                    searchalarms.add(alarm);
                }

            }
        }
        return searchalarms;
    }


    /**
     * Opens the buddy list for userId in the current tab under request code 112, then reports
     * "buddies" to showActivity and getAds.
     */
    private void navigateToBuddies() {
        BuddiesFragment buddiesFragment = new BuddiesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Bundle", 0);
        bundle.putString("buddyId", userId);
        buddiesFragment.setArguments(bundle);
        buddiesFragment.setTargetFragment(this, 112);
        mActivity.pushFragments(mActivity.getCurrentTab(),
                buddiesFragment, true, true);

        mActivity.showActivity("buddies");
        mActivity.getAds("buddies");

    }


}

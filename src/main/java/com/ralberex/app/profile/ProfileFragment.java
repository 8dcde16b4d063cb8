/*
 * Shows the signed-in user's own profile. A header is built from shared preferences and shows the
 * picture, name, level, chips and location. Below it sits a sticky expandable list whose groups
 * are reviews (special profiles only), buddies, rankings and achievements; some groups ask the
 * user services for data when expanded. onCreateView builds the views, the adapter and both
 * dialogs once and caches the root view; onResume then requests profile data, and the reply
 * refreshes the header and the adapter. Header buttons, list clicks and the invite and picture
 * dialogs push other fragments through the home activity. Picture results return through
 * onActivityResult to handleCrop, which uploads the image only when the picture dialog started the
 * flow.
 */
package com.ralberex.app.profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.ContactsListFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.others.OthersProfileFragment;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.ProfileCircularImageView;
import com.ralberex.custom.expandablestickylistview.StickyExpandableListView;
import com.ralberex.custom.expandablestickylistview.WrapperExpandableListAdapter;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.DailyPic;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.pojo.Review;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.Constants;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for its own group clicks and header-button clicks, while child clicks go to the separate
 * onChildClickListener field that initViews registers on the list.
 */
public class ProfileFragment extends BaseHomeFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener {
    /**
     * Set by newInstance and shared by every instance of this class, so the most recent call wins.
     * It is read only when a result with request code 5 arrives in onActivityResult.
     */
    private static UserProfileFragment parent ;
    /**
     * Root relative layout
     */
    private RelativeLayout rootView = null;

    /**
     * List view data is displayed in this list view
     */
    private StickyExpandableListView listView = null;
    /**
     * Holds the list groups, reviews, achievements, alarms and user. It is wrapped in a
     * WrapperExpandableListAdapter before being set on the list, so all data updates go through
     * this reference and then notifyDataSetChanged.
     */
    private ProfileExpandableAdapter adapter = null;

    /**
     * Logged in user id
     */
    private String userId="";
    /**
     * Shows the special-profile info text that updateHeaderDetails fills from the user record.
     */
    private TextView mSpecialInfotext;

    private RelativeLayout mRootRelativeLayout;
    private LinearLayout mLevelLayout;

    /**
     * Left header option opens the rankings group; right header option opens the account settings
     * screen (see onClick).
     */
    private LinearLayout mLayoutForLeftProfileOption;
    private LinearLayout mLayoutForRightProfileOption;
    /**
     * Holds the buddy-count text, whose click opens the buddies list.
     */
    private LinearLayout mLayoutForBudyCount;

    /**
     * Visible only for special profiles; its button toggles mSpecialInfoOptionScrollLayout below.
     */
    private LinearLayout mSpecialInfoOptionLayout;
    private TextView mSpecialInfoOptions;
    private EditText mComment = null;
    private TextView mSend = null;
    private TextView mTvForScreenTitle;
    private LinearLayout dataLayout;
    private TextView mTvForLeftProfileOption;
    private TextView mTvForRightProfileOption;
    private TextView mTvForBuddyCount;
    private ImageView mImageForLeftProfileOption;
    private ImageView mImageForRightProfileOption;
    /**
     * Info panel that onClick toggles and onGroupClick hides whenever a group header is tapped.
     */
    private  ScrollView mSpecialInfoOptionScrollLayout;

    /**
     * Daily pictures data
     */
    private ArrayList<DailyPic> dailyPics = new ArrayList<DailyPic>();
    /**
     * Group rows of the list. prepareParentViewsData rebuilds them on every group expand. The
     * reply handlers reach into them by index: 0 for reviews, and 3 or 2 for achievements
     * depending on the special flag. The order of the string arrays must therefore match those
     * indices.
     */
    private ArrayList<ListItem> listItem = new ArrayList<ListItem>();

    /**
     * Identifier to differentiate between update pic and daily pic click
     */
    public static int UPDATE_PIC = 0, DAILY_PIC = 1;

    /**
     * Previous position identifier for expanded group view
     */
    private int previousGroup = -1;

    /**
     * Identifier to differentiate between update pic and daily pic click
     */
    private int selectredOption = -1;

    /**
     * Level
     */
    private TextView mName = null, level = null;

    /**
     * Tick-Tacks
     */
    private TextView tictacs = null;

    /**
     * Location (City, Country)
     */
    private TextView location = null;

    /**
     * Profile Image
     */
    private ProfileCircularImageView mProfileImage = null;

    /**
     * Specia user info
     */
    private String specialProfile = "";
    /**
     * ralberexAlarms
     */
    protected ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<RalberexAlarm>();

    /**
     * Resources used to fetch the strings
     */
    private Resources resources = null;

    /**
     * Shown while the take/pick picture dialog is open and hidden by its cancel button, its
     * dismiss listener and handleCrop.
     */
    private RelativeLayout mMessageLayout;

    /**
     * Read from the "special" preference in initViews (default "no") and compared with "yes"
     * ignoring case. specialProfile holds the same preference, read again in initObjects; the two
     * are used interchangeably by different methods.
     */
    private  String isSpecialProfile=null;

    /**
     * Reviews
     */
    private ArrayList<Review> reviews = new ArrayList<Review>();

    /**
     * Logged in user's profile data
     */
    protected RalberexUser ralberexUser = null;
    /**
     * Invite dialog built once by shareQuickAction during onCreateView. getBundle and
     * navigateToBuddies show it, so it must exist before getBundle runs.
     */
    private Dialog shareQuickAction = null;
    /**
     * Value of the "type" launch argument. It stays empty when there are no arguments or no "type"
     * key, which sends getBundle's switch to its default case.
     */
    private String requestType="";

    /**
     * Id of the page event which is closed in onPause
     */
    private String mEventId="";
    /**
     * user id for other profile view
     */
    private  String otherProfileUserId="";
    /**
     * Category name read from preferences; for special profiles it replaces the city in the
     * location line.
     */
    private String specialCategory;

    /**
     * Returns a new fragment with no arguments. The given parent is kept in the static field, not
     * on the instance.
     */
    public static ProfileFragment newInstance( UserProfileFragment parents) {
        parent = parents;
        return new ProfileFragment();
    }

    /**
     * Builds everything only the first time. Later calls reuse the cached rootView and detach it
     * from its old container first, because a view can have only one parent and adding it to a new
     * container would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            /**
             * inflating the root view
             */
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile, container, false);
            // Must be set before initViews, because addHeadrViewtoList reads padding dimensions
            // through it.
            resources = mActivity.getResources();
            // initializing all the views
            initViews();
            // initialization of objects, quick actions
            initObjects();
            // Prepare images which have to be displayed at Register Quick action
            addQuickActionToRegister();
            // Both dialogs must exist before getBundle, which may show the invite dialog at once.
            shareQuickAction();
            getBundle();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Returns the list to its first row, unless the last visible position is already 0, by turning
     * off fast scrolling and smooth-scrolling to position 0.
     */
    public void scrooltotop() {
        if (listView != null && listView.getLastVisiblePosition() != 0) {
            listView.setFastScrollEnabled(false);
            listView.smoothScrollToPosition(0);
        }

    }

    /**
     * Routes to a sub-screen named by the "type" argument. Another user's profile and the settings
     * screens are posted on a Handler to run 200 ms later. Rankings and achievements go through
     * launchScreen with the same delay, and "invite_more_buddies" shows the invite dialog at once.
     * For example, "buddy_ranking" ends in openRankings("buddy"), and an unknown type does
     * nothing.
     */
    private void getBundle(){
        // Opens the screen requested through the arguments
        Bundle bundle = this.getArguments();
        // Without a "type" key, requestType keeps its earlier value, which is empty on a new
        // instance, and otherProfileUserId is not read.
        if(bundle!=null && bundle.containsKey("type")){
            requestType=bundle.getString("type");
            otherProfileUserId=bundle.getString("userId");
        }
        switch(requestType){
            case "other_profile":{
                final Handler viewhandler = new Handler();
                viewhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the id is filled in before the user is handed to
                        // onProfileListItemClick.
                        RalberexUser user = new RalberexUser();
                        user.setId(otherProfileUserId);
                        onProfileListItemClick(user, ProfileFragment.this);
                    }
                },200);
            }
            break;
            case "invite_more_buddies":{
                shareQuickAction.show();
            }
            break;
            case "achievements":
            case "worldwide_ranking":
            case "buddy_ranking":
            case "snooze_ranking":{
                launchScreen(requestType);
            }
            break;
            case "account_settings":
            case "ralberex_settings":
            case "help_center":
            case "privacy_settings":{
                final Handler viewhandler = new Handler();
                viewhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
                        // The same argument bundle, "type" value included, is handed on to the
                        // settings fragment.
                        profileSettingsFragment.setArguments(bundle);
                        mActivity.pushFragments(mActivity.getCurrentTab(), profileSettingsFragment, true, true);
                    }
                },200);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Maps a launch type to a screen after a 200 ms delay on a Handler: "achievements" opens the
     * achievements screen, and the three ranking types open RankBuddiesFragment with "worldbuddy",
     * "buddy" or "snoozers". Any other value is ignored.
     */
    public void launchScreen(final String type){
        final Handler viewhandler = new Handler();
        viewhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case "achievements":
                        navigateToAchievements();
                        break;
                    case "worldwide_ranking":
                        openRankings("worldbuddy");
                        break;
                    case "buddy_ranking":
                        openRankings("buddy");
                        break;
                    case "snooze_ranking":
                        openRankings("snoozers");
                        break;
                    default:
                        break;
                }
            }
        },200);
    }

    /**
     * initializes the view
     */
    private void initViews() {

        // The list must exist before addHeadrViewtoList, which adds the header to it, and before
        // initObjects, which sets its adapter.
        listView = (StickyExpandableListView) rootView
                .findViewById(R.id.profile_explist);



        mComment = (EditText) rootView.findViewById(R.id.comment_et);
        mSend = (TextView) rootView.findViewById(R.id.send);
        mTvForScreenTitle = (TextView) rootView.findViewById(R.id.screen_title);
        mTvForScreenTitle.setText(getString(R.string.my_profile));
        // Send posts the comment box text as a review through onClickSend.
        mSend.setOnClickListener(sendOnClick);

        ImageView imageViewTutorial = (ImageView)rootView.findViewById(R.id.imageview_tutorial);
        // The tutorial icon is forced visible on this screen and opens the profile tutorial
        // dialog.
        imageViewTutorial.setVisibility(View.VISIBLE);
        imageViewTutorial.setOnClickListener(mTutorialListener);

        // A null indicator removes the default expand arrow from the group rows.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupExpandListener(onGroupExpandListener);
        // This listener field, not the fragment's own onChildClick method, receives child clicks
        // from the list.
        listView.setOnChildClickListener(onChildClickListener);
        // Setting header view for expandable list view
        isSpecialProfile= SharedPreferencesUtils.readString(mActivity, "special", "no");
        // Must run after isSpecialProfile is read, because the header uses it to pick visibility
        // and location text.
        addHeadrViewtoList();

    }

    /**
     * Header view data for expandable list view
     */
    private void addHeadrViewtoList() {
        // Builds the list header from stored preferences, wires its click targets to onClick, and
        // adds it to the list. The header view is inflated without a parent; the list attaches it
        // in addHeaderView.
        View v = mActivity.getLayoutInflater().inflate(
                R.layout.include_view_profile_pic_item, null);

        // Gets user information
        String countryText = SharedPreferencesUtils.readString(mActivity, "country", "");
        String cityText = SharedPreferencesUtils.readString(mActivity, "city","");
        String mUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
        String levelname = SharedPreferencesUtils.readString(mActivity, "level", "0");
        String tictocs = SharedPreferencesUtils.readString(mActivity, "tictocs", "0");
        SharedPreferencesUtils.readString(mActivity, "imagepath", "");
        // Used only for special profiles, in place of the city in the location text.
        specialCategory = SharedPreferencesUtils.readString(mActivity,"special_category","");

        mRootRelativeLayout = (RelativeLayout) v.findViewById(R.id.rootrelative);
        mMessageLayout = (RelativeLayout) v.findViewById(R.id.message_layout);
        dataLayout = (LinearLayout) v.findViewById(R.id.data_layout);
        mLevelLayout = (LinearLayout) v.findViewById(R.id.levellayout);
        mSpecialInfoOptionLayout = (LinearLayout) v.findViewById(R.id.info_layout);
        mSpecialInfoOptions = (TextView) v.findViewById(R.id.open_more_buddies);
        mSpecialInfoOptionScrollLayout = (ScrollView) v.findViewById(R.id.info_scroll);
        mSpecialInfotext=(TextView) v.findViewById(R.id.info);

        mLayoutForLeftProfileOption = (LinearLayout) v.findViewById(R.id.chatBuddyLayout);
        // The left option, the right option and the buddy count are always shown on the user's own
        // profile.
        mLayoutForLeftProfileOption.setVisibility(View.VISIBLE);
        mLayoutForRightProfileOption = (LinearLayout) v.findViewById(R.id.buddies_layout);
        mLayoutForRightProfileOption.setVisibility(View.VISIBLE);
        mLayoutForBudyCount = (LinearLayout) v.findViewById(R.id.mutal_buddies_layout);
        mLayoutForBudyCount.setVisibility(View.VISIBLE);

        mName = (TextView) v.findViewById(R.id.user_text);
        level = (TextView) v.findViewById(R.id.level);
        tictacs = (TextView) v.findViewById(R.id.tictacs);
        location = (TextView) v.findViewById(R.id.location);

        mTvForLeftProfileOption = (TextView) v.findViewById(R.id.chatBuddy);
        mTvForRightProfileOption = (TextView) v.findViewById(R.id.buddy_status);
        mTvForBuddyCount = (TextView) v.findViewById(R.id.mutual_buddies);

        mImageForLeftProfileOption = (ImageView) v.findViewById(R.id.chatbuddy);
        mImageForRightProfileOption = (ImageView) v.findViewById(R.id.add_buddy);

        mProfileImage = (ProfileCircularImageView) v
                .findViewById(R.id.profile_pic);

        // The left option carries the rankings icon and label, and the right option carries the
        // account icon and label.
        mImageForLeftProfileOption.setImageResource(R.drawable.rankings_profile_small);
        mImageForRightProfileOption.setImageResource(R.drawable.account_profile_small);

        // All four clickable header parts are routed to onClick(View), which tells them apart by
        // view id.
        mLayoutForRightProfileOption.setOnClickListener(this);
        mLayoutForLeftProfileOption.setOnClickListener(this);
        mTvForBuddyCount.setOnClickListener(this);
        mSpecialInfoOptions.setOnClickListener(this);


        /**
         * Sets logged in User Name
         */
        mName.setText(SharedPreferencesUtils.readString(mActivity, "name", ""));
        // The "buddy_count" preference string picks the wording: "1" gives the singular string,
        // and any other value, such as "7" or the default "0", is formatted into the plural
        // string.
        if(SharedPreferencesUtils.readString(mActivity, "buddy_count", "0").contentEquals("1"))
            mTvForBuddyCount.setText(getString(R.string.you_have_1_buddy));
        else
            mTvForBuddyCount.setText(getString(R.string.you_have_x_buddies,SharedPreferencesUtils.readString(mActivity, "buddy_count", "0")));

        // The chip label is formatted with the stored "tictocs" value, or "0" when nothing is
        // stored.
        tictacs.setText(mActivity.getString(R.string.chip , tictocs));
        // Replaces the name set a few lines up with its lowercase form.
        mName.setText(mUserName.toLowerCase());
        mTvForLeftProfileOption.setText(getString(R.string.ranking_text));
        mTvForRightProfileOption.setText(getString(R.string.profile_account));

        mTvForRightProfileOption.setVisibility(View.VISIBLE);
        //set current tutorial enabled
        mActivity.app.setCurrentProfileTutorialStep(1);

        // "on" shows level and chips; any other value, including the default "off", hides them
        // below.
        String gameMode = SharedPreferencesUtils.readString(mActivity, "game_mode", "off");
        mProfileImage.setGameMode(gameMode);
        mProfileImage.setSpecialProfil(isSpecialProfile);
        String gender = SharedPreferencesUtils.readString(mActivity, "gender",
                "male");
        // The special info button row is shown only when the "special" preference is "yes".
        if(isSpecialProfile.equalsIgnoreCase("yes")){
            mSpecialInfoOptionLayout.setVisibility(View.VISIBLE);
        }else{
            mSpecialInfoOptionLayout.setVisibility(View.GONE);
        }

        // A gender other than male or female, ignoring case, leaves the profile image's gender
        // drawable untouched.
        if (gender.equalsIgnoreCase("male"))
            mProfileImage.setGender(R.drawable.male_profile);
        else if (gender.equalsIgnoreCase("female"))
            mProfileImage.setGender(R.drawable.female_profile);

        // The level label keeps only the second whitespace-separated word. A stored "Level 7"
        // shows the level label followed by "7", while the default "0" has one word and leaves the
        // text unchanged.
        String []levelString = levelname.split("\\s");
        if(levelString.length>1)
            level.setText(mActivity.getString(R.string.level_text) + " " + levelString[1]);

        if(gameMode.equalsIgnoreCase("on")){
            level.setVisibility(View.VISIBLE);
            tictacs.setVisibility(View.VISIBLE);
        }
        else{
            level.setVisibility(View.GONE);
            tictacs.setVisibility(View.GONE);
        }

        // Picks one of four padding pairs from two inputs: whether the activity reports immersive
        // mode, and whether game mode is on.
        if(mActivity.hasImmersive(getActivity())){
            if(gameMode.equalsIgnoreCase("on")){
                setPaddingToViews((int) resources.getDimension(R.dimen.view_padding_software),(int) resources.getDimension(R.dimen.other_profile_pic_padding_software));
            }
            else{
                setPaddingToViews((int) resources.getDimension(R.dimen.view_padding_software),(int) resources.getDimension(R.dimen.other_profile_pic_padding_special));
            }
        }
        else {
            if(!gameMode.equalsIgnoreCase("on")){
                setPaddingToViews((int) resources.getDimension(R.dimen.view_padding),(int) resources.getDimension(R.dimen.other_profile_pic_padding_special_normal));
            }
            else{
                setPaddingToViews((int) resources.getDimension(R.dimen.view_padding),(int) resources.getDimension(R.dimen.other_profile_pic_padding));
            }
        }
        // For example, city "paris" and country "france" show "PARIS, FRANCE". A special profile
        // with category "music" shows "MUSIC, FRANCE" instead. With an empty city or country, only
        // a special profile's category appears, otherwise the text is empty.
        if(cityText.length()>0 && countryText.length()>0) {
            if(isSpecialProfile.equalsIgnoreCase("yes")){
                if(specialCategory.length()>0){
                    location.setText(specialCategory.toUpperCase() + ", " + countryText.toUpperCase());
                }else{
                    location.setText(cityText.toUpperCase() + ", " + countryText.toUpperCase());
                }
            }else {
                location.setText(cityText.toUpperCase() + ", " + countryText.toUpperCase());
            }
        }else{
            if(isSpecialProfile.equalsIgnoreCase("yes")){
                if(specialCategory.length()>0){
                    location.setText(specialCategory.toUpperCase());
                }else {
                    location.setText("");
                }
            }else {
                location.setText("");
            }
        }

        // initViews runs before initObjects sets the adapter, so the header is added before
        // setAdapter, as older platform versions require.
        listView.addHeaderView(v);
    }

    /**
     * Applies top padding to the level row, header root and location. It then picks a negative top
     * padding for the name from the screen width in pixels. With viewPadding 10: width 480 gives
     * -30; width 600 on a tablet gives -10; width 1080 in immersive mode gives -20; width 1440 in
     * immersive mode, or 720 when not immersive, leaves the name unchanged; width 720 on a
     * non-tablet in immersive mode reaches the last branch and gives -20.
     */
    private void setPaddingToViews(int viewPadding , int profilePicPadding){
        mLevelLayout.setPadding(0, viewPadding, 0, 0);
        mRootRelativeLayout.setPadding(0,profilePicPadding, 0, 0);
        location.setPadding(0, viewPadding, 0, 0);
        // Holds the display width in pixels.
        int densityDpi = mActivity.getResources().getDisplayMetrics().widthPixels;
        if(densityDpi<500) {
            mName.setPadding(0, -(viewPadding*3), 0, 0);
        }else if(densityDpi<800 && isTablet(mActivity)){
            mName.setPadding(0, -(viewPadding), 0, 0);
        }else if(densityDpi>=720 && (densityDpi >= 800 || !mActivity.hasImmersive(mActivity))){
            if(densityDpi<1200 && mActivity.hasImmersive(mActivity)){
                mName.setPadding(0, -(viewPadding*2), 0, 0);
            }
        }

        else{
            mName.setPadding(0, -(viewPadding*2), 0, 0);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Ends any "My_Profile" timed Flurry event still open, then starts a new timed one, so
        // each visible period is measured separately.
        FlurryAgent.endTimedEvent("My_Profile");
        FlurryAgent.logEvent("My_Profile", true);
        // A new page event is created on every resume, and onPause closes the id stored here, so
        // the two calls must stay paired.
        mEventId = mActivity.createPageEvent("My_Profile");
        mActivity.showActivity("profile");
        mActivity.getAds("profile");
        // The tab bar is shown again here, because screens pushed from this one may hide it.
        mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        setRootView(rootView);
        // Profile data is fetched on every resume, so the header and the adapter's user refresh
        // after returning from other screens.
        getProfileData();
    }

    @Override
    public void onPause(){
        super.onPause();
        mActivity.closeEvent(mEventId);
    }

    /********************************* Achievements ****************************/
    /**
     * Achievements
     */
    private ArrayList<Achievment> achievements = new ArrayList<Achievment>();

    /**
     * Loads achievements for the signed-in user. The list is cleared and the empty list is pushed
     * to the adapter before the request, so stale entries don't show while loading. On reply, the
     * group's progress flag is cleared, and on success the results are shown and the group at
     * position is selected.
     */
    private void getAchievements(final int position) {

        achievements.clear();
        adapter.setAchievements(achievements);

        mActivity.app.getUserServices().getAchievments(userId,
                new RalberexServices.IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {

                        try {
                            // The achievements group sits at index 3 for special profiles and at 2
                            // otherwise, which matches the group order built in
                            // prepareParentViewsData.
                            if (specialProfile.equalsIgnoreCase("yes")) {
                                ((ListItem) listItem.get(3)).setProgressRequired(false);
                            } else {
                                ((ListItem) listItem.get(2)).setProgressRequired(false);
                            }
                            adapter.setListItems(listItem);
                            // Code 100 takes the data path, 101 shows the returned object as a
                            // message string in an info alert, and any other code goes to the
                            // activity's error dialog.
                            if (errorCode == 100) {
                                if (object != null) {
                                    achievements
                                            .addAll((ArrayList<Achievment>) object);
                                    adapter.setAchievements(achievements);
                                    listView.setSelectedGroup(position);
                                }
                            } else if(errorCode == 101){
                                String message = (String)object;
                                mActivity.showInfoAlert(message , 0 , RalberexConstants.OK , null);
                            }else{
                                mActivity.showErrorDailog(errorCode, object);
                            }

                        } catch (Exception e) {
                            // Any exception while handling the reply, such as a failed cast, is
                            // printed and the reply is dropped.
                            e.printStackTrace();
                        }

                    }

                });


    }

    /*********************************
     * Achievements
     ********************************************/

    public void navigateToAchievements(){
        // Opens the achievements screen with the user record. If profile data has not loaded yet,
        // the logged-in user's profile data is read from the user services instead.
        AchievementsFragment achievementsFragment = new AchievementsFragment();;
        Bundle bundle = new Bundle();
        if(ralberexUser == null)
            ralberexUser = mActivity.app.getUserServices().getLoggedUserPofileData();
        bundle.putSerializable("ralberexUser", ralberexUser);

        achievementsFragment.setArguments(bundle);

        ((RalberexHomeActivity) getActivity()).pushFragments(
                mActivity.getCurrentTab(), achievementsFragment, true, true);
        mActivity.showActivity("achievements");
    }

    /**
     * Child 0 of the buddies group opens the buddies list for this user, with request code 112,
     * which onActivityResult answers by refreshing the adapter. Any other child opens the invite
     * dialog and records the "profileInvite" screen.
     */
    public void navigateToBuddies(int childPosition){
        if (childPosition == 0) {
            BuddiesFragment buddiesFragment = new BuddiesFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Bundle", childPosition);
            bundle.putString("buddyId", userId);
            buddiesFragment.setArguments(bundle);
            buddiesFragment.setTargetFragment(this, 112);
            ((RalberexHomeActivity) getActivity()).pushFragments(
                    mActivity.getCurrentTab(), buddiesFragment, true, true);
            mActivity.showActivity("buddies");
            mActivity.getAds("buddies");
        }else{
            shareQuickAction.show();
            mActivity.showActivity("profileInvite");
            mActivity.getAds("profileInvite");
            BKUtilLogger.showErrorLog("bk_test", "Profile Invite");
        }
    }

    /**
     * declaring the view for share quick actions, using share quick actions
     * user can share on facebook,invite friends and add contacts from contacts
     */
    public void shareQuickAction() {
        // Builds the invite dialog from popup_invite through the activity, then finds each option
        // inside the dialog and wires it to onClickShareListener.
        View root = mActivity.getLayoutInflater().inflate(R.layout.popup_invite, null);
        shareQuickAction = mActivity.getQuickActionDialog(root);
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
     * OnClick listener for share quick actions
     */
    protected View.OnClickListener onClickShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each option dismisses the dialog before it acts, so the dialog never stays open
            // behind the next screen or request.
            switch (v.getId()) {
                case R.id.alert_cancel:
                    shareQuickAction.dismiss();
                    break;

                case R.id.facebook_invite:
                    shareQuickAction.dismiss();
                    // Starts the Facebook app invite flow with no extra data.
                    mActivity.facebook.applinkCheckforAppInvite(null);
                    break;

                case R.id.facebook:
                    shareQuickAction.dismiss();

                    shareProfileOnFacebook();

                    break;
                case R.id.mail:
                    shareQuickAction.dismiss();
                    // The mail option shares through shareDataToOthersWithTwitter and then records
                    // a "mail" invite event for the profile screen.
                    shareDataToOthersWithTwitter();
                    BKRalberexUserInfo.createInviteByEvent("mail", "Profile", "Invite_to_app");
                    break;

                case R.id.contacts:
                    // which takes the data from phone contacts and
                    // populates the list, using this list user can send a mail

                    shareQuickAction.dismiss();

                    // Without contacts permission the request is made and the method returns, so
                    // the contacts screen opens only on a later tap once the permission is
                    // granted.
                    if(!UtilsMethods.hasPermission(getActivity(),Constants.CONTACT_PERMISSION)){
                        getActivity().requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS}, Constants.CONTACT_PERMISSION);
                        return;
                    }

                    Bundle contactBundle = new Bundle();
                    // sets current screen here, for handling it for navigation
                    // in profile or alarm fragment

                    contactBundle.putString("type", "social_details");
                    // "Profile" tells the contacts screen which screen launched it.
                    contactBundle.putString("screenName", "Profile");

                    ContactsListFragment contactFragment = new ContactsListFragment();
                    contactFragment.setArguments(contactBundle);
                    // Request code 111 identifies results coming back from the contacts screen.
                    contactFragment.setTargetFragment(ProfileFragment.this,
                            111);
                    mActivity.pushFragments(mActivity.getCurrentTab(),
                            contactFragment, true, true);

                    break;
            }
        }
    };

    /**
     * Handles the answer to the contacts permission request. The local array lists the permissions
     * in the same order as the request, so permission[i] matches grantResults[i]. The first denied
     * entry ends the loop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == Constants.CONTACT_PERMISSION) {
            String[] permission = new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    // When a permission is denied and the system says no rationale should be
                    // shown, the system will not ask again, so the user is offered the app
                    // settings screen instead.
                    if (!shouldShowRequestPermissionRationale(permission[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }

        }

    }

    /**
     * Explains that a permission has to be enabled in settings; a positive answer opens the app
     * details settings screen.
     */
    public void showRationalPermissionDialog() {

        mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg), 1, OK, new IAlertCallBack() {

            @Override
            public void callback(boolean condition) {
                if (condition)
                    openSettings();
            }
        });
    }


    /**
     * Opens the system app details screen for this package, built from a "package" URI, and waits
     * for a result.
     */
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
    }

    /**
     * Receives Facebook friend ids, closes the progress dialog, and opens BuddiesFragment with the
     * id list under "type", "facebook_friends" set to true, and request code 113.
     */
    protected BuddiesFragment.IFBFriendsCallBack callBack = new BuddiesFragment.IFBFriendsCallBack() {

        @Override
        public void getFriendsData(ArrayList<String> FBFriends) {

            mActivity.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("facebook_friends", true);
            bundle.putSerializable("type", FBFriends);

            BuddiesFragment buddiesFragment = new BuddiesFragment();
            buddiesFragment.setArguments(bundle);
            buddiesFragment.setTargetFragment(ProfileFragment.this, 113);

            mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true,
                    true);
        }
    };

    /**
     * Creates a Facebook profile picture through the activity, uploads it as "picture" media, and
     * on code 100 passes the returned media path string to the Facebook profile share. Any other
     * code closes the progress dialog and shows the error dialog.
     */
    private void shareProfileOnFacebook() {
        mActivity.createFacebookProfilePicture(new BaseActivity.FacebookBitmapCallBack() {

            @Override
            public void onBitmapCreated(Bitmap bitmap) {
                mActivity.app.getAlarmServices().uploadMedia(userId, bitmap,
                        "picture", new RalberexServices.IServiceCallBack() {

                            @Override
                            public void jobDone(byte param, Object object) {
                                if (param == 100) {
                                    mActivity.dismissProgressDialog();
                                    String mediaPath = (String) object;
                                    mActivity.facebook
                                            .applinkCheckforProfileShare(
                                                    mActivity.loggedinUser(),
                                                    mediaPath, null);
                                } else {
                                    mActivity.dismissProgressDialog();
                                    mActivity.showErrorDailog(param, object);
                                }
                            }
                        });

            }
        });
    }

    /***************************** Reviews ***********************************/

    /**
     * Gets Reviews
     */
    private void getReviews() {

        // Loads reviews for the signed-in user, passing "4" as the fourth argument. Each reply
        // first clears the progress flag on group 0, which is the reviews group for special
        // profiles.
        mActivity.app.getUserServices().getReviews(userId, "", "",
                String.valueOf(4),
                new RalberexServices.IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {

                        ((ListItem) listItem.get(0)).setProgressRequired(false);
                        adapter.setListItems(listItem);

                        try {
                            if (errorCode == 100) {
                                reviews.clear();
                                // Replaces the field with the returned list object, so later
                                // removals in deleteReview act on that list.
                                reviews = (ArrayList<Review>) object;
                                adapter.setReviews(reviews, true);
                                adapter.notifyDataSetChanged();
                            }else if(errorCode == 101){
                                // Code 101 is treated as an empty result: the list is cleared and
                                // the empty list is passed to the adapter.
                                reviews.clear();
                                adapter.setReviews(reviews, true);
                            }else {
                                mActivity.dismissProgressDialog();
                                mActivity.showErrorDailog(errorCode, object);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /*******************************
     * Reviews
     ****************************************/

    private void prepareParentViewsData() {

        // Rebuilds listItem in place from string and image arrays chosen by the special flag. Only
        // the rankings group gets children: ranking options, with black icons under the "aurora"
        // theme. The image array must be at least as long as the name array, or image[i] throws.
        String[] name_options = null;
        String[] name_options_desc = null;
        int image[] = null;
        if(isSpecialProfile.equalsIgnoreCase("yes")){
            name_options = getStringArray(
                    R.array.spl_user_profile_name_options);
            name_options_desc = getStringArray(
                    R.array.spl_user_profile_name_options_desc);

            image = SPL_USER_PROFILE_IMAGES_DESCS;
        }else{
            name_options = getStringArray(
                    R.array.profile_name_options);
            name_options_desc = getStringArray(
                    R.array.user_profile_name_options_desc);
            image = USER_PROFILE_IMAGES_DESCS;
        }
        // The same list object is cleared and refilled, so the adapter and the reply handlers keep
        // pointing at current rows.
        listItem.clear();

        // Storing data in List items which is used to expand in list
        for (int i = 0; i < name_options.length; i++) {
            ArrayList<ListItem> childItems = new ArrayList<ListItem>();
            ListItem litem = new ListItem();
            litem.setName(name_options[i]);
            litem.setImage(image[i]);
            litem.setalarmType(name_options_desc[i]);
            litem.setProgressRequired(false);
            // The theme defaults to "midnight blue" when unset; only "aurora" switches to the
            // black ranking icons.
            String theme = SharedPreferencesUtils.readString(mActivity, "theme", "midnight blue");
            // The rankings group is index 2 for special profiles, because reviews come first, and
            // index 1 otherwise.
            if(specialProfile.equalsIgnoreCase("yes")){
                switch (i) {
                    case 2: {
                        String[] setting_ranking_options = getStringArray(
                                R.array.setting_ranking_options);
                        String[] setting_ranking_options_desc = getStringArray(
                                R.array.setting_ranking_options_desc);
                        for (int j = 0; j < setting_ranking_options.length; j++){
                            ListItem childitem = new ListItem();
                            childitem.setName(setting_ranking_options[j]);
                            if(theme.equalsIgnoreCase("aurora"))
                                childitem.setImage(SETTINGS_RANKING_IMAGE_DESCS_BLACK[j]);
                            else
                                childitem.setImage(SETTINGS_RANKING_IMAGE_DESCS[j]);
                            childitem.setalarmType(setting_ranking_options_desc[j]);
                            childitem.setProgressRequired(false);
                            childItems.add(childitem);
                        }
                        // Setting the main parent item with the child items
                        litem.setChildItems(childItems);
                    }
                    break;
                }
            }else{
                switch (i) {
                    case 1: {
                        String[] setting_ranking_options = getStringArray(
                                R.array.setting_ranking_options);
                        String[] setting_ranking_options_desc = getStringArray(
                                R.array.setting_ranking_options_desc);
                        for (int j = 0; j < setting_ranking_options.length; j++){
                            ListItem childitem = new ListItem();
                            childitem.setName(setting_ranking_options[j]);
                            if(theme.equalsIgnoreCase("aurora"))
                                childitem.setImage(SETTINGS_RANKING_IMAGE_DESCS_BLACK[j]);
                            else
                                childitem.setImage(SETTINGS_RANKING_IMAGE_DESCS[j]);
                            childitem.setalarmType(setting_ranking_options_desc[j]);
                            childitem.setProgressRequired(false);
                            childItems.add(childitem);
                        }
                        litem.setChildItems(childItems);
                    }
                    break;
                }
            }
            listItem.add(litem);
        }
    }

    /**
     * Removes an alarm whose status changed from the local alarm list and pushes the shortened
     * list to the adapter.
     */
    public IAlarmStatusCallback callback = new IAlarmStatusCallback() {

        @Override
        public void onstatusChange(RalberexAlarm ralberexAlarm) {
            ralberexAlarms.remove(ralberexAlarm);
            adapter.setDataList(ralberexAlarms, true);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Marks the flow as a daily picture (1), so handleCrop will not upload a profile picture;
     * index -1 also opens the camera.
     */
    public IDailyPicClickListener dailyPicClickListener = new IDailyPicClickListener() {

        @Override
        public void selectedPic(int index) {
            selectredOption = 1;
            if (index == -1) {
                mActivity.onClickCamera();
            }
        }
    };

    /**
     * Removes the review locally and refreshes at once, then reloads the reviews from the server.
     */
    public void deleteReview(Review review) {
        reviews.remove(review);
        adapter.notifyDataSetChanged();
        getReviews();
    }

    /**
     * Initializes the adapter and reads the logged in user identifiers
     */
    private void initObjects() {
        // Creates the adapter with this fragment's alarm callback and ranking click listener and
        // fills its groups. It then sets the wrapped adapter on the list and reads the user id and
        // special flag from preferences. userId is read only after the adapter exists.
        adapter = new ProfileExpandableAdapter(this,
                mActivity, callback, rankBuddyClickListener);
        prepareParentViewsData();

        adapter.setListItems(listItem);

        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
                adapter);
        listView.setAdapter(wrapperAdapter);
        // Identifier user id from shared preference
        userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        // Same "special" preference as isSpecialProfile, defaulting to "no".
        specialProfile = SharedPreferencesUtils.readString(mActivity,"special","no");

    }

    /**
     * On group expand listener
     */
    private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        // Rebuilds the groups, then turns on the progress flag for the expanded group, except the
        // buddies group (1 for special, 0 otherwise). It then records analytics and starts the
        // group's load. Example for a normal user expanding group 2: progress is set on group 2,
        // achievements analytics run, and getAchievements clears the flag when the reply arrives.
        @Override
        public void onGroupExpand(final int groupPosition) {
            // Rebuilding resets every progress flag to false, so only the group expanded now shows
            // progress.
            prepareParentViewsData();
            if(specialProfile.equalsIgnoreCase("yes")){
                if(groupPosition!=1){
                    ((ListItem) listItem.get(groupPosition)).setProgressRequired(true);
                    adapter.setListItems(listItem);
                }

            }else{
                if(groupPosition!=0){
                    ((ListItem) listItem.get(groupPosition)).setProgressRequired(true);
                    adapter.setListItems(listItem);
                }

            }


            // Position 0 always records the buddies screen, including for special profiles, where
            // position 0 is the reviews group.
            if(groupPosition == 0) {
                mActivity.showActivity("buddies");
                mActivity.getAds("buddies");
            }

            dismissRalberexProgress(rootView);
            if(specialProfile.equalsIgnoreCase("yes")){
                // Reviews are cleared and redrawn empty before getReviews, so old reviews are not
                // shown while loading.
                if(groupPosition == 0){
                    mActivity.getAds("reviews");
                    mActivity.showActivity("reviews");
                    reviews.clear();
                    adapter.setReviews(reviews , false);
                    adapter.notifyDataSetChanged();
                    getReviews();
                }else if(groupPosition == 3){
                    adapter.notifyDataSetChanged();
                    getAchievements(groupPosition);
                }else if(groupPosition == 2){
                    ((ListItem) listItem.get(groupPosition)).setProgressRequired(false);
                    adapter.setListItems(listItem);
                    adapter.notifyDataSetChanged();
                }

            }else{
                // For normal profiles, group 2 loads achievements and group 1, rankings, is
                // static, so its progress flag is turned off again at once.
                if(groupPosition == 2){
                    mActivity.showActivity("achievements");
                    mActivity.getAds("achievements");
                    adapter.notifyDataSetChanged();
                    getAchievements(groupPosition);
                }else if(groupPosition == 1){

                    ((ListItem) listItem.get(groupPosition)).setProgressRequired(false);
                    adapter.setListItems(listItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The annotation only tells lint the method targets Jelly Bean; it adds no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getProfileData() {
        String gender = SharedPreferencesUtils.readString(mActivity, "gender",
                "");

        // Here the gender default is empty, so an unset gender leaves the image's drawable as the
        // header set it.
        if (gender.equalsIgnoreCase("male"))
            mProfileImage.setGender(R.drawable.male_profile);
        else if (gender.equalsIgnoreCase("female"))
            mProfileImage.setGender(R.drawable.female_profile);

        // The user's own id is passed as both ids, since this screen shows the signed-in user.
        mActivity.app.getUserServices().getProfileData(userId, userId, new RalberexServices.IServiceCallBack() {

            @Override
            public void jobDone(byte errorCode, Object object) {

                dismissRalberexProgress(rootView);
                // The reply object is not read; after any reply, the user is taken again from the
                // logged-in profile data the user services hold.
                ralberexUser = mActivity.app.getUserServices().getLoggedUserPofileData();
                adapter.setUser(ralberexUser);
                updateHeaderDetails(ralberexUser);
            }

        });
    }

    /**
     * Fills the header from a loaded user and reports the user's counts to QuadaVan when an
     * instance exists. The profile image ring is drawn from level progress. Example: current level
     * 100 chips, next level 200, user 150 gives (150-100)/(200-100)*360 = 180 degrees. A level 1
     * user with 40 chips at or below a current value of 50, and next 200, uses 40/200*360 = 72
     * degrees.
     */
    protected void updateHeaderDetails(RalberexUser user) {
        if(user!=null) {
            double totalProgress = 0;
            double nextLevelTictocs = user.getNextLevelTictacs();
            double userTictocs = user.getTictacs();
            double currentLevelTictocs = user.getCurrentLevelTictacs();

            int levelNumber = user.getLevelNumber();

            if (userTictocs <= currentLevelTictocs && levelNumber == 1) {
                totalProgress = (userTictocs / (nextLevelTictocs)) * 360;

            } else {
                totalProgress = ((userTictocs - currentLevelTictocs) / (nextLevelTictocs - currentLevelTictocs)) * 360;

            }

            mProfileImage.setAlpha(1);
            mProfileImage.setVisibility(View.VISIBLE);
            mProfileImage.setImageUrl(user.getImagePath(),mActivity.app.getImageLoader());
            mProfileImage.measure(0, 0);

            // A special profile with game mode off gets a full 360 ring through setSweepAngleOff
            // instead of the progress angle.
            if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes") && ralberexUser.getGameMode().equalsIgnoreCase("off")) {
                mProfileImage.setSweepAngleOff(360);

            } else {
                mProfileImage.setSweepAngle((float) totalProgress);
            }

            // Same rule as the header: the second word of the level name follows the level label.
            String []levelString = user.getLevelName().split("\\s");
            if(levelString.length>1)
                level.setText(mActivity.getString(R.string.level_text)+" "+levelString[1]);


            tictacs.setText(mActivity.getString(R.string.chip, String.valueOf(user.getTictacs())));


            // basic info for user
            HashMap<String, Object> others_data = new HashMap<String, Object>();
            others_data.put("TicTacsCnt", user.getTictacs());
            others_data.put("LevelNumber", user.getLevelNumber());
            others_data.put("LevelName", user.getLevelName());
            others_data.put("BuddiesCnt", user.getBuddiesCount());
            Bundle extraData = new Bundle();
            extraData.putSerializable("others", others_data);

            if (QuadaVan.getBKInstance() != null) {
                QuadaVan.getBKInstance().setUserInfoBundle(extraData, new BKUserInfoCallback() {
                    @Override
                    public void onUserInfoUploaded(boolean flag) {
                        if (flag) {
                            BKUtilLogger.showErrorLog("bk_test", "userInfo======= uploaded");
                        }
                    }
                });
            }
            if(isSpecialProfile.equalsIgnoreCase("yes")){
                mSpecialInfoOptionLayout.setVisibility(View.VISIBLE);
            }else{
                mSpecialInfoOptionLayout.setVisibility(View.GONE);
            }
            // A blank or whitespace-only special info leaves the text empty.
            String specialInfo="";
            if(user!=null && user.getSpecialProfileInfo().trim().length()>0){
                specialInfo=user.getSpecialProfileInfo();
            }
            mSpecialInfotext.setText(specialInfo);
            navigateToUrl(mSpecialInfotext);


            // Location uses the same rules as addHeadrViewtoList, but with the server city,
            // country and category.
            String mCity = user.getCity();
            String mCountry = user.getCountry();

            if (mCity.length() > 0 && mCountry.length() > 0) {
                if (isSpecialProfile.equalsIgnoreCase("yes")) {
                    if(user.getCategory().length()>0){
                        location.setText(user.getCategory().toUpperCase() + ", " + mCountry.toUpperCase());
                    }else {
                        location.setText(mCity.toUpperCase() + ", " + mCountry.toUpperCase());
                    }
                } else {
                    location.setText(mCity.toUpperCase() + ", " + mCountry.toUpperCase());
                }
            } else {
                if (isSpecialProfile.equalsIgnoreCase("yes")) {
                    if(user.getCategory().length()>0){
                        location.setText(user.getCategory().toUpperCase());
                    }else{
                        location.setText("");
                    }
                } else {
                    location.setText("");
                }
            }
        }

        // Set on every call, even when user is null. Tapping the picture opens the take/pick
        // dialog and shows the message layout.
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                quickActionRegister.show();
                mMessageLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Keeps at most one group open. Tapping an open group collapses it with animation. Tapping a
     * closed group collapses the remembered one, expands and selects the new one, and remembers
     * it. Example: with group 1 open, tapping group 2 collapses 1, sets previousGroup to 2 and
     * expands 2. Returning true stops the list's own expand handling.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Any group tap hides the special info panel.
        if(mSpecialInfoOptionScrollLayout.getVisibility()==View.VISIBLE)
            mSpecialInfoOptionScrollLayout.setVisibility(View.GONE);
        if (listView.isGroupExpanded(groupPosition)) {
            previousGroup=-1;
            listView.collapseGroupWithAnimation(groupPosition);
        } else {
            if (previousGroup != -1) {
                listView.collapseGroup(previousGroup);
                previousGroup = -1;
            }

            previousGroup = groupPosition;

            listView.expandGroup(groupPosition);
            listView.setSelectedGroup(groupPosition);
        }

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return true;
    }

    /**
     * Opens the profile tutorial
     */
    private View.OnClickListener mTutorialListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the profile tutorial dialog.
            mActivity.showTutorialDialog("profile");

        }
    };

    /**
     * Triggers when the child of parent list is clicked
     */
    protected ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        // Routes child taps by profile kind. Special: group 1 goes to buddies; in group 0, only
        // the row at index reviews.size(), the row after the last review, opens all reviews; the
        // last child of group 3 opens achievements. Normal: group 0 goes to buddies, and the last
        // child of group 2 opens achievements.
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            if (specialProfile.equalsIgnoreCase("yes")) {
                if (groupPosition == 1) {
                    navigateToBuddies(childPosition);
                }else if(groupPosition == 0){
                    if(childPosition == reviews.size()){
                        ReviewsFragment reviewsFragment = new ReviewsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ralberexUser", ralberexUser);
                        bundle.putString("type","profile");
                        reviewsFragment.setArguments(bundle);
                        ((RalberexHomeActivity) getActivity()).pushFragments(mActivity.getCurrentTab(), reviewsFragment, true, true);
                    }
                }
                else if(groupPosition == 3 && childPosition == (adapter.getChildrenCount(groupPosition)-1)){
                    navigateToAchievements();
                }
            }else {
                if (groupPosition == 0) {
                    navigateToBuddies(childPosition);
                }else if(groupPosition == 2 && childPosition == (adapter.getChildrenCount(groupPosition)-1)){
                    navigateToAchievements();
                }
            }
            // Returning false leaves the click unconsumed by this handler.
            return false;
        }
    };

    /**
     * Triggers when send button on edit text if clicked
     */
    private View.OnClickListener sendOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Delegates to onClickSend.
            onClickSend();

        }
    };

    /**
     * Triggers when send button was clicked
     */
    private void onClickSend() {
        // Trimmed text that is empty does nothing, so blank comments are never posted.
        String reviews=mComment.getText().toString().trim();
        if (reviews!=null && reviews.length() > 0) {
            showRalberexProgress(rootView);
            // The user reviews their own profile, so the same id is given as both ids.
            mActivity.app.getUserServices().addReview(userId, userId,
                    mComment.getText().toString().trim(),
                    new RalberexServices.IServiceCallBack() {

                        @Override
                        public void jobDone(byte errorCode, Object object) {
                            dismissRalberexProgress(rootView);
                            try {
                                if (errorCode == 100) {

                                    // On success the box is cleared and the reviews reload, so the
                                    // new review shows up.
                                    mComment.setText("");
                                    getReviews();
                                } else if(errorCode == 101){
                                    String message = (String)object;
                                    mActivity.showInfoAlert(message , 0 , RalberexConstants.OK , null);
                                }else {
                                    dismissRalberexProgress(rootView);
                                    mActivity.showErrorDailog(errorCode, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
        }
    }

    /**
     * Lets the adapter report an alarm whose status changed.
     */
    public interface IAlarmStatusCallback {
        public void onstatusChange(RalberexAlarm ralberexAlarm);
    }

    /**
     * Lets the adapter report a daily picture tap; index -1 means the camera should open.
     */
    public interface IDailyPicClickListener {
        public void selectedPic(int index);
    }

    /**
     * A user with a non-empty id opens that user's profile; an empty id means the row stands for a
     * ranking list of the given type.
     */
    private ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener = new ProfileSettingsFragment.IrankBuddyClickListener() {

        @Override
        public void onClick(RalberexUser ralberexUser, String type) {
            if(ralberexUser.getId().length()>0){
                visitProfileItemClick(ralberexUser, ProfileFragment.this);
            }else{
                openRankings(type);
            }
        }
    };

    /**
     * Opens the ranking screen of the given type in the current tab, with this fragment as target
     * and request code 0.
     */
    private void openRankings(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        RankBuddiesFragment rankfragment = new RankBuddiesFragment();
        rankfragment.setArguments(bundle);
        rankfragment.setTargetFragment(this,0);
        mActivity.pushFragments(mActivity.getCurrentTab(), rankfragment, true,
                true);
    }

    /**
     * Opens another user's profile, but only when the id matches neither the stored "userId" nor
     * the stored "ralberexId", ignoring case. Tapping oneself does nothing. The local userId
     * shadows the field with the same preference value.
     */
    public void visitProfileItemClick(RalberexUser ralberexUser , Fragment targetFragment) {
        LogUtils.infoMsg("ID ::"+ralberexUser.getId());
        if(ralberexUser!=null){
            String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
            String ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId", "");
            if(!ralberexUser.getId().equalsIgnoreCase(userId) && !ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ralberexUser", ralberexUser);
                OthersProfileFragment othersProfileFragment = new OthersProfileFragment();
                othersProfileFragment.setArguments(bundle);
                othersProfileFragment.setTargetFragment(targetFragment, 0);
                mActivity.pushFragments(mActivity.getCurrentTab(), othersProfileFragment, true, true);
            }
        }
    }


    /**
     * Quick action used to take or pick the profile picture
     */
    public Dialog quickActionRegister = null;

    /**
     * This method consists of views which are shown to user when user has to
     * select/Take picture
     */
    public void addQuickActionToRegister() {
        // Builds the take/pick picture dialog once; camera and gallery both mark the flow as a
        // profile picture update before handing off to the activity.
        View root = mActivity.getLayoutInflater().inflate(R.layout.popup_take_pic, null);
        quickActionRegister = mActivity.getQuickActionDialog(root);

        // To open the camera to Take picture
        TextView camera = (TextView) quickActionRegister.findViewById(R.id.open_camera);
        // To open the gallery to select picture
        TextView gallery = (TextView) quickActionRegister.findViewById(R.id.open_gallery);
        // To Cancel the quick action
        TextView cancel = (TextView) quickActionRegister.findViewById(R.id.alert_cancel);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // UPDATE_PIC (0) is what handleCrop checks before uploading.
                selectredOption = UPDATE_PIC;
                mActivity.onClickCamera();

            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectredOption = UPDATE_PIC;
                mActivity.onClickCustomGallery();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mMessageLayout.setVisibility(View.GONE);
                quickActionRegister.dismiss();

            }
        });

        // Hides the message layout however the dialog closes, including back or an outside tap.
        quickActionRegister.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mMessageLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Handles picture, settings and buddies results. Request 100 passes the returned "imagePath"
     * to the activity's crop, 110 and 120 apply the crop through handleCrop, 5 asks the parent to
     * open settings, and 112 refreshes the adapter. Invite events for codes 64206 and 5 are
     * recorded whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = "";

        LogUtils.infoMsg("profilefragment    result code   : "+resultCode + "   request code : "+requestCode);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        // The file path becomes the activity's capture URI, and cropping starts
                        // only once that URI is set.
                        if (data.getExtras().containsKey("imagePath")) {
                            filePath = data.getStringExtra("imagePath");
                            Uri path = Uri.fromFile(new File(filePath));
                            mActivity.mImageCaptureUri = path;
                            if (mActivity.mImageCaptureUri != null) {
                                mActivity.doCrop(filePath);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 110:
                    try {
                        File f = new File(filePath);
                        handleCrop(data);
                        if (f.exists()) {
                            f.delete();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 120:
                    try {
                        File file = new File(filePath);
                        handleCrop(data);
                        if (file.exists()) {
                            file.delete();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 5:
                    try {
                        // Uses the static parent from newInstance; an exception here is printed
                        // and ignored.
                        parent.opensettings() ;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                case 112:
                    try {

                        adapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            LogUtils.infoMsg("Cancelled");
        }
        // Requests with this code are forwarded to the activity's Facebook helper before the
        // invite event is recorded.
        if(requestCode == 64206){
            this.mActivity.facebook.onActivityResult(requestCode, resultCode, data);
            BKRalberexUserInfo.createInviteByEvent("facebook", "Profile",
                    "Invite_to_app");
        } else if(requestCode == 5){
            BKRalberexUserInfo.createInviteByEvent("googlePlus", "Profile",
                    "Invite_to_app");
        }

        // Shows the tab bar again after every result.
        mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);

    }

    /**
     * Returns the DATA column of the first row for a content URI, or the URI's own path when the
     * query returns no cursor.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = mActivity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears this fragment's target fragment, with request code -1, each time its state is
        // saved.
        this.setTargetFragment(null, -1);

    }

    /**
     * Sets the picture which is picked from gallery or captured from camera
     * as the profile picture
     *
     * @param data result of the crop, may carry the picture bytes
     */

    public void handleCrop(Intent data) {
        // Prefers the cropped image saved as temporary_holder.png in external cache and falls back
        // to the "data" byte array in the result. Only a profile picture flow (selectredOption 0)
        // uploads it. After the service replies, the user's image path goes to the adapter, is
        // saved under "profilePath", and is loaded into the header image.
        quickActionRegister.dismiss();
        String filePath = mActivity.getExternalCacheDir() + File.separator+ "temporary_holder"+".png";
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm == null) {
            if (data != null && data.hasExtra("data")) {
                byte[] byteArray = data.getByteArrayExtra("data");
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                bm = bitmap;
            }
        }
        mMessageLayout.setVisibility(View.GONE);
        // Daily picture results (1) and the initial -1 skip the upload, though the dialog and
        // message layout are still closed.
        if (selectredOption == 0) {
            ralberexUser.setBitmap(bm);
            showRalberexProgress(rootView);
            mMessageLayout.setVisibility(View.GONE);
            mActivity.app.getUserServices().updateProfilePic(ralberexUser.getId(), ralberexUser, new  RalberexServices.IServiceCallBack() {
                @Override
                public void jobDone(byte errorCode, Object object) {
                    LogUtils.infoMsg("Updated image path is " + ralberexUser.getImagePath());
                    adapter.setUser(ralberexUser);
                    SharedPreferencesUtils.writeString(mActivity, "profilePath" , ralberexUser.getImagePath());
                    mProfileImage.setImageUrl(ralberexUser.getImagePath(), mActivity.app.getImageLoader());
                    adapter.notifyDataSetChanged();
                    dismissRalberexProgress(rootView);
                }
            });
        }
    }

    /**
     * Handles header taps by view id. The info button toggles the info panel and scrolls to row 1
     * when the header is at the top. Account opens settings in the "myprofile" tab. Rankings
     * expands the rankings group and scrolls to the end. The buddy count opens the buddies list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.open_more_buddies: {
                if(mSpecialInfoOptionScrollLayout.getVisibility()==View.VISIBLE) {
                    mSpecialInfoOptionScrollLayout.setVisibility(View.GONE);
                }else {
                    mSpecialInfoOptionScrollLayout.setVisibility(View.VISIBLE);
                    if(listView.getFirstVisiblePosition()<1)
                        listView.smoothScrollToPosition(1);
                }
            }
            break;
            case R.id.buddies_layout:
                // Pushed onto the "myprofile" tab, not the current tab, with false as the first
                // flag.
                mActivity.pushFragments("myprofile", new ProfileSettingsFragment(), false, true);
                break;
            case R.id.chatBuddyLayout:

                if (isSpecialProfile.equalsIgnoreCase("yes")) {
                    // The rankings group is index 2 for special profiles and 1 otherwise, as built
                    // in prepareParentViewsData.
                    listView.expandGroup(2);

                }
                else{
                    listView.expandGroup(1);

                }

                listView.smoothScrollToPosition(listView.getCount());
                break;

            case R.id.mutual_buddies:
                // Same screen, bundle and request code 112 as navigateToBuddies with child 0.
                BuddiesFragment buddiesFragment = new BuddiesFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Bundle", 0);
                bundle.putString("buddyId", userId);
                buddiesFragment.setArguments(bundle);
                buddiesFragment.setTargetFragment(this, 112);
                mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
                mActivity.showActivity("buddies");
                mActivity.getAds("buddies");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cached view tree's drawables; System.gc only requests a collection.
        unbindDrawables(rootView);
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * For a view with a background, clears that drawable's callback. For a ViewGroup still
     * referenced after that step, recurses into each child and then removes all children.
     * Exceptions are printed and swallowed.
     */
    public static void unbindDrawables(View view) {
        try{
            if (view!=null && view.getBackground() != null) {
                view.getBackground().setCallback(null);
                view=null;
            }
            if (view!=null && view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    /**
     * Sets the same alpha on each direct child of the header's data layout.
     */
    public void toggleUserInfo(float alpha){
        for(int j = 0;j<dataLayout.getChildCount();j++){
            dataLayout.getChildAt(j).setAlpha(alpha);
        }
    }
    /**
     * Sets the profile picture's alpha alone.
     */
    public void togglePicture(float alpha){
        mProfileImage.setAlpha(alpha);
    }
}

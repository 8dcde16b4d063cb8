/*
 * Builds the account settings screen as a sticky expandable list. Each top-level row logs out,
 * opens another screen, or expands to show a nested settings group. onCreateView inflates the
 * layout once and reuses it after that. Along the way it reads the stored "special" flag, which
 * picks both the row set and which group positions open which screens. The adapter calls back
 * through itemClickListener and rankBuddyClickListener, and the fragment then pushes child screens
 * onto the current tab. An optional "type" argument opens a sub-screen automatically, and a share
 * dialog routes invite choices to Facebook, mail or a permission-gated contacts list.
 */
package com.ralberex.app.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.ContactsListFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.expandablestickylistview.StickyExpandableListView;
import com.ralberex.custom.expandablestickylistview.WrapperExpandableListAdapter;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.utils.Constants;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * This fragment is to display Settings screen which contains different settings
 * like {Privacy Settings, Account Settings, cuckuuo settings, help center}
 */

public class ProfileSettingsFragment extends BaseHomeFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, View.OnClickListener {
    private ImageView mImageForCrossLeft;
    private TextView mTVForScreenTitle;
    /**
     * Cached across onCreateView calls, so the list, adapter and listeners are built only on the
     * first call and survive returning to this screen.
     */
    private ViewGroup rootView = null;
    private StickyExpandableListView listView = null;
    private ProfileSettingsAdapter adapter = null;
    /**
     * Position of the single group this fragment has expanded, or -1 when none is open;
     * onGroupClick uses it to keep at most one group open.
     */
    private int previousGroup = -1;
    /**
     * Stored flag read in onCreateView, default "no"; only a case-insensitive "yes" switches to
     * the special row set and its group routing.
     */
    private String special = "";
    private Resources.Theme theme;
    private RalberexHomeActivity ralberexHomeActivity;
    /**
     * Value of the "type" argument; empty or unrecognised values open nothing in getBundle.
     */
    private String requestType = "";
    /**
     * Id returned by createPageEvent in onResume and passed back to closeEvent in onPause, so each
     * visible period opens and closes one page event.
     */
    private String mEventId = "";
    private View.OnClickListener mTutorialListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ralberexHomeActivity.showTutorialDialog("account");
        }
    };

    /**
     * The adapter reports a tapped ranking row. A non-empty user id opens that user's profile; an
     * empty id opens the full ranking list instead, e.g. an id "" with type "buddy" leads to
     * openRankings("buddy").
     */
    private IrankBuddyClickListener rankBuddyClickListener = new IrankBuddyClickListener() {

        @Override
        public void onClick(RalberexUser ralberexUser, String rankingType) {

            if (ralberexUser.getId().length() > 0) {
                visitProfileItemClick(ralberexUser, ProfileSettingsFragment.this);
            } else {
                openRankings(rankingType);
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public ProfileSettingsFragment() {
        // Required empty public constructor
    }

    public interface IrankBuddyClickListener {
        public void onClick(RalberexUser ralberexUser, String rankingType);
    }

    /**
     * Receives a child row position from the adapter and maps it to a screen in switchFragment.
     */
    public itemClickListener itemClickListener = new itemClickListener() {
        @Override
        public void selectedItem(int position) {
            switchFragment(position);
        }
    };

    public interface itemClickListener {
        void selectedItem(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_profile_settings, container, false);
            initViews();
            // Read after initViews because that call assigns ralberexHomeActivity, used here as
            // the context; it must also precede initObjects, which branches on it.
            special = SharedPreferencesUtils.readString(ralberexHomeActivity,
                    "special", "no");
            initListeners();
            initObjects();
            // Built up front so the dialog exists before onClickShareListener can dismiss it.
            shareQuickAction();
            // Runs last, so any automatic navigation starts only after the list is set up.
            getBundle();
        } else {
            // On later calls the cached view may still be attached to the old container; detaching
            // it lets the framework add it again without the "already has a parent" error.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Reads the optional "type" argument, then opens the matching sub-screen. Three ranking types
     * map to the strings "worldbuddy", "buddy" and "snoozers".
     */
    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                requestType = bundle.getString("type");
            }
        }

        // The Handler is created on the main thread in onCreateView, so the switch runs 200 ms
        // later on that thread, after onCreateView has returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                switch (requestType) {
                    case "help_center":
                        openHelpCenter();
                        break;
                    case "privacy_settings":
                        openPrivacySettings();
                        break;
                    case "account_settings":
                        openAccountSettings();
                        break;
                    case "ralberex_settings":
                        openRalberexSettings();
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
                }
            }
        }, 200);
    }

    /**
     * Flurry's timed "My_Profile_Settings" event is ended before a new one is logged, so every
     * resume starts fresh timing.
     */
    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.endTimedEvent("My_Profile_Settings");
        FlurryAgent.logEvent("My_Profile_Settings", true);
        mEventId = ralberexHomeActivity.createPageEvent("My_Profile_Settings");
        ralberexHomeActivity.showActivity("account");
        ralberexHomeActivity.getAds("account");

        // Shown again on every resume, because other screens may hide the tab bar.
        ralberexHomeActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        setRootView(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        ralberexHomeActivity.closeEvent(mEventId);
    }

    /**
     * Must run first, since it assigns ralberexHomeActivity, which later setup and every click
     * handler use. It also hides the back cross and removes the default group arrow.
     */
    private void initViews() {
        ralberexHomeActivity = (RalberexHomeActivity) getActivity();
        listView = (StickyExpandableListView) rootView
                .findViewById(R.id.profile_settingslist);
        mImageForCrossLeft = (ImageView) rootView
                .findViewById(R.id.backImageLeft);
        mTVForScreenTitle = (TextView) rootView
                .findViewById(R.id.screen_title);
        mImageForCrossLeft.setVisibility(View.GONE);
        mTVForScreenTitle.setText(getString(R.string.profile_account));
        listView.setGroupIndicator(null);
        ralberexHomeActivity.showActivity("account");
        ralberexHomeActivity.getAds("account");
        ImageView imageViewTutorial = (ImageView) rootView
                .findViewById(R.id.imageview_tutorial);
        imageViewTutorial.setVisibility(View.VISIBLE);
        imageViewTutorial.setOnClickListener(mTutorialListener);
    }

    /**
     * This method is to initialise listeners
     */
    private void initListeners() {
        // Group clicks are fully handled in onGroupClick. Child clicks reach onChildClick, which
        // only consumes them, while child rows report through itemClickListener, which is passed
        // to the adapter.
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        mImageForCrossLeft.setOnClickListener(this);
    }

    /**
     * This method is to initialize the listview and to load the data
     */

    private void initObjects() {
        // The row set and adapter are chosen once here. Changing the stored flag later has no
        // effect until the view is rebuilt.
        if (special.equalsIgnoreCase("yes")) {
            adapter = new ProfileSettingsAdapter(ralberexHomeActivity,
                    prepareParentViewsDataForSpecialAccount(), itemClickListener, rankBuddyClickListener);
        } else {
            adapter = new ProfileSettingsAdapter(ralberexHomeActivity,
                    prepareParentViewsData(), itemClickListener, rankBuddyClickListener);
        }
        // The adapter is wrapped before being set, so the list receives the wrapper rather than
        // ProfileSettingsAdapter directly.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
                adapter);
        listView.setAdapter(wrapperAdapter);
    }

    /**
     * This method is to set the parent view data
     */
    private ArrayList<ListItem> prepareParentViewsData() {
        // Builds one row per entry of user_settings_options, using index i across parallel arrays:
        // name, icon from USER_SETTINGS_IMAGE_DESCS, and description stored with setalarmType. The
        // other arrays must be at least as long as the options array.
        String[] settings_options = getStringArray(R.array.user_settings_options);
        String[] settings_options_desc = getStringArray(R.array.user_settings_options_desc);
        ArrayList<ListItem> array = new ArrayList<ListItem>();
        for (int i = 0; i < settings_options.length; i++) {
            ArrayList<ListItem> childItems = new ArrayList<ListItem>();
            ListItem litem = new ListItem();
            litem.setName(settings_options[i]);
            litem.setImage(USER_SETTINGS_IMAGE_DESCS[i]);
            litem.setalarmType(settings_options_desc[i]);
            // Read on every pass of the loop; "aurora" (any case) selects the black child icon
            // set, and anything else, including the default "midnight blue", selects the regular
            // set.
            String theme = SharedPreferencesUtils.readString(ralberexHomeActivity,
                    "theme", "midnight blue");

            switch (i) {

                // Only position 2 gets children, which matches onGroupClick's normal branch: 0, 1
                // and 3 navigate, so 2 falls through to expand or collapse.
                case 2:
                    String[] my_settings_options = getStringArray(R.array.my_settings_options);
                    String[] my_settings_options_desc = getStringArray(R.array.my_settings_options_desc);
                    // Child order matters: switchFragment maps child 0 to account settings and
                    // child 1 to app settings.
                    for (int j = 0; j < my_settings_options.length; j++) {
                        ListItem childitem = new ListItem();
                        childitem.setName(my_settings_options[j]);
                        if (theme.equalsIgnoreCase("aurora")) {
                            childitem.setImage(MY_SETTINGS_IMAGE_DESCS_BLACK[j]);
                        } else {
                            childitem.setImage(MY_SETTINGS_IMAGE_DESCS[j]);

                        }
                        childitem.setalarmType(my_settings_options_desc[j]);
                        childItems.add(childitem);
                    }
                    litem.setChildItems(childItems);
                    break;
                default:
                    break;

            }
            array.add(litem);
        }
        return array;

    }

    /**
     * This method is to set the parent view data for the special account
     */
    private ArrayList<ListItem> prepareParentViewsDataForSpecialAccount() {

        // Same construction as prepareParentViewsData, but uses the special arrays and
        // USER_SPECIAL_SETTINGS_IMAGE_DESCS. The rows are shifted by one because the special
        // branch of onGroupClick adds notification settings at position 1.
        String[] settings_options = getStringArray(R.array.user_special_settings_options);
        String[] settings_options_desc = getStringArray(R.array.user_special_settings_options_desc);
        ArrayList<ListItem> array = new ArrayList<ListItem>();

        for (int i = 0; i < settings_options.length; i++) {
            ArrayList<ListItem> childItems = new ArrayList<ListItem>();
            ListItem litem = new ListItem();
            litem.setName(settings_options[i]);
            litem.setImage(USER_SPECIAL_SETTINGS_IMAGE_DESCS[i]);
            litem.setalarmType(settings_options_desc[i]);
            String theme = SharedPreferencesUtils.readString(ralberexHomeActivity,
                    "theme", "midnight blue");
            switch (i) {
                // Here position 3 is the expandable group, matching the special branch of
                // onGroupClick, where 0, 1, 2 and 4 navigate.
                case 3:
                    String[] my_settings_options = getStringArray(R.array.my_settings_options);
                    String[] my_settings_options_desc = getStringArray(R.array.my_settings_options_desc);
                    for (int j = 0; j < my_settings_options.length; j++) {
                        ListItem childitem = new ListItem();
                        childitem.setName(my_settings_options[j]);
                        if (theme.equalsIgnoreCase("aurora")) {
                            childitem.setImage(MY_SETTINGS_IMAGE_DESCS_BLACK[j]);
                        } else {
                            childitem.setImage(MY_SETTINGS_IMAGE_DESCS[j]);

                        }
                        childitem.setalarmType(my_settings_options_desc[j]);
                        childItems.add(childitem);
                    }
                    litem.setChildItems(childItems);
                    break;
                default:
                    break;

            }
            array.add(litem);
        }
        return array;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with this code are logged as a Facebook invite and forwarded to the activity's
        // facebook object; code 5 is only logged as a Google Plus invite; all other codes are
        // ignored.
        if (requestCode == 64206) {
            BKRalberexUserInfo.createInviteByEvent("facebook", "Settings", "Invite_to_app");
            ralberexHomeActivity.facebook.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 5) {
            BKRalberexUserInfo.createInviteByEvent("googlePlus", "Settings", "Invite_to_app");
        }
    }

    /**
     * Returning true at the end tells ExpandableListView the click is handled, so its default
     * expand toggling never runs and expansion is driven only by the code below.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Special accounts use this position map: 0 logs out, 1 opens notification settings, 2
        // privacy, 4 help center, and any other position expands or collapses.
        if (special.equalsIgnoreCase("yes")) {
            if (groupPosition == 0) {
                ralberexHomeActivity.logout();
                ralberexHomeActivity.showActivity("logout");
                ralberexHomeActivity.getAds("logout");
            } else if (groupPosition == 1) {
                NotificationSettingsFragment notificationSettingsFragment = new NotificationSettingsFragment();
                notificationSettingsFragment.setTargetFragment(this, 0);
                ((RalberexHomeActivity) getActivity()).
                        pushFragments(ralberexHomeActivity.getCurrentTab(), notificationSettingsFragment, true, true);
            } else if (groupPosition == 2) {
                openPrivacySettings();
            } else if (groupPosition == 4) {
                openHelpCenter();
            } else {
                // Tapping the open group closes it and clears previousGroup. Example: with group 3
                // open, tapping 3 collapses it and previousGroup becomes -1; tapping another group
                // first collapses 3, then expands the new one.
                if (listView.isGroupExpanded(groupPosition)) {
                    previousGroup = -1;
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    if (previousGroup != -1) {
                        listView.collapseGroupWithAnimation(previousGroup);
                        previousGroup = -1;
                    }
                    previousGroup = groupPosition;
                    listView.expandGroup(groupPosition, true);
                }
            }

            // The "mysettings" activity and ads are requested on every tap of the expandable
            // group, whether it opens or closes.
            switch (groupPosition) {
                case 3:
                    ralberexHomeActivity.showActivity("mysettings");
                    ralberexHomeActivity.getAds("mysettings");
                    break;
                default:
                    break;
            }
        } else {

            // Normal position map: 0 logs out, 1 opens privacy, 3 opens help center, and any other
            // position, including 2, expands or collapses.
            if (groupPosition == 0) {
                ralberexHomeActivity.logout();
                ralberexHomeActivity.showActivity("logout");
                ralberexHomeActivity.getAds("logout");
            } else if (groupPosition == 1) {
                openPrivacySettings();
            } else if (groupPosition == 3) {
                openHelpCenter();
            } else {
                if (listView.isGroupExpanded(groupPosition)) {
                    previousGroup = -1;
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    if (previousGroup != -1) {
                        listView.collapseGroupWithAnimation(previousGroup);
                        previousGroup = -1;
                    }
                    previousGroup = groupPosition;
                    listView.expandGroup(groupPosition, true);
                }
            }

            switch (groupPosition) {
                case 2:
                    ralberexHomeActivity.showActivity("mysettings");
                    ralberexHomeActivity.getAds("mysettings");
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the target link at save time, after the base state is saved; getTargetFragment
        // returns null afterwards.
        setTargetFragment(null, -1);
    }

    /**
     * Consumes every child click without acting on it; child navigation goes through
     * itemClickListener instead.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return true;
    }

    /**
     * This method is to open the rankings screen
     *
     * @param rankingType is used to pass type of ranking which user wants to open
     */
    private void openRankings(String rankingType) {
        // The "type" string selects which ranking RankBuddiesFragment shows.
        Bundle bundle = new Bundle();
        bundle.putString("type", rankingType);
        RankBuddiesFragment rankfragment = new RankBuddiesFragment();
        rankfragment.setArguments(bundle);
        rankfragment.setTargetFragment(this, 0);
        ralberexHomeActivity.pushFragments(ralberexHomeActivity.getCurrentTab(), rankfragment, true, true);
    }

    @Override
    public void onClick(View v) {
        //If needed, we ll set here onClick methods of different view
        switch (v.getId()) {
            // The only listed id is the back cross, which initViews hides, and this case does
            // nothing.
            case R.id.backImageLeft:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();

    }

    /**
     * Child positions other than 0 and 1 are ignored.
     */
    private void switchFragment(int childPosition) {

        switch (childPosition) {

            case 0:
                openAccountSettings();
                break;
            case 1:
                openRalberexSettings();
                break;
            default:
                break;
        }

    }

    /* Account Settings*/
    private void openAccountSettings() {
        // Each open method creates a fresh screen, sets this fragment as its target with request
        // code 0, and pushes it onto the current tab.
        AccountSettingsFragment accountSettings = new AccountSettingsFragment();
        accountSettings.setTargetFragment(this, 0);
        ((RalberexHomeActivity) getActivity()).
                pushFragments(ralberexHomeActivity.getCurrentTab(), accountSettings, true, true);
    }

    /* Ralberex Settings*/
    private void openRalberexSettings() {
        RalberexSettingsFragment ralberexSettings = new RalberexSettingsFragment();
        ralberexSettings.setTargetFragment(this, 0);
        ((RalberexHomeActivity) getActivity()).
                pushFragments(ralberexHomeActivity.getCurrentTab(), ralberexSettings, true, true);
    }

    /* Privacy Settings */
    private void openPrivacySettings() {
        PrivacySettingsFragment privacySettings = new PrivacySettingsFragment();
        privacySettings.setTargetFragment(this, 0);
        ((RalberexHomeActivity) getActivity()).
                pushFragments(ralberexHomeActivity.getCurrentTab(), privacySettings, true, true);
    }

    /**
     * This method is to open help center
     */
    public void openHelpCenter() {
        HelpCenterFragment helpCenterfragment = new HelpCenterFragment();
        helpCenterfragment.setTargetFragment(this, 0);
        ((RalberexHomeActivity) getActivity()).pushFragments(ralberexHomeActivity.getCurrentTab(), helpCenterfragment, true, true);
    }

    private Dialog shareQuickAction = null;

    /**
     * Builds the invite dialog from popup_invite and attaches one shared listener to its five
     * views. It needs ralberexHomeActivity, so it must run after initViews.
     */
    public void shareQuickAction() {
        View view = ralberexHomeActivity.getLayoutInflater().inflate(R.layout.popup_invite, null);
        shareQuickAction = ralberexHomeActivity.getQuickActionDialog(view);
        TextView facebookIcon = (TextView) shareQuickAction.findViewById(R.id.facebook);
        TextView googlePlus = (TextView) shareQuickAction.findViewById(R.id.facebook_invite);
        TextView ralberex = (TextView) shareQuickAction.findViewById(R.id.mail);
        TextView cancel = (TextView) shareQuickAction.findViewById(R.id.alert_cancel);
        TextView contact = (TextView) shareQuickAction.findViewById(R.id.contacts);
        facebookIcon.setOnClickListener(onClickShareListener);
        googlePlus.setOnClickListener(onClickShareListener);
        ralberex.setOnClickListener(onClickShareListener);
        contact.setOnClickListener(onClickShareListener);
        cancel.setOnClickListener(onClickShareListener);

    }

    /**
     * Every branch dismisses the dialog before acting, so the dialog never stays open behind the
     * next screen.
     */
    protected View.OnClickListener onClickShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.alert_cancel:
                    shareQuickAction.dismiss();
                    break;
                case R.id.facebook:
                    shareQuickAction.dismiss();
                    ralberexHomeActivity.facebook.shareApp();
                    break;
                case R.id.facebook_invite:
                    shareQuickAction.dismiss();
                    mActivity.facebook.applinkCheckforAppInvite(null);
                    break;
                case R.id.contacts:
                    shareQuickAction.dismiss();
                    // Without the permission, both GET_ACCOUNTS and READ_CONTACTS are requested
                    // under CONTACT_PERMISSION, and the outcome arrives in
                    // onRequestPermissionsResult; with it, the list opens directly.
                    boolean result = UtilsMethods.hasPermission(getActivity(), Constants.CONTACT_PERMISSION);
                    if (!result) {
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, Constants.CONTACT_PERMISSION);
                    } else {
                        openContactsList();
                    }
                    break;

                case R.id.mail:
                    shareQuickAction.dismiss();
                    // The invite event is logged before the mail is sent.
                    BKRalberexUserInfo.createInviteByEvent("mail", "Settings", "Invite_to_app");
                    sendImagetoMail(ralberexHomeActivity);
                    break;

            }

        }
    };

    /**
     * Continues the contacts request from onClickShareListener and opens the list only if every
     * requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.CONTACT_PERMISSION) {
            // Same order as the request, so grantResults[i] belongs to permissionArray[i].
            // Example: {GRANTED, DENIED} stops at i = 1 and checks READ_CONTACTS.
            String[] permissionArray = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // A false rationale flag after a denial means the system will not ask again,
                    // so the user is sent toward the app settings; an ordinary denial just
                    // returns.
                    if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                        // user denied flagging NEVER ASK AGAIN,
                        // explain and direct to the app settings
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
            // An empty result array, as when the request is interrupted, opens nothing.
            if (grantResults.length > 0) {
                openContactsList();
            }
        }
    }

    /**
     * Opens the contact list with the "social_details" type and "Settings" as screen name,
     * targeting this fragment with request code 111.
     */
    private void openContactsList() {
        Bundle contactBundle = new Bundle();
        contactBundle.putString("type", "social_details");
        contactBundle.putString("screenName", "Settings");
        ContactsListFragment contactFragment = new ContactsListFragment();
        contactFragment.setArguments(contactBundle);
        contactFragment.setTargetFragment(ProfileSettingsFragment.this, 111);
        ralberexHomeActivity.pushFragments(ralberexHomeActivity.getCurrentTab(), contactFragment, true, true);
    }

    /**
     * Opens the app's system settings only when the alert callback reports true.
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
     * Opens the system details page for this package via a "package" URI. The result comes back
     * with REQUEST_PERMISSION_SETTING, which onActivityResult does not handle.
     */
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
    }

    /**
     * Opens another user's profile screen with the user passed as a serializable argument and the
     * given fragment as target.
     */
    public void visitProfileItemClick(RalberexUser ralberexUser, Fragment targetFragment) {
        LogUtils.infoMsg("ID ::" + ralberexUser.getId());
        if (ralberexUser != null) {
            String userId = SharedPreferencesUtils.readString(ralberexHomeActivity, "userId", "");
            String ralberexId = SharedPreferencesUtils.readString(ralberexHomeActivity, "ralberexId", "");
            // the own profile is not opened from here
            if (!ralberexUser.getId().equalsIgnoreCase(userId) && !ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ralberexUser", ralberexUser);
                ProfileScreenFragmentTest fragment = new ProfileScreenFragmentTest();
                fragment.setArguments(bundle);
                fragment.setTargetFragment(targetFragment, 0);
                ralberexHomeActivity.pushFragments(ralberexHomeActivity.getCurrentTab(), fragment, true, true);
            }
        }
    }

}

/*
 * Hosts the app's main screen: a tab host whose six tabs share one content container, with each
 * tab keeping its own back stack of fragments in mStacks. Launch extras, new intents, app links
 * and local broadcasts set requestType and related fields, and performOnTabChanged reads them to
 * pick a tab and build that tab's root fragment. Back presses and activity results go to the
 * fragment on top of the current tab's stack. On resume it opens any pending alarm screens, and on
 * logout or session expiry it wipes stored data and returns to SlideTutorialActivity. onCreate
 * must set up the stacks and read the extras before the tabs are added, because adding tabs can
 * fire the tab-change listener.
 */
package com.ralberex.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.SlideTutorialActivity;
import com.ralberex.app.alarm.AlarmFinalActivity;
import com.ralberex.app.alarm.AlarmScreenActivity;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.ExploreAlarmsFragment;
import com.ralberex.app.buzz.BuzzRoomFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.chat.ChatBuddyListFragment;
import com.ralberex.app.notifications.GCMRegister;
import com.ralberex.app.profile.ProfileScreenFragmentTest;
import com.ralberex.app.profile.UserProfileFragment;
import com.ralberex.custom.CustomTabHost;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AssetThreadPool;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is for main screen of the application.
 * <p>
 * This is the main activity for the application Which holds the all the below
 * screens fragments Alarms List HomeScreen Fragment. Buzz Room Fragment. Search
 * Alarm Fragment. Profile Detail Fragment.
 * </p>
 *
 */

@SuppressLint("NewApi")
public class RalberexHomeActivity extends BaseFragmentActivity
{
    /**
     * Holds the widget with id android.R.id.tabs, looked up in onCreate after setContentView.
     */
    public TabWidget tabWidget = null;
    /**
     * Taken from the "from_registration" launch extra and passed to the home fragment under the
     * argument key "Bundle".
     */
    boolean isFromRegistration = false;

    // Fragments Details
    private BuzzRoomFragment buzzRoomFragment = null;
    /**
     * Root fragment of the "chat" tab. It is created when that tab's stack is empty, or on a back
     * press when the stack's root is some other fragment.
     */
    private ChatBuddyListFragment chatRoomFragment = null;
    /**
     * Root of the "explore" tab. A new instance replaces it whenever the tab is rebuilt, so it is
     * not reused across resets.
     */
    private ExploreAlarmsFragment searchAlarmsFragment = null;
    /**
     * The user's own profile fragment. onActivityResult also falls back to it when the current
     * tab's stack is empty.
     */
    private ProfileScreenFragmentTest profileFragment = null;
    /**
     * Set by SmackAndroid.init in onStart and released in onDestroy.
     */
    private SmackAndroid smackAndroid = null;
    // End Fragments Details
    private Bundle bundle;
    /**
     * Read once in onCreate, with an empty string as the default. It is passed to the asset,
     * history-count and background-status service calls.
     */
    private String userId = "";
    /**
     * This class never assigns it, so every getAssets call passes null as the asset id.
     */
    private String assetId = null;
    // Thread & File variables
    private String appVersionName = null;
    private String packageVersionName = null;
    /**
     * Target folders for downloaded assets. Doodle and ringtone folders sit under the app's
     * private files directory and are created in initObjects; the wink folder comes from
     * RalberexConstants.
     */
    private File doodleFileDirectory;
    private File ringtoneFileDirectory;
    private File winkFileDirectory;
    // End Thread & File variables
    // Application Details
    private RalberexUser ralberexUser;
    // End Application Details
    private String[] tabStringArray = new String[] {"alarm",
            "explore", "createalarm", "notification", "myprofile"};
    /**
     * Holds the value under the "bk" key of an incoming push bundle. It is set only when the
     * launch or new intent carries "bk_push_bundle".
     */
    private String pushKeyId;

    /**
     * Tab indicator views built in initializeTabs. They are kept as fields so their state can be
     * changed after the tabs exist.
     */
    private RelativeLayout exploreLayout = null;
    private RelativeLayout createLayout = null;
    private LinearLayout alarmLayout = null;
    private LinearLayout profileLayout;
    /**
     * This is the callback which handles the response of the facebook applink
     * and executes according to the response.
     */

    protected BaseActivity.onApplinkRecieved appLinkCallBack = new BaseActivity.onApplinkRecieved()
    {
        // The user counts as logged in when a non-empty "userId" is stored. In that case the
        // linked alarm opens in a SocialAlarmDetailsFragment on top of whichever tab is current;
        // otherwise the splash flow starts and this activity finishes.
        public void onSuccess(RalberexAlarm aData)
        {
            String loginDone = com.ralberex.utils.SharedPreferencesUtils.readString(
                    RalberexHomeActivity.this, "userId", "");
            if (loginDone.length() > 0)
            {
                final SocialAlarmDetailsFragment socialAlarmDetailsFragment = new SocialAlarmDetailsFragment();
                Bundle deeplinkBundle = new Bundle();
                deeplinkBundle.putSerializable("alarm", aData);
                socialAlarmDetailsFragment.setArguments(deeplinkBundle);
                // The fragment is set as its own target with request code 0.
                socialAlarmDetailsFragment.setTargetFragment(
                        socialAlarmDetailsFragment, 0);

                pushFragments(getCurrentTab(), socialAlarmDetailsFragment, true, true);
            }
            else
            {
                launchSplash();
            }

        }

        // Failures are ignored, so a broken link leaves the current screen unchanged.
        public void onFailure(Object error)
        {

        }

        @Override
        public void onUserPage(String mUserId)
        {
            // A link that points to a user page goes through openProfile. That method tells the
            // signed-in user's own profile apart from someone else's.
            openProfile(mUserId);

        }

    };

    /**
     * This method is called when the user clicks on the tabhost
     * tabs and highlights the tab
     */
    protected TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener()
    {

        // Every tab change, whether from a tap or from setCurrentTab, goes through
        // performOnTabChanged. That keeps the requestType redirection in one place.
        @SuppressLint("NewApi")
        public void onTabChanged(String tabId)
        {
            performOnTabChanged(tabId);

        }
    };

    /**
     * Called by CustomTabHost with the chosen tab id; initializeTabs installs it. If the tab's
     * root fragment is already visible, it scrolls that fragment to the top. Otherwise it clears
     * the tab's stack and pushes the root, so the tab goes back to its first screen.
     */
    protected CustomTabHost.CurrentTabListener currentTabListener = new CustomTabHost.CurrentTabListener()
    {

        @Override
        public void currentTabChanged(String aTabId)
        {
            // "createalarm" never becomes mCurrentTab. It starts the creation flow rather than
            // holding a stack, so the tab shown before it stays current.
            if (!aTabId
                    .equalsIgnoreCase("createalarm"))
            {
                mCurrentTab = aTabId;
            }

            // Stays empty when the container holds no fragment. Each contains check then fails,
            // and the tab's root is pushed.
            String className = "";

            LogUtils.verboseMsg("TAB" + aTabId);
            Fragment f = getSupportFragmentManager().findFragmentById(
                    R.id.realtabcontent);
            if (f != null)
            {
                className = f.getClass().getSimpleName();

            }

            isDoubleTapped = true;

            if (aTabId.equals("alarm"))
            {
                // For example, tapping the alarm tab while HomeScreenRalberexFragment is visible
                // only scrolls the list. Tapping it while a details screen sits on top clears the
                // stack and shows the home list again.
                if (className.contains(HomeScreenRalberexFragment.class.getSimpleName()))
                {
                    if (homeFragment == null)
                    {
                        homeFragment = new HomeScreenRalberexFragment();
                    }
                    homeFragment.scrooltotopwithAlarm();
                }
                else
                {
                    if (homeFragment == null)
                    {
                        homeFragment = new HomeScreenRalberexFragment();
                        Bundle homeBundle = new Bundle();
                        homeBundle.putBoolean("Bundle", isFromRegistration);
                        homeBundle.putString("type", requestType);
                        homeFragment.setArguments(homeBundle);
                    }

                    // The stack is cleared before the push so the root becomes its only entry, and
                    // later back presses cannot return to the discarded screens.
                    mStacks.get(aTabId).clear();
                    pushFragments(aTabId, homeFragment, false, true);
                }
                // Child 0 is the alarm tab, because initializeTabs adds the tabs in the order
                // alarm, explore, createalarm, notification, chat, myprofile.
                mTabHost.getTabWidget().getChildAt(0).setSelected(true);
            }
            else if (aTabId.equals("notification"))
            {
                // Compares simple class names, so any fragment whose simple name contains
                // "BuzzRoomFragment" counts as the root being visible.
                if (className.contains(BuzzRoomFragment.class.getSimpleName()))
                {
                    if (buzzRoomFragment == null)
                    {
                        buzzRoomFragment = new BuzzRoomFragment();
                    }
                    buzzRoomFragment.scrooltotop();
                }
                else
                {
                    // "anim" is cleared before the buzz room is rebuilt; onCreate sets it back to
                    // true on each creation.
                    com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                            RalberexHomeActivity.this, "anim", false);
                    if (buzzRoomFragment == null)
                    {
                        buzzRoomFragment = new BuzzRoomFragment();
                    }
                    mStacks.get(aTabId).clear();
                    pushFragments(aTabId, buzzRoomFragment, false, true);
                }
                // Mark the tab as selected so its drawable shows the selected state.
                mTabHost.getTabWidget().getChildAt(3).setSelected(true);
            }
            else if (aTabId.equals("explore"))
            {
                // If explore's root is not on screen, a brand-new ExploreAlarmsFragment replaces
                // any cached one.
                if (className.contains(ExploreAlarmsFragment.class.getSimpleName()))
                {
                    if (searchAlarmsFragment == null)
                    {
                        searchAlarmsFragment = new ExploreAlarmsFragment();
                    }
                    searchAlarmsFragment.scrooltotop();
                }
                else
                {
                    mStacks.get(aTabId).clear();
                    searchAlarmsFragment = new ExploreAlarmsFragment();
                    pushFragments(aTabId, searchAlarmsFragment, false, true);
                }

                // Child 1 is the explore tab in the add order.
                mTabHost.getTabWidget().getChildAt(1).setSelected(true);
            }
            else if (aTabId.equals("myprofile"))
            {
                if (profileFragment == null)
                {
                    profileFragment = new ProfileScreenFragmentTest();
                }

                // Scrolls only when the own-profile fragment is the single entry. With two
                // entries, for example another user's profile pushed over it, the stack is rebuilt
                // even though the class names match.
                if (className
                        .equalsIgnoreCase(ProfileScreenFragmentTest.class.getSimpleName())
                        && mStacks.get(aTabId).size() == 1)
                {
                    profileFragment.scrooltotop();
                }
                else
                {
                    mStacks.get(aTabId).clear();
                    profileFragment = new ProfileScreenFragmentTest();
                    pushFragments(aTabId, profileFragment, false, true);
                }
                // Child 5 is myprofile, the last of the six tabs added in initializeTabs.
                mTabHost.getTabWidget().getChildAt(5).setSelected(true);
            }

            else if (aTabId.equalsIgnoreCase("createalarm"))
            {
                // Opening creation does not touch mCurrentTab or the stacks.
                openCreateRalberex();

            }
        }
    };

    boolean isAlarmTutorialCompleted = false;
    /**
     * Registered in registerBroadcast for a fixed set of actions; each action below matches
     * case-insensitively. The home fragment is created first when missing, so the branches that
     * call refreshData or cancelAllAlarms always have an instance.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (homeFragment == null)
            {
                homeFragment = new HomeScreenRalberexFragment();
            }

            // Both the buzz update and the notification count actions refresh the tab badge, and
            // also the buzz room's own counter when that fragment exists.
            if (intent.getAction().equalsIgnoreCase("com.ralberex.buzz.update")
                    || intent.getAction()
                    .equalsIgnoreCase("com.ralberex.notification.count"))
            {
                updateNotificationText();
                if (buzzRoomFragment != null)
                {
                    buzzRoomFragment.updateNotificationCountTxt();
                }

            }
            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.session.expire"))
            {
                // On session expiry all alarms are cancelled, then clearAllData(true) wipes stored
                // data and starts the tutorial screen with the expiry flag set. The progress
                // dialog covers this sequence.
                showProgressDialog();
                homeFragment.cancelAllAlarms();
                clearAllData(true);
                dismissProgressDialog();
            }
            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.alarm.delete"))
            {
                homeFragment.refreshData();
            }
            else if (intent.getAction().equalsIgnoreCase("deleted_alarm"))
            {
                if (!isFinishing())
                {
                    homeFragment.refreshData();
                }
            }
            else if (intent.getAction().equalsIgnoreCase("com.ralberex.alarm.update"))
            {

                // The home list is always refreshed. If the visible fragment is an alarm details
                // screen, it is refreshed too so it shows the updated alarm.
                homeFragment.refreshData();
                Fragment f = getSupportFragmentManager().findFragmentById(
                        R.id.realtabcontent);
                // This relies on the container holding a fragment; the class is matched by name
                // before the cast.
                if (f.getClass().getSimpleName().contains("SocialAlarmDetails"))
                {
                    ((SocialAlarmDetailsFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.realtabcontent))
                            .refreshAlarmDetails();
                }

            }

            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.alarm.unread"))
            {
                updateChatNotificationText();
            }
            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.asset.apicall"))
            {
                // The asset call chain starts here: winks download first, and their callback then
                // fetches ringtones. The API version check and the "inactive" background status
                // follow without waiting for the downloads.
                getWinks();

                checkAPIVersion();

                updateBackGroundStatus("inactive");

                // The history-count result is received but not used.
                app.getUserServices().getHistoryCount(userId,
                        new RalberexServices.IServiceCallBack()
                        {
                            @Override
                            public void jobDone(byte statusCode, Object data)
                            {
                                if (homeFragment != null)
                                {
                                }

                            }
                        });
                com.quadavan.utils.BKUtilLogger.showDebugLog("bk_test",
                        "userinfo ralberex----- test"
                                + com.ralberex.utils.SharedPreferencesUtils.readBoolean(
                                RalberexHomeActivity.this, "bk_user_info", false));
                // "bk_user_info" makes this a one-time send. After the first send the flag is true
                // and later broadcasts skip it. clearAllData wipes all preferences, so after a
                // fresh login the user info is sent again.
                if (!com.ralberex.utils.SharedPreferencesUtils
                        .readBoolean(RalberexHomeActivity.this, "bk_user_info",
                                false))
                {
                    com.quadavan.utils.BKUtilLogger.showDebugLog("bk_test",
                            "userinfo ralberex----- test");
                    sendUserInfoToBK();
                    com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                            RalberexHomeActivity.this, "bk_user_info", true);
                }
            }

            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.chat.update.count"))
            {
                // A chat count update marks the user as "active" on the server, the opposite of
                // the "inactive" status sent on asset.apicall.
                updateBackGroundStatus("active");
            }

            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.notification.refresh"))
            {
                // Notifications are reloaded only while the buzz room is the visible fragment, to
                // avoid refreshing a screen that is not shown.
                if (isNOtificationFragment())
                {
                    if (buzzRoomFragment != null)
                    {
                        buzzRoomFragment.updateNotificationCountTxt();
                        buzzRoomFragment.refreshNotifications();
                    }
                }
            }
            else if (intent.getAction().equalsIgnoreCase(
                    "com.ralberex.upshot.user"))
            {
                // Unlike the asset.apicall path, this action sends the user info every time and
                // does not check or set "bk_user_info".
                sendUserInfoToBK();
            }
            else if (intent.getAction().equalsIgnoreCase("com.ralberex.alarm.reschedule")){

                scheduleNextDayCuckuus();
            }
            else if (intent.getAction().equalsIgnoreCase("com.ralberex.alarm.missed.count")){

                if (homeFragment != null) {

                }

            }

        }
    };

    /**
     * The method is called when the activity is starts and initiates the some
     * values
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters here. Stacks must exist before any tab change reads mStacks, and
        // extras must be read by getBundleData before initializeTabs, because adding tabs can fire
        // the change listener that consumes requestType.
        super.onCreate(savedInstanceState);
        LogUtils.infoMsg("cuckuuhomeactivity on create called");
        SoundEffects.getInstance().init(RalberexHomeActivity.this);
        setContentView(R.layout.app_main_tab_fragment_layout);
        initializeStacks();
        userId = com.ralberex.utils.SharedPreferencesUtils.readString(
                getApplicationContext(), "userId", "");
        // The "aurora" value selects the white theme; any other stored value, including the
        // default "midnight blue", selects the blue one.
        if (com.ralberex.utils.SharedPreferencesUtils.readString(
                getApplicationContext(), "theme", "midnight blue")
                .equalsIgnoreCase("aurora"))
        {
            setTheme(R.style.AppThemeWhite);
        }
        else
        {
            setTheme(R.style.AppThemeBlue);
        }
        winkFileDirectory = RalberexConstants.RALBEREX_WINK_DIRECTORY;

        customShaderView = (RelativeLayout) findViewById(R.id.shader);
        popUp = (RelativeLayout) findViewById(R.id.first);
        getBundleData();
        mTabHost = (CustomTabHost) findViewById(R.id.ralberex_tabhost);
        // The listener is set before setup and before any tab is added, so the first automatic tab
        // selection is already routed through performOnTabChanged.
        mTabHost.setOnTabChangedListener(listener);
        mTabHost.setup();

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        initializeTabs();
        initObjects();

        // Both flags are reset on every creation of this activity: "anim" to true and
        // "ChatFragment" to false.
        com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                RalberexHomeActivity.this, "anim", true);
        com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                RalberexHomeActivity.this, "ChatFragment", false);
        // Paired with unregisterBroadcast in onDestroy, so the receiver lives for the whole life
        // of the activity, not just while it is visible.
        registerBroadcast();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Logs the event on every onStart and writes the returned status to the log; the result does
     * not change the flow.
     */
    private void initializeFlurry()
    {
        FlurryEventRecordStatus status = FlurryAgent
                .logEvent("Ralberex_Open_Per_Day");
        LogUtils.infoMsg("logEvent " + status);
    }

    /**
     * Creates the inherited RALBEREX_DIRCTORY and any missing parents if it does not exist, then
     * logs its name, path and whether it exists now.
     */
    public void createChatDirectories()
    {

        if (!RALBEREX_DIRCTORY.exists())
        {
            RALBEREX_DIRCTORY.mkdirs();

        }

        LogUtils.infoMsg("deleted Directory : direc exists"
                + RALBEREX_DIRCTORY.getName() + "  : "
                + RALBEREX_DIRCTORY.getAbsolutePath()
                + " exi : " + RALBEREX_DIRCTORY.exists());
    }

    /**
     * Sets isClickFromHome before switching. When the target tab already has fragments,
     * performOnTabChanged sees the flag and rebuilds the myprofile stack with a fresh profile
     * fragment; it then resets the flag to false.
     */
    @Override
    public void changeTab(int pos)
    {
        isClickFromHome = true;
        mTabHost.setCurrentTab(pos);

    }

    /**
     * Handles an app link first, then reads the launch extras: registration flag, passed-in user,
     * request "type" with an optional "userId", and an optional push bundle. The userId extra is
     * read only when a type is present.
     */
    private void getBundleData()
    {
        hendleFaceBookAppLink(getIntent(), appLinkCallBack);
        bundle = getIntent().getExtras();

        if (bundle != null)
        {
            if (bundle.containsKey("from_registration"))
            {
                isFromRegistration = getIntent().getBooleanExtra(
                        "from_registration", false);
            }
            ralberexUser = (RalberexUser) bundle.getSerializable("ralberexUser");
            if (bundle.containsKey("type"))
            {

                requestType = bundle.getString("type");
                if (bundle.containsKey("userId"))
                {
                    otherProfileUserId = bundle.getString("userId");
                }

            }

            // A push is forwarded only when "from_push_notification" is true and the inner bundle
            // holds a non-empty "bk" value. A push bundle without the flag is ignored.
            if (bundle.containsKey("bk_push_bundle")){
                String PUSH_KEY = "bk";
                Bundle pushBundle = bundle.getBundle("bk_push_bundle");
                boolean isFromPush = bundle.getBoolean("from_push_notification");
                if (isFromPush && pushBundle != null
                        && pushBundle.containsKey(PUSH_KEY))
                {
                    pushKeyId = pushBundle.getString(PUSH_KEY);
                    if (!TextUtils.isEmpty(pushKeyId)) {
                        com.ralberex.bk.BKRalberexUserInfo.sendPushToBK(
                                getApplicationContext(), pushBundle);
                        com.quadavan.utils.BKUtilLogger.showErrorLog("bk_test",pushKeyId+bundle);
                    }
                }
            }
        }

    }

    /**
     * Any open progress dialog is dismissed first. Without a stored session user, the splash flow
     * starts. For another user, a profile fragment built from a user object carrying only the id
     * is pushed on the current tab. For the signed-in user, the app switches to myprofile, clears
     * that stack and shows the cached own-profile fragment.
     */
    private void openProfile(String mUserId)
    {
        dismissProgressDialog();
        String sessionUserId = com.ralberex.utils.SharedPreferencesUtils
                .readString(RalberexHomeActivity.this, "userId", "");

        if (sessionUserId.length() > 0)
        {

            // The ids are compared case-insensitively, so an id that differs only in letter case
            // counts as the signed-in user.
            if (!mUserId.equalsIgnoreCase(sessionUserId))
            {
                Bundle detailsBundle = new Bundle();
                RalberexUser user = new RalberexUser();
                user.setId(mUserId);
                detailsBundle.putSerializable("ralberexUser", user);

                ProfileScreenFragmentTest profileScreenFragment = new ProfileScreenFragmentTest();
                profileScreenFragment.setArguments(detailsBundle);
                pushFragments(getCurrentTab(), profileScreenFragment, true,
                        true);

            }
            else
            {

                if (profileFragment == null)
                {
                    profileFragment = new ProfileScreenFragmentTest();
                }
                setCurrentTab("myprofile");
                clearStack("myprofile");
                setSelection();
                pushFragments("myprofile", profileFragment, true, true);
            }

        }
        else
        {
            launchSplash();

        }
    }

    /**
     * Starts SlideTutorialActivity with CLEAR_TOP and finishes this activity, so back cannot
     * return to the tabs.
     */
    public void launchSplash()
    {
        Intent intent = new Intent(this, SlideTutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Inflates the shared icon-plus-label indicator with no parent, so the TabWidget supplies the
     * layout params when the tab is added.
     */
    private View createTabView(int id, String tabText)
    {

        View tabView = LayoutInflater.from(RalberexHomeActivity.this).inflate(
                R.layout.tabs_icon, null);

        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        TextView countText = (TextView) tabView.findViewById(R.id.text);
        countText.setText(tabText);
        tabIcon.setImageResource(id);

        return tabView;
    }

    /**
     * The create tab uses a fixed layout with no theme-resolved icon, unlike the other tabs.
     */
    private View createNewAlarmTab()
    {

        View tabView = LayoutInflater.from(RalberexHomeActivity.this).inflate(
                R.layout.create_tab_icon, null);

        return tabView;
    }

    /**
     * The global layout listener only logs the first measured height and width, then removes
     * itself so it runs once. API 16 and later use the non-deprecated removal method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View createFistTabView(int id)
    {

        View tabView = LayoutInflater.from(RalberexHomeActivity.this).inflate(
                R.layout.first_icon, null);

        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        tabIcon.setImageDrawable(getResources().getDrawable(id));

        final View vto = tabView;
        ViewTreeObserver vtreeO = tabView.getViewTreeObserver();
        vtreeO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @SuppressLint({"NewApi", "InlinedApi"})
            @Override
            public void onGlobalLayout()
            {
                LogUtils.infoMsg("HeaderView  2 " + vto.getHeight() + "  "
                        + vto.getWidth());

                ViewTreeObserver obs = vto.getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    vto.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                }
                else
                {
                    vto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        return tabView;
    }

    /**
     * Same as the first tab view but with the last-tab layout; it is used for myprofile.
     */
    private View createLastTabView(int id)
    {
        View tabView = LayoutInflater.from(RalberexHomeActivity.this).inflate(
                R.layout.last_icon, null);
        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        tabIcon.setImageDrawable(getResources().getDrawable(id));
        return tabView;
    }

    /**
     * Pending alarm screens are opened before the badges and tab selection are refreshed, so an
     * alarm can take the foreground on every return to this screen.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        launchAlarmScreen();

        updateNotificationText();

        setSelection();

        updateChatNotificationText();

    }

    /**
     * Reads the stored "notified_alarm_id" set and looks up each id. This method does not remove
     * ids from the set, so they are checked again on every resume; each one is shown only if it
     * passes the play check.
     */
    private void launchAlarmScreen()
    {

        Set<String> notifiedAlarmId = SharedPreferencesUtils.readStringSet(this,
                "notified_alarm_id", null);
        if (notifiedAlarmId != null)
        {
            Iterator idList = notifiedAlarmId.iterator();
            if (idList != null)
            {
                while (idList.hasNext())
                {
                    openScreens((String) idList.next());
                }
            }

        }

    }

    /**
     * Loads the alarm with the given id and its users from the database and
     * shows the alarm screen if the alarm is valid to play.
     *
     * @param alarmId
     */
    private void openScreens(final String alarmId)
    {
        // An empty id is skipped without touching the database.
        if (alarmId.length() > 0)
        {
            // Single quotes are doubled so the id stays inside the SQL string literal. For
            // example, ab'c becomes 'ab''c'.
            String alarmChainQuery = "select * from Alarm where alarmId ='"
                    + alarmId.replace("'", "''") + "'";
            // The lookup is asynchronous. For each matching row a second query loads the
            // participants, and the alarm screen can open only from inside that nested callback.
            dbAdapter.getData(alarmChainQuery, new DatabaseAdapter.OperationComplete()
            {

                @Override
                public void taskComplete(
                        ArrayList<HashMap<String, String>> result, byte taskId)
                {
                    if (result != null)
                    {

                        for (int i = 0; i < result.size(); i++)
                        {
                            RalberexAlarm ralberexAlarm = new RalberexAlarm();

                            HashMap<String, String> hmap = result.get(i);

                            int id = Integer.parseInt(hmap.get("id"));
                            String alarmId = hmap.get("alarmId");
                            String name = hmap.get("alarmname");
                            String description = hmap.get("description");
                            String doodleId = hmap.get("doodleid");
                            String ringtoneId = hmap.get("ringtoneid");
                            String category = hmap.get("category");
                            String alarmDate = hmap.get("alarmDate");
                            String nextAlarmDate = hmap.get("nextAlarmDate");
                            String frequency = hmap.get("frequeny");
                            String snoozeFrequency = hmap.get("snoozeinterval");
                            String noOfPeople = hmap.get("noOfPeople");
                            String noOfPeopleJoined = hmap
                                    .get("noOfPeopleJoined");
                            String privacy = hmap.get("privacy");
                            String url = hmap.get("url");
                            String thumbnialPath = hmap.get("thumbnialPath");
                            String status = hmap.get("status");
                            String createdBy = hmap.get("createdBy");
                            String isRandom = hmap.get("isSurprise");
                            String contentType = hmap.get("contenttype");
                            String contentText = hmap.get("contenttext");
                            String alarm_content_id = hmap
                                    .get("alarm_content_id");
                            String surprisename = hmap.get("surprisename");
                            String surprisedesc = hmap.get("surprisedesc");
                            String videoPath = hmap.get("videoPath");
                            String timezone = hmap.get("timezone");
                            String actualDate = hmap.get("actualdate");
                            // The snoozeinterval column is read twice: as a string for the snooze
                            // frequency, and as an integer for the snooze count when it is not
                            // empty. For example, "5" gives a count of 5, while an empty value
                            // leaves the count unset.
                            String snoozeCnt = hmap.get("snoozeinterval");

                            ralberexAlarm.setAlarmContentId(alarm_content_id);
                            ralberexAlarm.setAlarmDate(alarmDate);
                            ralberexAlarm.setNextAlarmDate(nextAlarmDate);
                            String selecteDays = hmap.get("selectedDays");
                            ralberexAlarm.setSelectedDays(selecteDays);
                            ralberexAlarm.setVideoPath(videoPath);
                            ralberexAlarm.setIsRandom(isRandom);
                            ralberexAlarm.setAlarmId(alarmId);
                            ralberexAlarm.setCategory(category);
                            ralberexAlarm.setCreatedBy(createdBy);
                            ralberexAlarm.setDescription(description);
                            ralberexAlarm.setFrequency(frequency);
                            ralberexAlarm.setName(name);
                            ralberexAlarm.setNoOfPeople(noOfPeople);
                            ralberexAlarm.setNoPeopleJoined(noOfPeopleJoined);
                            ralberexAlarm.setPrivacy(privacy);
                            ralberexAlarm.setTimeZone(timezone);
                            ralberexAlarm.setActualDate(actualDate);
                            ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
                            if (!TextUtils.isEmpty(snoozeCnt))
                            {
                                ralberexAlarm.setSnoozeCount(Integer
                                        .parseInt(snoozeCnt));
                            }
                            ralberexAlarm.setStatus(status);

                            ralberexAlarm.setThumbnailPath(thumbnialPath);

                            ralberexAlarm.setUrl(url);
                            ralberexAlarm.setContentText(contentText);
                            ralberexAlarm.setContentType(contentType);
                            // Loads the users linked to the alarm from AlarmUser, using the same
                            // quote doubling as above.
                            String query = "select * from AlarmUser where alarmId ='"
                                    + alarmId.replace("'", "''") + "'";
                            dbAdapter
                                    .getData(
                                            query,
                                            new DatabaseAdapter.OperationComplete()
                                            {

                                                @Override
                                                public void taskComplete(
                                                        ArrayList<HashMap<String, String>> result,
                                                        byte statusCode)
                                                {
                                                    // With a null result, no group list is attached, but
                                                    // the alarm still goes through the play check below.
                                                    if (result != null)
                                                    {
                                                        ArrayList<RalberexUser> groupUsersList = new ArrayList<RalberexUser>();
                                                        for (int i = 0; i < result
                                                                .size(); i++)
                                                        {
                                                            RalberexUser ralberexUser = new RalberexUser();
                                                            ralberexUser
                                                                    .setUserName(result
                                                                            .get(i)
                                                                            .get("userName"));
                                                            ralberexUser.setId(result
                                                                    .get(i).get("userId"));
                                                            ralberexUser
                                                                    .setIsCreator(result
                                                                            .get(i)
                                                                            .get("isCreator"));
                                                            ralberexUser
                                                                    .setImageThumbPath(result
                                                                            .get(i)
                                                                            .get("imagePath"));
                                                            ralberexUser
                                                                    .setIsShyBird(result
                                                                            .get(i)
                                                                            .get("isShyBird"));
                                                            ralberexUser
                                                                    .setGender(result
                                                                            .get(i)
                                                                            .get("gender"));
                                                            ralberexUser
                                                                    .setStatus(result
                                                                            .get(i)
                                                                            .get(("status")));
                                                            ralberexUser
                                                                    .setSpecialProfile(result
                                                                            .get(i)
                                                                            .get(("specialprofile")));
                                                            ralberexUser
                                                                    .setNotificationStatus(result
                                                                            .get(i)
                                                                            .get(("notifications")));
                                                            groupUsersList
                                                                    .add(ralberexUser);
                                                        }
                                                        ralberexAlarm
                                                                .setGroupUsersList(groupUsersList);
                                                    }
                                                    // Validity is checked only after the participants
                                                    // are attached, so the check sees the complete
                                                    // alarm.
                                                    if (RalberexAlarmUtils
                                                            .isAlarmValidForPlay(ralberexAlarm))
                                                    {
                                                        showAlarmScreen(ralberexAlarm);
                                                    }
                                                }
                                            });
                        }
                    }
                }

            });
        }

    }

    /**
     * Starts the alarm screen from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     * REORDER_TO_FRONT brings an existing alarm screen forward instead of stacking another one.
     */
    public void showAlarmScreen(RalberexAlarm aData)
    {
        Intent intent = new Intent(RalberexHomeActivity.this,
                AlarmScreenActivity.class);
        LogUtils.infoMsg(" alarm thing home" + aData.getCategory());
        intent.putExtra("Bundle", aData);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.getApplicationContext().startActivity(intent);

    }

    /**
     * This method is used to display the the message about allocated achivement
     * to the user
     *
     * @param message
     * @param isRecurence
     */
    public void showAchievementView(String message, boolean isRecurence)
    {
        super.showAchievementView(message, isRecurence);
    }

    /**
     * Runs when the running activity receives a new intent. It handles app links the same way as
     * at launch, and a "type" extra redirects to a tab: "alarmpublicity" hides the bottom bar and
     * opens the final screen at once, while other types go through performOnTabChanged for the
     * current tab.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        hendleFaceBookAppLink(intent, appLinkCallBack);
        LogUtils.infoMsg("new intent called ");
        bundle = intent.getExtras();

        if (bundle != null && bundle.containsKey("type"))
        {
            requestType = bundle.getString("type");
            otherProfileUserId = bundle.getString("userId");
            // A missing userId becomes an empty string, so the profile arguments built later never
            // hold null.
            if (otherProfileUserId == null)
            {
                otherProfileUserId = "";
            }

            if (requestType.equalsIgnoreCase("notification"))
            {

                setCurrentTab("notification");
                mTabHost.setCurrentTab(1);

            }
            else if (requestType.equalsIgnoreCase("chat"))
            {
                setCurrentTab("chat");
                mTabHost.setCurrentTab(4);
            }
            else if (requestType
                    .equalsIgnoreCase("alarmpublicity"))
            {

                app.setBottomBarNotRequired(true);
                navigateToAlarmFinalScreen();

                requestType = "";

            }
            else
            {
                performOnTabChanged(getCurrentTab());

            }

            if (bundle.containsKey("bk_push_bundle")){
                String PUSH_KEY = "bk";
                Bundle pushBundle = bundle.getBundle("bk_push_bundle");
                boolean isFromPush = bundle.getBoolean("from_push_notification");
                if (isFromPush && pushBundle != null
                        && pushBundle.containsKey(PUSH_KEY))
                {
                    pushKeyId = pushBundle.getString(PUSH_KEY);
                    if (!TextUtils.isEmpty(pushKeyId)) {
                        com.ralberex.bk.BKRalberexUserInfo.sendPushToBK(
                                getApplicationContext(), pushBundle);
                    }
                }
            }

            if (bundle.containsKey("bk_push_bundle")){
                String PUSH_KEY = "bk";
                Bundle pushBundle = bundle.getBundle("bk_push_bundle");

                if (pushBundle != null
                        && pushBundle.containsKey(PUSH_KEY))
                {
                    pushKeyId = bundle.getString(PUSH_KEY);
                    if (!TextUtils.isEmpty(pushKeyId)) {
                        com.ralberex.bk.BKRalberexUserInfo.sendPushToBK(
                                getApplicationContext(), pushBundle);
                    }
                }
            }

        }
        // Shows a success message after an alarm was saved. "ralberex_update" true means an edit;
        // false means a new alarm, which also triggers the "ralberexCreated" activity display.
        if (bundle != null && bundle.containsKey("ralberex_anim_popup")
                && bundle.containsKey("ralberex_update"))
        {
            if (bundle.getBoolean("ralberex_update"))
            {
                showAlarmInviteSuccessMesseage(getString(R.string.update_alram_success));
            }
            else
            {
                showActivity("ralberexCreated");
                showAlarmInviteSuccessMesseage(getString(R.string.create_alram_success));
            }
        }

        // Both badges are refreshed after any new intent, whether or not it changed tabs.
        updateNotificationText();

        updateChatNotificationText();
    }

    /**
     * Adds six tabs whose order sets their indexes: alarm 0, explore 1, createalarm 2,
     * notification 3, chat 4, myprofile 5. The child indexes used elsewhere depend on this order.
     * Every tab's content is the shared realtabcontent container, and the visible screen comes
     * from the fragment stacks.
     */
    public void initializeTabs()
    {

        // One TypedValue is reused for every tab. Each resourceId is read right after its
        // resolveAttribute call, before the next call overwrites it.
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();

        mTabHost.setCurrentTabListner(currentTabListener);

        TabHost.TabSpec spec;

        spec = mTabHost.newTabSpec("alarm");
        mTabHost.setCurrentTab(-3);
        spec.setContent(new TabHost.TabContentFactory()
        {
            public View createTabContent(String tag)
            {
                return findViewById(R.id.realtabcontent);
            }
        });

        // Icons come from theme attributes, so the selector drawable follows the theme chosen in
        // onCreate.
        theme.resolveAttribute(R.attr.selectorMyAlarms, typedValue, true);
        int id = typedValue.resourceId;
        alarmLayout = (LinearLayout) createFistTabView(id);
        spec.setIndicator(alarmLayout);
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("explore");
        spec.setContent(new TabHost.TabContentFactory()
        {
            public View createTabContent(String tag)
            {
                return findViewById(R.id.realtabcontent);
            }
        });

        theme.resolveAttribute(R.attr.selectorExplore, typedValue, true);
        id = typedValue.resourceId;
        exploreLayout = (RelativeLayout) createTabView(id,
                getString(R.string.tab_explore));
        spec.setIndicator(exploreLayout);
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("createalarm");
        spec.setContent(new TabHost.TabContentFactory()
        {
            public View createTabContent(String tag)
            {
                return findViewById(R.id.realtabcontent);
            }
        });

        createLayout = (RelativeLayout) createNewAlarmTab();
        spec.setIndicator(createLayout);
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("notification");
        spec.setContent(new TabHost.TabContentFactory()
        {
            public View createTabContent(String tag)
            {
                return findViewById(R.id.realtabcontent);

            }
        });

        theme.resolveAttribute(R.attr.selectorTabsNotification, typedValue,
                true);
        id = typedValue.resourceId;
        // The notification and chat indicators are stored in inherited fields, so badge updates
        // outside this method can reach their views.
        buzzLayout = (RelativeLayout) createTabView(id,
                getString(R.string.tab_notifications));
        spec.setIndicator(buzzLayout);
        updateNotificationText();
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("chat");
        spec.setContent(new TabHost.TabContentFactory()
        {
            public View createTabContent(String tag)
            {
                return findViewById(R.id.realtabcontent);
            }
        });

        theme.resolveAttribute(R.attr.selectorChat, typedValue, true);
        id = typedValue.resourceId;
        chatLayout = (RelativeLayout) createTabView(id,
                getString(R.string.tab_chat));
        spec.setIndicator(chatLayout);
        mTabHost.addTab(spec);
        spec = mTabHost.newTabSpec("myprofile");

        spec.setContent(new TabHost.TabContentFactory()
        {
            public View createTabContent(String tag)
            {
                return findViewById(R.id.realtabcontent);
            }
        });

        theme.resolveAttribute(R.attr.selectorTabsProfile, typedValue, true);
        id = typedValue.resourceId;

        profileLayout = (LinearLayout) createLastTabView(id);

        spec.setIndicator(profileLayout);
        mTabHost.addTab(spec);

    }

    /**
     * Marks the app as in the foreground; onDestroy clears this flag. It loads MultiUserChat and
     * ReconnectionManager with initialization so their static setup has run before
     * SmackAndroid.init. A missing class is only logged.
     */
    protected void onStart()
    {
        super.onStart();
        initializeFlurry();
        com.ralberex.utils.SharedPreferencesUtils.writeBoolean(this, "appForeground", true);
        try
        {
            Class.forName(MultiUserChat.class.getName(), true, getApplicationContext()
                    .getClassLoader());
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        smackAndroid = SmackAndroid.init(getApplicationContext());

    }

    /**
     * Creates the doodle and ringtone folders before any download can target them, then starts the
     * wink download chain.
     */
    private void initObjects()
    {
        doodleFileDirectory = new File(getFilesDir(), "Doodle");
        ringtoneFileDirectory = new File(getFilesDir(), "Ringtone");
        if (!doodleFileDirectory.exists())
        {
            doodleFileDirectory.mkdirs();
        }

        if (!ringtoneFileDirectory.exists())
        {

            ringtoneFileDirectory.mkdirs();
        }

        getWinks();

    }

    /**
     * Fetches doodle assets and, in the callback, starts the ringtone fetch, so the two requests
     * run one after the other.
     */
    private void getDoodles()
    {
        app.getAlarmServices().getAssets(userId, "doodles", assetId,
                new RalberexServices.IServiceCallBack()
                {

                    @Override
                    public void jobDone(byte statusCode, Object data)
                    {
                        // The callback data is cast straight to a list of AssetData.
                        downloadDoodles((ArrayList<AssetData>) data);
                        getRingtones();
                    }
                });
    }

    private void getRingtones()
    {
        app.getAlarmServices().getAssets(userId, "ringtones", assetId,
                new RalberexServices.IServiceCallBack()
                {

                    @Override
                    public void jobDone(byte statusCode, Object data)
                    {
                        downloadRingtones((ArrayList<AssetData>) data);
                    }
                });
    }

    /**
     * Downloads winks and then chains the ringtone fetch. This is the chain started from
     * initObjects and from the asset.apicall broadcast.
     */
    private void getWinks()
    {
        app.getAlarmServices().getAssets(userId, "winks", assetId,
                new RalberexServices.IServiceCallBack()
                {

                    @Override
                    public void jobDone(byte statusCode, Object data)
                    {
                        downloadWinks((ArrayList<AssetData>) data);
                        getRingtones();
                    }
                });
    }

    /**
     * Does nothing on an empty list. Otherwise it hands the list, the category name and the target
     * folder to a new AssetThreadPool; any exception thrown while constructing it is only logged.
     */
    private void downloadDoodles(ArrayList<AssetData> aDoodleList)
    {
        if (aDoodleList.size() > 0)
        {
            try
            {
                new AssetThreadPool(RalberexHomeActivity.this, aDoodleList,
                        "Doodle", doodleFileDirectory, null);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }

    private void downloadRingtones(ArrayList<AssetData> aDoodleList)
    {
        if (aDoodleList.size() > 0)
        {
            try
            {
                new AssetThreadPool(RalberexHomeActivity.this, aDoodleList,
                        "Ringtone", ringtoneFileDirectory, null);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Same as the other download helpers, but it also accepts a null list and does nothing with
     * it.
     */
    private void downloadWinks(ArrayList<AssetData> aDoodleList)
    {
        if (aDoodleList != null && aDoodleList.size() > 0)
        {
            try
            {
                new AssetThreadPool(RalberexHomeActivity.this, aDoodleList,
                        "Wink", winkFileDirectory, null);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }

    /**
     * This method navigates to the alarm final screen on the current tab.
     */
    public void navigateToAlarmFinalScreen()
    {

        if (dialog != null)
            dialog.dismiss();
        AlarmFinalActivity finalAlarmFragment = new AlarmFinalActivity();
        finalAlarmFragment.setArguments(bundle);
        pushFragments(getCurrentTab(), finalAlarmFragment, true, true);
        requestType = "";
    }

    /**
     * Runs on every tab change. First, a pending requestType can force a different tab and clear
     * its stack. Then an empty stack gets a fresh root fragment that receives requestType as an
     * argument. A non-empty stack either rebuilds the profile or re-shows its top fragment.
     * requestType is usually cleared once consumed, and isClickFromHome is always reset at the
     * end.
     */
    public void performOnTabChanged(String tabId)
    {
        // The bottom bar is shown again on each tab change unless a branch below hides it for the
        // final screen.
        app.setBottomBarNotRequired(false);

        if (!tabId.equalsIgnoreCase("createalarm"))
        {
            mCurrentTab = tabId;
        }

        if (requestType.equalsIgnoreCase("notification")
                || requestType.equalsIgnoreCase("activity"))
        {
            tabId = "notification";
            mStacks.get(tabId).clear();
            setCurrentTab("notification");
        }
        else if (requestType.equalsIgnoreCase("chat"))
        {
            tabId = "chat";
            setCurrentTab("chat");
            mStacks.get(tabId).clear();
        }
        else if(requestType.equalsIgnoreCase("alarmpublicity")){
            tabId = "alarm";
            setCurrentTab("alarm");
            mStacks.get(tabId).clear();
        }
        else if (requestType.equalsIgnoreCase("search_ralberex"))
        {
            tabId = "explore";

            setCurrentTab("explore");
            mStacks.get(tabId).clear();
        }
        else if (requestType.equalsIgnoreCase("create_ralberex"))
        {
            tabId = "alarm";

            setCurrentTab("alarm");
            mStacks.get(tabId).clear();
        }
        else if (requestType.equalsIgnoreCase("profile")
                || requestType.equalsIgnoreCase("account_settings")
                || requestType.equalsIgnoreCase("privacy_settings")
                || requestType.equalsIgnoreCase("ralberex_settings")
                || requestType.equalsIgnoreCase("help_center")
                || requestType.equalsIgnoreCase("achievements")
                || requestType
                .equalsIgnoreCase("worldwide_ranking")
                || requestType.equalsIgnoreCase("buddy_ranking")
                || requestType
                .equalsIgnoreCase("snooze_ranking")
                || requestType
                .equalsIgnoreCase("invite_more_buddies")
                || requestType.equalsIgnoreCase("other_profile"))
        {

            tabId = "myprofile";

            setCurrentTab("myprofile");

            mStacks.get(tabId).clear();

        }
        else if (requestType
                .equalsIgnoreCase("ralberex_details"))
        {
            tabId = "alarm";
            setCurrentTab("alarm");
            mStacks.get(tabId).clear();
        }
        // Unread notifications force a fresh buzz room. For example, a stored "notificationCount"
        // of "3" clears the stack and sets requestType to "notification", while "0" keeps the
        // existing stack.
        if (tabId.equalsIgnoreCase("notification"))
        {
            String totoalCount = com.ralberex.utils.SharedPreferencesUtils
                    .readString(RalberexHomeActivity.this, "notificationCount", "0");

            if (Integer.parseInt(totoalCount)> 0){
                mStacks.get(tabId).clear();
                requestType = "notification";
            }

        }
        // "createalarm" is never recorded as the current tab, matching the check at the top of
        // this method.
        if (!tabId.equalsIgnoreCase("createalarm"))
            setCurrentTab(tabId);
        setSelection();

        if (mStacks.get(tabId).size() == 0)
        {
            if (tabId.equals("alarm"))
            {
                homeFragment = new HomeScreenRalberexFragment();
                Bundle homeBundle = new Bundle();

                // The home fragment receives requestType as an argument before it is cleared, so
                // it can react to the type it was opened for.
                homeBundle.putBoolean("Bundle", isFromRegistration);
                homeBundle.putString("type", requestType);
                homeFragment.setArguments(homeBundle);

                pushFragments(tabId, homeFragment, false, true);
                // The final screen is pushed 100 ms later, after the home fragment push has been
                // issued, so it lands on top of home. requestType is cleared only inside this
                // delayed task, which keeps "alarmpublicity" readable until then.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (requestType.equalsIgnoreCase("alarmpublicity"))
                        {

                            app.setBottomBarNotRequired(true);
                            navigateToAlarmFinalScreen();
                        }

                        requestType = "";
                    }
                },100);
                // Child 0 marks the alarm tab as selected, matching the add order in
                // initializeTabs.
                mTabHost.getTabWidget().getChildAt(0).setSelected(true);
            }
            else if (tabId.equals("notification"))
            {
                com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                        RalberexHomeActivity.this, "anim", false);
                buzzRoomFragment = new BuzzRoomFragment();
                Bundle aBundle = new Bundle();
                // The buzz room gets the pending type so it can open the matching notification
                // view, and requestType is then cleared.
                aBundle.putString("type", requestType);
                buzzRoomFragment.setArguments(aBundle);
                pushFragments(tabId, buzzRoomFragment, false, true);
                requestType = "";

                boolean isBuzzRefevshed = com.ralberex.utils.SharedPreferencesUtils
                        .readBoolean(context, "is_buzz_completed", false);

            }
            else if (tabId.equals("explore"))
            {

                setCurrentTab("explore");
                searchAlarmsFragment = new ExploreAlarmsFragment();
                pushFragments(tabId, searchAlarmsFragment, false, true);
                mTabHost.getTabWidget().getChildAt(1).setSelected(true);
                requestType = "";
            }

            else if (tabId.equals("createalarm"))
            {

                openCreateRalberex();

            }
            else if (tabId.equals("myprofile"))
            {

                com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                        RalberexHomeActivity.this, "anim", false);
                profileFragment = new ProfileScreenFragmentTest();
                Bundle profileBundle = new Bundle();
                profileBundle.putString("type", requestType);
                // otherProfileUserId lets the profile fragment open another user's page when the
                // request carried a "userId".
                profileBundle.putString("userId", otherProfileUserId);
                profileFragment.setArguments(profileBundle);
                pushFragments("myprofile", profileFragment, false, true);
                requestType = "";
            }
            else if (tabId.equals("chat"))
            {
                chatRoomFragment = new ChatBuddyListFragment();
                pushFragments(tabId, chatRoomFragment, false, true);
                requestType = "";
            }
        }
        else
        {

            // The profile stack is rebuilt for a home-screen tab switch or any pending type other
            // than "BK". For example, an existing stack with requestType "BK" falls through to
            // re-show its top fragment.
            if (isClickFromHome
                    || (requestType.length() > 0 && !requestType
                    .equalsIgnoreCase("BK")))
            {
                mStacks.get("myprofile").clear();
                com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                        RalberexHomeActivity.this, "anim", false);
                profileFragment = new ProfileScreenFragmentTest();
                Bundle profileBundle = new Bundle();
                profileBundle.putString("type", requestType);
                profileFragment.setArguments(profileBundle);
                pushFragments("myprofile", profileFragment, false, true);

                requestType = "";
            }
            else
            {
                if (requestType
                        .equalsIgnoreCase("alarmpublicity"))
                {

                    app.setBottomBarNotRequired(true);
                    navigateToAlarmFinalScreen();
                }
                else
                {
                    // Re-attaches the fragment already on top of this tab's stack, without adding
                    // a new entry.
                    pushFragments(tabId, mStacks.get(tabId).lastElement(),
                            false, false);
                }

            }
        }
        isClickFromHome = false;

    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. The null check on
     * listFiles covers folders that cannot be read; errors are ignored because delete results are
     * not checked.
     */
    public void deleteAllDirectories(File aFileOrDirectory)
    {
        if (aFileOrDirectory != null)
        {
            if (aFileOrDirectory.isDirectory() && aFileOrDirectory.listFiles() != null)
            {
                for (File child : aFileOrDirectory.listFiles())
                {
                    deleteAllDirectories(child);
                }
            }

            aFileOrDirectory.delete();
        }

    }

    /**
     * Deletes recursively and returns false at the first child that fails. Entries whose names
     * contain either protected substring are left in place but still count as success, so their
     * parent folder's own delete then fails because it is not empty.
     */
    public boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }

        boolean isDeleted = true;
        if (!dir.getName().contains("QuadaVan")
                && !dir.getName().contains("ApplicationPreferences"))
        {

            LogUtils.infoMsg("deleted Directory : direc exists"
                    + dir.getName() + "  : " + dir.getAbsolutePath()
                    + " exi : " + dir.exists());
            isDeleted = dir.delete();

        }
        return isDeleted;
    }

    /**
     * Clears the session in this order: external user info, server registration, scheduled alarms,
     * app badge, in-memory app data, notifications and all preferences. It then opens the tutorial
     * screen and finishes. The message, force-update value and install flag are read before the
     * wipe and carried over. Any exception is only logged, which leaves the activity open.
     */
    public void clearAllData(boolean aIsSessionExpire)
    {
        try
        {
            com.ralberex.bk.BKRalberexUserInfo.clearUserOnBk("");
            String theme = com.ralberex.utils.SharedPreferencesUtils.readString(
                    getApplicationContext(), "theme", "midnight blue");

            boolean isInstallationDone = com.ralberex.utils.SharedPreferencesUtils
                    .readBoolean(RalberexHomeActivity.this, "installcount", false);

            unregister();
            deleteAlarms();
            setBadge(RalberexHomeActivity.this, 0);
            if (app != null)
            {
                app.clearApplicationData();
                app.setRalberexUser(null);
            }

            cancelAllNotification();
            String message = com.ralberex.utils.SharedPreferencesUtils.readString(context,
                    "message", "");
            String forceUpdate = com.ralberex.utils.SharedPreferencesUtils.readString(
                    context, "force_update", "no");

            // commit writes synchronously, so the preferences are empty before the values below
            // are written back.
            com.ralberex.utils.SharedPreferencesUtils.getPreferences(
                    RalberexHomeActivity.this).edit().clear().commit();

            Intent intent = new Intent(RalberexHomeActivity.this,
                    SlideTutorialActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle loginBundle = new Bundle();
            loginBundle.putBoolean("com.ralberex.session.expire",
                    aIsSessionExpire);
            loginBundle.putString("message", message);
            loginBundle.putString("force_update", forceUpdate);

            intent.putExtra("Bundle", loginBundle);
            dismissProgressDialog();

            // Written after the wipe so the tutorial is not shown again at the next launch.
            com.ralberex.utils.SharedPreferencesUtils
                    .writeBoolean(this, "tutorialCompleted", true);

            // Restores the install flag read before the wipe, so clearing the session does not
            // reset it.
            com.ralberex.utils.SharedPreferencesUtils.writeBoolean(
                    RalberexHomeActivity.this, "installcount", isInstallationDone);

            startActivity(intent);
            finish();

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * Asks for confirmation first. Online, the server logout must return status 0 before local
     * data is cleared and push registration is removed; any other status dismisses the progress
     * dialog and shows the error. Offline, only local cleanup runs. The unread-count sync below
     * starts right away and does not wait for the alert.
     */
    public void logout()
    {
        showInfoAlert(getString(R.string.logout), 1, OK,
                new IAlertCallBack()
                {

                    @Override
                    public void callback(boolean condition)
                    {
                        if (condition)
                        {
                            // Reads the id fresh from preferences, shadowing the field that was
                            // cached in onCreate.
                            String userId = com.ralberex.utils.SharedPreferencesUtils
                                    .readString(RalberexHomeActivity.this, "userId", "");
                            showProgressDialog();

                            if (app != null)
                            {
                                if (NetworkUtils.isNetworkAvailable(RalberexHomeActivity.this))
                                {
                                    app.getUserServices().logOut(userId,
                                            new RalberexServices.IServiceCallBack()
                                            {

                                                @Override
                                                public void jobDone(
                                                        byte statusCode, Object data)
                                                {
                                                    if (statusCode == 0)
                                                    {
                                                        cancelAllNotification();
                                                        if (app != null
                                                                && app.getRalberexUser() != null)
                                                        {
                                                            switch (app
                                                                    .getRalberexUser()
                                                                    .getAccountType())
                                                            {
                                                                case "facebook":
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        HashMap<String, Object> articleParams = new HashMap<String, Object>();
                                                        // Records a custom "Logout" event with an empty
                                                        // parameter map.
                                                        createCustomEvents(articleParams, "Logout");

                                                        clearAllData(false);
                                                        GCMRegister gcmRegister = new GCMRegister(
                                                                RalberexHomeActivity.this);
                                                        gcmRegister.unRegister();

                                                    }
                                                    else
                                                    {
                                                        dismissProgressDialog();
                                                        showErrorDailog(statusCode,
                                                                data);
                                                    }
                                                }

                                            });
                                }
                                else
                                {
                                    GCMRegister gcmRegister = new GCMRegister(
                                            RalberexHomeActivity.this);
                                    gcmRegister.unRegister();
                                    clearAllData(false);
                                }
                            }
                        }
                    }
                });
        getUnreadMsgCountFromDb();

    }

    /**
     * Cancels previously scheduled alarms only when a database adapter exists; errors are logged
     * and ignored.
     */
    public void deleteAlarms()
    {
        try
        {
            if (dbAdapter != null)
            {
                cancelAllPrevAlarms();

            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The top fragment handles back first, so every stack entry must extend BaseHomeFragment; if
     * it returns true, nothing else happens. With one entry, a non-root fragment is replaced by
     * the tab's root and a root exits the app. With more entries, the top is popped unless it is
     * one of four root classes. For example, explore with [Explore, details] pops to Explore, and
     * [Explore] alone exits.
     */
    @Override
    public void onBackPressed()
    {
        if (mStacks.get(mCurrentTab).size() > 0
                && !((BaseHomeFragment) mStacks.get(mCurrentTab).lastElement()).onBackPressed())
        {
            if (mStacks.get(mCurrentTab).size() == 1)
            {
                if (mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()
                        .contains("AlarmFinal")
                        || mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()

                        .equalsIgnoreCase(PopularCuckuusFragment.class.getSimpleName()))
                {

                    if (homeFragment == null)
                    {
                        homeFragment = new HomeScreenRalberexFragment();
                    }
                    // A lone final or popular screen always returns to the alarm tab's home list,
                    // whichever tab is current.
                    pushFragments("alarm", homeFragment, true, true);
                }
                else
                {
                    switch (mCurrentTab)
                    {
                        case "alarm":
                            if (!mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()
                                    .contains(HomeScreenRalberexFragment.class.getSimpleName()))
                            {
                                if (homeFragment == null)
                                {
                                    homeFragment = new HomeScreenRalberexFragment();
                                }
                                pushFragments("alarm", homeFragment, true, true);

                            }
                            else
                            {
                                exit();

                            }
                            break;
                        case "notification":
                            if (!mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()
                                    .contains(BuzzRoomFragment.class.getSimpleName()))
                            {
                                if (buzzRoomFragment == null)
                                {
                                    buzzRoomFragment = new BuzzRoomFragment();
                                }
                                pushFragments("notification", buzzRoomFragment,
                                        true, true);

                            }
                            else
                            {
                                exit();
                            }
                            break;
                        case "explore":
                            if (!mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()
                                    .contains(ExploreAlarmsFragment.class.getSimpleName()))
                            {
                                if (searchAlarmsFragment == null)
                                {
                                    searchAlarmsFragment = new ExploreAlarmsFragment();
                                }
                                pushFragments("explore", searchAlarmsFragment,
                                        true, true);
                            }
                            else
                            {
                                exit();
                            }
                            break;
                        case "chat":
                            if (!mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()
                                    .contains(ChatBuddyListFragment.class.getSimpleName()))
                            {
                                if (chatRoomFragment == null)
                                {
                                    chatRoomFragment = new ChatBuddyListFragment();
                                }
                                pushFragments("chat", chatRoomFragment, true, true);
                            }
                            else
                            {
                                exit();
                            }
                            break;
                        case "myprofile":
                            if (!mStacks.get(mCurrentTab).get(0).getClass().getSimpleName()
                                    .equalsIgnoreCase(ProfileScreenFragmentTest.class.getSimpleName()))
                            {
                                if (profileFragment == null)
                                {
                                    profileFragment = new ProfileScreenFragmentTest();
                                }
                                pushFragments("myprofile", profileFragment, true,
                                        true);
                            }
                            else
                            {
                                exit();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (mStacks.get(mCurrentTab).size() > 0)
            {
                // Only the top entry's class is checked, so a root class left on top of a deeper
                // stack exits instead of popping.
                int stackSize = mStacks.get(mCurrentTab).size();
                if (!mStacks.get(mCurrentTab).get(stackSize - 1).getClass().getSimpleName()
                        .equalsIgnoreCase(ChatBuddyListFragment.class.getSimpleName())
                        && !mStacks.get(mCurrentTab).get(stackSize - 1).getClass().getSimpleName()
                        .equalsIgnoreCase(HomeScreenRalberexFragment.class.getSimpleName())
                        && !mStacks.get(mCurrentTab).get(stackSize - 1).getClass().getSimpleName()
                        .equalsIgnoreCase(BuzzRoomFragment.class.getSimpleName())

                        && !mStacks.get(mCurrentTab).get(stackSize - 1).getClass().getSimpleName()
                        .equalsIgnoreCase(UserProfileFragment.class.getSimpleName()))
                {
                    popFragments(mCurrentTab);
                }
                else
                {
                    exit();
                }

            }
            else
            {
                popFragments(mCurrentTab);
            }
        }
    }

    /**
     * Passes the result to the fragment on top of the current tab. With an empty stack it falls
     * back to the own-profile fragment, or drops the result if that fragment was never created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        LogUtils.infoMsg("cuckuuhomeactivity    result code   : "
                + resultCode + "   request code : " + requestCode);

        if (mStacks.get(mCurrentTab).size() == 0)
        {
            if (profileFragment == null)
            {
                return;
            }

            profileFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        mStacks.get(mCurrentTab).lastElement()
                .onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Clears the foreground flag. The Smack cleanup and receiver unregistration share one try
     * block, so an exception is only logged.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtils.verboseMsg("RalberexHomeActivity  -----  OnDestroy()");
        com.ralberex.utils.SharedPreferencesUtils.writeBoolean(this, "appForeground", false);
        try
        {
            smackAndroid.onDestroy();

            unregisterBroadcast();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    /**
     * Collects all actions handled by broadcastReceiver. From API level 33 the receiver is
     * registered as not exported, so it takes broadcasts only from this app; older versions use
     * the plain registration.
     */
    public void registerBroadcast()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralberex.buzz.update");
        intentFilter.addAction("com.ralberex.session.expire");
        intentFilter.addAction("com.ralberex.alarm.delete");
        intentFilter.addAction("com.ralberex.alarm.update");
        intentFilter.addAction("com.ralberex.alarm.unread");
        intentFilter.addAction("com.ralberex.notification.count");
        intentFilter.addAction("com.ralberex.asset.apicall");
        intentFilter.addAction("com.ralberex.chat.update.count");
        intentFilter.addAction("com.ralberex.notification.refresh");
        intentFilter.addAction("com.ralberex.upshot.user");
        intentFilter.addAction("com.ralberex.alarm.missed.count");
        intentFilter.addAction("com.ralberex.alarm.reschedule");
        intentFilter.addAction("demo service");
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(broadcastReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(broadcastReceiver, intentFilter);
        }

    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the exception is caught and
     * logged, so a repeated call is harmless.
     */
    public void unregisterBroadcast()
    {
        try
        {
            if (broadcastReceiver != null)
            {
                unregisterReceiver(broadcastReceiver);
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * Builds a user from stored preferences. Gender defaults to "male" and every other field to an
     * empty string. The stored account type picks the fourth argument: 0 passes the username and
     * any other value passes the email. For example, account type 2 sends the email in that slot.
     */
    private void sendUserInfoToBK()
    {
        RalberexUser ralberexUser = new RalberexUser();
        ralberexUser.setId(com.ralberex.utils.SharedPreferencesUtils.readString(
                RalberexHomeActivity.this, "userId", ""));
        ralberexUser.setGender(com.ralberex.utils.SharedPreferencesUtils.readString(
                RalberexHomeActivity.this, "gender", "male"));
        ralberexUser.setName(com.ralberex.utils.SharedPreferencesUtils.readString(
                RalberexHomeActivity.this, "name", ""));
        ralberexUser.setCity(com.ralberex.utils.SharedPreferencesUtils.readString(
                RalberexHomeActivity.this, "city", ""));
        ralberexUser.setCountry(com.ralberex.utils.SharedPreferencesUtils
                .readString(RalberexHomeActivity.this, "country", ""));
        ralberexUser.setRalberexId(com.ralberex.utils.SharedPreferencesUtils
                .readString(RalberexHomeActivity.this, "ralberexId", ""));
        ralberexUser.setEmail(com.ralberex.utils.SharedPreferencesUtils.readString(
                RalberexHomeActivity.this, "email", ""));
        ralberexUser.setUserName(com.ralberex.utils.SharedPreferencesUtils
                .readString(RalberexHomeActivity.this, "username", ""));
        ralberexUser.setTimezone(com.ralberex.utils.SharedPreferencesUtils
                .readString(RalberexHomeActivity.this, "timezone", ""));
        int typeOfLogin = com.ralberex.utils.SharedPreferencesUtils.readInteger(
                RalberexHomeActivity.this, "accountType", 0);
        if (ralberexUser != null)
        {
            if (typeOfLogin == 0)
            {
                com.ralberex.bk.BKRalberexUserInfo.setUserInfo(
                        RalberexHomeActivity.this, ralberexUser.getId(),
                        ralberexUser.getDob(), ralberexUser.getName(),
                        ralberexUser.getUserName(), ralberexUser.getGender(),
                        ralberexUser.getAccountType(), ralberexUser.getCountry(),
                        ralberexUser.getCity(), ralberexUser.getTimezone(),
                        ralberexUser.getUserName(), typeOfLogin);
            }
            else
            {
                com.ralberex.bk.BKRalberexUserInfo.setUserInfo(
                        RalberexHomeActivity.this, ralberexUser.getId(),
                        ralberexUser.getDob(), ralberexUser.getName(),
                        ralberexUser.getEmail(), ralberexUser.getGender(),
                        ralberexUser.getAccountType(), ralberexUser.getCountry(),
                        ralberexUser.getCity(), ralberexUser.getTimezone(),
                        ralberexUser.getUserName(), typeOfLogin);

            }

        }

    }

    /**
     * Sends the status with no callback, so the result and any failure are ignored.
     */
    private void updateBackGroundStatus(String aValue)
    {
        app.getUserServices().updateBackgroundStatus(userId, aValue, null);
    }

    /**
     * True when the container's fragment has a simple name containing BuzzRoomFragment's. It
     * assumes a fragment is present in the container.
     */
    public boolean isNOtificationFragment()
    {
        Fragment f = getSupportFragmentManager().findFragmentById(
                R.id.realtabcontent);
        return f.getClass().getSimpleName().contains(BuzzRoomFragment.class.getSimpleName());
    }

    /**
     * Makes the window background transparent and dims what is behind it to 40 percent. It returns
     * the window's own attributes object.
     */
    protected WindowManager.LayoutParams dialogParams()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.dimAmount = 0.4F;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return lp;
    }

    /**
     * Counts unread chat rows per sender. For example, three unread messages from one buddy and
     * one from another give two rows, with unread_count 3 and 1. The rows are converted through
     * their string form into a JSON array and sent to the chat service; the response is ignored.
     */
    public void getUnreadMsgCountFromDb()
    {

        String unreadMsgCount = "select m_sender_id as buddy_id, count(*) as unread_count from Chat where m_isread = 'false' group by m_sender_id";
        LogUtils.infoMsg("Data from db is " + unreadMsgCount);
        dbAdapter.getData(unreadMsgCount, new DatabaseAdapter.OperationComplete()
        {

            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> result,
                                     byte statusCode)
            {
                if (result != null)
                {
                    JSONArray jArray = null;
                    try
                    {
                        jArray = new JSONArray(result.toString());
                    }
                    catch (JSONException exception)
                    {
                        exception.printStackTrace();
                    }
                    LogUtils.infoMsg("array of string is   :  "
                            + jArray.toString());
                    app.getChatServices().updateChatCounts(jArray.toString(),
                            new RalberexServices.IServiceCallBack()
                            {

                                @Override
                                public void jobDone(byte errorCode, Object data)
                                {

                                }
                            });

                }
            }
        });

    }

    /**
     * From API level 11, true gives the view a hardware layer and false a software layer; on older
     * versions the view is left unchanged.
     */
    public static void setHardwareAccelerated(View aView, boolean aFlag)
    {
        if (Build.VERSION.SDK_INT >= 11)
        {
            if (aFlag)
            {
                aView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else
            {
                aView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        }
    }

}

/*
 * Shows the result screen at the end of an alarm inside a fragment. It reads a serialized alarm
 * and several flags from the fragment arguments, then inflates either a results layout or a
 * warning layout depending on network availability. Online, it requests a banner ad and fetches
 * participant results, from the history service when opened from history and otherwise through the
 * host activity's attendAlarm. Both result callbacks merge the returned users into groupUsers,
 * order them by attended position with position zero moved to the end, build one tile per shown
 * participant and load the final image. The root view is built once and reused on later
 * onCreateView calls.
 */
package com.ralberex.app.alarm;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBannerAdCallback;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.HistoryTrackActivity;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.ProfileScreenFragmentTest;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

/**
 * Fragment that renders the final alarm screen; mActivity, OK and the helper calls such as
 * hideSoftKeyBoard come from BaseHomeFragment.
 */
public class AlarmFinalActivity extends BaseHomeFragment {

    private ImageView mFinalImage;
    private FrameLayout mAddView;
    private TextView mTitleText, mBottomText;
    /**
     * Spinner over the final image; shown before setImage starts a load and hidden once a bitmap
     * arrives or the load fails.
     */
    private ProgressBar mProgress = null;
    private Resources resources = null;
    /**
     * Assigned from R.id.first by both view-setup paths and left public for outside access.
     */
    public RelativeLayout popUp = null;
    private RalberexHomeActivity mApp;
    /**
     * True when the arguments carry "cancel" as true; together with isSnooze it decides what
     * participateAlarm reports.
     */
    private boolean isFromCancel = false;
    private TextView mDesc;
    /**
     * Snooze mode changes the flow: one participant tile for the current user only, a snooze alert
     * text, and a "snooze" flag passed on to the comments screen.
     */
    private boolean isSnooze = false;
    /**
     * Defaults to true but is always reassigned in getBundleDate when arguments exist, from the
     * "network" argument or a live connectivity check.
     */
    private boolean isNetworkAvailable = true;
    private RelativeLayout alarmContainer = null;
    /**
     * Layout inflated into the container; getBundleDate must set it before initContainerView runs.
     */
    private int layoutId = -1;
    private TextView mDuration;
    /**
     * Holds the "from_history" argument; the value "history" (any case) switches to the history
     * service and marks the comments screen as type 1.
     */
    private String fromHistory = "";
    private LinearLayout mGroupPoepleLayout;
    /**
     * Participant list displayed as tiles; seeded from the alarm in getBundleDate and then updated
     * or replaced by the server callbacks.
     */
    private ArrayList<RalberexUser> groupUsers;
    private RalberexAlarm ralberexAlarm;
    private RelativeLayout mRootLayout;
    /**
     * Receives the banner ad view from the ad SDK and places it into the layout; errors are only
     * logged with their code.
     */
    private BKBannerAdCallback bannerAdCallback = new BKBannerAdCallback() {
        public void getBannerView(View view, String arg1) {
            // addBottomView posts to the UI thread, so this callback may arrive on any thread.
            addBottomView(view);
        }

        public void onErrorOccurred(int errCode) {
            LogUtils.infoMsg("error occured  :  " + errCode);
        }
    };
    private RelativeLayout rootView;
    /**
     * Per-tab fragment stacks keyed by name; only an empty "alarm" stack is created here.
     */
    private HashMap<String, Stack<Fragment>> mStacks;
    /**
     * Opens HistoryTrackActivity with the alarm's advertisement URL when the final image is
     * tapped.
     */
    private View.OnClickListener mAdvertiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a callback has stored a non-empty advertisement URL on the alarm.
            if (ralberexAlarm != null && ralberexAlarm.getAdvUrl() != null && ralberexAlarm.getAdvUrl().length() > 0) {
                Intent intent = new Intent(mActivity, HistoryTrackActivity.class);
                intent.putExtra("Bundle", ralberexAlarm.getAdvUrl());
                startActivity(intent);
            }
        }
    };

    /**
     * Id of the page event opened in onResume, kept so onPause and the next onResume can close it.
     */
    private String mEventId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so all setup below runs only on the first call
        // for this fragment instance.
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.activity_notify_alarm, container, false);
            // userId must be read before the tiles are built, because snooze mode and the profile
            // listener compare user ids against it.
            userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
            resources = getResources();
            // Arguments are parsed first because they fill ralberexAlarm, the flags and layoutId,
            // which every later step relies on.
            getBundleDate();
            initContainerView();
            mStacks = new HashMap<String, Stack<Fragment>>();
            mStacks.put("alarm", new Stack<Fragment>());
            // Online, the full results screen is built; offline, only the title and bottom text of
            // the warning layout are set up.
            if (isNetworkAvailable) {
                initViews();
                showQuadaVanBannerAds("finalAlarm", bannerAdCallback, false);
                // Three paths: history fetch for "history", attendAlarm with isJoined "no" for
                // cancel or snooze, and attendAlarm with isAlarmOver "yes" otherwise.
                if (fromHistory.equalsIgnoreCase("history")) {
                    historyAlarmDetails(ralberexAlarm.getAlarmId(), ralberexAlarm.getAlarmHistoryId());
                } else if (isFromCancel || isSnooze)
                    participateAlarm("", "no", "");
                else
                    participateAlarm("", "", "yes");
            } else
                initDefaultImageView();
            // The snooze alert dialog is shown only for group alarms; social and solo snoozes show
            // the alert text in mDesc from setPeopleLayout instead.
            if (isSnooze && ralberexAlarm.getCategory().equalsIgnoreCase("group")) {
                mActivity.showInfoAlert(mActivity.getString(R.string.snooze_alert), 0, OK, null);
            }
            // Must come after initViews or initdefaultviews, since both assign mBottomText, which
            // gets the listener.
            initListenes();
            mActivity.showActivity("finalAlarm");
        } else {
            // On a repeat call the cached view may still be attached to its previous container and
            // must be detached before it is returned again.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Offline path; sets up just the title and bottom text.
     */
    private void initDefaultImageView() {
        initdefaultviews();
    }

    /**
     * Asks the QuadaVan SDK for a banner ad, reported to the callback; tag and callback are passed
     * through, isSubActivity is not used, and nothing happens if the SDK has no instance.
     */
    public void showQuadaVanBannerAds(String tag, BKBannerAdCallback callBack, boolean isSubActivity) {
        if (QuadaVan.getBKInstance() != null) {
            QuadaVan.getBKInstance().getActivity(mActivity,
                    BKActivityTypes.ACTIVITY_BANNER_AD,
                    tag, callBack);
        }
    }

    /**
     * Stops banner ads through the SDK; called from onDestroy.
     */
    public void stopAd() {
        if (QuadaVan.getBKInstance() != null) {
            QuadaVan.getBKInstance().stopAds(
                    null,
                    BKActivityTypes.ACTIVITY_BANNER_AD);
        }
    }

    /**
     * Places the ad view between the description text and the bottom bar inside mRootLayout, on
     * the UI thread.
     */
    private void addBottomView(final View view) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The BELOW and ABOVE rules fit the ad into the gap between R.id.desc and
                // R.id.bottomarbar, full width.
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.BELOW, R.id.desc);
                relativeParams.addRule(RelativeLayout.ABOVE, R.id.bottomarbar);
                view.setLayoutParams(relativeParams);
                mRootLayout.addView(view);
            }
        });

    }

    /**
     * Warning-layout setup: title text, font and colour, and the bottom text, with the same colour
     * rules that initViews uses.
     */
    private void initdefaultviews() {
        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        mBottomText = (TextView) rootView.findViewById(R.id.bottom_text);
        setBottomText();
        mTitleText.setText(ralberexAlarm.getName());
        popUp = (RelativeLayout) rootView.findViewById(R.id.first);
        mTitleText.setTypeface(Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "fonts/bold.ttf"));
        // Solo non-random alarms use purple, solo random alarms use the theme's textColor
        // attribute, and group or social alarms use blue.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
            mTitleText.setTextColor(resources.getColor(R.color.purple_text_color));
        else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            // resolveAttribute with resolveRefs true puts the final colour value into
            // typedValue.data.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mActivity.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;
            mTitleText.setTextColor(color);
        } else
            mTitleText.setTextColor(resources.getColor(R.color.blue_color));
    }

    /**
     * Solo alarms show the "see you" text in purple; every other category shows the comment text
     * in blue, which the click listener turns into navigation to comments.
     */
    private void setBottomText() {
        if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
            mBottomText.setText(resources.getString(R.string.seeyou));
            mBottomText.setTextColor(ContextCompat.getColor(mActivity, R.color.purple_text_color));
        } else {
            mBottomText.setText(resources.getString(R.string.comment));
            mBottomText.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_color));
        }
    }

    /**
     * Clears the container and inflates the chosen layout into it; getBundleDate must already have
     * set layoutId.
     */
    private void initContainerView() {
        alarmContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        alarmContainer.removeAllViews();
        ViewGroup vg = (ViewGroup) mActivity.getLayoutInflater().inflate(layoutId, null, false);
        alarmContainer.addView(vg);
    }

    /**
     * Fills the alarm, the mode flags, layoutId and groupUsers from the fragment arguments; with
     * no arguments everything keeps its default.
     */
    private void getBundleDate() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
            // Only "just ring" alarms log a custom analytics event; other content types log
            // nothing here.
            switch (ralberexAlarm.getContentType()) {
                case "just ring":
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("ContentType", ralberexAlarm.getContentType());
                    params.put("RalberexID", ralberexAlarm.getAlarmId());
                    // The next alarm date is formatted in the device's 12- or 24-hour style.
                    params.put("RalberexTime", RalberexAlarmUtils.getCompleteDate(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(mActivity)));
                    params.put("Privacy", ralberexAlarm.getPrivacy());
                    params.put("RalberexName", ralberexAlarm.getName());
                    params.put("RalberexType", ralberexAlarm.getCategory());
                    // Snooze interval from preferences, defaulting to 5 when none is stored.
                    params.put("SnoozeInterval", SharedPreferencesUtils.readInteger(mActivity, "snooz_interval", 5));
                    mActivity.createCustomEvents(params, "Alarm_Final");
                    break;
                default:
                    break;
            }
            if (bundle.containsKey("cancel"))
                isFromCancel = bundle.getBoolean("cancel");
            if (bundle.containsKey("from_history"))
                fromHistory = bundle.getString("from_history");
            if (bundle.containsKey("snooze"))
                isSnooze = bundle.getBoolean("snooze");
            // An explicit "network" argument overrides the live connectivity check.
            if (bundle.containsKey("network"))
                isNetworkAvailable = bundle.getBoolean("network");
            else
                isNetworkAvailable = NetworkUtils.isNetworkAvailable(mActivity);
            // The flag picks the results layout when online and the warning layout when offline.
            if (isNetworkAvailable)
                layoutId = R.layout.alarm_final_screen;
            else
                layoutId = R.layout.activity_warning_screen;
            // Initial participant list; the non-social server callbacks update entries of this
            // list by matching ids.
            groupUsers = ralberexAlarm.getGroupUsersList();
        }
    }

    /**
     * Online setup: looks up all result views, applies category colours and wires the image click
     * for advertisements.
     */
    private void initViews() {
        mProgress = (ProgressBar) rootView
                .findViewById(R.id.final_image_progress);
        // MULTIPLY tints the indeterminate spinner drawable with the blue colour.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        mAddView = (FrameLayout) rootView.findViewById(R.id.addlayout);
        mRootLayout = (RelativeLayout) rootView.findViewById(R.id.imagelayout);
        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        mBottomText = (TextView) rootView.findViewById(R.id.bottom_text);
        setBottomText();
        mTitleText.setText(ralberexAlarm.getName());
        popUp = (RelativeLayout) rootView.findViewById(R.id.first);
        mTitleText.setTypeface(Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "fonts/bold.ttf"));
        mDuration = (TextView) rootView.findViewById(R.id.alarm_duration);
        mDesc = (TextView) rootView.findViewById(R.id.desc);
        // The duration label starts hidden with "0:00".
        mDuration.setVisibility(View.INVISIBLE);
        mDuration.setText("0:00");
        // Same three-way colour choice as initdefaultviews, applied to the duration label as well.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            mTitleText.setTextColor(resources.getColor(R.color.purple_text_color));
            mDuration.setTextColor(resources.getColor(R.color.purple_text_color));
        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mActivity.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;
            mTitleText.setTextColor(color);
            mDuration.setTextColor(color);
        } else {
            mTitleText.setTextColor(resources.getColor(R.color.blue_color));
            mDuration.setTextColor(resources.getColor(R.color.blue_color));
        }
        mFinalImage = (ImageView) rootView.findViewById(R.id.finalimage);
        // Tapping the final image opens the advertisement link once a callback has supplied one.
        mFinalImage.setOnClickListener(mAdvertiseClickListener);
        mGroupPoepleLayout = (LinearLayout) rootView.findViewById(R.id.group_people_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is hidden and the tab bar hidden each time the screen resumes.
        hideSoftKeyBoard();
        setRootView(rootView);
        // Closes any page event left from an earlier resume before opening a new one, so events
        // never overlap.
        mActivity.closeEvent(mEventId);
        createFlurryScreenEvent("Publicity_Screen");
        mEventId = mActivity.createPageEvent("Publicity_Screen");
        // Records the current size of the "alarm_flow" stack as the start position; finishActivity
        // resets it to -1.
        mActivity.app.setStartFragmentPosition(mActivity
                .getAlarmStackSize("alarm_flow"));
        mActivity.cancelNotification();
        // mTabHost may be null, so the tab widget is hidden only when it exists.
        if (mActivity.mTabHost != null)
            mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.closeEvent(mEventId);
    }

    /**
     * Only the bottom text is wired to finishClickListener here.
     */
    private void initListenes() {
        mBottomText.setOnClickListener(finishClickListener);
    }

    /**
     * Ends the flow for solo alarms or opens comments for other categories, depending on which
     * view was tapped.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.crossimageLeft:
                    seeYouLater();
                    break;
                case R.id.bottom_text:
                    // Solo alarms end the flow; group and social alarms open the comments screen
                    // for this alarm.
                    if (ralberexAlarm.getCategory().equalsIgnoreCase("solo"))
                        seeYouLater();
                    else
                        navigateToSocialAlarmDetails(ralberexAlarm);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Triggers an ad request, broadcasts "com.ralberex.alarm.update" so receivers can refresh
     * alarm data, then finishes the host activity.
     */
    private void seeYouLater() {
        mActivity.getAds("seeYouLater");
        Intent updateIntent = new Intent("com.ralberex.alarm.update");
        mActivity.sendBroadcast(updateIntent);
        finishActivity();
    }

    /**
     * Pushes SocialAlarmCommentsFragment onto the current tab with the alarm in its arguments.
     */
    protected void navigateToSocialAlarmDetails(RalberexAlarm ralberexAlarm) {
        SocialAlarmCommentsFragment scareFragment = new SocialAlarmCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm", ralberexAlarm);
        // Type 1 marks a history view; otherwise type -1 is sent along with the snooze flag.
        if (fromHistory.equalsIgnoreCase("history"))
            bundle.putInt("type", 1);
        else {
            bundle.putInt("type", -1);
            bundle.putBoolean("snooze", isSnooze);
        }
        scareFragment.setArguments(bundle);
        scareFragment.setTargetFragment(scareFragment, 0);
        mActivity.pushFragments(mActivity.getCurrentTab(), scareFragment, true,
                true);
    }

    /**
     * Reports participation through the host activity; the listener then merges the returned
     * users, orders them and builds the tiles and image.
     */
    private void participateAlarm(String attendedTime, String isJoined, String isAlarmOver) {
        mActivity.attendAlarm(ralberexAlarm, attendedTime, isJoined, true, isAlarmOver, new BaseActivity.IAttendAlarmListener() {

            @Override
            public void attendedUsers(RalberexAlarm alarm) {
                // A null alarm skips the merge and builds tiles from the existing groupUsers, then
                // dismisses the progress dialog.
                if (alarm != null) {
                    for (int k = 0; k < alarm.getGroupUsersList().size(); k++) {
                        // Non-social alarms update the matching local user's tick-tocks, joined
                        // state and attended position; social alarms replace the whole list with
                        // the server's.
                        if (!alarm.getCategory().equalsIgnoreCase("social")) {
                            RalberexUser user = alarm.getGroupUsersList().get(k);
                            for (int i = 0; i < groupUsers.size(); i++) {
                                RalberexUser user1 = groupUsers.get(i);
                                // Ids match case-insensitively; the inner break stops after the
                                // first match, and unmatched server users are not added.
                                if (user.getId().equalsIgnoreCase(user1.getId())) {
                                    user1.setTictacs(user.getTictacs());
                                    user1.setJoined(user.isJoined());
                                    user1.setAlarmAttendedPosition(user.getAlarmAttendedPosition());
                                    break;
                                }
                            }
                        } else {
                            groupUsers = alarm.getGroupUsersList();
                        }
                        ralberexAlarm.setRecievedTicktocks(alarm.getRecievedTicktocks());
                    }
                    // Sorts by attended position ascending, so 0 comes first before the loop below
                    // moves those entries.
                    Collections.sort(groupUsers, ascendingOrder());
                    // Moves users with position 0 to the end while keeping order; for positions
                    // [0,0,1,2], the first 0 moves to give [0,1,2,0] with n 3, the next gives
                    // [1,2,0,0] with n 2, and 1 and 2 stay. Lowering n stops moved entries being
                    // visited again.
                    for (int i = 0, n = groupUsers.size(); i < n; i++) {
                        RalberexUser user = groupUsers.get(i);
                        if (Integer.parseInt(user.getAlarmAttendedPosition()) == 0) {
                            groupUsers.remove(i);
                            groupUsers.add(user);
                            i--;
                            n--;
                        }
                    }
                    // The advertisement URL stored here enables the image click listener.
                    ralberexAlarm.setAdvUrl(alarm.getAdvUrl());
                    ralberexAlarm.setAlarmUsersCount(alarm.getAlarmUsersCount());
                    ralberexAlarm.setRecievedTicktocks(ralberexAlarm.getRecievedTicktocks());
                    setGroupPeopleData(mGroupPoepleLayout);
                } else {
                    setGroupPeopleData(mGroupPoepleLayout);
                    mActivity.dismissProgressDialog();
                }
                // The spinner is made visible before setImage, which hides it on success or
                // failure.
                mProgress.setVisibility(View.VISIBLE);
                // Prefers the server's image path and falls back to the path on the locally held
                // alarm.
                if (alarm != null)
                    setImage(alarm.getFinalImagePath());
                else
                    setImage(ralberexAlarm.getFinalImagePath());
            }
        });
    }

    /**
     * History variant of participateAlarm: fetches the alarm's past results from the alarm
     * services and applies the same merge, ordering and rendering.
     */
    private void historyAlarmDetails(String alarmId, String alarmHistoryId) {
        mActivity.app.getAlarmServices().historyFinalScreen(userId, alarmId, alarmHistoryId, new RalberexServices.IServiceCallBack() {

            @Override
            public void jobDone(byte code, Object params) {
                try {
                    // Code 100 carries a RalberexAlarm in params; code 101 carries an error
                    // string.
                    if (code == 100) {
                        RalberexAlarm alarm = (RalberexAlarm) params;
                        if (alarm != null) {
                            // Same merge as participateAlarm: update matching users for non-social
                            // alarms, replace the list for social ones.
                            for (int k = 0; k < alarm.getGroupUsersList().size(); k++) {
                                if (!alarm.getCategory().equalsIgnoreCase("social")) {
                                    RalberexUser user = alarm.getGroupUsersList().get(k);
                                    for (int i = 0; i < groupUsers.size(); i++) {
                                        RalberexUser user1 = groupUsers.get(i);
                                        if (user.getId().equalsIgnoreCase(user1.getId())) {
                                            user1.setTictacs(user.getTictacs());
                                            user1.setJoined(user.isJoined());
                                            user1.setAlarmAttendedPosition(user.getAlarmAttendedPosition());
                                            break;
                                        }
                                    }
                                } else {
                                    groupUsers = alarm.getGroupUsersList();
                                }
                                ralberexAlarm.setRecievedTicktocks(alarm.getRecievedTicktocks());
                            }
                            // Sorts ascending, then moves position-0 users to the end as in
                            // participateAlarm.
                            Collections.sort(groupUsers, ascendingOrder());
                            for (int i = 0, n = groupUsers.size(); i < n; i++) {
                                RalberexUser user = groupUsers.get(i);
                                if (Integer.parseInt(user.getAlarmAttendedPosition()) == 0) {
                                    groupUsers.remove(i);
                                    groupUsers.add(user);
                                    i--;
                                    n--;
                                }
                            }
                            ralberexAlarm.setAdvUrl(alarm.getAdvUrl());
                            ralberexAlarm.setAlarmUsersCount(alarm.getAlarmUsersCount());
                            ralberexAlarm.setRecievedTicktocks(ralberexAlarm.getRecievedTicktocks());
                            setGroupPeopleData(mGroupPoepleLayout);
                        } else {
                            setGroupPeopleData(mGroupPoepleLayout);
                            mActivity.dismissProgressDialog();
                        }
                        mProgress.setVisibility(View.VISIBLE);
                        if (alarm != null)
                            setImage(alarm.getFinalImagePath());
                        else
                            setImage(ralberexAlarm.getFinalImagePath());
                    } else if (code == 101) {
                        String error = (String) params;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the final image through the app's shared Volley ImageLoader into mFinalImage.
     */
    public void setImage(String activityImages) {
        mActivity.app.getImageLoader().get(activityImages, new ImageLoader.ImageListener() {

            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden; the image view keeps whatever it showed.
                mProgress.setVisibility(View.GONE);
            }

            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Volley can call onResponse first with a null bitmap while the request is still
                // pending, so only a real bitmap replaces the image and hides the spinner.
                if (response.getBitmap() != null) {
                    mFinalImage.setImageBitmap(response.getBitmap());
                    mProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Comparator ordering users by their attended position parsed as an integer; a non-numeric
     * position throws NumberFormatException.
     */
    private Comparator<RalberexUser> ascendingOrder() {
        Comparator<RalberexUser> ascending;
        ascending = new Comparator<RalberexUser>() {

            @Override
            public int compare(RalberexUser lhs, RalberexUser rhs) {
                int dist1 = Integer.parseInt(lhs.getAlarmAttendedPosition());
                int dist2 = Integer.parseInt(rhs.getAlarmAttendedPosition());
                // Returns -1, 0 or 1; positions 3 and 1 compare as 1, so 1 sorts before 3.
                return dist1 == dist2 ? 0 : dist1 > dist2 ? 1 : -1;
            }
        };
        return ascending;
    }

    /**
     * Sizes the participant row and decides how many tiles to build and whether to add a "see all"
     * tile.
     */
    private void setGroupPeopleData(LinearLayout mGroupPeople) {
        int noofpeople;
        // The row's layout weight is 1 for social alarms and the alarm's people count otherwise,
        // for example 4 for a four-person group.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("social"))
            noofpeople = 1;
        else
            noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
        mGroupPeople.removeAllViews();
        LinearLayout.LayoutParams peopleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, noofpeople);
        mGroupPeople.setLayoutParams(peopleParams);
        mGroupPeople.setPadding(0, 20, 0, 5);
        int userCounts = groupUsers.size();
        if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
            // Snooze shows one tile, the current user's; social alarms with more than three users
            // show three tiles plus "see all"; all other cases show every user in groupUsers.
            if (isSnooze)
                setPeopleLayout(1);
            else if (Integer.parseInt(ralberexAlarm.getAlarmUsersCount()) > 3) {
                // Weight 4 makes room for three tiles plus the "see all" tile.
                mGroupPeople.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 4));
                mGroupPeople.setPadding(0, 20, 0, 5);
                setPeopleLayout(3);
                LinearLayout worldLayout = (LinearLayout) View.inflate(mActivity,
                        R.layout.include_view_worldicon, null);
                TextView name = (TextView) worldLayout.findViewById(R.id.rank);
                TextView ticktock = (TextView) worldLayout.findViewById(R.id.tick_tock);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.setMargins(20, 0, 10, 0);
                worldLayout.setLayoutParams(params);
                // "See all" opens BuddiesFragment with the alarm, a "socialfinal" marker and the
                // history flag, with this fragment as its target.
                worldLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuddiesFragment buddiesFragment = new BuddiesFragment();
                        Bundle detailsBundle = new Bundle();
                        detailsBundle.putSerializable("alarm", ralberexAlarm);
                        detailsBundle.putString("socialfinal", "socialfinal");
                        detailsBundle.putString("from_history", fromHistory);
                        buddiesFragment.setArguments(detailsBundle);
                        buddiesFragment.setTargetFragment(AlarmFinalActivity.this, 0);
                        mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
                    }
                });
                name.setText("see all");
                ticktock.setText("1 tick-tock");
                mGroupPoepleLayout.addView(worldLayout);
            } else {
                setPeopleLayout(userCounts);
            }
        } else {
            setPeopleLayout(userCounts);
        }

    }

    /**
     * Builds and adds one tile per index up to userCounts; in normal mode userCounts must not
     * exceed groupUsers.size().
     */
    public void setPeopleLayout(int userCounts) {
        // One LayoutParams instance with weight 1 is shared by every tile, so all tiles get equal
        // width.
        LinearLayout.LayoutParams popParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        popParams.weight = 1;
        for (int i = 0; i < userCounts; i++) {
            RalberexUser user1 = null;
            // In snooze mode each tile uses the user whose id matches the stored userId; if
            // several match, the last one wins.
            if (isSnooze) {
                for (int j = 0; j < groupUsers.size(); j++) {
                    RalberexUser user = groupUsers.get(j);
                    if (user.getId().equalsIgnoreCase(this.userId))
                        user1 = user;
                }
            } else
                user1 = groupUsers.get(i);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mActivity.getTheme();
            // Tile name and tick-tock labels use the theme's textColor attribute.
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            final int color = typedValue.data;
            final LinearLayout imageLayout = (LinearLayout) View.inflate(mActivity,
                    R.layout.include_view_circular_imageview_final, null);
            CircularImageView img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
            TextView name = (TextView) imageLayout.findViewById(R.id.rank);
            final TextView ticktock = (TextView) imageLayout.findViewById(R.id.tick_tock);
            name.setTextColor(color);
            ticktock.setTextColor(color);
            popParams.setMargins(10, 0, 10, 0);
            imageLayout.setLayoutParams(popParams);
            // The tile's user is stored as the image tag so profileClickListener can open the
            // matching profile.
            img.setOnClickListener(profileClickListener);
            // Male gets the male background; any other or null gender gets the female one.
            if (user1.getGender() != null && user1.getGender().equalsIgnoreCase("male"))
                img.setBackgroundResource(R.drawable.male);
            else
                img.setBackgroundResource(R.drawable.female);
            if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
                name.setVisibility(View.GONE);
                ticktock.setVisibility(View.GONE);
            } else {
                name.setVisibility(View.VISIBLE);
                ticktock.setVisibility(View.VISIBLE);
            }
            final ImageView specialImage = (ImageView) imageLayout.findViewById(R.id.special_image);
            // The special-profile badge is shown only when getSpecialProfile is "yes".
            if (user1.getSpecialProfile().equalsIgnoreCase("yes")) {
                specialImage.setVisibility(View.VISIBLE);
                specialImage.setBackgroundResource(R.drawable.special_profile_image);
            } else {
                specialImage.setBackgroundResource(R.drawable.social_profile_image);
                specialImage.setVisibility(View.GONE);
            }
            // Solo alarms add a tile only for the creator; other users produce no tile.
            if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
                if (user1.getIsCreater().equalsIgnoreCase("yes")) {
                    // With received tick-tocks above 0, the count is shown; in snooze mode with
                    // none, the snooze alert replaces the labels.
                    if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && Integer.parseInt(ralberexAlarm.getRecievedTicktocks()) > 0) {
                        img.setAlpha(1.0f);
                        ticktock.setVisibility(View.VISIBLE);
                        ticktock.setText(getString(R.string.solo_ticktock, "" + ralberexAlarm.getRecievedTicktocks()));
                    } else if (isSnooze) {
                        mDesc.setText(getString(R.string.snooze_alert));
                        mDesc.setVisibility(View.VISIBLE);
                        name.setVisibility(View.GONE);
                        ticktock.setVisibility(View.GONE);
                    } else {
                        img.setAlpha(1.0f);
                        ticktock.setVisibility(View.VISIBLE);
                        ticktock.setText(getString(R.string.solo_ticktock, "" + ralberexAlarm.getRecievedTicktocks()));
                    }
                    img.setTag(user1);
                    String imgThumbPath = groupUsers.get(i).getImageThumbPath();
                    img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());
                    mGroupPoepleLayout.addView(imageLayout);
                }
            } else {
                // Group and social tiles: users with tick-tocks show their ordinal position and
                // count at full opacity; users with none are dimmed to 0.15 and marked missed, or
                // show the snooze alert in snooze social mode.
                img.setTag(user1);
                if (user1.getTictacs() > 0) {
                    name.setText(getUserJoinedPosition(user1.getAlarmAttendedPosition()));
                    // More than one tick-tock uses the plural string, otherwise the singular one.
                    if (user1.getTictacs() > 1)
                        ticktock.setText(getString(R.string.ticktock, "" + user1.getTictacs()));
                    else
                        ticktock.setText(getString(R.string.solo_ticktock, "" + user1.getTictacs()));
                    img.setAlpha(1.0f);
                } else {
                    if (isSnooze && ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
                        mDesc.setText(getString(R.string.snooze_alert));
                        mDesc.setVisibility(View.VISIBLE);
                        name.setVisibility(View.GONE);
                        ticktock.setVisibility(View.GONE);
                    } else {
                        mDesc.setVisibility(View.GONE);
                        name.setText(getString(R.string.missed));
                        ticktock.setText(getString(R.string.solo_ticktock, "" + user1.getTictacs()));
                    }
                    img.setAlpha(0.15f);
                }
                String imgThumbPath = groupUsers.get(i).getImageThumbPath();
                img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());
                mGroupPoepleLayout.addView(imageLayout);
            }
        }
    }

    /**
     * Current user's id from preferences, set in onCreateView and compared in setPeopleLayout and
     * setCreatorText.
     */
    private String userId = "";

    /**
     * Opens the tapped participant's profile in the "alarm_flow" stack, except for the current
     * user's own tile.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.participent_one:
                    // Re-reads the id from preferences instead of using the userId field.
                    String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
                    RalberexUser user = (RalberexUser) view.getTag();
                    if (user != null && !user.getId().equalsIgnoreCase(userId)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ralberexUser", user);
                        ProfileScreenFragmentTest profile = new ProfileScreenFragmentTest();
                        profile.setArguments(bundle);
                        mActivity.pushFragments("alarm_flow", profile, true, true);
                    }
                    break;
            }
        }
    };

    /**
     * Writes the social result sentence into mDesc, choosing the creator or other-user wording by
     * whether user is the current user and by how many others joined.
     */
    private void setCreatorText(RalberexUser user) {
        mDesc.setVisibility(View.VISIBLE);
        mActivity.getSpannableTextView(mDesc);
        // Others joined is the joined count minus one; for "3" joined, noOfPeople is 2 and a
        // non-creator viewer gets the final_social_text wording.
        int noOfPeople = Integer.parseInt(ralberexAlarm.getNoPeopleJoined()) - 1;
        CharSequence spanned;
        // No others joined: the creator sees the creator text, anyone else sees the zero-person
        // text with the user's name styled in blue.
        if (noOfPeople == 0) {
            if (userId.equalsIgnoreCase(user.getId())) {
                spanned = getString(R.string.final_social_text_for_creator, ralberexAlarm.getRecievedTicktocks());
            } else {
                spanned = mActivity.setSpanBetweenTokens(getString(R.string.final_social_text_for_zero_person, user.getUserName(),
                        ralberexAlarm.getRecievedTicktocks()), user.getUserName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                    @Override
                    public void onClick(View widget) {

                    }
                });
            }
        } else {
            if (userId.equalsIgnoreCase(user.getId())) {
                spanned = getString(R.string.final_social_text_for_creator_with_others, noOfPeople, ralberexAlarm.getRecievedTicktocks());
            } else {
                // Only more than one other joiner uses the multi-person text; exactly one falls
                // back to the zero-person wording.
                if (noOfPeople > 1) {
                    spanned = mActivity.setSpanBetweenTokens(getString(R.string.final_social_text, noOfPeople, user.getUserName(),
                            ralberexAlarm.getRecievedTicktocks()), user.getUserName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                        @Override
                        public void onClick(View widget) {

                        }
                    });
                } else {
                    spanned = mActivity.setSpanBetweenTokens(getString(R.string.final_social_text_for_zero_person, user.getUserName(),
                            ralberexAlarm.getRecievedTicktocks()), user.getUserName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                        @Override
                        public void onClick(View widget) {

                        }
                    });
                }
            }
        }
        mDesc.setText(spanned);
    }

    /**
     * Closes the screen's analytics event and stops banner ads when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeFlurryEvent("Publicity_Screen");
        stopAd();
    }

    /**
     * Restores the bottom bar flag, resets the start position to -1 and finishes the host
     * activity.
     */
    private void finishActivity() {
        mActivity.app.setBottomBarNotRequired(false);
        mActivity.app.setStartFragmentPosition(-1);
        getActivity().finish();
    }

    /**
     * Appends an ordinal suffix chosen by the last digit: 1, 2 and 3 use their own strings and
     * every other digit uses position_4; for "11", 11 % 10 is 1, so position_1 is used.
     */
    private String getUserJoinedPosition(String position) {
        String pos;
        int count = Integer.parseInt(position);
        switch (count % 10) {
            case 1:
                pos = position + mActivity.getString(R.string.position_1);
                break;

            case 2:
                pos = position + mActivity.getString(R.string.position_2);
                break;

            case 3:
                pos = position + mActivity.getString(R.string.position_3);
                break;

            default:
                pos = position + mActivity.getString(R.string.position_4);
                break;
        }
        return pos;
    }

    /**
     * Reads the "appForeground" preference, false when it is missing.
     */
    public boolean isForeground() {
        return SharedPreferencesUtils.readBoolean(mActivity, "appForeground", false);
    }

    /**
     * Back press ends the whole host activity and returns true.
     */
    @Override
    public boolean onBackPressed() {
        finishActivity();
        return true;
    }
}

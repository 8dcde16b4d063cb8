/*
 * Shows the logged-in user's alarm settings (ringtone, snooze interval, theme, game mode and buddy
 * notification mode), lets the user change them through rows and wheel pickers, and sends them to
 * the server on a hold-to-save gesture. onCreateView builds the view once, in a fixed order:
 * preferences first, then views, listeners, pickers, and finally the profile values. Picker
 * changes update both the labels and the fields that updateRalberexSettings later reads. Saving
 * waits for a progress-fill animation to finish, then calls the user service and branches on its
 * error code. A newly picked ringtone comes back through onActivityResult.
 */
package com.ralberex.app.profile;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.RingTonesFragment;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Ringtone;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is itself the click listener for the setting rows and the touch listener for the
 * root layout, so one onClick switch handles every row by view id.
 */
public class RalberexSettingsFragment extends BaseHomeFragment implements View.OnClickListener, View.OnTouchListener {


    private TextView mTitleText, mHoldText, mRingtone, mSnooze, mTheme, mRateus, mBlockPeople, mGameMode, mBuddyNotificationMode;

    /**
     * Kept across onCreateView calls, so the inflated widgets and picker state are reused instead
     * of rebuilt.
     */
    private RelativeLayout rootView = null, mHoldLayout = null;

    public NumberPicker mSnoozePicker = null;
    public NumberPicker mThemePicker = null;
    public RelativeLayout mSnoozePickerLayout = null;
    public RelativeLayout mThemePickerLayout = null;
    public RelativeLayout mRootLayout = null;
    public RelativeLayout mThemeLayout = null;
    public RelativeLayout mSnoozeLayout = null;
    public RelativeLayout mRingtoneLayout = null;
    public RelativeLayout mBlockListLayout = null;
    public RelativeLayout mGameModeLayout = null;
    private RelativeLayout mRateUsLayout;
    /**
     * Filled from resources in initViews; each picker's value is used directly as an index into
     * its array.
     */
    private String[] snoozeArray = null;
    private String[] themeArray = null;
    /**
     * Sent to the server as a string on save; -1 marks the default ringtone.
     */
    private int ringtoneId = -1;
    /**
     * Stays 5 until updateSnoozeText parses the selected snooze entry, which initializePickers
     * does on first creation.
     */
    private int snoozeInterval = 5;
    private String[] gameArray = null;
    /**
     * Read in initObjects; only "yes", in any case, makes the game mode row visible.
     */
    private String specialProfile = "";
    /**
     * Gates the theme picker in onClick: values of 11 and above open it, lower values show an
     * alert.
     */
    private int levelNumber = -1;
    /**
     * Empty until the profile supplies a mode or the user taps the game row; its text is what the
     * game mode label shows.
     */
    private String selectedGameMode = "";

    /**
     * Tapping the center text of a picker closes that picker's layout and refreshes its label.
     * Only the snooze and theme picker ids are handled; a tap on any other picker does nothing
     * here.
     */
    NumberPicker.OnTextClickListener pickerClickListener = new NumberPicker.OnTextClickListener() {
        @Override
        public void onClickInputText(NumberPicker picker) {
            switch (picker.getId()) {

                case R.id.snoozePicker:

                    mSnoozePickerLayout.setVisibility(View.GONE);
                    updateSnoozeText();
                    break;
                case R.id.themePicker:
                    mThemePickerLayout.setVisibility(View.GONE);
                    updateThemeText();
                    break;
            }
        }
    };
    private NumberPicker mBuddyNotificationPicker;
    private RelativeLayout mBuddyNotificationPickerLayout;
    private RelativeLayout mSave;
    private ProgressBar mSaveProgressBar;
    private FrameLayout mDummyFrameLayout;
    private TextView mSaveText;

    /**
     * On the first call this inflates the layout and runs the setup steps in order. initObjects
     * must come before initViews, because initViews reads specialProfile. The views must exist
     * before listeners and pickers are set up. The pickers get their ranges and arrays before
     * setDatatoUI applies the saved profile values to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {

            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_ralberex_settings, container, false);
            initObjects();
            initViews(rootView);
            initListeners();
            initializePickers();
            setDatatoUI();


        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned for reuse.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears any target fragment each time the instance state is saved.
        this.setTargetFragment(null, -1);
    }

    private void initViews(View rootView) {

        // The three arrays are loaded before any picker or label code indexes into them.
        snoozeArray = mActivity.getResources().getStringArray(R.array.snooze);
        themeArray = mActivity.getResources().getStringArray(R.array.theme);
        gameArray = mActivity.getResources().getStringArray(R.array.gamemode);

        mRootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);

        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        mTitleText.setText(mActivity.getString(R.string.ralberex_settings));

        // mHoldText and mSaveText both refer to R.id.save, so the later setText with R.string.save
        // is the label that ends up showing.
        mHoldText = (TextView) rootView.findViewById(R.id.save);
        mHoldText.setText(mActivity.getString(R.string.hold_here_to_save));
        mHoldLayout = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);

        mRingtone = (TextView) rootView.findViewById(R.id.default_ringtone_et);
        mSnooze = (TextView) rootView.findViewById(R.id.snooze_et);
        mBlockPeople = (TextView) rootView.findViewById(R.id.blocklist_et);
        mTheme = (TextView) rootView.findViewById(R.id.theme_et);
        mRateus = (TextView) rootView.findViewById(R.id.rateus_et);
        mGameMode = (TextView) rootView.findViewById(R.id.game_et);
        mBuddyNotificationMode = (TextView) rootView.findViewById(R.id.buddy_request_status);

        mRateUsLayout = (RelativeLayout) rootView.findViewById(R.id.rate_layout);
        mThemeLayout = (RelativeLayout) rootView.findViewById(R.id.theme_layout);
        mSnoozeLayout = (RelativeLayout) rootView.findViewById(R.id.snooze_layout);
        mBlockListLayout = (RelativeLayout) rootView.findViewById(R.id.blocklist_layout);
        mRingtoneLayout = (RelativeLayout) rootView.findViewById(R.id.ringtone_layout);
        mGameModeLayout = (RelativeLayout) rootView.findViewById(R.id.game_layout);

        mSnoozePickerLayout = (RelativeLayout) rootView.findViewById(R.id.snoozepicker_layout);
        mBuddyNotificationPickerLayout = (RelativeLayout) rootView.findViewById(R.id.notificationpicker_layout);

        mThemePickerLayout = (RelativeLayout) rootView.findViewById(R.id.appthemepicker_layout);

        mSnoozePicker = (NumberPicker) rootView.findViewById(R.id.snoozePicker);
        mThemePicker = (NumberPicker) rootView.findViewById(R.id.themePicker);
        mBuddyNotificationPicker = (NumberPicker) rootView.findViewById(R.id.buddyRequestPicker);
        mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);

        // The default "no" from initObjects hides the game mode row.
        if (specialProfile.equalsIgnoreCase("yes")) {
            mGameModeLayout.setVisibility(View.VISIBLE);

        } else {
            mGameModeLayout.setVisibility(View.GONE);
        }

        // This is the same view as mHoldLayout (R.id.hold_to_save). Holding it drives the save
        // progress bar.
        mSave = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
        mSaveText = (TextView) rootView.findViewById(R.id.save);
        mSaveProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar);
        mSaveText.setText(this.getResources().getString(R.string.save));
    }


    /**
     * The row layouts route to onClick, and the root touch listener closes open pickers. The save
     * row uses its own saveClickListener instead of the shared onClick switch.
     */
    private void initListeners() {


        mRingtoneLayout.setOnClickListener(this);
        mRateUsLayout.setOnClickListener(RalberexSettingsFragment.this);
        mSnoozeLayout.setOnClickListener(RalberexSettingsFragment.this);
        mThemeLayout.setOnClickListener(RalberexSettingsFragment.this);
        mRateUsLayout.setOnClickListener(RalberexSettingsFragment.this);
        mBlockListLayout.setOnClickListener(RalberexSettingsFragment.this);
        mGameModeLayout.setOnClickListener(RalberexSettingsFragment.this);
        mRootLayout.setOnTouchListener(RalberexSettingsFragment.this);
        // The dummy frame's id is not in the onClick switch, so it falls to the default case.
        // While it is shown during a save, it takes taps without doing anything.
        mDummyFrameLayout.setOnClickListener(this);

        mSave.setOnClickListener(saveClickListener);

    }

    private void initObjects() {
        // When the keys are missing, the defaults "no" and 0 leave the game row hidden and the
        // theme picker locked.
        specialProfile = SharedPreferencesUtils.readString(mActivity, "special", "no");
        levelNumber = SharedPreferencesUtils.readInteger(mActivity, "levelnumber", 0);
    }


    /**
     * Configures both pickers at value 0 and fills the snooze, theme and game labels from those
     * defaults. setDatatoUI may then replace them with profile values.
     */
    private void initializePickers() {
        initializeSnoozePicker(mSnoozePicker);
        initializeThemePicker(mThemePicker);
        updateSnoozeText();
        updateThemeText();
        updateGameText();

    }

    /**
     * The range is 0 to 1 over gameArray's first two entries. Each change refreshes the buddy
     * notification label.
     */
    private void initializeBuddyNotificationPicker(NumberPicker mNotificationPicker) {
        mNotificationPicker.setMaxValue(1);
        mNotificationPicker.setMinValue(0);
        mNotificationPicker.setValue(0);
        mNotificationPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNotificationPicker.setFocusable(false);
        mNotificationPicker.setWrapSelectorWheel(true);
        mNotificationPicker.setOnTextClickListener(pickerClickListener);
        mNotificationPicker.setFocusableInTouchMode(false);
        mNotificationPicker.setDisplayedValues(gameArray);
        mNotificationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                updateBuddyNotificationText();
            }
        });
    }

    private void updateRingtoneText(Ringtone selectedRingtone){
        // The stored id is what the save request sends; the category is what the row displays.
        ringtoneId = selectedRingtone.getRigntoneId();
        mRingtone.setText(selectedRingtone.getCategory());
    }

    /**
     * Runs only for a profile with a non-empty id. Each non-empty profile field is matched,
     * ignoring case, against its resource array, and the picker is set to the first matching
     * index. If nothing matches, the index stays 0. For example, with an array of 5, 10, 15 and a
     * stored value of 10, the loop stops at i=1.
     */
    private void setDatatoUI() {
        RalberexUser userProfileData = mActivity.app.getUserServices().getLoggedUserPofileData();
        if (userProfileData != null && userProfileData.getId().length() > 0) {

            updateBlockCount();
            if ( userProfileData.getRingtoneId().length() != 0) {
                // sqlEscapeString wraps the id in single quotes and doubles any quotes inside it,
                // so the id is compared as a string literal. The result arrives later through the
                // callback.
                String query = "select * from Ringtone where AssetId =" + DatabaseUtils.sqlEscapeString(userProfileData.getRingtoneId());
                mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                    @Override
                    public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                        // Only the first matching row is used. An AssetId that is not an integer
                        // makes parseInt throw. With no rows, the label falls back to the default
                        // name and ringtoneId becomes -1.
                        if (data != null && !data.isEmpty()) {
                          // This Ringtone is local to the callback and never reaches the ringtone
                          // field, so the success branch of a save logs a sound name only for a
                          // ringtone picked on this screen.
                          Ringtone ringtone = new Ringtone();
                            ringtone.setCategory(data.get(0).get("name"));
                            ringtone.setFilePath(data.get(0).get("ringtoneFilePath"));
                            ringtone.setRigntoneId(Integer.parseInt(data.get(0).get("AssetId")));
                            updateRingtoneText(ringtone);
                        }else{
                            Ringtone ringtone = new Ringtone();
                            ringtone.setCategory("The Ralberex (Default)");
                            ringtone.setRigntoneId(-1);
                            updateRingtoneText(ringtone);
                        }
                    }
                });

            }
            // A single loop counter is shared by all three lookups below.
            int i;
            if (userProfileData.getSnoozeInterval().length() != 0) {
                int index = 0;
                for (i = 0; i < snoozeArray.length; i++) {
                    if (userProfileData.getSnoozeInterval().equalsIgnoreCase(snoozeArray[i])) {
                        index = i;
                        break;

                    }
                }
                // The label is refreshed explicitly right after setValue, so snoozeInterval
                // matches the restored index.
                mSnoozePicker.setValue(index);
                updateSnoozeText();

            }
            if (userProfileData.getTheme().length() != 0) {
                int index = 0;
                for (i = 0; i < themeArray.length; i++) {
                    if (userProfileData.getTheme().equalsIgnoreCase(themeArray[i])) {
                        index = i;
                        break;

                    }
                }
                mThemePicker.setValue(index);
                updateThemeText();
            }
            if (userProfileData.getGameMode().length() != 0) {

              // The game mode is taken as-is, with no array lookup, and only its label is updated.
              selectedGameMode = userProfileData.getGameMode();
                updateGameText();

            }
            if (userProfileData.getBuddyNotificationMode().length() != 0) {
                int index = 0;
                // Buddy notification values are matched against gameArray, which is also the array
                // the buddy picker displays.
                for (i = 0; i < gameArray.length; i++) {
                    if (userProfileData.getBuddyNotificationMode().equalsIgnoreCase(gameArray[i])) {
                        index = i;
                        break;

                    }
                }
                mBuddyNotificationPicker.setValue(index);
                updateBuddyNotificationText();

            }

        }
    }


    /**
     * The range is 0 to 2, so only the first three snoozeArray entries can be chosen, and the
     * wheel wraps from the last back to the first. Blocking descendant focus and turning off
     * focusability keep the center text from being edited with the keyboard.
     */
    private void initializeSnoozePicker(NumberPicker mSnoozePicker) {
        mSnoozePicker.setMaxValue(2);
        mSnoozePicker.setMinValue(0);
        mSnoozePicker.setValue(0);
        mSnoozePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mSnoozePicker.setFocusable(false);
        mSnoozePicker.setWrapSelectorWheel(true);
        mSnoozePicker.setFocusableInTouchMode(false);
        mSnoozePicker.setDisplayedValues(snoozeArray);
        mSnoozePicker.setOnTextClickListener(pickerClickListener);
        mSnoozePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateSnoozeText();
            }
        });
    }

    private void updateSnoozeText() {
        // The selected entry must be an integer string, or parseInt throws. The parsed number is
        // both formatted into the label and stored for the save request.
        snoozeInterval = Integer.parseInt(snoozeArray[mSnoozePicker.getValue()]);
        String formatSnooze = String.format(mActivity.getString(R.string.snooze_format), snoozeInterval);
        mSnooze.setText(formatSnooze);


    }

    private void initializeThemePicker(NumberPicker mThemePicker) {
        // The range is 0 to 1, so only the first two theme entries are reachable.
        mThemePicker.setMaxValue(1);
        mThemePicker.setMinValue(0);
        mThemePicker.setValue(0);
        mThemePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mThemePicker.setFocusable(false);
        mThemePicker.setWrapSelectorWheel(true);
        mThemePicker.setFocusableInTouchMode(false);
        mThemePicker.setOnTextClickListener(pickerClickListener);
        mThemePicker.setDisplayedValues(themeArray);
        mThemePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                updateThemeText();
            }
        });
    }

    private void updateThemeText() {
        // The save request reads mTheme's text, so the array entry shown here is exactly the theme
        // value that is sent.
        String theme = themeArray[mThemePicker.getValue()];
        mTheme.setText(theme);
    }

    private void updateGameText() {
        // updateRalberexSettings reads this label's text as the game mode to send.
        mGameMode.setText(selectedGameMode);

    }

    private void updateBuddyNotificationText() {
        String game = gameArray[mBuddyNotificationPicker.getValue()];
        mBuddyNotificationMode.setText(game);

    }

    /**
     * Hides the keyboard and all three picker layouts, then sets the requested layout's visibility
     * according to its isShown state.
     */
    public void onClickSettingsLayout(RelativeLayout pickerLayout) {
        KeyBoardUtils.hideKeyBoard(getActivity());
        mThemePickerLayout.setVisibility(View.GONE);

        mSnoozePickerLayout.setVisibility(View.GONE);
        mBuddyNotificationPickerLayout.setVisibility(View.GONE);
        if (pickerLayout.isShown()) {
            pickerLayout.setVisibility(View.GONE);


        } else {

            pickerLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Closes every picker before this screen navigates to another fragment.
     */
    public void changeAllVisibility() {
        mThemePickerLayout.setVisibility(View.GONE);

        mSnoozePickerLayout.setVisibility(View.GONE);
        mBuddyNotificationPickerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume re-registers the cached root, refreshes the pickers' center text, and rereads
        // the block count from preferences, so the count is current after returning from another
        // screen.
        setRootView(rootView);
        mSnoozePicker.updateInputTextView();
        mThemePicker.updateInputTextView();
        // onPause closes the same event id too.
        mActivity.closeEvent(mEventId);
        createFlurryScreenEvent("My_Ralberex_Settings");
        mActivity.createPageEvent("My_Ralberex_Settings");
        updateBlockCount();

    }

    /**
     * Public and called from several places. The null check covers a call made before initViews
     * has found the label. The count defaults to 0 when the preference is absent.
     */
    public void updateBlockCount() {
        int blockCount = SharedPreferencesUtils.readInteger(mActivity,"blockCount", 0);
        if (mBlockPeople != null) {
            String numofpeople = String.format(mActivity.getString(R.string.blocked_people_format), blockCount);
            mBlockPeople.setText(numofpeople);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends this screen's Flurry event when the fragment is destroyed.
        closeFlurryEvent("My_Ralberex_Settings");
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.closeEvent(mEventId);
    }

    /**
     * Initialized to empty and never reassigned here, so both closeEvent calls receive "".
     */
    String mEventId = "";

    /**
     * The save request is sent only when the progress-fill animation reports completion.
     */
    private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
        @Override
        public void onProgressComplete() {
            updateRalberexSettings();
        }
    };


    /**
     * A tap does not save at once; it starts the fill animation on mSaveProgressBar, which then
     * calls mProgressFillCallback.
     */
    protected View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AnimUtils.updateSaveProgressBar(mSaveProgressBar, mProgressFillCallback);

        }
    };

    /**
     * Shows a progress indicator and the tap-absorbing dummy frame until the callback runs. The
     * numeric fields are sent as strings through "" + concatenation; for example, ringtoneId -1 is
     * sent as "-1". Theme and game mode are read from the label text.
     */
    private void updateRalberexSettings() {

        mActivity.showActivity("ralberexSettingsSave");
        mActivity.getAds("ralberexSettingsSave");
        showRalberexProgress(rootView);
        mDummyFrameLayout.setVisibility(View.VISIBLE);
        final String theme = mTheme.getText().toString();
        final String gameMode = mGameMode.getText().toString();
        // With no stored userId, an empty string is sent.
        String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        mActivity.app.getUserServices().updateRalberexSettings(userId, "" + ringtoneId, "" + snoozeInterval,
                theme, gameMode, new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        // The progress indicator and the dummy frame are removed first, whatever
                        // the result.
                        dismissRalberexProgress(rootView);
                        mDummyFrameLayout.setVisibility(View.GONE);
                        final int blockCount = SharedPreferencesUtils.readInteger(mActivity,"blockCount", 0);
                        // Code 100 takes the success path. The user-info map includes the ringtone
                        // only when one was picked in this session, plus the snooze interval,
                        // block count and theme.
                        if (errorCode == 100) {

                            HashMap<String, Object> ralberex_data = new HashMap<String, Object>();
                            if (ringtone != null) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("Sound_Name", ringtone.getCategory());
                                FlurryAgent.logEvent("Sound", map);
                                ralberex_data.put("DefaultSong", ringtone.getCategory());
                            }
                            ralberex_data.put("SnoozeInterval", snoozeInterval);
                            ralberex_data.put("BlockList", blockCount);
                            ralberex_data.put("ColorMood", theme);
                            Bundle userdata = new Bundle();
                            userdata.putSerializable("others", ralberex_data);
                            // User info is uploaded only when a QuadaVan instance exists. The
                            // upload result is only logged.
                            if (QuadaVan.getBKInstance() != null) {
                                QuadaVan.getBKInstance().setUserInfoBundle(userdata, new BKUserInfoCallback() {
                                    @Override
                                    public void onUserInfoUploaded(boolean status) {
                                        BKUtilLogger.showErrorLog("bk_test", "userInfo======= uploaded" + (ringtone != null ? ringtone.getName() : null));
                                    }
                                });
                            }

                            // If the themeUpdated preference is set, the activity reapplies its
                            // theme. Otherwise the target fragment is notified with the
                            // "myprofile" tab tag.
                            boolean themeUpdated = SharedPreferencesUtils.readBoolean(mActivity, "themeUpdated", false);
                            if (themeUpdated) {
                                mActivity.setApplicationTheme();

                            } else {
                                notifyTargetFragment(0, "myprofile", null);

                            }
                        } else if (errorCode == 101) {
                            String message = (String) object;
                            mActivity.showInfoAlert(message, 0, RalberexConstants.OK,null);

                        } else {
                            mActivity.showErrorDailog(errorCode, object);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_layout:
                onClickSettingsLayout(mBuddyNotificationPickerLayout);
                break;
            // Opens the ringtone list with this fragment as its target and the "myprofile" tab
            // tag. A chosen ringtone comes back through onActivityResult.
            case R.id.ringtone_layout:
                Bundle bundle = new Bundle();
                bundle.putString("fragmentTab", "myprofile");
                RingTonesFragment fragment = new RingTonesFragment();
                fragment.setArguments(bundle);
                fragment.setTargetFragment(this, 0);
                mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
                changeAllVisibility();

                break;
            case R.id.snooze_layout:
                onClickSettingsLayout(mSnoozePickerLayout);
                break;
            // Closes the pickers, then pushes the blocked-user list onto the current tab with this
            // fragment as its target.
            case R.id.blocklist_layout:
                changeAllVisibility();
                BlockedUserListFragment blockUser = BlockedUserListFragment.newInstance(mActivity);
                blockUser.setTargetFragment(this, 0);
                mActivity.pushFragments(mActivity.getCurrentTab(), blockUser, true, true);
                break;
            case R.id.theme_layout:
                // For example, a user at level 10 gets the color mood alert, and one at level 11
                // gets the theme picker.
                if (levelNumber >= 11) {
                    onClickSettingsLayout(mThemePickerLayout);
                } else {
                    mActivity.showInfoAlert(getString(R.string.color_mood_string), 0,OK,null);
                }
                break;
            case R.id.game_layout:
                onClickGameLayout();
                break;
            // The rate row only shows a coming-soon alert.
            case R.id.rate_layout:
                mActivity.showInfoAlert(mActivity.getString(R.string.coming_soon), 0,OK,null);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles between "on" and "off" using a case-sensitive match. Any other value, including the
     * empty default or "On", becomes "on". The label and the field are always set together.
     */
    private void onClickGameLayout() {

        switch (selectedGameMode) {
            case "on":
                mGameMode.setText("off");
                selectedGameMode = "off";
                break;
            case "off":
                mGameMode.setText("on");
                selectedGameMode = "on";
                break;
            default:
                mGameMode.setText("on");
                selectedGameMode = "on";
                break;
        }
    }

    /**
     * Set only by onActivityResult, and read by the save success path when building the user-info
     * map.
     */
    Ringtone ringtone = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with a "ringtone" extra is handled. A null bundle or a null ringtone
        // leaves the current selection unchanged.
        if (data != null && requestCode == 2) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ringtone = (Ringtone) bundle.getSerializable("ringtone");
                if (ringtone != null) {
                    updateRingtoneText(ringtone);
                }
            }
        }

    }

    /**
     * Any touch on the root layout closes the snooze and theme pickers. Returning false leaves the
     * event unconsumed, so normal touch handling continues.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        mSnoozePickerLayout.setVisibility(View.GONE);
        mThemePickerLayout.setVisibility(View.GONE);
        return false;
    }
}

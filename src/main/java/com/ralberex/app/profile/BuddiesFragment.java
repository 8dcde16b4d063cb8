/*
 * Shows a searchable, paged list of users and picks its data source from the key found in its
 * arguments Bundle: the user's buddies or chat buddies, mutual buddies, Facebook friends, popular
 * suggestions, or users tied to an alarm. getBundleData sets the mode flags, publishType, title
 * and visible views, and initObjects then builds the adapter and issues the first request for that
 * mode. Later, the debounced search watcher, the keyboard search action and the load-more listener
 * repeat the same per-mode dispatch with the current search text. Every list callback writes into
 * the one shared buddyList and hands the whole list to buddyAdapter: order -1 or 0 replaces it and
 * order 1 appends a page. Tapping a row's status button sends, accepts, rejects or cancels a buddy
 * request and updates that user in place.
 */
package com.ralberex.app.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.PopularCuckuusFragment;
import com.ralberex.app.alarm.ContactsListFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.Constants;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks itself for the skip label, bottom label, close icon and the two invite texts;
 * they are registered in getBundleData and initListeners.
 */
public class BuddiesFragment extends BaseHomeFragment implements View.OnClickListener{
    /**
     * Kept across onCreateView calls, so a fragment coming back from the back stack reuses its
     * views, adapter and loaded rows instead of inflating again.
     */
    private RelativeLayout rootView = null;
    private ProfileSearchAdapter buddyAdapter = null;
    private LoadMoreListView mBuddiesLv = null;
    private EditText mSearchEditText = null;
    /**
     * The single list that every service callback clears or extends and then passes to the
     * adapter; onLoadMore reads its last element to find the next page.
     */
    protected ArrayList<RalberexUser> buddyList = new ArrayList<>();
    /**
     * Facebook ids taken from the arguments; getFbIds joins them with commas. It can become null
     * when the Bundle lacks "fblist", which getFbIds tolerates.
     */
    protected ArrayList<String> fbList = new ArrayList<>();
    /**
     * Value sent to getBuddyList: "buddy" or "chat_buddy" in the profile modes, left empty in
     * every other mode.
     */
    protected String type = "";
    protected String userId = "";
    protected String otherUserId = "";
    /**
     * Mode string checked by initObjects, the search handler, the editor listener and the
     * load-more listener, and used for screen events in onResume and onDestroy. It starts as ""
     * and is only ever set to literals, so the String switches on it cannot meet null.
     */
    protected String publishType = "";
    protected String loginUserId = "";
    /**
     * Read only in suggestion mode; a value of 1 makes getBundleData also read "fblist".
     */
    private int typeOfLogin = -1;
    private String fromHistory = "";
    /**
     * Taken from the int argument "Bundle": 0 is a user's buddies, 1 chat buddies, 2 mutual
     * buddies. It stays -1 in the Facebook, suggestion and alarm modes.
     */
    private int childPosition = -1;
    private TextView mTextViewEmpty;
    private ImageView mCloseImage;
    private TextView mBottomText;
    private RelativeLayout mInviteLayout, mInviteMoreBuddiesLayout, mSearchLayout;
    private TextView mTitleText;
    private ImageView mCrossImage;
    /**
     * Together with isAddBuddies, this makes onBackPressed swallow the back key and makes onResume
     * hide the tab bar.
     */
    private boolean isForFaceBookList = false;
    private TextView mTextViewSkip;
    private View mBottomLayout;
    private LinearLayout mInforLayout;
    private boolean isAddBuddies = false;
    private boolean isResumed = false;
    private boolean isFriendSuggestionEnabled;
    private RalberexAlarm ralberexAlarm = null;
    private String mEventId = "";
    private TextView mInviteText, mInviteMoreBuddiesText;
    private ImageView mImageViewBack;
    /**
     * Invite dialog built once by shareQuickAction(); it is shown by the invite-more text and by
     * openInviteDialog.
     */
    private Dialog shareQuickAction;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Re-read on every onCreateView, including when the cached view is reused, so comparisons
        // with userId use the id currently stored.
        loginUserId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        // Only the first call inflates and wires the views. Later calls keep the existing adapter,
        // listeners and data.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_buddies, container, false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The order matters: getBundleData touches views found by initViews and may show the
            // dialog built by shareQuickAction, and initObjects needs the flags and publishType
            // that getBundleData sets.
            initViews();
            shareQuickAction();
            getBundleData();
            initListeners();
            initObjects();
        } else {
            // A reused root may still be attached to the previous container. Detaching it first
            // avoids the IllegalStateException ViewGroup throws when a child that already has a
            // parent is added.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops the target fragment when state is saved, so this instance no longer holds a target
        // afterwards.
        setTargetFragment(null, -1);
    }

    /**
     * Configures the mode from the arguments. Keys are tested in a fixed order, so the first match
     * wins: a Bundle holding both "suggetions" and "socialpeople" is treated as suggestions. With
     * no arguments nothing here runs, and initObjects later sees childPosition -1 and requests
     * nothing.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The close icon is hidden in every argument mode and shown again only in the Facebook
            // branch.
            mCloseImage.setVisibility(View.GONE);
            if (bundle.containsKey("facebook_friends")) {
                mInforLayout.setVisibility(View.GONE);
                // The mode key is "facebook_friends" but the ids come from "fblist"; the cast is
                // unchecked.
                fbList = (ArrayList<String>) bundle.getSerializable("fblist");
                mTitleText.setText(getString(R.string.facebook_friends));
                mSearchLayout.setVisibility(View.GONE);
                mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
                // Records in shared preferences that the Facebook friends screen was reached;
                // "addbuddies" is written the same way in suggestion mode.
                SharedPreferencesUtils.writeBoolean(mActivity, "fbfriends", true);
                mCloseImage.setVisibility(View.VISIBLE);
                isForFaceBookList = true;
            } else if (bundle.containsKey("suggetions")) {
                isFriendSuggestionEnabled = true;
                mBottomText.setText(getString(R.string.add_all));
                mTitleText.setText(getString(R.string.add_friends));
                typeOfLogin = bundle.getInt("typeOfLogin");
                // The id list is read only for login type 1, and getFriendSuggetions always passes
                // 1.
                if (typeOfLogin == 1) {
                    if (bundle.containsKey("fblist")) {
                        fbList = (ArrayList<String>) bundle.getSerializable("fblist");
                    }
                }
                mTextViewSkip.setVisibility(View.VISIBLE);
                mTextViewSkip.setTextColor(getResources().getColor(R.color.blue_color));
                mTextViewSkip.setText(getString(R.string.skip));
                // The skip label is the view R.id.select, and onClick sends it to
                // showPopularRalberex.
                mTextViewSkip.setOnClickListener(this);
                mSearchLayout.setVisibility(View.GONE);
                mInforLayout.setVisibility(View.VISIBLE);
                mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
                SharedPreferencesUtils.writeBoolean(mActivity, "addbuddies", true);
                mBottomLayout.setVisibility(View.VISIBLE);
                mBottomText.setOnClickListener(this);
                mCloseImage.setVisibility(View.GONE);
                isAddBuddies = true;
            } else if (bundle.containsKey("socialpeople")) {
                publishType = "socialpeople";
                // The alarm modes need a RalberexAlarm under "alarm": every service call in these
                // modes reads ralberexAlarm.getAlarmId(), which throws if it is null.
                ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
                mTitleText.setText(getString(R.string.joined_users));
                mSearchEditText.setHint(getString(R.string.search_users));
                mSearchLayout.setVisibility(View.VISIBLE);
                mInviteLayout.setVisibility(View.GONE);
            } else if (bundle.containsKey("grouppeople")) {
                publishType = "grouppeople";
                ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
                mTitleText.setText(getString(R.string.joined_users));
                mSearchLayout.setVisibility(View.VISIBLE);
                mInviteLayout.setVisibility(View.GONE);
            } else if (bundle.containsKey("socialfinal")) {
                publishType = "socialfinal";
                ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
                mTitleText.setText(getString(R.string.joined_users));
                mSearchLayout.setVisibility(View.VISIBLE);
                mInviteLayout.setVisibility(View.GONE);
                mSearchEditText.setHint(getString(R.string.search_users));
                // A value of "history" makes initObjects, search and paging use the history-alarm
                // service. initObjects calls equalsIgnoreCase on this value, so a missing key
                // (null) would throw there.
                fromHistory = bundle.getString("from_history");
            } else if (bundle.containsKey("historysocialfinal")) {
                publishType = "historysocialfinal";
                ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
                mTitleText.setText(getString(R.string.joined_users));
                mSearchLayout.setVisibility(View.VISIBLE);
                mInviteLayout.setVisibility(View.GONE);
                mSearchEditText.setHint(getString(R.string.search_users));
            } else {
                mSearchLayout.setVisibility(View.VISIBLE);
                mInviteLayout.setVisibility(View.GONE);
                // Bundle.getInt returns 0 for a missing key, so arguments without "Bundle" fall
                // into the buddies branch.
                childPosition = bundle.getInt("Bundle");
                // Id of the user whose list is shown. Comparing it with loginUserId picks the
                // event names and decides whether updateBuddyView removes or replaces a row.
                userId = bundle.getString("buddyId");
                if (childPosition == 0) {
                    //To check user buddies or user is checking some other person buddies
                    mInviteMoreBuddiesLayout.setVisibility(View.VISIBLE);
                    mTitleText.setText(getString(R.string.my_buddies));
                    type = "buddy";
                    publishType = "buddy";
                    mSearchEditText.setHint(getString(R.string.search_buddies));
                    if (bundle.containsKey("type")) {
                        if (bundle.getString("type").equals("invite_more_buddies")) {
                            // Opens the invite dialog as soon as the screen is built; this works
                            // because shareQuickAction() has already run.
                            openInviteDialog();
                        }
                    }
                } else if (childPosition == 1) {
                    mTitleText.setText(getString(R.string.chat_buddies));
                    type = "chat_buddy";
                    publishType = "chat_buddy";
                    mSearchEditText.setHint(getString(R.string.search_for_chat_buddies));
                } else if (childPosition == 2) {
                    // The key is spelled "otherBbuddyId"; its value is the second user sent to
                    // getMututalBuddies.
                    otherUserId = bundle.getString("otherBbuddyId");
                    mTitleText.setText(getString(R.string.mutal_buddies));
                    type = "buddy";
                    // Mutual mode keeps type "buddy" but sets publishType to "mutual", so searches
                    // and paging go to getMutualBuddies rather than getBuddies.
                    publishType = "mutual";
                    mSearchEditText.setHint(getString(R.string.search_buddies));
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true instead of delegating to BaseHomeFragment, so in these two modes the screen
        // is left only through the close, skip or bottom actions.
        if (isForFaceBookList || isAddBuddies) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Picks the adapter and first request for the mode set by getBundleData. The two flags are
     * checked before publishType, and the mutual mode is the only one built with (false, false).
     */
    private void initObjects() {
        if (isForFaceBookList) {
            buddyAdapter = new ProfileSearchAdapter(mActivity, true, false);
            // The Facebook and popular loads use order 0 because their own callbacks handle 0 and
            // 1. The other loads go through manageResult, which handles -1 and 1.
            getFbFriendsList(getFbIds(), "", "", 0);
            mBuddiesLv.setAdapter(buddyAdapter);
        } else if (isAddBuddies) {
            buddyAdapter = new ProfileSearchAdapter(mActivity, true, false);
            getPopularBuddies("", "", "", 0);
            mBuddiesLv.setAdapter(buddyAdapter);
        } else if (publishType.equalsIgnoreCase("socialpeople")) {
            buddyAdapter = new ProfileSearchAdapter(mActivity, true, false);
            getSocialUsers("", "", "", -1, true);
            mBuddiesLv.setAdapter(buddyAdapter);
        } else if (publishType.equalsIgnoreCase("grouppeople")) {
            buddyAdapter = new ProfileSearchAdapter(mActivity, true, false);
            getParticipatedUsers("", "", "", -1, true);
            mBuddiesLv.setAdapter(buddyAdapter);
        } else if (publishType.equalsIgnoreCase("socialfinal")) {
            buddyAdapter = new ProfileSearchAdapter(mActivity, true, false, "socialfinal");
            if (fromHistory.equalsIgnoreCase("history")) {
                getParticipatedUsersForHistoryAlarm("", "", "", -1, true);
            } else {
                getParticipatedUsers("", "", "", -1, true);
            }
            mBuddiesLv.setAdapter(buddyAdapter);
        } else if (publishType.equalsIgnoreCase("historysocialfinal")) {
            buddyAdapter = new ProfileSearchAdapter(mActivity, true, false, "historysocialfinal");
            getParticipatedUsersForHistoryAlarmInFina("", "", "", -1, true);
            mBuddiesLv.setAdapter(buddyAdapter);
        } else {
            if (!userId.equalsIgnoreCase(loginUserId)) {// check the user in login user or other user
                if (childPosition == 2) {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, false, false);
                } else {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, true, false);
                }
            } else {
                if (childPosition == 2) {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, false, false);
                } else {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, true, false);
                }
            }
            mImageViewBack.setVisibility(View.VISIBLE);
            mBuddiesLv.setAdapter(buddyAdapter);
            // With childPosition -1 (no arguments) the adapter is set but no request is made, so
            // the list stays empty.
            if (childPosition == 0 || childPosition == 1) {
                getBuddies("", "", "", type, -1, true);
            } else if (childPosition == 2) {
                getMutualBuddies("", "", "", "", -1);
            }
        }

        // The adapter attaches this listener to each row's status control, with the row's
        // RalberexUser as the view tag that is read back here.
        buddyAdapter.setBudddyStatusClickListener(new View.OnClickListener() {
            // Read once when the listener is created. Rows whose id matches it are ignored, so the
            // logged-in user cannot act on their own row.
            private String ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId", "");

            @Override
            public void onClick(View v) {
                // The bottom label switches to next_step on any status tap, even when the tap is
                // then ignored.
                mBottomText.setText(getString(R.string.next_step));
                final RalberexUser user = (RalberexUser) v.getTag();
                if (user != null && !user.getId().equalsIgnoreCase(ralberexId)) {
                    // Statuses: "yes" offers removal, "no" sends a request, "received" offers
                    // accept or reject, "sent" offers to cancel. Any other value does nothing.
                    switch (user.getIsBuddy()) {
                        case "yes":
                            // The removal callback ignores its flag and marks the user "no"
                            // locally. The row redraws through notifyDataSetChanged without
                            // reloading the list.
                            addQuickActionToRemove(user, new IAlertCallBack() {
                                @Override
                                public void callback(boolean condition) {
                                    user.setIsBuddy("no");
                                    buddyAdapter.notifyDataSetChanged();
                                }
                            });
                            quickActionRegister.show();
                            break;
                        case "no":
                            inviteBuddy(user);
                            break;
                        case "received":
                            addQuickActionToAccept(user, new IAlertCallBack() {
                                @Override
                                public void callback(boolean condition) {
                                    // The accept dialog is closed first. A true result sends
                                    // "approve" and marks the user "yes"; false sends "reject" and
                                    // marks "no".
                                    quickActionAccept.cancel();
                                    if (condition) {
                                        mActivity.handleBuddyRequest(user.getId(), "approve", new IAlertCallBack() {
                                            @Override
                                            public void callback(boolean condition) {
                                                user.setIsBuddy("yes");
                                                buddyAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        mActivity.handleBuddyRequest(user.getId(), "reject", new IAlertCallBack() {
                                            @Override
                                            public void callback(boolean condition) {
                                                user.setIsBuddy("no");
                                                buddyAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                            quickActionAccept.show();
                            break;
                        case "sent":
                            // Confirmation alert; a "cancel" request is sent only when the user
                            // confirms, after which the row returns to "no".
                            mActivity.showInfoAlert(mActivity.getString(R.string.cancel_request), 1, RalberexConstants.OK, new IAlertCallBack() {
                                @Override
                                public void callback(boolean condition) {
                                    if (condition) {
                                        mActivity.handleBuddyRequest(user.getId(), "cancel", new IAlertCallBack() {
                                            @Override
                                            public void callback(boolean condition) {
                                                user.setIsBuddy("no");
                                                buddyAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                }
                            });
                            break;
                    }
                }
            }
        });
    }

    /**
     * Loads popular users for the suggestion screen, passing the joined Facebook ids ("" when
     * there are none). Code 100 carries a user list: order 0 replaces the rows, order 1 appends
     * them and ends the loading footer. Code 101 clears the list only on the first page. Any other
     * code shows an error dialog. In every case the adapter gets the whole list and the progress
     * view is dismissed.
     */
    private void getPopularBuddies(String page, String size, String isSocialOver, final int order) {
        showRalberexProgress(rootView);
        String ids = "";
        if (getFbIds().length() > 0) {
            ids = getFbIds();
        }
        mActivity.app.getUserServices().getPopular(loginUserId, ids, page, size, isSocialOver, new RalberexServices.IServiceCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void jobDone(byte errorCode, Object object) {
                if (errorCode == 100) {
                    ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
                    switch (order) {
                        case 0:
                            buddyList.clear();
                            buddyList.addAll(buddiesList);
                            break;
                        case 1:
                            // Inserting at buddyList.size() appends: 20 rows plus a page of 20
                            // gives rows 0 to 39.
                            buddyList.addAll(buddyList.size(), buddiesList);
                            mBuddiesLv.onLoadMoreComplete();
                            break;
                    }
                } else if (errorCode == 101) {
                    if (order == 0) {
                        buddyList.clear();
                    }
                    mBuddiesLv.onLoadMoreComplete();
                } else {
                    mActivity.showErrorDailog(errorCode, object);
                    mBuddiesLv.onLoadMoreComplete();
                }
                buddyAdapter.setData(buddyList);
                dismissRalberexProgress(rootView);
            }
        });
    }

    /**
     * Requests Facebook friends only when fbList yields at least one id; otherwise it only
     * dismisses the progress view and the list is left as it was. The ids sent are the argument:
     * the first load passes getFbIds() and paging passes "". Results are handled like
     * getPopularBuddies, with order 0 replacing and 1 appending.
     */
    private void getFbFriendsList(String ids, String page, String size, final int order) {
        showRalberexProgress(rootView);
        if (getFbIds().length() > 0) {
            mActivity.app.getUserServices().getFacebookFriends(loginUserId, ids, page, size, new RalberexServices.IServiceCallBack() {
                @SuppressWarnings("unchecked")
                @Override
                public void jobDone(byte errorCode, Object object) {
                    if (errorCode == 100) {
                        ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
                        switch (order) {
                            case 0:
                                buddyList.clear();
                                buddyList.addAll(buddiesList);
                                break;
                            case 1:
                                buddyList.addAll(buddyList.size(), buddiesList);
                                mBuddiesLv.onLoadMoreComplete();
                                break;
                        }
                    } else if (errorCode == 101) {
                        if (order == 0) {
                            buddyList.clear();
                        }
                        mBuddiesLv.onLoadMoreComplete();
                    } else {
                        mActivity.showErrorDailog(errorCode, object);
                        mBuddiesLv.onLoadMoreComplete();
                    }
                    buddyAdapter.setData(buddyList);
                    dismissRalberexProgress(rootView);
                }
            });
        } else {
            dismissRalberexProgress(rootView);
        }
    }

    //Return all fb ids as comma separated string
    public String getFbIds() {
        String ids = "";
        StringBuilder buddies = new StringBuilder();
        if (fbList != null) {
            // Appends each id followed by a comma: ["11","22"] builds "11,22,".
            for (int i = 0; i < fbList.size(); i++) {
                buddies.append(fbList.get(i));
                buddies.append(",");
            }
        }
        if (buddies.length() > 0) {
            // Drops the trailing comma, so "11,22," becomes "11,22". A null or empty list leaves
            // the builder empty and returns "".
            ids = buddies.substring(0, buddies.length() - 1);
        }
        return ids;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so only one watcher is registered per resume and
        // typing while paused starts no search.
        mSearchEditText.addTextChangedListener(filterTextWatcher);
        mActivity.closeEvent(mEventId);
        isResumed = true;
        // These two modes hide the tab bar and mark the bottom bar as not required each time they
        // resume. They also store the current tab's stack size as the start position.
        if (isForFaceBookList || isAddBuddies) {
            mActivity.app.setBottomBarNotRequired(true);
            mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
            mActivity.app.setStartFragmentPosition(mActivity.getStackSize(mActivity.getCurrentTab()));
        }
        setRootView(rootView);
        // A user's own list and another user's list log different screen names. The alarm modes
        // other than "socialpeople" log nothing here.
        switch (publishType) {
            case "buddy":
                if (loginUserId.equalsIgnoreCase(userId)) {
                    createFlurryScreenEvent("My_Buddies");
                    mActivity.createPageEvent("My_Buddies");
                } else {
                    createFlurryScreenEvent("Other_User_Buddies");
                    mActivity.createPageEvent("Other_User_Buddies");
                }
                break;
            case "chat_buddy":
                if (loginUserId.equalsIgnoreCase(userId)) {
                    createFlurryScreenEvent("My_Chat_Buddies");
                    mActivity.createPageEvent("My_Chat_Buddies");
                } else {
                    createFlurryScreenEvent("Other_User_Chat_Buddies");
                    mActivity.createPageEvent("Other_User_Chat_Buddies");
                }
                break;
            case "mutual":
                createFlurryScreenEvent("Mutual_Buddies");
                mActivity.createPageEvent("Mutual_Buddies");
                break;
            case "socialpeople":
                mActivity.createPageEvent("Joined_Users");
                break;
        }
        // Checked on its own after the switch, because these modes leave publishType empty.
        if (isForFaceBookList) {
            mActivity.createPageEvent("Facebook_Buddies");
        } else if (isAddBuddies) {
            mActivity.createPageEvent("Add_Buddies");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the screen events opened in onResume for the three profile modes. The other modes
        // have nothing to close here.
        switch (publishType) {
            case "buddy":
                if (loginUserId.equalsIgnoreCase(userId)) {
                    closeFlurryEvent("My_Buddies");
                } else {
                    closeFlurryEvent("Other_User_Buddies");
                }
                break;
            case "chat_buddy":
                if (loginUserId.equalsIgnoreCase(userId)) {
                    closeFlurryEvent("My_Chat_Buddies");
                } else {
                    closeFlurryEvent("Other_User_Chat_Buddies");
                }
                break;
            case "mutual":
                closeFlurryEvent("Mutual_Buddies");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearchEditText.removeTextChangedListener(filterTextWatcher);
        mActivity.closeEvent(mEventId);
    }

    //To get buddies from service with search string.
    public void getBuddies(final String searchBuddy, final String page, final String size, final String type,
                           final int order, final boolean showAlert) {
        // Only a new search or first load (order -1) shows the progress view. Paging (order 1)
        // relies on the list's own footer.
        if (order == -1) {
            showRalberexProgress(rootView);
        }
        // The search word is logged on every call, including an empty first load and each page.
        mActivity.createFlurrySearchWordEvent(searchBuddy);
        mActivity.app.getUserServices().getBuddyList(userId, loginUserId, searchBuddy, page, size, type,
                new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        manageResult(errorCode, object, order);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void manageResult(byte errorCode, Object object, int order) {
        // Setting the empty view only when a result arrives keeps the empty text hidden until the
        // first response.
        mBuddiesLv.setEmptyView(mTextViewEmpty);
        if (errorCode == 100) {
            ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
            switch (order) {
                case -1:
                    buddyList.clear();
                    buddyList.addAll(buddiesList);
                    break;
                case 1:
                    buddyList.addAll(buddyList.size(), buddiesList);
                    mBuddiesLv.onLoadMoreComplete();
                    break;
            }
        } else if (errorCode == 101) {
            if (order == -1) {
                buddyList.clear();
            }
            String s = (String) object;
            mBuddiesLv.onLoadMoreComplete();
        } else {
            // The loading footer is ended on failure too, so a failed page does not leave the list
            // stuck loading.
            mActivity.showErrorDailog(errorCode, object);
            mBuddiesLv.onLoadMoreComplete();
        }
        buddyAdapter.setData(buddyList);
        dismissRalberexProgress(rootView);
    }

    //To get social users from service with specific page and search string
    public void getSocialUsers(final String searchBuddy, final String page, final String size, final int order,
                               final boolean showAlert) {
        if (order == -1) {
            showRalberexProgress(rootView);
        }
        mActivity.createFlurrySearchWordEvent(searchBuddy);
        // Sends the logged-in user, the alarm id, the search text and paging values; ralberexAlarm
        // must be set by getBundleData.
        mActivity.app.getUserServices().getSocialUsersList(loginUserId, ralberexAlarm.getAlarmId(), searchBuddy, page,
                size, new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        manageResult(errorCode, object, order);
                    }
                });
    }

    //To get final social participated users from service with specific page and search string for history alarm.
    public void getParticipatedUsersForHistoryAlarmInFina(final String searchBuddy, final String page, final String size,
                                                          final int order, final boolean showAlert) {
        if (order == -1) {
            showRalberexProgress(rootView);
        }
        mActivity.createFlurrySearchWordEvent(searchBuddy);
        // Also sends the alarm history id, taken from the same RalberexAlarm.
        mActivity.app.getUserServices().getParticipatedUsersInHistoryAlarmListInLastWord(loginUserId, ralberexAlarm
                .getAlarmId(), ralberexAlarm.getAlarmHistoryId(), searchBuddy, page, size,
                new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        manageResult(errorCode, object, order);
                    }
                });
    }

    //To get participated users from service with specific page and search string for history alarm.
    public void getParticipatedUsersForHistoryAlarm(final String searchBuddy, final String page, final String size,
                                                    final int order, final boolean showAlert) {
        if (order == -1) {
            showRalberexProgress(rootView);
        }
        mActivity.createFlurrySearchWordEvent(searchBuddy);
        mActivity.app.getUserServices().getParticipatedUsersInHistoryAlarmList(loginUserId, ralberexAlarm.getAlarmId(),
                ralberexAlarm.getAlarmHistoryId(), searchBuddy, page, size, new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        manageResult(errorCode, object, order);
                    }
                });
    }

    //To get participated users from service with specific page and search string.
    public void getParticipatedUsers(final String searchBuddy, final String page, final String size, final int order,
                                     final boolean showAlert) {
        if (order == -1) {
            showRalberexProgress(rootView);
        }
        mActivity.createFlurrySearchWordEvent(searchBuddy);
        mActivity.app.getUserServices().getParticipatedUsersList(loginUserId, ralberexAlarm.getAlarmId(), searchBuddy,
                page, size, new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        manageResult(errorCode, object, order);
                    }
                });
    }

    //To get mutual buddies
    public void getMutualBuddies(String lastUserId, final String searchText, String page, String size, final int order) {
        if (order == -1) {
            showRalberexProgress(rootView);
        }
        mActivity.createFlurrySearchWordEvent(searchText);
        // lastUserId is "" on the first load and search, and the id of the last loaded row when
        // paging. The requests are for userId and otherUserId, not for the logged-in user.
        mActivity.app.getUserServices().getMututalBuddies(userId, otherUserId, lastUserId, searchText, page, size,
                new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        manageResult(errorCode, object, order);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 expects an intent whose extras hold the "ralberexUser" returned by a profile
        // screen. The data must not be null, while updateBuddyView accepts a null user.
        if (requestCode == 0) {
            RalberexUser user = (RalberexUser) data.getExtras().getSerializable("ralberexUser");
            updateBuddyView(user);
        }
        if (requestCode == 64206) {
            // Results for this request code go to mActivity.facebook unchanged.
            mActivity.facebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Update buddy view  if any user is removed from buddy list or added as a buddy
    public void updateBuddyView(RalberexUser user) {
        if (user != null) {
            for (int i = 0; i < buddyList.size(); i++) {
                if (user.getId().equalsIgnoreCase(buddyList.get(i).getId())) {
                    // On the user's own list, someone who is no longer a buddy is removed: [A, B,
                    // C] with B now "no" becomes [A, C]. In every other case the returned object
                    // replaces the old one at the same index.
                    if (userId.equalsIgnoreCase(loginUserId) && user.getIsBuddy().equalsIgnoreCase("no")) {
                        buddyList.remove(i);
                        buddyAdapter.notifyDataSetChanged();
                    } else {
                        buddyList.remove(i);
                        buddyList.add(i, user);
                        buddyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /**
     * The list's item listener opens a profile, and the editor listener runs a search on the
     * keyboard's search action.
     */
    private void initListeners() {
        mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
        mInviteText.setOnClickListener(this);
        mInviteMoreBuddiesText.setOnClickListener(this);
        mCloseImage.setOnClickListener(this);
        mBuddiesLv.setOnItemClickListener(mOnItemClickListener);
    }

    private void initViews() {
        // The platform empty id, later used by manageResult as the list's empty view.
        mTextViewEmpty = (TextView) rootView.findViewById(android.R.id.empty);
        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        mTextViewSkip = (TextView) rootView.findViewById(R.id.select);
        mInviteLayout = (RelativeLayout) rootView.findViewById(R.id.invitelayout);
        mInviteMoreBuddiesLayout = (RelativeLayout) rootView.findViewById(R.id.invite_more_buddies);
        mInforLayout = (LinearLayout) rootView.findViewById(R.id.infolayout);
        mBuddiesLv = (LoadMoreListView) rootView.findViewById(R.id.buddies_lv);
        mCloseImage = (ImageView) rootView.findViewById(R.id.crossimageLeft);
        mSearchLayout = (RelativeLayout) rootView.findViewById(R.id.searchlayout);
        mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
        mCrossImage.setOnClickListener(crossClickListener);
        mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
        mBottomLayout = (View) rootView.findViewById(R.id.bottomarbar);
        mBottomText = (TextView) rootView.findViewById(R.id.bottom_text);
        // Default bottom label, which suggestion mode later replaces with add_all.
        mBottomText.setText(getString(R.string.no_thank_you).toLowerCase());
        mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
        mBuddiesLv.onLoadMoreComplete();
        mInviteText = (TextView) rootView.findViewById(R.id.invitetext);
        mInviteMoreBuddiesText = (TextView) rootView.findViewById(R.id.invite_more_text);
        SpannableString text = new SpannableString(mInviteText.getText().toString());
        // Bolds characters 6 to 9 (end exclusive) of the invite text from the layout. The text
        // must have at least 10 characters, or setSpan throws IndexOutOfBoundsException.
        text.setSpan(new TextAppearanceSpan(mActivity, R.style.bold_style), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInviteText.setText(text);

        SpannableString invite_more_text =  new SpannableString(mInviteMoreBuddiesText.getText().toString());
        invite_more_text.setSpan(new TextAppearanceSpan(mActivity, R.style.bold_style), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInviteMoreBuddiesText.setText(invite_more_text);

        mImageViewBack = (ImageView) rootView.findViewById(R.id.backImageLeft);
        mImageViewBack.setOnClickListener(mOnClickListener);
    }


    //Send the request to add the buddy
    private void inviteBuddy(final RalberexUser ralberexUser) {
        // Shadows the field: the sender is always the logged-in user read from preferences, not
        // the profile owner in userId.
        final String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        showRalberexProgress(rootView);
        // Without a network the call is skipped and showErrorDailog gets code 1 with no object.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            mActivity.app.getUserServices().inviteBuddy(userId, "buddy", ralberexUser.getId(), new RalberexServices.IServiceCallBack() {
                @Override
                public void jobDone(byte errorCode, Object object) {
                    // On code 100 the returned string becomes the user's new status; on code 101
                    // it is shown as an alert.
                    String message = (String) object;
                    if (errorCode == 100) {
                        mActivity.app.getChatServices().addBuddy(userId, "");
                        ralberexUser.setIsBuddy(message);
                        buddyAdapter.notifyDataSetChanged();
                        // Only suggestion mode logs an Add_Buddy event with the buddy's id and
                        // name and runs the "addPopular" activity and ads.
                        if (isAddBuddies) {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("BuddyID", ralberexUser.getId());
                            data.put("BuddyName", ralberexUser.getName());
                            data.put("From", "PopularBuddies");
                            mActivity.createCustomEvents(data, "Add_Buddy");
                            mActivity.showActivity("addPopular");
                            mActivity.getAds("addPopular");
                        }
                    } else if (errorCode == 101) {
                        mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                    } else mActivity.showErrorDailog(errorCode, object);
                    dismissRalberexProgress(rootView);
                }
            });
        } else {
            dismissRalberexProgress(rootView);
            mActivity.showErrorDailog((byte) 1, null);
        }
    }

    /**
     * Opens a new BuddiesFragment in suggestion mode. The "suggetions" key selects that branch in
     * getBundleData, the login type and id list go with it, and this fragment becomes its target
     * with request 0 on the current tab.
     */
    private void getFriendSuggetions(int typoOfLogin, ArrayList<String> fblist) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("suggetions", "friend_suggetions");
        bundle.putInt("typeOfLogin", typoOfLogin);
        bundle.putSerializable("fblist", fblist);
        BuddiesFragment fragment = new BuddiesFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 0);
        mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
    }

    public void shareQuickAction() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.popup_invite, null);
        // All five options share onClickShareListener, which tells them apart by view id.
        shareQuickAction = mActivity.getQuickActionDialog(view);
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

    protected View.OnClickListener onClickShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every option dismisses the dialog before acting.
            switch (v.getId()) {
                case R.id.facebook:
                    shareQuickAction.dismiss();
                    shareProfileOnFacebook();
                    break;
                case R.id.facebook_invite:
                    shareQuickAction.dismiss();
                    mActivity.facebook.applinkCheckforAppInvite(null);
                    break;
                case R.id.contacts:
                    shareQuickAction.dismiss();
                    // Without contact permission, this asks for GET_ACCOUNTS and READ_CONTACTS;
                    // onRequestPermissionsResult replays this click once both are granted. With
                    // permission, it pushes ContactsListFragment with this fragment as target
                    // under request 111.
                    if (!UtilsMethods.hasPermission(getActivity(), Constants.CONTACT_PERMISSION)) {
                        requestPermissions(new
                                String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, Constants.CONTACT_PERMISSION);
                    } else {
                        Bundle contactBundle = new Bundle();
                        contactBundle.putString("type", "social_details");
                        contactBundle.putString("screenName", "Profile");
                        ContactsListFragment contactFragment = new ContactsListFragment();
                        contactFragment.setArguments(contactBundle);
                        contactFragment.setTargetFragment(BuddiesFragment.this, 111);
                        mActivity.pushFragments(mActivity.getCurrentTab(), contactFragment, true, true);
                    }

                    break;
                case R.id.mail:
                    shareQuickAction.dismiss();
                    // The mail option calls shareDataToOthersWithTwitter and logs a mail invite
                    // from the Profile screen.
                    shareDataToOthersWithTwitter();
                    BKRalberexUserInfo.createInviteByEvent("mail", "Profile", "Invite_to_app");
                    break;

                case R.id.alert_cancel:
                    shareQuickAction.dismiss();
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Builds a profile picture, uploads it for the userId field (the profile shown), and passes
     * the uploaded URL to the Facebook profile share. The progress dialog is dismissed on both
     * outcomes.
     */
    private void shareProfileOnFacebook() {
        mActivity.createFacebookProfilePicture(new BaseActivity.FacebookBitmapCallBack() {

            @Override
            public void onBitmapCreated(Bitmap bitmap) {
                mActivity.app.getAlarmServices().uploadMedia(userId, bitmap, "picture", new RalberexServices.IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        if (errorCode == 100) {
                            mActivity.dismissProgressDialog();
                            String uploadedProfileImageUrl = (String) object;
                            mActivity.facebook.applinkCheckforProfileShare(mActivity.loggedinUser(), uploadedProfileImageUrl, null);
                        } else {
                            mActivity.dismissProgressDialog();
                            mActivity.showErrorDailog(errorCode, object);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.CONTACT_PERMISSION) {
            // Same order as the request, so grantResults[i] belongs to permissionArray[i].
            String[] permissionArray = new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // At the first denial this stops. If the system will not show a rationale for
                    // that permission, the dialog pointing to app settings is shown instead.
                    if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
            // An empty result array, as when the request is interrupted, does nothing. Otherwise,
            // with both granted, the contacts option is replayed through its view in the dialog.
            if (grantResults.length > 0) {
                onClickShareListener.onClick(shareQuickAction.findViewById(R.id.contacts));
            }
        }
    }

    public void showRationalPermissionDialog() {
        // Only a positive answer opens the settings screen.
        mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg), 1, OK, new IAlertCallBack() {
            @Override
            public void callback(boolean condition) {
                if (condition) {
                    openSettings();
                }
            }
        });
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name makes the settings intent open this app's
        // details page.
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
    }

    /**
     * Dismisses the progress dialog and opens the suggestion screen with the returned Facebook ids
     * and login type 1.
     */
    private IFBFriendsCallBack callBack = new IFBFriendsCallBack() {
        @Override
        public void getFriendsData(ArrayList<String> friendsList) {
            mActivity.dismissProgressDialog();
            getFriendSuggetions(1, friendsList);
        }
    };

    /**
     * Delivers a list of Facebook friend ids as strings.
     */
    public interface IFBFriendsCallBack {
        void getFriendsData(ArrayList<String> friendsList);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition asks the list itself, so the position stays correct even if the
            // list adds header views.
            RalberexUser ralberexUser = (RalberexUser) mBuddiesLv.getItemAtPosition(position);
            onProfileListItemClick(ralberexUser, BuddiesFragment.this);
        }
    };

    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that is only spaces counts as empty, so the clear icon stays hidden.
            if (s.toString().trim().length() == 0) {
                mCrossImage.setVisibility(View.GONE);
            } else {
                mCrossImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Search one second after the last keystroke
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    private View.OnClickListener crossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires the watcher, which hides the clear icon and schedules an
            // empty search that reloads the unfiltered list.
            mSearchEditText.setText("");
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the debounced search. It runs the current text through the same mode
            // dispatch as the keyboard search action, always with order -1.
            if (msg.what == 1) {
                String search = mSearchEditText.getText().toString();
                if (publishType.equalsIgnoreCase("mutual")) {
                    getMutualBuddies("", search, "", "", -1);
                } else if (publishType.equalsIgnoreCase("socialpeople")) {
                    getSocialUsers(search, "", "", -1, true);
                } else if (publishType.equalsIgnoreCase("grouppeople")) {
                    getParticipatedUsers(search, "", "", -1, true);
                } else if (publishType.equalsIgnoreCase("socialfinal")) {
                    // The two final modes build a new adapter before each search; manageResult
                    // later fills it from buddyList.
                    buddyAdapter = new ProfileSearchAdapter(mActivity, true, false, "socialfinal");
                    if (fromHistory.equalsIgnoreCase("history")) {
                        getParticipatedUsersForHistoryAlarm(search, "", "", -1, true);
                    } else {
                        getParticipatedUsers(search, "", "", -1, true);
                    }
                    mBuddiesLv.setAdapter(buddyAdapter);
                } else if (publishType.equalsIgnoreCase("historysocialfinal")) {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, true, false, "historysocialfinal");
                    getParticipatedUsersForHistoryAlarmInFina(search, "", "", -1, true);
                    mBuddiesLv.setAdapter(buddyAdapter);
                } else {
                    getBuddies(search, "", "", type, -1, true);
                }
            }
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back icon notifies the target fragment with code 0 and the current tab.
            if (v.getId() == R.id.backImageLeft) {
                notifyTargetFragment(0, mActivity.getCurrentTab(), null);
            }
        }
    };

    private void openInviteDialog() {
        // Same actions as tapping the invite-more text in onClick.
        shareQuickAction.show();
        mActivity.showActivity("profileInvite");
        mActivity.getAds("profileInvite");
        BKUtilLogger.showErrorLog("bk_test", "Profile Invite");
    }

    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action starts a request. The dispatch matches the
            // debounced handler, and the queued message 1 is then removed so the same query is not
            // sent twice.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (publishType.equalsIgnoreCase("mutual")) {
                    getMutualBuddies("", v.getText().toString(), "", "", -1);
                } else if (publishType.equalsIgnoreCase("socialpeople")) {
                    getSocialUsers(v.getText().toString(), "", "", -1, true);
                } else if (publishType.equalsIgnoreCase("grouppeople")) {
                    getParticipatedUsers(v.getText().toString(), "", "", -1, true);
                } else if (publishType.equalsIgnoreCase("socialfinal")) {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, true, false, "socialfinal");
                    if (fromHistory.equalsIgnoreCase("history")) {
                        getParticipatedUsersForHistoryAlarm(v.getText().toString(), "", "", -1, true);
                    } else {
                        getParticipatedUsers(v.getText().toString(), "", "", -1, true);
                    }
                    mBuddiesLv.setAdapter(buddyAdapter);
                } else if (publishType.equalsIgnoreCase("historysocialfinal")) {
                    buddyAdapter = new ProfileSearchAdapter(mActivity, true, false, "historysocialfinal");
                    getParticipatedUsersForHistoryAlarmInFina(v.getText().toString(), "", "", -1, true);
                    mBuddiesLv.setAdapter(buddyAdapter);
                } else {
                    getBuddies(v.getText().toString(), "", "", type, -1, true);
                }
                handler.removeMessages(1);
            }
            // The keyboard is hidden for any editor action. Returning false lets the default
            // handling run as well.
            hideSoftKeyBoard();
            return false;
        }
    };

    private LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Paging reads the page number and size from the last loaded row, and an empty list
            // starts no request.
            if (buddyList != null && buddyList.size() > 0) {
                RalberexUser lastUser = buddyList.get(buddyList.size() - 1);
                // An empty page number on the last row means there are no more pages, so only the
                // loading footer is ended.
                if (lastUser.getPageNumber().length() > 0) {
                    if (isForFaceBookList) {
                        // Facebook paging passes "" as the ids, while the other modes keep the
                        // current search text so later pages stay within the same query.
                        getFbFriendsList("", lastUser.getPageNumber(), lastUser.getPageSize(), 1);
                    } else if (isAddBuddies) {
                        getPopularBuddies(lastUser.getPageNumber(), lastUser.getPageSize(), lastUser.getIsSocialOver(), 1);
                    } else if (publishType.equalsIgnoreCase("socialpeople")) {
                        getSocialUsers(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1, false);
                    } else if (publishType.equalsIgnoreCase("grouppeople")) {
                        getParticipatedUsers(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1, false);
                    } else if (publishType.equalsIgnoreCase("socialfinal")) {
                        if (fromHistory.equalsIgnoreCase("history")) {
                            getParticipatedUsersForHistoryAlarm(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1, false);
                        } else {
                            getParticipatedUsers(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1, false);
                        }
                    }else if (publishType.equalsIgnoreCase("historysocialfinal")) {
                        getParticipatedUsersForHistoryAlarmInFina(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1, false);
                    } else if (publishType.equalsIgnoreCase("mutual")) {
                        // Mutual paging also sends the last row's id as lastUserId.
                        getMutualBuddies(lastUser.getId(), mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1);
                    } else {
                        getBuddies(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), type, 1, false);
                    }
                } else {
                    mBuddiesLv.onLoadMoreComplete();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The close icon in suggestion mode replaces this screen with PopularCuckuusFragment by
        // popping and then pushing on the current tab. In other modes it restores the tab bar,
        // notifies the target with code 0 and marks the bottom bar as required again.
        switch (v.getId()) {
            case R.id.invitetext:
                mActivity.facebook.applinkCheckforAppInvite(null);
                break;
            case R.id.invite_more_text:
                shareQuickAction.show();
                mActivity.showActivity("profileInvite");
                mActivity.getAds("profileInvite");
                BKUtilLogger.showErrorLog("bk_test", "Profile Invite");
                break;
            case R.id.crossimageLeft:
                if (isAddBuddies) {
                    mActivity.app.setBottomBarNotRequired(true);
                    PopularCuckuusFragment cuckuusFragment = new PopularCuckuusFragment();
                    mActivity.popFragmentFromStack(mActivity.getCurrentTab());
                    mActivity.pushFragments(mActivity.getCurrentTab(), cuckuusFragment, true, true);
                } else {
                    mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
                    notifyTargetFragment(0, mActivity.getCurrentTab(), null);
                    mActivity.app.setBottomBarNotRequired(false);
                }
                break;
            case R.id.select:
                showPopularRalberex();
                break;
            case R.id.bottom_text:
                if (isForFaceBookList) {
                    // The Facebook invite-all runs only when the list has rows; suggestion mode
                    // always sends its invite-all request.
                    if (buddyList.size() > 0) {
                        inviteAllFBUsers();
                    }
                } else if (isAddBuddies) {
                    inviteAllPopular();
                }
                break;
        }
    }

    /**
     * Counts rows whose status is anything other than "no". For example, 5 rows with 2 "sent" and
     * 1 "yes" give 3, which is tracked as Invited_Popular_User_Count. A count of 0 is tracked as a
     * dismissal instead.
     */
    private void showPopularRalberex() {
        int count = 0;
        for (int i = 0; i < buddyList.size(); i++) {
            RalberexUser user = buddyList.get(i);
            if (!user.getIsBuddy().equalsIgnoreCase("no")) {
                count++;
            }
        }
        if (count > 0) {
            HashMap<String, Object> countdata = new HashMap<String, Object>();
            countdata.put("Invited_Count", count);
            Liquid.getInstance().track("Invited_Popular_User_Count", countdata);
        } else {
            Liquid.getInstance().track("Popular_User_Dismiss_Without_Action");
        }

        // create custom event when popular buddies click
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Logs the total number of rows shown, whatever their status, before the screen is
        // replaced.
        data.put("BuddiesCnt", buddyList.size());
        mActivity.createCustomEvents(data, "Popular_Buddies");
        mActivity.app.setBottomBarNotRequired(true);
        PopularCuckuusFragment cuckuusFragment = new PopularCuckuusFragment();
        mActivity.popFragmentFromStack(mActivity.getCurrentTab());
        mActivity.pushFragments(mActivity.getCurrentTab(), cuckuusFragment, true, true);
    }

    //To invite all popular users
    private void inviteAllPopular() {
        showRalberexProgress(rootView);
        // Sends only the logged-in user's id, not the loaded rows. On code 100 the screen is
        // replaced with PopularCuckuusFragment, code 101 shows the returned message, and progress
        // is dismissed in every case.
        mActivity.app.getUserServices().invitePopular(loginUserId, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                if (errorCode == 100) {
                    Liquid.getInstance().track("Invite_All_Popular");
                    mActivity.app.setBottomBarNotRequired(true);
                    PopularCuckuusFragment cuckuusFragment = new PopularCuckuusFragment();
                    mActivity.popFragmentFromStack(mActivity.getCurrentTab());
                    mActivity.pushFragments(mActivity.getCurrentTab(), cuckuusFragment, true, true);
                } else if (errorCode == 101) {
                    String message = (String) object;
                    mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                } else mActivity.showErrorDailog(errorCode, object);
                dismissRalberexProgress(rootView);
            }
        });
    }

    //To invite all facebook friends
    public void inviteAllFBUsers() {
        showRalberexProgress(rootView);
        // Sends every id from fbList. On code 100 it notifies the target with code 113 and shows
        // the tab bar and bottom bar again.
        mActivity.app.getUserServices().inviteFBFriends(loginUserId, getFbIds(), new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                if (errorCode == 100) {
                    notifyTargetFragment(113, mActivity.getCurrentTab(), null);
                    mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
                    mActivity.app.setBottomBarNotRequired(false);
                } else if (errorCode == 101) {
                    String message = (String) object;
                    mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                } else mActivity.showErrorDailog(errorCode, object);
                dismissRalberexProgress(rootView);
            }
        });
    }
}

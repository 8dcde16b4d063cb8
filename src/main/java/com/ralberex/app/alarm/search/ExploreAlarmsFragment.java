/*
 * Runs the explore screen, which has three search modes over one shared search box: alarm
 * categories (selectedOption 4, the default), individual alarms (3) and people (2). The tab
 * listener switches the visible list and starts that mode's search. Typing in the box is debounced
 * through a Handler message and then sent to whichever mode is active, while the search key and
 * search icon cancel the pending message and search at once. Alarm searches build a date and time
 * from the header pickers and turn it into a timestamp and a server time string; results are
 * filtered, sorted and given to the adapter. The views must exist before any listener fires, so
 * onCreateView runs initViews, then initObjects, then initListeners once, and reuses the cached
 * root view after that.
 */
package com.ralberex.app.alarm.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmBaseFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.NextCuckuusFragment;
import com.ralberex.app.profile.ProfileFragment;
import com.ralberex.app.profile.ProfileSettingsFragment;
import com.ralberex.custom.LoadMoreRecyclerView;
import com.ralberex.custom.RecyclerItemDecoration;
import com.ralberex.custom.expandablestickylistview.StickyExpandableListView;
import com.ralberex.custom.expandablestickylistview.WrapperExpandableListAdapter;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.custom.numberpicker.NumberPicker.OnValueChangeListener;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.custom.stickylistview.StickySearchLoadListView;
import com.ralberex.model.pojo.AlarmCategories;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Fragment for handling Feed : Cuckuus/Profile/Categories.
 */
public class ExploreAlarmsFragment extends AlarmBaseFragment implements OnClickListener,
                ExpandableListView.OnGroupClickListener {
    /**
     * Cached across onCreateView calls so that the views, picker values and loaded lists survive
     * when the fragment's view is recreated.
     */
    private RelativeLayout rootView;
    /**
     * Current query used by alarm and category searches; kept in step with the box by the text
     * watcher through setSearchText.
     */
    private String searchText = "";
    /**
     * Last non-blank query that scheduled a search. The watcher compares against it ignoring case,
     * so typing the same text in a different case does not search again.
     */
    private String text = "";
    /**
     * True after a non-blank query scheduled a search, so that clearing the box schedules exactly
     * one more search for the empty query.
     */
    private boolean isSearchTextFilled = false;
    private View mCuckuusView;
    private ImageView mCrossImage;
    private View mProfileView;
    private View mCategoryView;
    private TextView mTextViewCategories;
    private TextView mTextViewProfile;
    private TextView mTextViewCuckuus;
    /**
     * Active mode: 2 people, 3 alarms, 4 categories. The handler, the search key, the search icon,
     * createPageEventsAtHome and resetAllData all switch on these three values.
     */
    private int selectedOption = 4;
    private StickySearchLoadListView mSearchListView = null;
    private ExploreSearchAlarmAdapter mSearchAlarmAdapter;
    /**
     * The four alarm filters start at "any" and are replaced by the values the adapter passes to
     * IAlarmSearchListener; later load-more and debounced searches reuse them.
     */
    private String category = "any";
    private String content = "any";
    private String time = "any";
    private String availability = "any";
    /**
     * Every alarm page received since the last fresh load, unfiltered. The adapter is given a
     * filtered, sorted list built from it by checkAlarms.
     */
    private ArrayList<RalberexAlarm> searchAlarmData = new ArrayList<RalberexAlarm>();
    /**
     * Set inside searchAlarms when a next-page request finds no stored page token, which skips the
     * request; reset at the end of every searchAlarms call.
     */
    private boolean isPageCompleted = false;
    private FrameLayout mDummyLayout;
    private NumberPicker mNumberPickerAM;
    private NumberPicker mNumberPickerMonth;
    private NumberPicker mNumberPickerDate;
    private NumberPicker mNumberPickerHour;
    private NumberPicker mNumberPickerMinute;
    /**
     * The mCalender fields mirror the picker values. mCalenderAm is the AM/PM picker index (0 or
     * 1), and mCalenderHour is in whichever hour format the pickers were last built for.
     */
    private int mCalenderAm;
    private int mCalenderDate;
    private int mCalenderHour;
    private int mCalenderMinute;
    private int mCalenderMonth;
    private ArrayList<RalberexUser> mBuddyList;
    private ExploreSearchPeopleAdapter mExploreSearchPeopleAdapter;
    private RecyclerView mRecyclerViewFindPeople;
    private StickyExpandableListView mStickyExpandableListView;
    public FrameLayout mDummyFrameLayout = null;
    /**
     * Overwritten with RalberexAlarmUtils.getAmPm() at the start of each searchAlarms call and
     * indexed by the AM/PM picker value.
     */
    public String[] ampm = new String[10];
    /**
     * Set by the list's load-more listener and cleared when a request is sent. searchAlarms uses
     * it to choose between the plain timestamp and the next-year adjustment.
     */
    protected boolean isLoadMore = false;
    /**
     * isFrom24 and isFrom12 record which hour format the pickers were last built for, so onResume
     * can convert mCalenderHour if the system 24-hour setting changed in between.
     */
    private boolean isFrom24 = false;
    private boolean isFrom12 = false;
    protected String mEventId = "";
    /**
     * Cleared at the end of the first onResume. It stops that first resume from rebuilding pickers
     * that initObjects has just set, and scrooltotop does nothing while it is set.
     */
    private boolean isFirstTime = true;
    /**
     * Index of the single expanded category group, or -1 when none is open; onGroupClick keeps at
     * most one group open.
     */
    private int previousGroup = -1;
    private ArrayList<AlarmCategories> mArrayListCategories = new ArrayList<AlarmCategories>();
    /**
     * Current user's id from preferences; buddyStatusClickListener ignores taps on the row for
     * this user.
     */
    private String ralberexId = "";
    private CategoriesExpandableAdapter adapter;
    private TextView mEmptyTextview;
    private LinearLayout mLinearFilterLayout;
    private View pickerLayout;
    private EditText mSearchEditText;
    /**
     * Fetches the next page of alarms with the stored filters and query; order 1 makes
     * searchAlarms append rather than replace.
     */
    private LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            isLoadMore = true;
            searchAlarms(category, content, time, searchText, availability, 1, null, 0);
        }
    };
    private View.OnClickListener mTutorialListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.showTutorialDialog("explore");
        }
    };
    /**
     * Tapping the tab that is already active (its indicator view is shown) only scrolls or resets
     * that mode through resetAllData. Tapping another tab highlights its label, swaps which of the
     * three lists is visible and starts that mode's search. Both paths end by restarting the page
     * analytics event.
     */
    private OnClickListener mTabChangeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.categorylayout:
                    if (mCategoryView.isShown()) {
                        resetAllData();
                    } else {
                        selectedOption = 4;
                        setSelectedColor(mTextViewCategories);
                        disableAll();
                        mLinearFilterLayout.setVisibility(View.GONE);
                        mCategoryView.setVisibility(View.VISIBLE);
                        mRecyclerViewFindPeople.setVisibility(View.GONE);
                        mSearchListView.setVisibility(View.GONE);
                        mStickyExpandableListView.setVisibility(View.VISIBLE);
                        // Collapse tracking is reset and the old groups are removed from the
                        // adapter before the fetch, so stale categories are not shown while the
                        // new list loads.
                        previousGroup = -1;
                        mArrayListCategories.clear();
                        adapter.notifyDataSetChanged();
                        getAlarmCategories(searchText, true);
                    }

                    break;
                case R.id.cuckuulayout:
                    if (mCuckuusView.isShown()) {
                        resetAllData();
                    } else {
                        selectedOption = 3;
                        setSelectedColor(mTextViewCuckuus);
                        mLinearFilterLayout.setVisibility(View.GONE);
                        disableAll();

                        mCuckuusView.setVisibility(View.VISIBLE);
                        mRecyclerViewFindPeople.setVisibility(View.GONE);
                        mStickyExpandableListView.setVisibility(View.GONE);
                        mSearchListView.setVisibility(View.VISIBLE);
                        mActivity.showActivity("findcuckuu");
                        mSearchAlarmAdapter.notifyDataSetChanged();
                        // Entering alarm mode resets the pickers to the current time and runs a
                        // fresh load with literal "any" filters. The stored filter fields are left
                        // unchanged.
                        initPickersForAlarmCreate(new Date(System.currentTimeMillis()));
                        searchAlarms("any", "any", "any", searchText, "any", -1, null, 0);
                        mSearchListView.smoothScrollToPosition(0);
                    }

                    break;
                case R.id.profile_layout:
                    if (mProfileView.isShown()) {
                        resetAllData();
                    } else {
                        selectedOption = 2;
                        setSelectedColor(mTextViewProfile);
                        disableAll();
                        mLinearFilterLayout.setVisibility(View.GONE);
                        mProfileView.setVisibility(View.VISIBLE);
                        mActivity.showActivity("findPeople");
                        // Marks people paging as complete before searchPeople, which clears the
                        // list and starts a fresh fetch of page one.
                        mExploreSearchPeopleAdapter.onLoadMoreCompleted(true);
                        searchPeople(mSearchEditText.getText().toString());
                        mSearchListView.setVisibility(View.GONE);
                        mStickyExpandableListView.setVisibility(View.GONE);
                        mRecyclerViewFindPeople.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            createPageEventsAtHome();
        }

    };
    /**
     * Row tap handler for the people list; the row's tag carries the RalberexUser. The user's
     * getIsBuddy value decides the action: "yes" offers removal, "no" sends an invite, "received"
     * offers accept or reject, and "sent" asks whether to cancel. Each successful action updates
     * the user's status locally and refreshes the adapter instead of fetching the list again.
     */
    protected View.OnClickListener buddyStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RalberexUser user = (RalberexUser) v.getTag();
            if (user != null && (!user.getId().equals(ralberexId))) {
                switch (user.getIsBuddy()) {
                    case "yes":
                        addQuickActionToRemove(user, new IAlertCallBack() {
                            @Override
                            public void callback(boolean condition) {
                                // The removal callback sets the status to "no" whatever its
                                // condition argument is.
                                user.setIsBuddy("no");
                                mExploreSearchPeopleAdapter.notifyDataSetChanged();
                                Liquid.getInstance().track("Removed_In_Find_People");
                            }
                        });
                        quickActionRegister.show();
                        break;
                    case "no":
                        mActivity.showActivity("add");
                        inviteBuddy(user);
                        break;
                    case "received":
                        addQuickActionToAccept(user, new IAlertCallBack() {
                            @Override
                            public void callback(boolean condition) {
                                // The accept dialog is dismissed first. condition true sends
                                // "approve" and false sends "reject", and each server callback
                                // then sets the local status to "yes" or "no".
                                quickActionAccept.cancel();
                                if (condition) {
                                    mActivity.handleBuddyRequest(user.getId(), "approve", new IAlertCallBack() {
                                        @Override
                                        public void callback(boolean condition) {
                                            user.setIsBuddy("yes");
                                            mExploreSearchPeopleAdapter.notifyDataSetChanged();
                                            Liquid.getInstance().track("Accepted_In_Find_People");
                                        }
                                    });
                                } else {
                                    mActivity.handleBuddyRequest(user.getId(), "reject", new IAlertCallBack() {
                                        @Override
                                        public void callback(boolean condition) {
                                            user.setIsBuddy("no");
                                            mExploreSearchPeopleAdapter.notifyDataSetChanged();
                                            Liquid.getInstance().track("Rejected_In_Find_People");
                                        }
                                    });
                                }
                            }
                        });
                        quickActionAccept.show();
                        break;
                    case "sent":
                        mActivity.showActivity("invite");
                        // Cancel confirmation: the request is cancelled only when the alert
                        // reports condition true; otherwise the status stays "sent".
                        mActivity.showInfoAlert(mActivity.getString(R.string.cancel_request), 1, RalberexConstants.OK, new IAlertCallBack() {
                            @Override
                            public void callback(boolean condition) {
                                if (condition) {
                                    mActivity.handleBuddyRequest(user.getId(), "cancel", new IAlertCallBack() {
                                        @Override
                                        public void callback(boolean condition) {
                                            user.setIsBuddy("no");
                                            mExploreSearchPeopleAdapter.notifyDataSetChanged();
                                            Liquid.getInstance().track("Invite_Canceled_In_Find_People");
                                        }
                                    });
                                }
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Crossbutton click listener
     */
    private OnClickListener crossClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the box fires the text watcher, which schedules one search for the empty
            // query if a non-blank query had been searched before.
            mSearchEditText.setText("");
        }
    };
    /**
     * Message 1 is the debounced search posted by startHandler. It runs the active mode's search:
     * people and categories read the box directly, and alarms use the searchText field with the
     * stored filters as a fresh load.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (selectedOption == 2) {
                        searchPeople(mSearchEditText.getText().toString());

                    } else if (selectedOption == 3) {
                        searchAlarms(category, content, time, searchText, availability, -1, null, 0);
                    } else if (selectedOption == 4) {
                        getAlarmCategories(mSearchEditText.getText().toString(), true);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * afterTextChanged always stores the text. It schedules a search when the trimmed text is
     * non-empty and differs from the last trigger ignoring case, or when the box becomes blank
     * after a non-blank search. For example, typing "ab" schedules a search, changing it to "AB"
     * does not, and clearing it schedules one.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            setSearchText(s.toString());
            if (s.toString().trim().length() > 0 && !s.toString().equalsIgnoreCase(text)) {
                isSearchTextFilled = true;
                text = s.toString();
                startHandler();
            } else if (s.toString().trim().length() == 0 && isSearchTextFilled) {
                isSearchTextFilled = false;
                startHandler();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown only while the trimmed text is non-empty.
            if (s.toString().trim().length() == 0) {
                mCrossImage.setVisibility(View.GONE);
            } else {
                mCrossImage.setVisibility(View.VISIBLE);
            }
        }
    };
    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME search action cancels any pending debounced message and searches the active
            // mode at once. The keyboard is hidden for any editor action, and returning false
            // leaves the default action handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (selectedOption == 2) {
                    handler.removeMessages(1);
                    searchPeople(mSearchEditText.getText().toString());

                } else if (selectedOption == 3) {
                    handler.removeMessages(1);
                    searchAlarms(category, content, time, searchText, availability, -1, null, 0);
                } else if (selectedOption == 4) {
                    handler.removeMessages(1);
                    getAlarmCategories(mSearchEditText.getText().toString(), true);
                }
            }
            hideSoftKeyBoard();
            return false;
        }
    };
    /**
     * The search icon behaves like the IME search action, cancelling the debounced message and
     * searching now; in people mode it also reports the "findPeople" activity.
     */
    private OnClickListener mOnClickListner = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (selectedOption == 2) {
                handler.removeMessages(1);
                mActivity.showActivity("findPeople");
                searchPeople(mSearchEditText.getText().toString());

            } else if (selectedOption == 3) {
                handler.removeMessages(1);
                searchAlarms(category, content, time, searchText, availability, -1, null, 0);
            } else if (selectedOption == 4) {
                handler.removeMessages(1);
                getAlarmCategories(mSearchEditText.getText().toString(), true);
            }
        }

    };
    /**
     * Listener for AM/PM picker
     */
    private OnValueChangeListener onValueChangedListenerAm = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderAm = newVal;
            mSearchAlarmAdapter.startHandler();
        }
    };
    private OnValueChangeListener onValueChangedListenerDate = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderDate = newVal;
            mSearchAlarmAdapter.startHandler();
        }
    };
    private OnValueChangeListener onValueChangedListenerMonth = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderMonth = newVal;
            // The date picker is rebuilt for the new month because the number of valid days
            // depends on the month.
            initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
            mSearchAlarmAdapter.startHandler();
        }
    };
    private OnValueChangeListener onValueChangedListenerMinute = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Builds a readable date only for the log line; it is not used in the search.
            String selectedDate = RalberexAlarmUtils.getMonths()[mNumberPickerMonth.getValue()] + " " + mNumberPickerDate.getValue() + " " + mNumberPickerHour.getValue() + " "
                            + mNumberPickerMinute.getValue() + " " + MERIDIANS[mNumberPickerAM.getValue()];
            LogUtils.infoMsg("Selected Date " + selectedDate);
            mCalenderMinute = newVal;
            mSearchAlarmAdapter.startHandler();
        }

    };
    private OnValueChangeListener onValueChangedListenerHour = new OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCalenderHour = newVal;
            // In 24-hour mode the AM/PM picker is hidden, so its index is derived from the hour:
            // below 12 gives 0, and 12 or above gives 1. For example, hour 15 gives 1. The hidden
            // picker is still set so that it stays consistent with the hour.
            if (!mNumberPickerAM.isShown()) {
                if (mCalenderHour < 12) {
                    mCalenderAm = 0;
                } else {
                    mCalenderAm = 1;
                }
            }
            mNumberPickerAM.setValue(mCalenderAm);
            mSearchAlarmAdapter.startHandler();

        }
    };
    /**
     * Paging for the people list. While a fetch is running the scroll only calls setLoading(true).
     * Otherwise the last user's page number drives the next request: for example, "3" fetches page
     * "3" with that user's page size and appends, and an empty page number means there are no more
     * pages. An empty list triggers a fresh, unfiltered fetch.
     */
    private LoadMoreRecyclerView mLoadMoreRecyclerView = new LoadMoreRecyclerView() {
        @Override
        public void onLoadMore() {

            if (!isGettingBuddies) {
                if (mBuddyList != null && mBuddyList.size() > 0) {
                    LogUtils.infoMsg("search text : " + mBuddyList.size());
                    RalberexUser lastUser = mBuddyList.get(mBuddyList.size() - 1);
                    if (lastUser.getPageNumber().length() > 0) {
                        // Marks paging as in progress and refreshes the row just after the last
                        // user before requesting the next page.
                        mExploreSearchPeopleAdapter.onLoadMoreCompleted(false);
                        mExploreSearchPeopleAdapter.notifyItemChanged(mBuddyList.size());
                        getBuddies(searchText, lastUser.getPageNumber(), lastUser.getPageSize(), 1);
                    } else {
                        mLoadMoreRecyclerView.setLoading(true);
                    }
                } else {
                    getBuddies("", "", "", -1);
                }
            } else {
                mLoadMoreRecyclerView.setLoading(true);
            }
        }
    };
    protected ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // The child at index equal to the group's alarm count is the row after the last alarm.
            // Tapping it opens NextCuckuusFragment for that category, passing the title, user,
            // category id, special flag and hash tag; other child taps are left to the list.
            if (mArrayListCategories.get(groupPosition).getAlarms() != null && mArrayListCategories.get(groupPosition).getAlarms().size() >= 0 && childPosition == mArrayListCategories.get(groupPosition).getAlarms().size()) {
                NextCuckuusFragment nextCuckuusFragment = new NextCuckuusFragment();

                Bundle bundle = new Bundle();
                AlarmCategories categories = mArrayListCategories.get(groupPosition);
                bundle.putString("sp_title", categories.getTitle());
                bundle.putString("sp_user_id", categories.getUserId());
                bundle.putString("sp_category_id", categories.getCategoryID());
                bundle.putString("is_special", categories.getIsSpecial());
                bundle.putString("sp_category", "yes");
                bundle.putString("hash_tag", categories.getHashTag());
                nextCuckuusFragment.setArguments(bundle);
                ((BaseFragmentActivity) getActivity()).pushFragments(mActivity.getCurrentTab(), nextCuckuusFragment, true, true);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call: inflates the layout, starts with the keyboard hidden and builds views,
        // adapters and listeners in that order. Later calls reuse the cached root, which has to be
        // removed from its old parent first because a view can have only one parent. They then
        // swap in the alarm held by the app through updateSearchView.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.explore_fragment, container, false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // initViews must run first because initObjects sets the pickers and the search list
            // adapter, and initListeners wires those same views and starts the first category
            // load.
            initViews(rootView);
            initObjects();
            initListeners();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            updateSearchView(mActivity.app.getSearchRalberex());
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.showActivity("findcuckuu");
    }

    @Override
    public void onResume() {
        super.onResume();
        // In alarm mode every resume reloads alarms with "any" filters. The pickers are reset to
        // now only after the first resume, because initObjects has just set them before that.
        if (selectedOption == 3) {
            if (mSearchAlarmAdapter != null) {
                if (!isFirstTime) {
                    initPickersForAlarmCreate(new Date(System.currentTimeMillis()));
                }
                searchAlarms("any", "any", "any", searchText, "any", -1, null, 0);
            }
        }

        // Converts the stored hour if the system clock format changed while away. For example, 3
        // PM kept as hour 3 with index 1 becomes 15 in 24-hour mode, and 15 with index 1 goes back
        // to 3. Hour 12 fails the "> 12" test and stays 12.
        if (!isFirstTime) {
            if (DateFormat.is24HourFormat(mActivity)) {
                mNumberPickerAM.setVisibility(View.GONE);
                if (isFrom12 && (mCalenderAm % 2) == 1) {
                    mCalenderHour += 12;
                }
                initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
                isFrom24 = true;
                isFrom12 = false;
            } else {
                if (isFrom24 && (mCalenderAm % 2) == 1 && mCalenderHour > 12) {
                    mCalenderHour -= 12;
                }
                mNumberPickerAM.setVisibility(View.VISIBLE);
                initializeHourPicker(mNumberPickerHour, mCalenderHour);
                initializeAmPicker(mNumberPickerAM, mCalenderAm);
                isFrom24 = false;
                isFrom12 = true;
            }
        }
        isFirstTime = false;
        mActivity.showActivity("findcuckuu");
        mActivity.getAds("findcuckuu");
        // Closes the page event stored by the last tab change and then logs the alarm search page
        // event.
        mActivity.closeEvent(mEventId);
        mActivity.createPageEvent("Search_Cuckuus");
    }

    /**
     * Switches to category mode like the category tab does, but keeps the loaded groups and
     * previousGroup, then refetches categories for the current query.
     */
    private void resetCategories() {
        selectedOption = 4;
        setSelectedColor(mTextViewCategories);
        disableAll();
        mLinearFilterLayout.setVisibility(View.GONE);
        mCategoryView.setVisibility(View.VISIBLE);
        mRecyclerViewFindPeople.setVisibility(View.GONE);
        mSearchListView.setVisibility(View.GONE);
        mStickyExpandableListView.setVisibility(View.VISIBLE);
        getAlarmCategories(searchText, true);
    }

    /**
     * Replaces the alarm whose id matches ignoring case with the given one, at the same position
     * in searchAlarmData, and redraws the visible rows. A null argument leaves everything
     * unchanged.
     */
    public void updateSearchView(RalberexAlarm searchRalberex) {
        if (searchRalberex != null) {
            for (int i = 0; i < searchAlarmData.size(); i++) {
                if (searchRalberex.getAlarmId().equalsIgnoreCase(searchAlarmData.get(i).getAlarmId())) {
                    searchAlarmData.remove(i);
                    searchAlarmData.add(i, searchRalberex);
                    mSearchListView.invalidateViews();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the current page event so that it does not stay open while the fragment is not in
        // the foreground.
        mActivity.closeEvent(mEventId);

    }

    @Override
    public void onDestroyView() {
        // Empties the search results cached in the alarm service when the app object exists. The
        // fragment's own lists and cached root stay for the next onCreateView.
        if (mActivity.app != null) {
            mActivity.app.getAlarmServices().getSearchAlarmData().clear();
        }
        super.onDestroyView();
    }

    /**
     * Maps the mode to an event name: people "Search_Users", alarms "Search_Cuckuus", and
     * categories an empty name. It ends the previous Flurry timed event of that name and starts a
     * new timed one, then closes the previous page event and stores the id of the new one.
     */
    private void createPageEventsAtHome() {
        String eventType = "";
        switch (selectedOption) {
            case 2:
                eventType = "Search_Users";
                break;
            case 3:
                eventType = "Search_Cuckuus";
                break;

            default:
                break;
        }
        mActivity.closeEvent(mEventId);
        FlurryAgent.endTimedEvent(eventType);
        FlurryAgent.logEvent(eventType, true);
        mEventId = mActivity.createPageEvent(eventType);

    }

    private void initObjects() {
        ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId", "");
        // SearchHeaderOptions holds the header filter state that the adapter reads and sets. The
        // listener stores the chosen filters in the fragment fields, reads the query from the box
        // (not from searchTxt) and runs a fresh alarm load.
        SearchHeaderOptions headerOptions = new SearchHeaderOptions();
        mSearchAlarmAdapter = new ExploreSearchAlarmAdapter(mActivity, headerOptions, this, new IAlarmSearchListener() {

            @Override
            public void searchAlarm(String categoryText, String contentText, String timeText, String searchTxt, String availabilityText) {
                category = categoryText;
                content = contentText;
                time = timeText;
                availability = availabilityText;
                searchText = mSearchEditText.getText().toString();
                searchAlarms(category, content, time, searchText, availability, -1, null, 0);
            }
        });
        mSearchAlarmAdapter.setRootView(rootView);
        // The pickers are set to now before the adapter is attached, so the first alarm search
        // reads a valid date.
        initPickersForAlarmCreate(new Date(System.currentTimeMillis()));
        mSearchListView.setAdapter(mSearchAlarmAdapter);

    }

    private void initListeners() {
        // The three tabs share one listener that switches on the view id.
        rootView.findViewById(R.id.profile_layout).setOnClickListener(mTabChangeListener);
        rootView.findViewById(R.id.categorylayout).setOnClickListener(mTabChangeListener);
        rootView.findViewById(R.id.cuckuulayout).setOnClickListener(mTabChangeListener);
        mExploreSearchPeopleAdapter = new ExploreSearchPeopleAdapter(getActivity(), this);
        mExploreSearchPeopleAdapter.onLoadMoreCompleted(true);
        mRecyclerViewFindPeople.setHasFixedSize(false);
        mRecyclerViewFindPeople.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewFindPeople.setNestedScrollingEnabled(false);
        // add divider to buddy list.
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.listDivider, typedValue, true);
        int listDivider = typedValue.resourceId;
        int dividerHeight = (int) mActivity.getResources().getDimension(R.dimen.one_dp);
        mRecyclerViewFindPeople.addItemDecoration(new RecyclerItemDecoration(ContextCompat.getDrawable(getActivity(), listDivider), false, false, 1, dividerHeight));
        mRecyclerViewFindPeople.setAdapter(mExploreSearchPeopleAdapter);
        mRecyclerViewFindPeople.addOnScrollListener(mLoadMoreRecyclerView);
        mNumberPickerAM.setOnValueChangedListener(onValueChangedListenerAm);
        mNumberPickerMonth.setOnValueChangedListener(onValueChangedListenerMonth);
        mNumberPickerMinute.setOnValueChangedListener(onValueChangedListenerMinute);
        mNumberPickerHour.setOnValueChangedListener(onValueChangedListenerHour);
        mNumberPickerDate.setOnValueChangedListener(onValueChangedListenerDate);
        // Both dummy layouts route clicks to this fragment's onClick, which acts only on the
        // filter layout id, so taps on them are consumed without an action.
        mDummyLayout.setOnClickListener(this);
        mDummyFrameLayout.setOnClickListener(this);
        // The category adapter is built over mArrayListCategories. The fragment changes that list
        // and then calls notifyDataSetChanged, and the wrapper adapter is what the sticky list
        // displays.
        adapter = new CategoriesExpandableAdapter(this, mActivity, callback, rankBuddyClickListener, mArrayListCategories);
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        mStickyExpandableListView.setAdapter(wrapperAdapter);
        // Category mode is the default, so categories for an empty query are loaded as soon as the
        // listeners are in place.
        getAlarmCategories("", true);
    }

    /**
     * Searches alarms with the given filters and the date selected in the pickers.
     *
     * @param order -1 for a fresh load, 1 to load the next page, 2 for a category group
     */
    public void searchAlarms(String category, String content, String time, String searchText, String availability, int order, AlarmCategories alarm_category, int groupPosition) {
        String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        String selectedValues = null;
        String serverTime = null;
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        ampm = RalberexAlarmUtils.getAmPm();

        String[] months = RalberexAlarmUtils.getMonths();
        // Month picker values start at 0, so one is added and the result is padded to two digits:
        // picker 2 gives "03", picker 11 gives "12".
        int monthValue = mNumberPickerMonth.getValue() + 1;
        String monthValues = "0";
        if (monthValue < 10) {
            monthValues = monthValues + monthValue;
        } else {
            monthValues = "" + monthValue;
        }

        if (DateFormat.is24HourFormat(mActivity)) {
            selectedValues = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()]
                            + " " + mNumberPickerHour.getValue() + ":"
                            + SPL_MINUTES[mNumberPickerMinute.getValue()];

            serverTime = year + "-" + monthValues + "-" + mNumberPickerDate.getValue() + " "
                            + mNumberPickerHour.getValue() + ":" + SPL_MINUTES[mNumberPickerMinute.getValue()]
                            + ":00";

        } else {
            selectedValues = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()]
                            + " " + mNumberPickerHour.getValue() + ":"
                            + SPL_MINUTES[mNumberPickerMinute.getValue()] + " " + ampm[mNumberPickerAM.getValue()];

            // Converts the 12-hour picker to a 24-hour server hour. An even AM/PM index uses hour
            // % 12, so 12 AM becomes 0; an odd index uses hour % 12 + 12, so 3 PM becomes 15 and
            // 12 PM stays 12.
            if (mNumberPickerAM.getValue() % 2 == 0) {
                serverTime = year + "-" + monthValues + "-" + mNumberPickerDate.getValue() + " "
                                + (mNumberPickerHour.getValue() % 12) + ":"
                                + SPL_MINUTES[mNumberPickerMinute.getValue()] + ":00";
            } else {

                serverTime = year + "-" + monthValues + "-" + mNumberPickerDate.getValue() + " "
                                + (mNumberPickerHour.getValue() % 12 + 12) + ":"
                                + SPL_MINUTES[mNumberPickerMinute.getValue()] + ":00";
            }
        }
        String timeStamp = null;

        // When loading more, or when a time filter is chosen, the timestamp comes straight from
        // the pickers. A fresh load with time "any" also rebuilds the string with the next year if
        // checkValidAlarm rejects the first timestamp, and then recomputes serverTime and the
        // timestamp from it.
        if (!(!isLoadMore && time.equalsIgnoreCase("any"))) {
            if (DateFormat.is24HourFormat(mActivity)) {
                timeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp24(selectedValues);
            } else {
                timeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp(selectedValues);
            }
        } else {
            if (DateFormat.is24HourFormat(mActivity)) {
                timeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp24(selectedValues);
            } else {
                timeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp(selectedValues);
            }

            // a date already passed this year is moved to next year
            if (DateFormat.is24HourFormat(mActivity)) {

                if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(timeStamp))) {

                    selectedValues = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()]
                                    + " " + mNumberPickerHour.getValue() + ":"
                                    + SPL_MINUTES[mNumberPickerMinute.getValue()];
                } else {
                    selectedValues = year + 1 + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()]
                                    + " " + mNumberPickerHour.getValue() + ":"
                                    + SPL_MINUTES[mNumberPickerMinute.getValue()];
                }
            } else {
                if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(timeStamp))) {
                    selectedValues = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()]
                                    + " " + mNumberPickerHour.getValue() + ":"
                                    + SPL_MINUTES[mNumberPickerMinute.getValue()] + " " + ampm[mNumberPickerAM.getValue()];
                } else {
                    selectedValues = year + 1 + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()]
                                    + " " + mNumberPickerHour.getValue() + ":" + SPL_MINUTES[mNumberPickerMinute.getValue()]
                                    + " " + ampm[mNumberPickerAM.getValue()];
                }

            }

            // The pattern follows the order that selectedValues is built in (year, day, month
            // name, hour, minute and, in 12-hour mode, meridian), so the parse can rebuild
            // serverTime with a zero-padded month and day. If parsing fails, serverTime keeps the
            // value built before the year check.
            String dateFormatString = null;
            if (!DateFormat.is24HourFormat(mActivity)) {
                dateFormatString = "yyyy-dd-MMM hh:mm a";
            } else {
                dateFormatString = "yyyy-dd-MMM HH:mm";
            }

            SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
            try {
                java.util.Date date = format.parse(selectedValues);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                serverTime = dateFormat.format(date) + ":00";
                // Logging only; neither value is sent.
                LogUtils.infoMsg("long time info actual date : " + (date.getTime() + (date.getTimezoneOffset() * 1000)));
                LogUtils.infoMsg("long time info unix date : " + timeStamp + "000");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Recomputed from selectedValues, which may now hold the next year, so that the
            // timestamp agrees with serverTime.
            if (DateFormat.is24HourFormat(mActivity)) {
                timeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp24(selectedValues);
            } else {
                timeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp(selectedValues);
            }
        }

        String page = "";
        String size = "";
        // Only next-page loads send paging values: the page token comes from shared preferences
        // and the size from the last loaded alarm. An empty token marks paging as finished and
        // skips the request. If the list is empty, page and size stay empty and the request still
        // goes out.
        if (order == 1) {
            if (searchAlarmData.size() > 0) {
                RalberexAlarm alarm = searchAlarmData.get(searchAlarmData.size() - 1);
                page = SharedPreferencesUtils.readString(mActivity, "page", "");
                if (page.length() <= 0) {
                    isPageCompleted = true;
                }
                size = alarm.getSize();

            }
        }
        if (!isPageCompleted) {
            if (order == -1) {
                // Only a fresh load shows the progress overlay; next-page and category loads rely
                // on their own indicators.
                showRalberexProgress(rootView);
            }
            isLoadMore = false;

            LogUtils.infoMsg("serach Keys - categoty : " + category + " - content : " + content + " - time : " + time + " - searchText : " + searchText + " - availability : " + availability
                            + " - date : " + serverTime);

            // The callback compares results against the timestamp used for this request, so it
            // gets its own final copy.
            final String finalTimeStamp = timeStamp;
            mActivity.app.getAlarmServices().searchAlarm(userId, String.valueOf(timeStamp), category, content, time, searchText, availability, page, size, serverTime,
                            new IServiceCallBack() {

                                @Override
                                public void jobDone(byte errorCode, Object object) {
                                    if (mSearchAlarmAdapter.mSearchIcon != null) {
                                        mSearchAlarmAdapter.mSearchIcon.setEnabled(true);
                                    }

                                    dismissRalberexProgress(rootView);
                                    if (errorCode == 100) {
                                        ArrayList<RalberexAlarm> alarmData = (ArrayList<RalberexAlarm>) object;
                                        switch (order) {
                                            case -1:
                                                searchAlarmData.clear();
                                                searchAlarmData.addAll(0, alarmData);
                                                mSearchListView.onLoadMoreComplete();
                                                ArrayList<RalberexAlarm> alarms = checkAlarms(finalTimeStamp, searchAlarmData, time);
                                                Collections.sort(alarms, new SortSearchAlarmComparator());
                                                mSearchAlarmAdapter.setAlarmData(alarms);
                                                mSearchAlarmAdapter.notifyDataSetChanged();
                                                break;
                                            case 1:
                                                mSearchListView.onLoadMoreComplete();
                                                searchAlarmData.addAll(searchAlarmData.size(), alarmData);
                                                ArrayList<RalberexAlarm> newalarms = checkAlarms(finalTimeStamp, searchAlarmData, time);
                                                Collections.sort(newalarms, new SortSearchAlarmComparator());
                                                mSearchAlarmAdapter.setAlarmData(newalarms);
                                                mSearchAlarmAdapter.notifyDataSetChanged();
                                                break;
                                            case 2:
                                                mArrayListCategories.get(groupPosition).setProgressRequired(false);
                                                mArrayListCategories.get(groupPosition).getAlarms().clear();
                                                mArrayListCategories.get(groupPosition).setAlarms(alarmData);
                                                mStickyExpandableListView.setSelectedGroup(groupPosition);
                                                adapter.notifyDataSetChanged();
                                                break;
                                        }
                                    } else if (errorCode == 101) {
                                        if (order == -1) {
                                            searchAlarmData.clear();
                                            mSearchAlarmAdapter.setAlarmData(searchAlarmData);
                                            mSearchAlarmAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        mActivity.showErrorDailog(errorCode, object);
                                    }
                                }

                            }, alarm_category);

        } else {
            // The request was skipped because there are no more pages, so the load-more footer is
            // closed here instead.
            mSearchListView.onLoadMoreComplete();
        }
        // Reset so that each call decides on paging afresh from the stored page token.
        isPageCompleted = false;
    }

    /**
     * Keeps the alarms whose next alarm time in seconds is at or after a threshold: the picker
     * timestamp when time is "any", otherwise the current time in seconds. For example, with
     * threshold 1000, alarms at 999 and 1000 give just the one at 1000. Non-numeric values make
     * Long.parseLong throw NumberFormatException. The input list is not changed.
     */
    public ArrayList<RalberexAlarm> checkAlarms(String finalTimeStamp, ArrayList<RalberexAlarm> searchAlarmData, String time) {
        ArrayList<RalberexAlarm> searchalarms = new ArrayList<RalberexAlarm>();
        long timeStampt = 0;
        if (time.equalsIgnoreCase("any")) {
            timeStampt = Long.parseLong(finalTimeStamp);
        } else {
            timeStampt = System.currentTimeMillis() / 1000;
        }
        for (int i = 0; i < searchAlarmData.size(); i++) {
            RalberexAlarm alarm = searchAlarmData.get(i);
            if (Long.parseLong(alarm.getNextAlarmDate()) >= timeStampt) {
                searchalarms.add(alarm);
            }
        }

        return searchalarms;
    }

    private void initPickersForAlarmCreate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        initPickers(calendar);
    }

    /**
     * Sets every picker from a time one minute after the given one. When that minute is above 55
     * (the source minute is 55 or later), the hour is moved on by one: 10:57 shows 11 and 58. In
     * 12-hour mode, an hour that reaches 12 this way flips the AM/PM picker: 11:56 AM is shown as
     * 12 PM and 11:56 PM as 12 AM.
     */
    private void initPickers(Calendar dateTime) {
        if (dateTime.get(Calendar.HOUR_OF_DAY) == 23 && dateTime.get(Calendar.MINUTE) >= 55) {
            dateTime.add(Calendar.DATE, 1); // the hour rolls over to midnight below: that is the next day
        }
        mCalenderMonth = dateTime.get(Calendar.MONTH);
        mCalenderMinute = dateTime.get(Calendar.MINUTE) + 1;
        mCalenderAm = dateTime.get(Calendar.AM_PM);
        mCalenderDate = dateTime.get(Calendar.DATE);
        // init hour picker depending on is24 or is12
        initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
        initializeMonthPicker(mNumberPickerMonth, mCalenderMonth, mNumberPickerDate);
        if (DateFormat.is24HourFormat(mActivity)) {
            mNumberPickerAM.setVisibility(View.GONE);
            mCalenderHour = dateTime.get(Calendar.HOUR_OF_DAY);
            if (mCalenderMinute > 55) {
                mCalenderHour = mCalenderHour + 1;
            }
            initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
            isFrom24 = true;
            isFrom12 = false;
        } else {
            isFrom24 = false;
            isFrom12 = true;
            // Calendar.HOUR runs 0 to 11, so noon and midnight start at 0 here before any add.
            mCalenderHour = dateTime.get(Calendar.HOUR);
            if (mCalenderMinute > 55) {
                mCalenderHour = mCalenderHour + 1;
            }
            initializeHourPicker(mNumberPickerHour, mCalenderHour);
        }
        // hour picker initialization is complete
        // init min picker
        initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
        // init am pm picker
        if (mCalenderHour == 12) {
            if (mCalenderAm == 1 && mCalenderMinute > 55) {
                initializeAmPicker(mNumberPickerAM, 0);
            } else if (mCalenderAm == 0 && mCalenderMinute > 55) {
                initializeAmPicker(mNumberPickerAM, 1);
            } else {
                initializeAmPicker(mNumberPickerAM, mCalenderAm);
            }
        } else {
            initializeAmPicker(mNumberPickerAM, mCalenderAm);
        }
    }

    private void initViews(RelativeLayout rootView) {
        mBuddyList = new ArrayList<RalberexUser>();
        // The sticky expandable list shows categories. This fragment handles group clicks for
        // one-at-a-time expansion, and the child click listener handles the row after the alarms.
        mStickyExpandableListView = (StickyExpandableListView) rootView.findViewById(R.id.profile_explist);
        mStickyExpandableListView.setGroupIndicator(null);
        mStickyExpandableListView.setOnGroupClickListener(this);
        mStickyExpandableListView.setHeaderDividersEnabled(false);
        mStickyExpandableListView.setOnGroupExpandListener(onGroupExpandListener);
        mStickyExpandableListView.setOnChildClickListener(onChildClickListener);

        mEmptyTextview = (TextView) rootView.findViewById(R.id.textview_no_cuckuus);

        mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);
        ImageView imageViewTutorial = (ImageView) rootView.findViewById(R.id.imageview_tutorial);
        imageViewTutorial.setVisibility(View.VISIBLE);
        imageViewTutorial.setOnClickListener(mTutorialListener);

        mRecyclerViewFindPeople = (RecyclerView) rootView.findViewById(R.id.recyclerview_search_people);

        TextView textView = (TextView) rootView.findViewById(R.id.screen_title);
        textView.setText(getResources().getString(R.string.tab_explore));

        mCategoryView = (View) rootView.findViewById(R.id.categoryView);
        mProfileView = (View) rootView.findViewById(R.id.profileView);
        mCuckuusView = (View) rootView.findViewById(R.id.ralberexView);
        mTextViewCategories = (TextView) rootView.findViewById(R.id.textview_category);
        mTextViewProfile = (TextView) rootView.findViewById(R.id.textview_profile);
        mTextViewCuckuus = (TextView) rootView.findViewById(R.id.textview_cuckuus);
        mLinearFilterLayout = (LinearLayout) rootView.findViewById(R.id.filterlayout);
        mLinearFilterLayout.setVisibility(View.GONE);
        mLinearFilterLayout.setOnClickListener(this);
        mSearchEditText = (EditText) rootView.findViewById(R.id.search_edittext);
        mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
        mCrossImage.setOnClickListener(crossClickListener);
        // The saved query is put back before the text watcher is attached, so restoring it does
        // not schedule a search.
        mSearchEditText.setText(searchText);
        editTextRequstFocus(mSearchEditText);
        rootView.findViewById(R.id.search_icon).setOnClickListener(mOnClickListner);
        if (searchText.length() > 0) {
            mCrossImage.setVisibility(View.VISIBLE);
        } else {
            mCrossImage.setVisibility(View.GONE);
        }
        mSearchEditText.addTextChangedListener(filterTextWatcher);
        mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);

        // The picker row height is a margin plus a pager height, which is taller when the activity
        // reports immersive mode. The same height is applied to every picker and to the dummy
        // layout.
        int pickerLayoutHeight = (int) mActivity.getResources().getDimension(R.dimen.margin_7);
        if (mActivity.hasImmersive(mActivity)) {
            pickerLayoutHeight += (int) mActivity.getResources().getDimension(R.dimen.view_height_pager_software_new);
        } else {
            pickerLayoutHeight += (int) mActivity.getResources().getDimension(R.dimen.view_height_pager_new);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pickerLayoutHeight);
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pickerLayoutHeight);

        pickerLayout = getActivity().getLayoutInflater().inflate(R.layout.include_view_date_picker, null);
        mDummyLayout = (FrameLayout) pickerLayout.findViewById(R.id.dummylayout);
        mNumberPickerDate = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Date);
        mNumberPickerMonth = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Month);
        mNumberPickerHour = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Hour);
        mNumberPickerMinute = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Min);
        mNumberPickerAM = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Am);
        mNumberPickerAM.setLayoutParams(params);
        mNumberPickerDate.setLayoutParams(params);
        mNumberPickerMonth.setLayoutParams(params);
        mNumberPickerHour.setLayoutParams(params);
        mNumberPickerMinute.setLayoutParams(params);
        mDummyLayout.setLayoutParams(relparams);

        mSearchListView = (StickySearchLoadListView) rootView.findViewById(R.id.search_list_view);
        // The picker layout is added as the alarm list's header, so the pickers scroll with the
        // results.
        mSearchListView.addHeaderView(pickerLayout);
        mSearchListView.setDrawingListUnderStickyHeader(true);
        mSearchListView.setAreHeadersSticky(true);
        mSearchListView.setOnLoadMoreListener(onLoadMoreListener);
        mSearchListView.onLoadMoreComplete();

        // Only the category list is visible at start, matching the default mode.
        if (selectedOption == 4) {
            mSearchListView.setVisibility(View.GONE);
            mRecyclerViewFindPeople.setVisibility(View.GONE);

        }

    }

    /**
     * Only the filter layout acts here, opening the adapter's filter dialog; clicks from the dummy
     * layouts reach the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterlayout:

                if (mSearchAlarmAdapter != null) {
                    mSearchAlarmAdapter.showFilterDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Paints all three tab labels with one color; used to dim them before the selected label is
     * highlighted.
     */
    private void disableAll(int color) {
        mTextViewCategories.setTextColor(color);
        mTextViewProfile.setTextColor(color);
        mTextViewCuckuus.setTextColor(color);
    }

    /**
     * Resolves two theme color attributes through the shared typedValue: all labels get the
     * opacity text color, then the selected label gets the normal text color.
     */
    private void setSelectedColor(TextView selectedView) {
        Resources.Theme theme = mActivity.getTheme();
        theme.resolveAttribute(R.attr.opacityTextColor, typedValue, true);
        int color = typedValue.data;
        disableAll(color);

        theme.resolveAttribute(R.attr.textColor, typedValue, true);
        color = typedValue.data;

        selectedView.setTextColor(color);
    }

    /**
     * Hides the three tab indicators as INVISIBLE, so they keep their layout space, and removes
     * the empty-categories text.
     */
    private void disableAll() {
        mProfileView.setVisibility(View.INVISIBLE);
        mCategoryView.setVisibility(View.INVISIBLE);
        mCuckuusView.setVisibility(View.INVISIBLE);
        mEmptyTextview.setVisibility(View.GONE);
    }

    /**
     * Clears the stored query, then either fetches the full buddy list when none is loaded or
     * rebinds the cached list.
     */
    private void findPeople() {
        setSearchText("");
        if (mBuddyList.size() == 0) {
            getBuddies("", "", "", -1);
        } else {
            mExploreSearchPeopleAdapter.setBuddyData(mBuddyList, buddyStatusClickListener, true);
        }
    }

    /**
     * Order -1 clears the list, rebinds the empty list and shows progress before fetching; order 1
     * appends to it. isGettingBuddies stays set until the callback ends, so scroll paging does not
     * send a second request. The callback always rebinds the adapter, marks paging complete and
     * dismisses progress, even after an error.
     */
    public void getBuddies(final String searchBuddy, String page, String size, final int order) {
        if (order == -1) {
            mBuddyList.clear();
            mExploreSearchPeopleAdapter.setBuddyData(mBuddyList, buddyStatusClickListener, false);
            showRalberexProgress(rootView);
        }
        LogUtils.infoMsg("search text : " + searchBuddy + " page : " + page);
        // Every people search, including an empty query, is reported as a search word event.
        mActivity.createFlurrySearchWordEvent(searchBuddy);

        isGettingBuddies = true;

        String userid = SharedPreferencesUtils.readString(mActivity, "userId", null);
        mActivity.app.getUserServices().getSearchProfileBuddyList(userid, searchBuddy, page, size, new IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                mLoadMoreRecyclerView.setLoading(true);
                if (errorCode == 100) {
                    ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
                    switch (order) {
                        case -1:
                            mBuddyList.clear();
                            mBuddyList.addAll(buddiesList);
                            break;
                        case 1:
                            // Appends at the end, so the last user keeps carrying the page number
                            // that the scroll listener reads next.
                            mBuddyList.addAll(mBuddyList.size(), buddiesList);
                            break;
                        default:
                            break;
                    }
                } else if (errorCode == 101) {
                    if (order == -1) {
                        mBuddyList.clear();
                    }
                } else {
                    mActivity.showErrorDailog(errorCode, object);
                }
                mExploreSearchPeopleAdapter.onLoadMoreCompleted(true);
                mExploreSearchPeopleAdapter.setBuddyData(mBuddyList, buddyStatusClickListener, true);
                dismissRalberexProgress(rootView);
                isGettingBuddies = false;
            }
        });
    }

    /**
     * Checks the network before calling the service and shows error code 1 when offline. On code
     * 100 the response string becomes the user's new buddy status and the invite is reported to
     * chat and analytics; on code 101 the same string is shown as an info alert.
     */
    private void inviteBuddy(final RalberexUser ralberexUser) {
        final String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        showRalberexProgress(rootView);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            mActivity.app.getUserServices().inviteBuddy(userId, "buddy", ralberexUser.getId(), new IServiceCallBack() {
                @Override
                public void jobDone(byte errorCode, Object object) {
                    String message = (String) object;
                    dismissRalberexProgress(rootView);
                    if (errorCode == 100) {
                        mActivity.app.getChatServices().addBuddy(userId, "");
                        ralberexUser.setIsBuddy(message);
                        mExploreSearchPeopleAdapter.notifyDataSetChanged();
                        Liquid.getInstance().track("Invited_In_Find_People");

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("BuddyID", ralberexUser.getId());
                        map.put("BuddyName", ralberexUser.getName());
                        mActivity.createCustomEvents(map, "Add_Buddy");
                    } else if (errorCode == 101) {
                        mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                    } else {
                        mActivity.showErrorDailog(errorCode, object);
                    }
                }
            });
        } else {
            dismissRalberexProgress(rootView);
            mActivity.showErrorDailog((byte) 1, null);
        }
    }

    /**
     * A people search always starts again from the first page.
     */
    private void searchPeople(String searchText) {
        getBuddies(searchText, "", "", -1);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Puts the cursor after the existing text and asks for the soft keyboard with SHOW_IMPLICIT.
     */
    private void editTextRequstFocus(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Debounce: each call removes the pending message and posts a new one two seconds later. Calls
     * at 0, 500 and 1200 ms therefore give a single search at 3200 ms.
     */
    public void startHandler() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);

    }

    /**
     * Returns the screen to the category tab, but only after the view exists and the first resume
     * has passed.
     */
    public void scrooltotop() {

        if (!(mSearchListView == null || isFirstTime)) {
            resetCategories();
        }
    }

    /**
     * The reset runs 200 ms after the tab tap, on the thread that made the tap. People mode
     * scrolls to the top. Alarm mode resets the pickers to now, scrolls and reloads with "any"
     * filters. Category mode collapses the open group and scrolls to the top.
     */
    private void resetAllData() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                switch (selectedOption) {
                    case 2:
                        mRecyclerViewFindPeople.smoothScrollToPosition(0);
                        break;
                    case 3:
                        initPickersForAlarmCreate(new Date(System.currentTimeMillis()));
                        mSearchListView.smoothScrollToPosition(0);
                        searchAlarms("any", "any", "any", searchText, "any", -1, null, 0);

                        break;
                    case 4:
                        if (previousGroup != -1)
                            mStickyExpandableListView.collapseGroup(previousGroup);
                        previousGroup = -1;
                        mStickyExpandableListView.smoothScrollToPosition(0);
                        break;
                    default:
                        break;
                }
            }
        }, 200);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returns true so the list does not expand the group itself. Tapping an expanded group
        // collapses it; tapping another group collapses the previous one, clears the tapped
        // group's alarms, shows its progress row and fetches its alarms. The group is expanded
        // only in the fetch callback. A tap on the group still loading (previousGroup equal, not
        // yet expanded) does nothing.
        if (mStickyExpandableListView.isGroupExpanded(groupPosition)) {
            previousGroup = -1;
            mStickyExpandableListView.collapseGroupWithAnimation(groupPosition);
        } else {
            if (!(previousGroup == groupPosition)) {
                if (previousGroup != -1) {
                    mStickyExpandableListView.collapseGroup(previousGroup);
                    previousGroup = -1;
                }
                previousGroup = groupPosition;
                mStickyExpandableListView.setSelectedGroup(groupPosition);
                mArrayListCategories.get(groupPosition).getAlarms().clear();
                mArrayListCategories.get(groupPosition).setProgressRequired(true);
                dismissRalberexProgress(rootView);
                adapter.notifyDataSetChanged();
                getSearchAlarms(searchText, mArrayListCategories.get(groupPosition), groupPosition);
            }
        }
        return true;

    }

    /**
     * Fetches alarms for one category with the current query. Every result turns off the group's
     * progress row; code 100 fills the alarms, and codes other than 100 and 101 also show the
     * error dialog. The group is always expanded and selected at the end, so an empty or failed
     * load still opens it.
     */
    private void getSearchAlarms(String searchText, final AlarmCategories alarm_category, final int groupPosition) {
        String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        mActivity.app.getAlarmServices().searchCategoryAlarm(userId, searchText, new IServiceCallBack() {

            @Override
            public void jobDone(byte errorCode, Object object) {
                dismissRalberexProgress(rootView);
                if (errorCode == 100) {
                    ArrayList<RalberexAlarm> alarmData = (ArrayList<RalberexAlarm>) object;
                    mArrayListCategories.get(groupPosition).setProgressRequired(false);
                    mArrayListCategories.get(groupPosition).getAlarms().clear();
                    mArrayListCategories.get(groupPosition).setAlarms(alarmData);
                    adapter.notifyDataSetChanged();
                } else if (errorCode == 101) {
                    mArrayListCategories.get(groupPosition).setProgressRequired(false);
                    adapter.notifyDataSetChanged();
                    String message = (String) object;
                } else {
                    mArrayListCategories.get(groupPosition).setProgressRequired(false);
                    mActivity.showErrorDailog(errorCode, object);
                }

                mStickyExpandableListView.expandGroupWithAnimation(groupPosition);
                mStickyExpandableListView.setSelectedGroup(groupPosition);

            }

        }, alarm_category, "", "", true);
    }

    /**
     * Shows progress and needs the network; offline shows error code 1. isShow only controls
     * whether the callback dismisses progress. On success the whole category list is replaced, and
     * the empty text is updated only when category mode is still active.
     */
    private void getAlarmCategories(String searchText, final boolean isShow) {

        String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        showRalberexProgress(rootView);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            mActivity.app.getAlarmServices().getAlarmCategories(searchText, "", "", new IServiceCallBack() {
                @Override
                public void jobDone(byte errorCode, Object object) {
                    if (isShow)
                        dismissRalberexProgress(rootView);
                    if (errorCode == 100) {
                        mArrayListCategories.clear();
                        ArrayList<AlarmCategories> list = (ArrayList<AlarmCategories>) object;
                        mArrayListCategories.addAll(list);
                        int visibleEmpty = View.VISIBLE;
                        if (mArrayListCategories.size() != 0) {
                            visibleEmpty = View.GONE;

                        }

                        if (selectedOption == 4) {
                            mEmptyTextview.setVisibility(visibleEmpty);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (errorCode == 101) {
                        mActivity.showInfoAlert("", 0, RalberexConstants.OK, null);
                    } else {
                        mActivity.showErrorDailog(errorCode, object);
                    }
                }
            });
        } else {

            dismissRalberexProgress(rootView);
            mActivity.showErrorDailog((byte) 1, null);
        }

    }

    /**
     * Implemented by the listener passed to the alarm adapter in initObjects, which calls it with
     * the chosen filter values.
     */
    public interface IAlarmSearchListener {
        public void searchAlarm(String category, String content, String time, String searchTxt, String availability);
    }

    /**
     * Inner, non-static class, so setTime can reach the fragment's dummy layout. Holds the
     * header's filter values, each starting at "any", plus a header visibility flag and search
     * text.
     */
    public class SearchHeaderOptions {

        private boolean headerVisible = false;
        private String contentType = "any";
        private String category = "any";
        private String time = "any";
        private String avaialability = "any";

        public String getSearhText() {
            return searhText;
        }

        public void setSearhText(String searhText) {
            this.searhText = searhText;
        }

        private String searhText = "";

        public boolean isHeaderVisible() {
            return headerVisible;
        }

        public void setHeaderVisible(boolean headerVisible) {
            this.headerVisible = headerVisible;
        }

        public String getContent() {
            return contentType;
        }

        public void setContent(String numPeople) {
            this.contentType = numPeople;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String privacy) {
            this.category = privacy;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String tolerance) {
            // A chosen time filter shows the dummy layout over the picker header, and "any" hides
            // it; a null argument throws when equalsIgnoreCase is called.
            if (!tolerance.equalsIgnoreCase("any")) {
                mDummyLayout.setVisibility(View.VISIBLE);

            } else {
                mDummyLayout.setVisibility(View.GONE);
            }

            this.time = tolerance;
        }

        public String getAvaialability() {
            return avaialability;
        }

        public void setAvaialability(String avaialability) {
            this.avaialability = avaialability;
        }
    }

    private OnGroupExpandListener onGroupExpandListener = new OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {

        }
    };
    public ProfileFragment.IAlarmStatusCallback callback = new ProfileFragment.IAlarmStatusCallback() {

        @Override
        public void onstatusChange(RalberexAlarm ralberexAlarm) {

        }
    };

    private ProfileSettingsFragment.IrankBuddyClickListener rankBuddyClickListener = new ProfileSettingsFragment.IrankBuddyClickListener() {
        @Override
        public void onClick(RalberexUser ralberexUser, String rankingType) {
        }
    };
}

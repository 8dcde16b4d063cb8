/*
 * Shows the signed-in user's blocked users in a paged, searchable list. Every fetch goes through
 * getBlockedUsers, which either replaces (order -1) or appends to (order 1) the shared blockedList
 * and then hands it to the adapter. Typing in the search box is debounced through a Handler, the
 * keyboard search action searches at once, and scrolling to the end requests the next page. The
 * root view is inflated once and reused across view re-creations. The text watcher is attached in
 * onResume and removed in onPause.
 */
package com.ralberex.app.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.custom.stickylistview.PagerLoadMoreListView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class BlockedUserListFragment extends BaseHomeFragment{

    /**
     * Static, so every instance shares it; newInstance sets it and onCreateView overwrites it with
     * the current host activity before strings, services and analytics calls use it.
     */
    private static BaseFragmentActivity mActivity = null;

    private BlockedUserAdapter buddyAdapter = null;

    /**
     * Cleared on a fresh search, appended on load-more and passed whole to the adapter after each
     * response; its last element carries the paging cursor.
     */
    private ArrayList<RalberexUser> blockedList = new ArrayList<RalberexUser>();

    private final int TRIGGER_SERACH = 1;
    /**
     * Each keystroke cancels the pending message and schedules a new one, so a request goes out
     * only once the text has been left unchanged for this long.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 500;
    /**
     * With a value of 1, the cross is hidden when the trimmed text is empty (length 1 - 1 = 0) and
     * shown at length 1 or more.
     */
    private final int MAX_TEXT_THRESHOLD = 1;

    private RelativeLayout rootView = null;
    private PagerLoadMoreListView mBuddiesLv = null;
    private EditText mSearchEditText = null;
    private TextView mTitleText = null;
    private View mCrossImage;
    private String mEventId ="";

    public static BlockedUserListFragment newInstance(BaseFragmentActivity Activity) {
        mActivity = Activity;
        BlockedUserListFragment fragment = new BlockedUserListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = (BaseFragmentActivity) getActivity();
        // Only the first creation inflates, wires up and issues the initial unfiltered request;
        // later calls detach the cached view from its old parent, because a view with a parent
        // cannot be added to another.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_blocked_user, container, false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initViews();
            initListeners();
            initObjects();
            // Empty search text with empty page and size fetches the first page, and -1 replaces
            // the list.
            getBlockedUsers("", "", "", -1);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;

    }

    private void initViews() {
        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        mTitleText.setText(mActivity.getString(R.string.block_list));
        mBuddiesLv = (PagerLoadMoreListView) rootView.findViewById(R.id.buddies_lv);
        mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
        mCrossImage =  (ImageView)rootView.findViewById(R.id.cross);
        mCrossImage.setOnClickListener(crossClickListener);
    }

    private void initListeners() {
        mBuddiesLv.setOnLoadMoreListener(loadMoreListener);
        mBuddiesLv.onLoadMoreComplete();

        mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
    }

    private void initObjects() {
        buddyAdapter = new BlockedUserAdapter(mActivity, this);
        buddyAdapter.setRootView(rootView);
        mBuddiesLv.setAdapter(buddyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setRootView(rootView);
        // Because the watcher is attached only while resumed, text changes made at other times
        // schedule no search.
        mSearchEditText.addTextChangedListener(filterTextWatcher);
        mActivity.closeEvent(mEventId);
        createFlurryScreenEvent("Blocked_Users_List");
        mActivity.createPageEvent("Blocked_Users_List");
    }

    @Override
    public  void onDestroy(){
        super.onDestroy();
        closeFlurryEvent("Blocked_Users_List");
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearchEditText.removeTextChangedListener(filterTextWatcher);
        mActivity.closeEvent(mEventId);
    }

    private PagerLoadMoreListView.OnLoadMoreListener loadMoreListener = new PagerLoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // An empty list does nothing. Otherwise the last user's page number and size become
            // the request cursor: if it reports page "3" and size "20", those strings are sent
            // with the current search text and the result is appended. An empty page number only
            // ends the loading state.
            if (blockedList != null && blockedList.size() > 0) {
                RalberexUser lastUser = blockedList.get(blockedList.size() - 1);
                if (lastUser.getPageNumber().length() > 0) {
                    getBlockedUsers(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1);
                } else {
                    mBuddiesLv.onLoadMoreComplete();
                }
            }
        }
    };

    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action triggers a request, while the keyboard is hidden for any
            // action; returning false leaves default handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getBlockedUsers(v.getText().toString(), "", "", -1);
            }
            hideSoftKeyBoard();
            return false;
        }
    };
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            handler.removeMessages(TRIGGER_SERACH);
            handler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() == MAX_TEXT_THRESHOLD - 1) {
                mCrossImage.setVisibility(View.GONE);
            } else if (s.toString().trim().length() >= MAX_TEXT_THRESHOLD) {
                mCrossImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The no-argument Handler binds to the creating thread's looper, so handleMessage runs on that
     * thread and can read the EditText.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SERACH) {
                // The text is read when the message fires, not when it was scheduled.
                String searchText = mSearchEditText.getText().toString();
                getBlockedUsers(searchText, "", "", -1);
            }
        }
    };

    private View.OnClickListener crossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text goes through the watcher, which hides the cross and schedules a
            // debounced unfiltered search.
            mSearchEditText.setText("");
        }
    };
    /**************************************************************************************/
    /*******************************   all web services here  is***************************/
    /**************************************************************************************/
    // order -1 replaces the list with the result, order 1 appends the next page
    public void getBlockedUsers(String searchBuddy, String page, String size, final int order){
        // The list is emptied before the request, so a new search never starts on top of old
        // results.
        if (order == -1) {
            blockedList.clear();
        }
        showRalberexProgress(rootView);
        mActivity.createFlurrySearchWordEvent(searchBuddy);
        // Null when no user id is stored.
        String userid= SharedPreferencesUtils.readString(mActivity, "userId", null);
        mActivity.app.getUserServices().getBlockedList(userid, searchBuddy, page, size, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                dismissRalberexProgress(rootView);
                // A result of 100 carries the user list. Order -1 clears again before adding,
                // order 1 appends at the end and ends the load-more state, and any other order
                // adds nothing.
                if (errorCode == 100) {
                    ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
                    switch (order) {
                        case -1:
                            blockedList.clear();
                            blockedList.addAll(buddiesList);
                            break;
                        case 1:
                            blockedList.addAll(blockedList.size(), buddiesList);
                            mBuddiesLv.onLoadMoreComplete();
                            break;
                    }

                } else if(errorCode == 101) {
                    String errorMessage = (String) object;
                } else {
                    mActivity.showErrorDailog(errorCode, object);
                }
                // Runs for every outcome, so after a failed fresh search the adapter receives the
                // already-emptied list.
                buddyAdapter.setData(blockedList);
            }
        });
    }


}

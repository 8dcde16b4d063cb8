/*
 * Shows a searchable, paged list of the user's buddies and lets them pick which ones to invite to
 * an alarm. The caller passes the alarm, a mode and any ids already chosen, and those ids seed
 * selectedUsers. The ids in selectedUsers decide which rows are highlighted once each fetch
 * finishes. Typing starts a search one second after the last edit, and scrolling to the end
 * fetches the next page using paging values from the last row. Holding Save fills a progress bar.
 * When it completes, inviteUsers either sends the joined ids to the alarm invite service or hands
 * them back to the calling screen as a result.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InviteBuddiesToAlarmActivity extends BaseActivity {
    /**
     * Alarm read from the "ralberexAlarm" extra; inviteBuddies does nothing while it is null.
     */
    private RalberexAlarm ralberexAlarm;

    private SearchAdapter buddyAdapter = null;
    /**
     * Rows loaded so far. A fetch with order -1 replaces them and order 1 appends a page; the same
     * list object is handed to the adapter through setData.
     */
    private ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();

    /**
     * Ids of the chosen buddies, in the order they were added. It is seeded from the "Bundle"
     * extra, replaced by a copy of the app's buddy ids on select-all, and joined with commas by
     * getSelectedUsers.
     */
    private ArrayList<String> selectedUsers = new ArrayList<String>();
    private RelativeLayout mSave = null;
    private ViewGroup rootView = null;
    private LoadMoreListView mBuddiesLv = null;

    private EditText mSearchEditText = null;

    private TextView mSaveText;
    private RelativeLayout mSelectAllBuddies = null;
    private LinearLayout mBottomLayout = null;

    /**
     * Set by the select-all toggle and cleared when a search returns code 101; while it is true,
     * appended pages come in already marked as selected.
     */
    private boolean isSelectedAll = false;
    /**
     * Stays "social" only when the activity gets no extras; otherwise getBundleData overwrites it
     * with the "details" extra, which may be null, and inviteUsers checks for that.
     */
    private String inviteType = "";
    private Resources resources = null;
    private String inviteBuddies = "";
    /**
     * Written only inside the getSelectedUsers loop, so an empty selection leaves its previous
     * value in place.
     */
    public int buddy_count = 0;

    private TextView mTitleText;
    private ImageView mCrossImage;
    /**
     * Ids passed in by the caller, or null when none were passed; setPreviousSelectedUsers reads
     * it after each fetch.
     */
    protected List<String> asList = null;

    private TextView mInviteText;
    private ProgressBar mSaveProgressBar;

    private String alarmType = "";
    private String mEventId = "";
    /**
     * Becomes "inviteall" when select-all is turned on, and is cleared when select-all is turned
     * off or any row is deselected.
     */
    private String inviteAll = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: resources must be set before initViews reads a string from it,
        // the views must exist before initObjects and initListeners use them, and alarmType must
        // be read before initListeners tests it.
        setAppTheme();
        setContentView(R.layout.fragment_invite_buddy_to_alarm);
        resources = getResources();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        inviteType = "social";
        getBundleData();
        initViews();
        initObjects();
        initListeners();
        // The first load uses an empty search and no page values, replaces the list (order -1) and
        // may show an alert.
        getBuddies("", "","", -1, true);
    }

    private void getBundleData() {
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            alarmType = bundle.getString("type");
            inviteType = bundle.getString("details");
            // The "Bundle" extra holds comma-separated ids; for example "12,40" becomes
            // ["12","40"], and both are added to selectedUsers.
            inviteBuddies = bundle.getString("Bundle");
                LogUtils.infoMsg("InviteBuddies "+inviteBuddies);
            ralberexAlarm = (RalberexAlarm) bundle.getSerializable("ralberexAlarm");
            // Splitting an empty string would give one empty id, so the list is built only from a
            // non-empty value.
            if ((inviteBuddies != null) && (inviteBuddies.length() > 0)) {
                asList = Arrays.asList(inviteBuddies.split(","));
                selectedUsers.addAll(asList);
                    LogUtils.infoMsg("InviteBuddies --- " + asList.size());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        createFlurryScreenEvent("Invite_Buddies_To_Ralberex_From_Create");
        // The previous page event is closed before a new one is opened, so only one event id is
        // held; onPause closes it again.
        closeEvent(mEventId);
        mEventId = createPageEvent("Invite_Buddies_To_Ralberex_From_Create");
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeEvent(mEventId);
    }

    /**
     * Listener on Progress complete to invite user
     */
    private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {

        @Override
        public void onProgressComplete() {

            // Waits 500 ms after the save bar fills before inviting, so the filled bar stays on
            // screen briefly.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    inviteUsers();
                }
            }, 500);

        }
    };

    /**
     * Has two outcomes. With details "social_details" it calls the invite service and the screen
     * stays open. In any other case it returns the selection to the caller through setResult and
     * closes.
     */
    public void inviteUsers() {
        if (inviteType != null
                && inviteType.equalsIgnoreCase("social_details")) {
            // When inviteAll holds the "inviteall" literal set by select-all, the service gets an
            // empty buddy string instead of the id list.
            if (inviteAll == "inviteall") {
                inviteBuddies("");
            } else {
                inviteBuddies(getSelectedUsers());
            }
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // After select-all the "Bundle" id string is left out, so the caller gets only the
            // invite type and the count.
            if (inviteAll != "inviteall") {
                bundle.putString("Bundle", getSelectedUsers());
            }
            bundle.putString("inviteTyepe", inviteAll);
            // After select-all this count is the size of the copied buddy-id list, which can be
            // more than the number of rows loaded.
            bundle.putInt("badge_count", selectedUsers.size());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.anim_push_right_out,
                    R.anim.anim_push_right_in);
        }
    }

    /**
     * Click Listener on Save button
     */
    protected View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Save does not invite at once; it runs the progress-bar animation, and
            // mProgressFillCallback continues when it finishes.
            AnimUtils.updateSaveProgressBar(mSaveProgressBar,
                    mProgressFillCallback);
        }
    };


    /**
     * Joins the ids with commas and no trailing comma; for example ["3","7","9"] gives "3,7,9",
     * and an empty selection gives "".
     */
    public String getSelectedUsers() {
        StringBuilder buddies = new StringBuilder();
        for (int i = 0; i < selectedUsers.size(); i++) {
            buddies.append(selectedUsers.get(i));
            buddy_count = selectedUsers.size();
            if (i != selectedUsers.size() - 1) {
                buddies.append(",");
            }
        }
        return buddies.toString();
    }

    private void initObjects() {
        // The adapter holds no data until the first fetch calls setData, so the list starts empty.
        buddyAdapter = new SearchAdapter(this, false);
        mBuddiesLv.setAdapter(buddyAdapter);
        mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
        mBuddiesLv.onLoadMoreComplete();
        mTitleText.setText(getString(R.string.invite));
    }

    /**
     * Reads the stored user id, sends one invite request for the alarm and, in the callback,
     * treats a non-null result as a message. For code 100 or 101 it shows that message as an
     * alert. A null result goes to the error dialog.
     */
    protected void inviteBuddies(String buddies) {
        String userId = SharedPreferencesUtils.readString(this,
                "userId", "");

        if (ralberexAlarm != null) {

            showProgressDialog();
            app.getAlarmServices().inviteBuddiesToAlarm(userId,
                    ralberexAlarm.getAlarmId(), buddies, inviteType,
                    new RalberexServices.IServiceCallBack() {

                        @Override
                        public void jobDone(byte errorCode, Object object) {
                            if (object != null) {
                                dismissProgressDialog();
                                String message = (String) object;
                                if (errorCode == 100) {
                                    showInfoAlert(message, 0, RalberexConstants.OK, new IAlertCallBack() {

                                                @Override
                                                public void callback(
                                                        boolean condition) {

                                                }
                                            });
                                } else if (errorCode == 101) {
                                    showInfoAlert(message, 0, RalberexConstants.OK, null);
                                }
                            } else {
                                dismissProgressDialog();
                                showErrorDailog(errorCode, object);
                            }
                        }
                    });


            // This event data is built right after the request is sent, without waiting for the
            // reply, so it is recorded whatever the outcome.
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("BuddyID", buddies);
            data.put("RalberexName", ralberexAlarm.getName());
            data.put("RalberexTime",
                    RalberexAlarmUtils.getCompleteDate(
                            ralberexAlarm.getAlarmDate(), true));
            data.put("RalberexType", ralberexAlarm.getCategory());
            data.put("RalberexID", ralberexAlarm.getAlarmId());
            data.put("Description", ralberexAlarm.getDescription());
            createCustomEvents(data, "Invite_to_Ralberex");
            showActivity("invite");
            getAds("invite");
        }
    }

    private void initViews() {
        mTitleText = (TextView) findViewById(R.id.screen_title);
        mBuddiesLv = (LoadMoreListView) findViewById(R.id.buddies_lv);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottomarbar);
        mSearchEditText = (EditText) findViewById(R.id.search_et);
        mSave = (RelativeLayout) findViewById(R.id.hold_to_save);
        mSaveText = (TextView) findViewById(R.id.save);
        mSaveText.setText(resources.getString(R.string.save));
        mSaveProgressBar = (ProgressBar) findViewById(R.id.hold_save_progress_bar);
        mSelectAllBuddies = (RelativeLayout) findViewById(R.id.select_all_buddies);
        mCrossImage = (ImageView) findViewById(R.id.cross);
        mCrossImage.setOnClickListener(crossClickListener);
        mInviteText = (TextView) findViewById(R.id.invitetext);
        SpannableString text = new SpannableString(mInviteText.getText()
                .toString());
        // Bolds the characters at indexes 6 to 9 of the layout's invite text; the text needs at
        // least 10 characters, or setSpan throws IndexOutOfBoundsException.
        text.setSpan(new TextAppearanceSpan(this, R.style.bold_style), 6, 10,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInviteText.setText(text);
        // The selected state of this row is the toggle state that onClickListener reads to decide
        // between select-all and clear-all.
        mSelectAllBuddies.setSelected(false);
    }

    private void initListeners() {
        mBuddiesLv.setOnItemClickListener(itemClickListener);
        mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
        mSearchEditText.addTextChangedListener(filterTextWatcher);

        mSelectAllBuddies.setOnClickListener(onClickListener);
        mSave.setOnClickListener(saveClickListener);

        String isSpecialProfile = SharedPreferencesUtils.readString(context,
                "special",
                "no");
        LogUtils.infoMsg("Is special profiel "+isSpecialProfile);
        // The select-all row is shown when the stored "special" flag is "yes" (it defaults to
        // "no") or when the alarm type is "social".
        if (isSpecialProfile.equalsIgnoreCase("yes") || alarmType
                .equalsIgnoreCase("social")) {
            mSelectAllBuddies.setVisibility(View.VISIBLE);
        } else {
            mSelectAllBuddies.setVisibility(View.GONE);
        }
    }


    private String buddiesCount = "";

    private void updateTitleText() {
        // The total comes from the stored "buddy_count" and falls back to the number of rows
        // loaded. For example, a stored "50" with 3 ids chosen gives format(invite_buddies, 3,
        // "50").
        buddiesCount = SharedPreferencesUtils.readString(this, "buddy_count", buddyList.size() + "");
        String title;
        if (isSelectedAll == true) {
            // Right after select-all, and until a row is tapped, both numbers in the title show
            // the total.
            if (isClickOnProfile == true) {
                title = String.format(getString(R.string.invite_buddies),
                        buddiesCount, buddiesCount);
            } else {
                title = String.format(getString(R.string.invite_buddies),
                        selectedUsers.size(), buddiesCount);
            }
        } else {
            title = String.format(getString(R.string.invite_buddies),
                    selectedUsers.size(), buddiesCount);
        }

        // The bottom bar holding Save is shown only while at least one id is chosen.
        if (selectedUsers.size() > 0) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
        mTitleText.setText(title);
    }

    /**
     * Listener on text done
     */
    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key searches at once, even with empty text, which reloads the full
                // list. The pending delayed search is then removed so the same query is not
                // fetched twice.
                getBuddies(v.getText().toString().toString(), "","", -1, true);
                handler.removeMessages(1);
            }
            // Returning false lets the keyboard go on with its default handling of the action.
            return false;
        }
    };

    private View.OnClickListener crossClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing the text also fires the watcher, which hides the cross and schedules a
            // delayed search; that search skips blank text, so the list is not reloaded.
            mSearchEditText.setText("");

        }
    };

    /**
     * Text Watcher on edit text
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The cross is shown only while the field has non-blank text.
            if (s.toString().trim().length() == 0) {
                mCrossImage.setVisibility(View.GONE);
            } else {
                mCrossImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit cancels the pending message and posts a new one, so the search runs one
            // second after the last keystroke.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,
                    1000);
        }
    };
    // Runs the delayed search once typing has paused
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String search = mSearchEditText.getText().toString();
                // Blank text is ignored here, so deleting the query leaves the current rows in
                // place.
                if (search.trim().length() >= 1) {
                    getBuddies(search, "", "",-1, true);
                }
            }
        }
    };

    /**
     * Click listener on item click of list
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Tapping a row ends the state right after select-all, so the title counts the real
            // selection again.
            isClickOnProfile = false;
            Object object = buddyList.get(position);
            if (object instanceof RalberexUser) {
                RalberexUser ralberexUser = (RalberexUser) object;
                if (ralberexUser != null) {
                    // Toggles the row. Deselecting also clears inviteAll, so Save then sends the
                    // explicit id list; selecting a row does not set inviteAll again.
                    if (ralberexUser.isSelected()) {
                        ralberexUser.setSelected(false);
                        // Removes the first occurrence of this id string from the selection.
                        selectedUsers.remove(ralberexUser.getId());
                        inviteAll = "";
                    } else {
                        ralberexUser.setSelected(true);
                        selectedUsers.add(ralberexUser.getId());
                    }
                    buddyAdapter.notifyDataSetChanged();
                    updateTitleText();
                }
            }
        }
    };


    /**
     * Call back listener on load more
     */
    private LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        public void onLoadMore() {
            // Paging values come from the last loaded row; an empty page number means there are no
            // more pages, so loading is just marked complete.
            if (buddyList != null && buddyList.size() > 0) {
                RalberexUser ralberexUser = buddyList.get(buddyList.size() - 1);
                if (ralberexUser.getPageNumber().length() > 0) {
                    // Appends (order 1) with alerts turned off, so an empty later page does not
                    // show a message.
                    getBuddies(mSearchEditText.getText().toString(), ralberexUser.getPageNumber(), ralberexUser.getPageSize(), 1, false);
                } else {
                    mBuddiesLv.onLoadMoreComplete();
                }
            }
        }
    };

    /**
     * True only between turning on select-all and the next row tap or clear-all; updateTitleText
     * reads it.
     */
    private boolean isClickOnProfile = false;
    /**
     * Click listener on views
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_all_buddies:
                    // Starts from an empty selection in both branches of the toggle.
                    selectedUsers.clear();
                    if (!mSelectAllBuddies.isSelected()) {
                        mSelectAllBuddies.setSelected(true);
                        for (int i = 0; i < buddyList.size(); i++) {
                            buddyList.get(i).setSelected(true);
                        }
                        inviteAll = "inviteall";
                        isSelectedAll = true;
                        isClickOnProfile = true;
                        // Replaces the selection with a copy of the app's buddy id list, which can
                        // include buddies not yet loaded as rows; being a copy, later taps do not
                        // change the app's list.
                        selectedUsers = (ArrayList<String>) app.getMyBuddies()
                                .clone();
                    } else {
                        mSelectAllBuddies.setSelected(false);
                        for (int i = 0; i < buddyList.size(); i++) {
                            buddyList.get(i).setSelected(false);
                        }
                        inviteAll = "";
                        isSelectedAll = false;
                        isClickOnProfile = false;
                        selectedUsers.clear();
                    }

                    buddyAdapter.notifyDataSetChanged();
                    updateTitleText();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Getting buddies through service call
     *
     * @param searchBuddy
     */
    public void getBuddies(String searchBuddy, String page, String size, final int order, final boolean showAlert) {
        showProgressDialog();
        String userid = SharedPreferencesUtils.readString(this, "userId", null);
        app.getUserServices().getBuddyList(userid, "", searchBuddy, page, size, "buddy",
                new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte errorcode, Object object) {
                        dismissProgressDialog();
                        if (errorcode == 100) {
                            ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
                            switch (order) {
                                case -1:
                                    buddyList.clear();
                                    buddyList.addAll(buddiesList);
                                    break;
                                case 1:
                                    // Pages loaded while select-all is on come in already
                                    // selected, to match the selection that holds every buddy id.
                                    if (isSelectedAll) {
                                        for (int i = 0; i < buddiesList.size(); i++) {
                                            buddiesList.get(i).setSelected(true);
                                        }
                                    }
                                    // Adding at index size() appends the page after the rows
                                    // already loaded.
                                    buddyList.addAll(buddyList.size(), buddiesList);
                                    mBuddiesLv.onLoadMoreComplete();
                                    break;
                                default:
                                    break;
                            }

                            // Re-applies the caller's preselected ids and refreshes the title once
                            // the rows have changed.
                            setPreviousSelectedUsers();
                            updateTitleText();

                        } else if (errorcode == 101) {
                            String message = (String) object;
                            if (showAlert == true) {
                                showInfoAlert(message, 0, RalberexConstants.OK,
                                        null);
                            }
                            // A 101 reply also switches off select-all marking for later pages.
                            isSelectedAll = false;
                            mBuddiesLv.onLoadMoreComplete();
                        } else {
                            showErrorDailog(errorcode, object);
                            mBuddiesLv.onLoadMoreComplete();
                        }
                        // Runs for every reply, errors included: it sets each row's flag from
                        // selectedUsers and gives the adapter the same list object, so the
                        // highlighted rows always match the selection.
                        buddyAdapter.setData(changeBuddyListStatus(buddyList));
                        dismissProgressDialog();

                    }
                });
    }


    /**
     * Changes the list in place and returns the same object. For example, with selectedUsers
     * ["7"], the rows with ids 5 and 7 end up false and true.
     */
    public ArrayList<RalberexUser> changeBuddyListStatus(ArrayList<RalberexUser> buddyList) {

        for (int i = 0; i < buddyList.size(); i++) {
            RalberexUser user = buddyList.get(i);
            if (selectedUsers.contains(user.getId())) {
                user.setSelected(true);
            } else {
                user.setSelected(false);
            }
        }
        return buddyList;
    }


    /**
     * When preselected ids exist, a row stays marked only if its id is both in the caller's list
     * and still chosen, and every other row is unmarked. changeBuddyListStatus later recomputes
     * the flags from selectedUsers alone.
     */
    public void setPreviousSelectedUsers() {
        if (asList != null && buddyList != null) {
            for (int i = 0; i < buddyList.size(); i++) {
                if (asList.contains(buddyList.get(i).getId())
                        && selectedUsers.contains(buddyList.get(i).getId())) {
                    buddyList.get(i).setSelected(true);
                    if (!selectedUsers.contains(buddyList.get(i).getId())) {
                        selectedUsers.add(buddyList.get(i).getId());
                        LogUtils.infoMsg("InviteBuddies --- ");
                    }
                } else {
                    buddyList.get(i).setSelected(false);
                }
            }
        }
        buddyAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the buddy rows and paints chosen rows with the buddy_pic_color background.
     */
    public class SearchAdapter extends BaseAdapter implements RalberexConstants {
        private ArrayList<RalberexUser> buddiesList = null;
        private InviteBuddiesToAlarmActivity activity;
        private boolean isBuddyReq = false;
        private View.OnClickListener budddyStatusClickListener = null;

        public SearchAdapter(InviteBuddiesToAlarmActivity activity,
                             boolean isBuddyReq) {
            this.activity = activity;
            this.isBuddyReq = isBuddyReq;
        }

        public void setBudddyStatusClickListener(
                View.OnClickListener budddyStatusClickListener) {
            this.budddyStatusClickListener = budddyStatusClickListener;
        }

        /**
         * Keeps the given list object, so later changes to it show up after notifyDataSetChanged.
         */
        public void setData(ArrayList<RalberexUser> buddiesList) {
            this.buddiesList = buddiesList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Gives 0 before the first setData, so an empty list is drawn.
            return buddiesList != null ? buddiesList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return buddiesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parentView) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given and keeps its child views in the
            // tag, so recycled rows skip findViewById.
            if (view == null) {
                LayoutInflater inflator = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.search_list_buddy, null);
                holder = new ViewHolder();
                holder.buddyName = (TextView) view.findViewById(R.id.name);
                holder.buddayLocation = (TextView) view
                        .findViewById(R.id.location);
                holder.buddyPic = (CircularImageView) view
                        .findViewById(R.id.profile_image);
                holder.layout = (LinearLayout) view
                        .findViewById(R.id.buddies_layout);
                holder.addBuddy = (ImageView) view.findViewById(R.id.add_buddy);
                holder.buddyStatus = (TextView) view
                        .findViewById(R.id.buddy_status);
                holder.specialImage = (ImageView) view.findViewById(R.id.special_image);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (buddiesList != null) {
                RalberexUser ralberexUser = (RalberexUser) getItem(pos);
                if (ralberexUser != null) {
                    if (ralberexUser.getGender().equalsIgnoreCase("male")) {
                        holder.buddyPic.setBackgroundResource(R.drawable.male);
                    } else {
                        holder.buddyPic.setBackgroundResource(R.drawable.female);
                    }
                    holder.buddyName.setTextColor(getResources().getColor(
                            R.color.blue_color));
                    holder.buddyName.setText(ralberexUser.getName());
                    // Builds the location in capitals: "paris" and "france" give "PARIS, FRANCE",
                    // only a city gives "PARIS", and neither gives "".
                    if (ralberexUser.getCity().length() > 0
                            && ralberexUser.getCountry().length() > 0) {
                        holder.buddayLocation.setText(ralberexUser.getCity()
                                .toUpperCase()
                                + ", " + ralberexUser.getCountry().toUpperCase());
                    } else if (ralberexUser.getCity().length() > 0
                            && ralberexUser.getCountry().length() <= 0) {
                        holder.buddayLocation.setText(ralberexUser.getCity()
                                .toUpperCase());
                    } else if (ralberexUser.getCity().length() <= 0
                            && ralberexUser.getCountry().length() > 0) {
                        holder.buddayLocation.setText(ralberexUser.getCountry()
                                .toUpperCase());
                    } else {
                        holder.buddayLocation.setText("");
                    }

                    // The buddies_layout part of the row is hidden in every row.
                    holder.layout.setVisibility(View.GONE);
                    holder.buddyPic.setImageUrl(ralberexUser.getImagePath(),
                            activity.app.getImageLoader());
                }
                // Visibility is set in both branches because a recycled row may still show the
                // mark of the buddy it showed before.
                if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")){
                    holder.specialImage.setVisibility(View.VISIBLE);
                }else
                    holder.specialImage.setVisibility(View.GONE);

                // The background is also set in both branches, so a reused row does not keep the
                // highlight of another buddy.
                if (ralberexUser.isSelected()) {
                    view.setBackgroundColor(resources
                            .getColor(R.color.buddy_pic_color));
                } else {
                    view.setBackgroundColor(resources
                            .getColor(android.R.color.transparent));

                }

            }
            return view;
        }

        class ViewHolder {
            protected TextView buddyName;
            protected TextView buddayLocation;
            protected CircularImageView buddyPic;
            protected LinearLayout layout;
            protected ImageView addBuddy;
            protected TextView buddyStatus;
            public ImageView specialImage;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the event named as in onResume when the screen is destroyed, then calls
        // unregister.
        closeFlurryEvent("Invite_Buddies_To_Ralberex_From_Create");
        unregister();
    }
}

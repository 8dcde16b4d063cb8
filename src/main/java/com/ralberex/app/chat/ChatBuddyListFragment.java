/*
 * Shows a searchable, paged list of chat buddies. It fetches pages from the chat server and merges
 * them with rows from the local ChatUser table. It then fetches each buddy's last chat record and
 * sorts the list by that timestamp, newest first, keeping the first entry pinned at the top. It
 * binds the XMPP service so a roster listener can mark buddies online or offline. Typing in the
 * search box runs a server search after a one-second pause. A broadcast receiver handles unbuddy
 * requests by clearing that buddy's history, roster entry and database row. The shared buddyList
 * and the isAPiProgress flag tie these asynchronous paths together.
 */
package com.ralberex.app.chat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.stickylistview.PagerLoadMoreListView;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.XMPPConnectionBinder;
import com.ralberex.utils.xmpp.XMPPConnectionListener;
import com.ralberex.utils.xmpp.XMPPService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class ChatBuddyListFragment extends BaseHomeFragment implements View.OnClickListener{
    private ChatListAdapter buddyAdapter = null;

    /**
     * Shared list that the server callback, the database merge and the roster listener all change
     * in place; the adapter is handed this same list through setData.
     */
    private ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
    /**
     * Kept across onCreateView calls so the inflated layout and its state are reused instead of
     * rebuilt.
     */
    private RelativeLayout rootView = null;
    private PagerLoadMoreListView mBuddiesLv = null;
    private EditText mSearchEditText = null;
    private Handler mHandler = new Handler();
    /**
     * Set once the XMPP service binds; getBuddies only reattaches the roster listener after a
     * response when this is true.
     */
    private boolean isServiceConnected = false;
    private String type = "chat_buddy";
    private String userId = "";
    /**
     * Stays null until the service connects; onResume uses it to decide whether the roster is
     * ready to attach to.
     */
    private XMPPConnectionListener mChat = null;
    /**
     * True between onPause and the next onResume. While true, text changes do not schedule a
     * search, and the next onResume reloads from the database.
     */
    private boolean isResumed = false;
    private ImageView mCrossImage;
    /**
     * Guards getBuddies so only one server request runs at a time; every result branch of the
     * callback clears it.
     */
    public boolean isAPiProgress = false;

    // service communication
    private ServiceConnection mConnection = new ServiceConnection() {

        // The chat services get the connection and message listeners before the roster listener is
        // attached, so presence lookups run against a wired-up service.
        public void onServiceConnected(ComponentName className, IBinder service) {

            mChat = ((XMPPConnectionBinder) service).getService();

            mActivity.app.getChatServices().setXMMpConnectionListner(mChat);
            mActivity.app.getChatServices().setXMMpMessageListner(mActivity.app.getChatServices().messageListener);
            isServiceConnected = true;
            addRoasterListner();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            isServiceConnected = false;
        }
    };

    protected RosterListener rosterListener = new RosterListener() {

        @Override
        public void presenceChanged(final Presence presence) {
            LogUtils.infoMsg("ChatBuddyListFragment :: Presence is " + presence);
            if (presence.getFrom() != null) {
                // parseBareAddress drops the resource part, so "u1@d/phone" becomes "u1@d". This
                // is compared, ignoring case, with the "id@domain" address built by
                // getUserAddress.
                RalberexUser account = searchAccount(StringUtils.parseBareAddress(presence.getFrom()));
                if (account != null) {
                    account.setOnline(presence.isAvailable());
                    // The adapter refresh is posted through mHandler so it runs on the thread that
                    // created the fragment, not on the thread that delivered the presence.
                    mHandler.post(new Runnable() {

                        public void run() {
                            buddyAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {

        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {

        }

        @Override
        public void entriesAdded(Collection<String> addresses) {

        }
    };

    // scroll listener
    private PagerLoadMoreListView.OnLoadMoreListener onLoadMoreListener = new PagerLoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {

            // Paging continues from the page number stored on the last loaded user. An empty page
            // number means there are no further pages, so only the footer spinner is stopped. On
            // an empty list nothing is called at all.
            if ((buddyList != null) && (buddyList.size() > 0)) {
                RalberexUser lastUser = buddyList.get(buddyList.size() - 1);
                if(lastUser.getPageNumber().length() > 0){
                    // Order 1 appends the next page and showAlert is false, so a page with no
                    // results gives no popup.
                    getBuddies(mSearchEditText.getText().toString(), lastUser.getPageNumber(),
                            lastUser.getPageSize(), type,1,false);
                }else{
                    mBuddiesLv.onLoadMoreComplete();
                }
            }
        }
    };

    // call back to update values.
    private RalberexServices.IServiceCallBack dataUpdateCallback = new RalberexServices.IServiceCallBack() {

        // Ignores the error code and reloads from the database on the UI thread. This callback is
        // registered with the chat services in onResume.
        @Override
        public void jobDone(byte errorCode, Object object) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LogUtils.infoMsg("update callback called ");
                    getBuddiesFromDb();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        // On first creation the views are wired up in order: initViews, initListeners, then
        // initObjects. initObjects must run before getBuddies because it loads the userId sent in
        // the request.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_chat_buddies, container, false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initViews();
            initListeners();
            initObjects();
            LogUtils.infoMsg("In create called ");
            // First load: an empty page with order -1 replaces the whole list and shows the
            // progress overlay.
            getBuddies("", "", "", type,-1, true);
            bindXmppService();
            mActivity.showActivity("chatButton");
        } else {
            // A reused rootView may still be attached to its previous container and must be
            // detached before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // The unbuddy receiver is registered on every onCreateView and unregistered in onDestroy.
        registerLevelBroadCast();
        return rootView;
    }

    private String mEventId = "";

    /**
     * Scrolls the buddy list back to its first row, if the list has been created.
     */
    public void scrooltotop(){
        if(mBuddiesLv != null){
            mBuddiesLv.setFastScrollEnabled(true);
            mBuddiesLv.smoothScrollToPosition(0);
        }
    }

    private void bindXmppService() {

        Intent intentService = new Intent(mActivity, XMPPService.class);
        mActivity.bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregister();
        closeFlurryEvent("Chat_List");

    }

    // Attach the roster listener and refresh the online state of the buddies
    protected void addRoasterListner() {

        // The progress overlay wraps a synchronous loop, so it is shown and dismissed within this
        // call.
        showRalberexProgress(rootView);
        Roster roster = null;

        roster = mActivity.app.getChatServices().getRosterObject();
        if (roster != null) {
            roster.addRosterListener(rosterListener);
            if (buddyList != null) {
                for (RalberexUser account : buddyList) {
                    // Smack's Roster.getPresence returns an unavailable presence for unknown
                    // addresses, so such buddies are marked offline.
                    Presence userPresence = roster.getPresence(getUserAddress(account.getChatUserName()));
                    account.setOnline(userPresence.isAvailable());
                }
                buddyAdapter.notifyDataSetChanged();
            }
        }
        dismissRalberexProgress(rootView);
    }

    /**
     * Linear scan that returns the first buddy whose built address matches, ignoring case. It
     * returns null when the list is empty or nothing matches.
     */
    private RalberexUser searchAccount(String user) {
        if (buddyList.size() > 0) {
            for (RalberexUser buddy : buddyList) {
                if (getUserAddress(buddy.getChatUserName()).equalsIgnoreCase(user)) {
                    return buddy;
                }
            }
        }
        return null;
    }

    public String getUserAddress(String userId) {
        // The domain comes from stored preferences. For example, id "42" with domain "d" gives
        // "42@d"; an unset domain gives "42@".
        String chatServerDomain = SharedPreferencesUtils.readString(getActivity(),
                "chat_server_domain", "");
        String address = userId + "@" + chatServerDomain;
        return address;

    }

    private void initViews() {
        mBuddiesLv = (PagerLoadMoreListView) rootView.findViewById(R.id.buddies_lv);
        mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
        mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
        mCrossImage.setOnClickListener(crossClickListener);
        mSearchEditText.setHint(mActivity.getString(R.string.search_chat_buddies));
    }

    private void initListeners() {
        mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
        mSearchEditText.addTextChangedListener(filterTextWatcher);
        mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
        // Resets the load-more footer so the list starts out idle.
        mBuddiesLv.onLoadMoreComplete();
    }

    private void initObjects() {
        userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        buddyAdapter = new ChatListAdapter(mActivity,this);
        mBuddiesLv.setAdapter(buddyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setRootView(rootView);
        (((RalberexHomeActivity) getActivity()).mTabHost.getTabWidget()).getChildAt(2).setSelected(true);
        mActivity.closeEvent(mEventId);
        createFlurryScreenEvent("Chat_List");
        mActivity.createPageEvent("Chat_List");
        // Reloads from the database only when returning from a pause with an empty search box. A
        // non-empty search keeps the filtered server results on screen.
        if (isResumed && (mSearchEditText.getText().toString().trim().equalsIgnoreCase(""))) {
            LogUtils.infoMsg("In Resume called ");
            getBuddiesFromDb();
        }
        // Cleared here so the text watcher starts scheduling searches again.
        isResumed = false;
        mActivity.app.getChatServices().registerDataUpdateCallback(dataUpdateCallback);
        // On the very first resume the service may not be bound yet. In that case
        // onServiceConnected attaches the roster listener instead.
        if (mChat != null) {
            addRoasterListner();
        }
        mActivity.updateChatNotificationText();
        SharedPreferencesUtils.writeBoolean(mActivity,"afterLogin",false);
        mActivity.showActivity("chat");
        mActivity.getAds("chat");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused; see the isResumed field.
        isResumed = true;
        mActivity.closeEvent(mEventId);

    }

    // ***************************************************************************
    // Description :- Get Chat Buddies list from server.
    // Input :- searchBuddy:-filter text.
    // Type:- chat_type
    // Output :- Update on Db and validate with Db.
    // ***************************************************************************

    public void getBuddies(final String searchBuddy,String page,final String size, final String type, final int order,final boolean showAlert) {
    // Calls made while a request is already running are dropped, not queued. Order -1 replaces the
    // list and shows the progress overlay; order 1 appends a page.
    if(!isAPiProgress) {
        LogUtils.infoMsg("Get buddies called");
        if(order == -1){
            showRalberexProgress(rootView);
        }

        mActivity.createFlurrySearchWordEvent(searchBuddy);
        isAPiProgress = true;
        mActivity.app.getChatServices().getBuddyList(userId, "", searchBuddy, page, size, type,
                new RalberexServices.IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        // Code 100 is success with a list of users, 101 carries a message string,
                        // and any other code goes to the generic error dialog.
                        if (errorCode == 100) {
                            ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
                            switch (order) {
                                case -1:
                                    buddyList.clear();
                                    buddyList.addAll(buddiesList);
                                    break;
                                case 1:
                                    // Removes from the new page any user whose id already appears
                                    // in buddyList, ignoring case, so an appended page does not
                                    // duplicate existing entries.
                                    for (int i = 0; i < buddyList.size(); i++) {
                                        for (int j = 0; j < buddiesList.size(); j++) {
                                            RalberexUser serverUser = buddyList.get(i);
                                            RalberexUser dbUser = buddiesList.get(j);
                                            if (serverUser.getId().equalsIgnoreCase(dbUser.getId())) {
                                                buddiesList.remove(dbUser);
                                            }
                                        }
                                    }
                                    // Appends what is left of the page after the current last
                                    // entry.
                                    buddyList.addAll(buddyList.size(), buddiesList);
                                    mBuddiesLv.onLoadMoreComplete();
                                    break;

                                default:
                                    break;
                            }
                            isAPiProgress = false;

                        } else if (errorCode == 101) {
                            String message = (String) object;
                            // The server message is shown only for a user-initiated search with
                            // non-empty text, so an empty full-list load never pops up an alert.
                            if (showAlert && searchBuddy.length() > 0) {
                                mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                            }
                            mBuddiesLv.onLoadMoreComplete();
                            isAPiProgress = false;

                        } else {
                            mActivity.showErrorDailog(errorCode, object);
                            mBuddiesLv.onLoadMoreComplete();
                            isAPiProgress = false;

                        }

                        // With a search term the adapter shows the server results directly.
                        // Without one, the list goes through the database merge and timestamp
                        // sort, which calls setData itself.
                        if (searchBuddy.length() > 0) {
                            buddyAdapter.setData(buddyList);
                        } else {
                            getBuddiesFromDb();
                        }
                        if (isServiceConnected) {
                            addRoasterListner();
                        }
                        dismissRalberexProgress(rootView);
                    }
                });
    }
    }

    // get details from db and show.
    public void getBuddiesFromDb() {
        // Reads every ChatUser row and maps its columns onto a fresh user. The id doubles as the
        // chat user name, which getUserAddress turns into the XMPP address.
        ArrayList<RalberexUser> dbUserList = new ArrayList<RalberexUser>();
        String query = "select * from ChatUser";
        mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        RalberexUser ralberexUser = new RalberexUser();
                        HashMap<String, String> map = (HashMap<String, String>) data.get(i);
                        ralberexUser.setId(map.get("userId"));
                        ralberexUser.setChatUserName(ralberexUser.getId());
                        ralberexUser.setName(map.get("userName"));
                        ralberexUser.setImagePath(map.get("imagePath"));
                        ralberexUser.setGender(map.get("gender"));
                        dbUserList.add(ralberexUser);
                        LogUtils.infoMsg("Database User Information " + ralberexUser);
                    }
                }
                // Called even when the query returns null, in which case an empty list is passed
                // on.
                checkServerListWithDb(dbUserList);
            }
        });

    }

    // double check with server list and update info.
    private String lastUserId = "";

    /**
     * Does nothing when buddyList is empty. Otherwise it appends users found only in the database,
     * skipping ids already in the list (ignoring case), and requests each user's last chat record.
     */
    public void checkServerListWithDb(ArrayList<RalberexUser> dbUserList) {
        if ((buddyList != null) && (buddyList.size() > 0)) {
            lastUserId = "";
            for (int i = 0; i < buddyList.size(); i++) {
                for (int j = 0; j < dbUserList.size(); j++) {
                    RalberexUser serverUser = buddyList.get(i);
                    RalberexUser dbUser = dbUserList.get(j);
                    if (serverUser.getId().equalsIgnoreCase(dbUser.getId())) {
                        dbUserList.remove(dbUser);
                    }
                }
            }

            buddyList.addAll(dbUserList);
            if ((buddyList != null) && (buddyList.size() > 0)) {
                lastUserId = buddyList.get(buddyList.size() - 1).getId();
            }
            for (int i = 0; i < buddyList.size(); i++) {
                final RalberexUser ralberexUser = buddyList.get(i);
                LogUtils.infoMsg("start with update");
                // One asynchronous request per buddy. Each callback stores the result on that
                // buddy object.
                mActivity.app.getChatServices().getLastChatRecord(userId, ralberexUser.getId(),
                        new RalberexServices.IServiceCallBack() {
                            @Override
                            public void jobDone(byte errorCode, Object object) {
                                if (object != null) {
                                    XMPPMessages chatMessage = (XMPPMessages) object;
                                    ralberexUser.setLastChatMessage(chatMessage);
                                    LogUtils.infoMsg(" getLastChatMessage  1 " + ralberexUser.getLastChatMessage().getTimeStamp());
                                } else {
                                    // A message stored by an earlier load is kept when the lookup
                                    // now returns nothing.
                                    if (ralberexUser.getLastChatMessage() != null) {
                                        LogUtils.infoMsg(" getLastChatMessage  2  " + ralberexUser.getLastChatMessage().getTimeStamp());
                                    } else {
                                        XMPPMessages emptyMsg = new XMPPMessages();
                                        // "-1" lets the comparator parse a number for users with
                                        // no chat. For example, timestamps 500, -1 and 900 sort as
                                        // 900, 500, -1, so these users go last.
                                        emptyMsg.setTimeStamp("-1");
                                        ralberexUser.setLastChatMessage(emptyMsg);
                                        LogUtils.infoMsg(" getLastChatMessage 3 " + ralberexUser.getLastChatMessage().getTimeStamp());
                                    }
                                }
                                // The entry at index 0 before sorting is removed and reinserted at
                                // the front, so it stays first whatever its timestamp.
                                RalberexUser user = buddyList.get(0);
                                if (lastUserId.equalsIgnoreCase(ralberexUser.getId())) {
                                    Collections.sort(buddyList, descendingOrder());
                                    buddyList.remove(user);
                                    for (int i=0;i<buddyList.size();i++){
                                        LogUtils.infoMsg("   "+ buddyList.get(i).getName());
                                    }

                                    buddyList.add(0, user);
                                    buddyAdapter.setData(buddyList);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sorts by parsed last-message timestamp, larger first. For example, 900 against 500 returns
     * -1, so the 900 entry comes first; equal timestamps return 0.
     */
    private Comparator<RalberexUser> descendingOrder() {
        Comparator<RalberexUser> ascending = new Comparator<RalberexUser>() {
            public int compare(RalberexUser object1, RalberexUser object2) {
                long dist1 = Long.parseLong(object1.getLastChatMessage().getTimeStamp());
                long dist2 = Long.parseLong(object2.getLastChatMessage().getTimeStamp());
                if (dist1 != dist2) {
                    return (dist1 < dist2) ? 1 : -1;
                } else {
                    return 0;
                }
            }
        };
        return ascending;
    }

    @Override
    public void onClick(View view) {
    }

    // event listener for search edittext
    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // An explicit search runs at once and cancels any pending debounced search so the same
            // text is not fetched twice. The keyboard is hidden for any editor action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchTxt = v.getText().toString();
                getBuddies(searchTxt, "", "", type,-1, true);
                handler.removeMessages(1);
            }
            hideSoftKeyBoard();
            return false;
        }
    };
    private String searchTxt = "";
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // The clear icon is shown only when the trimmed text is non-empty.
            if(s.toString().trim().length()==0){
                mCrossImage.setVisibility(View.GONE);
            }else{
                mCrossImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit cancels the pending message and schedules a new one 1000 ms later, so only
            // a pause in typing runs a search. For example, edits at 0, 400 and 900 ms give one
            // search at about 1900 ms. Clearing the text schedules a full-list reload the same
            // way.
            if (!isResumed) {
                if (s.toString().trim().length() >= 1) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    private View.OnClickListener crossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing the text fires the text watcher, which schedules the reload of the full
            // list.
            mSearchEditText.setText("");
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The search text is read when the message fires, not when it was scheduled, so it
                // reflects the latest edits.
                String sSearch = mSearchEditText.getText().toString();
                getBuddies(sSearch, "", "", type,-1, true);
            }
        }

        ;
    };

    private BroadcastReceiver internalBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    Bundle bundle = intent.getExtras();
                    if (action != null) {

                        switch (action) {
                            case "com.ralberex.chat.unbuddy":
                                if(bundle != null){
                                    // The user arrives as a Serializable extra under the key
                                    // "Bundle". Chat history, the roster entry and the database
                                    // row are removed before the adapter drops the row.
                                    RalberexUser ralberexUser = (RalberexUser) bundle.getSerializable("Bundle");
                                    if(ralberexUser != null ){
                                        mActivity.app.getChatServices().deleteChatHistory(ralberexUser.getId(),ralberexUser.getId(),null);
                                        //Unbuddy then remove chat buddy from DB
                                        mActivity.app.getChatServices().removeBuddy(ralberexUser.getId());
                                        mActivity.app.getChatServices().deleteChatUserFromDb(ralberexUser.getId());
                                        if(buddyAdapter != null)
                                            buddyAdapter.removeChatBuddy(ralberexUser);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Listens only for the unbuddy action handled by internalBroadCast.
     */
    public void registerLevelBroadCast() {
        try {
            if (internalBroadCast != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.ralberex.chat.unbuddy");
                mActivity.registerReceiver(internalBroadCast, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unregister() {
        try {
            if (internalBroadCast != null) {
                if (mActivity != null) {
                    mActivity.unregisterReceiver(internalBroadCast);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback that receives a byte status together with a result object.
     */
    public interface IRequestCallback {

        public abstract void requestSent(byte status, Object data);
    }
}

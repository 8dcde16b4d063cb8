/*
 * Shows one category of the user's notifications, chosen by the "type" argument, in a
 * pull-to-refresh list that loads more entries as the user scrolls, and lets the user act on each
 * entry. Every server fetch goes through getGroupNotifications, and its mode value decides how
 * results merge into the shared ralberexNotifications list: -1 prepends a first load, 0 appends
 * the next page, and 1 prepends newer entries after dropping superseded ones. Row clicks arrive in
 * notificationClicks, which dispatches on the click kind to buddy request handling, alarm invite
 * acceptance or rejection, or pushes profile and alarm detail screens. Accepting an invite first
 * queries the local database for an accepted alarm with the same next alarm date. When a row comes
 * back, a quick action dialog lets the user replace that alarm, which marks it inactive, cancels
 * its system alarm and then sends the acceptance again.
 */
package com.ralberex.app.buzz;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.custom.stickylistview.PullToRefreshListView;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexNotification;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.XMPPConnectionBinder;
import com.ralberex.utils.xmpp.XMPPConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on mActivity and the helpers inherited from BaseHomeFragment. The inflated view and the
 * list state are built once and kept across view recreation.
 */
public class BuddyNotificationsFragment extends BaseHomeFragment {
    private StickyPullAndLoadListView listView = null;
    private String userId = null;
    /**
     * Receives the whole list through setData after each successful fetch. It reports row clicks
     * back through notificationClicks.
     */
    private NotificationsDetailsAdapter nofiicationsAdapter = null;
    /**
     * Kept newest first, because first loads and refreshes prepend while load more appends.
     * Element 0's notified date is the cursor for a refresh, and the last element's page and size
     * are the cursor for load more.
     */
    private ArrayList<RalberexNotification> ralberexNotifications = new ArrayList<>();
    /**
     * Non-null after the first onCreateView, so later calls reuse this view instead of inflating
     * and initialising again.
     */
    private RelativeLayout rootView = null;
    private TextView mTitleText;
    private RalberexApplication app = null;
    /**
     * Id returned by createPageEvent. It is closed before a new page event starts and again in
     * onPause.
     */
    protected String mEventId = "";
    /**
     * Cleared when a load-more fetch (mode 0) gets result code 101. From then on, onLoadMore only
     * ends the list's loading state.
     */
    protected boolean isNotificationsAvailable = true;
    /**
     * Notification category taken from the "type" argument. It picks the title, the analytics page
     * name and the notifier id sent with each fetch.
     */
    private String ntfctnType = "";
    /**
     * Fragment arguments, assigned in initObjects. That call must run before onCreateView reads
     * "type" from them.
     */
    private Bundle bundle;
    /**
     * Notification whose alarm invite is being accepted. It is stored so the acceptance can be
     * sent again after a conflicting local alarm has been made inactive.
     */
    private RalberexNotification ralberexNotification;
    /**
     * When the chat service connects, hands the XMPP listener from its binder to the chat services
     * and attaches their message listener.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The bound service must return an XMPPConnectionBinder; any other binder type fails
            // this cast with a ClassCastException.
            XMPPConnectionListener mChat = ((XMPPConnectionBinder) service).getService();
            app.getChatServices().setXMMpConnectionListner(mChat);
            app.getChatServices().setXMMpMessageListner(app.getChatServices().messageListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    /**
     * Local alarm that shares the accepted invite's next alarm date, rebuilt from database rows in
     * checkRalberexStatus. Later steps mark it inactive or deleted and cancel its system alarm.
     */
    private RalberexAlarm presenceCheckuu;

    /**
     * On first creation, inflates the layout and runs initViews, initListeners and initObjects in
     * that order. The listeners and the adapter need listView from initViews, and "type" can only
     * be read once initObjects has stored the arguments. On later calls the cached root view is
     * only detached from its old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_notification, container, false);
            mActivity.setAppTheme();
            app = mActivity.app;
            initViews();
            initListeners();
            initObjects();
            // The arguments must carry "type": setTitleText switches on this string and the fetch
            // branches call equalsIgnoreCase on it.
            ntfctnType = bundle.getString("type");
            setTitleText(ntfctnType);
            // The first fetch is posted to run 400 ms later in mode -1, which shows the progress
            // view and fills the empty list. Only alarm_request sends the "notifier_id" argument;
            // every other type sends an empty notifier id.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ntfctnType.equalsIgnoreCase("alarm_privacy"))
                        getGroupNotifications(ntfctnType, -1, "", "", "", "");
                    else if (ntfctnType.equalsIgnoreCase("alarm_request"))
                        getGroupNotifications(ntfctnType, -1, "", "", "", bundle.getString("notifier_id"));
                    else
                        getGroupNotifications(ntfctnType, -1, "", "", "", "");
                }
            }, 400);
            // Clears the unread count stored in preferences and refreshes the activity's badge
            // text, since the user is now viewing these notifications.
            SharedPreferencesUtils.writeString(mActivity, "notificationCount", "0");
            mActivity.updateNotificationText();
        } else {
            // A view can have only one parent, so the cached view is removed from the old
            // container before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Hides the tab bar on both the first and later creations. This screen is shown without
        // tabs.
        mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Any type not listed here leaves whatever text the layout gives the title view.
     */
    private void setTitleText(String ntfctnType) {
        switch (ntfctnType) {
            case "buddy_request":
                mTitleText.setText(getString(R.string.buddy_request));
                break;
            case "alarm_request":
                mTitleText.setText(getString(R.string.ralberex_invites));
                break;
            case "now_buddy":
                mTitleText.setText(getString(R.string.now_buddies));
                break;
            case "buddy_acceptance":
                mTitleText.setText(getString(R.string.accepted_users));
                break;
            case "alarm_privacy":
                mTitleText.setText(getString(R.string.attention));
                break;

        }
    }

    /**
     * When the list has entries, asks for newer ones in mode 1 and passes the newest entry's
     * notified date in the notificationId slot. For example, if entry 0 has date D, the request
     * carries D and empty page and size. An empty list falls back to a full mode -1 load with
     * progress.
     */
    public void refreshNotifications() {
        if (ralberexNotifications != null) {
            if (ralberexNotifications.size() > 0) {
                if (ntfctnType.equalsIgnoreCase("alarm_privacy"))
                    getGroupNotifications(ntfctnType, 1, "", "", ralberexNotifications.get(0).getNotifiedDate(), "");
                else if (ntfctnType.equalsIgnoreCase("alarm_request"))
                    getGroupNotifications(ntfctnType, 1, "", "", ralberexNotifications.get(0).getNotifiedDate(), bundle.getString("notifier_id"));
                else
                    getGroupNotifications(ntfctnType, 1, "", "", ralberexNotifications.get(0).getNotifiedDate(), "");
            } else {
                if (ntfctnType.equalsIgnoreCase("alarm_privacy"))
                    getGroupNotifications(ntfctnType, -1, "", "", "", "");
                else if (ntfctnType.equalsIgnoreCase("alarm_request"))
                    getGroupNotifications(ntfctnType, -1, "", "", "", bundle.getString("notifier_id"));
                else
                    getGroupNotifications(ntfctnType, -1, "", "", "", "");
            }

        }
    }

    /**
     * Runs on each return to this screen. It re-registers the root view, opens a new page event,
     * cancels the shown system notification and clears the stored unread count.
     */
    @Override
    public void onResume() {
        super.onResume();
        setRootView(rootView);
        createPageEvents(ntfctnType);
        mActivity.cancelNotification();
        SharedPreferencesUtils.writeString(mActivity, "notificationCount", "0");
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.closeEvent(mEventId);
    }

    /**
     * Closes the previous event before opening a new one, so at most one page event from this
     * fragment is open. buddy_acceptance and now_buddy share a page name. alarm_privacy and
     * unknown types use an empty page name.
     */
    public void createPageEvents(String type) {
        String page = "";
        switch (type) {
            case "buddy_acceptance":
                page = "Buddy_Accept_Notifications";
                break;
            case "buddy_request":
                page = "Buddy_Request_Notifications";
                break;
            case "now_buddy":
                page = "Buddy_Accept_Notifications";
                break;

            case "alarm_request":
                page = "Alarm_Invite_Notifications";
                break;
            case "alarm_privacy":
                break;
        }
        mActivity.closeEvent(mEventId);
        createFlurryScreenEvent(page);
        mEventId = mActivity.createPageEvent(page);
    }

    /**
     * Both completion calls are made right after wiring so the list starts in its idle state with
     * no spinner showing.
     */
    private void initListeners() {
        listView.setOnLoadMoreListener(onLoadMoreListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    protected PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshNotifications();
        }
    };


    /**
     * Pages through older notifications using the page and size stored on the last list entry. For
     * example, if the last entry carries page "3" and size "20", the request asks for page 3 with
     * size 20 and appends the results.
     */
    protected WrapperViewPullAndLoadList.OnLoadMoreListener onLoadMoreListener = new WrapperViewPullAndLoadList.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (isNotificationsAvailable) {
                if (ralberexNotifications != null) {
                    if (ralberexNotifications.size() > 0) {
                        // An empty page on the last entry means there is no further page to
                        // request, so the list only stops its loading state.
                        if (ralberexNotifications.get(ralberexNotifications.size() - 1).getPage().length() > 0) {
                            if (ntfctnType.equalsIgnoreCase("alarm_privacy"))
                                getGroupNotifications(ntfctnType, 0, ralberexNotifications.get(ralberexNotifications.size() - 1).getPage(),
                                        ralberexNotifications.get(ralberexNotifications.size() - 1).getSize(), "", "");
                            else if (ntfctnType.equalsIgnoreCase("alarm_request"))
                                getGroupNotifications(ntfctnType, 0, ralberexNotifications.get(ralberexNotifications.size() - 1).getPage(),
                                        ralberexNotifications.get(ralberexNotifications.size() - 1).getSize(), "", bundle.getString("notifier_id"));
                            else
                                getGroupNotifications(ntfctnType, 0, ralberexNotifications.get(ralberexNotifications.size() - 1).getPage(),
                                        ralberexNotifications.get(ralberexNotifications.size() - 1).getSize(), "", "");
                        } else {
                            listView.onLoadMoreComplete();
                        }
                    } else {
                        // With nothing loaded yet, a scroll to the bottom falls back to a full
                        // first load.
                        if (ntfctnType.equalsIgnoreCase("alarm_privacy"))
                            getGroupNotifications(ntfctnType, -1, "", "", "", "");
                        else if (ntfctnType.equalsIgnoreCase("alarm_request"))
                            getGroupNotifications(ntfctnType, -1, "", "", "", bundle.getString("notifier_id"));
                        else
                            getGroupNotifications(ntfctnType, -1, "", "", "", "");
                    }
                }
            } else {
                // Reached after a load-more returned code 101, so no request is sent.
                listView.onLoadMoreComplete();
            }

        }
    };

    /**
     * The type argument selects both the progress handling and the merge rule: only -1 shows the
     * progress view. In the callback, 100 carries the new list, 101 means no results, and any
     * other code opens an error dialog. Whatever the code, the list's loading states end, the
     * activity's progress dialog closes and the unread count resets. Exceptions in the callback
     * are printed and leave the list unchanged.
     */
    private void getGroupNotifications(String notificationType, final int type, String page, String size, String notificationId, String notifierId) {
        if (mActivity == null)
            mActivity = (RalberexHomeActivity) getActivity();
        // Refreshes and load-more rely on the list's own spinner, so only the first load shows the
        // fragment progress view.
        if (type == -1)
            showRalberexProgress(rootView);
        app.getNotificationServices().getUserGroupNotifications(userId, notificationType, page, size, notificationId, notifierId,
                new RalberexServices.IServiceCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        try {
                            if (errorCode == 100) {
                                dismissRalberexProgress(rootView);
                                ArrayList<RalberexNotification> currentNotifications = (ArrayList<RalberexNotification>) object;
                                switch (type) {
                                    case -1:
                                        // Prepends the results. On an empty list this simply fills
                                        // it in server order.
                                        ralberexNotifications.addAll(0, currentNotifications);
                                        listView.onLoadMoreComplete();
                                        listView.onRefreshComplete();
                                        break;

                                    case 0:
                                        // Appends the results after the last entry, keeping the
                                        // list in newest-first order.
                                        ralberexNotifications.addAll(ralberexNotifications.size(), currentNotifications);
                                        listView.onLoadMoreComplete();
                                        listView.onRefreshComplete();
                                        break;
                                    case 1:
                                        // Drop older entries for the same alarm before prepending the new ones
                                        ArrayList<RalberexNotification> list = new ArrayList<>();
                                        // For each new entry of type comment_on_alarm,
                                        // alarm_privacy, alarm_left or alarm_accepted, collects
                                        // existing entries of the same type whose alarm id
                                        // matches, ignoring case. For example, with existing [X:
                                        // comment_on_alarm on alarm 7, Y: buddy_request] and new
                                        // [N: comment_on_alarm on alarm 7], X is dropped and the
                                        // list becomes [N, Y].
                                        for (int i = 0; i < currentNotifications.size(); i++) {
                                            if (currentNotifications.get(i).getType().equalsIgnoreCase("comment_on_alarm") || currentNotifications.get(i).getType().equalsIgnoreCase("alarm_privacy") || currentNotifications.get(i).getType().equalsIgnoreCase("alarm_left") || currentNotifications.get(i).getType()
                                                    .equalsIgnoreCase("alarm_accepted")) {
                                                // Each new entry of these four types must carry an
                                                // alarm, because its id is compared below.
                                                RalberexAlarm alarm = currentNotifications.get(i).getRalberexAlarm();
                                                for (int j = 0; j < ralberexNotifications.size(); j++) {
                                                    LogUtils.infoMsg(" J posiiton " + j);
                                                    RalberexNotification notification = ralberexNotifications.get(j);
                                                    if (notification.getType().equalsIgnoreCase(currentNotifications.get(i).getType())) {
                                                        RalberexAlarm ralberexAlarm = ralberexNotifications.get(j).getRalberexAlarm();
                                                        // Existing entries with no alarm are kept.
                                                        if (ralberexAlarm != null && ralberexAlarm.getAlarmId().equalsIgnoreCase(alarm.getAlarmId())) {
                                                            list.add(notification);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Removal happens only after the scan finishes, so the
                                        // inner loop walks an unchanged list.
                                        ralberexNotifications.removeAll(list);
                                        ralberexNotifications.addAll(0, currentNotifications);
                                        listView.onLoadMoreComplete();
                                        listView.onRefreshComplete();
                                        break;
                                }
                                // The adapter gets the whole merged list again on every success,
                                // not just the new entries.
                                nofiicationsAdapter.setData(ralberexNotifications);
                                nofiicationsAdapter.notifyDataSetChanged();
                            } else if (errorCode == 101) {
                                String s = (String) object;
                                dismissRalberexProgress(rootView);
                                if (type == 0)
                                    isNotificationsAvailable = false;
                                listView.onRefreshComplete();
                                listView.onLoadMoreComplete();
                            } else {
                                listView.onLoadMoreComplete();
                                listView.onRefreshComplete();
                                dismissRalberexProgress(rootView);
                                mActivity.showErrorDailog(errorCode, object);
                            }
                            // Runs after every branch, so the spinners end and the badge resets
                            // even after an error.
                            listView.onLoadMoreComplete();
                            listView.onRefreshComplete();
                            mActivity.dismissProgressDialog();
                            SharedPreferencesUtils.writeString(mActivity, "notificationCount", "0");
                            mActivity.updateNotificationText();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Reads the user id from preferences, with an empty default. It also wires the adapter's click
     * listener before the adapter is set on the list.
     */
    private void initObjects() {
        userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        nofiicationsAdapter = new NotificationsDetailsAdapter(mActivity);
        nofiicationsAdapter.setViewClickListener(notificationClicks);
        listView.setAdapter(nofiicationsAdapter);
        bundle = getArguments();

    }

    /**
     * Set to true once a buddy request approval completes.
     */
    boolean isApprovedBuddy = false;

    /**
     * Only RalberexNotification objects are acted on. Any click first records the "notification"
     * activity and ad request. alarm_privacy clicks open the alarm details, and every other click
     * kind reads the first user of the notification before the switch.
     */
    protected BaseActivity.INotificationClicks notificationClicks = new BaseActivity.INotificationClicks() {
        @Override
        public void onNotificationClick(Object object, String typeOfClick, String buddiesList) {
            LogUtils.infoMsg("NotificationClicked BNF");
            mActivity.showActivity("notification");
            mActivity.getAds("notification");
            if (object instanceof RalberexNotification) {
                Intent intent = new Intent();
                RalberexNotification notification = (RalberexNotification) object;
                if (notification != null) {
                    if (typeOfClick.equalsIgnoreCase("alarm_privacy")) {
                        Bundle socialBundle = new Bundle();
                        socialBundle.putSerializable("alarm", notification.getRalberexAlarm());
                        SocialAlarmDetailsFragment alarmFragment = new SocialAlarmDetailsFragment();
                        alarmFragment.setArguments(socialBundle);
                        mActivity.pushFragments(mActivity.getCurrentTab(), alarmFragment, true, true);
                    } else {
                        final ArrayList<RalberexUser> ralberexUsers = notification.getRalberexUsers();
                        RalberexAlarm ralberexAlarm = notification.getRalberexAlarm();
                        // The first listed user is the one approved, rejected, added to chat or
                        // opened as a profile below.
                        RalberexUser user = ralberexUsers.get(0);
                        nofiicationsAdapter.notifyDataSetChanged();
                        switch (typeOfClick) {
                            // The approval callback changes the row to "now_buddy", adds the user
                            // as a chat buddy and records an Accept event. An Accept event is also
                            // recorded right away, without waiting for the callback.
                            case "approve":
                                mActivity.handleBuddyRequest(user.getId(), "approve", new IAlertCallBack() {
                                    @Override
                                    public void callback(boolean condition) {
                                        notifyTargetFragment(51, null);
                                        notification.setType("now_buddy");
                                        isApprovedBuddy = true;
                                        nofiicationsAdapter.notifyDataSetChanged();
                                        app.getChatServices().addBuddy(user.getId(), "");
                                        createCustomEventsReq(user.getGender(), user.getId(), user.getName(), "Accept", "Buddy_Request");
                                    }
                                });
                                createCustomEventsReq(user.getGender(), user.getId(), user.getName(), "Accept", "Buddy_Request");
                                mActivity.showActivity("accept");
                                mActivity.getAds("accept");
                                break;
                            // The row is removed locally at once, without waiting for any server
                            // result, and the adapter is told to redraw.
                            case "reject":
                                notifyTargetFragment(51, null);
                                mActivity.handleBuddyRequest(user.getId(), "reject", null);
                                ralberexNotifications.remove(notification);
                                createCustomEventsReq(user.getGender(), user.getId(), user.getName(), "Decline", "Buddy_Request");
                                nofiicationsAdapter.notifyDataSetChanged();
                                createCustomEventsReq(user.getGender(), user.getId(), user.getName(), "Decline", "Buddy_Request");
                                mActivity.showActivity("decline");
                                mActivity.getAds("decline");
                                break;
                            // buddiesList is a comma-separated list of user ids. For example,
                            // "12,34" leads to addBuddy("12") and then addBuddy("34"), and the row
                            // is removed.
                            case "chat_buddy_request":
                                mActivity.handleChatBuddyRequest(buddiesList, "approve", notification.getNotificationId(), callBack);
                                ralberexNotifications.remove(notification);
                                nofiicationsAdapter.notifyDataSetChanged();
                                String[] buddies = buddiesList.split(",");
                                for (int i = 0; i < buddies.length; i++)
                                    app.getChatServices().addBuddy(buddies[i], "");
                                break;

                            case "mutual_buddies_visit":
                                // This local bundle hides the arguments field for the rest of the
                                // switch. It carries the current user id and the clicked user's id
                                // for the buddies screen.
                                Bundle bundle = new Bundle();
                                bundle.putInt("Bundle", 2);
                                bundle.putString("buddyId", userId);
                                bundle.putString("otherBbuddyId", notification.getRalberexUsers().get(0).getId());
                                BuddiesFragment buddiesFragment = new BuddiesFragment();
                                buddiesFragment.setArguments(bundle);
                                mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
                                break;
                            // Marks the alarm accepted on the object before any server call and
                            // stores the notification for a possible re-send. checkRalberexStatus
                            // then looks for a local alarm with the same next alarm date.
                            case "accept_alarm":
                                notifyTargetFragment(52, null);
                                ralberexNotification = notification;
                                ralberexAlarm.setStatus("accepted");
                                checkRalberexStatus("accept_alarm", notification);
                                break;
                            // Rejection skips the conflict check, and the "rejected" status is
                            // sent straight to the server.
                            case "reject_alarm":
                                ralberexAlarm.setStatus("rejected");
                                changeStatusOfAlarm("reject_alarm", notification);
                                break;
                            case "alarm_request":
                                Bundle socialBundle = new Bundle();
                                socialBundle.putSerializable("alarm", ralberexAlarm);
                                SocialAlarmDetailsFragment alarmFragment = new SocialAlarmDetailsFragment();
                                alarmFragment.setArguments(socialBundle);
                                mActivity.pushFragments(mActivity.getCurrentTab(), alarmFragment, true, true);
                                break;
                            case "profile_visit":
                                onProfileListItemClick(user, BuddyNotificationsFragment.this);
                                break;
                            // Scans the alarm's group users for isCreator "yes". If several match,
                            // the last one wins; if none match, nothing opens.
                            case "creator_profile_visit":
                                RalberexUser creater = null;
                                for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                                    RalberexUser ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
                                    if (ralberexUser.isCreator().equalsIgnoreCase("yes"))
                                        creater = ralberexUser;
                                }
                                if (creater != null)
                                    onProfileListItemClick(creater, BuddyNotificationsFragment.this);
                                break;
                        }
                    }
                }
            }

        }
    };
    /**
     * Given to the quick action dialog. true replaces the old alarm by making it inactive, which
     * leads on to the acceptance. false only redraws the list.
     */
    protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback() {
        @Override
        public void onReplace(boolean isReplaced) {
            if (isReplaced)
                inActivieoldRalberex();
            else
                nofiicationsAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Set when the old alarm's status change starts. It tells changeStatusOfAlarm's callback to
     * follow up by sending the pending acceptance, and it is cleared once that follow-up is
     * issued.
     */
    protected boolean isFromPresence = false;
    /**
     * Passed to handleChatBuddyRequest; it ignores the result.
     */
    protected IAlertCallBack callBack = new IAlertCallBack() {

        @Override
        public void callback(boolean condition) {
        }
    };

    /**
     * Looks for locally accepted alarms that share the invite's next alarm date. Each matching row
     * rebuilds presenceCheckuu and loads its group users, then sets the dialog text to that
     * alarm's name and shows the dialog. A null result sends the status change directly.
     */
    private void checkRalberexStatus(final String status, final RalberexNotification notification) {
        // Single quotes in the date are doubled so the value stays inside the SQL string literal.
        // For example, a'b is sent as 'a''b'.
        String retrieveAlarm = "select * from Alarm where nextAlarmDate ='" + String.valueOf(notification.getRalberexAlarm().getNextAlarmDate()).replace("'", "''") + "' and status = 'accepted'";
        // The replace callback is attached before the query runs, so it is in place whenever the
        // dialog is shown.
        mActivity.ralberexPresenceQuickACtion(replaceCallBack);
        mActivity.dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
                if (alarmData != null) {
                    for (int i = 0; i < alarmData.size(); i++) {
                        HashMap<String, String> map = alarmData.get(i);
                        // The stored id column must parse as an int; a non-numeric value makes
                        // parseInt throw NumberFormatException.
                        int id = Integer.parseInt(map.get("id"));
                        String alarmId = map.get("alarmId");
                        String name = map.get("alarmname");
                        String description = map.get("description");
                        String doodleId = map.get("doodleid");
                        String ringToneId = map.get("ringtoneid");
                        String category = map.get("category");
                        String alarmDate = map.get("alarmDate");
                        String nextAlarmDate = map.get("nextAlarmDate");
                        String frequency = map.get("frequeny");
                        String snoozeFrequency = map.get("snoozeinterval");
                        String noOfPeople = map.get("noOfPeople");
                        String noOfPeopleJoined = map.get("noOfPeopleJoined");
                        String privacy = map.get("privacy");
                        String url = map.get("url");
                        String thumbnial = map.get("thumbnialPath");
                        // This local status hides the method's status parameter only inside the
                        // loop. The else branch below still passes the parameter, which is
                        // "accept_alarm".
                        String status = map.get("status");
                        String createdBy = map.get("createdBy");
                        String isRandom = map.get("isSurprise");
                        String contentType = map.get("contenttype");
                        String contentText = map.get("contenttext");
                        String alarm_content_id = map.get("alarm_content_id");
                        String surpriseName = map.get("surprisename");
                        String surpriseDesc = map.get("surprisedesc");
                        String videoPath = map.get("videoPath");
                        String timezone = map.get("timezone");
                        String actualDate = map.get("actualdate");
                        presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleId,
                                category, name, description, alarmDate, nextAlarmDate,
                                frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined,
                                privacy, url, thumbnial, status,
                                createdBy, id, contentType, contentText, isRandom,
                                surpriseName, surpriseDesc, videoPath, timezone, actualDate);
                        // Sets the alarm dates again and the content id, which the constructor
                        // call above does not take.
                        presenceCheckuu.setAlarmDate(alarmDate);
                        presenceCheckuu.setNextAlarmDate(nextAlarmDate);
                        presenceCheckuu.setAlarmContentId(alarm_content_id);
                        // Same quote doubling, applied to the alarm id before building the group
                        // users query.
                        String groupUsersQuery = "select * from AlarmUser where alarmId ='" + String.valueOf(alarmId).replace("'", "''") + "'";
                        mActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data,
                                                     byte resp) {
                                if (data != null) {
                                    ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
                                    for (int i = 0; i < data.size(); i++) {
                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(i).get("userName"));
                                        user.setId(data.get(i).get("userId"));
                                        user.setIsCreator(data.get(i).get("isCreator"));
                                        user.setImageThumbPath(data.get(i).get("imagePath"));
                                        user.setIsShyBird(data.get(i).get("isShyBird"));
                                        user.setGender(data.get(i).get("gender"));
                                        user.setStatus(data.get(i).get("status"));
                                        user.setSpecialProfile(data.get(i).get("specialprofile"));
                                        user.setNotificationStatus(data.get(i).get("notifications"));
                                        groupUsers.add(user);
                                    }
                                    // Each matching row overwrites presenceCheckuu, so after
                                    // several rows it holds the last one handled.
                                    presenceCheckuu.setGroupUsersList(groupUsers);
                                }
                                // The dialog is shown even when the group users query returns
                                // null.
                                mActivity.setKeepRalberexText(name);
                                mActivity.ralberexPresenceQuickAction.show();
                            }
                        });

                    }
                } else
                    changeStatusOfAlarm(status, notification);
            }
        });
    }

    /**
     * Deletes the old alarm's local record, then sends the status "delete" under the case
     * "deleted". That case has no branch on code 100; on code 102 with isFromPresence set, the
     * pending acceptance is sent again.
     */
    protected void deleteOldRalberex() {
        mActivity.app.getAlarmServices().deleteAlarmRecord(presenceCheckuu.getAlarmId(), new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data,
                                     byte resp) {
                isFromPresence = true;
                RalberexNotification ralberexNotification = new RalberexNotification();
                ralberexNotification.setRalberexAlarm(presenceCheckuu);
                presenceCheckuu.setStatus("delete");
                changeStatusOfAlarm("deleted", ralberexNotification);
            }
        });
    }

    /**
     * Sends the old alarm's status as "inactive". On success, the "inactive" branch cancels its
     * system alarm and sends the stored acceptance. For example, accept, then dialog, then
     * replace, then inactive success, then cancelAlarm, then the accept_alarm call, which turns
     * the row into alarm_invite_accepted.
     */
    public void inActivieoldRalberex() {
        isFromPresence = true;
        RalberexNotification ralberexNotification = new RalberexNotification();
        ralberexNotification.setRalberexAlarm(presenceCheckuu);
        presenceCheckuu.setStatus("inactive");
        changeStatusOfAlarm("inactive", ralberexNotification);
    }

    /**
     * Cancels the scheduled AlarmReceiver broadcast matched by this alarm's request code.
     */
    public void cancelAlarm(RalberexAlarm ralberexAlarm) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        RalberexAlarmUtils.cancelAlarm(mActivity, alarmManager, AlarmReceiver.class, ralberexAlarm.getRequestCode());
    }

    /**
     * Sends the alarm's current status through alarmToggleJoin; caseValue only chooses the
     * follow-up. A notification without an alarm sends nothing. Code 102 is handled like success
     * in the presence chain; otherwise it shows the server message and removes the row. Any other
     * code clears the alarm status.
     */
    private void changeStatusOfAlarm(final String caseValue, final RalberexNotification notification) {
        final RalberexAlarm ralberexAlarm = notification.getRalberexAlarm();
        if (ralberexAlarm != null) {
            mActivity.app.getAlarmServices().alarmToggleJoin(userId, ralberexAlarm, ralberexAlarm.getStatus(), "", "yes", new RalberexServices.IServiceCallBack() {

                @SuppressWarnings("unchecked")
                @Override
                public void jobDone(byte errorCode, Object object) {
                    try {
                        if (errorCode == 100) {
                            switch (caseValue) {
                                case "accept_alarm":
                                    // The new row type lets the adapter draw the invite as
                                    // accepted.
                                    notification.setType("alarm_invite_accepted");
                                    nofiicationsAdapter.notifyDataSetChanged();
                                    mActivity.dismissProgressDialog();
                                    if (object instanceof String) {
                                        String message = (String) object;
                                        nofiicationsAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case "inactive":
                                    // Only continues the replace flow. Clearing the flag keeps a
                                    // later "inactive" result from sending the acceptance again.
                                    if (isFromPresence) {
                                        if (ralberexNotification != null) {
                                            cancelAlarm(presenceCheckuu);
                                            changeStatusOfAlarm("accept_alarm", ralberexNotification);
                                        }
                                        isFromPresence = false;
                                    }
                                    break;
                            }
                        } else if (errorCode == 102) {
                            // In the presence chain, code 102 still cancels the old alarm and
                            // sends the pending acceptance.
                            if (isFromPresence) {
                                if (ralberexNotification != null) {
                                    cancelAlarm(presenceCheckuu);
                                    changeStatusOfAlarm("accept_alarm", ralberexNotification);
                                }
                                isFromPresence = false;
                            } else {
                                // Outside that chain, code 102 must carry a String message. The
                                // notification is then dropped from the list.
                                String message = (String) object;
                                mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                                ralberexNotifications.remove(notification);
                                nofiicationsAdapter.notifyDataSetChanged();
                                mActivity.dismissProgressDialog();
                            }
                        } else {
                            // Clears the status set before the call, so a failed request does not
                            // leave the alarm marked accepted or rejected.
                            ralberexAlarm.setStatus("");
                            if (object instanceof String) {
                                String message = (String) object;
                                mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
                            } else {
                                mActivity.showErrorDailog(errorCode, object);
                            }
                            nofiicationsAdapter.notifyDataSetChanged();
                            mActivity.dismissProgressDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        }

    }

    /**
     * Builds an event with the buddy's gender, id, name and action. It is sent only when
     * getBKInstance returns an instance, and the returned event id is logged with the data.
     */
    protected void createCustomEventsReq(String gender, String id, String name, String keyApprove, String eventName) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("BuddyGender", gender);
        data.put("BuddyID", id);
        data.put("BuddyName", name);
        data.put("BuddyRequestAction", keyApprove);
        if (QuadaVan.getBKInstance() != null) {
            String mEventID = QuadaVan.getBKInstance().createEvent(eventName, data, false);
            BKUtilLogger.showErrorLog("bk_test", mEventID + data.toString());
        }
    }

    /**
     * Must run after inflation, because both views are looked up inside rootView.
     */
    private void initViews() {
        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        listView = (StickyPullAndLoadListView) rootView.findViewById(R.id.buzz_listview);
        listView.setBackGroundTransparent();

    }

    /**
     * Closes all three page names whatever this screen's type was. It unregisters through the
     * activity only when mActivity is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeFlurryEvent("Buddy_Accept_Notifications");
        closeFlurryEvent("Buddy_Request_Notifications");
        closeFlurryEvent("Alarm_Invite_Notifications");
        if (mActivity != null)
            mActivity.unregister();
    }

}

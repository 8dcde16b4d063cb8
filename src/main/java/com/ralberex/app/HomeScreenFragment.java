/*
 * Shows the user's home list in a sticky pull-to-refresh list, in one of three modes: the user's
 * upcoming alarms, their alarm history, or a people search with buddy actions. The selectedOption
 * field holds the mode, and the refresh, load-more, option and network callbacks all read it
 * before they write into the shared HomeScreenAdapter. Upcoming alarms are first synced from the
 * server, then past one-off rows are purged from the local database, and the rest are read back
 * with their group users and then published. History and people results are paged by tokens stored
 * on the last loaded item. The fragment also offers friend suggestions after registration, handles
 * app links and the contacts permission, and runs an invite/share popup.
 */
package com.ralberex.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.ContactsListFragment;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.SearchAlarmsFragment;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.ProfileSearchFragment;
import com.ralberex.app.profile.others.OthersProfileFragment;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.quickaction.PopupWindows;
import com.ralberex.custom.stickylistview.PullToRefreshListView;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.StickyPullListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Many listener interfaces are implemented, but onItemClick, onStickyHeaderChanged and onDismiss
 * have empty bodies. Of the implemented listener callbacks, only onClickSkip does any work.
 */
public class HomeScreenFragment extends BaseHomeFragment implements
        AdapterView.OnItemClickListener,
        StickyListHeadersAdapter.OnHeaderClickListener,
        StickyPullListView.OnStickyHeaderChangedListener,
        
        PopupWindows.OnCustomDismissListener,
        BaseActivity.ISkipListener{

    /**
     * Reused by getDetails for each item it builds, so after a call it points at the last item in
     * the returned list.
     */
    private ListItem litem = null;

    public StickyPullAndLoadListView mListView = null;

    public HomeScreenAdapter mHomeAdapter = null;

    /**
     * Both lists are created in initObjects. historyAlarms is replaced, not mutated, after each
     * history reply, because checkAlarms returns a new list.
     */
    private ArrayList<RalberexAlarm> alarmsList = null, historyAlarms;

    /**
     * People-search results. The page number and size on the last element drive the next load-more
     * request.
     */
    private ArrayList<RalberexUser> buddyList;

    private String mUserName = null;
    
    private TextView mName;

    public boolean isEmpty = false;

    private String userId = null;

    private RelativeLayout rootView = null;

    /**
     * The stored name split on whitespace. Only index 0 is shown, lowercased. "Ana Lopez" gives
     * ["Ana","Lopez"] and then "ana". An empty name still yields one element, so index 0 exists.
     */
    private String[] usernameArray = null;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. onResume uses
     * it for the delayed local reload.
     */
    private Handler handler = new Handler();

    /**
     * Counts the finished per-alarm group-user queries in getData. retrieveAlarms resets it before
     * each pass, so the list is published once the count equals the row count.
     */
    private int dataCount = 0;

    protected AlarmManager alarmManager = null;

    boolean isFromRegistration = false;

    /**
     * True until the first getMyAlarms reply arrives. While true, onResume skips the delayed
     * reload, because onCreateView has already started a load, and it calls checkAPIVersion
     * instead.
     */
    private boolean isFirstTime = true;

    public FrameLayout mDummyFrameLayout = null;

    /**
     * Current mode: 0 is the user's alarms, 1 is history, 2 is people search. Set from the
     * arguments, from optionListener, and reset by scrooltotopwithAlarm.
     */
    private int selectedOption = 0;
    
    protected long firstClickTime =  0;
    
	/**
	 * The invite popup built by shareQuickAction(). Each branch of onClickShareListener dismisses
	 * this same instance.
	 */
	private Dialog shareQuickAction = null;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.activity_home_screen, container, false);
            RalberexAlarmUtils.getCurrentTimeAsString();
            getBundleData();
            initObjects();
            initViews();
            initListeners();
			getFriends();
        } else {
            // A cached root still attached to its old container must be detached first. Returning
            // a view that already has a parent makes the framework's addView throw
            // IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

	/**
	 * Opens BuddiesFragment in suggestion mode on the current tab, with this fragment as target.
	 * fblist is null unless the login type led to a friend fetch through the facebook helper.
	 */
	private void getFriendSuggetions(int typoOfLogin, ArrayList<String> fblist) {
    	Bundle bundle = new Bundle();
		bundle.putSerializable("suggetions", "friend_suggetions");
		bundle.putInt("typeOfLogin", typoOfLogin);
		bundle.putSerializable("fblist",fblist);
    	BuddiesFragment fragment = new BuddiesFragment();
    	fragment.setArguments(bundle);
 		fragment.setTargetFragment(this, 0);
 		mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
		
	}

	/**
	 * Runs 200 ms later. It notifies the adapter before scrolling, so the scroll to row 0 acts on
	 * the current rows. mHomeAdapter is set in the same onCreateView pass as mListView, so
	 * checking the list covers both.
	 */
	public void scrooltotop() {
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    mHomeAdapter.notifyDataSetChanged();
                    mListView.setFastScrollEnabled(false);
                    mListView.smoothScrollToPosition(0);
                }
            }
        }, 200);
    }
    
    /**
     * Like scrooltotop, but it first switches to mode 0, reloads local alarms through refreshData
     * and clears the search text.
     */
    public void scrooltotopwithAlarm() {
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                	 selectedOption = 0;
                     refreshData();
                     setSearchText("");
                    mListView.setFastScrollEnabled(false);
                    mListView.smoothScrollToPosition(0);
                }
            }
        }, 200);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the launch arguments. Because "alarm_missed" is checked after "find_people", a bundle
     * that has both ends with selectedOption 1. A "type" key defers navigation by 200 ms, and the
     * profile case passes the whole argument bundle on to OthersProfileFragment.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Bundle")) {
                isFromRegistration = bundle.getBoolean("Bundle", false);
            }
            if(bundle.containsKey("find_people")) {
            	selectedOption = 2;
            }
            if (bundle.containsKey("type")) {
                final String notificationType = bundle.getString("type");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (notificationType != null) {
                            // "profile_visit" // "create_ralberex" //
                            // "search_ralberex"
                            switch (notificationType) {
                                case "profile_visit":
                                    OthersProfileFragment fragment = new OthersProfileFragment();
                                    fragment.setArguments(bundle);
                                    mActivity.pushFragments(mActivity.getCurrentTab(),
                                            fragment, true, true);
                                    break;
                                case "create_ralberex":
                                    mActivity.openCreateRalberex();
                                    break;
                                case "search_ralberex":
                                    openSearchRalberex();
                                    break;

                               

                            }

                        }
                    }
                }, 200);
            }
            if(bundle.containsKey("alarm_missed")){
		        // Only the value "alarm_missed", in any letter case, selects history. Any other
		        // value keeps the mode chosen earlier.
		        if(bundle.getString("alarm_missed").equalsIgnoreCase("alarm_missed")) {
		        	selectedOption = 1;
		        }
            }
            
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The target fragment is cleared after the base class saves state, so later code sees no
        // target link.
        setTargetFragment(null, -1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends a buddy invite for one search result. The user id is read fresh from preferences into
     * a local that hides the field. A progress view covers rootView until the reply arrives.
     * Offline, the activity's error dialog is shown with code 1 and no request is made.
     */
    private void inviteBuddy(final RalberexUser ralberexUser) {
        final String userId = SharedPreferencesUtils.readString(
                mActivity, "userId", "");
        showRalberexProgress(rootView);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            mActivity.app.getUserServices().inviteBuddy(userId,
                    "buddy", ralberexUser.getId(),
                    new RalberexServices.IServiceCallBack() {
                        @Override
                        public void jobDone(byte errorCode,
                                Object object) {
                            // The reply payload is treated as a string in every branch. On code
                            // 100 it becomes the user's new buddy status, and on code 101 it is
                            // the alert text.
                            String message = (String) object;
                            dismissRalberexProgress(rootView);
                            if (errorCode == 100) {
                                mActivity.app
                                        .getChatServices()
                                        .addBuddy(
                                                userId,
                                                "");
                                // Stores the returned status on the shared RalberexUser and
                                // redraws the rows. buddyStatusClickListener reads this same
                                // status on the next tap.
                                ralberexUser
                                        .setIsBuddy(message);
                                mHomeAdapter
                                        .notifyDataSetChanged();
                                Liquid.getInstance()
                                        .track("Invited_In_Find_People");
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put("BuddyID",
                                        ralberexUser.getId());
                                data.put("BuddyName",
                                        ralberexUser
                                                .getName());
                                mActivity
                                        .createCustomEvents(
                                                data,
                                                "Add_Buddy");
                              
                            } else if (errorCode == 101) {
                                mActivity
                                        .showInfoAlert(
                                                message,
                                                0,
                                                RalberexConstants.OK,
                                                null);
                            } else {
                                mActivity
                                        .showErrorDailog(
                                                errorCode,
                                                object);
                            }
                        }
                    });
        } else {
            dismissRalberexProgress(rootView);
            mActivity.showErrorDailog(
                    (byte) 1, null);
        }
    }

    
    public void initObjects() {
        // Must run before initViews and initListeners. It loads the name, splits it for the
        // header, reads the user id used by every service call, and creates the empty lists that
        // the loaders fill.
        mUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
        usernameArray = mUserName.split("\\s");
        userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        alarmsList = new ArrayList<RalberexAlarm>();
        historyAlarms = new ArrayList<RalberexAlarm>();
        buddyList =  new ArrayList<RalberexUser>();
        // Kept for cancelAllPrevAlarms and cancelAllAlarms, which cancel alarms registered with
        // AlarmReceiver.
        alarmManager = (AlarmManager) mActivity
                .getSystemService(Context.ALARM_SERVICE);
    }

    public void initViews() {
        mListView = (StickyPullAndLoadListView) rootView
                .findViewById(R.id.stickylistview);
        mDummyFrameLayout = (FrameLayout) rootView
                .findViewById(R.id.dummyFrame);

       }

    public void initListeners() {

        View HeaderView = mActivity.getLayoutInflater().inflate(
                R.layout.include_home_user_title, null);

        mName = (TextView) HeaderView.findViewById(R.id.user_text);
        mName.setText(usernameArray[0].toLowerCase());
        // The header view must be added before setAdapter is called on the list.
        mListView.addHeaderView(HeaderView);

        mListView.setLockScrollWhileRefreshing(true);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnLoadMoreListener(onLoadMoreListener);

        int[] nameArray = new int[2];
        mName.getLocationOnScreen(nameArray);

        mName.setOnClickListener(nameClickListener);
        // The adapter calls back into optionListener when a mode button is tapped, and into
        // refreshListener to reload local alarms.
        mHomeAdapter = new HomeScreenAdapter(mActivity, this,
                (HomeScreenFragment.HomeOptionListener) optionListener,
                refreshListener);
        mHomeAdapter.setRootView(rootView);
        mListView.setAdapter(mHomeAdapter);
        // The first load matches the mode. History and people start with a fresh page (-1). Mode 0
        // shows progress and syncs from the server when online, or reads the database when
        // offline.
        if(selectedOption==1) {
           mActivity.showActivity("history");
        	getHistoryAlarms(-1, "", "","","");
        }else if(selectedOption == 0){
            mActivity.showActivity("myRalberex");
        	getAlarms(userId, "", "", false);
        }else if(selectedOption == 2){
            mActivity.showActivity("findPeople");
        	getBuddies("","","",-1);
        }
        
        ImageView imageViewTutorial = (ImageView)rootView.findViewById(R.id.imageview_tutorial);
        imageViewTutorial.setVisibility(View.VISIBLE);
        imageViewTutorial.setOnClickListener(mTutorialListener);

       
    }

    private View.OnClickListener mTutorialListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mActivity.showTutorialDialog("home");
            
        }
    };

   
    private View.OnClickListener nameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switches the host activity to tab 3.
            mActivity.changeTab(3);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        createPageEventsAtHome();
        setRootView(rootView);
        mActivity.closeEvent(mEventId);
        FlurryAgent.endTimedEvent("My_Cuckuus");
        FlurryAgent.logEvent("My_Cuckuus", true);
        mActivity.setCurrentTab("alarm");
		mActivity.setSelection();
        if (mName!=null) {
            updateHeaderView();
        }
        
        if(selectedOption==2 || selectedOption == 1){
        	mHomeAdapter.notifyDataSetChanged();
        }
        
        // The brace-less if covers only the postDelayed call that follows it.
        if(!isFirstTime && mActivity != null && !mActivity.isFinishing())
        handler.postDelayed(new Runnable(){
            public void run() {
                refreshData();
            }}, 500);
        
        if(isFirstTime)
        	mActivity.checkAPIVersion();

        mActivity.updateNotificationText();
        mActivity.getAds("myRalberex");
     
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FlurryAgent.endTimedEvent("My_Cuckuus");
    }
    
    @Override
	public void onPause() {
		super.onPause();
		// Resets the shared "anim" flag. optionListener clears it as well.
		SharedPreferencesUtils.writeBoolean(mActivity,
				"anim", false);
		mActivity.closeEvent(mEventId);
	}

    public void updateHeaderView() {
        // Re-reads the stored name, so a name changed on another screen shows when this fragment
        // resumes.
        mUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
        usernameArray = mUserName.split("\\s");
        mName.setText(usernameArray[0].toLowerCase());
    }

    /**
     * Handed to the adapter so it can ask this fragment to reload local alarms.
     */
    private DataRefreshListener refreshListener = new DataRefreshListener() {

        @Override
        public void refreshCallback() {
            refreshData();
        }
    };
    
    /**
     * The active search filter. Load-more and refresh reuse it, so later pages of history keep the
     * query that started the list. It is cleared whenever the mode changes.
     */
    private String searchText = "";
    public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}


    protected WrapperViewPullAndLoadList.OnLoadMoreListener onLoadMoreListener = new WrapperViewPullAndLoadList.OnLoadMoreListener() {
        // Mode 0 has no paging and just ends the footer spinner. Modes 1 and 2 page from the last
        // loaded item: a non-empty page string asks for the next page, an empty one means the end,
        // and an empty list falls back to a fresh first page.
        @Override
        public void onLoadMore() {
        	if(selectedOption==0) {
        		mListView.onLoadMoreComplete();
			} else if (selectedOption == 1) {
				if (historyAlarms.size() > 0) {
					RalberexAlarm lastAlarm = historyAlarms.get(historyAlarms
							.size() - 1);
					// For example, a last history item with page "3" and size "20" leads to
					// getHistoryAlarms(0, "3", "20", "", searchText), and type 0 appends the
					// reply.
					if (lastAlarm.getPage().length() > 0) {
						getHistoryAlarms(0, lastAlarm.getPage(),
								lastAlarm.getSize(), "", searchText);
					} else {
						mListView.onLoadMoreComplete();
					}
				} else {
					getHistoryAlarms(-1, "", "", "", searchText);
				}
			}else if(selectedOption == 2) {
				LogUtils.infoMsg("search text : ");
				// A people request is already running. Ending the spinner here keeps a second page
				// request from being queued on top of it.
				if(isGettingBuddies) {
					mListView.onLoadMoreComplete();
					return;
				}
				if(buddyList!=null && buddyList.size() >0){
					LogUtils.infoMsg("search text : " + buddyList.size());
					RalberexUser  user= buddyList.get(buddyList.size()-1);
					if(user.getPageNumber().length() > 0) {
						getBuddies(searchText, user.getPageNumber(), user.getPageSize(), 1);
					}else{
						mListView.onLoadMoreComplete();
					}
				}else{
					getBuddies("","","",-1);
				}
			}
        }
    };
    
  
 
    /**
     * Pull-to-refresh delegates to refreshAlarmList, which acts according to the current mode.
     */
    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
        	refreshAlarmList();
        }
    };
    
    /**
     * Mode 0 re-syncs from the server. Mode 1 with items asks for entries newer than the first
     * item's nextAlarmDate and prepends them (type 1). Mode 1 with no items loads from scratch.
     * Mode 2 has no refresh and only stops the spinner.
     */
    private void refreshAlarmList() {
    	if (selectedOption == 0) {
			getServerAlarms();
		} else if (selectedOption == 1) {
			if (historyAlarms.size() > 0) {
				String startJobDate = historyAlarms.get(0).getNextAlarmDate() ;
				getHistoryAlarms(1, "", "", startJobDate, searchText);
			} else {
				getHistoryAlarms(-1, "", "",""	, searchText);
			}
		} else if (selectedOption == 2) {
			mListView.onRefreshComplete();
		}
    }

	/**
	 * Maps the mode to an analytics event name, restarts that Flurry timed event and stores the
	 * activity's page-event id in mEventId. Case 2 runs on into default, which only breaks. Any
	 * other mode leaves the name as "".
	 */
	public void createPageEventsAtHome() {
	    String eventType = "";
	    switch (selectedOption) {
	        case 0:
	            eventType = "My_Cuckuus";	           
	            break;
	        case 1:
	            eventType = RalberexConstants.IBKEConstants.MY_HISTORY;
	            break;
	        case 2:
	        	eventType = "Search_Users";

	        	default:
	        	    break;
	                
	        }
	    FlurryAgent.endTimedEvent(eventType);
	    FlurryAgent.logEvent(eventType, true);
	    mEventId = mActivity.createPageEvent(eventType);

	}
 
   

    private HomeOptionListener optionListener = new HomeOptionListener() {

        @Override
        public void optionsCallback(int optionId, long time) {

        	SharedPreferencesUtils.writeBoolean(mActivity, "anim",false);
            switch (optionId) {
                // Mode 0 starts a server sync, which reloads the database when it succeeds.
                // refreshData also reads the database at once, so the local rows appear before the
                // server replies.
                case R.id.my_alarm:
                    mActivity.showActivity("myRalberex");
                    selectedOption = 0;
                    refreshAlarmList();
                   refreshData();
                   setSearchText("");
                   mListView.onRefreshComplete();
                   mListView.onLoadMoreComplete();
                   break;
                // This id selects history (mode 1). An empty history is fetched fresh. Otherwise
                // the cached list is shown right away while newer entries are requested.
                case R.id.creat_alarm:
                {
        			mActivity.showActivity("history");
                	setSearchText("");
                	selectedOption = 1;
                	if(historyAlarms.size() == 0) {
                		scrooltotop();
                		getHistoryAlarms(-1, "", "","","");
                	} else {
                		refreshAlarmList();
                		mHomeAdapter.setHistoryAlarmsData(historyAlarms,
                				selectedOption,true);
                	
                		scrooltotop();
                	}
                	mListView.onRefreshComplete();
                	mListView.onLoadMoreComplete();
                }
                    break;
                case R.id.search:
                	mActivity.showActivity("findPeople");
                	findPeople();
                    break;
                default:
                    break;
            }
            createPageEventsAtHome();
        }

    };
    
    /**
     * Id of the activity page event for the current mode. onResume and onPause close it, and
     * createPageEventsAtHome replaces it.
     */
    private String mEventId = "";
 
    /**
     * Enters people-search mode. Cached results are shown again instead of being fetched, and a
     * fresh search is run only when the list is empty.
     */
    private void findPeople() {
    	setSearchText("");
    	selectedOption = 2;
		if (buddyList.size() == 0) {
			scrooltotop();
			getBuddies("","","",-1);
		} else {
			mHomeAdapter.setBuddyData(buddyList,
					selectedOption, buddyStatusClickListener,true);
			scrooltotop();
		}
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
		scrooltotop();
	}
    
    /**
     * Loads people matching searchBuddy. Order -1 starts over: it clears the list, shows an empty
     * list and progress, and later replaces the list. Order 1 appends the next page. For any other
     * order the reply is discarded but the adapter is still refreshed. isGettingBuddies stays true
     * until the callback runs, and onLoadMore checks it.
     */
    public void getBuddies(final String searchBuddy, String page, String size,
	final int order) {
		if (order == -1) {
			buddyList.clear();
			mHomeAdapter.setBuddyData(buddyList, 2,
					buddyStatusClickListener, false);
			showRalberexProgress(rootView);
		}
		LogUtils.infoMsg("search text : " + searchBuddy + " page : " + page);
		mActivity.createFlurrySearchWordEvent(searchBuddy);
		isGettingBuddies = true;
		// Unlike the other preference reads, this one defaults to null when no user id is stored.
		String userid = SharedPreferencesUtils.readString(mActivity,
				"userId", null);
		mActivity.app.getUserServices().getSearchProfileBuddyList(userid,
				searchBuddy, page, size, new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						if (errorCode == 100) {
							@SuppressWarnings("unchecked")
							ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
							switch (order) {
							case -1:
								buddyList.clear();
								buddyList.addAll(buddiesList);
								break;
							case 1:
								buddyList.addAll(buddyList.size(),buddiesList);
								mListView.onLoadMoreComplete();
								break;
							default:
								break;
							}
						} else if (errorCode == 101) {
							if(order == -1)
							buddyList.clear();
							mListView.onLoadMoreComplete();
						} else {
							mActivity.showErrorDailog(errorCode, object);
							mListView.onLoadMoreComplete();
						}

						// The list is pushed to the adapter only if the user is still in people
						// mode, so a late reply does not replace another mode's rows.
						if (selectedOption == 2) {
							mHomeAdapter.setBuddyData(buddyList,
									selectedOption,
									buddyStatusClickListener, true);
						}
						dismissRalberexProgress(rootView);
						isGettingBuddies = false;
					}
				});
	}
    
	/**
	 * Fetches history. Type -1 is a fresh load with progress, and first redraws the current list
	 * with the adapter flag false. Type 0 appends a page, and type 1 prepends entries newer than
	 * alarmDate. After merging, the list is filtered to due, unique entries and sorted, so the
	 * final order comes from the comparator and not from where the page was inserted.
	 */
	private void getHistoryAlarms(final int type,
			final String page, final String size, String alarmDate, String searchText) {
		if(type == -1) {
			showRalberexProgress(rootView);
			mHomeAdapter.setHistoryAlarmsData(historyAlarms, 1, false);
		}
		LogUtils.infoMsg("page : " + page  + " size : " + size);
		mActivity.app.getAlarmServices().getHistoryAlarms(
				userId, page, size,alarmDate,searchText, new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						dismissRalberexProgress(rootView);
						if (errorCode == 100) {
							@SuppressWarnings("unchecked")
							ArrayList<RalberexAlarm> alarmData = (ArrayList<RalberexAlarm>) object;
							switch (type) {
							case -1:
								historyAlarms.clear();
								historyAlarms.addAll(0, alarmData);
								mListView.onRefreshComplete();
                                // checkAlarms returns a new list, so the field now refers to that
                                // object, and the following setHistoryAlarmsData call passes it to
                                // the adapter.
                                historyAlarms = checkAlarms(historyAlarms);
                                Collections.sort(historyAlarms, new SortHistoryAlarmComparator());
                                mListView.onRefreshComplete();
								mListView.onLoadMoreComplete();
								break;
							case 0:
                                mListView.onRefreshComplete();
                                mListView.onLoadMoreComplete();
                                historyAlarms.addAll(historyAlarms.size(), alarmData);
                                historyAlarms = checkAlarms(historyAlarms);
                                Collections.sort(historyAlarms, new SortHistoryAlarmComparator());
                                break;
                                							
							case 1:
                                mListView.onRefreshComplete();
                                mListView.onLoadMoreComplete();
								historyAlarms.addAll(0, alarmData);
                                historyAlarms = checkAlarms(historyAlarms);
                                Collections.sort(historyAlarms, new SortHistoryAlarmComparator());
								break;
							}
							// As with buddies, the adapter gets the history only while mode 1 is
							// still selected.
							if (selectedOption == 1) {
								mHomeAdapter.setHistoryAlarmsData(historyAlarms,
										selectedOption,true);
							}
						} else if (errorCode == 101) {
							// On code 101 a fresh load redraws whatever history is already held,
							// with the flag true.
							if(type == -1){
								mHomeAdapter.setHistoryAlarmsData(historyAlarms,
										1,true);
							}

						} else {
							mActivity.showErrorDailog(errorCode, object);
						}
						mListView.onRefreshComplete();
						mListView.onLoadMoreComplete();
                       
					} 
				});
		
	}

    /**
     * Pairs the alarm-type names, descriptions and RalberexConstants.ALARM_IMAGES by index. The
     * names array sets the loop length, so the other two must be at least as long.
     */
    public ArrayList<ListItem> getDetails() {

        String[] ALARM_NAME = getStringArray(R.array.alarm_type);
        String[] ALARM_DESCRIPTION = getStringArray(R.array.alarm_type_desc);

        ArrayList<ListItem> array = new ArrayList<ListItem>();
        for (int i = 0; i < ALARM_NAME.length; i++) {
            litem = new ListItem();
            litem.setName(ALARM_NAME[i]);
            litem.setImage(RalberexConstants.ALARM_IMAGES[i]);
            litem.setalarmType(ALARM_DESCRIPTION[i]);

            array.add(litem);
        }

        return array;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

    }


    /**
     * Each row's status view carries its RalberexUser as the tag. The buddy status string selects
     * the action: "yes" offers removal, "no" sends an invite, "received" offers accept or reject,
     * and "sent" offers to cancel. Any other status does nothing. The local status changes only
     * inside the callbacks, after the activity's request step reports back.
     */
    protected View.OnClickListener buddyStatusClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            final RalberexUser user = (RalberexUser) v.getTag();

            if (user != null) {
                switch (user.getIsBuddy()) {
                
                case "yes":
                    // addQuickActionToRemove builds quickActionRegister, which is shown right
                    // after. Its callback marks the user "no" and redraws the rows.
                    addQuickActionToRemove(user, new IAlertCallBack() {
                        
                        @Override
                        public void callback(boolean condition) {
                            user.setIsBuddy("no");
                            mHomeAdapter.notifyDataSetChanged();
                            Liquid.getInstance().track(
                                    "Removed_In_Find_People");
                            
                        }
                    });
                    quickActionRegister.show();
                    break;
                
                case "no":
                    mActivity.showActivity("add");
                    inviteBuddy(user);
                    break;
                
                case "received":
                    // The accept popup is cancelled first. A true condition sends "approve" and a
                    // false one sends "reject", and each reply sets the matching local status.
                    addQuickActionToAccept(user, new IAlertCallBack() {
                        @Override
                        public void callback(boolean condition) {
                            quickActionAccept.cancel();
                            if (condition) {
                                mActivity.handleBuddyRequest(user.getId(),
                                        "approve", new IAlertCallBack() {
                                            
                                            @Override
                                            public void callback(boolean condition) {
                                                user.setIsBuddy("yes");
                                                mHomeAdapter
                                                        .notifyDataSetChanged();
                                                Liquid.getInstance()
                                                        .track("Accepted_In_Find_People");
                                            }
                                        });
                            } else {
                                mActivity.handleBuddyRequest(user.getId(),
                                        "reject", new IAlertCallBack() {
                                            
                                            @Override
                                            public void callback(boolean condition) {
                                                user.setIsBuddy("no");
                                                mHomeAdapter
                                                        .notifyDataSetChanged();
                                                Liquid.getInstance()
                                                        .track("Rejected_In_Find_People");
                                            }
                                        });
                            }
                        }
                    });
                    quickActionAccept.show();
                    break;
                case "sent":
                    mActivity.showActivity("invite");
                    // Asks for confirmation with the cancel-request text. Only a confirmed answer
                    // sends "cancel" and resets the status to "no".
                    mActivity.showInfoAlert(
                            mActivity
                                    .getString(R.string.cancel_request), 1,
                            RalberexConstants.OK, new IAlertCallBack() {
                                
                                @Override
                                public void callback(boolean condition) {
                                    if (condition) {
                                        mActivity.handleBuddyRequest(
                                                user.getId(), "cancel",
                                                new IAlertCallBack() {
                                                    
                                                    @Override
                                                    public void callback(boolean condition) {
                                                        user.setIsBuddy("no");
                                                        mHomeAdapter
                                                                .notifyDataSetChanged();
                                                        Liquid.getInstance()
                                                                .track("Invite_Canceled_In_Find_People");
                                                        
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
	 * Shows progress unless the load comes from pull-to-refresh. When online it syncs from the
	 * server, which then reads the database. When offline it reads the database directly.
	 */
	private void getAlarms(String userId, String start, String numRecord, boolean isPulltorefresh) {
		if (!isPulltorefresh)
			showRalberexProgress(rootView);
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			getServerAlarms();
		} else {
			retrieveAlarms();
		}
	}

    /**
     * Keeps only entries whose nextAlarmDate, in seconds, is not after now, and drops repeats of
     * an alarmHistoryId, compared without case, keeping the first one. With now at 1000,
     * [A(h1,900), B(h1,800), C(h2,1200)] gives [A]. Order is kept. Long.parseLong throws on a date
     * that is not numeric.
     */
    public ArrayList<RalberexAlarm> checkAlarms(ArrayList<RalberexAlarm> historyAlarms) {
        ArrayList<RalberexAlarm> searchalarms = new ArrayList<>();
        long timeStamp = System.currentTimeMillis()/1000;
        for(int i=0;i<historyAlarms.size();i++){
            RalberexAlarm alarm = historyAlarms.get(i);
            if (Long.parseLong(alarm.getNextAlarmDate()) <= timeStamp) {
                boolean isInList=false;
                for(int j=0;j<searchalarms.size();j++){
                    if (searchalarms.get(j).getAlarmHistoryId()
                            .equalsIgnoreCase(alarm.getAlarmHistoryId())) {
                        isInList=true;
                    }
                }
                if(!isInList)
                    searchalarms.add(alarm);
            }
        }
        return searchalarms;
    }

    /**
     * A new history query always starts from the first page.
     */
    public void searchHistory(String searchText) {
        getHistoryAlarms(-1, "", "","",searchText);
    }

    /**
     * A new people query always starts from the first page and clears earlier results.
     */
    public void searchPeople(String searchText) {
       getBuddies(searchText,"","",-1);
    }
        
    /**
     * Cancels the system alarms for the stored rows, empties the AlarmUser and Alarm tables, and
     * then, from the Alarm delete's completion callback, resets that table's sequence and re-syncs
     * from the server. Any exception is printed and ignored.
     */
    public void deleteAlarms() {
        try {
            cancelAllPrevAlarms();
            
            mActivity.dbAdapter.deleteData("AlarmUser", null, null, null);
            
            mActivity.dbAdapter.deleteData("Alarm", null, null,
                    new DatabaseAdapter.OperationComplete() {
                        @Override
                        public void taskComplete(
                                ArrayList<HashMap<String, String>> data, byte resp) {
                           
                        	
                            mActivity.dbAdapter.deleteFromSequence("Alarm", null);
                            getServerAlarms();
                            }
                    });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads every Alarm row and cancels the AlarmReceiver alarm registered under the row's "id"
     * column. A null result cancels nothing.
     */
    private void cancelAllPrevAlarms() {
        try {
            mActivity.dbAdapter.getData("select * from Alarm",
                    new DatabaseAdapter.OperationComplete() {
                        @Override
                        public void taskComplete( ArrayList<HashMap<String, String>> alarmData, byte resp) {
                            if (alarmData != null) {
                                Collections.sort(alarmData, new SortAlarmComparator());
                                for (int i = 0; i < alarmData.size(); i++) {
                                    int id = Integer.parseInt(alarmData.get(i).get("id"));
                                    RalberexAlarmUtils.cancelAlarm(mActivity,
                                            alarmManager, AlarmReceiver.class, id);
                                    
                                }
                            
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes local records that are already due, using the snooze-adjusted current time: every
     * social, special or surprise alarm, and solo alarms set to "just once". Each removal goes
     * through the alarm service with no callback, and getData runs right after the requests are
     * issued. dataCount is reset here, before getData counts again.
     */
    public void retrieveAlarms() {
        long currentTImeStamp = RalberexAlarmUtils
                .getCurrentTimeinUnixTimeStampWithSnooze(mActivity);
        dataCount = 0;
        String query = "select * from Alarm WHERE nextAlarmDate<" + currentTImeStamp
                + " and (category in ('social','special','surprise') or (category = 'solo' and frequeny = 'just once'))";

        mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
                if (alarmData != null) {
                    for (int i = 0; i < alarmData.size(); i++) {
                        String alarmId = alarmData.get(i).get("alarmId");
                        mActivity.app.getAlarmServices()
                                .deleteAlarmRecord(alarmId, null);
                        LogUtils.infoMsg(alarmId + " deleted from db");
                    }
                }
                getData();
            }
        });
    }

    public void getData(){
        // Builds the query for upcoming alarms from a template and the current Unix timestamp,
        // ordered by alarmDate.
        String query = RalberexStringUtils.getString("select * from Alarm WHERE nextAlarmDate>~ "
                + "ORDER BY alarmDate ASC", "" + RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp());

        mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
                // Each row becomes a RalberexAlarm, and a second query attaches its group users.
                // Alarms are appended as those nested queries complete, and the list is published
                // only when the last one has been counted.
                final ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<RalberexAlarm>();
                if (alarmData != null) {
                    Collections.sort(alarmData, new SortAlarmComparator());
                    LogUtils.infoMsg("Rows count " + alarmData.size());
                    for (int i = 0; i < alarmData.size(); i++) {

                        HashMap<String, String> map = alarmData.get(i);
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

                        final RalberexAlarm alarm = new RalberexAlarm(alarmId, ringToneId,
                                doodleId, category, name, description, alarmDate,
                                nextAlarmDate, frequency, snoozeFrequency, noOfPeople,
                                noOfPeopleJoined, privacy, url, thumbnial,
                                status, createdBy, id, contentType, contentText, isRandom,
                                surpriseName, surpriseDesc, videoPath, timezone, actualDate);
                        alarm.setAlarmDate(alarmDate);
                        alarm.setAlarmContentId(alarm_content_id);
                        alarm.setNextAlarmDate(nextAlarmDate);
                        final String selectedDays = map.get("selectedDays");
                        alarm.setSelectedDays(selectedDays);

                        // sqlEscapeString quotes the id, so it enters the SQL as a string literal.
                        String groupUsersQuery = "select * from AlarmUser where alarmId ="
                                + DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));

                        mActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete( ArrayList<HashMap<String, String>> data, byte resp) {
                                if (data != null) {

                                    ArrayList<RalberexUser> groupUsers = new  ArrayList<RalberexUser>();
                                    for (int i = 0; i < data.size(); i++){
                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(i).get("userName"));
                                        user.setId(data.get(i).get("userId"));
                                        user.setIsCreator(data.get(i).get("isCreator"));
                                        user.setImageThumbPath (data.get(i).get("imagePath"));
                                        user.setIsShyBird (data.get(i).get("isShyBird"));
                                        user.setGender(data.get(i).get("gender"));
                                        user.setStatus(data.get(i).get("status"));
                                        user.setNotificationStatus(data.get(i).get("notifications"));
                                        user.setSpecialProfile(data.get(i).get("specialprofile"));
                                        groupUsers.add(user);
                                    }
                                    alarm.setGroupUsersList(groupUsers);

                                }
                                ralberexAlarms.add(alarm);
                                dataCount++;
                                // dataCount reaches the row count only after every nested callback
                                // has run. This is the single point where the count event fires,
                                // the adapter is filled in mode 0, and progress is removed.
                                if (dataCount == alarmData.size()) {
                                    cretaeRalberexCountBkEvent(ralberexAlarms);
                                    if (selectedOption == 0) {
                                        mHomeAdapter.setAlarmData(ralberexAlarms, 0);
                                    }
                                    dismissRalberexProgress(rootView);
                                }
                            }
                        });

                    }
                    // The refresh spinner stops once the nested queries have been issued, without
                    // waiting for them to finish.
                    mListView.onRefreshComplete();


                } else {
                    // With a null result there are no rows: an empty count is logged, and mode 0
                    // shows alarmsList.
                    dismissRalberexProgress(rootView);
                    cretaeRalberexCountBkEvent(ralberexAlarms);
                    if (selectedOption == 0) {
                        mHomeAdapter.setAlarmData(alarmsList, 0);
                    }
                    mListView.onRefreshComplete();
                }

            }
        });
    }
        

	/**
	 * The same map is reused, so the Liquid event carries both the count and User_ID. The earlier
	 * custom event was built before User_ID was added.
	 */
	private void cretaeRalberexCountBkEvent(ArrayList<RalberexAlarm> ralberexAlarms) {
        HashMap<String, Object> eventdata = new HashMap<>();
        eventdata.put("NoOfCuckuus", ralberexAlarms.size());
		mActivity.createCustomEvents(eventdata, "My_Cuckuus");
		
		eventdata.put("User_ID", userId);
		Liquid.getInstance().track("My_Cukuus_Count", eventdata);
	}
    
    public void getServerAlarms() {
        // Any reply stops the refresh spinner and clears isFirstTime. Only code 100 goes on to
        // purge and reload the database. Code 101 shows no error dialog. Progress is removed in
        // every case.
        mActivity.app.getAlarmServices().getMyAlarms(userId, "all",
                "yes", "", "", new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                mListView.onRefreshComplete();
                isFirstTime=false;
                if (errorCode == 100) {
                	retrieveAlarms();
                } else if (errorCode != 101) {
                    mActivity.showErrorDailog(errorCode, object);
                }
                dismissRalberexProgress(rootView);
            }
        });
    }

    /**
     * Cancels the AlarmReceiver alarm for each alarm in alarmsList, using its request code.
     * Exceptions are printed and ignored.
     */
    public void cancelAllAlarms() {
        try {
            if (alarmsList != null) {
                for (int i = 0; i < alarmsList.size(); i++) {
                    RalberexAlarm alarm = alarmsList.get(i);
                    RalberexAlarmUtils.cancelAlarm(mActivity, alarmManager,
                            AlarmReceiver.class, alarm.getRequestCode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads local alarms once initObjects has created alarmsList.
     */
    public void refreshData() {
        if (alarmsList != null) {
            retrieveAlarms();
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyPullListView l, View header,
                                      int itemPosition, long headerId) {
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null) {
            mActivity.hendleFaceBookAppLink(data, appLinkCallBack);
        }
        if (requestCode == 114) {
                getFriends();
        } else if (requestCode == 64206) {
            mActivity.facebook.onActivityResult(requestCode, resultCode, data);}
    
    }
    /**
     * Runs only while the "fromregistation" preference is true. It is not reset here, so every
     * call repeats the suggestion flow. Account type 1 fetches friends first, and other types open
     * suggestions with no list.
     */
    private void getFriends() {
    	int typoOfLogin = SharedPreferencesUtils
                .readInteger(mActivity,
                        "accountType",0);
    	if(SharedPreferencesUtils.readBoolean(mActivity, "fromregistation", false)){
        	if(typoOfLogin == 1) {
        		mActivity.facebook.getFbFriends(callBack);
        	}else {
        		getFriendSuggetions(typoOfLogin, null);
        	}
        }
	}

	/**
	 * Removes the progress dialog and opens suggestions for login type 1 with the fetched friends
	 * list.
	 */
	private BuddiesFragment.IFBFriendsCallBack callBack = new BuddiesFragment.IFBFriendsCallBack() {

		@Override
		public void getFriendsData(ArrayList<String> friendsList) {
			mActivity.dismissProgressDialog();
			getFriendSuggetions(1, friendsList);
		}
	};

    /**
     * An alarm from an app link opens its details screen on the current tab. Failure and user-page
     * links are ignored here.
     */
    protected BaseActivity.onApplinkRecieved appLinkCallBack =new BaseActivity.onApplinkRecieved() {
        @Override
        public void onSuccess(RalberexAlarm createShareAlarm) {
            SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("alarm", createShareAlarm);
            fragment.setArguments(bundle);
            fragment.setTargetFragment(fragment, 0);
            mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true,true);
        }

        @Override
        public void onFailure(Object errorMessage) {}

        @Override
        public void onUserPage(String pageId) {}
    };

    /**
     * Redraws the rows and sets the activity's alpha value 1 to full opacity, but only after the
     * adapter exists.
     */
    @Override
    public void onClickSkip() {
    	if(mHomeAdapter != null){
    		mHomeAdapter.notifyDataSetChanged();
    		mActivity.setAlphaValue(1, 1.0f);
    	}
    	
    }

    /**
     * Implemented by refreshListener and passed to the adapter.
     */
    public interface DataRefreshListener {
        public void refreshCallback();
    }

    /**
     * optionId is the tapped view's id. The implementation in this fragment ignores time.
     */
    public interface HomeOptionListener {
        void optionsCallback(int optionId, long time);
    }

	public void openSearchRalberex() {
		mActivity.pushFragments(mActivity.getCurrentTab(), new SearchAlarmsFragment(),
				true, true);
	}
	
	public void openProfileSearch(){
		mActivity.pushFragments(mActivity.getCurrentTab(), new ProfileSearchFragment(), true,true);
	}
	
	/**
	 * Inflates the invite popup and sends all five options to onClickShareListener. The dialog is
	 * kept in a field so the listener can dismiss it.
	 */
	public void shareQuickAction() {
		View view  = mActivity.getLayoutInflater().inflate(R.layout.popup_invite, null);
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
		shareQuickAction.show();
	}

	protected View.OnClickListener onClickShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.facebook:
				shareQuickAction.dismiss();
				shareProfileOnFacebook();
				break;
			case R.id.facebook_invite:
				shareQuickAction.dismiss();
				mActivity.facebook.applinkCheckforAppInvite(null);
				break;
			case R.id.mail:
				shareQuickAction.dismiss();
				shareDataToOthers();
				BKRalberexUserInfo.createInviteByEvent("mail", "Profile", "Invite_to_app");
				break;
			case R.id.alert_cancel:
				shareQuickAction.dismiss();
				break;
			case R.id.contacts:{
				shareQuickAction.dismiss();
				if (!UtilsMethods.hasPermission(getActivity(), Constants.CONTACT_PERMISSION)) {
					getActivity().requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS}, Constants.CONTACT_PERMISSION);
				} else {
					Bundle branchBundle = new Bundle();
					branchBundle.putString("type", "social_details");
					branchBundle.putString("screenName", "FindPeople");
					
					ContactsListFragment contactFragemnt = new ContactsListFragment();
					contactFragemnt.setArguments(branchBundle);
					// Target request code 111 tells this fragment which results come from the
					// contact list.
					contactFragemnt.setTargetFragment(HomeScreenFragment.this, 111);
					mActivity.pushFragments(mActivity.getCurrentTab(), contactFragemnt, true, true);
	            }
				break;
				}
			default:
				break;
			}

		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == Constants.CONTACT_PERMISSION) {
			String[] mPermission = {Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS};
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(mPermission[i])) {
						showRationalPermissionDialog();
					}
					return;
				}
			}
		}
	}

	public void showRationalPermissionDialog() {
		// Alert type 1 with a confirm choice. Only confirming opens this app's settings page.
		mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg), 1,
				OK, new IAlertCallBack() {

					@Override
					public void callback(boolean condition) {
						if (condition) {
							openSettings();
						}
					}
				});
	}

	public void openSettings() {
		// Opens the system app-details screen for this package, so the user can grant the
		// permission by hand.
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
		i.setData(uri);
		startActivityForResult(i, Constants.REQUEST_PERMISSION_SETTING);
	}
	
	private void shareProfileOnFacebook() {
		// Renders a profile picture bitmap, uploads it as "picture", and on code 100 passes the
		// returned image URL and the logged-in user to the facebook helper's profile share. The
		// progress dialog is removed on both outcomes.
		mActivity.createFacebookProfilePicture(new BaseActivity.FacebookBitmapCallBack() {

			@Override
			public void onBitmapCreated(Bitmap mBitmap) {
				mActivity.app.getAlarmServices().uploadMedia(userId, mBitmap, "picture",
						new RalberexServices.IServiceCallBack() {
							@Override
							public void jobDone(byte errorCode,
									Object object) {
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
    
}

/*
 * Builds a profile screen: a header view above a sticky pull-and-load list filled by
 * ProfileScreenTestAdapter, for the signed-in user or, when the arguments carry a RalberexUser
 * with another id, for that user. selectedOption is set through the adapter's option callback and
 * picks the list content: 1 upcoming alarms, 2 history on one's own profile or buddies on
 * another's, 3 achievements, 4 ranking. It also steers the refresh and load-more listeners.
 * Asynchronous service and database callbacks refill shared lists, hand them to the adapter, then
 * end the list's refresh and load-more states and hide progress. Buddy actions change the shown
 * user's isBuddy value, redraw the header and report the user to the target fragment.
 */
package com.ralberex.app.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.ProfileCircularImageView;
import com.ralberex.custom.stickylistview.PullToRefreshListView;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.ListItem;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ProfileScreenFragmentTest extends BaseHomeFragment {

	private RelativeLayout rootView;
	/**
	 * Upcoming alarms received from the server for option 1. getCuckuus appends to it on an "old"
	 * load and replaces its contents on a "new" load, and the load-more listener only pages on
	 * when it is non-empty.
	 */
	private ArrayList<RalberexAlarm> mArrayListNextCuckuus = new ArrayList<RalberexAlarm>();
	private TextView mTextViewProfile;
	/**
	 * Active list option, matching the tab handlers: 1 upcoming alarms, 2 history (own profile) or
	 * buddies (other profile), 3 achievements, 4 ranking. It starts at 1, so the first load in
	 * onCreateView fills upcoming alarms.
	 */
	private int selectedOption = 1;
	/**
	 * Search filter sent with history and buddy requests from refresh and load-more. The tab
	 * handler resets it to empty when entering option 1 or 2 from a different option, so a filter
	 * never carries over between lists.
	 */
	private String searchText = "";
	private StickyPullAndLoadListView mListView;
	private ProfileScreenTestAdapter profileScreenTestAdapter;
	private ImageView imageViewTutorial;
	private String specialProfile;
	/**
	 * User whose profile is shown. It is set from the "ralberexUser" argument and replaced by each
	 * getProfileData response. Comparing its id with loggedUserId is what decides isOtherProfile,
	 * so it also chooses which header and which loading path are used.
	 */
	private RalberexUser ralberexUser;
	private RalberexUser mRalberexUser;
	private ImageView mBackArrow;
	private LinearLayout mLevelLayout;
	private TextView mTvForBuddyCount;
	private TextView mTvBuddiesMsg;
	private TextView mTvDescription;
	private String specialCategory;
	private LinearLayout mRootLinearLayout;
	/**
	 * Id that the data requests ask about. It starts as the signed-in user's id and is switched to
	 * the shown user's id by loadOtherUserProfile, which getBundle calls.
	 */
	private String userId;
	private ArrayList<ListItem> listItem = new ArrayList<ListItem>();
	private ProfileCircularImageView mProfileImage = null;
	/**
	 * Copy of the "special" preference, read in initViews before addHeader runs. Header code
	 * compares it case-insensitively with "yes" to choose category-based location text for the
	 * signed-in user.
	 */
	private String isSpecialProfile = null;
	private TextView mName = null;
	private TextView level = null;
	private TextView tictacs = null;
	private TextView location = null;
	/**
	 * Value of the "type" argument. getBundle switches on it to open another screen shortly after
	 * creation; the empty default matches no case.
	 */
	private String requestType = "";
	private String otherProfileUserId = "";
	/**
	 * Signed-in user's id from preferences. Every check of whether the shown user is someone else
	 * compares against it.
	 */
	private String loggedUserId = "";
	/**
	 * Id read from the "ralberexId" preference. A shown user with this id always gets the buddy
	 * badge with the header edit controls disabled, and the header buddy taps and the buddies-link
	 * navigation skip that user.
	 */
	private String ralberexId = "";
	/**
	 * Buddies of another user shown under option 2. manageResult replaces its contents on a first
	 * page (order -1) and appends on later pages (order 1).
	 */
	protected ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
	private boolean isAddBuddies = false;
	private String mType = "";
	/**
	 * Number of finished per-alarm AlarmUser queries in getData. retrieveAlarms resets it, and the
	 * adapter gets the rebuilt alarm list only when it equals the number of alarm rows.
	 */
	private int dataCount = 0;
	private String mEventId = "";
	/**
	 * True from the start of getCuckuus until its callback ends. While set, load-more for option 1
	 * sends no request, so the same page is not asked for twice.
	 */
	private boolean isAlarmsLoaded = false;
	/**
	 * Pull-to-refresh handler. On another user's profile, options 1 to 3 only reload the profile
	 * data. On one's own profile, option 1 syncs alarms from the server, option 2 asks for history
	 * newer than the first item or does a full reload when the list is empty, and every other case
	 * just ends the refresh after two seconds.
	 */
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {

			if (selectedOption == 1) {
				if (isOtherProfile()) {
					getProfileData();
				} else {
					getServerAlarms();
				}

			} else if (selectedOption == 2) {
				if (isOtherProfile()) {
					getProfileData();
				} else {
					// The first history item's next alarm date is sent as alarmDate with type 1,
					// so the response is prepended to the current list rather than replacing it.
					if (historyAlarms != null && historyAlarms.size() > 0) {
						RalberexAlarm alarm = historyAlarms.get(0);
						getHistoryAlarms(1, "", "", alarm.getNextAlarmDate(), searchText,
								TextUtils.isEmpty(searchText) ? true : false);
					} else {
						getHistoryAlarms(-1, "", "", "", searchText, TextUtils.isEmpty(searchText) ? true : false);
					}
				}
			} else if (selectedOption == 3) {
				if (isOtherProfile()) {
					getProfileData();
				} else {
					refreshCompleted();
				}
			} else {
				refreshCompleted();
			}
		}
	};

	/**
	 * Past alarms of the signed-in user for option 2. It is created in initObjects so that
	 * callbacks can clear and add to it, and after every merge it is rebuilt by checkAlarms and
	 * re-sorted with SortHistoryAlarmComparator.
	 */
	private ArrayList<RalberexAlarm> historyAlarms;

	private ImageView buddyImage;

	private TextView buddyStatus;

	private LinearLayout mLinearLayoutEditText;

	private LinearLayout mLinearLayoutEditIcon;
	/**
	 * Load-more handler. Paging values come from the last loaded item (a history alarm or a buddy)
	 * or, for upcoming alarms, from the "nextcuckuupage" and "nextcuckuusize" preferences. An
	 * empty page value means there is nothing more to fetch, so load-more is closed at once.
	 */
	private WrapperViewPullAndLoadList.OnLoadMoreListener onLoadMoreListener = new WrapperViewPullAndLoadList.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {

			switch (selectedOption) {
			case 1:

				if (mArrayListNextCuckuus != null) {
					String page = SharedPreferencesUtils.readString(mActivity, "nextcuckuupage", "");
					String size = SharedPreferencesUtils.readString(mActivity, "nextcuckuusize", "");
					// While a getCuckuus request is pending, nothing happens here; the load-more
					// state stays open until that request's callback closes it.
					if (isAlarmsLoaded) {

					} else {
						if (page.length() > 0) {
							// A page value exists but the list is empty, so a fresh "new" load is
							// made instead of appending to nothing.
							if (mArrayListNextCuckuus.size() > 0) {
								getCuckuus("old", "", page, size, false);
							} else {
								getCuckuus("new", "", "", "", false);
							}

						} else {
							mListView.onLoadMoreComplete();
						}
					}
				} else {
					mListView.onLoadMoreComplete();
				}
				break;
			case 2:
				if (isOtherProfile()) {
					// isGettingBuddies is true while a buddy request is pending, so a second
					// scroll to the end sends no overlapping request.
					if (!isGettingBuddies) {

						if (buddyList != null && buddyList.size() > 0) {
							// The last buddy in the list carries the page number and size of the
							// next page; order 1 makes manageResult append the response.
							RalberexUser user = buddyList.get(buddyList.size() - 1);
							if (user.getPageNumber().length() > 0) {
								getBuddies(searchText, user.getPageNumber(), user.getPageSize(), "buddy", 1, false);
							} else {
								mListView.onLoadMoreComplete();
							}
						} else {
							mListView.onLoadMoreComplete();
						}
					}
				} else {
					if (historyAlarms != null && historyAlarms.size() > 0) {

						RalberexAlarm alarm = historyAlarms.get(historyAlarms.size() - 1);
						// The last history alarm carries the next page and size; type 0 makes
						// getHistoryAlarms append the response at the end.
						if (alarm.getPage().length() > 0) {
							getHistoryAlarms(0, alarm.getPage(), alarm.getSize(), "", searchText, false);
						} else {
							mListView.onLoadMoreComplete();
							mListView.onRefreshComplete();
						}
					} else {
						mListView.onLoadMoreComplete();
					}

				}
				break;
			// Achievements and ranking do not page, so load-more is closed straight away.
			case 3:

				mListView.onLoadMoreComplete();

				break;

			case 4:
				mListView.onLoadMoreComplete();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Row taps open a profile only for buddy rows in option 2 of another user's profile. The
	 * instanceof check skips any other row type at that position, such as an empty-state row.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (selectedOption == 2 && isOtherProfile() && parent.getItemAtPosition(position) instanceof RalberexUser) {
				RalberexUser ralberexUser = (RalberexUser) parent.getItemAtPosition(position);
				onProfileListItemClick(ralberexUser, ProfileScreenFragmentTest.this);
			}
		}
	};

	private String mProfileType;

	/**
	 * Click handler for the settings button, the buddies link, the back arrow and the edit icon.
	 * On another user's profile, the buddies link opens a list built from both user ids; otherwise
	 * it opens the signed-in user's buddies. The back arrow shows the tab bar again and notifies
	 * the target fragment with code 0.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.profile_settings:
				mActivity.pushFragments("myprofile", new ProfileSettingsFragment(), false, true);
				break;
			case R.id.linear_buddies:
				if (ralberexUser != null && !ralberexUser.getId().equals(loggedUserId)) {
					navigateToOtherUserProfileId();
				} else {
					navigateToBuddies();
				}
				break;
			case R.id.backImageLeft:
				mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
				notifyTargetFragment(0, mActivity.getCurrentTab(), null);
				break;
			case R.id.edit_icon:
				navigateToEditProfile();
				break;
			}
		}
	};

	/**
	 * Achievements for option 3. They are filled by getAchievements only while the list is empty,
	 * and later visits to the tab reuse them without a request.
	 */
	ArrayList<Achievment> achievements = new ArrayList<Achievment>();
	
	/**
	 * Called by the adapter when a tab is chosen. It first closes any open refresh or load-more
	 * state and hides the keyboard. It then sets selectedOption and either reuses data already
	 * held, scrolling to the top, or requests it.
	 */
	private OptionClickListener optionClickListener = new OptionClickListener() {

		@Override
		public void onOptionClick(int id) {
			mListView.onLoadMoreComplete();
			mListView.onRefreshComplete();
			hideSoftKeyBoard();
			switch (id) {
			case R.id.tab_next_cuckuus:
				if (selectedOption != 1) {
					setSearchText("");
				}
				selectedOption = 1;
				mListView.onLoadMoreComplete();
				mArrayListNextCuckuus.clear();
				// Another user's upcoming alarms are requested only when their privacy value
				// allows it (isNextCuckuusPublic). Otherwise the adapter gets the cleared list
				// with both flags set to true.
				if (isOtherProfile()) {
					if (isNextCuckuusPublic()) {
						profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption, false, false);
						getCuckuus("new", "", "", "", true);
					} else {
						profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption, true, true);
					}

				} else {
					// On one's own profile, upcoming alarms are rebuilt from the local database
					// rather than fetched from the server.
					showRalberexProgress(rootView);
					profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption, false, false);
					retrieveAlarms();
				}

				break;

			case R.id.tab_achievments:
				mListView.onLoadMoreComplete();
				selectedOption = 3;
				mActivity.showActivity("achievements");
				mActivity.getAds("achievements");
				// Achievements already loaded are shown again as they are; otherwise they are
				// requested for the shown user, or for the stored signed-in id on one's own
				// profile.
				if (achievements != null && achievements.size() > 0) {
					profileScreenTestAdapter.setAchievmentsData(achievements, selectedOption);
					scrooltotop();
				} else {
					profileScreenTestAdapter.setSelectedOption(selectedOption);
					if (isOtherProfile()) {
						getAchievements(userId);
					} else {
						getAchievements(SharedPreferencesUtils.readString(mActivity, "userId", ""));
					}

				}

				break;
			// Ranking makes no request here; it only hides progress and switches the adapter to
			// option 4.
			case R.id.tab_ranking:
				dismissRalberexProgress(rootView);
				mListView.onLoadMoreComplete();
				selectedOption = 4;
				profileScreenTestAdapter.setSelectedOption(4);

				break;

			case R.id.tab_history:
				if (selectedOption != 2) {
					setSearchText("");
				}

				mListView.onLoadMoreComplete();

				selectedOption = 2;

				if (isOtherProfile()) {

					// Another user's buddies are shown only when isBudiesPublic allows it.
					// Otherwise the list is cleared and the adapter gets it empty with both flags
					// set to true.
					if (isBudiesPublic()) {
						if (buddyList != null && buddyList.size() > 0) {
							profileScreenTestAdapter.setBuddiesData(buddyList, 2, false, false);
							scrooltotop();
						} else {
							profileScreenTestAdapter.setSelectedOption(selectedOption);
							getBuddies(searchText, "", "", "buddy", -1, true);
						}
					} else {
						buddyList.clear();
						profileScreenTestAdapter.setBuddiesData(buddyList, 2, true, true);
					}
				} else {
					mActivity.showActivity("history");
					// History that is already loaded is reused. Otherwise a full first load (type
					// -1) is made with the search text reset, so a stale filter cannot narrow the
					// first page.
					if (historyAlarms != null && historyAlarms.size() > 0) {
						profileScreenTestAdapter.setHistoryAlarmsData(historyAlarms, 2, false, false);
						scrooltotop();
					} else {
						setSearchText("");
						profileScreenTestAdapter.setSelectedOption(selectedOption);
						getHistoryAlarms(-1, "", "", "", "", true);
					}
				}
				break;
			}
		}
	};

	/**
	 * Listener for the buddy-status button in list rows. The row's user comes from the view's tag,
	 * and taps on the signed-in user's own row are ignored. The switch on isBuddy removes ("yes"),
	 * invites ("no"), accepts or rejects ("received") or cancels after confirmation ("sent"). Each
	 * finished request writes the new status onto the row user and redraws the list.
	 */
	private View.OnClickListener mBuddieStatusListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final RalberexUser user = (RalberexUser) view.getTag();
			if (user != null && !user.getId().equalsIgnoreCase(loggedUserId)) {

				switch (user.getIsBuddy()) {
				case "yes":
					addQuickActionToRemove(user, new IAlertCallBack() {

						@Override
						public void callback(boolean condition) {
							// This callback sets "no" whatever its condition argument is.
							user.setIsBuddy("no");
							profileScreenTestAdapter.notifyDataSetChanged();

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
							// The accept dialog is dismissed before the request is sent; condition
							// true approves the request and false rejects it.
							quickActionAccept.cancel();
							if (condition) {
								mActivity.handleBuddyRequest(user.getId(), "approve", new IAlertCallBack() {

									@Override
									public void callback(boolean condition) {
										user.setIsBuddy("yes");
										profileScreenTestAdapter.notifyDataSetChanged();

									}
								});
							} else {
								mActivity.handleBuddyRequest(user.getId(), "reject", new IAlertCallBack() {

									@Override
									public void callback(boolean condition) {
										user.setIsBuddy("no");
										profileScreenTestAdapter.notifyDataSetChanged();

									}
								});
							}
						}
					});
					quickActionAccept.show();
					break;
				case "sent":
					// Cancelling a sent request needs confirmation: the cancel request is sent
					// only when the alert reports true, and the row then goes back to "no".
					mActivity.showInfoAlert(mActivity.getString(R.string.cancel_request), 1,
							RalberexConstants.OK, new IAlertCallBack() {

								@Override
								public void callback(boolean condition) {
									if (condition) {
										mActivity.handleBuddyRequest(user.getId(), "cancel", new IAlertCallBack() {

											@Override
											public void callback(boolean condition) {
												user.setIsBuddy("no");
												profileScreenTestAdapter.notifyDataSetChanged();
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
	 * Callback bound to the header's remove quick action in onCreateView. It marks the shown user
	 * as no longer a buddy, redraws the header through setBuddyStatus, records an analytics event
	 * and reports the user to the target fragment.
	 */
	private IAlertCallBack alertCallBack = new IAlertCallBack() {

		@Override
		public void callback(boolean condition) {
			LogUtils.infoMsg("callback for unbuddy");
			setBuddyStatus("no", ralberexUser);
			Liquid.getInstance().track("Removed_In_Profile");
			notifyProfileSearchFragment();

		}
	};

	/**
	 * Callback bound to the header's accept quick action. Approving sets "yes" and rejecting sets
	 * "no" once the request returns. Both paths notify the target fragment with code 51 and then
	 * report the updated user; the reject path notifies once before the request as well.
	 */
	private IAlertCallBack acceptCallBack = new IAlertCallBack() {

		public void callback(boolean condition) {
			quickActionAccept.cancel();

			if (condition) {
				mActivity.handleBuddyRequest(ralberexUser.getId(), "approve", new IAlertCallBack() {
					
					@Override
					public void callback(boolean condition) {
						notifyTargetFragment(51, null);
						setBuddyStatus("yes", ralberexUser);
						Liquid.getInstance().track("Accepted_In_Profile");
						notifyProfileSearchFragment();
					}
				});
				
			} else {
				notifyTargetFragment(51, null);
				
				mActivity.handleBuddyRequest(ralberexUser.getId(), "reject", new IAlertCallBack() {
					
					@Override
					public void callback(boolean condition) {
						notifyTargetFragment(51, null);
						setBuddyStatus("no", ralberexUser);
						Liquid.getInstance().track("Rejected_In_Profile");
						notifyProfileSearchFragment();
					}
				});
			}
		}

	};
	
	/**
	 * Header action used in place of edit-profile when another user is shown (set in addHeader).
	 * Taps are ignored for the ralberexId user, when no progress view exists and while the
	 * progress view is showing, so one tap cannot start a second request before the first one
	 * returns.
	 */
	public View.OnClickListener buddyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ralberexUser != null && !ralberexUser.getId().equalsIgnoreCase(ralberexId)
					&& mRalberexProgress != null && !mRalberexProgress.isShown()) {

				switch (ralberexUser.getIsBuddy()) {
				case "no":
					mActivity.showActivity("addProfile");
					inviteRalberexBuddy(ralberexUser.getId());
					break;
				case "sent":
					cancelBuddyRequest(ralberexUser.getId());
					break;
				case "yes":
					quickActionRegister.show();
					break;
				case "received":
					quickActionAccept.show();
					break;
				}
			}
		}
	};

	/**
	 * Fragments need a public no-argument constructor so the system can re-create them; all input
	 * arrives through the arguments bundle.
	 */
	public ProfileScreenFragmentTest() {

	}

	

	/**
	 * Inflates and loads only on the first call. Later calls reuse rootView with its data and only
	 * detach it from its old parent. The setup order matters: initObjects sets loggedUserId before
	 * getBundle compares ids, getBundle sets ralberexUser before initViews builds the adapter and
	 * header from it, and the quick actions are bound last to that same user.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_screen_test, container, false);
			resources = mActivity.getResources();
			initObjects();
			getBundle();
			initViews();
			initListeners();
			// Another user's profile starts with their upcoming alarms from the server; one's own
			// profile starts from the local database.
			if (isOtherProfile()) {
				mActivity.showActivity("otherUserProfile");
				getCuckuus("new", "", "", "", true);
			} else {
				showRalberexProgress(rootView);
				retrieveAlarms();
			}
			// On one's own profile ralberexUser can still be null here, because it is only filled
			// later by getProfileData.
			addQuickActionToRemove(ralberexUser, alertCallBack);
			addQuickActionToAccept(ralberexUser, acceptCallBack);
		} else {
			// Do not inflate the layout again.
			// The returned View of onCreateView will be added into the fragment.
			// However it is not allowed to be added twice even if the parent is
			// same.
			// So we must remove rootView from the existing parent view group
			// (it will be added back).
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}

		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!isOtherProfile()) {
			mActivity.showActivity("profile");
		}
	}

	/**
	 * Each resume fetches the profile again for the header and restarts the "My_Profile" timed
	 * analytics event by ending it and logging it anew. On one's own profile it also reloads local
	 * alarms in option 1 or redraws the list in option 2.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getProfileData();
		FlurryAgent.endTimedEvent("My_Profile");
		FlurryAgent.logEvent("My_Profile", true);
		mEventId = mActivity.createPageEvent("My_Profile");
		mActivity.getAds("profile");
		setRootView(rootView);		
		if (!isOtherProfile()) {
			if (selectedOption == 1) {
				retrieveAlarms();
			} else if (selectedOption == 2) {
				profileScreenTestAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Closes the page event opened in onResume, using the id stored then.
	 */
	@Override
	public void onPause() {

		super.onPause();
		mActivity.closeEvent(mEventId);

	}

	/**
	 * Search entry points start a fresh first page: history with type -1 and no first-load flag,
	 * buddies with order -1, upcoming alarms with a "new" load; each replaces the current list.
	 */
	public void searchHistory(String queryString) {

		getHistoryAlarms(-1, "", "", "", queryString, false);
	}

	public void searchBuddies(String queryString) {
		getBuddies(queryString, "", "", "buddy", -1, true);
	}

	public void searchCuckuus(String queryString) {
		getCuckuus("new", queryString, "", "", true);
	}

	/**
	 * Requests upcoming alarms of userId as seen by loggedUserId, with page and size taken from
	 * the caller. isAlarmsLoaded is set before the request and cleared after the try block, so it
	 * is cleared even if handling the response throws. Another user's list reaches the adapter
	 * only if their privacy value allows it.
	 */
	private void getCuckuus(String loadType, String searchText, String page, String size, boolean showProgress) {
		isAlarmsLoaded = true;
		if (showProgress)
			showRalberexProgress(rootView);
		mActivity.app.getAlarmServices().nextAlarms(userId, "next", loggedUserId, page, size, searchText, "yes",
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						try {
							if (errorCode == 100) {
								ArrayList<RalberexAlarm> currentCuckuus = (ArrayList<RalberexAlarm>) object;
								// Any loadType other than "old" or "new" leaves the list
								// unchanged.
								switch (loadType) {
								case "old":
									mArrayListNextCuckuus.addAll(mArrayListNextCuckuus.size(), currentCuckuus);
									break;
								case "new":
									mArrayListNextCuckuus.clear();
									mArrayListNextCuckuus.addAll(0, currentCuckuus);
									break;
								}

								if (isOtherProfile()) {

									if (isNextCuckuusPublic()) {
										profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption,
												true, false);
									}
								} else {
									profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption,
											true, false);
								}

							} else if (errorCode == 101) {

								mListView.onLoadMoreComplete();
							} else {
								dismissRalberexProgress(rootView);
								mActivity.showErrorDailog(errorCode, object);
								mListView.onRefreshComplete();
								mListView.onLoadMoreComplete();
							}

							// These run after every response code, so the list states and the
							// progress view are always reset.
							mListView.onLoadMoreComplete();
							mListView.onRefreshComplete();
							dismissRalberexProgress(rootView);

						} catch (Exception e) {
							e.printStackTrace();
						}
						isAlarmsLoaded = false;
					}
				});
	}

	/**
	 * type -1 is a full reload with a progress view, 0 appends the next page, and 1 prepends items
	 * newer than alarmDate. Each merged list is passed through checkAlarms and re-sorted. The
	 * adapter is updated only if option 2 is still selected, since the user may have changed tabs
	 * while the request was pending.
	 */
	private void getHistoryAlarms(final int type, String page, String size, String alarmDate, String searchText,
			final boolean isFirstLoad) {
		switch (type) {
		case -1:
			showRalberexProgress(rootView);
			break;
		}
		LogUtils.infoMsg("page : " + page + " size : " + size);
		mActivity.app.getAlarmServices().getHistoryAlarms(userId, page, size, alarmDate, searchText,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						dismissRalberexProgress(rootView);

						if (errorCode == 100) {
							ArrayList<RalberexAlarm> alarmData = (ArrayList<RalberexAlarm>) object;
							switch (type) {
							case -1:
								historyAlarms.clear();
								historyAlarms.addAll(0, alarmData);
								// checkAlarms returns a new list, so the field is reassigned to
								// the filtered copy.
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

							if (selectedOption == 2) {
								profileScreenTestAdapter.setHistoryAlarmsData(historyAlarms, 2, true, isFirstLoad);
							}
						} else if (errorCode == 101) {
							// On a full reload the code 101 branch empties the list; during paging
							// or a pull-to-refresh the list is kept.
							if (type == -1) {
								historyAlarms.clear();
								profileScreenTestAdapter.setHistoryAlarmsData(historyAlarms, 2, true, isFirstLoad);
							}
						} else {
							mActivity.showErrorDailog(errorCode, object);
						}
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Returns a new list holding only the alarms whose next date has already been reached, keeping
	 * the first alarm for each history id (compared case-insensitively). Example: A due, A due
	 * again, B in the future gives [A]. nextAlarmDate must parse as a long, or Long.parseLong
	 * throws NumberFormatException. Each item is checked against everything kept so far.
	 */
	public ArrayList<RalberexAlarm> checkAlarms(ArrayList<RalberexAlarm> historyAlarmData) {
		ArrayList<RalberexAlarm> searchalarms = new ArrayList<RalberexAlarm>();

		// Seconds since the epoch, so nextAlarmDate is compared as a seconds count.
		long timeStamp = System.currentTimeMillis() / 1000L;

		for (int i = 0; i < historyAlarmData.size(); i++) {
			RalberexAlarm alarm = historyAlarmData.get(i);

			if (Long.parseLong(alarm.getNextAlarmDate()) <= timeStamp) {
				// skip alarms whose history id is already in the result
				boolean isInList = false;
				for (int j = 0; j < searchalarms.size(); j++) {
					if (searchalarms.get(j).getAlarmHistoryId().equalsIgnoreCase(alarm.getAlarmHistoryId())) {
						isInList = true;
					}
				}
				if (!isInList) {
					searchalarms.add(alarm);
				}
			}
		}

		return searchalarms;
	}

	/**
	 * True only when a shown user exists and their id differs from loggedUserId by exact,
	 * case-sensitive comparison.
	 */
	private boolean isOtherProfile() {
		return ralberexUser != null && !ralberexUser.getId().equals(loggedUserId);
	}

	/**
	 * Both ids start as the signed-in user's id; getBundle may later move userId to the shown
	 * user.
	 */
	private void initObjects() {
		loggedUserId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId", "");
		specialProfile = SharedPreferencesUtils.readString(mActivity, "special", "no");
		historyAlarms = new ArrayList<>();
	}

	/**
	 * Wires the item, refresh and load-more listeners defined above and sets up the sticky
	 * headers, locking scroll while a refresh runs.
	 */
	private void initListeners() {
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setLockScrollWhileRefreshing(true);
		mListView.setDrawingListUnderStickyHeader(true);
		mListView.setAreHeadersSticky(true);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadMoreListener(onLoadMoreListener);
	}
      
	/**
	 * Builds listItem from two string arrays, matched by index: option names and descriptions. The
	 * "aurora" theme takes images from the black image array. The description and image arrays
	 * must be at least as long as the option array, or indexing fails.
	 */
	private void loadRankingList() {
		listItem.clear();
		String theme = SharedPreferencesUtils.readString(mActivity, "theme", "midnight blue");
		String[] setting_ranking_options = getStringArray(R.array.setting_ranking_options);
		String[] setting_ranking_options_desc = getStringArray(R.array.setting_ranking_options_desc);

		for (int i = 0; i < setting_ranking_options.length; i++) {
			ListItem group = new ListItem();
			group.setName(setting_ranking_options[i]);
			if (theme.equalsIgnoreCase("aurora")) {
				group.setImage(SETTINGS_RANKING_IMAGE_DESCS_BLACK[i]);
			} else {
				group.setImage(SETTINGS_RANKING_IMAGE_DESCS[i]);
			}
			group.setalarmType(setting_ranking_options_desc[i]);
			group.setProgressRequired(false);
			listItem.add(group);
		}
	}

	/**
	 * Fills the header for another user. The name comes from the "otherusername" preference,
	 * lowercased. When option 1 is active it also refeeds upcoming alarms to the adapter, or
	 * clears them if they are private, so privacy changes in a new response take effect at once. A
	 * null user resets the header to placeholders.
	 */
	protected void updateOtherUserHeaderDetails(RalberexUser user) {

		String mUserName = SharedPreferencesUtils.readString(mActivity, "otherusername", "");

		if (selectedOption == 1) {
			if (isNextCuckuusPublic()) {
				profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption, true, false);
			} else {
				mArrayListNextCuckuus.clear();
				profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption, true, true);
			}
		}

		if (user != null) {

			if (ralberexUser != null) {
				String gameMode = ralberexUser.getGameMode();
				mProfileImage.setGameMode(gameMode);
				mProfileImage.setSpecialProfil(ralberexUser.getSpecialProfile());
				if (gameMode.equalsIgnoreCase("on")) {
					level.setVisibility(View.VISIBLE);
					tictacs.setVisibility(View.VISIBLE);
				} else {
					level.setVisibility(View.GONE);
					tictacs.setVisibility(View.GONE);
				}
			}
			// Ring angle in degrees for level progress. Level 1 with 50 tictacs, current threshold
			// 100 and next 200: 50 ≤ 100, so 50/200×360 = 90. Level 2 with 150, current 100 and
			// next 200: (150−100)/(200−100)×360 = 180.
			double nextLevelTickTocks = (double) user.getNextLevelTictacs();
			double userTickTocks = (double) user.getTictacs();
			double previousLevelTickTocks = (double) user.getCurrentLevelTictacs();
			int levelNumber = user.getLevelNumber();
			double angle;
			if (userTickTocks <= previousLevelTickTocks && levelNumber == 1) {
				angle = (userTickTocks / nextLevelTickTocks) * 360;
			} else {
				angle = ((userTickTocks - previousLevelTickTocks) / (nextLevelTickTocks - previousLevelTickTocks)) * 360;
			}

			mProfileImage.setVisibility(View.VISIBLE);
			mProfileImage.setImageUrl(user.getImagePath(), mActivity.app.getImageLoader());
			// Special profiles with game mode "off" get the full ring through
			// setSweepAngleOff(360) instead of the progress angle.
			if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
				if (ralberexUser.getGameMode().equalsIgnoreCase("off")) {
					mProfileImage.setSweepAngleOff(360);
				} else {
					mProfileImage.setSweepAngle((float) angle);
				}
			} else {
				mProfileImage.setSweepAngle((float) angle);
			}

			
			// The level name is split on whitespace and its second word follows the level label,
			// e.g. "Level 3" gives "3". A one-word name leaves the current text as it is.
			String[] levelString = user.getLevelName().split("\\s");
			if (levelString.length > 1) {
				level.setText(mActivity.getString(R.string.level_text) + " " + levelString[1]);
			}
			tictacs.setText(mActivity.getString(R.string.chip, String.valueOf(user.getTictacs())));

			String mCity = user.getCity();
			String mCountry = user.getCountry();

			mName.setText(mUserName.toLowerCase());
			mTextViewProfile.setText(mUserName.toLowerCase());

			if (TextUtils.isEmpty(ralberexUser.getDescription()) || ralberexUser.getDescription().equalsIgnoreCase("null")) {
				mTvDescription.setVisibility(View.GONE);
			} else {
				mTvDescription.setVisibility(View.VISIBLE);
				theme.resolveAttribute(R.attr.textColor, typedValue, true);
				int color = typedValue.data;
				mTvDescription.setTextColor(color);
				mTvDescription.setText(ralberexUser.getDescription().replaceAll("\\s+", " "));
				mActivity.navigateToUrl(mTvDescription);
				mTvDescription.setPadding(0, 0, 0, 0);
			}
			setBuddyStatus(user);
			if (user != null && user.getSpecialProfileInfo().trim().length() > 0) {
				String specialProfileInfo = user.getSpecialProfileInfo();

			}
			// Location for a user other than the signed-in one: a special profile with a category
			// shows "CATEGORY, COUNTRY", or just the category when the country is blank; all
			// others show "CITY, COUNTRY". For the signed-in user only the city is shown.
			location.setVisibility(View.VISIBLE);
			if (!user.getId().equalsIgnoreCase(loggedUserId)) {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						if (mCountry.trim().length() > 0) {
							location.setText(ralberexUser.getCategory().toUpperCase() + ", " + mCountry.toUpperCase());
						} else {
							location.setText(ralberexUser.getCategory().toUpperCase());
						}

					} else {
						location.setText(mCity.toUpperCase() + ", " + mCountry.toUpperCase());
					}
				} else {
					location.setText(mCity.toUpperCase() + ", " + mCountry.toUpperCase());
				}
			} else {
				location.setText(mCity.toUpperCase());
			}
			// With both city and country empty, the text above is overridden: a special profile
			// shows its category, and otherwise the location is cleared and hidden.
			if (mCity.length() == 0 && mCountry.length() == 0) {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						if (mCountry.trim().length() > 0) {
							location.setText(ralberexUser.getCategory().toUpperCase() + ", " + mCountry.toUpperCase());
						} else {
							location.setText(ralberexUser.getCategory().toUpperCase());
						}
					} else {
						location.setText("");
						location.setVisibility(View.GONE);
					}
				} else {
					location.setText("");
					location.setVisibility(View.GONE);
				}
			}

			mTvForBuddyCount.setText(String.valueOf(user.getMutualBuddiesCount()));

			// Counts above 1 use the plural string; 0 and 1 both use the
			// one_mutal_buddies_count_profile string.
			if (user.getMutualBuddiesCount() > 1) {
				mTvBuddiesMsg.setText(mActivity.getString(R.string.mutal_buddies_count_profile));
			} else {
				mTvBuddiesMsg.setText(mActivity.getString(R.string.one_mutal_buddies_count_profile));
			}
		} else {
			mName.setText("");

			location.setText("");
			level.setText(mActivity.getString(R.string.level));
			tictacs.setText(mActivity.getString(R.string.chip, "0"));
			mTvBuddiesMsg.setText(mActivity.getString(R.string.mutal_buddies_count_profile));
			mTvForBuddyCount.setText(String.valueOf(0));

		}

	}

	/**
	 * Points userId at the shown user, so later profile, alarm and buddy requests are about them
	 * rather than the signed-in user.
	 */
	private void loadOtherUserProfile() {
		if (ralberexUser != null && !loggedUserId.equals(ralberexUser.getId())) {
			userId = ralberexUser.getId();
		}
	}

	/**
	 * Opens RankBuddiesFragment on the current tab with the ranking type in "type" and this
	 * fragment as target with request code 0.
	 */
	private void openRankings(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		RankBuddiesFragment rankfragment = new RankBuddiesFragment();
		rankfragment.setArguments(bundle);
		rankfragment.setTargetFragment(ProfileScreenFragmentTest.this, 0);
		mActivity.pushFragments(mActivity.getCurrentTab(), rankfragment, true, true);

	}

	/**
	 * Falls back to the services' stored signed-in profile when no user is shown, then passes the
	 * user to AchievementsFragment under "ralberexUser".
	 */
	public void navigateToAchievements() {
		AchievementsFragment achievementsFragment = new AchievementsFragment();
		Bundle bundle = new Bundle();
		if (ralberexUser == null) {
			ralberexUser = (RalberexUser) mActivity.app.getUserServices().getLoggedUserPofileData();
		}
		bundle.putSerializable("ralberexUser", ralberexUser);
		achievementsFragment.setArguments(bundle);
		((RalberexHomeActivity) getActivity()).pushFragments(mActivity.getCurrentTab(), achievementsFragment, true,
				true);
		mActivity.showActivity("achievements");
	}

	/**
	 * Navigation is posted 200 ms later on a new Handler, so it runs after the current call chain
	 * has finished. Unknown types do nothing.
	 */
	public void launchScreen(final String type) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (type) {
				case "achievements":
					navigateToAchievements();
					break;
				case "worldwide_ranking":
					openRankings("worldbuddy");
					break;
				case "buddy_ranking":
					openRankings("buddy");
					break;
				case "snooze_ranking":
					openRankings("snoozers");
					break;
				}
			}
		}, 200);

	}

	/**
	 * Reads the arguments: "type" with "userId" picks a screen to open after creation, and
	 * "ralberexUser" switches the fragment to another user's profile with mType "otherprofile".
	 * Every jump is posted 200 ms later, so it runs after onCreateView has finished building this
	 * screen.
	 */
	private void getBundle() {
		Bundle bundle = getArguments();

		if (bundle != null) {
			if (bundle.containsKey("type")) {
				requestType = bundle.getString("type");
				otherProfileUserId = bundle.getString("userId");
			}
			if (bundle.containsKey("ralberexUser")) {
				ralberexUser = (RalberexUser) bundle.getSerializable("ralberexUser");
				loadOtherUserProfile();
				mType = "otherprofile";
			}
			switch (requestType) {
			case "other_profile":
				// The target user is built from the "userId" argument alone and passed to
				// onProfileListItemClick.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						RalberexUser user = new RalberexUser();
						user.setId(otherProfileUserId);
						onProfileListItemClick(user, ProfileScreenFragmentTest.this);
					}
				}, 200);

				break;
			case "invite_more_buddies":
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						openInviteToBuddies();
					}
				}, 200);
				break;
			case "account_settings":
			case "privacy_settings":
			case "ralberex_settings":
			case "help_center":
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
						// The settings fragment receives this fragment's own arguments, so it gets
						// the same "type" value that was asked for.
						profileSettingsFragment.setArguments(bundle);
						mActivity.pushFragments(mActivity.getCurrentTab(), profileSettingsFragment, true, true);
					}
				}, 200);
				break;
			case "achievements":
			case "worldwide_ranking":
			case "buddy_ranking":
			case "snooze_ranking":
				launchScreen(requestType);
				break;
			}
		}

	}

	/**
	 * Used when a refresh has nothing to reload: the pull-to-refresh indicator is closed two
	 * seconds later.
	 */
	private void refreshCompleted() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 2 * 1000);
	}

	/**
	 * Sets the placeholder image from the "gender" preference, then fetches the profile of userId
	 * as seen by loggedUserId. On another user's profile only a code 100 response holding a
	 * RalberexUser replaces ralberexUser and redraws the header. On one's own profile the header
	 * is drawn from the services' stored signed-in profile, whatever code came back.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void getProfileData() {

		String gender = SharedPreferencesUtils.readString(mActivity, "gender", "");
		if (gender.equalsIgnoreCase("male")) {
			mProfileImage.setGender(R.drawable.male_profile);
		} else if (gender.equalsIgnoreCase("female")) {
			mProfileImage.setGender(R.drawable.female_profile);
		}
		mActivity.app.getUserServices().getProfileData(loggedUserId, userId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				dismissRalberexProgress(rootView);
				mListView.onRefreshComplete();
				if (isOtherProfile()) {
					if (errorCode == 100 && object instanceof RalberexUser) {
						ralberexUser = (RalberexUser) object;

						updateOtherUserHeaderDetails(ralberexUser);
					}
				} else {
					ralberexUser = (RalberexUser) mActivity.app.getUserServices().getLoggedUserPofileData();

					updateHeaderDetails(ralberexUser);
				}
			}
		});
	}

	/**
	 * Fetches all of the signed-in user's alarms from the server. On code 100 the list is rebuilt
	 * from the local database through retrieveAlarms, and code 101 changes nothing.
	 */
	public void getServerAlarms() {
		mActivity.app.getAlarmServices().getMyAlarms(userId, "all", "yes", "", "", new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				mListView.onRefreshComplete();
				if (errorCode == 100) {
					retrieveAlarms();
				} else if (errorCode == 101) {

				} else {
					mActivity.showErrorDailog(errorCode, object);
				}
				dismissRalberexProgress(rootView);
			}
		});
	}

	/**
	 * Fills the header for the signed-in user. It uses the same ring formula as
	 * updateOtherUserHeaderDetails and pushes tictacs, level and buddy counts under "others" to
	 * the BK instance when one exists. Location rules read isSpecialProfile from preferences but
	 * the category from the user object.
	 */
	protected void updateHeaderDetails(RalberexUser user) {

		if (user != null) {
			mLinearLayoutEditText.setVisibility(View.VISIBLE);
			mLinearLayoutEditIcon.setVisibility(View.VISIBLE);
			double nextLevelTickTocks = (double) user.getNextLevelTictacs();
			double userTickTocks = (double) user.getTictacs();
			double previousLevelTickTocks = (double) user.getCurrentLevelTictacs();
			int levelNumber = user.getLevelNumber();
			double angle;
			if (userTickTocks <= previousLevelTickTocks && levelNumber == 1) {
				angle = (userTickTocks / nextLevelTickTocks) * 360;
			} else {
				angle = ((userTickTocks - previousLevelTickTocks) / (nextLevelTickTocks - previousLevelTickTocks)) * 360;
			}

			mProfileImage.setAlpha(1f);
			mProfileImage.setVisibility(View.VISIBLE);
			mProfileImage.setImageUrl(user.getImagePath(), mActivity.app.getImageLoader());
			// A measure spec of 0 means unspecified mode with size 0, so the view measures at its
			// own preferred size.
			mProfileImage.measure(0, 0);
			if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
				if (ralberexUser.getGameMode().equalsIgnoreCase("off")) {
					mProfileImage.setSweepAngleOff(360);
				} else {
					mProfileImage.setSweepAngle((float) angle);
				}
			} else {
				mProfileImage.setSweepAngle((float) angle);
			}

			String[] levelString = user.getLevelName().split("\\s");
			if (levelString.length > 1) {
				level.setText(mActivity.getString(R.string.level_text) + " " + levelString[1]);
			}
			tictacs.setText(mActivity.getString(R.string.chip, String.valueOf(user.getTictacs())));

			if (user.getGameMode().equalsIgnoreCase("on")) {
				level.setVisibility(View.VISIBLE);
				tictacs.setVisibility(View.VISIBLE);
			} else {
				level.setVisibility(View.GONE);
				tictacs.setVisibility(View.GONE);
			}

			final HashMap<String, Object> others_data = new HashMap<String, Object>();
			others_data.put("TicTacsCnt", user.getTictacs());
			others_data.put("LevelNumber", user.getLevelNumber());
			others_data.put("LevelName", user.getLevelName());
			others_data.put("BuddiesCnt", user.getBuddiesCount());

			final Bundle userInfoUpdate = new Bundle();
			// extra data to be pushed into the BK profile
			userInfoUpdate.putSerializable("others", others_data);

			if (QuadaVan.getBKInstance() != null) {
				QuadaVan.getBKInstance().setUserInfoBundle(userInfoUpdate, new BKUserInfoCallback() {
					public void onUserInfoUploaded(boolean status) {
						if (status) {
							BKUtilLogger.showErrorLog("bk_test", "userInfo======= uploaded");
						}
					}
				});
			}

			String mCity = user.getCity();
			String mCountry = user.getCountry();

			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = mActivity.getTheme();
			// An empty description, or the literal text "null", gets a clickable "here" prompt in
			// the faded theme colour that opens the edit screen, with extra vertical padding.
			if (TextUtils.isEmpty(ralberexUser.getDescription()) || ralberexUser.getDescription().equals("null")) {
				theme.resolveAttribute(R.attr.opacityTextColor, typedValue, true);
				int color = typedValue.data;
				final CharSequence span_text = mActivity.setSpanBetweenTokens(
						getString(R.string.add_desciption_click), getString(R.string.here_text),
						new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
							@Override
							public void onClick(View widget) {
								navigateToEditProfile();
							}
						});
				mTvDescription.setTextColor(color);
				mTvDescription.setText(span_text);
				int padding = (int) mActivity.getResources().getDimension(R.dimen.view_padding);
				mTvDescription.setPadding(0, padding, 0, padding);
			} else {
				theme.resolveAttribute(R.attr.textColor, typedValue, true);
				int color = typedValue.data;
				mTvDescription.setTextColor(color);

				mTvDescription.setText(ralberexUser.getDescription().replaceAll("\\s+", " "));
				mTvDescription.setVisibility(View.VISIBLE);
				mTvDescription.setPadding(0, 0, 0, 0);
				mActivity.navigateToUrl(mTvDescription);
			}

			// With both city and country set, a special profile with a category shows "CATEGORY,
			// COUNTRY", otherwise "CITY, COUNTRY". When either one is missing, only the category
			// is shown, or the location is hidden.
			if (mCity.length() > 0 && mCountry.length() > 0) {
				if (isSpecialProfile.equalsIgnoreCase("yes")) {
					if (user.getCategory().length() > 0) {
						location.setText(user.getCategory().toUpperCase() + ", " + mCountry.toUpperCase());
					} else {
						location.setText(mCity.toUpperCase() + ", " + mCountry.toUpperCase());
					}

				} else {
					location.setText(mCity.toUpperCase() + ", " + mCountry.toUpperCase());
				}
			} else {
				if (isSpecialProfile.equalsIgnoreCase("yes")) {
					if (user.getCategory().length() > 0) {
						location.setText(user.getCategory().toUpperCase());
					} else {
						location.setVisibility(View.GONE);
						location.setText("");
					}
				} else {
					location.setText("");
					location.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Implemented by optionClickListener; the adapter calls it with the view id of the chosen tab.
	 */
	interface OptionClickListener {
		public void onOptionClick(int id);
	}

	/**
	 * Sets the list height to the sum of every row's measured height plus one divider between each
	 * pair of rows. Example: three rows of 100 px with 2 px dividers gives 300 + 2×2 = 304. Each
	 * row is built by the adapter and measured unconstrained.
	 */
	public void setListViewHeightBasedOnChildren() {
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, mListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
		mListView.setLayoutParams(params);
		mListView.requestLayout();
	}

	/**
	 * Another user's upcoming alarms are visible when their myAlarms value is "anybody", or
	 * "buddies" while isBuddy is "yes"; matching ignores case. An empty value hides them.
	 */
	private boolean isNextCuckuusPublic() {
		return isOtherProfile() && !TextUtils.isEmpty(ralberexUser.getMyAlarms())
				&& (ralberexUser.getMyAlarms().equalsIgnoreCase("anybody") || (ralberexUser.getMyAlarms()
						.equalsIgnoreCase("buddies") && ralberexUser.getIsBuddy().equalsIgnoreCase("yes")));
	}

	/**
	 * The same privacy rule as isNextCuckuusPublic, applied to the user's buddies value.
	 */
	private boolean isBudiesPublic() {
		return isOtherProfile() && !TextUtils.isEmpty(ralberexUser.getBuddies())
				&& (ralberexUser.getBuddies().equalsIgnoreCase("anybody") || (ralberexUser.getBuddies()
						.equalsIgnoreCase("buddies") && ralberexUser.getIsBuddy().equalsIgnoreCase("yes")));
	}

	private void initViews() {
	
		mListView = (StickyPullAndLoadListView) rootView.findViewById(R.id.stickylistview);
		mTextViewProfile = (TextView) rootView.findViewById(R.id.screen_title);
		mTextViewProfile.setText(getString(R.string.my_profile));
		LinearLayout profileSettings = (LinearLayout) rootView.findViewById(R.id.profile_settings);
		profileSettings.setOnClickListener(mOnClickListener);
		mBackArrow = (ImageView) rootView.findViewById(R.id.backImageLeft);
		mBackArrow.setVisibility(View.GONE);
		imageViewTutorial = (ImageView) rootView.findViewById(R.id.imageview_tutorial);
		imageViewTutorial.setVisibility(View.VISIBLE);
		mBackArrow.setOnClickListener(mOnClickListener);
		imageViewTutorial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mActivity.showTutorialDialog("profile");
			}
		});
		// Read before addHeader runs, because the header location and ring use it.
		isSpecialProfile = SharedPreferencesUtils.readString(mActivity, "special", "no");
		if (isOtherProfile()) {
			profileSettings.setVisibility(View.GONE);
			imageViewTutorial.setVisibility(View.GONE);
		} else {
			imageViewTutorial.setVisibility(View.VISIBLE);
			profileSettings.setVisibility(View.VISIBLE);
		}

		// The adapter is created before addHeader because addHeader passes the header's measured
		// height to it.
		profileScreenTestAdapter = new ProfileScreenTestAdapter(mActivity, this, rootView, optionClickListener,
				ralberexUser, mType);
		addHeader();
		mListView.setAdapter(profileScreenTestAdapter);
		profileScreenTestAdapter.setBudddyStatusClickListener(mBuddieStatusListener);

	}

	/**
	 * Opens EditProfileFragment on the current tab with an empty bundle and this fragment as
	 * target with request code 0.
	 */
	private void navigateToEditProfile() {
		Bundle bundle = new Bundle();
		EditProfileFragment editProfileFragment = new EditProfileFragment();
		editProfileFragment.setArguments(bundle);
		editProfileFragment.setTargetFragment(this, 0);
		mActivity.pushFragments(mActivity.getCurrentTab(), editProfileFragment, true, true);
	}

	/**
	 * Opens BuddiesFragment with "Bundle" 0, the current userId and type "invite_more_buddies",
	 * with this fragment as target under request code 112.
	 */
	private void openInviteToBuddies() {
		BuddiesFragment buddiesFragment = new BuddiesFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Bundle", 0);
		bundle.putString("buddyId", userId);
		bundle.putString("type", "invite_more_buddies");
		buddiesFragment.setArguments(bundle);
		buddiesFragment.setTargetFragment(this, 112);
		mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
		mActivity.showActivity("buddies");
		mActivity.getAds("buddies");

	}

	/**
	 * Opens BuddiesFragment with "Bundle" 0 and the current userId, with this fragment as target
	 * under request code 112.
	 */
	private void navigateToBuddies() {
		BuddiesFragment buddiesFragment = new BuddiesFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Bundle", 0);
		bundle.putString("buddyId", userId);
		buddiesFragment.setArguments(bundle);
		buddiesFragment.setTargetFragment(this, 112);
		mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
		mActivity.showActivity("buddies");
		mActivity.getAds("buddies");
	}

	/**
	 * Opens BuddiesFragment with "Bundle" 2, the signed-in id as "buddyId" and the shown user's id
	 * as "otherBbuddyId", under request code 151. Nothing opens for the ralberexId user.
	 */
	private void navigateToOtherUserProfileId() {

		if (!ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
			BuddiesFragment buddiesFragment = new BuddiesFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Bundle", 2);
			bundle.putString("buddyId", loggedUserId);

			bundle.putString("otherBbuddyId", ralberexUser.getId());
			buddiesFragment.setTargetFragment(this, 151);
			buddiesFragment.setArguments(bundle);
			mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
		}
	}

	/**
	 * Inflates the header and fills it from stored preferences, so the signed-in user's header
	 * shows cached values before getProfileData returns. For another user only the buddy badge and
	 * the title are set here; the rest waits for updateOtherUserHeaderDetails. The measured header
	 * height goes to the adapter before the header is attached.
	 */
	private void addHeader() {
		View convertView = mActivity.getLayoutInflater().inflate(R.layout.include_view_profile_header_view, null);
		String countryText = SharedPreferencesUtils.readString(mActivity, "country", "");
		String cityText = SharedPreferencesUtils.readString(mActivity, "city", "");
		String mUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
		String levelname = SharedPreferencesUtils.readString(mActivity, "level", "0");
		String tictocs = SharedPreferencesUtils.readString(mActivity, "tictocs", "0");

		String imagePath = SharedPreferencesUtils.readString(mActivity, "imagepath", "");
		String description = SharedPreferencesUtils.readString(mActivity, "description", "");
		specialCategory = SharedPreferencesUtils.readString(mActivity, "special_category", "");
		buddyImage = (ImageView) convertView.findViewById(R.id.buddyIcon);
		buddyStatus = (TextView) convertView.findViewById(R.id.buddyStatus);
		mRootLinearLayout = (LinearLayout) convertView.findViewById(R.id.profile_settings);
		mLevelLayout = (LinearLayout) convertView.findViewById(R.id.levellayout);
		mTvForBuddyCount = (TextView) convertView.findViewById(R.id.count);
		mTvBuddiesMsg = (TextView) convertView.findViewById(R.id.msg);
		mName = (TextView) convertView.findViewById(R.id.user_text);
		level = (TextView) convertView.findViewById(R.id.level);
		tictacs = (TextView) convertView.findViewById(R.id.tictacs);
		location = (TextView) convertView.findViewById(R.id.location);
		mTvDescription = (TextView) convertView.findViewById(R.id.description);
		mProfileImage = (ProfileCircularImageView) convertView.findViewById(R.id.profile_pic);
		mLinearLayoutEditIcon = (LinearLayout) convertView.findViewById(R.id.linear_edit);
		mLinearLayoutEditText = (LinearLayout) convertView.findViewById(R.id.linear_edit_text);

		LinearLayout linearEditIcon = (LinearLayout) convertView.findViewById(R.id.edit_icon);
		linearEditIcon.setOnClickListener(mOnClickListener);
		LinearLayout linearLayoutBuddies = (LinearLayout) convertView.findViewById(R.id.linear_buddies);
		linearLayoutBuddies.setOnClickListener(mOnClickListener);
		String count = SharedPreferencesUtils.readString(mActivity, "buddy_count", "0");

		mActivity.app.setCurrentProfileTutorialStep(1);
		String gameStatus = SharedPreferencesUtils.readString(mActivity, "game_mode", "off");
		mProfileImage.setGameMode(gameStatus);
		mProfileImage.setSpecialProfil(isSpecialProfile);
		if (gameStatus.equalsIgnoreCase("on")) {
			level.setVisibility(View.VISIBLE);
			tictacs.setVisibility(View.VISIBLE);
		} else {
			level.setVisibility(View.GONE);
			tictacs.setVisibility(View.GONE);
		}

		if (ralberexUser != null && !ralberexUser.getId().equals(loggedUserId)) {

			if (ralberexUser != null) {
				setBuddyStatus(ralberexUser);
				mTextViewProfile.setText(ralberexUser.getName().toLowerCase());
			}
			// For another user the edit icon becomes the buddy action, replacing the edit-profile
			// listener set above.
			linearEditIcon.setOnClickListener(buddyClickListener);
		} else {
			mLinearLayoutEditText.setVisibility(View.VISIBLE);
			mLinearLayoutEditIcon.setVisibility(View.VISIBLE);
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = mActivity.getTheme();
			if (!TextUtils.isEmpty(description) && !description.equals("null")) {
				theme.resolveAttribute(R.attr.textColor, typedValue, true);
				int color = typedValue.data;
				mTvDescription.setTextColor(color);
				mActivity.getSpannableTextView(mTvDescription);
				mTvDescription.setText(description.replaceAll("\\s+", " "));
				mActivity.navigateToUrl(mTvDescription);
				mTvDescription.setVisibility(View.VISIBLE);
				mTvDescription.setPadding(0, 0, 0, 0);
			} else {
				theme.resolveAttribute(R.attr.opacityTextColor, typedValue, true);
				int color = typedValue.data;
				mTvDescription.setTextColor(color);
				int padding = (int) mActivity.getResources().getDimension(R.dimen.view_padding);
				mTvDescription.setPadding(0, padding, 0, padding);
				final CharSequence span_text = mActivity.setSpanBetweenTokens(
						getString(R.string.add_desciption_click), getString(R.string.here_text),
						new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
							@Override
							public void onClick(View widget) {
								navigateToEditProfile();
							}
						});
				mActivity.getSpannableTextView(mTvDescription);
				mTvDescription.setText(span_text);
			}

			mName.setText(SharedPreferencesUtils.readString(mActivity, "name", ""));

			mTvForBuddyCount.setText(count);
			// The stored buddy count "1" gets the singular sentence; every other value, including
			// "0", fills the plural string.
			if (SharedPreferencesUtils.readString(mActivity, "buddy_count", "0")
					.contentEquals("1")) {
				mTvBuddiesMsg.setText(getString(R.string.you_have_1_buddy_profile));
			} else {
				mTvBuddiesMsg.setText(getString(R.string.you_have_x_buddies_profile,
						SharedPreferencesUtils.readString(mActivity, "buddy_count", "0")));
			}

			tictacs.setText(mActivity.getString(R.string.chip, tictocs));
			mName.setText(mUserName.toLowerCase());
			String gender = SharedPreferencesUtils.readString(mActivity, "gender", "male");
			if (gender.equalsIgnoreCase("male")) {
				mProfileImage.setGender(R.drawable.male_profile);
			} else if (gender.equalsIgnoreCase("female")) {
				mProfileImage.setGender(R.drawable.female_profile);
			}
			String[] levelString = levelname.split("\\s");
			if (levelString.length > 1) {
				level.setText(mActivity.getString(R.string.level_text) + " " + levelString[1]);
			}

			// Same location rules as updateHeaderDetails, using cached preferences. Here a missing
			// value clears the text but leaves the view visible.
			if (cityText.length() > 0 && countryText.length() > 0) {
				if (isSpecialProfile.equalsIgnoreCase("yes")) {
					if (specialCategory.length() > 0) {
						if (countryText.length() > 0) {
							location.setText(specialCategory.toUpperCase() + ", " + countryText.toUpperCase());
						} else {
							location.setText(specialCategory.toUpperCase());
						}
					} else {
						location.setText(cityText.toUpperCase() + ", " + countryText.toUpperCase());
					}

				} else {
					location.setText(cityText.toUpperCase() + ", " + countryText.toUpperCase());
				}
			} else {
				if (isSpecialProfile.equalsIgnoreCase("yes")) {
					if (specialCategory.length() > 0) {
						location.setText(specialCategory.toUpperCase());
					} else {
						location.setText("");
					}
				} else {
					location.setText("");
				}
			}

		}
		// Measured unconstrained so its height is known before it is attached to the list.
		convertView.measure(0, 0);

		profileScreenTestAdapter.setHeaderHeight(convertView.getMeasuredHeight());

		mListView.addHeaderView(convertView);

	}

	/**
	 * Posted 200 ms later so the adapter has taken the new data first. It re-selects the current
	 * option with the second flag true and smooth-scrolls to the top, turning fast scroll off.
	 */
	public void scrooltotop() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView != null) {
					profileScreenTestAdapter.setSelectedOption(selectedOption, true);
					mListView.setFastScrollEnabled(false);
					mListView.smoothScrollToPosition(0);
				}
			}
		}, 200);
	}

	/**
	 * Fetches achievements for the given id with a progress view. Code 100 appends them, which is
	 * safe because the tab handler only calls this while the list is empty. Code 101 shows the
	 * returned text in an info alert.
	 */
	private void getAchievements(String userId) {

		showRalberexProgress(rootView);
		mActivity.app.getUserServices().getAchievments(userId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				try {
					dismissRalberexProgress(rootView);
					if (errorCode == 100) {
						if (object != null) {
							achievements.addAll((ArrayList<Achievment>) object);
							profileScreenTestAdapter.setAchievmentsData(achievements, 3);
						}

					} else if (errorCode == 101) {
						String message = (String) object;
						mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);

					} else {
						mActivity.showErrorDailog(errorCode, object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Invites a list row's user. The network is checked first and an error dialog with code 1 is
	 * shown when it is missing. On code 100 the row's isBuddy is set to the text the server
	 * returns, and an "Add_Buddy" event is logged only when isAddBuddies is true.
	 */
	private void inviteBuddy(final RalberexUser ralberexUser) {
		final String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		showRalberexProgress(rootView);
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			mActivity.app.getUserServices().inviteBuddy(userId, "buddy", ralberexUser.getId(), new RalberexServices.IServiceCallBack() {

				@Override
				public void jobDone(byte errorCode, Object object) {
					final String message = (String) object;
					if (errorCode == 100) {
						mActivity.app.getChatServices().addBuddy(userId, "");
						ralberexUser.setIsBuddy(message);
						profileScreenTestAdapter.notifyDataSetChanged();
						if (isAddBuddies) {
							HashMap<String, Object> data = new HashMap<>();
							data.put("BuddyID", ralberexUser.getId());
							data.put("BuddyName", ralberexUser.getName());
							data.put("From", "PopularBuddies");
							mActivity.createCustomEvents(data, "Add_Buddy");

							mActivity.showActivity("addPopular");
							mActivity.getAds("addPopular");
						}
					} else if (errorCode == 101) {
						mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
					} else {
						mActivity.showErrorDailog(errorCode, object);
					}
					dismissRalberexProgress(rootView);
				}
			});
		} else {

			dismissRalberexProgress(rootView);
			mActivity.showErrorDailog((byte) 1, null);
		}
	}

	/**
	 * order -1 is a first page shown with a progress view, replacing the list; 1 is a later page
	 * appended to it. isGettingBuddies stays true until manageResult runs, and the search word is
	 * logged before the request.
	 */
	public void getBuddies(String searchBuddy, String page, String size, String type, final int order,
			boolean showAlert) {

		if (order == -1) {
			showRalberexProgress(rootView);
		}
		isGettingBuddies = true;
		mActivity.createFlurrySearchWordEvent(searchBuddy);

		mActivity.app.getUserServices().getBuddyList(userId, loggedUserId, searchBuddy, page, size, type,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						manageResult(errorCode, object, order);
					}

				});

	}

	/**
	 * Merges a buddy response according to order. On code 101 a first page empties the list and a
	 * later page keeps it. Every path closes load-more, clears isGettingBuddies, hands the list to
	 * the adapter and hides progress.
	 */
	private void manageResult(byte errorCode, Object object, int order) {

		if (errorCode == 100) {
			ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
			switch (order){
			case -1:
				buddyList.clear();
				buddyList.addAll(buddiesList);
				mListView.onLoadMoreComplete();
				break;
			case 1:
				buddyList.addAll(buddyList.size(), buddiesList);
				mListView.onLoadMoreComplete();
				break;
			}
			
		} else {
			if (errorCode == 101) {
				if (order == -1) {
					buddyList.clear();
				}
				String message = (String) object;
				mListView.onLoadMoreComplete();
			} else {
				mActivity.showErrorDailog(errorCode, object);
				mListView.onLoadMoreComplete();
			}
		}

		isGettingBuddies = false;

		profileScreenTestAdapter.setBuddiesData(buddyList, 2, true, false);
		dismissRalberexProgress(rootView);
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * Deletes local alarms whose next date, adjusted for snooze, has passed, for categories
	 * social, special and surprise, and for solo alarms set to "just once"; then it rebuilds the
	 * list with getData. getData is called as soon as the deletions are issued, because
	 * deleteAlarmRecord is given no callback to wait on.
	 */
	public void retrieveAlarms() {
		long currentTImeStamp = RalberexAlarmUtils.getCurrentTimeinUnixTimeStampWithSnooze(mActivity);
		dataCount = 0;
		String query = "select * from Alarm WHERE nextAlarmDate<" + currentTImeStamp
				+ " and (category in ('social','special','surprise') or (category = 'solo' and frequeny = 'just once'))"; 
		mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
				if (alarmData != null) {
					for (int i = 0; i < alarmData.size(); i++) {
						String alarmId = alarmData.get(i).get("alarmId");
						mActivity.app.getAlarmServices().deleteAlarmRecord(alarmId, null);
						LogUtils.infoMsg(alarmId + " deleted from db");
					}
				}
				getData();
			}
		});

	}

	/**
	 * Loads future alarms ordered by alarmDate, re-sorts them with SortAlarmComparator and builds
	 * one RalberexAlarm per row. A nested AlarmUser query per alarm attaches its group users.
	 * Results are added in the order those nested callbacks finish, and the adapter is updated
	 * only when dataCount reaches the row count.
	 */
	public void getData() {

		String query = RalberexStringUtils.getString(("select * from Alarm WHERE nextAlarmDate>~" + " ORDER BY " + "alarmDate" + " ASC"), "" + RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp());
		mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
				ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<RalberexAlarm>();
				// A null result falls back to the server list in mArrayListNextCuckuus. With zero
				// rows no nested query runs, so dataCount never matches and the adapter keeps its
				// previous data.
				if (alarmData != null) {

					Collections.sort(alarmData, new SortAlarmComparator());

					LogUtils.infoMsg("Rows count " + alarmData.size());
					for (int i = 0; i < alarmData.size(); i++) {
						HashMap<String, String> map = alarmData.get(i);
						int id = Integer.parseInt(map.get("id"));
						final String alarmId = map.get("alarmId");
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
						final RalberexAlarm alarm = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name,
								description, alarmDate, nextAlarmDate, frequency, snoozeFrequency, noOfPeople,
								noOfPeopleJoined, privacy, url, thumbnial, status, createdBy, id, contentType,
								contentText, isRandom, surpriseName, surpriseDesc,videoPath, timezone,
								actualDate);

						alarm.setAlarmDate(alarmDate);
						alarm.setAlarmContentId(alarm_content_id);
						alarm.setNextAlarmDate(nextAlarmDate);
						String selectedDays = map.get("selectedDays");
						alarm.setSelectedDays(selectedDays);
						String groupUsersQuery = "select * from AlarmUser where alarmId ='" + alarmId + "'";

						mActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {

							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {

								// The alarm is added and counted even when the user query returns
								// null, so the final count can still be reached.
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
										user.setNotificationStatus(data.get(i).get("notifications"));
										user.setSpecialProfile(data.get(i).get("specialprofile"));
										groupUsers.add(user);
									}
									alarm.setGroupUsersList(groupUsers);

								}
								ralberexAlarms.add(alarm);
								dataCount++;
								if (dataCount == alarmData.size()) {
									profileScreenTestAdapter.setAlarmData(ralberexAlarms, selectedOption, true, false);
									dismissRalberexProgress(rootView);
								}
							}
						});

					}
					// These run as soon as the nested queries have been issued, before their
					// callbacks return.
					mListView.onLoadMoreComplete();
					dismissRalberexProgress(rootView);
				} else {
					dismissRalberexProgress(rootView);
					profileScreenTestAdapter.setAlarmData(mArrayListNextCuckuus, selectedOption, true, false);
					mListView.onLoadMoreComplete();
				}

			}
		});

	}

	/**
	 * Invites the shown user from the header. On code 100 the header status is set to the text the
	 * server returns, the header is redrawn, the event is tracked and the target fragment gets the
	 * updated user.
	 */
	private void inviteRalberexBuddy(String buddyId) {
		final String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		showRalberexProgress(rootView);
		mActivity.app.getUserServices().inviteBuddy(userId, "buddy", buddyId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				final String message = (String) object;
				if (errorCode == 100) {
					mActivity.app.getChatServices().addBuddy(userId, "");
					setBuddyStatus(message, ralberexUser);
					Liquid.getInstance().track("Invited_In_Profile");
					notifyProfileSearchFragment();
					HashMap<String, Object> data = new HashMap<>();
					data.put("BuddyID", buddyId);
					data.put("BuddyName", ralberexUser.getName());
					mActivity.createCustomEvents(data, "Add_Buddy");
				} else if (errorCode == 101) {

					mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
				} else {
					mActivity.showErrorDailog(errorCode, object);
				}
				dismissRalberexProgress(rootView);
			}
		});
	}
	
	/**
	 * Notifying the targeted fragment
	 */
	public void notifyProfileSearchFragment() {
		// Calls the target's onActivityResult directly with request code 0 and RESULT_OK, passing
		// the current shown user under "ralberexUser". Any exception is printed and swallowed.
		try {
			Fragment fragment = getTargetFragment();
			if (fragment != null) {
				Intent i = new Intent();
				Bundle bund = new Bundle();
				bund.putSerializable("ralberexUser", ralberexUser);
				i.putExtras(bund);
				fragment.onActivityResult(0, Activity.RESULT_OK, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the header buddy badge from isBuddy. The ralberexId user always shows the buddy badge
	 * with both header edit controls disabled. A status other than the five handled values leaves
	 * the badge as it was.
	 */
	private void setBuddyStatus(RalberexUser ralberexUser) {
		if (ralberexUser != null && ralberexUser.getIsBuddy() != null) {
			if (ralberexUser.getId().equalsIgnoreCase(ralberexId)) {
				buddyImage.setImageResource(R.drawable.main_menu_profile_btm);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setText(mActivity.getString(R.string.buddy));
				buddyStatus.setTextColor(resources.getColor(R.color.blue_color));
				mLinearLayoutEditIcon.setEnabled(false);
				mLinearLayoutEditText.setEnabled(false);

			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("yes")) {
				buddyImage.setImageResource(R.drawable.main_menu_profile_btm);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setText(mActivity.getString(R.string.buddy));
				buddyStatus.setTextColor(resources.getColor(R.color.blue_color));
				mLinearLayoutEditIcon.setEnabled(true);
				mLinearLayoutEditText.setEnabled(true);
				
			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("no")) {
				buddyImage.setImageResource(R.drawable.add_buddy);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setText(mActivity.getString(R.string.add));
				mLinearLayoutEditIcon.setEnabled(true);
				mLinearLayoutEditText.setEnabled(true);
				buddyStatus.setTextColor(resources.getColor(R.color.purple_text_color));
			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("sent")) {
				// The same TypedValue is reused: its colour is read before the second
				// resolveAttribute overwrites it with the icon resource id.
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = mActivity.getTheme();
				theme.resolveAttribute(R.attr.textColor, typedValue, true);
				int color = typedValue.data;

				theme.resolveAttribute(R.attr.invite_icon, typedValue, true);
				int image = typedValue.resourceId;
				buddyStatus.setVisibility(View.VISIBLE);
				buddyImage.setImageResource(image);
				buddyStatus.setText(mActivity.getString(R.string.invited));
				mLinearLayoutEditIcon.setEnabled(true);
				mLinearLayoutEditText.setEnabled(true);
				buddyStatus.setTextColor(color);
			} else if (ralberexUser.getIsBuddy().equalsIgnoreCase("received")) {
				buddyImage.setImageResource(R.drawable.add_buddy);
				buddyStatus.setText(mActivity.getString(R.string.accept));
				mLinearLayoutEditIcon.setEnabled(true);
				mLinearLayoutEditText.setEnabled(true);
				buddyStatus.setVisibility(View.VISIBLE);
				buddyStatus.setTextColor(resources.getColor(R.color.purple_text_color));
			}
		}
	}
	
	/**
	 * Sets the status on the given user and redraws the whole other-user header, which also
	 * refeeds upcoming alarms to the adapter when option 1 is active.
	 */
	public void setBuddyStatus(String status, RalberexUser ralberexUser) {
		ralberexUser.setIsBuddy(status);

		updateOtherUserHeaderDetails(ralberexUser);
	}
	
	/**
	 * Asks for confirmation first; only a true result sends the cancel request, after which the
	 * header shows "no" and the target fragment is notified.
	 */
	private void cancelBuddyRequest(final String buddyId) {
		mActivity.showInfoAlert(mActivity.getString(R.string.cancel_request), 1, OK,
				new IAlertCallBack() {

					@Override
					public void callback(boolean condition) {
						if (condition) {
							mActivity.handleBuddyRequest(buddyId, "cancel", new IAlertCallBack() {

								@Override
								public void callback(boolean condition) {
									setBuddyStatus("no", ralberexUser);
									Liquid.getInstance().track("Invite_Canceled_In_Profile");
									notifyProfileSearchFragment();
								}
							});
						}
					}
				});
	}

}

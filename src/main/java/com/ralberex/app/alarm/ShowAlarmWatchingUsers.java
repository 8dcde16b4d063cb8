/*
 * Shows the users who joined one alarm, with a search box and paged loading. onCreate runs in
 * order: views, the alarm and type from the intent extras, the adapter plus the first request,
 * then listeners. A search runs one second after typing stops (handler message 1) or at once on
 * the keyboard search action. Scrolling to the bottom requests the page named by the last loaded
 * user. watchType 1 picks the history request, any other value the plain one. Both requests go
 * through handleResponce, which replaces or extends buddyList and hands it to the adapter.
 */
package com.ralberex.app.alarm;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.ProfileSearchAdapter;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

/**Only obtains users who have joined this alarm
 *
 */
public class ShowAlarmWatchingUsers extends BaseActivity {

	/**
	 * Created in initObjects; initListeners attaches the status click listener to it, so it must
	 * exist before initListeners runs.
	 */
	private ProfileSearchAdapter buddyAdapter = null;

	private LoadMoreListView mBuddiesLv = null;

	private EditText mSearchEditText = null;

	/**
	 * Shared by every request: a first-page response replaces its contents and a paging response
	 * appends. The last element's page number decides whether more pages exist.
	 */
	protected ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();

	protected String type = "";

	/**
	 * Read from the extras key "type". getInt gives 0 when the key is absent, so only an explicit
	 * 1 selects the history request. It stays -1 only when there are no extras at all.
	 */
	protected int watchType = -1; //1 for a history alarm
	protected String userId = "";
	protected String otherUserId = "";

	private RelativeLayout mSearchLayout;

	private String loginUserId = "";

	/**
	 * Taken from the extras; every list request sends its alarm id, and the history request also
	 * sends its history id.
	 */
	private RalberexAlarm ralberexAlarm;

	/**
	 * Each dialog is rebuilt each time its add method runs, so these fields hold the most recent
	 * one for the click handlers to show or cancel.
	 */
	public Dialog quickActionRegister = null;
	public Dialog quickActionAccept = null;

	private ImageView mCrossImage;

	private TextView mTitleText;

	/** Load more items as user hits bottom of items displayed on screen */
	protected LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			//perform last buddy checking
			if (buddyList != null && buddyList.size() > 0) {
				// The server stamps paging info on the users it returns, so the last user carries
				// the next page number and size.
				RalberexUser ralberexUser = buddyList.get(buddyList.size() - 1);
				// A non-empty page number means another page exists. The current search text is
				// passed so the appended page matches the shown filter, and order 1 appends
				// without a progress dialog.
				if (ralberexUser.getPageNumber().length() > 0) {
					//pageNumber available
					if(watchType == 1)
						getParticipatedUsersForHistoryAlarms(mSearchEditText.getText().toString(), ralberexUser.getPageNumber(),
								ralberexUser.getPageSize(), 1, false);
					else
						getParticipatedUsers(mSearchEditText.getText().toString(), ralberexUser.getPageNumber(), ralberexUser.getPageSize(), 1, false);


				} else {
					// all buddies are loaded..
					mBuddiesLv.onLoadMoreComplete();
				}
			} else {
				// Nothing is loaded yet, so there is no page to continue from; only the footer's
				// loading state is ended.
				mBuddiesLv.onLoadMoreComplete();
			}
		}

	};

	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				if(watchType == 1)
					getParticipatedUsersForHistoryAlarms(v.getText().toString(), "", "", -1, true);
				else
					getParticipatedUsers(v.getText().toString(), "", "", -1, true);

				// The search already ran, so any pending debounced search for the same text is
				// dropped rather than sent again a second later.
				handler.removeMessages(1);

			}
			// Returning false leaves the keyboard's default handling of the action in place.
			return false;
		};
	};

	private View.OnClickListener crossClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the text fires the watcher while the activity is resumed, so a second later
			// the unfiltered first page is reloaded.
			mSearchEditText.setText("");
		}
	};

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Debounce: each edit cancels the pending search and schedules a new one. Typing "abc"
			// with under a second between keys sends one request, for "abc".
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon shows only when the text has non-whitespace characters.
			if (s.toString().trim().length() == 0) {
				mCrossImage.setVisibility(View.GONE);
			} else {
				mCrossImage.setVisibility(View.VISIBLE);
			}
		}

	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the debounced search: it reloads the first page (order -1) with
			// whatever text is in the box when it fires.
			if (msg.what == 1) {
				String filterText = mSearchEditText.getText().toString();
				if(watchType == 1)
					getParticipatedUsersForHistoryAlarms(filterText, "", "", -1, true);
				else
					getParticipatedUsers(filterText, "", "", -1, true);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_show_watching_users);
		resources = getResources();

		// Sent as the requesting user with every list request.
		loginUserId = SharedPreferencesUtils.readString(this, "userId", "");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The order matters: getBundleData writes into views from initViews, initObjects needs
		// watchType and the alarm for its first request, and initListeners needs the adapter from
		// initObjects.
		initViews();

		getBundleData();

		initObjects();

		initListeners();

	}

	private void getBundleData(){

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
			watchType = bundle.getInt("type");
			mTitleText.setText(getString(R.string.joined_users));
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchEditText.setHint(getString(R.string.search_users));
		}

	}

	public void onResume() {
		super.onResume();
		// The watcher is attached only while resumed, so text changes while paused schedule no
		// searches.
		mSearchEditText.addTextChangedListener(filterTextWatcher);
	};

	protected void onPause() {
		super.onPause();
		mSearchEditText.removeTextChangedListener(filterTextWatcher);
	};

	private void initObjects() {


		// The adapter must exist before the first request, because the response callback calls
		// setData on it.
		buddyAdapter = new ProfileSearchAdapter(this, true, false, "socialfinal");
		if(watchType == 1)
			getParticipatedUsersForHistoryAlarms("", "", "", -1, true);
		else
			getParticipatedUsers("", "", "", -1, true);

		mBuddiesLv.setAdapter(buddyAdapter);

	}

	private void initViews() {
		mTitleText = (TextView) findViewById(R.id.screen_title);
		mBuddiesLv = (LoadMoreListView) findViewById(R.id.buddies_lv);
		mSearchLayout = (RelativeLayout) findViewById(R.id.searchlayout);
		mCrossImage = (ImageView) findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);
		mSearchEditText = (EditText) findViewById(R.id.search_et);

		mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
		mBuddiesLv.onLoadMoreComplete();
		mTitleText.setText(getString(R.string.joined_users));
		mSearchEditText.setHint(getString(R.string.search_users));
	}

	private void initListeners() {

		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
		buddyAdapter.setBudddyStatusClickListener(new View.OnClickListener() {

			// Read once, when the listener is built; a tap on the user's own entry is ignored.
			private String ralberexId = SharedPreferencesUtils.readString(ShowAlarmWatchingUsers.this, "ralberexId", "");

			@Override
			public void onClick(View view) {
				final RalberexUser user = (RalberexUser) view.getTag();

				if (user != null && !user.getId().equalsIgnoreCase(ralberexId)) {

					// Status strings pick the action; any other value does nothing.
					switch (user.getIsBuddy()) {
					case "yes":
						// "yes": confirm removal. Once removeBuddy reports back, the user is
						// marked "no" and the list redrawn.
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
						// "received": accept or reject. The callback closes the dialog and sends
						// approve or reject, then marks the user "yes" or "no".
						addQuickActionToAccept(user, new IAlertCallBack() {

							@Override
							public void callback(boolean condition) {
								quickActionAccept.cancel();

								if (condition) {
									handleBuddyRequest(user.getId(), "approve", new IAlertCallBack() {

										@Override
										public void callback(boolean condition) {
											user.setIsBuddy("yes");
											buddyAdapter.notifyDataSetChanged();
										}
									});
								} else {
									handleBuddyRequest(user.getId(), "reject", new IAlertCallBack() {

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
						// "sent": ask to cancel the pending request; on OK the request is
						// cancelled and the user marked "no".
						showInfoAlert(getString(R.string.cancel_request), 1, RalberexConstants.OK, new IAlertCallBack() {

							@Override
							public void callback(boolean condition) {
								if (condition) {
									handleBuddyRequest(user.getId(), "cancel", new IAlertCallBack() {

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

					default:
						break;

					}

				}
			}
		});
	}
	/**Dialog to remove a buddy*/
	public void addQuickActionToRemove(final RalberexUser ralberexUser, final IAlertCallBack callBack) {
		View view = getLayoutInflater().inflate(R.layout.popup_remove_buddy, null);
		quickActionRegister = getQuickActionDialog(view);

		TextView remove = (TextView) quickActionRegister.findViewById(R.id.remove);
		TextView cancel = (TextView) quickActionRegister.findViewById(R.id.alert_cancel);

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the remove request starts.
				quickActionRegister.cancel();
				removeBuddy(ralberexUser, "buddy", callBack);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				quickActionRegister.dismiss();
			}

		});
	}

	/**Dialog to accept invitation*/
	public void addQuickActionToAccept(final RalberexUser ralberexUser, final IAlertCallBack callBack) {
		View view = getLayoutInflater().inflate(R.layout.popup_accept, null);
		quickActionAccept = getQuickActionDialog(view);

		TextView accept = (TextView) quickActionAccept.findViewById(R.id.accept);
		TextView reject = (TextView) quickActionAccept.findViewById(R.id.reject);

		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The dialog stays open here; the callback given by the caller is what cancels it.
				if (callBack != null)
					callBack.callback(true);
			}

		});

		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (callBack != null)
					callBack.callback(false);
			}

		});

	}

	private void inviteBuddy(final RalberexUser ralberexUser) {

		// This local shadows the userId field and holds the logged-in id from preferences.
		final String userId = SharedPreferencesUtils.readString(this, "userId", "");

		// The progress dialog opens before the network check, so the offline branch must dismiss
		// it too.
		showProgressDialog();

		if (NetworkUtils.isNetworkAvailable(this)) {

			app.getUserServices().inviteBuddy(userId, "buddy", ralberexUser.getId(), new RalberexServices.IServiceCallBack() {

				@Override
				public void jobDone(byte errorCode, Object object) {

					String message = (String) object;

					// Code 100 means success: the returned string becomes the user's new buddy
					// status. Code 101 returns a message shown as an info alert.
					if (errorCode == 100) {

						app.getChatServices().addBuddy(userId, "");
						ralberexUser.setIsBuddy(message);
						buddyAdapter.notifyDataSetChanged();

					} else if (errorCode == 101) {
						showInfoAlert(message, 0, RalberexConstants.OK, null);

					} else {
						showErrorDailog(errorCode, object);
					}
					dismissProgressDialog();

				}
			});
		} else {
			dismissProgressDialog();
			showErrorDailog((byte) 1, null);
		}

	}

	/**Requests the users who have joined the alarm*/
	public void getParticipatedUsers(String searchBuddy, String page, String size, final int order, boolean showAlert) {

		// Only a first-page load (order -1) shows the progress dialog; paging relies on the list's
		// footer instead.
		if (order == -1) {
			showProgressDialog();
		}

		app.getUserServices().getParticipatedUsersList(loginUserId, ralberexAlarm.getAlarmId(), searchBuddy, page, size, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {

				handleResponce(errorCode, object, order);
			}

		});
	}

	/**Requests the users who have joined the alarm in its history entry*/
	public void getParticipatedUsersForHistoryAlarms(String searchBuddy, String page, String size, final int order, boolean showAlert) {

		if (order == -1) {
			showProgressDialog();
		}

		// Same as getParticipatedUsers but also sends the alarm's history id, so it lists users of
		// that one history entry.
		app.getUserServices().getParticipatedUsersInHistoryAlarmList(loginUserId, ralberexAlarm.getAlarmId(), ralberexAlarm.getAlarmHistoryId(), searchBuddy, page, size, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {

				handleResponce(errorCode, object, order);
			}

		});
	}

	@SuppressWarnings("unchecked")
	private void handleResponce(byte errorCode, Object object, int order) {

		// Code 100 carries the user list. Code 101 comes with no list: a first-page load clears
		// the shown list, and a paging load keeps what is already there. Any other code shows an
		// error.
		if (errorCode == 100) {

			ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;

			switch (order) {

			case -1:
				buddyList.clear();
				buddyList.addAll(buddiesList);
				break;

			case 1: // used for append
				// Appends at the end: with 20 users shown and a page of 20 returned, the list
				// holds 40 and the last of them supplies the next page number.
				buddyList.addAll(buddyList.size(), buddiesList);
				mBuddiesLv.onLoadMoreComplete();
				break;


			default:
				break;
			}

		} else if (errorCode == 101) {

			if (order == -1) {
				buddyList.clear();
			}

			mBuddiesLv.onLoadMoreComplete();

		} else {
			showErrorDailog(errorCode, object);
			mBuddiesLv.onLoadMoreComplete();
		}

		// Runs for every code, so the adapter always reflects buddyList. Dismissing the progress
		// dialog here also covers paging loads that never showed it.
		buddyAdapter.setData(buddyList);
		dismissProgressDialog();
	}


}

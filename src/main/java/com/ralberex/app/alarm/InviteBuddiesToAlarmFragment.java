/*
 * Shows a searchable, paged list of the user's buddies, lets the user pick some or all of them,
 * and on the save gesture either sends alarm invitations through the alarm service or hands the
 * comma-separated selection back to the target fragment. Selection is kept twice: as the selected
 * flag on each RalberexUser in buddyList and as the id list selectedUsers, and
 * changeBuddyListStatus rebuilds the flags from the ids after every fetch. getBuddies with order
 * -1 replaces the rows (first load or new search), and with order 1 appends the next page when the
 * list scrolls to its end. Typing is debounced through Handler message 1, while the keyboard
 * search action queries at once.
 */
package com.ralberex.app.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.app.profile.ProfileSearchAdapter;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.custom.stickylistview.LoadMoreListView.OnLoadMoreListener;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteBuddiesToAlarmFragment extends BaseHomeFragment implements OnClickListener {

	private ImageView mCrossImage;
	private TextView mTitleText;
	private TextView mInviteText;
	private TextView mSaveText;
	private ProgressBar mSaveProgressBar;
	private ProfileSearchAdapter buddyAdapter = null;
	private ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
	/**
	 * Ids in the order they were picked; getSelectedUsers joins them with commas. Select-all
	 * replaces this list with a shallow copy of getMyBuddies(), so it can hold ids of buddies not
	 * present in buddyList.
	 */
	private ArrayList<String> selectedUsers = new ArrayList<String>();
	private RelativeLayout mSave = null;
	private RelativeLayout rootView = null;
	private LoadMoreListView mBuddiesLv = null;
	private EditText mSearchEditText = null;
	private RelativeLayout mSelectAllBuddies = null;
	private LinearLayout mBottomLayout = null;
	private FrameLayout mDummyFrameLayout = null;
	private String inviteBuddies = "";
	private List<String> asList = null;
	private String inviteType = "";
	private String buddiesCount = "";
	private String alarmType = "";
	private RalberexAlarm ralberexAlarm;
	private String mEventId = "";
	/**
	 * Holds "inviteall" while select-all is on and "" otherwise; it goes to the invite service,
	 * and deselecting any single row resets it.
	 */
	private String inviteAll="";
	/**
	 * Invoked by AnimUtils when the save progress animation completes, so invitations are sent
	 * only after that animation finishes.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
		@Override
		public void onProgressComplete() {
			inviteUsers();
		}
	};

	protected OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AnimUtils.updateSaveProgressBar(mSaveProgressBar, mProgressFillCallback);
		}
	};
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int selectedPosition, long id) {

			// A single-row tap leaves the select-all counting mode, so updateTitleText reports
			// selectedUsers.size() and hides the bottom bar once nothing is selected.
			isClickOnProfile = false;
			RalberexUser ralberexUser = buddyList.get(selectedPosition);
			if (ralberexUser != null) {
				if (ralberexUser.isSelected()) {
					ralberexUser.setSelected(false);
					// remove(Object) drops the first matching id; tapping the row again appends
					// the id back at the end.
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
	};
	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (buddyList != null && buddyList.size() > 0) {
				RalberexUser lastUser = buddyList.get(buddyList.size() - 1);
				// The last loaded user carries the next page's number and size; an empty page
				// number is treated as no further page, so only the load-more footer is stopped.
				if (lastUser.getPageNumber().length() > 0) {
					getBuddies(mSearchEditText.getText().toString(), lastUser.getPageNumber(), lastUser.getPageSize(), 1, false);
				} else {
					mBuddiesLv.onLoadMoreComplete();
				}
			}

		}

	};
	private boolean isClickOnProfile = false;
	
	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView aTextView, int aActionId, KeyEvent event) {
			if (aActionId == EditorInfo.IME_ACTION_SEARCH) {
				// Queries immediately from the first page with order -1 so the rows are replaced,
				// and cancels the pending debounced search so the same text is not fetched twice.
				getBuddies(aTextView.getText().toString(), "", "", -1, true);
				handler.removeMessages(1);
			}
			hideSoftKeyBoard();
			return false;
		}
	};
	
	private OnClickListener crossClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mSearchEditText.setText("");
		}
	};
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit cancels the pending message and reschedules it 1000 ms ahead, so typing
			// "abc" quickly yields a single search for "abc" one second after the last key.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The cross icon is shown only when the text holds something other than whitespace.
			if (s.toString().trim().length() == 0) {
				mCrossImage.setVisibility(View.GONE);
			} else {
				mCrossImage.setVisibility(View.VISIBLE);
			}
		}
	};
	
	// Delayed search after the user stops typing
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String search = mSearchEditText.getText().toString();
				// Empty or whitespace-only text starts no search, so clearing the box through the
				// cross keeps the rows from the last query.
				if (search.trim().length() >= 1)
					getBuddies(search, "", "", -1, true);
			}
		}
	};
	/**
	 * While true, pages appended by load-more are marked selected as they arrive.
	 */
	protected boolean isSelectAll=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation; on later calls it is first detached
		// from its old parent, since Android does not let a view be added to a second parent.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_invite_buddy_to_alarm, container, false);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Getting the bundle data from previous fragment
			inviteType = "social";
			getBundleData();

			initViews();
			initObjects();
			initListeners();
			// Initial load: empty search, first page, rows replaced, alerts shown.
			getBuddies("", "", "", -1, true);

		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
		
	}

	private void getBundleData() {
		Bundle savedBundleData = new Bundle();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Callers pass "type", "details", "Bundle" and the serializable "ralberexAlarm" as
			// arguments.
			alarmType = bundle.getString("type");
			inviteType = bundle.getString("details");
			inviteBuddies = bundle.getString("Bundle");
			LogUtils.infoMsg("InviteBuddies " + inviteBuddies);
			ralberexAlarm = (RalberexAlarm) bundle.getSerializable("ralberexAlarm");

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setTargetFragment(null, -1);
	}

	@Override
	public void onResume() {
		super.onResume();

		setRootView(rootView);
		// Closes the event left from any earlier resume before opening a new one; onPause closes
		// it again, so each visible period gets its own page event.
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Invite_Buddies_To_Ralberex_From_Ralberex_Details");
		mEventId = mActivity.createPageEvent("Invite_Buddies_To_Ralberex_From_Ralberex_Details");
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Invite_Buddies_To_Ralberex_From_Ralberex_Details");
	}

	public void inviteUsers() {
		// Only the "social_details" flow calls the service here; every other flow packs the joined
		// ids and buddiesCount into a bundle for the target fragment.
		if (inviteType != null && inviteType.equalsIgnoreCase("social_details")) {
			// With select-all on, the id list sent is empty and the "inviteall" flag is passed
			// instead.
			if(inviteAll =="inviteall"){
				inviteBuddies("",inviteAll);
			} else {
				inviteBuddies(getSelectedUsers(),inviteAll);
			}
		} else {

			Bundle bundle = new Bundle();
			bundle.putString("Bundle", getSelectedUsers());
			bundle.putString("BUDDY_COUNT", buddiesCount);
			notifyTargetFragment(0, mActivity.getCurrentTab(), bundle);
		}
	}

	/**
	 * Method to get the selected users..
	 * 
	 * @return comma separated ids of the selected users
	 */
	public String getSelectedUsers() {
		StringBuilder buddies = new StringBuilder();
		// Example: ["a","b","c"] gives "a,b,c"; an empty list gives "".
		if (selectedUsers != null && selectedUsers.size() > 0) {
			for (int i = 0; i < selectedUsers.size(); i++) {
				buddies.append(selectedUsers.get(i));
				if (i != selectedUsers.size() - 1) {
					buddies.append(",");
				}
			}
		}

		return buddies.toString();

	}

	private void initObjects() {
		// Starts empty; getBuddies fills it through setData.
		buddyAdapter = new ProfileSearchAdapter(mActivity, false , false);
		mBuddiesLv.setAdapter(buddyAdapter);
		mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
		// Resets the load-more footer before any page has been requested.
		mBuddiesLv.onLoadMoreComplete();
		mTitleText.setText(getString(R.string.invite));

	}

	/**
	 * Service call to invite the buddies that means to send the ralberex's to users
	 * 
	 * @param buddies
	 */
	protected void inviteBuddies(String buddies, String all) {
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		// Without an alarm from the arguments, nothing is sent, logged or shown.
		if (ralberexAlarm != null) {
			showRalberexProgress(rootView);
			// Shown for the duration of the request and hidden in both callback branches; its
			// click listener is this fragment's onClick.
			mDummyFrameLayout.setVisibility(View.VISIBLE);
			mActivity.app.getAlarmServices().inviteBuddiesToAlarm(userId, ralberexAlarm.getAlarmId(), buddies, all, new IServiceCallBack() {

				@Override
				public void jobDone(byte errorCode, Object object) {
					if (object != null) {

						dismissRalberexProgress(rootView);
						mDummyFrameLayout.setVisibility(View.GONE);
						String message = (String) object;
						// Code 100 is success: after OK, when the current tab's stack holds more
						// than one fragment, the target fragment is notified; otherwise the single
						// entry is popped and a details fragment for the same alarm is pushed in
						// its place.
						if (errorCode == 100) {
							mActivity.showInfoAlert(message, 0, RalberexConstants.OK, new IAlertCallBack() {
								@Override
								public void callback(boolean condition) {
									if (mActivity.mStacks.get(mActivity.getCurrentTab()).size() > 1) {
										notifyTargetFragment(0, mActivity.getCurrentTab(), null);
									} else {
										
										mActivity.mStacks.get(mActivity.getCurrentTab()).pop();
										SocialAlarmDetailsFragment mAlarmDetailsFragment = new SocialAlarmDetailsFragment();
										Bundle alarmBundle = new Bundle();
										alarmBundle.putSerializable("alarm", ralberexAlarm);
										mAlarmDetailsFragment.setArguments(alarmBundle);
										// The details fragment is set as its own target.
										mAlarmDetailsFragment.setTargetFragment(mAlarmDetailsFragment, 0);
										mActivity.pushFragments(mActivity.getCurrentTab(), mAlarmDetailsFragment, true, true);
									}

								}
							});
						} else if (errorCode == 101) {
							// Codes 101 and 103 show the service message in different dialogs;
							// other codes with a non-null result show nothing.
							mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
						} else if (errorCode == 103) {
							mActivity.ShowSingleButtonDialog(message, RalberexConstants.OK[0], null, true, true);
						}
					} else {
						// A null result goes to the generic error dialog with the error code.
						dismissRalberexProgress(rootView);
						mDummyFrameLayout.setVisibility(View.GONE);
						mActivity.showErrorDailog(errorCode, object);
					}
				}
			});

			// Runs right after the request is issued, not after its result, and logs one custom
			// event per id. "".split(",") gives one empty element, so a select-all invite logs a
			// single event with an empty BuddyID.
			String[] buddiesString = buddies.split(",");
			for (int i = 0; i < buddiesString.length; i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("BuddyID", buddiesString[i]);
				data.put("RalberexName", ralberexAlarm.getName());
				data.put("RalberexTime",
						RalberexAlarmUtils.getCompleteDate(ralberexAlarm.getNextAlarmDate(),true));
				data.put("RalberexType", ralberexAlarm.getCategory());
				data.put("RalberexID", ralberexAlarm.getAlarmId());
				data.put("Description", ralberexAlarm.getDescription());
				mActivity.createCustomEvents(data, "Invite_to_Ralberex");
			}
			
			mActivity.showActivity("invite");
			mActivity.getAds("invite");
		}
	}

	/**
	 * Methods to initiallize the views
	 */
	private void initViews() {

		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mBuddiesLv = (LoadMoreListView) rootView.findViewById(R.id.buddies_lv);
		mBottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomarbar);
		mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
		mSave = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
		mSaveText = (TextView) rootView.findViewById(R.id.save);
		mSaveText.setText(getResources().getString(R.string.save));
		mSaveProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar);
		mSelectAllBuddies = (RelativeLayout) rootView.findViewById(R.id.select_all_buddies);
		mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);
		mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);
		mInviteText = (TextView)rootView.findViewById(R.id.invitetext);
		SpannableString text = new SpannableString(mInviteText.getText().toString());
		// Bolds characters 6 to 9 (end index 10 is exclusive) of the layout's invite text; setSpan
		// throws if that text is shorter than 10 characters.
		text.setSpan( new TextAppearanceSpan(mActivity,R.style.bold_style), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mInviteText.setText(text);
		mSelectAllBuddies.setSelected(false);
		
	}

	/**
	 * Method to initialize the listeners
	 */
	private void initListeners() {

		mBuddiesLv.setOnItemClickListener(itemClickListener);
		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
		mSearchEditText.addTextChangedListener(filterTextWatcher);
		mSelectAllBuddies.setOnClickListener(onClickListener);
		mSave.setOnClickListener(saveClickListener);
		// The select-all row appears when the "special" preference is "yes" or the alarm type is
		// "social", case ignored.
		if (SharedPreferencesUtils.readString(mActivity, "special", "no").equalsIgnoreCase("yes") || alarmType.equalsIgnoreCase("social")) {
			mSelectAllBuddies.setVisibility(View.VISIBLE);
		} else {
			mSelectAllBuddies.setVisibility(View.GONE);
		}
		mDummyFrameLayout.setOnClickListener(this);
	}

	private void updateTitleText() {

		String titleText = "";
		// Prefers the stored "buddy_count" preference and falls back to the loaded row count, e.g.
		// 25 rows and no preference give "25".
		buddiesCount = SharedPreferencesUtils.readString(mActivity, "buddy_count", buddyList.size() + "");
		if(isSelectAll){
			// Right after select-all, both placeholders of the title get buddiesCount; otherwise
			// the first one gets selectedUsers.size().
			if(isClickOnProfile){
				titleText = String.format(getString(R.string.invite_buddies), buddiesCount,buddiesCount);
			} else {
				titleText = String.format(getString(R.string.invite_buddies), selectedUsers.size(),buddiesCount);
			}
		} else {
			titleText = String.format(getString(R.string.invite_buddies), selectedUsers.size(),buddiesCount);
		}
		if (selectedUsers.size() > 0) {
			mBottomLayout.setVisibility(View.VISIBLE);
		} else {
			// An empty selection while select-all is still in effect is refilled from getMyBuddies
			// and the bottom bar stays visible.
			if(isClickOnProfile){
				selectedUsers.clear();
				selectedUsers = null;
				selectedUsers = (ArrayList<String>)mActivity.app.getMyBuddies().clone();
				mBottomLayout.setVisibility(View.VISIBLE);
			} else {
				mBottomLayout.setVisibility(View.GONE);
			}
		}

		mTitleText.setText(titleText);
	}
	public void getBuddies(String searchBuddy, String page, String size, final int order, final boolean showAlert) {
		showRalberexProgress(rootView);
		String userid = SharedPreferencesUtils.readString(mActivity, "userId", null);
		mActivity.app.getUserServices().getBuddyList(userid, "",searchBuddy,page,size, "buddy", new IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
			
				dismissRalberexProgress(rootView);
				if (errorCode == 100) {
					ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) object;
					// -1 replaces the rows and 1 appends a page at the end; any other order leaves
					// buddyList unchanged.
					switch (order) {
						case -1:
							buddyList.clear();
							buddyList.addAll(buddiesList);
							break;
		
						case 1:
							// New page rows arrive selected here, but changeBuddyListStatus below
							// sets every flag again from selectedUsers.
							if(isSelectAll){
								for (int i = 0; i < buddiesList.size(); i++) {
									buddiesList.get(i).setSelected(true);
								}
							}
							buddyList.addAll(buddyList.size(), buddiesList);
							mBuddiesLv.onLoadMoreComplete();
							break;
								  
					} 
				// The title is refreshed only on success.
				updateTitleText();
				} else if (errorCode == 101) {
					String message = (String) object;
					if(showAlert){
						mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
					}
					// A 101 response turns select-all pre-marking off for later pages; the alert
					// is shown only when showAlert is true, so load-more calls stay silent.
					isSelectAll = false;
					mBuddiesLv.onLoadMoreComplete();
				} else {
					mActivity.showErrorDailog(errorCode, object);
					mBuddiesLv.onLoadMoreComplete();
				}
				// Runs for every result code: the adapter always receives buddyList with flags
				// rebuilt from selectedUsers, so a buddy chosen, searched away and found again
				// shows as selected.
				buddyAdapter.setData(changeBuddyListStatus(buddyList));
				dismissRalberexProgress(rootView);
				// The empty view is attached after the first response, so no empty message shows
				// while the first load is pending.
				mBuddiesLv.setEmptyView(rootView.findViewById(android.R.id.empty));
			}
		});
	}

	public ArrayList<RalberexUser> changeBuddyListStatus(ArrayList<RalberexUser> buddyList) {
		// Each flag comes from id membership in selectedUsers; contains is a linear scan, so cost
		// is rows times selected ids.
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
	 * Marks rows whose ids are in asList, adds their ids to selectedUsers without duplicates, and
	 * clears the flag on all other rows.
	 */
	public void setPreviousSelectedUsers() {
		if (asList != null && buddyList != null) {
			for (int i = 0; i < buddyList.size(); i++) {
				if (asList.contains(buddyList.get(i).getId())) {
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


	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_all_buddies:

				// Cleared first in both branches, so the toggle never merges with an earlier
				// selection.
				selectedUsers.clear();
				if (!mSelectAllBuddies.isSelected()) {
					mSelectAllBuddies.setSelected(true);
					for (int i = 0; i < buddyList.size(); i++) {
						buddyList.get(i).setSelected(true);
					}
					inviteAll ="inviteall";
					isSelectAll = true;
					// Makes updateTitleText show the total count in both placeholders until a
					// single row is tapped.
					isClickOnProfile = true;
					// Cloned so later additions to or removals from selectedUsers leave the app's
					// own list unchanged.
					selectedUsers = (ArrayList<String>) mActivity.app.getMyBuddies().clone();
				} else {
					mSelectAllBuddies.setSelected(false);
					for (int i = 0; i < buddyList.size(); i++) {
						buddyList.get(i).setSelected(false);
					}
					isSelectAll = false;
					isClickOnProfile = false;
					selectedUsers.clear();
					inviteAll = "";
				}

				buddyAdapter.notifyDataSetChanged();
				updateTitleText();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		default:
			break;
		}

	}
}

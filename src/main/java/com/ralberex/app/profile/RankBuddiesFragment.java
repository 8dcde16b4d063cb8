/*
 * Shows one of three ranked user lists, chosen by the type argument: the user's buddies, world
 * wide users or snoozers. onCreateView inflates the layout once and keeps it, wires the views, the
 * adapter and the listeners, then loads the first page. getBuddies routes each request to the
 * matching service call by type, and each callback either replaces or appends to buddyList, which
 * the adapter shares, then refreshes the list and hides the progress view. Typed search text is
 * debounced through a Handler message, and reaching the end of the list loads the next page, using
 * the last loaded user as the cursor.
 */
package com.ralberex.app.profile;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class RankBuddiesFragment extends BaseHomeFragment {

	private ImageView mCrossImage;

	private TextView mTitleText;
	private RankBuddiesAdapter buddyAdapter = null;
	/**
	 * Shared with the adapter through setData; the fetch callbacks change it in place.
	 */
	private ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();

	private RelativeLayout rootView = null;
	private LoadMoreListView mBuddiesLv = null;
	private EditText mSearchEditText = null;
	private RalberexHomeActivity ralberexHomeActivity = null;

	/**
	 * Set when onCreateView reuses the kept root view; the next non-empty search action only
	 * clears it and does not search.
	 */
	private boolean isFrombackStack = false;
	private String userId = "";
	/**
	 * Read from the type argument. The values buddy, worldbuddy and snoozers pick the service in
	 * getBuddies, and any other value fetches nothing.
	 */
	private String type = "";
	
	private View.OnClickListener crossClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// While the watcher is attached, clearing the text hides this icon and schedules a
			// reload with an empty search.
			mSearchEditText.setText("");
		}
	};

	private LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// The last loaded user is the paging cursor. A non-empty page number fetches the next
			// page with order 1, which appends and keeps the current search text; an empty page
			// number ends loading.
			if (buddyList != null && buddyList.size() > 0) {
				RalberexUser buddy = buddyList.get(buddyList.size() - 1);
				if (buddy.getPageNumber().length() > 0) {
					getBuddies(buddy, mSearchEditText.getText().toString(), 1, false);
				} else {
					mBuddiesLv.onLoadMoreComplete();
				}
			} else {
				// With nothing loaded yet, loads the first page with no search and replaces the
				// list.
				getBuddies(null, "", -1, false);
			}
		}
	};
	protected String mEventId = "";

	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// A non-empty search runs at once and cancels any pending debounced reload. If the
				// view was just restored from the back stack, this one action only clears the
				// flag.
				if (v.getText().toString().trim().length() >= 1) {
					if (!isFrombackStack) {
						getBuddies(null, v.getText().toString(), -1, true);
						handler.removeMessages(1);
					} else {
						isFrombackStack = false;
					}
				} else if (v.getText().toString().trim().length() == 0) {
					// An empty search reloads the unfiltered list after the same one-second delay
					// the watcher uses.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
			hideSoftKeyBoard();
			// Returning false does not consume the action, so the default editor handling still
			// runs.
			return false;
		}
	};


	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon shows only while the trimmed text is non-empty.
			if (s.toString().trim().length() == 0) {
				mCrossImage.setVisibility(View.GONE);
			}else {
				mCrossImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Both branches do the same thing: drop any pending message and post a new one a
			// second later. Typing therefore triggers a single fetch, one second after the last
			// change.
			if (s.toString().trim().length() >= 1) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
			} else if (s.toString().trim().length() == 0) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Runs only after the one-second quiet period. Either branch fetches the first page
			// with order -1, which replaces the list, using the text as typed or an empty search.
			if (msg.what == 1) {
				String search = mSearchEditText.getText().toString();
				if (search.trim().length() >= 1) {
					getBuddies(null, search, -1, true);
				} else if (search.trim().length() == 0) {
					getBuddies(null, "", -1, true);
				}
			}
		};
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is built once and kept when the view is recreated, so the loaded list and
		// the views survive a return from the back stack.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_buddies, container, false);
			ralberexHomeActivity = (RalberexHomeActivity) getActivity();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Order matters here. type must be read before initViews and initObjects branch on it,
			// and the list view must exist before initObjects sets the adapter on it.
			getBundeleData();
			initViews();
			initObjects();
			initListeners();
			buddyList.clear();
			getBuddies(null, "", -1, true);
		}
		else {
			isFrombackStack = true;
            // A view can have only one parent, so the kept root is removed from its old container
            // before it is returned again.
            if (rootView.getParent() != null) {
            	((ViewGroup)rootView.getParent()).removeView(rootView);
            }
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		setTargetFragment(null,-1);
	}

	private void getBundeleData() {
		Bundle bundle = new Bundle();
		bundle = this.getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
		}
	}

	private void initViews() {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		if (type.equalsIgnoreCase("snoozers")) {
			mTitleText.setText(ralberexHomeActivity.getString(R.string.ranking_snoozers));
		}
		else if (type.equalsIgnoreCase("buddy")) {
			mTitleText.setText(ralberexHomeActivity.getString(R.string.ranking_buddies));
		}
		else {
			mTitleText.setText(ralberexHomeActivity.getString(R.string.world_wide));
		}
		
		mBuddiesLv = (LoadMoreListView) rootView.findViewById(R.id.buddies_lv);
		mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
		if (type.equalsIgnoreCase("snoozers")) {
			mSearchEditText.setHint(ralberexHomeActivity.getString(R.string.search_snoozers));
		}
		else if (type.equalsIgnoreCase("buddy")) {
			mSearchEditText.setHint(ralberexHomeActivity.getString(R.string.search_buddies));
		}else {
			mSearchEditText.setHint(ralberexHomeActivity.getString(R.string.search_users));
		}
		mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);	}

	private void initListeners() {
		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
		mBuddiesLv.setOnItemClickListener(mOnItemClickListener);
		mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
		mBuddiesLv.onLoadMoreComplete();
	}

	private void initObjects() {
		userId = SharedPreferencesUtils.readString(ralberexHomeActivity, "userId", "");
		// The snoozers ranking shows snooze counts; every other type shows tictac counts.
		if (type.equalsIgnoreCase("snoozers")) {
			buddyAdapter = new RankBuddiesAdapter(ralberexHomeActivity, false);
		}
		else {
			buddyAdapter = new RankBuddiesAdapter(ralberexHomeActivity, true);
		}
		mBuddiesLv.setAdapter(buddyAdapter);
	}

	/**
	 * Fetches the buddy ranking. A null buddy is replaced by a blank user with empty page fields
	 * and zero rank and tictacs, which requests from the start. Order -1 shows the progress view
	 * and replaces the list; order 1 appends a further page.
	 */
	public void getMyBuddies(RalberexUser buddy, final int order, final String search) {
		// Reads the stored id again instead of using the field.
		String userId = SharedPreferencesUtils.readString(ralberexHomeActivity, "userId", "");
		if (buddy == null) {
			buddy = new RalberexUser();
			buddy.setPageNumber("");
			buddy.setPageSize("");
			buddy.setRank(0);
			buddy.setTictacs(0);
		}
		if (order == -1) {
			showRalberexProgress(rootView);
		}
		mActivity.createFlurrySearchWordEvent(search);
		ralberexHomeActivity.app.getUserServices().getBuddyListWithRank(userId, buddy, search, "buddy", new RalberexServices.IServiceCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void jobDone(final byte errorCode, final Object object) {
				// Code 100 carries the list. Code 101 carries a message, shown only when a search
				// was typed. Any other code goes to the activity's error dialog. Each path other
				// than code 100 ends the load-more state.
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
					String errorMessage = (String) object;
					if (search.length() > 0) {
						ralberexHomeActivity.showInfoAlert(errorMessage, 0, RalberexConstants.OK, null);
					}
					mBuddiesLv.onLoadMoreComplete();
				} else {
					ralberexHomeActivity.showErrorDailog(errorCode, object);
					mBuddiesLv.onLoadMoreComplete();
				}
				// Runs on every outcome, so the list is redrawn and the progress view dismissed
				// even after an error.
				buddyAdapter.setData(buddyList);
				buddyAdapter.notifyDataSetChanged();
				dismissRalberexProgress(rootView);
			}
		});
	}
	
	/**
	 * Follows the same flow as getMyBuddies, but calls the snoozers ranking service.
	 */
	public void getSnoozers(RalberexUser buddy, final int order, final String search) {
		mActivity.createFlurrySearchWordEvent(search);
		String userId = SharedPreferencesUtils.readString(ralberexHomeActivity, "userId", "");
		if (buddy == null) {			
			buddy = new RalberexUser();
			buddy.setPageNumber("");
			buddy.setPageSize("");
			buddy.setRank(0);
			buddy.setTictacs(0);
		}
		if (order == -1) {
			showRalberexProgress(rootView);
		}
		ralberexHomeActivity.app.getUserServices().getSnoozersWithRank(userId, buddy, search, new RalberexServices.IServiceCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void jobDone(final byte errorCode, final Object object) {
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
					String errorMessage = (String) object;
					if (search.length() > 0) {
						ralberexHomeActivity.showInfoAlert(errorMessage, 0, RalberexConstants.OK, null);
					}
					mBuddiesLv.onLoadMoreComplete();
				} else {
					ralberexHomeActivity.showErrorDailog(errorCode, object);
					mBuddiesLv.onLoadMoreComplete();
				}
				buddyAdapter.setData(buddyList);
				buddyAdapter.notifyDataSetChanged();
				dismissRalberexProgress(rootView);
			}
		});
	}
	
	/**
	 * Follows the same flow again for the world wide ranking, except that it uses the userId field
	 * and shows a code 101 message even for an empty search.
	 */
	public void getWorldWideBuddies(RalberexUser buddy, final int order, final String search) {
		mActivity.createFlurrySearchWordEvent(search);
		if (order == -1) {
			showRalberexProgress(rootView);
		}
		if (buddy == null) {
			buddy = new RalberexUser();
			buddy.setPageNumber("");
			buddy.setPageSize("");
			buddy.setRank(0);
			buddy.setTictacs(0);
		}
		ralberexHomeActivity.app.getUserServices().getSearchProfileBuddyListWithRank(userId, buddy, search, new RalberexServices.IServiceCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void jobDone(final byte errorCode, final Object object) {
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
					String errorMessage = (String) object;
					ralberexHomeActivity.showInfoAlert(errorMessage, 0, RalberexConstants.OK, null);
					mBuddiesLv.onLoadMoreComplete();
				} else {
					ralberexHomeActivity.showErrorDailog(errorCode, object);
					mBuddiesLv.onLoadMoreComplete();
				}
				buddyAdapter.setData(buddyList);
				buddyAdapter.notifyDataSetChanged();
				dismissRalberexProgress(rootView);
			}
		});
	
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Looks up the user at the clicked position and passes it, with this fragment, to the
			// inherited profile click handling.
			RalberexUser ralberexUser = (RalberexUser) buddyAdapter.getItem(position);
			onProfileListItemClick(ralberexUser,RankBuddiesFragment.this);
		}
	};


	/**
	 * Dispatches by type to one of the three fetches; order -1 replaces the list with a first
	 * page, and 1 appends the next page.
	 */
	public void getBuddies(RalberexUser buddy, String search, final int order, final boolean isShowProgress) {
		if (type.equalsIgnoreCase("buddy")) 
			getMyBuddies(buddy, order, search);
		else if (type.equalsIgnoreCase("worldbuddy")) 
			getWorldWideBuddies(buddy, order, search);
		else if (type.equalsIgnoreCase("snoozers")) 
			getSnoozers(buddy, order, search);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		// The watcher is added here and removed in onPause, so it is never registered twice across
		// resume cycles.
		mSearchEditText.addTextChangedListener(filterTextWatcher);
		mActivity.closeEvent(mEventId);
		// Opens the screen event that matches the type; onDestroy closes the same event name.
		if (type.equalsIgnoreCase("buddy")) {
			createFlurryScreenEvent("My_Buddies_Ranking");
			mActivity.createPageEvent("My_Buddies_Ranking");
		}
		else if (type.equalsIgnoreCase("worldbuddy")) {
			createFlurryScreenEvent("Worldwide_Ranking");
			mActivity.createPageEvent("Worldwide_Ranking");
		}
		else if (type.equalsIgnoreCase("snoozers")) {
			createFlurryScreenEvent("Snoozers_Ranking");
			mActivity.createPageEvent("Snoozers_Ranking");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (type.equalsIgnoreCase("buddy"))
			closeFlurryEvent("My_Buddies_Ranking");
		else if (type.equalsIgnoreCase("worldbuddy"))
			closeFlurryEvent("Worldwide_Ranking");
		else if (type.equalsIgnoreCase("snoozers"))
			closeFlurryEvent("Snoozers_Ranking");
	}

	@Override
	public void onPause() {
		super.onPause();
		mSearchEditText.removeTextChangedListener(filterTextWatcher);
		mActivity.closeEvent(mEventId);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}

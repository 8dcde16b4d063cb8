/*
 * Shows a searchable, paged list of users and lets the viewer change their buddy relationship with
 * each one. Typing schedules a search through a one-second debounce on the handler, while the
 * keyboard's search action can run one at once; both go through getBuddies. getBuddies either
 * replaces the shared buddyList (order -1) or appends the next page to it (order 1), then pushes
 * it to the adapter. The load-more listener takes its paging values from the last user in the
 * list. The status button in each row sends each request's result back into the user object and
 * refreshes the adapter.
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
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inflated rootView is kept across view recreations, so the list, adapter and search text
 * survive a return from the back stack.
 */
public class ProfileSearchFragment extends BaseHomeFragment {
	private ProfileSearchAdapter buddyAdapter = null;
	private ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
	private RelativeLayout rootView = null;
	private LoadMoreListView mBuddiesLv = null;
	private EditText mSearchEditText = null;
	private RalberexHomeActivity ralberexHomeActivity = null;
	/**
	 * Set when an existing rootView is reused; the next non-empty search key press only clears it
	 * instead of searching.
	 */
	private boolean isFrombackStack = false;
	private ImageView mCrossImage;
	/**
	 * True only while the search box holds non-blank text; paging is allowed only while it is set.
	 */
	private boolean isSearched = false;

	private LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// With no search term, paging just ends the spinner, because only search results are
			// loaded page by page.
			if (isSearched) {
				if (buddyList != null && buddyList.size() > 0) {

					// The last loaded user carries the page number and page size for the next
					// request. For example, after one page of 20 users the 20th user's values are
					// sent with order 1, so the new page is appended after index 19.
					RalberexUser lastRalberexUser = buddyList
							.get(buddyList.size() - 1);
					// An empty page number means there are no more pages to load
					if (lastRalberexUser.getPageNumber().length() > 0) {
						getBuddies(mSearchEditText.getText().toString(),
								lastRalberexUser.getPageNumber(),
								lastRalberexUser.getPageSize(),
								1, false);
					} else {
						mBuddiesLv.onLoadMoreComplete();
					}
				} else {
					// An empty list under an active search is reloaded from scratch with an empty
					// term and order -1.
					getBuddies("", "", "", -1,
							false);
				}
			} else {
				mBuddiesLv.onLoadMoreComplete();
			}
		}
	};

	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the search key is handled; other actions fall through to hiding the keyboard.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if ((v.getText().toString().trim().length() >= 1)) {
					isSearched = true;
					if (!isFrombackStack) {
						getBuddies(v.getText().toString(), "", "",
								-1, true);
						// A pending debounced search is cancelled so the same term is not fetched
						// a second time a second later.
						handler.removeMessages(1);
					} else {
						isFrombackStack = false;
					}
				} else if (v.getText().toString().trim().length() == 0) {
					isSearched = false;
					handler.removeMessages(1);

					// Blank input still schedules a fetch, which reloads the unfiltered list
					// through the handler.
					handler.sendEmptyMessageDelayed(
							1, 1000);
				}
			}

			hideSoftKeyBoard();
			// Returning false lets the EditText keep its default handling of the action.
			return false;
		}
	};
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence input, int start, int before,
				int count) {
			// The clear icon is shown only while the box holds non-whitespace text.
			if (input.toString().trim().length() == 0) {
				mCrossImage.setVisibility(View.GONE);
			} else {
				mCrossImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable.toString().trim().length() >= 1) {
				isSearched = true;
				// Removing the pending message before posting a new one restarts the one-second
				// delay on each edit, so only the last edit of a burst triggers a request.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(
						1, 1000);

			} else if (editable.toString().trim().length() == 0) {
				isSearched = false;

				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(
						1, 1000);
			}
		}
	};

	private View.OnClickListener crossClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the text fires afterTextChanged, which schedules the debounced reload of
			// the unfiltered list.
			mSearchEditText.setText("");
		}
	};
	/**
	 * Message 1 is the debounced search; it reads the current text when it fires rather than when
	 * it was scheduled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				String editTextString = mSearchEditText.getText().toString();

				if ((editTextString.trim().length() >= 1)) {
					getBuddies(editTextString, "", "",
							-1, true);
				} else if ((editTextString.trim().length() == 0)) {
					// A blank box is searched with an empty term, which restores the full list.
					getBuddies("", "", "", -1,
							true);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// On first creation the views are built and an initial unfiltered fetch runs; later calls
		// reuse the same view.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_profile_search, container, false);
			ralberexHomeActivity = (RalberexHomeActivity) getActivity();
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			initViews();
			initListeners();
			initObjects();
			// The list is emptied before the first fetch so the adapter starts from a known state.
			buddyList.clear();

			getBuddies("", "", "", -1, true);
		} else {
			isFrombackStack = true;
			// A View can have only one parent, so the kept view is detached from the old container
			// before it is returned again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	private void initViews() {
		mBuddiesLv = (LoadMoreListView) rootView.findViewById(R.id.buddies_lv);

		mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
		mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);
	}

	private void initListeners() {

		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);

		mSearchEditText.addTextChangedListener(filterTextWatcher);

		mBuddiesLv.setOnItemClickListener(mOnItemClickListener);
		mBuddiesLv.setOnLoadMoreListener(onLoadMoreListener);
		// Marks loading as finished before any load has started, so the first scroll can trigger
		// onLoadMore.
		mBuddiesLv.onLoadMoreComplete();

	}

	private void initObjects() {

		buddyAdapter = new ProfileSearchAdapter(ralberexHomeActivity, true, true);

		buddyAdapter
				.setBudddyStatusClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each row's status button carries its RalberexUser as the view tag.
						final RalberexUser user = (RalberexUser) v.getTag();
						if (user != null) {
							// The user's isBuddy string picks the action: yes offers removal, no
							// sends an invite, received offers accept or reject, sent offers to
							// cancel. Any other value does nothing.
							switch (user.getIsBuddy()) {

							case "yes":
								addQuickActionToRemove(user, new IAlertCallBack() {

									@Override
									public void callback(boolean value) {
										// The removal callback sets the status locally without
										// reading its boolean.
										user.setIsBuddy("no");
										buddyAdapter.notifyDataSetChanged();
										Liquid.getInstance().track(
												"Removed_In_Find_People");
									}
								});
								quickActionRegister.show();
								break;

							case "no":
								ralberexHomeActivity.showActivity("add");
								inviteBuddy(user);
								break;

							case "received":
								addQuickActionToAccept(user,
										new IAlertCallBack() {

											@Override
											public void callback(boolean value) {

												quickActionAccept.cancel();

												// True approves the request and false rejects it;
												// each result updates the row only after the server
												// call returns.
												if (value) {
													ralberexHomeActivity
															.handleBuddyRequest(
																	user.getId(),
																	"approve",
																	new IAlertCallBack() {

																		@Override
																		public void callback(
																				boolean value) {
																			user.setIsBuddy("yes");
																			buddyAdapter
																					.notifyDataSetChanged();
																			Liquid.getInstance()
																					.track("Accepted_In_Find_People");
																		}
																	});
												} else {
													ralberexHomeActivity
															.handleBuddyRequest(
																	user.getId(),
																	"reject",
																	new IAlertCallBack() {

																		@Override
																		public void callback(
																				boolean value) {
																			user.setIsBuddy("no");
																			buddyAdapter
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

								ralberexHomeActivity.showInfoAlert(
										ralberexHomeActivity
												.getString(R.string.cancel_request),
										1,
										RalberexConstants.OK,
										new IAlertCallBack() {

											@Override
											public void callback(
													boolean value) {
												// The cancel request is sent only when the alert
												// returns true.
												if (value) {
													ralberexHomeActivity
															.handleBuddyRequest(
																	user.getId(),
																	"cancel",
																	new IAlertCallBack() {

																		@Override
																		public void callback(
																				boolean value) {
																			user.setIsBuddy("no");
																			buddyAdapter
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
				});
		mBuddiesLv.setAdapter(buddyAdapter);

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked item is read through the list view so the position lines up with the
			// list's own layout.
			RalberexUser ralberexUser = (RalberexUser) mBuddiesLv
					.getItemAtPosition(position);
			onProfileListItemClick(ralberexUser, ProfileSearchFragment.this);
		}

	};

	public void getBuddies(final String searchTerm, String pageNumber,
			String pageSize, final int order, final boolean isAlertShow) {

		// Order -1 starts a new result set: the old rows are cleared from the screen and a
		// progress indicator is shown. Order 1 keeps the rows and appends to them.
		if (order == -1) {
			buddyList.clear();
			buddyAdapter.setData(buddyList);
			showRalberexProgress(rootView);
		}
		mActivity.createFlurrySearchWordEvent(searchTerm);
		isGettingBuddies = true;
		// The stored user id is read with a null default, so a missing id is passed to the service
		// as null.
		final String userid = SharedPreferencesUtils.readString(
				ralberexHomeActivity, "userId", null);
		ralberexHomeActivity.app.getUserServices().getSearchProfileBuddyList(
				userid, searchTerm, pageNumber, pageSize,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object response) {
						// Code 100 is success and the response is the page of users. Code 101
						// carries a message string. Any other code is shown as an error dialog.
						if (errorCode == 100) {
							@SuppressWarnings("unchecked")
							ArrayList<RalberexUser> buddiesList = (ArrayList<RalberexUser>) response;
							switch (order) {
							case 1:
								// Appending at size() keeps earlier pages in order ahead of the
								// new one.
								buddyList.addAll(buddyList.size(), buddiesList);
								mBuddiesLv.onLoadMoreComplete();
								break;

							case -1:
								// Clearing again here drops anything added between the request and
								// its response.
								buddyList.clear();
								buddyList.addAll(buddiesList);
								break;
							}
						} else if (errorCode == 101) {
							if (order == -1) {
								buddyList.clear();
							}
							String invalidMessage = (String) response;
							if (isAlertShow
									&& searchTerm.length() > 0) {
							}
							mBuddiesLv.onLoadMoreComplete();
						} else {
							ralberexHomeActivity
									.showErrorDailog(errorCode, response);
							mBuddiesLv.onLoadMoreComplete();
						}

						// Each outcome resets the adapter, hides the progress indicator and clears
						// the loading flag.
						buddyAdapter.setData(buddyList);
						dismissRalberexProgress(rootView);
						isGettingBuddies = false;
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	private void inviteBuddy(final RalberexUser ralberexUser) {

		final String userId = SharedPreferencesUtils.readString(
				ralberexHomeActivity, "userId", "");

		// The progress indicator is shown before the network check, so both branches must dismiss
		// it.
		showRalberexProgress(rootView);
		if (NetworkUtils.isNetworkAvailable(ralberexHomeActivity)) {
			ralberexHomeActivity.app.getUserServices().inviteBuddy(userId,
					"buddy", ralberexUser.getId(), new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object response) {
							String message = (String) response;
							dismissRalberexProgress(rootView);
							if (errorCode == 100) {
								mActivity.app.getChatServices().addBuddy(
										userId, "");
								// On success the server's message becomes the user's new
								// relationship status, which the status button switches on from
								// then on.
								ralberexUser.setIsBuddy(message);
								buddyAdapter.notifyDataSetChanged();
								Liquid.getInstance().track(
										"Invited_In_Find_People");

								// Take CustomEvent
								HashMap<String, Object> customEventData = new HashMap<String, Object>();
								// The invited user's id and name are sent as an Add_Buddy custom
								// event.
								customEventData.put("BuddyID",
										ralberexUser.getId());
								customEventData.put("BuddyName",
										ralberexUser.getName());
								mActivity.createCustomEvents(customEventData,
										"Add_Buddy");
							} else if (errorCode == 101) {
								ralberexHomeActivity.showInfoAlert(message, 0,
										RalberexConstants.OK, null);
							} else {
								ralberexHomeActivity.showErrorDailog(errorCode,
										response);
							}
						}
					});
		} else {
			dismissRalberexProgress(rootView);
			// Error code 1 is used for the no-network case, with no response attached.
			ralberexHomeActivity.showErrorDailog((byte) 1,
					null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The kept rootView is handed to the base fragment each time the fragment resumes.
		setRootView(rootView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 0 that come with a serialized user under "ralberexUser"
		// are applied.
		if (requestCode == 0 && data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			RalberexUser ralberexUser = (RalberexUser) extras
					.getSerializable("ralberexUser");
			updateBuddyView(ralberexUser);
		}
	}

	public void updateBuddyView(RalberexUser ralberexUser) {
		if (ralberexUser != null) {
			// Users are matched by id, ignoring case. Each matching entry is replaced at the same
			// index, so the row keeps its place, and the loop goes on, so duplicates are updated
			// too.
			for (int i = 0; i < buddyList.size(); i++) {
				if (ralberexUser.getId().equalsIgnoreCase(
						buddyList.get(i).getId())) {
					buddyList.remove(i);
					buddyList.add(i, ralberexUser);
					buddyAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}

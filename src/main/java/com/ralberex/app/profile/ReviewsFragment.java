/*
 * Shows the reviews for the user passed in the arguments, loads newer ones on pull-to-refresh and
 * older ones on load-more, and lets the signed-in user post a review. getReviews is the single
 * fetch path, and its loadType decides whether results are prepended or appended to reviewsList,
 * the same list the adapter renders. After a successful post, onRefreshList fetches reviews newer
 * than the current first item. The adapter calls back into deleteReview after a server-side delete
 * so that the shared list shrinks in place.
 */
package com.ralberex.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.stickylistview.PullToRefreshListView;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Review;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class ReviewsFragment extends BaseHomeFragment {

	private ReviewsAdapter reviewsAdapter = null;
	/**
	 * Owned here and handed to the adapter by reference, so one list backs both; "new" fetches go
	 * in at the head and "old" fetches at the tail.
	 */
	private ArrayList<Review> reviewsList = new ArrayList<Review>();
	private RelativeLayout rootView = null;
	private StickyPullAndLoadListView listView = null;
	private RalberexHomeActivity ralberexHomeActivity = null;
	/**
	 * Posted as the review's author in addReview; filled from shared preferences in initObjects.
	 */
	private String userId = "";
	private EditText mComment = null;
	private TextView mSend = null;
	private String type = "";
	private TextView mTitleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_reviews, container, false);
			// Assumes the host is a RalberexHomeActivity; any other activity makes this cast
			// throw.
			ralberexHomeActivity = (RalberexHomeActivity) getActivity();

			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			// Arguments are read first because initViews builds the adapter with type, and
			// getReviews needs ralberexUser to be non-null.
			getBundeleData();
			initViews();
			initObjects();
			initListeners();

			// The first load uses an empty loadType and id, shows progress, and lands in the
			// switch's default case.
			getReviews("", "", true);
	
		} else {
			// Do not inflate the layout again; detach the existing view from
			// its old parent.
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private RalberexUser ralberexUser;

	private void getBundeleData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			ralberexUser = (RalberexUser) arguments.getSerializable("ralberexUser");
			type = arguments.getString("type");
		}

	}

	private void initViews() {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(getString(R.string.review));
		listView = (StickyPullAndLoadListView) rootView
				.findViewById(R.id.review_listview);
		mComment = (EditText) rootView.findViewById(R.id.comment_et);
		mSend = (TextView) rootView.findViewById(R.id.send);
		mSend.setOnClickListener(sendOnClick);
		// Passing this lets the adapter call deleteReview and the base fragment's text and profile
		// helpers.
		reviewsAdapter = new ReviewsAdapter(mActivity, this,type);
		listView.setAdapter(reviewsAdapter);

	}

	private WrapperViewPullAndLoadList.OnLoadMoreListener onLoadMoreListener = new WrapperViewPullAndLoadList.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Pages older reviews from the last item's id; an empty list falls back to a full load
			// with no progress.
			if (reviewsList != null) {
				if (reviewsList.size() > 0) {
					getReviews("old", reviewsList.get(reviewsList.size() - 1)
							.getReviewId(), false);
				} else {
					getReviews("", "", false);
				}
			}
		}
	};

	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			onRefreshList(false);
		}

	};

	/**
	 * Used by pull-to-refresh without progress and after a successful post with progress. Example:
	 * if the first item's id is "r9", this calls getReviews("new", "r9", showProgress).
	 */
	public void onRefreshList(boolean showProgress) {
		if (reviewsList != null) {
			if (reviewsList.size() > 0) {
				getReviews("new", reviewsList.get(0).getReviewId(),
						showProgress);
			} else {
				getReviews("", "", showProgress);
			}
		}
	}

	private void initListeners() {
		listView.setOnLoadMoreListener(onLoadMoreListener);
		listView.setOnRefreshListener(onRefreshListener);
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();

	}

	private void getReviews(final String loadType, String reviewId,
			boolean showProgress) {
		if (showProgress)
			showRalberexProgress(rootView);

		// The owner id always comes from ralberexUser, and the fourth argument is always "".
		mActivity.app.getUserServices().getReviews(ralberexUser.getId(),
				loadType, reviewId, "", new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						try {
							if (errorCode == 100) {

								ArrayList<Review> currentNotifications = (ArrayList<Review>) object;
								// "new" prepends and ends the refresh indicator, "old" appends and
								// ends the load-more indicator, and any other value (the initial
								// "") prepends and ends load-more. Example: [r9, r8] plus a "new"
								// result of [r11, r10] becomes [r11, r10, r9, r8].
								switch (loadType) {
								case "new":
									reviewsList.addAll(0, currentNotifications);
									listView.onRefreshComplete();
									break;
								case "old":
									reviewsList.addAll(reviewsList.size(),currentNotifications);
									listView.onLoadMoreComplete();
									break;
								default:
									reviewsList.addAll(0, currentNotifications);
									listView.onLoadMoreComplete();
									break;
								}

								// The same list instance is set again each time, so only the
								// notify is needed to redraw.
								reviewsAdapter.setData(reviewsList);
								reviewsAdapter.notifyDataSetChanged();
								if (loadType == "new") {
									listView.setSelection(0);
								}

							} else if (errorCode == 101) {
								String message = (String) object;
								// For 101 the list is unchanged and no alert is shown; only the
								// two indicators are stopped.
								listView.onRefreshComplete();
								listView.onLoadMoreComplete();
							} else {
								dismissRalberexProgress(rootView);
								mActivity.showErrorDailog(errorCode, object);

								listView.onRefreshComplete();
								listView.onLoadMoreComplete();
							}
							// Runs after every branch, and is harmless when no progress was shown
							// because showProgress was false.
							dismissRalberexProgress(rootView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void initObjects() {
		userId = SharedPreferencesUtils.readString(ralberexHomeActivity,
				"userId", "");
	}

	/**
	 * Never assigned here, so closeEvent always receives "".
	 */
	protected String mEventId = "";

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Special_Profile_Reviews");
		mActivity.createPageEvent("Special_Profile_Reviews");
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Special_Profile_Reviews");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener sendOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickSend();
		}
	};

	/**
	 * Blank or whitespace-only text is ignored without any message; a 100 reply clears the box and
	 * refreshes with progress, so a returned new review lands at the head of the list.
	 */
	private void onClickSend() {
		String reviews = mComment.getText().toString().trim();
		if (reviews != null && reviews.length() > 0) {
			showRalberexProgress(rootView);
			mActivity.app.getUserServices().addReview(userId,
					ralberexUser.getId(),  mComment.getText().toString().trim(),
					new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
							try {
								dismissRalberexProgress(rootView);
								if (errorCode == 100) {
									mComment.setText("");
									onRefreshList(true);
								} else if (errorCode == 101) {
									String message = (String) object;
									mActivity.showInfoAlert(message, 0,
											RalberexConstants.OK, null);
								} else {
									mActivity.dismissProgressDialog();
									mActivity.showErrorDailog(errorCode, object);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Called by the adapter after the server confirms a delete; since the adapter passes an
	 * element of this same list, remove finds it by equality.
	 */
	public void deleteReview(Review review) {
		reviewsList.remove(review);
		reviewsAdapter.notifyDataSetChanged();
	}
}

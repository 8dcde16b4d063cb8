/*
 * Feeds a sticky-header list with one swipeable row per review, revealing the delete page only for
 * rows that getVisibleCount allows. The list comes in by reference through setData;
 * ReviewsFragment passes its own reviewsList, so its additions and removals show up after
 * notifyDataSetChanged. Expanding and collapsing review text is handed to the fragment's
 * viewMore/viewLess along with callBack, which redraws the list. Deleting calls the user services,
 * and on a 100 reply asks the owning ReviewsFragment to drop the item. Every header is an empty
 * View with id 0, so all rows fall under one invisible section.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.pojo.Review;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class ReviewsAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, RalberexConstants {

	private BaseActivity mActivity;
	private LayoutInflater inflater = null;
	/**
	 * Null until setData is called; getCount then reports 0 rows, so getView is never reached with
	 * a null list.
	 */
	private ArrayList<Review> reviews;
	private Resources resources;
	private String reviewType = "";
	private boolean isFromOther = false;
	private BaseHomeFragment fragment;

	/**
	 * The type is compared with "profile" in getVisibleCount to decide who may delete a review.
	 */
	public ReviewsAdapter(BaseActivity activity, BaseHomeFragment fragment,
			String type) {
		mActivity = activity;
		this.fragment = fragment;
		reviewType = type;
		resources = mActivity.getResources();
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<Review> list) {
		reviews = list;
	}

	@Override
	public int getCount() {
		if (reviews != null && reviews.size() > 0) {
			return reviews.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A new row is inflated and its views cached in a ViewHolder only when no recycled view is
		// offered; recycled rows reuse the holder from their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.review_swipe_item, null);
			holder.reviewText = (TextView) view.findViewById(R.id.review_txt);
			holder.reviewBy = (TextView) view.findViewById(R.id.review_by);
			holder.delete = (TextView) view.findViewById(R.id.delete_alarm);
			holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.reviewswipe);
			holder.reviewPage = view.findViewById(R.id.reviewpage);
			holder.deletePage = view.findViewById(R.id.deletepage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Swipe must be set on every pass because recycled rows keep their previous setting.
		int visibleCount = getVisibleCount(position);
		if (visibleCount == 2) {
			holder.swipeLayout.setRightSwipeEnabled(true);
		} else {
			holder.swipeLayout.setRightSwipeEnabled(false);
		}

		final Review review = reviews.get(position);
		if (review != null) {
			// The stored expanded flag decides which text form to render; callBack lets the
			// fragment trigger notifyDataSetChanged after a toggle.
			if (review.isExpanded()) {
				fragment.viewLess(holder.reviewText, review,callBack);
			} else {
				fragment.viewMore(holder.reviewText, review,callBack);
			}
			fragment.navigateToUrl(holder.reviewText);
			holder.reviewBy.setText(review.getRalberexUser().getName());
		}

		holder.reviewPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		holder.reviewBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.onProfileListItemClick(review.getRalberexUser(),
						fragment);
			}
		});

		if(isFromOther) {
		TypedValue typed_value = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.titleColorOpacity, typed_value, true);
		int titleColor = typed_value.data;
		view.setBackgroundColor(titleColor);
		}
		
		// Set on every bind because the row layout's text is shared with the alarm delete action.
		holder.delete.setText(mActivity.getString(R.string.delete_review));
		
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				deleteReview(review);

			}
		});

		// Minimum height depends on whether the activity reports immersive mode, so rows match the
		// pager area in both cases.
		if (mActivity.hasImmersive(mActivity)) {
			view.setMinimumHeight((int) resources
					.getDimension(R.dimen.view_height_pager_software));
		} else {
			view.setMinimumHeight((int) resources
					.getDimension(R.dimen.view_height_pager));
		}

		return view;
	}

	// Returns 2 when the row may be swiped open to delete, otherwise 1.
	public int getVisibleCount(int position) {
		// For "profile" lists, a stored "special" value of "yes" makes every row deletable;
		// otherwise, and for any other type, the row's author id must match the stored userId,
		// ignoring case. Example: type "profile", special "no", userId "u1", and author "U1" gives
		// 2.
		int visibleCount = 1;
		if (reviewType.equalsIgnoreCase("profile")) {
			String special = SharedPreferencesUtils.readString(mActivity,
					"special", "no");
			if (!special.equalsIgnoreCase("yes")) {
				String profileUserId = SharedPreferencesUtils.readString(
						mActivity, "userId", "");
				if (reviews.get(position).getRalberexUser().getId()
						.equalsIgnoreCase(profileUserId)) {
					visibleCount = 2;
				}
			} else {
				visibleCount = 2;
			}

		} else {
			String profileUserId = SharedPreferencesUtils.readString(mActivity,
					"userId", "");
			if (reviews.get(position).getRalberexUser().getId()
					.equalsIgnoreCase(profileUserId)) {
				visibleCount = 2;
			}
		}
		return visibleCount;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = new View(mActivity);
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	class ViewHolder {
		protected TextView reviewText;
		protected TextView reviewBy;
		protected SwipeLayout swipeLayout;
		protected TextView delete;
		protected View reviewPage;
		protected View deletePage;
	}

	/**
	 * Passed to the fragment's viewMore/viewLess, so each expand or collapse redraws every visible
	 * row.
	 */
	protected IAlertCallBack callBack = new IAlertCallBack() {

		@Override
		public void callback(boolean condition) {
			notifyDataSetChanged();
		}
	};

	/**
	 * Does nothing for a null review; otherwise it shows a blocking progress dialog and sends the
	 * stored user id and the review id.
	 */
	protected void deleteReview(final Review review) {
		if (review != null) {
			mActivity.showProgressDialog();
			String userId = SharedPreferencesUtils.readString(mActivity,"userId", "");
			mActivity.app.getUserServices().deleteReview(userId,review.getReviewId(), new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
									
							try {
								// The 100 branch casts the fragment to ReviewsFragment, so the
								// adapter must be built by that fragment for removal to work; 101
								// shows the server message, and other codes use the shared error
								// dialog, each dismissing the dialog afterward.
								if (errorCode == 100) {
									((ReviewsFragment)fragment).deleteReview(review);
									mActivity.dismissProgressDialog();
								} else if (errorCode == 101) {
									String message = (String) object;
									mActivity.showInfoAlert(message, 0,RalberexConstants.OK, null);
									mActivity.dismissProgressDialog();
								} else {
									mActivity.showErrorDailog(errorCode,
											object);
									mActivity.dismissProgressDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}

/*
 * Shows a list of upcoming alarms fetched from the alarm services for the stored user, and hides
 * the tab widget while it is on screen. onCreateView inflates the layout once, reads the arguments
 * and preferences, builds the adapter and list, then schedules the fetch 200 ms later. The fetch
 * callback drops past alarms, sorts the rest and prepends them to the list the adapter shows.
 * joinedCount moves through changeJoinedCount and is reported as an analytics event when the
 * bottom text is tapped; that tap also pops the fragment and resets the app's start-fragment
 * position.
 */
package com.ralberex.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.profile.NextCuckuusAdapter;
import com.ralberex.app.profile.ProfileFragment;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.custom.stickylistview.StickySearchLoadListView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import io.lqd.sdk.Liquid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PopularCuckuusFragment extends BaseHomeFragment {

	private NextCuckuusAdapter ralberexAdapter = null;
	/**
	 * Backing list passed to the adapter through setData; both the fetch callback and the status
	 * callback change it and then notify the adapter.
	 */
	private ArrayList<RalberexAlarm> ralberexList = new ArrayList<RalberexAlarm>();
	private RelativeLayout rootView = null;
	private StickySearchLoadListView listView = null;;
	private RalberexHomeActivity mActivity = null;
	private String userId = "";
	private String type = "";
	private TextView mTitleText, mBottomText;
	private ImageView mCloseImage;
	/**
	 * Net number of joins, kept at zero or above by changeJoinedCount and read only when the
	 * bottom text is tapped.
	 */
	private int joinedCount = 0;
	private RalberexUser ralberexUser;

	/**
	 * Handed to the adapter; removes the alarm whose status changed and redraws. remove matches
	 * with equals, so an alarm that is not in the list leaves it as it was.
	 */
	public ProfileFragment.IAlarmStatusCallback callback = new ProfileFragment.IAlarmStatusCallback() {

		@Override
		public void onstatusChange(RalberexAlarm ralberexAlarm) {
			ralberexList.remove(ralberexAlarm);
			ralberexAdapter.setData(ralberexList);
			ralberexAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Sends one of two analytics events depending on whether anything was joined, then restores
	 * the bottom bar, pops the current tab's fragment and sets the start position back to -1.
	 */
	protected View.OnClickListener bottomClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (joinedCount == 0)
				Liquid.getInstance().track("Popular_Cuckuus_Dismiss_Without_Action");
			else {
				HashMap<String, Object> countdata = new HashMap<String, Object>();
				countdata.put("Joined_Ralberex_Count", joinedCount);
				Liquid.getInstance().track("Popular_Ralberex_Joined_Count", countdata);
			}

			mActivity.app.setBottomBarNotRequired(false);
			mActivity.popFragments(mActivity.getCurrentTab());
			mActivity.app.setStartFragmentPosition(-1);
		}
	};

	private String mEventId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached across view recreation. Only the first call sets everything
		// up; later calls detach the cached view from its old parent, because adding a view that
		// still has a parent throws IllegalStateException.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_populer_cuckuus, container, false);
			mActivity = (RalberexHomeActivity) getActivity();

			userId = SharedPreferencesUtils.readString(mActivity, "userId", "'");
			type = "otherprofile";
			// Arguments are read before initViews because the adapter is built with type; the
			// default otherprofile is replaced by the bundle's value whenever arguments exist.
			getBundeleData();
			initViews();
			initObjects();
			initListeners();
			// The Handler runs on the thread that calls onCreateView, so the fetch starts 200 ms
			// later on that same thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getPopularCuckuus();

				}
			}, 200);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	private void getPopularCuckuus() {
		showRalberexProgress(rootView);
		mActivity.app.getAlarmServices().popularCuckuus(userId, new RalberexServices.IServiceCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void jobDone(byte errorCode, Object object) {
				try {
					// Only code 100 fills the list: the object is cast to an alarm list, filtered,
					// sorted and inserted at index 0, so a later fetch would put its items ahead
					// of earlier ones. Codes other than 100 and 101 show an error dialog, and any
					// exception, such as a failed cast, is only printed.
					if (errorCode == 100) {
						ArrayList<RalberexAlarm> currentCuckuus = checkAlarms((ArrayList<RalberexAlarm>) object);

						Collections.sort(currentCuckuus, new SortPopularAlarmComparator());
						ralberexList.addAll(0, currentCuckuus);
						ralberexAdapter.setData(ralberexList);

						HashMap<String, Object> data = new HashMap<String, Object>();
						// The event carries the total list size after the insertion, not only the
						// number just fetched.
						data.put("NoOfCuckuus", ralberexList.size());
						mActivity.createCustomEvents(data, "Popular_Cuckuus");

						ralberexAdapter.notifyDataSetChanged();
					} else if (errorCode == 101) {
						String message = (String) object;
					} else {
						dismissRalberexProgress(rootView);
						mActivity.showErrorDailog(errorCode, object);
					}
					// Progress is dismissed for every code; in the error branch this makes a
					// second call.
					dismissRalberexProgress(rootView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Keeps alarms whose next date, parsed as a long, is at or after the current time in seconds.
	 * For example, at now = 1000 an alarm at 999 is dropped and one at 1000 is kept. A non-numeric
	 * or null date throws NumberFormatException, which jobDone catches.
	 */
	public ArrayList<RalberexAlarm> checkAlarms(ArrayList<RalberexAlarm> searchAlarmData) {
		ArrayList<RalberexAlarm> searchalarms = new ArrayList<RalberexAlarm>();
		long timeStamp = System.currentTimeMillis() / 1000;
		for (int i = 0; i < searchAlarmData.size(); i++) {
			RalberexAlarm alarm = searchAlarmData.get(i);
			if (Long.parseLong(alarm.getNextAlarmDate()) >= timeStamp)
				searchalarms.add(alarm);
		}
		return searchalarms;
	}

	private void getBundeleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			ralberexUser = (RalberexUser) bundle.getSerializable("ralberexUser");
			type = bundle.getString("type");
		}
	}

	/**
	 * A decrement at zero is ignored, so the count never goes negative.
	 */
	public void changeJoinedCount(boolean isIncrement) {
		if (isIncrement)
			joinedCount++;
		else if (joinedCount > 0)
			joinedCount--;

	}

	private void initViews() {

		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(getString(R.string.popular_cuckuus));
		mCloseImage = (ImageView) rootView.findViewById(R.id.crossimageLeft);
		mBottomText = (TextView) rootView.findViewById(R.id.bottom_text);
		mBottomText.setText(getString(R.string.get_started).toLowerCase());

		listView = (StickySearchLoadListView) rootView.findViewById(R.id.review_listview);
		ralberexAdapter = new NextCuckuusAdapter(mActivity, this, type, callback, rootView, false);
		listView.setAdapter(ralberexAdapter);
		// Load-more is marked complete at once and on every request, so all items come from the
		// single fetch.
		listView.onLoadMoreComplete();
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				listView.onLoadMoreComplete();
			}
		});
	}

	private void initListeners() {
		mBottomText.setOnClickListener(bottomClickListener);
	}

	/**
	 * Resets the same app state as the bottom tap, but sends no analytics event.
	 */
	@Override
	public boolean onBackPressed() {

		mActivity.app.setBottomBarNotRequired(false);
		mActivity.app.setStartFragmentPosition(-1);

		return super.onBackPressed();
	}

	private void initObjects() {
		userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferencesUtils.writeBoolean(mActivity, "fromregistation", false);
		mCloseImage.setVisibility(View.GONE);
		setRootView(rootView);
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Popular_Cuckuus");
		mActivity.createPageEvent("Popular_Cuckuus");
		// Records the current tab's stack size as the start position; the bottom tap and the back
		// press both set it back to -1.
		mActivity.app.setStartFragmentPosition(mActivity.getStackSize(mActivity.getCurrentTab()));
		mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);

	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Special_Profile_Reviews");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};
}

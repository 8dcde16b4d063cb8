/*
 * Shows the achievements of a user passed in the fragment arguments. On first creation it inflates
 * the layout, reads the user from the arguments, sets up the title and the list with an
 * AchievementsAdapter, then requests that user's achievements. Later calls reuse the same root
 * view. The service callback hides the progress indicator, then fills the list, shows an info
 * alert or shows an error dialog depending on the returned code.
 */
package com.ralberex.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.stickylistview.PagerLoadMoreListView;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class AchievementsFragment extends BaseHomeFragment{

	private TextView mTitleText;
	private RelativeLayout rootView = null;
	private String userId = "";
	private PagerLoadMoreListView mListView = null;
	private AchievementsAdapter adapter;
	/**
	 * Shared with the adapter by reference after the first load, so entries added here are what
	 * the list shows.
	 */
	ArrayList<Achievment> achievements = new ArrayList<Achievment>();
	private RalberexUser ralberexUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// The root view is built only once per fragment instance. When onCreateView runs again,
		// the cached view is detached from its old parent, because a view cannot be added to a new
		// parent while it still has one.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_achievements, container, false);

			getBundeleData();
			initViews();
			initObjects();
			initListeners();
			// Without a user in the arguments no request is made and the list stays empty.
			if(ralberexUser != null)
			getAchievements(ralberexUser.getId());
		} else {
			// remove the view from its parent, if any, before adding it
			// to another parent
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		mActivity.createPageEvent("Achievements");
		return rootView;
	}
	private void initListeners() {

	}
	private void initObjects() {
		// Falls back to an empty string when no id is stored.
		userId = SharedPreferencesUtils.readString(mActivity,
				"userId", "");

	}

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
	}

	private void initViews() {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(mActivity.getString(R.string.achievements));
		mListView = (PagerLoadMoreListView)rootView.findViewById(R.id.achievements_list);
		adapter = new AchievementsAdapter(mActivity);
		mListView.setAdapter(adapter);
		mListView.onLoadMoreComplete();
	}

	private void getBundeleData() {

			Bundle bundle = getArguments();
			if(bundle != null){
				// Missing arguments leave ralberexUser null, which skips the request in
				// onCreateView.
				ralberexUser = (RalberexUser)bundle.getSerializable("ralberexUser");

		}
	}

	private void getAchievements(String userId){

		showRalberexProgress(rootView);
		mActivity.app.getUserServices().getAchievments(userId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				// The whole handler is wrapped, so an object of an unexpected type fails its cast
				// and only prints a stack trace instead of throwing.
				try{
					// Dismissed first so the progress indicator goes away whatever code comes
					// back.
					dismissRalberexProgress(rootView);
					// Code 100 carries the achievement list and 101 carries a message string shown
					// as an info alert. Any other code is passed, together with the object, to the
					// error dialog.
					if(errorCode == 100){

						if(object != null){
							// Results are appended to the existing list and the same list is
							// handed over again, which triggers notifyDataSetChanged in the
							// adapter.
							achievements.addAll((ArrayList<Achievment>)object);
							adapter.setAchievements(achievements);
						}
					}else if(errorCode == 101){	
						final String message = (String)object;
						mActivity.showInfoAlert(message, 0,RalberexConstants.OK,null);
					}else{
						mActivity.showErrorDailog(errorCode, object);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}

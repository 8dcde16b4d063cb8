/*
 * Shows one toggle for buddy auto-accept. On first view creation it fetches notification settings,
 * and when that call returns, with any status, the toggle is set from the stored
 * "buddy_auto_accept" preference. A click sends the opposite of the stored value to the server. On
 * success the value is saved, the toggle set, and "AutoAccept" uploaded as "active" or "inactive"
 * to the QuadaVan user info; on failure the toggle is set back. The stored preference, not the
 * toggle's own checked state, decides the next value.
 */
package com.ralberex.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class NotificationSettingsFragment extends BaseHomeFragment
{

	private RelativeLayout rootView = null;
	
	private ToggleButton autoAccept = null;
	private String userId = "";
	private RalberexHomeActivity mActivity = null;

	/** handles the toggle clicks */
	private View.OnClickListener toggleClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			switch (v.getId())
			{
			
			case R.id.autoaccept:
				String autoAcceptStatus;
				// The new value comes from the preference, not from the toggle's checked state
				// that the click has already flipped: a stored "yes" sends "no", anything else
				// sends "yes".
				if (SharedPreferencesUtils.readString(mActivity, "buddy_auto_accept", "no")
						.equalsIgnoreCase("yes"))
				{
					autoAcceptStatus = "inactive";
					updateByKey(autoAccept, "buddy_auto_accept", "no");
				} else
				{
					autoAcceptStatus = "active";
					updateByKey(autoAccept, "buddy_auto_accept", "yes");
					
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The view is kept across recreation; only the first creation fetches settings, later
		// calls detach it from its old parent.
		if (rootView == null)
		{

			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_notifications_settings, container, false);
			TextView titleText = (TextView) rootView.findViewById(R.id.screen_title);
			titleText.setText(getString(R.string.new_notifications));

			mActivity = (RalberexHomeActivity) getActivity();
			userId = SharedPreferencesUtils.readString(getActivity(), "userId", "");
			initViews(rootView);
			// Runs after initViews so autoAccept exists when the callback sets it.
			getNotifications(userId);
		}else
		{
			if (rootView.getParent() != null)
			{
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		

		return rootView;
	}

	/**
	 * getNotifications
	 * 
	 * @param userId
	 */
	private void getNotifications(final String userId)
	{
		showRalberexProgress(rootView);
		mActivity.app.getUserServices().getNotificationSettings(userId, new RalberexServices.IServiceCallBack()
		{
			@Override
			public void jobDone(final byte status, final Object response)
			{
				// Runs whatever the status is, so the toggle shows the preference as it stands
				// when the call returns.
				setDateToToggles();
				dismissRalberexProgress(rootView);

			}
		});
	}

	/**
	 * setDateToToggles is used to set the data to the toggles
	 */
	private void setDateToToggles()
	{
		
		// An unset preference reads as "no"; the comparison ignores case.
		if (SharedPreferencesUtils.readString(mActivity, "buddy_auto_accept", "no")
				.equalsIgnoreCase("yes"))
		{
			autoAccept.setChecked(true);
		} else
		{
			autoAccept.setChecked(false);
		}

		
	}

	/**
	 * initViews is method used to initiate views
	 */
	private void initViews(final RelativeLayout rootView)
	{
		mActivity.showActivity("notificationSetting");
		mActivity.getAds("notificationSetting");
		
		autoAccept = (ToggleButton) rootView.findViewById(R.id.autoaccept);
		
		autoAccept.setOnClickListener(toggleClickListener);

	}

	/**
	 * updateByKey
	 * 
	 * @param key
	 * @param value
	 */
	private void updateByKey(final ToggleButton button, final String key, final String value)
	{

		// On success the preference written is always "buddy_auto_accept", whatever key was
		// passed; the one caller passes exactly that key.
		mActivity.app.getUserServices().updateNotificationSettings(userId, key, value, new RalberexServices.IServiceCallBack()
		{
			@Override
			public void jobDone(final byte status, final Object response)
			{
				if (status == 100)
				{
					if (value.equalsIgnoreCase("no"))
					{
						button.setChecked(false);
					} else
					{
						button.setChecked(true);
					}
					SharedPreferencesUtils.writeString(mActivity, "buddy_auto_accept", value);
					// Maps "yes" to "active" and any other value to "inactive" for the upload.
					String autoAcceptStatus = value.equalsIgnoreCase("yes") ? "active" : "inactive";
					Bundle bundle = new Bundle();
					HashMap<String, Object> configMap = new HashMap<String, Object>();
					configMap.put("AutoAccept", autoAcceptStatus);
					bundle.putSerializable("others", configMap);

					// The upload is skipped when there is no QuadaVan instance, and its outcome is
					// ignored.
					if (QuadaVan.getBKInstance() != null)
					{
						QuadaVan.getBKInstance().setUserInfoBundle(bundle, new BKUserInfoCallback()
						{
							@Override
							public void onUserInfoUploaded(boolean uploaded)
							{

							}
						});
					}
				} else
				{
					// Restores the previous state: a failed "yes" leaves the toggle unchecked, a
					// failed "no" leaves it checked.
					button.setChecked(!value.equalsIgnoreCase("yes"));
				}

			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mActivity.createPageEvent("Notification_Settings");
	}
}

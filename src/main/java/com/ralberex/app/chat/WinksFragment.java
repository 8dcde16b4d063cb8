/*
 * Shows a paged picker of winks, one page per subfolder of the wink directory, filled from the
 * local database, and sends the wink the user taps either as a chat message or through a callback.
 * A static factory stores the chat context (user, recipient, alarm id, gender, chat type,
 * callback) in static fields before the fragment is shown. onCreateView inflates the layout, hands
 * the shared list allCategoryWinks to the pager adapter and starts loading. Each subfolder starts
 * one database query, and each result adds a page and rebuilds the navigation dots. A tap arrives
 * through winkClickLisetner, which chooses where the wink goes by chatType.
 */
package com.ralberex.app.chat;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.SocialAlarmCommentsFragment;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CustomViewPager;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Wink;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class WinksFragment extends Fragment implements RalberexConstants, DatabaseConstants
{


	/**
	 * Passed to WinksPagerAdapter so a tapped wink comes back to this fragment.
	 */
	public interface IWinkClickLisetner
	{
		public void sendWink(Wink wink);
	}

	/**
	 * These static fields are shared by every instance, so each newInstance call replaces the
	 * context for any instance that is already showing.
	 */
	private static SocialAlarmCommentsFragment.CallBackForWink callBackForWink;
	private static String otherUserId = "", mGender = "";
	private static String chatType = "", groupAlarmId = "";
	private static WinksFragment stickersFragment;
	private View rootView;
	private CustomViewPager mWinkPager;
	private static BaseActivity mActivity;
	private LinearLayout navigation;
	/**
	 * Holds one inner list per folder whose query returned data. The adapter gets this same list
	 * object, so adding to it and calling notifyDataSetChanged shows the new pages.
	 */
	private ArrayList<ArrayList<Wink>> allCategoryWinks = new ArrayList<ArrayList<Wink>>();
	private static RalberexUser ralberexUser = null;
	private String userProfilePath = "";
	private WinksPagerAdapter mWinksPagerAdapter = null;

	/**
	 * This overload leaves callBackForWink unchanged, so it keeps whatever an earlier call of the
	 * other overload stored.
	 */
	public static WinksFragment newInstance(
			final BaseActivity baseActivity, RalberexUser ralberexUser,
			String sendUserId, String groupAlarmId, String gender,
			String chatType)
	{
		WinksFragment.ralberexUser = ralberexUser;
		stickersFragment = new WinksFragment();
		otherUserId = sendUserId;
		mActivity = baseActivity;
		WinksFragment.chatType = chatType;
		WinksFragment.groupAlarmId = groupAlarmId;
		WinksFragment.mGender = gender;

		return stickersFragment;
	}

	public static WinksFragment newInstance(
			final BaseActivity baseActivity, RalberexUser ralberexUser,
			String sendUserId, String groupAlarmId, String gender,
			String chatType,SocialAlarmCommentsFragment.CallBackForWink cb)
	{
		WinksFragment.ralberexUser = ralberexUser;
		stickersFragment = new WinksFragment();
		otherUserId = sendUserId;
		mActivity = baseActivity;
		WinksFragment.chatType = chatType;
		WinksFragment.groupAlarmId = groupAlarmId;
		WinksFragment.mGender = gender;
		WinksFragment.callBackForWink=cb;
		return stickersFragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Replaces the activity stored by newInstance with the activity that actually hosts the
		// view.
		mActivity = (BaseActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_wink_pager, container,
				false);
		initViews();
		initListeners();
		initObjects();
		return rootView;
	}

	private void initViews()
	{
		navigation = (LinearLayout) rootView.findViewById(R.id.navigation);
		mWinkPager=(CustomViewPager) rootView.findViewById(R.id.winks_pager);
		// Clearing before the adapter is built stops a recreated view from showing pages twice
		// when the folders load again.
		allCategoryWinks.clear();
		mWinksPagerAdapter=new WinksPagerAdapter(getActivity(), allCategoryWinks, winkClickLisetner);
		mWinkPager.setAdapter(mWinksPagerAdapter);
	}

	private void initListeners()
	{
		mWinkPager.setOnPageChangeListener(pageChangeListener);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{
			setDotSelection(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}
	};

	IWinkClickLisetner winkClickLisetner = new IWinkClickLisetner()
	{

		@Override
		public void sendWink(Wink wink)
		{
			// Social alarm comments get the wink through the callback
			if ("10".equals(chatType)){

				callBackForWink.callBack(wink);

			}else
				sendMessage(wink);

		}

	};

	/*
	 * Called when a wink is clicked
	 */
	public void sendMessage(Wink wink)
	{
		// Builds a type "3" message whose body is the wink id as text; for example, wink 42 gives
		// the message "42".
		XMPPMessages mXmppMessage = new XMPPMessages();
		mXmppMessage.setType("3");
		mXmppMessage.setMessage("" + wink.getWinkId());
		mXmppMessage.setSenderImagePath(userProfilePath);
		mXmppMessage.setReceiverId(otherUserId);
		mXmppMessage.setTimeStamp(this.mActivity.app.getChatServices()
				.getCurrentTimeStamp());
		// Only chat type "1" carries the group alarm id; every other type sends an empty alarm id.
		if (chatType.equalsIgnoreCase("1"))
		{
			mXmppMessage.setAlarmId(groupAlarmId);
		}
		else
		{
			mXmppMessage.setAlarmId("");
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Wink_Name", wink.getWinkName());
		FlurryAgent.logEvent("Winks", map);


		String userId = SharedPreferencesUtils.readString(mActivity, "userId",
				"");
		String senderGender = SharedPreferencesUtils.readString(mActivity,
				"gender", "");
		String senderName = SharedPreferencesUtils.readString(mActivity,
				"chatUserName", "");

		// The analytics event is chosen only by whether groupAlarmId is null or empty, not by
		// chatType.
		if (TextUtils.isEmpty(groupAlarmId))
		{
			BKRalberexUserInfo.createChatEvent("winks",userId,senderGender,senderName);
		}
		else
		{
			BKRalberexUserInfo.createGroupChatEvent("winks",userId,senderGender,senderName,groupAlarmId);
		}

		// The media path is the wink's remote URL. The sender image path comes from
		// userProfilePath, which initObjects reads, so before that it is still "".
		mXmppMessage.setMediaPath(wink.getFileUrl());
		this.mActivity.app.getChatServices().sendMessage(ralberexUser,
				mXmppMessage, chatType);
	}

	private void initObjects()
	{
		userProfilePath = SharedPreferencesUtils.readString(mActivity,
				"profilePath", "");
		// listFiles returns null when the directory is missing or can't be read. Both null and an
		// empty array skip loading, and the pager stays empty.
		File[] folders = RALBEREX_WINK_DIRECTORY.listFiles();
		if (folders != null && folders.length != 0)
			prepareWinksData(folders);
	}

	private void prepareWinksData(File[] folders)
	{
		// -10 is used when the preference is missing, and it is still passed to the status updates
		// below.
		int levelFlag = SharedPreferencesUtils.readInteger(mActivity, "levelnumber", -10);
		int winkFlag = SharedPreferencesUtils.readInteger(mActivity, "achievementNumber", -10);

		// The status updates and the deletion run before any query, so the 'active' filter in each
		// query sees the updated rows.
		mActivity.app.getChatServices().updateAssetStatusbyLevel(levelFlag);
		mActivity.app.getChatServices().updateAssetStatusbyAchievement(winkFlag);
		mActivity.app.getChatServices().deleteAssetDataFromDB();

		for (int fc = 0; fc < folders.length; fc++)
		{
			String folderName = folders[fc].getName();

			LogUtils.verboseMsg("FolderName :: " + folderName);
			// Declared final so the callback can capture it. Each folder gets its own list.
			final ArrayList<Wink> categoryWinks = new ArrayList<Wink>();

			// Single quotes are doubled so a folder name such as O'Neil becomes O''Neil inside the
			// SQL literal.
			String where = " WHERE winkSubCategory ='" + folderName.replace("'", "''")
					+ "' AND asset_type = 'open' AND asset_status = 'active'";

			// RalberexStringUtils.getString joins the WHERE clause with the query template.
			String winkWhere = RalberexStringUtils
					.getString("select * from Wink~ ORDER BY AssetId ASC",
							where);

			this.mActivity.dbAdapter.getData(winkWhere,
					new DatabaseAdapter.OperationComplete()
					{

						@Override
						public void taskComplete(
								ArrayList<HashMap<String, String>> data,
								byte resp)
						{
							// A null result adds no page. A folder whose rows all point to missing
							// files still adds an empty page.
							if (data != null)
							{
								for (int i = 0; i < data.size(); i++)
								{
									HashMap<String, String> hashMap = data
											.get(i);
									File temp = new File(hashMap
											.get("winkFilePath"));
									// Rows whose image file no longer exists on disk are skipped.
									if (temp.exists())
									{
										Wink wink = new Wink();
										wink.setFilePath(hashMap
												.get("winkFilePath"));
										// Integer.parseInt throws NumberFormatException if AssetId
										// is not numeric.
										wink.setWinkId(Integer
												.parseInt(hashMap
														.get("AssetId")));
										wink.setWinkBitmap(BitmapFactory
												.decodeFile(hashMap
														.get("winkFilePath")));
										wink.setFileUrl(hashMap
												.get("winkFileUrl"));
										categoryWinks.add(wink);
									}
								}
								// Pages appear in the order the query callbacks arrive.
								allCategoryWinks.add(categoryWinks);
								// The dots are rebuilt from scratch on each result. For example,
								// after the third folder returns there are three dots and the
								// first is selected.
								if (navigation.getChildCount() > 0)
									navigation.removeAllViews();
								addNavigationViews(allCategoryWinks.size());
								setDotSelection(0);
								mWinksPagerAdapter.notifyDataSetChanged();
							}
						}
					});

		}

	}

	/**
	 * Adds size dots, each with a 20-pixel left margin, using the selector drawable so the
	 * selected state can change its look.
	 */
	protected void addNavigationViews(int size)
	{
		for (int i = 0; i < size; i++)
		{
			ImageView imageView = new ImageView(mActivity);
			imageView.setImageResource(R.drawable.selector_load_more_icon);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 0, 0);
			imageView.setLayoutParams(params);
			navigation.addView(imageView);
		}
	}

	/**
	 * Marks only the dot at position as selected. A position outside the range leaves every dot
	 * deselected.
	 */
	public void setDotSelection(int position)
	{
		for (int i = 0; i < navigation.getChildCount(); i++)
		{
			ImageView imageView = (ImageView) navigation.getChildAt(i);
			if (i == position)
			{
				imageView.setSelected(true);
			} else
			{
				imageView.setSelected(false);
			}
		}
	}

	/**
	 * Orders winks by ascending id. It never returns 0, so two winks with equal ids compare as -1.
	 */
	private Comparator<Wink> winkComparator()
	{
		Comparator<Wink> mComparator = new Comparator<Wink>()
		{

			@Override
			public int compare(Wink lhs, Wink rhs)
			{
				return lhs.getWinkId() > rhs.getWinkId() ? 1 : -1;
			}
		};

		return mComparator;
	}

}

/*
 * Shows a searchable, paged list of alarms in one of two modes: a user's next alarms when the
 * arguments carry "ralberexUser" and "type", or a category search when they carry "is_special".
 * onCreateView reads the arguments, builds the views and adapter, wires the listeners and then
 * starts the first "new" load. Typing in the search box triggers a reload one second after the
 * last keystroke, while the keyboard search action reloads at once. Reaching the list end calls
 * onLoadMore, which reads a page token from shared preferences and requests an "old" page. Both
 * loaders share ralberexList and the adapter: "new" replaces the list and "old" appends to it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.custom.stickylistview.StickySearchLoadListView;
import com.ralberex.model.pojo.AlarmCategories;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class NextCuckuusFragment extends BaseHomeFragment
{
	private NextCuckuusAdapter ralberexAdapter = null;
	/**
	 * Backing list shared by both loaders and by callback; after each change the same list is
	 * handed to the adapter through setData before notifyDataSetChanged.
	 */
	private ArrayList<RalberexAlarm> ralberexList = new ArrayList<RalberexAlarm>();
	private RelativeLayout rootView = null;
	private StickySearchLoadListView listView = null;
	private BaseFragmentActivity mActivity = null;
	private RalberexUser ralberexUser;
	/**
	 * type decides in getCuckuus whether viewedId is sent empty ("profile", any case) or as the
	 * stored user id.
	 */
	private String userId = "", type = "";
	private ImageView mCrossImage;
	private EditText mSearchEditText;
	/**
	 * Set only by getBundeleData when the arguments hold "is_special"; every load path uses it to
	 * choose getSearchAlarm over getCuckuus.
	 */
	private boolean isCategoryAlarm = false;
	private AlarmCategories mAlarmCategories;
	private TextView mTitleText;
	private RelativeLayout mSearchLayout;
	/**
	 * getSearchAlarm sends no request while this is null.
	 */
	private String mSpAlarmCategory;

	/** handle the crossButton click */
	private View.OnClickListener crossClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			// Clearing the text fires filterTextWatcher, so the cross hides itself and a debounced
			// reload with an empty search is scheduled.
			mSearchEditText.setText("");
		}
	};
	public ProfileFragment.IAlarmStatusCallback callback = new ProfileFragment.IAlarmStatusCallback()
	{
		
		@Override
		public void onstatusChange(RalberexAlarm alarm)
		{
			// List.remove uses equals, so this drops the first matching alarm and does nothing if
			// none matches.
			ralberexList.remove(alarm);
			ralberexAdapter.setData(ralberexList);
			ralberexAdapter.notifyDataSetChanged();
		}
	};
	private TextWatcher filterTextWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable nextcuckuusSEtv)
		{
			// Each edit cancels the pending message 1 and posts a new one 1000 ms later, so typing
			// "abc" quickly yields a single search for "abc" one second after the last key.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence nextcuckuusSEtv, int start, int before, int count)
		{
			// Because of trim, whitespace-only text also hides the cross.
			if (nextcuckuusSEtv.toString().trim().length() == 0)
			{
				mCrossImage.setVisibility(View.GONE);
			} else
			{
				mCrossImage.setVisibility(View.VISIBLE);
			}
		}

	};

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:// get content from search box to render next cuckuus
				// The text is read when the message is delivered, not when the key was pressed, so
				// the latest box content is searched.
				String txtMsg = mSearchEditText.getText().toString();
				if (!isCategoryAlarm)
				{
					getCuckuus("new", txtMsg, "", "",true);
				} else
				{
					getSearchAlarm("new", txtMsg, "", "",true);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(final TextView nextcuckuusSEtv, final int actionId, final KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				// Cancelling the pending debounced message keeps the same search from running a
				// second time a moment later.
				handler.removeMessages(1);// while loading next cuckuus remove all
											// handler messages
				if (!isCategoryAlarm)
				{
					getCuckuus("new", mSearchEditText.getText().toString(), "", "",true);
				} else
				{
					getSearchAlarm("new", mSearchEditText.getText().toString(), "", "",true);
				}
			}
			// The keyboard is hidden on every editor action, not only search; returning false
			// leaves the event to default handling.
			hideSoftKeyBoard();
			return false;
		}

	};
	LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener()
	{

		@Override
		public void onLoadMore()
		{
			if (ralberexList != null)
			{
				// The next-page token comes from shared preferences: "nextcuckuupage" in user
				// mode, "page" in category mode; the size token is shared by both modes.
				String nextRalberexPage = SharedPreferencesUtils.readString(mActivity, "nextcuckuupage", "");
				if (isCategoryAlarm)
				{
					nextRalberexPage = SharedPreferencesUtils.readString(mActivity, "page", "");
				}
				String nextRalberexSize = SharedPreferencesUtils.readString(mActivity, "nextcuckuusize", "");
				// An empty token means no further page, so only the loading footer is reset.
				if (nextRalberexPage.length() > 0)
				{
					// With items already shown, the next page is appended; with an empty list the
					// first page is requested again, without the progress overlay.
					if (ralberexList.size() > 0)
					{
						if (!isCategoryAlarm)
						{
							getCuckuus("old", mSearchEditText.getText().toString(), nextRalberexPage, nextRalberexSize,false);
						} else
						{
							getSearchAlarm("old", mSearchEditText.getText().toString(), nextRalberexPage, nextRalberexSize,false);
						}
					} else
					{
						if (!isCategoryAlarm)
						{
							getCuckuus("new", "", "", "",false);
						} else
						{
							getSearchAlarm("new", "", "", "",false);
						}
					}
				} else
				{
					listView.onLoadMoreComplete();
				}
			}
		}
	};
	protected String mEventId = "";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation, so loading runs only on first
		// creation; later calls detach it from its old parent so the container can add it again.
		if (rootView == null)
		{
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_nextcuckuus, container, false);
			mActivity = (BaseFragmentActivity) getActivity();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			// Order matters: getBundeleData sets isCategoryAlarm and type, which initViews hands
			// to the adapter, and initListeners needs the views initViews found.
			getBundeleData();
			initViews();
			initObjects();
			initListeners();
			if (!isCategoryAlarm)
			{
				getCuckuus("new", "", "", "",true);
			} else
			{
				getSearchAlarm("new", "", "", "",true);
			}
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
	 * getBundeleData is used to get bundle data
	 */
	private void getBundeleData()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// User mode needs both keys; otherwise "is_special" selects category mode, and with
			// neither ralberexUser stays null, so getCuckuus does nothing.
			if (bundle.containsKey("ralberexUser") && bundle.containsKey("type"))
			{
				ralberexUser = (RalberexUser) bundle.getSerializable("ralberexUser");
				type = bundle.getString("type");
			} else if (bundle.containsKey("is_special"))
			{
				isCategoryAlarm = true;
				mAlarmCategories = new AlarmCategories();
				mAlarmCategories.setTitle(bundle.getString("sp_title"));
				mAlarmCategories.setUserId(bundle.getString("sp_user_id"));
				mAlarmCategories.setIsSpecial(bundle.getString("is_special"));
				mAlarmCategories.setCategoryID(bundle.getString("sp_category_id"));
				mAlarmCategories.setHashTag(bundle.getString("hash_tag"));
				mSpAlarmCategory = bundle.getString("sp_category");
			}
		}
	}

	/**
	 * initViews is method used to initialize the views
	 */
	private void initViews()
	{
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(getString(R.string.next_cuckuus));
		if (isCategoryAlarm && mAlarmCategories != null)
		{
			mTitleText.setText(mAlarmCategories.getTitle());
		}
		mSearchLayout = (RelativeLayout) rootView.findViewById(R.id.searchlayout);
		mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);
		mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
		listView = (StickySearchLoadListView) rootView.findViewById(R.id.review_listview);
		ralberexAdapter = new NextCuckuusAdapter(mActivity, this, type, callback, rootView, isCategoryAlarm);
		listView.setAdapter(ralberexAdapter);
	}

	/**
	 * initListeners is method used to set listeners
	 */
	private void initListeners()
	{
		mSearchEditText.addTextChangedListener(filterTextWatcher);
		listView.setOnLoadMoreListener(onLoadMoreListener);
		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
		// Resets the list's loading state before the first request starts.
		listView.onLoadMoreComplete();
	}

	/**
	 * Loads category alarms for the search text: on status 100 the response list replaces ("new")
	 * or extends ("old") ralberexList; on 101 a "new" load empties the list; other statuses open
	 * an error dialog. The progress overlay is dismissed first, and onLoadMoreComplete runs at the
	 * end on every path.
	 */
	private void getSearchAlarm(final String loadType, String serch, String page, String limit, boolean showProgess)
	{
		if (showProgess)
		{
			showRalberexProgress(rootView);
		}
		// Reads the user id from preferences on each call rather than from the userId field.
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		if (mSpAlarmCategory != null)
		{
			mActivity.app.getAlarmServices().searchCategoryAlarm(userId, serch, new RalberexServices.IServiceCallBack()
			{
				@Override
				public void jobDone(final byte status, final Object response)
				{
					dismissRalberexProgress(rootView);
					if (status == 100)
					{
						ArrayList<RalberexAlarm> currentCuckuus = (ArrayList<RalberexAlarm>) (response);
						switch (loadType)
						{
						case "new":
							ralberexList.clear();
							ralberexList.addAll(0, currentCuckuus);
							listView.onLoadMoreComplete();
							break;
						case "old":
							ralberexList.addAll(ralberexList.size(), currentCuckuus);
							listView.onLoadMoreComplete();
							break;
						}
						ralberexAdapter.setData(ralberexList);
						ralberexAdapter.notifyDataSetChanged();
						if (loadType == "new")
						{
							// Only a replaced list is scrolled back to the top; appended pages
							// keep the scroll position.
							listView.setSelection(0);
						}
					} else if (status == 101)
					{
						String errorMsg = (String) response;
						if (loadType.equals("new"))
						{
							ralberexList.clear();
							ralberexAdapter.setData(ralberexList);
							ralberexAdapter.notifyDataSetChanged();
							listView.onLoadMoreComplete();
						}
					} else
					{
						mActivity.showErrorDailog(status, response);
					}
					listView.onLoadMoreComplete();
				}
			}, mAlarmCategories, page, limit, false);
		}
	}

	/**
	 * getCuckuus is method used to fetch next cuckuus to list
	 * 
	 * @param loadType
	 * @param searchText
	 * @param page
	 */
	private void getCuckuus(final String loadType, final String searchText, String page, String limit, boolean showProgess)
	{
		// In category mode, or without a user from the arguments, no request is made.
		if (ralberexUser != null && !isCategoryAlarm)
		{
			if (showProgess)
			{
				showRalberexProgress(rootView);
			}

			String viewedId = "";
			if (type.equalsIgnoreCase("profile"))
			{
				viewedId = "";
			} else
			{
				viewedId = SharedPreferencesUtils.readString(mActivity, "userId", "");
			}

			mActivity.app.getAlarmServices().nextAlarms(ralberexUser.getId(), "next", viewedId, page, limit, searchText, "yes", new RalberexServices.IServiceCallBack()
			{
				@Override
				public void jobDone(final byte status, final Object response)
				{
					try
					{
						// Set on each response, so the empty placeholder can only appear after a
						// result has arrived, not while the first load is pending.
						listView.setEmptyView(rootView.findViewById(android.R.id.empty));
						if (status == 100)
						{
							ArrayList<RalberexAlarm> currentCuckuus = (ArrayList<RalberexAlarm>) (response);
							switch (loadType)
							{
							case "new":
								ralberexList.clear();
								ralberexList.addAll(0, currentCuckuus);
								listView.onLoadMoreComplete();
								break;
							case "old":
								ralberexList.addAll(ralberexList.size(), currentCuckuus);
								listView.onLoadMoreComplete();
								break;
							}

							ralberexAdapter.setData(ralberexList);
							ralberexAdapter.notifyDataSetChanged();
							if (loadType == "new")
							{
								listView.setSelection(0);
							}
						} else if (status == 101)
						{
							String errorMsg = (String) response;
							if (loadType.equals("new"))
							{
								ralberexList.clear();
								ralberexAdapter.setData(ralberexList);
								ralberexAdapter.notifyDataSetChanged();
							}
							listView.onLoadMoreComplete();
						} else
						{
							// Error path: the overlay is dismissed before the dialog opens; the
							// later dismiss at the end of the try block runs again anyway.
							dismissRalberexProgress(rootView);
							mActivity.showErrorDailog(status, response);
							listView.onLoadMoreComplete();
						}
						dismissRalberexProgress(rootView);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * initObjects is method used to initialize the objects
	 */
	private void initObjects()
	{
		// Stores the logged-in user id read from preferences, defaulting to an empty string.
		userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setRootView(rootView);
		// mEventId stays "" unless something assigns it; the same id is closed on resume and on
		// pause.
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Next_Cuckuus");
		mActivity.createPageEvent("Next_Cuckuus");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		closeFlurryEvent("Next_Cuckuus");
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}

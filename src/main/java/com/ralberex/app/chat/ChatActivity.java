/*
 * Runs a one-to-one chat screen with a single other user, shown as a fragment inside the home
 * activity. On first creation it reads that user from the arguments, lowers the stored unread
 * total, binds the XMPP service and loads the chat history through the application's chat services
 * into a pull-to-refresh list. Text is sent by sendMessage. Photos, videos and held-button audio
 * recordings are sent by notifyMessage, which reads the shared mediaFilePath and caption fields
 * set just before it. Long presses store the pressed message in mShareMessage for the copy and
 * delete popups. A broadcast receiver and a roster listener keep the connection banner and the
 * online indicator current.
 */
package com.ralberex.app.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.SlideViewPager;
import com.ralberex.custom.quickaction.ChatQuickAction;
import com.ralberex.custom.stickylistview.PullListView;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AudioRecordUtils;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.MyClipboardManager;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SingleMediaScanner;
import com.ralberex.utils.camera.CameraActivity;
import com.ralberex.utils.camera.CustomGallery;
import com.ralberex.utils.xmpp.XMPPConnectionBinder;
import com.ralberex.utils.xmpp.XMPPConnectionListener;
import com.ralberex.utils.xmpp.XMPPService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the chat UI state. The view hierarchy is built once and reused, so most fields
 * live across onCreateView calls.
 */
public class ChatActivity extends BaseHomeFragment implements View.OnClickListener {

	/**
	 * Used only by the broadcast receiver, to hide the reconnected banner after a 1000 ms delay.
	 */
	private Handler connectionHandler;

	/**
	 * Unread count taken from the argument user. It is subtracted from the stored "chatCount"
	 * total and sent negated as this user's unread_count in getUnreadMsgCountFromDb.
	 */
	private int count;

	private ChatAdapter mAdapter;
	private ImageView mAudioIcon;

	private ImageView mBuddyOnline;

	public PullListView mListView;

	private TextView mTitleText;

	/**
	 * Set twice in initObjects; the final value is the "userId" preference. It is the local id
	 * passed to the read-status update and to removeChat.
	 */
	private String mUserId;

	private XMPPMessages mXmppMessage;

	private EditText message;

	/**
	 * otherUserId starts as an empty string and is replaced by the argument user's id. It
	 * identifies the peer for history, sending, presence and deletes.
	 */
	private String otherUserId = "", userName,
			userProfilePath;
	/**
	 * Value of the "chatUserName" preference, passed as the first id to getChatHistory.
	 */
	private String mLoginUserId = "";

	private String gender = "";
	private LinearLayout chatOptions = null;
	private FrameLayout mFragmentContainer = null;

	private ImageView mPlus = null;

	private ImageView mMicro = null;

	private TextView mSend = null;

	private LinearLayout shareLayout = null;
	private LinearLayout winkLayout = null;
	private LinearLayout camLayout = null;
	private LinearLayout galleryLayout = null;

	private RelativeLayout mTextLayout = null;

	private RelativeLayout mSeekBarLayout = null;
	private SlideViewPager mSlidetoCancel = null;

	private AudioRecordUtils audioRecord = null;

	private TextView mRecordTime = null;
	private RecordCountDownTimer timer = null;
	/**
	 * Total count-down length of one recording, 31 s. When the timer finishes, onFinish sends
	 * whatever was recorded.
	 */
	private long AUDIO_RECORD_DURATION = 31 * 1000;

	/**
	 * Tick length of the record timer. sendAudioFile also uses it as the 1000 ms minimum clip
	 * length.
	 */
	private long INTERVAL_DURATION = 1 * 1000;

	/**
	 * Replaced with the current chat timestamp each time recording starts, then handed to
	 * startRecording.
	 */
	private String audioTimeStamp = "test";

	/**
	 * Becomes the body text of the next media message built by notifyMessage. Gallery and camera
	 * results set it, and sendAudioFile clears it.
	 */
	private String caption = "";

	private String ralberexId = "";

	/**
	 * Schedules mLongPressed 500 ms after the microphone is touched, so a short tap never starts
	 * recording.
	 */
	private Handler handler = null;

	private SlidetoCacelPagerAdapter adapter = null;

	private ChatQuickAction textQuickAction = null;
	private ChatQuickAction mediaQuickAction = null;
	private LinearLayout textShareOptions = null;
	private LinearLayout mediaShareOptions = null;

	private TextView mTextDeleteRecord = null;

	private TextView mTextCopyRecord = null;
	private TextView mMediaDeleteRecord = null;
	/**
	 * Message chosen by the last long press or by mediaShareListener. The copy and delete actions
	 * and deleteChat's local delete all act on it.
	 */
	private XMPPMessages mShareMessage = null;
	private MyClipboardManager clipboardManager = null;
	private TextView mReconnectingText = null;
	private Resources mResources = null;

	private RalberexUser ralberexUser = null;
	/**
	 * Set by onPause so that onResume registers adapterNotifyCallback again only after a real
	 * pause.
	 */
	private boolean isActivityPaused = false;
	/**
	 * True from the moment mLongPressed starts the recorder until a stop. Releasing the microphone
	 * uses it to choose between sending audio and just restoring the text layout.
	 */
	private boolean isRecording = false;

	/**
	 * Counts down from AUDIO_RECORD_DURATION by INTERVAL_DURATION on each tick. onFinish shows the
	 * elapsed time as AUDIO_RECORD_DURATION minus this value.
	 */
	private long duration = 0;

	protected AnimationDrawable audioIconAnimation = null;

	/**
	 * Cached inflated layout. Keeping it makes onCreateView run the setup chain only on the first
	 * call.
	 */
	private RelativeLayout rootView = null;
	private RalberexApplication app = null;
	/**
	 * These three values are read again on every onCreateView and passed to createChatEvent when
	 * text, image or video is sent.
	 */
	private String userId = "";
	private String senderGender = "";
	private String senderName = "";

	/**
	 * The Media file path.
	 */
	protected String mediaFilePath = null;

	/**
	 * Id of the page event opened in onResume. It is closed in onPause, and again before a new one
	 * is opened.
	 */
	protected String mEventId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The first call inflates the layout and runs setup once. Later calls detach the cached
		// view from its old parent, because a View can have only one parent and adding it again
		// would throw.
		if (rootView == null) {

			rootView = (RelativeLayout) inflater.inflate(
					R.layout.activity_chat, container, false);

			// The receiver is registered only on this first path and unregistered in onDestroy, so
			// it is registered once per fragment instance.
			registerBroadcast();

			mActivity.setAppTheme();

			app = mActivity.app;
			// getBundleParameters must run before initViews, which sets the title from userName.
			// initListeners needs the views found by initViews.
			getBundleParameters();
			bindXmppService();
			initViews();
			initListeners();
			initObjects();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		// These preference reads happen on every call, including when the cached view is reused.
		userId = SharedPreferencesUtils.readString(mActivity,
				"userId", "");
		senderGender = SharedPreferencesUtils.readString(mActivity, "gender",
				"");
		senderName = SharedPreferencesUtils.readString(mActivity,
				"chatUserName", "");
		mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
		return rootView;
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed. The binding result arrives later in
	 * mConnection.onServiceConnected, and onDestroy unbinds it.
	 */
	private void bindXmppService() {

		Intent intentService = new Intent(mActivity, XMPPService.class);

		mActivity.bindService(intentService, mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * get the RalberexUser object and corresponding properties from the
	 * bundle. The Ralberex id is read from the shared preferences.
	 */
	private void getBundleParameters() {
		// ralberexId is compared with otherUserId in setOnlineStatus to detect a chat with
		// oneself.
		ralberexId = SharedPreferencesUtils.readString(mActivity,
				"ralberexId", "");
		Bundle extraData = new Bundle();

		// The empty Bundle is replaced at once. When the fragment has no arguments, no user field
		// is set and otherUserId stays empty.
		extraData = this.getArguments();

		if (extraData != null) {
			ralberexUser = (RalberexUser) extraData
					.getSerializable("ralberexUser");
			if (ralberexUser != null) {
				otherUserId = ralberexUser.getId();
				userName = ralberexUser.getName();
				count = ralberexUser.getChatCount();
				gender = ralberexUser.getGender();
				// When the argument count is zero, unread rows from this sender are counted in the
				// database, and the stored total changes only if that count is positive. Example:
				// stored chatCount 7 and 3 unread rows gives 4. count itself stays 0, so the
				// server is sent unread_count 0 for this user.
				if (count == 0) {
					// sqlEscapeString quotes and escapes the id before it is concatenated into the
					// query.
					String query = "select count(*) from Chat where m_sender_id = "
							+ DatabaseUtils.sqlEscapeString(otherUserId)
							+ " and m_isread = 'false'";
					mActivity.dbAdapter.getDataCount(query,
							new DatabaseAdapter.OperationCountComplete() {
								public void taskComplete(int data, byte resp) {
									if (data > 0) {
										int oldCount = SharedPreferencesUtils
												.readInteger(mActivity,
														"chatCount",
														0);
										oldCount = oldCount - data;
										getUnreadMsgCountFromDb();
										SharedPreferencesUtils.writeInteger(
												mActivity,
												"chatCount",
												oldCount);
										mActivity.updateChatNotificationText();
									}
								}
							});
				} else {
					int oldCount = SharedPreferencesUtils.readInteger(mActivity,
							"chatCount", 0);
					oldCount = oldCount - count;
					getUnreadMsgCountFromDb();
					SharedPreferencesUtils.writeInteger(mActivity,
							"chatCount", oldCount);
					mActivity.updateChatNotificationText();
				}
				LogUtils.infoMsg("OtherUserID ==" + otherUserId);
			}
		}
	}

	/**
	 * Builds one JSON array of per-sender unread counts from the database. It sets this user's
	 * entry to minus count, adding the entry if it is absent, and posts the array to
	 * resetChatCount. The callbacks ignore the result, and JSON errors are only printed, with
	 * nothing sent.
	 */
	public void getUnreadMsgCountFromDb() {
		String selectQuery = "select m_sender_id as buddy_id, count(*) as unread_count from Chat where m_isread = 'false' group by m_sender_id";

		LogUtils.infoMsg("Data from db is " + selectQuery);

		mActivity.dbAdapter.getData(selectQuery, new DatabaseAdapter.OperationComplete() {

			// Each call creates a new callback object, so this flag starts false on every query.
			private boolean isUserIDPresent = false;

			public void taskComplete(ArrayList<HashMap<String, String>> data,
					byte resp) {

				if (data != null) {
					try {
						// The rows' toString text has the form [{buddy_id=…, unread_count=…}].
						// This relies on org.json accepting "=" as a key separator when it parses
						// that text.
						JSONArray array = new JSONArray(data.toString());
						LogUtils.infoMsg("array of string is   :  "
								+ array.toString());

						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayObject = new JSONObject(array.get(
									i).toString());
							if (array
									.getJSONObject(i)
									.getString("buddy_id")
									.equalsIgnoreCase(
											otherUserId)) {
								isUserIDPresent = true;
								// This user's entry is overwritten with the negated count.
								// Example: count 3 gives unread_count -3.
								array.getJSONObject(i)
										.put("unread_count", -count);
								LogUtils.infoMsg("arrayObject of string is   :  "
										+ arrayObject.toString());
							}

						}
						// With no row for this user, a new entry {unread_count: -count, buddy_id:
						// otherUserId} is appended. On an empty array, put at index 0 is the same
						// as appending.
						if (!isUserIDPresent) {
							JSONObject object1 = new JSONObject();
							object1.putOpt(
									"unread_count",
									-count);
							object1.putOpt(
									"buddy_id",
									otherUserId);
							if (array.length() > 0) {
								array.put(object1);
							} else {
								array.put(0, object1);
							}
						}

						LogUtils.infoMsg("array of string is   :  "
								+ array.toString());

						app.getChatServices()
								.resetChatCount(
										array.toString(),
										new RalberexServices.IServiceCallBack() {

											public void jobDone(byte errorCode,
													Object object) {

											}
										});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// With null data the array is new and empty, so the length check always takes
					// put(0, …) and a one-entry array is sent.
					try {
						JSONObject object1 = new JSONObject();
						JSONArray array = new JSONArray();
						object1.putOpt(
								"unread_count",
								-count);
						object1.putOpt(
								"buddy_id",
								otherUserId);
						if (array.length() > 0) {
							array.put(array.length() - 1, object1);
						} else {
							array.put(0, object1);
						}

						LogUtils.infoMsg("array of string is   :  "
								+ array.toString());

						app.getChatServices()
								.resetChatCount(
										array.toString(),
										new RalberexServices.IServiceCallBack() {

											public void jobDone(byte errorCode,
													Object object) {

											}
										});

					} catch (JSONException e) {

						e.printStackTrace();

					}
				}
			}

		});
	}

	/**
	 * finds the views and creates the long press option popups.
	 */
	private void initViews() {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(userName);
		userProfilePath = SharedPreferencesUtils.readString(mActivity,
				"profilePath", "");
		mReconnectingText = (TextView) rootView
				.findViewById(R.id.reconnecting_text);
		mSlidetoCancel = (SlideViewPager) rootView.findViewById(R.id.slide_cancel);
		mBuddyOnline = (ImageView) rootView.findViewById(R.id.chat_online_status);

		message = (EditText) rootView.findViewById(R.id.type_msg);
		// The watcher swaps the send button and the microphone as the text becomes empty or
		// non-empty.
		message.addTextChangedListener(watcher);
		mListView = (PullListView) rootView.findViewById(R.id.chats_list);

		chatOptions = (LinearLayout) rootView
				.findViewById(R.id.chat_more_items);
		mFragmentContainer = (FrameLayout) rootView
				.findViewById(R.id.emoji_fragment_container);
		mPlus = (ImageView) rootView.findViewById(R.id.chat_plus);
		mMicro = (ImageView) rootView.findViewById(R.id.chat_micro);
		mSend = (TextView) rootView.findViewById(R.id.chat_send);

		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
		winkLayout = (LinearLayout) rootView.findViewById(R.id.emotions_layout);
		camLayout = (LinearLayout) rootView.findViewById(R.id.shoot_layout);
		galleryLayout = (LinearLayout) rootView.findViewById(R.id.gallery_layout);

		mTextLayout = (RelativeLayout) rootView.findViewById(R.id.text_layout);
		mSeekBarLayout = (RelativeLayout) rootView
				.findViewById(R.id.audio_layout);
		mRecordTime = (TextView) rootView.findViewById(R.id.record_time);
		mAudioIcon = (ImageView) rootView.findViewById(R.id.audio_icon);
		// The cast requires the icon's drawable to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		audioIconAnimation = (AnimationDrawable) mAudioIcon.getDrawable();

		/** Long Press text share options **/
		textShareOptions = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.popup_chat_options_layout, null);
		mTextDeleteRecord = (TextView) textShareOptions
				.findViewById(R.id.delete_chat);
		mTextCopyRecord = (TextView) textShareOptions
				.findViewById(R.id.copy_chat);

		/*** Media Share options ****/
		mediaShareOptions = (LinearLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.popup_media_options_layout, null);
		mMediaDeleteRecord = (TextView) mediaShareOptions
				.findViewById(R.id.delete_chat);
		textQuickAction = new ChatQuickAction(mActivity, textShareOptions);
		mediaQuickAction = new ChatQuickAction(mActivity, mediaShareOptions);
	}

	/**
	 * Registers every handler. The delete buttons of both popups share textShareListener, which
	 * branches on the view id.
	 */
	private void initListeners() {
		mPlus.setOnClickListener(this);
		mSend.setOnClickListener(this);
		shareLayout.setOnClickListener(chatOptionsListener);
		winkLayout.setOnClickListener(chatOptionsListener);
		camLayout.setOnClickListener(chatOptionsListener);
		galleryLayout.setOnClickListener(chatOptionsListener);
		message.setOnTouchListener(editTextTouchListener);
		mMicro.setOnTouchListener(microTouchListener);
		mSlidetoCancel.setOnTouchListener(audioTouchListener);
		mListView.setOnTouchListener(listViewTouchListener);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		mTextDeleteRecord.setOnClickListener(textShareListener);
		mTextCopyRecord.setOnClickListener(textShareListener);
		mMediaDeleteRecord.setOnClickListener(textShareListener);
		mListView.setOnRefreshListener(refreshListener);
		// Leaves the list out of the refreshing state before any pull starts.
		mListView.onRefreshComplete();
	}

	/**
	 * creates the audio recorder, timer and helper objects, loads the chat
	 * history, registers the data update callback and the swipe to cancel
	 * listener of the audio record layout.
	 */
	private void initObjects() {
		connectionHandler = new Handler();
		mResources = mActivity.getResources();
		clipboardManager = new MyClipboardManager(mActivity);
		handler = new Handler();
		// One timer is created and reused: every recording starts it, and every stop cancels it.
		timer = new RecordCountDownTimer(AUDIO_RECORD_DURATION,
				INTERVAL_DURATION);
		mUserId = SharedPreferencesUtils.readString(mActivity,
				"chatUserName", "");

		audioRecord = new AudioRecordUtils();
		mUserId = SharedPreferencesUtils.readString(mActivity,
				"userId", "");
		mLoginUserId = SharedPreferencesUtils.readString(mActivity, "chatUserName", "");
		adapter = new SlidetoCacelPagerAdapter(mActivity);
		mSlidetoCancel.setAdapter(adapter);

		// Clears the service's shared message list so the previous conversation does not show
		// before getChatHistory refills it.
		app.getChatServices().getMessages().clear();

		mListView.setAdapter(mAdapter);

		// The first history load runs 400 ms later on the main thread, with a null timestamp so it
		// scrolls to the bottom and marks messages read.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				getMessagesfromDB(null);
			}
		}, 400);

		// From now on, new data from the chat services refreshes this list; onResume registers the
		// callback again after a pause.
		mActivity.app.getChatServices().registerDataUpdateCallback(
				adapterNotifyCallback);

		resetAdapter();

		// Swiping the slide-to-cancel pager out while a timer exists stops and discards the
		// recording. It stops the recorder and animation, cancels and resets the timer, restores
		// the text layout and deletes the file, so nothing is sent.
		mSlidetoCancel
				.setOnSwipeOutListener(new SlideViewPager.OnSwipeOutListener() {
					public void onSwipeOutCancel(boolean cancel) {
						if (cancel && timer != null) {
							isRecording = false;
							audioRecord.stopRecording();
							audioIconAnimation.stop();

							timer.cancel();
							timer.resetTimePassed();
							updateViewStatus(mTextLayout);
							resetAdapter();
							audioRecord.deleteFile();
						}
					}
				});
	}

	/**
	 * A null timeStamp means the initial load. A timestamp loads older messages for
	 * pull-to-refresh. Either way the list is reset from the service's shared message list, and
	 * the callback's object must be an Integer row to select.
	 */
	public void getMessagesfromDB(final String timeStamp) {
		mActivity.showProgressDialog();

		mActivity.app
				.getChatServices()
				.getChatHistory(
						mLoginUserId,
						otherUserId,
						timeStamp,
						new RalberexServices.IServiceCallBack() {

							public void jobDone(byte errorCode, Object object) {
								LogUtils.infoMsg("Callback from messages getMessagesfromDB ");
								mActivity.dismissProgressDialog();

								mAdapter.setData(app.getChatServices()
										.getMessages(), true);
								mListView.onRefreshComplete();

								mListView.setSelection((Integer) object);

								// Only the initial load, and only when messages exist, marks them
								// read and jumps to the newest message. A page of older messages
								// keeps the selected row.
								if (app.getChatServices().getMessages().size() > 0
										&& timeStamp == null) {
									updateLastMessageReadStatus();
									scrollListViewToBottom();
								}
							}
						});
	}

	/**
	 * Returns the file path column for a content URI, or null when the query has no rows. It
	 * expects the resolver to return a cursor, because the cursor is used without a null check.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String res = null;
		Cursor cursor = mActivity.getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * Scroll the list view to bottom.
	 */
	private void scrollListViewToBottom() {
		// Posted so the selection runs after the list handles the data just set.
		mListView.post(new Runnable() {
			public void run() {
				mListView.setSelection(mListView.getCount());

			}
		});

	}

	/**
	 * Scroll the list view to top.
	 */
	public void scrollListViewToTop() {
		mListView.post(new Runnable() {
			public void run() {
				mListView.setSelection(0);

			}
		});
	}

	/**
	 * Scroll the list view to top.
	 *
	 * @param index
	 *            the index
	 */
	public void scrollListViewToTop(final int index) {
		// Despite its name, this overload scrolls to the given index instead of the top.
		mListView.post(new Runnable() {
			public void run() {
				mListView.setSelection(index);
			}
		});
	}

	/**
	 * this method gets the presence status of the user presences and updates
	 * UI.
	 * 
	 */
	private void setOnlineStatus() {
		// In a chat with oneself, the indicator shows online without asking the roster.
		if (otherUserId.equalsIgnoreCase(ralberexId)) {
			mBuddyOnline.setSelected(true);
		} else {
			// When no roster is available yet, the indicator is left as is. The service connection
			// and the reconnect broadcast both call this method again.
			Roster roster = app.getChatServices().getRosterObject();
			if (roster != null) {
				Presence userFromServer = roster
						.getPresence(getUserAddress(otherUserId));
				mBuddyOnline.setSelected(userFromServer.isAvailable());
				// Presence changes for the peer are handled afterwards by rosterListener.
				roster.addRosterListener(rosterListener);
			}
		}
	}

	/**
	 * On resume. Re-registers the data update callback after a pause, starts
	 * the screen events, marks the chat screen as shown and resumes media.
	 */
	public void onResume() {
		super.onResume();

		// Registers the callback again only when onPause ran before, which matches what the pause
		// cleared.
		if (isActivityPaused) {
			app.getChatServices().registerDataUpdateCallback(
					adapterNotifyCallback);
		}
		setRootView(rootView);
		isActivityPaused = false;
		// The previous page event is closed before a new one is created, so an id is never left
		// open twice.
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Single_User_Chat_Screen");
		mEventId = mActivity.createPageEvent("Single_User_Chat_Screen");
		// When the current tab is "chat", the tab widget's child at index 2 is marked selected.
		if (mActivity.getCurrentTab().equalsIgnoreCase("chat")) {
			mActivity.mTabHost.getTabWidget().getChildAt(2).setSelected(true);
		}
		mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
		// This flag stays true only while the screen is resumed; onPause and onDestroy write
		// false.
		SharedPreferencesUtils.writeBoolean(mActivity,
				"ChatFragment", true);
		cancelNotification();
		if (mAdapter != null) {
			mAdapter.resumeMedia();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * if messages are loaded, updates the read status of the chat with the
	 * other user in the database.
	 */
	protected void updateLastMessageReadStatus() {

		// Messages are marked read only when some have been loaded into the shared list.
		ArrayList<XMPPMessages> messages = app.getChatServices().getMessages();
		if (messages != null && messages.size() > 0) {
			app.getChatServices().updateReadChatRecord(mUserId, otherUserId,
					"false", null);
		}
	}

	/**
	 * when chat screen loads cancel the notification with id 0 using the
	 * notification manager.
	 */
	protected void cancelNotification() {
		// Notification id 0 is cancelled every time the screen resumes.
		NotificationManager manager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	/**
	 * after 500ms refreshes the slide to cancel pager and sets its current
	 * item to the first item.
	 */
	private void resetAdapter() {
		// After 500 ms, refreshes the slide-to-cancel pager and returns it to its first page so
		// the next recording starts from the resting position.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				adapter.notifyDataSetChanged();
				mSlidetoCancel.setCurrentItem(0);
			}
		}, 500);

	}

	/**
	 * hides the text and audio layouts, shows the given layout and resets the
	 * record time.
	 * 
	 * @param layout
	 *            the layout
	 */
	private void updateViewStatus(View layout) {
		// Only one of the text and audio layouts is visible after this call, and the timer label
		// is reset.
		mTextLayout.setVisibility(View.INVISIBLE);
		mSeekBarLayout.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.VISIBLE);
		mRecordTime.setText("0:00"); //$NON-NLS-1$
		layout.requestFocus();
	}

	/**
	 * this method stops the recording and sends the recorded audio file as a
	 * chat message, or deletes it if the recording is too short.
	 */
	private void sendAudioFile() {
		// The recorder is stopped before the metadata is read. The text layout is restored whether
		// the clip is sent or discarded.
		isRecording = false;
		audioRecord.stopRecording();
		timer.cancel();
		resetAdapter();
		updateViewStatus(mTextLayout);
		caption = "";

		try {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(audioRecord.getFilePath());
			String time = metaRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			// A clip is discarded when its duration metadata is null and at most two timer counts
			// have passed. timePassed starts at 1 and rises by 1 per tick, so two means at most
			// one tick.
			if (time == null && timer.getTimePassed() <= 2) {
				LogUtils.infoMsg("Time Passed delete file"
						+ timer.getTimePassed());
				audioRecord.deleteFile();
			} else {
				// If parsing fails, including a null time after more than two counts, dur stays 0.
				// The check below then decides using the counter alone.
				long dur = 0;
				try {
					dur = Long.parseLong(time);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Example: a clip of 800 ms with timePassed 2 is deleted, while the same clip with
				// timePassed 3 is sent.
				if ((dur)<INTERVAL_DURATION && timer.getTimePassed() <= 2) {
					audioRecord.deleteFile();
				} else {
					LogUtils.infoMsg("Time Passed " + timer.getTimePassed());

					mediaFilePath = audioRecord.getFilePath();
					// The recorded path becomes mediaFilePath, and notifyMessage builds and sends
					// a message of type "2".
					notifyMessage("2");
				}
				audioRecord.resetFile();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The counter is reset even when reading the metadata threw, so the next recording starts
		// at 1.
		timer.resetTimePassed();

	}

	/**
	 * Shows either the send button or the microphone, never both.
	 */
	private void updateSendViewOptions(int visible) {

		mSend.setVisibility(visible);
		if (visible == View.VISIBLE) {
			mMicro.setVisibility(View.GONE);
		} else {
			mMicro.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * On back pressed.
	 * 
	 * @return true, if successful
	 */
	public boolean onBackPressed() {

		return super.onBackPressed();
	}

	/**
	 * On destroy.Release the Resources ,objects and listeners used by activity
	 * for memory leaks.
	 * 
	 * 
	 */
	public void onDestroy() {

		super.onDestroy();

		try {
			// A receiver that is not registered throws IllegalArgumentException, which is caught
			// here.
			unregister();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		SharedPreferencesUtils.writeBoolean(mActivity,
				"ChatFragment", false);

		if (mConnection != null)
			mActivity.unbindService(mConnection);

		closeFlurryEvent("Single_User_Chat_Screen");
		try {
			if (mAdapter != null) {
				// Data is cleared before releaseResource and setFinishing, so the list shows
				// nothing while media is freed.
				mAdapter.setData(null, true);
				mAdapter.notifyDataSetChanged();
				mAdapter.releaseResource();
				mAdapter.setFinishing(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroyView() {
		// Clears the adapter's data and marks it finishing when the view is torn down. Errors are
		// only printed.
		try {
			if (mAdapter != null) {
				mAdapter.setData(null, true);
				mAdapter.setFinishing(true);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	/**
	 * On pause. Closes the page event, clears the chat screen flag and pauses
	 * media playback.
	 */
	public void onPause() {
		super.onPause();
		// Together with onResume, this brackets the screen's visible period: page event,
		// "ChatFragment" flag and media playback.
		isActivityPaused = true;

		mActivity.closeEvent(mEventId);
		SharedPreferencesUtils.writeBoolean(mActivity,
				"ChatFragment", false);
		if (mAdapter != null) {
			mAdapter.pauseMedia();
		}
	}

	/**
	 * Replaces whatever fragment the container holds, using the activity's fragment manager.
	 * commit runs the transaction asynchronously.
	 */
	public void pushNestedFragments(int container, Fragment fragment) {
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(container, fragment);
		ft.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_plus:
			// mPlus's selected state, which showchatOptions sets, decides whether this tap opens
			// or closes the options panel.
			if (!mPlus.isSelected()) {
				showchatOptions(View.VISIBLE);
				mFragmentContainer.setVisibility(View.GONE);
			} else {
				showchatOptions(View.GONE);
			}

			break;
		case R.id.chat_send:
			sendMessage();
			// The chat event is recorded after every send tap, even when the text was empty and
			// sendMessage sent nothing.
			BKRalberexUserInfo.createChatEvent("text",
					userId, senderGender, senderName);
			break;

		default:
			break;
		}

	}

	/**
	 * On click video.
	 */
	public void onClickVideo() {
		// Request code 200. Its result is handled in onActivityResult, where option 1 reopens this
		// same recorder.
		Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
		mActivity.startActivityForResult(intent, 200);
	}

	public void openGallery() {
		Intent cameraintent = new Intent(mActivity, CustomGallery.class);
		cameraintent.putExtra("showCaption", true);
		// Request code 110. The gallery result decides between an image and a video by its
		// "isVideo" extra.
		mActivity.startActivityForResult(cameraintent, 110);
		showchatOptions(View.GONE);
	}

	public void launchCameraActivity() {
		Intent cameraintent = new Intent(mActivity, CameraActivity.class);
		cameraintent.putExtra("showCaption", true);
		// Request code 100. Camera results are always sent as type "1".
		mActivity.startActivityForResult(cameraintent, 100);
		mActivity.animationStyle(0);
		showchatOptions(View.GONE);
	}

	/**
	 * Only RESULT_OK results are handled. Most cases read extras without a null check, so they
	 * expect data to carry extras. When an extra is absent, mediaFilePath or caption keeps its
	 * earlier value.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.infoMsg("onactivity called");
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 100:
				if (data.getExtras().containsKey("imagePath")) {
					mediaFilePath = data.getStringExtra("imagePath");
				}
				if (data.getExtras().containsKey("imageCaption")) {
					caption = data.getStringExtra("imageCaption");
				}
				LogUtils.infoMsg("photopath" + mediaFilePath);
				LogUtils.infoMsg("caption" + caption);
				notifyMessage("1");
				break;
			case 200:
				// A "video" result with option 0 is sent as type "8", and an "image" result with
				// option 0 as type "1". Option 1 clears mediaFilePath and opens the recorder
				// again.
				if (data != null && data.hasExtra("type")) {
					if (data.getStringExtra("type").equalsIgnoreCase("video")) {
						hideSoftKeyBoard();
						int selectedOption = data.getIntExtra("selectedOption",
								-1);
						if (selectedOption == 0) {
							if (data.getExtras().containsKey("imagePath")) {
								mediaFilePath = data.getStringExtra("imagePath");
							}
							if (data.getExtras().containsKey("imageCaption")) {
								caption = data.getStringExtra("imageCaption");
							}
							notifyMessage("8");
							BKRalberexUserInfo.createChatEvent(
									"video", userId,
									senderGender, senderName);
						} else if (selectedOption == 1) {
							mediaFilePath = "";
							onClickVideo();
						}
					} else if (data.getStringExtra("type").equalsIgnoreCase(
							"image")) {
						int selectedOption = data.getIntExtra("selectedOption",
								-1);
						if (selectedOption == 0) {
							if (data.getExtras().containsKey("imagePath")) {
								mediaFilePath = data.getStringExtra("imagePath");
							}
							if (data.getExtras().containsKey("imageCaption")) {
								caption = data.getStringExtra("imageCaption");
							}
							LogUtils.infoMsg("photopath" + mediaFilePath);
							LogUtils.infoMsg("caption" + caption);
							notifyMessage("1");

							BKRalberexUserInfo.createChatEvent(
									"image", userId,
									senderGender, senderName);
						} else if (selectedOption == 1) {
							mediaFilePath = "";
							onClickVideo();
						}
					}

				}
				break;
			// Request 202 reads only the caption. It sends type "8" with whatever mediaFilePath
			// already holds.
			case 202:

				if (data != null) {
					hideSoftKeyBoard();
					int selectedOption = data.getIntExtra("selectedOption", -1);
					if (selectedOption == 0) {
						if (data.getExtras().containsKey("imageCaption")) {
							caption = data.getStringExtra("imageCaption");
						}
						notifyMessage("8");
					} else if (selectedOption == 1) {
						mediaFilePath = "";
						onClickVideo();
					}

				}
				break;
			case 203:

				if (data != null) {
					int selectedOption = data.getIntExtra("selectedOption", -1);
					if (selectedOption == 0) {
						if (data.getExtras().containsKey("imagePath")) {
							mediaFilePath = data.getStringExtra("imagePath");
						}
						if (data.getExtras().containsKey("imageCaption")) {
							caption = data.getStringExtra("imageCaption");
						}
						LogUtils.infoMsg("photopath" + mediaFilePath);
						LogUtils.infoMsg("caption" + caption);
						notifyMessage("1");
					} else if (selectedOption == 1) {
						mediaFilePath = "";
						onClickVideo();
					}

				}
				break;
			// A missing "isVideo" extra defaults to false, so the result is sent as an image of
			// type "1".
			case 110:
				boolean selectedOption = data.getBooleanExtra(
						"isVideo", false);
				if (selectedOption) {
					if (data.getExtras().containsKey("imagePath")) {
						mediaFilePath = data.getStringExtra("imagePath");
					}
					if (data.getExtras().containsKey("imageCaption")) {
						caption = data.getStringExtra("imageCaption");
					}
					notifyMessage("8");
					BKRalberexUserInfo.createChatEvent(
							"video", userId, senderGender,
							senderName);

				} else {
					if (data.getExtras().containsKey("imagePath")) {
						mediaFilePath = data.getStringExtra("imagePath");
					}
					if (data.getExtras().containsKey("imageCaption")) {
						caption = data.getStringExtra("imageCaption");
					}
					notifyMessage("1");
					BKRalberexUserInfo.createChatEvent(
							"image", userId, senderGender,
							senderName);
				}
				LogUtils.infoMsg("Galleryphotopath" + mediaFilePath);
				LogUtils.infoMsg("caption" + caption);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Opens the system picker for a video.
	 */
	public void onClickVideoGallery() {
		// Launches a system picker limited to video content under request code 201.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("video/*");
		mActivity.startActivityForResult(intent, 201);
	}

	/**
	 * Send message.
	 */
	public void sendMessage() {
		// The text is trimmed, so a message of only whitespace is ignored and the box keeps its
		// contents.
		String newMsg = message.getText().toString().trim();

		if (newMsg.length() > 0) {

			mXmppMessage = new XMPPMessages();
			// Text messages use type "0". Long-press handling and copy check for that same type.
			mXmppMessage.setType("0");
			mXmppMessage.setMessage(newMsg);
			mXmppMessage.setSenderImagePath(userProfilePath);
			mXmppMessage.setReceiverId(otherUserId);
			// The timestamp is stored exactly as the service returns it, while notifyMessage
			// stores it divided by 1000.
			mXmppMessage.setTimeStamp(app.getChatServices()
					.getCurrentTimeStamp());

			mXmppMessage.setAlarmId("");
			mXmppMessage.setMediaPath("");
			mXmppMessage.setThumbPath("");

			app.getChatServices().sendMessage(ralberexUser, mXmppMessage, "0");

			// Clearing the box makes the watcher swap the send button back to the microphone.
			message.setText("");
		}
	}

	/**
	 * Notify message.
	 * 
	 * @param messageType
	 *            the message type
	 */
	public void notifyMessage(String messageType) {

		// mediaFilePath must be set before this call, because new File(null) throws
		// NullPointerException.
		File mediaFile = new File(mediaFilePath);

		new SingleMediaScanner(mActivity, mediaFile);

		mXmppMessage = new XMPPMessages();
		mXmppMessage.setType(messageType);
		mXmppMessage.setMessage(caption);
		mXmppMessage.setSenderImagePath(userProfilePath);
		mXmppMessage.setReceiverId(otherUserId);
		// The timestamp is parsed and integer-divided by 1000. Example: "1234567" becomes "1234",
		// and a non-numeric value throws NumberFormatException.
		mXmppMessage.setTimeStamp(""
				+ Long.parseLong(app.getChatServices().getCurrentTimeStamp())
				/ 1000);
		mXmppMessage.setMediaPath(mediaFilePath);
		mXmppMessage.setAlarmId("");

		message.setText("");

		// Only type "8" gets extra work: a thumbnail file and a move into the sent-video
		// directory. Every other type is sent with the original path.
		switch (messageType) {

		case "8":
			Bitmap bmp = BitmapUtils.getThumbnailBitmap(mediaFilePath);

			if (bmp != null)
				try {

					// The thumbnail path is the sent-thumbnail directory plus the divided
					// timestamp plus ".jpeg", and the bitmap is written as JPEG at quality 75.
					mXmppMessage
							.setThumbPath(RALBEREX_VIDEO_THUMB_SENT_DIRECTORY
									+ File.separator
									+ mXmppMessage.getTimeStamp() + ".jpeg");


					LogUtils.infoMsg("file        "
							+ mXmppMessage.getThumbPath());

					FileOutputStream fileOutputStream = new FileOutputStream(
							mXmppMessage.getThumbPath());

					bmp.compress(Bitmap.CompressFormat.JPEG, 75,
							fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();

				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// The video is renamed to <sent video directory>/<timestamp>.mp4 and the message's
			// media path is switched to that name. The new file is scanned when it exists.
			if (mediaFile != null && mediaFile.exists()) {
				String filePath = RALBEREX_VIDEO_SENT_DIRECTORY + File.separator
						+ mXmppMessage.getTimeStamp() + ".mp4";
				mediaFile.renameTo(new File(filePath));
				mXmppMessage.setMediaPath(filePath);
				File f = new File(filePath);
				if (f != null && f.exists()) {
					new SingleMediaScanner(mActivity, f);
				}

			}
			break;

		default:
			break;
		}

		// Every type reaches the chat services here, with the peer taken from the receiver id set
		// above.
		app.getChatServices().notifyMediaMessage(mXmppMessage, "0");

	}

	/**
	 * Shows the share options.
	 * 
	 * @param visible
	 *            the visible
	 */
	public void showchatOptions(int visible) {
		// The options row and the fragment container always share one visibility. Opening hides
		// the keyboard; closing resets the share and wink items.
		chatOptions.setVisibility(visible);
		mFragmentContainer.setVisibility(visible);
		if (visible == View.VISIBLE) {
			KeyBoardUtils.hideKeyBoard(mActivity);
			mPlus.setSelected(true);
		} else {
			enableLayouts();
			mPlus.setSelected(false);
		}
	}

	/**
	 * Only the share and wink items are reset; the camera and gallery items are left untouched.
	 */
	private void enableLayouts() {
		shareLayout.setEnabled(true);
		shareLayout.setSelected(false);
		winkLayout.setEnabled(true);
		winkLayout.setSelected(false);
	}

	/**
	 * Delete message based on chat id.
	 * 
	 * @param chatId
	 *            the chat id
	 * @param timeStamp
	 *            the time stamp
	 */
	public void deleteChat(String chatId, final String timeStamp) {
		// Callers pass either a chat id with an empty timestamp or an empty id with a timestamp.
		// Code 100 deletes mShareMessage locally and refreshes the list. Code 101 shows the
		// returned string. Any other code shows the error dialog.
		mActivity.showProgressDialog();

		app.getChatServices().removeChat(mUserId, otherUserId, chatId,
				timeStamp, "no", new RalberexServices.IServiceCallBack() {
					public void jobDone(byte errorCode, Object object) {
						try {

							mActivity.dismissProgressDialog();

							if (errorCode == 100) {
								if (mAdapter != null) {
									mAdapter.releaseResource();
								}
								app.getChatServices().deleteChatRecord(
										mShareMessage,
										new DatabaseAdapter.OperationComplete() {

											public void taskComplete(
													ArrayList<HashMap<String, String>> data,
													byte resp) {
												mAdapter.notifyDataSetChanged();
											}
										});
							} else if (errorCode == 101) {
								String message = (String) object;
								mActivity.showInfoAlert(message,
										0, RalberexConstants.OK,
										null);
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

	/**
	 * Pressing the microphone shows the audio layout and schedules recording after 500 ms.
	 * Releasing or cancelling first removes the pending start, then sends if recording began, or
	 * otherwise restores the text layout. Returning false leaves the view's own touch handling in
	 * place.
	 */
	protected View.OnTouchListener microTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				updateViewStatus(mSeekBarLayout);
				handler.removeCallbacks(mLongPressed);
				handler.postDelayed(mLongPressed, 500);

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(mLongPressed);
				if (isRecording) {
					sendAudioFile();
				} else {
					updateViewStatus(mTextLayout);
				}
				break;

			}
			return false;

		}
	};

	/**
	 * Starts one recording: the countdown value, the recording flag, the timer, the icon animation
	 * and a recorder file named from a new timestamp.
	 */
	protected Runnable mLongPressed = new Runnable() {
		public void run() {

			duration = AUDIO_RECORD_DURATION;
			isRecording = true;
			timer.start();
			audioIconAnimation.start();
			audioTimeStamp = app.getChatServices().getCurrentTimeStamp();
			audioRecord
					.startRecording(audioTimeStamp);

		}
	};

	/**
	 * ACTION_UP falls through into ACTION_CANCEL, so both remove the pending start, restore the
	 * text layout and call sendAudioFile.
	 */
	protected View.OnTouchListener audioTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(mLongPressed);
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(mLongPressed);
				updateViewStatus(mTextLayout);
				sendAudioFile();
				break;
			}
			return false;
		}

	};

	/**
	 * Touching the message list closes the options panel without consuming the event, so scrolling
	 * still works.
	 */
	protected View.OnTouchListener listViewTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			showchatOptions(View.GONE);
			return false;
		}
	};

	/**
	 * Touching the input box closes the options panel so the keyboard and the panel are not shown
	 * together.
	 */
	protected View.OnTouchListener editTextTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			showchatOptions(View.GONE);
			return false;
		}
	};

	protected TextWatcher watcher = new TextWatcher() {

		// The count parameter hides the fragment's count field inside this method. Only the text
		// length decides which button shows.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.length() > 0) {

				updateSendViewOptions(View.VISIBLE);
			} else {
				updateSendViewOptions(View.GONE);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Sends the typed message when the keyboard's done action is pressed.
	 */
	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String newMsg = message.getText().toString().trim();
				if (newMsg.length() > 0) {
					sendMessage();
				}
			}
			return false;
		}
	};

	/**
	 * Updates the elapsed-time label on each tick, counts ticks in timePassed and sends the clip
	 * when the full duration runs out.
	 */
	public class RecordCountDownTimer extends CountDownTimer {

		/**
		 * Starts at 1 and rises by 1 per tick; sendAudioFile reads it to judge very short clips
		 * and then resets it.
		 */
		private long timePassed = 1;

		/**
		 * Instantiates a new record count down timer.
		 * 
		 * @param startTime
		 *            the start time
		 * @param interval
		 *            the interval
		 */
		public RecordCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		public void onFinish() {

			// Shows the elapsed time from the duration field. Example: a duration of 1000 left
			// gives 31000 minus 1000, so "0:30".
			String time = String.format("0:%1$02d  ",
					TimeUnit.MILLISECONDS.toSeconds(AUDIO_RECORD_DURATION
							- duration));
			mRecordTime.setText(time);
			// sendAudioFile runs 100 ms after the final label update, on a new Handler.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					sendAudioFile();
				}
			}, 100);
		}

		public void onTick(long millisUntilFinished) {
			duration = duration - INTERVAL_DURATION;
			// Elapsed time is 31000 minus millisUntilFinished. Example: 25400 left gives 5600 ms,
			// which is 5 whole seconds, shown as "0:05". The minutes digit is fixed at 0 because
			// the timer never passes 31 s.
			String time = String.format("0:%1$02d  ", TimeUnit.MILLISECONDS
					.toSeconds(AUDIO_RECORD_DURATION - millisUntilFinished));
			mRecordTime.setText(time);
			timePassed++;

		}

		public long getTimePassed() {
			return timePassed;
		}

		public void resetTimePassed() {
			timePassed = 1;
		}

	};

	/**
	 * Callback for a change of presence.
	 */
	interface IPresenceCallBack {
		void onPresence(boolean presence);
	}

	/**
	 * Callback that receives a message and its row view to open the matching popup;
	 * mediaShareListener implements it.
	 */
	public static interface ILongClickCallback {

		/**
		 * Share which motion or audio or text based on event type.
		 * 
		 * @param mShareMessage
		 *            the message
		 * @param v
		 *            the root view
		 */

		void shareRecord(XMPPMessages mShareMessage, View v);
	};

	/**
	 * On connect, hands the binder's service and the message listener to the chat services and
	 * marks otherUserId as the user on screen. Only then does it read presence, because the roster
	 * comes from that connection. The binder must be an XMPPConnectionBinder.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder injectedBinder) {

			XMPPConnectionListener mChat = null;
			XMPPConnectionBinder binder = ((XMPPConnectionBinder) injectedBinder);
			mChat = binder.getService();
			mActivity.app.getChatServices().setXMMpConnectionListner(mChat);
			mActivity.app
					.getChatServices()
					.setXMMpMessageListner(
							mActivity.app.getChatServices().messageListener);
			mActivity.app.getChatServices().setUserPresentInActivity(
					otherUserId);

			setOnlineStatus();
		};

		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * Adapter notification call back. Called by the chat services when the
	 * message data is updated; refreshes the list on the UI thread.
	 */
	protected RalberexServices.IServiceCallBack adapterNotifyCallback = new RalberexServices.IServiceCallBack() {

		// Chat services may call this from any thread, so the list update, read marking and scroll
		// are posted to the UI thread.
		public void jobDone(byte errorCode, Object object) {

			mActivity.runOnUiThread(new Runnable() {

				public void run() {
					LogUtils.infoMsg("Callback from messages adapterNotifyCallback");
					mAdapter.setData(app.getChatServices().getMessages(), true);
					updateLastMessageReadStatus();
					scrollListViewToBottom();
				}
			});

		}
	};

	protected AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// One is subtracted from the list position to index the adapter data. Example: row 3
			// reads item 2.
			mShareMessage = (XMPPMessages) mAdapter.getItem((position - 1));
			LogUtils.infoMsg("mShareMessage--  " + mShareMessage);
			RelativeLayout chat_message_layout = (RelativeLayout) view
					.findViewById(R.id.chat_main_layout);

			if (chat_message_layout != null) {
				// Type "0" opens the text popup with delete and copy; every other type opens the
				// media popup, which has only delete.
				if (!mShareMessage.getType().equalsIgnoreCase("0")) {
					// pop up media menu item dialog
					mediaQuickAction.show(chat_message_layout);

				} else {
					textQuickAction.show(chat_message_layout);

				}
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	protected View.OnClickListener chatOptionsListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_layout:
				mActivity.setBackgroundToViews(v);
				// The second argument fills the query template with the current Unix time, so only
				// social or group alarms whose next date is still ahead are listed.
				String query = RalberexStringUtils.getString(
						"select * from Alarm WHERE (category = 'social' or category = 'group') and nextAlarmDate>=~ ORDER BY alarmDate ASC",
						"" + RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp());
				mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {
						if (data != null && data.size() > 0) {

							LinearLayout.LayoutParams params;
							// One alarm gets half the alarm-panel height, and two or more get the
							// full height. Example: a 200 px dimension gives 100 px for one row.
							if (data.size() == 1) {
								params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										(int) getResources().getDimension(
												R.dimen.chat_alarm_height) / 2);
								mFragmentContainer.setLayoutParams(params);
							} else {
								params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										(int) getResources().getDimension(
												R.dimen.chat_alarm_height));
								mFragmentContainer.setLayoutParams(params);
							}

							mFragmentContainer.setVisibility(View.VISIBLE);
							pushNestedFragments(
									R.id.emoji_fragment_container,
									ShareChatAlarmFragment.newInstance(
											mActivity, ralberexUser,
											otherUserId, null,
											"0"));
						} else {
							// With no matching alarms the panel stays hidden and an info alert is
							// shown.
							mFragmentContainer.setVisibility(View.GONE);
							mActivity
									.showInfoAlert(
											getString(R.string.no_cuckuus_error_share),
											0,
											RalberexConstants.OK, null);

						}
					}
				});

				break;
			case R.id.emotions_layout:
				// Old views are removed and the full height is restored, since the share branch
				// may have set half height.
				mFragmentContainer.removeAllViews();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) getResources().getDimension(
								R.dimen.chat_alarm_height));
				mFragmentContainer.setLayoutParams(params);

				mActivity.setBackgroundToViews(v);

				pushNestedFragments(
						R.id.emoji_fragment_container,
						WinksFragment.newInstance(mActivity, ralberexUser,
								otherUserId, "", gender, "0"));

				mFragmentContainer.setVisibility(View.VISIBLE);

				break;

			case R.id.shoot_layout:
				onClickVideo();
				break;

			case R.id.gallery_layout:
				openGallery();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Does the same as a long press on a row, but takes the message and view from the caller and
	 * sets mShareMessage before showing the popup.
	 */
	protected ILongClickCallback mediaShareListener = new ILongClickCallback() {

		public void shareRecord(XMPPMessages message, View rootView) {
			mShareMessage = message;
			LogUtils.infoMsg("mShareMessage---- " + mShareMessage.getChatId());

			RelativeLayout chat_message_layout = (RelativeLayout) rootView
					.findViewById(R.id.chat_main_layout);
			if (!mShareMessage.getType().equalsIgnoreCase("0")) {
				// pop up media menu item dialog
				mediaQuickAction.show(chat_message_layout);

			} else {
				textQuickAction.show(chat_message_layout);

			}
		}
	};

	protected View.OnClickListener textShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both popups are dismissed first, whichever one held the tapped item.
			textQuickAction.dismiss();
			mediaQuickAction.dismiss();
			switch (v.getId()) {

			case R.id.copy_chat:
				if (mShareMessage.getType().equalsIgnoreCase("0")) {
					clipboardManager.copyTextToClipboard(mShareMessage
							.getMessage());
				}
				break;

			case R.id.delete_chat:
				if (mShareMessage != null) {
					LogUtils.infoMsg("mShareMessage---- "
							+ mShareMessage.getChatId());
					String chatId = mShareMessage.getChatId();

					// A null or empty chat id deletes by timestamp; otherwise it deletes by id
					// with an empty timestamp.
					if (chatId == null || (chatId != null && chatId.length() <= 0))
						deleteChat("",
								mShareMessage.getTimeStamp());
					else {
						deleteChat(chatId, "");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Updates the reconnect banner. The first two actions show the red lost banner, and the ping
	 * action also starts periodic reconnects. The status action turns it green, then hides it
	 * after 1 s and refreshes presence.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase(
					"com.ralberex.xmpp.muc")) {
				mReconnectingText.setBackgroundColor(mResources
						.getColor(android.R.color.holo_red_light));
				mReconnectingText.setText(mResources
						.getString(R.string.connection_lost));
				mReconnectingText.setVisibility(View.VISIBLE);

			} else if (intent.getAction().equalsIgnoreCase(
					"com.ralberex.xmpp.muc.ping")) {
				mReconnectingText.setBackgroundColor(mResources
						.getColor(android.R.color.holo_red_light));
				mReconnectingText.setText(mResources
						.getString(R.string.connection_lost));
				mReconnectingText.setVisibility(View.VISIBLE);
				app.getChatServices().reconnectToServerInRegularInterval();

			} else if (intent.getAction().equalsIgnoreCase(
					"com.ralberex.xmpp.muc.status")) {

				mReconnectingText.setBackgroundColor(mResources
						.getColor(android.R.color.holo_green_light));
				mReconnectingText.setText(mResources
						.getString(R.string.connection_success));

				connectionHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						mReconnectingText.setVisibility(View.GONE);
						setOnlineStatus();
					}
				}, 1000);

			}

		}
	};

	/**
	 * Uses the timestamp of the first, oldest loaded message as the cursor for the next older
	 * page. With an empty list it just ends the refresh.
	 */
	protected PullListView.OnRefreshListener refreshListener = new PullListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (app.getChatServices().getMessages().size() > 0) {
				getMessagesfromDB(app.getChatServices().getMessages().get(0)
						.getTimeStamp());
				mListView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
			}
		}
	};

	/**
	 * Builds the peer's bare address from the stored domain. Example: id 42 and domain d give
	 * "42@d"; an empty domain leaves "42@".
	 */
	public String getUserAddress(String userId) {
		String chat_server_domain = SharedPreferencesUtils.readString(mActivity,
				"chat_server_domain",
				"");
		return (userId + "@" + chat_server_domain);
	}

	/**
	 * Listens for the three connection actions handled by broadcastReceiver; unregister removes it
	 * in onDestroy.
	 */
	public void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.ralberex.xmpp.muc");
		intentFilter.addAction("com.ralberex.xmpp.muc.ping");
		intentFilter.addAction("com.ralberex.xmpp.muc.status");

		mActivity.registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unregister() {
		try {
			if (broadcastReceiver != null) {
				mActivity.unregisterReceiver(broadcastReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	protected RosterListener rosterListener = new RosterListener() {

		@Override
		public void presenceChanged(final Presence presence) {
			LogUtils.infoMsg("ChatActivity :: Presence is " + presence);
			// parseBareAddress drops the resource part of the sender's address, so any resource of
			// the peer matches, compared without case.
			if (presence.getFrom() != null
					&& getUserAddress(otherUserId)
							.equalsIgnoreCase(
									StringUtils.parseBareAddress(presence
											.getFrom()))) {

				LogUtils.infoMsg("Match :: Presence is "
						+ presence.isAvailable());
				// The view update is posted to the UI thread, because the presence check above
				// does not touch views.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBuddyOnline.setSelected(presence.isAvailable());

					}
				});
			}
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {

		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {

		}

		@Override
		public void entriesAdded(Collection<String> addresses) {

		}
	};
}

/*
 * Runs the one-to-one chat screen between the signed-in user and the user passed in the arguments,
 * on top of the app's XMPP chat services. On first creation onCreateView reads the arguments,
 * binds the XMPP service and builds views, listeners and helper objects in that order, then loads
 * history into the message list owned by the chat services, which ChatAdapter displays. Later
 * creations reuse the same root view and reload the list. Outgoing text goes through sendMessage.
 * Images and videos arrive through onActivityResult and audio through a press-and-hold mic with a
 * countdown timer, and all of them end in notifyMessage. Connection broadcasts drive a banner, and
 * roster presence drives the online indicator; adapterNotifyCallback, registered with the
 * services, refreshes the list whenever their data changes.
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
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.SlideViewPager;
import com.ralberex.custom.quickaction.ChatQuickAction;
import com.ralberex.custom.stickylistview.PullListView;
import com.ralberex.custom.stickylistview.PullListView.OnRefreshListener;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseAdapter.OperationComplete;
import com.ralberex.model.DatabaseAdapter.OperationCountComplete;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.AudioRecordUtils;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.MyClipboardManager;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SingleMediaScanner;
import com.ralberex.utils.UtilsMethods;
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
 * AppHome chat screen
 */
public class ChatFragment extends BaseHomeFragment implements View.OnClickListener {

	/**
	 * Adapter built over the list returned by getChatServices().getMessages(). That list is
	 * cleared and refilled by the services, so every refresh calls setData with the same shared
	 * list.
	 */
	private ChatAdapter mAdapter;
	// Chat listview
	public PullListView mListView;
	/**
	 * Its selected state marks the other user as available. It is set from roster presence, and it
	 * is forced to selected when otherUserId equals ralberexId.
	 */
	private ImageView mBuddyOnline;
	// Screen title
	private TextView mTitleText;

	// no of unread messages
	private int count;

	// Edittext to type message
	private EditText message;
	/**
	 * In initObjects, mUserId is assigned the "chatUserName" preference and then overwritten with
	 * the "userId" preference, so it ends up holding the latter. It is used for read-status
	 * updates and deletes. userProfilePath is attached to every outgoing message as the sender
	 * image.
	 */
	private String mUserId, userProfilePath;
	// Xmpp message to be constructed
	private XMPPMessages mXmppMessage;
	// other user to whom we are supposed to chat
	private String otherUserId = "", mLoginUserId = "";
	/**
	 * userName becomes the screen title in initViews, so the arguments must be read before the
	 * views are set up. gender is handed to WinksFragment.
	 */
	private String userName, gender = "";
	//FrameLayout for nested Fragments
	private LinearLayout chatOptions = null;
	/**
	 * Hosts the nested share and winks fragments. Its height is set from the chat_alarm_height
	 * dimension before each one is shown.
	 */
	private FrameLayout mFragmentContainer = null;

	// Chat options
	private ImageView mPlus = null, mMicro = null;
	/**
	 * Shown only while the input has text. updateSendViewOptions swaps it with mMicro, so only one
	 * of the two is ever visible.
	 */
	private TextView mSend = null;
	private LinearLayout shareLayout = null;
	private LinearLayout winkLayout = null;
	private LinearLayout camLayout = null, galleryLayout = null;
	/**
	 * updateViewStatus shows exactly one of these two rows at a time: the typing row or the
	 * recording row.
	 */
	private RelativeLayout mTextLayout = null,
			mSeekBarLayout = null;
	/**
	 * Pager the user slides during recording. A swipe-out cancels the recording and deletes the
	 * clip, and resetAdapter returns it to page 0.
	 */
	private SlideViewPager mSlidetoCancel = null;

	// Audio Record utils to perform record operations
	private AudioRecordUtils audioRecord = null;
	// Counter TextView
	private TextView mRecordTime = null;

	// Timer when the mic button is long pressed
	private RecordCountDownTimer timer = null;
	// Countdown timer duration
	private long AUDIO_RECORD_DURATION = 31000, INTERVAL_DURATION = 1000;
	// Audio file time stamp
	private String audioTimeStamp = "test";
	// Caption of the image selected from gallery
	private String caption = "";
	/**
	 * Read from preferences in getBundleParameters. A chat with this id always shows as online.
	 */
	private String ralberexId = "";
	// Handler to hold the longclick of micro image view
	private Handler handler = null;
	// Custom page adapter object
	private SlidetoCacelPagerAdapter adapter = null;
	// Quick action objects
	private ChatQuickAction textQuickAction = null, mediaQuickAction = null;
	// Inflated views of quick action from layout XML
	private LinearLayout textShareOptions = null, mediaShareOptions = null;

	// Delete button TextView and selected chat message
	private TextView mTextDeleteRecord = null, mTextCopyRecord = null,
			mMediaDeleteRecord = null;
	/**
	 * Message chosen by the last long press. The copy and delete handlers read it, and deleteChat
	 * also uses it to remove the local record once the server confirms.
	 */
	private XMPPMessages mShareMessage = null;

	// Clipboard manager to copy data
	private MyClipboardManager clipboardManager = null;

	// TextView to notify user about disconnected server
	private TextView mReconnectingText = null;
	// Resources object
	private Resources mResources = null;
	/**
	 * Deserialized from the "ralberexUser" argument. It is passed to the adapter, to both nested
	 * fragments and to every outgoing text message.
	 */
	private RalberexUser ralberexUser = null;

	/**
	 * Set in onPause. onResume re-registers adapterNotifyCallback only when this is true, because
	 * initObjects already registered it on first creation.
	 */
	private boolean isActivityPaused = false;
	// true while an audio clip is being recorded
	private boolean isRecording = false;
	// Audio timer duration
	private long duration = 0;
	// audio recorder icon animation
	protected AnimationDrawable audioIconAnimation = null;
	// audio icon image view
	private ImageView mAudioIcon;

	// Rootview of the fragment
	private RelativeLayout rootView = null;
	// Application class
	private RalberexApplication app = null;
	// user shared preference data
	private String userId="";
	/**
	 * senderGender and senderName, together with userId, are only passed to the chat analytics
	 * events.
	 */
	private String senderGender="";
	private String senderName="";

	// media file absolute path
	protected String mediaFilePath = null;

	// event id variable
	protected String mEventId = "";

	/**
	 * Once the XMPP service binds, the binder's listener is handed to the chat services, the
	 * message listener is installed, otherUserId is marked as the user present in this screen, and
	 * presence is read. onDestroy unbinds it.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// called when the connection with the service is established
			XMPPConnectionListener mChat = ((XMPPConnectionBinder) service)
					.getService();
			// Registering ourself for listening to network changes
			mActivity.app.getChatServices().setXMMpConnectionListner(mChat);
			mActivity.app
					.getChatServices()
					.setXMMpMessageListner(
							mActivity.app.getChatServices().messageListener);
			// Marking otherUserId as present comes before setOnlineStatus, so the services know
			// which conversation is open before presence is shown.
			mActivity.app.getChatServices().setUserPresentInActivity(
					otherUserId);
			setOnlineStatus();

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected
		}
	};

	/**
	 * Update notify call back
	 */
	protected IServiceCallBack adapterNotifyCallback = new IServiceCallBack() {

		// Called by the chat services whenever their data changes. errorCode and object are
		// ignored, and the whole shared list is re-read every time.
		@Override
		public void jobDone(byte errorCode, Object object) {
			// Adapter and list view changes are posted to the UI thread because the callback's
			// thread is not fixed here.
			mActivity.runOnUiThread(new Runnable() {

				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					LogUtils.infoMsg("Callback from messages adapterNotifyCallback");
					{
						mAdapter.setData(
								app.getChatServices().getMessages(), true);
					}
					// Marks the conversation read before scrolling, so the newest message is both
					// shown and recorded as read.
					updateLastMessageReadStatus();
					scrollListViewToBottom();

				}
			});
		}
	};

	/**
	 * Pull-to-refresh pages backwards. The time stamp of the first, oldest message in the shared
	 * list is passed to getMessagesfromDB as the paging point.
	 */
	protected OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 0th object TimeStamp
			if (app.getChatServices().getMessages().size() > 0) {
				getMessagesfromDB(app.getChatServices().getMessages()
						.get(0).getTimeStamp());
				// Closes the pull header right away; the load callback in getMessagesfromDB also
				// calls onRefreshComplete when it finishes.
				mListView.onRefreshComplete();
			} else {
				// With no messages loaded there is no time stamp to page from, so the header is
				// only closed.
				mListView.onRefreshComplete();
			}

		}
	};

	/**
	 * Touching the list collapses the options panel. It returns false so that scrolling and item
	 * clicks still reach the list.
	 */
	protected OnTouchListener listViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showchatOptions(View.GONE);
			return false;
		}
	};

	/**
	 * Runs 500 ms after the mic is pressed. isRecording is set before recording starts, so a
	 * release after this point sends the clip rather than just restoring the text row. The file is
	 * named by the services' current time stamp.
	 */
	protected Runnable mLongPressed = new Runnable() {
		public void run() {
			duration = AUDIO_RECORD_DURATION;
			isRecording = true;
			timer.start();
			audioIconAnimation.start();
			audioTimeStamp = app.getChatServices().getCurrentTimeStamp();
			audioRecord.startRecording(audioTimeStamp);
		}
	};

	/**
	 * Press shows the recording row and schedules mLongPressed. Releasing before 500 ms cancels
	 * the runnable and restores the text row without recording anything. Releasing after that
	 * stops and sends the clip through sendAudioFile.
	 */
	protected OnTouchListener microTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (!UtilsMethods.hasPermission(getActivity(), Constants.RECORD_PERMISSION)) {
						getActivity().requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
					} else {
						updateViewStatus(mSeekBarLayout);
						handler.removeCallbacks(mLongPressed);
						// Removing before posting keeps at most one pending start, even if several
						// DOWN events arrive.
						handler.postDelayed(mLongPressed, 500);
					}

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					handler.removeCallbacks(mLongPressed);
					if (isRecording) {
						sendAudioFile();
					} else {
						updateViewStatus(mTextLayout);
					}
					break;
			}
			// Returning false leaves the event unconsumed, so other handlers on the mic view still
			// see it.
			return false;
		}
	};

		/**
		 * Touch handler on the slide-to-cancel pager. ACTION_UP has no break and continues into
		 * the ACTION_CANCEL branch, so both restore the text row and pass the clip to
		 * sendAudioFile.
		 */
		protected OnTouchListener audioTouchListener = new OnTouchListener() {

		@Override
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
	 * Tapping the input collapses the options panel, so the keyboard and the panel are not open
	 * together.
	 */
	protected OnTouchListener editTextTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showchatOptions(View.GONE);
			return false;
		}
	};
	// Edittext listener
	protected TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// Any non-empty text, including whitespace, shows Send; clearing the field brings the
			// mic back.
			if (s.length() > 0) {
				updateSendViewOptions(View.VISIBLE);
			} else {
				updateSendViewOptions(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// Handle Enter key
	private OnEditorActionListener onEditTextDoneListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyboard Done action sends only when the trimmed text is non-empty. Returning
			// false lets the default IME handling run as well.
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
	 * To show threads options if clicked once more Show the emoji fragment
	 */
	protected OnClickListener chatOptionsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dispatches on the options panel item: share an alarm, winks, record video or pick
			// from the gallery.
			switch (v.getId()) {
				case R.id.share_layout:
					mActivity.setBackgroundToViews(v);
					// Builds a query for alarms in the social or group category, ordered by alarm
					// date. The current Unix time stamp is given to RalberexStringUtils.getString
					// together with the '~' placeholder used in the nextAlarmDate comparison.
					String query = RalberexStringUtils.getString(
							"select * from Alarm WHERE (category = 'social' or category = 'group') and nextAlarmDate>=~ ORDER BY alarmDate ASC", "" + RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp());
					mActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
						@Override
						public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
							if (alarmData != null && alarmData.size() > 0) {
								// A single matching alarm gets half the chat_alarm_height; two or
								// more get the full height.
								if (alarmData.size() == 1) {
									LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
											(int) getResources().getDimension(R.dimen.chat_alarm_height) / 2);
									mFragmentContainer.setLayoutParams(params);
								} else {
									LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
											(int) getResources().getDimension(R.dimen.chat_alarm_height));
									mFragmentContainer.setLayoutParams(params);
								}
								mFragmentContainer.setVisibility(View.VISIBLE);
								pushNestedFragments(R.id.emoji_fragment_container, ShareChatAlarmFragment.newInstance(mActivity, ralberexUser, otherUserId, null, "0"));
							} else {
								mFragmentContainer.setVisibility(View.GONE);
								mActivity.showInfoAlert(getString(R.string.no_cuckuus_error_share),
										0, RalberexConstants.OK, null);
							}
						}
					});

					break;
				case R.id.emotions_layout:
					// Clears the container, sets the full alarm height and marks the tapped item
					// before the winks fragment replaces whatever was there.
					mFragmentContainer.removeAllViews();
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.chat_alarm_height));
					mFragmentContainer.setLayoutParams(params);
					mActivity.setBackgroundToViews(v);
					pushNestedFragments(R.id.emoji_fragment_container, WinksFragment.newInstance(mActivity, ralberexUser, otherUserId, "", gender, "0"));
					mFragmentContainer.setVisibility(View.VISIBLE);
					break;
				case R.id.shoot_layout:
					onClickVideo();
					break;
				case R.id.gallery_layout:
					openGallery();
					break;
			}

		}
	};
	/**
	 * Long press on a row opens the option popup for that row. The adapter index used is the
	 * clicked position minus one.
	 */
	protected OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {

			mShareMessage = ((XMPPMessages) mAdapter.getItem(position - 1));
			LogUtils.infoMsg("mShareMessage--  " + mShareMessage);
			RelativeLayout chat_message_layout = (RelativeLayout) view.findViewById(R.id.chat_main_layout);

			if (chat_message_layout != null) {
				// Type "0" is the type that sendMessage gives text, so text rows get the
				// copy-and-delete popup and every other type gets the delete-only media popup.
				if (!mShareMessage.getType().equalsIgnoreCase("0")) {
					mediaQuickAction.show(chat_message_layout);
				} else {
					textQuickAction.show(chat_message_layout);
				}
			}
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	};

	protected OnClickListener textShareListener = new OnClickListener() {

		@SuppressWarnings("incomplete-switch")
		@Override
		public void onClick(View v) {

			// Both popups are dismissed first, because both popups' delete buttons route here.
			textQuickAction.dismiss();
			mediaQuickAction.dismiss();

			switch (v.getId()) {
				case R.id.copy_chat:
					// Copy acts only on text messages; on media rows the copy button does nothing.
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
						// A message that has a server chat id is deleted by that id. A null or
						// empty id falls back to deleting by time stamp, with an empty chat id
						// passed.
						if (chatId != null && chatId.length() > 0) {
							deleteChat(chatId, "");
						} else {
							deleteChat("", mShareMessage.getTimeStamp());
						}
					}
					break;
			}

		}
	};

	/**
	 * The adapter calls this when a media row handles its own long press. It gets the same popup
	 * choice as itemLongClickListener, but with the row view supplied by the adapter.
	 */
	protected ILongClickCallback mediaShareListener = new ILongClickCallback() {

		@Override
		public void shareRecord(XMPPMessages message, View rootView) {
			mShareMessage = message;
			LogUtils.infoMsg("mShareMessage---- " + mShareMessage.getChatId());
			RelativeLayout chat_message_layout = (RelativeLayout) rootView.findViewById(R.id.chat_main_layout);
			if (!mShareMessage.getType().equalsIgnoreCase("0")) {
				mediaQuickAction.show(chat_message_layout);
			} else {
				textQuickAction.show(chat_message_layout);
			}
		}
	};

	/**
	 * Roster callbacks for this conversation. Only presenceChanged does anything; added, updated
	 * and deleted entries are ignored.
	 */
	protected RosterListener rosterListener = new RosterListener() {

		@Override
		public void entriesDeleted(Collection<String> addresses) {
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
		}

		@Override
		public void presenceChanged(final Presence presence) {

			LogUtils.infoMsg("ChatFragment :: Presence is "+ presence);
			if (presence.getFrom() != null) {
				// parseBareAddress drops the resource part of the sender, so for example
				// "u1@d/phone" matches the "u1@d" built by getUserAddress. The comparison ignores
				// case.
				if ((getUserAddress(otherUserId)).equalsIgnoreCase(StringUtils.parseBareAddress(presence.getFrom()))) {
					LogUtils.infoMsg("Match :: Presence is " + presence.isAvailable());
					// The indicator is updated on the UI thread rather than on the roster
					// callback's thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBuddyOnline.setSelected(presence.isAvailable());
						}
					});
				}
			}

		}

		@Override
		public void entriesAdded(Collection<String> addresses) {
		}
	};
	/**
	 * Receives the three XMPP connection actions registered in registerBroadcast and updates the
	 * reconnecting banner for each one.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.ralberex.xmpp.muc")) {
				mReconnectingText.setBackgroundColor(mResources.getColor(android.R.color.holo_red_light));
				mReconnectingText.setText(mResources.getString(R.string.connection_lost));
				mReconnectingText.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equalsIgnoreCase("com.ralberex.xmpp.muc.ping")) {
				mReconnectingText.setBackgroundColor(mResources.getColor(android.R.color.holo_red_light));
				mReconnectingText.setText(mResources.getString(R.string.connection_lost));
				mReconnectingText.setVisibility(View.VISIBLE);
				app.getChatServices().reconnectToServerInRegularInterval();
			} else if (intent.getAction().equalsIgnoreCase("com.ralberex.xmpp.muc.status")) {
				mReconnectingText.setBackgroundColor(mResources.getColor(android.R.color.holo_green_light));
				mReconnectingText.setText(mResources.getString(R.string.connection_success));
				connectionHandler.postDelayed(new Runnable() {
					public void run() {
						mReconnectingText.setVisibility(View.GONE);
						setOnlineStatus();
					}
				}, 1000);
			}

		}
	};
	/**
	 * Created in initObjects. It delays hiding the success banner in the receiver.
	 */
	private Handler connectionHandler;
	/**
	 * The view is built only once per fragment instance. Steps run in order: receiver, theme, app
	 * reference, arguments (needed for the title), service binding, views, listeners (need views),
	 * objects (need views and arguments). Preferences are re-read and the tab bar hidden on every
	 * call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate( R.layout.activity_chat,container, false);
			registerBroadcast();
			mActivity.setAppTheme();
			app = mActivity.app;
			getBundleParameters();
			bindXmppService();
			initViews();
			initListeners();
			initObjects();

		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before it is returned again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			if (mAdapter != null) {
				mAdapter.setFinishing(false);
				// The shared list is emptied before reloading so history is not appended twice.
				// setFinishing(false) undoes the flag set in onDestroyView.
				app.getChatServices().getMessages().clear();
				getMessagesfromDB(null);
			}
		}
		userId=SharedPreferencesUtils.readString(mActivity,"userId","");
		senderGender=SharedPreferencesUtils.readString(mActivity,"gender","");
		senderName=SharedPreferencesUtils.readString(mActivity,"chatUserName","");
		mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
		return rootView;
	}
	/**
	 * Binding service if needed to access sdk methods
	 */
	private void bindXmppService() {
		// BIND_AUTO_CREATE starts the service if it is not already running. mConnection receives
		// the binder once the bind completes.
		Intent intentService = new Intent(mActivity, XMPPService.class);
		mActivity.bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * method to get bundle parameters
	 */
	private void getBundleParameters() {
		// Reads the chat partner from the arguments and takes this chat's unread messages off the
		// global "chatCount" preference. For example, a stored count of 7 and 3 unread here leaves
		// 4, and the notification text is then refreshed.
		ralberexId = SharedPreferencesUtils.readString(mActivity, "ralberexId", "");
		Bundle bundle = new Bundle();
		bundle = getArguments();
		if (bundle != null) {
			ralberexUser = (RalberexUser) bundle.getSerializable("ralberexUser");
			if (ralberexUser != null) {
				otherUserId = ralberexUser.getId();
				userName = ralberexUser.getName();
				count = ralberexUser.getChatCount();
				gender = ralberexUser.getGender();
				// With no count in the arguments, the unread messages from this sender are counted
				// in the local Chat table. sqlEscapeString quotes the id for the query.
				if (count == 0) {
					String query = "select count(*) from Chat" + " where "+ "m_sender_id" + " = "+ DatabaseUtils.sqlEscapeString(otherUserId)
							+ " and " + "m_isread" + " = " + "'false'";
					mActivity.dbAdapter.getDataCount(query, new OperationCountComplete() {
						@Override
						public void taskComplete(int data, byte resp) {
							// The stored total is changed only when the database reports at least
							// one unread message from this sender.
							if (data > 0) {

								int oldCount = SharedPreferencesUtils.readInteger(mActivity, "chatCount",
										0);
								oldCount -= data;
								getUnreadMsgCountFromDb();
								SharedPreferencesUtils.writeInteger(mActivity, "chatCount", oldCount);
								mActivity.updateChatNotificationText();
							}

						}
					});
				} else {
					int oldCount = SharedPreferencesUtils.readInteger(mActivity, "chatCount", 0);
					oldCount -= count;
					getUnreadMsgCountFromDb();
					SharedPreferencesUtils.writeInteger(mActivity, "chatCount", oldCount);
					mActivity.updateChatNotificationText();
				}
				LogUtils.infoMsg("OtherUserID ==" + otherUserId);
			}
		}
	}

	/**
	 * Groups unread messages by sender and sends the per-sender counts to resetChatCount. This
	 * chat's entry is replaced with the negated count field, for example 3 becomes -3, or such an
	 * entry is added if this sender has none.
	 */
	public void getUnreadMsgCountFromDb() {

		String selectQuery = "select m_sender_id as buddy_id, count(*) as unread_count from Chat where m_isread = 'false' group by m_sender_id";

		LogUtils.infoMsg("Data from db is " + selectQuery);
		mActivity.dbAdapter.getData(selectQuery, new OperationComplete() {
			// Field of the one-off callback, so it starts false on every call.
			private boolean isUserIDPresent = false;
			@Override
			public void taskComplete(
					ArrayList<HashMap<String, String>> data, byte resp) {
				if (data != null) {
					JSONArray array;
					try {


						// The rows come back as a list of HashMaps, and the list's toString text
						// is parsed as JSON. This relies on org.json's tokenizer accepting the
						// key=value form that HashMap.toString produces.
						array = new JSONArray(data.toString());
						LogUtils.infoMsg("array of string is   :  "
								+ array.toString());
						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayObject = new JSONObject(array
									.get(i).toString());

							// The sender id is matched without regard to case, and the match is
							// overwritten in place in the array that is sent.
							if (array.getJSONObject(i).getString("buddy_id")
									.equalsIgnoreCase(otherUserId)) {
								isUserIDPresent = true;
								array.getJSONObject(i).put("unread_count",
										-count);
								LogUtils.infoMsg("arrayObject of string is   :  "
										+ arrayObject.toString());

							}

						}
						if (!isUserIDPresent) {
							JSONObject object1 = new JSONObject();
							object1.putOpt("unread_count", -count);
							object1.putOpt("buddy_id", otherUserId);
							// Appends the new entry at the next free index; an empty array gets it
							// at index 0.
							if (array.length() > 0) {
								array.put(array.length(), object1);
							} else {
								array.put(0, object1);
							}
						}

						LogUtils.infoMsg("array of string is   :  "
								+ array.toString());
						app.getChatServices().resetChatCount(
								array.toString(), new IServiceCallBack() {

									@Override
									public void jobDone(byte errorCode,
														Object object) {

									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// With no rows returned, the array holds only this chat's entry.
					JSONObject object1;
					JSONArray array;
					try {
						object1 = new JSONObject();
						array = new JSONArray();
						object1.putOpt("unread_count", -count);
						object1.putOpt("buddy_id", otherUserId);
						if (array.length() > 0) {
							array.put(array.length() - 1, object1);
						} else {
							array.put(0, object1);
						}

						LogUtils.infoMsg("array of string is   :  "
								+ array.toString());
						app.getChatServices().resetChatCount(
								array.toString(), new IServiceCallBack() {

									@Override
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
	 * Initializes all the views in the layout
	 */
	private void initViews() {
		// Finds and wires the layout views and builds both option popups. Title and profile path
		// come from state read earlier.
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(userName);
		userProfilePath = SharedPreferencesUtils.readString(mActivity, "profilePath", "");
		mReconnectingText = (TextView) rootView.findViewById(R.id.reconnecting_text);
		mSlidetoCancel = (SlideViewPager) rootView.findViewById(R.id.slide_cancel);
		mBuddyOnline = (ImageView) rootView.findViewById(R.id.chat_online_status);
		message = (EditText) rootView.findViewById(R.id.type_msg);
		message.addTextChangedListener(watcher);
		mListView = (PullListView) rootView.findViewById( R.id.chats_list);
		chatOptions = (LinearLayout) rootView.findViewById(R.id.chat_more_items);
		mFragmentContainer = (FrameLayout) rootView.findViewById(R.id.emoji_fragment_container);

		mPlus = (ImageView) rootView.findViewById(R.id.chat_plus);
		mMicro = (ImageView) rootView.findViewById(R.id.chat_micro);
		mSend = (TextView) rootView.findViewById(R.id.chat_send);

		shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
		winkLayout = (LinearLayout) rootView.findViewById(R.id.emotions_layout);
		camLayout = (LinearLayout) rootView.findViewById(R.id.shoot_layout);
		galleryLayout = (LinearLayout) rootView.findViewById(R.id.gallery_layout);
		mTextLayout = (RelativeLayout) rootView.findViewById(R.id.text_layout);
		mSeekBarLayout = (RelativeLayout) rootView.findViewById(R.id.audio_layout);
		mRecordTime = (TextView) rootView.findViewById(R.id.record_time);
		mAudioIcon = (ImageView) rootView.findViewById(R.id.audio_icon);
		// The cast needs the mic icon's drawable in the layout to be an AnimationDrawable, or view
		// setup throws.
		audioIconAnimation = (AnimationDrawable) mAudioIcon.getDrawable();
		// display inflated layout in quick action
		textShareOptions = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.popup_chat_options_layout, null);
		mTextDeleteRecord = (TextView) textShareOptions.findViewById(R.id.delete_chat);
		mTextCopyRecord = (TextView) textShareOptions.findViewById(R.id.copy_chat);
		mediaShareOptions = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.popup_media_options_layout, null);
		mMediaDeleteRecord = (TextView) mediaShareOptions.findViewById(R.id.delete_chat);
		textQuickAction = new ChatQuickAction(mActivity, textShareOptions);
		mediaQuickAction = new ChatQuickAction(mActivity, mediaShareOptions);
	}

	/**
	 * Attaches every listener; it needs initViews to have run so none of the views are null.
	 */
	private void initListeners() {
		// add all listeners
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
		// Both popups' delete buttons and the copy button share textShareListener, which tells
		// them apart by view id.
		mTextDeleteRecord.setOnClickListener(textShareListener);
		mTextCopyRecord.setOnClickListener(textShareListener);
		mMediaDeleteRecord.setOnClickListener(textShareListener);
		mListView.setOnRefreshListener(refreshListener);
		// Resets the pull header to its idle state before any refresh happens.
		mListView.onRefreshComplete();

	}

	/**
	 * Creates the helper objects, the adapter and the history load; it runs after initViews and
	 * initListeners.
	 */
	private void initObjects() {
		// Both handlers are created here on the UI thread, so their runnables run there too.
		connectionHandler= new Handler();
		mResources = mActivity.getResources();
		clipboardManager = new MyClipboardManager(mActivity);
		handler = new Handler();

		// A 31000 ms countdown ticking every 1000 ms caps a clip at about 31 seconds; onFinish
		// then sends it automatically.
		timer = new RecordCountDownTimer(AUDIO_RECORD_DURATION,
				INTERVAL_DURATION);
		mUserId = SharedPreferencesUtils.readString(mActivity, "chatUserName", "");
		audioRecord = new AudioRecordUtils();
		mUserId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		mLoginUserId = SharedPreferencesUtils.readString(mActivity, "chatUserName", "");
		adapter = new SlidetoCacelPagerAdapter(mActivity);
		mSlidetoCancel.setAdapter(adapter);

		// The adapter gets this fragment and mediaShareListener so media rows can report their own
		// long presses.
		mAdapter = new ChatAdapter(app, ralberexUser, mActivity, app.getChatServices().getMessages(), this, mediaShareListener);
		mAdapter.setRalberexUser(ralberexUser);
		// Cleared after the adapter is built over the same list, so the screen starts empty until
		// history arrives.
		app.getChatServices().getMessages().clear();
		mListView.setAdapter(mAdapter);
		// History is loaded 400 ms later rather than immediately inside view creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getMessagesfromDB(null);
			}
		}, 400);
		// Register for message updates
		mActivity.app.getChatServices().registerDataUpdateCallback(
				adapterNotifyCallback);
		resetAdapter();
		// A swipe-out with cancel true stops recording and the icon animation, resets the timer,
		// restores the text row and deletes the clip file, so nothing is sent.
		mSlidetoCancel.setOnSwipeOutListener(new SlideViewPager.OnSwipeOutListener() {

			@Override
			public void onSwipeOutCancel(boolean cancel) {
				if (cancel) {
					if (timer != null) {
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
			}
		});
	}

	  /**
	   * A null timeStamp loads the latest page, then marks it read and scrolls to the end. A time
	   * stamp, as pull-to-refresh passes, loads around that point and keeps the position the
	   * services return in object.
	   */
	  public void getMessagesfromDB(String timeStamp) {
		mActivity.showProgressDialog();
		mActivity.app.getChatServices().getChatHistory(mLoginUserId, otherUserId, timeStamp, new IServiceCallBack() {
			@Override
			public void jobDone(byte errorCode, Object object) {
				LogUtils.infoMsg("Callback from messages getMessagesfromDB ");
				mActivity.dismissProgressDialog();
				mAdapter.setData(app.getChatServices().getMessages(), true);
				mListView.onRefreshComplete();
				// The callback's object is cast to Integer and used as the list selection, so the
				// services must return an Integer here.
				mListView.setSelection((Integer) object);
				if(app.getChatServices().getMessages().size()>0 && timeStamp==null){
					updateLastMessageReadStatus();
					scrollListViewToBottom();
				}

			}
		});
	}


	/**
	 * Looks up the DATA column of a media content URI. It returns null when the cursor has no
	 * first row and closes the cursor on the path where a cursor is returned.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mActivity.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * Posted so the selection runs after the list has processed the latest adapter change.
	 * Selecting at the item count brings the last row into view.
	 */
	private void scrollListViewToBottom() {
		mListView.post(new Runnable() {

			public void run() {

				mListView.setSelection(mListView.getCount());
			}
		});
	}

	 public void scrollListViewToTop() {
		mListView.post(new Runnable() {

			public void run() {

				mListView.setSelection(0);
			}
		});
	}

	/**
	 * Same as scrollListViewToTop, but selects the given index after the next layout pass.
	 */
	public void scrollListViewToTop(final int index) {
		mListView.post(new Runnable() {

			public void run() {

				mListView.setSelection(index);
			}
		});
	}


	/**
	 * A chat with ralberexId always shows as online. Otherwise the roster's current presence for
	 * otherUserId@domain sets the indicator, and rosterListener is attached for later changes.
	 * With no roster the indicator is left as it is.
	 */
	@SuppressWarnings("deprecation")
	private void setOnlineStatus() {

		if (otherUserId.equalsIgnoreCase(ralberexId)){
			mBuddyOnline.setSelected(true);
		} else {
			Roster roster = app.getChatServices().getRosterObject();
			if (roster != null) {
				Presence userFromServer = roster.getPresence(getUserAddress(otherUserId));
				mBuddyOnline.setSelected(userFromServer.isAvailable());
				roster.addRosterListener(rosterListener);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the data callback only after a pause; on first creation initObjects has
		// already done it.
		if (isActivityPaused) {
			app.getChatServices().registerDataUpdateCallback(
					adapterNotifyCallback);

		}
		setRootView(rootView);
		isActivityPaused = false;
		// closing event
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Single_User_Chat_Screen");
		// creating event
		mEventId = mActivity.createPageEvent("Single_User_Chat_Screen");
		if (mActivity.getCurrentTab().equalsIgnoreCase("chat")){
			// Child 4 of the tab widget is marked selected when the current tab is the chat tab.
			mActivity.mTabHost.getTabWidget().getChildAt(4).setSelected(true);
		}
		mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
		// The "ChatFragment" preference is true only while this screen is resumed; onPause and
		// onDestroy write false.
		SharedPreferencesUtils.writeBoolean(mActivity, "ChatFragment", true);
		cancelNotification();
		if (mAdapter != null) {
			mAdapter.resumeMedia();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Update the last message read status to true in local db
	 */
	protected void updateLastMessageReadStatus() {
		// Marks the conversation read in the local database only when at least one message is
		// loaded.
		ArrayList<XMPPMessages> messages = app.getChatServices().getMessages();
		if (messages != null && messages.size() > 0) {
			app.getChatServices().updateReadChatRecord(mUserId, otherUserId,"false", null);
		}
	}

	/**
	 * Cancels only the notification with id 0.
	 */
	protected void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	/**
	 * This method is used to reset the audio record
	 */
	private void resetAdapter() {
		// After 500 ms the slider's pages are refreshed and it returns to page 0, ready for the
		// next recording.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				mSlidetoCancel.setCurrentItem(0);
			}
		}, 500);
	}

	/**
	 * Update the view based on type of event
	 *
	 * @param layout
	 */
	private void updateViewStatus(View layout) {
		// Hides both rows, then shows the requested one, and resets the timer label to 0:00.
		mTextLayout.setVisibility(View.INVISIBLE);
		mSeekBarLayout.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.VISIBLE);
		mRecordTime.setText("0:00");
		layout.requestFocus();
	}

	/**
	 * Send the audio record and reset the adapter to initial position
	 */
	private void sendAudioFile() {
		// Stops recording and the timer and restores the text row before looking at the file. The
		// clip is kept or deleted according to its metadata duration and the timer's tick count,
		// and the tick count is always reset at the end.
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
			// No duration in the metadata together with at most 2 ticks counted means the clip is
			// too short, and the file is deleted.
			if (time == null
					&& timer.getTimePassed() <= 2) {

				LogUtils.infoMsg("Time Passed delete file" + timer.getTimePassed());
				audioRecord.deleteFile();
			} else {

				long dur = 0;
				try {
					// If the duration cannot be parsed, dur stays 0, so the clip is then kept only
					// when more than 2 ticks were counted.
					dur = Long.parseLong(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, 800 ms with 2 ticks is deleted, while 5000 ms, or any clip with 3
				// or more ticks, is sent as type "2".
				if (dur < INTERVAL_DURATION
						&& timer.getTimePassed() <= 2) {

					audioRecord.deleteFile();
				} else {
					LogUtils.infoMsg("Time Passed " + timer.getTimePassed());
					mediaFilePath = audioRecord.getFilePath();
					notifyMessage("2");

				}
				// Runs after either outcome whenever metadata reading succeeded, so the next
				// recording starts a new file.
				audioRecord.resetFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer.resetTimePassed();
	}

	/**
	 * To set the visibility of the send button
	 *
	 */
	private void updateSendViewOptions(int visible) {
		// Send and mic are mutually exclusive: showing Send hides the mic, and hiding Send shows
		// it.
		mSend.setVisibility(visible);
		if (visible == View.VISIBLE) {
			mMicro.setVisibility(View.GONE);
		} else {
			mMicro.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver, clears the visible flag, unbinds the service and closes the
		// analytics event. The adapter is then emptied, released and marked finishing, in that
		// order.
		super.onDestroy();
		try {
			unregister();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		SharedPreferencesUtils.writeBoolean(mActivity, "ChatFragment", false);
		if (mConnection != null) {
			mActivity.unbindService(mConnection);
		}
		closeFlurryEvent("Single_User_Chat_Screen");
		try {
			if (mAdapter != null) {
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

		// Empties the adapter and marks it finishing. If the view is recreated, onCreateView sets
		// finishing back to false and reloads.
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

	@Override
	public void onPause() {
		super.onPause();
		// Clears the visible flag and pauses adapter media. The paused flag makes onResume
		// re-register the data callback.
		isActivityPaused = true;
		// closing event
		mActivity.closeEvent(mEventId);
		// Setting Preference, chat fragment is not displayed
		SharedPreferencesUtils.writeBoolean(mActivity, "ChatFragment", false);
		if (mAdapter != null) {
			mAdapter.pauseMedia();
		}
	}


	/**
	 * Nested fragment method
	 *
	 * @param container
	 * @param fragment
	 */
	@Override
	public void pushNestedFragments(int container, Fragment fragment) {
		// Uses the activity's support FragmentManager, not a child manager. replace swaps whatever
		// sits in the container, and commit is applied asynchronously.
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(container, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_plus:
				// The plus button's selected state tracks whether the panel is open, so tapping it
				// toggles the panel.
				if (!mPlus.isSelected()) {
					showchatOptions(View.VISIBLE);
					// The panel is opened, but the nested fragment container is hidden right
					// after, since showchatOptions made it visible.
					mFragmentContainer.setVisibility(View.GONE);
				} else {
					showchatOptions(View.GONE);
				}

				break;

			case R.id.chat_send:
				// sendMessage ignores empty input; the analytics text event is logged after it
				// returns.
				sendMessage();
				BKRalberexUserInfo.createChatEvent("text",userId,senderGender,senderName);
				break;
		}

	}

	// video method from camera
	public void onClickVideo() {

		// The fragment's own requestPermissions is used, so the result reaches
		// onRequestPermissionsResult here with CAMERA_PERMISSION and recording then starts.
		if (!UtilsMethods.hasPermission(getActivity(), Constants.CAMERA_PERMISSION)) {
			requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
		} else {
			Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
			// Started through the activity with request code 200, the code that onActivityResult
			// expects for recorder results.
			mActivity.startActivityForResult(intent, 200);
		}

	}

	// gallary intent
	public void openGallery() {
		// After a permission grant, onRequestPermissionsResult repeats the same gallery launch,
		// with request code 110.
		if (!UtilsMethods.hasPermission(getActivity(), Constants.READ_WRITE)) {
			requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.READ_WRITE);
		} else {
			Intent cameraintent = new Intent(mActivity, CustomGallery.class);
			cameraintent.putExtra("showCaption", true);
			mActivity.startActivityForResult(cameraintent,
					110);
			showchatOptions(View.GONE);
		}
	}

	/**
	 * Asks the user to grant the permission in system settings; only a positive answer opens them.
	 */
	public void showRationalPermissionDialog() {
		mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg),
				1, RalberexConstants.OK,
				new IAlertCallBack() {

					@Override
					public void callback(boolean condition) {
						if (condition) {

							openSettings();

						}
					}
				});

	}

	/**
	 * Opens this app's details page in system settings, using a package URI built from the
	 * activity's package name.
	 */
	public void openSettings() {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// grantResults is matched to permissionArray by index, so this array must list the
		// permissions in the same order as the request.
		if (requestCode == Constants.READ_WRITE) {
			String permissionArray[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.READ_EXTERNAL_STORAGE};

			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// A denial for which the system no longer shows a rationale leads to the
					// settings dialog. A plain denial just stops; either way the gallery is not
					// opened.
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
						return;
					} else {
						return;
					}
				}
			}

			Intent cameraintent = new Intent(mActivity, CustomGallery.class);
			cameraintent.putExtra("showCaption", true);
			mActivity.startActivityForResult(cameraintent,
					110);
			showchatOptions(View.GONE);
		} else if (requestCode == Constants.CAMERA_PERMISSION) {
			String permissionArray[] = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.READ_EXTERNAL_STORAGE};
			// Same rule for the camera request; the recorder starts only when every permission is
			// granted.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
						showRationalPermissionDialog();
						return;
					} else {
						return;
					}
				}
			}
			Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
			mActivity.startActivityForResult(intent, 200);
		}
	}

	/**
	 * Method to launch camera activity
	 */
	public void launchCameraActivity() {
		// Opens the in-app camera with captions enabled; onActivityResult handles the result under
		// code 100 and sends it as an image.
		Intent cameraintent = new Intent(mActivity, CameraActivity.class);
		cameraintent.putExtra("showCaption", true);
		mActivity.startActivityForResult(cameraintent,
				100);
		mActivity.animationStyle(0);
		showchatOptions(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.infoMsg("onactivity called");
		// Results other than RESULT_OK are ignored, so a cancelled picker or camera sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// if camera has been called
				case 100:
					// mediaFilePath and caption keep their previous values when an extra is
					// missing, because notifyMessage reads these fields.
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

				case 110:
					// The gallery marks videos with "isVideo": videos are sent as type "8" and
					// everything else as type "1".
					boolean selectedOption = data.getBooleanExtra("isVideo", false);
					if (selectedOption) {
						if (data.getExtras().containsKey("imagePath")) {
							mediaFilePath = data.getStringExtra("imagePath");
						}
						if (data.getExtras().containsKey("imageCaption")) {
							caption = data.getStringExtra("imageCaption");
						}
						notifyMessage("8");
						BKRalberexUserInfo.createChatEvent("video",userId,senderGender,senderName);

					} else {
					if (data.getExtras().containsKey("imagePath")) {
							mediaFilePath = data.getStringExtra("imagePath");
						}
						if (data.getExtras().containsKey("imageCaption")) {
							caption = data.getStringExtra("imageCaption");
						}
						notifyMessage("1");
						BKRalberexUserInfo.createChatEvent("image",userId,senderGender,senderName);
					}
					LogUtils.infoMsg("Galleryphotopath" + mediaFilePath);
					LogUtils.infoMsg("caption" + caption);

					break;

				case 200:
					if (data != null) {
						if (data.hasExtra("type")) {
							if (data.getStringExtra("type").equalsIgnoreCase("video")) {
								hideSoftKeyBoard();
								int intExtra = data.getIntExtra("selectedOption", -1);
								// selectedOption 0 sends the recorded media; 1 clears the path and
								// reopens the recorder for a retake.
								if (intExtra == 0) {
									if (data.getExtras().containsKey("imagePath")) {
										mediaFilePath = data.getStringExtra("imagePath");
									}
									if (data.getExtras().containsKey("imageCaption")) {
										caption = data.getStringExtra("imageCaption");
									}
									notifyMessage("8");
									BKRalberexUserInfo.createChatEvent("video",userId,senderGender,senderName);
								}
								else if (intExtra == 1) {
									mediaFilePath = "";
									onClickVideo();
								}
							} else if (data.getStringExtra("type").equalsIgnoreCase("image")) {
								int intExtra = data.getIntExtra("selectedOption", -1);
								if (intExtra == 0) {
									if (data.getExtras().containsKey("imagePath")) {
										mediaFilePath = data.getStringExtra("imagePath");
									}
									if (data.getExtras().containsKey("imageCaption")) {
										caption = data.getStringExtra("imageCaption");
									}
									LogUtils.infoMsg("photopath" + mediaFilePath);
									LogUtils.infoMsg("caption" + caption);
									notifyMessage("1");
									BKRalberexUserInfo.createChatEvent("image",userId,senderGender,senderName);
								}
								else if (intExtra == 1) {
									mediaFilePath = "";
									onClickVideo();
								}
							}
						}
					}
					break;

				// Only the caption is read here, so type "8" is sent with whatever mediaFilePath
				// already holds.
				case 202:
					if (data != null) {
						hideSoftKeyBoard();
						int intExtra = data.getIntExtra("selectedOption", -1);
						if (intExtra == 0) {
							if (data.getExtras().containsKey("imageCaption")) {
								caption = data.getStringExtra("imageCaption");
							}

							notifyMessage("8");

						}
						else if (intExtra == 1) {
							mediaFilePath = "";
							onClickVideo();
						}

					}
					break;
				case 203:
					if (data != null) {
						int intExtra = data.getIntExtra("selectedOption", -1);
						if (intExtra == 0) {
							if (data.getExtras().containsKey("imagePath")) {
								mediaFilePath = data
										.getStringExtra("imagePath");
							}
							if (data.getExtras().containsKey("imageCaption")) {
								caption = data.getStringExtra("imageCaption");
							}
							LogUtils.infoMsg("photopath" + mediaFilePath);
							LogUtils.infoMsg("caption" + caption);
							notifyMessage("1");
						} else if (intExtra == 1) {
							mediaFilePath = "";
							onClickVideo();
						}

					}
					break;
			}
		}
	}

	/**
	 * Lets the adapter hand a long-pressed media row and its view back to the fragment.
	 */
	public interface ILongClickCallback{
		public void shareRecord(XMPPMessages message, View view);
	}

	// vidoe method from gallery
	public void onClickVideoGallery() {

		// Picks any video through the system picker, with request code 201.
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		intent1.setType("video/*");
		mActivity.startActivityForResult(intent1, 201);

	}

	/**
	 * Method used to send xmpp message
	 */
	public void sendMessage() {
		// Builds a type "0" message from the trimmed input with empty alarm, media and thumbnail
		// fields. The services' current time stamp is used as is, unlike notifyMessage, which
		// divides it by 1000. The input is cleared only when something was sent.
		String newMsg = message.getText().toString().trim();
		if (newMsg.length() > 0) {
			mXmppMessage = new XMPPMessages();
			mXmppMessage.setType("0");
			mXmppMessage.setMessage(newMsg);
			mXmppMessage.setSenderImagePath(userProfilePath);
			mXmppMessage.setReceiverId(otherUserId);
			mXmppMessage.setTimeStamp(app.getChatServices().getCurrentTimeStamp());
			mXmppMessage.setAlarmId("");
			mXmppMessage.setMediaPath("");
			mXmppMessage.setThumbPath("");
			// Service method
			app.getChatServices().sendMessage(ralberexUser, mXmppMessage, "0");
			message.setText("");
		}
	}


	/**
	 * Method to send media message Type of media , This value can be single
	 * character
	 *
	 **/
	public void notifyMessage(String messageType) {
		// Sends whatever media mediaFilePath and caption currently hold, with the given type. The
		// file is passed to the media scanner first and the input field is cleared.
		File mediaFile = new File(mediaFilePath);

		new SingleMediaScanner(mActivity, mediaFile);
		mXmppMessage = new XMPPMessages();
		mXmppMessage.setType(messageType);
		mXmppMessage.setMessage(caption);
		mXmppMessage.setSenderImagePath(userProfilePath);
		mXmppMessage.setReceiverId(otherUserId);
		// Integer division by 1000 drops the last three digits, so a service value of 1234567
		// gives "1234". This value also names the video and thumbnail files.
		mXmppMessage.setTimeStamp(""+(Long.parseLong(app.getChatServices().getCurrentTimeStamp())/1000));
		mXmppMessage.setMediaPath(mediaFilePath);
		mXmppMessage.setAlarmId("");
		message.setText("");
		switch (messageType) {
			case "8":
				// Type "8" builds a thumbnail from the video, writes it as a quality-75 JPEG under
				// the sent-thumbnail directory, and stores its path in the message.
				Bitmap bmp = BitmapUtils.getThumbnailBitmap(mediaFilePath);

				if (bmp != null) {
					try {
						mXmppMessage.setThumbPath(RALBEREX_VIDEO_THUMB_SENT_DIRECTORY + File.separator + mXmppMessage.getTimeStamp() + ".jpeg");
						LogUtils.infoMsg("file        " + mXmppMessage.getThumbPath());
						FileOutputStream fileOutputStream = new FileOutputStream(mXmppMessage.getThumbPath());
						bmp.compress(CompressFormat.JPEG, 75, fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// move the video file into the sent directory, named by the message time stamp
				if (mediaFile != null && mediaFile.exists()) {
					String filePath = RALBEREX_VIDEO_SENT_DIRECTORY + File.separator
							+ mXmppMessage.getTimeStamp() + ".mp4";
					// After the move, the message's media path points to the new .mp4 and the
					// moved file is scanned again.
					mediaFile.renameTo(new File(filePath));
					mXmppMessage.setMediaPath(filePath);
					File f = new File(filePath);
					if (f != null && f.exists()) {
						new SingleMediaScanner(mActivity, f);
					}
				}
				break;
		}
		// Service method
		app.getChatServices().notifyMediaMessage(mXmppMessage, "0");
	}


	/**
	 * Shows or hides the chat options panel
	 *
	 * @param visible
	 */
	public void showchatOptions(int visible) {
		// Shows or hides the options panel and the nested fragment container together. Opening
		// hides the keyboard; closing re-enables the share and winks items and clears their
		// selection.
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

	private void enableLayouts() {
		shareLayout.setEnabled(true);
		shareLayout.setSelected(false);
		winkLayout.setEnabled(true);
		winkLayout.setSelected(false);
	}
	/**
	 *
	 * Delete option to delete single chat message
	 */
	public void deleteChat(String chatId, String timeStamp) {
		// Deletes on the server with the "no" flag. Code 100 releases adapter media, then deletes
		// the local record of mShareMessage and refreshes. Code 101 shows the message the server
		// sent. Any other code shows the generic error dialog.
		mActivity.showProgressDialog();
		app.getChatServices().removeChat(mUserId, otherUserId, chatId, timeStamp, "no", new IServiceCallBack() {
			@Override
			public void jobDone(byte errorCode, Object object) {
				try {
					mActivity.dismissProgressDialog();
					if (errorCode == 100) {
						if (mAdapter != null) {
							mAdapter.releaseResource();
						}
						app.getChatServices().deleteChatRecord(mShareMessage,
								new DatabaseAdapter.OperationComplete() {
									@Override
									public void taskComplete(
											ArrayList<HashMap<String, String>> data,
											byte resp) {
										mAdapter.notifyDataSetChanged();
									}
								});
					} else if (errorCode == 101) {
						String message = (String) object;
						mActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);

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
	 * Joins the id with the "chat_server_domain" preference, so "u1" and domain "d" give "u1@d".
	 * An unset domain gives "u1@".
	 */
	public String getUserAddress(String userId) {
		String chatServerDomain = SharedPreferencesUtils.readString(mActivity, "chat_server_domain", "");
		String address = userId + "@" + chatServerDomain;
		return address;
	}



	public void registerBroadcast() {
		// These are the three actions that broadcastReceiver handles; registration happens in
		// onCreateView before the views exist.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralberex.xmpp.muc");
		intentFilter.addAction("com.ralberex.xmpp.muc.ping");
		intentFilter.addAction("com.ralberex.xmpp.muc.status");
		mActivity.registerReceiver(broadcastReceiver, intentFilter);
	}



	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * that exception is caught and logged.
	 */
	public void unregister() {
		try {
			if (broadcastReceiver != null) {
				mActivity.unregisterReceiver(broadcastReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Countdown timer to update the counter text view on the screen
	 *
	 */
	public class RecordCountDownTimer extends CountDownTimer {
		/**
		 * Starts at 1 and grows by one on each tick. sendAudioFile uses it to tell clips of 2
		 * ticks or fewer from longer ones.
		 */
		private long timePassed = 1;

		public RecordCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		/**
		 * Shows the elapsed seconds as AUDIO_RECORD_DURATION minus duration. After 30 ticks
		 * duration is 1000, so the label reads 0:30. The clip is then sent 100 ms later.
		 */
		@Override
		public void onFinish() {
			String time = String.format(
					"0:%1$02d  ",
					TimeUnit.MILLISECONDS.toSeconds(AUDIO_RECORD_DURATION
							- duration));
			mRecordTime.setText(time);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					sendAudioFile();
				}
			}, 100);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The label shows elapsed whole seconds: with 21000 ms left, 31000 - 21000 = 10000 ms,
			// which reads as 0:10.
			duration -= INTERVAL_DURATION;
			String time = String.format("0:%1$02d  ", TimeUnit.MILLISECONDS
					.toSeconds(AUDIO_RECORD_DURATION - millisUntilFinished));
			mRecordTime.setText(time);
			timePassed++;

		}

		public long getTimePassed() {
			return timePassed;
		}

		/**
		 * Called after each send or cancel so the next recording counts ticks from 1 again.
		 */
		public void resetTimePassed() {
			timePassed = 1;
		}
	}

	/**
	 * Callback for a single yes-or-no availability result for a user.
	 */
	interface IPresenceCallBack {
		/**
		 * This method gives the availability of user
		 *
		 * @param available
		 */
		void onPresence(boolean available);
	}
}

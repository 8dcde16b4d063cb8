/*
 * Backs the chat message list: getView renders each entry of mChatData into one recycled row
 * layout and shows only the body (text, alarm, wink, image/video or audio) that matches the
 * message's type string. Media rows look for a local file named after the message timestamp in the
 * sent or received directory; otherwise they start a FileDownloaderThread whose Handler subclass
 * updates the row, or, for outgoing local files, an upload through ChatServices. Audio uses one
 * shared MediaPlayer, with currentMsg and previousXmppMsg tracking which message is playing and a
 * Handler polling progress every 100 ms. Alarm rows join or leave an alarm through the alarm
 * service and chained local database queries, whose results come back through
 * RalberexAlarmDetails.
 */
package com.ralberex.app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.video.VideoPreviewActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.RateTextCircularProgressBar;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Wink;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.ChatServices;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AssetThreadPool;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.DetectHtml;
import com.ralberex.utils.FileDownloaderThread;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SingleMediaScanner;
import com.ralberex.utils.SoundEffects;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the constant interfaces so that the RALBEREX_* directory constants and OK, used
 * unqualified below, come in through them.
 */
public class ChatAdapter extends BaseAdapter implements RalberexConstants,
		DatabaseConstants, CloudConstants {

	/**
	 * Callback for asynchronous alarm lookups and join/leave results. It receives the alarm
	 * rebuilt from the local database, or null when no row was found or a stale record was
	 * removed, and whether the current user's status for it is accepted.
	 */
	private interface RalberexAlarmDetails {
		public void setDetails(RalberexAlarm ralberexAlarm, boolean isJoined);
	}

	private LayoutInflater inflater;
	/**
	 * Rows shown by the adapter. setData replaces the whole list, and the upload callback scans it
	 * by timestamp to find the object now displayed for an uploaded message.
	 */
	private ArrayList<XMPPMessages> mChatData = new ArrayList<XMPPMessages>();
	private BaseActivity baseActivity = null;
	private RalberexApplication app = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Playback position and duration of the current audio in milliseconds, read from mediaPlayer.
	 * startTime is shared: every row in play state 1 or 2 draws its elapsed time from it, which
	 * works because only one message is current at a time.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private String userId = "";
	private String otherUserId = "";
	private RalberexHomeActivity chatActivity = null;
	private Resources mResources = null;
	private String userGender = "";
	private Context context = null;
	private ChatFragment.ILongClickCallback mediaShareListener = null;
	private DetectHtml detectHtml = null;
	private RalberexUser ralberexUser = null;
	/**
	 * Bitmap cache keyed by file path. BitmapWorkerTask fills it, and getView reads it before
	 * starting a decode.
	 */
	private LruCache<String, Bitmap> bitmapHashMap;
	private final int DEFAULT_CACHE_SIZE_PROPORTION = 8;
	/**
	 * Holds the most recently started image, audio or wink download. Each new download overwrites
	 * it, so it refers only to the latest thread.
	 */
	private FileDownloaderThread downloaderThread;
	private String userProfilePath;
	/**
	 * Conflicting accepted alarm found by checkRalberexStatus. The replace flow in getView deletes
	 * it through joinAlarm, and deleteOldRalberex removes its local record.
	 */
	protected RalberexAlarm presenceCheckuu;
	private RalberexUser chatCurrentUser = null;
	private FileDownloaderThread videoDownloaderThread;
	/**
	 * The messages targeted by the previous and the latest play-button tap. Comparing them tells a
	 * pause or resume on the same row apart from a switch to another row.
	 */
	private XMPPMessages previousXmppMsg = null;
	private XMPPMessages currentMsg = null;
	private ChatFragment chatFragment = null;
	private boolean isAfterSearch = false;
	private boolean isFinishing = false;

	/**
	 * Views of the row that is currently playing. play() looks them up and UpdateSongTime writes
	 * to them every 100 ms.
	 */
	protected ProgressBar audioProgressBar = null;
	protected TextView songPlayTime = null;
	protected ImageView playAudioIcon = null;

	/**
	 * Created on the thread that builds the adapter, so the UpdateSongTime callbacks run on that
	 * thread's Looper and can touch views.
	 */
	private Handler myHandler = new Handler();

	/**
	 * Casts context to both BaseActivity and RalberexHomeActivity, so the Activity passed must be
	 * a RalberexHomeActivity or the constructor throws ClassCastException. The current user's id,
	 * profile path and gender (default male) are read from shared preferences once here, so the
	 * adapter does not see later changes to them.
	 */
	public ChatAdapter(RalberexApplication app, RalberexUser otherUser,
			Activity context, ArrayList<XMPPMessages> data,
			ChatFragment actvity, ChatFragment.ILongClickCallback mediaShareListener) {

		this.app = app;
		this.otherUserId = otherUser.getId();
		this.mediaShareListener = mediaShareListener;
		this.chatCurrentUser = otherUser;
		mChatData = data;
		mResources = context.getResources();
		this.chatFragment = actvity;
		baseActivity = (BaseActivity) context;
		chatActivity = (RalberexHomeActivity) context;
		this.context = context;
		// Starts as a fresh idle player. releaseMediaPlayer replaces it with a new instance after
		// each stop, so the field stays non-null.
		mediaPlayer = new MediaPlayer();
		userId = SharedPreferencesUtils.readString(baseActivity,
				"userId", "");

		userProfilePath = SharedPreferencesUtils.readString(baseActivity,
				"profilePath", "");
		userGender = SharedPreferencesUtils.readString(baseActivity,
				"gender", "male");

		inflater = (LayoutInflater) baseActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detectHtml = new DetectHtml();
		initializeCache();
	}

	/**
	 * Sizes the cache at one eighth of the per-app memory class expressed in kilobytes: a memory
	 * class of 64 gives 64 * 1024 / 8 = 8192. This LruCache does not override sizeOf, so each
	 * entry counts as 1 and the limit works as an entry count.
	 */
	private void initializeCache() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		int availableMemory = am.getMemoryClass();
		availableMemory *= 1024;
		int bitmapCacheSize = availableMemory / DEFAULT_CACHE_SIZE_PROPORTION;

		bitmapHashMap = new LruCache<String, Bitmap>(bitmapCacheSize);
	}

	public void setRalberexUser(RalberexUser ralberexUser) {
		this.ralberexUser = ralberexUser;
	}

	/**
	 * Installs the given list as is, so later changes to it show on the next refresh. Also records
	 * whether the list came from a search, which decides what the placeholder row shows when the
	 * list is empty.
	 */
	public void setData(ArrayList<XMPPMessages> data, boolean isAfterSearch) {
		mChatData = data;
		this.isAfterSearch = isAfterSearch;
		this.notifyDataSetChanged();
	}

	/**
	 * When finishing, an empty list reports zero rows instead of one placeholder row; the refresh
	 * applies this at once.
	 */
	public void setFinishing(boolean isFinishing) {
		this.isFinishing = isFinishing;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty or null list still yields one row, the placeholder built at the end of getView,
		// unless setFinishing(true) was called. For example, 0 messages and not finishing gives a
		// count of 1.
		return mChatData != null && mChatData.size() > 0 ? mChatData.size()
				: isFinishing ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Not guarded for the placeholder row: with an empty list, position 0 throws
		// IndexOutOfBoundsException, and with a null list a NullPointerException.
		return mChatData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row and binds the child views of every message kind into the holder, then
	 * stores the holder as the view's tag so getView can reuse it. The row is inflated without a
	 * parent, so the list does not supply layout parameters for its root.
	 */
	public View getConvertView(ViewHolder holder) {

		View convertView = inflater.inflate(
				R.layout.inflate_chat_message_item, null);

		holder.message = (TextView) convertView.findViewById(R.id.message_text);
		holder.chat_image_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_image_layout);
		holder.mProfile = (CircularImageView) convertView
				.findViewById(R.id.chat_profile);
		holder.mSpecialProfileBg = (ImageView) convertView
				.findViewById(R.id.special_image);
		holder.chatImageFile = (ImageView) convertView
				.findViewById(R.id.message_image);
		holder.mDateHeader = (RelativeLayout) convertView
				.findViewById(R.id.date_header);
		holder.chat_main_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_main_layout);

		holder.mMsgreceivedTime = (TextView) convertView.findViewById(
				R.id.message_time);
		holder.playIcon = (ImageView) convertView.findViewById(
				R.id.video_play);
		holder.mImgReceivedTime = (TextView) convertView
				.findViewById(R.id.message_image_time);

		holder.chat_message_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_text_bg);
		holder.display_date = (TextView) convertView
				.findViewById(R.id.display_daytime);

		holder.image_message_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_image_bg);
		holder.mImageProgressBar = (RateTextCircularProgressBar) convertView
				.findViewById(R.id.image_progress_bar);
		holder.mSentImageProgressBar = (ProgressBar) convertView
				.findViewById(R.id.sent_image_progress_bar);
		holder.imageCaption = (TextView) convertView
				.findViewById(R.id.message_image_caption);
		holder.mVideoProgressBar = (RateTextCircularProgressBar) convertView
				.findViewById(R.id.video_progress_bar);

		holder.mWinkImage = (ImageView) convertView
				.findViewById(R.id.wink_image);
		holder.mWinkReceivedTime = (TextView) convertView
				.findViewById(R.id.wink_time);
		holder.wink_message_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_wink_bg);
		holder.mWinkProgressBar = (RateTextCircularProgressBar) convertView
				.findViewById(R.id.wink_progress_bar);
		holder.audio_message_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_audio_bg);
		holder.mAudioProgressBar = (RateTextCircularProgressBar) convertView
				.findViewById(R.id.audio_progress_bar);
		holder.mAudioPlay = (ImageView) convertView
				.findViewById(R.id.chat_audio_play);
		holder.mAudioReceivedTime = (TextView) convertView
				.findViewById(R.id.audio_received_time);
		holder.mAudioDuration = (TextView) convertView
				.findViewById(R.id.audio_play_time);

		holder.mAudioProgress = (ProgressBar) convertView
				.findViewById(R.id.ringtone_progress);
		holder.mSentAudioProgressBar = (ProgressBar) convertView
				.findViewById(R.id.audio_sent_progress_bar);

		holder.alarm_message_layout = (RelativeLayout) convertView
				.findViewById(R.id.chat_alarm_bg);
		holder.mAlarmDesc = (TextView) convertView
				.findViewById(R.id.alarm_description);
		holder.mAlarmReceivedTime = (TextView) convertView
				.findViewById(R.id.alarm_received_time);
		holder.mAlarmFreq = (TextView) convertView.findViewById(R.id.no_of_times);
		holder.mToggleButton = (ImageView) convertView
				.findViewById(R.id.toggle);
		holder.mAlarmTime = (TextView) convertView.findViewById(R.id.alarm_time);
		holder.mAlarmName = (TextView) convertView.findViewById(R.id.alarm_name);
		holder.mAlarmType = (TextView) convertView
				.findViewById(R.id.alarm_type);

		// Each new row starts with the alarm toggle enabled; getView later enables or disables it
		// from the alarm date.
		holder.mToggleButton.setEnabled(true);
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Real messages take this branch; the else branch at the end builds the placeholder for an
		// empty list.
		if (mChatData != null && mChatData.size() > 0) {
			final XMPPMessages chat = mChatData.get(position);

			// A recycled row is reused only when it carries a ViewHolder tag. The placeholder
			// views built in the else branch are never given one, so they are replaced with a full
			// row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getConvertView(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (holder == null) {
					holder = new ViewHolder();
					convertView = getConvertView(holder);
				}
			}

			// The day header is shown only when the message's isDisplayDayTime value matches the
			// true_val string resource, ignoring case.
			String time = chat.getIsDisplayDayTime();
			if (time.equalsIgnoreCase(mResources.getString(R.string.true_val))) {
				holder.mDateHeader.setVisibility(View.VISIBLE);
				String displayDate = compareDates(chat.getTimeStamp());
				holder.display_date.setText(displayDate);
			} else {
				holder.mDateHeader.setVisibility(View.GONE);
			}
			// Text messages, type 0: a balloon with the message, rendered through Html.fromHtml
			// when DetectHtml treats the text as HTML.
			if (chat.getType().equalsIgnoreCase("0")) {
				holder.playIcon.setVisibility(View.GONE);
				if (chat.isSender()) {
					updateSendParams(userProfilePath, userGender, holder,
							holder.chat_main_layout, true);
				} else {
					updateReceiveParams(chat.getSenderImagePath(),
							chat.getGender(), holder, holder.chat_main_layout,
							true);
				}
				// Hides the other four bodies, which a recycled row may still show from its
				// previous message.
				setVisibleOptions(holder, holder.chat_message_layout);

				if (isHTMLContent(chat.getMessage())) {
					holder.message.setText(Html
							.fromHtml(chat.getMessage()));
				} else {
					holder.message.setText(chat.getMessage());
				}

				// The listener needs an effectively final copy of the row, because convertView may
				// have been reassigned above.
				final View finalConvertView = convertView;
				holder.chat_message_layout
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								mediaShareListener.shareRecord(chat,
										finalConvertView);
								return true;
							}
						});

				baseActivity.navigateToUrl(holder.message);
			} else if (chat.getType().equalsIgnoreCase("4")) {
				holder.playIcon.setVisibility(View.GONE);
				if (chat.isSender()) {
					holder.mToggleButton.setVisibility(View.GONE);
					updateSendParams(userProfilePath, userGender, holder,
							holder.chat_main_layout, true);
				} else {
					holder.mToggleButton.setVisibility(View.VISIBLE);
					updateReceiveParams(chat.getSenderImagePath(),
							chat.getGender(), holder, holder.chat_main_layout,
							true);
				}

				// Every render resets the toggle to off. The asynchronous lookup below switches it
				// on when the user has accepted the alarm.
				holder.mToggleButton
						.setImageResource(R.drawable.toggle_off);
				setVisibleOptions(holder, holder.alarm_message_layout);

				JSONObject alarmObject;
				try {
					alarmObject = new JSONObject(chat.getMessage());
					final RalberexAlarm ralberexAlarm = new RalberexAlarm();
					ralberexAlarm.setAlarmId(alarmObject
							.getString("alarmId"));
					
					// When time_zone is lock, the alarm time comes from actual_alarm_date:
					// getActualDate converts it and dividing by 1000 gives seconds, the same unit
					// as alarmDate. Any other or missing time_zone uses alarmDate as sent.
					if(alarmObject.has("time_zone")){
						if(alarmObject.getString("time_zone").equalsIgnoreCase("lock")){
							ralberexAlarm.setAlarmDate(""+RalberexAlarmUtils.getActualDate(alarmObject.getString("actual_alarm_date")).getTime()/1000);
							
						}else{
							ralberexAlarm.setAlarmDate(alarmObject
									.getString("alarmDate"));
						}
					}else{
						ralberexAlarm.setAlarmDate(alarmObject
								.getString("alarmDate"));
					}
					
					ralberexAlarm.setName(alarmObject
							.getString("alarmname"));
					ralberexAlarm.setContentType(alarmObject
							.getString("contenttype"));
					ralberexAlarm.setPrivacy(alarmObject.getString("privacy"));
					
					// The toggle is clickable only while RalberexAlarmUtils.checkValidAlarm
					// accepts the alarm date.
					if(RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getAlarmDate())){
						holder.mToggleButton.setEnabled(true);
					}else{
						holder.mToggleButton.setEnabled(false);
					}
					holder.mAlarmName.setText(ralberexAlarm.getName());
					// The time is formatted in 24-hour form when the device is set to use it.
					holder.mAlarmTime.setText(RalberexAlarmUtils.alarmTime(
							ralberexAlarm.getAlarmDate(), DateFormat
									.is24HourFormat(chatActivity)));

					
					baseActivity.getDay(ralberexAlarm.getAlarmDate(),
							holder.mAlarmFreq, true);
					ralberexAlarm.getContentType();
					baseActivity.setRalberexTypeText(ralberexAlarm,
							holder.mAlarmType);
					
					// The tag holds the joined flag that the click handler reads. It starts false,
					// and both the lookup and each join or leave result update it.
					holder.mToggleButton.setTag(Boolean.valueOf(false));
					final ViewHolder alarmHolder = holder;
					// Loads the local copy of this alarm and its user rows. Besides setting the
					// toggle state, it copies status, request code and group user list into the
					// alarm parsed from JSON; leave later needs these to cancel the system alarm
					// and decide what to delete.
					getAlarmDetails(ralberexAlarm.getAlarmId(),
							new RalberexAlarmDetails() {

								@Override
								public void setDetails(
										RalberexAlarm ralberexAlarmDetails,
										boolean isJoined) {
									// A null alarm means no local row was found, so the toggle
									// stays off.
									if (ralberexAlarmDetails != null) {
										if (isJoined) {
											alarmHolder.mToggleButton
													.setImageResource(R.drawable.toggle_social);
										} else {
											alarmHolder.mToggleButton
													.setImageResource(R.drawable.toggle_off);
										}
										alarmHolder.mToggleButton.setTag(Boolean
												.valueOf(isJoined));

										ralberexAlarm.setStatus(ralberexAlarmDetails
												.getStatus());

										ralberexAlarm.setRequestCode(ralberexAlarmDetails
												.getRequestCode());

										if (ralberexAlarmDetails
												.getGroupUsersList() != null) {
											ralberexAlarm.setGroupUsersList(ralberexAlarmDetails
													.getGroupUsersList());
										}

									}
								}
							});

					holder.mToggleButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									SoundEffects.getInstance().playSound(1);

									final ImageView buttonView = (ImageView) v;

									// The click handler decides from the flag stored in the tag
									// rather than from the drawable, so every path that changes
									// the image also updates the tag.
									boolean isJoined = (Boolean) buttonView
											.getTag();
									// Already joined, so this tap leaves. The callback turns the
									// toggle off whether or not details come back.
									if (isJoined) {
										joinAlarm(buttonView, ralberexAlarm,
												"leave", "no",
												new RalberexAlarmDetails() {

													@Override
													public void setDetails(
															RalberexAlarm ralberexAlarmDetails,
															boolean isJoined) {
														alarmHolder.mToggleButton
																.setImageResource(R.drawable.toggle_off);
														alarmHolder.mToggleButton
																.setTag(Boolean
																		.valueOf(false));
														if (ralberexAlarmDetails != null) {
															ralberexAlarm
																	.setStatus(ralberexAlarmDetails
																			.getStatus());

															ralberexAlarm
																	.setRequestCode(ralberexAlarmDetails
																			.getRequestCode());

															if (ralberexAlarmDetails
																	.getGroupUsersList() != null) {
																ralberexAlarm
																		.setGroupUsersList(ralberexAlarmDetails
																				.getGroupUsersList());
															}
														}
													}
												});
									} else {
										// Check if another accepted ralberex is
										// already set for the same time
										checkRalberexStatus(
												"join",
												ralberexAlarm,
												new ChatFragment.IPresenceCallBack() {

													@Override
													public void onPresence(
															boolean isThere) {
														// isThere is true when an accepted alarm already
														// exists at this alarm's date. The user is then
														// asked through the quick action whether to replace
														// it.
														if (isThere) {

															chatActivity
																	.ralberexPresenceQuickACtion(new BaseActivity.RalberexReplaceCallback() {

																		@Override
																		public void onReplace(
																				boolean isReplaced) {
																			// On replace, the conflicting alarm held in
																			// presenceCheckuu is first removed with mode delete.
																			// This alarm is joined only inside that call's
																			// details callback, so the two service calls run one
																			// after the other.
																			if (isReplaced) {
																				joinAlarm(
																						buttonView,
																						presenceCheckuu,
																						"delete",
																						"no",
																						new RalberexAlarmDetails() {

																							@Override
																							public void setDetails(
																									RalberexAlarm ralberexAlarmDetails,
																									boolean isJoined) {
																								joinAlarm(
																										buttonView,
																										ralberexAlarm,
																										"join",
																										"no",
																										new RalberexAlarmDetails() {

																											@Override
																											public void setDetails(
																													RalberexAlarm ralberexAlarmDetails,
																													boolean isJoined) {
																												alarmHolder.mToggleButton
																														.setImageResource(R.drawable.toggle_social);
																												alarmHolder.mToggleButton
																														.setTag(Boolean
																																.valueOf(true));
																												if (ralberexAlarmDetails != null) {
																													ralberexAlarm
																															.setStatus(ralberexAlarmDetails
																																	.getStatus());

																													ralberexAlarm
																															.setRequestCode(ralberexAlarmDetails
																																	.getRequestCode());

																													if (ralberexAlarmDetails
																															.getGroupUsersList() != null) {
																														ralberexAlarm
																																.setGroupUsersList(ralberexAlarmDetails
																																		.getGroupUsersList());
																													}
																												}
																											}
																										});
																							}
																						});
																			}
																		}
																	});
															// The quick action is shown only after its replace
															// callback has been set above.
															chatActivity.ralberexPresenceQuickAction
																	.show();
														} else {

															// No conflict: join directly, and turn the toggle on
															// when the result arrives.
															joinAlarm(
																	buttonView,
																	ralberexAlarm,
																	"join",
																	"no",
																	new RalberexAlarmDetails() {

																		@Override
																		public void setDetails(
																				RalberexAlarm ralberexAlarmDetails,
																				boolean isJoined) {
																			alarmHolder.mToggleButton
																					.setImageResource(R.drawable.toggle_social);
																			alarmHolder.mToggleButton
																					.setTag(Boolean
																							.valueOf(true));
																			if (ralberexAlarmDetails != null) {
																				ralberexAlarm
																						.setStatus(ralberexAlarmDetails
																								.getStatus());
																				ralberexAlarm
																						.setRequestCode(ralberexAlarmDetails
																								.getRequestCode());
																				if (ralberexAlarmDetails
																						.getGroupUsersList() != null) {
																					ralberexAlarm
																							.setGroupUsersList(ralberexAlarmDetails
																									.getGroupUsersList());
																				}
																			}
																		}
																	});
														}
													}
												});
									}

								}
							});

				} catch (JSONException e1) {
					// A malformed or incomplete alarm JSON is only logged; the row keeps the off
					// toggle set above.
					e1.printStackTrace();
				}
			} else if (chat.getType().equalsIgnoreCase("3")) {
				holder.playIcon.setVisibility(View.GONE);
				if (chat.isSender()) {
					updateSendParams(userProfilePath, userGender, holder,
							holder.chat_main_layout, false);
				} else {
					updateReceiveParams(chat.getSenderImagePath(),
							chat.getGender(), holder, holder.chat_main_layout,
							false);
				}
				setVisibleOptions(holder, holder.wink_message_layout);
				if (chat.getMessage().length() > 0) {
					String query = "select * from Wink where AssetId ='"
							+ chat.getMessage().replace("'", "''") + "'";
					final ViewHolder tempHolder = holder;
					baseActivity.dbAdapter.getData(query,
							new DatabaseAdapter.OperationComplete() {

								@Override
								public void taskComplete(
										ArrayList<HashMap<String, String>> data,
										byte resp) {
									// A row whose file is on disk is drawn at once. A row whose
									// file is gone, or a missing row, fetches the asset again
									// through getWinks.
									if (data != null) {
										Wink wink = new Wink();
										wink.setFilePath(data.get(0).get(
												"winkFilePath"));
										wink.setWinkId(Integer.parseInt(data
												.get(0).get("AssetId")));
										wink.setWinkBitmap(BitmapFactory
												.decodeFile(data.get(0).get(
														"winkFilePath")));
										wink.setFileUrl(data.get(0).get(
												"winkFileUrl"));
										wink.setWinkName(data.get(0).get(
												"winkname"));
										File f = new File(data.get(0).get(
												"winkFilePath"));
										if (f.exists()) {
											setWink(wink.getWinkBitmap(),
													tempHolder.mWinkImage);
										} else {
											getWinks("" + wink.getWinkId(),
													tempHolder);
										}

									} else {
										getWinks("" + chat.getMessage(),
												tempHolder);
									}
								}
							});
				} else {
					getWinkFromUrl(chat, holder);
				}
			} else if (chat.getType().equalsIgnoreCase("1")) {
				holder.mVideoProgressBar.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.GONE);
				holder.chatImageFile.setEnabled(false);

				if (isHTMLContent(chat.getMessage())) {
					holder.imageCaption.setText(Html.fromHtml(chat
							.getMessage()));
				} else {
					holder.imageCaption.setText(chat.getMessage());
				}

				if (chat.getMessage().length() > 0) {
					holder.imageCaption.setVisibility(View.VISIBLE);
				} else {
					holder.imageCaption.setVisibility(View.GONE);
				}

				setVisibleOptions(holder, holder.image_message_layout);

				if (chat.isSender()) {
					holder.chatImageFile.setEnabled(true);
					holder.mImageProgressBar.setVisibility(View.INVISIBLE);
					updateSendParams(userProfilePath, userGender, holder,
							holder.chat_main_layout, true);

					// Outgoing image still at a local path, not yet replaced by an http or https
					// url.
					if (!isMediaUrlType(chat.getMediaPath())) {
						File uploadFile = new File(chat.getMediaPath());
						if (uploadFile.exists()) {
							holder.chatImageFile.setVisibility(View.VISIBLE);

							final Bitmap bitmap = getBitmapFromMemCache(chat
									.getMediaPath());

							if (bitmap != null) {
								holder.chatImageFile.setImageBitmap(bitmap);
							} else {
								loadBitmap(chat.getMediaPath(),
										holder.chatImageFile, null);
							}
							// Progress 100 on a message not yet uploaded marks it as waiting.
							// Setting it to 0 first keeps later renders of the same message from
							// starting a second upload while this one runs.
							if (!chat.isFileUploaded()
									&& chat.getProgress() == 100) {
								chat.setProgress(0);
								uploadMediaFiletoServer(chat,
										"picture", "image/jpeg",
										holder.mSentImageProgressBar);
								holder.mSentImageProgressBar
										.setVisibility(View.VISIBLE);
							}
							holder.chatImageFile.setTag(chat.getMediaPath());
						}
					} else {

						// Outgoing image whose media path is already a url. Its local copy lives
						// in the sent directory as the timestamp plus .jpeg; for example,
						// timestamp 123 gives <dir>/123.jpeg.
						final String imgFilePath = getImageFilePath(chat.getTimeStamp(),
								RALBEREX_IMAGE_SENT_DIRECTORY);
						File file = new File(imgFilePath);
						// The file counts as ready only with progress 100; a lower progress keeps
						// the spinner and hides the image.
						if (file.exists() && chat.getProgress() == 100) {
							holder.chatImageFile.setEnabled(true);
							holder.mImageProgressBar
							.setVisibility(View.INVISIBLE);
							holder.chatImageFile.setVisibility(View.VISIBLE);
							final ViewHolder tempHolder = holder;
							Bitmap bitmap = getBitmapFromMemCache(imgFilePath);
							if (bitmap != null) {
								holder.chatImageFile.setImageBitmap(bitmap);
							} else {
								loadBitmap(imgFilePath, holder.chatImageFile,
										new BitmapWorkerTask.BitmapCallback() {

									@Override
									public void setBitmap(Bitmap bitmap) {
										// When the worker reports a null bitmap, the file is
										// treated as unreadable and the image is downloaded again
										// into the same path.
										if (bitmap == null) {
											tempHolder.chatImageFile
											.setEnabled(false);
											downloaderThread = new FileDownloaderThread(
													baseActivity,
													chat.getMediaPath(),
													RALBEREX_IMAGE_SENT_DIRECTORY,
													chat.getTimeStamp()
													+ ".jpeg",
													new ImageDownloadHandler(
															chat,
															tempHolder.mImageProgressBar,
															imgFilePath,
															tempHolder.chatImageFile));
											downloaderThread.start();
										}
									}
								});
							}

						} else {
							holder.mImageProgressBar.setVisibility(View.VISIBLE);
							holder.chatImageFile.setVisibility(View.INVISIBLE);
							// Progress 100 with no file starts a download. Lower values are only
							// shown on the bar, without starting another thread.
							if (chat.getProgress() == 100) {
								downloaderThread = new FileDownloaderThread(
										baseActivity,
										chat.getMediaPath(),
										RALBEREX_IMAGE_SENT_DIRECTORY,
										chat.getTimeStamp() + ".jpeg",
										new ImageDownloadHandler(chat,
												holder.mImageProgressBar,
												imgFilePath,
												holder.chatImageFile));
								downloaderThread.start();
							} else {
								holder.mImageProgressBar.setProgress(chat
										.getProgress());
							}
						}
						holder.chatImageFile.setTag(imgFilePath);
					}
				} else {
					// Received images follow the same rules in the received directory. The sent
					// progress bar belongs to uploads, so it is hidden here.
					holder.mSentImageProgressBar.setVisibility(View.INVISIBLE);
					final String imgFilePath = getImageFilePath(chat.getTimeStamp(),
							RALBEREX_IMAGE_RECEIVED_DIRECTORY);
					updateReceiveParams(chat.getSenderImagePath(),
							chat.getGender(), holder, holder.chat_main_layout,
							true);
					File file = new File(imgFilePath);
					if (file.exists() && chat.getProgress() == 100) {
						holder.chatImageFile.setEnabled(true);
						holder.mImageProgressBar.setVisibility(View.INVISIBLE);
						holder.chatImageFile.setVisibility(View.VISIBLE);
						final ViewHolder tempHolder = holder;
						Bitmap bitmap = getBitmapFromMemCache(imgFilePath);
						if (bitmap != null) {
							holder.chatImageFile.setImageBitmap(bitmap);
						} else {
							loadBitmap(imgFilePath, holder.chatImageFile,
									new BitmapWorkerTask.BitmapCallback() {

								@Override
								public void setBitmap(Bitmap bitmap) {
									if (bitmap == null) {
										tempHolder.chatImageFile
										.setEnabled(false);
										downloaderThread = new FileDownloaderThread(
												baseActivity,
												chat.getMediaPath(),
												RALBEREX_IMAGE_RECEIVED_DIRECTORY,
												chat.getTimeStamp()
												+ ".jpeg",
												new ImageDownloadHandler(
														chat,
														tempHolder.mImageProgressBar,
														imgFilePath,
														tempHolder.chatImageFile));
										downloaderThread.start();
									}
								}
							});
						}
					} else {
						holder.mImageProgressBar.setVisibility(View.VISIBLE);
						holder.chatImageFile.setVisibility(View.INVISIBLE);
						if (chat.getProgress() == 100) {
							downloaderThread = new FileDownloaderThread(
									baseActivity,
									chat.getMediaPath(),
									RALBEREX_IMAGE_RECEIVED_DIRECTORY,
									chat.getTimeStamp() + ".jpeg",
									new ImageDownloadHandler(chat,
											holder.mImageProgressBar,
											imgFilePath, holder.chatImageFile));
							downloaderThread.start();
						} else {
							holder.mImageProgressBar.setProgress(chat
									.getProgress());
						}

					}
					holder.chatImageFile.setTag(imgFilePath);
				}

				// Opens ChatGalleryActivity with the path from the view's tag and the other user's
				// id; a null tag does nothing.
				holder.chatImageFile
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.getTag() != null) {
									Intent photoPickerIntent = new Intent(
											chatActivity,
											ChatGalleryActivity.class);
									photoPickerIntent.putExtra("imagePath", v.getTag()
											.toString());
									photoPickerIntent.putExtra("id",
											otherUserId);
									baseActivity
									.startActivity(photoPickerIntent);
								}
							}
						});

				final View rootView = convertView;
				holder.chatImageFile
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								mediaShareListener.shareRecord(chat, rootView);
								return true;
							}
						});
			}else if (chat.getType().equalsIgnoreCase("8")) {
				
				holder.mImageProgressBar.setVisibility(View.GONE);
				displayVideoMessage(chat,holder);
				final View rootView = convertView;
				holder.chatImageFile
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								mediaShareListener.shareRecord(chat, rootView);
								return true;
							}
						});
			} else if (chat.getType().equalsIgnoreCase("2")) {
				holder.playIcon.setVisibility(View.GONE);
				String audioFilePath = null;
				String songDuration = "";
				if (chat.isSender()) {
					holder.mAudioProgressBar.setVisibility(View.INVISIBLE);
					updateSendParams(userProfilePath, userGender, holder,
							holder.chat_main_layout, true);

					if (!isMediaUrlType(chat.getMediaPath())) {
						File uploadFile = new File(chat.getMediaPath());
						if (uploadFile.exists()) {
							holder.mAudioPlay.setVisibility(View.VISIBLE);
							holder.mAudioProgressBar.setVisibility(View.GONE);

							// Duration text for the local file; for example, 125000 ms is shown as
							// "2 : 05  ".
							songDuration = ""
									+ getUpdatedTime(getAudioDuration(
											chat.getMediaPath(), null));

							if (!chat.isFileUploaded()
									&& chat.getProgress() == 100) {
								chat.setProgress(0);
								uploadMediaFiletoServer(chat,
										"audio", "audio/mp3",
										holder.mSentAudioProgressBar);
								holder.mSentAudioProgressBar
										.setVisibility(View.VISIBLE);
							}
							holder.mAudioPlay.setTag(chat.getMediaPath());
						}
					} else {
						audioFilePath = getAudioFilePath(chat.getTimeStamp(),
								RALBEREX_AUDIO_SENT_DIRECTORY);
						
						File file = new File(audioFilePath);
						if (file.exists() && chat.getProgress() == 100) {
							holder.mAudioPlay.setVisibility(View.VISIBLE);
							holder.mAudioProgressBar.setVisibility(View.GONE);
							songDuration = ""
									+ getUpdatedTime(getAudioDuration(
											audioFilePath, null));
													
							final ViewHolder holderTemp = holder;
							final String filePath = audioFilePath;
							
							// A second metadata read, this time with a callback, checks that the
							// file is readable. On failure the file is deleted and downloaded
							// again, the audio counterpart of the image decode check.
							getAudioDuration(filePath,
									new AudioCallback() {

										@Override
										public void isErrorFile(boolean isError) {
											if (isError) {
												new File(filePath).delete();
												downloaderThread = new FileDownloaderThread(
														baseActivity,
														chat.getMediaPath(),
														RALBEREX_AUDIO_SENT_DIRECTORY,
														chat.getTimeStamp()
																+ ".mp3",
														new AudioDownloadHandler(
																chat,
																filePath,
																holderTemp));
												downloaderThread.start();
											}
										}
									});
						} else {
							holder.mAudioProgressBar.setVisibility(View.VISIBLE);
							holder.mAudioPlay.setVisibility(View.GONE);
							if (chat.getProgress() == 100) {
								downloaderThread = new FileDownloaderThread(
										baseActivity,
										chat.getMediaPath(),
										RALBEREX_AUDIO_SENT_DIRECTORY,
										chat.getTimeStamp() + ".mp3",
										new AudioDownloadHandler(chat,
												audioFilePath, holder));
								downloaderThread.start();
							} else {
								holder.mAudioProgressBar.setProgress(chat
										.getProgress());
							}
						}
						holder.mAudioPlay.setTag(audioFilePath);
					}
				} else {
					holder.mSentAudioProgressBar.setVisibility(View.INVISIBLE);
					audioFilePath = getAudioFilePath(chat.getTimeStamp(),
							RALBEREX_AUDIO_RECEIVED_DIRECTORY);
					updateReceiveParams(chat.getSenderImagePath(),
							chat.getGender(), holder, holder.chat_main_layout,
							true);

					File file = new File(audioFilePath);
							
					if (file.exists() && chat.getProgress() == 100) {
						holder.mAudioPlay.setVisibility(View.VISIBLE);
						holder.mAudioProgressBar.setVisibility(View.GONE);
						songDuration = ""
								+ getUpdatedTime(getAudioDuration(
										audioFilePath, null));
						final ViewHolder holderTemp = holder;
						final String filePath = audioFilePath;
						getAudioDuration(filePath, new AudioCallback() {

							@Override
							public void isErrorFile(boolean isError) {
								if (isError) {
									new File(filePath).delete();
									downloaderThread = new FileDownloaderThread(
											baseActivity,
											chat.getMediaPath(),
											RALBEREX_AUDIO_RECEIVED_DIRECTORY,
											chat.getTimeStamp() + ".mp3",
											new AudioDownloadHandler(chat,
													filePath, holderTemp));
									downloaderThread.start();
								}
							}
						});
					} else {
						holder.mAudioProgressBar.setVisibility(View.VISIBLE);
						holder.mAudioPlay.setVisibility(View.GONE);
						if (chat.getProgress() == 100) {
							downloaderThread = new FileDownloaderThread(
									baseActivity,
									chat.getMediaPath(),
									RALBEREX_AUDIO_RECEIVED_DIRECTORY,
									chat.getTimeStamp() + ".mp3",
									new AudioDownloadHandler(chat,
											audioFilePath, holder));
							downloaderThread.start();
						} else {
							holder.mAudioProgressBar.setProgress(chat
									.getProgress());
						}

					}
					holder.mAudioPlay.setTag(audioFilePath);
				}

				// State 1 (playing) and state 2 (paused) both draw the shared startTime. State 0
				// shows the full duration computed above. The bar's maximum is the duration that
				// play() stored in the message.
				holder.mAudioProgress.setMax(chat.getMaxTime());
				if (chat.getPlayState() == 1) {
					holder.mAudioProgress.setVisibility(View.VISIBLE);
					holder.mAudioPlay.setSelected(true);
					holder.mAudioProgress.setProgress(chat.getAudioProgress());
					try {
						holder.mAudioDuration
								.setText(getUpdatedTime((long) startTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (chat.getPlayState() == 2) {
					holder.mAudioProgress.setVisibility(View.VISIBLE);
					holder.mAudioPlay.setSelected(false);
					holder.mAudioProgress.setProgress(chat.getAudioProgress());
					try {
						holder.mAudioDuration
								.setText(getUpdatedTime((long) startTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (chat.getPlayState() == 0) {

					holder.mAudioProgress.setVisibility(View.VISIBLE);
					holder.mAudioPlay.setSelected(false);
					holder.mAudioProgress.setProgress(chat.getAudioProgress());
					holder.mAudioDuration.setText(songDuration);
				}
				setVisibleOptions(holder, holder.audio_message_layout);
			}

			// All five time labels are filled whatever the type, since only the visible body shows
			// its label.
			holder.mMsgreceivedTime.setText(formatDatetoTime(chat
					.getTimeStamp()));
			holder.mImgReceivedTime.setText(formatDatetoTime(chat
					.getTimeStamp()));
			holder.mAudioReceivedTime.setText(formatDatetoTime(chat
					.getTimeStamp()));
			holder.mWinkReceivedTime.setText(formatDatetoTime(chat
					.getTimeStamp()));
			holder.mAlarmReceivedTime.setText(formatDatetoTime(chat
					.getTimeStamp()));

			// Keeps the image from taking focus, which in a list row can stop the row itself from
			// receiving item clicks.
			holder.chatImageFile.setFocusable(false);

			// A second tap on the same message pauses it when it is playing (state 1) and
			// otherwise starts it. A tap on another message first releases the player and resets
			// the previous message to state 0 with zero progress and max time.
			holder.mAudioPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					if (position >= 0) {
						previousXmppMsg = currentMsg;
						currentMsg = mChatData.get(position);
						if (currentMsg != null) {
							// To resume after a pause the player already holds this source, so
							// setDataSource and prepare throw IllegalStateException, which is
							// caught, and play() restarts the paused player. After completion the
							// player was replaced with a new one, so the source is set from
							// scratch.
							if (currentMsg.equals(previousXmppMsg)) {

								if (currentMsg.getPlayState() == 1) {
									pause();
								} else {

									try {
										mediaPlayer.setDataSource(v.getTag()
												.toString());
									} catch (IllegalArgumentException
											| SecurityException
											| IllegalStateException
											| IOException e) {
										e.printStackTrace();
									}

									try {
										mediaPlayer.prepare();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

									// play() uses the button's parent to find the row's progress
									// bar, icon and time views.
									play(v.getParent());
								}
							} else {
								// Switching rows: releaseMediaPlayer leaves a new idle player,
								// ready for the new source.
								releaseMediaPlayer();
								if (previousXmppMsg != null) {
									previousXmppMsg
											.setPlayState(0);
									previousXmppMsg.setAudioProgress(0);
									previousXmppMsg.setMaxTime(0);
									notifyDataSetChanged();
								}
								if (currentMsg.getPlayState() == 1) {
									pause();
								} else {
									currentMsg.setMaxTime(0);
									currentMsg.setAudioProgress(0);
									notifyDataSetChanged();

									try {
										mediaPlayer.setDataSource(v.getTag()
												.toString());
									} catch (IllegalArgumentException
											| SecurityException
											| IllegalStateException
											| IOException e) {
										e.printStackTrace();
									}

									try {
										mediaPlayer.prepare();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

									play(v.getParent());

								}
							}
						}
					}

				}
			});

			holder.mProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only received messages open a profile, and they use the user given to
					// setRalberexUser.
					if (!chat.isSender()) {

						chatFragment.onProfileListItemClick(ralberexUser,
								chatFragment);
					}
				}
			});
		} else {
			// Placeholder row for an empty list: the chat_default_item layout after a search,
			// otherwise an empty View.
			convertView = isAfterSearch ? inflater.inflate(
					R.layout.chat_default_item, null, false) : new View(
					chatActivity);
		}
		return convertView;
	}

	/**
	 * Places a video row on the sender or receiver side inside the image body, and shows the
	 * caption only when the message has text. The play icon starts hidden until downloadOrDisplay
	 * finds a playable file.
	 */
	public void setVideoUI(XMPPMessages chat,ViewHolder holder){
		if (chat.isSender()) {
			updateSendParams(userProfilePath, userGender, holder,
					holder.chat_main_layout, true);
		} else {
			updateReceiveParams(chat.getSenderImagePath(), chat.getGender(),
					holder, holder.chat_main_layout, true);
		}

		setVisibleOptions(holder, holder.image_message_layout);

		if (chat.getMessage().length() > 0) {
			holder.imageCaption.setVisibility(View.VISIBLE);
			if (isHTMLContent(chat.getMessage())) {
				holder.imageCaption.setText(Html.fromHtml(chat.getMessage()));
			} else {
				holder.imageCaption.setText(chat.getMessage());
			}
		} else {
			holder.imageCaption.setVisibility(View.GONE);
		}
		holder.playIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Decides on each render whether a video row shows its file, an upload or a download, keyed by
	 * the message timestamp; files are the timestamp plus .mp4 in the sent or received video
	 * directory. Downloads are registered in ChatServices.handlerInstances, so a later render
	 * finds the running VideoDownloaderHandler instead of starting another thread.
	 */
	public void downloadOrDisplay(final XMPPMessages chat,final ViewHolder holder){
		File thumbDirectory ;
		File videoDirectory;
		if (chat.isSender()) {
			thumbDirectory = RALBEREX_VIDEO_THUMB_SENT_DIRECTORY;
			videoDirectory = RALBEREX_VIDEO_SENT_DIRECTORY;
		} else {
			thumbDirectory = RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY;
			videoDirectory = RALBEREX_VIDEO_RECEIVED_DIRECTORY;
		}

		// A missing thumbnail directory makes the activity create the chat directories before any
		// path is used.
		if (thumbDirectory != null && !thumbDirectory.exists()) {
			if(chatActivity != null){
				chatActivity.createChatDirectories();
			}
		}

		String thumbFilePath = getImageFilePath(chat.getTimeStamp(),
				thumbDirectory);

		String videoFilePath = getVideoFilePath(chat.getTimeStamp(),
				videoDirectory);

		File thumbFile = new File(thumbFilePath);

		final File videoFile = new File(videoFilePath);

		if (chat.isSender()) {
			if (videoFile.exists()) {
				holder.mVideoProgressBar.setVisibility(View.GONE);
				holder.mSentImageProgressBar.setVisibility(View.GONE);
				if (chat.isFileUploaded()) {
					holder.chatImageFile.setVisibility(View.VISIBLE);
					holder.chatImageFile.setEnabled(true);
					holder.playIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile, baseActivity.getDisplayOptions(),null);
				} else {
					holder.chatImageFile.setVisibility(View.INVISIBLE);
					holder.chatImageFile.setEnabled(false);
					holder.mSentImageProgressBar.setVisibility(View.VISIBLE);
					holder.playIcon.setVisibility(View.GONE);
					// As with images, progress 100 marks an upload that has not started yet;
					// uploadMediaFiletoServer sets it back to 0.
					if (chat.getProgress() == 100) {
						chat.setUploading(true);
						uploadMediaFiletoServer(chat,
								"video", "video/*",
								holder.mSentImageProgressBar);
					}
				}
			} else {
				holder.mVideoProgressBar.setVisibility(View.GONE);
				holder.mSentImageProgressBar.setVisibility(View.GONE);

				if (app != null) {
					ChatServices chatServices = app.getChatServices();
					if (chatServices != null) {

						// An existing handler means an earlier render of this message already
						// started the download.
						VideoDownloaderHandler downloaderHandler = chatServices.handlerInstances
								.get(chat.getTimeStamp());
						if (downloaderHandler != null) {
							if (downloaderHandler.isDownloadComplete()) {
								/** Already Downloaded */
								downloaderHandler.setXmppMessage(chat);
								// The finished entry is dropped, so later renders go by the file
								// alone.
								chatServices.handlerInstances.remove(chat
										.getTimeStamp());
								if (videoFile.exists()) {
									holder.mVideoProgressBar
											.setVisibility(View.GONE);
									holder.chatImageFile.setEnabled(true);
									holder.playIcon
											.setVisibility(View.VISIBLE);
		
									holder.chatImageFile
											.setVisibility(View.VISIBLE);
						
									ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile, baseActivity.getDisplayOptions(),null);
								}
							} else {
								holder.mVideoProgressBar
										.setVisibility(View.GONE);
								holder.chatImageFile.setEnabled(false);
								// Still downloading: copy the handler's progress into the new
								// message object and point the handler at it, so later updates
								// land on the object the list now holds.
								chat.setProgress(downloaderHandler
										.getCurrentProgress());
								downloaderHandler.setXmppMessage(chat);
							}
						} else {
							if (!videoFile.exists()) {
								holder.mVideoProgressBar
										.setVisibility(View.GONE);
								holder.chatImageFile.setEnabled(false);

								// First render without a file: the handler is registered before
								// the thread starts, so a re-render during the download finds it.
								final VideoDownloaderHandler mHandler = new VideoDownloaderHandler(
										chat, videoFilePath);
								mHandler.setXmppMessage(chat);
								mHandler.setCurrentProgress(0);
								chatServices.handlerInstances.put(
										chat.getTimeStamp(), mHandler);
								videoDownloaderThread = new FileDownloaderThread(
										baseActivity, chat.getMediaPath(),
										videoDirectory, chat.getTimeStamp()
												+ ".mp4", mHandler);
								videoDownloaderThread.start();
							} else {
								holder.mVideoProgressBar
										.setVisibility(View.GONE);
								holder.chatImageFile.setEnabled(true);
								holder.playIcon
										.setVisibility(View.VISIBLE);
					
								holder.chatImageFile
										.setVisibility(View.VISIBLE);
				
								ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile, baseActivity.getDisplayOptions(),null);
							}
						}
					}
				}

				// Progress from 0 to 99 shows the download bar with that value; 100 or a negative
				// value hides it.
				if (chat.getProgress() >= 0 && chat.getProgress() < 100) {
					holder.mVideoProgressBar.setVisibility(View.VISIBLE);
					holder.mVideoProgressBar.setProgress(chat.getProgress());
				} else {
					holder.mVideoProgressBar.setVisibility(View.GONE);
				}

			}
		} else {
			holder.mSentImageProgressBar.setVisibility(View.GONE);
			if (app != null) {

				ChatServices chatServices = app.getChatServices();
				if (chatServices != null) {

					final VideoDownloaderHandler downloaderHandler = chatServices.handlerInstances
							.get(chat.getTimeStamp());
					
					// Received videos use the same handler lookup. A running download hides the
					// preview and play icon until the file is complete.
					if (downloaderHandler != null) {
						if (downloaderHandler.isDownloadComplete()) {
							chatServices.handlerInstances.remove(chat
									.getTimeStamp());
							if (videoFile.exists()) {

								chat.setProgress(downloaderHandler
										.getCurrentProgress());
								downloaderHandler.setXmppMessage(chat);

								holder.mVideoProgressBar.setVisibility(View.GONE);

								holder.playIcon
										.setVisibility(View.VISIBLE);
									
									ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile, baseActivity.getDisplayOptions(),null);

								holder.chatImageFile
										.setVisibility(View.VISIBLE);

							}
						} else {
							holder.chatImageFile.setVisibility(View.INVISIBLE);
							holder.playIcon.setVisibility(View.GONE);
							chat.setProgress(downloaderHandler
									.getCurrentProgress());
							downloaderHandler.setXmppMessage(chat);
						}
					} else {
						if (!videoFile.exists()) {

							holder.chatImageFile.setVisibility(View.INVISIBLE);
							holder.playIcon.setVisibility(View.GONE);
							holder.mVideoProgressBar.setVisibility(View.VISIBLE);

							final VideoDownloaderHandler mHandler = new VideoDownloaderHandler(
									chat, videoFilePath);
							mHandler.setXmppMessage(chat);
							
							
							chatServices.handlerInstances.put(
									chat.getTimeStamp(), mHandler);
							videoDownloaderThread = new FileDownloaderThread(
									baseActivity, chat.getMediaPath(),
									videoDirectory, chat.getTimeStamp()
											+ ".mp4", mHandler);
							videoDownloaderThread.start();

						} else {
							
							holder.mVideoProgressBar.setVisibility(View.GONE);

							holder.playIcon
									.setVisibility(View.VISIBLE);
		            		    ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile,baseActivity.getDisplayOptions() ,null);
							holder.chatImageFile.setVisibility(View.VISIBLE);

						}
					}
				}
			}
			if (chat.getProgress() >= 0 && chat.getProgress() < 100) {
				holder.mVideoProgressBar.setVisibility(View.VISIBLE);
				holder.mVideoProgressBar.setProgress(chat.getProgress());
			} else {
				holder.mVideoProgressBar.setVisibility(View.GONE);
			}
		}

		// The tap listener reads this tag to open VideoPreviewActivity with the expected local
		// path.
		holder.chatImageFile.setTag(videoFilePath);
	}

	/**
	 * Order matters: setVideoUI resets visibility before downloadOrDisplay decides what to show.
	 */
	private void displayVideoMessage(XMPPMessages chat, final ViewHolder holder) {
		setVideoUI(chat,holder);
		holder.chatImageFile.setOnClickListener(videoClickListenr);
		
		downloadOrDisplay(chat, holder);
	}

	/**
	 * Shared by every video row. It passes the tagged path and a selectedMode of -1 to
	 * VideoPreviewActivity.
	 */
	View.OnClickListener videoClickListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Intent videoPickerIntent = new Intent(
						chatActivity, VideoPreviewActivity.class);

				videoPickerIntent.putExtra("videoPath", v.getTag()
						.toString());
				videoPickerIntent.putExtra("selectedMode", -1);
				baseActivity.startActivity(videoPickerIntent);
			}
		}
	};

	/**
	 * Winks sent by url are stored as the timestamp plus .jpeg in the received image directory.
	 * Without the file, the wink is hidden and downloaded, and WinkMediaDownloadHandler shows it
	 * when done. With the file, the cache is used or the file is decoded, and it is downloaded
	 * again if the decode yields null.
	 */
	private void getWinkFromUrl(XMPPMessages chat, final ViewHolder holder) {
		String winkFilePath = getImageFilePath(chat.getTimeStamp(),
				RALBEREX_IMAGE_RECEIVED_DIRECTORY);
		File file = new File(winkFilePath);

		if (!file.exists()) {
			holder.mWinkImage.setVisibility(View.GONE);

			downloaderThread = new FileDownloaderThread(baseActivity,
					chat.getMediaPath(), RALBEREX_IMAGE_RECEIVED_DIRECTORY,
					chat.getTimeStamp() + ".jpeg",
					new WinkMediaDownloadHandler(chat, winkFilePath, holder));
			downloaderThread.start();
		} else {

			final ViewHolder tempHolder = holder;
			Bitmap bitmap = getBitmapFromMemCache(winkFilePath);
			if (bitmap != null) {
				holder.mWinkImage.setImageBitmap(bitmap);
			} else {
				loadWink(winkFilePath, holder.mWinkImage, new BitmapWorkerTask.BitmapCallback() {

					@Override
					public void setBitmap(Bitmap bitmap) {
						if (bitmap == null) {
							tempHolder.mWinkImage.setEnabled(false);
							downloaderThread = new FileDownloaderThread(
									baseActivity,
									chat.getMediaPath(),
									RALBEREX_IMAGE_RECEIVED_DIRECTORY,
									chat.getTimeStamp() + ".jpeg",
									new WinkMediaDownloadHandler(chat,
											winkFilePath, tempHolder));
							downloaderThread.start();
						}
					}
				});
			}
		}
		holder.mWinkImage.setTag(winkFilePath);
	}

	/**
	 * Asks the alarm service for the wink asset with this id on behalf of the current user. Only
	 * the first asset returned is downloaded; an empty or null result leaves the row as it is.
	 */
	private void getWinks(String assetId, final ViewHolder holder) {

		app.getAlarmServices().getAssets(userId, "winks", assetId,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						@SuppressWarnings("unchecked")
						ArrayList<AssetData> assetData = (ArrayList<AssetData>) object;
						if (assetData != null && assetData.size() > 0) {
							downloadwink(assetData.get(0), holder);
						}
					}
				});
	}

	/**
	 * Downloads one asset into the wink directory through AssetThreadPool. The handler uses the
	 * holder's audio progress bar as the wink's progress and hides the image until the download is
	 * done.
	 */
	protected void downloadwink(AssetData assetData, ViewHolder holder) {
		ArrayList<AssetData> assetDatas = new ArrayList<AssetData>();
		assetDatas.add(assetData);
		new AssetThreadPool(baseActivity, assetDatas, "Wink",
				RALBEREX_WINK_DIRECTORY, new WinkDownloadHandler(
						holder.mAudioProgressBar, assetData, holder.mWinkImage));
	}

	/**
	 * Leaves exactly one of the five bodies visible; video rows pass the image body.
	 */
	private void setVisibleOptions(ViewHolder holder, RelativeLayout layout) {
		holder.chat_message_layout.setVisibility(View.GONE);
		holder.image_message_layout.setVisibility(View.GONE);
		holder.audio_message_layout.setVisibility(View.GONE);
		holder.wink_message_layout.setVisibility(View.GONE);
		holder.alarm_message_layout.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Lays out an outgoing row: the profile picture is a square of circle_image_width aligned
	 * right with a 5 px left margin, and the body sits to its left. Picture, gender background and
	 * special-profile frame come from the current user's stored values. showBg false, passed for
	 * winks, makes the body transparent instead of using the send balloon.
	 */
	private void updateSendParams(String imagePath, String gender,
			ViewHolder holder, RelativeLayout messageLayout, boolean showBg) {

		// Read on every call, unlike the other profile values, which the constructor caches.
		String mSpecialProfile = SharedPreferencesUtils.readString(
				chatActivity, "isSpecialProfile", "no");

		int height = (int) mResources.getDimension(R.dimen.circle_image_width);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				height, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		layoutParams.setMargins(5, 0, 0, 0);
		holder.chat_image_layout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A new LayoutParams replaces whatever side rule a recycled row had, so no RIGHT_OF rule
		// from an incoming row remains.
		layoutParams1.addRule(RelativeLayout.LEFT_OF,
				holder.chat_image_layout.getId());
		messageLayout.setLayoutParams(layoutParams1);

		// Any gender value other than male, ignoring case, gets the female background.
		if (gender.equalsIgnoreCase("male")) {
			holder.mProfile.setBackgroundResource(R.drawable.male);
		} else {
			holder.mProfile.setBackgroundResource(R.drawable.female);
		}

		if (mSpecialProfile.equalsIgnoreCase("yes")) {
			holder.mSpecialProfileBg.setVisibility(View.VISIBLE);
		} else {
			holder.mSpecialProfileBg.setVisibility(View.GONE);
		}
		holder.mProfile.setImageUrl(imagePath, app.getImageLoader());
		if (showBg) {
			messageLayout.setBackgroundResource(R.drawable.chat_baloon_send);
		} else {
			messageLayout.setBackgroundColor(mResources
					.getColor(android.R.color.transparent));
		}
	}

	/**
	 * Mirror of updateSendParams for incoming rows, with the picture on the left. The imagePath
	 * argument is overwritten with the chat partner's path, so every incoming row shows the
	 * partner's picture, while the gender still comes from the message.
	 */
	private void updateReceiveParams(String imagePath, String gender,
			ViewHolder holder, RelativeLayout messageLayout, boolean showBg) {

		imagePath = chatCurrentUser.getImagePath();

		int height = (int) mResources.getDimension(R.dimen.circle_image_width);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				height, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		layoutParams.setMargins(0, 0, 5, 0);

		holder.chat_image_layout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.RIGHT_OF,
				holder.chat_image_layout.getId());
		messageLayout.setLayoutParams(layoutParams1);

		if (chatCurrentUser.getSpecialProfile().equalsIgnoreCase("yes")) {
			holder.mSpecialProfileBg.setVisibility(View.VISIBLE);
		} else {
			holder.mSpecialProfileBg.setVisibility(View.GONE);
		}

		if (gender.equalsIgnoreCase("male")) {
			holder.mProfile.setBackgroundResource(R.drawable.male);
		} else {
			holder.mProfile.setBackgroundResource(R.drawable.female);
		}

		holder.mProfile.setImageUrl(imagePath, app.getImageLoader());
		if (showBg) {
			messageLayout
					.setBackgroundResource(R.drawable.chat_baloon_receive);
		} else {
			messageLayout.setBackgroundColor(mResources
					.getColor(android.R.color.transparent));
		}
	}

	/**
	 * The timestamp is a decimal string in seconds and is scaled to milliseconds. HH:mm is used
	 * when the device is set to 24-hour time, otherwise hh:mm aa. A non-numeric string throws
	 * NumberFormatException.
	 */
	private String formatDatetoTime(String time) {
		long millisSeconds = Long.parseLong(time) * 1000;
		Date date = new Date(millisSeconds);
		SimpleDateFormat strDateFormat;
		if (DateFormat.is24HourFormat(chatActivity)) {
			strDateFormat = new SimpleDateFormat(
					"HH:mm");
		} else {
			strDateFormat = new SimpleDateFormat(
					"hh:mm aa");
		}
		return strDateFormat.format(date);
	}

	/**
	 * Reduces both today and the message time to a day: each is formatted as yyyy-MM-dd and parsed
	 * back with slashes through the Date(String) constructor, giving local midnight. Equal days
	 * give the chat_today string; otherwise the chat_date format is filled with the lowercase
	 * month name, two-digit day and year. Any exception is logged and null is returned.
	 */
	public String compareDates(String time) {

		long millisSeconds = Long.parseLong(time) * 1000;
		SimpleDateFormat sdf;

		String date1 = null;
		try {
			sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			String formattedDate = sdf.format(new Date());
			Date sysDate = new Date(formattedDate.replace("-", "/"));
			String messageDate = sdf.format(new Date(millisSeconds));
			Date snct = new Date(messageDate.replace("-", "/"));
			if (snct.compareTo(sysDate) == 0) {
				date1 = baseActivity.getString(R.string.chat_today);
			} else {
				String month = (String) DateFormat.format(
						"MMMM", snct);
				String day = (String) DateFormat.format(
						"dd", snct);
				String year = (String) DateFormat.format(
						"yyyy", snct);
				date1 = String.format(
						baseActivity.getString(R.string.chat_date),
						month.toLowerCase(), day, year);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return date1;
	}

	/**
	 * Scales the wink by screen width in pixels: up to 600 it shrinks to two thirds, up to 800 it
	 * is unchanged, up to 1200 it grows by 1.4, and wider screens use 1.8. A 90x90 wink becomes
	 * 60x60, 90x90, 126x126 or 162x162. A null bitmap throws NullPointerException.
	 */
	public void setWink(Bitmap winkbitmap, ImageView winkImageView) {

		int originalHeight = winkbitmap.getHeight();
		int originalWidth = winkbitmap.getWidth();
		int increasedHeight = originalHeight;
		int increasedWidth = originalWidth;

		int currentWidth = this.context.getResources().getDisplayMetrics().widthPixels;

		if (currentWidth <= 600) {
			if (increasedHeight > (int) (originalHeight / 1.5)) {
				increasedHeight = (int) (originalHeight / 1.5);
			}

			if (increasedWidth > (int) (originalWidth / 1.5)) {
				increasedWidth = (int) (originalWidth / 1.5);
			}
		} else if (currentWidth <= 800) {
			// original size is kept
		} else if (currentWidth <= 1200) {
			if (increasedHeight < (int) (originalHeight * 1.4)) {
				increasedHeight = (int) (originalHeight * 1.4);
			}

			if (increasedWidth < (int) (originalWidth * 1.4)) {
				increasedWidth = (int) (originalWidth * 1.4);
			}
		} else {
			increasedHeight = (int) (originalHeight * 1.8);
			if (increasedWidth < (int) (originalWidth * 1.8)) {
				increasedWidth = (int) (originalWidth * 1.8);
			}
		}

		Bitmap bmp1 = Bitmap.createScaledBitmap(winkbitmap, increasedWidth,
				increasedHeight, true);
		winkImageView.setImageBitmap(bmp1);
	}

	/**
	 * Media files are named by the message timestamp plus an extension inside the given directory;
	 * the three helpers differ only in the extension.
	 */
	private String getImageFilePath(String timeStamp, File mPath) {
		return mPath + File.separator + timeStamp + ".jpeg";
	}

	private String getVideoFilePath(String timeStamp, File mPath) {
		return mPath + File.separator + timeStamp + ".mp4";
	}

	private String getAudioFilePath(String timeStamp, File mPath) {
		return mPath + File.separator + timeStamp + ".mp3";
	}

	/**
	 * Reads only the bounds first, then doubles the sample size while both halved dimensions stay
	 * at least 200 px. For example, 1600x1200 stops at scale 4, where the halves are 200 and 150,
	 * and decodes at about 400x300. Any Throwable, including OutOfMemoryError, is logged and null
	 * is returned.
	 */
	public Bitmap decodeFile(String path) {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 200;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);

			int scale = 1;
			while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE
					&& o.outHeight / scale / 2 >= IMAGE_MAX_SIZE)
				scale *= 2;
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeFile(path, o2);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Stores the last polled position in the message and marks it state 2. A player that is not
	 * playing is left alone, but the state still changes.
	 */
	public void pause() {
		try {
			if (currentMsg != null) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				currentMsg.setAudioProgress((int) startTime);
				currentMsg.setPlayState(2);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats milliseconds as minutes, " : ", two-digit seconds and two trailing spaces. For
	 * 125000 that is 2 minutes and 125 - 120 = 5 seconds, giving "2 : 05  ".
	 */
	private String getUpdatedTime(long remainingTime) {
		String time = String
				.format("%1$01d : %2$02d  ",
						TimeUnit.MILLISECONDS.toMinutes(remainingTime),
						TimeUnit.MILLISECONDS.toSeconds(remainingTime)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(remainingTime)));
		return time;
	}

	/**
	 * Must be called after the player is prepared. mainLayout is the play button's parent, and its
	 * own parent is searched for the row's progress bar, time text and icon, which UpdateSongTime
	 * then updates. Sets state 1, stores the duration as the message's max time and starts polling
	 * every 100 ms.
	 */
	public void play(ViewParent mainLayout) {
		try {
			if (currentMsg != null) {

				if (mainLayout != null) {
					RelativeLayout mRelativeLayout = (RelativeLayout) mainLayout
							.getParent();
					audioProgressBar = (ProgressBar) mRelativeLayout
							.findViewById(R.id.ringtone_progress);
					playAudioIcon = (ImageView) mRelativeLayout
							.findViewById(R.id.chat_audio_play);
					playAudioIcon.setSelected(true);
					songPlayTime = (TextView) mRelativeLayout
							.findViewById(R.id.audio_play_time);
				}

				mediaPlayer.start();

				// On completion the bar is first filled to the maximum. After 50 ms the message
				// returns to state 0 and the player is released, so the full bar is drawn before
				// the reset.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (currentMsg != null) {
									try {
										currentMsg.setAudioProgress(currentMsg
												.getMaxTime());
										notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}

									new Handler()
											.postDelayed(
													new Runnable() {
														public void run() {
															currentMsg.setAudioProgress(0);
															currentMsg
																	.setPlayState(0);
															releaseMediaPlayer();
															notifyDataSetChanged();
														}
													}, 50);
								}
							}
						});

				currentMsg.setPlayState(1);
				finalTime = mediaPlayer.getDuration();
				startTime = mediaPlayer.getCurrentPosition();
				currentMsg.setMaxTime((int) finalTime);
				myHandler.postDelayed(UpdateSongTime, 100);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls the player position every 100 ms and reschedules itself only while playing, so it
	 * stops on its own after a pause or completion.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					startTime = mediaPlayer.getCurrentPosition();
					currentMsg.setAudioProgress((int) startTime);
					myHandler.postDelayed(this, 100);
					songPlayTime.setText(getUpdatedTime((long) startTime));
					audioProgressBar.setProgress((int) startTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stops playback by replacing the player, then redraws the rows; message play states are not
	 * changed here.
	 */
	public void resetViews() {
		releaseMediaPlayer();
		notifyDataSetChanged();
	}

	/**
	 * stop, reset and release run in order, then a new idle player is created so later code can
	 * set a new source. An exception from any step is logged and skips the steps after it.
	 */
	public void releaseMediaPlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the duration in milliseconds from the file's metadata; a missing value gives 0. When a
	 * callback is given, it gets false after a successful read and true when setDataSource or
	 * parsing throws, in which case 0 is returned.
	 */
	private long getAudioDuration(String uri, AudioCallback callback) {

		long duration = 0;
		try {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(uri);
			String out = metaRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			if (out != null) {
				duration = Long.parseLong(out);
			}

			metaRetriever.release();
			if (callback != null)
				callback.isErrorFile(false);
		} catch (Exception e) {
			LogUtils.verboseMsg("Audio Exception" + e.getMessage());
			if (callback != null)
				callback.isErrorFile(true);
		}
		return duration;
	}

	public void insertBeforeUpload(XMPPMessages msg, String mimeType) {
		msg.setProgress(0);
		msg.setFileUploaded(false);
		msg.setSenderImagePath(userProfilePath);
		msg.setReceiverId(otherUserId);
		String thumbPath = "";
		switch (mimeType) {
		case "image/jpeg":
			msg.setType("1");
			break;
		case "audio/mp3":
			msg.setType("2");
			break;
		case "video/*":
			msg.setType("8");
			msg.setThumbPath(thumbPath);
			break;
		}
		app.getChatServices().insertMediaMsgInDb(ralberexUser, msg, "");
	}

	/**
	 * Watch the argument order: mimeType carries the upload kind such as picture, audio or video,
	 * while mMime is the MIME type. The message is registered in mCurrentDownloadingMessages under
	 * its timestamp, so the result can be applied even if the list has been replaced in the
	 * meantime.
	 */
	public void uploadMediaFiletoServer(XMPPMessages msg, String mimeType,
			final String mMime, final ProgressBar mImageProgressBar) {

		LogUtils.infoMsg("Inside task complete 1 " + msg.getTimeStamp());

		msg.setProgress(0);

		app.getChatServices().mCurrentDownloadingMessages.put(
				msg.getTimeStamp(), msg);

		LogUtils.infoMsg("XMPPMESSAGE IN UPLOADING FILE IS 1 ------------"
				+ msg);

		insertBeforeUpload(msg, mMime);

		app.getChatServices().uploadMedia(userId, msg.getMediaPath(), mimeType,
				mMime, msg.getThumbPath(), new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {

						// Finds the list entry with the same timestamp, the last match if there
						// are several, and makes it the registered object, so the result updates
						// what the list shows.
						XMPPMessages xms = null;
						index = -1;
						for (int i = 0; i < mChatData.size(); i++) {
							if (mChatData.get(i).getTimeStamp()
									.equalsIgnoreCase(msg.getTimeStamp())) {
								index = i;
								xms = mChatData.get(i);
							}
						}

						if (xms != null) {
							app.getChatServices().mCurrentDownloadingMessages
									.put(msg.getTimeStamp(), xms);
						}

						final XMPPMessages xmppMsg = app.getChatServices().mCurrentDownloadingMessages
								.get(msg.getTimeStamp());
						// The local path is read before it changes, so images and audio can switch
						// back to it after the message has been sent with the remote path.
						final String mLocalMediaPath = xmppMsg.getMediaPath();

						mImageProgressBar.setVisibility(View.INVISIBLE);

						try {
							// Code 100 with a result marks the message uploaded, sends the chat
							// message with the uploaded path, stores the final path and drops the
							// registration. Code 101 shows the returned string in an alert; any
							// other code goes to showErrorDailog.
							if (errorCode == 100) {
								if (object != null) {
									String uploadPath = "";

									// The service may return the path as a String, or as a list
									// whose first element is used; anything else leaves an empty
									// path.
									if (object instanceof String) {
										uploadPath = (String) object;
									} else if (object instanceof ArrayList<?>) {
										@SuppressWarnings("unchecked")
										ArrayList<String> paths = (ArrayList<String>) object;
										uploadPath = paths.get(0);
									}

									xmppMsg.setProgress(100);
									xmppMsg.setFileUploaded(true);

									app.getChatServices().sendMediaMessage(
											ralberexUser, xmppMsg, uploadPath,
											"0");

									// Images and audio keep their local path,
									// videos keep the uploaded url
									switch (mMime) {
									case "image/jpeg":
										uploadPath = mLocalMediaPath;
										break;
									case "audio/mp3":
										uploadPath = mLocalMediaPath;
										break;
									case "video/*":
									default:
										break;
									}
									xmppMsg.setMediaPath(uploadPath);
									notifyDataSetChanged();
									chatFragment.mListView.requestLayout();
									app.getChatServices().updateXmppMessage(
											xmppMsg,
											uploadPath,
											new DatabaseAdapter.OperationComplete() {

												@Override
												public void taskComplete(
														ArrayList<HashMap<String, String>> msgData,
														byte resp) {
												}
											});

									// Remove entry after successfully uploaded
									app.getChatServices().mCurrentDownloadingMessages
											.remove(msg.getTimeStamp());
								}
							} else if (errorCode == 101) {
								String message = (String) object;
								baseActivity.showInfoAlert(message,
										0,
										OK, null);
							} else {
								baseActivity.showErrorDailog(errorCode, object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public interface AudioCallback {
		void isErrorFile(boolean isError);
	}

	/**
	 * Starts a BitmapWorkerTask that fills bitmapHashMap, but only when
	 * BitmapUtils.cancelPotentialWork returns true for this path and view. If creating or running
	 * the task throws, a transparent placeholder is shown instead.
	 */
	public void loadBitmap(String resId, ImageView imageView,
			BitmapWorkerTask.BitmapCallback callback) {
		if (BitmapUtils.cancelPotentialWork(resId, imageView)) {
			BitmapWorkerTask task = null;
			try {
				task = new BitmapWorkerTask(bitmapHashMap, imageView,
						chatActivity, 200, callback);
				task.execute(resId);
			} catch (Exception e) {
				imageView.setImageResource(R.drawable.rectangle_transparent);
			}
		}
	}

	/**
	 * Like loadBitmap, but uses the worker's constructor without the cache; on failure the view's
	 * background is cleared.
	 */
	public void loadWink(String resId, ImageView imageView,
			BitmapWorkerTask.BitmapCallback callback) {
		if (BitmapUtils.cancelPotentialWork(resId, imageView)) {
			BitmapWorkerTask task = null;
			try {
				task = new BitmapWorkerTask(imageView, chatActivity, callback,
						true);
				task.execute(resId);
			} catch (Exception e) {
				imageView.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Scratch flag written by the user lookup in getAlarmDetails and reset after each callback.
	 * index records the last list position matched in the upload callback.
	 */
	boolean isJoined = false;
	int index = -1;

	protected boolean isFromPresence = false;

	/**
	 * Runs two chained local queries: the Alarm rows for this id, then for each row the AlarmUser
	 * rows for that alarm and the current user. The callback gets the rebuilt alarm, with true
	 * when the current user's status is accepted. A null Alarm result gives null and false; an
	 * empty result list never calls the callback.
	 */
	public void getAlarmDetails(String alarmId,
			final RalberexAlarmDetails ralberexAlarmDetails) {
		String retrieveAlarm = "select * from Alarm where alarmId ='"
				+ String.valueOf(alarmId).replace("'", "''") + "'";
		baseActivity.dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(
					ArrayList<HashMap<String, String>> alarmData, byte resp) {
				if (alarmData != null) {
					for (int i = 0; i < alarmData.size(); i++) {
						HashMap<String, String> geMap = alarmData.get(i);
						int id = Integer.parseInt(geMap.get("id"));
						String alarmId = geMap.get("alarmId");
						String name = geMap.get("alarmname");
						String description = geMap.get("description");
						String doodleId = geMap.get("doodleid");
						String ringToneId = geMap.get("ringtoneid");
						String category = geMap.get("category");
						String alarmDate = geMap.get("alarmDate");
						String nextAlarmDate = geMap.get("nextAlarmDate");
						String frequency = geMap.get("frequeny");
						String snoozeFrequency = geMap.get("snoozeinterval");
						String noOfPeople = geMap.get("noOfPeople");
						String noOfPeopleJoined = geMap
								.get("noOfPeopleJoined");
						String privacy = geMap.get("privacy");
						String url = geMap.get("url");
						String thumbnial = geMap.get("thumbnialPath");
						String status = geMap.get("status");
						String createdBy = geMap.get("createdBy");

						String isRandom = geMap.get("isSurprise");
						String contentType = geMap.get("contenttype");
						String contentText = geMap.get("contenttext");
						String surpriseName = geMap.get("surprisename");
						String surpriseDesc = geMap.get("surprisedesc");

						String videoPath = geMap.get("videoPath");
						String timezone = geMap.get("timezone");
						String alarm_content_id = geMap.get("alarm_content_id");
						String actualDate = geMap.get("actualdate");

						RalberexAlarm ralberexAlarm = new RalberexAlarm(alarmId,
								ringToneId, doodleId, category, name,
								description, alarmDate, nextAlarmDate,
								frequency, snoozeFrequency, noOfPeople,
								noOfPeopleJoined, privacy, url, thumbnial,
								status, createdBy, id, contentType,
								contentText, isRandom, surpriseName,
								surpriseDesc, videoPath, timezone, actualDate);

						// Alarms with a locked time zone take both dates from actualdate in
						// seconds, matching the JSON parsing in getView.
						if(timezone.equalsIgnoreCase("lock")){
							ralberexAlarm.setAlarmDate(""+RalberexAlarmUtils.getActualDate(actualDate).getTime()/1000);
							ralberexAlarm.setNextAlarmDate(""+RalberexAlarmUtils.getActualDate(actualDate).getTime()/1000);
						}else{
							ralberexAlarm.setAlarmDate(alarmDate);
							ralberexAlarm.setNextAlarmDate(nextAlarmDate);
						}
						
						ralberexAlarm.setAlarmContentId(alarm_content_id);

						String groupUsersQuery = "select * from AlarmUser where alarmId ='"
								+ alarmId + "' and userId = '" + userId + "'";

						baseActivity.dbAdapter.getData(groupUsersQuery,
								new DatabaseAdapter.OperationComplete() {
									ArrayList<RalberexUser> groupUsers = null;

									@Override
									public void taskComplete(
											ArrayList<HashMap<String, String>> data,
											byte resp) {
										RalberexUser user;
										if (data != null) {
											for (int i = 0; i < data.size(); i++) {
												groupUsers = new ArrayList<RalberexUser>();
												user = new RalberexUser();
												user.setUserName(data.get(i)
														.get(
																"userName"));
												user.setId(data.get(i).get(
														"userId"));
												user.setIsCreator(data.get(i)
														.get("isCreator"));
												user.setImageThumbPath(data
														.get(i)
														.get("imagePath"));
												user.setIsShyBird(data.get(i)
														.get("isShyBird"));
												user.setGender(data.get(i).get(
														"gender"));
												user.setStatus(data.get(i).get(
														"status"));
												user.setSpecialProfile(data
														.get(i).get(
																"specialprofile"));

												user.setNotificationStatus(data
														.get(i).get(
																"notifications"));
												if (userId
														.equalsIgnoreCase(user
																.getId())) {

													if (user.getStatus()
															.equalsIgnoreCase(
																	"accepted")) {
														isJoined = true;
													}
												}
												groupUsers.add(user);

											}
											ralberexAlarm
													.setGroupUsersList(groupUsers);

											// isJoined is a field shared by every lookup, so it is
											// reset right after each callback.
											ralberexAlarmDetails.setDetails(
													ralberexAlarm, isJoined);
											isJoined = false;
										}
									}
								});
					}
				} else {
					ralberexAlarmDetails.setDetails(null, false);
				}
			}
		});
	}

	/**
	 * Looks for an accepted local alarm whose next date equals this alarm's date. Each match is
	 * rebuilt into presenceCheckuu with all its users, then setKeepRalberexText gets its name and
	 * the callback is told true. With several matches, presenceCheckuu ends as whichever user
	 * query finishes last. A null result reports false.
	 */
	private void checkRalberexStatus(String mode, RalberexAlarm ralberexAlarm,
			final ChatFragment.IPresenceCallBack callBack) {
		String retrieveAlarm = "select * from Alarm where nextAlarmDate ='"
				+ String.valueOf(ralberexAlarm.getAlarmDate()).replace("'", "''")
				+ "' and status = 'accepted'";
		chatActivity.dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(
					ArrayList<HashMap<String, String>> alarmData, byte resp) {
				if (alarmData != null) {
					for (int i = 0; i < alarmData.size(); i++) {
						HashMap<String, String> geMap = alarmData.get(i);
						int id = Integer.parseInt(geMap.get("id"));
						String alarmId = geMap.get("alarmId");
						String name = geMap.get("alarmname");
						String description = geMap.get("description");
						String doodleId = geMap.get("doodleid");
						String ringToneId = geMap.get("ringtoneid");
						String category = geMap.get("category");
						String alarmDate = geMap.get("alarmDate");
						String nextAlarmDate = geMap.get("nextAlarmDate");
						String frequency = geMap.get("frequeny");
						String snoozeFrequency = geMap.get("snoozeinterval");
						String noOfPeople = geMap.get("noOfPeople");
						String noOfPeopleJoined = geMap
								.get("noOfPeopleJoined");
						String privacy = geMap.get("privacy");
						String url = geMap.get("url");
						String thumbnial = geMap.get("thumbnialPath");
						String status = geMap.get("status");
						String createdBy = geMap.get("createdBy");
						String isRandom = geMap.get("isSurprise");
						String contentType = geMap.get("contenttype");
						String contentText = geMap.get("contenttext");
						String alarm_content_id = geMap.get("alarm_content_id");
						String surpriseName = geMap.get("surprisename");
						String surpriseDesc = geMap.get("surprisedesc");
						String videoPath = geMap.get("videoPath");
						String timezone = geMap.get("timezone");
						String actualDate = geMap.get("actualdate");

						presenceCheckuu = new RalberexAlarm(alarmId, ringToneId,
								doodleId, category, name, description,
								alarmDate, nextAlarmDate, frequency,
								snoozeFrequency, noOfPeople, noOfPeopleJoined,
								privacy, url, thumbnial, status, createdBy, id,
								contentType, contentText, isRandom,
								surpriseName, surpriseDesc, videoPath, timezone, actualDate);

						if(timezone.equalsIgnoreCase("lock")){
							presenceCheckuu.setAlarmDate(""+RalberexAlarmUtils.getActualDate(actualDate).getTime()/1000);
							presenceCheckuu.setNextAlarmDate(""+RalberexAlarmUtils.getActualDate(actualDate).getTime()/1000);
						}else{
							presenceCheckuu.setAlarmDate(alarmDate);
							presenceCheckuu.setNextAlarmDate(nextAlarmDate);
						}
						
						presenceCheckuu.setAlarmContentId(alarm_content_id);

						String groupUsersQuery = "select * from AlarmUser where alarmId ='"
								+ alarmId + "'";

						chatActivity.dbAdapter.getData(groupUsersQuery,
								new DatabaseAdapter.OperationComplete() {
									ArrayList<RalberexUser> groupUsers = null;

									@Override
									public void taskComplete(
											ArrayList<HashMap<String, String>> data,
											byte resp) {
										RalberexUser user;
										if (data != null) {
											groupUsers = new ArrayList<RalberexUser>();
											for (int i = 0; i < data.size(); i++) {
												user = new RalberexUser();
												user.setUserName(data.get(i)
														.get(
																"userName"));
												user.setId(data.get(i).get(
														"userId"));
												user.setIsCreator(data.get(i)
														.get("isCreator"));
												user.setImageThumbPath(data
														.get(i)
														.get("imagePath"));
												user.setIsShyBird(data.get(i)
														.get("isShyBird"));
												user.setGender(data.get(i).get(
														"gender"));
												user.setStatus(data.get(i).get(
														"status"));
												user.setSpecialProfile(data
														.get(i).get(
																"specialprofile"));
												user.setNotificationStatus(data
														.get(i)
														.get("notifications"));
												groupUsers.add(user);

											}
											presenceCheckuu
													.setGroupUsersList(groupUsers);
										}
										if (callBack != null) {
											callBack.onPresence(true);
											chatActivity
													.setKeepRalberexText(name);
										}
									}
								});
					}
				} else {
					if (callBack != null) {
						callBack.onPresence(false);
					}
				}
			}
		});
	}

	/**
	 * Shows a progress dialog and asks the alarm service to join, leave or delete. The dialog is
	 * dismissed only when the service returns a non-null object. On 100 the toggle is updated to
	 * match mode, and for join and delete the alarm details are reloaded into the callback.
	 */
	private void joinAlarm(final ImageView buttonView, RalberexAlarm ralberexAlarm,
			final String mode, String isShyBird,
			final RalberexAlarmDetails ralberexAlarmDetails) {

		baseActivity.showProgressDialog();
		baseActivity.app.getAlarmServices().alarmToggleJoin(userId, ralberexAlarm, mode,
						isShyBird, "yes",
						new RalberexServices.IServiceCallBack() {

							@Override
							public void jobDone(byte errorCode, Object object) {
								if (object != null) {
									baseActivity.dismissProgressDialog();
									try {
										if (errorCode == 100) {
											
											switch (mode) {
											case "join":
												buttonView
														.setImageResource(R.drawable.toggle_social);
												buttonView
														.setTag(Boolean
																.valueOf(true));

												getAlarmDetails(
														ralberexAlarm.getAlarmId(),
														ralberexAlarmDetails);
												BKRalberexUserInfo.createJoinEvent(
															ralberexAlarm
																	.getContentType(),
															ralberexAlarm.getCreatedBy(),
															ralberexAlarm.getCreatedDate(),
															ralberexAlarm.getAlarmId(),
															ralberexAlarm.getName(),
															ralberexAlarm.getAlarmDate(),
															ralberexAlarm
																	.getCategory(),
															"", "",
															ralberexAlarm
																	.getDescription(),
															ralberexAlarm
																	.getPrivacy(),
															"Chat",
															"Join_Ralberex",
															baseActivity);

												break;
												
											case "delete":
												buttonView
														.setImageResource(R.drawable.toggle_off);
												buttonView
														.setTag(Boolean
																.valueOf(false));
												getAlarmDetails(
														ralberexAlarm.getAlarmId(),
														ralberexAlarmDetails);
												
												break;
												
											case "leave":

												buttonView
														.setImageResource(R.drawable.toggle_off);
												buttonView
														.setTag(Boolean
																.valueOf(false));

												
												// Leaving cancels the system alarm registered under
												// the request code that getAlarmDetails copied from
												// the local record.
												AlarmManager am = (AlarmManager) chatActivity
														.getSystemService(Context.ALARM_SERVICE);
												RalberexAlarmUtils.cancelAlarm(
														context, am,
														AlarmReceiver.class,
														ralberexAlarm.getRequestCode());

												
												BKRalberexUserInfo.createJoinEvent(
															ralberexAlarm
																	.getContentType(),
															ralberexAlarm.getCreatedBy(),
															ralberexAlarm.getCreatedDate(),
															ralberexAlarm.getAlarmId(),
															ralberexAlarm.getName(),
															ralberexAlarm.getAlarmDate(),
															ralberexAlarm
																	.getCategory(),
															"", "",
															ralberexAlarm
																	.getDescription(),
															ralberexAlarm
																	.getPrivacy(),
															"Chat",
															"Leave_Ralberex",
															baseActivity);

												// With one group member left, the whole local alarm
												// is deleted. Otherwise, if the creator is the
												// current user, only that user's AlarmUser row is
												// removed and the details are reloaded; if the
												// creator is someone else, deleteAlarm removes the
												// record.
												if (ralberexAlarm
														.getGroupUsersList()
														.size() == 1) {
													deleteAlarm(ralberexAlarm);
												} else {

													RalberexUser cr = null;
													RalberexUser user;
													for (int i = 0; i < ralberexAlarm
															.getGroupUsersList()
															.size(); i++) {
														user = ralberexAlarm
																.getGroupUsersList()
																.get(i);
														if (user.isCreator()
																.equalsIgnoreCase(
																		"yes")) {
															cr = user;
															break;
														}
													}

													if (cr != null
															&& cr.getId()
																	.equalsIgnoreCase(
																			userId)) {
														String whereClause = "alarmId= '"
																+ ralberexAlarm
																		.getAlarmId()
																+ "' "
																+ " and userId ="
																+ "'" + userId + "'";
														baseActivity.dbAdapter.deleteData(
																"AlarmUser",
																whereClause,
																null,
																new DatabaseAdapter.OperationComplete() {

																	@Override
																	public void taskComplete(
																			ArrayList<HashMap<String, String>> data,
																			byte resp) {
																		getAlarmDetails(
																				ralberexAlarm
																						.getAlarmId(),
																				ralberexAlarmDetails);
																	}
																});

													} else {
														deleteAlarm(ralberexAlarm);
													}
												}
												
												break;
											}

											notifyDataSetChanged();
										} else if (errorCode == 102) {

											// Code 102 removes the local record of the conflicting
											// alarm held in presenceCheckuu and reports null
											// details.
											deleteOldRalberex(ralberexAlarmDetails);
										} else if (errorCode == 101) {
											baseActivity.showInfoAlert(
													(String) object,
													0,
													OK, null);
										} else if (errorCode == 103) {
											baseActivity
													.ShowSingleButtonDialog(
															(String) object,
															OK[0],
															null, true, true);
										} else {
											baseActivity.showErrorDailog(errorCode,object);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});

	}

	/**
	 * Relies on presenceCheckuu having been set by checkRalberexStatus. After the local delete,
	 * the callback, if any, gets null and false.
	 */
	protected void deleteOldRalberex(final RalberexAlarmDetails ralberexAlarmDetails) {
		chatActivity.app.getAlarmServices().deleteAlarmRecord(
				presenceCheckuu.getAlarmId(), new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {
						if (ralberexAlarmDetails != null) {
							ralberexAlarmDetails.setDetails(null, false);
						}
					}
				});
	}

	/**
	 * Deletes the alarm's local record, then drops the current user from the in-memory group list
	 * unless the list has exactly one member.
	 */
	public void deleteAlarm(final RalberexAlarm ralberexAlarm) {
		baseActivity.app.getAlarmServices().deleteAlarmRecord(
				ralberexAlarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {

						if (ralberexAlarm != null
								&& ralberexAlarm.getGroupUsersList() != null
								&& ralberexAlarm.getGroupUsersList().size() != 1) {
							for (int i = 0; i < ralberexAlarm.getGroupUsersList()
									.size(); i++) {
								RalberexUser ralberexUser = ralberexAlarm
										.getGroupUsersList().get(i);
								if (ralberexUser.getId().equalsIgnoreCase(userId)) {
									ralberexAlarm.getGroupUsersList().remove(
											ralberexUser);
								}
							}
						}
					}
				});
	}

	private boolean isMediaUrlType(String mediaPath) {
		return mediaPath.contains("http://") || mediaPath.contains("https://");
	}

	private boolean isHTMLContent(String content) {
		final boolean mHttp = detectHtml.isHtml(content);
		return mHttp;
	}

	/**
	 * Receives download-thread messages for one image row. Code 1001 enables and shows the image,
	 * loads the file into it and starts a media scan. Code 1002 copies arg1 into the message and
	 * the bar, except for type 8 messages. Other codes are ignored.
	 */
	public class ImageDownloadHandler extends Handler {

		private XMPPMessages xmppMessage = null;
		private RateTextCircularProgressBar mImageProgressBar;
		private String filePath;
		private ImageView mImageView;

		// Constructor
		@SuppressLint("HandlerLeak")
		public ImageDownloadHandler(XMPPMessages xmppMessage,
				RateTextCircularProgressBar mImageProgressBar,
				String imgFilePath, ImageView chatImageFile) {

			this.mImageProgressBar = mImageProgressBar;
			filePath = imgFilePath;
			mImageView = chatImageFile;
			this.xmppMessage = xmppMessage;
		}

		// Define how to handle any messages coming from the thread
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1001:
				mImageView.setEnabled(true);
				if (mImageProgressBar != null) {
					mImageProgressBar.setVisibility(View.INVISIBLE);
				}
				mImageView.setVisibility(View.VISIBLE);

				// Clears the recycled image before the asynchronous decode replaces it.
				mImageView.setImageResource(R.drawable.rectangle_transparent);
				loadBitmap(filePath, mImageView, null);

				SingleMediaScanner singleMediaScanner = new SingleMediaScanner(
						context, new File(filePath));

				break;
			case 1002:
				int currentProgress = message.arg1;
				if (!xmppMessage.getType().equalsIgnoreCase("8")) {
					xmppMessage.setProgress(currentProgress);
					if (mImageProgressBar != null) {
						mImageProgressBar.setProgress(currentProgress);
					}
				}

				break;
			default:

				break;
			}
		}

	}

	/**
	 * Kept in ChatServices.handlerInstances so a download outlives any one row render. Code 1000
	 * resets the progress and the complete flag. Code 1001 scans the file, sets progress 100,
	 * marks the download complete and unregisters the handler. Code 1002 stores arg1 as progress
	 * and redraws the list, where downloadOrDisplay reads it.
	 */
	public class VideoDownloaderHandler extends Handler {
		private XMPPMessages xmppMessage = null;
		private int currentProgress;
		private boolean isDownloadComplete = false;
		private String filePath;

		// Constructor
		@SuppressLint("HandlerLeak")
		public VideoDownloaderHandler(XMPPMessages xmppMessage, String filePath) {
			this.filePath = filePath;
			this.xmppMessage = xmppMessage;
		}

		public XMPPMessages getXmppMessage() {
			return xmppMessage;
		}

		/**
		 * Each render points the handler again, so progress lands on the message object currently
		 * in the list.
		 */
		public void setXmppMessage(XMPPMessages xmppMessage) {
			this.xmppMessage = xmppMessage;
		}

		public boolean isDownloadComplete() {
			return isDownloadComplete;
		}

		public void setDownloadComplete(boolean isDownloadComplete) {
			this.isDownloadComplete = isDownloadComplete;
		}

		public void setCurrentProgress(int currentProgress) {
			this.currentProgress = currentProgress;
		}

		public int getCurrentProgress() {
			return currentProgress;
		}

		// Define how to handle any messages coming from the thread
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1000:
				xmppMessage.setProgress(0);
				setDownloadComplete(false);
				break;
			case 1001:
				SingleMediaScanner singleScanner = new SingleMediaScanner(
						context, new File(filePath));

				xmppMessage.setProgress(100);
				setDownloadComplete(true);
				app.getChatServices().handlerInstances.remove(xmppMessage
						.getTimeStamp());

				break;
			case 1002:
				int currentProgress = message.arg1;
				setCurrentProgress(currentProgress);
				xmppMessage.setProgress(currentProgress);
				notifyDataSetChanged();
				break;
			default:

				break;
			}
		}

	}

	/**
	 * Reacts only to 1001, showing the downloaded wink and loading it from its file path; progress
	 * codes are ignored.
	 */
	public class WinkMediaDownloadHandler extends Handler {

		private ImageView mImageView;
		private RateTextCircularProgressBar mProgressBar;
		private String filePath;

		// Constructor
		@SuppressLint("HandlerLeak")
		public WinkMediaDownloadHandler(XMPPMessages xmppMessage,
				String filePath, ViewHolder holder) {
			this.filePath = filePath;
			mImageView = holder.mWinkImage;
			mProgressBar = holder.mAudioProgressBar;
		}

		// Define how to handle any messages coming from the thread
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1001:
				mImageView.setEnabled(true);
				mImageView.setVisibility(View.VISIBLE);
				loadWink(filePath, mImageView, null);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Building the handler shows the progress bar and hides the image. On 1001 the stored Wink row
	 * for the asset is read again, and its file is decoded and scaled by setWink. On 1002 the bar
	 * moves to arg1.
	 */
	public class WinkDownloadHandler extends Handler {

		private RateTextCircularProgressBar mImageProgressBar;
		private AssetData assetData;
		private ImageView mImageView;

		// Constructor
		@SuppressLint("HandlerLeak")
		public WinkDownloadHandler(
				RateTextCircularProgressBar mImageProgressBar,
				AssetData assetData, ImageView chatImageFile) {
			this.mImageProgressBar = mImageProgressBar;
			this.assetData = assetData;
			mImageView = chatImageFile;
			mImageProgressBar.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.INVISIBLE);
		}

		// Define how to handle any messages coming from the thread
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1001:
				mImageProgressBar.setVisibility(View.INVISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				String query = "select * from Wink where AssetId ='"
						+ assetData.getId() + "'";
				baseActivity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {
						if (data != null) {
							Wink wink = new Wink();
							wink.setFilePath(data.get(0).get("winkFilePath"));
							wink.setWinkId(Integer.parseInt(data.get(0).get(
									"AssetId")));
							wink.setWinkBitmap(BitmapFactory.decodeFile(data
									.get(0).get("winkFilePath")));
							wink.setFileUrl(data.get(0).get("winkFileUrl"));
							setWink(wink.getWinkBitmap(), mImageView);
						}
					}
				});
				break;
			case 1002:
				int currentProgress = message.arg1;
				mImageProgressBar.setProgress(currentProgress);

				break;
			default:

				break;
			}
		}
	}


	/**
	 * Returns the cached bitmap for a file path, or null when it was never cached or has been
	 * evicted.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return bitmapHashMap.get(key);
	}

	/**
	 * Code 1001 swaps the spinner for the play button and shows the duration read from the
	 * downloaded file. Code 1002 stores arg1 as the message progress and moves the bar.
	 */
	public class AudioDownloadHandler extends Handler {

		private XMPPMessages xmppMessage = null;
		private String filePath;
		private TextView mAudioDuration = null;
		private RateTextCircularProgressBar mAudioProgressBar;
		private ImageView mPlayImage;

		// Constructor
		@SuppressLint("HandlerLeak")
		public AudioDownloadHandler(XMPPMessages xmppMessage, String filePath,
				final ViewHolder holder) {
			this.mAudioProgressBar = holder.mAudioProgressBar;
			this.filePath = filePath;
			this.mPlayImage = holder.mAudioPlay;
			this.mAudioDuration = holder.mAudioDuration;
			this.xmppMessage = xmppMessage;
		}

		// Define how to handle any messages coming from the thread
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1001:
				mAudioProgressBar.setVisibility(View.GONE);
				mPlayImage.setVisibility(View.VISIBLE);
				mAudioDuration.setText(""
						+ getUpdatedTime(getAudioDuration(filePath, null)));
				
				break;
			case 1002:
				int currentProgress = message.arg1;
				xmppMessage.setProgress(currentProgress);
				mAudioProgressBar.setProgress(currentProgress);
				break;
			default:

				break;
			}
		}

	}

	/**
	 * Public alias of pause(), which records the position and marks the current message paused.
	 */
	public void pauseMedia() {
		pause();
	}

	public void resumeMedia() {

	}

	/**
	 * Child views of one inflated row, covering every message kind. getConvertView fills the
	 * fields, and getView chooses which of them are shown.
	 */
	class ViewHolder {
		public TextView username;
		public TextView message;
		public ImageView mWinkImage;
		public TextView mWinkReceivedTime;
		public RateTextCircularProgressBar mWinkProgressBar;
		public RelativeLayout wink_message_layout;
		public CircularImageView mProfile;
		public RelativeLayout chat_message_layout;
		public RelativeLayout chat_image_layout;
		public TextView mMsgreceivedTime;
		public TextView display_date;
		public RelativeLayout image_message_layout;
		public TextView mImgReceivedTime;
		public ImageView mSpecialProfileBg;
		public RelativeLayout chat_main_layout;
		public RelativeLayout mDateHeader;
		public RateTextCircularProgressBar mImageProgressBar;
		public ProgressBar mSentImageProgressBar;
		public RateTextCircularProgressBar mVideoProgressBar;
		public TextView imageCaption;
		public ProgressBar mSentAudioProgressBar;
		public ProgressBar mAudioProgress;
		public RelativeLayout audio_message_layout;
		public RateTextCircularProgressBar mAudioProgressBar;
		public ImageView mAudioPlay;
		public TextView mAudioReceivedTime;
		public TextView mAudioDuration;
		public RelativeLayout alarm_message_layout;

		public TextView mAlarmDesc;
		public TextView mAlarmReceivedTime;
		public TextView mAlarmFreq;
		public ImageView mToggleButton;
		public TextView mAlarmType;
		public TextView mAlarmName;
		public TextView mAlarmTime;
		public ImageView chatImageFile;
		public ImageView playIcon;
	}

	public void saveThumbNailIfNotExist() {

	}

	/**
	 * Stops the polling callbacks, then replaces the player only when it is playing; a paused
	 * player is not released here.
	 */
	public void releaseResource() {
		try {
			if (myHandler != null) {
				myHandler.removeCallbacks(UpdateSongTime);
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

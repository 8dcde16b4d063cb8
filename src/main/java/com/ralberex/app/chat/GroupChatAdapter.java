/*
 * Renders each group chat message into one recycled row layout and picks the sub-layout to show
 * from the message's type code: header, join or leave notice, shared alarm, text, wink, image,
 * video or audio. For media, getView looks for a local file named after the message timestamp and
 * either shows it, starts a FileDownloaderThread whose Handler subclass updates the row, or, for a
 * sent item not yet uploaded, starts an upload that later sends the media message. Audio uses one
 * shared MediaPlayer with currentMsg and previousXmppMsg, and a 100 ms handler loop copies the
 * playback position into the message and the row's widgets. Alarm rows load the alarm and its
 * users from the local database asynchronously, and the toggle joins, leaves or replaces alarms
 * through the alarm services after a date clash check. Video downloads are registered by timestamp
 * in the chat service's handlerGroupInstances map, so progress reaches whichever row later shows
 * that message.
 */
package com.ralberex.app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralberex.BaseActivity;
import com.ralberex.BaseActivity.RalberexReplaceCallback;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.chat.ChatFragment.IPresenceCallBack;
import com.ralberex.app.video.VideoPreviewActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.RateTextCircularProgressBar;
import com.ralberex.model.DatabaseAdapter.OperationComplete;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Wink;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.ChatServices;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.AssetThreadPool;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.BitmapWorkerTask.BitmapCallback;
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

public class GroupChatAdapter extends BaseAdapter implements RalberexConstants, DatabaseConstants {
	/**
	 * Most recent image or audio download thread; every new download overwrites this reference.
	 */
	private FileDownloaderThread downloaderThread;
	/**
	 * Most recent video download thread; each new download overwrites this reference as well.
	 */
	private FileDownloaderThread videoDownloaderThread;
	private BaseActivity baseActivity = null;
	private RalberexApplication app = null;
	/**
	 * Single player shared by every audio row; releaseMediaPlayer swaps in a fresh instance so the
	 * next clip starts from the Idle state.
	 */
	private MediaPlayer mediaPlayer = null;
	private ProgressBar progressBar = null;
	private int previousPosition = -1;
	/**
	 * Playback position in milliseconds, refreshed by play and UpdateSongTime; any playing or
	 * paused row shows it as elapsed time.
	 */
	private double startTime = 0.0;
	/**
	 * Duration in milliseconds of the loaded clip, copied into the message's max time so the row's
	 * progress bar can scale to it.
	 */
	private double finalTime = 0.0;
	/**
	 * Current user's id from shared preferences, compared with sender ids and used in AlarmUser
	 * queries and service calls.
	 */
	private String userId = "";
	/**
	 * Passed to the gallery screen as its "id" extra when an image is tapped.
	 */
	private String otherUserId = "";
	private GroupChatActivity chatActivity = null;
	private ArrayList<XMPPMessages> mChatData;
	/**
	 * Profile image path of the current user; it is shown on sent rows and written into uploaded
	 * messages.
	 */
	private String userProfilePath;
	private LayoutInflater inflater;
	private Resources mResources = null;
	/**
	 * Gender of the current user, "male" unless stored otherwise; updateSendParams picks the
	 * avatar placeholder from it.
	 */
	private String userGender = "";
	private Context context = null;

	/**
	 * Used only by isHTMLContent to decide whether a text or caption goes through Html.fromHtml.
	 */
	private DetectHtml detectHtml = null;

	/**
	 * previousXmppMsg holds the message that was current before the latest play tap, and
	 * currentMsg holds the one whose clip is loaded in mediaPlayer. Comparing the two tells a
	 * second tap on the same row from a tap on a new row.
	 */
	private XMPPMessages previousXmppMsg = null;
	private XMPPMessages currentMsg = null;

	/**
	 * Shared click listener for video thumbnails. It reads the local video path that
	 * downloadOrDisplay stores in the view's tag and passes mode -1 to the preview screen.
	 */
	protected OnClickListener videoClickListenr = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtils.infoMsg("ISENABLED ---------  click");
			if (v.getTag() != null) {
				Intent previewIntent = new Intent(chatActivity, VideoPreviewActivity.class);
				// The tag is a String path, so toString gives it back unchanged.
				previewIntent.putExtra("videoPath", (v.getTag()).toString());
				previewIntent.putExtra("selectedMode", -1/* NO_MODE_ALARM */);
				baseActivity.startActivity(previewIntent);
			}
		}
	};

	/**
	 * Caches every child view of inflate_chat_message_item so a recycled row skips findViewById.
	 * Every message type uses the same holder, so each branch must reset the visibility of the
	 * views it shares with the other types.
	 */
	class ViewHolder {
		protected TextView message;
		protected RelativeLayout chat_main_layout;
		protected RelativeLayout image_message_layout;
		protected RelativeLayout chat_message_layout;
		protected RelativeLayout wink_message_layout;
		protected RelativeLayout audio_message_layout;
		protected RelativeLayout alarm_message_layout;
		protected RelativeLayout mGroupUserPlaceHeader;
		protected TextView mMsgreceivedTime;
		protected TextView mUserPlace;
		protected TextView mAlarmDesc;
		protected TextView mAlarmReceivedTime;
		protected TextView mAlarmName;
		protected TextView mAlarmFreq;
		protected TextView mAlarmType;
		protected TextView mAlarmTime;
		protected ToggleButton mToggleButton;
		
		protected ImageView playIcon;
		protected RelativeLayout chat_image_layout;
		protected ImageView mSpecialProfileBg;
		protected ImageView mWinkImage;
		protected CircularImageView mProfile;
		protected TextView mImgReceivedTime;
		protected TextView imageCaption;
		protected TextView mAudioReceivedTime;
		protected TextView mWinkReceivedTime;
		protected TextView mAudioDuration;
		protected ImageView chatImageFile;
		protected ImageView mAudioPlay;
		protected ProgressBar mAudioProgress;
		protected ProgressBar mSentImageProgressBar;
		protected ProgressBar mSentAudioProgressBar;
		protected RateTextCircularProgressBar mImageProgressBar;
		protected RateTextCircularProgressBar mWinkProgressBar;
		protected RateTextCircularProgressBar mAudioProgressBar;
		protected RateTextCircularProgressBar mVideoProgressBar;
		public TextView username;
		public TextView usernameAudio;
	}

	/**
	 * The Activity must be both a BaseActivity and a GroupChatActivity, or the casts throw
	 * ClassCastException. Identity values are read from preferences once and are not refreshed
	 * later.
	 */
	public GroupChatAdapter(RalberexApplication app, String otherUserId, Activity context, ArrayList<XMPPMessages> data) {
		super();
		this.app = app;
		this.otherUserId = otherUserId;
		mChatData = data;
		mResources = context.getResources();
		baseActivity = (BaseActivity) context;
		chatActivity = (GroupChatActivity) context;
		mediaPlayer = new MediaPlayer();
		this.context = context;
		// An empty default means no user id is stored, and then no sender id equals it.
		userId = SharedPreferencesUtils.readString(baseActivity, "userId", "");
		userProfilePath = SharedPreferencesUtils.readString(baseActivity, "profilePath", "");
		userGender = SharedPreferencesUtils.readString(baseActivity, "gender", "male");
		inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detectHtml = new DetectHtml();
	}

	/**
	 * Swaps in the new list reference and redraws; the adapter reads this list directly on every
	 * getView.
	 */
	public void setData(ArrayList<XMPPMessages> data) {
		mChatData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChatData.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a message when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The message is captured final so click listeners created below act on this position's
		// message, even after the row is reused.
		ViewHolder holder = null;
		final XMPPMessages chat = (XMPPMessages) mChatData.get(position);

		// A new row inflates the layout once and looks up every child into the holder; reused rows
		// skip straight to binding.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout_ attributes of the root element are not
			// applied; the ListView gives the row its own params.
			convertView = inflater.inflate(R.layout.inflate_chat_message_item, null);
			holder.message = (TextView) convertView.findViewById(R.id.message_text);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.usernameAudio = (TextView) convertView.findViewById(R.id.username_audio);
			holder.chat_image_layout = (RelativeLayout) convertView.findViewById(R.id.chat_image_layout);
			holder.mProfile = (CircularImageView) convertView.findViewById(R.id.chat_profile);
			holder.mSpecialProfileBg = (ImageView) convertView.findViewById(R.id.special_image);
			holder.chatImageFile = (ImageView) convertView.findViewById(R.id.message_image);
			holder.mGroupUserPlaceHeader = (RelativeLayout) convertView.findViewById(R.id.group_chat_user_header);
			holder.chat_main_layout = (RelativeLayout) convertView.findViewById(R.id.chat_main_layout);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.video_play);
			
			holder.mMsgreceivedTime = (TextView) convertView.findViewById(R.id.message_time);
			holder.mImgReceivedTime = (TextView) convertView.findViewById(R.id.message_image_time);
			holder.chat_message_layout = (RelativeLayout) convertView.findViewById(R.id.chat_text_bg);
			holder.mUserPlace = (TextView) convertView.findViewById(R.id.group_chat_user);

			holder.image_message_layout = (RelativeLayout) convertView.findViewById(R.id.chat_image_bg);
			holder.mImageProgressBar = (RateTextCircularProgressBar) convertView.findViewById(R.id.image_progress_bar);
			holder.mSentImageProgressBar = (ProgressBar) convertView.findViewById(R.id.sent_image_progress_bar);

			holder.imageCaption = (TextView) convertView.findViewById(R.id.message_image_caption);

			holder.mVideoProgressBar = (RateTextCircularProgressBar) convertView.findViewById(R.id.video_progress_bar);

			holder.mWinkImage = (ImageView) convertView.findViewById(R.id.wink_image);
			holder.mWinkReceivedTime = (TextView) convertView.findViewById(R.id.wink_time);
			holder.wink_message_layout = (RelativeLayout) convertView.findViewById(R.id.chat_wink_bg);
			holder.mWinkProgressBar = (RateTextCircularProgressBar) convertView.findViewById(R.id.wink_progress_bar);

			holder.audio_message_layout = (RelativeLayout) convertView.findViewById(R.id.chat_audio_bg);
			holder.mAudioProgressBar = (RateTextCircularProgressBar) convertView.findViewById(R.id.audio_progress_bar);
			holder.mAudioPlay = (ImageView) convertView.findViewById(R.id.chat_audio_play);
			holder.mAudioReceivedTime = (TextView) convertView.findViewById(R.id.audio_received_time);
			holder.mAudioDuration = (TextView) convertView.findViewById(R.id.audio_play_time);
			holder.mAudioProgress = (ProgressBar) convertView.findViewById(R.id.ringtone_progress);
			holder.mSentAudioProgressBar = (ProgressBar) convertView.findViewById(R.id.audio_sent_progress_bar);

			holder.alarm_message_layout = (RelativeLayout) convertView.findViewById(R.id.chat_alarm_bg);
			holder.mAlarmDesc = (TextView) convertView.findViewById(R.id.alarm_description);
			holder.mAlarmReceivedTime = (TextView) convertView.findViewById(R.id.alarm_received_time);
			holder.mAlarmFreq = (TextView) convertView.findViewById(R.id.no_of_times);
			holder.mAlarmTime = (TextView) convertView.findViewById(R.id.alarm_time);
			holder.mAlarmName = (TextView) convertView.findViewById(R.id.alarm_name);
			holder.mAlarmType = (TextView) convertView.findViewById(R.id.alarm_type);
			holder.mToggleButton = (ToggleButton) convertView.findViewById(R.id.alarm_toggle);
			// The holder is stored as the row tag so the else branch below can recover it for a
			// recycled view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set again on each bind because the listener captures this position's message; tapping
		// the avatar opens the sender's details.
		holder.chat_image_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatActivity.navigateToUserDetailsScreen(chat.getSenderId(),null);
				
			}
		});
		// Both name labels start hidden; only branches for received messages turn one back on, so
		// a reused row never shows a name it held before.
		holder.usernameAudio.setVisibility(View.GONE);
		holder.username.setVisibility(View.GONE);
		// Type codes are compared as strings: "9" header, "5" join or leave, "4" alarm, "0" text,
		// "3" wink, "1" image, "8" video, "2" audio.
		if (chat.getType().equalsIgnoreCase("9")) { // plain header message
			setVisibleOptions(holder, holder.mGroupUserPlaceHeader);
			// setVisibleOptions always makes the main layout and avatar visible, so they have to
			// be hidden again after it for header rows.
			holder.chat_main_layout.setVisibility(View.GONE);
			holder.chat_image_layout.setVisibility(View.GONE);
			holder.mUserPlace.setText(chat.getMessage());
		} else 	if (chat.getType().equalsIgnoreCase("5")) {

			// Type "5" is a join or leave notice shown in the header text view, with no bubble or
			// avatar.
			holder.playIcon.setVisibility(View.GONE);
			setVisibleOptions(holder, holder.mGroupUserPlaceHeader);
			holder.chat_main_layout.setVisibility(View.GONE);
			holder.chat_image_layout.setVisibility(View.GONE);
			// A non-empty message carries the user's join position as a number string; an empty
			// one means the sender left.
			String message=chat.getMessage();
			LogUtils.infoMsg("groupchat adapter message is " + message);
			if(message != null && message.length() > 0){			
				// e.g. message "3" from the current user becomes the position string with "you"
				// and "3rd".
				if (chat.getSenderId().equalsIgnoreCase(userId)) { // same user
					holder.mUserPlace.setText(baseActivity.getString(R.string.chat_user_got_position, "you",
							getUserJoinedPosition(chat.getMessage())));
	
				} else { // another user
					// For another user the sender name inside the sentence gets a blue,
					// non-underlined clickable span whose onClick does nothing.
					baseActivity.getSpannableTextView(holder.mUserPlace);
					String firstText = baseActivity.getString(R.string.chat_user_got_position, chat.getSenderName(),
							getUserJoinedPosition(chat.getMessage()));
					CharSequence styledText = baseActivity.setSpanBetweenTokens(firstText, chat.getSenderName(),
							new NonUnderlinedClickableSpan(baseActivity.getBlueColor()) {
								@Override
								public void onClick(View widget) {
								}
							});
					holder.mUserPlace.setText(styledText);
				}
			}else{ //another user left the group
				// A leave notice is only written for other users; for the current user's own leave
				// no text is set here.
				if (!chat.getSenderId().equalsIgnoreCase(userId)) { // another user
					baseActivity.getSpannableTextView(holder.mUserPlace);
					String firstText = baseActivity.getString(R.string.chat_user_leave_group, chat.getSenderName());
					CharSequence styledText = baseActivity.setSpanBetweenTokens(firstText, chat.getSenderName(),
							new NonUnderlinedClickableSpan(baseActivity.getBlueColor()) {
								@Override
								public void onClick(View widget) {
								}
							});
					holder.mUserPlace.setText(styledText);				
				}		
			}
		} 

		else if (chat.getType().equalsIgnoreCase("4")) { // alarm
			// Alarm rows can carry an alarm as JSON; the toggle lets the receiver join or leave
			// that alarm.
			holder.playIcon.setVisibility(View.GONE);
			// Reset to off before the asynchronous lookup below, so a reused row does not show the
			// previous alarm's joined state while it waits.
			holder.mToggleButton.setButtonDrawable(R.drawable.toggle_off);
			// The sender of an alarm gets no toggle; only received alarm rows can be joined from
			// chat.
			if (chat.isSender()) {
				holder.mToggleButton.setVisibility(View.GONE);
				updateSendParams(userProfilePath, userGender, holder, holder.chat_main_layout, true);
			}
			else {
				holder.username.setVisibility(View.VISIBLE);
				holder.username.setText(chat.getSenderName());
				holder.mToggleButton.setVisibility(View.VISIBLE);
				updateReceiveParams(chat.getSenderImagePath(), chat.getIsSpecial(), chat.getGender(), holder,
						holder.chat_main_layout, true);
			}

			// Called after the send or receive layout so the alarm bubble ends up as the only
			// visible sub-layout.
			setVisibleOptions(holder, holder.alarm_message_layout);
			try {

				// When time_zone is "lock" the date comes from actual_alarm_date converted to
				// epoch seconds, e.g. 90,000 ms becomes "90"; otherwise alarmDate is taken as
				// sent. A missing key throws JSONException and ends the binding of this alarm.
				JSONObject alarmObject = new JSONObject(chat.getMessage());
				final RalberexAlarm ralberexAlarm = new RalberexAlarm();
				if (alarmObject.has("time_zone") && alarmObject.getString("time_zone").equalsIgnoreCase("lock")) {
					ralberexAlarm.setAlarmDate(""+RalberexAlarmUtils.getActualDate(alarmObject.getString("actual_alarm_date")).getTime()/1000);
				}else{
					ralberexAlarm.setAlarmDate(alarmObject.getString("alarmDate"));
				}
				ralberexAlarm.setAlarmId(alarmObject.getString("alarmId"));
				ralberexAlarm.setName(alarmObject.getString("alarmname"));
				ralberexAlarm.setContentType(alarmObject.getString("contenttype"));
				ralberexAlarm.setPrivacy(alarmObject.getString("privacy"));
				// Final copy of the holder so the callbacks below can reach this row's toggle.
				final ViewHolder alarmHolder = holder;

				holder.mAlarmName.setText(ralberexAlarm.getName());
				holder.mAlarmTime.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getAlarmDate(),DateFormat.is24HourFormat(chatActivity)));
				baseActivity.getDay(ralberexAlarm.getAlarmDate(), holder.mAlarmFreq, true);
				// "picture" and "video" show as "content", "just ring" uses a localized string,
				// and any other type shows as "chat".
				String contentType = ralberexAlarm.getContentType();
				if (contentType.equalsIgnoreCase("picture") || contentType.equalsIgnoreCase("video")) {
					holder.mAlarmType.setText("content");
				} else if (contentType.equalsIgnoreCase("just ring")) {
					holder.mAlarmType.setText(baseActivity.getResources().getString(R.string.justring));
				} else {
					holder.mAlarmType.setText("chat");
				}
				// The tag holds the joined state as a Boolean; it stays false until the database
				// lookup reports otherwise, and the click listener reads it to choose join or
				// leave.
				holder.mToggleButton.setTag(false);
				// The callback only changes the row when local details exist; it also copies
				// status, request code and user list into the alarm object the toggle will act on.
				getAlarmDetails(ralberexAlarm.getAlarmId(), new RalberexAlarmDetails() {

					@Override
					public void setDetails(RalberexAlarm ralberexAlarmDetails, boolean isJoined) {

						// A null result means the alarm is not stored locally, so the toggle keeps
						// the off drawable and a false tag.
						if (ralberexAlarmDetails != null) {
							if (isJoined)
								alarmHolder.mToggleButton.setButtonDrawable(R.drawable.toggle_social);
							else
								alarmHolder.mToggleButton.setButtonDrawable(R.drawable.toggle_off);

							alarmHolder.mToggleButton.setTag(isJoined);
							ralberexAlarm.setStatus(ralberexAlarmDetails.getStatus());
							ralberexAlarm.setRequestCode(ralberexAlarmDetails.getRequestCode());
							if (ralberexAlarmDetails.getGroupUsersList() != null)
								ralberexAlarm.setGroupUsersList(ralberexAlarmDetails.getGroupUsersList());
						}

					}

				});
				// Replaced on every bind so the listener acts on this row's alarm. The on or off
				// look comes from the swapped drawable and the tag, not from the checked state.
				holder.mToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
						LogUtils.infoMsg("isChecked " + isChecked);
						// Plays sound effect 1 as feedback for the tap before any network call
						// starts.
						SoundEffects.getInstance().playSound(1);

						// A true tag means the user has joined, so the tap leaves the alarm and
						// the callback resets the toggle to off.
						if ((boolean) buttonView.getTag()) {
							joinAlarm(buttonView, ralberexAlarm, "leave", "no", new RalberexAlarmDetails() {

								@Override
								public void setDetails(RalberexAlarm ralberexAlarmDetails, boolean isJoined) {
									alarmHolder.mToggleButton.setButtonDrawable(R.drawable.toggle_off);
									alarmHolder.mToggleButton.setTag(false);
									if (ralberexAlarmDetails != null) {
										ralberexAlarm.setStatus(ralberexAlarmDetails.getStatus());
										ralberexAlarm.setRequestCode(ralberexAlarmDetails.getRequestCode());

										if (ralberexAlarmDetails.getGroupUsersList() != null)
											ralberexAlarm.setGroupUsersList(ralberexAlarmDetails.getGroupUsersList());
									}

								}

							});

						} else {
							// Before joining, checkRalberexStatus looks for an accepted alarm set
							// for the same date. When one exists, the user is offered to replace
							// it: delete that alarm, then join this one. Otherwise the join goes
							// ahead at once.
							checkRalberexStatus("join", ralberexAlarm, new ChatFragment.IPresenceCallBack() {

								@Override
								public void onPresence(boolean status) {
									if (status) {
										// The replace callback is registered before the quick
										// action is shown below, so the user's choice reaches it.
										chatActivity.ralberexPresenceQuickACtion(new RalberexReplaceCallback() {

											@Override
											public void onReplace(boolean status1) {
												if (status1) {
													// presenceCheckuu was filled by checkRalberexStatus
													// before it reported true, so it names the clashing
													// alarm to delete.
													joinAlarm(buttonView, presenceCheckuu, "delete", "no", new RalberexAlarmDetails() {

														@Override
														public void setDetails(RalberexAlarm ralberexAlarmDetails, boolean isJoined) {
															// The join runs only after the delete's callback
															// returns, so both alarms are never accepted at
															// once.
															joinAlarm(buttonView, ralberexAlarm, "join", "no", new RalberexAlarmDetails() {

																@Override
																public void setDetails(RalberexAlarm ralberexAlarmDetails, boolean isJoined) {
																	alarmHolder.mToggleButton.setButtonDrawable(R.drawable.toggle_social);
																	alarmHolder.mToggleButton.setTag(true);
																	if (ralberexAlarmDetails != null) {
																		ralberexAlarm.setStatus(ralberexAlarmDetails.getStatus());
																		ralberexAlarm.setRequestCode(ralberexAlarmDetails.getRequestCode());

																		if (ralberexAlarmDetails.getGroupUsersList() != null)
																			ralberexAlarm.setGroupUsersList(ralberexAlarmDetails.getGroupUsersList());
																	}

																}

															});
														}

													});

												}
											}

										});
										// Shown only after its callback is set, so the user's
										// choice is not lost.
										chatActivity.ralberexPresenceQuickAction.show();
									} else {

										// No clashing alarm was found, so the join goes straight
										// to the alarm services.
										joinAlarm(buttonView, ralberexAlarm, "join", "no", new RalberexAlarmDetails() {

											@Override
											public void setDetails(RalberexAlarm ralberexAlarmDetails, boolean isJoined) {
												alarmHolder.mToggleButton.setButtonDrawable(R.drawable.toggle_social);
												alarmHolder.mToggleButton.setTag(true);
												if (ralberexAlarmDetails != null) {

													ralberexAlarm.setStatus(ralberexAlarmDetails.getStatus());
													ralberexAlarm.setRequestCode(ralberexAlarmDetails.getRequestCode());
													if (ralberexAlarmDetails.getGroupUsersList() != null)
														ralberexAlarm.setGroupUsersList(ralberexAlarmDetails.getGroupUsersList());
												}

											}

										});
									}

								}
							});

						}

					}
				});
			} catch (JSONException e) {
				// A malformed payload is only logged; the row is still returned with the alarm
				// layout visible.
				e.printStackTrace();
			}
		} else if (chat.getType().equalsIgnoreCase("0")) { // text

			// Text rows never show the video play icon, so it is hidden for reused rows.
			holder.playIcon.setVisibility(View.GONE);
			if (chat.isSender()) {
				updateSendParams(userProfilePath, userGender, holder, holder.chat_main_layout, true);
			} else {
				holder.username.setVisibility(View.VISIBLE);
				holder.username.setText(chat.getSenderName());
				updateReceiveParams(chat.getSenderImagePath(), chat.getIsSpecial(), chat.getGender(), holder,
						holder.chat_main_layout, true);
			}

			// Shown only after the send or receive params are set, so this bubble is the one
			// visible sub-layout.
			setVisibleOptions(holder, holder.chat_message_layout);
			// Markup is rendered through Html.fromHtml only when detectHtml flags the message;
			// otherwise the raw text is shown.
			if (isHTMLContent(chat.getMessage())) {
				holder.message.setText(Html.fromHtml(chat.getMessage()));
			} else {
				holder.message.setText(chat.getMessage());
			}
			// Called after the text is set so it works on the final text of this row.
			baseActivity.navigateToUrl(holder.message);
		} else if (chat.getType().equalsIgnoreCase("3")) { // wink
			// A false showBackground below gives the wink a transparent bubble instead of the chat
			// balloon.
			holder.playIcon.setVisibility(View.GONE);
			if (chat.isSender()) {
				updateSendParams(userProfilePath, userGender, holder, holder.chat_main_layout, false);
			} else {
				holder.username.setVisibility(View.VISIBLE);
				holder.username.setText(chat.getSenderName());
				updateReceiveParams(chat.getSenderImagePath(), chat.getIsSpecial(), chat.getGender(), holder,
						holder.chat_main_layout, false);
			}
			// Shows only the wink sub-layout before the asynchronous database lookup fills in its
			// image.
			setVisibleOptions(holder, holder.wink_message_layout);
			// The message holds the wink asset id; escapeSql doubles quotes, e.g. a'b becomes
			// a''b, so the value stays inside the quoted literal.
			String query = "select * from Wink where AssetId ='" + escapeSql(chat.getMessage()) + "'";
			final ViewHolder tempHolder = holder;
			baseActivity.dbAdapter.getData(query, new OperationComplete() {

				@Override
				public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
					// With a stored row the first match is used. If its file exists it is shown;
					// otherwise, or with no row at all, the asset is fetched again through
					// getWinks.
					if (data != null) {

						Wink wink = new Wink();
						wink.setFilePath(data.get(0).get("winkFilePath"));
						// AssetId must be an integer string or parseInt throws inside this
						// callback.
						wink.setWinkId(Integer.parseInt(data.get(0).get("AssetId")));
						wink.setWinkBitmap(BitmapFactory.decodeFile(data.get(0).get("winkFilePath")));
						wink.setFileUrl(data.get(0).get("winkFileUrl"));
						wink.setWinkName(data.get(0).get("winkname"));
						// The bitmap above is decoded before this existence check, so a missing
						// file simply gives a null bitmap that is not shown.
						File file = new File(data.get(0).get("winkFilePath"));
						if (file.exists())
							tempHolder.mWinkImage.setImageBitmap(wink.getWinkBitmap());
						else {
							getWinks("" + wink.getWinkId(), tempHolder);
						}

					} else
						getWinks("" + chat.getMessage(), tempHolder);
				}
			});

		} else if (chat.getType().equalsIgnoreCase("1")) { // image
			// Image rows share chatImageFile with video rows, so the video bar and play icon left
			// from a reused video row are cleared first.
			holder.mVideoProgressBar.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.GONE);
			// Disabled until a local file is known to exist, so taps on a placeholder do not open
			// the gallery.
			holder.chatImageFile.setEnabled(false);
			if (isHTMLContent(chat.getMessage())) {
				holder.imageCaption.setText(Html.fromHtml(chat.getMessage()));
			} else {
				holder.imageCaption.setText(chat.getMessage());

			}
			// The caption is shown only when the message is non-empty; the message must not be
			// null or length() throws.
			if (chat.getMessage().length() > 0)
				holder.imageCaption.setVisibility(View.VISIBLE);
			else
				holder.imageCaption.setVisibility(View.GONE);

			setVisibleOptions(holder, holder.image_message_layout);
			// The placeholder is set first so a reused row does not show its old image while the
			// new bitmap decodes.
			holder.chatImageFile.setImageResource(R.drawable.rectangle_transparent);
			// A local path means the current user sent this image from this device; a URL means it
			// must be fetched into the sent directory.
			if (chat.isSender()) {
				holder.mVideoProgressBar.setVisibility(View.GONE);
				holder.chatImageFile.setEnabled(true);
				holder.mImageProgressBar.setVisibility(View.INVISIBLE);
				updateSendParams(userProfilePath, userGender, holder, holder.chat_main_layout, true);
				// isMediaUrlType checks for an http or https scheme anywhere in the path.
				if (!isMediaUrlType(chat.getMediaPath())) {
					if (new File(chat.getMediaPath()).exists()) {
						holder.chatImageFile.setVisibility(View.VISIBLE);
						loadBitmap(chat.getMediaPath(), holder.chatImageFile, null);
						LogUtils.infoMsg("File" + chat.isFileUploaded());
						// Progress 100 on a file not yet uploaded starts the upload. Setting it to
						// 0 at once keeps later rebinds of the same message from starting a second
						// upload.
						if (!chat.isFileUploaded() && chat.getProgress() == 100) {
							chat.setProgress(0);
							uploadMediaFiletoServer(chat, "picture", "image/jpeg",
									holder.mSentImageProgressBar);
							holder.mSentImageProgressBar.setVisibility(View.VISIBLE);
						}
						// The tag carries the path the gallery opens on tap.
						holder.chatImageFile.setTag(chat.getMediaPath());
					}
				} else {
					holder.mVideoProgressBar.setVisibility(View.GONE);
					// The cached file is named after the timestamp, e.g. timestamp "55" gives
					// <sent dir>/55.jpeg.
					String filePath = getImageFilePath(chat.getTimeStamp(),RALBEREX_IMAGE_SENT_DIRECTORY);
					// A present file counts only with progress 100, since a lower value means a
					// download may still be writing it.
					if (new File(filePath).exists() && chat.getProgress() == 100) {
						holder.chatImageFile.setEnabled(true);
						holder.mImageProgressBar.setVisibility(View.INVISIBLE);
						holder.chatImageFile.setVisibility(View.VISIBLE);
						final ViewHolder tempHolder = holder;
						holder.chatImageFile.setImageResource(R.drawable.rectangle_transparent);
						// The callback gets null when decoding fails, e.g. for a truncated file;
						// the image is then downloaded again to the same name.
						loadBitmap(filePath, holder.chatImageFile,new BitmapCallback() {
							
							@Override
							public void setBitmap(Bitmap bitmap) {
								if(bitmap == null){
									tempHolder.chatImageFile.setEnabled(false);
									downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
											RALBEREX_IMAGE_SENT_DIRECTORY, chat.getTimeStamp() + ".jpeg", new ImageDownloadHandler(chat,
													tempHolder.mImageProgressBar, filePath,tempHolder.chatImageFile));
									downloaderThread.start();
								}
								
							}
						});
					} else {
						// Without a usable file the circular bar is shown. Progress 100 means no
						// download is running, so one starts; any other value is shown as the
						// progress of a download already in flight.
						holder.mImageProgressBar.setVisibility(View.VISIBLE);
						holder.chatImageFile.setVisibility(View.INVISIBLE);

						if (chat.getProgress() == 100) {
							downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
									RALBEREX_IMAGE_SENT_DIRECTORY, chat.getTimeStamp() + ".jpeg", new ImageDownloadHandler(chat,
											holder.mImageProgressBar, filePath,holder.chatImageFile));
							downloaderThread.start();
							
						} else
							holder.mImageProgressBar.setProgress(chat.getProgress()); 
					}
					// Set whatever the branch above did, so a later tap opens the expected cached
					// path.
					holder.chatImageFile.setTag(filePath);
				}
			} else {

				// Received images follow the same show, check or download steps as remote sent
				// ones, but use the received directory.
				holder.username.setVisibility(View.VISIBLE);
				holder.username.setText(chat.getSenderName());
				// e.g. timestamp "55" gives <received dir>/55.jpeg.
				String filePath = getImageFilePath(chat.getTimeStamp(),
						RALBEREX_IMAGE_RECEIVED_DIRECTORY);
				holder.mSentImageProgressBar.setVisibility(View.INVISIBLE);
				updateReceiveParams(chat.getSenderImagePath(), chat.getIsSpecial(), chat.getGender(), holder,
						holder.chat_main_layout, true);
				// The file is trusted only with progress 100; a lower value means its download may
				// not have finished.
				if (new File(filePath).exists() && chat.getProgress() == 100) {
					holder.chatImageFile.setEnabled(true);
					holder.mImageProgressBar.setVisibility(View.INVISIBLE);
					holder.chatImageFile.setVisibility(View.VISIBLE);
					final ViewHolder tempHolder = holder;
					holder.chatImageFile.setImageResource(R.drawable.rectangle_transparent);
					loadBitmap(filePath, holder.chatImageFile,new BitmapCallback() {
						
						@Override
						public void setBitmap(Bitmap bitmap) {
							if(bitmap == null){
								tempHolder.chatImageFile.setEnabled(false);
								downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
										RALBEREX_IMAGE_RECEIVED_DIRECTORY, chat.getTimeStamp() + ".jpeg", new ImageDownloadHandler(chat,
												tempHolder.mImageProgressBar, filePath,tempHolder.chatImageFile));
								downloaderThread.start();
							}
							
						}
					});
				} else {
					holder.mImageProgressBar.setVisibility(View.VISIBLE);
					holder.chatImageFile.setVisibility(View.INVISIBLE);

					if (chat.getProgress() == 100) {
						downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
								RALBEREX_IMAGE_RECEIVED_DIRECTORY, chat.getTimeStamp() + ".jpeg", new ImageDownloadHandler(chat,
										holder.mImageProgressBar, filePath,holder.chatImageFile));
						downloaderThread.start();
					} else
						holder.mImageProgressBar.setProgress(chat.getProgress());
				}
				holder.chatImageFile.setTag(filePath);
			}
			// Set on every bind; a tap opens the gallery at the path in the tag together with
			// otherUserId, and a null tag does nothing.
			holder.chatImageFile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is only set on paths that have a file path, so a null tag means
					// nothing is ready to open.
					if (v.getTag() != null) {
						Intent photoPickerIntent = new Intent(chatActivity, ChatGalleryActivity.class);
						photoPickerIntent.putExtra("imagePath", v.getTag().toString());
						photoPickerIntent.putExtra("id", otherUserId);
						baseActivity.startActivity(photoPickerIntent);
					}

				}
			});
		} else if (chat.getType().equalsIgnoreCase("8")) { // video
			// Video rows use the image sub-layout and are handled in displayVideoMessage.
			displayVideoMessage(chat, holder);

		} else if (chat.getType().equalsIgnoreCase("2")) { // Audio

			// Stays empty unless a local file exists; it is only shown when the clip is stopped
			// (play state 0).
			String songDuration = "";
			holder.playIcon.setVisibility(View.GONE);

			// Sent audio follows the image pattern: local path means upload if needed, a URL means
			// cache under the sent audio directory.
			if (chat.isSender()) {

				holder.mAudioProgressBar.setVisibility(View.INVISIBLE);
				updateSendParams(userProfilePath, userGender, holder, holder.chat_main_layout, true);
				// A plain local path means the clip was recorded or picked on this device.
				if (!isMediaUrlType(chat.getMediaPath())) {
					if (new File(chat.getMediaPath()).exists()) {

						holder.mAudioPlay.setVisibility(View.VISIBLE);
						holder.mAudioProgressBar.setVisibility(View.GONE);
						songDuration = ""
								+ getUpdatedTime(getAudioDuration(chat.getMediaPath(),null));
						// Same start trigger as images: progress 100 and not uploaded; resetting
						// to 0 blocks a duplicate upload on rebind.
						if (!chat.isFileUploaded() && chat.getProgress() == 100) {
							chat.setProgress(0);
							uploadMediaFiletoServer(chat, "audio", "audio/mp3",
									holder.mSentAudioProgressBar);
							holder.mSentAudioProgressBar.setVisibility(View.VISIBLE);
						}
						holder.mAudioPlay.setTag(chat.getMediaPath());
					}
				} else {
					// Remote sent audio is cached as <sent audio dir>/<timestamp>.mp3.
					final String filePath = getAudioFilePath(chat.getTimeStamp(),
							RALBEREX_AUDIO_SENT_DIRECTORY);
					// The duration is read once for display; the second read reports whether the
					// file can be read at all. If it cannot, the file is deleted and downloaded
					// again.
					if (new File(filePath).exists() && chat.getProgress() == 100) {
						holder.mAudioPlay.setVisibility(View.VISIBLE);
						holder.mAudioProgressBar.setVisibility(View.GONE);
						songDuration = ""
								+ getUpdatedTime(getAudioDuration(filePath,null));
						final ViewHolder tempHolder = holder;
						// The callback runs synchronously inside getAudioDuration, before this
						// getView returns.
						getAudioDuration(filePath, new AudioCallback() {
							
							@Override
							public void isErrorFile(boolean status) {
								if(status){
									// The unreadable file is deleted first so the new download
									// writes to the same path.
									new File(filePath).delete();
									downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
											RALBEREX_AUDIO_SENT_DIRECTORY, chat.getTimeStamp() + ".mp3", new AudioDownloadHandler(chat,filePath,tempHolder));
									downloaderThread.start();
								}
								
							}
						});
						
						
					} else {
						holder.mAudioProgressBar.setVisibility(View.VISIBLE);
						holder.mAudioPlay.setVisibility(View.GONE);

						// Progress 100 means no download runs for this message, so one is started;
						// a lower value is shown as the running download's progress.
						if (chat.getProgress() == 100) {
							downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
									RALBEREX_AUDIO_SENT_DIRECTORY, chat.getTimeStamp() + ".mp3", new AudioDownloadHandler(chat,filePath,holder));
							downloaderThread.start();
						} else
							holder.mAudioProgressBar.setProgress(chat.getProgress());
					}

					// The tag is the path the play button hands to mediaPlayer.setDataSource.
					holder.mAudioPlay.setTag(filePath);
				}
			} else {
				holder.usernameAudio.setVisibility(View.VISIBLE);
				holder.usernameAudio.setText(chat.getSenderName());
				// Received audio is cached as <received audio dir>/<timestamp>.mp3.
				final String filePath = getAudioFilePath(chat.getTimeStamp(),
						RALBEREX_AUDIO_RECEIVED_DIRECTORY);
				holder.mSentAudioProgressBar.setVisibility(View.INVISIBLE);
				updateReceiveParams(chat.getSenderImagePath(), chat.getIsSpecial(), chat.getGender(), holder,
						holder.chat_main_layout, true);
				// Same check as for sent audio: a present file with progress 100 is read for
				// duration and checked for readability.
				if (new File(filePath).exists() && chat.getProgress() == 100) {

					holder.mAudioPlay.setVisibility(View.VISIBLE);
					holder.mAudioProgressBar.setVisibility(View.GONE);
					songDuration = ""
							+ getUpdatedTime(getAudioDuration(filePath,null));
					final ViewHolder tempHolder = holder;
					getAudioDuration(filePath, new AudioCallback() {
						
						@Override
						public void isErrorFile(boolean status) {
							if(status){
								new File(filePath).delete();
								downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
										RALBEREX_AUDIO_RECEIVED_DIRECTORY, chat.getTimeStamp() + ".mp3", new AudioDownloadHandler(chat,filePath,tempHolder));
								downloaderThread.start();
							}
							
						}
					});
					
				} else {
					holder.mAudioProgressBar.setVisibility(View.VISIBLE);
					holder.mAudioPlay.setVisibility(View.GONE);

					if (chat.getProgress() == 100) {
						downloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
								RALBEREX_AUDIO_RECEIVED_DIRECTORY, chat.getTimeStamp() + ".mp3", new AudioDownloadHandler(chat,filePath,holder));
						downloaderThread.start();
					} else
						holder.mAudioProgressBar.setProgress(chat.getProgress());
				}
				holder.mAudioPlay.setTag(filePath);
			}

			// The bar's maximum is the clip duration that play stored in the message; before the
			// first play it is whatever the message holds, e.g. 0.
			holder.mAudioProgress.setMax(chat.getMaxTime());
			// Play states: 1 playing, 2 paused, 0 stopped. Only one clip plays at a time, so rows
			// in state 1 or 2 show the shared startTime as elapsed time.
			if (chat.getPlayState() == 1) {
				holder.mAudioProgress.setVisibility(View.VISIBLE);
				LogUtils.infoMsg("InGetview " + chat.getAudioProgress());
				holder.mAudioPlay.setSelected(true);
				holder.mAudioProgress.setProgress(chat.getAudioProgress());
				try {
					holder.mAudioDuration.setText(getUpdatedTime((long) startTime));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (chat.getPlayState() == 2) {
				// A paused row keeps its bar at the saved position but shows the play icon
				// unselected.
				holder.mAudioProgress.setVisibility(View.VISIBLE);
				holder.mAudioPlay.setSelected(false);
				holder.mAudioProgress.setProgress(chat.getAudioProgress());
				try {
					holder.mAudioDuration.setText(getUpdatedTime((long) startTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (chat.getPlayState() == 0) {
				// A stopped row shows the full clip length computed above, e.g. 75,000 ms shown as
				// "1 : 15".
				holder.mAudioProgress.setVisibility(View.VISIBLE);
				holder.mAudioPlay.setSelected(false);
				holder.mAudioProgress.setProgress(chat.getAudioProgress());
				// songDuration is empty when no readable local file was found above.
				holder.mAudioDuration.setText(songDuration);

			}

			// Done last so the audio bubble is the only visible sub-layout after all the audio
			// views are set.
			setVisibleOptions(holder, holder.audio_message_layout);
		}

		// Time

		holder.mMsgreceivedTime.setText(formatDatetoTime(chat.getTimeStamp()));
		// Every type's time view gets the same text; only the sub-layout visible for this type
		// actually shows it.
		holder.mImgReceivedTime.setText(formatDatetoTime(chat.getTimeStamp()));
		holder.mAudioReceivedTime.setText(formatDatetoTime(chat.getTimeStamp()));
		holder.mWinkReceivedTime.setText(formatDatetoTime(chat.getTimeStamp()));
		holder.mAlarmReceivedTime.setText(formatDatetoTime(chat.getTimeStamp()));

		// Audio Listeners

		holder.mAudioPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks swap currentMsg into previousXmppMsg. A tap on the same row pauses or
				// resumes; a tap on a new row releases the player, resets the old message's state
				// and starts the new clip.
				LogUtils.infoMsg("Icon pressed ");
				// Recorded before currentMsg changes, so the equality check below compares against
				// the message played last.
				previousXmppMsg = currentMsg;
				currentMsg = mChatData.get(position);
				if (currentMsg != null) {
					// Same message as last time: pause if it is playing, otherwise (re)load the
					// clip and play it.
					if (currentMsg.equals(previousXmppMsg)) {
						// Play state 1 means playing, so this tap pauses instead of restarting.
						if (currentMsg.getPlayState() == 1) {
							pause();
						} else {
							// When resuming a paused clip the player is already prepared, so
							// setDataSource and prepare throw IllegalStateException. Both are
							// caught and logged, and play() then resumes from the paused position.
							try {
								mediaPlayer.setDataSource(v.getTag().toString());
							} catch (IllegalArgumentException | SecurityException | IllegalStateException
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
					} else {
						// A fresh player is needed because the old one still holds the previous
						// clip.
						releaseMediaPlayer();
						// The old row is returned to stopped with zero progress so it redraws
						// without its bar.
						if (previousXmppMsg != null) {
							previousXmppMsg.setPlayState(0);
							previousXmppMsg.setAudioProgress(0);
							previousXmppMsg.setMaxTime(0);
							notifyDataSetChanged();
						}
						// A new message still carrying play state 1 is paused rather than
						// restarted.
						if (currentMsg.getPlayState() == 1) {
							pause();
						} else {
							// Progress and max are cleared before the new clip loads, so the row
							// does not show values from an older play.
							currentMsg.setMaxTime(0);
							currentMsg.setAudioProgress(0);
							notifyDataSetChanged();
							try {
								mediaPlayer.setDataSource(v.getTag().toString());
							} catch (IllegalArgumentException | SecurityException | IllegalStateException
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
		});

		// Returns the same view whether it was inflated or reused.
		return convertView;
	}

	/* ------------------------------VIDEO----------------------------------- */

	private void displayVideoMessage(final XMPPMessages chat, final ViewHolder holder) {

		// Layout and caption are set first, then the shared click listener, then the file is shown
		// or downloaded.
		setVideoUI(chat, holder);
		holder.chatImageFile.setOnClickListener(videoClickListenr);
		downloadOrDisplay(chat, holder);
	}

	/**
	 * Picks sent or received directories, builds <timestamp>.jpeg and <timestamp>.mp4 paths, then
	 * either shows the local video, uploads it, or starts or reattaches a download. A handler
	 * registered under the message timestamp in handlerGroupInstances carries download progress
	 * across row reuse.
	 */
	public void downloadOrDisplay(final XMPPMessages chat, ViewHolder holder) {
		File imagePath = null;
		File videoPath = null;
		// Sent and received videos are kept in separate directories, and the paths below depend on
		// this choice.
		if (chat.isSender()) {
			imagePath = RALBEREX_VIDEO_THUMB_SENT_DIRECTORY;
			videoPath = RALBEREX_VIDEO_SENT_DIRECTORY;
		} else {
			imagePath = RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY;
			videoPath = RALBEREX_VIDEO_RECEIVED_DIRECTORY;
		}
		// A missing thumbnail directory triggers creation of every chat directory, so the download
		// target exists before any download starts.
		if (imagePath != null && !imagePath.exists()) {
			createChatDirectories();
		}
		// Both paths use the message timestamp as file name, e.g. "55" gives 55.jpeg and 55.mp4.
		final String thumbFilePath = getImageFilePath(chat.getTimeStamp(), imagePath);
		final String videoFilePath = getVideoFilePath(chat.getTimeStamp(), videoPath);
		final File thumbFile = new File(thumbFilePath);
		final File videoFile = new File(videoFilePath);

		// For sent videos a present file means this device holds the original, which is uploaded
		// if that has not happened yet.
		if (chat.isSender()) {

			// Both progress bars are hidden here; the sent spinner reappears below only while an
			// upload is pending.
			if (videoFile.exists()) {
				holder.mVideoProgressBar.setVisibility(View.GONE);
				holder.mSentImageProgressBar.setVisibility(View.GONE);
				if (chat.isFileUploaded()) {
					// Upload Completed
					holder.chatImageFile.setVisibility(View.VISIBLE);
					holder.chatImageFile.setEnabled(true);
					holder.playIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile,
							baseActivity.getDisplayOptions(), null);
				} else {
					// Upload Inprogress
					holder.chatImageFile.setVisibility(View.INVISIBLE);
					holder.chatImageFile.setEnabled(false);
					holder.mSentImageProgressBar.setVisibility(View.VISIBLE);
					holder.playIcon.setVisibility(View.GONE);

						// uploadMediaFiletoServer resets progress to 0 at once, so later rebinds
						// do not start a second upload of the same video.
						if (chat.getProgress() == 100)
						{
							chat.setUploading(true);
							uploadMediaFiletoServer(chat, "video", "video/*", holder.mSentImageProgressBar);
						}
					
				}
			} else {
				// local video file missing: resume or start the download

				holder.mVideoProgressBar.setVisibility(View.GONE);
				// A missing sent video, e.g. one sent from another device, is downloaded into the
				// sent directory like a received one.
				holder.mSentImageProgressBar.setVisibility(View.GONE);

				// With no app or no chat services nothing is downloaded; only the progress bar
				// step below runs.
				if (app != null) {
					ChatServices chatServices = app.getChatServices();
					if (chatServices != null) {
						// The handler map is keyed by the message timestamp, so a download started
						// for an earlier row is found again here.
						VideoGroupDownloaderHandler handler = chatServices.handlerGroupInstances.get(chat
								.getTimeStamp());

						// An existing handler means a download was started for this message
						// before, in this or another row.
						if (handler != null) {

							// A finished download is unregistered, and the video is shown if its
							// file is present.
							if (handler.isDownloadComplete()) {

								// The handler is given the current message object before it is
								// dropped from the map.
								handler.setXmppMessage(chat);
								chatServices.handlerGroupInstances.remove(chat.getTimeStamp());

								if (videoFile.exists()) {
									holder.mVideoProgressBar.setVisibility(View.GONE);
									holder.chatImageFile.setEnabled(true);
									holder.playIcon.setVisibility(View.VISIBLE);
									holder.chatImageFile.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage("file:///" + videoFilePath,
											holder.chatImageFile, baseActivity.getDisplayOptions(), null);
								}

							} else {

								// Still downloading: the row copies the handler's progress and
								// points the handler at this holder so later updates reach the
								// visible row.
								holder.chatImageFile.setEnabled(false);
								chat.setProgress(handler.getCurrentProgress());
								// setHolder rebinds the handler to this row because the row it was
								// created with may now show another message.
								handler.setHolder(holder);
								handler.setXmppMessage(chat);

							}

						} else {
							// No handler yet: a new one is created and registered before its
							// thread starts, so a rebind during the download finds it.
							if (!videoFile.exists()) {
								holder.mVideoProgressBar.setVisibility(View.GONE);
								holder.chatImageFile.setEnabled(false);
								// The handler starts at progress 0 and holds this row until a
								// later bind swaps in another.
								VideoGroupDownloaderHandler Videohandler = new VideoGroupDownloaderHandler(chat,
										holder, videoFilePath);

								Videohandler.setXmppMessage(chat);
								Videohandler.setHolder(holder);
								Videohandler.setCurrentProgress(0);

								// Registered by timestamp so later binds take the reattach path
								// above instead of starting another download.
								chatServices.handlerGroupInstances.put(chat.getTimeStamp(), Videohandler);
								videoDownloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
										videoPath, chat.getTimeStamp() + ".mp4", Videohandler);
								videoDownloaderThread.start();
							} else {
								holder.mVideoProgressBar.setVisibility(View.GONE);
								holder.chatImageFile.setEnabled(true);
								holder.playIcon.setVisibility(View.VISIBLE);
								holder.chatImageFile.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("file:///" + videoFilePath,
										holder.chatImageFile, baseActivity.getDisplayOptions(), null);
							}

						}

					}

				}
				// Progress from 0 to 99 shows the bar at that value, e.g. 40 shows 40; 100 or a
				// negative value hides it.
				if (chat.getProgress() >= 0 && chat.getProgress() < 100) {
					holder.mVideoProgressBar.setVisibility(View.VISIBLE);
					holder.mVideoProgressBar.setProgress(chat.getProgress());
				} else {
					holder.mVideoProgressBar.setVisibility(View.GONE);
				}

			}
		}

		else {

			// Received videos use the same reattach or start steps as missing sent ones, with the
			// received directories.
			if (app != null) {
				ChatServices chatServices = app.getChatServices();
				if (chatServices != null) {
					VideoGroupDownloaderHandler handler = chatServices.handlerGroupInstances.get(chat
							.getTimeStamp());
					// A handler registered earlier for this timestamp means a download already
					// started for this message.
					if (handler != null) {
						// A finished download is unregistered; the video is shown only if its file
						// exists.
						if (handler.isDownloadComplete()) {
							chatServices.handlerGroupInstances.remove(chat.getTimeStamp());
							if (videoFile.exists()) {
								chat.setProgress(handler.getCurrentProgress());
								handler.setXmppMessage(chat);
								holder.mVideoProgressBar.setVisibility(View.GONE);
								holder.playIcon.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("file:///" + videoFilePath,
										holder.chatImageFile, baseActivity.getDisplayOptions(), null);
								holder.chatImageFile.setVisibility(View.VISIBLE);
							}
						} else {
							// While downloading, the image and play icon stay hidden and the
							// handler is pointed at this row.
							holder.chatImageFile.setVisibility(View.INVISIBLE);
							holder.playIcon.setVisibility(View.GONE);
							chat.setProgress(handler.getCurrentProgress());
							handler.setHolder(holder);
							handler.setXmppMessage(chat);
						}
					} else {

						// No handler and no file: the bar is shown and a new registered download
						// begins.
						if (!videoFile.exists()) {
							holder.chatImageFile.setVisibility(View.INVISIBLE);
							holder.playIcon.setVisibility(View.GONE);
							holder.mVideoProgressBar.setVisibility(View.VISIBLE);

							VideoGroupDownloaderHandler Videohandler = new VideoGroupDownloaderHandler(chat, holder,
									videoFilePath);
							Videohandler.setXmppMessage(chat);
							chatServices.handlerGroupInstances.put(chat.getTimeStamp(), Videohandler);

							videoDownloaderThread = new FileDownloaderThread(baseActivity, chat.getMediaPath(),
									videoPath, chat.getTimeStamp() + ".mp4", Videohandler);
							videoDownloaderThread.start();
						} else {
							holder.mVideoProgressBar.setVisibility(View.GONE);
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.chatImageFile.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage("file:///" + videoFilePath, holder.chatImageFile,
									baseActivity.getDisplayOptions(), null);
						}

					}

				}

			}
			// The bar is visible only for progress in 0..99; 100 means the download is done.
			if (chat.getProgress() >= 0 && chat.getProgress() < 100) {
				holder.mVideoProgressBar.setVisibility(View.VISIBLE);
				holder.mVideoProgressBar.setProgress(chat.getProgress());
			} else {
				holder.mVideoProgressBar.setVisibility(View.GONE);

			}
		}

		// The video path goes in the tag for videoClickListenr, even while the file is still
		// downloading.
		holder.chatImageFile.setTag(videoFilePath);

	}

	/* ----------------------------DOWNLOAD-------------------------------- */

	private void getWinks(String id, final ViewHolder holder) {
		// Asks the alarm services for the "winks" asset with this id; only the first result is
		// downloaded, and an empty or null result leaves the wink image unchanged.
		app.getAlarmServices().getAssets(userId, "winks", id, new IServiceCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void jobDone(byte errorCode, Object object) {

				ArrayList<AssetData> assetData = (ArrayList<AssetData>) object;
				// Both a null and an empty result skip the download.
				if (assetData != null && assetData.size() > 0) {
					downloadwink(assetData.get(0), holder);
				}

			}
		});

	}

	/* ------------------------------USER-----------------------------------*/

	public void setVideoUI(final XMPPMessages chat, ViewHolder holder) {
		// Own videos sit on the right with the send balloon, others on the left with the receive
		// balloon.
		if (chat.isSender())
			updateSendParams(userProfilePath, userGender, holder, holder.chat_main_layout, true);
		else
			updateReceiveParams(chat.getSenderImagePath(), chat.getIsSpecial(), chat.getGender(), holder,
					holder.chat_main_layout, true);
		// Videos reuse the image sub-layout, which holds the thumbnail view and caption.
		setVisibleOptions(holder, holder.image_message_layout);
		// The message must not be null; an empty message hides the caption.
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
		// The play icon stays hidden until downloadOrDisplay confirms the video file exists.
		holder.playIcon.setVisibility(View.GONE);
	}

	/**
	 * Wraps the one asset in a list for AssetThreadPool, which saves it under the wink directory
	 * and reports through WinkDownloadHandler.
	 */
	protected void downloadwink(AssetData assetData, ViewHolder holder) {
		ArrayList<AssetData> assetDatas = new ArrayList<AssetData>();
		assetDatas.add(assetData);
		new AssetThreadPool(baseActivity, assetDatas, "Wink", RALBEREX_WINK_DIRECTORY, new WinkDownloadHandler(
				holder.mAudioProgressBar, assetData, holder.mWinkImage));
	}

	/**
	 * Shows the given layout and hides the other message layouts.
	 * 
	 * @param layout
	 *            ; Used to set Visibility
	 */

	private void setVisibleOptions(ViewHolder holder, RelativeLayout layout) {
		// The main layout and avatar are always made visible here; header and join rows hide them
		// again after calling this.
		holder.chat_main_layout.setVisibility(View.VISIBLE);
		holder.chat_message_layout.setVisibility(View.GONE);
		holder.image_message_layout.setVisibility(View.GONE);
		holder.audio_message_layout.setVisibility(View.GONE);
		holder.wink_message_layout.setVisibility(View.GONE);
		holder.mGroupUserPlaceHeader.setVisibility(View.GONE);
		holder.alarm_message_layout.setVisibility(View.GONE);
		holder.chat_image_layout.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Lays out a message sent by the current user.
	 * 
	 * @param imagePath
	 *            ;sender profile
	 * @param gender
	 *            ; used to set gender image
	 * @param holder
	 *            ; used to set ViewHolder param
	 * @param messageLayout
	 *            ; used to set relative param
	 */

	private void updateSendParams(String imagePath, String gender, ViewHolder holder, RelativeLayout messageLayout,
			boolean showBackground) {
		// Own rows take the special-profile flag from preferences; received rows take it from the
		// message.
		String specialProfile = SharedPreferencesUtils.readString(chatActivity, "isSpecialProfile", "no");
		// The avatar is a square of circle_image_width on each side.
		final int height = (int) mResources.getDimension(R.dimen.circle_image_width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
		// -1 is RelativeLayout.TRUE, so the avatar sits on the right edge and the bubble is placed
		// to its left.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params.setMargins(5, 0, 0, 0);
		holder.chat_image_layout.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Fresh params each bind, so rules left from a received layout on a reused row are
		// dropped.
		params1.addRule(RelativeLayout.LEFT_OF, holder.chat_image_layout.getId());
		messageLayout.setLayoutParams(params1);
		// Any gender other than "male" (case ignored) gets the female placeholder.
		if (gender.equalsIgnoreCase("male"))
			holder.mProfile.setBackgroundResource(R.drawable.male);
		else
			holder.mProfile.setBackgroundResource(R.drawable.female);

		if (specialProfile.equalsIgnoreCase("yes"))
			holder.mSpecialProfileBg.setVisibility(View.VISIBLE);
		else
			holder.mSpecialProfileBg.setVisibility(View.GONE);

		// The placeholder stays as background behind the profile image that loads from the given
		// path.
		holder.mProfile.setImageUrl(imagePath, app.getImageLoader());
		// Winks pass false and get a transparent background instead of the send balloon.
		if (showBackground)
			messageLayout.setBackgroundResource(R.drawable.chat_baloon_send);
		else
			messageLayout.setBackgroundColor(baseActivity.getResources().getColor(android.R.color.transparent));
	}

	/**
	 * Lays out a message received from another user.
	 * 
	 * @param imagePath
	 *            ;sender profile
	 * @param gender
	 *            ; used to set gender image
	 * @param holder
	 *            ; used to set ViewHolder param
	 * @param messageLayout
	 *            ; used to set relative param
	 */

	private void updateReceiveParams(String imagePath, String specialProfile, String gender, ViewHolder holder,
			RelativeLayout messageLayout, boolean showBackground) {
		// Mirror of updateSendParams: avatar on the left edge, bubble to its right, receive
		// balloon.
		final int height = (int) mResources.getDimension(R.dimen.circle_image_width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
		// -1 is RelativeLayout.TRUE, which pins the avatar to the left edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params.setMargins(0, 0, 5, 0);
		holder.chat_image_layout.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.RIGHT_OF, holder.chat_image_layout.getId());
		messageLayout.setLayoutParams(params1);
		if (gender.equalsIgnoreCase("male"))
			holder.mProfile.setBackgroundResource(R.drawable.male);
		else
			holder.mProfile.setBackgroundResource(R.drawable.female);
		// specialProfile comes from the message and must not be null.
		if (specialProfile.equalsIgnoreCase("yes"))
			holder.mSpecialProfileBg.setVisibility(View.VISIBLE);
		else
			holder.mSpecialProfileBg.setVisibility(View.GONE);

		holder.mProfile.setImageUrl(imagePath, app.getImageLoader());

		if (showBackground)
			messageLayout.setBackgroundResource(R.drawable.chat_baloon_receive);
		else
			messageLayout.setBackgroundColor(baseActivity.getResources().getColor(android.R.color.transparent));
	}

	/* -----------------------------AUDIO METHODS--------------------------------- */

	private String formatDatetoTime(String inMillisSeconds) {

		// Timestamps are seconds in a string and become milliseconds, e.g. "90" is 90,000 ms,
		// shown in local time as "HH:mm" or "hh:mm aa" by the device's 24-hour setting.
		try {

			// A non-numeric timestamp throws here and the method returns an empty string.
			final long millisSeconds = Long.parseLong(inMillisSeconds) * 1000L;
			Date date = new Date(millisSeconds);
			SimpleDateFormat strDateFormat;
			// The device's 24-hour preference picks the pattern, so times match the system clock's
			// style.
			if (DateFormat.is24HourFormat(chatActivity)) {
				strDateFormat = new SimpleDateFormat("HH:mm");
			} else {
				strDateFormat = new SimpleDateFormat("hh:mm aa");
			}
			return strDateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when parsing or formatting failed.
		return "";
	}

	/**
	 * Returns the localized "today" string or a month, day and year string for the message's date;
	 * the parse of the timestamp sits outside the try and throws NumberFormatException on bad
	 * input.
	 */
	public String compareDates(String inMillisSeconds) {
		final long millisSeconds = Long.parseLong(inMillisSeconds) * 1000L;
		String string = null;

		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting as yyyy-MM-dd and parsing back through Date(String) with slashes drops
			// the time of day, so compareTo gives 0 only for the same calendar day.
			Date currentDate = new Date(dateFormat.format(new Date()).replace("-", "/"));
			Date messageDate = new Date(dateFormat.format(new Date(millisSeconds)).replace("-", "/"));

			// Today
			if (messageDate.compareTo(currentDate) == 0) {
				string = baseActivity.getString(R.string.chat_today);
			} else {
				// Other date
				String dateF = (String) DateFormat.format("MMMM", messageDate);
				String date = (String) DateFormat.format("dd", messageDate);
				String year = (String) DateFormat.format("yyyy", messageDate);
				// e.g. a message on the 5th of March fills the format with "march", "05" and the
				// year.
				string = String.format(baseActivity.getString(R.string.chat_date), dateF.toLowerCase(), date, year);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when date handling threw inside the try.
		return string;
	}

	/**
	 * Builds <directory>/<name>.jpeg, e.g. directory /d and name "55" give /d/55.jpeg; the empty
	 * string adds nothing.
	 */
	private String getImageFilePath(String fileName, File directory) {

		return directory + File.separator + "" + fileName + ".jpeg";

	}

	private String getAudioFilePath(String fileName, File directory) {

		return directory + File.separator + "" + fileName + ".mp3";

	}

	/**
	 * Decodes at a power-of-two sample size chosen so both sides stay at least 200 pixels; any
	 * Throwable, out of memory included, gives null.
	 */
	public Bitmap decodeFile(String path) {

		Bitmap bitmap = null;
		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, o);
			// The new size we want to scale to
			final int REQUIRED_SIZE = 200;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// e.g. 1000x800: scale 2 since 500x400 fits, scale 4 since 250x200 fits, then 125x100
			// does not, so scale 4 decodes to about 250x200.
			while (true) {
				if (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
					scale *= 2;
				else
					break;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(path, o2);
		} catch (Throwable e) {

			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Saves the shared position into currentMsg and marks it paused. The update loop stops by
	 * itself once isPlaying turns false.
	 */
	public void pause() {
		try {
			if (currentMsg != null) {

				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				// startTime holds the last position from the update loop, so the paused row keeps
				// its bar there.
				currentMsg.setAudioProgress((int) startTime);
				currentMsg.setPlayState(2);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Minutes without padding and seconds padded to two digits, e.g. 125,000 ms gives "2 : 05  "
	 * with two trailing spaces.
	 */
	private String getUpdatedTime(long l) {
		String time = String.format(
				"%1$01d : %2$02d  ",
				TimeUnit.MILLISECONDS.toMinutes(l),
				TimeUnit.MILLISECONDS.toSeconds(l)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));

		return time;
	}

	/**
	 * Bound to the looper of the thread that creates the adapter, so UpdateSongTime runs on that
	 * thread and may touch views.
	 */
	private Handler myHandler = new Handler();

	/**
	 * Starts the loaded clip and marks currentMsg playing. With a parent view it first finds the
	 * row's audio bar, play icon and time text; with null it keeps the views from the last call,
	 * as resumeMedia does.
	 */
	public void play(ViewParent viewParent) {
		try {
			if (currentMsg != null) {
				if (viewParent != null) {
					// The play icon's parent is the audio bubble, and its parent holds the
					// progress bar and time views.
					RelativeLayout layout = (RelativeLayout) viewParent.getParent();
					audioProgressBar = (ProgressBar) layout.findViewById(R.id.ringtone_progress);
					playAudioIcon = (ImageView) layout.findViewById(R.id.chat_audio_play);
					playAudioIcon.setSelected(true);
					songPlayTime = (TextView) layout.findViewById(R.id.audio_play_time);
				}

				// The player must already hold a prepared clip; the click handler sets the source
				// and prepares before calling this.
				mediaPlayer.start();
				// On completion the bar is pushed to full, then after 50 ms the message is reset
				// to stopped and the player released.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						if (currentMsg != null) {
							try {
								// Progress is set to the max first so the bar shows full before
								// the reset.
								currentMsg.setAudioProgress(currentMsg.getMaxTime());
								notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The short delay lets the full bar draw before the reset to 0 and the
							// player release.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									currentMsg.setAudioProgress(0);
									currentMsg.setPlayState(0);
									releaseMediaPlayer();
									notifyDataSetChanged();
								}
							}, 50);

						}
					}
				});

				// The state, duration and start position are stored before the redraw, so the row
				// binds as playing with the right bar maximum.
				currentMsg.setPlayState(1);
				finalTime = mediaPlayer.getDuration();
				startTime = mediaPlayer.getCurrentPosition();
				currentMsg.setMaxTime((int) finalTime);
				// First tick after 100 ms; UpdateSongTime keeps rescheduling itself while the
				// player plays.
				myHandler.postDelayed(UpdateSongTime, 100);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playback, replaces the player and redraws so rows show their stored states.
	 */
	public void resetViews() {
		releaseMediaPlayer();
		notifyDataSetChanged();
	}
	

	/**
	 * Every 100 ms while the player plays, it copies the position into startTime, into currentMsg
	 * and into the widgets found by play. It reposts itself only while playing, so a pause or
	 * release ends the loop.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			try {
				// Checking isPlaying stops the loop once playback pauses, completes or the player
				// is replaced.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					startTime = mediaPlayer.getCurrentPosition();

					currentMsg.setAudioProgress((int) startTime);
					// Reposted before the widget updates, so a failure in them does not stop the
					// loop.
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
	 * Widgets of the row that last started playback, looked up in play and updated by
	 * UpdateSongTime.
	 */
	ProgressBar audioProgressBar = null;
	TextView songPlayTime = null;
	ImageView playAudioIcon = null;

	/**
	 * Stops, resets and releases the player, then creates a new one so the next setDataSource
	 * starts from Idle; errors are only logged.
	 */
	public void releaseMediaPlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				// The new instance is created only when the release above did not throw.
				mediaPlayer = new MediaPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports true when reading the file's metadata threw, i.e. the audio file cannot be read.
	 */
	public interface AudioCallback{
		void isErrorFile(boolean status);
	}

	/**
	 * Duration in milliseconds from the file's metadata; a missing duration gives 0. A callback,
	 * when given, hears false on success and true when reading threw.
	 */
	private long getAudioDuration(String filePath,AudioCallback audioCallback) {
		long dur = 0;
		try {
			LogUtils.infoMsg("File Path" + filePath);
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(filePath);
			String time = metaRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			LogUtils.infoMsg("time" + time);
			// Some files report no duration key; those show as zero length.
			if (time != null) {
				dur = Long.parseLong(time);
			} else {
				dur = 0;
			}
			metaRetriever.release();
			// The callback runs before returning, so callers act on a bad file within the same
			// call.
			if(audioCallback!=null)
				audioCallback.isErrorFile(false);
		} catch (Exception e) {
			LogUtils.verboseMsg("Audio Exception" + e.getMessage());
			// The duration is still returned after a failure, normally 0.
			if(audioCallback!=null)
				audioCallback.isErrorFile(true);
		}
		return dur;
	}

	/*
	 * Uploads a media file, then sends it as a chat message.
	 */

	public void uploadMediaFiletoServer(final XMPPMessages xmppMessage, final String contentType, final String mimeType,
			final ProgressBar mImageProgressBar) {
		// The content type and mime type go to the service; on success the mime type picks the
		// message type: "2" audio, "1" image, "8" video with thumbnail.
		LogUtils.infoMsg("Upload in group chat ");
		xmppMessage.setProgress(0);
		app.getChatServices().uploadMedia(userId, xmppMessage.getMediaPath(), contentType, mimeType, "",
				new IServiceCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void jobDone(byte errorCode, Object object) {
						// The upload spinner is hidden on any result, success or not.
						mImageProgressBar.setVisibility(View.INVISIBLE);
						try {
							// Code 100 is success; 101 carries a message for an info alert; any
							// other code goes to the shared error dialog.
							if (errorCode == 100) {
								if (object != null) {
									String thumbUrl = "";
									String uploadedUrl = "";
									xmppMessage.setProgress(100);
									xmppMessage.setFileUploaded(true);
									xmppMessage.setSenderImagePath(userProfilePath);
									xmppMessage.setReceiverId("");
									// The result is either the uploaded URL as a String or a list
									// holding the URL and then the thumbnail URL.
									if(object instanceof String){
										uploadedUrl = (String)object;
									}else if(object instanceof ArrayList){
										// A list result must hold at least two entries, the URL
										// and the thumbnail URL.
										ArrayList<String> paths = (ArrayList<String>)object;
										uploadedUrl = paths.get(0);
										thumbUrl = paths.get(1);
									}

									LogUtils.infoMsg("Uploaded url is " + uploadedUrl);
									// A mime type outside these three leaves the message type
									// unchanged.
									switch (mimeType) {
									case "audio/mp3":
										xmppMessage.setType("2");
										break;
									case "image/jpeg":
										xmppMessage.setType("1");
										break;
									case "video/*":
										xmppMessage.setType("8");
										xmppMessage.setThumbPath(thumbUrl);
										break;
									}
									// Progress 100 and uploaded true were set above, so rebinds
									// after sending neither upload again nor show the spinner.
									app.getChatServices().sendMediaMessage(null, xmppMessage, uploadedUrl,"1");

								}

							} else if (errorCode == 101) {
								// Code 101 carries a displayable String message for the info
								// alert.
								String message = (String) object;
								baseActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
							} else {
								baseActivity.showErrorDailog(errorCode, object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Receives FileDownloaderThread messages for one image: 1001 when the file is written, 1002
	 * with progress in arg1. It is built in getView on the thread that runs it, so it may update
	 * views.
	 */
	public class ImageDownloadHandler extends Handler {

		private RateTextCircularProgressBar mImageProgressBar;
		private String filePath;
		private ImageView mImageView;
		/**
		 * Progress is written into the message so a later bind of the same message shows it and
		 * does not start a second download.
		 */
		private XMPPMessages xmppMessage = null;

		@SuppressLint("HandlerLeak")
		public ImageDownloadHandler(XMPPMessages xmppMessage, RateTextCircularProgressBar mProgressBar,
				String filePath, ImageView chatImageFile) {
			this.mImageProgressBar = mProgressBar;
			this.filePath = filePath;
			this.mImageView = chatImageFile;
			this.xmppMessage = xmppMessage;
		}

		@Override
		public void handleMessage(Message msg) {

			// Codes other than 1001 and 1002 are ignored.
			switch (msg.what) {
			case 1001: // download complete
				mImageView.setEnabled(true);
				mImageProgressBar.setVisibility(View.INVISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mImageView.setImageResource(R.drawable.rectangle_transparent);
				loadBitmap(filePath, mImageView,null);
				// Registers the finished file with the media scanner so other apps can see it.
				new SingleMediaScanner(context, new File(filePath));
				break;

			case 1002: // download progress
				// arg1 carries the percent done, e.g. 40.
				int currentProgress = msg.arg1;
				LogUtils.verboseMsg("PROGRESS" + currentProgress);
				xmppMessage.setProgress(currentProgress);
				mImageProgressBar.setProgress(currentProgress);
				break;

			}
		}

	}

	/**
	 * Receives download messages for one audio clip and drives the row captured at construction:
	 * bar, play icon and duration text.
	 */
	public class AudioDownloadHandler extends Handler {

		private TextView mAudioDuration = null;
		private String filePath;
		private RateTextCircularProgressBar mAudioProgressBar;
		private ImageView mPlayImage;
		private XMPPMessages xmppMessage = null;

		@SuppressLint("HandlerLeak")
		public AudioDownloadHandler(XMPPMessages xmppMessage,String filePath, ViewHolder holder) {
			this.mAudioProgressBar = holder.mAudioProgressBar;
			this.filePath = filePath;
			this.mPlayImage = holder.mAudioPlay;
			this.mAudioDuration = holder.mAudioDuration;
			this.xmppMessage = xmppMessage;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // download complete

				// On completion the bar gives way to the play icon and the duration is read from
				// the new file.
				mAudioProgressBar.setVisibility(View.GONE);
				mPlayImage.setVisibility(View.VISIBLE);
				mAudioDuration.setText(""
						+ getUpdatedTime(getAudioDuration(filePath,null)));
				
				
				break;

			case 1002: // download progress
				int currentProgress = msg.arg1;
				xmppMessage.setProgress(currentProgress);
				mAudioProgressBar.setProgress(currentProgress);
				break;
			}
		}
	}

	/**
	 * Shows the holder's progress bar and hides the wink image as soon as it is built. On
	 * completion it re-reads the Wink row to load the saved bitmap.
	 */
	public class WinkDownloadHandler extends Handler {

		private RateTextCircularProgressBar mImageProgressBar;
		private AssetData assetData;
		private ImageView mImageView;

		@SuppressLint("HandlerLeak")
		public WinkDownloadHandler(RateTextCircularProgressBar mAudioProgressBar, AssetData assetData, ImageView mWinkImage) {

			this.mImageProgressBar = mAudioProgressBar;
			this.assetData = assetData;
			this.mImageView = mWinkImage;
			// Set in the constructor, so the row switches to progress as soon as the download is
			// set up.
			mImageProgressBar.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1001: // download complete

				mImageProgressBar.setVisibility(View.INVISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				// The image comes back from the Wink table, since the download saves its file path
				// there.
				String query = "select * from Wink where AssetId ='" + assetData.getId()
						+ "'";

				baseActivity.dbAdapter.getData(query, new OperationComplete() {

					@Override
					public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {

						if (data != null) {

							Wink wink = new Wink();
							wink.setFilePath(data.get(0).get("winkFilePath"));
							wink.setWinkId(Integer.parseInt(data.get(0).get("AssetId")));
							wink.setWinkBitmap(BitmapFactory.decodeFile(data.get(0).get("winkFilePath")));
							wink.setFileUrl(data.get(0).get("winkFileUrl"));

							mImageView.setImageBitmap(wink.getWinkBitmap());
						}
					}
				});
				break;

			case 1002: // download progress
				int currentProgress = msg.arg1;
				mImageProgressBar.setProgress(currentProgress);

				break;

			}
		}
	}

	



	/**
	 * Lives in ChatServices' handlerGroupInstances across row reuse. setHolder and setXmppMessage
	 * point it at the row and message currently showing the video, and it keeps the last progress
	 * for rebinds.
	 */
	public class VideoGroupDownloaderHandler extends Handler {
		private XMPPMessages xmppMessage = null;
		private ViewHolder holder = null;
		/**
		 * Read by downloadOrDisplay to decide whether to show the video or reattach to a running
		 * download.
		 */
		private boolean isDownloadComplete = false;
		private int currentProgress;
		private String filePath;

		@SuppressLint("HandlerLeak")
		public VideoGroupDownloaderHandler(XMPPMessages xmppMessage, ViewHolder holder, String filePath) {
			this.filePath = filePath;
			this.holder = holder;
			this.xmppMessage = xmppMessage;
		}

		public XMPPMessages getXmppMessage() {
			return xmppMessage;
		}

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

		public ViewHolder getHolder() {
			return holder;
		}

		public void setHolder(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1000 started, 1001 done, 1002 progress in arg1; others are ignored.
			switch (msg.what) {

			// A new start resets progress so the row shows an empty bar.
			case 1000: // download started
				xmppMessage.setProgress(0);
				setDownloadComplete(false);
				break;

			// Progress 100 hides the row's bar on the next bind, and the flag lets
			// downloadOrDisplay unregister the handler.
			case 1001: // download complete
				new SingleMediaScanner(context, new File(filePath));
				xmppMessage.setProgress(100);
				setDownloadComplete(true);
				holder.mVideoProgressBar.setVisibility(View.GONE);
				app.getChatServices().handlerInstances.remove(xmppMessage.getTimeStamp());
				break;

			case 1002: // download progress
				int currentProgress = msg.arg1;
				setCurrentProgress(currentProgress);
				xmppMessage.setProgress(currentProgress);
				// A full redraw is used instead of touching the holder, so whichever row shows
				// this message reads the new progress.
				notifyDataSetChanged();
				break;
			}
		}

	}

	/*
	 * Methods For Alarms
	 */

	public void getAlarmDetails(String id, final RalberexAlarmDetails alarmDetails) {

		// Builds the alarm from its Alarm row(s), then loads the AlarmUser row for this alarm and
		// the current user. setDetails is called with isJoined true when that user's status is
		// "accepted"; with no alarm rows it gets null and false.
		String retrieveAlarm = "select * from Alarm where alarmId ='" + escapeSql(id) + "'";
		baseActivity.dbAdapter.getData(retrieveAlarm, new OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {

				// Each alarm row found leads to its own user query and its own setDetails call.
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						HashMap<String, String> alarmHashMap = data.get(i);

						int id = Integer.parseInt(alarmHashMap.get("id"));
						String alarmId = alarmHashMap.get("alarmId");
						String title = alarmHashMap.get("alarmname");
						String description = alarmHashMap.get("description");
						String doodleId = alarmHashMap.get("doodleid");
						String ringtoneId = alarmHashMap.get("ringtoneid");
						String category = alarmHashMap.get("category");
						String alarmDate = alarmHashMap.get("alarmDate");
						String nextAlarmDate = alarmHashMap.get("nextAlarmDate");
						String alarmFrequent = alarmHashMap.get("frequeny");
						String snoozeFrequency = alarmHashMap.get("snoozeinterval");
						String userJoinLimit = alarmHashMap.get("noOfPeople");
						String userJoined = alarmHashMap.get("noOfPeopleJoined");
						String visibility = alarmHashMap.get("privacy");
						String url = alarmHashMap.get("url");
						String thumbnailImagePath = alarmHashMap.get("thumbnialPath");
						String status = alarmHashMap.get("status");
						String createdBy = alarmHashMap.get("createdBy");
						String isSurpriseALarm = alarmHashMap.get("isSurprise");
						String contentType = alarmHashMap.get("contenttype");
						String contentText = alarmHashMap.get("contenttext");
						String surpriseName = alarmHashMap.get("surprisename");
						String surpriseDescription = alarmHashMap.get("surprisedesc");
						String alarmVideoPath = alarmHashMap.get("videoPath");
						String alarmtimeZone = alarmHashMap.get("timezone");
						String alarm_content_id = alarmHashMap.get("alarm_content_id");
						String actualAlarmDate = alarmHashMap.get("actualdate");

						final RalberexAlarm ralberexAlarm = new RalberexAlarm(alarmId, ringtoneId, doodleId, category, title,
								description, alarmDate, nextAlarmDate, alarmFrequent, snoozeFrequency, userJoinLimit,
								userJoined, visibility, url, thumbnailImagePath, status, createdBy, id, contentType,
								contentText, isSurpriseALarm, surpriseName, surpriseDescription, alarmVideoPath,alarmtimeZone,actualAlarmDate);
						// For "lock" alarms both dates come from the actual date in epoch seconds,
						// e.g. 90,000 ms gives "90"; other alarms keep their stored dates. The
						// timezone value must not be null.
						if(alarmtimeZone.equalsIgnoreCase("lock")){
							ralberexAlarm.setAlarmDate(""+RalberexAlarmUtils.getActualDate(actualAlarmDate).getTime()/1000);
							ralberexAlarm.setNextAlarmDate(""+RalberexAlarmUtils.getActualDate(actualAlarmDate).getTime()/1000);
						}else{
							ralberexAlarm.setAlarmDate(alarmDate);
							ralberexAlarm.setNextAlarmDate(nextAlarmDate);
						}

						ralberexAlarm.setAlarmContentId(alarm_content_id);

						// The user query is limited to the current user, so the list built below
						// holds that user's entry.
						String groupUsersQuery = "select * from AlarmUser where alarmId ='" + escapeSql(alarmId)
								+ "' and userId = '" + userId + "'";
						baseActivity.dbAdapter.getData(groupUsersQuery, new OperationComplete() {

							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
								if (data != null) {

									ArrayList<RalberexUser> groupUsers = null;
									for (int i = 0; i < data.size(); i++) {
										groupUsers = new ArrayList<RalberexUser>();
										RalberexUser ralberexUser = new RalberexUser();
										ralberexUser.setUserName(data.get(i).get("userName"));
										ralberexUser.setId(data.get(i).get("userId"));
										ralberexUser.setIsCreator(data.get(i).get("isCreator"));
										ralberexUser.setImageThumbPath(data.get(i).get("imagePath"));
										ralberexUser.setIsShyBird(data.get(i).get("isShyBird"));
										ralberexUser.setGender(data.get(i).get("gender"));
										ralberexUser.setStatus(data.get(i).get("status"));
										ralberexUser.setSpecialProfile(data.get(i).get("specialprofile"));
										ralberexUser.setNotificationStatus(data.get(i).get("notifications"));

										// Only an "accepted" status for the current user's own row
										// counts as joined.
										if (userId.equalsIgnoreCase(ralberexUser.getId())
												&& ralberexUser.getStatus().equalsIgnoreCase("accepted")) {
											isJoined = true;
										}

										groupUsers.add(ralberexUser);
									}
									ralberexAlarm.setGroupUsersList(groupUsers);
									// The result goes to the caller before the shared flag resets,
									// so it carries this alarm's joined state.
									alarmDetails.setDetails(ralberexAlarm, isJoined);
									// isJoined is a field shared by all lookups, so it is cleared
									// after each report.
									isJoined = false;
								}
							}
						});

					}
				} else {
					// No stored alarm: the caller gets null and false and leaves the toggle off.
					alarmDetails.setDetails(null, false);
				}
			}
		});

	}

	/**
	 * Shared join flag set by getAlarmDetails' user query and cleared after each report.
	 */
	boolean isJoined = false;
	/**
	 * Accepted alarm set for the same date that checkRalberexStatus found; the replace flow and
	 * deleteOldRalberex delete it.
	 */
	protected RalberexAlarm presenceCheckuu;

	/**
	 * Callback for alarm lookups and join calls; the alarm is null when nothing was found or the
	 * old alarm was deleted.
	 */
	private interface RalberexAlarmDetails {
		public void setDetails(RalberexAlarm ralberexAlarm, boolean status);
	}

	/**
	 * Sends a join, delete or leave request for the alarm with a progress dialog up. On code 100
	 * it updates the toggle, refreshes details through the given callback, and for leave also
	 * cancels the scheduled alarm and removes local data.
	 */
	private void joinAlarm(final CompoundButton buttonView, final RalberexAlarm ralberexAlarm,
			final String joinStatus, final String isShyBird, final RalberexAlarmDetails ralberexAlarmDetails) {
		// The dialog is dismissed in the callback only when the service returns a non-null result.
		baseActivity.showProgressDialog();
		baseActivity.app.getAlarmServices().alarmToggleJoin(userId, ralberexAlarm, joinStatus, isShyBird, "yes",
				new IServiceCallBack() {

					public void jobDone(byte errorCode, final Object object) {

						if (object != null) {
							baseActivity.dismissProgressDialog();
							RalberexUser ralberexUser = null;
							try {
								// Codes: 100 success, 102 clears the clashing alarm, 101 info
								// alert, 103 single-button dialog; any other goes to the error
								// dialog.
								if (errorCode == 100) {

									// joinStatus is one of "join", "delete" or "leave"; any other
									// value changes nothing before the redraw.
									switch (joinStatus) {

									case "join":
										buttonView.setButtonDrawable(R.drawable.toggle_social);
										buttonView.setTag(true);
										// Re-reading details fills status, request code and user
										// list for this alarm, and the callback passed in updates
										// the row.
										getAlarmDetails(ralberexAlarm.getAlarmId(), ralberexAlarmDetails);
										// The event is tagged "Chat" and "Join_Ralberex"; a leave
										// records "Leave_Ralberex" the same way.
										BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),
												ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(),
												ralberexAlarm.getAlarmId(), ralberexAlarm.getName(),
												ralberexAlarm.getAlarmDate(), ralberexAlarm.getCategory(), "", "",
												ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "Chat",
												"Join_Ralberex", baseActivity);
										break;

									case "delete":
										buttonView.setButtonDrawable(R.drawable.toggle_off);
										buttonView.setTag(false);
										getAlarmDetails(ralberexAlarm.getAlarmId(), ralberexAlarmDetails);

										break;

									case "leave":
										buttonView.setButtonDrawable(R.drawable.toggle_off);
										buttonView.setTag(false);
										// The scheduled alarm is found by the request code stored
										// during the details lookup and cancelled.
										AlarmManager alarmManager = (AlarmManager) chatActivity
												.getSystemService(Context.ALARM_SERVICE);
										RalberexAlarmUtils.cancelAlarm(context, alarmManager, AlarmReceiver.class,
												ralberexAlarm.getRequestCode());
										BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),
												ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(),
												ralberexAlarm.getAlarmId(), ralberexAlarm.getName(),
												ralberexAlarm.getAlarmDate(), ralberexAlarm.getCategory(), "", "",
												ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "Chat",
												"Leave_Ralberex", baseActivity);

										// The user list must be set, which happens only after a
										// details lookup. A single-entry list means the whole
										// alarm record is deleted.
										if (ralberexAlarm.getGroupUsersList().size() == 1) {

											deleteAlarm(ralberexAlarm);

										} else {

											// The first user flagged "yes" as creator is taken as
											// the creator.
											RalberexUser creater = null;
											for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
												ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
												if (ralberexUser.isCreator().equalsIgnoreCase("yes")) {
													creater = ralberexUser;
													break;
												}
											}

											// When the current user created the alarm, only their
											// AlarmUser row is removed and the details reloaded;
											// otherwise the alarm record is deleted.
											if (creater != null && creater.getId().equalsIgnoreCase(userId)) {
												String whereClause = "alarmId= '" + escapeSql(ralberexAlarm.getAlarmId())
														+ "'  " + "and userId ='" + userId + "'";

												baseActivity.dbAdapter.deleteData("AlarmUser", whereClause, null,
														new OperationComplete() {

															@Override
															public void taskComplete(
																	ArrayList<HashMap<String, String>> data, byte resp) {
																// The reload runs after the row delete finishes, so
																// the new details no longer include the current
																// user.
																getAlarmDetails(ralberexAlarm.getAlarmId(),
																		ralberexAlarmDetails);

															}
														});

											} else {
												// A non-creator leaving, or a list without a
												// creator, deletes the local alarm record.
												deleteAlarm(ralberexAlarm);
											}
										}

										break;

									}
									// Redraws every row so other rows showing the same alarm pick
									// up the change.
									notifyDataSetChanged();
								} else if (errorCode == 102) {
									// Code 102 deletes the clashing alarm and reports null details
									// to the caller.
									deleteOldRalberex(ralberexAlarmDetails);
								} else if (errorCode == 101) {
									String message = (String) object;
									baseActivity.showInfoAlert(message, 0, RalberexConstants.OK, null);
								} else if (errorCode == 103) {
									String message = (String) object;
									baseActivity.ShowSingleButtonDialog(message, OK[0], null, true, true);
								} else {
									baseActivity.showErrorDailog(errorCode, object);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});
	}

	/**
	 * Looks for accepted alarms whose next date equals this alarm's date. For each match it stores
	 * the alarm in presenceCheckuu, loads all its users, then reports true and passes its title to
	 * the activity. No match reports false.
	 */
	private void checkRalberexStatus(final String string, final RalberexAlarm ralberexAlarm,
			final IPresenceCallBack iPresenceCallBack) {

		// The date is escaped so a quote in it stays inside the SQL literal.
		String retrieveAlarm = "select * from Alarm where nextAlarmDate ='"
				+ escapeSql(ralberexAlarm.getAlarmDate()) + "'" + " and status = 'accepted'";

		chatActivity.dbAdapter.getData(retrieveAlarm, new OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {

				// Any returned rows count as a clash; the report waits for their user lists to
				// load.
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						HashMap<String, String> alarmHashMap = data.get(i);

						int id = Integer.parseInt(alarmHashMap.get("id"));
						String alarmId = alarmHashMap.get("alarmId");
						String title = alarmHashMap.get("alarmname");
						String description = alarmHashMap.get("description");
						String doodleId = alarmHashMap.get("doodleid");
						String ringtoneId = alarmHashMap.get("ringtoneid");
						String category = alarmHashMap.get("category");
						String alarmDate = alarmHashMap.get("alarmDate");
						String nextAlarmDate = alarmHashMap.get("nextAlarmDate");
						String alarmFrequent = alarmHashMap.get("frequeny");
						String snoozeFrequency = alarmHashMap.get("snoozeinterval");
						String userJoinLimit = alarmHashMap.get("noOfPeople");
						String userJoined = alarmHashMap.get("noOfPeopleJoined");
						String visibility = alarmHashMap.get("privacy");
						String url = alarmHashMap.get("url");
						String thumbnailImagePath = alarmHashMap.get("thumbnialPath");
						String status = alarmHashMap.get("status");
						String createdBy = alarmHashMap.get("createdBy");
						String isSurpriseALarm = alarmHashMap.get("isSurprise");
						String contentType = alarmHashMap.get("contenttype");
						String contentText = alarmHashMap.get("contenttext");
						String alarmContentId = alarmHashMap.get("alarm_content_id");
						String surpriseName = alarmHashMap.get("surprisename");
						String surpriseDescription = alarmHashMap.get("surprisedesc");
						String alarmVideoPath = alarmHashMap.get("videoPath");
						String alarmtimeZone = alarmHashMap.get("timezone");
						String actualAlarmDate = alarmHashMap.get("actualdate");

						 // Kept in a field because the replace callback in getView deletes this
						 // alarm later.
						 presenceCheckuu = new RalberexAlarm(alarmId, ringtoneId,
								doodleId, category, title, description, alarmDate, nextAlarmDate, alarmFrequent,
								snoozeFrequency, userJoinLimit, userJoined, visibility, url, thumbnailImagePath,
								status, createdBy, id, contentType, contentText, isSurpriseALarm, surpriseName,
								surpriseDescription, alarmVideoPath,alarmtimeZone,actualAlarmDate);
						 // "lock" alarms use the actual date in epoch seconds for both dates, as
						 // in getAlarmDetails.
						 if(alarmtimeZone.equalsIgnoreCase("lock")){
							 presenceCheckuu.setAlarmDate(""+RalberexAlarmUtils.getActualDate(actualAlarmDate).getTime()/1000);
							 presenceCheckuu.setNextAlarmDate(""+RalberexAlarmUtils.getActualDate(actualAlarmDate).getTime()/1000);
						 }else{
							 presenceCheckuu.setAlarmDate(alarmDate);
							 presenceCheckuu.setNextAlarmDate(nextAlarmDate);	 
						 }
						
						 presenceCheckuu.setAlarmContentId(alarmContentId);
						
						
						// All users of the clashing alarm are loaded, unlike getAlarmDetails,
						// which loads only the current user.
						String groupUsersQuery = "select * from AlarmUser where alarmId ='" + escapeSql(alarmId) + "'";
						chatActivity.dbAdapter.getData(groupUsersQuery, new OperationComplete() {

							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
								if (data != null) {

									ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
									for (int i = 0; i < data.size(); i++) {

										RalberexUser ralberexUser = new RalberexUser();
										ralberexUser.setUserName(data.get(i).get("userName"));
										ralberexUser.setId(data.get(i).get("userId"));
										ralberexUser.setIsCreator(data.get(i).get("isCreator"));
										ralberexUser.setImageThumbPath(data.get(i).get("imagePath"));
										ralberexUser.setIsShyBird(data.get(i).get("isShyBird"));
										ralberexUser.setGender(data.get(i).get("gender"));
										ralberexUser.setStatus(data.get(i).get("status"));
										ralberexUser.setSpecialProfile(data.get(i).get("specialprofile"));
										ralberexUser.setNotificationStatus(data.get(i).get("notifications"));

										groupUsers.add(ralberexUser);
									}
									presenceCheckuu.setGroupUsersList(groupUsers);

								}

								// onPresence(true) comes before the title is handed to the
								// activity, whether or not any user rows were found.
								if (iPresenceCallBack != null) {
									iPresenceCallBack.onPresence(true);
									chatActivity.setKeepRalberexText(title);
								}

							}
						});

					}
				} else if (iPresenceCallBack != null)
					iPresenceCallBack.onPresence(false);
			}

		});
	}

	/**
	 * Deletes the stored clashing alarm, then reports null details so the caller treats the toggle
	 * as off.
	 */
	protected void deleteOldRalberex(final RalberexAlarmDetails ralberexAlarmDetails) {

		// presenceCheckuu must be set by an earlier checkRalberexStatus run.
		chatActivity.app.getAlarmServices().deleteAlarmRecord(presenceCheckuu.getAlarmId(), new OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {

				// The callback may be null, in which case the delete happens with no report.
				if (ralberexAlarmDetails != null)
					ralberexAlarmDetails.setDetails(null, false);
			}

		});

	}

	// Deletes the alarm record and drops the current user from its user list

	public void deleteAlarm(final RalberexAlarm ralberexAlarm) {

		// The in-memory user list is pruned only after the record delete completes.
		baseActivity.app.getAlarmServices().deleteAlarmRecord(ralberexAlarm.getAlarmId(), new OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {

				// A single-user list is left as is; otherwise entries whose id equals the current
				// user's are removed.
				if (ralberexAlarm != null && ralberexAlarm.getGroupUsersList() != null) {
					// With only one user there is nothing to prune after the record is gone.
					if (ralberexAlarm.getGroupUsersList().size() != 1)
						for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
							RalberexUser ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
							if (ralberexUser.getId().equalsIgnoreCase(userId))
								ralberexAlarm.getGroupUsersList().remove(ralberexUser);
						}
				}
			}
		});

	}
	
	
	/* Checks whether the media path is a remote URL */
	
	private boolean isMediaUrlType(String mediaPath) {
		if(mediaPath.contains("http://") || mediaPath.contains("https://"))
		return true;	
		else
			return false;
	}

	// Escapes single quotes for use inside a quoted SQL literal
	private String escapeSql(String value) {
		// Doubles each single quote, e.g. o'k becomes o''k; String.valueOf turns a null value into
		// the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Description: Check String for HTML tags
	 * 
	 * @param String
	 * @return boolean
	 */
	private boolean isHTMLContent(String mString) {
		// Delegates to DetectHtml; the result only decides whether Html.fromHtml is used.
		boolean status = false;		
		status = detectHtml.isHtml(mString);		
		return status;
	}

	/**
	 * Pauses through the same path as a tap, so currentMsg ends in state 2 with its position
	 * saved.
	 */
	public void pauseMedia() {
		pause();
	}

	/**
	 * Passes null so play reuses the row widgets found by the last tap instead of looking them up.
	 */
	public void resumeMedia() {
		play(null);
	}

	/**
	 * Stops the update loop first, then releases and replaces the player only if it is playing.
	 */
	public void releaseResource() {
		try {
			// Removing the callback keeps UpdateSongTime from touching views after the caller is
			// done.
			if (myHandler != null) {
				myHandler.removeCallbacks(UpdateSongTime);
			}
			// A paused or stopped player is left as is; only a playing one is released and
			// replaced.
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
	
	/**
	 * Creates each missing chat directory, four for images and audio and four for video and
	 * thumbnails; existing ones are untouched.
	 */
	public void createChatDirectories() {
		if (!RALBEREX_IMAGE_RECEIVED_DIRECTORY.exists()) {
			RALBEREX_IMAGE_RECEIVED_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_AUDIO_RECEIVED_DIRECTORY.exists()) {
			RALBEREX_AUDIO_RECEIVED_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_IMAGE_SENT_DIRECTORY.exists()) {
			RALBEREX_IMAGE_SENT_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_AUDIO_SENT_DIRECTORY.exists()) {
			RALBEREX_AUDIO_SENT_DIRECTORY.mkdirs();
		}
		// Creating Video Directories
		if (!RALBEREX_VIDEO_RECEIVED_DIRECTORY.exists()) {
			RALBEREX_VIDEO_RECEIVED_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_VIDEO_SENT_DIRECTORY.exists()) {
			RALBEREX_VIDEO_SENT_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_VIDEO_THUMB_SENT_DIRECTORY.exists()) {
			RALBEREX_VIDEO_THUMB_SENT_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY.exists()) {
			RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY.mkdirs();
		}
	}
	
	/**
	 * Builds <directory>/<name>.mp4, e.g. /d and "55" give /d/55.mp4.
	 */
	private String getVideoFilePath(String fileName, File directory) {
		return directory + File.separator + "" + fileName + ".mp4";
	}

	/**
	 * Decodes the file off the UI thread into the view at a target size of 200 and reports the
	 * bitmap, or null, to the optional callback.
	 */
	public void loadBitmap(String filePath, ImageView chatImageFile,BitmapCallback bitmapCallback) {

		// Loading starts only when BitmapUtils.cancelPotentialWork returns true for this path and
		// view.
		if (BitmapUtils.cancelPotentialWork(filePath, chatImageFile)) {
			try 
			{
				// chatActivity is the context, and 200 is the size the task decodes to.
				BitmapWorkerTask task = new BitmapWorkerTask(chatImageFile, chatActivity, 200, bitmapCallback);
				task.execute(filePath);
			} catch (Exception e) {
			// If the task cannot be created or started, the transparent placeholder is shown.
			chatImageFile.setImageResource(R.drawable.rectangle_transparent);
			}
		}
	}
	
	/**
	 * 
	 * Turns a position number into its ordinal form: 1 to 1st, 5 to 5th etc.
	 * 
	 * @param newString
	 *            The position as a number string.
	 * @return the ordinal string, or an empty string if it is not a number
	 */

	private String getUserJoinedPosition(String newString) {
		// Stays empty when the input is not a number, so the sentence gets an empty position.
		String string = "";
		try {
			// Throws NumberFormatException for non-numeric text, which the catch below turns into
			// the empty result.
			int number = Integer.parseInt(newString);
			// Endings 11 to 13 always take "th", e.g. "112" gives 112 % 100 = 12 and so "112th".
			if (number % 100 >= 11 && number % 100 <= 13) {
				string = newString + "th";
			} else {
				// Otherwise the last digit decides, e.g. "22" gives 2 and "22nd", "31" gives
				// "31st", "40" gives "40th".
				switch (number % 10) {
				case 1:
					string = newString + "st";
					break;
				case 2:
					string = newString + "nd";
					break;
				case 3:
					string = newString + "rd";
					break;
				default:
					string = newString + "th";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}
}

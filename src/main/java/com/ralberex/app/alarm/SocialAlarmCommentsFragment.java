/*
 * Lists the comments for one occurrence of an alarm and lets the user post text, picture, video,
 * voice and wink comments. Comments live in the alarm's own list, oldest first. That list is
 * emptied on first creation and then filled five at a time: pull-to-refresh prepends older pages,
 * load-more appends newer ones, and isApiCompleted lets only one request run at once. A successful
 * post is not inserted locally; it triggers a load of newer comments instead. Voice comments start
 * after a half-second press on the microphone, are capped by RecordCountDownTimer, and go out when
 * the press ends, while picked or recorded media come back through onActivityResult. When the view
 * is destroyed, the alarm and its loaded comments are handed to the target fragment.
 */
package com.ralberex.app.alarm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.chat.SlidetoCacelPagerAdapter;
import com.ralberex.app.chat.WinksFragment;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.custom.SlideViewPager;
import com.ralberex.custom.stickylistview.PullListView.OnRefreshListener;
import com.ralberex.custom.stickylistview.StickyPullAndLoadListView;
import com.ralberex.custom.stickylistview.WrapperViewPullAndLoadList.OnLoadMoreListener;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.Wink;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.AudioRecordUtils;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.ralberex.utils.camera.CustomGallery;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The comments of an alarm: older and newer pages, add a text, audio, picture, video or wink comment, delete own ones.
 */
public class SocialAlarmCommentsFragment extends BaseHomeFragment implements OnClickListener
{
	/**
	 * Hands the wink picked in WinksFragment to the comments
	 */
	public interface CallBackForWink
	{
		void callBack(Wink wink);
	}

	/**
	 * Kept across onCreateView calls so that returning to this fragment reuses the loaded list
	 * instead of fetching it again.
	 */
	private RelativeLayout rootView = null;
	private RalberexAlarm ralberexAlarm = null;
	private String loginUserId = "";
	private StickyPullAndLoadListView mCommentsListView = null;
	private SocialAlarmCommentsAdapter mCommentsAdapter = null;
	/**
	 * False while a page request is in flight; refresh and load-more requests made meanwhile are
	 * closed without fetching.
	 */
	private boolean isApiCompleted = true;
	/**
	 * Cleared by any 101 reply, which stops further newer-page loads until a successful post sets
	 * it again.
	 */
	private boolean isCommentsAvailable = true;

	private EditText commentEditText;
	private ImageView mPlus = null;
	private ImageView mMicro = null;
	private TextView mSend = null;
	private LinearLayout chatOptions = null;
	private LinearLayout winkLayout = null;
	private LinearLayout camLayout = null;
	private LinearLayout galleryLayout = null;
	private FrameLayout mFragmentContainer = null;
	private RelativeLayout mTextLayout = null;
	private RelativeLayout mSeekBarLayout = null;
	private TextView mRecordTime = null;
	private AnimationDrawable audioIconAnimation = null;
	private SlideViewPager mSlidetoCancel = null;
	private SlidetoCacelPagerAdapter adapter;

	private AudioRecordUtils audioRecord = null;
	private RecordCountDownTimer timer = null;
	/**
	 * Caps a voice recording; when it runs out, onFinish sends whatever was recorded.
	 */
	private long AUDIO_RECORD_DURATION = 31000;
	private long INTERVAL_DURATION = 1000;
	/**
	 * Posts the delayed start of recording so that a short tap can cancel it before anything is
	 * recorded.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is built and filled only once; on later calls the cached view is detached
		// from its old parent so it can be attached again.
		if (rootView == null)
		{
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_social_alarm_comments, container, false);
			loginUserId = SharedPreferencesUtils.readString(getActivity(), "userId", "");
			ralberexAlarm = (RalberexAlarm) getArguments().getSerializable("alarm");
			// The list is emptied first because loaded pages are added into this same list, and
			// leftovers passed in with the alarm would be duplicated.
			ralberexAlarm.getComments().clear();
			initViews();
			initListeners();
			mCommentsAdapter = new SocialAlarmCommentsAdapter(mActivity, this);
			mCommentsAdapter.setAlarmData(ralberexAlarm);
			mCommentsListView.setAdapter(mCommentsAdapter);
			// Type -1 marks the first load: it shows the progress overlay, fetches with no order
			// or timestamp and scrolls to the end.
			retrieveComments("", "", -1);
		}
		else if (rootView.getParent() != null)
		{
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void initViews()
	{
		((TextView) rootView.findViewById(R.id.screen_title)).setText(ralberexAlarm.getName());
		mCommentsListView = (StickyPullAndLoadListView) rootView.findViewById(R.id.search_list_view);
		commentEditText = (EditText) rootView.findViewById(R.id.type_msg);
		mPlus = (ImageView) rootView.findViewById(R.id.chat_plus);
		mMicro = (ImageView) rootView.findViewById(R.id.chat_micro);
		mSend = (TextView) rootView.findViewById(R.id.chat_send);
		chatOptions = (LinearLayout) rootView.findViewById(R.id.chat_more_items);
		winkLayout = (LinearLayout) rootView.findViewById(R.id.emotions_layout);
		camLayout = (LinearLayout) rootView.findViewById(R.id.shoot_layout);
		galleryLayout = (LinearLayout) rootView.findViewById(R.id.gallery_layout);
		mFragmentContainer = (FrameLayout) rootView.findViewById(R.id.emoji_fragment_container);
		mTextLayout = (RelativeLayout) rootView.findViewById(R.id.text_layout);
		mSeekBarLayout = (RelativeLayout) rootView.findViewById(R.id.audio_layout);
		mRecordTime = (TextView) rootView.findViewById(R.id.record_time);
		audioIconAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.audio_icon)).getDrawable();
		mSlidetoCancel = (SlideViewPager) rootView.findViewById(R.id.slide_cancel);
		adapter = new SlidetoCacelPagerAdapter(mActivity);
		mSlidetoCancel.setAdapter(adapter);
		audioRecord = new AudioRecordUtils();
		timer = new RecordCountDownTimer(AUDIO_RECORD_DURATION, INTERVAL_DURATION);
		// Starts with the send button hidden and the microphone shown until text is typed.
		updateSendViewOptions(View.GONE);
	}

	private void initListeners()
	{
		mCommentsListView.setOnRefreshListener(onRefreshListener);
		mCommentsListView.setOnLoadMoreListener(onLoadMoreListener);
		commentEditText.addTextChangedListener(watcher);
		commentEditText.setOnTouchListener(editTextTouchListener);
		mPlus.setOnClickListener(this);
		mSend.setOnClickListener(this);
		winkLayout.setOnClickListener(this);
		camLayout.setOnClickListener(this);
		galleryLayout.setOnClickListener(this);
		mMicro.setOnTouchListener(microTouchListener);
		mSlidetoCancel.setOnTouchListener(audioTouchListener);
		mSlidetoCancel.setOnSwipeOutListener(new SlideViewPager.OnSwipeOutListener()
		{
			@Override
			public void onSwipeOutCancel(boolean cancel)
			{
				// A swipe-out while recording discards the recording entirely: nothing is posted,
				// the file is deleted and the tick counter is reset.
				if (cancel)
				{
					audioRecord.stopRecording();
					audioIconAnimation.stop();
					timer.cancel();
					timer.resetTimePassed();
					updateViewStatus(mTextLayout);
					audioRecord.deleteFile();
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setRootView(rootView);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mCommentsAdapter != null)
			mCommentsAdapter.pause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mCommentsAdapter != null)
			mCommentsAdapter.releaseMediaPlayer();
		// Passes the alarm under "ralberexAlarm" to the target fragment so it gets the comments
		// loaded or changed here.
		Bundle bundle = new Bundle();
		bundle.putSerializable("ralberexAlarm", ralberexAlarm);
		notifyTargetFragment(getTargetRequestCode(), bundle);
	}

	// comments are read for the date of this occurrence of the alarm
	private String getAlarmDate()
	{
		// Alarms whose time zone is "lock" use their actual date; all others use the next alarm
		// date.
		if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock"))
			return ralberexAlarm.getActualDate();
		return ralberexAlarm.getNextAlarmDate();
	}

	/**
	 * The type selects where a page goes: 0 (older) is inserted at the front and keeps the scroll
	 * position, 1 (newer) is appended, and -1 (first load) is inserted at the front. Both 1 and -1
	 * scroll to the last row.
	 */
	private void retrieveComments(String order, String timeStamp, final int type)
	{
		isApiCompleted = false;
		if (type == -1)
			showRalberexProgress(rootView);
		// Requests five comments before or after the given created date; an empty order and
		// timestamp ask for the starting page.
		mActivity.app.getAlarmServices().retrieveAlarmComments(loginUserId, ralberexAlarm.getAlarmId(), getAlarmDate(), order, timeStamp, "5", new IServiceCallBack()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void jobDone(byte errorCode, Object object)
			{
				isApiCompleted = true;
				dismissRalberexProgress(rootView);
				// Both list indicators are closed on every reply, whichever one started the
				// request, and whether it succeeded or not.
				mCommentsListView.onRefreshComplete();
				mCommentsListView.onLoadMoreComplete();
				if (errorCode == 100 && object != null)
				{
					ArrayList<Comment> comments = ralberexAlarm.getComments();
					if (type == 1)
						comments.addAll(comments.size(), (ArrayList<Comment>) object);
					else
						comments.addAll(0, (ArrayList<Comment>) object);
					mCommentsAdapter.setComments(comments);
					if (type != 0)
						mCommentsListView.setSelection(mCommentsAdapter.getCount());
				}
				else if (errorCode == 101)
				{
					// A 101 reply to any page type, older or newer, stops load-more until a post
					// succeeds.
					isCommentsAvailable = false;
				}
				mCommentsAdapter.setIsAfterSearch(true);
			}
		});
	}

	public void loadOldComments()
	{
		if (isApiCompleted)
		{
			ArrayList<Comment> comments = ralberexAlarm.getComments();
			// The oldest comment, at index 0, is the anchor for fetching comments older than it;
			// an empty list sends an empty timestamp.
			if (comments.size() > 0)
				retrieveComments("old", comments.get(0).getCreatedDate(), 0);
			else
				retrieveComments("old", "", 0);
		}
		else
		{
			// When a request is already running, the pull indicator is closed at once instead of
			// starting a second request.
			mCommentsListView.onRefreshComplete();
		}
	}

	public void loadLatestComments()
	{
		if (isApiCompleted && isCommentsAvailable)
		{
			ArrayList<Comment> comments = ralberexAlarm.getComments();
			if (comments.size() > 0)
				retrieveComments("new", comments.get(comments.size() - 1).getCreatedDate(), 1);
			else
				retrieveComments("new", "", 1);
		}
		else
		{
			mCommentsListView.onLoadMoreComplete();
		}
	}

	protected OnRefreshListener onRefreshListener = new OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			loadOldComments();
		}
	};

	protected OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener()
	{
		@Override
		public void onLoadMore()
		{
			loadLatestComments();
		}
	};

	/**
	 * Posts a comment; type "4" text, "1" picture, "2" audio, "3" wink, "5" video
	 */
	private void addComment(String commentType, String assetId, String mediaPath, String description)
	{
		showRalberexProgress(rootView);
		// Only video comments (type "5") send a thumbnail, built from the local media file; all
		// other types pass null.
		mActivity.app.getAlarmServices().addAlarmComment(loginUserId, ralberexAlarm.getAlarmId(), getAlarmDate(), commentType, assetId, mediaPath, "",
				description, commentType.equals("5") ? BitmapUtils.getThumbnailBitmap(mediaPath) : null, new IServiceCallBack()
		{
			@Override
			public void jobDone(byte errorCode, Object object)
			{
				dismissRalberexProgress(rootView);
				if (errorCode == 100)
				{
					// the posted comment comes back with the newer page, counted by the server
					isCommentsAvailable = true;
					loadLatestComments();
				}
				else if (errorCode == 101)
				{
					// A 101 reply carries a message string from the service, shown as an info
					// alert; other failures go to the generic error dialog.
					mActivity.showInfoAlert((String) object, 0, OK, null);
				}
				else
				{
					mActivity.showErrorDailog(errorCode, object);
				}
			}
		});
	}

	public void deleteComment(Comment comment)
	{
		// Removes only the local copy, matching by equals, and redraws the list.
		ralberexAlarm.getComments().remove(comment);
		mCommentsAdapter.setComments(ralberexAlarm.getComments());
	}

	private CallBackForWink callBackForWink = new CallBackForWink()
	{
		@Override
		public void callBack(Wink wink)
		{
			// The wink panel is closed before posting; the wink id goes as the asset id of a type
			// "3" comment.
			showchatOptions(View.GONE);
			addComment("3", String.valueOf(wink.getWinkId()), "", "");
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.chat_send:
				// Text is trimmed, so input made only of spaces posts nothing. Clearing the field
				// also swaps the send button back to the microphone through the text watcher.
				String text = commentEditText.getText().toString().trim();
				if (text.length() > 0)
				{
					commentEditText.setText("");
					addComment("4", "", "", text);
				}
				break;
			case R.id.chat_plus:
				// The plus button's selected state tracks whether the options panel is open.
				// Opening it shows the options row, and the wink container shown with it is hidden
				// again on the next line.
				if (!mPlus.isSelected())
				{
					showchatOptions(View.VISIBLE);
					mFragmentContainer.setVisibility(View.GONE);
				}
				else
				{
					showchatOptions(View.GONE);
				}
				break;
			case R.id.emotions_layout:
				mActivity.setBackgroundToViews(v);
				// The picked wink returns through callBackForWink, which posts it as a comment.
				pushNestedFragments(R.id.emoji_fragment_container,
						WinksFragment.newInstance(mActivity, null, "", ralberexAlarm.getAlarmId(), "", "10", callBackForWink));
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

	public void showchatOptions(int status)
	{
		chatOptions.setVisibility(status);
		mFragmentContainer.setVisibility(status);
		// Opening the panel hides the keyboard so the options are not covered.
		if (status == View.VISIBLE)
		{
			KeyBoardUtils.hideKeyBoard(mActivity);
			mPlus.setSelected(true);
		}
		else
		{
			// Closing the panel also resets the wink button so it can be chosen again next time.
			winkLayout.setEnabled(true);
			winkLayout.setSelected(false);
			mPlus.setSelected(false);
		}
	}

	private void updateSendViewOptions(int visible)
	{
		mSend.setVisibility(visible);
		// The send button and the microphone are never shown together.
		mMicro.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	protected TextWatcher watcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Any typed character, even a space, shows send instead of the microphone.
			updateSendViewOptions(s.length() > 0 ? View.VISIBLE : View.GONE);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {}
	};

	protected OnTouchListener editTextTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Touching the text field closes the options panel; returning false lets the field
			// still take focus and place the cursor.
			showchatOptions(View.GONE);
			return false;
		}
	};

	protected Runnable mLongPressed = new Runnable()
	{
		public void run()
		{
			// Runs only after the microphone has been held for 500 ms. The recording is named with
			// the chat service's current timestamp.
			timer.start();
			audioIconAnimation.start();
			audioRecord.startRecording(mActivity.app.getChatServices().getCurrentTimeStamp());
		}
	};

	protected OnTouchListener microTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// Without the record permission the first press only asks for it. A grant does
					// not start recording, so the user must press again.
					if (!UtilsMethods.hasPermission(getActivity(), Constants.RECORD_PERMISSION))
					{
						requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.RECORD_PERMISSION);
					}
					else
					{
						updateViewStatus(mSeekBarLayout);
						// Any earlier pending start is removed, so only one delayed start is ever
						// queued.
						handler.removeCallbacks(mLongPressed);
						handler.postDelayed(mLongPressed, 500);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Releasing before the 500 ms delay cancels the pending start, so nothing is
					// recorded and the text input comes back.
					handler.removeCallbacks(mLongPressed);
					updateViewStatus(mTextLayout);
					break;
			}
			return false;
		}
	};

	protected OnTouchListener audioTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					handler.removeCallbacks(mLongPressed);
					// Ending the touch on the slider sends the recording, unless sendAudioFile
					// finds it too short.
					sendAudioFile();
					break;
			}
			return false;
		}
	};

	private void updateViewStatus(View layout)
	{
		// Shows exactly one of the text and recording layouts and resets the elapsed-time label.
		mTextLayout.setVisibility(View.INVISIBLE);
		mSeekBarLayout.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.VISIBLE);
		mRecordTime.setText("0:00");
		layout.requestFocus();
	}

	// a recording shorter than a second (or a mere tap) is dropped
	private void sendAudioFile()
	{
		// Recording, animation and timer are all stopped, and the slider is reset to its first
		// page, before the file is checked.
		audioRecord.stopRecording();
		audioIconAnimation.stop();
		timer.cancel();
		adapter.notifyDataSetChanged();
		mSlidetoCancel.setCurrentItem(0);
		updateViewStatus(mTextLayout);
		String filePath = audioRecord.getFilePath();
		if (filePath != null)
		{
			try
			{
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(filePath);
				String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// A missing duration counts as 0 ms. Example: a release after 0.8 s gives 800 <
				// 1000, and with timePassed at most 2 the file is deleted instead of posted.
				long dur = time == null ? 0 : Long.parseLong(time);
				if (dur < INTERVAL_DURATION && timer.getTimePassed() <= 2)
				{
					audioRecord.deleteFile();
				}
				else
				{
					addComment("2", "", filePath, "");
				}
			}
			catch (Exception e)
			{
				// Any failure while reading or posting is only logged; the file reference is still
				// reset below.
				LogUtils.errorMsg("audio comment not recorded " + e);
			}
			audioRecord.resetFile();
		}
		// The tick counter goes back to 1 on every path, so the next recording's length check
		// starts fresh.
		timer.resetTimePassed();
	}

	public void onClickVideo()
	{
		if (!UtilsMethods.hasPermission(getActivity(), Constants.CAMERA_PERMISSION))
		{
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
		}
		else
		{
			// The result comes back with request code 200, handled in onActivityResult.
			mActivity.startActivityForResult(new Intent(getActivity(), RecordVideoActivity.class), 200);
		}
	}

	public void openGallery()
	{
		if (!UtilsMethods.hasPermission(getActivity(), Constants.READ_WRITE))
		{
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.READ_WRITE);
		}
		else
		{
			Intent galleryIntent = new Intent(mActivity, CustomGallery.class);
			galleryIntent.putExtra("showCaption", true);
			mActivity.startActivityForResult(galleryIntent, 110);
			// Request code 110 marks a gallery pick, handled in onActivityResult.
			showchatOptions(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty result is ignored; a later tap asks for the permission again.
		if (grantResults.length == 0)
			return;
		for (int i = 0; i < grantResults.length; i++)
		{
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				// When the system will no longer show the request dialog, the user is offered the
				// app's settings screen instead.
				if (!shouldShowRequestPermissionRationale(permissions[i]))
				{
					mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg), 1, OK, new IAlertCallBack()
					{
						@Override
						public void callback(boolean condition)
						{
							if (condition)
							{
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
								startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
							}
						}
					});
				}
				// One denied permission stops the whole handling, so the action is not retried.
				return;
			}
		}
		// Only gallery and camera requests resume their action after a grant; a record grant waits
		// for the next microphone press.
		if (requestCode == Constants.READ_WRITE)
			openGallery();
		else if (requestCode == Constants.CAMERA_PERMISSION)
			onClickVideo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		String caption = data.hasExtra("imageCaption") ? data.getStringExtra("imageCaption") : "";
		switch (requestCode)
		{
			case 110:
				// A gallery pick becomes a video comment ("5") when isVideo is set, otherwise a
				// picture comment ("1"), with any caption as its text.
				addComment(data.getBooleanExtra("isVideo", false) ? "5" : "1", "", data.getStringExtra("imagePath"), caption);
				break;
			case 200:
				if (data.hasExtra("type"))
				{
					// Option 0 posts the captured media and option 1 opens the recorder again; any
					// other value, including a missing one (-1), does nothing.
					int selectedOption = data.getIntExtra("selectedOption", -1);
					if (selectedOption == 0)
						addComment(data.getStringExtra("type").equalsIgnoreCase("video") ? "5" : "1", "", data.getStringExtra("imagePath"), caption);
					else if (selectedOption == 1)
						onClickVideo();
				}
				break;
			default:
				break;
		}
	}

	public class RecordCountDownTimer extends CountDownTimer
	{
		/**
		 * Starts at 1 and rises on each tick; sendAudioFile reads it to tell a tap from a real
		 * recording.
		 */
		private long timePassed = 1;

		public RecordCountDownTimer(long startTime, long interval)
		{
			super(startTime, interval);
		}

		@Override
		public void onFinish()
		{
			// When the time cap runs out, the recording is sent just as if the user had released.
			sendAudioFile();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Shows elapsed rather than remaining time. Example: 21000 ms left gives 31000 - 21000
			// = 10000 ms, shown as "0:10".
			mRecordTime.setText(String.format("0:%1$02d  ", TimeUnit.MILLISECONDS.toSeconds(AUDIO_RECORD_DURATION - millisUntilFinished)));
			timePassed++;
		}

		public long getTimePassed()
		{
			return timePassed;
		}

		public void resetTimePassed()
		{
			timePassed = 1;
		}
	}
}

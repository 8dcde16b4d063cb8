/*
 * Displays one alarm's content, choosing a picture view, a video player or a web view by the
 * alarm's content type, and lets the cross button or back close it. Intent extras decide the mode:
 * when data_refresh is set, the window stays on over the lock screen and a SessionTimer counts
 * down what is left of a five-minute window, ticking once a second. In that mode, leaving by back
 * press or by the timer running out reports the attended seconds through attendAlarm. It then
 * copies the returned user results into the local alarm and passes the alarm on to
 * AlarmFlowActivity. Otherwise back simply finishes the screen.
 */
package com.ralberex.app.alarm;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;

import java.util.ArrayList;

/**
 * Shows an alarm's content (picture, video or link); after a wake-up it goes on to the final screen.
 */
public class ShowAlarmPictureActivty extends BaseActivity {

	private RalberexAlarm ralberexAlarm = null;
	private boolean isSnooze = false;
	private boolean isFromAlarm = false;
	/**
	 * Set by the first call to participateAlarm, so a back press and the timer finishing cannot
	 * both report attendance.
	 */
	private boolean isLeaving = false;

	private long INTERVAL_DURATION = 1000L;
	/**
	 * Total viewing window in milliseconds; getBundleData shortens it by the time already spent
	 * ringing.
	 */
	private long SESSION_TIMEDOUT_DURATION = 300000L;
	/**
	 * Counts timer ticks, roughly the seconds spent on this screen, and is sent as the attended
	 * time.
	 */
	private int attendedTime = 0;
	private SessionTimer sessionTimer = null;

	private TextView mDuration = null;
	private VideoView mVideoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_show_alarm_picture);
		getBundleData();
		if (isFromAlarm) {
			// These window flags apply only when the screen is opened by a ringing alarm, so it
			// can show and stay lit on a locked device.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		initViews();
		showContent();
		if (isFromAlarm) {
			// The timer is created only in alarm mode; participateAlarm relies on that, because it
			// is only reached when isFromAlarm is set.
			sessionTimer = new SessionTimer(SESSION_TIMEDOUT_DURATION, INTERVAL_DURATION);
			sessionTimer.start();
		}
	}

	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
			isSnooze = bundle.getBoolean("snooze", false);
			// only the ringing screen passes data_refresh (with the time it started ringing)
			isFromAlarm = bundle.getBoolean("data_refresh", false);
			if (bundle.containsKey("time")) {
				// Example: the alarm started ringing 40000 ms ago, so 300000 - 40000 leaves a
				// 260000 ms countdown. A delay longer than the window leaves zero or less, and the
				// timer then finishes almost at once.
				SESSION_TIMEDOUT_DURATION = SESSION_TIMEDOUT_DURATION - (System.currentTimeMillis() - bundle.getLong("time"));
			}
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.screen_title)).setText(ralberexAlarm.getName());
		((TextView) findViewById(R.id.alarm_description)).setText(ralberexAlarm.getContentText());
		mDuration = (TextView) findViewById(R.id.alarm_duration);
		// The countdown label is shown only in alarm mode, the only mode in which the timer
		// updates it.
		mDuration.setVisibility(isFromAlarm ? View.VISIBLE : View.GONE);
		findViewById(R.id.crossimageLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void showContent() {
		NetworkImageView picture = (NetworkImageView) findViewById(R.id.alarm_image);
		mVideoView = (VideoView) findViewById(R.id.video_stream);
		WebView webView = (WebView) findViewById(R.id.custom_webview);
		picture.setVisibility(View.GONE);
		mVideoView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);

		// All three views were hidden above, so exactly one is made visible. Any type other than
		// picture or video falls through to the web view.
		String contentType = ralberexAlarm.getContentType();
		if (contentType.equalsIgnoreCase("picture")) {
			picture.setVisibility(View.VISIBLE);
			picture.setImageUrl(ralberexAlarm.getThumbnailPath(), app.getImageLoader());
		} else if (contentType.equalsIgnoreCase("video")) {
			mVideoView.setVisibility(View.VISIBLE);
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(mVideoView);
			mVideoView.setMediaController(mediaController);
			// Playback starts only once the player has prepared the stream set by setVideoURI
			// below.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();
				}
			});
			mVideoView.setVideoURI(Uri.parse(ralberexAlarm.getVideoPath()));
		} else {
			// web link or YouTube / Vimeo link
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(ralberexAlarm.getUrl());
		}
	}

	@Override
	public void onBackPressed() {
		if (isFromAlarm) {
			participateAlarm();
		} else {
			finish();
			animationStyle(1);
		}
	}

	private void participateAlarm() {
		if (isLeaving) {
			return;
		}
		isLeaving = true;
		sessionTimer.cancel();
		attendAlarm(ralberexAlarm, String.valueOf(attendedTime), "", true, "no", new IAttendAlarmListener() {

			@Override
			public void attendedUsers(RalberexAlarm alarm) {
				// A null alarm skips the merge, but the flow still goes on to the final screen.
				if (alarm != null) {
					ArrayList<RalberexUser> groupUsers = ralberexAlarm.getGroupUsersList();
					for (RalberexUser attendedUser : alarm.getGroupUsersList()) {
						for (RalberexUser user : groupUsers) {
							// Users are matched by id ignoring case; the first match takes the
							// server's tictacs, joined flag and position, and returned users with
							// no local match are ignored.
							if (attendedUser.getId().equalsIgnoreCase(user.getId())) {
								user.setTictacs(attendedUser.getTictacs());
								user.setJoined(attendedUser.isJoined());
								user.setAlarmAttendedPosition(attendedUser.getAlarmAttendedPosition());
								break;
							}
						}
					}
				}
				navigateToFinalScreen();
			}
		});
	}

	private void navigateToFinalScreen() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putBoolean("snooze", isSnooze);
		bundle.putString("type", "alarmpublicity");
		Intent i = new Intent(this, AlarmFlowActivity.class);
		// Brings an existing AlarmFlowActivity to the front instead of stacking a new one, and
		// hands it the updated alarm.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtras(bundle);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
	}

	@Override
	protected void onDestroy() {
		// The timer and video are stopped here too, so neither keeps running after the screen goes
		// away by another route.
		if (sessionTimer != null) {
			sessionTimer.cancel();
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}

	public class SessionTimer extends CountDownTimer {
		public SessionTimer(long time, long tick) {
			super(time, tick);
		}

		@Override
		public void onTick(long timeUntilFinished) {
			attendedTime++;
			// Example: 259000 ms left gives 259 % 60 = 19 seconds and 4 minutes, shown as "04:19".
			int seconds = (int) (timeUntilFinished / 1000) % 60;
			int minutes = (int) ((timeUntilFinished / (1000 * 60)) % 60);
			mDuration.setText(String.format("%02d:%02d", minutes, seconds));
		}

		@Override
		public void onFinish() {
			mDuration.setText("0:00");
			// Reaching the end of the window counts as leaving, so attendance is reported without
			// any user action.
			participateAlarm();
		}
	}
}

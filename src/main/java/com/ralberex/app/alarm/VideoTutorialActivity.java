/*
 * Plays a tutorial video whose URL comes from the user services call made in onCreate with the
 * stored user id. On success the callback stores the URL, prepares the video view and starts
 * playback. Reaching the end marks "is_alarm_completed" true in shared preferences and closes the
 * screen with a slide animation. Back is honoured only when the launching intent passed type 5,
 * and onPause/onResume keep the playback position across interruptions.
 */
package com.ralberex.app.alarm;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.CustomVideoView;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;

public class VideoTutorialActivity extends BaseActivity implements MediaController.MediaPlayerControl {

    private RelativeLayout mRecordedVideoContainer;
    private String videoPath;
    private CustomVideoView videoView;
    private ProgressDialog pDialog;
    private MediaController mediacontroller;
    private MediaPlayer mediaPlayer;
    private NetworkImageView mThumbnail;
    private ImageView playIcon;
    private String userId;
    /**
     * Taken from the intent's "type" extra; it stays 0 when absent, which disables the back
     * button.
     */
    private int type;
    CustomVideoView.PlayPauseListener listener = new CustomVideoView.PlayPauseListener() {
	@Override
	public void onPlay() {
	    LogUtils.infoMsg("Video is playing");
	    playIcon.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
	    LogUtils.infoMsg("Video is paused");
	    playIcon.setVisibility(View.VISIBLE);
	}
    };
    View.OnClickListener playClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    if (videoView != null && playIcon.getVisibility() == View.VISIBLE) {
		videoView.start();
	    }
	}
    };

    private String thumbPath = "";
    private int currentPosition = 0;

    /**
     * Finishing is the only exit besides an allowed back press: completion rewinds, records the
     * alarm as completed, and closes the activity.
     */
    private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
	@Override
	public void onCompletion(MediaPlayer mp) {
	    if (playIcon != null && videoView != null) {
		videoView.seekTo(0);
		playIcon.setVisibility(View.VISIBLE);
		SharedPreferencesUtils.writeBoolean(VideoTutorialActivity.this, "is_alarm_completed", true);
		finish();
		overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
	    }
	}
    };

    /**
     * getVideoTutorial runs after initViews because prepareVideo, called from its callback, relies
     * on the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_video_tutorial);
	userId = SharedPreferencesUtils.readString(VideoTutorialActivity.this, "userId", "");
	getBundleData();
	initViews();
	getVideoTutorial(userId);
    }

    private void getBundleData() {
	Bundle bundle = getIntent().getExtras();
	if (bundle != null && bundle.containsKey("type")) {
	    type = bundle.getInt("type");
	}
    }

    private void initViews() {
	playIcon = (ImageView) findViewById(R.id.play_icon);
	playIcon.setVisibility(View.GONE);
    }

    private void getVideoTutorial(String userId) {
	showProgressDialog();
	// Error code 100 means success, with the video URL as the result object; any other code shows
	// the result object as the alert message. The progress dialog is dismissed in both cases.
	app.getUserServices().getVideoTutorial(userId, new RalberexServices.IServiceCallBack() {

	    @Override
	    public void jobDone(byte errorCode, Object object) {
		if (errorCode == 100) {
		    videoPath = (String) object;
		    prepareVideo();
		    playVideoFromUrl();
		} else {
		    showInfoAlert((String) object, 0, RalberexConstants.OK, null);
		}
		dismissProgressDialog();
	    }
	});
    }

    /**
     * Looks up all video views here because it only runs once the URL has arrived; playback itself
     * begins in the prepared listener set by playVideoFromUrl.
     */
    public void prepareVideo() {
	mRecordedVideoContainer = (RelativeLayout) findViewById(R.id.recorded_video_Container);
	mRecordedVideoContainer.setVisibility(View.VISIBLE);
	videoView = (CustomVideoView) findViewById(R.id.video_stream);
	videoView.setPlayPauseListener(listener);
	mThumbnail = (NetworkImageView) findViewById(R.id.thumbnail);
	playIcon = (ImageView) findViewById(R.id.play_icon);
	playIcon.setVisibility(View.GONE);
	playIcon.setOnClickListener(playClickListener);
	mThumbnail.setImageUrl(thumbPath, app.getImageLoader());
	videoView.setOnCompletionListener(completeListener);
	pDialog = new ProgressDialog(VideoTutorialActivity.this);
	pDialog.setMessage("Buffering...");
	pDialog.setIndeterminate(false);
	pDialog.setCancelable(true);
	try {
	    // Start the MediaController
	    mediacontroller = new MediaController(VideoTutorialActivity.this);
	    mediacontroller.setMediaPlayer(videoView);
	    LogUtils.infoMsg("video path is " + videoPath);
	    Uri video = Uri.parse(videoPath);
	    videoView.setMediaController(mediacontroller);
	    videoView.setVideoURI(video);
	    mThumbnail.setVisibility(View.VISIBLE);
	    pDialog.show();
	    // Returning false leaves the error unhandled, so the platform's own error handling also
	    // runs after the buffering dialog closes.
	    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
		    LogUtils.infoMsg(" setOnErrorListener what error " + what + " extra " + extra);
		    pDialog.dismiss();
		    return false;
		}
	    });
	} catch (Exception e) {
	    Log.e("Error", e.getMessage());
	    e.printStackTrace();
	}
    }

    /**
     * onResume calls this before the service has answered; videoPath is still null then, so the
     * check below makes that call do nothing.
     */
    public void playVideoFromUrl() {
	if (NetworkUtils.isNetworkAvailable(this)) {
	    if (videoPath != null && videoPath.length() > 0) {
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    // Close the progress bar and play the video
		    public void onPrepared(MediaPlayer mp) {
			pDialog.dismiss();
			mThumbnail.setVisibility(View.GONE);
			mediaPlayer = mp;
			videoView.seekTo(currentPosition);
			videoView.start();
		    }
		});
	    }

	} else {
	    showInfoAlert(getString(R.string.no_network), 0, OK, null);
	}
    }

    /**
     * For any type other than 5 the press is swallowed, so the user stays until the video
     * completes.
     */
    @Override
    public void onBackPressed() {
	if (type == 5) {
	    super.onBackPressed();
	}
    }

    @Override
    public void start() {
	mediaPlayer.start();
    }

    @Override
    public void pause() {
	if (mediaPlayer.isPlaying()) {
	    mediaPlayer.pause();
	}
	LogUtils.infoMsg("video is paused in controller");
    }

    @Override
    public int getDuration() {
	return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
	return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
	mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
	return mediaPlayer.isPlaying();
    }

    /**
     * Reports playback progress as a percentage of duration, for example 60000 ms of 240000 ms
     * gives 25.
     */
    @Override
    public int getBufferPercentage() {
	int percentage = (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration();
	return percentage;
    }

    @Override
    public boolean canPause() {
	return true;
    }

    @Override
    public boolean canSeekBackward() {
	return false;
    }

    @Override
    public boolean canSeekForward() {
	return false;
    }

    @Override
    public int getAudioSessionId() {
	return 0;
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (videoView != null && videoView.isPlaying()) {
	    currentPosition = videoView.getCurrentPosition();
	    videoView.pause();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	playVideoFromUrl();
    }
}

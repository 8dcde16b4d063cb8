/*
 * Plays a recorded or picked video in a VideoView and lets the user retake it or accept it with an
 * optional caption. onCreate reads flags from the intent, binds views, reads videoPath and
 * selectedMode, then starts playback once the player is prepared; that prepared MediaPlayer is
 * kept in mediaPlayer and backs the MediaPlayerControl methods. onPause stores the playback
 * position and onResume seeks back to it. Accepting returns selectedOption 0 with mSelectedMode,
 * caption and the original mStoragePath; retaking returns selectedOption 1 unless the video came
 * from the gallery. Two copy routines, a stream copy and a channel copy wrapped in SaveVideoAsync,
 * put the file under a timestamped name in the sent-videos directory.
 */
package com.ralberex.app.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class VideoPreviewActivity extends BaseActivity implements
		RalberexConstants, View.OnClickListener, MediaController.MediaPlayerControl {
	private MediaPlayer videoView;
	private VideoView mVideoView = null;
	private String mStoragePath = null;
	private int mSelectedMode = -1;
	private LinearLayout optionsLayout;
	private String finalPath = null;
	private TextView retake, use;
	private EditText mCaptionText = null;
	private boolean showCaption = false;
	private boolean isVideo = false;
	private boolean isFromGallery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();

	}

	private void init() {
		// Order matters: showCaption must be read before initViews, and optionsLayout must exist
		// before getVideoPathForPlayingFromIntent sets its visibility.
		getBundleParams();
		initViews();
		initListers();
		getVideoPathForPlayingFromIntent();
		playVideoFromPath();
	}

	private void getBundleParams() {
		showCaption = getIntent().getBooleanExtra("showCaption", false);
		// isVideo comes from the boolean extra selectedOption, not from a key named isVideo.
		isVideo = getIntent().getBooleanExtra("selectedOption", false);
		isFromGallery = getIntent().getBooleanExtra("isGallery", false);
	}

	/**
	 * Playback position in milliseconds saved by onPause; it starts at 0.
	 */
	private int currentPosition;

	@Override
	protected void onPause() {
		super.onPause();
		// Position is captured only while playing, so pausing a stopped video keeps the earlier
		// value.
		if (mVideoView != null && mVideoView.isPlaying()) {
			currentPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Since currentPosition starts at 0 and this class never sets it to -1, the first onResume
		// also seeks to 0 and calls start.
		if (currentPosition != -1) {
			mVideoView.seekTo(currentPosition);
			mVideoView.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void playVideoFromPath() {
		mVideoView.setVideoPath(mStoragePath);
		// This controller replaces the one set in initViews.
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Stores the prepared player so the MediaPlayerControl overrides below can use it;
				// those overrides need this to have run first.
				mediaPlayer = mp;
				mVideoView.start();
			}
		});
	}
protected MediaController mediacontroller ;
	public void initViews() {
		mVideoView = (VideoView) findViewById(R.id.video_preview);
		mediacontroller = new MediaController(getApplicationContext());
		// The controller is wired to the VideoView itself rather than to this activity's
		// MediaPlayerControl overrides.
		mediacontroller.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mediacontroller);
		retake = (TextView) findViewById(R.id.retake_picture);
		use = (TextView) findViewById(R.id.use_picture);
		optionsLayout = (LinearLayout) findViewById(R.id.options);
		mCaptionText = (EditText) findViewById(R.id.type_caption);
		if (showCaption) {
			mCaptionText.setVisibility(View.VISIBLE);
		} else {
			mCaptionText.setVisibility(View.GONE);
		}
	}

	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			if (imm.isActive() && imm.isAcceptingText()) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(), 0);

			}
		}
	}

	public void initListers() {
		mVideoView.setOnCompletionListener(mVideoPlayCompleteListener);

		retake.setOnClickListener(this);
		use.setOnClickListener(this);
	}

	protected MediaPlayer mediaPlayer = null;
	// when video completed
	protected MediaPlayer.OnCompletionListener mVideoPlayCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {				
		}
	};

	// get video path and selected mode from the launching intent
	public void getVideoPathForPlayingFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			mStoragePath = bundle.getString("videoPath");
			// getInt returns 0 when the key is absent, so the options row is hidden only when
			// selectedMode is explicitly -1.
			mSelectedMode = bundle.getInt("selectedMode");
			if (mSelectedMode != -1) {
				optionsLayout.setVisibility(View.VISIBLE);
			} else {
				optionsLayout.setVisibility(View.GONE);
			}
			LogUtils.infoMsg("original path " + mStoragePath);
		}
	}

	private String saveFileSentDirectory(String inputFile) {
		// finalPath starts as the input so the method returns the original path if the copy fails.
		finalPath = inputFile;
		// The extension keeps its dot, e.g. /x/clip.mp4 gives .mp4; a path without a dot makes
		// lastIndexOf return -1 and substring throw.
		String ext = inputFile.substring(inputFile.lastIndexOf("."),
				inputFile.length());
		File inPutFile = new File(inputFile);
		File outPutFile = new File(RALBEREX_VIDEO_SENT_DIRECTORY + File.separator
				+ app.getChatServices().getCurrentTimeStamp() + ext);

		try {
			outPutFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		InputStream in;
		try {
			in = new FileInputStream(inPutFile);

			OutputStream out = new FileOutputStream(outPutFile);

			// Transfer bytes from in to out
			byte[] buffer = new byte[2048];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			// Reached only after the whole copy, so a failure anywhere earlier leaves the input
			// path as the result.
			finalPath = outPutFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			LogUtils.verboseMsg(e.getMessage());
		} catch (Exception e) {
			LogUtils.verboseMsg(e.getMessage());
		}
		return finalPath;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.retake_picture:
			// Gallery picks finish without setResult, so the caller gets RESULT_CANCELED.
			if (!isFromGallery) {
				intent.putExtra("selectedOption", 1);
				intent.putExtra("selectedMode", mSelectedMode);
				intent.putExtra("isVideo", isVideo);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.use_picture:
			releaseVideo();
			intent.putExtra("selectedOption", 0);
			intent.putExtra("selectedMode", mSelectedMode);
			String caption = mCaptionText.getText().toString();
			intent.putExtra("imageCaption", caption);
			// The original path is returned, not a copy in the sent directory.
			intent.putExtra("imagePath", mStoragePath);
			intent.putExtra("isVideo", isVideo);
			intent.putExtra("type", "video");
			LogUtils.infoMsg("caption is " + caption);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	public void releaseVideo() {
	}

	/**
	 * Copies storagePath to a timestamped file in the sent-videos directory behind a progress
	 * dialog, then finishes with the same accept result as onClick.
	 */
	public class SaveVideoAsync extends AsyncTask<Void, Void, Integer> {

		private String storagePath;

		SaveVideoAsync(String storagePath) {
			this.storagePath = storagePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			String ext = storagePath.substring(storagePath.lastIndexOf("."),
					storagePath.length());
			saveImageInFolder(storagePath, RALBEREX_VIDEO_SENT_DIRECTORY
					+ File.separator
					+ app.getChatServices().getCurrentTimeStamp() + ext);
			// Returns null, so onPostExecute always receives null and does not check it.
			return null;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			Intent intent = new Intent();
			dismissProgressDialog();
			intent.putExtra("selectedOption", 0);
			intent.putExtra("selectedMode", mSelectedMode);
			String caption = mCaptionText.getText().toString();
			intent.putExtra("imageCaption", caption);
			// Returns mStoragePath, not the copy's path built in doInBackground.
			intent.putExtra("imagePath", mStoragePath);
			intent.putExtra("isVideo", isVideo);
			LogUtils.infoMsg("caption is " + caption);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@SuppressWarnings("resource")
	public void saveImageInFolder(String pathofSourceFile,
			String pathOfDestFile) {

		LogUtils.errorMsg(" pathofSourceFile " + pathofSourceFile);
		LogUtils.errorMsg(" pathOfDestFile " + pathOfDestFile);

		File source = new File(pathofSourceFile);
		File destination = new File(pathOfDestFile);

		// A missing source is skipped silently; transferFrom copies src.size() bytes into the
		// destination starting at offset 0.
		if (source.exists()) {
			FileChannel src;
			try {
				src = new FileInputStream(source).getChannel();
				FileChannel dst = new FileOutputStream(destination)
						.getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean canPause() {
		// Pausing is allowed while both seek directions are reported as unavailable.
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
	public int getBufferPercentage() {
		// Played fraction as a percentage, e.g. 30000 ms of 120000 ms gives 25; requires
		// mediaPlayer to have been set by onPrepared.
		int i = (mediaPlayer.getCurrentPosition() * 100)
				/ mediaPlayer.getDuration();
		return i;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		// The pause call is skipped when the player is not playing.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}

	}

	@Override
	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	public void onFullscreen(boolean fullscreen) {
		
	}

	@Override
	public int getAudioSessionId() {
		// Reports 0 rather than the player's own audio session id.
		return 0;
	}

}

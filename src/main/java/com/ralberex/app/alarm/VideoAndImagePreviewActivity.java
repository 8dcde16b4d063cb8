/*
 * Previews either a recorded video or a received photo, chosen by whether the launching intent
 * carries a "videoPath" extra. onCreate builds the views and the save/email options dialog, then
 * getBundleData picks the mode and, for video, wires the CustomVideoView, controller and
 * listeners. onResume then starts playback through playVideoFromUrl or loads the photo through
 * Volley's ImageLoader; the loaded bitmap is what saveImage and sendImagetoMail work on. Taps,
 * play/pause and completion all call manageViews, which slides the title bar out or back in.
 * onPause stores the playback position so the next prepared callback resumes from it.
 */
package com.ralberex.app.alarm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.CustomVideoView;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoAndImagePreviewActivity extends BaseActivity implements MediaController.MediaPlayerControl {

    private TextView mTitleText;
    private ImageView mCancelImage;
    private RelativeLayout mRecordedVideoContainer;
    private RelativeLayout mPhotoContainer;
    private String mediaPath;
    private CustomVideoView videoView;
    private ProgressDialog pDialog;
    private MediaController mediacontroller;
    private ImageView mCommentImagePreview;
    private MediaPlayer mediaPlayer;
    private NetworkImageView mThumbnail;
    private TextView mMore;
    private Bitmap imageBitmap;
    private View titleBar;
    private ImageView playIcon;
    private String userId;
    private int type;
    /**
     * Keeps the play icon in step with playback: hidden while playing, shown when paused, and each
     * change also toggles the title bar.
     */
    CustomVideoView.PlayPauseListener listener = new CustomVideoView.PlayPauseListener() {
	@Override
	public void onPlay() {
	    LogUtils.infoMsg("Video is playing");
	    playIcon.setVisibility(View.GONE);
	    manageViews();
	}

	@Override
	public void onPause() {
	    LogUtils.infoMsg("Video is paused");
	    playIcon.setVisibility(View.VISIBLE);
	    manageViews();
	}
    };
    /**
     * Starts playback only while the play icon is showing, so a tap during playback does nothing.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    if (videoView != null && playIcon.getVisibility() == View.VISIBLE) {
		videoView.start();
	    }
	}
    };
    private String thumbPath = "";
    /**
     * Last playback position in milliseconds, saved in onPause and used as the seek target once
     * the video is prepared again; 0 plays from the start.
     */
    private int currentPosition = 0;
    /**
     * At the end of the video this rewinds to 0 and shows the play icon, so the next tap replays
     * from the beginning.
     */
    private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
	@Override
	public void onCompletion(MediaPlayer mp) {
	    manageViews();
	    if (playIcon != null && videoView != null) {
		videoView.seekTo(0);
		playIcon.setVisibility(View.VISIBLE);
	    }
	}
    };
    /**
     * Only set in photo mode; it names both the saved file and the MediaStore entry used for
     * sharing.
     */
    private String commentTime = "";
    private Dialog optionsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.e("oncreate ", "video image preview");
	// The layout must be set before initViews, and initViews must run before getBundleData,
	// because getBundleData and prepareVideo use the views it looks up.
	setContentView(R.layout.activity_video_and_image_preview);
	userId = SharedPreferencesUtils.readString(VideoAndImagePreviewActivity.this, "userId", "");
	initViews();
	addQuickActionToRegister();
	getBundleData();
	registerEvents();
    }

    /**
     * The presence of "videoPath" selects video mode; otherwise the photo path and comment time
     * are read, and the "more" button that opens the save/email dialog is shown only for photos.
     * With no extras at all, mediaPath stays null.
     */
    private void getBundleData() {
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    if (getIntent().hasExtra("videoPath")) {
		mRecordedVideoContainer.setVisibility(View.VISIBLE);
		mPhotoContainer.setVisibility(View.GONE);
		mediaPath = getIntent().getStringExtra("videoPath");
		mMore.setVisibility(View.GONE);
		prepareVideo();
	    } else {
		mRecordedVideoContainer.setVisibility(View.GONE);
		mPhotoContainer.setVisibility(View.VISIBLE);
		mediaPath = getIntent().getStringExtra("imagePath");
		commentTime = getIntent().getStringExtra("comment_time");
		mMore.setVisibility(View.VISIBLE);
	    }
	    mTitleText.setText(getIntent().getStringExtra("name"));

	}
    }

    /**
     * Builds the options dialog once; its email and save entries both act on imageBitmap, so they
     * do nothing useful until setImage has delivered a bitmap.
     */
    public void addQuickActionToRegister() {
	View view = getLayoutInflater().inflate(R.layout.save_image_dialog, null);
	optionsDialog = getQuickActionDialog(view);
	TextView email = (TextView) optionsDialog.findViewById(R.id.alert_email);
	TextView save = (TextView) optionsDialog.findViewById(R.id.save);
	email.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		sendImagetoMail();

	    }
	});
	save.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		saveImage();

	    }
	});
    }

    /**
     * Encodes the bitmap at quality 100 into the received-images directory, creating it if needed,
     * under the name commentTime plus ".jpeg". An existing file of that name is left untouched and
     * no toast is shown. Write errors are only printed; in every case the dialogs are dismissed
     * afterwards.
     */
    private void saveImage() {
	if (imageBitmap != null) {
	    showProgressDialog();
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
	    byte[] pictureBytes = bos.toByteArray();
	    String fileName = commentTime + ".jpeg";
	    if (!RalberexConstants.RALBEREX_IMAGE_RECEIVED_DIRECTORY.exists()) {
		RalberexConstants.RALBEREX_IMAGE_RECEIVED_DIRECTORY.mkdirs();
	    }
	    File pictureFile = new File(RalberexConstants.RALBEREX_IMAGE_RECEIVED_DIRECTORY + File.separator + fileName);
	    if (!pictureFile.exists()) {
		LogUtils.infoMsg("file is --------------- " + pictureFile);
		try {
		    FileOutputStream outputStream = new FileOutputStream(pictureFile);
		    outputStream.write(pictureBytes);
		    outputStream.close();
		    Toast.makeText(VideoAndImagePreviewActivity.this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    optionsDialog.dismiss();
	    dismissProgressDialog();
	}

    }

    /**
     * Shares the photo by first inserting the bitmap into MediaStore, which returns a content URI
     * string or null, and attaching that URI as the stream of an ACTION_SEND chooser. Without a
     * bitmap or a URI it returns silently; the type set last, "image/jpeg", is the one sent.
     */
    protected void sendImagetoMail() {
	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	emailIntent.setType("text/plain");
	emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	emailIntent.setType("image/jpeg");
	if (imageBitmap == null) {
	    return;
	}
	String sharedImage = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, commentTime, null);
	if (sharedImage == null) {
	    return;
	}
	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sharedImage));
	startActivityForResult(Intent.createChooser(emailIntent, getResources().getString(R.string.share_image_using)), 0);
    }

    private void initViews() {
	mTitleText = (TextView) findViewById(R.id.screen_title);
	mCancelImage = (ImageView) findViewById(R.id.crossimageLeft);
	titleBar = findViewById(R.id.title_bar);
	mCancelImage.setVisibility(View.VISIBLE);
	mCommentImagePreview = (ImageView) findViewById(R.id.comment_photo_atPreview);
	mRecordedVideoContainer = (RelativeLayout) findViewById(R.id.recorded_video_Container);
	mPhotoContainer = (RelativeLayout) findViewById(R.id.photo_Container_atPreview);
	mMore = (TextView) findViewById(R.id.more);
	mRecordedVideoContainer.setVisibility(View.VISIBLE);
	mMore.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		optionsDialog.show();
	    }
	});
	playIcon = (ImageView) findViewById(R.id.play_icon);
	playIcon.setVisibility(View.GONE);
    }

    private void registerEvents() {
	mCancelImage.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		onBackPressed();
	    }
	});

	// Returning true consumes every touch on the video area; only ACTION_DOWN toggles the title
	// bar.
	mRecordedVideoContainer.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    LogUtils.infoMsg("video tut x : " + event.getX() + "Y : " + event.getY());
		    manageViews();
		    break;
		default:
		    break;
		}

		return true;
	    }
	});
    }

    /**
     * Binds the video URI and listeners but does not start playback; that happens when the
     * prepared listener set in playVideoFromUrl fires. The buffering dialog shown here is
     * dismissed on prepare or on error.
     */
    public void prepareVideo() {
	// Show loading while preparing media stream
	videoView = (CustomVideoView) findViewById(R.id.video_stream);
	videoView.setPlayPauseListener(listener);
	mThumbnail = (NetworkImageView) findViewById(R.id.thumbnail);
	playIcon.setVisibility(View.GONE);
	playIcon.setOnClickListener(playClickListener);
	mThumbnail.setImageUrl(thumbPath, app.getImageLoader());
	videoView.setOnCompletionListener(completeListener);
	pDialog = new ProgressDialog(VideoAndImagePreviewActivity.this);
	pDialog.setMessage("Buffering...");
	pDialog.setIndeterminate(false);
	pDialog.setCancelable(true);

	try {
	    // Start the MediaController
	    mediacontroller = new MediaController(VideoAndImagePreviewActivity.this);
	    mediacontroller.setMediaPlayer(videoView);
	    LogUtils.infoMsg("video path is " + mediaPath);
	    Uri video = Uri.parse(mediaPath);
	    videoView.setMediaController(mediacontroller);
	    videoView.setVideoURI(video);
	    mThumbnail.setVisibility(View.VISIBLE);
	    pDialog.show();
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
     * Needs prepareVideo to have run first, since it uses videoView and pDialog. With no network
     * it only shows an alert; with an empty or null path it does nothing.
     */
    public void playVideoFromUrl() {
	if (NetworkUtils.isNetworkAvailable(this)) {
	    if (mediaPath != null && mediaPath.length() > 0) {
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    // Close the progress bar and play the video
		    public void onPrepared(MediaPlayer mp) {
			manageViews();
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
     * Toggles the title bar with a 300 ms vertical slide sized by its measured height: for a 120
     * px bar, hiding slides it to -120 and showing slides it back from -120 to 0.
     */
    public void manageViews() {
	LogUtils.infoMsg("video tut height : " + titleBar.getMeasuredHeight());
	if (titleBar.getVisibility() == View.VISIBLE) {
	    TranslateAnimation animateTitle = AnimUtils.animateView(0, 0, 0, -titleBar.getMeasuredHeight(), 300, false, null);
	    titleBar.startAnimation(animateTitle);
	    titleBar.setVisibility(View.GONE);

	} else {
	    TranslateAnimation animateTitle = AnimUtils.animateView(0, 0, -titleBar.getMeasuredHeight(), 0, 300, false, null);
	    titleBar.startAnimation(animateTitle);
	    titleBar.setVisibility(View.VISIBLE);

	}

    }

    /**
     * Volley may call onResponse first with a null bitmap while the image is still loading, so
     * only a non-null bitmap is kept and shown. Load errors are ignored, leaving imageBitmap null.
     */
    public void setImage(String mediaPath) {
	app.getImageLoader().get(mediaPath, new ImageLoader.ImageListener() {

	    @Override
	    public void onErrorResponse(VolleyError error) {
	    }

	    @Override
	    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null) {
		    imageBitmap = response.getBitmap();
		    mCommentImagePreview.setImageBitmap(response.getBitmap());
		}
	    }

	});
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }

    /**
     * These controller methods delegate to mediaPlayer, which is only set once the video has been
     * prepared.
     */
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

    @Override
    public int getBufferPercentage() {
	// Reports playback progress rather than buffered data: at 30000 ms of a 120000 ms video it
	// returns 3000000 / 120000 = 25.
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

    /**
     * Uses the same "videoPath" check as getBundleData, so the mode chosen in onCreate decides
     * whether to play or load the image on each resume.
     */
    @Override
    protected void onResume() {
	super.onResume();
	if (getIntent().hasExtra("videoPath")) {
	    playVideoFromUrl();
	} else {
	    setImage(mediaPath);
	}
    }
}

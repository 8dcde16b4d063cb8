/*
 * Shows the content picked for an alarm and returns the user's choice to the activity that started
 * it. onCreate reads the type and path extras and picks one view for them: a link thumbnail for
 * "urlVideo", the server thumbnail when selectedMode is set, a playing VideoView for "video", and
 * a sampled bitmap for anything else. onClick answers with the starting intent itself, so the type
 * and imagePath the caller sent come back along with the chosen option and the trimmed caption.
 * showLinkThumbnail is also used by CreatAlarmContentActivity for its own thumbnail.
 */
package com.ralberex.app.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.videoutils.Utility;

/**
 * Preview of the picture, video or video link chosen as an alarm's content, with its caption; retake or use it.
 */
public class ContentPreview extends BaseActivity implements View.OnClickListener {

	private EditText mCaptionText;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_content_preview);
		Intent intent = getIntent();
		// Missing extras become "", so the equalsIgnoreCase checks and the decoding below never
		// receive null.
		type = intent.getStringExtra("type") == null ? "" : intent.getStringExtra("type");
		String imagePath = intent.getStringExtra("imagePath") == null ? "" : intent.getStringExtra("imagePath");
		ImageView image = (ImageView) findViewById(R.id.image_preview);
		NetworkImageView urlImage = (NetworkImageView) findViewById(R.id.editthumbnailImage);
		mCaptionText = (EditText) findViewById(R.id.type_caption);
		mCaptionText.setText(intent.getStringExtra("imageCaption"));
		TextView retake = (TextView) findViewById(R.id.retake_picture);
		TextView use = (TextView) findViewById(R.id.use_picture);
		retake.setOnClickListener(this);
		use.setOnClickListener(this);

		// The link check runs before the selectedMode check, so a "urlVideo" type shows its link
		// thumbnail even when selectedMode is set.
		if (type.equalsIgnoreCase("urlVideo")) {
			showLinkThumbnail(this, imagePath, image, urlImage);
		} else if (intent.getBooleanExtra("selectedMode", false)) {
			// an alarm being edited shows the thumbnail its server holds
			urlImage.setVisibility(View.VISIBLE);
			urlImage.setImageUrl(intent.getStringExtra("videoPath"), app.getImageLoader());
		} else if (type.equalsIgnoreCase("video")) {
			VideoView video = (VideoView) findViewById(R.id.video_preview);
			video.setVisibility(View.VISIBLE);
			video.setMediaController(new MediaController(this));
			video.setVideoPath(imagePath);
			video.start();
		} else {
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(imagePath, 500, 500));
		}
	}

	@Override
	public void onClick(View view) {
		// Reusing the starting intent keeps its type and imagePath extras, and
		// CreatAlarmContentActivity reads those back from the result.
		Intent returnIntent = getIntent();
		switch (view.getId()) {
		case R.id.retake_picture:
			// Option 1 tells the caller to clear the content and offer the media choices again.
			returnIntent.putExtra("selectedOption", 1);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			break;
		case R.id.use_picture:
			returnIntent.putExtra("selectedOption", 0);
			// The type string, not a boolean, is stored under the key isVideo.
			returnIntent.putExtra("isVideo", type);
			returnIntent.putExtra("imageCaption", mCaptionText.getText().toString().trim());
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/** Shows the thumbnail of a YouTube or Vimeo link in urlImage, or the Vine logo in image. */
	static void showLinkThumbnail(final BaseActivity activity, String url, ImageView image, final NetworkImageView urlImage) {
		// This check runs first, so any link that contains "you" takes the YouTube branch even if
		// it also names Vimeo.
		if (url.contains("you")) {
			image.setVisibility(View.GONE);
			urlImage.setVisibility(View.VISIBLE);
			urlImage.setImageUrl("http://img.youtube.com/vi/" + Utility.extractYouTubeID(url) + "/1.jpg",
					activity.app.getImageLoader());
		} else if (url.contains("vimeo")) {
			image.setVisibility(View.GONE);
			urlImage.setVisibility(View.VISIBLE);
			// A Vimeo thumbnail needs a request to the Vimeo JSON API. The image appears only when
			// the callback returns error code 0, with the thumbnail URL as its object.
			String vimeoUrl = "https://vimeo.com/api/v2/video/" + Utility.extractVimeoID(url) + ".json";
			activity.app.getAlarmServices().getThumbnailFromVideo(vimeoUrl, new RalberexServices.IServiceCallBack() {
				@Override
				public void jobDone(byte errorCode, Object object) {
					if (errorCode == 0) {
						urlImage.setImageUrl((String) object, activity.app.getImageLoader());
					}
				}
			});
		} else {
			// Any other link, such as a Vine link, shows the bundled logo.
			image.setVisibility(View.VISIBLE);
			urlImage.setVisibility(View.GONE);
			image.setImageResource(R.drawable.vine_logo);
		}
	}
}

/*
 * Lets the user choose what an alarm plays, then passes the alarm on to the final step. Choices
 * start in a media popup. Recorded or gallery media arrives through onNewIntent, a typed link goes
 * through the link popup and then ContentPreview, and ContentPreview's answer comes back in
 * onActivityResult. Each choice ends in setContent or clearContent. These keep url, videoPath and
 * picturePath so that at most one of them is set, with contentType and mediaType describing it.
 * navigateToFinalScreen copies that state into the alarm.
 */
package com.ralberex.app.alarm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.camera.CustomGallery;

/**
 * Step 2 of creating an alarm: its content (just ring, a recorded or gallery video, a camera or gallery picture,
 * a YouTube/Vimeo link); hands the alarm on to CreatAlarmFinalActivity.
 */
public class CreatAlarmContentActivity extends BaseActivity {

	/**
	 * Request code for ContentPreview, distinct from 200 (recording) and 110 (gallery).
	 */
	private static final int CONTENT_PREVIEW = 12345;

	private RalberexAlarm ralberexAlarm;
	/**
	 * Stays solo when the alarm has no category; solo means that having no content is treated as
	 * just ring.
	 */
	private String alarmType = "solo";
	/**
	 * contentType is "just ring" or "content"; mediaType is "", "video" or "picture".
	 */
	private String contentType = "", mediaType = "";
	private String url = "", videoPath = "", picturePath = "";
	private String intoduceContentText = "";
	private String selectedContentType = "", selectedFilePath = "";
	/**
	 * Set when a valid link is accepted, so the dismiss listener of the link popup keeps the typed
	 * text instead of resetting it.
	 */
	private boolean isInserted = false;
	private TextView mChatType, insertHere;
	private EditText insertlink;
	private RelativeLayout mEditContentLayout;
	private ImageView mEditThumbnail, mEditPlayIcon;
	private NetworkImageView mEditThumbnailFromUrl;
	private Dialog mediaQuickAction, insertLinkQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_create_alarm_content);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("ralberexAlarm")) {
			ralberexAlarm = (RalberexAlarm) bundle.getSerializable("ralberexAlarm");
		}
		// If the extras hold no alarm, a blank one is used, so the setters in
		// navigateToFinalScreen always have an object to write to.
		if (ralberexAlarm == null) {
			ralberexAlarm = new RalberexAlarm();
		}
		if (ralberexAlarm.getCategory() != null) {
			alarmType = ralberexAlarm.getCategory();
		}
		initViews();
		mediaQuickAction();
		insertLinkQuickAction();
		// Must run after initViews, because it writes to mEditContentLayout and mChatType; it also
		// sets the starting contentType from the alarm type.
		clearContent();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.screen_title);
		title.setText(getString(R.string.content_popup_header));
		TextView next = (TextView) findViewById(R.id.alarm_duration);
		next.setText(getString(R.string.next_step));
		next.setTextColor(getResources().getColor(R.color.blue_color));
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToFinalScreen();
			}
		});
		findViewById(R.id.crossimageLeft).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mChatType = (TextView) findViewById(R.id.chatmediatext);
		LinearLayout chatMediaLayout = (LinearLayout) findViewById(R.id.chatmedialayout);
		chatMediaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaQuickAction.show();
			}
		});
		mEditContentLayout = (RelativeLayout) findViewById(R.id.editcontentlayout);
		mEditThumbnail = (ImageView) findViewById(R.id.thumbnailImage);
		mEditThumbnailFromUrl = (NetworkImageView) findViewById(R.id.editthumbnailImage);
		mEditPlayIcon = (ImageView) findViewById(R.id.playicon);
		findViewById(R.id.editcontentlinearlayout).setOnClickListener(editContenClickListener);
		findViewById(R.id.edit_content).setOnClickListener(editContenClickListener);
		findViewById(R.id.edit_cross).setOnClickListener(editContenClickListener);
	}

	public void mediaQuickAction() {
		View view = getLayoutInflater().inflate(R.layout.popup_media, null);
		mediaQuickAction = getQuickActionDialog(view);
		TextView header = (TextView) mediaQuickAction.findViewById(R.id.header);
		TextView shoot = (TextView) mediaQuickAction.findViewById(R.id.shoot);
		TextView upload = (TextView) mediaQuickAction.findViewById(R.id.upload);
		TextView insert = (TextView) mediaQuickAction.findViewById(R.id.insert);
		TextView justring = (TextView) mediaQuickAction.findViewById(R.id.justring);
		TextView cancel = (TextView) mediaQuickAction.findViewById(R.id.alert_cancel);
		View ringview = mediaQuickAction.findViewById(R.id.justringview);

		insert.setVisibility(View.VISIBLE);
		ringview.setVisibility(View.VISIBLE);
		// Social alarms get their own header, and just ring is made visible only for other types.
		if (alarmType.equalsIgnoreCase("social")) {
			header.setText(getString(R.string.special_content_text));
		} else {
			header.setText(getString(R.string.content_popup_header));
			justring.setVisibility(View.VISIBLE);
		}
		shoot.setOnClickListener(onClickMediaListener);
		upload.setOnClickListener(onClickMediaListener);
		insert.setOnClickListener(onClickMediaListener);
		justring.setOnClickListener(onClickMediaListener);
		cancel.setOnClickListener(onClickMediaListener);
	}

	public void insertLinkQuickAction() {
		View view = getLayoutInflater().inflate(R.layout.popup_insert_link, null);
		insertLinkQuickAction = getQuickActionDialog(view);
		// The popup cannot be closed by back or an outside touch, so it closes only through Cancel
		// or an accepted link.
		insertLinkQuickAction.setCancelable(false);
		insertLinkQuickAction.setCanceledOnTouchOutside(false);
		insertHere = (TextView) insertLinkQuickAction.findViewById(R.id.inserthere);
		insertlink = (EditText) insertLinkQuickAction.findViewById(R.id.linkedittext);
		TextView cancel = (TextView) insertLinkQuickAction.findViewById(R.id.alert_cancel);
		TextView ok = (TextView) insertLinkQuickAction.findViewById(R.id.alert_ok);
		insertLinkQuickAction.setOnDismissListener(ondismissListener);
		cancel.setOnClickListener(onClickInsertLink);
		ok.setOnClickListener(onClickInsertLink);
		insertHere.setOnClickListener(onClickInsertLink);
	}

	/** resets the link field when the popup is dismissed without an inserted link. **/
	private DialogInterface.OnDismissListener ondismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Example: after typing a link and pressing Cancel, isInserted is false, so the field
			// is hidden and emptied and the "insert here" prompt comes back.
			if (!isInserted) {
				insertHere.setVisibility(View.VISIBLE);
				insertlink.setVisibility(View.GONE);
				insertlink.setText("");
			}
		}
	};

	private OnClickListener onClickMediaListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before the choice is handled, which is all that Cancel needs.
			mediaQuickAction.dismiss();
			switch (v.getId()) {
			case R.id.shoot:
				Intent intent = new Intent(CreatAlarmContentActivity.this, RecordVideoActivity.class);
				intent.putExtra("type", "CreateRalberex");
				// The recorded video comes back through onNewIntent rather than as an activity
				// result.
				startActivityForResult(intent, 200);
				animationStyle(0);
				break;
			case R.id.upload:
				Intent galleryIntent = new Intent(CreatAlarmContentActivity.this, CustomGallery.class);
				galleryIntent.putExtra("showCaption", false);
				galleryIntent.putExtra("type", "CreateRalberex");
				startActivityForResult(galleryIntent, 110);
				break;
			case R.id.insert:
				isInserted = false;
				// Fills in the current link so an earlier choice can be edited.
				insertlink.setText(url);
				insertLinkQuickAction.show();
				break;
			case R.id.justring:
				// Clears first so no file or link is left behind.
				clearContent();
				contentType = "just ring";
				mChatType.setText(getString(R.string.justring_filter));
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener onClickInsertLink = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_ok:
				insertHere.setVisibility(View.GONE);
				insertlink.setVisibility(View.VISIBLE);
				// The OK button and the keyboard's done action both end in the same check.
				verifyLinkIsvalid();
				break;
			case R.id.alert_cancel:
				isInserted = false;
				insertlink.setText("");
				insertLinkQuickAction.dismiss();
				break;
			case R.id.inserthere:
				insertHere.setVisibility(View.GONE);
				insertlink.setVisibility(View.VISIBLE);
				insertlink.requestFocus();
				// Each tap on the prompt replaces the earlier listener. The listener returns
				// false, so the keyboard's own handling of the action still runs.
				insertlink.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							verifyLinkIsvalid();
						}
						return false;
					}
				});
				break;
			default:
				break;
			}
		}
	};

	// edit content (preview with caption) and remove content clicks.
	private OnClickListener editContenClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cross removes the content; the other two views open the preview instead.
			if (v.getId() == R.id.edit_cross) {
				clearContent();
				return;
			}
			LogUtils.infoMsg("selected  :  " + selectedContentType);
			Intent contentIntent = new Intent(CreatAlarmContentActivity.this, ContentPreview.class);
			contentIntent.putExtra("type", selectedContentType);
			contentIntent.putExtra("imagePath", selectedFilePath);
			contentIntent.putExtra("imageCaption", intoduceContentText);
			// selectedMode false makes ContentPreview show the local file or link instead of a
			// server thumbnail.
			contentIntent.putExtra("selectedMode", false);
			startActivityForResult(contentIntent, CONTENT_PREVIEW);
			animationStyle(0);
		}
	};

	/** verify the link is valid or not; a valid video link is previewed before it is used. **/
	private void verifyLinkIsvalid() {
		String link = insertlink.getText().toString().trim();
		if (Patterns.WEB_URL.matcher(link).matches()
				&& (link.contains("yout") || link.contains("vimeo") || (link.contains("vine") && link.contains("/v/")))) {
			isInserted = true;
			// isInserted is set before the dismiss so that the dismiss listener keeps the text.
			insertLinkQuickAction.dismiss();
			Intent previewIntent = new Intent(this, ContentPreview.class);
			previewIntent.putExtra("imagePath", link);
			previewIntent.putExtra("type", "urlVideo");
			previewIntent.putExtra("imageCaption", intoduceContentText);
			startActivityForResult(previewIntent, CONTENT_PREVIEW);
			animationStyle(0);
		} else {
			// The popup stays open with isInserted still false, and a red hint asks for a new
			// link.
			insertlink.setText("");
			insertlink.setHint(getString(R.string.invalid_link));
			insertlink.setHintTextColor(Color.RED);
		}
	}

	/** No content chosen: just ring for a solo alarm, content still to choose for a social one. */
	private void clearContent() {
		// Every path and type is reset, so at most one kind of content is held at a time.
		url = "";
		videoPath = "";
		picturePath = "";
		mediaType = "";
		selectedContentType = "";
		selectedFilePath = "";
		mEditContentLayout.setVisibility(View.GONE);
		// Example: a solo alarm with its content removed rings plainly. A social alarm shows the
		// content prompt instead, and navigateToFinalScreen will not move on until content is
		// chosen.
		if (alarmType.equalsIgnoreCase("solo")) {
			contentType = "just ring";
			mChatType.setText(getString(R.string.justring_filter));
		} else {
			contentType = "content";
			mChatType.setText(getString(R.string.content_filter));
		}
	}

	/** Takes the chosen content: type "video" (a file), "picture" (a file) or "urlVideo" (a link). */
	private void setContent(String type, String path) {
		// clearContent drops any earlier file or link, then contentType is set to content whatever
		// the alarm type.
		clearContent();
		contentType = "content";
		mChatType.setText(getString(R.string.content_filter));
		selectedContentType = type;
		selectedFilePath = path;
		mEditContentLayout.setVisibility(View.VISIBLE);
		// The local thumbnail is shown by default; showLinkThumbnail switches to the network image
		// for YouTube and Vimeo links.
		mEditThumbnail.setVisibility(View.VISIBLE);
		mEditThumbnailFromUrl.setVisibility(View.GONE);
		if (type.equalsIgnoreCase("video")) {
			mediaType = "video";
			videoPath = path;
			// A video file gets a thumbnail made from the file itself, with the play icon shown
			// over it.
			mEditThumbnail.setImageBitmap(BitmapUtils.getThumbnailBitmap(path));
			mEditPlayIcon.setVisibility(View.VISIBLE);
		} else if (type.equalsIgnoreCase("urlVideo")) {
			mediaType = "video";
			url = path;
			mEditPlayIcon.setVisibility(View.VISIBLE);
			ContentPreview.showLinkThumbnail(this, url, mEditThumbnail, mEditThumbnailFromUrl);
		} else {
			mediaType = "picture";
			picturePath = path;
			mEditThumbnail.setImageBitmap(BitmapFactory.decodeFile(path));
			mEditPlayIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// a recorded/gallery video (RecordVideoActivity, GalleryFilesActivity) or a cropped picture (CropImage)
		if (intent != null && intent.hasExtra("imagePath") && intent.hasExtra("type")) {
			// New media from the recorder, the gallery or the crop screen starts with no caption.
			intoduceContentText = "";
			setContent(intent.getStringExtra("type"), intent.getStringExtra("imagePath"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CONTENT_PREVIEW && resultCode == RESULT_OK && data != null) {
			// A missing option reads as -1 and is handled like retake. With option 0, type and
			// imagePath come from the preview's own starting intent. The caption may be null,
			// which navigateToFinalScreen turns into "".
			if (data.getIntExtra("selectedOption", -1) == 0) {
				intoduceContentText = data.getStringExtra("imageCaption");
				setContent(data.getStringExtra("type"), data.getStringExtra("imagePath"));
			} else {
				clearContent();
				// Retake clears the choice and reopens the media popup at once.
				mediaQuickAction.show();
			}
		}
	}

	private void navigateToFinalScreen() {
		// Content was requested but none is set, so the popup opens instead of moving on.
		if (contentType.equalsIgnoreCase("content") && url.length() == 0 && videoPath.length() == 0
				&& picturePath.length() == 0) {
			mediaQuickAction.show();
			return;
		}
		// For content, the stored content type is the media kind, for example "video" for a
		// YouTube link; otherwise it stays "just ring".
		if (contentType.equalsIgnoreCase("content")) {
			ralberexAlarm.setContentType(mediaType);
		} else {
			ralberexAlarm.setContentType(contentType);
		}
		ralberexAlarm.setMediaType(mediaType);
		ralberexAlarm.setUrl(url);
		ralberexAlarm.setVideoPath(videoPath);
		ralberexAlarm.setThumbnailPath(picturePath);
		ralberexAlarm.setContentText(intoduceContentText == null ? "" : intoduceContentText);
		Intent intent = new Intent(this, CreatAlarmFinalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ralberexAlarm", ralberexAlarm);
		intent.putExtras(bundle);
		// This activity is not finished here, so it stays in the back stack with the current
		// choice.
		startActivity(intent);
		overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animationStyle(3);
	}
}

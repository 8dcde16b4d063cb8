/*
 * Opens the system image picker as soon as the screen is created, then previews the chosen image
 * with a caption box and two actions. A picked path that starts with "http" is downloaded into the
 * sent-images directory by FileDownloaderThread, and a handler shows the file when the download
 * finishes. Any other pick is re-encoded as JPEG into that directory. "Use" returns the caption
 * and path to the caller, while "retake" and back delete the stored copy first.
 */
package com.ralberex.utils.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.utils.FileDownloaderThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {
	private TextView mRetakePicture, mUsePicture;
	private EditText mCaptionText = null;
	/**
	 * Request code that onActivityResult checks before handling a pick.
	 */
	private static final int PICK_FROM_GALLERY = 1;
	private ImageView mSeletedImage;
	/**
	 * After a pick this holds either the remote "http" path or the absolute path of the JPEG copy
	 * made in the sent directory.
	 */
	private String selectedImagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_gallery);
		initView();
		initListeners();
		initObjects();
		// The picker opens right away, so the preview layout is only seen once a pick comes back.
		openGallery();
	}

	private void initView() {
		mRetakePicture = (TextView) findViewById(R.id.retake_picture);
		mCaptionText = (EditText) findViewById(R.id.type_caption);
		mUsePicture = (TextView) findViewById(R.id.use_picture);
		mSeletedImage = (ImageView) findViewById(R.id.gallery_selected_image);
	}

	private void initListeners() {
		mUsePicture.setOnClickListener(this);
		mRetakePicture.setOnClickListener(this);
	}

	private void initObjects() {
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_FROM_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, such as leaving the picker without choosing, closes this screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_GALLERY) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				if (selectedImagePath != null
						&& selectedImagePath.startsWith("http")) {
					new FileDownloaderThread(this, selectedImagePath,
							RALBEREX_IMAGE_SENT_DIRECTORY,
							RALBEREX_IMAGE_SENT_DIRECTORY
									+ File.separator
									+ app.getChatServices()
											.getCurrentTimeStamp() + ".jpeg",
							new DownloadGalleryImage(
									RALBEREX_IMAGE_SENT_DIRECTORY
											+ File.separator
											+ app.getChatServices()
													.getCurrentTimeStamp()
											+ ".jpeg"));
				} else {
					// The copy replaces the original path, which is why resetGallery can delete
					// selectedImagePath without touching the user's gallery file.
					selectedImagePath = saveFileImageSentDirectory(data
							.getData());
					if (selectedImagePath != null) {
						mSeletedImage.setImageBitmap(BitmapFactory
								.decodeFile(selectedImagePath));
					} else {
						Toast.makeText(this, "can't select this file.",
								Toast.LENGTH_SHORT).show();
						// On failure the picker is reopened instead of showing an empty preview.
						openGallery();
					}
				}
			}
		} else {
			finish();
		}

	}

	/**
	 * Does nothing before a pick, when the path is still null.
	 */
	private void resetGallery() {
		if (selectedImagePath != null) {
			File discardedPhoto = new File(selectedImagePath);
			discardedPhoto.delete();
		}
	}

	/**
	 * Decodes the full bitmap through MediaStore, compresses it to JPEG at quality 90 in memory,
	 * then writes the bytes to a timestamp-named file; returns null if decoding or writing throws.
	 */
	private String saveFileImageSentDirectory(Uri inputFile) {
		String filePath = null;
		Bitmap yourSelectedImage;
		Uri selectedImage = inputFile;
		try {
			yourSelectedImage = MediaStore.Images.Media.getBitmap(
					getContentResolver(), selectedImage);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			File f = new File(RALBEREX_IMAGE_SENT_DIRECTORY + File.separator
					+ app.getChatServices().getCurrentTimeStamp() + ".jpeg");
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			if (f != null)
				filePath = f.getAbsolutePath();
			else
				filePath = null;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Returns null for a null URI, reads the MediaStore DATA column from the first row, and falls
	 * back to uri.getPath() when the query returns no cursor.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}

	@Override
	public void onClick(View v) {
		// The launching intent is reused as the result, so the caller's own extras come back along
		// with the new ones.
		Intent returnIntent = getIntent();
		switch (v.getId()) {
		case R.id.retake_picture:
			resetGallery();
			// Tells the caller to open the gallery again after the discarded copy is deleted.
			returnIntent.putExtra("galleryRelaunch", true);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		case R.id.use_picture:
			String caption = mCaptionText.getText().toString();
			returnIntent.putExtra("imageCaption", caption);
			returnIntent.putExtra("imagePath", selectedImagePath);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Removes the stored copy before default back handling closes the screen.
		resetGallery();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister();
	}

	/**
	 * filePath is fixed at construction, so the handler displays the file name computed in
	 * onActivityResult.
	 */
	public class DownloadGalleryImage extends Handler {
		private String filePath;

		@SuppressLint("HandlerLeak")
		public DownloadGalleryImage(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// download finished
			case 1001:
				// A Handler built without a Looper runs on the thread that created it, here the UI
				// thread, so touching the ImageView is allowed.
				mSeletedImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
				break;
			}
		}
	}

}

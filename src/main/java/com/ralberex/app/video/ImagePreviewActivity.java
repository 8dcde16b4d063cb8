/*
 * Shows a captured image for confirmation: it reads the image path and caption flag from the
 * launching intent, decodes the image into the preview off the UI thread, and straight away sends
 * it to CropImage. When the crop returns with request code 120, the cropped bitmap is re-encoded
 * as JPEG into the sent-images directory and shown, and openFilePath is switched to that copy. The
 * buttons then finish with a result on the launching intent: option 1 to retake, or option 0 with
 * the caption and the current openFilePath.
 */
package com.ralberex.app.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImagePreviewActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mRetakePicture, mUsePicture;
	private EditText mCaptionText;
	private String openFilePath;
	boolean showCaption;
	private ImageView mImagePrview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_image_preview);
		// Parameters must be read before initViews, which uses showCaption to choose the caption
		// field's visibility; initObjects runs last because it needs both the preview view and the
		// path.
		getBundleParameters();
		initViews();
		initListeners();
		initObjects();
	}

	private void initObjects() {
		// The original image is shown first and the crop screen opens right after, so the preview
		// is replaced only if the crop comes back with RESULT_OK.
		loadBitmap(openFilePath,mImagePrview);
		doCrop(openFilePath);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.retake_picture:
			// Reuses the launching intent, so its original extras such as imagePath come back
			// along with selectedOption 1.
			Intent intent = getIntent();
			intent.putExtra("selectedOption", 1);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.use_picture:
			String caption = mCaptionText.getText().toString();
			Intent returnIntent = getIntent();
			returnIntent.putExtra("selectedOption", 0);
			returnIntent.putExtra("imageCaption", caption);
			// openFilePath is the saved cropped copy if the crop returned, otherwise the path
			// passed in.
			returnIntent.putExtra("imagePath", openFilePath);
			returnIntent.putExtra("type", "image");
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		default:
			break;
		}

	}

	@Override
	public void doCrop(String outPutPath) {

		Intent intent = new Intent(this, CropImage.class);
		// Placeholder in the external cache that the crop writes to through EXTRA_OUTPUT;
		// createNewFile leaves an existing file untouched, and a failure is only logged.
		File roundedFile = new File(getExternalCacheDir()
				+ File.separator + "temporary_holder.png");
		try {
			roundedFile.createNewFile();
		} catch (IOException e) {
			Log.e("io", e.getMessage());
		}
		Uri uri = Uri.fromFile(roundedFile);
		// The data URI is mImageCaptureUri, while the input path travels separately as image-path.
		intent.setData(mImageCaptureUri);
		// A 500 by 500 output with equal aspect values gives a square crop.
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		intent.putExtra("scale", true);
		intent.putExtra("create_ralberex", false);
		intent.putExtra("return-data", true);
		intent.putExtra("crop", "true");
		intent.putExtra("image-path", outPutPath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG);
		// Request code 120 is what onActivityResult matches to pick up the crop.
		startActivityForResult(intent, 120);

	}

	private void initListeners() {
		mRetakePicture.setOnClickListener(this);
		mUsePicture.setOnClickListener(this);
		mRetakePicture.setOnClickListener(this);

	}

	// get parameters passed through intent for the image path and caption visibility
	private void getBundleParameters() {
		Intent chatIntent = getIntent();
		openFilePath = chatIntent.getStringExtra("imagePath");
		showCaption = chatIntent.getBooleanExtra("showCaption", true);

	}

	private void initViews() {
		mImagePrview = (ImageView) findViewById(R.id.image_preview);
		mRetakePicture = (TextView) findViewById(R.id.retake_picture);
		mCaptionText = (EditText) findViewById(R.id.type_caption);
		mUsePicture = (TextView) findViewById(R.id.use_picture);
		mCaptionText.clearFocus();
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

	public void loadBitmap(String resId, ImageView imageView) {
		// A new BitmapWorkerTask starts only when cancelPotentialWork returns true;
		// executeOnExecutor with the thread pool lets it run alongside other tasks instead of on
		// the serial default.
		if (BitmapUtils.cancelPotentialWork(resId, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
					ImagePreviewActivity.this, null, false);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { resId });
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 120) {
				// set the cropped image to preview imageview
				openFilePath=getExternalCacheDir()	+ File.separator + "temporary_holder.png";
				Bitmap bitmap = BitmapFactory.decodeFile(openFilePath);
				
				if (bitmap == null) {
					if (data != null) {
						if (data.hasExtra("data")) {
							byte[] byteArray = data.getByteArrayExtra("data");
							bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
									byteArray.length);
						}
					}
				}
				
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Re-encoding as JPEG at quality 100 means the saved file is a JPEG whatever
				// format the crop wrote.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] bitmapdata = bos.toByteArray();
				Date dt = new Date();
				long datetime = dt.getTime();
				// The name is the time in whole seconds, e.g. 12345678 ms gives 12345.jpeg, so two
				// saves within the same second share a name and the later write replaces the
				// earlier.
				long finalsleshsPart = (datetime)/1000;
				String photoId =finalsleshsPart+".jpeg";
				
				File file = new File(RALBEREX_IMAGE_SENT_DIRECTORY+File.separator+photoId);
				LogUtils.infoMsg("file is --------------- "+file);
		        FileOutputStream fos;
				try {
					// Write errors are only printed; openFilePath is still set to this file below.
					fos = new FileOutputStream(file);
					fos.write(bitmapdata);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Updating openFilePath makes a later use_picture result point at the saved JPEG.
				openFilePath = file.getAbsolutePath();
				mImagePrview.setImageBitmap(bitmap);
			}
		}
	}
	
}

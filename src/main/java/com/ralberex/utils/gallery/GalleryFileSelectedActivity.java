/*
 * Previews a gallery file whose path arrives in the "galleryFile" extra, loading the bitmap in the
 * background. Unless the profile-picture flag is set, it starts a square 500×500 crop that writes
 * to a fixed cache file. The cropped result is re-encoded as JPEG into the sent-images directory
 * and replaces both the preview and the path. "Use" copies the current file to a new
 * timestamp-named file there and returns the path, caption and video flag; "retake" and back close
 * with RESULT_CANCELED.
 */
package com.ralberex.utils.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryFileSelectedActivity extends BaseActivity implements View.OnClickListener
{
	private TextView mRetakePicture, mUsePicture;
	private EditText mCaptionText = null;
	private ImageView mSeletedImage;
	private String selectedImagePath;
	private boolean showCaption;
	private boolean isVideo;
	/**
	 * When true, the crop step is skipped and the original file is used as is.
	 */
	private boolean isForProfilePic;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAppTheme();
		// These defaults are overwritten by getBundleParameters, which uses the same false
		// fallbacks.
		showCaption = false;
		isVideo = false;
		isForProfilePic = false;
		setContentView(R.layout.activity_gallery);
		getBundleParameters();
		initView();
		initListeners();
		initObjects();
	}

	private void getBundleParameters()
	{
		selectedImagePath = getIntent().getStringExtra("galleryFile");
		// A boolean "selectedOption" extra is stored here and sent back unchanged as "isVideo".
		isVideo = getIntent().getBooleanExtra("selectedOption", false);
		showCaption = getIntent().getBooleanExtra("showCaption", false);
		isForProfilePic = getIntent().getBooleanExtra("profilepic", false);
	}
	
	
	private void initView() 
	{
		mRetakePicture = (TextView) findViewById(R.id.retake_picture);
		mCaptionText = (EditText) findViewById(R.id.type_caption);
		mUsePicture = (TextView) findViewById(R.id.use_picture);
		mSeletedImage = (ImageView) findViewById(R.id.gallery_selected_image);
		// The original file is previewed first; a successful crop replaces the preview in
		// onActivityResult.
		loadBitmap(selectedImagePath, mSeletedImage, null);
		if(!isForProfilePic)
			doCrop(selectedImagePath);
		
		// The caption box is visible only when showCaption is true; otherwise a hidden box still
		// returns its empty text.
		if(showCaption)
			mCaptionText.setVisibility(View.VISIBLE);
		else
			mCaptionText.setVisibility(View.GONE);
	}
	
	@Override
    public void doCrop(String imagePath)
	{
        Intent intent = new Intent(this, CropImage.class);
        // Every crop reuses the same cache file name, so each crop overwrites the previous one and
        // onActivityResult reads it back from the same path. A createNewFile failure is only
        // logged, and the crop still starts.
        File file = new File(getExternalCacheDir() + File.separator + "temporary_holder.png");
        try 
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            Log.e("io", e.getMessage());
        }
        Uri outputFileUri = Uri.fromFile(file);
 
        // With a 4:4 aspect the crop is square at 500×500; return-data also lets the bitmap come
        // back in the "data" extra, which onActivityResult uses as a fallback.
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        intent.putExtra("scale", true);
        intent.putExtra("create_ralberex", false);
        intent.putExtra("return-data", true);
        intent.putExtra("crop", "true");
        intent.putExtra("image-path", imagePath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("output", outputFileUri);
        // Request code 120 is the only one onActivityResult handles.
        startActivityForResult(intent, 120);
    }
	
	private void initListeners() 
	{
		mUsePicture.setOnClickListener(this);
		mRetakePicture.setOnClickListener(this);
	}

	private void initObjects()
	{
	}

	/**
	 * A new BitmapWorkerTask starts only when BitmapUtils.cancelPotentialWork returns true; if
	 * building or starting it throws, a transparent placeholder is shown.
	 */
	public void loadBitmap(String path, ImageView imageView,BitmapWorkerTask.BitmapCallback bitmapCallback)
	{
        if (BitmapUtils.cancelPotentialWork(path, imageView))
        {
        	try
        	{
        		BitmapWorkerTask task = new BitmapWorkerTask(null, imageView,this,-1,bitmapCallback);
        		task.execute(path);
        	}
        	catch(Exception e)
        	{
        		imageView.setImageResource(R.drawable.rectangle_transparent);
        	}
        }
    }
	
	/**
	 * Copies the file in 1 KB chunks until read returns -1. It returns the new absolute path, or
	 * the unchanged input path if opening or copying fails.
	 */
	private String saveFileImageSentDirectory(String inputFile)
	{
		String filePath = inputFile;
		File inPutFile = new File(inputFile);
		File f = new File(RALBEREX_IMAGE_SENT_DIRECTORY + File.separator + app.getChatServices().getCurrentTimeStamp() + ".jpeg");
		
		try
		{
			f.createNewFile();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		InputStream in;
		OutputStream out;
		try
		{
			in = new FileInputStream(inPutFile);
			out = new FileOutputStream(f);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			// The path switches to the copy only after the whole copy has been written and closed.
			filePath = f.getAbsolutePath();
		}
		catch (FileNotFoundException e)
		{
			LogUtils.verboseMsg(e.getMessage());
		}
		catch (Exception e)
		{
			LogUtils.verboseMsg(e.getMessage());
		}
		return filePath;
	}
	
	@Override
	public void onClick(View v)
	{
		final Intent returnIntent = getIntent();
		switch (v.getId())
		{
			case R.id.retake_picture:
					// No result is set, so the caller gets the default RESULT_CANCELED.
					finish();
					break;
			case R.id.use_picture:
					// Any current path, including one already made by a crop, is copied again to a
					// fresh timestamp-named file.
					selectedImagePath = saveFileImageSentDirectory(selectedImagePath);
					String caption = mCaptionText.getText().toString();
					returnIntent.putExtra("isVideo",isVideo);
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
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
		// A cancelled crop leaves the original path and preview in place.
		if (resultCode == RESULT_OK && requestCode == 120)
		{
			Bitmap selectedBitmap;
			selectedImagePath = getExternalCacheDir() + File.separator + "temporary_holder.png";
			// The file written by the crop is tried first; the "data" byte array is used only if
			// that file can't be decoded.
			selectedBitmap = BitmapFactory.decodeFile(selectedImagePath);
			
			if (selectedBitmap == null && data != null)
			{
				if (data.hasExtra("data"))
				{
					byte[] byteArray = data.getByteArrayExtra("data");
					selectedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				}
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] pictureBytes = bos.toByteArray();

			// The name is whole seconds since the epoch, for example 1234567 ms gives "1234.jpeg",
			// so two crops in the same second share one file.
			String fileName = System.currentTimeMillis() / 1000L + ".jpeg";
			File file = new File(RALBEREX_IMAGE_SENT_DIRECTORY + File.separator + fileName);
			LogUtils.infoMsg("file is --------------- " + file);
			FileOutputStream fileOutputStream;
			try
			{
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(pictureBytes);
				fileOutputStream.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Set even when the write above threw, in which case it names a file that may be
			// missing.
			selectedImagePath = file.getAbsolutePath();
			mSeletedImage.setImageBitmap(selectedBitmap);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Nothing is cleaned up here; the cache crop file stays behind.
		super.onDestroy();
	}

}

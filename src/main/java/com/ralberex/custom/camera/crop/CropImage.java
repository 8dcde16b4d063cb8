package com.ralberex.custom.camera.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.ralberex.RalberexConstants;
import com.ralberex.app.alarm.CreatAlarmContentActivity;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "image-path" to the centre of the requested aspect, scales it to outputX x outputY,
 * writes it to a time-stamped file of its own (and to "output") and returns it (or hands it on to alarm creation when
 * "create_ralberex" is set).
 */
public class CropImage extends Activity implements RalberexConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("image-path");
		// When "image-path" is missing, the path of the intent's data Uri is used instead.
		if (imagePath == null && intent.getData() != null) {
			imagePath = intent.getData().getPath();
		}
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		// The picture is decoded sampled toward outputX x outputY. A missing path or a failed
		// decode cancels the result.
		Bitmap source = imagePath == null ? null : BitmapUtils.decodeSampledBitmapFromResource(imagePath, outputX, outputY);
		if (source == null) {
			LogUtils.errorMsg("CropImage: no picture at " + imagePath);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// An aspect of 0 on either side leaves the whole picture.
		Bitmap cropped = crop(source, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
		// The picture is scaled only when "scale" is set and both output sizes are positive.
		// Otherwise the cropped size is kept.
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (intent.getSerializableExtra("outputFormat") instanceof Bitmap.CompressFormat) {
			format = (Bitmap.CompressFormat) intent.getSerializableExtra("outputFormat");
		}
		boolean createRalberex = intent.getBooleanExtra("create_ralberex", false);
		Uri output = intent.getParcelableExtra("output");
		// each cropped picture keeps a file of its own; callers that read their "output" file back still find it there
		String outputPath = new File(RALBEREX_IMAGE_SENT_DIRECTORY, System.currentTimeMillis() + ".jpeg").getAbsolutePath();
		// The picture's own file is always written first. "output" is written only when no alarm
		// is being created. Either write failing cancels the result.
		if (!save(cropped, outputPath, format) || (!createRalberex && output != null && !save(cropped, output.getPath(), format))) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Alarm creation is handed this picture's own file. No result is set for the caller on
		// this path.
		if (createRalberex) {
			Intent contentIntent = new Intent(this, CreatAlarmContentActivity.class);
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			contentIntent.putExtra("imagePath", outputPath);
			contentIntent.putExtra("type", "picture");
			startActivity(contentIntent);
			finish();
			return;
		}
		Intent result = new Intent();
		result.putExtra("imagePath", outputPath);
		result.putExtra("type", "image");
		result.putExtra("selectedOption", 0);
		// With "return-data", the caller gets the compressed bytes in the result as well as the
		// file path.
		if (intent.getBooleanExtra("return-data", false)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			cropped.compress(format, 100, bytes);
			result.putExtra("data", bytes.toByteArray());
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** The largest centred part of the bitmap with the aspect aspectX:aspectY (the whole bitmap when no aspect is given). */
	private Bitmap crop(Bitmap source, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return source;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		int cropWidth = width;
		// Example: a 1000x600 bitmap at 1:1 gives height 1000, which exceeds 600. The crop becomes
		// 600x600 at offset (200, 0). Integer division rounds the sizes and offsets down.
		int cropHeight = width * aspectY / aspectX;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}

	private boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// A bare file name has no parent directory to create.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Quality 100 matters only to lossy formats. PNG ignores it.
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			LogUtils.errorMsg("CropImage: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

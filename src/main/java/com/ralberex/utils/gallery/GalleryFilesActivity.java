/*
 * Shows the files of one gallery folder as a square-cell grid and sends a tapped file on to
 * another screen chosen by the isVideo, showCaption and profile flags from the launching intent.
 * onCreate reads those extras first. It reverses the folder's path list and wraps each path in an
 * unselected Gallery item. It then builds the views, listeners and adapter in that order, because
 * the title and adapter both need the folder that was just read. A select toggle switches the grid
 * into a mode where taps flip each item's selected flag instead of opening it. Results from the
 * opened screens are handed on to this activity's caller, and the activity then finishes.
 */
package com.ralberex.utils.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.app.alarm.CreatAlarmContentActivity;
import com.ralberex.app.video.VideoPreviewActivity;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.model.pojo.Gallery;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryFilesActivity extends BaseActivity {

	private TextView mScreenTitle;
	private GridView mGalleryFiles;
	private GridAdapter mGridAdapter;
	private TextView mSelectText;
	final int DEFAULT_CACHE_SIZE_PROPORTION = 8;
	private LruCache<String, Bitmap> bitmapHashMap;
	private GalleryFolder galleryFolder = null;
	private ArrayList<String> galleryFiles = new ArrayList<String>();
	private ArrayList<Gallery> galleryFilesPojo = new ArrayList<Gallery>();
	private boolean showCaption = false;
	private boolean isVideo = false;
	private boolean isForProfilePic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_files);
		getBundleParameters();
		init();
	}

	/**
	 * Half the display width in whole pixels minus the padding_5 dimension, used as both width and
	 * height of a thumbnail. For example, 1080 px with 10 px padding gives 540 - 10 = 530. The
	 * halving is integer division, so 1081 px also gives 540 before the padding is taken off.
	 */
	public float getScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels / 2
				- (int) getResources().getDimension(R.dimen.padding_5);
	}

	/**
	 * The launching intent must carry a "galleryFolder" extra, since its file list is read without
	 * a check. Reversing the list puts its last path at grid position 0.
	 */
	private void getBundleParameters() {
		this.galleryFolder = (GalleryFolder) getIntent().getSerializableExtra(
				"galleryFolder");
		this.showCaption = getIntent().getBooleanExtra("showCaption", false);
		this.isVideo = getIntent().getBooleanExtra("isVideo", false);
		this.isForProfilePic = getIntent().getBooleanExtra("profilepic", false);
		this.galleryFiles = this.galleryFolder.getListOfFiles();
		Collections.reverse(this.galleryFiles);
		addFilesToPojo(galleryFiles);
	}

	/**
	 * Each path becomes a new Gallery with its selection cleared. Entries are appended, so
	 * galleryFilesPojo keeps the reversed order.
	 */
	private void addFilesToPojo(ArrayList<String> galleryFiles) {
		for (int i = 0; i < galleryFiles.size(); i++) {
			Gallery gallery = new Gallery();
			gallery.setImagePath(galleryFiles.get(i));
			gallery.setIsSlected(false);
			this.galleryFilesPojo.add(gallery);
		}
	}

	/**
	 * The listeners attach to views found in initViews, and initObjects needs the grid view for
	 * the adapter, so this order must hold.
	 */
	private void init() {
		initViews();
		initListeners();
		initObjects();
	}

	private void initViews() {
		mScreenTitle = (TextView) findViewById(R.id.screen_title);
		mSelectText = (TextView) findViewById(R.id.select);
		// The select toggle starts hidden, and select mode starts off.
		mSelectText.setVisibility(View.GONE);
		mScreenTitle.setText(this.galleryFolder.getFolderName());
		mGalleryFiles = (GridView) findViewById(R.id.gallery_files);
	}

	private void initListeners() {
		mGalleryFiles.setOnItemClickListener(fileClickListener);
		mSelectText.setOnClickListener(selectClickListener);
	}

	private void initObjects() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		// The memory class is in megabytes, so 1024 * memClass / 8 is one eighth of it scaled by
		// 1024. For example, memClass 64 gives 8192, which is the cache's maximum size as LruCache
		// measures it.
		final int cacheSize = 1024 * memClass / DEFAULT_CACHE_SIZE_PROPORTION;
		this.bitmapHashMap = new LruCache<String, Bitmap>(cacheSize);
		mGridAdapter = new GridAdapter(galleryFilesPojo);
		mGalleryFiles.setAdapter(mGridAdapter);
	}

	/**
	 * Select mode is entered only when the label matches the select string, ignoring case, and the
	 * label then becomes "Done". Any other label leaves select mode. The grid is redrawn in both
	 * cases so the checkboxes show or hide.
	 */
	private View.OnClickListener selectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSelectText.getText().toString()
					.equalsIgnoreCase(getString(R.string.select))) {
				isInSelectMode = true;
				mSelectText.setText("Done");
			} else {
				isInSelectMode = false;
			}
			mGridAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * This flag is read by both the item click listener and getView. It decides whether a tap
	 * toggles an item and whether checkboxes are visible.
	 */
	private boolean isInSelectMode = false;

	boolean flinging;

	private android.widget.AdapterView.OnItemClickListener fileClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In select mode a tap flips the item's flag and redraws the grid. Otherwise the
			// item's path is opened.
			if (isInSelectMode) {
				if (((Gallery) mGridAdapter.getItem(position)).isSlected()) {
					((Gallery) mGridAdapter.getItem(position)).setIsSlected(false);
				} else {
					((Gallery) mGridAdapter.getItem(position)).setIsSlected(true);
				}
				mGridAdapter.notifyDataSetChanged();
			} else {
				String selectedFilePath = ((Gallery) mGridAdapter.getItem(position))
						.getImagePath();
				openFile(selectedFilePath);

			}
		}
	};

	/**
	 * Videos with captions open the preview screen for result 110. Videos without captions go to
	 * the alarm-content screen as type "video", and this activity finishes. Images always go to
	 * doCrop: in profile mode a copy is cropped with the profile extra set, in caption mode the
	 * create flag is false, and otherwise the create flag is true.
	 */
	public void openFile(String selectedFilePath) {
		if (isVideo) {
			if (showCaption) {
				Intent galleryIntent = new Intent(this,
						VideoPreviewActivity.class);
				galleryIntent.putExtra("selectedOption", isVideo);
				galleryIntent.putExtra("isGallery", true);
				galleryIntent.putExtra("videoPath", selectedFilePath);
				galleryIntent.putExtra("showCaption", showCaption);
				startActivityForResult(galleryIntent, 110);
				animationStyle(0);
			} else {
				Intent galleryIntent = new Intent(this,
						CreatAlarmContentActivity.class);
				galleryIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				galleryIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				galleryIntent.putExtra("isGallery", true);
				galleryIntent.putExtra("type", "video");
				galleryIntent.putExtra("imagePath", selectedFilePath);
				startActivity(galleryIntent);
				// Finishing here means returning from the alarm-content screen does not land on
				// this grid again.
				finish();
			}

		} else {
			if(isForProfilePic){
				String path = saveFileImageSentDirectory(selectedFilePath);
				doCrop(path, false,true);
			}else if (showCaption) {
				doCrop(selectedFilePath, false, false);
			} else {
				doCrop(selectedFilePath, true, false);
			}
		}
	}

	@SuppressWarnings("resource")
	private String saveFileImageSentDirectory(String inputFile) {

		String filePath = inputFile;
		File inPutFile = new File(inputFile);
		File outPutFile = new File(RALBEREX_IMAGE_SENT_DIRECTORY + File.separator + app.getChatServices().getCurrentTimeStamp() + ".jpeg");
		try {
			outPutFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			InputStream in = new FileInputStream(inPutFile);
			OutputStream out = new FileOutputStream(outPutFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
			  out.write(buffer, 0, read);
			}
			in.close();
			out.flush();	
			out.close();

			filePath = outPutFile.getAbsolutePath();
		} catch (FileNotFoundException fileNotFoundException) {
			LogUtils.verboseMsg(fileNotFoundException.getMessage());
		} catch (Exception exception) {
			LogUtils.verboseMsg(exception.getMessage());
		}
		return filePath;
	}

	/**
	 * Starts the crop screen for result 120, asking for a fixed 500x500 JPEG at a 4:4 aspect. The
	 * output URI points at temporary_holder.png in the external cache directory, which is created
	 * first. If creation fails, the error is logged and the URI is still passed. The profile_pic
	 * extra is added only when forProfilePic is true, while create_ralberex always carries flag.
	 */
	public void doCrop(String imagePath, boolean flag, boolean forProfilePic) {
		Intent intent = new Intent(this, CropImage.class);
		File f = new File(getExternalCacheDir() + File.separator
				+ "temporary_holder.png");
		try {
			f.createNewFile();
		} catch (IOException e) {
			Log.e("io", e.getMessage());
		}
		Uri uri = Uri.fromFile(f);

		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("crop", "true");
		intent.putExtra("gallery", "true");
		intent.putExtra("image-path", imagePath);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
		if(forProfilePic){
			intent.putExtra("profile_pic", true);
		}
		intent.putExtra("create_ralberex", flag);		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 120);
		animationStyle(0);
	}

	/**
	 * Holds a cell's child views in the cell's tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		private RelativeLayout mRootLayout;
		private ImageView mRecentImage;

		private CheckBox mCheckBox;
	}

	/**
	 * Reads the same list object the activity filled, so flag changes made through getItem show on
	 * the next redraw.
	 */
	public class GridAdapter extends BaseAdapter {
		private ArrayList<Gallery> galleryPojo = null;

		public GridAdapter(ArrayList<Gallery> galleryFiles) {
			this.galleryPojo = galleryFiles;
		}

		@Override
		public int getCount() {
			return galleryPojo.size();
		}

		@Override
		public Object getItem(int position) {
			return galleryPojo.get(position);
		}

		@Override
		public long getItemId(int index) {
			// The item id is simply the position.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflator = (LayoutInflater) GalleryFilesActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Gallery gallery = galleryPojo.get(position);
			final String path = gallery.getImagePath();
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflator.inflate(
						R.layout.grid_gallery_file_item, null);
				viewHolder.mRecentImage = (ImageView) convertView
						.findViewById(R.id.file_image);
				viewHolder.mRootLayout = (RelativeLayout) convertView
						.findViewById(R.id.rootlayout);
				viewHolder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				viewHolder.mRecentImage.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) getScreenWidth(), (int) getScreenWidth()));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled cell first gets a placeholder so the previous file's image is not
				// left showing while the loader draws the new one.
				viewHolder.mRecentImage.setImageResource(R.drawable.rectangle_transparent_black); 
			}
			if (isInSelectMode) {
				viewHolder.mCheckBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCheckBox.setVisibility(View.GONE);
			}
			// The checked state is set on every bind because a recycled cell keeps the box state
			// of the item it showed before.
			if (gallery.isSlected()) {
				viewHolder.mCheckBox.setChecked(true);
			} else {
				viewHolder.mCheckBox.setChecked(false);
			}
			// Image loading is handed to the shared Universal Image Loader instance, using a file
			// URI built by prefixing the path.
			ImageLoader.getInstance().displayImage("file:///" + path,
					viewHolder.mRecentImage, getDisplayOptions(), null);
			// A fresh listener is set on each bind so it captures this position's item and holder.
			// It updates the item's flag and the box together, so no full redraw is needed.
			viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (gallery.isSlected()) {
						gallery.setIsSlected(false);
						viewHolder.mCheckBox.setChecked(false);
					} else {
						gallery.setIsSlected(true);
						viewHolder.mCheckBox.setChecked(true);
					}
				}
			});
			viewHolder.mRootLayout.setTag(R.id.file_image, gallery);
			return convertView;
		}
	}

	/**
	 * Starts a BitmapWorkerTask with the shared cache only when cancelPotentialWork returns true
	 * for this path and view. If building or executing the task throws, the view shows a
	 * transparent placeholder instead.
	 */
	public void loadBitmap(String path, ImageView imageView,
			BitmapWorkerTask.BitmapCallback bitmapCallback) {
		if (BitmapUtils.cancelPotentialWork(path, imageView)) {
			try {
				final BitmapWorkerTask task = new BitmapWorkerTask(
						bitmapHashMap, imageView, GalleryFilesActivity.this,
						200, bitmapCallback);

				task.execute(path);
			} catch (Exception exception) {
				imageView.setImageResource(R.drawable.rectangle_transparent);
			}
		}
	}

	/**
	 * Returns the cached bitmap for the key, or null on a miss.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return bitmapHashMap.get(key);
	}

	/**
	 * Neither requestCode nor resultCode is checked. Null data finishes the activity without
	 * setting a result. If there is no "selectedOption" extra, the data is passed on as RESULT_OK.
	 * A selectedOption of 0 does the same, while 1 or any other value keeps this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
		if(data.hasExtra("selectedOption")){
		int option = data.getIntExtra("selectedOption", 0);
		if(option == 1){
			
		}else if(option == 0){
			setResult(RESULT_OK, data);
			finish();
		}
		}else{
			setResult(RESULT_OK, data);
			finish();
		}
		}else{
			finish();
		}
	}
}

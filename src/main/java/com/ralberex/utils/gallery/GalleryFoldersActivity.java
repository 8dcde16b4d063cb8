/*
 * Groups the device's images, or only its MP4 videos, by parent directory using a MediaStore
 * query. Each directory gets one square grid cell showing its name, file count and a thumbnail.
 * onCreateView inflates the layout, and init then reads the profile argument, wires the grid and
 * adapter, and runs the query. The query fills allFolders, the same list the adapter reads.
 * Tapping a folder passes it as an extra to GalleryFilesActivity, which the host activity starts
 * for result 110.
 */
package com.ralberex.utils.gallery;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class GalleryFoldersActivity extends BaseHomeFragment {

	private TextView mScreenTitle;
	private GridView mGalleryFolders;
	private GridAdapter mGridAdapter;
	private ArrayList<GalleryFolder> allFolders = new ArrayList<GalleryFolder>();
	private final int DEFAULT_CACHE_SIZE_PROPORTION = 8;
	private LruCache<String, Bitmap> bitmapHashMap;
	private Uri images;
	private String[] projection;
	private boolean isVideo;
	private boolean showCaption = false;
	private RelativeLayout rootView = null;
	private boolean isForProfilePic = false;
	
	/**
	 * With this constructor, isVideo and showCaption stay false.
	 */
	public GalleryFoldersActivity(){
		
	}
	/**
	 * data[0] sets the video mode and data[1] the caption mode, so the array needs at least two
	 * elements.
	 */
	@SuppressLint("ValidFragment")
	public GalleryFoldersActivity(boolean[] data) {
		this.isVideo = data[0];
		this.showCaption = data[1];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (RelativeLayout) inflater.inflate(
				R.layout.activity_gallery_folder, null);
		init();
		return rootView;
	}

	/**
	 * The adapter must be created in initObjects before getAllFolders, which calls
	 * notifyDataSetChanged on it.
	 */
	private void init() {
		getBundleDate();
		initViews();
		initListeners();
		initObjects();
		getAllFolders();
	}


	/**
	 * The profile flag changes only when the arguments contain the "profilepic" key, and otherwise
	 * stays false.
	 */
	public void getBundleDate() {
		Bundle bundle = getArguments();
		if(bundle !=null && bundle.containsKey("profilepic")){
			isForProfilePic = bundle.getBoolean("profilepic");
		}
	}
	
	private void initViews() {
		mScreenTitle = (TextView) rootView.findViewById(R.id.screen_title);
		mScreenTitle.setText(getString(R.string.chat_gallery));
		mGalleryFolders = (GridView) rootView
				.findViewById(R.id.gallery_folder);
	}

	private void initListeners() {
		mGalleryFolders.setOnItemClickListener(folderClickListener);
	}

	private void initObjects() {
		final ActivityManager activityManager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		final int cacheSize = 1024 * memClass / DEFAULT_CACHE_SIZE_PROPORTION;
		this.bitmapHashMap = new LruCache<String, Bitmap>(cacheSize);
		mGridAdapter = new GridAdapter(allFolders);
		mGalleryFolders.setAdapter(mGridAdapter);
	}

	private AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GalleryFolder selectedFolder = (GalleryFolder) mGridAdapter
					.getItem(position);
			openGalleryFiles(selectedFolder);
		}
	};

	/**
	 * The host activity, not this fragment, starts the files screen, so result 110 arrives at the
	 * host. The host finishes at once unless caption or profile mode is on, in which case it stays
	 * to receive that result. isVideo is sent under both "selectedOption" and "isVideo".
	 */
	public void openGalleryFiles(GalleryFolder selectedFolder) {
		Intent galleryIntent = new Intent(getActivity(),
				GalleryFilesActivity.class);
		galleryIntent.putExtra("selectedOption", isVideo);
		galleryIntent.putExtra("galleryFolder", selectedFolder);
		galleryIntent.putExtra("profilepic", isForProfilePic);
		galleryIntent.putExtra("showCaption", showCaption);
		galleryIntent.putExtra("isVideo", isVideo);
		getActivity().startActivityForResult(galleryIntent, 110);
		if (!showCaption && !isForProfilePic) {
			getActivity().finish();
		}
		getActivity().overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
	}

	private String selectionMimeType = null;
	private String mimeType = null;
	private String orderBy;
	private String[] selectionArgsMp4 = null;

	/**
	 * In video mode, only rows whose MIME type equals what MimeTypeMap returns for "mp4" are
	 * selected. In image mode, all images are selected. Both modes sort rows by bucket display
	 * name.
	 */
	public ArrayList<GalleryFolder> getAllFolders() {
		Cursor cur = null;
		if (isVideo) {
			selectionMimeType = MediaStore.Video.Media.MIME_TYPE + "=?";
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					"mp4");
			selectionArgsMp4 = new String[] { mimeType };
			projection = new String[] {
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Video.Media.DATA };
			images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			orderBy = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
		} else {
			selectionMimeType = null;
			mimeType = null;
			selectionMimeType = null;
			selectionArgsMp4 = null;
			projection = new String[] {
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATA };
			images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		}
		cur = getActivity().getContentResolver().query(images, projection,
				selectionMimeType, selectionArgsMp4, orderBy);
		// An empty result skips the loop and the redraw, but the cursor is still closed.
		if (cur.moveToFirst()) {
			int bucketColumn = 0;
			int fileColumn = 0;
			if (isVideo) {
				bucketColumn = cur
						.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				fileColumn = cur
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

			} else {
				bucketColumn = cur
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				fileColumn = cur
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			}
			// Each row's parent directory is the folder key. A probe folder with only that path
			// set is matched against allFolders through GalleryFolder's equals. For example, rows
			// /s/DCIM/a.jpg and /s/DCIM/b.jpg give one folder /s/DCIM listing both files in row
			// order. The bucket name is taken only from a folder's first row.
			for (int i = 0; i < cur.getCount(); i++) {
				final String bucket = cur.getString(bucketColumn);
				final String filePath = cur.getString(fileColumn);
				final String absFilePath = new File(filePath).getParent();
				ArrayList<String> filePaths = null;
				GalleryFolder folder = new GalleryFolder();
				folder.setFolderPath(absFilePath);
				if (!(allFolders.contains(folder))) {
					folder.setFolderName(bucket);
					filePaths = folder.getListOfFiles();
					allFolders.add(folder);
				} else {
					folder = allFolders.get(allFolders.indexOf(folder));
					filePaths = folder.getListOfFiles();
				}
				filePaths.add(filePath);
				cur.moveToNext();
			}
			// Notifies the adapter once, after every row has been added.
			mGridAdapter.notifyDataSetChanged();
		}
		cur.close();
		return null;
	}

	public class GridAdapter extends BaseAdapter {

		private ArrayList<GalleryFolder> galleryFolders = null;

		public GridAdapter(ArrayList<GalleryFolder> arrayList) {
			this.galleryFolders = arrayList;
		}

		@Override
		public int getCount() {
			return galleryFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return galleryFolders.get(position);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Uses the same half-width-minus-padding formula as the files screen. Here it sizes the
		 * whole cell, not just the image.
		 */
		public float getScreenWidth() {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			return dm.widthPixels / 2
					- (int) getResources().getDimension(R.dimen.padding_5);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GalleryFolder galleryFolder = galleryFolders.get(position);
			LayoutInflater mInflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflator.inflate(
						R.layout.grid_gallery_folder_item, null);
				viewHolder.mRecentImage = (ImageView) convertView
						.findViewById(R.id.folder_recent_image);
				viewHolder.mFileCount = (TextView) convertView
						.findViewById(R.id.folder_item_count);
				viewHolder.mFolderName = (TextView) convertView
						.findViewById(R.id.folder_name);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) getScreenWidth(), (int) getScreenWidth()));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ArrayList<String> allFiles = galleryFolder.getListOfFiles();
			viewHolder.mFolderName.setText(galleryFolder.getFolderName());
			viewHolder.mFileCount.setText(allFiles.size() + "");
			// The thumbnail is the last path in the folder's list, which is the last matching row
			// the query returned.
			if (allFiles.size() > 0) {
				String path = allFiles.get(allFiles.size() - 1);
				LogUtils.infoMsg("video file path is ---- " + path);
				ImageLoader.getInstance().displayImage("file:///" + path,
						viewHolder.mRecentImage, getDisplayOptions(), null);
			}
			return convertView;
		}

		/**
		 * Works the same as the files screen's loadBitmap, but uses this fragment's cache and host
		 * activity.
		 */
		public void loadBitmap(String path, ImageView imageView,
				BitmapWorkerTask.BitmapCallback bitmapCallback) {
			if (BitmapUtils.cancelPotentialWork(path, imageView)) {
				try {
					final BitmapWorkerTask task = new BitmapWorkerTask(
							bitmapHashMap, imageView, getActivity(), 200,
							bitmapCallback);

					task.execute(path);
				} catch (Exception exception) {
					imageView.setImageResource(R.drawable.rectangle_transparent);
				}
			}
		}

		class ViewHolder {
			private ImageView mRecentImage;
			private TextView mFileCount;
			private TextView mFolderName;
		}
	}

	/**
	 * Returns the cached bitmap for the key, or null on a miss.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return bitmapHashMap.get(key);
	}

}

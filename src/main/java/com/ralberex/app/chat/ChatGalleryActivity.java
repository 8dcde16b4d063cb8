/*
 * Shows chat pictures one per page in a swipeable pager, with a "current / total" title, starting
 * on the picture whose path came with the intent. At first the pager holds only that picture. Then
 * the logged-in user's name from shared preferences and the other user's id go to the chat
 * services' getChatMediaFiles. Through IGalleryCallback it hands back a list of entries, and the
 * pager is rebuilt from them. Each rebuild clears and refills imagePaths, which the adapter reads
 * for its count and bitmaps. The rebuild moves the pager back to the intent's picture.
 */
package com.ralberex.app.chat;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen gallery of the pictures exchanged in a chat, opened on the tapped picture.
 */
public class ChatGalleryActivity extends BaseActivity {

	/**
	 * Receives the media entries found for the chat. Each entry is either a file path or a bare
	 * time stamp that getFilePath resolves.
	 */
	public interface IGalleryCallback {
		void setUrlTimeStamps(ArrayList<String> urlTimeStamps);
	}

	private ViewPager mGalleryPager;
	private TextView mTitleText;
	private String imagePath = "";
	/**
	 * Shared with GalleryPagerAdapter, which reads it on every page request, so it must only
	 * change just before a new adapter is set.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_chat_gallery);
		imagePath = getIntent().getStringExtra("imagePath");
		String otherUserId = getIntent().getStringExtra("id");

		mTitleText = (TextView) findViewById(R.id.screen_title);
		mGalleryPager = (ViewPager) findViewById(R.id.gallery_pager);
		findViewById(R.id.crossimageLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGalleryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});

		// With null, the pager first holds only the tapped picture, so something is shown before
		// the media list arrives.
		showImages(null);
		String loggedUser = SharedPreferencesUtils.readString(this, "chatUserName", "");
		app.getChatServices().getChatMediaFiles(loggedUser, otherUserId, new IGalleryCallback() {
			@Override
			public void setUrlTimeStamps(ArrayList<String> urlTimeStamps) {
				showImages(urlTimeStamps);
			}
		});
	}

	private void showImages(ArrayList<String> urlTimeStamps) {
		// Cleared first so that a later callback replaces the list instead of appending to the
		// first one.
		imagePaths.clear();
		if (urlTimeStamps != null) {
			for (String entry : urlTimeStamps) {
				imagePaths.add(getFilePath(entry));
			}
		}
		// Keeps the tapped picture in the list even when the service does not report it. It is
		// appended last, so indexOf below always finds it.
		if (!imagePaths.contains(imagePath)) {
			imagePaths.add(imagePath);
		}
		// A new adapter is set rather than notifying the old one, so the pager drops its pages and
		// rebuilds from the new list.
		mGalleryPager.setAdapter(new GalleryPagerAdapter());
		int position = imagePaths.indexOf(imagePath);
		mGalleryPager.setCurrentItem(position);
		// Set by hand because setCurrentItem on a fresh adapter may not fire onPageSelected, for
		// example when the position is already 0.
		showPosition(position);
	}

	// uploaded pictures are kept by their time stamp in the sent or received folder
	private String getFilePath(String entry) {
		// An entry holding a separator is taken as a full path and used unchanged.
		if (entry.contains(File.separator)) {
			return entry;
		}
		File sent = new File(RALBEREX_IMAGE_SENT_DIRECTORY, entry + ".jpeg");
		if (sent.exists()) {
			return sent.getAbsolutePath();
		}
		// Falls back to the received folder without checking that the file exists.
		return new File(RALBEREX_IMAGE_RECEIVED_DIRECTORY, entry + ".jpeg").getAbsolutePath();
	}

	private void showPosition(int position) {
		// Positions are 0-based, so the second of three pictures shows "2 / 3".
		mTitleText.setText((position + 1) + " / " + imagePaths.size());
	}

	private class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			ImageView imageView = new ImageView(ChatGalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Decoded down to about the screen size so a full-size photo is not loaded per page.
			imageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(imagePaths.get(position),
					metrics.widthPixels, metrics.heightPixels));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

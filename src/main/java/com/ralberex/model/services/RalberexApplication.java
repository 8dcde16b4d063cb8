/*
 * Keeps a static reference to the running Application. onCreate initializes the Universal Image
 * Loader, starts QuadaVan authentication and registers a foreground/background watcher. Service
 * objects and the Volley image loader are created on first request under the instance lock and
 * reused afterwards. Session data such as the current user, id lists and selectors live in plain
 * fields that are reachable through getInstance().
 */
package com.ralberex.model.services;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quadavan.QuadaVan;
import com.quadavan.utils.BKAppStatusUtil;
import com.ralberex.bk.RalberexAuthenticateBK;
import com.ralberex.bk.RalberexBKAuthCallback;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's Application: hands out the services, the image loader and the QuadaVan SDK, and holds the session state.
 */
public class RalberexApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance() returns null if it is called before the Application
	 * has been created.
	 */
	private static RalberexApplication instance;

	public String whenSelector = "";
	public String withSelector = "";

	private UserServices userServices;
	private AlarmServices alarmServices;
	private ChatServices chatServices;
	private NotificationServices notificationServices;
	private ImageLoader imageLoader;

	private RalberexUser ralberexUser;
	private ArrayList<String> blockedUsers = new ArrayList<String>();
	private ArrayList<String> myBuddies = new ArrayList<String>();
	private RalberexAlarm searchRalberex;
	private boolean bottomBarNotRequired;
	private int startFragmentPosition = -1;
	private int currentProfileTutorialStep;
	private boolean quadaVanStarted;

	public static RalberexApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so code reached from the calls below can already use getInstance().
		instance = this;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Called only to start QuadaVan authentication at launch; the returned SDK is ignored
		// here.
		getQuadaVan();
		BKAppStatusUtil.getInstance().register(this, new ForegroundWatcher());
	}

	/**
	 * Creates the service on the first call and returns the same object afterwards; synchronized
	 * so two threads cannot create two copies. The other service getters follow the same pattern.
	 */
	public synchronized UserServices getUserServices() {
		if (userServices == null)
			userServices = new UserServices(this);
		return userServices;
	}

	public synchronized AlarmServices getAlarmServices() {
		if (alarmServices == null)
			alarmServices = new AlarmServices(this);
		return alarmServices;
	}

	public synchronized ChatServices getChatServices() {
		if (chatServices == null)
			chatServices = new ChatServices(this);
		return chatServices;
	}

	public synchronized NotificationServices getNotificationServices() {
		if (notificationServices == null)
			notificationServices = new NotificationServices(this);
		return notificationServices;
	}

	/** Volley image loader over one request queue with an in-memory bitmap cache of an eighth of the heap. */
	public synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			// The limit is in bytes because sizeOf returns each bitmap's byte count. With a 256 MB
			// heap limit the cache holds up to 32 MB, and least recently used entries are evicted
			// beyond that.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
			imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	/** Starts the QuadaVan session (once) and returns the SDK. */
	public synchronized QuadaVan getQuadaVan() {
		// The flag is set before authentication starts, so later calls never start it again, even
		// after onAuthenticationError.
		if (!quadaVanStarted) {
			quadaVanStarted = true;
			new RalberexAuthenticateBK(this, new RalberexBKAuthCallback() {
				@Override
				public void onAuthenticationError(String error) {
					LogUtils.errorMsg("QuadaVan authentication : " + error);
				}
			});
		}
		return QuadaVan.getBKInstance();
	}

	/**
	 * Never returns null: it creates an empty user on the first call, and setRalberexUser(null)
	 * makes the next call create a fresh one.
	 */
	public RalberexUser getRalberexUser() {
		if (ralberexUser == null) {
			ralberexUser = new RalberexUser();
		}
		return ralberexUser;
	}

	public void setRalberexUser(RalberexUser ralberexUser) {
		this.ralberexUser = ralberexUser;
	}

	public ArrayList<String> getBlockedUsers() {
		return blockedUsers;
	}

	public void setBlockedUsers(ArrayList<String> blockedUsers) {
		this.blockedUsers = blockedUsers;
	}

	public ArrayList<String> getMyBuddies() {
		return myBuddies;
	}

	public void setMyBuddies(ArrayList<String> myBuddies) {
		this.myBuddies = myBuddies;
	}

	public RalberexAlarm getSearchRalberex() {
		return searchRalberex;
	}

	public void setSearchRalberex(RalberexAlarm searchRalberex) {
		this.searchRalberex = searchRalberex;
	}

	public boolean isBottomBarNotRequired() {
		return bottomBarNotRequired;
	}

	public void setBottomBarNotRequired(boolean bottomBarNotRequired) {
		this.bottomBarNotRequired = bottomBarNotRequired;
	}

	public int getStartFragmentPosition() {
		return startFragmentPosition;
	}

	public void setStartFragmentPosition(int startFragmentPosition) {
		this.startFragmentPosition = startFragmentPosition;
	}

	public void setCurrentProfileTutorialStep(int currentProfileTutorialStep) {
		this.currentProfileTutorialStep = currentProfileTutorialStep;
	}

	/** Deletes the app's cached and downloaded files (the data folder except lib, databases and shared_prefs). */
	public void clearApplicationData() {
		// The parent of the cache directory is the app's private data folder; a null parent or an
		// unreadable listing ends the method without deleting anything.
		File appDir = getCacheDir().getParentFile();
		String[] children = appDir == null ? null : appDir.list();
		if (children == null)
			return;
		for (String child : children) {
			// lib, databases and shared_prefs are kept, and every other top-level entry, such as
			// cache, is removed.
			if (!child.equals("lib") && !child.equals("databases") && !child.equals("shared_prefs"))
				deleteDir(new File(appDir, child));
		}
	}

	/**
	 * Deletes children depth-first before the folder itself, because File.delete fails on a
	 * non-empty directory; child results are ignored and only the top-level delete result is
	 * returned.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String child : children)
					deleteDir(new File(dir, child));
			}
		}
		return dir.delete();
	}

	/** Tells the home screen when the app comes to the foreground (com.ralberex.asset.apicall) or goes to the background (com.ralberex.chat.update.count), as the SDK's app-status watcher sees it. */
	private class ForegroundWatcher implements BKAppStatusUtil.BKAppStatusListener {

		@Override
		public void onAppComesForeground(Activity activity) {
			// setPackage limits the broadcast to receivers inside this app.
			sendBroadcast(new Intent("com.ralberex.asset.apicall").setPackage(getPackageName()));
		}

		@Override
		public void onAppGoesBackground() {
			sendBroadcast(new Intent("com.ralberex.chat.update.count").setPackage(getPackageName()));
		}

		@Override
		public void onAppRemovedFromRecentsList() {
		}
	}
}

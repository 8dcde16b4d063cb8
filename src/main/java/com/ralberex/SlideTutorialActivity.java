/*
 * Runs a four-page onboarding ViewPager: the first three pages drive hand-placed overlay images on
 * the activity's RelativeLayout, and the last page holds a LoginFragment. onCreate measures the
 * display, builds the overlay ImageViews and installs the adapter. It also blocks swiping with a
 * touch listener that swallows every event. addViewstoWorldMap, called with a width, height and
 * origin, computes positions, adds the overlays and removes that listener. onPageScrolled then
 * blends overlay position, alpha and scale by page and offset, using coordinates stored by
 * caliculateXY, measuewFinal and caliculateDots. Shared-preference flags remember a finished
 * tutorial and a reported install, and a locale receiver rebuilds the adapter.
 */
package com.ralberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.AppLinks;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SlideTutorialActivity extends BaseActivity implements View.OnTouchListener, ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * Usable display size in pixels from Display.getSize in onCreate; screenHeight also parks
	 * getStarted just below the bottom edge.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * screenHeight plus the portrait navigation bar height, which is 0 unless hasImmersive reports
	 * true; read only by scaledFinalPosition.
	 */
	private int actualScreenHeight = 0;

	/**
	 * The pic/arrow pairs, activedot and screen2pic are created in addViews without a parent and
	 * are added to tutorialLayout later; dot1 to dot4 come from the inflated layout and only
	 * supply target positions.
	 */
	private ImageView pic1, pic2, pic3, pic4, pic5, arrow2, arrow3, arrow4, arrow5, dot1, dot2, dot3, dot4, screen2pic;
	public ImageView arrow1;
	/**
	 * Start positions written by caliculateXY; addViewstoWorldMap places the views there, and
	 * animateFirst uses them as the offset-0 end of each interpolation.
	 */
	private float pic1_init_x, pic1_init_y, pic2_init_x, pic2_init_y, pic3_init_x, pic3_init_y, pic4_init_x, pic4_init_y,
			pic5_init_x, pic5_init_y;
	private float arrow1_init_x, arrow1_init_y, arrow2_init_x, arrow2_init_y, arrow3_init_x, arrow3_init_y, arrow4_init_x,
			arrow4_init_y, arrow5_init_x, arrow5_init_y;
	/**
	 * Window positions of dot1 to dot4 minus the status bar height, filled asynchronously by
	 * caliculateDots; each scroll handler moves activedot between two consecutive entries.
	 */
	private float dot_init_x, dot_init_y, dot_final1_x, dot_final1_y, dot_final2_x, dot_final2_y, dot_final3_y;
	private int dot_final3_x;
	/**
	 * Start and end points of screen2pic, set by measuewFinal; animateFirst steers the fading pins
	 * toward the start point.
	 */
	private float screen2_init_x, screen2_init_y, screen2_final_x, screen2_final_y;
	private String presentLanguage = "";
	private String changedLanguage = "";
	private LocaleChangedBroadcast braodCast;

	/**
	 * True when onCreate found the tutorial already completed; it then places activedot on the
	 * last dot and starts the overlays fully transparent.
	 */
	public boolean isFromBack = false;

	public ViewPager tutorialPager;
	private TutorialPagerAdapter tutorialPagerAdapter;
	public TextView skip;
	private TextView getStarted;
	/**
	 * Login page instance kept by the adapter so activity and permission results can be forwarded
	 * to it; it stays null until the adapter builds page 3.
	 */
	private LoginFragment fragment;
	/**
	 * Set the first time animateThird runs with offset 0; measuewFinal then shows screen2pic on
	 * the return path.
	 */
	private boolean visibleScreenTwo = false;
	/**
	 * Makes sure the return-path alpha reset in addViewstoWorldMap happens only on its first add.
	 */
	private boolean isFromBackInitialFinished = false;

	private RelativeLayout tutorialLayout;

	protected ImageView activedot;

	protected LinearLayout dotLayout;

	/**
	 * Read only by animateThird, where true hides the dot row and activedot while moving toward
	 * the login page.
	 */
	protected boolean isRalberexTypeSelected = false;
	/**
	 * Id of the open page event; it starts empty, so the first createBkPageEvent closes an empty
	 * id before opening one.
	 */
	String mEventId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_pager);
		tutorialLayout = (RelativeLayout) findViewById(R.id.tutoriallayout);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		screenWidth = size.x;
		presentLanguage = Locale.getDefault().getLanguage();
		changedLanguage = Locale.getDefault().getLanguage();
		// Adds the portrait navigation bar height even in landscape, because the orientation
		// argument is fixed.
		actualScreenHeight = screenHeight + getNavigationBarHeight(Configuration.ORIENTATION_PORTRAIT);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dot4 = (ImageView) findViewById(R.id.dot4);
		// Empties the list the support FragmentManager returns, before any adapter is attached.
		if (getSupportFragmentManager().getFragments() != null) {
			getSupportFragmentManager().getFragments().clear();
		}
		printTimezones();

		// A non-empty stored "id" together with an App Links target URL on the launching intent
		// opens the home screen with the same extras; onCreate still goes on to build the tutorial
		// afterwards.
		String userId = SharedPreferencesUtils.readString(this, "id", "");
		if (userId.length() > 0) {
			Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
			if (targetUrl != null) {
				this.launchActivityWithAnim(RalberexHomeActivity.class, getIntent().getExtras(), 0, true);
			}
		}

		addViews();
		dotLayout = (LinearLayout) findViewById(R.id.dotlayout);

		getStarted = (TextView) findViewById(R.id.getstarted);
		skip = (TextView) findViewById(R.id.skip);
		skip.setOnClickListener(this);
		skip.setPaintFlags(skip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Parks the button just below the visible area, and measure(0, 0) gives it a measured size
		// before layout.
		getStarted.setY(screenHeight);
		getStarted.measure(0, 0);
		dotLayout.setVisibility(View.GONE);
		skip.setVisibility(View.INVISIBLE);

		tutorialPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
		setAdapter();
		tutorialPager.setOnTouchListener(this);
		tutorialPager.setOnPageChangeListener(this);

		// With four pages, a limit of 3 keeps every other page within range of any current page,
		// so the pager never destroys a page fragment while paging.
		tutorialPager.setOffscreenPageLimit(3);

		// A returning user jumps straight ahead; ViewPager clamps index 4 to the last index 3, the
		// login page, and the dots take their final position through caliculateDots.
		if (SharedPreferencesUtils.readBoolean(this, "tutorialCompleted", false)) {
			tutorialPager.setCurrentItem(4, true);
			skip.setVisibility(View.INVISIBLE);
			dotLayout.setVisibility(View.INVISIBLE);
			caliculateDots();
			isFromBack = true;
		}
		getStarted.setOnClickListener(this);

		// Runs on every create, but the preference flag stops it after one successful report.
		notifyServer();

	}

	/**
	 * Logs the default zone in several forms, then the short display name of every zone id the
	 * runtime lists.
	 */
	private void printTimezones() {
		TimeZone systemDefault = TimeZone.getDefault();
		LogUtils.infoMsg("timezone : " + systemDefault.getDisplayName());
		LogUtils.infoMsg("timezone : " + systemDefault.getID());
		LogUtils.infoMsg("timezone : " + systemDefault.getDisplayName(false, TimeZone.SHORT));
		LogUtils.infoMsg("timezone date Format: "
				+ new SimpleDateFormat("ZZZZ", Locale.getDefault()).format(System.currentTimeMillis()));

		for (int i = 0; i < TimeZone.getAvailableIDs().length; i++) {
			LogUtils.infoMsg("timezone id: " + TimeZone.getTimeZone(TimeZone.getAvailableIDs()[i]).getDisplayName(false, TimeZone.SHORT));
		}
		LogUtils.infoMsg("timezone : " + systemDefault.getDisplayName(false, TimeZone.LONG));
	}

	/**
	 * Clearing the adapter to null first makes the pager drop its current adapter before taking
	 * the new one; LocaleChangedBroadcast also calls this.
	 */
	public void setAdapter() {
		tutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		tutorialPager.setAdapter(null);
		tutorialPager.setAdapter(tutorialPagerAdapter);
	}

	private void notifyServer() {
		// ANDROID_ID identifies the device in the install report.
		final String devId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		boolean isInstallationApiCompleted = SharedPreferencesUtils.readBoolean(this, "installcount", false);
		if (!isInstallationApiCompleted) {
			app.getUserServices().notifyTheNoOfInstallatonsToServer("android", devId, new RalberexServices.IServiceCallBack() {

				@Override
				public void jobDone(byte witchStatus, Object obj) {
					// Only status 100 stores the flag; any other status leaves it false, so the
					// report is sent again on the next onCreate.
					if (witchStatus == 100) {
						SharedPreferencesUtils.writeBoolean(SlideTutorialActivity.this, "installcount", true);
					}
				}
			});
		}
	}

	/**
	 * Returns the system navigation_bar_height dimension for portrait, or the landscape one
	 * otherwise. The result is 0 when hasImmersive is false or the system has no such resource.
	 */
	private int getNavigationBarHeight(int orientation) {
		Resources resources = getResources();
		int id;
		if (hasImmersive(this)) {
			int result = 0;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				if (id > 0) {
					return resources.getDimensionPixelSize(id);
				}
			} else {
				id = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
				if (id > 0) {
					return resources.getDimensionPixelSize(id);
				}
			}
			return result;
		} else {
			return 0;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with result code 0, which is Activity.RESULT_CANCELED, makes the login
		// fragment call selectRalberexImage. In every request-0 case googlePlusImpl is asked to
		// connect unless it already is.
		if (requestCode == 0) {
			if (resultCode == 0 && fragment != null) {
				fragment.selectRalberexImage();
			}
			if (!googlePlusImpl.isConnecting()) {
				googlePlusImpl.connectTo();
			}
		} else if (requestCode == 140) {
			// Request code 140 goes to the twitter handler; every other code goes to the facebook
			// handler.
			twitter.onActivityResult(requestCode, resultCode, data);
		} else {
			facebook.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Sets the start of screen2pic at (x1 + 20% of width, y1 + 42.7% of height) and the end at (x1
	 * + 9%, y1 + 31%). For example, width 1000, height 800, x1 0 and y1 100 give a start of (200,
	 * 441.6) and an end of (90, 348). On the return path it re-adds the image, hides it on the
	 * login page and snaps it to the end point.
	 */
	void measuewFinal(int width, int height, float x1, float y1) {
		screen2_init_x = scaledPosition((float) (x1 + 0.200 * width));
		screen2_init_y = scaledPosition((float) (y1 + 0.427 * height));

		screen2_final_x = scaledPosition((float) (x1 + 0.090 * width));
		screen2_final_y = scaledPosition((float) (y1 + 0.31 * height));
		LogUtils.infoMsg("Screen2pic : measureViewFinal " + ("measures : " + height + " w: " + width + " x: " + x1 + " y: " + y1));
		if (isFromBack) {
			// Removing and re-adding makes screen2pic the last child, so it draws above the other
			// overlays.
			tutorialLayout.removeView(screen2pic);
			tutorialLayout.addView(screen2pic);
			if (tutorialPager.getCurrentItem() == 3) {
				screen2pic.setVisibility(View.INVISIBLE);
			} else if (visibleScreenTwo) {
				screen2pic.setVisibility(View.VISIBLE);
			}
			LogUtils.infoMsg("Screen2pic : measureViewFinal " + ("current item : " + tutorialPager.getCurrentItem()));
			LogUtils.infoMsg("screen2pic : " + ("mea finalX : " + screen2_final_x + " Y: " + screen2_final_y));
			screen2pic.setX(screen2_final_x);
			screen2pic.setY(screen2_final_y);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes whose upper 16 bits are zero were not tagged by the support library's fragment
		// routing, so they are passed to the login fragment here.
		if (fragment != null && (requestCode >> 16) == 0) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Height of the system status bar in pixels, or 0 if the platform has no status_bar_height
	 * dimension.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void caliculateDots() {
		// Posting to dotLayout defers the reads until after the next layout pass; read earlier,
		// the dot locations could still be unset.
		dotLayout.post(new Runnable() {
			@Override
			public void run() {
				int[] location1 = new int[2];
				dot1.getLocationInWindow(location1);
				int[] location2 = new int[2];
				dot2.getLocationOnScreen(location2);
				int[] location3 = new int[2];
				dot3.getLocationOnScreen(location3);
				int[] location4 = new int[2];
				dot4.getLocationOnScreen(location4);
				LogUtils.infoMsg("dot x: " + location1[0] + " dot y: " + location1[1]);
				LogUtils.infoMsg("dot x: " + location1[0] + " dot ytop: " + dot1.getTop());
				dot_init_x = location1[0];
				// Subtracting the status bar height turns each window or screen y into a y for
				// placing views inside tutorialLayout.
				dot_init_y = location1[1] - SlideTutorialActivity.this.getStatusBarHeight();

				dot_final1_x = location2[0];
				dot_final1_y = location2[1] - SlideTutorialActivity.this.getStatusBarHeight();

				dot_final2_x = location3[0];
				dot_final2_y = location3[1] - SlideTutorialActivity.this.getStatusBarHeight();

				dot_final3_x = location4[0];
				dot_final3_y = location4[1] - SlideTutorialActivity.this.getStatusBarHeight();
				// activedot is re-added so it draws last, then placed on dot1 for a first run or
				// on dot4 when returning.
				if (!isFromBack) {
					tutorialLayout.removeView(activedot);
					tutorialLayout.addView(activedot);
					activedot.setX(dot_init_x);
					activedot.setY(dot_init_y);
				} else {
					tutorialLayout.removeView(activedot);
					tutorialLayout.addView(activedot);
					activedot.setX(dot_final3_x);
					activedot.setY(dot_final3_y);
				}
			}
		});
	}

	/**
	 * Called from every onResume; unregistering the previous instance first keeps at most one
	 * registration, and onDestroy releases the last one.
	 */
	public void registerLocaleBroadcastReceiver() {
		if (braodCast != null) {
			unregisterReceiver(braodCast);
		}
		braodCast = new LocaleChangedBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(braodCast, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skip link stays hidden on page 3, the login page.
		if (tutorialPager.getCurrentItem() != 3) {
			skip.setVisibility(View.VISIBLE);
		}
		registerLocaleBroadcastReceiver();
	}

	/**
	 * Only builds the views with wrap_content params. With no RelativeLayout rules they sit at the
	 * layout's top-left, so setX and setTranslationX give the same placement apart from padding.
	 * That lets the scroll handlers pass absolute coordinates as translations.
	 */
	public void addViews() {

		pic1 = new ImageView(this);
		pic1.setImageResource(R.drawable.pic1);
		RelativeLayout.LayoutParams pic1params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pic1.setLayoutParams(pic1params);

		arrow1 = new ImageView(this);
		arrow1.setImageResource(R.drawable.arrow1);
		RelativeLayout.LayoutParams arrow1params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrow1.setLayoutParams(arrow1params);

		pic2 = new ImageView(this);
		pic2.setImageResource(R.drawable.pic2);
		RelativeLayout.LayoutParams pic2params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pic2.setLayoutParams(pic2params);

		arrow2 = new ImageView(this);
		arrow2.setImageResource(R.drawable.arrow2);
		RelativeLayout.LayoutParams arrow2params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrow2.setLayoutParams(arrow2params);

		pic3 = new ImageView(this);
		pic3.setImageResource(R.drawable.pic3);
		RelativeLayout.LayoutParams pic3params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pic3.setLayoutParams(pic3params);

		arrow3 = new ImageView(this);
		arrow3.setImageResource(R.drawable.arrow3);
		RelativeLayout.LayoutParams arrow3params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrow3.setLayoutParams(arrow3params);

		pic4 = new ImageView(this);
		pic4.setImageResource(R.drawable.pic4);
		RelativeLayout.LayoutParams pic4params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pic4.setLayoutParams(pic4params);

		arrow4 = new ImageView(this);
		arrow4.setImageResource(R.drawable.arrow4);
		RelativeLayout.LayoutParams arrow4params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrow4.setLayoutParams(arrow4params);

		pic5 = new ImageView(this);
		pic5.setImageResource(R.drawable.pic5);
		RelativeLayout.LayoutParams pic5params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pic5.setLayoutParams(pic5params);

		arrow5 = new ImageView(this);
		arrow5.setImageResource(R.drawable.arrow5);
		RelativeLayout.LayoutParams arrow5params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrow5.setLayoutParams(arrow5params);

		activedot = new ImageView(this);
		activedot.setImageResource(R.drawable.tut_dot_active);
		RelativeLayout.LayoutParams activedotparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		activedot.setLayoutParams(activedotparams);

		screen2pic = new ImageView(this);
		screen2pic.setImageResource(R.drawable.pic_second);
		RelativeLayout.LayoutParams screen2picparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		screen2pic.setLayoutParams(screen2picparams);

	}

	public void addViewstoWorldMap(int width, int height, float x1, float y1) {
		dotLayout.setVisibility(View.VISIBLE);
		// Coordinates are recomputed on every call, but the views are added only once, so later
		// calls change only the stored values the scroll handlers read.
		caliculateXY(width, height, x1, y1);
		boolean needToAdd = true;

		// Scans the children for pic1 so a repeated call does not add the same views twice.
		for (int i = 0; i < tutorialLayout.getChildCount(); i++) {
			if (pic1.equals(tutorialLayout.getChildAt(i))) {
				needToAdd = false;
			}
		}
		if (needToAdd) {

			pic1.setX(pic1_init_x);
			pic1.setY(pic1_init_y);
			arrow1.setX(arrow1_init_x);
			arrow1.setY(arrow1_init_y);

			pic2.setX(pic2_init_x);
			pic2.setY(pic2_init_y);
			arrow2.setX(arrow2_init_x);
			arrow2.setY(arrow2_init_y);

			pic3.setX(pic3_init_x);
			pic3.setY(pic3_init_y);
			arrow3.setX(arrow3_init_x);
			arrow3.setY(arrow3_init_y);

			pic4.setX(pic4_init_x);
			pic4.setY(pic4_init_y);
			arrow4.setX(arrow4_init_x);
			arrow4.setY(arrow4_init_y);

			pic5.setX(pic5_init_x);
			pic5.setY(pic5_init_y);
			arrow5.setX(arrow5_init_x);
			arrow5.setY(arrow5_init_y);

			arrow1.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			pic1.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			arrow2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			pic2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			arrow3.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			pic3.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			arrow4.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			pic4.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			arrow5.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));
			pic5.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));

			if (!isFromBack) {
				screen2pic.setX(screen2_init_x);
				screen2pic.setY(screen2_init_y);
			}

			caliculateDots();
			LogUtils.infoMsg("alpha : once");
			// On the return path the pins start invisible, and only on the first add; animateFirst
			// restores alpha when the user scrolls back.
			if (isFromBack && !isFromBackInitialFinished) {
				arrow1.setAlpha(0.0f);
				pic1.setAlpha(0.0f);
				arrow2.setAlpha(0.0f);
				pic2.setAlpha(0.0f);
				arrow3.setAlpha(0.0f);
				pic3.setAlpha(0.0f);
				arrow4.setAlpha(0.0f);
				pic4.setAlpha(0.0f);
				arrow5.setAlpha(0.0f);
				pic5.setAlpha(0.0f);
				isFromBackInitialFinished = true;
			}

			// Each arrow is added before its pic, so the pic draws on top of its arrow.
			tutorialLayout.addView(arrow1);
			tutorialLayout.addView(pic1);
			tutorialLayout.addView(arrow2);
			tutorialLayout.addView(pic2);
			tutorialLayout.addView(arrow3);
			tutorialLayout.addView(pic3);
			tutorialLayout.addView(arrow4);
			tutorialLayout.addView(pic4);
			tutorialLayout.addView(arrow5);
			tutorialLayout.addView(pic5);

			tutorialLayout.removeView(screen2pic);
			tutorialLayout.addView(screen2pic);
			// Paging is allowed once the world map views are in place
			tutorialPager.setOnTouchListener(null);
		}
	}

	/**
	 * Each position is the origin plus a fixed fraction of the width or height. With width 1000,
	 * height 800, x1 0 and y1 100, pic1 lands at (395, 52) and arrow1 at (410, 121.6). Negative
	 * fractions place pins 4 and 5 and pic1 above y1.
	 */
	private void caliculateXY(int width, int height, float x1, float y1) {
		pic1_init_x = scaledPosition((float) (x1 + 0.395 * width));
		pic1_init_y = scaledPosition((float) (y1 - 0.060 * height));
		arrow1_init_x = scaledPosition((float) (x1 + 0.410 * width));
		arrow1_init_y = scaledPosition((float) (y1 + 0.027 * height));

		pic2_init_x = scaledPosition((float) (x1 + 0.212 * width));
		pic2_init_y = scaledPosition((float) (y1 + 0.176 * height));
		arrow2_init_x = scaledPosition((float) (x1 + 0.230 * width));
		arrow2_init_y = scaledPosition((float) (y1 + 0.270 * height));

		pic3_init_x = scaledPosition((float) (x1 + 0.785 * width));
		pic3_init_y = scaledPosition((float) (y1 + (0.185 * height)));
		arrow3_init_x = scaledPosition((float) (x1 + 0.806 * width));
		arrow3_init_y = scaledPosition((float) (y1 + 0.290 * height));

		pic4_init_x = scaledPosition((float) (x1 + 0.088 * width));
		pic4_init_y = scaledPosition((float) (y1 - 0.300 * height));
		arrow4_init_x = scaledPosition((float) (x1 + 0.110 * width));
		arrow4_init_y = scaledPosition((float) (y1 - (0.185 * height)));

		pic5_init_x = scaledPosition((float) (x1 + 0.600 * width));
		pic5_init_y = scaledPosition((float) (y1 - 0.375 * height));
		arrow5_init_x = scaledPosition((float) (x1 + 0.630 * width));
		arrow5_init_y = scaledPosition((float) (y1 - 0.235 * height));
	}

	/**
	 * Used by the skip link so no overlay stays visible over the login page.
	 */
	public void hideAllViews() {
		arrow1.setAlpha(0.0f);
		pic1.setAlpha(0.0f);
		arrow2.setAlpha(0.0f);
		pic2.setAlpha(0.0f);
		arrow3.setAlpha(0.0f);
		pic3.setAlpha(0.0f);
		arrow4.setAlpha(0.0f);
		pic4.setAlpha(0.0f);
		arrow5.setAlpha(0.0f);
		pic5.setAlpha(0.0f);
		screen2pic.setVisibility(View.INVISIBLE);
	}

	/**
	 * Divides by 16/9 and multiplies by 16/9 again, so the result equals the input up to float
	 * rounding: 395 stays 395.
	 */
	public float scaledPosition(float value) {

		return (float) ((value / (16.0 / 9.0)) * (16.0 / 9.0));

	}

	/**
	 * Rescales from a 16:9 basis to the real height-to-width ratio. With actualScreenHeight 2340
	 * and screenWidth 1080, 900 becomes 900 * 0.5625 * 2.1667, about 1096.9; a 1920 by 1080 screen
	 * returns 900 unchanged.
	 */
	public float scaledFinalPosition(float value) {

		float screenScaleFactor = (float) ((float) actualScreenHeight / (float) screenWidth);
		return (float) ((value / (16.0 / 9.0)) * screenScaleFactor);

	}

	// Consumes all touches so the pager cannot be swiped until the world map views are added
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;

	}

	/**
	 * Moving from page 1 to page 2, the pins stay invisible while screen2pic slides from its start
	 * to its end point and activedot moves from dot2 to dot3. An offset of 0.5 puts each halfway.
	 */
	private void animateSecond(float positionOffset) {
		pic1.setAlpha(0.0f);
		pic2.setAlpha(0.0f);
		pic3.setAlpha(0.0f);
		pic4.setAlpha(0.0f);
		pic5.setAlpha(0.0f);

		screen2pic.setVisibility(View.VISIBLE);
		LogUtils.infoMsg("Screen2pic : animatesecond");
		screen2pic.setTranslationX(screen2_init_x + positionOffset * (screen2_final_x - screen2_init_x));
		screen2pic.setTranslationY(screen2_init_y + positionOffset * (screen2_final_y - screen2_init_y));
		activedot.setTranslationX(dot_final1_x + positionOffset * (dot_final2_x - dot_final1_x));
		activedot.setTranslationY(dot_final1_y + positionOffset * (dot_final2_y - dot_final1_y));
		screen2pic.setVisibility(View.VISIBLE);
		skip.setVisibility(View.VISIBLE);
	}

	private void animateThird(float positionOffset) {
		// Any positive offset toward the login page pins screen2pic at its end point and hides it
		// and the skip link; offset 0 means resting on page 2, which shows them again.
		if (positionOffset > 0.0f) {
			screen2pic.setTranslationX(screen2_init_x + 1.0f * (screen2_final_x - screen2_init_x));
			screen2pic.setTranslationY(screen2_init_y + 1.0f * (screen2_final_y - screen2_init_y));
			screen2pic.setVisibility(View.INVISIBLE);
			skip.setVisibility(View.INVISIBLE);
			if (isRalberexTypeSelected) {
				dotLayout.setVisibility(View.INVISIBLE);
				activedot.setVisibility(View.INVISIBLE);
			} else {
				dotLayout.setVisibility(View.VISIBLE);
				activedot.setVisibility(View.VISIBLE);
			}
			LogUtils.infoMsg("Screen2pic : animatethirdif");
		} else {
			LogUtils.infoMsg("Screen2pic : animatethirdselse");
			if (!visibleScreenTwo) {
				visibleScreenTwo = true;
			}
			dotLayout.setVisibility(View.VISIBLE);
			screen2pic.setVisibility(View.VISIBLE);
			skip.setVisibility(View.VISIBLE);
			LogUtils.infoMsg("::::::closed   ++++++");
			activedot.setVisibility(View.VISIBLE);
		}
		// Written on every scroll event of page 2, so reaching page 2 is enough for the next
		// launch to open on the login page.
		SharedPreferencesUtils.writeBoolean(this, "tutorialCompleted", true);
		activedot.setTranslationX(dot_final2_x + positionOffset * (dot_final3_x - dot_final2_x));
		activedot.setTranslationY(dot_final2_y + positionOffset * (dot_final3_y - dot_final2_y));
	}

	/**
	 * Moving from page 0 to page 1, each pin slides from its own start toward the screen2pic start
	 * and fades as 1 - offset. At offset 0.5, pic1 in the example above reaches x = 395 + 0.5 *
	 * (200 - 395) = 297.5 with alpha 0.5. Arrows collapse to scale 0 as soon as the drag starts
	 * and return at rest. The null check covers scroll events before addViews has run.
	 */
	private void animateFirst(float positionOffset) {
		if (arrow1 != null) {
			if (positionOffset > 0.0f) {
				arrow1.setScaleX(0f);
				arrow1.setScaleY(0f);
				arrow2.setScaleX(0f);
				arrow2.setScaleY(0f);
				arrow3.setScaleX(0f);
				arrow3.setScaleY(0f);
				arrow4.setScaleX(0f);
				arrow4.setScaleY(0f);
				arrow5.setScaleX(0f);
				arrow5.setScaleY(0f);
			} else {
				arrow1.setScaleX(1f);
				arrow1.setScaleY(1f);
				arrow2.setScaleX(1f);
				arrow2.setScaleY(1f);
				arrow3.setScaleX(1f);
				arrow3.setScaleY(1f);
				arrow4.setScaleX(1f);
				arrow4.setScaleY(1f);
				arrow5.setScaleX(1f);
				arrow5.setScaleY(1f);
			}
			pic1.setTranslationX(pic1_init_x + positionOffset * (screen2_init_x - pic1_init_x));
			pic1.setTranslationY(pic1_init_y + positionOffset * (screen2_init_y - pic1_init_y));
			pic2.setTranslationX(pic2_init_x + positionOffset * (screen2_init_x - pic2_init_x));
			pic2.setTranslationY(pic2_init_y + positionOffset * (screen2_init_y - pic2_init_y));
			pic3.setTranslationX(pic3_init_x + positionOffset * (screen2_init_x - pic3_init_x));
			pic3.setTranslationY(pic3_init_y + positionOffset * (screen2_init_y - pic3_init_y));
			pic4.setTranslationX(pic4_init_x + positionOffset * (screen2_init_x - pic4_init_x));
			pic4.setTranslationY(pic4_init_y + positionOffset * (screen2_init_y - pic4_init_y));
			pic5.setTranslationX(pic5_init_x + positionOffset * (screen2_init_x - pic5_init_x));
			pic5.setTranslationY(pic5_init_y + positionOffset * (screen2_init_y - pic5_init_y));

			activedot.setTranslationX(dot_init_x + positionOffset * (dot_final1_x - dot_init_x));
			activedot.setTranslationY(dot_init_y + positionOffset * (dot_final1_y - dot_init_y));

			pic1.setAlpha(1.0f - positionOffset);
			pic2.setAlpha(1.0f - positionOffset);
			pic3.setAlpha(1.0f - positionOffset);
			pic4.setAlpha(1.0f - positionOffset);
			pic5.setAlpha(1.0f - positionOffset);

			if (positionOffset == 0.0) {
				arrow1.setAlpha(1.0f);
				arrow2.setAlpha(1.0f);
				arrow3.setAlpha(1.0f);
				arrow4.setAlpha(1.0f);
				arrow5.setAlpha(1.0f);
			}
			// From 90% of the way the pins are forced fully transparent and screen2pic takes their
			// place; below that it stays hidden.
			if (positionOffset >= 0.9) {
				screen2pic.setVisibility(View.VISIBLE);
				LogUtils.infoMsg("Screen2pic : animateFirstif");
				pic1.setAlpha(0.0f);
				pic2.setAlpha(0.0f);
				pic3.setAlpha(0.0f);
				pic4.setAlpha(0.0f);
				pic5.setAlpha(0.0f);
			} else {
				LogUtils.infoMsg("Screen2pic : animateFirstelse");
				screen2pic.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogUtils.infoMsg("position position : " + position + " offset : " + positionOffset);
		if (position == 0) {
			animateFirst(positionOffset);
		} else if (position == 1) {
			animateSecond(positionOffset);
		} else if (position == 2) {
			animateThird(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Pages 0 to 2 each open a page event; page 3 only hides the skip link and opens no new
		// event.
		if (position == 0) {
			createBkPageEvent("Tutorial_Page_One");
		} else if (position == 1) {
			createBkPageEvent("Tutorial_Page_Two");
		} else if (position == 2) {
			createBkPageEvent("Tutorial_Page_Three");
		} else if (position == 3) {
			skip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes the previous event before opening the next, so at most one page event id is held at a
	 * time.
	 */
	public void createBkPageEvent(String page) {
		closeEvent(mEventId);
		mEventId = createPageEvent(page);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Installs a fresh adapter before passing the change to the superclass.
		tutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		tutorialPager.setAdapter(tutorialPagerAdapter);
		super.onConfigurationChanged(newConfig);
	}

	public final class TutorialPagerAdapter extends FragmentPagerAdapter {
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages 0 to 2 are SlidingTutorialFragment instances for their index; page 3 is a new
			// LoginFragment, stored in the activity field and given the launching intent's extras.
			BaseHomeFragment fragment = null;
			if (position == 3) {
				SlideTutorialActivity.this.fragment = new LoginFragment();
				SlideTutorialActivity.this.fragment.setArguments(getIntent().getExtras());
				return SlideTutorialActivity.this.fragment;
			} else {
				fragment = new SlidingTutorialFragment(position);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			// Closes the open page event, jumps to the login page and hides the overlays so
			// nothing from the tutorial stays on screen.
			closeEvent(mEventId);
			skip.setVisibility(View.INVISIBLE);
			tutorialPager.setCurrentItem(3);
			hideAllViews();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onResume; braodCast is null only if onResume never
		// ran.
		if (braodCast != null) {
			unregisterReceiver(braodCast);
		}
	}

	public class LocaleChangedBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.infoMsg("locale changed");

			changedLanguage = Locale.getDefault().getLanguage();
			SlideTutorialActivity.this.setAdapter();
		}

	}
}

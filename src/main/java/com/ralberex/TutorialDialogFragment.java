/*
 * Shows a dialog that pages through tutorial images of one type, fetched from the app's alarm
 * services and loaded with Volley. newInstance stores the type in the arguments, onCreate reads
 * it, and the first onCreateView builds and caches the container, shows a spinner and starts the
 * asynchronous fetch. When the list arrives, the pager adapter, navigation dots and skip label are
 * set up and the spinner is removed; page changes keep the dots and label in step. The skip text
 * acts as next-step until the last page, where it becomes close and dismisses the dialog, as the
 * cross image does.
 */
package com.ralberex;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.LogUtils;

import java.util.ArrayList;

/**
 * Dialog fragment that shows a tutorial as pages of a ViewPager.
 */
public class TutorialDialogFragment extends DialogFragment implements
		ViewPager.OnPageChangeListener {

	private static final String TYPE = "type";

	private ViewPager viewPager;

	private String mType = "";
	private LinearLayout navigation;
	/**
	 * Root view kept across view recreation, so the tutorial is fetched only once per fragment
	 * instance.
	 */
	public RelativeLayout mContainer = null;
	private TextView textViewSkip;

	private RalberexApplication app;
	/**
	 * Until the service callback replaces it, this is an empty list, so the skip listener's bound
	 * check allows no page move.
	 */
	private ArrayList<AssetData> assetData;
	public ProgressBar mRalberexProgress;
	private Dialog progressDialog;

	/**
	 * Closes the dialog, or moves to the next page while the skip text is not
	 * "close".
	 */
	private View.OnClickListener mSkipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cross image always dismisses; the skip text dismisses only when it reads close,
			// which setAdapter and onPageSelected set for a one-page list or for the last page.
			if (v.getId() == R.id.crossimageLeft) {
				getDialog().dismiss();
			} else if (textViewSkip.getText().equals(getString(R.string.close))) {
				getDialog().dismiss();
			} else {
				// Advances one page after 100 ms and never goes past the last: with 3 assets, page
				// 1 moves to 2 and page 2 stays put.
				viewPager.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (viewPager.getCurrentItem() < (assetData.size() - 1)) {
							viewPager.setCurrentItem(
									viewPager.getCurrentItem() + 1, true);
						}
					}
				}, 100);

			}
		}
	};

	/**
	 * Tutorial dialog is based on type.
	 * 
	 * @param type
	 *            - tutorial type.
	 * @return - TutorialDialogFragment
	 */
	public static TutorialDialogFragment newInstance(String type) {
		// The type travels in the arguments bundle so it survives recreation; onCreate reads it
		// from there, so building the fragment without newInstance leaves getArguments null.
		TutorialDialogFragment tutorialInfoDlgFr = new TutorialDialogFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		tutorialInfoDlgFr.setArguments(args);
		return tutorialInfoDlgFr;
	}

	/**
	 * This method will finish the progressDialog.
	 */
	public void dismissProgressDialog() {
		// progressDialog is created only in initProgressView, so this method and
		// showProgressDialog need onCreateView to have run first.
		if (!getActivity().isFinishing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * This method will show the progressDialog to user.
	 */

	public void showProgressDialog() {
		if (!getActivity().isFinishing()) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
			if (!getActivity().isFinishing())
				progressDialog.show();
		}

	}

	/** Adds a centered progress bar to the container. */
	public void showRalberexProgress() {
		if(mContainer != null){
		// Any earlier spinner is removed first, so repeated calls leave a single one centred in
		// the container; the container is also disabled while the spinner shows.
		if (mRalberexProgress != null)
			mContainer.removeView(mRalberexProgress);

		mRalberexProgress = new ProgressBar(getActivity(), null,
				android.R.attr.progressBarStyle);
		mContainer.setEnabled(false);
		mRalberexProgress
				.getIndeterminateDrawable()
				.setColorFilter(
						getResources().getColor(R.color.blue_color),
						android.graphics.PorterDuff.Mode.MULTIPLY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mContainer.addView(mRalberexProgress, params);
		}
	}

	/** This method is removing the view progressbar from parent container. */
	public void dismissRalberexProgress(RelativeLayout container) {

		if (null != container)
			if (mRalberexProgress != null) {
				container.removeView(mRalberexProgress);
			}
	}

	/**
	 * Get call while onCreateView.
	 */
	private void initProgressView() {
		// Builds the dialog with the CustomDialogAnim style and the dialog_progress layout; in
		// this class it is shown and dismissed only through showProgressDialog and
		// dismissProgressDialog.
		progressDialog = new Dialog(getActivity(), R.style.CustomDialogAnim);
		progressDialog.setContentView(R.layout.dialog_progress);
		final ProgressBar progress = (ProgressBar) progressDialog
				.findViewById(R.id.progress);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses STYLE_NO_TITLE with the application's theme; getArguments is expected to hold the
		// type written by newInstance.
		setStyle(DialogFragment.STYLE_NO_TITLE, getActivity()
				.getApplicationInfo().theme);
		mType = getArguments().getString(TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (RalberexApplication) getActivity().getApplication();
		// Removes the title bar from the dialog window; DialogFragment sets the returned view as
		// the dialog content after this method, and requestFeature must come before any content is
		// set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The first call builds everything and starts the fetch; later calls reuse the cached
		// container, detaching it from its old parent first because a view can belong to only one
		// parent.
		if (mContainer == null) {
			mContainer = (RelativeLayout) inflater.inflate(
					R.layout.fragment_tutorial_dialog, container, false);
			initViews(mContainer);
			initProgressView();
			showRalberexProgress();
			assetData = new ArrayList<AssetData>();
			loadTutorial();
		} else {
			if (mContainer.getParent() != null) {
				((ViewGroup) mContainer.getParent()).removeView(mContainer);
			}

		}
		return mContainer;
	}

	private void loadTutorial() {

		// The callback casts the result object to an ArrayList of AssetData whatever errorCode
		// holds, then builds the pager and removes the spinner.
		app.getAlarmServices().getTutorialList(mType,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						assetData = (ArrayList<AssetData>) object;
						setAdapter(assetData);
						dismissRalberexProgress(mContainer);
					}
				});
	}

	/**
	 * Adding dot representing navigation view for every update of tutorial.
	 */
	protected void addNavigationViews(int totalimgescount) {
		// Starts at 1, so it adds one dot fewer than the count: 3 images give 2 dots, each using
		// the selectable tutorial drawable with a 10 px left margin.
		for (int index = 1; index < totalimgescount; index++) {
			final ImageView view = new ImageView(getActivity());
			view.setImageResource(R.drawable.selector_tutorial_active);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			view.setLayoutParams(params);
			LogUtils.infoMsg(navigation + " Tutorial  " + view);
			navigation.addView(view);
		}
	}

	/**
	 * Initiating all required widgets based identification.
	 * 
	 * @param view
	 */

	private void initViews(View view) {
		// The navigation dots, skip text and dot image are brought to the front so they draw over
		// the pager.
		viewPager = (ViewPager) view.findViewById(R.id.tutorial_view_pager);
		navigation = (LinearLayout) view.findViewById(R.id.navigation);
		navigation.bringToFront();
		textViewSkip = (TextView) view.findViewById(R.id.skip_tutorial);
		textViewSkip.setOnClickListener(mSkipListener);
		textViewSkip.bringToFront();
		view.findViewById(R.id.crossimageLeft).setOnClickListener(
				mSkipListener);
		ImageView imageView = (ImageView) view.findViewById(R.id.iamgeview_dot);
		imageView.bringToFront();
	}

	/**
	 * Adapter for update tutorial dialog and navigation views.
	 * 
	 * @param list
	 *            tutorial assets whose images are displayed by ImageLoader
	 */
	private void setAdapter(ArrayList<AssetData> list) {
		SlidingTutorialPagerAdapter adapter = new SlidingTutorialPagerAdapter(
				list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		setDotSelection(0);
		// The offscreen limit equals the page count, so every page stays instantiated and each
		// image is requested only once while this adapter is in use.
		viewPager.setOffscreenPageLimit(list.size());
		addNavigationViews(list.size());
		// With more than one page the dots show and the label reads next step; a single page hides
		// them and reads close, so one tap dismisses.
		if (list.size() > 1) {
			navigation.setVisibility(View.VISIBLE);
			textViewSkip.setText(getString(R.string.next_step));
		} else {
			navigation.setVisibility(View.GONE);
			textViewSkip.setText(getString(R.string.close));
		}
	}

	/**
	 * Marks the navigation dot of the given page as selected.
	 * 
	 * @param pos
	 */

	private void setDotSelection(int pos) {
		if (navigation != null) {
			// Selects the child at index pos and clears every other one; a pos with no matching
			// child leaves all dots cleared.
			for (int index = 0; index < navigation.getChildCount(); index++) {
				ImageView imageView = (ImageView) navigation.getChildAt(index);
				if (index == pos) {
					imageView.setSelected(true);
				} else {
					imageView.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		setDotSelection(pos);
		// Only multi-page lists change the label: the last page reads close so the next tap
		// dismisses, and earlier pages read next step; one-page lists keep the close label set by
		// setAdapter.
		if (assetData != null) {
			if (assetData.size() > 1) {
				if (pos == assetData.size() - 1) {
					textViewSkip.setText(getString(R.string.close));
				} else {
					textViewSkip.setText(getString(R.string.next_step));
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * This adapter is used to display the tutorial images loaded from their
	 * paths. The progress bar is hidden once the image is loaded or the
	 * request has failed.
	 * 
	 */
	class SlidingTutorialPagerAdapter extends PagerAdapter {

		/**
		 * The list handed over from the service callback; a null or empty list gives zero pages.
		 */
		private ArrayList<AssetData> mUrls;

		public SlidingTutorialPagerAdapter(ArrayList<AssetData> urls) {
			this.mUrls = urls;
		}

		public void setImage(final ImageView image,
				final ProgressBar progresdr, String path) {
			// The spinner shows until a bitmap arrives or the request fails; Volley may first call
			// onResponse immediately with a null bitmap when the image is not cached, so only a
			// non-null bitmap is applied.
			progresdr.setVisibility(View.VISIBLE);

			app.getImageLoader().get(path,
					new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progresdr.setVisibility(View.GONE);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							if (response.getBitmap() != null) {
								image.setImageBitmap(response.getBitmap());
								progresdr.setVisibility(View.GONE);
							}

						}
					});
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object is the page root returned by instantiateItem, so the root of
			// tutorial_image_item must be a RelativeLayout for this cast and for the one in
			// destroyItem.
			return view == ((RelativeLayout) object);
		}

		@Override
		public int getCount() {
			return (mUrls != null && mUrls.size() > 0) ? mUrls.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// Inflated without a parent and added to the container explicitly; the page spinner
			// gets the same blue tint as the dialog spinner before the image request starts.
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.tutorial_image_item, null, false);
			ProgressBar progressbar = (ProgressBar) itemView
					.findViewById(R.id.progressbar);
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.imageView);
			progressbar
					.getIndeterminateDrawable()
					.setColorFilter(
							getResources().getColor(R.color.blue_color),
							android.graphics.PorterDuff.Mode.MULTIPLY);
			setImage(imageView, progressbar, mUrls.get(pos).getFilepath());
			container.addView(itemView, 0);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RelativeLayout) object);
		}
	}
}

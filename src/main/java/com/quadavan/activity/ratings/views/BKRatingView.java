/*
 * Builds a rating input from a RatingData: a header showing its title, above a container holding
 * one of several controls chosen by the rating type. The control is a slider, a like/dislike
 * button pair, or a star or emoji bar. Each control writes the user's choice back into that same
 * RatingData through setRatingValue, and the like/dislike handler also marks it as rated. The
 * constructor must set ratingData, ratingType and surveyDimens before buildLayout runs, because
 * the header and container builders read them. Optional styling overrides come from the core
 * singleton's uiPrefComponents, and only when that object is non-null.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.RatingListener;
import com.quadavan.activity.ratings.RatingOptions;
import com.quadavan.activity.ratings.RatingPreferences;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIEmojiBar;
import com.quadavan.uicomponents.BKUIRatingBar;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawables;

import java.util.ArrayList;
import java.util.List;

public class BKRatingView extends RelativeLayout {

	private ScreenSizeHelper surveyDimens;
	public int ratingValue = 0;
	/**
	 * Pixel spacing derived from screen height. The constructor sets it to 0.35 of
	 * getScreenDimension(false), which is itself 35% of the height: on a 2000-pixel-tall screen
	 * that gives 700, then 245. createButtonLayout overwrites it for the like/dislike layout, and
	 * getRatingBar uses 0.35 of it as the bar's top margin (85 pixels here).
	 */
	int spacing = 0;
	private RatingListener listener = null;
	private RatingData ratingData = null;
	/**
	 * Both buttons exist only for the like/dislike type, and the click listener dereferences both,
	 * so it is attached only in that case.
	 */
	private Button likeButton = null, dislikeButton = null;
	private TextView selectedValueView;

	/**
	 * One listener serves both buttons and tells them apart by the view ids 200 (like) and 300
	 * (dislike) set in createButtonLayout. Pressed and selected are toggled together on both
	 * buttons, so after a click only the clicked one shows as chosen.
	 */
	OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click, repeated ones included, marks the data as rated before the value is
			// overwritten.
			ratingData.setRated(true);
			switch (v.getId()) {

			case 200:
				BKUtilLogger.showDebugLog("bk_test", " Ratings like clicked");
				likeButton.setPressed(true);
				likeButton.setSelected(true);
				dislikeButton.setSelected(false);
				dislikeButton.setPressed(false);
				ratingData.setRatingValue(RatingOptions.LikeDislikeValue.RATING_LIKE.getValue());
				break;
			case 300:
				BKUtilLogger.showDebugLog("bk_test", " Ratings dislike clicked");
				likeButton.setPressed(false);
				likeButton.setSelected(false);
				dislikeButton.setSelected(true);
				dislikeButton.setPressed(true);
				ratingData.setRatingValue(RatingOptions.LikeDislikeValue.RATING_DIS_LIKE.getValue());
				break;
			}

		}
	};
	private boolean isStarRating = false;
	private int ratingType;

	public BKRatingView(Context context, RatingData data, RatingListener mlistener) {
		super(context);
		ratingData = data;
		listener = mlistener;
		// Both fields derive from the rating type; ratingType drives which control
		// createRatingContainer builds.
		isStarRating = ratingData.getRatingType() == RatingOptions.RatingType.RATING_STAR.getValue();
		ratingType = ratingData.getRatingType();
		surveyDimens = new ScreenSizeHelper(context);
		// Computed before buildLayout so that getRatingBar sees the constructor's value;
		// createButtonLayout only runs for like/dislike and never for the star or emoji bar.
		spacing = (int) (getScreenDimension(false) * 0.35);
		addView(buildLayout());

	}

	public RelativeLayout buildLayout() {
		RelativeLayout rootLayout = new RelativeLayout(getContext());
		new RatingPreferences(getContext()).getRatingColor();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.addView(createHeaderView());
		rootLayout.addView(createRatingContainer());
		rootLayout.setLayoutParams(params);

		return rootLayout;

	}

	private TextView createHeaderView() {

		TextView headerView = new TextViewOpenSansRegular(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The button height from ScreenSizeHelper doubles as the padding on all four sides of the
		// title.
		headerView.setPadding(surveyDimens.getButtonHeight(), surveyDimens.getButtonHeight(), surveyDimens.getButtonHeight(), surveyDimens.getButtonHeight());
		headerView.setId(R.id.ID_HEADER_LAYOUT);
		headerView.setMaxLines(4);
		headerView.setTextSize(surveyDimens.getHeaderTextSize());
		headerView.setTextColor(Color.parseColor("#717171"));
		headerView.setGravity(Gravity.CENTER);
		headerView.setLayoutParams(params);
		// Customization runs after the base styling so it can override the size, colour and
		// gravity set above; the title text is applied last.
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(headerView, BKActivityTypes.ACTIVITY_RATINGS,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
		}
		headerView.setText(ratingData.getTitle());
		return headerView;
	}

	private View createRatingContainer() {
		RelativeLayout container = new RelativeLayout(getContext());
		container.setContentDescription("ratingView");
		LayoutParams containerParams;
		// A non-full-screen container takes a fraction of getLayoutSize: 70% in portrait and 50%
		// otherwise. If that size is 1000, the height is 700 in portrait and 500 in landscape.
		if (!ratingData.isFullScreen()) {
			int height = 0;
			int orientation = getContext().getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (0.7 * BKActivityLayout.getLayoutSize(false, getContext()));
			} else {
				height = (int) (0.5 * BKActivityLayout.getLayoutSize(false, getContext()));
			}

			containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		} else {
			containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, BKActivityLayout.getScreenSize(false, getContext()));
		}
		// Anchors the container under the header; this relies on createHeaderView having assigned
		// R.id.ID_HEADER_LAYOUT.
		containerParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
		container.setLayoutParams(containerParams);
		RelativeLayout ratingContainer = new RelativeLayout(getContext());
		LayoutParams ratingContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ratingContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ratingContainer.setLayoutParams(ratingContainerParams);

		// Slider and like/dislike are matched explicitly; every other type falls through to
		// getRatingBar, which picks emoji or star.
		if (ratingType == RatingOptions.RatingType.RATING_SLIDER.getValue()) {
			ratingContainer.addView(getSliderBar());
		} else if (ratingType == RatingOptions.RatingType.RATING_LIKE_DISLIKE.getValue()) {

			dislikeButton = new Button(getContext());
			likeButton = new Button(getContext());
			// The like layout gets id 101 with no anchor and button id 200. The dislike layout
			// gets id 102, is placed RIGHT_OF 101 and gets button id 300, so the ids here must
			// match the listener's switch.
			LinearLayout likeLayout = createButtonLayout(101, 0, likeButton, 200);
			LinearLayout dislikeLayout = createButtonLayout(102, 101, dislikeButton, 300);
			ratingContainer.setGravity(Gravity.CENTER);
			ratingContainer.addView(likeLayout);
			ratingContainer.addView(dislikeLayout);
		} else {
			ratingContainer.addView(getRatingBar());
		}
		container.addView(ratingContainer);
		return container;
	}

	private View getSliderBar() {

		// Stacks, top to bottom, the current-value label, the seek bar and the min/max labels.
		LinearLayout sliderMainView = new LinearLayout(getContext());
		LinearLayout.LayoutParams ratingContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sliderMainView.setOrientation(LinearLayout.VERTICAL);
		sliderMainView.setGravity(Gravity.CENTER_VERTICAL);

		// Must be created before the seek bar, because the seek bar's callbacks write into the
		// selectedValueView field this assigns.
		View selectedValue = createSelectedValueView();
		sliderMainView.addView(selectedValue);
		SeekBar seekBar = (SeekBar) createSeekBar(ratingData.getMinValue());
		sliderMainView.addView(seekBar);
		View sliderLabels = createSliderLabels();
		sliderMainView.addView(sliderLabels);
		sliderMainView.setLayoutParams(ratingContainerParams);

		return sliderMainView;
	}

	private View createSliderLabels() {
		RelativeLayout viewContainer = new RelativeLayout(getContext());
		LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The min label is left-aligned and the max label right-aligned; both span the full width,
		// so they sit at opposite ends.
		TextView valueTextView = new TextView(getContext());
		valueTextView.setText(String.valueOf(ratingData.getMinValue()));
		valueTextView.setGravity(Gravity.START);
		valueTextView.setId(R.id.SLIDER_MIN_POSITION);
		valueTextView.setPadding(20, 0, 0, 0);
		valueTextView.setLayoutParams(containerParams);
		viewContainer.addView(valueTextView);

		TextView valueTextMax = new TextView(getContext());
		valueTextMax.setText(String.valueOf(ratingData.getMaxValue()));
		valueTextMax.setId(R.id.SLIDER_MAX_POSITION);
		valueTextMax.setGravity(Gravity.END);
		valueTextMax.setPadding(0, 0, 20, 0);
		valueTextMax.setLayoutParams(containerParams);
		viewContainer.addView(valueTextMax);
		return viewContainer;
	}

	public View createSeekBar(final int tag) {
		BKUtilLogger.showDebugLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
		SeekBar seekBar;
		seekBar = new SeekBar(getContext());
		LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekBarParams.gravity = Gravity.CENTER;
		// SeekBar progress starts at 0, so the range becomes the maximum and the rating is min
		// plus progress. With min 1 and max 10, the maximum is 9 and progress 4 means 5.
		seekBar.setMax(ratingData.getMaxValue() - ratingData.getMinValue());
		// The 40-pixel side padding matches sliderGap in SliderUpdater, which positions the value
		// label over the thumb.
		seekBar.setPadding(40, 0, 40, 0);
		seekBar.setMinimumHeight(2);
		// The theme-aware getDrawable overload is only available from API 21; older devices use
		// the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Drawable progressDrawable = getResources().getDrawable(R.drawable.slider_progress, getContext().getTheme());
			seekBar.setProgressDrawable(progressDrawable);
			Drawable thumbDrawable = getResources().getDrawable(R.drawable.slider_control, getContext().getTheme());
			seekBar.setThumb(thumbDrawable);
		} else {
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress));
			seekBar.setThumb(getResources().getDrawable(R.drawable.slider_control));

		}

		final SliderUpdater updater = new SliderUpdater(seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				// Removing any pending update before posting a new one means rapid changes
				// collapse into one run with the latest progress. Posting also defers the work to
				// the UI queue, where widths are already measured.
				arg0.removeCallbacks(updater);
				updater.setProgress(progress);
				arg0.post(updater);

			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// The rating is stored only when the user releases the thumb; onProgressChanged
				// moves and updates the label but does not touch ratingData.
				int selectedValue = ratingData.getMinValue() + arg0.getProgress();
				BKUtilLogger.showErrorLog("bk", "Slider rating value::" + selectedValue);
				selectedValueView.setText(String.valueOf(selectedValue));
				ratingData.setRatingValue(selectedValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}
		});

		return seekBar;
	}

	private View createSelectedValueView() {
		RelativeLayout seletedValueContainer = new RelativeLayout(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		selectedValueView = new TextView(getContext());
		selectedValueView.setId(R.id.SLIDER_SELECTED_POSITION);
		selectedValueView.setLayoutParams(params);
		selectedValueView.setPadding(5, 0, 5, 0);
		// Starts at the minimum, matching the seek bar's initial progress of 0.
		selectedValueView.setText(String.valueOf(ratingData.getMinValue()));
		seletedValueContainer.addView(selectedValueView);

		return seletedValueContainer;
	}

	/**
	 * hasRightAlign of 0 builds the like button; any other value is the id of the layout to sit
	 * right of, and it also selects the dislike drawable and styling. id becomes the button's view
	 * id, which the shared click listener switches on.
	 */
	private LinearLayout createButtonLayout(int layoutID, int hasRightAlign, Button button, int id) {
		LinearLayout likeLayout = new LinearLayout(getContext());
		likeLayout.setId(layoutID);
		likeLayout.setGravity(Gravity.CENTER);
		likeLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams likeLayoutRightAlignParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Overwrites the field with 20% of getScreenDimension(false); only this like/dislike path
		// uses this value.
		spacing = (int) (0.2 * getScreenDimension(false));
		if (hasRightAlign != 0)
			likeLayoutRightAlignParams.addRule(RelativeLayout.RIGHT_OF, hasRightAlign);
		likeLayout.setLayoutParams(likeLayoutRightAlignParams);
		button.setId(id);
		LayoutParams likeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (hasRightAlign != 0) {
			// The selector drawable supplies the look per pressed/selected state that the click
			// listener toggles; the customization call afterwards may replace it.
			button.setBackgroundResource(R.drawable.rating_dislike_selector);

			if (QuadaVanCore.getInstance().uiPrefComponents != null) {
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS,
						BKUIPrefComponents.BKActivityButtonTypes.BACTIVITY_RATING_DISLIKE_BUTTON);
			}
		} else {
			button.setBackgroundResource(R.drawable.rating_like_selector);

			if (QuadaVanCore.getInstance().uiPrefComponents != null) {
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS,
						BKUIPrefComponents.BKActivityButtonTypes.BACTIVITY_RATING_LIKE_BUTTON);
			}
		}

		button.setLayoutParams(likeLayoutParams);
		button.setOnClickListener(buttonClickListener);
		likeLayout.addView(button);
		return likeLayout;
	}

	private StateListDrawable getImageResourceID() {
		StateListDrawable listDrawable = CheckBoxDrawables.createCheckBoxDrawable(getContext(), true);
		return listDrawable;
	}

	// Shows the current slider value and moves its label above the thumb.
	private class SliderUpdater implements Runnable {

		/**
		 * Latest raw progress, from 0 to the seek bar max; it is set before each post, so run
		 * always reads the newest value.
		 */
		private int progress;
		private final SeekBar seekBar;

		public SliderUpdater(final SeekBar seekBar) {
			this.seekBar = seekBar;
		}

		public void setProgress(final int progress) {
			this.progress = progress;
		}

		public void run() {
			// Converts raw progress to the displayed rating by adding the minimum, as
			// onStopTrackingTouch does.
			int progressResult = ratingData.getMinValue() + progress;
			selectedValueView.setText(String.valueOf(progressResult));
			int sliderWidth = seekBar.getWidth();
			// The 40 matches the seek bar's side padding, so the track spans the width minus 80.
			// For a 1080-pixel bar with max 9, progress 3 and a 40-pixel label: the track is 1000,
			// the ratio 0.333, and the label x is 333 - 20 + 40 = 353, centring it over the thumb.
			int sliderGap = 40;
			int totalWidth = sliderWidth - (2 * sliderGap);
			int seekProgress = progress;
			float ratio = seekProgress * 1.0f / seekBar.getMax();
			float position = (ratio * totalWidth) - selectedValueView.getWidth() / 2 + sliderGap;
			selectedValueView.setX(position);

		}
	}

	private View getRatingBar() {
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		BKUIAbsRatingBar ratingBar;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The top margin scales with the spacing set in the constructor.
		params.setMargins(0, (int) (0.35 * spacing), 0, 0);

		// default resources for star rating
		int bitmapSelect = R.drawable.star_selected;
		int bitmapUnselect = R.drawable.star_unselected;
		Bitmap bitmapSelect1 = null;
		Bitmap bitmapUnSelect1 = null;

		// The default star decoded here fixes the target size; every custom star and emoji is
		// scaled to fit within its width and height.
		bitmapSelect1 = BitmapFactory.decodeResource(getContext().getResources(), bitmapSelect);
		bitmapUnSelect1 = BitmapFactory.decodeResource(getContext().getResources(), bitmapUnselect);

		int height = bitmapSelect1.getHeight();
		int width = bitmapSelect1.getWidth();

		List<Bitmap> customStarSelect = new ArrayList<>();
		List<Bitmap> customStarUnSelect = new ArrayList<>();

		// customization for star rating
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setRatingSelectorResource(customStarSelect, customStarUnSelect,
					BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_STAR_RATING);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - star rating");
		}
		// Custom stars are used only when both lists have at least one entry, and then only the
		// first of each; otherwise the default star bitmaps stay.
		if (customStarSelect.size() > 0 && customStarUnSelect.size() > 0) {
			bitmapSelect1 = customStarSelect.get(0);
			bitmapUnSelect1 = customStarUnSelect.get(0);
			bitmapSelect1 = scaleBitmap(bitmapSelect1, width, height);
			bitmapUnSelect1 = scaleBitmap(bitmapUnSelect1, width, height);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - star rating : minimum size is 1 for selected and unselected star list");
		}

		// default resources for emoji rating
		List<Bitmap> emojiBitmapActive = decodeResources(R.drawable.verygood_smiley_select, R.drawable.good_smiley_select, R.drawable.nuetral_smiley_select,
				R.drawable.bad_smiley_select, R.drawable.verybad_smiley_select);
		List<Bitmap> emojiBitmapInactive = decodeResources(R.drawable.verygood_smiley_defult, R.drawable.good_smiley_defult, R.drawable.nuetral_smiley_defult,
				R.drawable.bad_smiley_defult, R.drawable.verybad_smiley_defult);

		List<Bitmap> customEmojiActive = new ArrayList<>();
		List<Bitmap> customEmojiInactive = new ArrayList<>();

		// customization for emoji rating
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setRatingSelectorResource(customEmojiActive, customEmojiInactive, BKActivityTypes.ACTIVITY_RATINGS,
					BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_EMOJI_RATING);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - emoji rating");
		}
		// The emoji override needs at least five images in each list, and only the first five are
		// used. With fewer, the defaults stay, so the bar never mixes custom and default emojis.
		if (customEmojiActive.size() >= 5 && customEmojiInactive.size() >= 5) {
			emojiBitmapActive.clear();
			emojiBitmapInactive.clear();
			for (int i = 0; i < 5; i++) {
				emojiBitmapActive.add(scaleBitmap(customEmojiActive.get(i), width, height));
				emojiBitmapInactive.add(scaleBitmap(customEmojiInactive.get(i), width, height));

			}
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"can't apply customization : Rating - emoji rating : minimum size is 5 for active and inactive emojis");
		}

		// Only the emoji type gets the emoji bar; every other type reaching here gets the star
		// bar.
		if (this.ratingData.getRatingType() == RatingOptions.RatingType.RATING_EMOJI.getValue()) {
			ratingBar = new BKUIEmojiBar(getContext(), emojiBitmapActive, emojiBitmapInactive); // custom emoji rating
			ratingBar.setLayoutParams(params);
			ratingBar.setRating(ratingData.getRating());
			ratingBar.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
					// The float rating is truncated to an int before being stored, so 3.7 would
					// become 3.
					ratingData.setRatingValue((int) rating);
				}

			});
		} else {
			BKUIRatingBar starRatingBar = new BKUIRatingBar(getContext(), bitmapSelect1, bitmapUnSelect1);// custom star rating
			ratingBar = starRatingBar;
			starRatingBar.setLayoutParams(params);
			starRatingBar.setRating(ratingData.getRating());
			starRatingBar.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
					ratingData.setRatingValue((int) rating);
				}

			});
		}
		return ratingBar;
	}

	/**
	 * Returns pixels: 70% of the display width when isWidth is true, otherwise 35% of the display
	 * height.
	 */
	private int getScreenDimension(boolean isWidth) {

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		if (isWidth) {
			return (int) (displayMetrics.widthPixels * 0.7);
		}
		return (int) (displayMetrics.heightPixels * 0.35);
	}

	/**
	 * Only shrinks, never enlarges, and keeps the aspect ratio so the result fits inside w by h. A
	 * 200x100 bitmap into 50x50 gets factor min(0.25, 0.5) = 0.25 and becomes 50x25; a bitmap
	 * already within bounds is returned unchanged.
	 */
	public static Bitmap scaleBitmap(Bitmap defaultBitMap, int w, int h) {
		if (w < defaultBitMap.getWidth() || h < defaultBitMap.getHeight()) {
			float aspectRatio = Math.min(w / (float) defaultBitMap.getWidth(), h / (float) defaultBitMap.getHeight());
			int width = (int) (aspectRatio * defaultBitMap.getWidth());
			int height = (int) (defaultBitMap.getHeight() * aspectRatio);
			defaultBitMap = Bitmap.createScaledBitmap(defaultBitMap, width, height, true);
		}
		return defaultBitMap;
	}

	/**
	 * Decodes each resource in argument order, so the list order matches the ids passed.
	 */
	private List<Bitmap> decodeResources(int... resIDs) {
		List<Bitmap> resources = new ArrayList<>();
		for (int resID : resIDs) {
			Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), resID);
			resources.add(bmp);
		}
		return resources;
	}

}

/*
 * Builds and drives the on-screen flow for one rating activity. The constructor prepares the
 * rating, feedback and redirection views and their listeners. buildView assembles them into a root
 * layout inside a BKRatingActivityLayout and resumes at the step stored in RatingData's state.
 * Input from the click listeners and RatingChangeListener is routed by rating type to the star,
 * slider or like/dislike handler, which either moves to the feedback view, switches to the yes/no
 * redirection row, or submits. Submitting sends the rating JSON, sets state 3, shows a thank-you
 * view and, after a delay, slides the root layout away before telling the survey listener to move
 * on. buildView must run before any rating callback, since the handlers use submitButton,
 * yesNoLayout and rootLayout, which it creates.
 */
package com.quadavan.activity.ratings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.ratings.views.BKRatingActivityLayout;
import com.quadavan.activity.ratings.views.BKRatingFeedbackView;
import com.quadavan.activity.ratings.views.BKRatingRedirectionView;
import com.quadavan.activity.ratings.views.BKRatingView;
import com.quadavan.activity.ratings.views.ViewCallback;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.apirequests.OpinionSubmitRequest;
import com.quadavan.apirequests.RatingsRequest;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ScreenUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RatingActivityView
{
	/**
	 * Wrapper layout that receives the logo, the current content view through setThanksView, and
	 * the bottom button container.
	 */
	private BKActivityLayout activityLayout;
	/**
	 * Null until buildView runs; the feedback animation and the delayed finish animations run on
	 * it.
	 */
	public RelativeLayout rootLayout = null;
	private ActivityData activityData = null;
	/**
	 * Taken from activityData in the constructor; holds the current rating, the thresholds, the
	 * flags and the step state read by handleRatingType.
	 */
	private RatingData ratingData = null;
	private RelativeLayout buttonContainer;
	/**
	 * Hidden when switching to redirection; its visibility also decides whether the feedback
	 * animation is reversed.
	 */
	private View ratingView = null;
	private BKRatingFeedbackView feedbackView = null;
	private View redirectionView = null;
	/**
	 * Its click listener is swapped from submitClickListener to skipClickListener once the
	 * feedback view is shown.
	 */
	private Button submitButton;
	/**
	 * Row of YES and NO buttons, hidden until showRedirectionView shows it in place of the submit
	 * button.
	 */
	private LinearLayout yesNoLayout;
	private SurveyNavigationListener surveyListener = null;
	private ImageView logoView;
	private ScreenSizeHelper sizeProvider;
	/**
	 * Invoked by the submit button once a positive rating exists; it routes to the handler for the
	 * rating type.
	 */
	private RatingListener ratingSubmitListener;
	/**
	 * Called by skipClickListener while the feedback view is shown, and submits the rating as it
	 * stands.
	 */
	private FeedbackSubmitListener skipCallback;
	/**
	 * Receives the YES and NO taps forwarded by submitClickListener.
	 */
	private RedirectionListener redirectionHandler;

	/**
	 * ratingData must be set before initRatingState runs. The context is wrapped once and shared
	 * by SubmitCallback and RatingChangeListener, so neither holds it strongly.
	 */
	public RatingActivityView(Context context, ActivityData data, SurveyNavigationListener listener)
	{
		activityData = data;
		ratingData = activityData.getRatingsData();
		initRatingState(context);
		surveyListener = listener;
		WeakReference<Context> ref = new WeakReference<Context>(context);
		skipCallback = new SubmitCallback(this, ref);
		ratingSubmitListener = new RatingChangeListener(this, ref);
		activityLayout = new BKRatingActivityLayout(context, BKActivityTypes.ACTIVITY_RATINGS, listener, activityData);
		sizeProvider = new ScreenSizeHelper(context);
		redirectionHandler = new RedirectionListener(this);
		createRatingViews(context);
	}

	/**
	 * Resets the display flag to its default, then forces it off when the device is in landscape
	 * and the rating is full screen. A full-screen rating opened in portrait keeps the default;
	 * the same rating in landscape gets false.
	 */
	private void initRatingState(Context context)
	{
		ratingData.setDisplayEnabled(ratingData.isDisplayEnabledByDefault());
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ratingData.isFullScreen())
		{
			ratingData.setDisplayEnabled(false);
		}
	}

	/**
	 * Creates a fresh root layout on each call and fills activityLayout with the logo, the rating
	 * view and the button container. It then calls handleRatingType, so a rating already in state
	 * 1, 2 or 3 reopens at that step.
	 */
	public RelativeLayout buildView(Context context)
	{
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Stays false when there are no UI preferences, so the thanks view is set without an image
		// logo.
		boolean isImageLogo = false;
		if (QuadaVanCore.getInstance().uiPrefComponents != null)
		{
			logoView = createLogoView(context);
			logoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// 1 means portrait
			if (ScreenUtils.getOrientation(context) == 1)
			{
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForImageView(logoView, BKActivityTypes.ACTIVITY_RATINGS,
								BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
			}
			else
			{
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForImageView(logoView, BKActivityTypes.ACTIVITY_RATINGS,
								BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
			}
			// The logo counts as an image only if the preferences gave it a drawable or a
			// background. This flag drives the logo visibility and is passed on to setThanksView.
			isImageLogo = (logoView.getDrawable() != null || logoView.getBackground() != null);
			activityLayout.setLogoVisibility(isImageLogo);
			if (logoView.getVisibility() == View.VISIBLE)
			{
				activityLayout.setLogoView(logoView);
			}
		}

		// The redirection view starts hidden; showRedirectionView makes it visible.
		redirectionView.setVisibility(View.GONE);
		activityLayout.setThanksView(ratingView, false, false, false, isImageLogo);
		activityLayout.setBottomView(createButtonContainer(context));
		activityLayout.setSkipVisibility(ratingData.isSkipEnabled());
		rootLayout.addView(activityLayout);
		// Must run after the bottom view is set, because the state handlers change the visibility
		// of the submit button and the yes/no row.
		handleRatingType(context);

		return rootLayout;

	}

	/**
	 * Holds both the submit button and the yes/no row; once redirection is shown, only the row is
	 * visible.
	 */
	private RelativeLayout createButtonContainer(Context context)
	{
		buttonContainer = new RelativeLayout(context);
		buttonContainer.setId(R.id.RATING_BUTTON_VIEW);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonContainer.setLayoutParams(params);

		// Rounded styles get an even padding taken from the line spacing; plain styles get only a
		// 2-pixel top gap.
		if (ratingData.isRounded())
		{
			int paddingVal = sizeProvider.getLineSpacing();
			buttonContainer.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
		}
		else
		{
			buttonContainer.setPadding(0, 2, 0, 0);
		}
		buttonContainer.addView(createSubmitButton(context));
		buttonContainer.addView(createYesNoLayout(context));
		return buttonContainer;

	}

	/**
	 * Picks the rounded or plain button class from the rating style, applies the default styling,
	 * then lets the UI preferences override it.
	 */
	private Button createSubmitButton(Context context)
	{
		if (ratingData.isRounded())
		{
			submitButton = new RoundedButtonOpenSansSemiBold(context);
		}
		else
		{
			submitButton = new ButtonOpenSansSemiBold(context);
		}
		submitButton.setMaxLines(1);
		submitButton.setSingleLine();
		submitButton.setEllipsize(TextUtils.TruncateAt.END);
		submitButton.setId(R.id.RATING_BUTTON_SUBMIT_RATING);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Both values are 5 dp converted to pixels; at a density of 2.0 that gives 10 pixels.
		int margin = (int) (5.0f * (context.getResources().getDisplayMetrics().density));
		int pad = (int) (5.0f * context.getResources().getDisplayMetrics().density);
		submitButton.setPadding(margin, pad, margin, pad);
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(sizeProvider.getHeaderTextSize());
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setLayoutParams(params);
		submitButton.setBackgroundColor(Color.parseColor("#458bba"));
		submitButton.setText(ratingData.getSubmitButtonText());
		// Starts on submitClickListener, which dispatches on this button's id.
		submitButton.setOnClickListener(submitClickListener);
		if (QuadaVanCore.getInstance().uiPrefComponents != null)
		{
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_RATINGS,
							BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
		}
		return submitButton;
	}

	/**
	 * The row is built hidden. Its height is the bottom layout share times the screen size for
	 * non-full-screen ratings, or times the layout size for full-screen ones.
	 */
	private View createYesNoLayout(Context context)
	{
		yesNoLayout = new LinearLayout(context);
		yesNoLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams params;
		if (ratingData != null && !ratingData.isFullScreen())
		{
			// For example, a share of 0.1 and a size of 1200 gives a height of 120 pixels.
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getScreenSize(false, context)));
		}
		else
		{
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getLayoutSize(false, context)));
		}
		yesNoLayout.setId(R.id.RATING_YES_NO_VIEW);
		yesNoLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A weight sum of 2 matches the two buttons of weight 1 each; the divider keeps a fixed
		// width outside the weights.
		yesNoLayout.setWeightSum(2);
		yesNoLayout.setGravity(Gravity.CENTER_VERTICAL);
		yesNoLayout.setLayoutParams(params);
		Button yesBtn = createRedirectionButton(context, R.id.RATING_BUTTON_REDIRECTION_YES, "YES");
		View divider = new View(context);
		// The divider is 2 pixels wide, or the line spacing for rounded styles. It is transparent,
		// so it shows only as a gap.
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
		if (ratingData.isRounded())
		{
			dividerParams.width = sizeProvider.getLineSpacing();
		}
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.TRANSPARENT);
		Button noBtn = createRedirectionButton(context, R.id.RATING_BUTTON_REDIRECTION_NO, "NO");

		yesNoLayout.addView(yesBtn);
		yesNoLayout.addView(divider);
		yesNoLayout.addView(noBtn);

		return yesNoLayout;
	}

	/**
	 * Width 0 with weight 1 makes the buttons split the row evenly; the height follows the same
	 * rule as the row.
	 */
	private Button createRedirectionButton(Context context, int id, String title)
	{
		Button redirectionBtn;
		if (ratingData.isRounded())
		{
			redirectionBtn = new RoundedButtonOpenSansSemiBold(context);
		}
		else
		{
			redirectionBtn = new ButtonOpenSansSemiBold(context);
		}
		LinearLayout.LayoutParams params = null;
		if (ratingData != null && !ratingData.isFullScreen())
		{
			params = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getScreenSize(false, context)));
		}
		else
		{
			params = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getLayoutSize(false, context)));
		}
		redirectionBtn.setId(id);
		redirectionBtn.setTextSize(sizeProvider.getTitleTextSize());
		redirectionBtn.setBackgroundColor(Color.parseColor("#458bba"));
		redirectionBtn.setCompoundDrawablePadding(5);
		redirectionBtn.setSingleLine(true);
		redirectionBtn.setEllipsize(TextUtils.TruncateAt.END);
		redirectionBtn.setTypeface(Typeface.DEFAULT_BOLD);
		redirectionBtn.setTextColor(Color.WHITE);
		redirectionBtn.setText(title);
		redirectionBtn.setGravity(Gravity.CENTER);
		params.weight = 1;
		if (QuadaVanCore.getInstance().uiPrefComponents != null)
		{
			// Chooses the preference style by id: submit ids get the submit style, while YES and
			// NO each get their own button style.
			if (id == R.id.RATING_BUTTON_SUBMIT_RATING || id == R.id.RATING_BUTTON_SUBMIT_FEEDBACK)
			{
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(redirectionBtn, BKActivityTypes.ACTIVITY_RATINGS,
								BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
			}
			else if (id == R.id.RATING_BUTTON_REDIRECTION_YES)
			{
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(redirectionBtn, BKActivityTypes.ACTIVITY_RATINGS,
								BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_RATING_YES_BUTTON);
			}
			else if (id == R.id.RATING_BUTTON_REDIRECTION_NO)
			{
				QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(redirectionBtn, BKActivityTypes.ACTIVITY_RATINGS,
								BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_RATING_NO_BUTTON);
			}
		}

		// Both buttons share submitClickListener, which tells them apart by id.
		redirectionBtn.setOnClickListener(submitClickListener);
		redirectionBtn.setLayoutParams(params);
		return redirectionBtn;
	}

	/**
	 * Called at the end of buildView; any state other than 1, 2 or 3 leaves the rating view
	 * showing.
	 */
	private void handleRatingType(Context context)
	{
		// state 1: feedback, 2: redirection, 3: done
		if (ratingData.getState() == 1)
		{
			showFeedbackView();
		}
		else if (ratingData.getState() == 2)
		{
			showRedirectionView();
		}
		else if (ratingData.getState() == 3)
		{
			showDelayedFinish(context);
		}
	}

	private ImageView createLogoView(Context context)
	{
		ImageView logoView = new ImageView(context);
		logoView.setId(R.id.RATING_LOGO_LAYOUT_ID);
		logoView.setVisibility(View.VISIBLE);
		logoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return logoView;
	}

	/**
	 * Each view gets its own listener instance, separate from the listener fields created in the
	 * constructor.
	 */
	private void createRatingViews(Context context)
	{
		ratingView = new BKRatingView(context, ratingData, new RatingChangeListener(this, new WeakReference<Context>(context)));
		redirectionView = new BKRatingRedirectionView(context, new RedirectionListener(this), ratingData);
		feedbackView = new BKRatingFeedbackView(context, ratingData);
	}

	/**
	 * Sets state 1 first, so a rebuilt view reopens on feedback. It then animates the inner layout
	 * and swaps in the feedback view at the animation's midpoint.
	 */
	private void animateToFeedback()
	{
		ratingData.setState(1);
		RatingAnimation animation = new RatingAnimation(rootLayout, rootLayout)
		{
			@Override
			protected void onMidpoint()
			{
				onAnimationDone();
			}
		};
		animation.setAnimationListener(emptyAnimationListener);
		// When the rating view has been hidden, as after redirection, reverse is called before the
		// animation starts.
		if (ratingView.getVisibility() == View.GONE)
		{
			animation.reverse();
		}

		activityLayout.getInnerLayout().startAnimation(animation);
	}

	private void onAnimationDone()
	{
		showFeedbackView();
	}

	/**
	 * Replaces the content with the feedback view and turns the submit button into a skip action
	 * that submits the rating as entered.
	 */
	private void showFeedbackView()
	{
		activityLayout.setThanksView(feedbackView, false, false, false, false);
		submitButton.setVisibility(Button.VISIBLE);
		submitButton.setOnClickListener(skipClickListener);
	}

	/**
	 * A star rating at or above the redirection threshold goes to redirection when redirection is
	 * enabled; otherwise it goes to feedback if that is enabled, else straight to submission. With
	 * threshold 4, a rating of 5 shows the yes/no row, and a rating of 3 with feedback enabled
	 * opens feedback.
	 */
	private void handleStarRating(Context context)
	{
		if (ratingData.isRedirectionEnabled() && ratingData.getRating() >= ratingData.getRedirectionThreshold())
		{
			showRedirectionView();
		}
		else if (ratingData.isFeedbackEnabled())
		{
			animateToFeedback();
		}
		else
		{
			submitRating(context);
		}
	}

	/**
	 * Sets state 2 and swaps the rating view and submit button for the redirection view and the
	 * yes/no row; skip visibility is reapplied from ratingData.
	 */
	private void showRedirectionView()
	{
		ratingData.setState(2);
		ratingView.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		yesNoLayout.setVisibility(View.VISIBLE);
		activityLayout.setThanksView(redirectionView, false, false, true, false);
		redirectionView.setVisibility(View.VISIBLE);
		activityLayout.setSkipVisibility(ratingData.isSkipEnabled());

	}

	/**
	 * Reached for every type that is neither like/dislike nor star. The slider and non-slider
	 * branches compare the rating to the feedback threshold in opposite directions.
	 */
	private void handleSliderRating(Context context)
	{
		if (ratingData.getRatingType() == RatingOptions.RatingType.RATING_SLIDER.getValue())
		{
			// Feedback opens when it is enabled and the rating is at or below the feedback
			// threshold or the minimum rating. With threshold 3, a rating of 2 opens feedback and
			// a rating of 4 submits.
			if ((ratingData.isFeedbackEnabled() && ratingData.getRating() <= ratingData.getFeedbackThreshold()) || (ratingData.isFeedbackEnabled() && ratingData.getRating() <= ratingData.getMinimumRating()))
			{
				animateToFeedback();
			}
			else
			{
				submitRating(context);
			}
		}
		else
		{
			// Here feedback opens when the rating is at or above the threshold, or is 0 or less.
			if ((ratingData.isFeedbackEnabled() && ratingData.getRating() >= ratingData.getFeedbackThreshold()) || (ratingData.isFeedbackEnabled() && ratingData.getRating() <= 0))
			{
				animateToFeedback();
			}
			else
			{
				submitRating(context);
			}
		}
	}

	/**
	 * A selection is required first. With feedback disabled, any selection submits. With feedback
	 * enabled, an unselected or dislike value opens feedback and anything else submits.
	 */
	private void handleLikeDislike(Context context)
	{
		if (!ratingData.isOptionSelected())
		{
			Toast.makeText(context, "Please select any one option.", Toast.LENGTH_LONG).show();
			return;
		}
		else if (!ratingData.isFeedbackEnabled())
		{
			submitRating(context);
		}
		else if (ratingData.getRating() == RatingOptions.LikeState.RATING_UNSELECTED.getValue() || ratingData.getRating() == RatingOptions.LikeState.RATING_DIS_LIKE.getValue())
		{
			animateToFeedback();
		}
		else
		{
			submitRating(context);
		}
	}

	/**
	 * Each slot gets its own instance, since an Android view can belong to only one parent.
	 */
	private void showThankYou(Context context)
	{
		activityLayout.setDescriptionView(createThankYouView(context), true);
		activityLayout.setThanksView(createThankYouView(context), true, true, false, false);
	}

	/**
	 * The height is 30% of the activity layout's current height, or the full height when full
	 * screen. A layout of 600 pixels gives 180.
	 */
	private View createThankYouView(Context context)
	{
		RelativeLayout container = new RoundedRelativeLayout(context);
		RelativeLayout.LayoutParams params = null;
		if (!ratingData.isFullScreen())
		{
			int size = (int) (0.3 * activityLayout.getHeight());
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
		}
		else
		{
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activityLayout.getHeight());
		}
		container.setLayoutParams(params);
		container.setGravity(Gravity.CENTER);

		TextView thankYouLabel = new TextViewOpenSansRegular(context);
		thankYouLabel.setPadding(15, 15, 15, 15);
		thankYouLabel.setTextSize(sizeProvider.getBodyTextSize());
		thankYouLabel.setTextColor(Color.parseColor("#717171"));
		thankYouLabel.setLayoutParams(params);
		thankYouLabel.setTextColor(Color.parseColor("#717171"));
		thankYouLabel.setGravity(Gravity.CENTER);
		thankYouLabel.setBackgroundResource(R.drawable.rounded_corners_blue);
		if (QuadaVanCore.getInstance().uiPrefComponents != null)
		{
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(thankYouLabel, BKActivityTypes.ACTIVITY_RATINGS,
							BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
		}

		// An empty custom text falls back to the thank-you string resource.
		if (ratingData.getThankYouText().isEmpty())
		{
			thankYouLabel.setText(R.string.thank_you_label);
		}
		else
		{
			thankYouLabel.setText(ratingData.getThankYouText());
		}

		container.addView(thankYouLabel);

		return container;
	}

	/**
	 * Submits through the view, which is held weakly. It is created once in the constructor and
	 * used by skipClickListener.
	 */
	private static final class SubmitCallback implements FeedbackSubmitListener
	{
		private WeakReference<RatingActivityView> activityRef;
		private WeakReference<Context> contextRef;

		public SubmitCallback(RatingActivityView view, WeakReference<Context> ref)
		{
			contextRef = ref;
			activityRef = new WeakReference<RatingActivityView>(view);
		}

		@Override
		public void onSubmit()
		{
			activityRef.get().submitRating(contextRef.get());
		}
	}

	/**
	 * YES sends the rating, advances the survey and opens the app's store listing. NO shows the
	 * thanks view and submits. Both do nothing if the view has been collected.
	 */
	private static final class RedirectionListener implements ViewCallback
	{
		private WeakReference<RatingActivityView> activityRef;

		public RedirectionListener(RatingActivityView viewValue)
		{
			activityRef = new WeakReference<RatingActivityView>(viewValue);
		}

		@Override
		public void onViewAttached(View view)
		{
			RatingActivityView viewValue = activityRef.get();
			if (viewValue != null)
			{
				// Sending the data and advancing the page both happen before the store is opened.
				viewValue.sendRatingData(view.getContext());
				viewValue.surveyListener.onNextPage();
				viewValue.openPlayStore(view.getContext());
			}
		}

		@Override
		public void onViewDetached(View view)
		{
			RatingActivityView viewValue = activityRef.get();
			if (viewValue != null)
			{
				viewValue.showThankYou(view.getContext());
				// submitRating shows the thank-you view again and starts the delayed finish.
				viewValue.submitRating(view.getContext());
			}
		}
	};

	/**
	 * Dispatches by rating type; any type other than like/dislike and star goes to the slider
	 * handler. It does nothing if the view or the context is gone.
	 */
	private static final class RatingChangeListener implements RatingListener
	{
		private WeakReference<Context> contextRef;
		private WeakReference<RatingActivityView> activityRef;

		public RatingChangeListener(RatingActivityView viewVal, WeakReference<Context> cxtRef)
		{
			contextRef = cxtRef;
			activityRef = new WeakReference<RatingActivityView>(viewVal);
		}

		@Override
		public void onRatingChanged()
		{
			RatingActivityView viewValue = activityRef.get();
			if (viewValue != null)
			{
				if (viewValue.ratingData.getRatingType() == RatingOptions.RatingType.RATING_LIKE_DISLIKE.getValue())
				{
					Context cxtVal = contextRef.get();
					if (cxtVal != null)
					{
						viewValue.handleLikeDislike(cxtVal);
					}
				}
				else if (viewValue.ratingData.getRatingType() == RatingOptions.RatingType.RATING_STAR.getValue())
				{
					Context cxtVal = contextRef.get();
					if (cxtVal != null)
					{
						viewValue.handleStarRating(cxtVal);
					}
				}
				else
				{
					Context cxtVal = contextRef.get();
					if (cxtVal != null)
					{
						viewValue.handleSliderRating(cxtVal);
					}
				}
			}
		}
	}

	/**
	 * Every submission is followed by state 3, the thank-you view and the exit animation.
	 */
	private void submitRating(Context context)
	{
		sendRatingData(context);
		showDelayedFinish(context);
	}

	/**
	 * Sets state 3, so a rebuild goes straight to the finish step. It shows thanks, then after 800
	 * ms posts the slide animations on the calling thread's looper.
	 */
	private void showDelayedFinish(final Context context)
	{
		ratingData.setState(3);
		showThankYou(context);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// startAnimation replaces any animation already set on the view, so the flow
				// continues through slideOutView's listener. That listener starts slideInView, and
				// the end of slideInView advances the survey.
				slideInView(rootLayout);
				slideOutView(rootLayout);
			}
		}, 800);
	}

	/**
	 * Ends the activity by telling the survey listener to go to the next page when the slide-in
	 * finishes.
	 */
	private Animation.AnimationListener finishAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			surveyListener.onNextPage();
		}
	};

	/**
	 * Tries the store app's details page for this package first. If no activity handles that, it
	 * falls back to the store's web page. Any other exception from the first attempt is logged.
	 */
	public void openPlayStore(Context context)
	{
		final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
		try
		{
			String url = "market://details?id=" + appPackageName;
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(appIntent);
		}
		catch (ActivityNotFoundException anfe)
		{

			String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(webIntent);
		}
		catch (Exception e)
		{

			BKUtilLogger.showErrorLog("bk_test", "Exception Occured, Can't open the app in google play store.", e);

		}

	}

	/**
	 * Serializes the whole activity data to JSON and submits it, then runs the repeat check for
	 * this campaign and activity.
	 */
	private void sendRatingData(Context context)
	{
		RatingsRequest ratingsRequest = new RatingsRequest();
		JSONObject requestObject = ratingsRequest.toJson(activityData);
		OpinionSubmitRequest opinionSubmitRequest = new OpinionSubmitRequest(context);
		opinionSubmitRequest.submit(requestObject);
		BadgeStatusManager badgeStatusManager = new BadgeStatusManager(context);
		badgeStatusManager.checkActivityRepeats(activityData.getCampaignId(), activityData.getActivityId(), false);

	}

	/**
	 * Moves 45 pixels left over 350 ms and holds the end position; its listener then starts
	 * slideInView.
	 */
	private void slideOutView(View view)
	{
		TranslateAnimation slideAnimation = new TranslateAnimation(0, -45, 0, 0);
		view.setAnimation(slideAnimation);
		slideAnimation.setAnimationListener(slideOutAnimationListener);
		slideAnimation.setDuration(350);
		slideAnimation.setFillAfter(true);
		view.startAnimation(slideAnimation);
	}

	/**
	 * Moves from 45 pixels left to a full screen width right over 700 ms, carrying the layout off
	 * screen; its end advances the survey.
	 */
	private void slideInView(View view)
	{
		ScreenSizeHelper sHelper = new ScreenSizeHelper(view.getContext());
		TranslateAnimation slideAnimation1 = new TranslateAnimation(-45, sHelper.getScreenWidth(), 0, 0);
		view.setAnimation(slideAnimation1);
		slideAnimation1.setAnimationListener(finishAnimationListener);
		slideAnimation1.setDuration(700);
		slideAnimation1.setFillAfter(true);
		view.startAnimation(slideAnimation1);
	}

	private Animation.AnimationListener slideOutAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			slideInView(rootLayout);
		}
	};

	/**
	 * No-op listener for the feedback animation, whose view swap happens in onMidpoint instead.
	 */
	private Animation.AnimationListener emptyAnimationListener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{

		}
	};

	/**
	 * Dispatches by button id. Submit continues only if the rating is above 0; YES and NO go to
	 * the redirection handler.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int viewId = view.getId();
			if (viewId == R.id.RATING_BUTTON_SUBMIT_RATING)
			{
				// Recorded before the check, so a rating of 0 is stored as submitted even though
				// the toast stops progress.
				ratingData.setSubmittedRating(ratingData.getRating());

				if (ratingData.getRating() > 0)
				{
					ratingSubmitListener.onRatingChanged();
				}
				else
				{
					Toast.makeText(view.getContext(), "Please rate before submitting.", Toast.LENGTH_SHORT).show();
				}
			}
			else if (viewId == R.id.RATING_BUTTON_REDIRECTION_YES)
			{

				redirectionHandler.onViewAttached(view);

			}
			else if (viewId == R.id.RATING_BUTTON_REDIRECTION_NO)
			{

				redirectionHandler.onViewDetached(view);

			}

		}
	};

	/**
	 * Installed by showFeedbackView in place of submitClickListener.
	 */
	private View.OnClickListener skipClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			skipCallback.onSubmit();
		}
	};
}

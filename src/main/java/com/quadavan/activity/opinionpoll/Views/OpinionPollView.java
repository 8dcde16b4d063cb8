/*
 * Builds and drives an opinion-poll screen: a question with a one-column option list and a submit
 * button, then a results graph, then a thank-you view that slides off before moving to the next
 * page. The constructor reads the poll config and creates the activity layout, the graph and the
 * flip listener. buildView assembles the views, then setupPhase resumes at the saved poll state.
 * Submitting a choice sets state 1 and flips to the graph, which shows results. Pressing the
 * button again sets state 2, sends the answer and runs the chained slide animations that end in
 * surveyListener.onNextPage(). pollData, selectedIndex, animatedLayout and submitButton are shared
 * by all these steps, so buildView must run before any click or flip.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.OpinionOptionListener;
import com.quadavan.activity.opinionpoll.OptionsAdapter;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollConfig;
import com.quadavan.activity.opinionpoll.pojos.PollOption;
import com.quadavan.activity.ratings.RatingAnimation;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.apirequests.OpinionPollRequest;
import com.quadavan.apirequests.OpinionSubmitRequest;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils2;
import com.quadavan.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class OpinionPollView {

    /**
     * Taken from activityData. Its pollState picks the phase on rebuild, and the option listener
     * changes that state as the user moves on.
     */
    private OpinionPollConfig pollData = null;
    private ActivityData activityData = null;
    private BKOpinionGraphView graphView = null;
    private InboxDatabaseOperations opinionDatabase;
    BKActivityTypes activityType;
    BKActivityLayout activityLayout;
    private SurveyNavigationListener surveyListener = null;
    private TextView descriptionView = null;
    RelativeLayout bottomBar, centreLayout;
    /**
     * The index handed to graphView.showResults. It is set from the submitted position, or
     * restored in setupPhase.
     */
    private int selectedIndex = 0;
    /**
     * Starts as the wrapper returned by buildView. The flip listener replaces it with
     * activityLayout, so the thank-you slides then move the activity layout itself.
     */
    private RelativeLayout animatedLayout = null;
    /**
     * One button serves both phases: it starts on submitClickListener and is rebound to
     * skipClickListener once the graph is shown.
     */
    Button submitButton;

    /**
     * pollData must be assigned first, because applyOrientationSettings and createGraphView read
     * it. optionListener is a field initializer, so it is already set when createGraphView passes
     * it on. surveyUtils must be set here, since buildView uses it.
     */
    public OpinionPollView(Context context, ActivityData activityData, SurveyNavigationListener pListener) {
        this.activityData = activityData;
        pollData = this.activityData.getOpinionPollData();
        applyOrientationSettings(context);
        surveyListener = pListener;
        opinionDatabase = new InboxDatabaseOperations(context);
        activityType = BKActivityTypes.ACTIVITY_OPINION_POLL;
        activityLayout = new BKOpinionPollActivityLayout(context, activityType, surveyListener, activityData);
        surveyUtils = new ScreenSizeHelper(context);
        createGraphView(context);
        flipListener = new FlipAnimationListener(new WeakReference<>(context));
    }

    /**
     * Replaces the content with thank-you views, then waits 800 ms before the slide-out. The chain
     * runs slide-out, then descriptionAnimationListener, then slide-in, then surveyEndListener,
     * which finally calls onNextPage.
     */
    private void showThanks(final Context context) {
        updateThanksViews(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSlideOut(animatedLayout);
            }
        }, 800);
    }

    /**
     * Sets showImage to the config's image flag, except in landscape with full screen, where it is
     * forced off. Example: landscape, full screen and image enabled gives false; portrait with the
     * same config gives true.
     */
    private void applyOrientationSettings(Context context) {
        boolean imageEnabled = pollData.isImageEnabled();
        boolean bkbkOrientation = pollData.isFullScreen();
        pollData.setShowImage(imageEnabled);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && bkbkOrientation) {
            pollData.setShowImage(false);
        }
    }

    /**
     * Must be called once before any interaction. It creates centreLayout, bottomBar, submitButton
     * and animatedLayout, which the listeners and animations use later.
     */
    public RelativeLayout buildView(Context context) {
        animatedLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams marketingLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        animatedLayout.setLayoutParams(marketingLayout);
        boolean isLogoVisible = true;
        centreLayout = new RelativeLayout(context);
        centreLayout.setContentDescription("centreLayout");
        // Uses the same height as the thank-you view built by createThanksView, so swapping the
        // two does not change the size.
        RelativeLayout.LayoutParams cl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, computeLayoutHeight(context));
        centreLayout.setLayoutParams(cl);
        RelativeLayout descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-in-centre");
        descriptionLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView question = new TextViewOpenSansRegular(context);
        question.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This id is the anchor for the grid's BELOW rule in the non-full-screen layout.
        question.setId(R.id.OPINION_ID_DESCRIPTION);
        question.setTextSize(surveyUtils.getBodyTextSize());
        question.setMaxLines(4);
        question.setEllipsize(TextUtils.TruncateAt.END);
        question.setTextColor(Color.parseColor("#717171"));
        question.setPadding(surveyUtils.getLargeMargin(), surveyUtils.getSmallMargin(), surveyUtils.getLargeMargin(), surveyUtils.getSmallMargin());
        question.setGravity(Gravity.CENTER);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(question, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        question.setText(pollData.getQuestion());
        descriptionLayout.addView(question);
        GridView optionsGrid = new GridView(context);
        optionsGrid.setContentDescription("GridView");
        optionsGrid.setNumColumns(1);
        RelativeLayout.LayoutParams gvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // In full screen the grid is centred vertically over the question. Otherwise it is stacked
        // below it.
        if (pollData.isFullScreen()) {
            optionsGrid.setPadding(surveyUtils.getSmallMargin(), 0, surveyUtils.getSmallMargin(), 0);
            gvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            gvParams.addRule(RelativeLayout.BELOW, R.id.OPINION_ID_DESCRIPTION);
        }
        optionsGrid.setLayoutParams(gvParams);
        optionsGrid.setScrollbarFadingEnabled(false);
        // The bottom margin grows by 5 px per option, e.g. 4 options give 20 px. The params object
        // was already attached, so the change applies at the next layout pass.
        gvParams.setMargins(10, 0, 10, (pollData.getOptions().size() * 5));
        // The adapter receives the first pre-selected index, or -1 when none is marked.
        OptionsAdapter adapter = new OptionsAdapter(context, pollData, findSelectedIndex());
        optionsGrid.setAdapter(adapter);
        descriptionLayout.addView(optionsGrid);
        bottomBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams bbParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (pollData.isRoundedStyle()) {
            int uniFormPadding = surveyUtils.getLineSpacing();
            bottomBar.setPadding(uniFormPadding, uniFormPadding, uniFormPadding, uniFormPadding);
        } else {
            bottomBar.setPadding(0, 2, 0, 0);
        }
        bottomBar.setId(R.id.OPINION_BOTTOM_BAR);
        if (pollData.isRoundedStyle()) {
            submitButton = new RoundedButtonOpenSansSemiBold(context);
        } else {
            submitButton = new ButtonOpenSansSemiBold(context);
        }
        submitButton.setMaxLines(1);
        submitButton.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams sb = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Converts dp to px and truncates. At density 2.0 this gives 10 px horizontal and 9 px
        // vertical padding (9.6 truncated).
        int densityPadding = (int) (5 * context.getResources().getDisplayMetrics().density);
        int verticalPadding = (int) (4.8 * context.getResources().getDisplayMetrics().density);
        submitButton.setPadding(densityPadding, verticalPadding, densityPadding, verticalPadding);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(surveyUtils.getHeaderTextSize());
        submitButton.setGravity(Gravity.CENTER);
        BKUIPrefComponents.BKBGColors colors = (new BKUIPrefComponents.BKBGColors());
        colors.setColor(Color.WHITE);
        submitButton.setBackgroundColor(Color.parseColor("#458bba"));
        submitButton.setLayoutParams(sb);
        submitButton.setOnClickListener(submitClickListener);
        ImageView logo = createLogoView(context);
        // Only with UI preferences present is the logo styled, picked per orientation. It counts
        // as visible only if styling gave it a drawable or a background. Without preferences the
        // logo is hidden.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
            logo.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (ScreenUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForImageView(logo, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
            } else {
                QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForImageView(logo, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
            }
            isLogoVisible = logo.getDrawable() != null || logo.getBackground() != null;
            activityLayout.setLogoVisibility(isLogoVisible);
            if (logo.getVisibility() == View.VISIBLE) {
                activityLayout.setLogoView(logo);
            }

        } else {
            isLogoVisible = false;
        }
        submitButton.setText(pollData.getSubmitText());
        bottomBar.addView(submitButton);
        centreLayout.addView(descriptionLayout);
        // The question block goes in as the main content. The same setter is later used to swap in
        // the graph and the thank-you view.
        activityLayout.setThanksView(centreLayout, false, false, false, isLogoVisible);
        activityLayout.setBottomView(bottomBar);
        activityLayout.setSkipVisibility(pollData.getSkipVisibility());
        animatedLayout.addView(activityLayout);
        // Runs last because it may replace the content just added and rebind submitButton.
        setupPhase(context);
        return animatedLayout;
    }

    // Restores the screen that matches the saved poll state: 1 shows the results graph, 2 the thank-you view.
    private void setupPhase(Context context) {
        if (pollData.getPollState() == 1) {
            activityLayout.setThanksView(graphView, false, false, false, false);
            submitButton.setOnClickListener(skipClickListener);
            // If no option is marked selected, findSelectedIndex gives -1, which is clamped so
            // showResults receives 0.
            selectedIndex = Math.max(0, findSelectedIndex());
            fetchResults(context);
        } else if (pollData.getPollState() == 2) {
            showThanks(context);
        }
    }

    private int computeLayoutHeight(Context context) {
        // Full-screen polls take the screen size; others take the layout size.
        int layoutHeight = !pollData.isFullScreen() ? BKActivityLayout.getLayoutSize(false, context) :
                BKActivityLayout.getScreenSize(false, context);
        return layoutHeight;
    }

    // Index of the first selected option, or -1 when none is selected.
    private int findSelectedIndex() {
        int selectedIndex = -1;
        ArrayList<PollOption> options = pollData.getOptions();
        // Stops at the first match, so if several options are flagged selected, the lowest index
        // wins.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).selected) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    private ImageView createLogoView(Context context) {
        ImageView logoImage = new ImageView(context);
        logoImage.setId(R.id.OPINION_LOGO_LAYOUT_ID);
        logoImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        logoImage.setLayoutParams(logoLayoutParam);
        return logoImage;
    }

    /**
     * The graph is built once, in the constructor. It shares pollData, so responses applied to
     * pollData later show up in it.
     */
    private void createGraphView(Context context) {
        BKUtilLogger.showInfoLog("bk_test", ":: :: ::OptionsSize: :: " + pollData.getOptions().size());
        graphView = new BKOpinionGraphView(context, pollData.isShowImage(), pollData, optionListener);
    }

    private void startRatingAnimation(Context context) {
        // Flips between the question block and the graph. flipListener swaps the content when the
        // flip starts and loads results when it ends.
        RatingAnimation flipper = new RatingAnimation(centreLayout, graphView);
        flipper.setAnimationListener(flipListener);
        // A GONE centreLayout means the view has already flipped, so the animation runs in
        // reverse.
        if (centreLayout.getVisibility() == View.GONE) {
            flipper.reverse();
        }
        activityLayout.getInnerLayout().startAnimation(flipper);
    }

    private void updateThanksViews(Context context) {
        // Two separate views are created because one view instance cannot be attached to two
        // parents.
        activityLayout.setDescriptionView(createThanksView(context), true);
        activityLayout.setThanksView(createThanksView(context), true, true, false, false);
    }

    private View createThanksView(Context context) {
        RelativeLayout thanksLayout = new RoundedRelativeLayout(context);
        int height = computeLayoutHeight(context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                height);
        thanksLayout.setLayoutParams(rlParams);
        thanksLayout.setGravity(Gravity.CENTER);
        TextView thanksText = new TextViewOpenSansRegular(context);
        thanksText.setPadding(15, 15, 15, 15);
        thanksText.setTextSize(surveyUtils.getBodyTextSize());
        thanksText.setTextColor(Color.parseColor("#717171"));
        thanksText.setLayoutParams(rlParams);
        thanksText.setTextColor(Color.parseColor("#717171"));
        thanksText.setGravity(Gravity.CENTER);

        thanksText.setBackgroundResource(R.drawable.rounded_corners_blue);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(thanksText, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
        }

        // An empty configured text falls back to the built-in thank-you string.
        if (pollData.getThankYouText().isEmpty()) {
            thanksText.setText(R.string.thank_you_label);
        } else {
            thanksText.setText(pollData.getThankYouText());
        }
        thanksLayout.addView(thanksText);
        thanksLayout.setClipChildren(false);
        thanksLayout.setClipToPadding(false);
        return thanksLayout;
    }

    private void animateSlideOut(final View view) {
        // Nudges the view 45 px to the left over 350 ms. fillAfter keeps it there until the
        // slide-in starts from that same -45 offset.
        TranslateAnimation animate = new TranslateAnimation(
                0, -45,
                0, 0);
        view.setAnimation(animate);
        animate.setAnimationListener(descriptionAnimationListener);
        animate.setDuration(350);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    Animation.AnimationListener descriptionAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animateSlideIn(animatedLayout);
        }
    };

    private void animateSlideIn(final View view) {
        ScreenSizeHelper helper = new ScreenSizeHelper(view.getContext());
        // Moves the view from -45 px to a full screen width to the right over 700 ms, taking it
        // off screen. Its end listener calls onNextPage.
        TranslateAnimation animate = new TranslateAnimation(
                -45, helper.getScreenWidth(),
                0, 0);
        view.setAnimation(animate);
        animate.setAnimationListener(surveyEndListener);
        animate.setDuration(700);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    Animation.AnimationListener surveyEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            surveyListener.onNextPage();
        }
    };

    /**
     * Shared by the graph view and the button listeners. Its two callbacks move the poll from
     * question to results, and from results to finish.
     */
    OpinionOptionListener optionListener = new OpinionOptionListener() {
        @Override
        public void onOptionSubmitted(int position, View view) {
            // The state is saved before the animation so that a rebuild through setupPhase resumes
            // at the graph.
            pollData.setPollState(1);
            selectedIndex = position;
            startRatingAnimation(view.getContext());
        }

        @Override
        public void onFinish(View view) {
            // Marks the poll finished, so a rebuild goes straight to the thank-you view. It then
            // sends the answer, records the status, checks badge repeats and starts the thank-you
            // sequence.
            pollData.setPollState(2);
            JSONObject data = new OpinionPollRequest().toJson(activityData);
            new OpinionSubmitRequest(view.getContext()).send(data);
            saveOpinion(activityData.getCampaignId(), activityData.getActivityId());
            new BadgeStatusManager(view.getContext()).checkActivityRepeats(activityData.getCampaignId(), activityData.getActivityId(), false);
            showThanks(view.getContext());
        }
    };

    private void fetchResults(Context context) {
        // When network use is not allowed, the graph shows whatever results pollData already
        // holds.
        if (NetworkUtils2.isNetworkAllowed(context)) {
            requestResults(context);
        } else {
            graphView.showResults(selectedIndex);
        }
    }

    private void requestResults(final Context context) {
        try {
            // The request's code argument is the opinion-poll type value in string form.
            int typeId = BKActivityTypes.ACTIVITY_OPINION_POLL.getValue();
            String specialCode = String.valueOf(typeId);
            UserInfoRequestBuilder builder = new UserInfoRequestBuilder(context);
            NetworkClient.execute(builder.buildRequest(specialCode, "", activityData.getActivityId(), activityData.getCampaignId()), new NetworkResponseListener() {
                @Override
                public void onResponse(int requestCode, String requestUrl, int responseCode, Object responseContent, String errorMessage) {
                    // A response code of 0 applies the server's counts to pollData. For any other
                    // code the graph is still shown, using the existing data.
                    if (responseCode == 0) {
                        new OpinionPollRequest().applyResponses(responseContent, pollData);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            graphView.showResults(selectedIndex);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submits the first selected option. With no selection, the user gets a toast and the
            // phase stays unchanged.
            if (pollData.hasSelection()) {
                optionListener.onOptionSubmitted(findSelectedIndex(), v);
            } else {
                Toast.makeText(v.getContext(), "Please select an option before submitting your opinion.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Attached once the results phase begins. A press finishes the poll instead of submitting
     * again.
     */
    View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            optionListener.onFinish(v);
        }
    };

    /**
     * Queries the stored status for this campaign, activity and the current user with tag 44. The
     * callback ignores the result.
     */
    public void saveOpinion(String campaignId, String activityId) {
        String userId = QuadaVanCore.getInstance().userId;
        opinionDatabase.queryActivityStatus(campaignId, activityId, userId, 44, new ResultCallback() {

            @Override
            public void onResult(ArrayList<ContentValues> pContentValuesList, byte requestedId, int tagId) {
            }
        });
    }

    /**
     * Created in the constructor with a weak reference to the context, so the listener does not
     * keep the context alive.
     */
    private Animation.AnimationListener flipListener;
    private class FlipAnimationListener implements Animation.AnimationListener {

        private WeakReference<Context> contextRef;

        public FlipAnimationListener(WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        /**
         * At the start of the flip, the graph is swapped in and the button rebound to finish.
         * animatedLayout is also pointed at activityLayout, which is what the later slide
         * animations move.
         */
        public void onAnimationStart(Animation animation) {
            activityLayout.setThanksView(graphView, false, false, false, false);
            submitButton.setOnClickListener(skipClickListener);
            animatedLayout = activityLayout;
        }


        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Results are loaded only after the flip ends, and only while the context is still
         * reachable. Otherwise the event is just logged.
         */
        public void onAnimationEnd(Animation animation) {
            Context context = contextRef.get();
            if (null != context) {
                fetchResults(context);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "on FlipAnimationEnd, context null");
            }
        }
    }

    /**
     * Provides text sizes, margins and spacing for every view built here. It is assigned in the
     * constructor before buildView reads it.
     */
    private ScreenSizeHelper surveyUtils;
}

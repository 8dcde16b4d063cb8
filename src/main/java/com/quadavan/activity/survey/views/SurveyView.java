/*
 * Builds and runs a paged survey screen. The constructor turns each question into a page view and
 * loads the pages into a BKUIViewPager. createLayout, which must be called after the constructor,
 * puts the header, the description or pager, and a bottom button bar into a
 * BKSurveyActivityLayout, then restores saved progress. Every button sends its clicks to onClick,
 * which moves pages through advancePage, goToPreviousPage and goToNextFromLayout. Progress is kept
 * in currentPage and in the Survey object's current-page, closed and submitted flags. Finishing
 * shows a thank-you view, submits the survey as JSON, and after 800 ms runs slide animations that
 * end in the listener's onNextPage.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.apirequests.ActivityResponseRequest;
import com.quadavan.apirequests.SurveyJsonConverter;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.QuadaVanCore;
import com.quadavan.uicomponents.BKUIViewPager;
import com.quadavan.uicomponents.ViewPagerAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as both the pager's page-change listener and the click listener for every button it
 * creates, so navigation state is kept in the fields below rather than in the views.
 */
@SuppressWarnings("deprecation")
public class SurveyView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private BKActivityLayout activityLayout;
    private RelativeLayout rootLayout;
    /**
     * Questions from the survey data, in page order; pages[i] is the view built for
     * questions.get(i).
     */
    private ArrayList<SurveyQuestion> questions;
    private String surveyTitle;
    private Survey surveyConfig;
    private TextView titleView;
    private RelativeLayout pagerContainer;
    private RelativeLayout descriptionContainer;
    private LinearLayout navigationLayout;
    private LinearLayout submitLayout;
    private LinearLayout continueLayout;
    private Button previousButton;
    private Button nextButton;
    private Button submitFinalButton;
    private Button nextLayoutButton;
    private TextView statusView;
    /**
     * Text restored on the navigation Next button when going back, because advancePage relabels it
     * "Submit" on the last page; createButton overwrites it with the styled button text.
     */
    private String nextLabel = "Next";
    private BKUIViewPager viewPager;
    /**
     * Index of the page being shown; advancePage and goToPreviousPage step it, and onPageSelected
     * resets it to the pager position after every page change.
     */
    private int currentPage = 0;
    /**
     * One view per question, sized from the question list; a slot stays null when
     * createQuestionView has no view for that question type.
     */
    private View[] pages;
    private boolean isLargeScreen;
    private SurveyNavigationListener surveyCallback;
    private ScreenSizeHelper surveyStyle;
    private LinearLayout nextLayout;
    /**
     * Text color used to highlight Previous, Next and the next-layout button; createButton takes
     * it from the Previous button's text color after preferences are applied.
     */
    private int selectedColor = Color.BLACK;
    /**
     * Default text color of the final Submit button after preferences, put back by
     * selectSubmitButton after deselectSubmitButton has dimmed it to light grey.
     */
    private int submitColor = Color.BLACK;

    private ActivityData activityData;

    /**
     * Reads the survey from activityData, builds the title view, then one page per question and
     * the pager that holds them. The optionSelectedListener field is already set here, because
     * field initializers run before the constructor body, so each question view gets a live
     * callback.
     */
    public SurveyView(Context context, ActivityData activityData, SurveyTypes.Orientation orientation,
            SurveyNavigationListener listener) {
        this.activityData = activityData;
        surveyConfig = this.activityData.getSurveyData();
        surveyCallback = listener;
        surveyStyle = new ScreenSizeHelper(context);

        questions = surveyConfig.questions;
        surveyTitle = surveyConfig.getDescription();
        titleView = new TextViewOpenSansSemiBold(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The pixel margins depend on the submitted flag as it stands before initSurveyState below
        // rewrites it.
        if (!surveyConfig.isSubmitted()) {
            titleParams.setMargins(30, 20, 30, 10);
        }
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(surveyStyle.getHeaderTextSize());
        titleView.setTextColor(Color.parseColor("#373737"));
        if (questions != null) {
            int size = questions.size();
            pages = new View[size];
            for (int i = 0; i < size; i++) {
                // A question whose type createQuestionView does not map returns null; its slot is
                // left null and only an error is logged.
                View qView = createQuestionView(questions.get(i), context);
                if (qView != null) {
                    pages[i] = qView;
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Survey view null");
                }
            }
            // With a null question list no pages or pager are built, and viewPager stays null.
            viewPager = createViewPager(orientation, pages, context);
        }
        initSurveyState(context);
    }

    /**
     * Recomputes the submitted flag, which later picks layout sizes and gravities: it is first
     * copied from the started flag, then forced to true in landscape. For example, a survey not
     * started is false in portrait but true in landscape.
     */
    private void initSurveyState(Context context1) {
        surveyConfig.setSubmitted(surveyConfig.isStarted());
        if (context1.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!surveyConfig.isSubmitted()) {
                surveyConfig.setSubmitted(true);
            }
        }

    }

    /**
     * Runs in a fixed order: styling, header, center and bottom bar are built before
     * restoreProgress, because restoreProgress reads the pager, button and layout fields those
     * builders set. It also stores rootLayout, which hideKeyboard and the finish animations use.
     */
    public RelativeLayout createLayout(Context context) {
        isLargeScreen = isTablet(context);
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParams);

        activityLayout = new BKSurveyActivityLayout(context, activityData.getActivityType(), surveyCallback, activityData);

        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents
                    .setPreferencesForTextView(titleView, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
            ImageView logoView = createLogoView(context);
            logoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // The logo preference is chosen by the current orientation, so a rotation needs a
            // rebuilt layout to pick the other logo.
            if (ScreenUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForImageView(logoView,
                        BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
            } else {
                QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForImageView(logoView,
                        BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
            }
            // The logo is shown only if the preferences gave it an image or a background; an empty
            // ImageView would only take up header space.
            boolean showLogo = false;
            if (logoView.getDrawable() != null || logoView.getBackground() != null) {
                showLogo = true;
            }
            activityLayout.setLogoVisibility(showLogo);

            // createLogoView makes the view VISIBLE, so it is attached unless the preference call
            // hid it.
            if (logoView.getVisibility() == View.VISIBLE) {
                activityLayout.setLogoView(logoView);
            }

        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        // Reapplies the header size after the preference call, so this size replaces any text size
        // the preferences set on the title.
        titleView.setTextSize(surveyStyle.getHeaderTextSize());
        titleView.setText(surveyTitle);
        activityLayout.setHeaderText(titleView);
        activityLayout.setDescriptionView(createCenterLayout(context), false);
        activityLayout.setBottomView(createBottomBar(context));
        activityLayout.setSkipVisibility(surveyConfig.isActive());
        rootLayout.addView(activityLayout);
        restoreProgress(context);

        return rootLayout;
    }

    /**
     * True for the large and xlarge screen-size buckets, because the masked size value is compared
     * with >= against LARGE.
     */
    boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Wraps the shared viewPager in a container that starts GONE until showPager. When not
     * submitted its height comes from getPagerHeight, for example 0.45 × 1920 = 864 px on a 1920
     * px tall portrait display; when submitted it fills its parent.
     */
    private RelativeLayout createPagerContainer(Context context) {
        pagerContainer = new RelativeLayout(context);
        int pHeight = getPagerHeight(false, context);
        RelativeLayout.LayoutParams pagerParams =
                surveyConfig.isSubmitted() ? new RelativeLayout.LayoutParams(-1, -1)
                        : new RelativeLayout.LayoutParams(-1, pHeight);
        pagerContainer.setVisibility(View.GONE);
        // A view can have only one parent; detaching the pager from any earlier container keeps
        // addView below from throwing IllegalStateException when the layout is built again.
        if (viewPager.getParent() != null) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        pagerContainer.addView(viewPager);
        pagerContainer.setLayoutParams(pagerParams);

        return pagerContainer;
    }

    private ImageView createLogoView(Context context) {
        ImageView logoView = new ImageView(context);
        logoView.setId(R.id.SURVEY_VIEW_ID_LOGO);
        logoView.setVisibility(View.VISIBLE);
        logoView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        return logoView;
    }

    /**
     * Builds the button bar that sits below the center view. Which layouts it holds depends on
     * whether the survey has description text and on how many questions there are.
     */
    public RelativeLayout createBottomBar(Context context) {
        RelativeLayout buttonContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonContainer.setLayoutParams(params);
        buttonContainer.setId(R.id.SURVEY_VIEW_ID_BOTTOM_BAR);
        // The rule is added after setLayoutParams, but on the same params object, so it still
        // applies at the next layout pass.
        params.addRule(RelativeLayout.BELOW, R.id.SURVEY_VIEW_ID_CENTER);

        RelativeLayout cView = new RelativeLayout(context);
        cView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // When the survey is marked skipped, the bar gets padding of one line spacing on every
        // side; otherwise only 2 px at the top.
        if (surveyConfig.isSkipped()) {
            int p = surveyStyle.getLineSpacing();
            cView.setPadding(p, p, p, p);
        } else {
            cView.setPadding(0, 2, 0, 0);
        }
        cView.setId(R.id.SURVEY_BOTTOM_BAR);
        // With description text, the Continue button shows first, and the submit, or navigation
        // and next, layouts are added but stay GONE until showSurveyStart. Without it the pager is
        // already shown, so those layouts are made visible right away.
        if (!surveyConfig.getTitle().isEmpty()) {
            cView.addView(createContinueLayout("Continue", context));
            // A single question needs only a Submit button; more questions get the Previous/Next
            // row plus a separate Next layout.
            if (questions.size() == 1) {
                cView.addView(createSubmitLayout("Submit", context));
            } else {
                cView.addView(createNavigationLayout(context));
                cView.addView(createNextLayout("Next", context));
            }
        } else {
            if (questions.size() == 1) {
                cView.addView(createSubmitLayout("Submit", context));
                submitLayout.setVisibility(View.VISIBLE);
            } else {
                cView.addView(createNavigationLayout(context));
                cView.addView(createNextLayout("Next", context));
                nextLayout.setVisibility(View.VISIBLE);
                navigationLayout.setVisibility(View.VISIBLE);
            }
        }
        buttonContainer.addView(cView);
        return buttonContainer;
    }

    /**
     * Builds the Previous/Next row: the two buttons get weight 1 each out of a weight sum of 2, so
     * they split the width around a transparent separator. Previous starts grey and unselected,
     * and Next's look follows the first question.
     */
    private LinearLayout createNavigationLayout(Context context) {
        navigationLayout = new LinearLayout(context);
        navigationLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        navLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        navigationLayout.setOrientation(LinearLayout.HORIZONTAL);
        navigationLayout.setWeightSum(2);
        navigationLayout.setGravity(Gravity.CENTER_VERTICAL);
        navigationLayout.setLayoutParams(navLayoutParams);
        previousButton = createButton(R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS, "Previous", 1, true, context);
        View sep = new View(context);
        // The separator is 2 px wide, or one line spacing wide when the survey is skipped, so the
        // rounded buttons get a visible gap.
        RelativeLayout.LayoutParams pf = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (surveyConfig.isSkipped()) {
            int p = surveyStyle.getLineSpacing();
            pf.width = p;
        }
        sep.setLayoutParams(pf);
        sep.setBackgroundColor(Color.TRANSPARENT);
        nextButton = createButton(R.id.SURVEY_SUBMIT_BUTTON_NEXT, "Next", 1, false, context);
        // A question whose getPosition() is 1 starts with Next dimmed, and onResponseReceived
        // highlights it again when a mandatory question gets an answer; any other question starts
        // with Next highlighted.
        if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
            deselectNextButton();
        } else {
            selectContinueButton();
        }

        navigationLayout.addView(previousButton);
        navigationLayout.addView(sep);
        navigationLayout.addView(nextButton);
        return navigationLayout;
    }

    /**
     * Builds the layout with the single Continue button, which shows the description first and
     * opens the pager when tapped. The button is centered vertically unless the survey is
     * submitted, in which case it sits at the bottom.
     */
    private LinearLayout createContinueLayout(String title, Context context) {
        continueLayout = new LinearLayout(context);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        continueLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!surveyConfig.isSubmitted()) {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            continueLayout.setGravity(Gravity.BOTTOM);
        }

        continueLayout.setLayoutParams(cParams);
        // createButton already applies the continue-button preferences for this id; they are
        // applied again after the explicit setId.
        Button cButton = createButton(R.id.SURVEY_BUTTON_CONTINUE, title, 0, false, context);
        cButton.setId(R.id.SURVEY_BUTTON_CONTINUE);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(cButton,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_CONTINUE_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        GradientDrawable shape = new GradientDrawable();
        continueLayout.addView(cButton);
        return continueLayout;
    }

    /**
     * Builds the full-width Next layout shown before the navigation row takes over. It has 10 px
     * side margins and the same submitted-based gravity as the Continue layout.
     */
    private LinearLayout createNextLayout(String title, Context context) {
        nextLayout = new LinearLayout(context);
        nextLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        cParams.setMargins(10, 0, 10, 0);
        nextLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!surveyConfig.isSubmitted()) {
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            nextLayout.setGravity(Gravity.BOTTOM);
        }

        nextLayout.setLayoutParams(cParams);

        // Because enabled is false, createButton also sets nextLabel from this button's text and
        // dims the navigation Next button, which is created before this one in createBottomBar.
        nextLayoutButton = createButton(R.id.SURVEY_BUTTON_NEXT_LAYOUT, title, 0, false, context);
        nextLayoutButton.setId(R.id.SURVEY_BUTTON_NEXT_LAYOUT);
        GradientDrawable shape = new GradientDrawable();
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(nextLayoutButton,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        // The starting look follows the same getPosition() == 1 rule as the navigation Next
        // button.
        if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
            deselectNextLayoutButton();
        } else {
            selectNextLayoutButton();
        }
        nextLayout.addView(nextLayoutButton);
        return (LinearLayout) nextLayout;
    }

    /**
     * Builds the Submit layout used when the survey has only one question. Tapping its button
     * finishes the survey.
     */
    private LinearLayout createSubmitLayout(String title, Context context) {
        submitLayout = new LinearLayout(context);
        submitLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        submitLayout.setOrientation(LinearLayout.HORIZONTAL);
        submitLayout.setGravity(Gravity.CENTER_VERTICAL);
        submitLayout.setLayoutParams(cParams);
        // createButton's enabled=false path first applies the next-button preferences and sets
        // nextLabel; the submit-button preferences applied below then take over the styling.
        submitFinalButton = createButton(R.id.SURVEY_BUTTON_SUBMIT_FINAL, title, 2, false, context);
        submitFinalButton.setId(R.id.SURVEY_BUTTON_SUBMIT_FINAL);
        submitFinalButton.setTextColor(Color.WHITE);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(submitFinalButton,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        // Records the post-preference text color before any deselect dims it, so
        // selectSubmitButton can put it back.
        ColorStateList textColor = submitFinalButton.getTextColors();
        if (textColor != null) {
            submitColor = textColor.getDefaultColor();
        }
        if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
            deselectSubmitButton();
        } else {
            selectSubmitButton();
        }
        submitLayout.addView(submitFinalButton);
        return (LinearLayout) submitLayout;
    }

    /**
     * Stacks the description text above the hidden pager when the survey has description text.
     * Without it, only the pager is added, and it is shown at once.
     */
    private LinearLayout createCenterLayout(Context context) {
        LinearLayout mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setId(R.id.SURVEY_VIEW_ID_CENTER);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        if (!surveyConfig.getTitle().isEmpty()) {
            mView.addView(createDescriptionView(context));
            mView.addView(createPagerContainer(context));
        } else {
            mView.addView(createPagerContainer(context));
            // showPager also sets the closed flag, so in this case restoreProgress always restores
            // the saved page.
            showPager();
        }
        return mView;
    }

    /**
     * Reopens a survey whose closed flag is set. It hides the description if there is one, jumps
     * to the saved page, and for a page above 0 steps back one page and forward again through
     * goToNextFromLayout, which swaps in the navigation row and runs advancePage. For a saved page
     * of 3, the pager goes to 3, then to 2, then to 3 again. The step forward happens only if the
     * getPosition()/mandatory rule allows it.
     */
    private void restoreProgress(Context context) {
        if (surveyConfig.isClosed()) {
            if (!surveyConfig.getTitle().isEmpty()) {
                showSurveyStart();
            }
            viewPager.setCurrentItem(surveyConfig.getCurrentPage(), true);
            if (surveyConfig.getCurrentPage() > 0) {
                viewPager.setCurrentItem(surveyConfig.getCurrentPage() - 1, true);
                goToNextFromLayout(context);
            }
        }
    }

    /**
     * Builds the scrollable description panel. Not submitted, its height is half of
     * BKActivityLayout.getLayoutSize(false); submitted, it is getPagerWidth(false), which is a
     * density-based height, for example 0.78 × 1920 = 1497 px for an xhdpi portrait display.
     */
    private RelativeLayout createDescriptionView(Context context) {
        descriptionContainer = new RelativeLayout(context);
        descriptionContainer.setGravity(Gravity.CENTER);
        ScrollView scroller = new ScrollView(context);
        scroller.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView label = new TextViewOpenSansRegular(context);
        int height = !surveyConfig.isSubmitted() ? (int)
                (0.5 * (BKActivityLayout.getLayoutSize(false, context))) : getPagerWidth(false, context);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(-1, height);
        if (surveyConfig.isSubmitted()) {
            cParams.addRule(RelativeLayout.START_OF);
        }
        descriptionContainer.setLayoutParams(cParams);
        RelativeLayout.LayoutParams labelParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        label.setTextColor(Color.parseColor("#717171"));
        label.setTextSize(surveyStyle.getBodyTextSize());
        label.setGravity(Gravity.CENTER);
        label.setPadding(40, 0, 40, 0);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        label.setLayoutParams(labelParams);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents
                    .setPreferencesForTextView(label, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SURVEY_DESC_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // Expects the label's background, if the preferences set one, to be a ColorDrawable. Its
        // color is copied onto the container so the panel matches the label.
        ColorDrawable viewColor = (ColorDrawable) label.getBackground();
        if (viewColor != null) {
            int color = viewColor.getColor();
            descriptionContainer.setBackgroundColor(color);
        }
        label.setText(surveyConfig.getTitle());
        scroller.addView(label);
        descriptionContainer.addView(scroller);
        return descriptionContainer;
    }

    /**
     * Creates every survey button with a blue background and white text, then applies
     * role-specific preferences chosen by id and the enabled flag. The position argument is not
     * read. All buttons share this object as click listener, and onClick tells them apart by id.
     */
    private Button createButton(int id, String title, int position, boolean enabled, Context context) {
        Button mButton;
        // Skipped surveys use the rounded button variant; the rest use the plain one.
        if (surveyConfig.isSkipped()) {
            mButton = new RoundedButtonOpenSansSemiBold(context);
        } else {
            mButton = new ButtonOpenSansSemiBold(context);
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        mButton.setId(id);
        mButton.setTextSize(surveyStyle.getHeaderTextSize());
        mButton.setBackgroundColor(Color.TRANSPARENT);
        mButton.setSingleLine(true);
        mButton.setGravity(Gravity.CENTER);
        mButton.setEllipsize(TextUtils.TruncateAt.END);
        mButton.setTextColor(Color.WHITE);
        buttonParams.weight = 1;
        mButton.setText(title);
        mButton.setBackgroundColor(Color.parseColor("#458bba"));
        mButton.setTextColor(Color.parseColor("#FFFFFF"));
        try {
            if (id == R.id.SURVEY_BUTTON_CONTINUE) {
                BKUtilLogger.showDebugLog("bk_test", " setButtonProperties text continue: " + title);
                if (QuadaVanCore.getInstance().uiPrefComponents != null) {
                    QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(mButton,
                            BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_CONTINUE_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            } else {
                // enabled is true only for Previous: its styled text color becomes selectedColor
                // for all highlighted navigation buttons, and Previous itself then starts grey and
                // unselected.
                if (enabled) {
                    if (QuadaVanCore.getInstance().uiPrefComponents != null) {
                        QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(mButton,
                                BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_PREVIOUS_BUTTON);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                    }
                    ColorStateList textColor = mButton.getTextColors();
                    selectedColor = textColor.getDefaultColor();
                    mButton.setSelected(false);
                    mButton.setTextColor(Color.GRAY);
                } else {
                    if (QuadaVanCore.getInstance().uiPrefComponents != null) {
                        QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(mButton,
                                BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
                        // A text that is not a plain String would throw a ClassCastException here;
                        // the catch below logs it and the button is still returned.
                        nextLabel = (String) mButton.getText();
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                    }
                    // deselectNextButton null-checks nextButton because this runs while the first
                    // nextButton is still being created and is not yet assigned.
                    deselectNextButton();
                }
            }
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }
        mButton.setOnClickListener(this);
        mButton.setLayoutParams(buttonParams);
        return mButton;
    }

    /**
     * Maps a question type to its page view. A null type, or a type with no case here, yields
     * null. Each view gets optionSelectedListener so that answering a question updates the
     * buttons.
     */
    private View createQuestionView(SurveyQuestion question, Context context) {
        View rView = null;
        SurveyTypes.QuestionType type = question.getType();
        if (type != null) {
            switch (type) {
                case Q_TEXT:
                    rView = new BKSurveyFreeTextResponseView(context, question, optionSelectedListener);
                    break;
                case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM:
                case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
                    rView = new BKSurveyOptionsResponseView(context, question, optionSelectedListener, surveyConfig);
                    break;
                case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
                case Q_SINGLE_SELECTION_WITH_FREE_FORM:
                    rView = new BKSurveyOptionsResponseView(context, question, optionSelectedListener, surveyConfig);
                    break;
                case Q_EMOJI_RATING:
                case Q_RATING:
                    rView = new BKSurveySingleRatingResponseView(context, question, optionSelectedListener, surveyConfig);
                    break;
                case Q_MULTIPLE_EMOJI:
                case Q_RATING_MULTIPLE:
                    rView = new BKSurveyRatingResponseView(context, question, optionSelectedListener, surveyConfig);
                    break;
                case Q_SLIDER_RATING:
                    rView = new BKSurveySliderRatingView(context, question, optionSelectedListener, surveyConfig);
                    break;
                case Q_MULTIPLE_SLIDER:
                    rView = new BKSurveyMultipleSliderView(context, question, optionSelectedListener, surveyConfig);
                    break;
                default:
                    break;
            }
        }
        return rView;
    }

    /**
     * Called by the question views when a response arrives; acts only when there is more than one
     * question. On a question with getPosition() == 1, a mandatory one highlights both Next
     * buttons and a non-mandatory one dims the navigation Next; any other question highlights the
     * navigation Next.
     */
    OptionSelectedCallback optionSelectedListener = new OptionSelectedCallback() {
        @Override
        public void onResponseReceived() {
            if (questions.size() != 1) {
                if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
                    if (questions.get(viewPager.getCurrentItem()).isMandatory()) {
                        if (questions.size() == 1) {
                            selectSubmitButton();
                        } else {
                            selectContinueButton();
                            selectNextLayoutButton();
                        }
                    } else {
                        if (questions.size() == 1) {
                            deselectSubmitButton();
                        } else {
                            deselectNextButton();
                        }
                    }
                } else {
                    if (questions.size() == 1) {
                        selectSubmitButton();
                    } else {
                        selectContinueButton();
                    }
                }
            }
        }
    };

    /**
     * Despite its name, this highlights the navigation Next button with selectedColor; it needs
     * nextButton to exist.
     */
    private void selectContinueButton() {
        nextButton.setSelected(true);
        nextButton.setTextColor(selectedColor);
    }

    /**
     * Dims the navigation Next button to light grey and is skipped when that button is not created
     * yet.
     */
    private void deselectNextButton() {
        if (nextButton != null) {
            nextButton.setSelected(false);
            nextButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Requires submitFinalButton, which exists only when the survey has a single question.
     */
    private void selectSubmitButton() {
        submitFinalButton.setSelected(true);
        submitFinalButton.setTextColor(submitColor);
    }

    private void deselectSubmitButton() {
        submitFinalButton.setSelected(false);
        submitFinalButton.setTextColor(Color.LTGRAY);
    }

    private void selectNextLayoutButton() {
        nextLayoutButton.setSelected(true);
        nextLayoutButton.setTextColor(selectedColor);
    }

    /**
     * Guards on nextButton, then changes nextLayoutButton.
     */
    private void deselectNextLayoutButton() {
        if (nextButton != null) {
            nextLayoutButton.setSelected(false);
            nextLayoutButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Creates the pager for the given orientation, with the two boolean constructor flags set per
     * case, and loads the page views. It keeps one page on each side, starts at page 0, and
     * registers this class for page-change callbacks.
     */
    private BKUIViewPager createViewPager(SurveyTypes.Orientation orientation, View[] pgViews, Context context) {
        switch (orientation) {
            case O_HORIZONTAL:
                viewPager = new BKUIViewPager(context, false, true);
                break;
            case O_VERTICAL:
                viewPager = new BKUIViewPager(context, true, true);
                break;
            default:
                break;
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(pgViews);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        // Paging is switched off with setPagingEnabled(false); in this class, page changes are
        // made by setCurrentItem calls from the buttons.
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);
        viewPager.setLayoutParams(pagerParams);
        viewPager.addOnPageChangeListener(this);
        return viewPager;
    }

    /**
     * Hides the soft keyboard, which a free-text page may have opened, before moving pages. It
     * uses rootLayout's window token, so createLayout must have run.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
    }

    /**
     * Sends each click by view id. The navigation Next on a question with getPosition() == 1
     * advances only when that question is mandatory; otherwise it always advances.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS) {
            hideKeyboard(view.getContext());
            goToPreviousPage();
        } else if (id == R.id.SURVEY_SUBMIT_BUTTON_NEXT) {

            hideKeyboard(view.getContext());
            if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
                if (questions.get(viewPager.getCurrentItem()).isMandatory()) {
                    advancePage(view.getContext());
                }
            } else {
                advancePage(view.getContext());
            }
        } else if (id == R.id.SURVEY_BUTTON_CONTINUE) {
            showSurveyStart();
        } else if (id == R.id.SURVEY_BUTTON_SUBMIT_FINAL) {
            finishSurvey(view.getContext());

        } else if (id == R.id.SURVEY_BUTTON_NEXT_LAYOUT) {
            goToNextFromLayout(view.getContext());
        }
    }

    /**
     * Steps back one page and saves the new index. Back on page 0 it shows the Next layout again;
     * on other pages it keeps Previous highlighted. For example, from pager item 2 it goes to item
     * 1 and saves 1. The label reset undoes the "Submit" text set on the last page.
     */
    private void goToPreviousPage() {
        nextButton.setText(nextLabel);
        if (currentPage > 0) {
            currentPage--;
            if (currentPage == 0) {
                nextLayout.setVisibility(View.VISIBLE);
            } else {
                previousButton.setSelected(true);
                previousButton.setTextColor(selectedColor);
            }
            if (viewPager != null) {
                int index = viewPager.getCurrentItem() - 1;
                surveyConfig.setCurrentPage(index);
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Leaves the first-page Next layout: it hides that layout, shows the Previous/Next row and
     * advances, under the same getPosition()/mandatory rule as the navigation Next.
     */
    private void goToNextFromLayout(Context context) {
        if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
            if (questions.get(viewPager.getCurrentItem()).isMandatory()) {
                nextLayout.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.VISIBLE);
                advancePage(context);
            }
        } else {
            nextLayout.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.VISIBLE);
            advancePage(context);
        }
    }

    /**
     * Moves forward one page and saves the new index. For 3 pages: currentPage 1 shows the
     * navigation row, 2 (the last index) relabels Next "Submit" with submit styling, and 3 (the
     * page count) finishes the survey. The pager index and saved page are still raised after
     * finishing; ViewPager clamps setCurrentItem to the last page.
     */
    private void advancePage(Context context) {
        currentPage++;
        previousButton.setSelected(true);
        previousButton.setTextColor(selectedColor);
        if (viewPager != null) {
            if (currentPage == 1) {
                navigationLayout.setVisibility(View.VISIBLE);
            }
            if (currentPage == pages.length - 1) {
                nextButton.setText("Submit");
                if (QuadaVanCore.getInstance().uiPrefComponents != null) {
                    QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForButton(nextButton,
                            BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            }
            if (currentPage == pages.length) {
                finishSurvey(context);
            }
            int index = viewPager.getCurrentItem() + 1;
            surveyConfig.setCurrentPage(index);
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Opens the survey after its description: hides the description and Continue, shows the pager
     * and either the Submit or the Next layout. Unless submitted, it plays a 600 ms vertical scale
     * from 80 % to full height around the layout's center.
     */
    private void showSurveyStart() {
        descriptionContainer.setVisibility(View.GONE);
        continueLayout.setVisibility(View.GONE);
        showPager();
        if (questions.size() == 1) {
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            nextLayout.setVisibility(View.VISIBLE);
        }
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new LinearInterpolator());
        scale.setDuration(600);

        if (!surveyConfig.isSubmitted()) {
            activityLayout.getInnerLayout().startAnimation(scale);
        }
    }

    /**
     * The closed flag set here is what restoreProgress later checks to restore the saved page.
     */
    private void showPager() {
        pagerContainer.setVisibility(View.VISIBLE);
        surveyConfig.setClosed(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps currentPage in step with the pager and sets the Next or Submit look for the newly
     * shown question, using the same getPosition()/mandatory rule as onResponseReceived.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (questions.get(position).getPosition() == 1) {
            if (questions.get(position).isMandatory()) {
                if (questions.size() == 1) {
                    selectSubmitButton();
                } else {
                    selectContinueButton();
                }
            } else {
                if (questions.size() == 1) {
                    deselectSubmitButton();
                } else {
                    deselectNextButton();
                }
            }
        } else {
            if (questions.size() == 1) {
                selectSubmitButton();
            } else {
                selectContinueButton();
            }
        }
    }

    /**
     * Builds two separate thank-you views, because one view cannot be attached to two parents: one
     * for the description slot and one for the thanks slot.
     */
    private void showThankYou(Context context) {

        activityLayout.setDescriptionView(createThankYouView(context), true);

        activityLayout.setThanksView(createThankYouView(context), true, true, false, false);
    }

    /**
     * The thank-you panel is as tall as BKActivityLayout.getLayoutSize(false); the inner text view
     * shares the same params object. An empty thank-you message falls back to the string resource.
     */
    private View createThankYouView(Context context) {
        RelativeLayout label = new RoundedRelativeLayout(context);
        int height = BKActivityLayout.getLayoutSize(false, context);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-1, height);
        label.setLayoutParams(labelParams);
        label.setGravity(Gravity.CENTER);
        TextView thanksLabel = new TextViewOpenSansRegular(context);

        thanksLabel.setPadding(15, 15, 15, 15);
        thanksLabel.setTextColor(Color.parseColor("#717171"));
        thanksLabel.setLayoutParams(labelParams);
        label.setBackgroundResource(R.drawable.rounded_corners_blue);
        thanksLabel.setGravity(Gravity.CENTER);
        thanksLabel.setTextSize(surveyStyle.getBodyTextSize());
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents
                    .setPreferencesForTextView(thanksLabel, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
        }
        if (activityData.getSurveyData().getThankYouMessage().isEmpty()) {
            thanksLabel.setText(R.string.thank_you_label);
        } else {
            thanksLabel.setText(activityData.getSurveyData().getThankYouMessage());
        }
        label.addView(thanksLabel);
        return label;
    }

    /**
     * Shows the thank-you view and submits at once, then after 800 ms starts the slide animations
     * on rootLayout. slideOut's end listener starts slideIn, and slideIn's end listener calls
     * onNextPage. The Handler uses the calling thread's Looper, so this runs from the UI thread.
     */
    private void finishSurvey(Context context) {
        showThankYou(context);
        submitSurvey(context);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                slideIn(rootLayout);
                slideOut(rootLayout);
            }
        };
        handler.postDelayed(runnable, 800);
    }

    /**
     * Serializes the whole activity data with SurveyJsonConverter, sends it with
     * ActivityResponseRequest, then calls BadgeStatusManager.checkActivityRepeats with this
     * activity's campaign and activity ids.
     */
    private void submitSurvey(Context context) {

        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
        SurveyJsonConverter surveyJsonConverter = new SurveyJsonConverter();
        JSONObject surveyJson = surveyJsonConverter.toJson(activityData);

        ActivityResponseRequest apiRequest = new ActivityResponseRequest(context);

        apiRequest.submit(surveyJson);
        new BadgeStatusManager(context).checkActivityRepeats(activityData.getCampaignId(), activityData.getActivityId(), false);
    }

    /**
     * Shifts the view 45 px to the left over 350 ms and keeps it there with fillAfter; its
     * listener then starts slideIn.
     */
    private void slideOut(final View view) {
        TranslateAnimation slide = new TranslateAnimation(0.0f, -(45.0f), 0.0f, 0.0f);
        view.setAnimation(slide);
        slide.setAnimationListener(slideAnimationListener);
        slide.setDuration(350);
        slide.setFillAfter(true);
        view.startAnimation(slide);
    }

    /**
     * Ends the finish sequence by handing control back through surveyCallback.onNextPage once the
     * slide-away animation completes.
     */
    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            surveyCallback.onNextPage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Moves the view from the -45 px offset left by slideOut to a full screen width to the right
     * over 700 ms, for example to 1080 px on a 1080 px wide screen, taking it off screen before
     * onNextPage.
     */
    private void slideIn(final View view) {
        ScreenSizeHelper display = new ScreenSizeHelper(view.getContext());
        TranslateAnimation slide = new TranslateAnimation(-45.0f, display.getScreenWidth(), 0.0f, 0.0f);
        view.setAnimation(slide);
        slide.setAnimationListener(hideAnimationListener);
        slide.setDuration(700);
        slide.setFillAfter(true);
        view.startAnimation(slide);
    }

    /**
     * Links the two animations: when slideOut ends, slideIn starts.
     */
    Animation.AnimationListener slideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            slideIn(rootLayout);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * With b true it returns 80 % of the display width; otherwise it returns 45 % of the display
     * height in portrait or 40 % in landscape, for example (int)(0.4 × 1080) = 432 px. If no
     * WindowManager is returned, the metrics stay zero and so does the result.
     */
    private int getPagerHeight(boolean b, Context context) {
        WindowManager surveyWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Initiate the metrics for the activity
        DisplayMetrics metricsForActivity = new DisplayMetrics();
        if (surveyWM != null) {
            surveyWM.getDefaultDisplay().getMetrics(metricsForActivity);
        }
        int height = 0;
        if (b) {
            return (int) (0.8 * metricsForActivity.widthPixels);
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
                height = (int) (0.45 * (metricsForActivity.heightPixels));
            } else {
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
                height = (int) (0.4 * (metricsForActivity.heightPixels));
            }
            return height;
        }
    }

    /**
     * With b true it returns the full display width; otherwise it returns a height from
     * getHeightForDensity. Only the false form is used in this class.
     */
    private int getPagerWidth(boolean b, Context context) {
        WindowManager surveyWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Initiate the metrics for the activity
        DisplayMetrics metricsForActivity = new DisplayMetrics();
        if (surveyWM != null) {
            surveyWM.getDefaultDisplay().getMetrics(metricsForActivity);
        }
        int height = 0;
        if (b) {
            return metricsForActivity.widthPixels;
        } else {
            height = getHeightForDensity(context, metricsForActivity);
            return height;
        }
    }

    /**
     * Picks a fraction of the display height by density bucket and orientation, with a smaller
     * fraction when the survey is active and in portrait. For example, xhdpi portrait at 1920 px
     * gives 0.69 × 1920 = 1324 when active and 0.78 × 1920 = 1497 otherwise.
     */
    private int getHeightForDensity(Context context, DisplayMetrics metricsForActivity) {
        int height;
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                if (surveyConfig.isActive() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (0.6 * metricsForActivity.heightPixels);
                    return height;
                }
                switch (context.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        height = (int) (0.7 * metricsForActivity.heightPixels);
                        return height;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        height = (int) (0.63 * metricsForActivity.heightPixels);
                        return height;
                    default:
                        break;
                }
                break;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_XXHIGH:
                if (surveyConfig.isActive() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (0.69 * metricsForActivity.heightPixels);
                    return height;
                }
                switch (context.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        height = (int) (0.78 * metricsForActivity.heightPixels);
                        return height;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        height = (int) (0.73 * metricsForActivity.heightPixels);
                        return height;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Densities not listed above (such as tvdpi or xxxhdpi), and listed ones with an
        // orientation other than portrait or landscape, fall through to 68 % or 78 % of the
        // height.
        height = surveyConfig.isActive() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? (int) (0.68 * metricsForActivity.heightPixels)
                        : (int) (0.78 * (metricsForActivity.heightPixels));
        return height;
    }
}

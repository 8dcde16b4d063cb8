/*
 * Builds the shared frame for survey screens in code: a full-screen transparent root holding a
 * centred white card, with a close button drawn over it. The card stacks logo, header, description
 * and bottom panels through BELOW rules keyed on their ids. Subclasses and callers fill those
 * panels after construction through the set* methods. Sizes come from getLayoutSize as fractions
 * of the display, so the card is 80% of the screen wide. Tapping close is passed to the
 * SurveyNavigationListener.
 */
package com.quadavan.baseclass;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;

public class BKActivityLayout extends RelativeLayout {

    protected int viewState = 1;

    protected RelativeLayout rootLayout, descriptionLayout, innerLayout, headerLayout, bottomLayout, logoLayout;

    protected ImageButton closeButton;

    protected Context context;

    protected BKActivityTypes activityType;

    protected ScreenSizeHelper surveyRenderer;

    protected SurveyNavigationListener surveyListener;


    /**
     * Builds no child views and leaves the listener, renderer and activity type unset, so the set*
     * methods, which use the panel fields, need one of the other constructors.
     */
    public BKActivityLayout(Context context) {
        super(context);
        this.context = context;

    }

    public BKActivityLayout(final Context context, final BKActivityTypes activityType, final SurveyNavigationListener surveyListener) {
        super(context);
        this.context = context;
        this.activityType = activityType;
        surveyRenderer = new ScreenSizeHelper(context);
        this.surveyListener = surveyListener;
        addView(createRootLayout());
    }

    public BKActivityLayout(final Context context, final BKActivityTypes activityType, final SurveyNavigationListener surveyListener, ActivityData activityData) {
        super(context);
        this.context = context;
        // setActivityData runs before the activity type, renderer and listener are assigned and
        // before the view tree exists. Because it is called from this constructor, it also runs
        // before any subclass field initializers, so an override cannot rely on those fields or on
        // its own initialized fields.
        setActivityData(activityData);
        this.activityType = activityType;
        surveyRenderer = new ScreenSizeHelper(context);
        this.surveyListener = surveyListener;
        addView(createRootLayout());
    }

    protected void setActivityData(ActivityData activityData){

    }

    /**
     * Root layout is a full screen panel holding the inner layout and the close button
     */
    private RelativeLayout createRootLayout() {
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The card is added before the close button, so the button, as a later child, draws on
        // top; the button has no layout rules and so sits at the root's top-left corner.
        rootLayout.addView(createInnerLayout());
        rootLayout.addView(createCloseButton());
        return rootLayout;
    }

    /**
     * Create close button for the layout
     */
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(getContext());
        closeButton.setContentDescription("closeButton");
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // rootLayout must already be assigned when this runs, as it is when createRootLayout calls
        // it.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setLayoutParams(buttonLayoutParams);
        closeButton.setImageResource(R.drawable.close_new);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is passed to the listener's onPreviousPage; a null listener throws here
                // on tap.
                surveyListener.onPreviousPage();
            }
        });
        return closeButton;
    }

    /**
     * Create logo layout
     */
    protected RelativeLayout createLogoLayout() {
        logoLayout = new RelativeLayout(getContext());
        // Height is 20% of the panel height, for example 0.2 × 672 = 134 px on a 1920 px tall
        // portrait screen.
        LayoutParams logoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (0.2 * getLayoutSize(false,getContext())));
        logoLayout.setId(R.id.ID_APP_LOGO_LAYOUT);
        // ALIGN_START exists only from API 17, so older devices get no horizontal alignment rule
        // for the logo.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            logoLayoutParams.addRule(ALIGN_START, R.id.ID_HEADER_LAYOUT);
        }

        // Stays hidden until setLogoVisibility(true).
        logoLayout.setVisibility(GONE);
        logoLayout.setBackgroundColor(Color.WHITE);
        logoLayout.setLayoutParams(logoLayoutParams);
        return logoLayout;
    }

    /**
     * Create header layout
     */
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setContentDescription("headerLayout");
        // Width is 80% of the screen width; height follows the header content.
        LayoutParams headerParams = new LayoutParams(getLayoutSize(true, getContext()), LayoutParams.WRAP_CONTENT);
        // RelativeLayout resolves rule ids at layout time, so the panels can be added to the card
        // in any order.
        headerParams.addRule(BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setBackgroundColor(Color.WHITE);
        return headerLayout;
    }

    /**
     * Create description layout
     */
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(getContext());
        descriptionLayout.setContentDescription("descriptionLayout-Act");
        // Takes the full panel height: 35% of the screen height in portrait and 60% otherwise.
        LayoutParams descriptionLpm = new LayoutParams(
                getLayoutSize(true, getContext()),
                getLayoutSize(false, getContext()));
        descriptionLpm.addRule(BELOW, R.id.ID_HEADER_LAYOUT);
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setBackgroundColor(Color.WHITE);
        descriptionLayout.setLayoutParams(descriptionLpm);
        return descriptionLayout;
    }

    /**
     * Create bottom  layout
     */
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setContentDescription("bottomLayout");
        // Height is getBottomLayoutHeightPer times the panel height, so 0.2 × 672 gives 134 px;
        // subclasses change the fraction by overriding that method.
        LayoutParams bottomParams = new LayoutParams(
                getLayoutSize(true, getContext()),
                (int) ((getBottomLayoutHeightPer()) * getLayoutSize(false, getContext())));
        bottomParams.addRule(BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);

        bottomLayout.setLayoutParams(bottomParams);
        // Lets child views draw past the panel's bounds, together with the card's own
        // setClipChildren(false).
        bottomLayout.setClipChildren(false);
        return bottomLayout;
    }


    /**
     * Bottom Layout height as a fraction of the Layout Height
     */
    public double getBottomLayoutHeightPer() {
        return 0.2;
    }


    /**
     * Create inner layout
     */
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(getContext());
        // From API 16 the plain layout is replaced by RoundedRelativeLayout, which clips the card
        // and its children to rounded corners.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            innerLayout = new RoundedRelativeLayout(getContext());
        }
        LayoutParams innerParams = new LayoutParams(getLayoutSize(true, getContext()),
                LayoutParams.WRAP_CONTENT);

        innerLayout.startAnimation(createEntryAnimation());
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);

        innerParams.addRule(CENTER_IN_PARENT);
        innerLayout.setLayoutParams(innerParams);
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createLogoLayout());
        innerLayout.addView(createBottomLayout());
        innerLayout.setBackgroundColor(Color.WHITE);
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);


        return innerLayout;
    }

    protected ScaleAnimation createEntryAnimation() {
        // Grows from 80% to full size about the card's centre, with a bounce, over 600 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setDuration(600);
        return scaleAnimation;
    }

    /**
     * Width is 80% of the display width; height is 35% of the display height in portrait and 60%
     * otherwise. A 1080 × 1920 portrait display gives 864 and 672. Without a WindowManager the
     * metrics stay at zero and 0 is returned.
     */
    public static int getLayoutSize(boolean isWidth, Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if(wm!=null) {
            wm.getDefaultDisplay()
                    .getMetrics(metrics);
        }
        if(isWidth) {
            return (int) (metrics.widthPixels * 0.8);
        }else {
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return (int) (metrics.heightPixels * 0.35);
            }else{
                return (int) (metrics.heightPixels * 0.6);
            }
        }
    }

    /**
     * Same display lookup without scaling, returning the full width or height in pixels.
     */
    public static int getScreenSize(boolean isWidth, Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if(wm!=null) {
            wm.getDefaultDisplay()
                    .getMetrics(metrics);
        }
        if(isWidth) {
            return (int) (metrics.widthPixels);
        }else {
           return (int) (metrics.heightPixels);
        }
    }



    /**
     * Sets the text view as header view by adding it to the headerLayout
     */
    public void setHeaderText(TextView textView) {
        headerLayout.removeAllViews();
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // A ColorDrawable background is copied onto the header strip so it matches the text. A
        // null background leaves the strip white, and any other drawable type throws
        // ClassCastException at the cast.
        ColorDrawable viewColor = (ColorDrawable) textView.getBackground();
        if (viewColor != null) {
            int colorId = viewColor.getColor();
            headerLayout.setBackgroundColor(colorId);
        }
        headerLayout.addView(textView);
    }

    /**
     * Sets the view as thanks view by adding it to the descriptionLayout
     */
    public void setThanksView(View view, final boolean isThankYouView, final boolean isThankyouMessage, final boolean allowSkip, final boolean isFirstPage) {
        descriptionLayout.removeAllViews();
        innerLayout.setPadding(0, 0, 0, 0);
        // Scales from 1.0 to 1.0, so it leaves the card's size unchanged, and fill-after holds
        // that state once the 800 ms end.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setFillAfter(true);
        // On the thank-you view the close button, logo, header and bottom panels are hidden,
        // leaving only the description panel.
        if (isThankYouView) {
            closeButton.setVisibility(View.GONE);
            logoLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            if (isThankyouMessage) {
                // Starts the animation on the card 2.5 s later, through a Handler bound to the
                // calling thread's Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getInnerLayout().startAnimation(scaleAnimation);
                    }
                }, 2500);
            }
        }
        // Checked after the thank-you block, so allowSkip shows the close button even on the
        // thank-you view.
        if (allowSkip) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // A view can have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        if(view.getParent()!=null){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        descriptionLayout.addView(view);
        descriptionLayout.setGravity(Gravity.CENTER);
    }


    /**
     * Sets the view as descriptionLayout view by adding it to the descriptionLayout
     */
    public void setDescriptionView(View view, boolean isImageAvail) {
        descriptionLayout.removeAllViews();
        descriptionLayout.setContentDescription("setDescriptionView");
        // With an image the panel matches the card's width and is 40% of the panel height, for
        // example 0.4 × 672 = 268 px; the new params carry no BELOW rule.
        if (isImageAvail) {
            int height = (int) (0.4 * getLayoutSize(false,getContext()));
            LayoutParams lpm = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            descriptionLayout.setLayoutParams(lpm);
        }
        descriptionLayout.addView(view);
    }

    /**
     * Sets the view as bottom view by adding it to the bottomLayout
     */
    public void setBottomView(View view) {
        // Appends without clearing, unlike the other setters, so repeated calls stack views.
        bottomLayout.addView(view);
    }

    /**
     * Shows or hides the logo layout
     */
    public void setLogoVisibility(boolean logoVisibile) {
        // Only the hiding path checks for null; showing needs the logo panel, which only the
        // three- and four-argument constructors create.
        if (!logoVisibile) {
            if (logoLayout != null ) {
                logoLayout.setVisibility(View.GONE);
            }
        } else {
            logoLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the Skip button when it should not be visible
     */
    public void setSkipVisibility(boolean closeBtnVisible) {
        // Only hides the close button, and passing true leaves it as it is; within this class only
        // setThanksView makes it visible again.
        if (!closeBtnVisible) {
            if(closeButton!=null ) {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the logo view
     */
    public void setLogoView(ImageView imageView) {
        logoLayout.removeAllViews();
        logoLayout.addView(imageView);
        // Asks for a new layout pass so the panel is measured for the new image.
        logoLayout.requestLayout();
    }


    /**
     * Returns the inner layout
     */
    public View getInnerLayout() {
        // Also used by setThanksView's delayed animation.
        return innerLayout;
    }

}

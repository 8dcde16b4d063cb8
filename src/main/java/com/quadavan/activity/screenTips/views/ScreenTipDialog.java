/*
 * Builds and runs a translucent dialog that shows one screen tip. The tip is a caller-supplied
 * view inside a rounded container, centred horizontally and set a percentage of the screen height
 * above the bottom. Callers construct it with an Activity context, chain setters for content,
 * colours, animations and auto-close, then call show(). show() attaches the content, starts the
 * queued show animators and repositions the tip on layout passes. Tapping the tip, touching
 * outside it or the auto-close timer all end in dismiss(), which advances the survey and starts a
 * database chain in dbCallback, keyed by operation codes, that marks the tip taken and may reset
 * all flags for a repeat.
 */
package com.quadavan.activity.screenTips.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.screenTips.ScreenTipEvents;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.core.util.JsonParser;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTipDialog {
    private Dialog dialog;
    private Context context;
    /**
     * Horizontal pixel bounds of the tip, recomputed by positionTip on each global layout pass.
     */
    private int tipLeft, tipRight;
    /**
     * Checked again inside outsideTouchListener, so that listener does nothing while this is
     * false.
     */
    private boolean touchToDismiss;
    private RelativeLayout outsideLayout;
    private LinearLayout tipLayout;
    private RelativeLayout wrapperLayout;
    private AnimatorSet showAnimator;
    /**
     * Percentage of the screen height kept between the tip's bottom edge and the screen bottom;
     * copied from the ScreenTip in setContent and read by the layout listener registered in
     * show().
     */
    private int changePosition;
    private AnimatorSet hideAnimator;
    /**
     * Filled by setShowAnimation and setHideAnimation; every call appends, so several show
     * animations set in a row all play together.
     */
    private List<Animator> showAnimators;
    private List<Animator> hideAnimators;
    private int[] sizes;
    /**
     * Last type passed to setShowAnimation or setHideAnimation; addAnimation reads it right after
     * it is written, so each call sees its own type.
     */
    private String animationType = "";
    private SurveyNavigationListener survey = null;
    private View contentView;
    private InboxDatabaseOperations dbOperations = null;
    private ActivityData activityInfo = null;
    /**
     * Compared with half the screen height to choose the top or bottom variant of the jelly
     * animation.
     */
    private int anchorX;
    /**
     * Set by setCloseTip; dbCallback uses it to find which stored tip to flag as taken, so
     * setCloseTip has to run before dismiss for the right entry to be marked.
     */
    private String tipId = "";
    /**
     * Background alpha on the 0–255 scale from setAlpha2, e.g. 0.5 gives 127.5, truncated to 127
     * when applied; it stays 0.0 until setAlpha2 is called.
     */
    private double alpha;

    /**
     * context must be an Activity: initDialog calls isFullscreen, which casts it, and setCloseTip
     * casts it as well.
     */
    public ScreenTipDialog(Context context, SurveyNavigationListener survey, ActivityData activityInfo) {
        this.survey = survey;
        this.dbOperations = new InboxDatabaseOperations(context);
        this.activityInfo = activityInfo;
        initDialog(context);

    }

    /**
     * context is stored before createLayout because every view built there needs it; the dialog
     * theme follows the host window's fullscreen flag so the tip window matches the screen behind
     * it.
     */
    private void initDialog(Context context) {
        this.context = context;
        View view = createLayout();
        // This listener is never removed, so the tip is re-centred after every layout pass,
        // including the first one once its width is known.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionTip();
            }
        });
        dialog = new Dialog(context, isFullscreen() ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(view);
        this.showAnimator = new AnimatorSet();
        this.hideAnimator = new AnimatorSet();
        this.showAnimators = new ArrayList<Animator>();
        this.hideAnimators = new ArrayList<Animator>();
        // applyDefaults calls setters that touch tipLayout and outsideLayout, so it has to come
        // after createLayout.
        applyDefaults();

    }

    @TargetApi(Build.VERSION_CODES.M)
    private View createLayout() {
        // View tree: outsideLayout fills the screen and supplies the backdrop colour and outside
        // touches, wrapperLayout is the target of the animations, and tipLayout holds the rounded
        // background and the content.
        outsideLayout = new RelativeLayout(context);
        outsideLayout.setId(R.id.SCREEN_TIP_ID_LINEAR_OUTSIDE);
        // With clipping off, scale animations that overshoot 1 can draw past the parent's bounds
        // instead of being cut off.
        outsideLayout.setClipChildren(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        outsideLayout.setLayoutParams(params);

        wrapperLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        wrapperLayout.setLayoutParams(wrapperParams);

        tipLayout = new LinearLayout(context);
        tipLayout.setId(R.id.SCREEN_TIP_ID_LINEAR);

        RelativeLayout.LayoutParams htmlLayoutParmas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tipLayout.setGravity(Gravity.CENTER);
        tipLayout.setOrientation(LinearLayout.HORIZONTAL);
        tipLayout.setBackgroundResource(R.drawable.round_corner_bg);
        tipLayout.setLayoutParams(htmlLayoutParmas);
        wrapperLayout.addView(tipLayout);

        outsideLayout.addView(wrapperLayout);
        // Tapping the tip dismisses it; having a click listener also makes it consume its own
        // touches, so they never reach outsideTouchListener.
        tipLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return outsideLayout;
    }

    private void applyDefaults() {
        // Defaults: transparent backdrop and wrap-content tip width; later setter calls override
        // them.
        setSizes(new int[]{anchorX,anchorX}).setOutsideColor(Color.TRANSPARENT).setWrapWidth(true);

    }

    /**
     * A null view is ignored, keeping any earlier content and changePosition, and show() skips the
     * dialog if no view was ever set; screenTip must be non-null whenever contentView is.
     */
    public ScreenTipDialog setContent(View contentView, ScreenTip screenTip) {
        if (contentView != null) {
            this.contentView = contentView;
            changePosition = screenTip.getChangePosition();
        }
        return this;
    }

    public ScreenTipDialog setSizes(int sizes[]) {
        this.sizes = sizes;
        return this;
    }

    /**
     * Sets the tip width to WRAP_CONTENT in its existing layout params.
     */
    public ScreenTipDialog setWrapWidth(boolean wrapWidth) {
        ViewGroup.LayoutParams params = tipLayout.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        tipLayout.setLayoutParams(params);
        return this;
    }

    public ScreenTipDialog setMargins(int leftMargin, int rightMargin) {
        // The cast holds because createLayout gave tipLayout RelativeLayout params; only
        // horizontal margins are applied, and top and bottom become 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.tipLayout.getLayoutParams();
        params.setMargins(leftMargin, 0, rightMargin, 0);
        this.tipLayout.setLayoutParams(params);
        return this;
    }

    /**
     * outsideTouchListener is a field initialiser, which runs before the constructor body, so it
     * is already non-null when this is called.
     */
    public ScreenTipDialog setTouchToDismiss(boolean touchToDismiss) {
        this.touchToDismiss = touchToDismiss;
        if (this.touchToDismiss) {
            this.outsideLayout.setOnTouchListener(outsideTouchListener);
        } else {
            this.outsideLayout.setOnTouchListener(null);
        }
        return this;
    }

    public ScreenTipDialog setOutsideColor(int color) {
        this.outsideLayout.setBackgroundColor(color);
        return this;
    }

    /**
     * colorString goes through Color.parseColor, which throws IllegalArgumentException for an
     * unparsable string. With tipHexCode 1 the rounded GradientDrawable is kept and recoloured
     * using the alpha from setAlpha2, so call setAlpha2 first. Any other value replaces the
     * background with a flat colour and drops the rounded shape, after which the cast for 1 no
     * longer holds.
     */
    public ScreenTipDialog setTipColor(String colorString, int tipHexCode) {
        int color = Color.parseColor(colorString);
        if (tipHexCode == 1) {
            GradientDrawable draw = (GradientDrawable) tipLayout.getBackground();
            if (draw != null) {
                tipLayout.getBackground().setAlpha((int) alpha);
                draw.setColor(color);
            }
        } else {
            this.tipLayout.setBackgroundColor(color);
        }
        return this;
    }

    public ScreenTipDialog show() {
        if (dialog != null) {
            // Without content the dialog never appears and the survey moves straight to its next
            // page.
            if (contentView == null) {
                BKUtilLogger.showErrorLog("bk_test", "ContentView null", new RuntimeException());
                this.survey.onNextPage();
            } else {
                // On a repeat show the old content is removed first; tipLayout is detached from
                // wrapperLayout and re-added so the wrapper holds only the tip.
                if (this.tipLayout.getChildCount() > 0) {
                    this.wrapperLayout.removeAllViews();
                    this.tipLayout.removeAllViews();
                    this.wrapperLayout.addView(tipLayout);
                }
                // contentView must not have another parent here, or addView throws
                // IllegalStateException.
                tipLayout.addView(contentView);
                // Each show() registers another listener that is never removed, so the vertical
                // position is recomputed on every layout pass once the tip's measured height is
                // known.
                this.tipLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int tipHeight = tipLayout.getMeasuredHeight();
                        // Places the tip's bottom edge changePosition percent of the screen height
                        // above the bottom. E.g. screen height 2000, changePosition 25, tipHeight
                        // 300: 2000 − (2000·25/100 + 300) = 1200; the integer division rounds the
                        // percentage down.
                        int top = (getScreenHeight() - ((getScreenHeight() * changePosition / 100) + tipHeight));

                        // A tip taller than the space above its bottom edge would give a negative
                        // top; clamping pins it to the top of the screen.
                        if (top < 0)
                            top = 0;

                        BKUtilLogger.showDebugLog("bk_test", "top:" + top + " changeposition:" + changePosition
                                + "tipHeight:" + tipHeight + "screenHeight:" + getScreenHeight());
                        tipLayout.setY(top);

                    }
                });

                // The queued show animators start right after the dialog is shown.
                dialog.show();
                playAnimations();
            }
        }
        return this;
    }

    /**
     * The parameter order differs from setHideAnimation: here duration comes before animationType.
     */
    public ScreenTipDialog setShowAnimation(int axis, int duration, String animationType, float... values) {
        this.animationType = animationType;
        return addAnimation(true, axis, duration, values);
    }

    public ScreenTipDialog setHideAnimation(int axis, String animationType, int duration, float... values) {
        this.animationType = animationType;
        return addAnimation(false, axis, duration, values);
    }

    /**
     * A translation animator on the chosen axis is built first. For show, "scale", "bounce" and
     * "jelly" replace it with scale animators that ignore axis and values, and any other type
     * keeps the translation. All variants animate wrapperLayout, and jelly's top variant also
     * animates tipLayout.
     */
    private ScreenTipDialog addAnimation(boolean show, int axis, int duration, float... values) {
        // axis 0 is horizontal, 1 is vertical; anything else falls back to horizontal
        if (axis != 0 && axis != 1) {
            axis = 0;
        }

        String axisName = axis == 0 ? "translationX" : "translationY";
        ObjectAnimator animator = ObjectAnimator.ofFloat(wrapperLayout, axisName, values).setDuration(duration);
        if (show) {
            if (animationType.equals("scale")) {
                animator = ObjectAnimator.ofPropertyValuesHolder(wrapperLayout,
                        PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1), PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1));
                animator.setDuration(duration);
                showAnimators.add(animator);
            } else if (animationType.equals("bounce")) {
                animator = ObjectAnimator.ofPropertyValuesHolder(wrapperLayout,
                        PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1), PropertyValuesHolder.ofFloat("scaleY", 0.90f, 1));
                // BounceInterpolator settles the scale-up with bounces instead of a smooth ease.
                animator.setInterpolator(new BounceInterpolator());
                animator.setDuration(duration);
                showAnimators.add(animator);
            } else if (animationType.equals("jelly")) {
                ObjectAnimator htmlAnimator = null;
                // Top variant when anchorX is in the upper half: wrapper and tipLayout get the
                // same keyframed scale, so the two scalings multiply on screen.
                if (anchorX < getScreenHeight() / 2) {
                    // Top View
                    animator = ObjectAnimator.ofPropertyValuesHolder(wrapperLayout,
                            PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.1f, 1.05f, 1),
                            PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f, 0.95f, 0.98f, 1));
                    htmlAnimator = ObjectAnimator.ofPropertyValuesHolder(tipLayout,
                            PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.1f, 1.05f, 1),
                            PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f, 0.95f, 0.98f, 1));
                } else {
                    // Bottom variant animates only the wrapper, and its scaleY starts taller (1.2)
                    // instead of shorter.
                    animator = ObjectAnimator.ofPropertyValuesHolder(wrapperLayout,
                            PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.08f, 1.05f, 1),
                            PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f, 1.05f, 1.02f, 1));
                }

                animator.setDuration(duration);
                if (htmlAnimator != null) {
                    htmlAnimator.setDuration(duration);
                }
                showAnimators.add(animator);
                showAnimators.add(htmlAnimator);
            } else {
                showAnimators.add(animator);
                BKUtilLogger.showInfoLog("bk_test", "show animation setAnimationTranslation false");
            }

        } else {
            float pivotYOffset = anchorX < getScreenHeight() / 2 ? -0.2f : 0;
            ObjectAnimator.ofPropertyValuesHolder(wrapperLayout,
                    PropertyValuesHolder.ofFloat("scaleX", 1, 0.3f),
                    PropertyValuesHolder.ofFloat("scaleY", 1, pivotYOffset + 1.1f)).setDuration(duration);
            // The axis translation built above is what gets queued for hiding.
            hideAnimators.add(animator);
            BKUtilLogger.showInfoLog("bk_test", "Dismiss animation setAnimationTranslation false");
        }
        return this;
    }

    /**
     * Plays every queued show animator at once; with none queued the dialog just appears.
     */
    private void playAnimations() {
        if (showAnimator != null && showAnimators != null && showAnimators.size() > 0) {
            showAnimator.playTogether(showAnimators);
            showAnimator.start();
        }
    }

    /**
     * Common end point for tip tap, outside touch and the setCloseTip timer. The query under
     * opCode 21111 reports back through dbCallback, which carries on the taken-flag update; the
     * survey advance and dialog close here do not depend on its result.
     */
    public void dismiss() {
        BKUtilLogger.showInfoLog("bk_test", "Dialog dismiss");
        String userId = com.quadavan.QuadaVanCore.getInstance().userId;
        String campaignID = activityInfo.getCampaignId();
        String activityID = activityInfo.getActivityId();
        String activityTag = activityInfo.getActivityTag();
        dbOperations.queryActivity(campaignID, activityID, userId, activityTag, 21111,
                dbCallback);
        this.survey.onNextPage();
        dialog.dismiss();
    }

    /**
     * Centres the tip {@link #tipLayout} horizontally on the screen.
     */
    private void positionTip() {
        // W − w − (W − w)/2 puts the halved gap on the right and any odd pixel on the left. E.g.
        // screen 1080, tip 600: 1080 − 600 − 240 = 240; with tip 599 the gap 481 halves to 240, so
        // tipLeft is 241.
        tipLeft = getScreenWidth() - tipLayout.getWidth() - ((getScreenWidth() - tipLayout.getWidth()) / 2);
        tipRight = tipLeft + tipLayout.getWidth();
        tipLayout.setX(tipLeft);
    }

    /*
     * return the screen/display width
     */
    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        // In a non-fullscreen window the status bar takes part of the display, so its height is
        // subtracted; this is the height used by the vertical placement and the jelly half-screen
        // check.
        int statusBarOffset = isFullscreen() ? 0 : getStatusBarHeight();
        BKUtilLogger.showDebugLog("bk_test",
                "Status bar height:" + statusBarOffset + "isflag:" + isFullscreen());
        return context.getResources().getDisplayMetrics().heightPixels - statusBarOffset;
    }

    /**
     * returns the status bar height, or 0 if it cannot be resolved
     */
    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform defines no such dimen, which leaves result at
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean isFullscreen() {
        // Casts context to Activity, so any other Context throws ClassCastException; masking keeps
        // only the fullscreen bit of the window flags.
        return (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Takes alpha as a 0–1 fraction and stores it scaled to 0–255; it only takes effect in a later
     * setTipColor call with tipHexCode 1.
     */
    public ScreenTipDialog setAlpha2(float alpha) {
        this.alpha = 255f * alpha;
        return this;
    }

    /**
     * Stores tipId for the taken-flag update in dbCallback. With flag 1 the tip closes itself
     * after time seconds; any other flag leaves closing to a tap or outside touch. Both paths make
     * the tip clickable and focusable.
     */
    public ScreenTipDialog setCloseTip(int flag, int time, String tipId) {
        BKUtilLogger.showInfoLog("bk_test", "closeScreenTip:" + tipId);
        this.tipId = tipId;
        if (flag == 1) {
            tipLayout.setClickable(true);
            tipLayout.setFocusable(true);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread. The isFinishing check keeps the timer from
            // dismissing over an Activity that is closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) context).isFinishing()) {
                        dismiss();
                    }
                }
            }, (time * 1000));
        } else {
            tipLayout.setClickable(true);
            tipLayout.setFocusable(true);
        }
        return this;
    }

    /**
     * Edits activityData in place: the first "screentips" entry whose tipId matches gets isTaken
     * 1, and the loop stops there. A missing array, or an entry before the match that is not an
     * object or has no tipId, throws JSONException, which is logged and leaves activityData
     * unchanged.
     */
    private void markTaken(String tipId, JSONObject activityData) {
        try {
            JSONArray tips = activityData.getJSONArray("screentips");
            if (tips != null) {
                for (int i = 0; i < tips.length(); i++) {
                    JSONObject tipObject = tips.getJSONObject(i);
                    if (tipObject.getString("tipId").equals(tipId)) {
                        tipObject.put("isTaken", 1);
                        tips.put(i, tipObject);
                        break;
                    }
                }
            }
        } catch (JSONException ex) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", ex);
        }
    }
    /**
     * Handles database replies by opCode: 21111 marks the tip taken and writes it back, 22111 is
     * the write result, and 22211 resets flags for a repeat. The callback passes itself to each
     * follow-up call, so the chain runs 21111 → 22111, and when all tips are taken it goes badge
     * completion → 22211 → 22111.
     */
    ResultCallback dbCallback = new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> resultArray, byte result, int opCode) {
            switch (opCode) {
                case 21111: {
                    // One pass per returned row: the row's ActivityData string is parsed, the tip
                    // is marked and the data is written back under opCode 22111.
                    for (ContentValues values : resultArray) {
                        JSONObject activityData = JsonParser.toJsonObject((String) values.getAsString("ActivityData"));
                        BKUtilLogger.showDebugLog("bk_test", "ScreenTip Act data:" + activityData);
                        markTaken(tipId, activityData);
                        BKUtilLogger.showDebugLog("bk_test", "ScreenTip Act updated data:" + activityData);
                        String userId = QuadaVanCore.getInstance().userId;
                        dbOperations.updateActivityData(activityInfo.getCampaignId(), activityInfo.getActivityId(),
                                activityData.toString(), userId, 22111, dbCallback);
                        // The in-memory ScreenTip list is updated too, so the all-taken check
                        // below counts this tip.
                        ArrayList<ScreenTip> screenTipData = activityInfo.getScreenTipsData().getTips();
                        for (ScreenTip screenTip : screenTipData) {
                            if (tipId.equals(screenTip.getTipId())) {
                                screenTip.setTaken(1);
                                break;
                            }
                        }
                        // isAllTaken starts true and is ANDed with each tip, e.g. taken flags 1,
                        // 1, 0 give false; an empty list stays true.
                        boolean isAllTaken = true;
                        for (ScreenTip screenTip : screenTipData) {
                            isAllTaken = isAllTaken & (screenTip.getTaken() == 1 ? true : false);
                        }
                        if (isAllTaken) {
                            final String campaignID = activityInfo.getCampaignId();
                            final String activityID = activityInfo.getActivityId();
                            final String currentUserId = QuadaVanCore.getInstance().userId;
                            final String activityTag = activityInfo.getActivityTag();
                            BadgeStatusManager badgeStatusManager = new BadgeStatusManager(context);
                            // The completion listener re-queries the activity under 22211, so the
                            // stored RepeatCount decides whether the taken flags are reset.
                            badgeStatusManager.processActivityRepeats(campaignID, activityID, false,
                                    new BadgeStatusManager.BadgeCompletionListener() {
                                        @Override
                                        public void onBadgeCompleted(String str, String strID) {
                                            dbOperations.queryActivity(campaignID, activityID, currentUserId, activityTag,
                                                    22211, dbCallback);
                                        }
                                    });
                            // The responded event is logged as soon as all tips are taken and does
                            // not wait for the badge listener.
                            ScreenTipEvents.logActivityResponded(activityID, campaignID,
                                    activityInfo.getAllUsersFlag());
                        }
                    }
                }
                break;
                case 22111: {
                    // Only the write result is logged; the chain ends here.
                    BKUtilLogger.showDebugLog("bk_test", "ScreenTip Act updated data response:" + result);
                }
                break;
                case 22211: {
                    for (ContentValues values : resultArray) {
                        // Flags are reset only when RepeatCount is positive or exactly -1; a count
                        // of 0 leaves the taken flags as they are.
                        int activityRepeat = (Integer) values.getAsInteger("RepeatCount");
                        if (activityRepeat > 0 || activityRepeat == -1) {
                            JSONObject activityData = JsonParser.toJsonObject((String) values.getAsString("ActivityData"));
                            BKUtilLogger.showDebugLog("bk_test", "Stip activity data:" + activityData);
                            resetTakenFlags(activityData);
                            BKUtilLogger.showDebugLog("bk_test", "Stip updated data:" + activityData);
                            String activityDataStr = (activityData != null ? activityData.toString() : "");
                            String userId = QuadaVanCore.getInstance().userId;
                            dbOperations.updateActivityData(activityInfo.getCampaignId(), activityInfo.getActivityId(),
                                    activityDataStr, userId, 22111, dbCallback);
                        }
                    }
                }
                break;
            }
        }

        // Sets isTaken to 0 on every "screentips" entry in place; a JSONException is logged and
        // stops the loop, leaving entries before it already reset.
        private void resetTakenFlags(JSONObject activityData) {
            try {
                JSONArray tips = activityData.getJSONArray("screentips");
                if (tips != null) {
                    for (int i = 0; i < tips.length(); i++) {
                        JSONObject tipObject = tips.getJSONObject(i);
                        tipObject.put("isTaken", 0);
                        tips.put(i, tipObject);
                    }
                }
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
    };
    /**
     * Only gets touches that no child consumed, that is, touches outside the clickable tip.
     * Returning false leaves the event unconsumed, so the view normally receives no further events
     * of that gesture and dismiss runs on its first event.
     */
    final OnTouchListener outsideTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchToDismiss) {
                if (dialog != null) {
                    dismiss();
                }
            }
            return false;
        }
    };
}

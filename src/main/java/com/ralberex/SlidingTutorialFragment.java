/*
 * Shows one page of a three-page sliding tutorial inside SlideTutorialActivity, choosing the logo,
 * second image, header and info text by page index. The index comes from the constructor or, after
 * recreation through the no-argument constructor, from the saved state bundle. onCreateView picks
 * an entry path: return visits (activity.isFromBack) settle at once through manageView(0), while a
 * first visit to page 0 waits 1.5 s and then animates for 1 s. Once the views settle, image sizes
 * and positions are reported back to the activity, and a time-tick receiver keeps the clock text
 * current until onDestroy unregisters it.
 */
package com.ralberex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;

/**
 * Lint's ValidFragment check is suppressed because of the positional constructor; when the system
 * recreates the fragment it uses the no-argument constructor, so position is restored from the
 * bundle written in onSaveInstanceState.
 */
@SuppressLint("ValidFragment")
public class SlidingTutorialFragment extends BaseHomeFragment implements
        View.OnTouchListener {

    private ImageView mImageView;
    private ImageView mSecondImage;
    private TextView mHeaderText;
    private TextView mInfoText;
    private LinearLayout mInfoLayout;

    private TextView mTimeText;
    private SlideTutorialActivity activity;
    private int[] imageArray;
    private String[] headerStringArray;
    private String[] infoStringArray;
    private   TimeChangedBraodCast braodCast;

    private int[] secondimageArray;

    /**
     * Page index; -1 means not yet assigned, the only case in which onCreateView reads it from
     * saved state. It indexes the three-entry image arrays, so it must be 0 to 2 by the time the
     * images are set.
     */
    int position = -1;
    private int screenWidth;
    private int screenHeight;
    private View rootView;
    /**
     * Set by the first manageView call, so once this instance has run its transition, a later view
     * creation for page 0 shows the final state without the delayed animation.
     */
    private boolean isTransitionCompelted = false;
    /**
     * Each guards a one-time post-layout report in manageView: isFinalDone for pages other than 0,
     * isInitialDone for page 0.
     */
    private boolean isFinalDone = false;
    private boolean isInitialDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.new_tutorial, container, false);
        activity = ((SlideTutorialActivity) getActivity());
        if (null != savedInstanceState && -1 == position)
            position = savedInstanceState.getInt("position");

        // Display size in pixels; it is only used in the touch log.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenHeight = size.y;
        screenWidth = size.x;

        mImageView = (ImageView) rootView.findViewById(R.id.logo);
        mSecondImage = (ImageView) rootView.findViewById(R.id.second);
        mHeaderText = (TextView) rootView.findViewById(R.id.headerText);
        mInfoText = (TextView) rootView.findViewById(R.id.infoText);
        mInfoLayout = (LinearLayout) rootView.findViewById(R.id.infoview);

        mTimeText = (TextView) rootView.findViewById(R.id.time);
        imageArray = new int[]{R.drawable.tutorial_1,
                R.drawable.tutorial_2, R.drawable.tutorial_3};

        secondimageArray = new int[]{

                R.drawable.tutorial_2,
                R.drawable.tutorial_2, R.drawable.tutorial_3};

        rootView.setTag(position);
        rootView.setId(position);
        LogUtils.infoMsg("picture view id : " + rootView.getId());
        mImageView.setOnTouchListener(this);
        mTimeText.setVisibility(View.GONE);
        registerTimeBroadcastReceiver();
        // On a return visit there is no delay: later pages show the second image in place of the
        // logo and clock, and page 0 hides its info block before manageView(0) reveals it with
        // zero-length animations.
        if (activity.isFromBack) {
            if (position != 0) {
                mTimeText.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                mSecondImage.setVisibility(View.VISIBLE);

                manageView(0);
            } else if (position == 0) {
                mInfoLayout.setVisibility(View.GONE);

                manageView(0);
            }
        }

        else {
            // First visit to page 0: the info block stays hidden for 1500 ms, then
            // manageView(1000) slides everything in over one second. The getActivity check skips
            // the call if the fragment was detached during the wait.
            if (position == 0 && !isTransitionCompelted) {
                mInfoLayout.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            manageView(1000);
                    }
                }, 1500);
            } else {
                if (position != 0) {
                    mTimeText.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mSecondImage.setVisibility(View.VISIBLE);
                } else {
                    // Page 0 whose transition has already run comes back in its final state at
                    // once.
                    manageView(0);

                }
                mInfoLayout.setVisibility(View.VISIBLE);
            }
        }

        headerStringArray = getStringArray(R.array.tutorial_header);
        infoStringArray = getStringArray(R.array.tutorial_info);
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException here, and the
        // tutorial_header and tutorial_info arrays need at least position + 1 entries.
        mImageView.setImageResource(imageArray[position]);
        mSecondImage.setImageResource(secondimageArray[position]);
        mHeaderText.setText(headerStringArray[position]);
        mInfoText.setText(infoStringArray[position]);

        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the measured size is the view's
        // unconstrained content size; the view has not been laid out yet when these values are
        // logged.
        mSecondImage.measure(0, 0);
        LogUtils.infoMsg("picture secondimageview for third width : "
                + mSecondImage.getMeasuredWidth() + " Height : "
                + mSecondImage.getMeasuredHeight() + " x : "
                + mSecondImage.getX() + " Y : " + mSecondImage.getY());

        return rootView;
    }

    public SlidingTutorialFragment() {

    }

    public SlidingTutorialFragment(int pos) {
        position = pos;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets a recreated instance, built with the no-argument constructor, recover its page
        // index.
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView; the activity must still be attached
        // here.
        getActivity().unregisterReceiver(braodCast);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Converts the touch point from pixels to density-independent pixels (px / densityDpi *
        // 160); for example 300 px at densityDpi 480 gives 100 dp. The values are only logged, and
        // returning false leaves the event unconsumed so other handlers still receive it.
        float x = event.getX()
                / getActivity().getResources().getDisplayMetrics().densityDpi
                * 160;
        float y = event.getY()
                / getActivity().getResources().getDisplayMetrics().densityDpi
                * 160;
        LogUtils.infoMsg("picture event x and y : " + event.getX()
                + "   and   " + event.getY());
        LogUtils.infoMsg("picture screen x and y : " + screenHeight
                + "   and   " + screenWidth);
        LogUtils.infoMsg("picture x and y : " + x + "   and   " + y);
        return false;
    }

    public void registerTimeBroadcastReceiver() {
         // ACTION_TIME_TICK is broadcast once a minute and is delivered only to receivers
         // registered in code, as here; because the receiver is registered on the activity,
         // onDestroy must unregister it.
         braodCast = new TimeChangedBraodCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(braodCast, filter);
    }

    public class TimeChangedBraodCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Milliseconds are divided down to whole seconds and passed as a decimal string, e.g.
            // 1000000000000 ms becomes "1000000000", together with the device's 12/24-hour
            // setting.
            mTimeText.setText(RalberexAlarmUtils.alarmTime(System
                            .currentTimeMillis() / 1000 + "",
                    DateFormat.is24HourFormat(getActivity())));

        }
    }

    /**
     * Moves the page into its final layout, animating over duration milliseconds (0 applies the
     * end state at once), then reports image geometry to the activity either after a 1 s delay or
     * after a posted layout pass.
     */
    private void manageView(int duration) {

        isTransitionCompelted = true;
        mTimeText.setText(RalberexAlarmUtils.alarmTime(System
                        .currentTimeMillis() / 1000 + "",
                DateFormat.is24HourFormat(getActivity())));

        // Views are measured with unspecified specs first so getMeasuredHeight supplies the slide
        // offsets before any layout pass has run.
        mTimeText.measure(0, 0);

        mInfoLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The logo's vertical offset is minus a third of tutorial_infoview_height; for example, a
        // 90 px dimension gives -30, moving it up to make room for the info block.
        TranslateAnimation splashLogo = AnimUtils.animateView(
                0,
                0,
                0,
                -(int) (getActivity().getResources().getDimension(R.dimen.tutorial_infoview_height) / 3), duration, true, null);

        mImageView.startAnimation(splashLogo);

        // The clock is given minus its measured height and 0 as offsets, and the info block plus
        // its measured height and 0, so the two travel in opposite directions.
        TranslateAnimation timeAnimation = AnimUtils.animateView(0, 0,
                -mTimeText.getMeasuredHeight(), 0, duration, false, null);

        mTimeText.startAnimation(timeAnimation);
        mTimeText.setVisibility(View.VISIBLE);

        TranslateAnimation animateDescription = AnimUtils.animateView(0, 0,
                mInfoLayout.getMeasuredHeight(), 0, duration, false, null);

        mInfoLayout.startAnimation(animateDescription);
        mInfoLayout.setVisibility(View.VISIBLE);

        mImageView.measure(0, 0);

        mSecondImage.measure(0, 0);

        LogUtils.infoMsg("picture imageview width : "
                + mImageView.getMeasuredWidth() + " Height : "
                + mImageView.getMeasuredHeight() + " x : " + mImageView.getX()
                + " Y : " + mImageView.getY() + " x1 : " + mImageView.getX()
                + " Y1 : " + mImageView.getY());

        LogUtils.infoMsg("picture secondimageview width : "
                + mSecondImage.getMeasuredWidth() + " Height : "
                + mSecondImage.getMeasuredHeight() + " x : "
                + mSecondImage.getX() + " Y : " + mSecondImage.getY());

        // Only page 0 keeps the clock; other pages hide it straight after its animation starts.
        if (position != 0) {
            mTimeText.setVisibility(View.GONE);
        }

        activity.dotLayout.setVisibility(View.VISIBLE);
        // Animated path: the 1000 ms wait matches the 1000 ms duration passed from onCreateView,
        // so measureViews reads positions after the slide; the getActivity check guards against
        // detachment in the meantime.
        if (duration > 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null)
                        measureViews();
                }
            }, 1000);
        } else {
            // Without animation, only a return visit reports geometry, and each page reports at
            // most once because of the isFinalDone and isInitialDone flags.
            if (activity.isFromBack) {
                if (position != 0 && !isFinalDone) {
                    isFinalDone = true;
                    mTimeText.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mSecondImage.setVisibility(View.VISIBLE);

                    // post runs the report on a later pass of the main thread, after the
                    // visibility change has been applied to the layout.
                    mSecondImage.post(new Runnable() {

                        @Override
                        public void run() {
                            mSecondImage.measure(0, 0);
                            int[] integ2 = new int[2];
                            mSecondImage.getLocationOnScreen(integ2);

                            ((SlideTutorialActivity) getActivity()).measuewFinal(
                                    mSecondImage.getMeasuredWidth(),
                                    mSecondImage.getMeasuredHeight(),
                                    mSecondImage.getX(),
                                    mSecondImage.getY());
                        }
                    });

                } else if (position == 0 && !isInitialDone) {
                    isInitialDone = true;
                    mTimeText.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.VISIBLE);

                    mImageView.post(new Runnable() {

                        @Override
                        public void run() {
                            mImageView.measure(0, 0);
                            int[] integ = new int[2];
                            mImageView.getLocationOnScreen(integ);

                            ((SlideTutorialActivity) getActivity()).addViewstoWorldMap(
                                    mImageView.getMeasuredWidth(),
                                    mImageView.getMeasuredHeight(),
                                    mImageView.getX(),
                                    mImageView.getY());

                            // On a return to page 0 the skip control is hidden, whereas
                            // measureViews on the animated path shows it.
                            activity.skip.setVisibility(View.INVISIBLE);

                        }
                    });
                }
            }
        }
    }

    /**
     * Reports both images to the activity in one go: the second image through measuewFinal and the
     * logo through addViewstoWorldMap, each as measured width, height, x and y. It then shows the
     * skip control.
     */
    private void measureViews() {

        mImageView.measure(0, 0);
        int[] integ = new int[2];
        mImageView.getLocationOnScreen(integ);

        mSecondImage.measure(0, 0);
        int[] integ2 = new int[2];
        mSecondImage.getLocationOnScreen(integ2);

        ((SlideTutorialActivity) getActivity()).measuewFinal(
                mSecondImage.getMeasuredWidth(),
                mSecondImage.getMeasuredHeight(), mSecondImage.getX(),
                mSecondImage.getY());
        ((SlideTutorialActivity) getActivity()).addViewstoWorldMap(
                mImageView.getMeasuredWidth(),
                mImageView.getMeasuredHeight(),
                mImageView.getX(),
                mImageView.getY());

        activity.skip.setVisibility(View.VISIBLE);

    }

}

/*
 * Supplies one fragment per tutorial unit to a ViewPager. The adapter caches each fragment by
 * position and passes it the whole tutorial plus its position as arguments. Each fragment reads
 * its unit, shows an image (type 0) or a video through BKSwipeTutorialFragmentView, and plays or
 * pauses the video as the page becomes visible or hidden. In exit mode 2, a tap on a page logs a
 * submit event, checks activity repeats and finishes the host activity.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.quadavan.R;
import com.quadavan.activity.tutorials.TutorialConfig;
import com.quadavan.activity.tutorials.TutorialEvents;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class BKSwipeTutorialPagerAdapter extends FragmentStatePagerAdapter {
    private TutorialConfig tutorial;
    /**
     * Cache of created fragments keyed by page position, so a position asked for again gets the
     * same instance.
     */
    private SparseArray<Fragment> fragments;

    public BKSwipeTutorialPagerAdapter(FragmentManager fragmentManager, TutorialConfig tutorial) {
        super(fragmentManager);
        this.tutorial = tutorial;
        BKUtilLogger.showErrorLog("BKTutorialPagerAdapter", "BKTutorialPagerAdapter contrsuctor");
        fragments = new SparseArray<>();

    }

    @Override
    public Fragment getItem(int position) {

        // Positions run from 0 to getCount() - 1; a cached fragment is reused, so its arguments
        // are set only once.
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tutorial", tutorial);
            bundle.putInt("position", position);
            fragment = new TutorialItemFragment();
            fragment.setArguments(bundle);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per tutorial unit; an empty unit list gives a pager with no pages.
        return tutorial.getTutorialUnits().size();
    }

    public static final class TutorialItemFragment extends Fragment implements View.OnClickListener {

        BKSwipeTutorialFragmentView fragmentView = null;
        TutorialConfig tutorial = null;
        TutorialUnit unit = null;
        List<TutorialUnit> units = null;


        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Defaults to 0, so a missing tutorial or unit falls through to the image branch.
            int unitType = 0;
            // Without a container no page view is made, and the method returns null.
            if (container != null) {
                fragmentView = new BKSwipeTutorialFragmentView(container.getContext());
            }
            Bundle bundle = getArguments();
            tutorial = (TutorialConfig) bundle.getSerializable("tutorial");
            int position = bundle.getInt("position");
            if (tutorial != null) {
                units = tutorial.getTutorialUnits();
            }
            if (units != null) {
                unit = units.get(position);
            }
            if (unit != null) {
                unitType = unit.getType();
            }
            if (fragmentView != null) {
                if (unitType == 0) {
                    String baseUrl = "";
                    String fullUrl = "";
                    if (tutorial != null) {
                        baseUrl = tutorial.getBaseUrl();
                    }
                    // Example: base "/data/t" and image "a.png" give "/data/t/a.png"; with no
                    // tutorial the base stays "" and the path starts with the separator.
                    fullUrl = baseUrl + File.separator;
                    if (unit != null) {
                        fullUrl += unit.getImageName();
                    }
                    // The fragment is the image's click listener in every mode, but onClick acts
                    // only in exit mode 2.
                    fragmentView.showImage(fullUrl, this);
                } else {
                    fragmentView.showVideo(unit.getVideoUrl());

                }
            }
            // Exit mode 2 closes the tutorial on a tap on any slide, so the whole page view is
            // made clickable.
            if (tutorial != null && tutorial.getExitMode() == 2) {
                fragmentView.setOnClickListener(this);
            }

            return fragmentView;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            try {
                // Sets the base Fragment's private field of this name to null through reflection;
                // if the field is absent or inaccessible, the exception is only logged.
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(TutorialItemFragment.this, null);
            } catch (NoSuchFieldException e) {
                BKUtilLogger.showErrorLog("bk_test","Exception",e);
            } catch (IllegalAccessException e) {
                BKUtilLogger.showErrorLog("bk_test","Exception",e);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            View videoView = fragmentView.findViewById(R.id.TUTORIAL_VIDEO_VIEW_ID);
            if (videoView != null) {
                BKUtilLogger.showInfoLog("bk_test","video page : onPause");
            }
        }

        @Override
        public void onResume() {
            super.onResume();

        }

        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity != null && tutorial != null) {
                // Checked again here because image views receive this listener whatever the exit
                // mode.
                if (tutorial.getExitMode() == 2) {
                    TutorialEvents.logSubmit(tutorial, "");
                    // Passes false here, while the skip paths in BKSwipeTutorialView pass true.
                    new BadgeStatusManager(getContext()).checkActivityRepeats(tutorial.getId(), tutorial.getCampaignId(), false);
                    activity.finish();
                }
            }
        }

        /**
         * Called when the page's visibility changes; before onCreateView the view is null and
         * nothing happens.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (fragmentView != null) {
                View videoView = fragmentView.findViewById(R.id.TUTORIAL_VIDEO_VIEW_ID);
                if (videoView != null) {
                    // Starts the video when the page is shown and pauses it when the page leaves,
                    // so only the visible page plays.
                    if (isVisibleToUser) {
                        ((VideoView) videoView).start();
                        BKUtilLogger.showInfoLog("bk_test","visible:"+tutorial.getDisplayMode()+ "video playing" );
                    }
                    else {
                        ((VideoView) videoView).pause();
                        BKUtilLogger.showInfoLog("bk_test", "visible:" + tutorial.getDisplayMode() + "video pause");
                    }
                }

            }
        }
    }


}

/*
 * Top-level layout of a swipe tutorial: a ViewPager of tutorial pages with a row of page dots,
 * plus an exit path chosen by the tutorial's exit mode. The constructor prepares the pager
 * container and adapter, and buildLayout assembles the root view. The page-change listener tracks
 * the current, previous and furthest page, updates the dots and writes progress back into the
 * tutorial for the events. closeTutorial logs a submit and finishes the activity, while the skip
 * paths log a skip and tell the navigation listener to move on.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.R;
import com.quadavan.activity.ActivityUtils;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activity.tutorials.TutorialConfig;
import com.quadavan.activity.tutorials.TutorialEvents;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.utils.BKUtilLogger;

public class BKSwipeTutorialView extends RelativeLayout {

  private BKSwipeTutorialViewPager pagerContainer;
  private ViewPager viewPager;
  private LinearLayout dotsLayout;
  private ActivityData campaignActivity;
  private SurveyNavigationListener closeListener;
  private BKSwipeTutorialPagerAdapter pagerAdapter;
  private TutorialConfig tutorial;
  /**
   * Set when the scroll state changes while on the last page, and cleared by the next
   * onPageScrolled.
   */
  private boolean reachedLastPage;
  /**
   * Index of the page last selected; previousIndex keeps the one before it, and pageIndex mirrors
   * it for the close button.
   */
  private int currentPage;
  public int previousIndex;
  private int pageIndex = 0;
  String selectedElementId = "";

  public BKSwipeTutorialView(final Context context, ActivityData campaignActivity, SurveyNavigationListener closeListener) {
    super(context);
    this.campaignActivity = campaignActivity;
    this.closeListener = closeListener;
    // A full-screen tutorial gets a fully transparent window background (alpha 0). The context
    // must be a FragmentActivity, as it is cast here and below.
    if (!campaignActivity.getTutorialData().isPopOver()) {
      FragmentActivity activity = (FragmentActivity) context;
      View view = activity.getWindow().getDecorView();
      view.setBackgroundColor(0x00000000);
    }
    // The container is sized to the unit count and exposes its pager and dots layout by id.
    pagerContainer = new BKSwipeTutorialViewPager(context, campaignActivity.getTutorialData().getTutorialUnits().size(), campaignActivity, closeListener);
    viewPager = (ViewPager) pagerContainer.findViewById(pagerContainer.getPagerId());
    previousIndex = viewPager.getCurrentItem();
    BKUtilLogger.showDebugLog("bk_test","pager position:"+previousIndex);
    dotsLayout = (LinearLayout) pagerContainer.findViewById(pagerContainer.getBottomLayoutId());
    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
    pagerAdapter = new BKSwipeTutorialPagerAdapter(fragmentManager, campaignActivity.getTutorialData());
    this.tutorial = campaignActivity.getTutorialData();

  }

  public View buildLayout() {
    Context context = getContext();
    RelativeLayout mainLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams layoutParams;
    // Pop-over tutorials get a size from ActivityUtils.getSizePercent; full-screen ones fill the
    // parent.
    if (campaignActivity.getTutorialData().isPopOver()) {
      int height = ActivityUtils.getSizePercent(false, 85, context);
      int width = ActivityUtils.getSizePercent(true, 0, context);
      layoutParams = new RelativeLayout.LayoutParams(width, height);
    } else {
      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
    layoutParams.addRule(CENTER_IN_PARENT);
    mainLayout.setLayoutParams(layoutParams);
    mainLayout.setId(R.id.IAM_ID_MAIN_LAYOUT);
    TutorialConfig tutorial = campaignActivity.getTutorialData();
    mainLayout.addView(setupPager());
    // Exit mode 1 adds a close button, mode 2 relies on taps handled by the page fragments, and
    // mode 3 closes on a timer; any other value adds no exit control.
    if (tutorial.getExitMode() == 1) {
      mainLayout.addView(createCloseButton(tutorial.getAllowSkipPosition(), tutorial));
    } else if (tutorial.getExitMode() == 2) {
      //exit by each slide
    } else if (tutorial.getExitMode() == 3) {
      //exit by time
      scheduleAutoClose();
    }
    // Replaces the id set above; the tag lets code that holds the root view get back to this
    // object.
    mainLayout.setId(R.id.BK_TUTORIAL_ROOT);
    mainLayout.setTag(R.id.BK_TUTORIAL_TAG, this);
    return mainLayout;
  }

  private void scheduleAutoClose() {
    final TutorialConfig tutorial = campaignActivity.getTutorialData();
    Handler postHandler = new Handler();
    // A no-argument Handler is bound to the calling thread's looper, so buildLayout must run on a
    // thread that has one.
    postHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        closeTutorial();
      }
    }, tutorial.getExitTime() * 1000);
  }

  private void closeTutorial() {
    final TutorialConfig tutorial = campaignActivity.getTutorialData();
    TutorialEvents.logSubmit(tutorial, "");
    new BadgeStatusManager(getContext()).checkActivityRepeats(tutorial.getId(), tutorial.getCampaignId(), false);
    // The context must be an Activity; the whole activity finishes, not just this view.
    Activity activity = (Activity) getContext();
    activity.finish();
  }

  private ImageButton createCloseButton(int allowSkipOption, final TutorialConfig tutorial) {
    final ImageButton closeButton = new ImageButton(getContext());
    RelativeLayout.LayoutParams closeButtonLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // 1 places the button top right, 2 top left, 3 bottom left and 4 bottom right; any other value
    // adds no alignment rule, so the button sits at the top left.
    if (allowSkipOption == 2) {
      closeButtonLayoutParam.addRule(ALIGN_PARENT_LEFT);
      closeButtonLayoutParam.addRule(ALIGN_PARENT_TOP);
      closeButtonLayoutParam.addRule(LEFT_OF, R.id.IAM_ID_MAIN_LAYOUT);
    }
    if (allowSkipOption == 1) {
      closeButtonLayoutParam.addRule(ALIGN_PARENT_RIGHT);
      closeButtonLayoutParam.addRule(ALIGN_PARENT_TOP);
      closeButtonLayoutParam.addRule(RIGHT_OF, R.id.IAM_ID_MAIN_LAYOUT);
    }
    if (allowSkipOption == 3) {
      closeButtonLayoutParam.addRule(ALIGN_PARENT_LEFT);
      closeButtonLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
      closeButtonLayoutParam.addRule(LEFT_OF, R.id.IAM_ID_MAIN_LAYOUT);
    }
    if (allowSkipOption == 4) {
      closeButtonLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
      closeButtonLayoutParam.addRule(ALIGN_PARENT_RIGHT);
      closeButtonLayoutParam.addRule(RIGHT_OF, R.id.IAM_ID_MAIN_LAYOUT);
    }
    closeButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
    closeButton.setLayoutParams(closeButtonLayoutParam);
    closeButton.setImageResource(R.drawable.close_new);
    closeButton.setBackgroundColor(Color.TRANSPARENT);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // pageIndex is the page last selected, so the recorded element is the unit on screen at
        // the time of the skip.
        TutorialUnit unit = BKSwipeTutorialView.this.tutorial.getTutorialUnits().get(pageIndex);
        selectedElementId = unit.getUnitId();
        TutorialEvents.logSkip(tutorial);
        // true marks a skip, unlike the false passed on a normal finish.
        new BadgeStatusManager(getContext()).checkActivityRepeats(tutorial.getId(), tutorial.getCampaignId(), true);
        closeListener.onNextPage();
      }
    });
    return closeButton;
  }

  public View setupPager() {
    BKUtilLogger.showDebugLog("bk_test","adapter set");
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    return pagerContainer;
  }

  protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    boolean endReached;

    @Override
    public void onPageSelected(int position) {
      // displayMode becomes the current page and displayCount the furthest page reached; e.g.
      // visiting 0, 2, 1 leaves 1 and 2.
      tutorial.setDisplayMode(position);
      if (position > tutorial.getDisplayCount()) {
        tutorial.setDisplayCount(position);
      }
      previousIndex = currentPage;
      currentPage = position;
      pageIndex = currentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      // Runs on every scroll callback; the dot updates repeat while the indices are unchanged but
      // give the same result each time.
      if (previousIndex >= 0 && previousIndex != currentPage) {
        if (currentPage > BKSwipeTutorialView.this.previousIndex) {
          advanceDots(currentPage, previousIndex);
        } else {
          // Arguments go in as (old, new), so inside retreatDots "currentPage" is the old page;
          // e.g. going from 3 to 2 selects dot 2 and unselects dot 3.
          retreatDots(previousIndex, currentPage);
        }
      }

      // endReached latches true at most once for the life of this listener.
      if (reachedLastPage && position == currentPage && !endReached) {
        reachedLastPage = false;
        endReached = true;
      } else {
        reachedLastPage = false;
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // Any scroll state change while currentPage is the last page marks the end as reached.
      if (currentPage == pagerAdapter.getCount() - 1) {
        reachedLastPage = true;
      }
    }
  };

  private void advanceDots(int currentPage, int previousIndex) {
    ImageView dotImageView;
    // Dots are looked up using the page index as their view id; e.g. going from 1 to 3 selects dot
    // 3 and unselects dot 1.
    dotImageView = (ImageView) dotsLayout.findViewById(currentPage);
    dotImageView.setImageResource(R.drawable.dot_selected);
    dotImageView = (ImageView) dotsLayout.findViewById(previousIndex);
    dotImageView.setImageResource(R.drawable.dot_unselected);
  }

  private void retreatDots(int currentPage, int previousIndex) {
    ImageView dotImageView;
    // When both indices are 0, the single dot is simply reselected.
    if (currentPage == 0 && previousIndex == 0) {
      dotImageView = (ImageView) dotsLayout.findViewById(previousIndex);
      dotImageView.setImageResource(R.drawable.dot_selected);
    } else {
      dotImageView = (ImageView) dotsLayout.findViewById(previousIndex);
      dotImageView.setImageResource(R.drawable.dot_selected);
      dotImageView = (ImageView) dotsLayout.findViewById(currentPage);
      dotImageView.setImageResource(R.drawable.dot_unselected);
    }
  }

  /**
   * Public exit that logs a skip flagged with forceExit and hands control to the navigation
   * listener, without finishing the activity itself.
   */
  public void forceClose() {
    TutorialEvents.logSkip(tutorial, true);
    new BadgeStatusManager(getContext()).checkActivityRepeats(tutorial.getId(), tutorial.getCampaignId(), true);
    closeListener.onNextPage();
  }
}

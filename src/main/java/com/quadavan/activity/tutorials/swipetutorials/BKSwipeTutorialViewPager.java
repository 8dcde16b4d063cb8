/*
 * Builds the swipe tutorial's container: a full-size ViewPager, a row of page dots pinned to the
 * bottom centre, and a row of section buttons just above the dots. The pager gets a generated id
 * and the dots row the bottom-layout id, both handed out by getters so other code can find them.
 * Each section button logs a submit event for the tutorial, runs the badge repeat check and asks
 * the navigation listener for the next page.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.R;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activity.tutorials.TutorialConfig;
import com.quadavan.activity.tutorials.TutorialEvents;
import com.quadavan.activity.tutorials.TutorialSection;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.utils.StringUtils;

/**
 * Container of a swipe tutorial: the pager of the tutorial pages, a row of page dots at the bottom and above them the
 * tutorial's sections as buttons, each submitting the tutorial and closing it. The dots have the page indexes as ids.
 */
public class BKSwipeTutorialViewPager extends RelativeLayout {

  /**
   * Generated once in the constructor; getPagerId returns it for lookups of the pager.
   */
  private int pagerId;

  public BKSwipeTutorialViewPager(Context context, int pages, ActivityData activityData, final SurveyNavigationListener listener) {
    super(context);
    setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    ViewPager viewPager = new ViewPager(context);
    // A generated id avoids clashing with ids already used in the hierarchy.
    pagerId = View.generateViewId();
    viewPager.setId(pagerId);
    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(viewPager);

    LinearLayout dotsLayout = new LinearLayout(context);
    dotsLayout.setId(R.id.ID_BOTTOM_LAYOUT);
    dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
    RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    dotsParams.addRule(ALIGN_PARENT_BOTTOM);
    dotsParams.addRule(CENTER_HORIZONTAL);
    dotsParams.setMargins(0, 0, 0, 20);
    dotsLayout.setLayoutParams(dotsParams);
    // One dot per page; the first starts selected and the rest unselected, so three pages give one
    // selected dot and two unselected ones.
    for (int i = 0; i < pages; i++) {
      ImageView dot = new ImageView(context);
      // Dot ids equal page indexes, from 0 to pages minus 1.
      dot.setId(i);
      dot.setPadding(5, 0, 5, 0);
      dot.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_unselected);
      dotsLayout.addView(dot);
    }
    addView(dotsLayout);

    final TutorialConfig tutorial = activityData.getTutorialData();
    LinearLayout buttonsLayout = new LinearLayout(context);
    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
    RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Placed above the dots row through its id, so the buttons sit just over the dots.
    buttonsParams.addRule(ABOVE, R.id.ID_BOTTOM_LAYOUT);
    buttonsParams.addRule(CENTER_HORIZONTAL);
    buttonsLayout.setLayoutParams(buttonsParams);
    // Each section becomes one button; with no sections the row stays empty.
    for (final TutorialSection section : tutorial.getSections()) {
      Button button = new Button(context);
      button.setText(section.getTitle());
      button.setTextSize(TypedValue.COMPLEX_UNIT_SP, section.getFontSize());
      // Colours are applied only when the section's value passes the hex colour check; otherwise
      // the Button default stays.
      if (StringUtils.isValidHexColor(section.getFontColor())) {
        button.setTextColor(Color.parseColor(section.getFontColor()));
      }
      if (StringUtils.isValidHexColor(section.getBackgroundColor())) {
        button.setBackgroundColor(Color.parseColor(section.getBackgroundColor()));
      }
      button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // the parser keeps a section's element id as its iOS url
          TutorialEvents.logSubmit(tutorial, section.getIosUrl());
          // Passes false, unlike BKActivity's skip path, which passes true.
          new BadgeStatusManager(getContext()).checkActivityRepeats(tutorial.getId(), tutorial.getCampaignId(), false);
          // The listener decides what the next page means; in BKActivity it finishes the activity.
          listener.onNextPage();
        }
      });
      buttonsLayout.addView(button);
    }
    addView(buttonsLayout);
  }

  public int getPagerId() {
    return pagerId;
  }

  /**
   * Returns the same fixed id given to the dots row.
   */
  public int getBottomLayoutId() {
    return R.id.ID_BOTTOM_LAYOUT;
  }
}

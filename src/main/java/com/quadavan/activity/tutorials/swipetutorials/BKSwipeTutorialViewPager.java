package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.R;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;

/**
 * Container of a swipe tutorial: the pager of the tutorial pages and a row of page dots at the bottom.
 * The dots have the page indexes as ids.
 */
public class BKSwipeTutorialViewPager extends RelativeLayout {

  private int pagerId;

  public BKSwipeTutorialViewPager(Context context, int pages, ActivityData activityData, SurveyNavigationListener listener) {
    super(context);
    setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    ViewPager viewPager = new ViewPager(context);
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
    for (int i = 0; i < pages; i++) {
      ImageView dot = new ImageView(context);
      dot.setId(i);
      dot.setPadding(5, 0, 5, 0);
      dot.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_unselected);
      dotsLayout.addView(dot);
    }
    addView(dotsLayout);
  }

  public int getPagerId() {
    return pagerId;
  }

  public int getBottomLayoutId() {
    return R.id.ID_BOTTOM_LAYOUT;
  }
}

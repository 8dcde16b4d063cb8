/*
 * Activity that hosts an InteractiveTutorialFrameLayout placed by a rectangle passed in the
 * launching intent. onCreate reads height, width, x and y from the "dimensions" bundle into
 * fields. It then builds a title-less RelativeLayout root that holds the frame layout and makes
 * that root the content view.
 */
package com.quadavan.activity.tutorials.interactivetutorials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quadavan.activity.tutorials.InteractiveTutorialFrameLayout;

/**
 * BKTutorialActivity
 * Activity hosting an interactive tutorial.
 *
 * Reads the layout dimensions from the intent extras and sets up the frame layout.
 */
public class BKTutorialActivity extends Activity {

    private RelativeLayout rootLayout;
    private int width;
    private int height;
    private int originX;
    private int originY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The intent must carry this bundle for the reads below; a key missing from it reads as 0.
        Bundle intentExtras = intent.getBundleExtra("dimensions");

        height = intentExtras.getInt("height");
        width = intentExtras.getInt("width");
        originX = intentExtras.getInt("x");
        originY = intentExtras.getInt("y");

        // The fields must be filled before this call, because createRootLayout builds the frame
        // layout from them.
        setContentView(createRootLayout());
    }

    private RelativeLayout createRootLayout() {
        rootLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutParam);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootLayout);

        InteractiveTutorialFrameLayout frameLayout = new InteractiveTutorialFrameLayout(this, width, height, originX, originY);
        rootLayout.addView(frameLayout);

        return rootLayout;
    }
}

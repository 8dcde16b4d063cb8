package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that plays a video page of a swipe tutorial.
 */
public class CustomVideoView extends VideoView {

    /**
     * Only the Context constructor is defined, so this view cannot be inflated from XML.
     */
    public CustomVideoView(Context context) {
        super(context);
    }
}

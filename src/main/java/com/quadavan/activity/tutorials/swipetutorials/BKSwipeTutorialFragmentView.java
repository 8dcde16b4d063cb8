/*
 * Shows a single tutorial page as either an image or a video, replacing whatever it showed before.
 * showImage loads a local file asynchronously into a full-size ImageView. showVideo builds a black
 * frame with a video view under a loading label, which hides and starts playback once the media is
 * prepared. The fixed view ids let the pager fragments find the video view later to start or pause
 * it.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.inappmessage.views.ImageLoadTask;
import com.quadavan.utils.BKUtilLogger;

/**
 * Helper FrameLayout to show each tutorial page (image or video).
 */
public class BKSwipeTutorialFragmentView extends FrameLayout {

    public int viewType = 1;

    public BKSwipeTutorialFragmentView(Context context) {
        super(context);
    }

    public void showImage(String baseUrl, View.OnClickListener onClickListener) {
        ImageView imageView = new ImageView(getContext());
        imageView.setOnClickListener(onClickListener);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setId(R.id.TUTORIAL_IMAGE_VIEW_ID);
        ImageLoadTask imageLoadTask = new ImageLoadTask("file://" + baseUrl, imageView);
        imageLoadTask.execute();

        // Clearing first keeps only one content view per page, so a repeated call replaces the
        // previous image or video.
        removeAllViews();
        addView(imageView);

    }

    public void showVideo(String videoUrl) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.BLACK);

        final CustomVideoView videoView = new CustomVideoView(getContext());
        // The same LayoutParams instance is shared by the frame, the video and the label, so this
        // gravity change applies to all three.
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        videoView.setLayoutParams(layoutParams);
        if (videoUrl != null) {
            Uri video = Uri.parse(videoUrl);
            videoView.setVideoURI(video);
        }
        videoView.setId(R.id.TUTORIAL_VIDEO_VIEW_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            videoView.setForegroundGravity(Gravity.CENTER);
        }
        frameLayout.addView(videoView);

        final TextView loadingTextView = new TextView(getContext());
        loadingTextView.setLayoutParams(layoutParams);
        loadingTextView.setText("Loading.....");
        loadingTextView.setTextColor(Color.WHITE);
        loadingTextView.setBackgroundColor(Color.LTGRAY);
        loadingTextView.setGravity(Gravity.CENTER);
        // Added after the video, so it draws on top until the prepared callback hides it.
        frameLayout.addView(loadingTextView);


        // With a null or empty URL no prepared listener is set, so the label stays visible and
        // nothing plays.
        if (videoUrl != null && videoUrl.length() > 0) {
            videoView.requestFocus();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    loadingTextView.setVisibility(GONE);
                    videoView.start();
                    BKUtilLogger.showInfoLog("bk_test", "Video prepared");
                }
            });
        }

        removeAllViews();
        addView(frameLayout);

    }
}

/*
 * Plays an animated image inside an image view. setImageURI reads the content into a FrameSource,
 * and a background thread steps through its frames using each frame's delay, handing every frame
 * to the handler's thread for display. Detaching from the window stops the thread, and attaching
 * again restarts playback from the first frame.
 */
package com.quadavan.push.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The annotation lets the class be inflated inside RemoteViews layouts such as notifications.
 */
@RemoteViews.RemoteView
public class GifDecoderView extends AppCompatImageView {

    private FrameSource decoder;
    private Bitmap currentFrame;
    private volatile boolean playing = false;
    /**
     * Each playback thread checks that it is still the current player, so starting a new one or
     * detaching makes the old thread stop after its current pass.
     */
    private volatile Thread player;

    public GifDecoderView(Context context) {
        super(context);
    }

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifDecoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final Handler handler = new Handler();
    final Runnable frameUpdater = new Runnable() {
        public void run() {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                setImageBitmap(currentFrame);
            }
        }
    };

    private void load(InputStream stream) {
        decoder = new FrameSource();
        decoder.read(stream);
        startPlayback();
    }

    private void startPlayback() {
        final FrameSource source = decoder;
        playing = true;

        player = new Thread(new Runnable() {
            @Override
            public void run() {
                int n = source.getFrameCount();
                int g = source.getLoopCount();
                // With a loop count of 2, the counter reaches 1, then 2, then 3 after successive
                // passes, so the condition allows three passes in total.
                int playCount = 0;
                // a loop count of 0 keeps playing while the view is active
                do {
                    for (int i = 0; i < n; i++) {
                        currentFrame = source.getFrame(i);
                        int t = source.getDelay(i);

                        handler.post(frameUpdater);
                        // An interrupt only cuts the current delay short; the loop goes on to the
                        // next frame.
                        try {
                            Thread.sleep(t);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (g != 0) {
                        playCount++;
                    }
                } while (playing && player == Thread.currentThread() && (g == 0 || playCount <= g));
            }
        });
        player.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (decoder != null && !playing) {
            startPlayback();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        player = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageURI(Uri uri) {
        try {
            load(getContext().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}

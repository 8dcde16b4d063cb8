/*
 * Plays a looping frame sequence on its own thread: start launches run, which takes each frame and
 * its delay from a FrameSource, passes them to the onFrame hook for subclasses, sleeps that delay
 * and wraps to frame 0. The volatile stopped flag, set by stop, ends the loop once the current
 * sleep is over.
 */
package com.quadavan.push.internal;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class FrameAnimator implements Runnable {

    private FrameSource frameSource;
    private volatile boolean stopped;

    public FrameAnimator(FrameSource frameSource) {
        this.frameSource = frameSource;
    }

    @Override
    public void run() {
        int index = 0;
        while (!stopped) {
            Bitmap image = frameSource.getFrame(index);
            int duration = frameSource.getFrameDelay(index);
            int frameCount = frameSource.getFrameCount();
            // An empty source is polled every 250 ms, and the index is not advanced while it stays
            // empty.
            if (frameCount == 0) {
                SystemClock.sleep(250);
                continue;
            }

            onFrame(index, image, duration, frameCount);
            if (++index >= frameSource.getFrameCount()) {
                index = 0;
            }
            SystemClock.sleep(duration);
        }
        stopped = true;
    }

    protected void onFrame(int index, Bitmap bitmap, int duration, int frameCount) {
    }

    public void stop() {
        stopped = true;
    }

    public void start() {
        stopped = false;
        new Thread(this, getClass().getName()).start();
    }
}

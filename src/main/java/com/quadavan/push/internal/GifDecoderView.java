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

@RemoteViews.RemoteView
public class GifDecoderView extends AppCompatImageView {

    private FrameSource decoder;
    private Bitmap currentFrame;
    private boolean playing = false;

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
        playing = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int n = decoder.getFrameCount();
                int g = decoder.getLoopCount();
                int playCount = 0;
                // a loop count of 0 keeps playing while the view is active
                do {
                    for (int i = 0; i < n; i++) {
                        currentFrame = decoder.getFrame(i);
                        int t = decoder.getDelay(i);

                        handler.post(frameUpdater);
                        try {
                            Thread.sleep(t);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (g != 0) {
                        playCount++;
                    }
                } while (playing && (g == 0 || playCount <= g));
            }
        }).start();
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

/*
 * Wraps a single bitmap in an ImageView inside a RelativeLayout and passes taps on that image to
 * the supplied listener.
 */
package com.quadavan.activity.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavan.R;
import com.quadavan.activity.ads.bkadlisteners.BKInterstitialAdListener;

public class BKInterstitialAdView extends RelativeLayout implements View.OnClickListener {

    private BKInterstitialAdListener adListener;

    public BKInterstitialAdView(Context context, Bitmap adBitmap, BKInterstitialAdListener adListener) {
        super(context);
        this.adListener = adListener;
        // Only this one image is added; createAdView builds a new ImageView each time it is
        // called.
        addView(createAdView(adBitmap));
    }

    public View createAdView(Bitmap adBitmap) {

        ImageView imageView = new ImageView(getContext());
        imageView.setOnClickListener(this);
        imageView.setId(R.id.FULL_SCREEN_IMAGE_ID);
        // Wrap-content keeps the image at the bitmap's own size rather than stretching it across
        // the layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setImageBitmap(adBitmap);
        imageView.setLayoutParams(layoutParams);
        return imageView;

    }

    @Override
    public void onClick(View view) {
        // The id check limits the callback to the image view; the listener must be non-null or a
        // tap will throw.
        if (view.getId() == R.id.FULL_SCREEN_IMAGE_ID) {
            adListener.onAdClicked();
        }
    }
}

// Stand-in for com.facebook.share.model.SharePhoto (Facebook Android SDK).
package com.facebook.share.model;

import android.graphics.Bitmap;

/** A photo with a caption. */
public final class SharePhoto {

    private final String caption;
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        caption = builder.caption;
        bitmap = builder.bitmap;
    }

    @Override
    public String toString() {
        // Prints the caption then the bitmap, e.g. "c null" without a bitmap; the SDK class
        // defines no such text form.
        return caption + " " + bitmap;
    }

    public static class Builder {
        private String caption;
        private Bitmap bitmap;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}

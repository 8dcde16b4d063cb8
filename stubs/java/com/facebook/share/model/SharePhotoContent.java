// Stand-in for com.facebook.share.model.SharePhotoContent (Facebook Android SDK).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Photos to share. */
public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<SharePhoto>(builder.photos);
    }

    @Override
    public String toString() {
        // Gives the list form of the photos, e.g. "[c null]" for one; the SDK class defines no
        // such text form.
        return photos.toString();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}

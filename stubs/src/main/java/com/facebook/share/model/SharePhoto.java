// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhoto: a photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Holds only a bitmap and a caption; the SDK's photo can also be given by image URL.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}

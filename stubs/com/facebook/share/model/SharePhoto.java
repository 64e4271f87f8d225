// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto extends ShareMedia {
    /**
     * Public field instead of the SDK's getBitmap.
     */
    public final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap image) {
            bitmap = image;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}

// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo extends ShareMedia {
    /**
     * Public field instead of the SDK's getLocalUrl.
     */
    public final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri url) {
            localUrl = url;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}

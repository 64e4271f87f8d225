// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    /**
     * A public field stands in for the SDK's getContentUrl.
     */
    public final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}

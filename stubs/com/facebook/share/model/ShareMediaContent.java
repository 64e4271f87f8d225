// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent {
    /**
     * A public field stands in for the SDK's getMedia.
     */
    public final List<ShareMedia> media;

    private ShareMediaContent(List<ShareMedia> media) {
        this.media = media;
    }

    public static class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(media);
        }
    }
}

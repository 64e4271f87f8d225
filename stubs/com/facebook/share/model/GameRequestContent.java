// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
    /**
     * Public fields stand in for the Facebook SDK's getters such as getMessage.
     */
    public final String message;
    public final String title;
    public final List<String> recipients;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        recipients = builder.recipients;
    }

    public static class Builder {
        private String message;
        private String title;
        private List<String> recipients = new ArrayList<>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Comma-separated recipient ids. */
        public Builder setTo(String to) {
            recipients = new ArrayList<>();
            for (String id : to.split(",")) {
                if (!id.trim().isEmpty()) {
                    recipients.add(id.trim());
                }
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

// Stand-in for ironSource's ad quality SDK, part of an ad service (not served).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    final String userId;

    private ISAdQualityConfig(String userId) {
        this.userId = userId;
    }

    public static class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(userId);
        }
    }
}

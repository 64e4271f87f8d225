// Stand-in for ironSource's ad quality SDK, part of an ad service (not served): it keeps the user's
// consent and the configuration it was started with.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();
    public Boolean userConsent;
    public String appKey;
    public String userId;

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.appKey = appKey;
        this.userId = config.userId;
    }
}

// Stand-in for ironSource mediation, an ad service (not served).
// The view a banner is shown in.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    final ISBannerSize size;
    BannerListener bannerListener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void removeBannerListener() {
        bannerListener = null;
    }
}

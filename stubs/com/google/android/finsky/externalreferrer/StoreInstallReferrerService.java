// Stand-in for the Play Store's install-referrer service (the Store is not on this machine). It
// answers through the install-referrer library's own service interface with the referrer, click
// time and install-begin time it was given. A run or test binds it in the Store's place.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class StoreInstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;
    private final long clickSeconds;
    private final long installBeginSeconds;

    public StoreInstallReferrerService(String referrer, long clickSeconds, long installBeginSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
    }

    /** The library's getInstallReferrer call. */
    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        return details;
    }
}

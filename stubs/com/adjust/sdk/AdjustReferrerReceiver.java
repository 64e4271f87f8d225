// Stand-in for Adjust's SDK (not served): the receiver of the Play Store's INSTALL_REFERRER
// broadcast keeps the referrer for the attribution.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            synchronized (Adjust.class) {
                Adjust.referrer = referrer;
            }
        }
    }
}

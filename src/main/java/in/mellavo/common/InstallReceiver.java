/*
 * Hands each received install broadcast to Adjust's referrer receiver, logging any exception
 * instead of letting it escape onReceive.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    // forwards the install broadcast to Adjust

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new AdjustReferrerReceiver().onReceive(context, intent);
        } catch (Exception e){
            Log.i("jigsaw", "Failed to send install tracking to Adjust");
            Analytics.logException(e);
        }

    }
}

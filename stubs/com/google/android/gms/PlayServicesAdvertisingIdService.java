// Stand-in for Google Play services' advertising-id service (Play services is not on this
// machine). It answers through the ads-identifier library's own service interface
// (IAdvertisingIdService, which the library names zzf) with this device's advertising id, made
// once per stand-in as a random UUID, and whether the user limits ad tracking. A run or test binds
// it in Play services' place.
package com.google.android.gms;

import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.internal.ads_identifier.zzf;

import java.util.UUID;

public class PlayServicesAdvertisingIdService extends Binder implements zzf {
    private final String advertisingId = UUID.randomUUID().toString();
    /** Whether the user has limited ad tracking. */
    public boolean limitAdTracking;

    public PlayServicesAdvertisingIdService() {
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The library's getId call. */
    @Override
    public String zzc() {
        return advertisingId;
    }

    /** The library's isLimitAdTrackingEnabled call (its argument is the library's hint). */
    @Override
    public boolean zze(boolean hint) {
        return limitAdTracking;
    }

    /** The library's isAdIdFakeForDebugLogging call: this id is the device's own. */
    @Override
    public boolean zzd() {
        return false;
    }
}

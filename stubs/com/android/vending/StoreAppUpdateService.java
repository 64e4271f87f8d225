// Stand-in for the Play Store's app-update service (the Store is not on this machine). It answers
// through the app-update library's own service interface (IAppUpdateService, which the library
// names zzf): the update-info request with whether an update is available and its version code
// and, for an available update, the Store's page for the app as the immediate flow's screen. It
// downloads nothing, so it has no update to complete. A run or test binds it in the Store's place.
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.play.core.appupdate.internal.zzf;
import com.google.android.play.core.appupdate.internal.zzh;

public class StoreAppUpdateService extends Binder implements zzf {
    private static final int NO_ERROR = 0;
    private static final int UPDATE_NOT_AVAILABLE = 1;
    private static final int UPDATE_AVAILABLE = 2;
    private static final int ERROR_DOWNLOAD_NOT_PRESENT = -7;

    private final Context context;
    /** The version code of the update on offer; null when there is none. */
    public Integer availableVersionCode;

    public StoreAppUpdateService(Context context) {
        this.context = context;
        attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The library's requestUpdateInfo call. */
    @Override
    public void zzd(String packageName, Bundle request, zzh callback) throws RemoteException {
        Bundle info = new Bundle();
        info.putInt("error.code", NO_ERROR);
        if (availableVersionCode == null) {
            info.putInt("update.availability", UPDATE_NOT_AVAILABLE);
        } else {
            info.putInt("update.availability", UPDATE_AVAILABLE);
            info.putInt("version.code", availableVersionCode);
            Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending");
            info.putParcelable("blocking.intent", PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_IMMUTABLE));
        }
        callback.zzc(info);
    }

    /** The library's completeUpdate call: there is no download to install. */
    @Override
    public void zzc(String packageName, Bundle request, zzh callback) throws RemoteException {
        Bundle error = new Bundle();
        error.putInt("error.code", ERROR_DOWNLOAD_NOT_PRESENT);
        callback.zzb(error);
    }
}

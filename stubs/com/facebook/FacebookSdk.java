// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The stand-in needs no set-up. */
    public static void sdkInitialize(Context context) {
    }
}

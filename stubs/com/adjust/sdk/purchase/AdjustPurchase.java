// Stand-in for Adjust's purchase SDK, a billing service (not served). No store can vouch for a
// purchase here, so no purchase is ever passed: without init the answer is "not verified", with it
// "failed". The answer comes on the main thread.
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

public class AdjustPurchase {
    private static ADJPConfig config;

    public static void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
    }

    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload,
                                      OnADJPVerificationFinished callback) {
        ADJPVerificationInfo info = new ADJPVerificationInfo(config == null
                ? ADJPVerificationState.ADJPVerificationStateNotVerified
                : ADJPVerificationState.ADJPVerificationStateFailed);
        new Handler(Looper.getMainLooper()).post(() -> callback.onVerificationFinished(info));
    }
}

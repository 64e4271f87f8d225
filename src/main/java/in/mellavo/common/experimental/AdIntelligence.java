/*
 * Keeps the last activity passed to init in a static field, replacing any earlier one.
 */
package in.mellavo.common.experimental;

import android.app.Activity;

public class AdIntelligence {
    private static Activity activity;

    public static void init(Activity currentActivity) {
        activity = currentActivity;
    }
}

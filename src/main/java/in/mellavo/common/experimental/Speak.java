/*
 * Keeps the last activity passed to setActivity in a static field, replacing any earlier one.
 */
package in.mellavo.common.experimental;

import android.app.Activity;

public class Speak {
    private static Activity activity;

    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;
    }
}

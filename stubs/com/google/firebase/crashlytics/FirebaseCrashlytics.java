// Stand-in for Firebase Crashlytics (not served): reports, keys and log lines are kept in memory
// and logged.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    public final List<Throwable> recordedExceptions = new ArrayList<>();
    public final Map<String, String> customKeys = new HashMap<>();
    public final List<String> logLines = new ArrayList<>();
    public String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * A null throwable is stored here, where Crashlytics logs a warning and ignores it.
     */
    public synchronized void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal", throwable);
        recordedExceptions.add(throwable);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        logLines.add(message);
    }
}

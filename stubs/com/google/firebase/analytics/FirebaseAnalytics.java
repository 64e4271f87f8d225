// Stand-in for Firebase Analytics (not served): events and user properties are kept in memory and
// logged; the app instance id is made once per process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String VIEW_ITEM = "view_item";
        public static final String PURCHASE = "purchase";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String SHARE = "share";
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
    }

    public static final class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_ID = "item_id";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String METHOD = "method";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SUCCESS = "success";
    }

    private static FirebaseAnalytics instance;
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    /** The names of the events logged, in order, and their parameters beside them. */
    public final List<String> loggedEvents = new ArrayList<>();
    public final List<Bundle> loggedParams = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Every name and bundle is kept as given, where Firebase Analytics checks event names and
     * parameters against its limits and drops the events that fail.
     */
    public synchronized void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
        loggedEvents.add(name);
        loggedParams.add(params);
    }

    /**
     * Any name and value is stored whatever its length, while Firebase Analytics caps the lengths
     * of property names and values.
     */
    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }
}

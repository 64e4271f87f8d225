// Stand-in for the Facebook SDK, a sign-in service (not served).
// A plain sign-in of the one local user, granting the permissions asked for. As in the SDK, a read
// request may not ask for publish permissions, nor a publish request for read ones.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    public static final String LOCAL_USER_ID = "1000000000000001";
    public static final String LOCAL_USER_NAME = "Local Player";
    public static final String LOCAL_USER_EMAIL = "player@localhost";
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> loginCallback) {
        // The callback manager is ignored; the Facebook SDK registers the callback with it.
        callback = loginCallback;
    }

    static boolean isPublishPermission(String permission) {
        return permission.startsWith("publish") || permission.startsWith("manage");
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions, true);
    }

    private void logIn(Collection<String> permissions, boolean publish) {
        Set<String> granted = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (isPublishPermission(permission) != publish) {
                FacebookException error = new FacebookException("Cannot pass a " + (publish ? "read" : "publish")
                        + " permission (" + permission + ") to a request for " + (publish ? "publish" : "read") + " authorization");
                // The error goes to the callback here; the Facebook SDK throws it from the login
                // call instead.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(error));
                return;
            }
            granted.add(permission.trim());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken previous = AccessToken.getCurrentAccessToken();
            Set<String> all = new LinkedHashSet<>(granted);
            if (previous != null) {
                all.addAll(previous.getPermissions());
            }
            AccessToken token = AccessToken.issue(LOCAL_USER_ID, all);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token, granted));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

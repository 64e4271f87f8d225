// Stand-in for the Facebook SDK, a sign-in service (not served).
// An access token of the one local user. Tokens last 60 days; a refresh issues a new one for the
// same user and permissions.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public static AccessToken issue(String userId, Set<String> permissions) {
        return new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, permissions,
                new Date(System.currentTimeMillis() + LIFETIME_MS));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only the field is set; the Facebook SDK also caches the token and broadcasts the change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                return;
            }
            AccessToken refreshed = issue(current.userId, current.permissions);
            setCurrentAccessToken(refreshed);
            callback.OnTokenRefreshed(refreshed);
        });
    }
}

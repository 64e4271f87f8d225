// Stand-in for the Facebook SDK, a sign-in service (not served).
// The graph answers for the one local user: "/me" with the user's fields, "/me/friends" with no
// friends (nobody else uses this device's service); any other path has no data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    private JSONObject answer() throws Exception {
        if (accessToken == null || accessToken.isExpired()) {
            return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token"));
        }
        if (graphPath.equals("/me")) {
            JSONObject me = new JSONObject().put("id", accessToken.getUserId()).put("name", LoginManager.LOCAL_USER_NAME);
            if (accessToken.getPermissions().contains("email")) {
                me.put("email", LoginManager.LOCAL_USER_EMAIL);
            }
            return me;
        }
        if (graphPath.equals("/me/friends")) {
            return new JSONObject().put("data", new JSONArray());
        }
        return null;
    }

    public void executeAsync() {
        new Thread(() -> {
            JSONObject json;
            try {
                json = answer();
            } catch (Exception e) {
                json = null;
            }
            GraphResponse response = new GraphResponse(json);
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }
}

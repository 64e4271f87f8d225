// Stand-in for the Facebook SDK, a sign-in service (not served).
// Sends the game request to the recipients asked for and answers with the request id it made.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private static long lastRequestId = 0;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> requestCallback) {
        callback = requestCallback;
    }

    public void show(GameRequestContent content) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onSuccess(new Result(String.valueOf(++lastRequestId), content.recipients)));
    }
}

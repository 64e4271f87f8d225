// Stand-in for the Facebook SDK, a sign-in service (not served).
// Sharing posts for the signed-in local user and answers with the post id it made.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final List<ShareContent> shared = new ArrayList<>();
    private static long lastPostId = 0;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /**
     * The callback manager is ignored: results are posted straight to the callback, where the
     * Facebook SDK delivers them through that manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> shareCallback) {
        callback = shareCallback;
    }

    public void show(ShareContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                callback.onError(new FacebookException("Not signed in"));
                return;
            }
            shared.add(content);
            callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + (++lastPostId)));
        });
    }
}

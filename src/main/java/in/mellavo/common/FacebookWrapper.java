/*
 * Connects a Flutter/Dart host to the Facebook Android SDK for login, logout, token refresh, game
 * requests, link and media sharing, and Graph API calls. A single lazily built instance holds the
 * game request dialog, the share dialog and the login manager, all registered on one shared
 * CallbackManager. That manager only receives results when the hosting activity forwards its
 * activity results to it. Every outcome, whether success, cancel or error, is packed into a
 * JSONObject with a "type" field, stamped with route "facebook" by sendCallback, and passed to
 * GameSpecific.sendCallBack. setActivity must run before get(), because get() returns null while
 * no activity is set.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most entry points are static and reach the dialogs through the fbWrapperObj singleton, creating
 * it first through get() when it is still null.
 */
public class FacebookWrapper {

    /**
     * login() switches to publish permissions when the requested permission string contains this
     * text anywhere.
     */
    static final String PUBLISH_ACTIONS = "publish_actions";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_API = "api";
    public static final String TYPE_APP_REQUEST = "appRequest";
    public static final String TYPE_LINK_SHARE = "linkShare";
    public static final String TYPE_LOGOUT = "logout";
    public static final String KEY_REQ_ID = "request";
    /**
     * Sent as the "request" value of an appRequest reply when the game request dialog is cancelled
     * or fails, in place of a real request id.
     */
    public static final int FBERROR = -2;
    public static final String KEY_TO = "to";
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_ERROR = "error";
    public static final String TYPE = "type";
    public static final String SUCCESS = "success";
    public static final String GRANTED_PERMISSIONS = "permissions";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String API_ID = "apiId";
    /**
     * Passed with every JSON reply to GameSpecific.sendCallBack as the name of the receiving
     * function.
     */
    private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";
    static FacebookWrapper fbWrapperObj;
    static final String TAG = "jigsaw/FB";
    /**
     * Request codes passed to onApi as apiId; each one picks a branch in the response handler and
     * names the saved file, for example 1 gives friendsData1.json.
     */
    private static final int REQ_FRIENDS = 1;
    private static final int REQ_INVITABLE_FRIENDS = 2;
    private static final int REQ_ALL_OPEN = 3;
    private static final int REQ_DELETE_OPEN = 4;
    private static final int REQ_PHOTO_UPLOAD = 5;
    private static final int REQ_LEVELUP_COGS = 6;
    private static final int REQ_SPINNER_COGS = 7;
    /**
     * USER_INFO is the one code whose response is turned into a login reply instead of being saved
     * to a file.
     */
    private static final int USER_INFO = 8;
    /**
     * Shared by the game request dialog, the share dialog and the login manager, so one forwarded
     * activity result reaches whichever of them started it.
     */
    private static CallbackManager callbackManager;
    /**
     * Set when login succeeds and read later by sendLoginCallBack, once the /me request has
     * returned, to add the token and granted permissions.
     */
    private static LoginResult loginResult;
    public LoginManager loginManager;
    /**
     * Static, so it has to be set through setActivity before the first get(); the constructor and
     * all dialogs are built from it.
     */
    private static Activity activity;
    private ShareDialog shareDialog;
    public GameRequestDialog grd;

    /**
     * Private, so the instance can only be made through get(); it builds the SDK objects at once
     * from the static activity.
     */
    private FacebookWrapper() {

        initFbSDK();

    }

    public static void setActivity(Activity act) {
        activity = act;
    }


    public GameRequestDialog getGrd() {
        return grd;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Returns null and logs an error while no activity is set; otherwise it builds the singleton
     * on the first call and returns that same object afterwards.
     */
    public static FacebookWrapper get() {

        if (activity == null) {
            Log.e("jigsaw", "Please set activity b4 init");
            return null;
        }

        if (fbWrapperObj == null) {
            fbWrapperObj = new FacebookWrapper();
        }
        return fbWrapperObj;

    }

    /**
     * Initializes the SDK, creates the shared CallbackManager and registers three callbacks in
     * order: game request, share, login. An exception at any step is reported to Analytics and
     * stops the steps after it.
     */
    public void initFbSDK() {
        try {

            Log.i("jigsaw", "Setting activity in FB sdk:" + activity);
            setActivity(activity);
            FacebookSdk.sdkInitialize(activity);
            callbackManager = CallbackManager.Factory.create();
            grd = new GameRequestDialog(activity);

            // Game request results become "appRequest" replies; a success carries the request id
            // and the comma-joined recipient ids.
            grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    JSONObject respObj = new JSONObject();
                    boolean isEmptyRespose = false;
                    try {
                        String reqId = result.getRequestId();
                        // A success without a request id ends here, so no reply and no message are
                        // sent for it.
                        if (reqId == null) {
                            return;
                        }

                        Log.i("jigsaw/GRD", "" + result.getRequestRecipients());
                        Log.i("jigsaw/GRD", "" + reqId);
                        respObj.put(TYPE, TYPE_APP_REQUEST);
                        respObj.put(KEY_REQ_ID, reqId);
                        respObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                        List<String> toIds = result.getRequestRecipients();
                        // Each id is added with a trailing comma, so ["11","22"] gives "11,22," of
                        // length 6, and cutting the last character leaves "11,22".
                        StringBuilder to = new StringBuilder();
                        for (String id : toIds) {
                            to.append(id).append(",");
                        }
                        String idsPipe = to.toString();
                        int len = idsPipe.length();
                        // An empty recipient list leaves the joined string at length 0; that case
                        // is marked empty, and no "to" key or analytics event is added.
                        if (len <= 0) {
                            isEmptyRespose = true;
                        } else {
                            idsPipe = idsPipe.substring(0, len - 1);
                            respObj.put(KEY_TO, idsPipe);

                            // The recipient count: 2 in the example above.
                            Analytics.invite("request", "any", toIds.size());

                        }
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }

                    // An empty selection shows a message to the user instead of sending a reply.
                    if (!isEmptyRespose) {
                        sendCallback(respObj);
                    } else {
                        PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
                    }

                }

                @Override
                public void onCancel() {
                    Log.e("jigsaw", "error cancel");
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put(TYPE, TYPE_APP_REQUEST);
                        respObj.put(KEY_REQ_ID, FBERROR);
                        respObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());

                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    sendCallback(respObj);
                }

                @Override
                public void onError(FacebookException error) {
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put(TYPE, TYPE_APP_REQUEST);
                        respObj.put(KEY_REQ_ID, FBERROR);
                        respObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                        respObj.put(KEY_ERROR, error.getLocalizedMessage());
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    sendCallback(respObj);
                }
            });


            shareDialog = new ShareDialog(activity);
            // Share results, from link shares and from the photo and video shares alike, are all
            // sent with type "linkShare".
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "share link success");
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put(TYPE, TYPE_LINK_SHARE);
                        // With org.json, putting a null post id removes the key, so the reply may
                        // have no "postId".
                        respObj.put(KEY_POST_ID, result.getPostId());
                        respObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    PSUtil.showMessage("Post Shared Successfully!");
                    sendCallback(respObj);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "share link cancel");
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put(TYPE, TYPE_LINK_SHARE);
                        respObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    sendCallback(respObj);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "share link error");
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put(TYPE, TYPE_LINK_SHARE);
                        respObj.put(KEY_ERROR, error.getLocalizedMessage());
                        respObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    sendCallback(respObj);
                }
            });

            loginManager = LoginManager.getInstance();
            // Login success sends no reply right away; it keeps the result and starts the /me
            // request, and the USER_INFO branch of onApi sends the login reply later.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    Log.d(TAG, "login success");
                    loginResult = result;
                    getUserInformation();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "login cancel");
                    // Cancel and error pass a code other than SUCCESS, so sendLoginCallBack
                    // replies with success -1 and no token.
                    sendLoginCallBack(LOGIN_RESULT.CANCEL, null);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "login error");
                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                }
            });

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Values sent as the "success" field of replies: 0 for success, 1 for cancel, 2 for error.
     */
    enum LOGIN_RESULT {

        SUCCESS(0),
        CANCEL(1),
        ERROR(2);

        private int value;

        LOGIN_RESULT(int invalue) {
            this.value = invalue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Parses params as JSON and copies the optional "message", "to" and "title" into the request
     * before showing the dialog. For {"to":"11,22"} the log shows "to = 2,11,22". Malformed params
     * throw JSONException to the caller before anything is shown.
     */
    public static void appRequests(String params) throws JSONException {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }

        JSONObject JSON = new JSONObject(params);
        final GameRequestContent.Builder gameRequestContentBuilder = new GameRequestContent.Builder();

        String message = null;

        Analytics.sendReport("Sending FB Game Requests");

        if (JSON.has("message")) {
            message = JSON.getString("message");
            gameRequestContentBuilder.setMessage(message);
        }

        if (JSON.has("to")) {
            String to = JSON.getString("to");
            gameRequestContentBuilder.setTo(to);

            Log.d("jigsaw", "to = " + to.split(",").length + "," + to);
        }

        if (JSON.has("title")) {
            String title = JSON.getString("title");
            gameRequestContentBuilder.setTitle(title);
        }

        fbWrapperObj.grd.show(gameRequestContentBuilder.build());

    }

    /**
     * Splits the comma list into separate permissions, so "email,public_profile" requests two. The
     * result comes back through the login callback registered in initFbSDK.
     */
    public static void login(String permissions) {
        Log.d(TAG, "login attempt");
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        Analytics.sendReport("Attempting FB Login");
        String[] permsFinal = permissions.split(",");
        // The check runs on the whole string, so one publish permission anywhere sends every
        // listed permission through the publish login.
        if (permissions.contains(PUBLISH_ACTIONS)) {
            fbWrapperObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(permsFinal));
        } else fbWrapperObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(permsFinal));
    }

    /**
     * Builds the "login" reply. Success 0 is written only when code is SUCCESS and a LoginResult
     * was stored; any other case gets -1 with no token or permissions. From the /me data it copies
     * only id, name, gender, email and token_for_business, and only those present.
     */
    public static void sendLoginCallBack(LOGIN_RESULT code, JSONObject me) {
        JSONObject dataResponse = new JSONObject();
        try {
            dataResponse.put(TYPE, TYPE_LOGIN);
            Analytics.sendReport("FBLogin Call back" + code);
            if (code == LOGIN_RESULT.SUCCESS && loginResult != null) {
                dataResponse.put(SUCCESS, 0);
                dataResponse.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
                String permissionsGranted = "";
                Set<String> perms = loginResult.getRecentlyGrantedPermissions();
                // Recently granted permissions are joined in the set's iteration order with the
                // same trailing-comma trim, so {"email"} gives "email" and an empty set gives "".
                for (String perm : perms) {
                    permissionsGranted += perm + ",";
                }
                if (permissionsGranted.length() > 0) {
                    permissionsGranted = permissionsGranted.substring(0, permissionsGranted.length() - 1);
                }

                dataResponse.put(GRANTED_PERMISSIONS, permissionsGranted);

                if (me != null) {
                    if (me.has("id")) {
                        dataResponse.put("id", me.get("id"));
                    }

                    if (me.has("name")) {
                        dataResponse.put("name", me.get("name"));
                    }

                    if (me.has("gender")) {
                        dataResponse.put("gender", me.get("gender"));
                    }

                    if (me.has("email")) {
                        dataResponse.put("email", me.get("email"));
                    }

                    if (me.has("token_for_business")) {
                        dataResponse.put("token_for_business", me.get("token_for_business"));
                    }

                }
            } else {
                dataResponse.put(SUCCESS, -1);
            }

        } catch (JSONException e) {
            Analytics.logException(e);
        }

        String data = dataResponse.toString();
        sendCallback(dataResponse);

    }

    /**
     * Returns the current token only while it is unexpired. For an expired token it starts an
     * async refresh whose result is only logged, and returns "" this time. With no token at all it
     * also returns "".
     */
    public static String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String token = "";
        if (isFacebookLoggedIn()) {
            if (!accessToken.isExpired()) {
                token = accessToken.getToken();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("jigsaw", "access token refreshed");
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException e) {
                        Log.d("jigsaw", "access token failed to refresh");
                    }
                });
            }
        }
        Log.d(TAG, "returning access token, empty = " + token.isEmpty());
        return token;
    }

    /**
     * True whenever any current token exists, even an expired one; expiry is checked by the
     * callers.
     */
    public static boolean isFacebookLoggedIn() {
        boolean status = false;
        try {
            if (AccessToken.getCurrentAccessToken() != null) status = true;
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return status;
    }

    /**
     * Asks /me/friends for names and 200x200 pictures, up to 200 entries. The response goes to
     * Friends.updatePlayingFriends and is saved to friendsData1.json.
     */
    public static void getPlayingFriends() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);
    }

    public static void getInvitableFriends() {
    }

    /**
     * Second step of login: fetches the profile fields that sendLoginCallBack copies into the
     * login reply.
     */
    public static void getUserInformation() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "id,name,email,gender,token_for_business");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onApi("/me", "GET", params.toString(), USER_INFO);
    }

    /**
     * Sends a Graph API request with the current token. Each params key becomes a string Bundle
     * entry, so {"limit":200} is sent as "200". Only "GET", "POST" and "DELETE" are recognized,
     * and any other or null method stays GET. With no current token it returns without a request
     * or reply, and that includes the USER_INFO login step.
     */
    public static void onApi(final String apiPath, final String apiMethod, final String params, final int apiId) {
        try {

            Analytics.sendReport("Getting FB Request " + apiPath);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            final String fileName = "friendsData" + apiId + ".json";

            if (accessToken == null) {
                Log.i("jigsaw", "DEBUG:: Not making api call as access token is null");
                return;
            }

            HttpMethod method = HttpMethod.GET;
            if (apiMethod != null) {
                switch (apiMethod) {
                    case "GET":
                        method = HttpMethod.GET;
                        break;
                    case "POST":
                        method = HttpMethod.POST;
                        break;
                    case "DELETE":
                        method = HttpMethod.DELETE;
                        break;
                }
            }

            Bundle parameters = new Bundle();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(params);
            } catch (JSONException e) {
                Log.e("jigsaw", "Json exception while parsing in onApi:" + params);
                return;
            }
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    parameters.putString(key, jsonObject.getString(key));
                } catch (JSONException e) {
                    Analytics.logException(e);
                }
            }
            boolean isError = false;
            if (apiPath.contains("/me")) {
                isError = false;
            }
            GraphRequest graphRequest = new GraphRequest(accessToken, apiPath, parameters, method, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // The response is handled on the UI thread, so the Friends updates and the
                    // replies run there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject returningData = response.getJSONObject();
                            // A response with no JSON body produces a reply only for USER_INFO, as
                            // a login error; any other request id is dropped silently.
                            if (returningData == null) {
                                if (apiId == USER_INFO) {
                                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                }
                                return;
                            }
                            try {
                                // Type and apiId are written into the response itself, so the
                                // saved file carries them too.
                                returningData.put(TYPE, TYPE_API);
                                returningData.put(API_ID, apiId);
                                switch (apiId) {
                                    case REQ_FRIENDS:
                                        Analytics.sendReport("FB Response - Playing Friends");
                                        Friends.updatePlayingFriends(returningData);
                                        break;

                                    case REQ_INVITABLE_FRIENDS:
                                        Analytics.sendReport("FB Response - Invitable Friends");
                                        Friends.updateInvitableFriends(returningData);
                                        break;

                                    case REQ_ALL_OPEN:
                                        Analytics.sendReport("FB Response - Open Requests");
                                        break;

                                    case REQ_DELETE_OPEN:
                                        Analytics.sendReport("FB Response - Delete Requests");
                                        break;

                                    case REQ_LEVELUP_COGS:

                                        break;

                                    case REQ_SPINNER_COGS:

                                        break;
                                    // A Graph "error" object in the /me response turns into a
                                    // login error. The early return keeps profile data out of
                                    // local storage and out of the file reply.
                                    case USER_INFO:
                                        if (returningData.has("error")) {
                                            sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                        } else sendLoginCallBack(LOGIN_RESULT.SUCCESS, returningData);
                                        return;
                                }
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }

                            // Every id except USER_INFO reaches this point, including the ones
                            // whose cases only log or do nothing. The body is saved under
                            // fileName, and the reply carries only that file name under "data",
                            // not the content.
                            JSONObject dataResponse = new JSONObject();
                            try {
                                GameSpecific.saveToLocalStorage(fileName, returningData.toString());

                                dataResponse.put(TYPE, TYPE_API);
                                dataResponse.put("data", fileName);
                                dataResponse.put(API_ID, apiId);


                                String data = dataResponse.toString();
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }

                            sendCallback(dataResponse);
                        }
                    });

                }
            });

            graphRequest.executeAsync();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Clears the SDK login state; no reply is sent to Dart for it.
     */
    public static void logout() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        try {
            fbWrapperObj.loginManager.logOut();
        } catch (Exception e) {
            Log.e("jigsaw", "Logging out had exception");
            e.printStackTrace();
            Analytics.logException(e);
        }

    }

    /**
     * Returns "" when there is no current token: the resulting exception is caught and reported to
     * Analytics.
     */
    public static String getUserID() {
        String userId = "";
        try {
            userId = AccessToken.getCurrentAccessToken().getUserId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return userId;
    }

    /**
     * Shows the link share dialog only when the SDK reports it can show link content; otherwise
     * nothing happens and no reply is sent.
     */
    public static void shareLink(String sharedURL) {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(sharedURL))
                    .build();
            Analytics.sendReport("FB Share");
            fbWrapperObj.shareDialog.show(linkContent);
        }
    }

    /**
     * Shares share_video.mp4 and share_photo.png from the app files directory, adding the photo
     * first and then the video. Any exception while building or showing them is reported and shows
     * a retry message.
     */
    public static void shareVideo() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        try {
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(PSUtil.getFilesDirPath() + "/share_video.mp4")))
                    .build();

            Bitmap image = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            ShareMediaContent content = new ShareMediaContent.Builder().addMedium(photo).addMedium(video).build();
            fbWrapperObj.shareDialog.show(content);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("jigsaw", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    /**
     * Same flow as shareVideo with share_photo.png only. An unreadable file gives a null bitmap,
     * and any resulting exception is handled the same way.
     */
    public static void sharePhotoOnFb() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }

        try {
            Bitmap image = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            ShareMediaContent content = new ShareMediaContent.Builder().addMedium(photo).build();
            fbWrapperObj.shareDialog.show(content);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("jigsaw", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    /**
     * Unlike getAccessToken, this answers through a "refreshToken" reply: at once for a valid
     * token, or after the async refresh for an expired one. A failed refresh sends "" with no
     * permissions. With no current token nothing is sent.
     */
    public static void refreshAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String token = "";
        if (isFacebookLoggedIn()) {
            if (!accessToken.isExpired()) {
                token = accessToken.getToken();
                sendRefreshedAccessToken(token, accessToken.getPermissions());

            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("jigsaw", "access token refreshed");
                        sendRefreshedAccessToken(accessToken.getToken(), accessToken.getPermissions());

                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException e) {
                        Log.d("jigsaw", "access token failed to refresh");
                        sendRefreshedAccessToken("", null);

                    }
                });
            }
        }
    }

    /**
     * Joins the permissions with commas, giving "" when there are none, and sends the token with
     * them as a "refreshToken" reply.
     */
    public static void sendRefreshedAccessToken(String accessToken, Set<String> permissions) {
        String permissionsGranted = "";
        if (permissions != null) {

            for (String perm : permissions) {
                permissionsGranted += perm + ",";
            }

            if (permissionsGranted.length() > 0) {
                permissionsGranted = permissionsGranted.substring(0, permissionsGranted.length() - 1);
            }
        }

        JSONObject dataResponse = new JSONObject();
        try {
            dataResponse.put(TYPE, "refreshToken");
            dataResponse.put(ACCESS_TOKEN, accessToken);
            dataResponse.put(GRANTED_PERMISSIONS, permissionsGranted);
        } catch (JSONException e) {
            Analytics.logException(e);
        }

        String data = dataResponse.toString();
        sendCallback(dataResponse);
    }


    /**
     * Adds route "facebook" so the Dart side can tell these replies apart; a failure to add it is
     * ignored and the object is sent anyway.
     */
    public static void sendCallback(JSONObject obj) {
        try {
            obj.put("route", "facebook");
        } catch (Exception e) {
        }
        GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());
    }


    /**
     * Reads the action from argument "a" and, for login, the comma-separated permissions from "p".
     * Handled actions return true, except "isLoggedIn", which returns the login status. Unknown
     * actions return false.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");
        Log.i("jigsaw", "chat: handle Dart Call - action:" + action);
        switch (action) {
            case "login":
                String params = call.argument("p");
                login(params);
                return true;

            case "logout":
                logout();
                return true;

            case "refreshToken":
                refreshAccessToken();
                return true;

            case "isLoggedIn":
                return isFacebookLoggedIn();
        }
        return false;
    }
}

/*
 * Connects the host activity, its helper modules and the Flutter module through static callbacks.
 * setActivity stores the activity, hands it to each helper and starts Analytics before Util.
 * Lifecycle hooks talk to the Flutter module: onResume and onPause send quest messages, and onStop
 * records the time the app went to the background, which shouldGameRestart compares against. Taps
 * on local notifications are tracked by a timer that retries until the Flutter channels are ready.
 * Dart calls come in through handleDartCall and are dispatched on their "a" argument.
 */
package in.mellavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.jigsaw_puzzle.MainActivity;
import in.mellavo.pspn.XPromoUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSpecific {

    /**
     * Returned as is by getGoogleSignInClient.
     */
    private static final String GOOGLE_OAUTH_CLIENT_ID = "";

    /**
     * Filled by setActivity; stays null if Game.get throws there.
     */
    private static Game game;
    /**
     * Set together with activity by setActivity, but setContext replaces only this field, so
     * setupDailyAlarm may use a different context than the one shareOnMail uses.
     */
    private static Context context;
    private static MainActivity activity;

    /**
     * Each helper gets its context before Game.get runs. AlarmReceiver is also marked live here,
     * before any lifecycle callback.
     */
    public static void setActivity(MainActivity a){
        context = a;
        activity = a;
        XPromoUtil.setActivity(a);
        Controller.setContext(a);
        Game.setContext(a);
        Util.setContext(a);
        PSUtil.setContext(a);
        AlarmReceiver.setAppLive(true);
        // A failed load is only logged, so setup goes on and game can stay null.
        try {
            game = Game.get();
        } catch (Exception e) { Log.d("jigsaw", "game: exception while getting: " + e.getMessage()); }
        // Util.init asks Analytics for the app instance id, so Analytics must be ready first.
        Analytics.init(a);
        Util.init();
        Game.init(a);
    }

    public static MainActivity getActivity() {return activity;}

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Expects a JSON object with keys s, c, a and d. Invalid JSON or a missing or wrongly typed
     * key throws JSONException, which is reported to Analytics instead of being thrown on.
     */
    public static void processResponse(String reply) {
        try {
            Log.i("jigsaw", "Got response:" + reply);
            JSONObject jReply = new JSONObject(reply);
            boolean success = jReply.getBoolean("s");
            String controller = jReply.getString("c");
            String action = jReply.getString("a");
            JSONObject data = jReply.getJSONObject("d");

            // For example, a reply with "c":"track" passes silently, while "c":"quests" is logged
            // as unknown.
            if (!controller.equals("track")) {
                Log.i("jigsaw", "Unknown controller received from server:" + reply);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static boolean initLocalStorage(Context c) {
        return false;
    }

    //================================================================================
    // lifecycle callbacks
    //================================================================================

    public static void onCreate() {

    }

    public static void onRestart(Context context) {
    }

    public static void onStart() {}

    /**
     * Clears the paused flag that onStop sets, then asks the Flutter module for shared quest data.
     * The message is not queued (addDataToQueue is false). A failing put is swallowed, so a
     * partial message can still be sent.
     */
    public static void onResume() {
        AlarmReceiver.setAppPaused(false);
        JSONObject data = new JSONObject();
        try {
            data.put("route", "pspn");
            data.put("controller", "quests");
            data.put("action", "gettingSharedData");
        }
        catch(Exception e){}
        String req = data.toString();
        FlutterBridge.sendDataToFlutterModule(req, false);
    }

    public static void remoteConfigFetchOnSuccess() {

    }

    public static void remoteConfigFetchOnFailure() {

    }

    public static void saveUpdatedFirebaseToken(String refreshedToken) {
        JSONObject data = new JSONObject();
        try {
            data.put("token", refreshedToken);
            String req = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onResume but sends the shareDataBetweenGames action. The paused flag and the
     * background time are set in onStop, not here.
     */
    public static void onPause() {
        JSONObject data = new JSONObject();
        try {
            data.put("route", "pspn");
            data.put("controller", "quests");
            data.put("action", "shareDataBetweenGames");
        }
        catch(Exception e){}
        String req = data.toString();
        FlutterBridge.sendDataToFlutterModule(req, false);
    }

    public static void onBackPressed() {

    }

    public static String getPushNotifChannelName() {
        return null;
    }

    public static int getPushNotifImage(boolean isLarge) {
        return 0;
    }

    public static int getPushNotifLayout(boolean isLarge) {
        return 0;
    }

    /**
     * callbackName is ignored. Only the arguments are forwarded, with the third flag (isHub in
     * PSPNGameSpecific) set to true, and the method always reports true.
     */
    public static boolean sendCallBack(String callbackName, String callbackArguments){
        FlutterBridge.sendDataToFlutterModule(callbackArguments,false, true);
        return true;
    }

    public static boolean sendCallBack(String json){
        FlutterBridge.sendDataToFlutterModule(json,false, true);
        return true;
    }

    /**
     * Becomes true once FlutterBridge reports its channels are initialized. handleNotifClick waits
     * on the same check.
     */
    public static boolean platformInitCompleted() {
        return FlutterBridge.isChannelsInitialized();
    }

    /**
     * Sends PermAllow when onResponse is true and PermDenied otherwise. A null onResponse throws
     * while unboxing; the inner catch logs it, and the message still goes out with route and
     * action but no permStatus.
     */
    public static void callBackOnRequestPermissionResult(Boolean onResponse, String PermAllow, String PermDenied) {
        try {
            JSONObject resp = new JSONObject();
            try {
                resp.put("route", "notifPermission");
                resp.put("action", "callBackOnRequestPermissionResult");
                resp.put("permStatus", !onResponse ? PermDenied : PermAllow);

            }catch (Exception e){
                Log.d("jigsaw", "call back request permission issue -> " + e);
            }
            String data = resp.toString();
            FlutterBridge.sendDataToFlutterModule(data, false);

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Only intents whose "from" extra equals "local" count as notification clicks. Intents without
     * extras or with any other source are ignored.
     */
    public static void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String from = extras.getString("from");
            // only local notification clicks are tracked here
            if (from != null && from.equals("local")) {
                handleNotifClick(extras);
            }
        }
    }

    /**
     * The extras are read into final locals up front so the anonymous timer below can use them.
     */
    public static void handleNotifClick(Bundle bundle) {
        final String from = bundle.getString("from");
        final String day = bundle.getString("day");
        final String notifTrackingName = bundle.getString("notifName");
        final String notifSlot = bundle.getString("notifSlot");
        final String textOrImage = bundle.getString("textOrImage");
        // retry until the flutter channels are ready so the click can be tracked
        CountDownTimer timer = new CountDownTimer(20000, 2000) {
            boolean trackingDone = false;
            @Override public void onTick(long l) { tryToTrack(); }
            @Override public void onFinish() { tryToTrack(); }
            private void tryToTrack() {
                if (!trackingDone && FlutterBridge.isChannelsInitialized()) {
                    Log.i("jigsaw", "notif: Tracking notif click:" + notifTrackingName);
                    Track.trackCounter(from, "click", day, notifTrackingName, notifSlot, textOrImage, "", "1", "");
                    trackingDone = true;
                    this.cancel();
                }
            }
        };
        timer.start();
    }

    //================================================================================
    // possible game specific activities
    //================================================================================

    public static boolean shareOnMail(String id, String message, String subject) {
        // Returns false without opening anything when setActivity has not run yet.
        if (activity == null) {
            Log.i("jigsaw", "Activity not set in contactUs");
            return false;
        }
        // Stays "0" if the package lookup fails.
        String versionName = "0";

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
        }

        try {
            Game game = Game.get();
        } catch (Exception e) { }


        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is three blocks: user and version, then device details, then a separator line
        // under which the user writes.
        String id_details = "UserId: " + id + ", Version: " + versionName + ", GameId: 24\n";
        String device_details = "DeviceId: " + PSUtil.getDeviceId() + ",OS:" + Build.VERSION.RELEASE + ",Model: " + PSUtil.getDeviceModel() + ",ClientId: " + Constants.CLIENT + ", Country:" + PSUtil.getCountry() + "\n";
        String extra_details = "-------------------------------------\nPlease write below this line\n-------------------------------------\n";
        String body = id_details + device_details + extra_details;
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
        // A chooser with no title lets the user pick any app that handles mailto.
        Intent chooser = Intent.createChooser(emailIntent, null);

        activity.startActivity(chooser);
        return true;
    }

    //================================================================================
    // Chat functions

    public static void chatMessageReceived(String from, String fromName, String msg){
        Log.i("jigsaw", "chat: message received - " + from + " - " + fromName + " - " + msg);
    }

    public static void chatUserConnectedCallback(boolean status){
        Log.i("jigsaw", "chat: user connected - " + status);
    }

    //================================================
    // local storage
    //================================================

    public static boolean saveToLocalStorage(String key, String data) {
        return true;
    }

    public static String loadFromLocalStorage(String key) {
        return null;
    }

    public static void downloadFile(String url, String packageName, String fileName, String taskId, String dest) {}

    //================================================================================
    // Special methods for flutter
    //================================================================================

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public static String getGoogleSignInClient() {
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    public static String getForceUpdateString() {
        return "2";
    }

    /**
     * The time is kept on MainActivity and written by onStop.
     */
    public static long getActivityBackgroundTime() {
        return MainActivity.getBackGroundTime();
    }

    /**
     * Records the current timestamp as the background time and marks AlarmReceiver as paused.
     * onResume clears the paused flag again.
     */
    public static void onStop() {
        setActivityBackgroundTime(PSUtil.getCurrentTimestamp());
        AlarmReceiver.setAppPaused(true);
    }

    public static void setActivityBackgroundTime(long time) {
        MainActivity.setBackGroundTime(time);
    }

    /**
     * A background time of 0 means none has been recorded, so the result is false. The limit is
     * DURATION_FOR_RESTART minutes converted to timestamp seconds. For example, a duration of 30
     * gives 1800, and the game restarts only when more than 1800 have passed, so a gap of exactly
     * 1800 does not count.
     */
    public static boolean shouldGameRestart() {
        long curTime = PSUtil.getCurrentTimestamp();
        long backGroundTime = getActivityBackgroundTime();
        return (backGroundTime != 0 && (curTime - backGroundTime > Constants.DURATION_FOR_RESTART * Constants.SECONDS_IN_MINUTE));
    }

    /**
     * Schedules the app's launch intent to fire 100 ms from now, then ends the process with
     * System.exit, so the alarm relaunches the app. FLAG_IMMUTABLE is only passed from Android M
     * onward, where the flag exists.
     */
    public static void restartGame(Context context) {
        Intent mStartActivity = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(context, 0, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, PSUtil.getCurrentTimestampMs() + 100, pendingIntent);
        System.exit(2);
    }

    /**
     * Passes privacy data received from dart on to the game
     * @param data - json string
     */
    public static void updateUserPrivacyDataFromDart(String data) {Util.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", data);}

    /**
     * Defaults for remote configs; none are defined for this game.
     */
    public static Map<String, Object> getRemoteConfigsMapDefaults() {
        return new HashMap<>();
    }

    public static int getRemoteConfigsXMLDefaults() {
        return -1; }

    /**
     * Gives Util this class's current context again before scheduling, because setContext may have
     * replaced it after setActivity.
     */
    public static void setupDailyAlarm(){
        Util.setContext(context);
        Util.setupDailyAlarm();
    }

    /**
     * Used for CCPA integration to send the user chosen consent status to the game.
     *
     * @param consent - User choice. True if user opted in, false if user opted out
     * @param statusString - choice status
     */
    public static void updateUserChosenConsentStatusToGame(boolean consent, String statusString) {
        Log.d("jigsaw", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + consent + ":" + statusString);
        // The flag becomes 1 or 0 and is joined to the status, for example true and "optin" give
        // "1:optin".
        int userConsent = consent ? 1 : 0;
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", userConsent + ":" + statusString);
    }

    /**
     * Used to get current consent into game for CCPA
     * @param status
     */
    public static void updateCurrentConsentStatusToGame(boolean status) {
        Log.d("jigsaw", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" +  status);
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", status ? "1" : "0");
    }

    public static boolean getIsFlutterGame(){
        return true;
    }

    /**
     * Returns "true" for each known action and null for any other. A call without an "a" argument
     * makes the string switch throw NullPointerException.
     */
    public static String handleDartCall(MethodCall call){
        String result = null;
        final String action = call.argument("a");
        Log.i("jigsaw", "flutter GameSpecific handle Dart Call - action:" + action);
        switch (action){
            case "shareOnMail":
                // The arguments b, r and s map to message, user id and subject. The result is
                // "true" even when shareOnMail returns false.
                String message = call.argument("b");
                String userId = call.argument("r");
                String subject = call.argument("s");
                shareOnMail(userId, message, subject);
                result = "true";
                break;

            case "setupDailyAlarm":
                // Calls Util directly, unlike GameSpecific.setupDailyAlarm, so Util keeps whatever
                // context it already has.
                Util.setupDailyAlarm();
                result = "true";
                break;

            case "adjustPurchaseVerification":
                String sku = call.argument("sku");
                String purchaseToken = call.argument("purchaseToken");
                String developerPayload = call.argument("developerPayload");
                // Verification runs asynchronously. The outcome reaches Flutter later through
                // Util.onVerificationFinished, so "true" only means the request was started.
                Util.adjustPurchaseVerification(sku, purchaseToken, developerPayload);
                result = "true";

                break;

            default:
                break;
        }
        return result;
    }

    public static void onDestroy() {
    }
}

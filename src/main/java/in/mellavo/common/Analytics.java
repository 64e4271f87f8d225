/*
 * Static facade that sends game events to Firebase Analytics, Crashlytics and Adjust, and reads
 * Firebase Remote Config values. One of the init overloads must run first to fill the shared
 * static handles. Most logging methods use mFirebaseAnalytics or crashlytics without a null check,
 * so they throw if called earlier. Only init(Activity) stores the activity that installEvent,
 * triggerAdjustCustomEvent and the two listener-based fetches depend on. Once-only Adjust events
 * are gated by boolean flags kept in the "GamePrefs" SharedPreferences. Results of asynchronous
 * Firebase tasks are handed back to the game through GameSpecific.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.util.Map;

import org.json.JSONObject;

public class Analytics {

    /**
     * Shared static handles, written by init and initializeRemoteConfig and read by every event
     * method.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseCrashlytics crashlytics;
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Stays empty until setFirebaseAppInstanceId runs after a successful fetch.
     */
    public static String firebaseAppInstanceId = "";

    /**
     * Failures inside the try are swallowed, so the handles may stay null. The activity is
     * assigned outside the try, so it is stored even then.
     */
    public static void init(Activity this_activity) {


        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this_activity);
            crashlytics = FirebaseCrashlytics.getInstance();

            // Configures Remote Config only on the first call, because initializeRemoteConfig
            // skips its work once the instance exists.
            initializeRemoteConfig();
        }
        catch(Exception ex){}

        activity = this_activity;
    }

    /**
     * Does not set activity, so installEvent, triggerAdjustCustomEvent and the two fetch methods
     * still need init(Activity) to have run.
     */
    public static void init(Context this_context) {

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this_context);
            crashlytics = FirebaseCrashlytics.getInstance();

            initializeRemoteConfig();
        }
        catch(Exception ex){}
    }


    /**
     * Uses FirebaseCrashlytics.getInstance() rather than the crashlytics field, so it does not
     * depend on init; any error while recording is dropped.
     */
    public static void logException(Exception ex) {

        try {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        catch(Exception exp){}
    }

    /**
     * If logging fails, for example while mFirebaseAnalytics is still null, a debug counter goes
     * through Track instead.
     */
    public static void setAppOpen()
    {
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
        }
        catch(Exception ex){
            Track.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
        }
    }

    public static void updateVirtualCurrency(String rid, int money_left, String line_items, String _date) {

    }

    public static void syncFabricEvent(String eventName, String eventData) {

    }

    /**
     * The id and a matching "rid" custom key are attached to later crash reports.
     */
    public static void setUserId(String rid)
    {
        crashlytics.setUserId(rid);
        crashlytics.setCustomKey("rid", rid);
    }
    /**
     * Each value becomes a Crashlytics custom key; width, height and isonline pass through string
     * concatenation, so a null arrives as "null".
     */
    public static void setDeviceInfo(String cpu_arch, String width, String height, String model, String density, String country, String isonline)
    {
        crashlytics.setCustomKey("cpu_arch", cpu_arch);
        crashlytics.setCustomKey("device_width", ""+width);
        crashlytics.setCustomKey("device_height", ""+height);
        crashlytics.setCustomKey("device_model", model);
        crashlytics.setCustomKey("country", country);
        crashlytics.setCustomKey("online", ""+isonline);
    }

    /**
     * Track screen views using custom keys
     * @param screen
     */
    public static void screenView(String screen)
    {
        crashlytics.setCustomKey("screen", screen);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * For a finished purchase in the game
     */
    public static void purchase(boolean success, float value, String currency, String tax, String item_name, String item_id, String transaction_id, String coupon, String payment_type) {
        // Only successful purchases are reported, and each goes to both Adjust as revenue and
        // Firebase as a PURCHASE event. A failed purchase sends nothing.
        if (success) {
            AdjustEvent adjustEvent = new AdjustEvent("");
            adjustEvent.setRevenue(value, currency);
            Adjust.trackEvent(adjustEvent);

            Bundle bundle = new Bundle();
            // The float value is widened to double because the Firebase VALUE parameter is read as
            // a double.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        }
    }

    /**
     * Sends a Firebase BEGIN_CHECKOUT event carrying the value and currency.
     */
    public static void purchaseBegin(float value, String currency, String str2, String str3, String str4) {

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }
    /**
     * For shares by user in the game
     * @param method
     */
    public static void share(String method, String item_name, String shareTo, String shareWhen) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, shareTo);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, shareWhen);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }
    /**
     * To detect method of rating and rate given
     * @param rate
     */
    public static void rating(int rate, String method) {
        Bundle bundle = new Bundle();
        bundle.putInt("rate", rate);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, method);
        mFirebaseAnalytics.logEvent("rating", bundle);
    }

    /**
     *
     * @param method
     * @param rid
     * @param success
     */
    public static void signUp(String method, String rid, boolean success){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        bundle.putString("rid", rid);
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**
     * LOGIN event; the rid is stored under the "screen" key and login_type is not sent.
     */
    public static void login(String login_type, String rid, boolean success){
        Bundle bundle = new Bundle();
        bundle.putString("screen", rid);
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Custom "invite" event; the rid is stored under "screen" and the number of invites under
     * "count".
     */
    public static void invite(String method, String rid, int count){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        bundle.putString("screen", rid);
        bundle.putInt("count", count);
        mFirebaseAnalytics.logEvent("invite", bundle);
    }

    /**
     * For starting the level from home and continue buttons
     * @param screen to differentiate between the level start from home and other buttons
     * @param game_mode for analytics on popular variation
     * @param uniq_id for storing uniq id for start and end of level
     */
    public static void levelStart(String screen, String game_mode, String uniq_id) {
        crashlytics.setCustomKey("level_start", screen);

            Bundle bundle = new Bundle();
            bundle.putString("level", screen);
            mFirebaseAnalytics.logEvent("level_start", bundle);
    }

    /**
     * For finishing the level in puzzle scene
     * @param screen indicates the screen from where level end is called
     * @param game_mode to user to do analytics for killer features usage
     * @param improve to check if user has improved the score
     * @param score to calculate score for standings
     * @param success to determine method of level end
     */
    public static void levelEnd(String screen, String game_mode, String improve, int score, boolean success) {
        crashlytics.setCustomKey("level_end", screen);

        Bundle bundle = new Bundle();
        bundle.putString("level", screen);
        bundle.putInt("score", score);
        bundle.putBoolean("success", success);
        mFirebaseAnalytics.logEvent("level_end", bundle);
    }

    /**
     * Routed through Track's counters rather than Firebase, with the level name, score and time
     * taken as its fields.
     */
    public static void crashEvent(String level_name, String score, String time_taken){
        Track.trackCounter("crash", level_name, score, time_taken, "", "", "", "1", "");
    }

    /**
     * Uses its own "alarm_error" event name, kept apart from the "alarm" events below.
     */
    public static void alarmErrorEvent(String device_state){
        Bundle bundle = new Bundle();
        bundle.putString("type", device_state);
        mFirebaseAnalytics.logEvent("alarm_error", bundle);
    }

    public static void alarmEvent(String device_state){
        Bundle bundle = new Bundle();
        bundle.putString("type", device_state);
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    /**
     * For scheduling time based notifications
     * @param notFor
     * @param device_state
     */
    public static void alarmEventFor(String notFor, String device_state){
        Bundle bundle = new Bundle();
        bundle.putString("day", notFor);
        bundle.putString("type", device_state);
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    /**
     * For sending time based notifications
     * @param notFor
     * @param device_state
     */
    public static void notifSentEventFor(String notFor, String device_state, String block, String notifType){
        Bundle bundle = new Bundle();
        bundle.putString("day", notFor);
        bundle.putString("type", device_state);
        bundle.putString("name", block);
        bundle.putString("graphic", notifType);
        mFirebaseAnalytics.logEvent("alarm_sent_", bundle);
    }

    /**
     * For time based notifications that were not sent
     * @param notFor
     * @param device_state
     * @param reason
     */
    public static void notifNotSentEventFor(String notFor, String device_state, String reason){
        Bundle bundle = new Bundle();
        bundle.putString("day", notFor);
        bundle.putString("type", device_state);
        bundle.putString("reason", reason);
        mFirebaseAnalytics.logEvent("alarm_not_sent_", bundle);
    }

    /**
     * Each ad format has its own event name; status is the only parameter, except that offerwall
     * events also carry the offerwall type.
     */
    public static void offerwallEventFor(String status, String name){
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("offerwallType", name);
        mFirebaseAnalytics.logEvent("offerwallAds", bundle);
    }

    public static void videoEventFor(String status){
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        mFirebaseAnalytics.logEvent("videoAds", bundle);
    }

    public static void interstitialEventFor(String status){
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        mFirebaseAnalytics.logEvent("interstitialAds", bundle);
    }

    public static void bannerEventFor(String status){
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        mFirebaseAnalytics.logEvent("BannerAds", bundle);
    }


    /**
     * The caller chooses the event name; the sprite name goes under "SpriteName".
     */
    public static void sendFirebaseErrorEvents(String eventName, String spriteNameStr)
    {
        Bundle bundle = new Bundle();
        bundle.putString("SpriteName", spriteNameStr);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Caller-chosen event name with the screen under "ScreenName".
     */
    public static void sendFirebasePositionEvents(String eventName, String screenNameStr)
    {
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", screenNameStr);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }


    /**
     * Fixed "ScreenUpdateError" event naming the screen being updated.
     */
    public static void sendFirebaseScreenErrorEvent(String updatingScreen)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Updating", updatingScreen);
        mFirebaseAnalytics.logEvent("ScreenUpdateError", bundle);
    }

    /**
     * The only Firebase Analytics method here that checks for init; before init it logs and
     * returns without setting anything.
     */
    public static void setUserProperty(String event, String value){
        if(mFirebaseAnalytics == null){
            Log.i("jigsaw", "setUserProperty: firebase analytics not initialized");
            return;
        }
        mFirebaseAnalytics.setUserProperty(event, value);
    }

    /**
     * Writes to the Crashlytics log, which is attached to the next crash report rather than sent
     * on its own. If crashlytics is still null, a debug counter goes through Track instead.
     */
    public static void sendReport(String eventData){
        try{
            crashlytics.log(eventData);
        }
        catch(Exception exp){
            Track.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
        }
    }

    /**
     * Set only by init(Activity). It supplies the SharedPreferences for the once-only flags and
     * scopes the task listeners to the activity's lifecycle.
     */
    private static Activity activity;

    /**
     * Track a custom event
     * @param eventType event type, e.g. "session"
     * @param event_element event element, e.g. "start_button"
     * @param event_action event action, e.g. "click"
     * @param event_data other info, comma seperated
     * @param grouping for clustering a set of events
     * @param level can be level_no, stars gained
     * @param value can be value of bonus etc.
     * @param occurence for multiple occurence on same screen
     * @param source source screen from where track is called
     */
    public static void customEvent(String eventType
            , String event_element
            , String event_action
            , String event_data
            , String grouping
            , String level
            , String value
            , String occurence
            , int score
            , String source)
    {
        String reportStr = eventType + ";"
                + event_element + ";"
                + event_action + ";"
                + event_data + ";"
                + grouping + ";"
                + level + ";"
                + value + ";"
                + occurence  + ";"
                + score + ";"
                + source;

        sendReport(reportStr);

    }

    /**
     * Without a source nothing is logged. The other null fields become "", so the event always
     * carries all five keys.
     */
    public static void install(String event, String source, String medium, String term, String content, String campaign){

        if(source == null){
            return;
        }

        if(medium == null){
            medium = "";
        }
        if(term== null){
            term = "";
        }
        if(content == null){
            content = "";
        }
        if(campaign == null) {
            campaign = "";
        }

        // Exceptions are printed, not rethrown, so a failed install event never stops the caller.
        try {
            if (mFirebaseAnalytics == null) {
                Log.i("jigsaw", "Null objects while tracking installs");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            bundle.putString("medium", medium);
            bundle.putString("term", term);
            bundle.putString("content", content);
            bundle.putString("campaign", campaign);
            mFirebaseAnalytics.logEvent(event, bundle);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logs whether a ref id already existed when user sync began.
     */
    public static void userSyncStart(boolean userExists){
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", userExists);
        mFirebaseAnalytics.logEvent("SyncStartUser", bundle);
    }

    /**
     * Pairs with userSyncStart; syncFailureAction describes what was done when the sync did not
     * succeed.
     */
    public static void userSyncEnd(boolean userExists, String syncFailureAction, boolean success){
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", userExists);
        bundle.putString("action", syncFailureAction);
        bundle.putBoolean("success", success);

        mFirebaseAnalytics.logEvent("SyncEndUser", bundle);
    }

    /**
     * For tracking a missing refid.
     * @param level
     */
    public static void refIdMissing(int level){
        boolean isOnline = PSUtil.isOnline();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putBoolean("online", isOnline);
        mFirebaseAnalytics.logEvent("RefIdMissing", bundle);
    }

    /**
     * Fires the install event, using a flag so it is sent only once per sync id
     * @param refid
     * @param ts
     */
    public static void installEvent(String refid, String ts){

        // Throws NullPointerException if init(Activity) never ran.
        SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

        String evty = "install";

        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet()){
            if(entry.getKey().contains("")){
                evty = "logout";
                break;
            }
        }

        String flag = "install_" + ts;
        if (prefs != null && prefs.getBoolean(flag, false) == false) {

            // Partner parameters carry the ref id, fixed game and client codes, the app version
            // code, the event type and the sync id.
            AdjustEvent adjustEvent = new AdjustEvent("");
            adjustEvent.addPartnerParameter("refid", refid);
            adjustEvent.addPartnerParameter("gid", "24");
            adjustEvent.addPartnerParameter("cli", "0");
            adjustEvent.addPartnerParameter("b", "" + PSUtil.getVersionCode());
            adjustEvent.addPartnerParameter("evty", "" + evty);
            adjustEvent.addPartnerParameter("syncid", ts);

            Adjust.trackEvent(adjustEvent);

            Log.i("jigsaw", "firing custom install event with refid::" + refid);

            // The flag is written only after trackEvent. apply() updates the in-memory preferences
            // at once and writes to disk in the background.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(flag, true);
            editor.apply();

        }
    }

    /**
     * for android, in level end scene, this method should be called for triggering the adjust event
     * @param refid
     * @param ts
     */
    public static void incentLevelComplete(String refid, String ts){

        triggerAdjustCustomEvent(refid, "", ts);
    }

    /**
     * Fires the adjust event, using a flag so it is sent only once per token and refid
     * @param refid
     * @param ts
     */
    public static void triggerAdjustCustomEvent(String refid, String token, String ts){

        SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

        String flag = token + "_" + refid;

        if (prefs != null && prefs.getBoolean(flag, false) == false) {
            triggerAdjustEvent(refid, token, ts);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(flag, true);
            editor.apply();

        }
    }

    /**
     * Fires on every call with no flag check. ts is added both as a callback and as a partner
     * parameter.
     */
    public static void triggerAdjustEvent(String refid, String token, String ts){

        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addPartnerParameter("refid", refid);
        adjustEvent.addPartnerParameter("gid", "24");
        adjustEvent.addPartnerParameter("cli", "0");
        adjustEvent.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        adjustEvent.addCallbackParameter("ts", ts);
        adjustEvent.addPartnerParameter("ts", ts);

        Adjust.trackEvent(adjustEvent);

        Log.i("jigsaw", "firing adjust event with refid::" + refid);

    }

    /**
     * Firebase counterpart of the Adjust parameters, taking the game and client ids from Constants
     * as ints and the version code from PSUtil.
     */
    public static void sendFirebaseCustomEvent(String eventName, String refid){

        Bundle bundle = new Bundle();
        bundle.putString("refid", refid);
        bundle.putInt("gid", Constants.GAME_ID);
        bundle.putInt("cli", Constants.CLIENT);
        bundle.putInt("b", PSUtil.getVersionCode());

        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Fires an adjust event for ads
     * @param token
     */
    public static void triggerAdsAdjustEvents(String token){

        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addPartnerParameter("gid", "24");
        adjustEvent.addPartnerParameter("cli", "0");
        adjustEvent.addPartnerParameter("b", "" + PSUtil.getVersionCode());

        Adjust.trackEvent(adjustEvent);

    }

    /**
     * Before init it only logs. Otherwise the result is reported asynchronously through
     * GameSpecific's success or failure hook. The listener is tied to the stored activity, and any
     * exception thrown while registering it goes to Crashlytics.
     */
    public static void fetchAndActivateRemoteConfig(){
        if(mFirebaseRemoteConfig == null){
            Log.i("jigsaw", "REMOTE CONFIG fetchAndActivateRemoteConfig: remote config not initialized");
            return;
        }
        try {
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                GameSpecific.remoteConfigFetchOnSuccess();
                            } else {
                                GameSpecific.remoteConfigFetchOnFailure();
                            }
                        }
                    });
        }
        catch (Exception ex) {
            logException(ex);
        }
    }


    /**
     * Each getter returns a fixed fallback ("", false or 0) while Remote Config is uninitialized.
     * Otherwise it returns the active value, which comes from the GameSpecific defaults until a
     * fetch has been activated.
     */
    public static String getRemoteConfigStringValue(String key){
        if(mFirebaseRemoteConfig == null){
            Log.i("jigsaw", "REMOTE CONFIG getRemoteConfigStringValue: remote config not initialized");
            return "";
        }
        return mFirebaseRemoteConfig.getString(key);
    }

    public static boolean getRemoteConfigBooleanValue(String key){
        if(mFirebaseRemoteConfig == null){
            Log.i("jigsaw", "REMOTE CONFIG getRemoteConfigBooleanValue: remote config not initialized");
            return false;
        }
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static long getRemoteConfigLongValue(String key){
        if(mFirebaseRemoteConfig == null){
            Log.i("jigsaw", "REMOTE CONFIG getRemoteConfigLongValue: remote config not initialized");
            return 0;
        }
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static double getRemoteConfigDoubleValue(String key){
        if(mFirebaseRemoteConfig == null){
            Log.i("jigsaw", "REMOTE CONFIG getRemoteConfigDoubleValue: remote config not initialized");
            return 0;
        }
        return mFirebaseRemoteConfig.getDouble(key);
    }

    /**
     * Runs its setup only while the instance is null. It sets the minimum fetch interval from
     * Constants and the in-app defaults from GameSpecific, and any failure goes to Crashlytics.
     */
    private static void initializeRemoteConfig(){
        try{
            if(mFirebaseRemoteConfig == null) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                long cacheExpiration = Constants.REMOTE_CONFIG_FETCH_INTERVAL; // 1 hour
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(cacheExpiration)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                mFirebaseRemoteConfig.setDefaultsAsync(GameSpecific.getRemoteConfigsMapDefaults());
            }
        }
        catch(Exception ex){
            logException(ex);
        }
    }

    /**
     * Asynchronous: the id is stored and sent to the game later, in the listener. If the task
     * failed, getResult throws; the error is printed and the stored id stays unchanged.
     */
    public static void fetchFirebaseAppInstanceId() {
        try {
            mFirebaseAnalytics.getAppInstanceId()
                    .addOnCompleteListener(activity, new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try{
                                String appInsId= task.getResult();
                                setFirebaseAppInstanceId(appInsId);
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is assigned before the try, so it keeps the id even if the callback fails. The
     * game receives {"route":"psUtil","action":"firebaseAppInstanceId","data":id}, and a null id
     * arrives as the string "null".
     */
    public static void setFirebaseAppInstanceId(String instanceId){
        firebaseAppInstanceId = instanceId;
        try{
            JSONObject respJson = new JSONObject();
            respJson.put("route", "psUtil");
            respJson.put("action", "firebaseAppInstanceId");
            respJson.put("data", firebaseAppInstanceId+"");

            GameSpecific.sendCallBack(respJson.toString());
        }
        catch(Exception ex){

        }
    }

    /**
     * Needs init(Activity) to have run, because the listener is registered against the stored
     * activity.
     */
    public static void getFirebaseAppInstanceId() {

        // the id is delivered to the game through the callback once fetched
        fetchFirebaseAppInstanceId();
    }

}

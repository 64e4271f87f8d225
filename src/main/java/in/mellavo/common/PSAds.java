/*
 * Routes ad requests from native code and from Dart to the mediation that
 * AdsGameSpecific.mediationType names. Dart calls arrive through handleDartCall as a MethodCall
 * whose "a" argument names the action. Only the ironSource classes PSIronSourceAds and
 * PSIronSourceBanners receive calls here; for any other mediation value most methods do nothing or
 * return false or null. Load status, impression, view and click events skip that check and go to
 * AdsGameSpecific. Static fields keep state across calls: the Activity stored by init, which
 * getUid later uses to set the Game context, the cached uid, and the dartUnitsComputed flag. Ad
 * units are started only after Dart reports them through unitsComputed and the game's
 * privacy-policy status is true, and ironSource init waits for consent info.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceBanners;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Mediation-agnostic entry point for ads. Calls from native code and from
 * Dart are forwarded to the active mediation (ironSource or MAX).
 */

public class PSAds {

    private static final String INTERSTITIAL = "INTERSTITIAL";
    public static final String SEGMENT = "SEGMENT";
    public static final String VIDEO_1 = "VIDEO_1";
    public static final String VIDEO_2 = "VIDEO_2";

    /**
     * Cached id, set directly from Dart through setUid or filled on first use by getUid from
     * Game's sync id; null means not yet known.
     */
    public static String uid;

    public static String puzzleInfo = "";
    public static String screen = "";

    /**
     * Stored by init; getUid uses it to set the Game context when none is set yet, so it is null
     * until init has run.
     */
    private static Activity activity;

    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
    public static final String BANNER = "BANNER";

    /**
     * PS-side ad type codes. handleDartCall passes Dart's psPlacementType to loadMopubAdType in
     * its adType slot.
     */
    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_REWARDED = 3;
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;
    private static final String RV_BACKFILL = "RV_BACKFILL";

    /**
     * Mediation-side type codes. Dart's mediationPlacementType reaches loadMopubAdType as
     * placementType.
     */
    public static final int MEDIATION_AD_TYPE_INTERSTITIAL = 1;
    public static final int MEDIATION_AD_TYPE_BANNER = 2;
    public static final int MEDIATION_AD_TYPE_REWARDED = 3;
    public static String AD_MEDIATION_IRON_SOURCE = "ironSource";
    public static String AD_MEDIATION_MAX = "max";
    private static final String FLUTTER_ROUTE_NAME = "mediation";
    /**
     * Set to true once Dart has reported its ad units; nothing in this class sets it back to
     * false.
     */
    private static Boolean dartUnitsComputed = false;

    /**
     * The Activity is stored before any check, so getUid can use it even when ironSource init is
     * skipped. Under ironSource, init returns without starting the SDK while the game reports no
     * consent info.
     */
    public static void init(Activity activity) {
        PSAds.activity = activity;
        if (isIronsourceMediation()) {

            if (!AdsGameSpecific.isConsentInfoAvailable()) {
                return;
            }
            PSIronSourceAds.init(activity);
        } else if (isMaxMediation()) {

        }
    }

    public static boolean isDartUnitsComputed() {
        return dartUnitsComputed;
    }

    public static void grantAllConsents() {
        if (isIronsourceMediation()) {
            PSIronSourceAds.grantAllConsents();
        } else if (isMaxMediation()) {

        }
    }

    /**
     * Handles Dart's unitsComputed action. The ad units are stored first and the flag is set. The
     * units are started only if the game's privacy-policy status is true; otherwise they stay
     * stored, with the flag already true, until something calls checkAndInitAdUnits.
     */
    public static void mediationDartUnitsComputed(String adUnits) {
        Log.i("jigsaw", "mediation log: mediationDartUnitsComputed - "+adUnits);
        updateAdUnits(adUnits);
        dartUnitsComputed = true;

        if(AdsGameSpecific.getGamePrivacyPolicyStatus()) {
            checkAndInitAdUnits();
        }
    }

    public static void updateAdUnits(String adUnits) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.updateAdUnits(adUnits);
        } else if (isMaxMediation()) {

        }
    }

    public static void checkAndInitAdUnits() {
        if (isIronsourceMediation()) {
            PSIronSourceAds.checkAndInitAdUnits();
        } else if (isMaxMediation()) {

        }
    }

    /**
     * Builds the common payload for messages to Dart: route "mediation", the action, the tablet
     * flag and, when au is non-null, the unit's JSON. An exception while filling it is swallowed,
     * so the caller may receive a partly filled object.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit au){
        JSONObject obj = new JSONObject();
        try{
            obj.put("route", FLUTTER_ROUTE_NAME);
            obj.put("action", action);
            obj.put("isTablet", PSUtil.isTablet());
            if(au != null) {
                obj.put("adUnit", au.getJSONObject());
            }
        }catch(Exception e){

        }
        return obj;
    }


    /**
     * A null unit is only recorded as a debug ad_tracking counter, with isSuccess turned into a
     * string, and the method returns early. For a unit whose name is in adLoadForced, the flag is
     * reset to false on every load result, success or failure, before the game is told.
     */
    public static void updatePlacementLoadStatus(boolean isSuccess, AdUnit au) {
        if(au == null) {
            Track.trackCounter(PSConstants.TRACK_DEBUG, PSConstants.TRACK_AD_TRACKING, "placement_load_status", ""+isSuccess, "ad_unit_null", "","","","");
            return;
        }
        if(AdsGameSpecific.adLoadForced.containsKey(au.getName()))
            AdsGameSpecific.adLoadForced.put(au.getName(), false);
        AdsGameSpecific.updatePlacementLoadStatus(isSuccess, au);
    }

    /**
     * Impression, view and click callbacks skip the mediation check and pass only the unit to the
     * game layer.
     */
    public static void updateAdUnitAfterImpression(int type, AdUnit au) {
        AdsGameSpecific.afterImpression(au);
    }

    public static void updateForAdView(AdUnit au) {
        AdsGameSpecific.afterView(au);
    }

    public static void updateForAdClick(AdUnit au) {
        AdsGameSpecific.afterClick(au);
    }

    /**
     * This lookup and the one by placement name return null under MAX and when the mediation type
     * matches neither value.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        if(isIronsourceMediation()) {
            return PSIronSourceAds.getAdUnitForAdUnitId(adUnitId);
        }else if(isMaxMediation()) {
            return null;
        }

        return null;
    }

    public static AdUnit getAdUnitForPlacementName(String placement) {
        if(isIronsourceMediation()) {
            return PSIronSourceAds.getAdUnitForPlacementName(placement);
        }else if(isMaxMediation()) {
            return null;
        }

        return null;
    }

    public static boolean isPlacementAvailable(String placementName){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.isPlacementAvailable(placementName);
        }else if(isMaxMediation()) {
            return false;
        }

        return false;
    }

    /**
     * The string goes through unchanged. From Dart it arrives as the colonSeparatedPlacementNames
     * argument.
     */
    public static boolean isAnyPlacementAvailable(String placementNamesSep){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.isAnyPlacementAvailable(placementNamesSep);
        }else if(isMaxMediation()) {
            return false;
        }

        return false;
    }

    /**
     * sc and pi are the screen and puzzleInfo arguments that Dart sends with its show and hide
     * actions.
     */
    public static boolean showAnyPlacementAvailable(String placements, String sc, String pi) {
        if(isIronsourceMediation()) {
            return PSIronSourceAds.showAnyPlacementAvailable(placements, sc, pi);
        }else if(isMaxMediation()){
            return false;
        }
        return false;
    }

    public static boolean showPlacement(String placementName, String sc, String pi) {
        if(isIronsourceMediation()) {
           return PSIronSourceAds.showPlacement(placementName, sc, pi);
        }else if(isMaxMediation()){
            return false;
        }
        return false;
    }

    public static boolean hidePlacement(String placementName, String sc, String pi) {
        if(isIronsourceMediation()) {
            return PSIronSourceAds.hidePlacement(placementName, sc, pi);
        }else if(isMaxMediation()){
            return false;
        }

        return false;
    }

    /**
     * Forwards to the ironSource method, passing the three ids in the same order.
     */
    public static void updateMediationIdToUse(String adUnitId, String mediationId, String previousMediationId) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.updateMopubIdToUse(adUnitId, mediationId, previousMediationId);
        }else if(isMaxMediation()){

        }
    }

    public static void sendDebugAdTrackingWithAdUnitId(AdUnit au, String resp) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(au, resp);
        }else if(isMaxMediation()){

        }
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit au, String resp){
        if(isIronsourceMediation()) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(au, resp);
        }else if(isMaxMediation()){

        }
    }

    /**
     * Returns the ironSource banner map for every mediation type, so MAX callers get the same map
     * as ironSource callers.
     */
    public static HashMap<String, AdUnit> getBannerAdUnitsMap() {
        if(isIronsourceMediation()) {
            return PSIronSourceBanners.getAdUnitsMap();
        }else if(isMaxMediation()){

        }
        return PSIronSourceBanners.getAdUnitsMap();
    }

    /**
     * This setter has no MAX branch; any value other than ironSource makes it a no-op.
     */
    public static void setMopubBannerPlacementFlutter(String bannerPlacement) {
        if(isIronsourceMediation()) {
            PSIronSourceBanners.setMopubBannerPlacementFlutter(bannerPlacement);
        }
    }

    //TODO: handle these for MAX Mediation
    public static void sendAdTrackingWithAdUnitId(AdUnit au, String success, String sc, String pi) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(au, success, sc, pi);
        }else if(isMaxMediation()){

        }
    }

    public static void updateAdUnitIdToUse(AdUnit au) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.updateAdUnitIdToUse(au);
        }else if(isMaxMediation()){

        }
    }

    /**
     * Under ironSource this delegates to loadMediationAdType with the same argument order. From
     * Dart, mediationPlacementType becomes placementType and psPlacementType becomes adType.
     */
    public static boolean loadMopubAdType(int placementType, int adType){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.loadMediationAdType(placementType, adType);
        }else if(isMaxMediation()){
            return false;
        }

        return false;
    }

    /**
     * Dispatches a Dart call by its "a" argument. Query and show actions return their own result,
     * and one-way actions return true. An unknown action returns false, so false can mean either
     * an unknown action or an unavailable placement. Dart must always send "a", because a switch
     * on a null String throws NullPointerException.
     */
    public static boolean handleDartCall(MethodCall call){
        String action = call.argument("a");
        switch(action){
            case "unitsComputed":
                mediationDartUnitsComputed(call.argument("adUnits"));
                return true;
            case "isPlacementAvailable":
                return isPlacementAvailable(call.argument("placementName"));
            case "isAnyPlacementAvailable":
                return isAnyPlacementAvailable(call.argument("colonSeparatedPlacementNames"));
            case "showPlacement":
                return showPlacement(call.argument("placementName"), call.argument("screen"), call.argument("puzzleInfo"));
            case "showAnyPlacementAvailable":
                return showAnyPlacementAvailable(call.argument("placementNames"), call.argument("screen"), call.argument("puzzleInfo"));
            case "hidePlacement":
                return hidePlacement(call.argument("placementName"), call.argument("screen"), call.argument("puzzleInfo"));
            case "retryAdLoadForPlacementType":
                // call.argument is generic, so both values are unboxed to int here. A missing
                // argument or one that is not an integer throws instead of returning false.
                return loadMopubAdType(call.argument("mediationPlacementType"), call.argument("psPlacementType"));
            case "loadAdForPlacement":
                loadAdForPlacement(call.argument("placementName"));
                return true;
            case "loadAdForPlacements":
                loadAdForPlacements(call.argument("colonSeparatedPlacementNames"));
                return true;
            case "updateMediationConsentStatus":
                // optedOut arrives as a string and is compared with "true" inside
                // updateCurrentConsentStatusFromDart.
                return updateCurrentConsentStatusFromDart(call.argument("optedOut"), call.argument("optReason"));
            case "grantAllConsents":
                grantAllConsents();
                return true;
            case "revokeAllConsents":
                revokeAllConsents();
                return true;
            case "setUid":
                setUid(call.argument("uid"));
                return true;
            case "showMediationDebugger":
                showMediationDebugger();
                return true;
        }
        return false;
    }

    /**
     * These lifecycle hooks forward to ironSource without the Activity, so the Activity parameter
     * is not passed on.
     */
    public static void onCreate(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onCreate();
        }else if(isMaxMediation()){

        }
    }

    public static void onStart(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onStart();
        }else if(isMaxMediation()){

        }
    }

    public static void onRestart(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onRestart();
        }else if(isMaxMediation()){

        }
    }

    public static void onResume(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onResume();
        }else if(isMaxMediation()){

        }
    }

    public static void onPause(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onPause();
        }else if(isMaxMediation()){

        }
    }

    public static void onStop(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onStop();
        }else if(isMaxMediation()){

        }
    }

    public static void onDestroy(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onDestroy();
        }else if(isMaxMediation()){

        }
    }

    public static void onBackPressed(Activity activity) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.onBackPressed();
        }else if(isMaxMediation()){

        }
    }

    public static boolean isPlacementPlaying(int placementType) {
        if(isIronsourceMediation()) {
            return PSIronSourceAds.isPlacementPlaying(placementType);
        }else if(isMaxMediation()){

        }
        return false;
    }

    public static void loadAdForPlacement(String placementName) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.loadAdForPlacement(placementName);
        }else if(isMaxMediation()){

        }
    }

    public static void loadAdForPlacements(String placementNamesSep) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.loadAdForPlacements(placementNamesSep);
        }else if(isMaxMediation()){

        }
    }

    public static void resetRetryCount(int adType) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.resetRetryCount(adType);
        }else if(isMaxMediation()){

        }
    }



    /**
     * The game is told first. Dart is then sent action updateConsentStatus with the status as the
     * string "true" or "false"; a failed put is ignored and the message is still sent. Mediation
     * consent itself is not changed here.
     */
    public static void updateCurrentConsentStatus(boolean isAllowed) {
        //isAllowed here is whether the user consent status i.e opted_in/opted_out depends on game logic to game.
        GameSpecific.updateCurrentConsentStatusToGame(isAllowed);
        JSONObject json = new JSONObject();
        try {
            json.put("route", FLUTTER_ROUTE_NAME);
            json.put("action", "updateConsentStatus");
            json.put("status", isAllowed+"");
        }catch(Exception e){}
        FlutterBridge.sendDataToFlutterModule(json.toString(), false);
    }

    /**
     * Applies the game's privacy-policy status to the mediation: true grants all consents and
     * false revokes them.
     */
    public static void updateConsentStatus() {
        boolean allowed = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("jigsaw", "mediation log: CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: "+allowed);
        if(allowed) {
            grantAllConsents();
        }else{
            revokeAllConsents();
        }
    }

    /**
     * Only the exact string "true" counts as opted out, so "TRUE" or "1" grants consent, and a
     * null optedOutStr throws on equals. Mediation consent changes before the game learns the
     * user's choice, and Dart receives true.
     */
    private static boolean updateCurrentConsentStatusFromDart(String optedOutStr, String typeStr) {
        Log.d("jigsaw", "mediation log: CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: "+optedOutStr+":"+typeStr);
        boolean optedOut = optedOutStr.equals("true");
        if(optedOut){
            if(isIronsourceMediation()) {
                PSIronSourceAds.revokeAllConsents();
            }else if(isMaxMediation()){

            }
        }else{
            if(isIronsourceMediation()) {
                PSIronSourceAds.grantAllConsents();
            }else if(isMaxMediation()){

            }
        }
        GameSpecific.updateUserChosenConsentStatusToGame(optedOut, typeStr);
        return true;
    }

    /**
     * Reached from Dart's revokeAllConsents action and from updateConsentStatus when the game's
     * status is false.
     */
    private static void revokeAllConsents() {
        Log.d("jigsaw", "mediation log: CCPA: DATA_PRIVACY: CONSENT: got call to revoke consent: ");
        if(isIronsourceMediation()) {
            PSIronSourceAds.revokeAllConsents();
        }else if(isMaxMediation()){

        }
    }


    //metric tracking stuff
    public static boolean getShouldAdjustTrackRevenue(){
        // Only ironSource holds this flag. Any other mediation reports false, and the setter below
        // does nothing.
        if(isIronsourceMediation()) {
            return PSIronSourceAds.getShouldAdjustTrackRevenue();
        }else if(isMaxMediation()){
            return false;
        }
        return false;
    }

    public static void setShouldAdjustTrackRevenue(boolean shouldTrack){
        if(isIronsourceMediation()) {
            PSIronSourceAds.setShouldAdjustTrackRevenue(shouldTrack);
        }else if(isMaxMediation()){

        }
    }


    //Banner specific stuff
    public static boolean getShouldShowFlutterBanner() {
        // Only ironSource holds the Flutter banner flag; any other mediation reads false here and
        // ignores the setter.
        if(isIronsourceMediation()) {
            return PSIronSourceBanners.getShouldShowFlutterBanner();
        }else if(isMaxMediation()){
            return false;
        }
        return false;
    }

    public static void shouldShowFlutterBanner(boolean shouldShow) {
        if(isIronsourceMediation()) {
            PSIronSourceBanners.setShouldShowFlutterBanner(shouldShow);
        }else if(isMaxMediation()){

        }
    }



    public static void showMediationDebugger() {
        if(isIronsourceMediation()) {

        }else if(isMaxMediation()){

        }
    }

    /**
     * Both checks compare AdsGameSpecific.mediationType exactly, case-sensitively. A null
     * mediationType throws, so it must be set before any method here runs.
     */
    public static boolean isIronsourceMediation(){
        return AdsGameSpecific.mediationType.equals(AD_MEDIATION_IRON_SOURCE);
    }

    public static boolean isMaxMediation(){
        return AdsGameSpecific.mediationType.equals(AD_MEDIATION_MAX);
    }

    /**
     * Returns the cached uid if set. Otherwise it sets the Game context from the stored activity
     * when none is set, then caches Game's sync id and returns it. On any exception it logs and
     * returns "" without caching, so the next call tries again.
     */
    public static String getUid(){
        if(uid == null){
            try{
                if(!Game.isContextSet()){
                    Game.setContext(activity);
                }
                Game game = Game.get();
                uid = game.getSyncId();
                return uid;
            }catch (Exception e){
                Log.e("jigsaw", "mediation max log: game log: sync id: exception fetching from native, "+e.getMessage());
            }
            return "";
        }
        return uid;
    }

    /**
     * Overwrites the cache directly. Passing null makes the next getUid fetch from Game again.
     */
    public static void setUid(String uid) {
        PSAds.uid = uid;
    }
}

/*
 * Connects the app's ad mediation layer to the Flutter side. initAdUnitMaps registers rewarded,
 * interstitial and banner AdUnits with the PSIronSource wrappers, fills the name-to-index and
 * forced-load maps, then signals nativeInitDone. Each ad lifecycle callback (reward granted,
 * closed, impression, view, click, load status, interstitial dismissed) becomes a small JSON
 * message with route "mediation" and an action name, passed to FlutterBridge. Other static methods
 * answer configuration queries with fixed values, Game state or an experiment variant. All state
 * sits in static fields shared by every caller, so the maps stay empty until initialization runs.
 */
package in.mellavo;

import android.util.Log;
import android.widget.FrameLayout;

import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.ironSource.PSIronSourceInterstitials;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdsGameSpecific {

    public static final String VIDEO_1 = "VIDEO_1";
    public static final String VIDEO_2 = "VIDEO_2";
    public static final String BANNER = "BANNER";
    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_BOTTOM = "BOTTOM";
    public static final String EXP_RENDER_RATE_INTERSTITIAL = "psciRenderRateInterstitials";
    public static final String EXP_ADMON_IS = "admon_is";
    public static final String EXP_MEDIATION = "psciMediationIsMp";
    private static final boolean BANNER_IS_AT_TOP = false;
    private static final String INTERSTITIAL = "INTERSTITIAL";
    private static final String RV_BACKFILL = "RV_BACKFILL";
    private static Game game;
    /**
     * Maps a placement name to a rewarded index. It is empty until initRewardedVideoMap runs, so
     * getIndexForPlacementName returns -1 for every unit before initialization.
     */
    private static HashMap<String, Integer> VIDEO_MAP = new HashMap<>();
    /**
     * Holds one flag per placement, keyed by the same names as the registered AdUnits, and
     * initAdLoadedForced resets all five to false. The map is public and mutable, so other code
     * may change entries.
     */
    public static HashMap<String, Boolean> adLoadForced = new HashMap<>();
    private static String INSTALL_TIMESTAMP_SEND_CALLBACK = "utilObj.disableGoogleInstallTimestampTracking";

    /**
     * Banner position starts at BOTTOM, which is what shouldDisplayBannerAtBottom compares
     * against, and previousBannerPos holds the other position.
     */
    public static String previousBannerPos = POSITION_TOP;
    public static String currentBannerPos = POSITION_BOTTOM;
    public static String mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
    private static boolean isRewardedVideoAdRunning = false ;

    public static void initAdUnitMaps() {

        // Units are registered only under this mediation, while the name-index and forced-load
        // maps below are filled either way.
        if (PSAds.isIronsourceMediation()) {

            PSIronSourceRewardedVideos.initAdUnit(new AdUnit(0, VIDEO_1, 3, "YOUR_REWARDED_AD_UNIT_ID", "w2e", "mopub_1_phone", 3));
            PSIronSourceInterstitials.initAdUnit(new AdUnit(2, INTERSTITIAL, 1, "YOUR_INTERSTITIAL_AD_UNIT_ID", "interstitial", "mopub_vi_phone", 1));
            PSIronSourceBanners.initAdUnit(new AdUnit(4, BANNER, 2, "YOUR_BANNER_AD_UNIT_ID", "banner", "mopub_phone", 2));
            // RV_BACKFILL is registered through the interstitial wrapper rather than the rewarded
            // one.
            PSIronSourceInterstitials.initAdUnit(new AdUnit(3, RV_BACKFILL, 1, "YOUR_INTERSTITIAL_AD_UNIT_ID", "w2e", "ironsource_rv_backfill_phone", 3));

            // A failure loading Game is only logged, so the maps and the nativeInitDone signal
            // still go out.
            try {
                Game.get().load();
            } catch (Exception e) {
                Log.d("jigsaw", "w2e log: " + "psciIronSourceRv2" + ": not using of RV2 due to exception");
            }
        }

        initRewardedVideoMap();
        initAdLoadedForced();
        // Sent last, so the Flutter side is told init is done only after both maps are filled.
        nativeInitDone();
    }

    /**
     * Uses the same message shape as the other mediation callbacks: route plus action, serialized
     * and handed to FlutterBridge. Any exception, including one from the bridge, is printed and
     * swallowed, so callers never see a failure.
     */
    public static void grantVideoReward() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "grantVideoReward");
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rewardedVideoClosed() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "rewardedVideoClosed");
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the unit's own JSON under adUnit. A null adUnit throws inside the try, so the message
     * is skipped rather than sent without it.
     */
    public static void afterImpression(AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "afterImpression");
            jsonObject.put("adUnit", adUnit.getJSONObject());
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void afterView(AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "afterView");
            jsonObject.put("adUnit", adUnit.getJSONObject());
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void afterClick(AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "afterClick");
            jsonObject.put("adUnit", adUnit.getJSONObject());
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the unit name, not its full JSON, together with the load outcome. A null adUnit
     * drops the message the same way afterImpression does.
     */
    public static void updatePlacementLoadStatus(boolean isSuccess, AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "updatePlacementLoadStatus");
            jsonObject.put("success", isSuccess);
            jsonObject.put("adUnitName", adUnit.getName());
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void nativeInitDone() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "nativeInitDone");
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAmazonAdsEnabled() {
        Log.i("jigsaw", "mopub log: aps is enabled?" );
        return false;
    }

    /**
     * Returns the root content view of the activity from GameSpecific, typed by the generic
     * findViewById as a FrameLayout.
     */
    public static FrameLayout getFrameLayout() {
        return GameSpecific.getActivity().findViewById(android.R.id.content);
    }

    public static void disableGoogleInstallTimestampTracking() {

    }

    public static int getAdExpiryVariant() {
        return 1;
    }

    public static String getAdmobBannerId() {
        return null;
    }

    public static boolean isAPSBannerEnabled() {
        return false;
    }

    /**
     * Example: a unit named VIDEO_2 returns 1, while one named BANNER returns -1 because only the
     * two video names are mapped. Null returns -1 before getName is called.
     */
    public static int getIndexForPlacementName(AdUnit adUnit) {
        Log.d("jigsaw", "IronSource log: getIndexForPlacementName: " + adUnit);
        if (adUnit == null)  return -1;
        String name = adUnit.getName();
        if (VIDEO_MAP.containsKey(name)) {
            Log.i("jigsaw", "IronSource log: " + "getIndexForPlacementName: - 1 - " + name + " - " + VIDEO_MAP.get(name));
            return VIDEO_MAP.get(name);
        }
        return -1;
    }

    /**
     * Running this again just overwrites the same two entries with the same values.
     */
    public static void initRewardedVideoMap() {
        VIDEO_MAP.put(VIDEO_1, 0);
        VIDEO_MAP.put(VIDEO_2, 1);
    }

    public static void checkRewardedPlacementsToLoadAd(int psAdType) {
        // psAdType 0 loads every rewarded placement
        for (Map.Entry<String, AdUnit> entry : PSIronSourceRewardedVideos.getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            // Other values select units by exact match on getPsAdType, so a type that no
            // registered unit has loads nothing.
            if (psAdType == 0 || adUnit.getPsAdType() == psAdType)
                PSIronSourceRewardedVideos.checkAndLoad(adUnit);
        }
    }

    public static void interstitialAdDismiss() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "mediation");
            jsonObject.put("action", "interstitialAdDismiss");
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getBidMachineRounding() {
        return null;
    }

    public static boolean isAPSInterstitialEnabled() {
        return false;
    }

    /**
     * Called from initAdUnitMaps, so each init resets any forced flag set earlier back to false.
     */
    public static void initAdLoadedForced() {
        adLoadForced.put(VIDEO_1,false);
        adLoadForced.put(VIDEO_2,false);
        adLoadForced.put(INTERSTITIAL,false);
        adLoadForced.put(RV_BACKFILL,false);
        adLoadForced.put(BANNER,false);
    }

    /**
     * Ignores any prior value and always sets the same mediation type, which is also the field's
     * initial value.
     */
    public static void setAdMediationType() {
        mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
        Log.d("jigsaw", "IS log: AQ log: setting mediation type to " + mediationType) ;
    }

    public static String getAdMediationType() {
        return mediationType;
    }

    /**
     * Stores Game.get() in the shared game field as a side effect. Any exception, including one
     * from Game.get(), yields false.
     */
    public static boolean getGamePrivacyPolicyStatus() {
        boolean status = false;
        try {
            game = Game.get();
            status = game.getPrivacyPolicyStatus();
        } catch (Exception e) {}
        return status;
    }

    public static void cleanGarbageBeforeAdLoad() {
        // This is only a request, since Runtime.gc does not guarantee a collection before the load
        // proceeds.
        Runtime.getRuntime().gc();
    }

    /**
     * Follows the same pattern as getGamePrivacyPolicyStatus: it updates the shared game field and
     * falls back to false on any exception.
     */
    public static boolean isConsentInfoAvailable() {
        boolean status = false;
        try {
            game = Game.get();
            status = game.isConsentInfoAvailable();
        } catch (Exception e) {}
        return status;
    }

    public static boolean shouldDisplayBannerAtBottom() {
        // True until something reassigns currentBannerPos, since it starts as POSITION_BOTTOM.
        return currentBannerPos.equals(POSITION_BOTTOM);
    }

    public static String getIsPayer() {
        return "0";
    }

    public static boolean getIsBannerAtTop() {
        return BANNER_IS_AT_TOP;
    }

    public static Boolean shouldChangeBannerPosition() {
        return false;
    }

    /**
     * Starts from the control entry of Constants.EXP_VARIANTS and replaces it only when the
     * experiment's chosen variant parses as an integer from 0 to 9. Example: "3" gives
     * EXP_VARIANTS[3] and "12" keeps control. A non-numeric value throws NumberFormatException,
     * which the catch turns into the same log line with control.
     */
    public static String getAdmonExperimentVariant() {
        String variant = Constants.EXP_VARIANTS[Constants.EXP_VAR_CONTROL];
        try {
            Experiment.get();
            int choice = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_IS));
            if (choice >= 0 && choice < 10) {
                variant = Constants.EXP_VARIANTS[choice];
            }
            Log.i("jigsaw", "mediation log: " + EXP_ADMON_IS + " variant:"
                    + variant);
        } catch (Exception e) {
            Log.i("jigsaw", "mediation log: " + EXP_ADMON_IS + " variant:"
                    + variant);
        }
        return variant;
    }

    /**
     * Packs the revenue fields into a JSON object. If a put fails, the exception goes to Analytics
     * and a jobj_expc debug counter is tracked with the raw arguments.
     */
    public static void calculateAndStoreAdRevenueOnClient(String adGroupId,
                                                         String adGroupName,
                                                         String adUnitId,
                                                         String networkName,
                                                         String impressionRev) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("adGroupId", adGroupId);
            obj.put("adGroupName", adGroupName);
            obj.put("adUnitId", adUnitId);
            obj.put("networkName", networkName);
            obj.put("impressionRev", impressionRev);
        } catch (Exception e) {
            Analytics.logException(e);
            Track.trackCounterNative("debug",
                    "ad_rev",
                    "jobj_expc",
                    adGroupId,
                    adGroupName,
                    adUnitId,
                    networkName,
                    "1",
                    "");
        }

        // Tracked on every call, whether or not the JSON step failed, and with empty identifying
        // fields.
        Track.trackCounterNative("debug",
                "ad_rev",
                "fired_end",
                "",
                "",
                "",
                "",
                "1",
                "");


    }

}

/*
 * Connects the app to the ironSource mediation SDK and routes placement requests to the banner,
 * interstitial and rewarded-video helper classes. init sets consent, registers the impression
 * listener and the segment, and initialises the SDK for all three ad types before starting each
 * helper and the ad quality SDK. Placement calls (availability, show, hide, load, id updates) find
 * an AdUnit by placement name in the helpers' merged maps and dispatch on its mediation ad type.
 * Each impression becomes tracking counters, client-side revenue, optional Adjust revenue and a
 * Firebase event. The static activity, segment and init flags are set by init, so lifecycle and
 * updateAdUnits calls depend on init having run.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;

import java.util.HashMap;

import org.json.JSONObject;

public class PSIronSourceAds {

    /**
     * Set from outside; the impression handler appends it to tracking groups as "." + screen, and
     * every ad tracking counter sends it as a field.
     */
    public static String screen = "";
    public static String puzzleInfo = "";
    private static Activity activity = null;
    /**
     * Controls whether each impression's full data is forwarded to Adjust; starts true and changes
     * only through setShouldAdjustTrackRevenue.
     */
    private static Boolean shouldAdjustTrackRevenue = true;

    private static final String IRONSOURCE_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    private static ImpressionDataListener mImpressionListener;
    private static SegmentListener segmentListener;
    /**
     * Created in init and reused by updateAdUnits, which changes only its name and custom variant;
     * updateAdUnits returns before touching it until ironsourceInitDone is set.
     */
    private static IronSourceSegment ironSourceSegment;
    /**
     * Placement name that marks an interstitial shown as rewarded-video backfill; interstitial
     * impressions under it get ".w2e" appended to their tracking group.
     */
    public static final String RV_BACKFILL = "RV_BACKFILL";

    public static void init(Activity pactivity){
        Log.d("jigsaw", "Ironsource init is called");
        // Set before updateConsentStatus runs below, so grantAllConsents or revokeAllConsents sees
        // init as started and does not call init again recursively.
        ironsourceInitStart = true;
        activity = pactivity;
        // The helpers get the activity here, before their own init calls at the end of this method
        // use it.
        PSIronSourceBanners.setActivity(activity);
        PSIronSourceInterstitials.setActivity(activity);
        PSIronSourceRewardedVideos.setActivity(activity);
        AdsGameSpecific.initAdUnitMaps();
        // The listener is registered before the SDK init calls, so it is in place before ads are
        // served.
        initImpressionDataListener();
        // Consent is applied before IronSource.init so the SDK starts with the current privacy
        // choice.
        updateConsentStatus();
        IronSource.shouldTrackNetworkState(GameSpecific.getActivity(), true);
        initializeSegmentListener();
        IronSource.setSegmentListener(segmentListener);
        Log.i("jigsaw", "mediation ironsource log: initing segment name: control");

        ironSourceSegment = new IronSourceSegment();
        // If reading the experiment variant throws, the exception is swallowed and the segment is
        // still named "control" and set without that custom value.
        try{
            ironSourceSegment.setCustom("experimentVariant", AdsGameSpecific.getAdmonExperimentVariant());
        }catch(Exception e){

        }
        ironSourceSegment.setSegmentName("control");
        IronSource.setSegment(ironSourceSegment);

        // The SDK is initialised once per ad type, with the same app key each time.
        IronSource.init(activity, IRONSOURCE_APP_KEY, IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(activity, IRONSOURCE_APP_KEY, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.init(activity, IRONSOURCE_APP_KEY, IronSource.AD_UNIT.BANNER);
        // Set only after all three SDK init calls; updateAdUnits ignores input until then.
        ironsourceInitDone = true;

        PSIronSourceRewardedVideos.init();
        PSIronSourceInterstitials.init();
        PSIronSourceBanners.init(false);

        // Runs after consent is applied, so the ad quality SDK's consent was already set through
        // grantConsent or revokeConsent.
        initAdQualitySDK();
    }

    /**
     * Adds the tracking reference id as user id only when it is non-empty; if reading it throws,
     * the exception is logged and the config is built without a user id. Uses the stored activity,
     * so init must have set it.
     */
    public static void initAdQualitySDK(){
        ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
        try{
            String trackingRefId = User.get().getTrackingRefId();
            if(!trackingRefId.equals("")) {
                builder.setUserId(trackingRefId);
            }
        }catch(Exception e){
            Log.i("jigsaw", "ironsource log: exception in setting the user id: "+e);
        }
        ISAdQualityConfig config = builder.build();
        IronSourceAdQuality.getInstance().initialize(activity, IRONSOURCE_APP_KEY, config);
    }

    public static void initializeSegmentListener(){
        // The listener only logs the segment name the SDK reports; it changes no state.
        segmentListener = new SegmentListener() {
            @Override
            public void onSegmentReceived(String segmentName) {
                Log.i("jigsaw", "mediation ironsource log: user segment received: "+segmentName);
            }
        };
    }

    public static void initImpressionDataListener(){
        // For each impression, builds a revenue string and tracking group, then records the
        // impression in tracking, client revenue, ad unit bookkeeping, Adjust and Firebase, in
        // that order.
        mImpressionListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Log.d("jigsaw", "ironsource log: impression data received:" + impressionData);
                if(impressionData == null){
                    return;
                }

                try{
                    String revenue = "";
                    String ironSourceAdUnitId = "";
                    // The encrypted CPM is used as the revenue value when present; a null value
                    // leaves the id empty, so getRevenue is used instead.
                    try {
                        if(impressionData != null && impressionData.getEncryptedCPM() != null){
                            Log.i("ILRD", "ironsource log: impression data adUnitId= "+"data");
                            ironSourceAdUnitId = impressionData.getEncryptedCPM();
                        }else{
                            ironSourceAdUnitId = "";
                        }
                    } catch (Exception e) {
                        Log.i("ILRD", "ironsource log: impression data adUnitId2= "+e.toString());
                        e.printStackTrace();
                    }

                    // Example: no encrypted CPM and a revenue of 0.0012 gives revenue "0.0012"; a
                    // non-empty encrypted CPM is used as it stands.
                    if(!ironSourceAdUnitId.equals("")){
                        revenue = revenue + ironSourceAdUnitId;
                    }else{
                        revenue = revenue + impressionData.getRevenue();
                    }

                    String scr = "";
                    // A null screen leaves scr empty; any other value gets a dot prefix, so screen
                    // "home" gives ".home" and an empty screen gives ".".
                    if(screen != null){
                        scr = "." + screen;
                    }

                    String trackingGroup = "";

                    // The ".w2e" suffix applies only to interstitial impressions while the
                    // interstitial placement in progress is RV_BACKFILL.
                    if(impressionData.getAdUnit().equalsIgnoreCase("interstitial")){
                        if(PSIronSourceInterstitials.getPlacementNameInProgress().equals(RV_BACKFILL)){
                            trackingGroup = ".w2e";
                        }
                    }

                    // Example: network "netA", ad unit "interstitial", screen "home" and a
                    // backfill placement give "netA.interstitial.home.w2e".
                    String trckgGrp = impressionData.getAdNetwork() + "." + impressionData.getAdUnit() + scr + trackingGroup;
                    Track.trackCounter("ironsource_ilrd", impressionData.getInstanceId(), impressionData.getInstanceName(), impressionData.getSegmentName(),
                            trckgGrp, impressionData.getAuctionId(), revenue, "", "");

                    // Client-side revenue is grouped by network, screen and backfill suffix,
                    // without the ad unit name used in the tracking group above.
                    AdsGameSpecific.calculateAndStoreAdRevenueOnClient(impressionData.getInstanceId(), impressionData.getInstanceName(),
                            impressionData.getSegmentName(), impressionData.getAdNetwork() + scr + trackingGroup, revenue);


                    // Banner impressions also send an "ad_tracking_is" success counter against the
                    // banner unit, with empty start time and answer fields.
                    if(impressionData.getAdUnit().equalsIgnoreCase("banner")){
                        sendAdTrackingWithAdUnitId(PSIronSourceBanners.getAdUnitForAdUnitId(), "success", "", "");
                    }

                    // The SDK's ad unit name is mapped to this app's AdUnit through
                    // getAdUnitForAdUnitId before the per-game impression handling.
                    updateAdUnitAfterImpression(1, getAdUnitForAdUnitId(impressionData.getAdUnit()));
                    if(getShouldAdjustTrackRevenue()){
                        Adjust.trackAdRevenue("ironsource_sdk", impressionData.getAllData());
                    }
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    Bundle bundle = new Bundle();
                    // The ad unit name fills both the id and the name fields of the Firebase
                    // event.
                    bundle.putString("adunit_id", impressionData.getAdUnit());
                    bundle.putString("adunit_name", impressionData.getAdUnit());
                    bundle.putString("publisher_revenue", impressionData.getRevenue() + "");
                    bundle.putString("network_name", impressionData.getAdNetwork());
                    bundle.putString("precision", impressionData.getPrecision());
                    mFirebaseAnalytics.logEvent("ad_impression_shown",
                            bundle);

                    Log.d("jigsaw", "ironsource log: impression data received:"
                            + impressionData.getInstanceId() + " - "
                            + impressionData.getInstanceName() + " - "
                            + impressionData.getAdUnit() + " - "
                            + impressionData.getAuctionId() + "-"
                            + impressionData.getPrecision() + " - "
                            + scr + " - "
                            + revenue
                    );
                }catch (Exception e){
                    // An exception anywhere above is printed and swallowed, so the steps after the
                    // failing one are skipped for that impression only.
                    e.printStackTrace();
                }
            }
        };
        // Removed again in onDestroy; calling this twice would register two listeners, each
        // receiving every impression.
        IronSource.addImpressionDataListener(mImpressionListener);
    }

    public static void updateConsentStatus(){
        // Reads the game's privacy choice; true grants every consent and false revokes every
        // consent, and before init has started either path also starts init.
        consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();

        Log.d("jigsaw", "ironsource log: CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);
        if(consentToBeGranted) {
            grantAllConsents();
        }else{
            revokeAllConsents();
        }
    }

    public static void grantAllConsents(){
        Log.d("jigsaw", "ironsource log: CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);
        PSIronSourceAds.grantConsent();
        // init sets ironsourceInitStart first, so reaching here from within init does not start it
        // a second time.
        if (PSIronSourceAds.ironsourceInitStart== false) PSIronSourceAds.init(GameSpecific.getActivity());
    }

    public static void revokeAllConsents(){
        Log.d("jigsaw", "ironsource log: CCPA: DATA_PRIVACY: CONSENT: going to call revoke consent: " + consentToBeGranted);
        PSIronSourceAds.revokeConsent();
        if (PSIronSourceAds.ironsourceInitStart== false) PSIronSourceAds.init(GameSpecific.getActivity());
    }

    /**
     * Holds the last privacy status read by updateConsentStatus; grant and revoke only log it.
     */
    private static Boolean consentToBeGranted = false;

    /**
     * Records a consent counter, then sets consent on the mediation SDK, do_not_sell metadata
     * "false", ad quality consent and the app-wide status; revokeConsent mirrors every step with
     * the opposite value.
     */
    public static void grantConsent(){

        Track.trackCounter("consent", "is_mediation", "true", "", "", "", "", "", "");
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell","false");
        IronSourceAdQuality.getInstance().setUserConsent(true);

        PSAds.updateCurrentConsentStatus(true);
    }

    public static void revokeConsent(){
        Track.trackCounter("consent", "is_mediation", "false", "", "", "", "", "", "");
        IronSource.setConsent(false);
        IronSource.setMetaData("do_not_sell","true");
        IronSourceAdQuality.getInstance().setUserConsent(false);

        PSAds.updateCurrentConsentStatus(false);
    }



    /**
     * ironsourceInitStart becomes true on entry to init; ironsourceInitDone becomes true only
     * after the SDK init calls.
     */
    private static Boolean ironsourceInitStart = false;
    public static Boolean ironsourceInitDone = false;

    /**
     * Expects a JSON object with a "SEGMENT" key. Returns early before init is done, on null or
     * "{}", and on a missing, empty or JSON-null segment. Otherwise the segment name and variant
     * are updated and the segment string becomes the ad unit id of the banner, interstitial, RV
     * backfill and rewarded units. Example: {"SEGMENT":"groupB"} names the segment "groupB" and
     * sets "groupB" on all four units. Input that is not valid JSON is logged and changes nothing.
     */
    public static void updateAdUnits(String adunits){
        Log.d("jigsaw", "mediation ironsource log: updateAdUnits"+adunits);
        if(!ironsourceInitDone){
            return;
        }
        if(adunits==null || adunits.equals("{}")) return;
        try {
            JSONObject object = new JSONObject(adunits);
            String segment = "";
            if(object.has("SEGMENT"))segment = object.getString("SEGMENT");
            // org.json returns the text "null" for a JSON null value, which is why that string is
            // rejected here as well.
            if(segment.equals("null") || segment.equals("")) return;

            try{
                ironSourceSegment.setCustom("experimentVariant", AdsGameSpecific.getAdmonExperimentVariant());
            }catch(Exception e){

            }
            ironSourceSegment.setSegmentName(segment);
            IronSource.setSegment(ironSourceSegment);

            PSIronSourceBanners.getAdUnitForAdUnitId().setAdUnitId(segment);
            PSIronSourceInterstitials.getAdUnitForInterstitial().setAdUnitId(segment);
            PSIronSourceInterstitials.getAdUnitForRVBackfill().setAdUnitId(segment);
            PSIronSourceRewardedVideos.getAdUnitForAdUnitId().setAdUnitId(segment);

        }catch(Exception e){
            e.printStackTrace();
            Log.i("jigsaw", "ironsource log: updateAdUnits - Unable to parse as json - "+adunits);
        }
    }

    public static void checkAndInitAdUnits(){
        Log.i("jigsaw", "ironsource log: checkAndInitAdUnits ");
    }

    public static String getErrorStringForTracking(IronSourceError error){
        // Truncates to at most 50 characters; an 80-character error string yields its first 50,
        // and a shorter one is returned whole.
        String errorString = error.toString();
        return errorString.substring(0, Math.min(errorString.length(), 50));
    }

    public static void updateAdUnitAfterImpression(int value, AdUnit adUnit){
        // Hands the unit to the per-game impression handling; the int argument plays no part in
        // it.
        AdsGameSpecific.afterImpression(adUnit);
    }

    public static void updateForAdView(AdUnit adUnit){
        AdsGameSpecific.afterView(adUnit);
    }

    public static void onCreate(){
    }

    public static void resetRetryCount(int adType){
        return;
    }

    /**
     * adUnitId is the impression's ad unit: an interstitial or a banner gets its own unit, and any
     * other the rewarded-video unit.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId){
        if("interstitial".equalsIgnoreCase(adUnitId)){
            return PSIronSourceInterstitials.getAdUnitForInterstitial();
        }
        if("banner".equalsIgnoreCase(adUnitId)){
            return PSIronSourceBanners.getAdUnitForAdUnitId();
        }
        // Any ad unit name other than interstitial or banner maps to the rewarded-video unit,
        // falling back to the banner unit when that is null.
        AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
        if(adUnit == null){
            adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
        }

        return adUnit;
    }

    public static AdUnit getAdUnitForPlacementName(String placementName){
        // Later putAll calls win on duplicate names, so a banner entry overrides an interstitial
        // one, which overrides a rewarded one. An unknown placement returns null.
        HashMap<String, AdUnit> map = PSIronSourceRewardedVideos.getAdUnitsMap();
        map.putAll(PSIronSourceInterstitials.getAdUnitsMap());
        map.putAll(PSIronSourceBanners.getAdUnitsMap());
        return map.get(placementName);
    }

    // please pass colon(:) separated strings to check multiple placements
    public static boolean isAnyPlacementAvailable(String placements){
        // Returns at the first available placement; an empty string splits into one empty name,
        // which is checked once.
        String[] placementsArray = placements.split(":");
        for(int i=0;i< placementsArray.length;i++){
            if(isPlacementAvailable(placementsArray[i])){
                return true;
            }
        }
        return false;
    }

    public static boolean isPlacementAvailable(String placementName){
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) return false;
        // A mapped banner placement always counts as available; an unknown placement or mediation
        // type gives false.
        int type = adUnit.getMediationAdType();
        boolean isPlacementAvailable = false;
        switch (type){
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                isPlacementAvailable = PSIronSourceInterstitials.isPlacementAvailable(placementName);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                isPlacementAvailable = true;
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                isPlacementAvailable = PSIronSourceRewardedVideos.isPlacementAvailable(placementName);
                break;
            default:
                break;
        }

        return isPlacementAvailable;
    }

    public static boolean showAnyPlacementAvailable(String placements, String type, String details) {
        // Placements are tried in order and the first one shown ends the loop; an available
        // placement that fails to show passes on to the next one.
        String[] placementsArray = placements.split(":");
        for (int i = 0; i < placementsArray.length; i++) {
            if(isPlacementAvailable(placementsArray[i])) {
                if(showPlacement(placementsArray[i], type, details)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean showPlacement(String placement, String type, String details){
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        if(adUnit == null) return false;
        int adType = adUnit.getMediationAdType();
        boolean isPlacementShown = false;
        switch (adType){
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                isPlacementShown = PSIronSourceInterstitials.showPlacement(placement, type, details);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: // the Flutter banner excluded
                // Returns false for the excluded banner type without calling the banner helper.
                if(adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    isPlacementShown = PSIronSourceBanners.showPlacement(type, details);
                }
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                isPlacementShown = PSIronSourceRewardedVideos.showPlacement(placement, type, details);
                break;
            default:
                break;
        }

        return isPlacementShown;
    }

    public static boolean isPlacementPlaying(int mediationAdType){
        return false;
    }

    public static boolean hidePlacement(String placement, String type, String details){
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        // An unknown placement also tells the banner helper not to show its placement, then
        // returns false.
        if(adUnit == null) {
            PSIronSourceBanners.setShouldShowPlacement(false);
            return false;
        }
        // Only non-excluded banner units can be hidden; every other type returns false.
        if(adUnit.getMediationAdType() == PSAds.MEDIATION_AD_TYPE_BANNER) {
            if(adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                return PSIronSourceBanners.hidePlacement(type, details);
            }
        }
        return false;
    }


    /**
     * Sets the given id on the unit found by placement name, then passes that unit to the helper
     * for its type; an unknown placement is only logged.
     */
    public static void updateMopubIdToUse(String placement, String mopubAdUnitId, String cta){
        Log.i("jigsaw", "ironsource log: ironsource priority - setting for ad unit:"+placement+" - "+mopubAdUnitId);
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        if(adUnit == null){
            Log.i("jigsaw", "ironsource log: ironsource priority - no match found for adUnitName:"+placement+" - "+mopubAdUnitId);
            return;
        }

        adUnit.setAdUnitId(mopubAdUnitId);
        int type = adUnit.getMediationAdType();
        switch (type) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSIronSourceBanners.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
            default:
                break;
        }
    }

    public static void sendDebugAdTrackingWithAdUnitId(AdUnit pAdUnit, String totalTime){
        if(pAdUnit==null){
            Log.i("jigsaw", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        // A null unit is logged and nothing is tracked; otherwise the online flag and trackG fill
        // the fourth and fifth fields.
        Track.trackCounter("debug", pAdUnit.getTrackP(), totalTime, screen, PSUtil.isOnline() +"", pAdUnit.getTrackG(), pAdUnit.getAdUnitId(), "", "");
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit pAdUnit, String status){
        if(pAdUnit==null){
            Log.i("jigsaw", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("ad_tracking_is", pAdUnit.getTrackP(), status, screen, PSUtil.isOnline() +"", pAdUnit.getTrackG(), pAdUnit.getAdUnitId(), "", "");
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit pAdUnit, String status, String startTime, String answeredQues) {
        if(pAdUnit==null){
            Log.i("jigsaw", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        // Unlike the two-argument form, start time and answered questions take the place of the
        // online flag and trackG.
        Track.trackCounter("ad_tracking_is", pAdUnit.getTrackP(), status, screen, startTime, answeredQues, pAdUnit.getAdUnitId(), "","");
    }

    public static void updateAdUnitIdToUse(AdUnit adUnit){
        // Same dispatch as updateMopubIdToUse but without a lookup, so adUnit must be non-null.
        int psAdType = adUnit.getMediationAdType();
        switch (psAdType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSIronSourceBanners.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the helper's getBids result; the excluded banner type and unknown mediation types
     * return false.
     */
    public static boolean loadMediationAdType(int mediationAdType, int psAdType){
        boolean status = false;
        switch (mediationAdType){
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                status = PSIronSourceInterstitials.getBids(psAdType);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: // the Flutter banner excluded
                if(psAdType != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    status = PSIronSourceBanners.getBids(psAdType);
                }
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                status = PSIronSourceRewardedVideos.getBids(psAdType);
                break;
            default:
                status = false;
                break;
        }
        return status;
    }

    public static void loadAdForPlacements(String placements){
        // Each colon-separated placement is loaded in order; names with no ad unit are skipped
        // without a log.
        String[] placementsArray = placements.split(":");
        for (int i = 0; i < placementsArray.length; i++) {
            loadAdForPlacement(placementsArray[i]);
        }
    }

    public static void loadAdForPlacement(String placementName){
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            return ;
        }

        int type = adUnit.getMediationAdType();

        switch (type){
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSIronSourceInterstitials.loadAdForPlacement(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: // the Flutter banner excluded
                if(adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    // Banner loading is not per placement: the banner helper loads without an ad
                    // unit.
                    PSIronSourceBanners.load();
                }
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSIronSourceRewardedVideos.loadAdForPlacement(adUnit);
                break;
            default:
                break;
        }
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return PSIronSourceAds.shouldAdjustTrackRevenue;
    }

    public static void setShouldAdjustTrackRevenue(boolean pShouldAdjustTrackRevenue) {
        PSIronSourceAds.shouldAdjustTrackRevenue = pShouldAdjustTrackRevenue;
    }

    public static void onResume() {
        // onResume and onPause pass the activity stored by init, so they need init to have run.
        IronSource.onResume(activity);
    }
    public static void onPause() {
        IronSource.onPause(activity);
    }
    public static void onRestart() {
        // When the banner flag is set, the banner helper gets the activity again and is
        // re-initialised after the restart.
        if(PSIronSourceBanners.isFlutterBannerShown()){
            PSIronSourceBanners.setActivity(activity);
            PSIronSourceBanners.init(false);
        }
    }
    public static void onStart() {}
    public static void onStop() {}
    public static void onBackPressed() {}
    public static void onDestroy() {
        // Removes the impression listener and clears it, so a repeated call does nothing; a later
        // init registers a new one.
        if(mImpressionListener != null){
            IronSource.removeImpressionDataListener(mImpressionListener);
            mImpressionListener = null;
        }
    }
}

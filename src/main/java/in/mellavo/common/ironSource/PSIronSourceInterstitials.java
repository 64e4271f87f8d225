/*
 * Loads and shows IronSource interstitials for a set of registered ad units, and reports each
 * load, view, click and close through PSIronSourceAds tracking. Units are registered with
 * initAdUnit before init. init indexes them, installs one SDK listener and starts the first load
 * through getBids, load and checkAndLoad. Static state ties these steps together:
 * loadInProgressCount holds pending loads per ad type slot, psAdTypeInLoad names the slot that
 * listener callbacks release, and placementNameInProgress picks which unit the callbacks report.
 * setActivity must run before any load or show, because both post work to that activity's UI
 * thread.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PSIronSourceInterstitials {


    /**
     * Also serves as an index into loadInProgressCount and as the type onDismissed compares
     * against.
     */
    public static final int IRONSOURCE_AD_TYPE_INTERSTITIAL = 1;

    /**
     * Counts consecutive load failures. onFailed raises it, onLoaded resets it to zero, and it
     * sets the retry delay.
     */
    private static int retryAttempt;
    private static Activity activity;
    private static boolean isInitDone;
    private static InterstitialListener interstitialListener;

    /**
     * Set from onShown until onDismissed; while it is true, checkAndLoad starts no load.
     */
    private static boolean isPlacementPlaying;
    /**
     * Timestamp of the last ready callback. It is the base for view and view_fail timings, and
     * adRequestTime is subtracted from it for load latency.
     */
    private static long adLoadtime;

    private static long adRequestTime;

    /**
     * Pending loads per ad type, indexed by psAdType 0 to 3. A non-zero slot makes getBids, load
     * and loadAdForPlacement return without requesting anything.
     */
    private static int[] loadInProgressCount = new int[4];

    /**
     * Per-name flag; a true value is reset to false on that unit's next load.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    /**
     * Maps an ad unit id to its unit name, which is the key of adUnitsMap.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    private static String keywords = null;
    private static Map<String, Object> localExtras = null;

    /**
     * Name given to the last showPlacement. "RV_BACKFILL" makes callbacks report the backfill
     * unit; onDismissed clears it to empty.
     */
    private static String placementNameInProgress = "";
    /**
     * Slot that the next onLoaded or onFailed decrements. Each checkAndLoad that starts a load
     * overwrites it.
     */
    private static int psAdTypeInLoad = IRONSOURCE_AD_TYPE_INTERSTITIAL;

    public static void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * isInitDone is set only after every registered unit is indexed, so updateAdUnit calls made
     * earlier are dropped. The listener is in place before the first getBids, so the first load
     * result reaches onLoaded or onFailed.
     */
    public static void init() {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;

        initializeInterstitialListener();

        IronSource.setInterstitialListener(interstitialListener);

        getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);

    }

    public static void initializeInterstitialListener(){
        interstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Log.d("jigsaw", "IronSource: GOT the interstitial ready going to call show interstitial");
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad ready");
                onLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad load failed");
                onFailed(error);
                Log.d("jigsaw", "IronSource: Failed to get the interstitial ready");
            }

            @Override
            public void onInterstitialAdOpened() {
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad opened");
                onShown();
            }

            @Override
            public void onInterstitialAdClosed() {
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad closed");
                onDismissed();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad show success");
                Log.d("jigsaw", "IronSource: Interstitial show succeeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad show failed");
                Log.d("jigsaw", "IronSource: Interstitial show failed");
                // The trailing value is the time since the last ready callback. A new load is
                // requested because the failed show leaves nothing ready.
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForInterstitial(), "view_fail", PSIronSourceAds.getErrorStringForTracking(error), (PSUtil.getCurrentTimestamp() - adLoadtime) + "");

                getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
            }

            @Override
            public void onInterstitialAdClicked() {
                Log.d("jigsaw", "ironsource log: interstitial: listener: got call in interstitial ad clicked");
                onClicked();
            }
        };
    }

    private static void initAdUnitHelper(AdUnit adUnit) {
        updateInterstitials.put(adUnit.getName(), false);
    }

    public static boolean checkAndLoad(AdUnit adUnit) {
        if(!PSIronSourceAds.ironsourceInitDone) {
            return false;
        }
        Log.d("jigsaw", "ironsource log: interstitial: is loading " + adUnit.getAdUnitId());
        // A load starts only when no placement is playing and either the SDK has no interstitial
        // ready or the unit's name is flagged as forced in AdsGameSpecific.
        if (!getIsPlacementPlaying() && (!IronSource.isInterstitialReady() || AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
            // The count rises on the calling thread, before the UI post, so a second getBids or
            // load call right away already sees the slot busy.
            loadInProgressCount[adUnit.getPsAdType()]++;
            psAdTypeInLoad = adUnit.getPsAdType();
            PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount[adUnit.getPsAdType()] + "");

            // The request itself runs on the activity's UI thread; adRequestTime is stamped there,
            // just before loadInterstitial.
            activity.runOnUiThread(() -> {
                String adUnitName = adUnit.getName();
                if (updateInterstitials.containsKey(adUnitName) && updateInterstitials.get(adUnitName)) {
                    initAdUnitHelper(adUnit);
                }

                adRequestTime = PSUtil.getCurrentTimestamp();
                IronSource.loadInterstitial();
                    
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "request", PSUtil.isOnline() + "", retryAttempt + "");
            });

            return true;
        } else {
            Log.d("jigsaw", "ironsource log: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying());
        }

        return false;

    }

    public static void load(int psAdType) {
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("jigsaw", "ironsource log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }


        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            // Type 0 passes every unit. Any other type loads only units of that type.
            if (psAdType != 0 && adUnit.getPsAdType() != psAdType) {
                continue;
            }
            checkAndLoad(adUnit);
        }
    }

    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            // An unknown id gives a null name, and the map lookup then returns null.
            String adUnitName = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(adUnitName);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AdUnit getAdUnitForInterstitial() {
        // Every other name, including the empty one, falls through to the fixed INTERSTITIAL unit,
        // so a non-null unit is returned in every case.
        if(placementNameInProgress.equals("RV_BACKFILL")) {
            return getAdUnitForRVBackfill();
        }
        return new AdUnit(IRONSOURCE_AD_TYPE_INTERSTITIAL, "INTERSTITIAL", 1, "JS0ITcontZ_",  "interstitial", "ironsource_vi_tablet", 1);
    }

    public static AdUnit getAdUnitForRVBackfill() {
        return new AdUnit(3, "RV_BACKFILL", 1, "JS0ITcontZ_",   "w2e", "ironsource_rv_backfill_tablet", 3);
    }

    /**
     * Reflects the SDK's single interstitial ready state for any name passed.
     */
    public static boolean isPlacementAvailable(String placementName) {
        return IronSource.isInterstitialReady();
    }

    /**
     * The name, screen and puzzle info are stored before the readiness check, so they are set even
     * when nothing is shown.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        placementNameInProgress = placementName;

        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;

        if(isPlacementAvailable(placementName)) {
            Log.d("jigsaw", "ironsource log: interstitial is ready and is shown");

            activity.runOnUiThread(() -> {
                IronSource.showInterstitial();
            });
            return true;
        }else {
            Log.d("jigsaw", "ironsource log: interstitial is not ready and not shown");
            return false;
        }
    }

    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    private static int getTotalLoadInProgress() {
        int load = 0;

        for (int i = 0; i < loadInProgressCount.length; i++) {
            load = load + loadInProgressCount[i];
        }

        return load;
    }

    /**
     * Returns false when the slot is busy and true once load has been called, even if checkAndLoad
     * then declines every unit.
     */
    public static boolean getBids(int psAdType) {
        int totalLoadInProgress = getTotalLoadInProgress();

        // Type 0 covers all slots, so any pending load in any slot blocks it.
        if (psAdType == 0) {
            if (totalLoadInProgress > 0) {
                Log.i("jigsaw", "ironsource log: interstitial: load already in progress:" + totalLoadInProgress);
                return false;
            }
        }
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("jigsaw", "ironsource log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType]);
            return false;
        }

        load(psAdType);

        return true;
    }


    public static void onLoaded() {
        adLoadtime = PSUtil.getCurrentTimestamp();
        // The unit follows placementNameInProgress; a load that finishes during an RV_BACKFILL
        // show is tracked under the backfill unit.
        AdUnit adUnit = getAdUnitForInterstitial();
        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        // Same slot choice as in onFailed: the slot that checkAndLoad raised for the requested
        // unit, as a non-zero slot blocks further getBids and load calls for that type.
        loadInProgressCount[psAdTypeInLoad]--;
        Log.i("jigsaw", "ironsource log: interstitial is loaded:" + loadInProgressCount[psAdTypeInLoad] + " - " + adUnit.getAdUnitId());
        Boolean isAvailable = IronSource.isInterstitialReady();
    
        retryAttempt = 0;
        // Readiness is reported for the backfill unit on each successful load, with the SDK's
        // current ready state.
        PSAds.updatePlacementLoadStatus(isAvailable, getAdUnitForRVBackfill());
        
        // Latency example: a request stamped at 1000 and a ready callback at 3500 report 2500 in
        // PSUtil's timestamp units.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"load", "", "" + (adLoadtime - adRequestTime));


    }

    public static void onFailed(IronSourceError ironSourceError) {
        // Backoff example: the third consecutive failure gives retryAttempt 3 and an 8 second
        // wait; the ninth is held at the cap by min(6, 9).
        retryAttempt++;
        AdUnit adUnit = getAdUnitForInterstitial();
        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }
        // The slot decremented is that of the unit whose load was requested, whatever placement
        // is in progress.
        loadInProgressCount[psAdTypeInLoad]--;
        Log.i("jigsaw", "ironsource log: interstitial failed to load:" + loadInProgressCount[psAdTypeInLoad] + " - " + ironSourceError);
        // The failure is reported for the unit chosen by placementNameInProgress, not for the unit
        // whose load was requested.
        PSAds.updatePlacementLoadStatus(false, adUnit);
    
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"load_fail", PSIronSourceAds.getErrorStringForTracking(ironSourceError), "" + (PSUtil.getCurrentTimestamp() - adRequestTime));
        
        // The Handler is created inside the UI-thread runnable, so it is bound to that thread's
        // looper and the retry runs there.
        activity.runOnUiThread(() -> {
            // exponential backoff: 2^retryAttempt seconds, capped at 64 seconds
            final long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
                }
            }, delayMillis);
        });
    }

    public static void onShown() {
        // From here until onDismissed, checkAndLoad refuses new loads.
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial();
        // The timing is the time from the ready callback to the ad opening.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"view", PSUtil.isOnline() + "", (PSUtil.getCurrentTimestamp() - adLoadtime) + "");
        PSIronSourceAds.updateForAdView(adUnit);
    }

    public static void onClicked() {
        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForInterstitial(),"click", "", "");
    }

    public static void onDismissed() {
        // The unit is read before placementNameInProgress is cleared, so a closing RV_BACKFILL
        // show is still handled as backfill here.
        AdUnit adUnit = getAdUnitForInterstitial();
        isPlacementPlaying = false;
        placementNameInProgress = "";
        if(adUnit == null){
            AdsGameSpecific.grantVideoReward();
            return;
        }
        // Rewarded units grant the video reward, and interstitial-type units call the dismiss
        // hook. Any other type gets neither.
        if(adUnit.getPsAdType() == PSAds.PS_AD_TYPE_REWARDED) {
            AdsGameSpecific.grantVideoReward();
        }else if(adUnit.getPsAdType() == IRONSOURCE_AD_TYPE_INTERSTITIAL) {
            AdsGameSpecific.interstitialAdDismiss();
        }
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"close", "", "");
        // A chosen variant of "0" reloads right after close. Other values leave reloading to later
        // calls.
        final int loadRate = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));

        if (loadRate == 0) {
            // placementNameInProgress is empty by now, so this always resolves to the INTERSTITIAL
            // unit and requests slot 1.
            getBids(getAdUnitForInterstitial().getPsAdType());
        }
    }

    /**
     * Loads one unit directly, skipping the type 0 all-slot check in getBids.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();

        // Only slots 1 to 3 are accepted; type 0 and out-of-range types are rejected before
        // anything is indexed.
        if (psAdType <= 0 || psAdType >= loadInProgressCount.length) {
            return;
        }

        if (!isInitDone) {
            return;
        }

        if (loadInProgressCount[psAdType] > 0) {
            return;
        }

        checkAndLoad(adUnit);
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public static String getPlacementNameInProgress() {
        return placementNameInProgress;
    }

    public static void setKeywords(String keywords) {
        PSIronSourceInterstitials.keywords = keywords;
    }

    public static void setLocalExtras(Map<String, Object> localExtras) {
        PSIronSourceInterstitials.localExtras = localExtras;
    }
}

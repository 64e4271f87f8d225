/*
 * Connects the IronSource rewarded-video SDK to the game's ad layer through static state shared by
 * all callers. Ad units registered with initAdUnit are indexed when init runs. init also installs
 * the listener built by initializeRewardedVideoListener, marks setup done and asks for a first
 * load. The listener callbacks keep timestamps and playback flags, send tracking events and decide
 * on close whether to grant the reward. showPlacement checks SDK availability and posts the show
 * to the UI thread of the activity given to setActivity, so setActivity and init must both run
 * before any show.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;

import java.util.HashMap;
import java.util.Map;

public class PSIronSourceRewardedVideos {
    /**
     * Load counters per placement, indexed by AdsGameSpecific.getIndexForPlacementName;
     * loadAdForPlacement skips an index whose entry is above zero, and with four slots only
     * indexes 0 to 3 fit.
     */
    private static int[] loadInProgressArr = new int[4];
    /**
     * Set only by init; until then updateAdUnit and loadAdForPlacement return without doing
     * anything.
     */
    private static boolean isInitDone;
    private static RewardedVideoListener rewardedVideoListener;

    /**
     * Maps an SDK ad unit id to the placement name, filled by init for units registered so far and
     * by updateAdUnit afterwards.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Keyed by AdUnit name, which is the placement name that showPlacement and
     * isPlacementAvailable look up.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static Activity activity;
    /**
     * Any value above zero makes getBids refuse to start another load.
     */
    private static int loadInProgressCount = 0;
    /**
     * Reset when a load is requested or fails, so the "load" event reports latency from the latest
     * request; values are in PSUtil.getCurrentTimestamp units.
     */
    private static long adRequestTime;
    /**
     * Set when the SDK reports a video available; view and view_fail events report time elapsed
     * since then.
     */
    private static long adLoadtime;

    public static long videoStartedTime = 0;
    public static boolean videoSeenCompletely = false;
    private static boolean isPlacementPlaying = false;

    private static String keywords = null;

    /**
     * Needed before showPlacement, which posts the show through this activity's runOnUiThread.
     */
    public static void setActivity(Activity activity) {
        PSIronSourceRewardedVideos.activity = activity;
    }


    /**
     * A unit with an existing name replaces the earlier one; units added after init miss
     * adUnitToPlacement unless updateAdUnit is used.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * The listener must exist before it is handed to the SDK, and adRequestTime is set here so the
     * first successful load measures latency from init.
     */
    public static void init() {
        initializeRewardedVideoListener();
        adRequestTime = PSUtil.getCurrentTimestamp();
        IronSource.setRewardedVideoListener(rewardedVideoListener);

        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();

            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        getBids(0);
    }

    /**
     * Builds a new listener each call, but the SDK only receives it in init, so calling this alone
     * does not change the registered listener.
     */
    public static void initializeRewardedVideoListener() {

        rewardedVideoListener = new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onRewardedVideoAdOpened() {

                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad opened");

                // Clears any reward flag left from an earlier video so the close check judges only
                // this one.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;

                Log.d("jigsaw", "ironsource log: video: started, video seen completely: " + videoSeenCompletely);

                AdUnit adUnit = getAdUnitForAdUnitId();

                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", PSUtil.isOnline() + "", "" + (PSUtil.getCurrentTimestamp() - adLoadtime));

                PSIronSourceAds.updateForAdView(adUnit);
            }

            /*
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad closed");
                // Elapsed time since the last open or start callback, compared on the next line
                // with 5 and 15.
                long timeTakenToCloseVideo = PSUtil.getCurrentTimestamp() - videoStartedTime;
                Log.d("jigsaw", "ironsource log: video: video closed, " + timeTakenToCloseVideo);
                // reward if the SDK reported completion after at least 5s, or the video stayed open longer than 15s
                if ((videoSeenCompletely && timeTakenToCloseVideo >=5) || timeTakenToCloseVideo > 15) {
                    Log.d("jigsaw", "ironsource log: video: video seen completely, so granting reward");
                    // Clearing the flag and restarting the clock makes a repeated close callback
                    // see near-zero time and no flag, so it cannot grant twice.
                    videoSeenCompletely = false;
                    videoStartedTime = PSUtil.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                } else {
                    AdsGameSpecific.rewardedVideoClosed();
                }

                AdUnit adUnit = getAdUnitForAdUnitId();
                checkVideosToLoadCount();

                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "close", "", "");

                // Cleared before getBids so later play-state checks see the video as finished
                // while the next load is requested for this unit's ad type.
                isPlacementPlaying = false;
                getBids(adUnit.getPsAdType());
            }

            /*
             * Invoked when there is a change in the ad availability status.
             *
             * @param - available - true when rewarded videos are available,
             * 						false when no videos are available.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video availability changed" + available);
                if (available) {
                    adLoadtime = PSUtil.getCurrentTimestamp();
                    AdUnit adUnit = getAdUnitForAdUnitId();
                    boolean rewardedVideoAvailable = IronSource.isRewardedVideoAvailable();

                    // The callback may report availability while the direct query says false; this
                    // is only logged, and the queried value is what gets passed to PSAds.
                    if (!rewardedVideoAvailable) {
                        Log.d("jigsaw", "ironsource log: video: load success - resetting to default - " + adUnit.getAdUnitId());
                    }

                    Log.d("jigsaw", "ironsource log: video: load success - " + adUnit.getAdUnitId() + " is available " + rewardedVideoAvailable);
                    PSAds.updatePlacementLoadStatus(rewardedVideoAvailable, adUnit);
                    // Latency from the last request, or from the last failure, up to this success.
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", "" + (adLoadtime - adRequestTime));

                } else {
                    // Restarting the request clock makes the next success report latency from this
                    // failure, not from the first request.
                    adRequestTime = PSUtil.getCurrentTimestamp();
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "load_fail", "", "");
                }
            }

            /*
             * Invoked when the user completed the video and should be rewarded.
             *
             * @param - placement - the Placement the user completed a video
             * 							from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {

                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad rewarded");
                // Read by onRewardedVideoAdClosed, which grants the reward when this is set and
                // enough time has passed.
                videoSeenCompletely = true;
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "grant_approved", "", "");
            }

            /*
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad show failed");
                AdUnit adUnit = getAdUnitForAdUnitId();
                // Time since the video last became available, sent with the SDK error text.
                long timeToLoad = PSUtil.getCurrentTimestamp() - adLoadtime;
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail", PSIronSourceAds.getErrorStringForTracking(error), "" + timeToLoad);
            }

            /*
             * Invoked when the video ad was clicked.
             *
             * @param - placement - the Placement the user clicked video
             * 							from.
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad clicked");
                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", "");
            }

            /*
             * Invoked when the video ad starts playing.
             */
            @Override
            public void onRewardedVideoAdStarted() {
                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad started");

                // Same resets as on open; whichever of the two callbacks comes later sets the
                // start time that the close check uses.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;

                Log.d("jigsaw", "ironsource log: video: started, video seen completely: " + videoSeenCompletely);

                AdUnit adUnit = getAdUnitForAdUnitId();

                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", "");
                PSIronSourceAds.updateForAdView(adUnit);
            }

            /*
             * Invoked when the video ad ends playing.
             */
            @Override
            public void onRewardedVideoAdEnded() {
                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "video_completed", "", "");
                Log.d("jigsaw", "ironsource log: video: listener: got call in rewarded video ad ended");
            }
        };
    }

    /**
     * Linear scan of registered units by SDK id; a null adUnitId throws instead of returning
     * false.
     */
    public static boolean isAdUnitInUse(String adUnitId) {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            if (adUnitId.equals(entry.getValue().getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new AdUnit from fixed values on every call; every listener callback reports
     * tracking and ad type against it, whatever placement was shown.
     */
    public static AdUnit getAdUnitForAdUnitId() {
        return new AdUnit(0, "VIDEO_1", 3, "JS0RVcontZ_", "w2e", "ironsource_1_tablet", 3);
    }

    public static boolean isPlacementAvailable(String placementName) {
        // The unit is looked up only for exception tracking; the availability answer comes from
        // the SDK as a whole, not from this placement.
        AdUnit adUnit = adUnitsMap.get(placementName);
        try {
            return IronSource.isRewardedVideoAvailable();
        } catch (Exception e) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("jigsaw", "ironsource log: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        // Stored in shared PSIronSourceAds fields before any check, so they change even when
        // nothing is shown.
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        AdUnit adUnit = adUnitsMap.get(placementName);
        try {
            if (isPlacementAvailable(placementName)) {
                Log.d("jigsaw", "ironsource log: video: showing rewarded video for " + placementName);
                // True means the show was posted, not that it played; an exception inside the
                // posted task is only logged, and a null activity throws here and is caught below,
                // returning false.
                activity.runOnUiThread(() -> {
                    try {
                        IronSource.showRewardedVideo();
                    } catch (Exception e) {
                        Log.d("jigsaw", "ironsource log: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });
                return true;
            } else {
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "not_available", "", "");
            }
        } catch (Exception e) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("jigsaw", "ironsource log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Updates made before init are dropped rather than queued.
        if (!isInitDone) {
            return;
        }

        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns the live map, so changes by callers affect later lookups here.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }


    public static boolean getBids(int psAdType) {
        // Only one load may run at a time; true is returned once load has been called.
        if (loadInProgressCount > 0) {
            Log.i("jigsaw", "ironsource log: video: load already in progress:" + loadInProgressCount);
            return false;
        }

        load(psAdType);

        return true;
    }

    public static void load(int psAdType) {
    }

    public static void loadAdForPlacement(AdUnit adUnit) {
        int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("jigsaw", "ironsource log: video load call java side:" + placementIndex + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId());
        // -1 marks a placement that AdsGameSpecific does not know.
        if (placementIndex == -1) {
            return;
        }

        if (!isInitDone) {
            return;
        }

        if (loadInProgressArr[placementIndex] > 0) {
            return;
        }

        checkAndLoad(adUnit);
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public static int checkVideosToLoadCount() {
        return 0;

    }

    public static boolean checkAndLoad(AdUnit adUnit) {
        return true;
    }

    public static void setKeywords(String kwArr) {
        keywords = kwArr;
    }
}

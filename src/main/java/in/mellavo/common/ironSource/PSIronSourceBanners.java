/*
 * Manages one IronSource SMART banner for the stored activity, with all state kept in static
 * fields. init builds the banner inside a new RelativeLayout pinned to the top or bottom of the
 * screen, adds it to the activity, and attaches a listener whose callbacks reach onLoaded,
 * onFailed, onClicked and onCollapsed. Loads start from load, getBids, showPlacement when nothing
 * is loaded yet, or updateAdUnit for a non-Flutter unit, and each request and outcome is sent to
 * PSIronSourceAds tracking with timestamps. Visibility follows shouldShow, or
 * shouldShowFlutterBanner in Flutter mode, and setActivity must run before init, load, show or
 * hide because they all use the stored activity.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PSIronSourceBanners {

    /**
     * Every view change in this class is posted to this activity's UI thread, so it must be set
     * before any banner work.
     */
    private static Activity activity;
    private static IronSourceBannerLayout ironSourceView;
    private static BannerListener bannerListener;

    /**
     * Set when a load is posted, and cleared by onLoaded, onFailed and destroyBanner; while it is
     * true, showPlacement returns false without starting another load.
     */
    private static boolean loadInProgress;
    private static boolean isBannerLoaded;
    /**
     * Set by showPlacement and hidePlacement, and read after a load to decide whether a
     * non-Flutter banner becomes visible.
     */
    private static boolean shouldShow;
    private static boolean shouldShowFlutterBanner;

    /**
     * Holds the ad unit id picked by updateBannerPlacement; in this class it is read only by log
     * messages.
     */
    private static String IRONSOURCE_BANNER_PLACEMENT = "";
    private static String IRONSOURCE_BANNER_PLACEMENT_FLUTTER = "";

    /**
     * Maps an ad unit id to its ad unit name, filled by updateBannerPlacement and updateAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap();
    /**
     * Keyed by ad unit name, so a later unit with the same name replaces the earlier one.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    private static boolean isInitDone;
    private static boolean isFlutterBanner;
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;
    /**
     * adRequestTime is taken when a load is posted, and onLoaded and onFailed subtract it to
     * report load time; adLoadtime is set in onLoaded, and showPlacement measures time since the
     * load from it.
     */
    private static long adRequestTime;
    private static long adLoadtime;

    public static void setActivity(Activity currentActivity) {
        Log.d("jigsaw", "ironsource log: banner: setting banner activity");
        activity = currentActivity;
    }

    public static void initAdUnit(AdUnit adUnit){
        // The unit is only stored; the placement is chosen again only by init or updateAdUnit.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Tears down the old banner and its container first, as each init makes a new one. isInitDone
     * stays false until the listener is attached, so updateAdUnit calls made during setup are
     * ignored. This does not start a load.
     */
    public static void init(boolean shouldBeFlutter) {
        destroyBanner();
        isInitDone = false;
        updateBannerPlacement();
        isFlutterBanner = shouldBeFlutter;

        ironSourceView = IronSource.createBanner(activity, ISBannerSize.SMART);

        RelativeLayout relLayout = new RelativeLayout(activity);
        int dpHeight = 50;

        // Converts 50 dp to pixels with the screen density, so density 2.0 gives 100 px and 3.0
        // gives 150 px.
        int mBannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, activity.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams rellayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);

        if (AdsGameSpecific.getIsBannerAtTop()) {
            rellayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            rellayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        rellayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        try {
            // A view can have only one parent, so the banner is detached first; the catch logs and
            // reports any error and lets init go on to attach the listener.
            if (ironSourceView.getParent() != null) {
                ((ViewGroup) ironSourceView.getParent()).removeView(ironSourceView);
            }
            relLayout.addView(ironSourceView, rellayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        // addContentView is posted to the UI thread, so the container may appear only after init
        // has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addContentView(relLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });

        Log.i("jigsaw", "ironsource log: banner: calling to load banner " + IRONSOURCE_BANNER_PLACEMENT);
        setBannerAdListener();
        isInitDone = true;
    }

    public static boolean isFlutterBannerShown() {
        return isFlutterBanner;
    }

    public static void setBannerAdListener() {
        bannerListener = null;
        bannerListener = new BannerListener() {
            // Called after a banner ad has been successfully loaded 
            @Override
            public void onBannerAdLoaded() {
                Log.d("jigsaw", "ironsource log: banner: listener: got call in ad ready");
                Log.d("jigsaw", "IronSource: Banner: load success");
                onLoaded();
            }

            // Called after a banner has attempted to load an ad but failed.
            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                Log.d("jigsaw", "ironsource log: banner: listener: got call in ad load failed");
                Log.d("jigsaw", "IronSource: Banner: load failed");
                onFailed(error);
            }

            // Called after a banner has been clicked.
            @Override
            public void onBannerAdClicked() {
                Log.d("jigsaw", "ironsource log: banner: listener: got call in ad clicked");
                Log.d("jigsaw", "IronSource: Banner: clicked");
                onClicked();
            }

            // Called when a banner is about to present a full screen content.
            @Override
            public void onBannerAdScreenPresented() {
                Log.d("jigsaw", "ironsource log: banner: listener: got call in ad screen presented");
                Log.d("jigsaw", "IronSource: Banner: ad screen presented");
            }

            // Called when a banner has been dismissed.
            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("jigsaw", "ironsource log: banner: listener: got call in ad screen dismissed");
                Log.d("jigsaw", "IronSource: Banner: ad screen dismissed");
                onCollapsed();
            }

            // Invoked when the user leaves the app. 
            @Override
            public void onBannerAdLeftApplication() {
                Log.d("jigsaw", "ironsource log: banner: listener: got call in left application ad ready");
                Log.d("jigsaw", "IronSource: Banner: ad left application");
            }
        };

        Log.d("jigsaw", "ironsource log: banner: setted the listners again");
        // This dereferences ironSourceView, so it needs the view created by init.
        ironSourceView.setBannerListener(bannerListener);
    }

    /**
     * Walks the HashMap in its unspecified order, recording id to name for each visited unit, and
     * stops at the first unit whose name starts with BANNER; units after that one are not
     * recorded. With units named BANNER_A and BANNER_B, which one wins depends on hash order, and
     * the placement stays empty if no name matches.
     */
    private static void updateBannerPlacement() {
        String placement = "";
        Set<Map.Entry<String, AdUnit>> set = adUnitsMap.entrySet();
        Iterator<Map.Entry<String, AdUnit>> iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, AdUnit> me = iter.next();
            AdUnit adUnit = me.getValue();

            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());

            if (adUnit.getName().startsWith("BANNER")) {
                placement = adUnit.getAdUnitId();
                break;
            }
        }
        IRONSOURCE_BANNER_PLACEMENT = placement;

    }
    /**
     * Builds a new AdUnit from fixed arguments on each call, without reading adUnitsMap or the
     * chosen placement; every tracking call in this class uses it.
     */
    public static AdUnit getAdUnitForAdUnitId(){
        return new AdUnit(2, "BANNER", 2, "JS0BNcontZ_", "banner", "ironsource", 2);
    }

    /**
     * Returns false only when there is no banner view; true means the request was posted to the UI
     * thread, not that an ad loaded.
     */
    public static boolean load() {
        Log.d("jigsaw", "ironsource log: banner: calling to load banner");
        AdUnit currentAdUnit = getAdUnitForAdUnitId();

        if (ironSourceView == null) {
            Log.d("jigsaw", "ironsource log: banner: mopub view is null, so not loading");
            return false;
        }

        activity.runOnUiThread(() -> {
            adRequestTime = PSUtil.getCurrentTimestamp();
            PSIronSourceAds.sendAdTrackingWithAdUnitId(currentAdUnit, "request", PSUtil.isOnline() + "", "0");
            loadInProgress = true;
            Log.e("jigsaw", "ironsource log: banner: keywwords for mopub" + keywords);
            IronSource.loadBanner(ironSourceView);
            // Sets visibility right after the request. With isFlutterBanner false and shouldShow
            // true the banner is VISIBLE; with isFlutterBanner true and shouldShowFlutterBanner
            // false it is INVISIBLE whatever shouldShow holds.
            if (isFlutterBanner || shouldShow) {
                if (isFlutterBanner && !getShouldShowFlutterBanner()) {
                    ironSourceView.setVisibility(View.INVISIBLE);
                } else {
                    ironSourceView.setVisibility(View.VISIBLE);
                }
            } else {
                ironSourceView.setVisibility(View.INVISIBLE);
            }
        });
        return true;
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Calls made before init has finished are dropped, and the unit is not stored.
        if (!isInitDone)
            return;
        // A Flutter unit only records its id and starts no load; any other unit picks the
        // placement again and reloads.
        if (adUnit.getPsAdType() == PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
            adUnitsMap.put(adUnit.getName(), adUnit);
            IRONSOURCE_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
        } else {
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            adUnitsMap.put(adUnit.getName(), adUnit);
            updateBannerPlacement();
            Log.d("jigsaw", "ironsource log: banner: update ad unit");
            load();
        }
    }

    public static void setShouldShowPlacement(boolean shouldit) {
        shouldShow = shouldit;
    }

    public static boolean showPlacement(String screen, String info) {
        Log.d("jigsaw", "ironsource log: banner: coming here to show banner ad");
        // Keeps the previous screen so that a view event is tracked only when the screen changes.
        String tempScreen = PSIronSourceAds.screen;
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = info;
        // shouldShow is set even on the early false returns, so a load that finishes later still
        // shows the banner through onLoaded.
        setShouldShowPlacement(true);
        if (loadInProgress) {
            Log.i("jigsaw", "ironsource log: banner: load already in progress");
            return false;
        }
        if (ironSourceView == null) {
            Log.i("jigsaw", "ironsource log: banner: banner view is null");
            return false;
        }
        if (!isBannerLoaded) {
            // With nothing loaded this starts a load and returns true; the banner becomes visible
            // later, from onLoaded.
            return getBids(0);
        } else {
            if (ironSourceView != null) {
                activity.runOnUiThread(() -> {
                    ironSourceView.setVisibility(View.VISIBLE);
                    // The view event reports the time since the load as the current timestamp
                    // minus adLoadtime. When onLoaded calls this method it passes the current
                    // screen, so no view event is sent then.
                    if (!tempScreen.equals(screen)) {
                        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "view", PSUtil.isOnline() + "", PSUtil.getCurrentTimestamp() - adLoadtime + "");
                    }
                });
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Clears shouldShow even when there is no view, so a later load keeps the banner hidden in
     * non-Flutter mode; a hidden event is tracked on each call that has a view.
     */
    public static boolean hidePlacement(String screen, String info) {
        Log.d("jigsaw", "ironsource log: banner: coming here to hide banner ad");
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = info;
        setShouldShowPlacement(false);
        if (ironSourceView != null) {
            activity.runOnUiThread(() -> {
                ironSourceView.setVisibility(View.INVISIBLE);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "hidden", "", "");
            });
        }
        return true;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns false only when there is no banner view; otherwise it starts a load through load.
     */
    public static boolean getBids(int locationId) {
        if (ironSourceView == null) {
            Log.i("jigsaw", "ironsource log: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    public static void onLoaded() {
        Log.d("jigsaw", "ironsource log: banner: banner loaded: id " + IRONSOURCE_BANNER_PLACEMENT);

        // Both flags change before the show step below, so the call to showPlacement passes its
        // loadInProgress check and takes its loaded branch.
        loadInProgress = false;
        isBannerLoaded = true;
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit currentAdUnit = getAdUnitForAdUnitId();
        PSAds.updatePlacementLoadStatus(isBannerLoaded, currentAdUnit);
        // The load time is adLoadtime minus adRequestTime, so a request at 1000 and a load at 1450
        // send 450 as text.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(currentAdUnit, "load", "", adLoadtime - adRequestTime + "");

        // In Flutter mode, visibility follows the Flutter banner flag and ignores shouldShow.
        // Otherwise it follows shouldShow.
        if ((isFlutterBanner || shouldShow)) {
            if (!isFlutterBanner) {
                Log.d("jigsaw", "ironsource log: banner loaded - and being shown: " + IRONSOURCE_BANNER_PLACEMENT);
                // With isBannerLoaded now true, showPlacement makes the view visible without
                // starting a new load.
                showPlacement(PSIronSourceAds.screen, PSIronSourceAds.puzzleInfo);
            } else if (getShouldShowFlutterBanner()) {
                Log.d("jigsaw", "ironsource log: banner loaded - and being shown: " + IRONSOURCE_BANNER_PLACEMENT);
                showPlacement(PSIronSourceAds.screen, PSIronSourceAds.puzzleInfo);
            }
        }
    }

    public static void onFailed(IronSourceError error) {
        Log.d("jigsaw", "ironsource log: banner: banner failed, " + error.toString() + " - " + IRONSOURCE_BANNER_PLACEMENT);
        // No retry is made here, and the view keeps whatever visibility load gave it.
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit currentAdUnit = getAdUnitForAdUnitId();
        PSAds.updatePlacementLoadStatus(isBannerLoaded, currentAdUnit);
        // The reported time runs from the request to the failure.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(currentAdUnit, "load_fail", PSIronSourceAds.getErrorStringForTracking(error), PSUtil.getCurrentTimestamp() - adRequestTime + "");
    }

    public static void onClicked() {
        Log.d("jigsaw", "ironsource log: banner: banner clicked");
        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "click", "", "");
    }

    public static void onExpanded() {
        Log.d("jigsaw", "ironsource log: banner: banner expanded");
    }

    public static void onCollapsed() {
        // Reached from the listener when the ad's full-screen content is dismissed, and tracked as
        // a close.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "close", "", "");
        Log.d("jigsaw", "ironsource log: banner: banner collapsed");
    }

    public static void setKeywords(String s) {
        Log.e("jigsaw", "ironsource log: banner: setting keywords - " + keywords + " - " + s);
    }

    public static void setLocalExtras(Map<String, Object> map) {
        Log.d("jigsaw", "ironsource log: banner: setting local extras - " + localExtras + " - " + map);
    }

    /**
     * The parameter shares its name with the shouldShow field but sets only
     * shouldShowFlutterBanner.
     */
    public static void setShouldShowFlutterBanner(boolean shouldShow) {
        shouldShowFlutterBanner = shouldShow;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    public static void setMopubBannerPlacementFlutter(String adUnitId) {
        // Does the same as the Flutter branch of updateAdUnit, but without its init check.
        IRONSOURCE_BANNER_PLACEMENT_FLUTTER = adUnitId;
    }

    /**
     * The listener is removed before destroying, so no further callbacks reach this class for the
     * old view; a load in progress for it is over, and its container leaves the activity.
     */
    public static void destroyBanner() {
        Log.i("jigsaw", "ironsource log: banner: calling destroy banner");
        if (ironSourceView != null) {
            ironSourceView.removeBannerListener();
            IronSource.destroyBanner(ironSourceView);
            isBannerLoaded = false;
            loadInProgress = false;
            // The container is read before posting, because init creates a new ironSourceView
            // right after this returns; the lambda removes the old container, not the new one.
            View container = (View) ironSourceView.getParent();
            activity.runOnUiThread(() -> {
                if (container != null && container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
            });
        }
    }
}

// Stand-in for ironSource mediation, an ad service (not served): a plain ad network on this
// device. Loads succeed once the ad unit is initialised; a shown ad opens, reports its impression,
// plays for AD_DURATION_MS and closes (a rewarded video rewards first, then loads the next one).
// Every answer reaches the app's listeners on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    public static final long AD_DURATION_MS = 30000;
    private static final int ERROR_NOT_INITIALISED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    public static final Set<AD_UNIT> initialisedAdUnits = EnumSet.noneOf(AD_UNIT.class);
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();
    public static IronSourceSegment segment;
    private static SegmentListener segmentListener;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * The appKey and activity are ignored, so any key initialises the named units here, where
     * ironSource starts the SDK for the app that key names.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            initialisedAdUnits.add(adUnit);
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            }
        }
        if (segmentListener != null && segment != null) {
            String name = segment.segmentName;
            post(() -> segmentListener.onSegmentReceived(name), 0);
        }
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setSegment(IronSourceSegment ironSourceSegment) {
        segment = ironSourceSegment;
    }

    public static void setSegmentListener(SegmentListener listener) {
        segmentListener = listener;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /**
     * onResume and onPause do nothing here, while ironSource asks each activity to call them so
     * that it can follow the activity's lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    private static void impression(String adUnit, double cpm) {
        JSONObject data = new JSONObject();
        try {
            data.put("auctionId", UUID.randomUUID().toString());
            data.put("adUnit", adUnit);
            // Network, instance and precision are fixed values here, so every impression reads as
            // the same ironSource bid.
            data.put("adNetwork", "ironSource");
            data.put("instanceName", "Bidding");
            data.put("instanceId", "0");
            data.put("segmentName", segment == null ? "" : segment.segmentName);
            // Revenue is a fixed CPM divided by 1000 rather than what an auction paid: 5.0 gives
            // 0.005 for an interstitial, 10.0 gives 0.01 for a rewarded video and 0.5 gives 0.0005
            // for a banner.
            data.put("revenue", cpm / 1000);
            data.put("precision", "BID");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(new ImpressionData(data));
        }
    }

    // ---- interstitials

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            if (!initialisedAdUnits.contains(AD_UNIT.INTERSTITIAL)) {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALISED, "Interstitial not initialised"));
                return;
            }
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        }, 0);
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            post(() -> interstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show")), 0);
            return;
        }
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            impression("interstitial", 5.0);
        }, 0);
        post(() -> interstitialListener.onInterstitialAdClosed(), AD_DURATION_MS);
    }

    // ---- rewarded videos, loaded by the network itself

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    private static void loadRewardedVideo() {
        post(() -> {
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
            }
        }, 0);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            post(() -> rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show")), 0);
            return;
        }
        rewardedVideoAvailable = false;
        post(() -> {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            impression("rewarded_video", 10.0);
        }, 0);
        post(() -> {
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
            rewardedVideoListener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        }, AD_DURATION_MS);
    }

    // ---- banners

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (banner.destroyed || banner.bannerListener == null) {
                return;
            }
            if (!initialisedAdUnits.contains(AD_UNIT.BANNER)) {
                banner.bannerListener.onBannerAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALISED, "Banner not initialised"));
                return;
            }
            banner.bannerListener.onBannerAdLoaded();
            impression("banner", 0.5);
        }, 0);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }
}

/*
 * Drives the app's ad code as Dart would, through Dart.call on the "mediation" route, and checks
 * the JSON messages native code sends back, the fields recorded on the ironSource, Adjust and
 * Firebase test classes, and the activity's views. Each test launches MainActivity after writing
 * native data, and lets time pass by advancing the main looper's clock so a shown ad finishes
 * playing. Because Dart.received returns every message since startup, the counts asserted grow
 * across a test.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;

import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.ironSource.PSIronSourceInterstitials;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.time.Duration;
import java.util.stream.IntStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Ads through the ironSource stand-in; the order matters, as the app's state is static. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {

    private static void adPlays() {
        // Advancing the clock by the ad's play time runs the callbacks due by then, such as the
        // close of the shown ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IronSource.AD_DURATION_MS));
    }

    /**
     * Prepends "a" so the first value becomes the action: mediation("isPlacementAvailable",
     * "placementName", "BANNER") calls the route with {a: isPlacementAvailable, placementName:
     * BANNER} and returns the reply's value.
     */
    private static Object mediation(Object... namesAndValues) {
        Object[] arguments = new Object[namesAndValues.length + 1];
        arguments[0] = "a";
        System.arraycopy(namesAndValues, 0, arguments, 1, namesAndValues.length);
        return Dart.call("mediation", arguments).value;
    }

    private static ActivityController<MainActivity> launchWithConsent() throws Exception {
        // The native data must exist before the activity is built, since setup reads it;
        // "pps":true is the consent this helper is named for.
        Dart.writeNativeData("{\"pps\":true,\"tr\":\"r1\"}");
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles the main looper so the startup work the launch posted has run before the test
        // calls in.
        Dart.received();
        return activity;
    }

    @Test
    public void adsStartOnConsentDartShowsAnInterstitialAndARewardedVideoAndAdsFollowTheActivity() throws Exception {
        // Without "pps" the first launch must not finish ad init, and a segment pushed then is not
        // applied.
        Dart.writeNativeData("{\"tr\":\"r1\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Dart.received("mediation", "nativeInitDone").isEmpty());
        PSAds.updateAdUnits("{\"SEGMENT\":\"early\"}");
        assertNull(IronSource.segment);

        ActivityController<MainActivity> activity = launchWithConsent();
        // The consented launch completes init exactly once and reports consent as the string
        // "true".
        assertEquals(1, Dart.received("mediation", "nativeInitDone").size());
        assertEquals("true", Dart.received("mediation", "updateConsentStatus").get(0).optString("status"));
        assertEquals("control", IronSource.segment.segmentName);
        // A segment named "null" leaves the default "control" in place, while a real name such as
        // "B" replaces it.
        mediation("unitsComputed", "adUnits", "{\"SEGMENT\":\"null\"}");
        assertEquals("control", IronSource.segment.segmentName);
        mediation("unitsComputed", "adUnits", "{\"SEGMENT\":\"B\"}");
        assertEquals("B", IronSource.segment.segmentName);
        // Exactly one successful load of VIDEO_1 has been reported by now.
        assertEquals(1, Dart.received("mediation", "updatePlacementLoadStatus").stream()
                .filter(m -> m.optString("adUnitName").equals("VIDEO_1") && m.optBoolean("success")).count());

        assertEquals(true, mediation("isPlacementAvailable", "placementName", "INTERSTITIAL"));
        assertEquals(true, mediation("showPlacement", "placementName", "INTERSTITIAL", "screen", "home", "puzzleInfo", "{}"));
        // A shown interstitial is no longer available until it closes and reloads.
        assertEquals(false, mediation("isPlacementAvailable", "placementName", "INTERSTITIAL"));
        // Runs the work the show posted before the ad's play time is advanced.
        Dart.received();
        adPlays();
        assertEquals(1, Dart.received("mediation", "afterView").size());
        assertEquals(1, Dart.received("mediation", "interstitialAdDismiss").size());
        assertEquals("INTERSTITIAL", AdUnit.createFromJSONStr(Dart.received("mediation", "afterImpression").get(0).getString("adUnit")).getName());
        assertEquals(true, mediation("isPlacementAvailable", "placementName", "INTERSTITIAL"));

        // The names are colon-separated; NONE is not available, so VIDEO_1 is the one shown.
        assertEquals(true, mediation("showAnyPlacementAvailable", "placementNames", "NONE:VIDEO_1", "screen", "home", "puzzleInfo", "{}"));
        Dart.received();
        adPlays();
        // Two impressions in all: the interstitial and the rewarded video, each with a revenue
        // record.
        assertEquals(2, Dart.received("mediation", "afterImpression").size());
        assertTrue(Dart.received("psUtil", "tracking").stream().anyMatch(m -> m.optString("data").startsWith("ironsource_ilrd:")));
        assertEquals(2, Adjust.trackedAdRevenue.size());
        assertTrue(FirebaseAnalytics.getInstance(null).loggedEvents.contains("ad_impression_shown"));
        assertEquals("B", Adjust.trackedAdRevenue.get(1).optString("segmentName"));

        // After the activity is destroyed a show still returns true and closes, but no third
        // revenue record is made.
        activity.pause().stop().destroy();
        assertEquals(true, mediation("showPlacement", "placementName", "INTERSTITIAL", "screen", "home", "puzzleInfo", "{}"));
        adPlays();
        assertEquals(2, Dart.received("mediation", "interstitialAdDismiss").size());
        assertEquals(2, Adjust.trackedAdRevenue.size());
    }

    @Test
    public void rewardIsGrantedForAVideoWatchedToItsEnd() throws Exception {
        launchWithConsent();
        assertEquals(true, mediation("showPlacement", "placementName", "VIDEO_1", "screen", "home", "puzzleInfo", "{}"));
        Dart.received();
        // Moving the start time back by 6 makes the video count as watched longer than its play
        // time alone.
        PSIronSourceRewardedVideos.videoStartedTime -= 6;
        adPlays();
        assertEquals(1, Dart.received("mediation", "grantVideoReward").size());
    }

    @Test
    public void placementsAreFoundInTheThreeMapsAndNativeBannersAreNeverShown() throws Exception {
        ActivityController<MainActivity> activity = launchWithConsent();
        // A colon list is available when any one of its names is; an unknown action answers false.
        assertEquals(true, mediation("isPlacementAvailable", "placementName", "BANNER"));
        assertEquals(false, mediation("isPlacementAvailable", "placementName", "NONE"));
        assertEquals(true, mediation("isAnyPlacementAvailable", "colonSeparatedPlacementNames", "NONE:BANNER"));
        assertEquals(false, mediation("isAnyPlacementAvailable", "colonSeparatedPlacementNames", "NONE:OTHER"));
        assertEquals(false, mediation("noSuchAction"));

        // A banner unit of native type is registered directly; show, hide and retry for it all
        // answer false.
        PSIronSourceBanners.initAdUnit(new AdUnit(5, "BANNER_NATIVE", 2, "native-id", "banner", "native", 4));
        assertEquals(false, mediation("showPlacement", "placementName", "BANNER_NATIVE", "screen", "home", "puzzleInfo", "{}"));
        assertEquals(false, mediation("hidePlacement", "placementName", "BANNER_NATIVE", "screen", "home", "puzzleInfo", "{}"));
        assertEquals(false, mediation("retryAdLoadForPlacementType", "mediationPlacementType", 2, "psPlacementType", 4));

        assertEquals(true, mediation("showPlacement", "placementName", "BANNER", "screen", "home", "puzzleInfo", "{}"));
        Dart.received();
        assertTrue(Dart.received("mediation", "updatePlacementLoadStatus").stream().anyMatch(m -> m.optString("adUnitName").equals("BANNER")));
        assertEquals(true, mediation("hidePlacement", "placementName", "BANNER", "screen", "home", "puzzleInfo", "{}"));

        // Each init makes a new banner: a loaded or loading one goes, with its container.
        long bannerLoads = Dart.received("mediation", "updatePlacementLoadStatus").stream().filter(m -> m.optString("adUnitName").equals("BANNER")).count();
        // Init, show, init again, then show: only one more BANNER load is reported and only one
        // RelativeLayout container is left in the content view.
        PSIronSourceBanners.init(false);
        PSIronSourceBanners.showPlacement("home", "{}");
        PSIronSourceBanners.init(false);
        assertEquals(true, mediation("showPlacement", "placementName", "BANNER", "screen", "home", "puzzleInfo", "{}"));
        assertEquals(bannerLoads + 1, Dart.received("mediation", "updatePlacementLoadStatus").stream().filter(m -> m.optString("adUnitName").equals("BANNER")).count());
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        assertEquals(1, IntStream.range(0, content.getChildCount()).filter(i -> content.getChildAt(i) instanceof RelativeLayout).count());
    }

    @Test
    public void theInterstitialLoadFreesTheSlotItWasAskedForWhileTheBackfillIsInProgress() throws Exception {
        launchWithConsent();
        mediation("showPlacement", "placementName", "INTERSTITIAL", "screen", "home", "puzzleInfo", "{}");
        // Steps one task at a time so the loop stops at the first moment nothing is playing and no
        // placement is in progress, instead of running everything queued.
        while (PSIronSourceInterstitials.getIsPlacementPlaying() || !PSIronSourceInterstitials.getPlacementNameInProgress().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At that point the backfill show is refused, and the bid for slot 1 is expected to be
        // held.
        assertEquals(false, mediation("showPlacement", "placementName", "RV_BACKFILL", "screen", "home", "puzzleInfo", "{}"));
        Dart.received();
        assertTrue(PSIronSourceInterstitials.getBids(1));
    }

    @Test
    public void onlyTheExactOptOutFromDartRevokesConsent() throws Exception {
        launchWithConsent();
        // Only the exact string "true" opts out: it withdraws consent, sets do_not_sell and clears
        // ad quality consent, while "TRUE" restores all three.
        assertEquals(true, mediation("updateMediationConsentStatus", "optedOut", "true", "optReason", "ccpa"));
        assertFalse(IronSource.consent);
        assertEquals("true", IronSource.metaData.get("do_not_sell"));
        assertFalse(IronSourceAdQuality.getInstance().userConsent);

        mediation("updateMediationConsentStatus", "optedOut", "TRUE", "optReason", "ccpa");
        assertTrue(IronSource.consent);
        assertEquals("false", IronSource.metaData.get("do_not_sell"));
        assertTrue(IronSourceAdQuality.getInstance().userConsent);

        mediation("revokeAllConsents");
        mediation("grantAllConsents");
        String[] statuses = Dart.received("mediation", "updateConsentStatus").stream().map(m -> m.optString("status")).toArray(String[]::new);
        // The statuses in order: launch true, opt-out false, "TRUE" true, revoke false, grant
        // true; init stays done throughout.
        assertEquals("[true, false, true, false, true]", java.util.Arrays.toString(statuses));
        assertTrue(PSIronSourceAds.ironsourceInitDone);
    }
}

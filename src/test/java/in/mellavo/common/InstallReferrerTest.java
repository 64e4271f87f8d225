/*
 * Checks install attribution. The Play Store's referrer service is registered in the package
 * manager and bound to a service object that answers a chosen referrer. A launch then reads the
 * referrer, logs an install or react analytics event, and sends tracking lines to Dart. A
 * preference flag records that the referrer was fetched, so a later connection stops early. Other
 * tests feed referrer details straight into InstallReferrer, or send the install-referrer
 * broadcast to check Adjust's attribution.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.finsky.externalreferrer.StoreInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.Dart;
import in.mellavo.Util;
import in.mellavo.jigsaw_puzzle.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Install attribution. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * The referrer client finds the store through the shadows set on this application and its
     * package manager.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /** The Play Store, with its referrer service answering the referrer given. */
    private void installStore(String referrer) throws Exception {
        // The store becomes discoverable in three steps: install its package, declare its referrer
        // service with the bind-action filter, then route a bind of that intent to a service
        // object. That object answers the referrer and the numbers 100 and 200, which appear later
        // as 100_200.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(application.getPackageManager()).installPackage(store);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(application.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service),
                service, new StoreInstallReferrerService(referrer, 100, 200));
    }

    /**
     * Returns the parameters of the latest logging of that event. The recorded event and parameter
     * lists are read in parallel by the name's last index, and an event that was never logged
     * makes get(-1) throw.
     */
    private static Bundle lastEvent(String name) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        return analytics.loggedParams.get(analytics.loggedEvents.lastIndexOf(name));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("jigsaw").stream().anyMatch(log -> text.equals(log.msg));
    }

    @Test
    public void theStoresReferrerIsParsedAndTrackedOnceAfterLaunch() throws Exception {
        // In the install tracking line, colons inside the content JSON become dashes, the absent
        // dl part shows as unknown_dl, and the service's two numbers are joined as 100_200.
        installStore("utm_source%3Dgoogle-play%26utm_medium%3Dcpc%26utm_term%3Dt1%26utm_campaign%3Dsummer"
                + "%26utm_content%3D%7B%22app%22%3A%22a1%22%2C%22t%22%3A%22t9%22%7D");
        // An empty sid in native data gives an install event; with sid s1, as in the malformed
        // test, the event is react.
        Dart.writeNativeData("{\"sid\":\"\"}");
        Robolectric.buildActivity(MainActivity.class).setup();

        Bundle install = lastEvent("install");
        assertEquals("google-play", install.getString("source"));
        assertEquals("cpc", install.getString("medium"));
        assertEquals("t1", install.getString("term"));
        assertEquals("summer", install.getString("campaign"));
        // Tracking lines reach Dart later than the launch, so the test waits, with 40 passed as
        // the wait limit, for the fb_amm line before checking both lines.
        Dart.waitFor(() -> Dart.received("psUtil", "tracking").stream().anyMatch(m -> m.optString("data").startsWith("fb_amm:google-play:")), 40);
        assertTrue(Dart.received("psUtil", "tracking").stream().anyMatch(m -> m.optString("data").equals(
                "install:google-play:cpc:unknown_dl:{\"app\"-\"a1\",\"t\"-\"t9\"}:summer:100_200:0:")));
        assertTrue(Dart.received("psUtil", "tracking").stream().anyMatch(m -> m.optString("data").equals(
                "fb_amm:google-play:summer:::t9:a1:0:")));

        // The install_referrer flag in prefs_misc marks the details as fetched, so a new
        // connection only logs that they already were.
        assertTrue(application.getSharedPreferences("prefs_misc", 0).getBoolean("install_referrer", false));
        new InstallReferrer().startConnection(application);
        assertTrue(logged("install referrer data: details already fetched"));
    }

    @Test
    public void withoutTheStoreNothingIsAsked() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without the store package the client reports no support, and no install event is logged.
        assertTrue(logged("InstallReferrer not supported"));
        assertFalse(FirebaseAnalytics.getInstance(null).loggedEvents.contains("install"));
    }

    @Test
    public void missingOrMalformedPartsFallBackAndASyncedGameReportsAReact() throws Exception {
        // No activity is launched here, so the contexts and analytics a launch would set are set
        // by hand before the details are handled directly.
        Util.setContext(application);
        Analytics.init(application);
        Dart.writeNativeData("{\"sid\":\"s1\"}");
        Bundle details = new Bundle();
        // In the react event, medium is email, the badly escaped term 50% comes out empty, the
        // missing source falls back to unknown and the missing campaign to empty. The content is
        // decoded once, so %26 and %3D become & and =.
        details.putString("install_referrer", "utm_medium=email&broken&utm_term=50%&utm_content=not-json%26a%3Db");
        InstallReferrer referrer = new InstallReferrer();
        referrer.startConnection(application);
        referrer.handleReferrer(new ReferrerDetails(details));

        Bundle react = lastEvent("react");
        assertEquals("unknown", react.getString("source"));
        assertEquals("email", react.getString("medium"));
        assertEquals("", react.getString("term"));
        assertEquals("not-json&a=b", react.getString("content"));
        assertEquals("", react.getString("campaign"));
    }

    @Test
    public void theInstallReferrerBroadcastIsHandedToAdjust() {
        // The broadcast goes to the app's own package with utm_source and utm_campaign in its
        // referrer extra; idling the main looper delivers it before Adjust's attribution is read.
        application.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(application.getPackageName()).putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ads", Adjust.getAttribution().network);
        assertEquals("spring", Adjust.getAttribution().campaign);
    }
}

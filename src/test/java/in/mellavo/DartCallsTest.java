/*
 * Drives MainActivity under Robolectric and plays the Dart side through the Dart helper. Each test
 * sends a call on a route, with the action under the key a plus further key and value pairs. It
 * then checks the answer's value and reads what native code pushed back with Dart.received,
 * filtered by route and action. A new activity is launched before every test. Robolectric shadows
 * supply the state the answers read, such as SIM country, granted permissions, started intents and
 * bound services. The purchase and update tests also call native callbacks directly, or change
 * fields on a bound service, to choose which branch runs.
 */
package in.mellavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.android.vending.StoreAppUpdateService;

import in.mellavo.jigsaw_puzzle.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Dart's calls for device info, permission, mail, purchase and update. */
@RunWith(RobolectricTestRunner.class)
public class DartCallsTest {
    /**
     * Set afresh by launch before each test; tests reach its shadow to inspect permission
     * requests, started activities and intent-sender requests.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so its handlers are in
        // place before any test calls in.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns only the answer's value, which is null for an unknown action, as the last check of
     * deviceAndAppInfoAnswerDart expects.
     */
    private static Object psUtil(String action) {
        return Dart.call("psUtil", "a", action).value;
    }

    @Test
    public void deviceAndAppInfoAnswerDart() {
        assertEquals("robolectric", psUtil("getDeviceModel"));
        assertEquals("1", psUtil("versionCode"));
        assertEquals("15", psUtil("getOsVersion"));
        assertEquals("true", psUtil("isOnline"));
        // Size, memory and refresh-rate answers depend on the emulated device, so they are parsed
        // from their string form and only range-checked.
        assertTrue(Integer.parseInt((String) psUtil("getDeviceWidth")) > 0);
        assertTrue(Integer.parseInt((String) psUtil("getDeviceHeight")) > 0);
        assertTrue(Long.parseLong((String) psUtil("getTotalMemory")) >= 0);
        assertTrue(Float.parseFloat((String) psUtil("getDeviceRefreshRate")) > 0);
        assertEquals("", psUtil("getAdvertiserId"));
        // The SIM country is set on the telephony shadow just before the call, so getCountry must
        // read it at call time, not at launch.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        assertEquals("in", psUtil("getCountry"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), psUtil("getDeviceId"));
        assertNull(psUtil("noSuchAction"));
    }

    @Test
    public void notificationPermissionIsAskedAndItsResultSentToDart() {
        // Before any grant the check answers false, and the popup request answers true after
        // asking the system for POST_NOTIFICATIONS under request code 3225.
        assertEquals("false", Dart.call("notifPermission", "a", "isNotifPermGrantedAndroid").value);
        assertEquals("true", Dart.call("notifPermission", "a", "requestNotifPermissionPopup").value);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3225, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals("false", Dart.call("notifPermission", "a", "tappedOnDontAllowOnce").value);

        String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
        // Four results are fed back: granted, denied, an empty grant array, and a different
        // request code. Only the three with code 3225 reach Dart. Granted maps to permStatus 1,
        // and both denied and empty map to 0, so an empty array counts as a denial.
        activity.onRequestPermissionsResult(3225, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(3225, permission, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(3225, permission, new int[0]);
        activity.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        List<JSONObject> results = Dart.received("notifPermission", "callBackOnRequestPermissionResult");
        assertEquals(3, results.size());
        assertEquals("1", results.get(0).optString("permStatus"));
        assertEquals("0", results.get(1).optString("permStatus"));
        assertEquals("0", results.get(2).optString("permStatus"));

        // Once the application holds the permission, the check flips to true and the popup request
        // answers false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("true", Dart.call("notifPermission", "a", "isNotifPermGrantedAndroid").value);
        assertEquals("false", Dart.call("notifPermission", "a", "requestNotifPermissionPopup").value);
        assertEquals("true", Dart.call("notifPermission", "a", "areNotificationsEnabled").value);
    }

    @Test
    public void supportMailOpensAChooserAroundAMailtoIntent() {
        // Arguments r, b and s carry the user id, the body and the subject; the call answers true
        // after starting a chooser.
        assertEquals("true", Dart.call("native", "a", "shareOnMail", "r", "u42", "b", "body", "s", "Help").value);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels as the chooser's EXTRA_INTENT. Its body opens with a line of
        // user id, version 1.0 and game id 24, ahead of the body text passed in.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("UserId: u42, Version: 1.0, GameId: 24\n"));
    }

    @Test
    public void purchaseVerificationIsNeverPassedAndEachStateReachesDart() {
        // The first status pushed for this request is Failed, so under test the request itself
        // does not pass verification.
        assertEquals("true", Dart.call("native", "a", "adjustPurchaseVerification", "sku", "coins_100",
                "purchaseToken", "token", "developerPayload", "").value);
        assertEquals("Failed", Dart.received("native", "adjustPurchaseVerification").get(0).optString("status"));

        // Each state is fed straight into the callback on a new Util. The pushed statuses follow
        // the Failed one at index 0, so Passed, Unknown and NotVerified appear at indexes 1 to 3
        // as Passed, Unknown and Not verified.
        new Util().onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStatePassed));
        new Util().onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateUnknown));
        new Util().onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified));
        List<JSONObject> states = Dart.received("native", "adjustPurchaseVerification");
        assertEquals("Passed", states.get(1).optString("status"));
        assertEquals("Unknown", states.get(2).optString("status"));
        assertEquals("Not verified", states.get(3).optString("status"));
    }

    /** The Play Store, with the stand-in for its app-update service bound in its place. */
    private StoreAppUpdateService installStore() throws Exception {
        // Installs the store package, then routes any bind of the store's update-service intent to
        // this service instance, so a test can change what the store reports through its fields.
        Dart.installGoogleSigned("com.android.vending", 1);
        StoreAppUpdateService service = new StoreAppUpdateService(activity);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.play.core.install.BIND_UPDATE_SERVICE").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "AppUpdateService"), service);
        return service;
    }

    @Test
    public void forceUpdateStartsTheImmediateUpdateFlowOnlyWhenTheStoreOffersAnUpdate() throws Exception {
        StoreAppUpdateService store = installStore();
        // With no newer version offered, forceUpdate answers with its own name and logs the start
        // line with version 1, but makes no intent-sender request.
        assertEquals("forceUpdate", psUtil("forceUpdate"));
        Dart.waitFor(() -> ShadowLog.getLogsForTag("jigsaw").stream().anyMatch(log -> "force update start 1".equals(log.msg)));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // An available version code of 2, above the app's 1, starts the immediate-update flow with
        // request code 1, and the store page for the package is also opened.
        store.availableVersionCode = 2;
        psUtil("forceUpdate");
        Dart.waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals("market://details?id=in.mellavo.jigsaw_puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

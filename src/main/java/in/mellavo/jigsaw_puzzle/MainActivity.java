/*
 * Hosts the Flutter UI and forwards Android lifecycle events to PSUtil and GameSpecific.
 * configureFlutterEngine registers plugins and publishes the engine through FlutterBridge.
 * onCreate then sets up the shared helpers with this activity, handles the launch intent, starts
 * the install-referrer connection and initializes Adjust purchase tracking. The other lifecycle
 * overrides each call their PSUtil counterpart; onStop and onDestroy call it before the
 * superclass. A static background time is kept for other code to set and read.
 */
package in.mellavo.jigsaw_puzzle;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.AdjustPurchase;

import in.mellavo.GameSpecific;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSConstants;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    private static long backgroundTime;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        GeneratedPluginRegistrant.registerWith(flutterEngine);

        Log.i("jigsaw", "flutter - setting the engine");
        FlutterBridge.flutterEngine = flutterEngine;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // result of the notification permission request
        if (requestCode == PSConstants.NOTIF_PERM_GRANT_CODE) {
            // An empty grantResults array, as when the request is cancelled, is reported as
            // denied.
            PSNotifPermAndroid.callBackOnRequestPermissionResult(
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before PSUtil.init runs.
        PSUtil.setDelayedInitTime(0);
        GameSpecific.setActivity(this);
        // Called after super.onCreate so that getFlutterEngine returns the engine FlutterActivity
        // has already set up.
        PSUtil.init(this, getFlutterEngine());
        PSUtil.onCreate(savedInstanceState);
        GameSpecific.handleIntent(getIntent());

        new InstallReferrer().startConnection(this);

        String appToken = "ADJUST_APP_TOKEN";
        String environment = "production";
        // Adjust purchase tracking is set up for the production environment with debug-level
        // logging.
        ADJPConfig config = new ADJPConfig(appToken, environment);
        config.setLogLevel(ADJPLogLevel.DEBUG);
        AdjustPurchase.init(config);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onStop() {
        PSUtil.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PSUtil.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this.getContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Does not call setIntent, so getIntent keeps returning the launch intent and only
        // GameSpecific sees the new one.
        GameSpecific.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Static, so the value outlives any single activity instance.
     */
    public static void setBackGroundTime(long backgroundTime) {
        MainActivity.backgroundTime = backgroundTime;
    }

    public static long getBackGroundTime() {
        return backgroundTime;
    }

}

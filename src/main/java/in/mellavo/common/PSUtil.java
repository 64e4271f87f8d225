/*
 * Central static helper for a single Android host activity. It wires that activity into the
 * analytics, ads, tracking, user, server-time and Flutter bridge helpers, and forwards every
 * activity lifecycle callback to the game layer, the ads layer and the Flutter module. It also
 * answers device, network and identity queries, including those that arrive from Dart through
 * handleDartCall. It drives the Play in-app update flow as well. Almost every method reads the
 * static activity or context fields, so init must run first. Before that, most calls either return
 * fallback values or throw.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import in.mellavo.GameSpecific;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

import java.util.List;

public class PSUtil {

    /**
     * Route key that identifies these messages on the Flutter side; the lifecycle methods send the
     * same text as a literal.
     */
    public static final String FLUTTER_ROUTE_NAME = "psUtil";
    /**
     * Delay in milliseconds before ads and the Facebook wrapper start; setDelayedInitTime only
     * takes effect if called before init.
     */
    private static int delayedInitTime = 1500;
    /**
     * Set only by init, whereas context can later be replaced through setContext; methods that
     * read activity keep using the original activity.
     */
    private static Activity activity;
    private static Context context;
    private static RequestQueue mRequestQueue;
    /**
     * Epoch seconds of the last real connectivity query; starting at 0 means the first check
     * always queries the system.
     */
    private static long lastNetworkCheck;
    /**
     * Cached connectivity answer, returned while the cache window is open; it starts true.
     */
    private static boolean userIsNetworkConnected = true;

    private static AppUpdateManager appUpdateManager;
    private static InstallStateUpdatedListener installStateUpdatedListener;
    private static int versionNumberToUpdate;

    /**
     * Set by onPause and cleared by onResume, so it reflects whether the activity is currently in
     * the background.
     */
    private static boolean appPaused;
    /**
     * True between onResume and onStop; combined with FlutterViewActivity.isMovingToFlutter to
     * tell real app resumes from switches between the app's own screens.
     */
    private static boolean isMovingToGame;

    /**
     * Must run once from the host activity before any other call, since every helper below
     * receives the activity here and the getters depend on the activity and context fields.
     */
    public static void init(Activity currentActivity, FlutterEngine flutterInstance) {
        activity = currentActivity;
        context = currentActivity;
        AdIntelligence.init(activity);
        Analytics.init(activity);
        Controller.setContext(activity);
        FacebookWrapper.setActivity(activity);
        Experiment.setContext(activity);
        Track.setContext(activity);
        User.setContext(activity);
        Speak.setActivity(activity);
        PSRuntime.init(activity);
        PSServerTime.init(activity);
        FlutterBridge.setActivity(activity, flutterInstance);
        PSNotifPermAndroid.init();

        // Interval equals duration, so the timer exists only to run onFinish once after
        // delayedInitTime ms (1500 by default), keeping ad and Facebook setup off the launch path.
        new CountDownTimer(delayedInitTime, delayedInitTime) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                PSAds.init(activity);
                FacebookWrapper.get();
            }
        }.start();

        // A tracking setup failure is only printed, so init still goes on to report device info.
        try {
            // initialize the tracking manager
            Track.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //update the device info to be sent to reports
        String cpuArchitecture = PSUtil.getCpuArch();
        // Every value is turned into a string; width and height become "0" and the country becomes
        // "" if activity were null.
        Analytics.setDeviceInfo(cpuArchitecture, PSUtil.getDeviceWidth() + "", PSUtil.getDeviceHeight() + "", getDeviceModel(), getDeviceId(), getCountry(), PSUtil.isOnline() + "");
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setDelayedInitTime(int _delayedInitTime) {
        delayedInitTime = _delayedInitTime;
    }

    /**
     * Game logic is created before the ads layer sees onCreate.
     */
    public static void onCreate(Bundle savedInstanceState) {
        GameSpecific.onCreate();
        PSAds.onCreate(activity);
    }

    public static void onStart() {
        Log.d("jigsaw", "activity starting");
        FlutterBridge.sendStateToFlutterModule("psUtil", "onStart");
        GameSpecific.onStart();
        PSAds.onStart(activity);
    }

    /**
     * Either the game restarts from scratch, or its recorded background time is reset to 0 so
     * later checks start fresh.
     */
    public static void onRestart(Context restartContext) {
        Log.d("jigsaw", "activity re-starting");
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(restartContext);
        } else {
            GameSpecific.setActivityBackgroundTime(0L);
        }
        FlutterBridge.sendStateToFlutterModule("psUtil", "onRestart");
        GameSpecific.onRestart(restartContext);
        PSAds.onRestart(activity);
    }

    /**
     * isMovingToGame is set true before isActualAppResume runs, so inside this method that check
     * reduces to whether FlutterViewActivity.isMovingToFlutter is false; app-open analytics, the
     * server time fetch and the game resume happen only then.
     */
    public static void onResume() {
        Log.d("jigsaw", "activity resuming");
        appPaused = false;
        isMovingToGame = true;
        FlutterBridge.sendStateToFlutterModule("psUtil", "onResume");
        if (isActualAppResume()) {
            Analytics.setAppOpen();
            PSServerTime.fetchServerTime();
            GameSpecific.onResume();
        }
        // The resume report and the ads callback run on every resume, including switches between
        // the app's own screens.
        Analytics.sendReport("App resumed");
        PSAds.onResume(activity);
    }

    public static void onPause() {
        appPaused = true;
        FlutterBridge.sendStateToFlutterModule("psUtil", "onPause");
        GameSpecific.onPause();
        Analytics.sendReport("App paused");
        PSAds.onPause(activity);
    }

    /**
     * Clearing this flag marks that the activity has left the foreground, so the next onResume can
     * count as a real app resume.
     */
    public static void onStop() {
        isMovingToGame = false;
        FlutterBridge.sendStateToFlutterModule("psUtil", "onStop");
        GameSpecific.onStop();
        PSAds.onStop(activity);
    }

    public static void onDestroy() {
        FlutterBridge.sendStateToFlutterModule("psUtil", "onDestroy");
        GameSpecific.onDestroy();
        PSAds.onDestroy(activity);
    }

    public static void onBackPressed() {
        FlutterBridge.sendStateToFlutterModule("psUtil", "onBackPressed");
        GameSpecific.onBackPressed();
        PSAds.onBackPressed(activity);
    }

    /**
     * The result goes to the game first, then to the Facebook callback manager; only a result that
     * neither handles reaches the local switch. If no callback manager exists, nothing is handled
     * here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean result = GameSpecific.onActivityResult(requestCode, resultCode, data);

        CallbackManager callbackManager = FacebookWrapper.getCallbackManager();

        if (!result && callbackManager!=null && !callbackManager.onActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves

            switch (requestCode) {
                // A speech-recognition result; cancelled or failed results are ignored.
                case PSConstants.REQ_CODE_SPEECH_INPUT: {
                    if (resultCode != Activity.RESULT_OK)
                        break;
                    if (data != null) {
                        // Only the first recognition candidate is logged; nothing is passed on.
                        List<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        Log.i("jigsaw", "Result of speech input:" + text.get(0));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces the context used by the path, network, device id, version code and update helpers;
     * activity-based helpers are unaffected.
     */
    public static void setContext(Context _context) {
        context = _context;
    }

    public static void handleNotifClick(Bundle bundle) {
        GameSpecific.handleNotifClick(bundle);
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Parent of the cache directory, which is the app's private data root.
     */
    public static String getBaseDirPath() {
        return context.getCacheDir().getParent();
    }

    public static String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null when the external cache directory is unavailable, because the resulting
     * exception is swallowed.
     */
    public static String getExternalBaseDirPath() {
        String path = null;
        try {
            path = context.getExternalCacheDir().getParent();
        } catch (Exception e) {
        }
        return path;
    }

    public static boolean getAppPaused() {
        return appPaused;
    }

    /**
     * Returns a percentage. On Lollipop and above it asks BatteryManager directly. On older
     * versions it reads the sticky battery broadcast and scales it: level 45 with scale 50 gives
     * 45*100/50 = 90.
     */
    public static int getBatteryLevel() {
        int batteryLevel = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = new ContextWrapper(activity.getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        return batteryLevel;
    }

    public static String getAndroidId() {
        // Reads the same ANDROID_ID as getDeviceId but through activity, and logs it.
        String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("jigsaw", "Android id for user:" + device_id);
        return device_id;
    }

    /**
     * Divides pixel sizes by densityDpi, which gives inches, truncates each to an int, then takes
     * the diagonal. For example, 1080x1920 at 480 dpi gives 2 and 4, so sqrt(20) ≈ 4.47, which is
     * below 5.7 and returns false.
     */
    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mWidthPixels = metrics.widthPixels;
        int mHeightPixels = metrics.heightPixels;
        int widthDpi = metrics.densityDpi;
        int heightDpi = metrics.densityDpi;
        int mWidthDp = (int) (mWidthPixels / (float) widthDpi);
        int mHeightDp = (int) (mHeightPixels / (float) heightDpi);
        double screenInches = Math.sqrt(mWidthDp * mWidthDp + mHeightDp * mHeightDp);
        return (screenInches >= 5.7);
    }

    /**
     * Lazily builds one shared Volley queue on the application context, so it outlives the
     * activity; callers get the same queue on every call.
     */
    public static RequestQueue getmRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack stack = new HurlStack();
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    /**
     * Forwards the deep-link URI of an incoming intent to Adjust for attribution.
     */
    public static void handleNewIntent(Intent intent) {
         Log.d("jigsaw", "Adjust log: the deeplinkg parameters: " + intent.getDataString());
         Adjust.appWillOpenUrl(intent.getData(), context);
    }


    public static boolean isOnline() {
        if (!PSUtil.hasNetworkConnectivity()) {
            return false;
        } else
            return true;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getCpuArch() {
        return android.os.Build.CPU_ABI;
    }

    /**
     * Answers from cache while less than NETWORK_CHECK_INTERVAL seconds have passed; otherwise it
     * asks ConnectivityManager and counts any active network as connected. With a null context it
     * returns false without updating the timestamp, so the next call queries again.
     */
    public static boolean hasNetworkConnectivity() {

        long currentTSinSec = PSUtil.getCurrentTimestamp();

        // reuse the last result if it was checked less than 5 seconds ago
        if (currentTSinSec - lastNetworkCheck < PSConstants.NETWORK_CHECK_INTERVAL) {
            return userIsNetworkConnected;
        }

        if (context == null) {
            Log.i("jigsaw", "Context not set in hasNetworkConnectivity");
            return false;
        }

        lastNetworkCheck = currentTSinSec;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            userIsNetworkConnected = false;
            return userIsNetworkConnected;
        } else {
            userIsNetworkConnected = true;
            return userIsNetworkConnected;
        }
    }

    /**
     * Result lies in [min, max - 1]: for min 3 and max 7, Math.random() * 4 truncates to 0..3,
     * giving 3..6. Equal bounds always return min.
     */
    public static int getRandomIntInRange(int min, int max) {
        return min + (int) (Math.random() * ((max - min)));
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Integer division truncates, so 1999 ms becomes 1 second.
     */
    public static long getCurrentTimestamp() {
        long currentTSinMs = getCurrentTimestampMs();
        return (currentTSinMs / 1000);
    }

    /**
     * Seconds since boot from elapsedRealtime, which keeps counting during deep sleep; the value
     * is cast to int.
     */
    public static int getSystemUpTime() {
        return (int) (SystemClock.elapsedRealtime()/ 1000);
    }

    /**
     * Only normal ringer mode allows sound. Vibrate and silent block it. Unknown modes and lookup
     * failures keep the default true.
     */
    public static boolean isSoundPlayable() {
        boolean soundPlayable = true;

        try {
            AudioManager m = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            int am_state = m.getRingerMode();

            switch (am_state) {
                case AudioManager.RINGER_MODE_NORMAL:
                    soundPlayable = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    soundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    soundPlayable = false;
                    break;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return soundPlayable;
    }


    /**
     * The argument is compared by exact string equality with each installed package name, in a
     * linear scan over every installed application.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
        for (ApplicationInfo appInfo : installedApps) {
            if (appInfo.packageName.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skipped when the activity is missing or finishing; otherwise a short toast is posted centred
     * on the UI thread, so it can be called from any thread.
     */
    public static void showMessage(String message) {
        if (activity == null || activity.isFinishing()) {
            Log.i("jigsaw", "Activity not set in showMessage");
            return;
        }

        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });

    }

    /**
     * Returns "" rather than null when no context has been set.
     */
    public static String getDeviceId() {
        if (context == null) {
            Log.i("jigsaw", "Context not set in getDeviceId");
            return "";
        }

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns 0 when there is no context or the package lookup fails.
     */
    public static int getVersionCode() {
        if (context == null) {
            Log.i("jigsaw", "Context not set in getVersionCode");
            return 0;
        }

        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * The advertising ID call blocks and is rejected on the main thread; any failure, including
     * that one, yields "". fetchAdvId is the background alternative.
     */
    public static String getAdvertiserId() {
        String advId = "";
        try {
            advId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        }

        return advId;
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getOsCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Uses the default display metrics of the stored activity and returns 0 before init.
     */
    public static int getDeviceWidth() {
        if (activity == null) {
            Log.i("jigsaw", "Activity not set in getDeviceWidth");
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDeviceHeight() {
        if (activity == null) {
            Log.i("jigsaw", "Activity not set in getDeviceHeight");
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Returns the manifest versionName, or "0" when there is no activity or the lookup fails.
     */
    public static String getBuildVersion() {
        if (activity == null) {
            Log.i("jigsaw", "Activity not set in contactUs");
            return "0";
        }

        String buildVersion = "0";
        try {
            buildVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return buildVersion;
    }

    /**
     * Dialog is built on the UI thread; it can be dismissed by OK or the back key, but not by
     * touching outside it.
     */
    public static void showAlert(final String title, final String msg) {
        if (activity == null || activity.isFinishing()) {
            Log.i("jigsaw", "Activity not set in showAlert");
            return;
        }

        Log.i("jigsaw", "Showing Alert " + title + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg).setTitle(title).setCancelable(true)
                        .setPositiveButton("OK", (dialog, id) -> dialog.dismiss());

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * ISO country code of the SIM, "" when there is no activity; a lookup failure is logged and
     * also returns "".
     */
    public static String getCountry() {
        if (activity == null) {
            Log.i("jigsaw", "Activity not set in getCountry");
            return "";
        }

        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return countryCode;
    }

    /**
     * Returns 0 if the window service lookup fails.
     */
    public static float getDeviceRefreshRate() {
        float refreshRate = 0;

        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return refreshRate;
    }

    /**
     * Converts totalMem from bytes to mebibytes by dividing by 2^20: 4294967296 bytes gives 4096.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem / 0x100000L;
    }

    /**
     * True while either the native activity or the Flutter activity is in the foreground.
     */
    public static boolean isOnAnyAppActivity() {
        return isMovingToGame || FlutterViewActivity.isMovingToFlutter;
    }

    public static boolean isActualAppResume() {
        return !isMovingToGame || !FlutterViewActivity.isMovingToFlutter;
    }

    /**
     * Returns false without starting anything when the package has no launch intent, for example
     * when it is not installed.
     */
    public static boolean launchAnotherGame(String packageName) {
        boolean isAppLaunched =  false;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
            isAppLaunched =  true;
        }
        return isAppLaunched;
    }

    /**
     * Collects user, device and tracking fields into a helpCenter payload and hands it to Flutter
     * rather than posting it directly.
     */
    public static void contactUs(String reason, String reasonMore, String email, String category, String pnp, String puzzlesSolvedStr) {

        User user = null;
        String trackId = "";

        // If the user lookup fails, trackId stays "" and user stays null.
        try {
            user = User.get();
            trackId = user.getTrackingRefId();
        } catch (Exception e) {

        }

        JSONObject postData = new JSONObject();

        // Any exception inside this sequence stops filling at that key, but the partly filled
        // object is still sent below.
        try {

            postData.put("route", "helpCenter");

            postData.put("theme", category);

            postData.put("r", reason);
            postData.put("pi", user.getPsId());
            postData.put("tr", trackId);
            postData.put("g", "24");
            postData.put("c", "0");
            postData.put("v", getVersionCode() + "");
            postData.put("o", PSUtil.getOsVersion() + "");
            postData.put("a", "");
            postData.put("cc", PSUtil.getCountry());
            postData.put("m", PSUtil.getDeviceModel());
            postData.put("cn", user.getChosenName());
            postData.put("ce", user.getChosenEmail());
            postData.put("issue", reasonMore);
            postData.put("t", Track.getLastNJsTracking());
            postData.put("gi", user.getGameUserInfoHash());
            postData.put("createdAt", user.getCreated());
            postData.put("email", user.getEmail());
            postData.put("pnp", pnp);
            postData.put("p", "PuzzlesSolved^" + puzzlesSolvedStr);
        } catch (Exception e) {

        }

        FlutterBridge.sendDataToFlutterModule(postData.toString(), true);
    }

    /**
     * Runs the blocking advertising ID lookup on a background thread, then reports on the main
     * thread. On failure it sends "" and false.
     */
    public static void fetchAdvId() {
        new AsyncTask<Void, Void, Void>() {
            String advertiserId = "";
            boolean isLimitAdTracking = false;
            @Override
            protected Void doInBackground(Void... params) {
                Log.i("jigsaw", "advid: trying to retrieve adv id:");
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertiserId = idInfo.getId();
                    isLimitAdTracking = idInfo.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("route", "native");
                    data.put("action", "blockingCalls");
                    data.put("advertiserId", advertiserId);
                    data.put("isLimitAdTracking", isLimitAdTracking);
                    // The extra boolean flags are passed through to the bridge.
                    FlutterBridge.sendDataToFlutterModule(data.toString(), false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * Dispatches on the "a" argument, which must be present because a switch on a null String
     * throws. Numeric results are returned as strings, forceUpdate returns its own name after
     * starting the flow, and unknown actions return null.
     */
    public static String handleDartCall(MethodCall call) {
        String action = call.argument("a");
        Log.i("jigsaw", "flutter handle Dart Call - action:" + action);
        switch (action ) {
            case "getAdvertiserId":
                return getAdvertiserId();
            case "getTotalMemory":
                return  getTotalMemory() + "";
            case "getDeviceId":
                return getDeviceId();
            case "forceUpdate":
                forceUpdate();
                return "forceUpdate";
            case "isOnline":
                return PSUtil.isOnline() + "";
            case "getDeviceHeight" :
                return PSUtil.getDeviceHeight() + "";
            case "versionCode" :
                return PSUtil.getVersionCode() + "";
            case "getDeviceRefreshRate" :
                return PSUtil.getDeviceRefreshRate() + "";
            case "getAdjustId":
                return PSUtil.getAdjustId();
            case "getOsVersion" :
                return PSUtil.getOsVersion();
            case "getCountry":
                return PSUtil.getCountry();
            case "getDeviceModel":
                return PSUtil.getDeviceModel();
            case "getDeviceWidth":
                return PSUtil.getDeviceWidth() + "";
            default:
                return null;
        }
    }

    //    ================= Code for Force update ==================
    public static void forceUpdate() {
        // "0" disables the flow. "1" requests a flexible update and asks before installing. "2"
        // requests an immediate update. For any other non-"0" value no update flow starts here,
        // but a download that reaches DOWNLOADED is installed directly by the listener.
        String forceUpgradeVal = GameSpecific.getForceUpdateString();

        if("0".equals(forceUpgradeVal))
            return ;

        // appUpdateManager is reassigned on every call, and the previous call's listener is
        // unregistered first. The Install button in popupSnackbarForCompleteUpdate uses whichever
        // manager is current when it is tapped.
        if (installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        appUpdateManager = AppUpdateManagerFactory.create(context);


        // Fires on install-state changes; only the DOWNLOADED state acts, either showing the
        // install dialog for "1" or completing the update at once.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                appUpdateManager.getAppUpdateInfo();

                Log.i("jigsaw", "force update install start");
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    if(!"0".equals(forceUpgradeVal)) {
                        try{
                            if("1".equals(forceUpgradeVal))
                                popupSnackbarForCompleteUpdate();
                            else
                                appUpdateManager.completeUpdate();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

        Log.i("jigsaw","this is force update v "+forceUpgradeVal);
        // Registered before the info request so that download progress from the flow started below
        // is observed.
        appUpdateManager.registerListener(installStateUpdatedListener);

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {


            try{
                Log.i("jigsaw", "force update start " + appUpdateInfo.updateAvailability());
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Request the update.
                    Log.i("jigsaw", "force update available");
                    // Stores the version the store offers before any flow starts.
                    versionNumberToUpdate =appUpdateInfo.availableVersionCode();
                    if(!"0".equals(forceUpgradeVal)) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && "1".equals(forceUpgradeVal)) {
                            Log.i("jigsaw", "force update flexible");
                            // Request code 1 is the code the update flow's result comes back under
                            // in onActivityResult.
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    activity,
                                    1);
                        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && "2".equals(forceUpgradeVal)) {
                            Log.i("jigsaw", "force update immediate");
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    activity,
                                    1);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }).addOnFailureListener(e -> {
            Log.i("jigsaw", "force update failed");
            e.printStackTrace();
        });
    }

    /**
     * Shown on the UI thread once a flexible download finishes; it has no cancel button, but it
     * can be dismissed without installing.
     */
    public static void popupSnackbarForCompleteUpdate() {

        activity.runOnUiThread(() -> {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

            builder.setMessage("New update is ready!")
                    .setTitle("Download Completed");

            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if(appUpdateManager != null)
                        appUpdateManager.completeUpdate();
                }
            });

            android.app.AlertDialog dialog = builder.create();

            dialog.show();
        });
    }

    /**
     * Delegates to PSServerTime, which must have been initialised by init.
     */
    public static long getCurrentServerTime() {
        return PSServerTime.getCurrentTime();
    }

}

/*
 * Schedules the three daily notification alarms, builds paths under the app's data directory,
 * offers day-of-year helpers and runs Adjust purchase checks. Everything static needs the context
 * from setContext, and path helpers or alarms used before that fail. init starts fetching the
 * advertising id and the Firebase app instance id. An instance is created only to receive one
 * Adjust result, which it sends to the Flutter module.
 */
package in.mellavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONObject;

public class Util implements OnADJPVerificationFinished {

    private static Context context;
    private static Game game;

    public static void setContext(Context c) {
        context = c;
    }

    public static void init() {
        PSUtil.fetchAdvId();
        Analytics.fetchFirebaseAppInstanceId();
    }

    /**
     * Returns quietly, scheduling nothing, when there is no context or Game cannot be loaded.
     * Otherwise it clears old alarms and then sets the morning, evening and end-of-day slots.
     */
    public static void setupDailyAlarm() {
        if(context == null) {
            Log.i("jigsaw", "notif: Context not set in setupDailyAlarm");
            return;
        }
        Game game = null;
        try {
            if(!Game.isContextSet()) Game.setContext(context);
            game = Game.get();
        } catch (Exception e) {
            Log.i("jigsaw", "notif: game not loaded in setupDailyAlarm " + e.getMessage());
            return;
        }

        // Matching a PendingIntent ignores extras, so these bare intents cancel alarms set with an
        // "info" extra under the same request codes.
        cancelOlderPendingIntents(Constants.ALARM_MORNING, Constants.ALARM_NOTIF_RANGE_END);

        // All three slots share one minute taken from the game, for example 9:17, 18:17 and so on
        // at the slot hours.
        int minutes = game.getNotifRandomMinute();
        int puzzlesSolved = game.getPuzzlesCompleted();

        setSlotNotifAlarm(Constants.ALARM_MORNING, Constants.NOTIF_SLOT_MORNING, minutes, 0);
        setSlotNotifAlarm(Constants.ALARM_EVENING, Constants.NOTIF_SLOT_EVENING, minutes, 0);
        setSlotNotifAlarm(Constants.ALARM_EOD, Constants.NOTIF_SLOT_EOD, minutes, 0);
    }

    /**
     * Set a message notification in OS's alarm notif system
     * @param notifType - type of the notification, also used as the request code
     * @param hour - hour of day to send the message
     * @param min - minute to send the message
     * @param sec - second to send the message
     */
    public static boolean setSlotNotifAlarm(int notifType, int hour, int min, int sec) {
        // notifType is also the request code, so each type has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        Intent notificationIntent = new Intent(context, AlarmReceiver.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject mainData = new JSONObject();
        try {
            mainData.put("type", notifType);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        Bundle bundle = new Bundle();
        // The receiver gets the type as JSON in the "info" extra, for example {"type":3}.
        bundle.putString("info",  mainData.toString());
        notificationIntent.putExtras(bundle);
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast(context, notifType, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getBroadcast(context, notifType, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // For example, at 14:30 with hour 9 and minute 20, 14 is past 9, so the alarm is set for
        // tomorrow at 09:20. At 09:20 it also moves to tomorrow because the minute has arrived,
        // while at 09:19 it stays today.
        Calendar fireTime = Calendar.getInstance();
        int curHour = fireTime.get(Calendar.HOUR_OF_DAY);

        // if its later in day than currect notif time OR if its same hour, but min is later.
        if ((curHour == hour && fireTime.get(Calendar.MINUTE) >= min) || (curHour) > hour) {
            fireTime.add(Calendar.DATE, 1);
        }

        // Milliseconds are not reset, so they keep the value from the current time.
        fireTime.set(Calendar.HOUR_OF_DAY, hour);
        fireTime.set(Calendar.MINUTE, min);
        fireTime.set(Calendar.SECOND, sec);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling first keeps only one alarm per type.
        am.cancel(pendingIntent);

        // Only the three daily types are scheduled, as inexact daily repeats on RTC that do not
        // wake the device. Any other type is only cancelled, yet the method still returns true.
        if ((notifType == Constants.ALARM_MORNING || notifType == Constants.ALARM_EVENING || notifType == Constants.ALARM_EOD) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setInexactRepeating(AlarmManager.RTC, fireTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            Log.d("jigsaw", "notif: Setting up exact alarm in Android: " + notifType + " " + fireTime.getTime());
        }

        return true;
    }

    /**
     * start is inclusive and end exclusive. The first failure stops the loop, so codes after it
     * are not cancelled.
     */
    private static void cancelOlderPendingIntents(int start, int end) {
        Log.d("jigsaw", "notif: cancelling older pending alarms in range " + start + ":" + end);
        for(int i = start;i<end;i++) {
            try {
                Intent notificationIntent = new Intent(context, AlarmReceiver.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = null;
                if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    pendingIntent = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else{
                    pendingIntent = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
            } catch (Exception e) {
                Log.d("jigsaw", "notif: some error occured while cancelling alarms");
                break;
            }
        }
    }

    /**
     * Paths start from the parent of the files directory, the app's data directory. For example,
     * "x.json" gives "<data dir>/app_flutter/flutter-x.json".
     */
    public static String getFlutterFilePath(String filename) {
        return getFilesDirPath() + "/app_flutter/flutter-" + filename;
    }

    public static String getLocalStorageDir() {
        return getFilesDirPath() + "/app_flutter/";
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getParentFile().getAbsolutePath();
    }

    /**
     * Reads with the platform default charset and puts "\n" after every line, the last one
     * included. Any error gives an empty string.
     */
    public static String convertStreamToString(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            reader.close();

            return sb.toString();
        } catch (Exception e) {
            Log.i("jigsaw", "game: convertStreamToString exception " + e.getMessage());
            return "";
        }
    }

    /**
     * time is in seconds and is widened to long before being multiplied by 1000, so it does not
     * overflow. Only day-of-year values are compared and the year is ignored: day 40 against
     * today's day 45 gives -5, and 31 December against 1 January gives 364.
     */
    public static int daysBetween(int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) time * 1000);
        int backupDayOfYear = calendar.get(Calendar.DAY_OF_YEAR );
        return backupDayOfYear - getDayOfYear();
    }

    public static int getDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sends nothing and always reports false.
     */
    public static boolean sendJSCallBack(String key, String jsonString) {
        return false ;
    }

    //================================================================================
    // adjust specific
    //================================================================================

    public static void adjustPurchaseVerification(String productId, String purchaseToken, String developerPayload) {
        // A fresh Util is made for each request and acts as the callback for that request.
        AdjustPurchase.verifyPurchase(productId, purchaseToken, developerPayload, new Util());
    }


    @Override
    public void onVerificationFinished(ADJPVerificationInfo info) {
        // The status stays "Not verified" unless the state is Passed, Failed or Unknown. The
        // result goes to the Flutter module on route "native", with the hub flag true, and any
        // error is swallowed.
        String status = "Not verified";
        if (info.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed ) {
            status =  "Passed";
        } else if (info.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            status = "Failed";
        } else if (info.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
            status = "Unknown";
        }
        JSONObject req = new JSONObject();
        try {
            req.put("route", "native");
            req.put("action", "adjustPurchaseVerification");
            req.put("status", status);
            FlutterBridge.sendDataToFlutterModule(req.toString(),false, true);
        } catch (Exception e) {
        }
    }
}

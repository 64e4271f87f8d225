package in.mellavo.common;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import in.mellavo.GameSpecific;
import in.mellavo.jigsaw_puzzle.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

public class PSNotifPermAndroid extends AppCompatActivity{

    private static final String PERMISSION_GRANTED = "1", PERMISSION_DENIED ="0";

    private static MainActivity activity = null;




    /**
     * Until this runs, activity is null and every check returns false.
     */
    public static void init(){
        try {
            activity = GameSpecific.getActivity();
        }catch(Exception e){
            Analytics.logException(e);
        }
    }

    /*
    Checks and return if notification permission is granted or not.
     */
    public static boolean isNotifPermGrantedAndroid(){
        boolean isGranted = false;
        try{
            if(activity != null) {
                isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }catch(Exception e){
            Analytics.logException(e);
        }
        return isGranted;
    }

    /*
    Shows notif permission popup to user.
     */
    public static boolean requestNotifPermissionPopup(){
        if(isNotifPermGrantedAndroid()){
            return false;
        }
        try{
            if(activity != null) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, PSConstants.NOTIF_PERM_GRANT_CODE);
                return true;
            }
        }catch(Exception e){
            Analytics.logException(e);
        }
        return false;
    }

    /*
    Check if user has tapped DONT allow in the permission popup.
     */
    public static boolean tappedOnDontAllowOnce(){
        boolean tappedOnDontAllowOnce = false;
        try{
            if(activity != null) {
                tappedOnDontAllowOnce = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
            }
        }catch(Exception e){
            Analytics.logException(e);
        }
        return tappedOnDontAllowOnce;
    }

    /* Calls below func to inform game whether perm is granted or not.
     */
    public static void callBackOnRequestPermissionResult(boolean granted){
        // The game receives "1" for granted and "0" for denied.
        GameSpecific.callBackOnRequestPermissionResult(granted, PERMISSION_GRANTED, PERMISSION_DENIED);
    }

    /* Android only
       Checks and return if notifications can be sent or not.
       We check notifications permission, notifications channels permission. And return false if both/any
       is not enabled
     */
    public static boolean areNotificationsEnabled() {
        // app permission check
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyManager = (NotificationManager) Track.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(!mNotifyManager.areNotificationsEnabled()){
                return false;
            }
            // channels of app level check
            List<NotificationChannel> channelList = mNotifyManager.getNotificationChannels();
            for(NotificationChannel channel : channelList){
                if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                    return false;
                }
            }
            return true;
        }
        else {
            return NotificationManagerCompat.from(Track.context).areNotificationsEnabled();
        }
    }

    /* called from flutter, returns the result of the requested permission action as a string
     */
    public static String handleDartCall(MethodCall call) {
        String action = call.argument("a");
        Log.i("jigsaw", "flutter handle Dart Call - action:" + action);
        String result = null;
        switch (action){
            case "isNotifPermGrantedAndroid":
                result= "" +isNotifPermGrantedAndroid();
                break;
            case "requestNotifPermissionPopup":
                result= "" +requestNotifPermissionPopup();
                break;
            case "tappedOnDontAllowOnce":
                result= "" +tappedOnDontAllowOnce();
                break;
            case "areNotificationsEnabled":
                result= "" +areNotificationsEnabled();
                break;
        }
        return result;
    }



}

/*
 * Estimates current server time by pinging the game server once and storing its timestamp with the
 * device's elapsed-since-boot clock at that moment. The pair is kept in static fields and in
 * shared preferences, so it survives restarts. getCurrentTime loads the pair on first use and adds
 * the seconds elapsed since the sync. init must run first, because every method reads the stored
 * context.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class PSServerTime {
    private static Context context;
    /**
     * -1 means not yet loaded from preferences; 0 means no usable sync, so local time is used.
     */
    private static long lastServerSyncTime=-1, lastSyncedElapseTime=-1;
    private static boolean fetched = false;

    public static void init(Context context) {
        PSServerTime.context = context;
    }

    public static void fetchServerTime() {
        // fetched is set only in onSuccess, so each call after a failed or pending ping sends a
        // new request.
        if (!fetched) {
            try {
                HashMap<String, String> data = new HashMap<>();
                JSONObject dataObj = new JSONObject();
                dataObj.put("c", "user");
                dataObj.put("a", "ping");
                data.put("data", dataObj.toString());
                Controller controller = new Controller("https://prod.game-server.example/login/rest");
                Controller.setContext(context);
                controller.setServerRespHandlerObject(new PSServerTimeResponseHandler());
                controller.sendHttpRequest("user", "ping", data);
            } catch (Exception e){
                e.printStackTrace();
                Log.e("jigsaw", "Server Time Error Logs: " + e.toString());
            }
        }
    }

    public static long getCurrentTime(){
        if(lastServerSyncTime == -1 || lastSyncedElapseTime == -1){
            SharedPreferences prefs = context.getSharedPreferences("in.mellavo.jigsaw_puzzle.serverTimePrefs",
                    Context.MODE_PRIVATE);
            lastServerSyncTime = prefs.getLong("last_synced_server_time", 0);
            lastSyncedElapseTime = prefs.getLong("last_synced_elapsed_time",0);
            sanitizeServerTime();
        }
        if(lastServerSyncTime == 0)
            return PSUtil.getCurrentTimestamp();
        else
            return lastServerSyncTime + ((SystemClock.elapsedRealtime()/1000) - (lastSyncedElapseTime/1000));
    }

    public static void resetTime() {
        // Zeros rather than -1, so getCurrentTime does not reload preferences and uses local time
        // until a new sync succeeds.
        lastServerSyncTime = 0;
        lastSyncedElapseTime = 0;
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("in.mellavo.jigsaw_puzzle.serverTimePrefs",
                Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.putLong("last_synced_server_time", lastServerSyncTime);
        prefsEditor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
        prefsEditor.apply();
    }

    private static void sanitizeServerTime() {
        // elapsedRealtime restarts at boot, so a stored value ahead of it means a reboot and the
        // stored pair no longer lines up; resetting sends later calls to local time.
        if(lastServerSyncTime != -1 && lastSyncedElapseTime != -1 &&
        lastSyncedElapseTime > SystemClock.elapsedRealtime()){
            resetTime();
        }
    }

    public static class PSServerTimeResponseHandler extends Controller.ServerResponseHandler {
        // This method is called if we can properly communicate with Server
        @Override
        public void onSuccess(String responseString) {
            try {
                JSONObject responseObj = new JSONObject(responseString);
                // The server sends "ts" as a string, and it is parsed to a long; a missing or
                // non-numeric value leaves the earlier sync untouched.
                lastServerSyncTime = Long.parseLong(responseObj.getString("ts"));
                // Records the elapsed clock just after the reply arrives, so the request's travel
                // time is not counted.
                lastSyncedElapseTime = SystemClock.elapsedRealtime();
                SharedPreferences.Editor prefsEditor = context.getSharedPreferences("in.mellavo.jigsaw_puzzle.serverTimePrefs",
                        Context.MODE_PRIVATE).edit();
                prefsEditor.clear();
                prefsEditor.putLong("last_synced_server_time", lastServerSyncTime);
                prefsEditor.putLong("last_synced_elapsed_time",lastSyncedElapseTime);
                prefsEditor.apply();
                fetched = true;
            }catch (Exception e){
                e.printStackTrace();
                Log.e("jigsaw", "Server Time Error Logs: " + e.toString());
            }
        }

        // This method is called if the server request fails
        @Override
        public void onFailure(VolleyError error){
        }
    }
}

/*
 * Holds a runtime configuration object that is read once from the local-storage file
 * PSRuntime.json and served by key. A missing or unparsable file keeps the current object, which
 * starts empty, so lookups then fall back to their defaults.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime {
    private static Context context;
    static private JSONObject rawRuntime = new JSONObject();

    public static void init(Context context) {
        setContext(context);
        load();
    }

    public static void setContext(Context context) {
        PSRuntime.context = context;
    }

    public static boolean load(){
        try{
            String runtime = GameSpecific.loadFromLocalStorage("PSRuntime.json");
            Log.d("jigsaw", runtime);
            // Replaced only after a successful parse, so a failed load keeps the previous values.
            rawRuntime = new JSONObject(runtime);
            return true;
        }catch(Exception e){
            Log.i("jigsaw", "No data for PSRuntime yet.");
            return false;
        }
    }

    public static String getRawRuntimeString(String key){
        Log.d("jigsaw", "calling getRawRuntime PSRuntime" + key);
        String value = null;
        try{
            // A missing key or a non-string value is logged to Analytics, and null is returned.
            value = rawRuntime.getString(key);
            Log.d("jigsaw", "value getRawRuntime PSRuntime" + value);
            }catch(Exception e){
            Analytics.logException(e);
        }
        return value;
    }

    public static int getRawRuntimeInt(String key){
        Log.d("jigsaw", "calling getRawRuntime PSRuntime" + key);
        int value = 0;
        try{
            // A missing or non-numeric key gives 0, so 0 cannot be told apart from an absent
            // value.
            value = rawRuntime.getInt(key);
            Log.d("jigsaw", "value getRawRuntime PSRuntime" + value);
        }catch(Exception e){
            Analytics.logException(e);
        }
        return value;
    }
}

/*
 * Holds this game's tag, id and quest file names, and passes calls on to the shared helpers. Most
 * methods forward straight to Util, FlutterBridge, PSUtil, Analytics, XPromoUtil, Quests or
 * GameSpecific, without any logic of their own.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

public class PSPNGameSpecific {
    public static final String TAG = "jigsaw";
    public static final int GAME_ID = 24;

    /**
     * Names of the JSON files for quests, quest notifications and come-back notifications.
     */
    public static final String QUESTS_DATA = "js_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_js_quests.json";
    public static final String QUESTS_COME_BACK_NOTIF = "come_back_notif_js_quests.json";

    //================================================================================
    // Handler for PSPN -> GameSpecific functions
    //================================================================================

    public static void setContext(Context context){ Track.setContext(context);}

    /**
     * The boolean that Util.sendJSCallBack returns is dropped here.
     */
    public static void sendJSCallBack(String callbackName, String callbackArguments) {
        Util.sendJSCallBack(callbackName, callbackArguments);
    }

    /**
     * The overload without isHub leaves the hub choice to FlutterBridge's two-argument form.
     */
    public static void    sendDataToFlutterModule(String json, boolean addDataToQueue) {
        FlutterBridge.sendDataToFlutterModule(json, addDataToQueue);
    }

    public static void saveFileAs(String filePath, byte[] data) {
    }

    public static void showMessage(String message) {
        PSUtil.showMessage(message);
    }

    public static void logException(Exception ex) {
        Analytics.logException(ex);
    }

    public static void gettingSharedData(String fromJson, String shareOrget){
        XPromoUtil.gettingSharedData(fromJson, shareOrget);
    }

    public static void shareDataBetweenGames(String fromJson, String shareOrget){
        XPromoUtil.shareDataBetweenGames(fromJson, shareOrget);
    }


    public static void saveNotifData(final int type, final boolean isDaily, final boolean isComebackNotif) {
        Quests.saveNotifData(type, isDaily, isComebackNotif);
    }

    /**
     * Storage goes through GameSpecific, where loading returns null and saving returns true
     * whatever the key.
     */
    public static String loadFromLocalStorage ( String key ) {
        return GameSpecific.loadFromLocalStorage(key);
    }

    public static boolean saveToLocalStorage(String key, String data) {
        return GameSpecific.saveToLocalStorage(key, data);
    }

    public static void sendDataToFlutterModule(String json, boolean addDataToQueue , boolean isHub) {
        FlutterBridge.sendDataToFlutterModule(json, addDataToQueue , isHub);
    }

    /**
     * track is unboxed for the comparison, so a null track throws NullPointerException. When track
     * is 0, level is dereferenced too and must not be null.
     */
    public static void sendXpromoNotifTracking(String msgId, String image, Integer track, Integer level) {
        if (track == 0) {
            level.toString();
        }
    }

    public static long getCurrentServerTime() {
        return PSUtil.getCurrentServerTime();
    }
}

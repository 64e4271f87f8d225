/*
 * Holds the daily-quest notification state and the cross-promotion notification settings as a
 * lazily created singleton, read from JSON files in local storage through PSPNGameSpecific.
 * setContext must be called before get, which creates the instance once and reloads it from
 * storage on every call. load reads notif_js_quests.json, or js_quests.json when that file is
 * missing or empty. It takes the cross-promotion settings from come_back_notif_js_quests.json when
 * that file has content, and otherwise from the same quest object. The static save methods write
 * those files, and the changes show up on the next get.
 */
package in.mellavo.pspn;

import android.content.Context;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quests {

    /**
     * Single shared instance; get creates it on first use and reuses it afterwards.
     */
    private static Quests quests;
    /**
     * get only checks that this is non-null before building the instance.
     */
    private static Context context;

    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;
    private long dailyQuestUnlockTime = 0;

    private JSONObject xpromoNotfInformation;
    private JSONArray xpromoNotfAlarmsInformation;
    private int xpromoNotifCap;
    private boolean shouldSetXpromoAlarm;
    private ArrayList<String> xpromoNotifStrings;
    private ArrayList<Double> xpromoNotifRewards;
    private ArrayList<Integer> xpromoNotifRewardType;
    private boolean shouldObeyGlobalNotifCap;

    /**
     * These defaults stay until load finds the matching keys. With empty lists, every lookup by
     * notif type returns "" or 0.
     */
    private Quests() {
        xpromoNotfInformation = new JSONObject();
        xpromoNotfAlarmsInformation = new JSONArray();
        shouldObeyGlobalNotifCap = true;
        xpromoNotifCap = 0;
        shouldSetXpromoAlarm = false;
        xpromoNotifStrings = new ArrayList<>();
        xpromoNotifRewards = new ArrayList<>();
        xpromoNotifRewardType = new ArrayList<>();
    }

    /**
     * Throws when setContext has not been called. Otherwise every call reloads from storage, and
     * keys absent from storage keep their earlier values.
     */
    public static Quests get() throws Exception {
        if(context == null) {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }
        if(Quests.quests == null) {
            Quests.quests = new Quests();
        }

        // The result of load is ignored. On failure, the fields keep their defaults or the values
        // from the last successful load.
        Quests.quests.load();

        return Quests.quests;
    }

    public static void setContext(Context context) {
        Quests.context = context;
    }
    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * The file is replaced with just these three keys. So when come_back_notif_js_quests.json is
     * empty, load finds no xpromoNotifs key in it and the cross-promotion settings stay as they
     * were.
     */
    public static void saveNotifData(int dailyQuestUnlockTime, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shouldShowDailyQuestNotif", shouldShowDailyQuestNotif);
            obj.put("isDailyQuestCompleted", isDailyQuestCompleted);
            obj.put("dailyQuestUnlockTime", dailyQuestUnlockTime);
            PSPNGameSpecific.saveToLocalStorage("notif_js_quests.json", obj.toString());
        }
        catch (Exception e) {
            // Errors are logged, not thrown, so callers never learn that the save failed.
            PSPNGameSpecific.logException(e);
        }
    }

    public static void saveXpromoNotifData(String data) {
        try {
            // The data is parsed before it is saved, so text that is not a JSON object is logged
            // and nothing is written.
            JSONObject obj = new JSONObject(data);
            PSPNGameSpecific.saveToLocalStorage("come_back_notif_js_quests.json", obj.toString());
        }
        catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }

    private boolean load() {
        JSONObject obj;
        try {
            String filename = "notif_js_quests.json";
            String notifFile = PSPNGameSpecific.loadFromLocalStorage(filename);
            String questsObj;
            // A missing or empty notification file falls back to js_quests.json. A null result
            // there returns false; an empty string fails to parse below and also ends in false.
            if(notifFile == null || notifFile.equals("")) {
                filename = "js_quests.json";
                questsObj = PSPNGameSpecific.loadFromLocalStorage(filename);
                if(questsObj == null) {
                    return false;
                }
            }
            else {
                questsObj = notifFile;
            }
            obj = new JSONObject(questsObj);
            // isNull is true for both a missing key and a JSON null, so such keys keep the current
            // value.
            if(!obj.isNull("shouldShowDailyQuestNotif")) {
                this.shouldShowDailyQuestNotif = obj.getBoolean("shouldShowDailyQuestNotif");
            }

            if(!obj.isNull("isDailyQuestCompleted")) {
                this.isDailyQuestCompleted = obj.getBoolean("isDailyQuestCompleted");
            }
            if(!obj.isNull("dailyQuestUnlockTime")) {
                this.dailyQuestUnlockTime = obj.getLong("dailyQuestUnlockTime");
            }

            String xpromoQuestsObj = PSPNGameSpecific.loadFromLocalStorage("come_back_notif_js_quests.json");
            // The come-back file, when it has content, supplies all the cross-promotion settings;
            // the quest object is used only otherwise.
            if(xpromoQuestsObj != null && !xpromoQuestsObj.equals(""))
                this.setUpXpromoNotifInformation(new JSONObject(xpromoQuestsObj));
            else
                this.setUpXpromoNotifInformation(obj);
        } catch (Exception e) {
            // Parse errors in either file end up here too. Fields already assigned above keep
            // their new values.
            PSPNGameSpecific.logException(e);
            Log.i("jigsaw", "No data for quest yet.");
            return false;
        }

        return true;
    }

    public boolean getShouldShowDailyQuestNotif() {
        return this.shouldShowDailyQuestNotif;
    }

    public boolean getIsDailyQuestCompleted() {
        return this.isDailyQuestCompleted;
    }

    public long getDailyQuestUnlockTime() {
        return this.dailyQuestUnlockTime;
    }

    public JSONArray getXpromoNotifAlarmsInformation() {
        return xpromoNotfAlarmsInformation;
    }

    public int getXpromoNotifCap() {
        return xpromoNotifCap;
    }

    public boolean getShouldObeyGlobalNotifCap() {
        return shouldObeyGlobalNotifCap;
    }

    /**
     * Types at or past the list size get "". For example, with two strings loaded, type 2 returns
     * "".
     */
    public String getNotifStringForType(int notifType) {
        if(notifType < this.xpromoNotifStrings.size()) {
            return this.xpromoNotifStrings.get(notifType);
        }
        else {
            return "";
        }
    }

    /**
     * Same bound as the strings: a type past the loaded rewards gives 0.
     */
    public double getNotifRewardForType(int notifType) {
        if(notifType < this.xpromoNotifRewards.size()) {
            return this.xpromoNotifRewards.get(notifType);
        }
        else {
            return 0;
        }
    }

    /**
     * A type past the loaded reward types gives 0.
     */
    public int getNotifRewardType(int notifType) {
        if(notifType < this.xpromoNotifRewardType.size()) {
            return this.xpromoNotifRewardType.get(notifType);
        }
        else {
            return 0;
        }
    }

    public boolean isShouldSetXpromoAlarm() {
        return shouldSetXpromoAlarm;
    }

    /**
     * Reads the nested xpromoNotifs object. Each key that is present overwrites its field, and
     * missing keys keep earlier values. Any exception silently stops the remaining keys, while
     * fields set before it stay changed.
     */
    public void setUpXpromoNotifInformation(JSONObject questsObj){
        try {
            if (!questsObj.isNull("xpromoNotifs")) {
                xpromoNotfInformation = questsObj.getJSONObject("xpromoNotifs");

                if(!xpromoNotfInformation.isNull("xpromoNotfInformation")) {
                    // The alarm list comes from a key of the same name nested inside xpromoNotifs.
                    xpromoNotfAlarmsInformation = xpromoNotfInformation.getJSONArray("xpromoNotfInformation");
                }

                if(!xpromoNotfInformation.isNull("xpromoNotifCap")) {
                    xpromoNotifCap = xpromoNotfInformation.getInt("xpromoNotifCap");
                }

                if (!xpromoNotfInformation.isNull("globalNotifCap")) {
                    // The value may arrive as a number or a boolean. 1 or true gives true, any
                    // other integer gives false, and any other type, such as the string "1", is
                    // logged and gives false.
                    Object valueFromServer = xpromoNotfInformation.get("globalNotifCap");
                    boolean isIgnoreCap;
                    try {
                        if(valueFromServer instanceof Integer)
                            isIgnoreCap = xpromoNotfInformation.getInt("globalNotifCap") == 1;
                        else if(valueFromServer instanceof Boolean)
                            isIgnoreCap = xpromoNotfInformation.getBoolean("globalNotifCap");
                        else
                            throw new Exception("XpromoNotifs globalNotifCap exception " + valueFromServer.toString());
                    }
                    catch (Exception e){
                        PSPNGameSpecific.logException(e);
                        isIgnoreCap = false;
                    }
                    // The flag worked out above becomes shouldObeyGlobalNotifCap. For example, a
                    // value of 0 gives false and a value of 1 gives true.
                    shouldObeyGlobalNotifCap = isIgnoreCap;
                }

                if(!xpromoNotfInformation.isNull("shouldSetXpromoAlarm")) {
                    shouldSetXpromoAlarm = xpromoNotfInformation.getBoolean("shouldSetXpromoAlarm");
                }
                // The strings, rewards and reward types are indexed by notif type. Each list given
                // replaces the one loaded before.
                if(!xpromoNotfInformation.isNull("notifString")) {
                    JSONArray xpromoNotifStrings = xpromoNotfInformation.getJSONArray("notifString");
                    // The list is cleared before it is filled. So an element that fails to convert
                    // leaves only the items before it, and the later keys are skipped.
                    this.xpromoNotifStrings.clear();
                    for (int i = 0; i < xpromoNotifStrings.length(); i++) {
                        this.xpromoNotifStrings.add(xpromoNotifStrings.getString(i));
                    }
                }
                if(!xpromoNotfInformation.isNull("notifRewards")) {
                    JSONArray xpromoNotifRewards = xpromoNotfInformation.getJSONArray("notifRewards");
                    this.xpromoNotifRewards.clear();
                    for (int i = 0; i < xpromoNotifRewards.length(); i++) {
                        // getDouble throws on a non-numeric element, which leaves this list partly
                        // filled.
                        this.xpromoNotifRewards.add(xpromoNotifRewards.getDouble(i));
                    }
                }
                if(!xpromoNotfInformation.isNull("notifRewardType")) {
                    JSONArray xpromoNotifRewardType = xpromoNotfInformation.getJSONArray("notifRewardType");
                    this.xpromoNotifRewardType.clear();
                    for (int i = 0; i < xpromoNotifRewardType.length(); i++) {
                        this.xpromoNotifRewardType.add(xpromoNotifRewardType.getInt(i));
                    }
                }
            }
        }
        catch (Exception e){

        }
    }


}

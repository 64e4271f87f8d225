/*
 * Keeps a single lazily built store of tracking entries in local storage and turns counter events
 * into colon-joined tracking messages. Callers must call setContext before get(); get() builds the
 * instance once, and load() wraps each stored item with a rolling tracking id that save() strips
 * off again. Every trackCounter variant tags its message with the current timestamp and checks it
 * against one shared static map, so the same message with the same timestamp goes out once.
 * Messages leave either as a JSON callback to the game side, delayed on a shared timer until
 * platform init completes, or through trackCounterImmediate as an HTTP post built from user or
 * game ids.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.Game;
import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Track {
    public static Track track;
    public static Context context;
    /**
     * Refreshed by the constructor and by trackCounterImmediate for non-Flutter games; a failed
     * User.get() leaves the earlier value in place.
     */
    private static User user;
    private static Game game;
    private long lastSync = 0;
    private int versionCode = 0;

    public final static String DATA = "data";
    public final static String TRACKID = "trackId";
    /**
     * Each element is an object holding TRACKID (a string index) and DATA (the stored item), as
     * built in load().
     */
    private static CopyOnWriteArrayList<JSONObject> trackingData;
    private static int trackingIndex = 0;
    private int origin = 0;
    private static boolean attemptImmediateSync = false;
    public static int uniformError = 0;
    static String lastNJSTracking = "";
    static int lastNJSTrackingCount = 0;
    /**
     * Grows by one key per distinct message-plus-timestamp; nothing shown removes keys, so a key
     * blocks its message for the life of the process.
     */
    private static HashMap<String, Boolean> trackingMap = new HashMap<String, Boolean>();
    /**
     * One shared timer thread runs all delayed callbacks in the order of their due times.
     */
    private static final Timer callbackTimer = new Timer();
    public static Controller trackController;


    private Track() {
        try {
            user = User.get();
        } catch (Exception e) {
            Log.i("jigsaw", "No tracking data yet");
        }
    }

    /**
     * Only the first successful call constructs and loads the instance; later calls return it
     * without reloading storage.
     */
    public static Track get() throws Exception {
        if (context == null) {
            throw new Exception("Tracking context needs to be set before getting tracking object.");
        }
        if (track == null) {
            track = new Track();
            track.load();
        }
        return track;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean attemptSync() {
        return attemptImmediateSync;
    }

    private static void setAttemptSync(boolean attempt) {
        attemptImmediateSync = attempt;
    }

    public long getLastSync() {
        return lastSync;
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {
        return trackingData;
    }


    public int getNumEntries() {
        return trackingData.size();
    }

    /**
     * If any step throws, including a missing "lastSync" key after the items were parsed, the
     * catch replaces the list with an empty one and draws a fresh origin. The result is always a
     * usable, possibly empty, list.
     */
    private void load() {
        try {
            String fileData = GameSpecific.loadFromLocalStorage("");
            JSONObject fullObject = new JSONObject(fileData);
            JSONArray items = fullObject.getJSONArray(DATA);
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            for (int i = 0; i < items.length(); i++) {
                // Ids come from the shared counter, so a reload assigns new ids rather than
                // reusing saved ones.
                JSONObject temp = new JSONObject().put(TRACKID, "" + getNextTrackingIndex()).put(DATA, items.getJSONObject(i));
                trackingData.add(temp);
            }
            lastSync = fullObject.getLong("lastSync");
            if (fullObject.has("origin")) {
                origin = fullObject.getInt("origin");
            } else {
                // Origin is random only when storage lacks one; save() then persists it so it
                // stays the same across launches.
                origin = PSUtil.getRandomIntInRange(1, PSConstants.TRACK_ORIGIN_MAX);
                Log.i("jigsaw", "Creating new origin:" + origin);
            }
            if (fullObject.has("trackingIndex")) {
                trackingIndex = fullObject.getInt("trackingIndex");
            }
            getVersionCode();
        } catch (Exception e) {
            Log.i("jigsaw", "No tracking data yet.");
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            origin = PSUtil.getRandomIntInRange(1, PSConstants.TRACK_ORIGIN_MAX);
            Log.i("jigsaw", "Creating new origin:" + origin);
        }
    }

    /**
     * Zero doubles as "not fetched", so a failed lookup is retried on the next call instead of
     * being cached.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    /**
     * Only the DATA part of each entry is written; TRACKID is not persisted. Returns false after
     * logging if JSON building or storage throws.
     */
    public boolean save() {
        try {
            JSONObject fullObject = new JSONObject();
            Iterator<JSONObject> it = trackingData.iterator();
            JSONArray items = new JSONArray();
            while (it.hasNext()) {
                items.put(it.next().getJSONObject(Track.DATA));
            }
            fullObject.put(DATA, items);
            fullObject.put("lastSync", lastSync);
            fullObject.put("origin", origin);
            fullObject.put("trackingIndex", trackingIndex);
            String data = fullObject.toString();
            GameSpecific.saveToLocalStorage("", data);
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Drops known engine log lines and returns; everything else is treated as a script error,
     * tracked, sent as an analytics event and optionally shown in an alert.
     */
    public static void trackCounterCpp(String groupName, String key1, String key2, String key3, String key4, String key5, String key6, String key7, String key8) {
        // Known engine log noise is not tracked
        if (key2.startsWith("cocos2d: fullPathForFilename:")
                || key2.startsWith("DEBUG::")
                || key2.startsWith("TRACE::")
                || key2.startsWith("INFO::")
                || key2.startsWith("WARNING::")
                || key2.startsWith("ERROR::")
                || key2.startsWith("\n")
                || key2.startsWith("Inner ")
                || key2.startsWith("Evaluating ")
                || key2.startsWith("offest ")
                || key2.startsWith("ScriptingCore:: evaluateScript fail:")
                || key2.startsWith("In the constructor of")
                || key2.startsWith("Number of")
                || key2.startsWith("cocos2d: SpriteBatchNode:")
                || key2.startsWith("jsbindings: finalizing JS")
                || key2.startsWith("debug info:")
                || key2.startsWith("basic_object_finalize")
                || key2.startsWith("[WebSocket::init]")
                || key2.startsWith("In the")
                || key2.startsWith("create rendererRecreatedListener for GLProgramState")
                || (key2.startsWith("cocos2d: warning: Uniform not found: depth") && uniformError == 1)
                || key2.startsWith("cocos2d: ERROR: Failed to link program")
                || key2.startsWith("cocos2d: QuadCommand: resizing index")
                || key2.startsWith("Cocos2d-JS v3.")
                || key2.startsWith("JS: <no filename=\"filename\">")
                || key2.startsWith("reload all texture")
                || key2.startsWith("Dirty Uniform and Attributes of GLProgramState")
                || key2.startsWith("Response failed, error buffer")
                || key2.startsWith("if the index doesn")
                || key2.startsWith("touchesBegan")
                || key2.startsWith("touchesEnded")
                || key2.startsWith("OpenGL")
                || key2.startsWith("debug server")
                || key2.startsWith("cocos_audioengine_focus_change")
                || key2.startsWith("cocos2d: SpriteFrameCache:")
                || key2.startsWith("touchesMoved")
                || key2.startsWith("cocos2d: unsupported image format!")) {
            // A failed-response line is still not tracked, but it also tells the game to stop its
            // syncs.
            if (key2.startsWith("Response failed, error buffer")) {
                GameSpecific.sendCallBack("utilObj.stopSyncs", "");
            }
            return;
        }

        // The first depth-uniform warning passes the filter and sets the flag; later ones match
        // the filter condition above and are dropped.
        if (key2.startsWith("cocos2d: warning: Uniform not found: depth")) {
            uniformError = 1;
        }
        // Keeps only the part after "assets/", e.g. "x/assets/js/a.js:10" becomes "js/a.js:10".
        int i = key2.indexOf("assets/");
        if (i != -1) {
            key2 = key2.substring(i + 7);
        }
        Track.trackCounter(groupName, key1, key2, key3, key4, key5, key6, key7, key8);
        // Even version codes report under "jsError" and odd ones under "jsErrorStaging".
        if (PSUtil.getVersionCode() % 2 == 0)
            Analytics.syncFabricEvent("jsError", PSUtil.getBuildVersion() + " " + key2);
        else
            Analytics.syncFabricEvent("jsErrorStaging", PSUtil.getBuildVersion() + " " + key2);
        try {
            // A missing or non-numeric variant throws and is ignored, so the alert appears only
            // when the variant parses to 1.
            String jsPopup = Experiment.getChosenVariant("showJSPopup");
            int jsPopupInt = Integer.parseInt(jsPopup);
            if (jsPopupInt == 1) {
                PSUtil.showAlert("JS Error", key2);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Keeps a field from adding separators to the colon-joined message, e.g. "a:b\nc" becomes
     * "a-bc".
     */
    private static String sanitizeTrackingFields(String field) {
        return field.replace(":", "-").replace("\n", "");
    }

    /**
     * A null or empty group name sends nothing. Null keys become empty strings, except key7, which
     * becomes "0".
     */
    public static void trackCounter(String groupName, String key1, String key2, String key3, String key4,
                                    String key5, String key6, String key7, String key8) {
        if (groupName == null || groupName.isEmpty()) {
            return;
        }
        // Final because the delayed TimerTask below captures it.
        final String msg;
        try {
            if (key1 == null) {
                key1 = "";
            }
            if (key2 == null) {
                key2 = "";
            }
            if (key3 == null) {
                key3 = "";
            }
            if (key4 == null) {
                key4 = "";
            }
            if (key5 == null) {
                key5 = "";
            }
            if (key6 == null) {
                key6 = "";
            }
            if (key7 == null) {
                key7 = "0";
            }
            if (key8 == null) {
                key8 = "";
            }
            msg = groupName + ":" + sanitizeTrackingFields(key1) + ":" + sanitizeTrackingFields(key2) + ":"
                    + sanitizeTrackingFields(key3) + ":" + sanitizeTrackingFields(key4) + ":"
                    + sanitizeTrackingFields(key5) + ":" + sanitizeTrackingFields(key6) + ":" + sanitizeTrackingFields(key7)
                    + ":" + sanitizeTrackingFields(key8);
            // Duplicates are detected only for the same message within the same timestamp value,
            // so a repeat under a later timestamp is sent again.
            String msgToCheckAgainst = msg + ":" + PSUtil.getCurrentTimestamp();
            if (trackingMap.get(msgToCheckAgainst) != null) {
                Log.i("jigsaw", "Not Sending back:" + msg);
                return;
            } else {
                trackingMap.put(msgToCheckAgainst, true);
            }
            Log.i("jigsaw", "Sending back:" + msg);
            // Before platform init, the callback is sent 20000 ms later from one shared Timer
            // thread. Init is not checked again when it fires.
            if (!GameSpecific.platformInitCompleted()) {
                // Returning here skips the immediate send below, so each message goes out once,
                // either delayed or now.
                callbackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            JSONObject temp = new JSONObject();
                            temp.put("route", "psUtil");
                            temp.put("action", "tracking");
                            temp.put("data", msg);
                            GameSpecific.sendCallBack(temp.toString());
                        } catch (Exception e) {
                            //Nothing to do if there is exeception.
                        }
                    }
                }, 20000);
                return;
            }
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }
        // Reached only after platform init; a failed send is dropped silently.
        try {
            JSONObject temp = new JSONObject();
            temp.put("route", "psUtil");
            temp.put("action", "tracking");
            temp.put("data", msg);
            GameSpecific.sendCallBack(temp.toString());
        } catch (Exception e) {

        }
    }

    /**
     * After init this behaves like trackCounter; before init it posts straight to the server
     * instead of waiting for the delayed callback.
     */
    public static void trackCounterNative(String groupName, String key1, String key2, String key3, String key4,
                                          String key5, String key6, String key7, String key8) {
        Log.i("jigsaw", "this is force update tracking " + groupName + " " + key1 + " "
                + key2 + " " + key3 + " " + key4 + " " + key5 + " " + key6 + " " +
                key7 + " " + key8);
        if (GameSpecific.platformInitCompleted()) {
            trackCounter(groupName, key1, key2, key3, key4, key5, key6, key7, key8);
        } else {
            trackCounterImmediate(groupName, key1, key2, key3, key4, key5, key6, key7, key8);
        }
    }

    /**
     * Builds a server request with track/sync actions and posts it at once, without waiting for
     * the game side. Keys are joined unsanitized, and nulls appear as "null".
     */
    public static void trackCounterImmediate(String groupName, String key1, String key2, String key3, String key4,
                                             String key5, String key6, String key7, String key8) {
        try {
            String gps = "";
            HashMap<String, String> postMap = new HashMap<String, String>();
            String msg = groupName + ":" + key1 + ":" + key2 + ":" + key3 + ":" + key4 + ":" + key5 + ":" + key6 + ":" + key7 + ":" + key8;
            long timestamp = PSUtil.getCurrentTimestamp();
            String msgToCompare = msg + ":" + timestamp;
            // Shares the same duplicate map as trackCounter, so one call through each path with
            // the same message and timestamp sends once.
            if (trackingMap.get(msgToCompare) != null) {
                Log.i("jigsaw", "Not Sending back:" + msg);
                return;
            } else {
                trackingMap.put(msgToCompare, true);
            }

            JSONObject fullObject = new JSONObject();
            fullObject.put("c", "track");
            fullObject.put("a", "sync");
            JSONObject data = new JSONObject();

            String rid = "";
            try {
                // The ids come from Game for Flutter games and from User otherwise. A failure is
                // printed and leaves rid and gps empty.
                if (GameSpecific.getIsFlutterGame()) {
                    game = Game.get();
                    rid = game.getTrackingRefId() + "";
                    gps = game.getPsId() + "";
                } else {
                    user = User.get();
                    rid = user.getTrackingRefId() + "";
                    gps = user.getPsId() + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only "first_launch" is sent without an id, under a placeholder rid; every other
            // group is dropped when no id is known.
            if (groupName.equals("first_launch")) {
                if (rid.isEmpty()) {
                    rid = "dummy_refid";
                }
            } else if (rid.isEmpty()) {
                return;
            }

            data.put("tid", "1");
            data.put("gid", "24");
            data.put("cli", "0");
            data.put("or", "1");
            data.put("rid", rid);
            data.put("gps", gps);
            // The field order differs from the local message: the app version code follows key6,
            // then come the timestamp, key8 and key7, and the string ends with ":^".
            data.put("tr", rid + ":" + groupName + ":" + key1 + ":" + key2 + ":" + key3 + ":" + key4 + ":" + key5 + ":" + key6 + ":" + PSUtil.getVersionCode() + ":" + timestamp + ":" + key8 + ":" + key7 + ":^");
            fullObject.put("d", data);
            postMap.put("data", fullObject.toString());
            // A new Controller is created and stored in the public static field on every call.
            trackController = new Controller("https://tracking.gamehost.example/tracking/rest");
            trackController.sendHttpRequest("track", "sync", postMap);
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }

    }

    /**
     * Wraps to 0 when it reaches TRACK_MOD_VAL, so ids run from 0 up to TRACK_MOD_VAL - 1, with 1
     * as the first id after a start at 0.
     */
    private static int getNextTrackingIndex() {
        trackingIndex = (trackingIndex + 1) % PSConstants.TRACK_MOD_VAL;
        return trackingIndex;
    }


    public void syncTracking() {
        syncPendingTracking(false, false);
    }

    public void syncPendingTracking(boolean total, boolean online) {
    }

    /**
     * User.isFirstLaunch is set by User.load when storage returned null, so this depends on a User
     * load having already run.
     */
    public static void gameLoadTracking() {
        if (User.isFirstLaunch) {
            trackCounterImmediate("first_launch", "screen_loaded", "", "", PSUtil.getCurrentTimestamp() + "", PSUtil.getOsVersion(), "", "", "");
        }
    }

    /**
     * Only actions other than "sync" are logged; the data and success flag are not otherwise used.
     */
    public static void respHandler(String action, JSONObject data, boolean success) {
        if (!action.equals("sync")) {
            Log.i("jigsaw", "Unknown action received from server.Action:" + action + ";Data:" + data);
        }
    }

    /**
     * Each key is optional; a missing key leaves the previous static value, and a parse failure
     * leaves both values unchanged.
     */
    public static void loadJsTracking() {
        try {
            String fileData = GameSpecific.loadFromLocalStorage("");
            JSONObject fullObject = new JSONObject(fileData);
            if (fullObject.has("lastNTracking")) {
                lastNJSTracking = fullObject.getString("lastNTracking");
            }
            if (fullObject.has("lastNTrackingCount")) {
                lastNJSTrackingCount = fullObject.getInt("lastNTrackingCount");
            }
        } catch (Exception e) {
            Log.i("jigsaw", "No tracking data yet - js.");
        }
    }

    /**
     * Rereads storage on every call rather than returning a cached value.
     */
    public static String getLastNJsTracking() {
        loadJsTracking();
        return lastNJSTracking;
    }
}

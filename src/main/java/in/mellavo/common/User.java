/*
 * Holds the player's identity and profile strings and rereads them from local storage on every
 * get(). Several optional keys fall back to others: syncId and xpromoId default to refId,
 * trackingRefId defaults to refId, and gpsid defaults to trackingRefId. The id getters reload when
 * their value is empty. Static helpers build a request map and purchase tokens from the loaded
 * instance, and several methods send small JSON callbacks to the game or the Flutter module.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class User {
    private static Context context;
    private static User user;
    /**
     * Set to true when storage returns null during load; nothing shown sets it back to false.
     */
    public static boolean isFirstLaunch=false;
    private String refId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private String gpsid = "";
    private String xpromoId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    private String isPayer = "0";
    private String curDevice = "";
    private String deviceId = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String gameUserInfoHash = "";
    private String xpromoHash = "";
    private String created = "";
    private String chosenName = "";
    private String chosenEmail = "";


    private User() {
    }

    /**
     * Unlike Track.get, this reloads from storage on every call, so callers always get fresh
     * fields on one shared instance.
     */
    public static User get() throws Exception {
        if (context == null) {
            throw new Exception("User context must be initialized before asking for user object.");
        }
        if (user == null) {
            user = new User();
        }
        user.load();
        return user;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Keys read with getString without a has() check are required: if one is missing the method
     * throws to the catch and returns false, keeping the fields already read and leaving later
     * fields at their earlier values.
     */
    private boolean load() {
        try {
            String fileData = GameSpecific.loadFromLocalStorage("");
            if (fileData == null) isFirstLaunch = true;
            JSONObject fields = new JSONObject(fileData);
            refId = fields.getString("refId");
            name = fields.getString("name");
            email = fields.getString("email");
            gender = fields.getString("gender");
            fbid = fields.getString("fbid");
            curDevice = fields.getString("curDevice");
            if (fields.has("deviceId")) {
                deviceId = fields.getString("deviceId");
            }
            deviceHash = fields.getString("deviceHash");
            infoHash = fields.getString("infoHash");
            created = fields.getString("created");
            if (fields.has("gi")) {
                gameUserInfoHash = fields.getString("gi");
            }
            if (fields.has("xh")) {
                xpromoHash = fields.getString("xh");
            }
            // Example: with refId "r1" and neither trackingRefId nor gpsid stored, both become
            // "r1".
            if (fields.has("trackingRefId")) {
                trackingRefId = fields.getString("trackingRefId");
            } else {
                trackingRefId = refId;
            }
            if (fields.has("chosenName")) {
                chosenName = fields.getString("chosenName");
            }
            if (fields.has("chosenEmail")) {
                chosenEmail = fields.getString("chosenEmail");
            }
            if (fields.has("isPayer")) {
                isPayer = fields.getString("isPayer");
            }
            if (fields.has("syncId")) {
                syncId = fields.getString("syncId");
            } else {
                syncId = refId;
            }
            if (fields.has("xpromoId")) {
                xpromoId = fields.getString("xpromoId");
            } else {
                xpromoId = refId;
            }
            // This fallback reads trackingRefId, so it must stay after trackingRefId is set above.
            if (fields.has("gpsid")) {
                gpsid = fields.getString("gpsid");
            } else {
                gpsid = trackingRefId;
            }
            return true;
        } catch (Exception e) {
            Log.i("jigsaw", "No data for user yet.");
            return false;
        }
    }

    /**
     * Returns the syncId field, not refId.
     */
    public String getRefId() {
        if (syncId == null || syncId.isEmpty()) {
            load();
        }
        return syncId;
    }

    /**
     * Returns the refId field, reloading when it is empty.
     */
    public String getPsId() {
        if (refId == null || refId.isEmpty()) {
            load();
        }
        return refId;
    }

    public String getSyncId() {
        if (syncId == null || syncId.isEmpty()) {
            load();
        }
        return syncId;
    }

    public String getTrackingRefId() {
        if (trackingRefId == null || trackingRefId.isEmpty()) {
            load();
        }
        return trackingRefId;
    }

    public String getXpromoId() {
        if (xpromoId == null || xpromoId.isEmpty()) {
            load();
        }
        return xpromoId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getFbid() {
        return fbid;
    }

    public String getCurDevice() {
        return curDevice;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public String getCreated() {
        return created;
    }

    public String getIsPayer() {
        return isPayer;
    }

    public String getGameUserInfoHash() {
        return gameUserInfoHash;
    }

    public String getXpromoHash() {
        return xpromoHash;
    }

    /**
     * Uses "unknown" when no User has been loaded, e.g. refId "abc" with time 5 gives
     * "abc_5_<timestamp>".
     */
    public static String getPurchaseToken(int time) {
        String refId = "unknown";
        if (user != null) {
            refId = user.getRefId();
        }
        return refId + "_" + time + "_" + PSUtil.getCurrentTimestamp();
    }

    /**
     * Reads the static instance, so User.get() must have run first. Id getters may reload from
     * storage, and the "refId" entry takes the refId field through getPsId.
     */
    public static HashMap<String, String> getBaseMap() {
        HashMap<String, String> postMap = new HashMap<String, String>();
        String accessToken = FacebookWrapper.getAccessToken();
        postMap.put("refId", user.getPsId());
        postMap.put("syncId", user.getSyncId());
        postMap.put("xpromoId", user.getXpromoId());
        postMap.put("trackingRefId", user.getTrackingRefId());
        postMap.put("name", user.getName());
        postMap.put("email", user.getEmail());
        postMap.put("gender", user.getGender());
        postMap.put("fbid", user.getFbid());
        postMap.put("fbAccessToken", accessToken);
        postMap.put("curDevice", user.getCurDevice());
        postMap.put("deviceId", user.getDeviceId());
        postMap.put("infoHash", user.getInfoHash());
        postMap.put("deviceHash", user.getDeviceHash());
        postMap.put("gi", user.getGameUserInfoHash());
        postMap.put("xh", user.getXpromoHash());
        postMap.put("createdAt", user.getCreated());
        return postMap;
    }

    public String getChosenName() {
        return chosenName;
    }

    public String getChosenEmail() {
        return chosenEmail;
    }

    /**
     * Keeps the chosen values only in memory and forwards them to the game as "cn" and "ce"; a put
     * failure is ignored and the callback is still sent.
     */
    public void updateNameEmail(String name, String email) {
        chosenEmail = email;
        chosenName = name;
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("cn", chosenName);
            callbackData.put("ce", chosenEmail);
        } catch (Exception e) {

        }
        GameSpecific.sendCallBack("userObj.updateNameEmail", callbackData.toString());
    }

    /**
     * Sends to the Flutter module, not to the game callback, with fixed "g" and "c" values
     * alongside the caller's fields.
     */
    public static void showPrivacy(String theme, String rid, String trackingId, String country, String update, String law) {
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("route", "privacy");
            callbackData.put("theme", theme);
            callbackData.put("r", rid);
            callbackData.put("tr", trackingId);
            callbackData.put("g", "24");
            callbackData.put("c", "0");
            callbackData.put("cc", country);
            callbackData.put("su", update);
            callbackData.put("law", law);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(callbackData.toString(),true,true);
    }

    /**
     * The country is forwarded under "cc" and not stored on this object.
     */
    public void updateChosenCountry(String country) {
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("cc", country);
        } catch (Exception e) {

        }
        GameSpecific.sendCallBack("userObj.updateChosenCountry", callbackData.toString());
    }

    /**
     * Both bounds are passed through as given, with no range check.
     */
    public void updateAgeRange(String cmin, String cmax) {
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("cmin", cmin);
            callbackData.put("cmax", cmax);
        } catch (Exception e) {

        }
        GameSpecific.sendCallBack("userObj.updateAgeRange", callbackData.toString());
    }

    /**
     * Sends an empty JSON object, "{}", as the callback data.
     */
    public void acceptPrivacyPolicy() {
        JSONObject callbackData = new JSONObject();
        GameSpecific.sendCallBack("userObj.acceptPrivacyPolicy", callbackData.toString());
    }
}

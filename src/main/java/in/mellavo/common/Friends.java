/*
 * Keeps one cached copy of the player's friend lists (playing, invitable and PS friends), along
 * with fetch timestamps and counters. The whole state is persisted as a single JSON object through
 * GameSpecific local storage. get() creates the instance lazily and loads it. Each update handler
 * reloads the stored data, replaces one list from a response and saves everything back.
 * attemptUpdate starts the playing-friends request when the interval has passed; its handler
 * chains the invitable-friends request, whose handler stamps lastUpdate. PS friends follow a
 * separate path, timed by lastPsUpdate and filled by respHandler.
 */
package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
    private static Context context;
    private JSONArray invitableFriends = new JSONArray();
    private JSONArray playingFriends = new JSONArray();
    private JSONArray psFriends = new JSONArray();
    /**
     * Timestamps use the units of PSUtil.getCurrentTimestamp(). A value of 0 makes the first
     * interval check pass for any current timestamp larger than FRIENDS_FETCH_INTERVAL.
     */
    private long lastUpdate = 0;
    private long lastPsUpdate = 0;
    private int lastReqTo = 0;
    private int lastInviteTo = 0;
    /**
     * Stored and restored together with the other fields by save() and load().
     */
    private JSONObject sentAtMap = new JSONObject();
    private static Friends friends = null;
    public static Controller friendsController = null;

    private Friends(){

    }

    /**
     * The instance is assigned before load() runs because load() and save() read and write through
     * the static friends field rather than through this.
     */
    public static Friends get() throws Exception {
        if(friends == null){
            friends = new Friends();
            friends.load();
        }
        return friends;
    }

    public static void setContext(Context context){
        Friends.context = context;
    }

    /**
     * Fields are set in order, so a missing key or unparsable data leaves the earlier fields with
     * their new values and the later ones with their defaults. The catch then writes that state
     * back, replacing the bad stored data. Returns true only when all eight keys were read.
     */
    private boolean load(){
        try {
            String data = GameSpecific.loadFromLocalStorage("");
            JSONObject json = new JSONObject(data);
            friends.playingFriends = json.getJSONArray("playingFriends");
            friends.invitableFriends = json.getJSONArray("invitableFriends");
            friends.lastUpdate = json.getLong("lastUpdate");
            friends.lastReqTo = json.getInt("lastReqTo");
            friends.lastInviteTo = json.getInt("lastInviteTo");
            friends.sentAtMap = json.getJSONObject("sentAtMap");
            friends.psFriends = json.getJSONArray("psFriends");
            friends.lastPsUpdate = json.getLong("lastPsUpdate");
            return true;
        } catch (Exception e){
            friends.save();
            Log.i("jigsaw", "Exception when reading friends data.");
            // exception - probably a corrupted file
        }

        return false;

    }

    /**
     * Writes all eight fields as one JSON string into the same storage slot that load() reads. If
     * a put or the storage call throws, the exception is logged and false is returned.
     */
    public boolean save(){
        JSONObject data = new JSONObject();
        try {
            data.put("playingFriends", friends.playingFriends);
            data.put("invitableFriends", friends.invitableFriends);
            data.put("psFriends", friends.psFriends);
            data.put("lastUpdate", friends.lastUpdate);
            data.put("lastPsUpdate", friends.lastPsUpdate);
            data.put("lastReqTo", friends.lastReqTo);
            data.put("lastInviteTo", friends.lastInviteTo);
            data.put("sentAtMap", friends.sentAtMap);
            GameSpecific.saveToLocalStorage("", data.toString());
            return true;
        } catch (Exception e){
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * If get() throws, the exception is logged and neither update starts. lastUpdate is set only
     * in updateInvitableFriends, so a chain that fails before that point is retried on the next
     * attempt. The PS update is attempted afterwards in every case, behind its own interval check.
     */
    public static void attemptUpdate(){
        if(friends == null){
            try {
                friends = get();
            } catch (Exception e) {
                Analytics.logException(e);
                return;
            }
        }
        Log.i("jigsaw", "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
        if(PSUtil.getCurrentTimestamp() - friends.lastUpdate > PSConstants.FRIENDS_FETCH_INTERVAL){
            // update now
            FacebookWrapper.getPlayingFriends();
        } else {
            Log.i("jigsaw", "DEBUG:: Unable to fetch friends right now " + friends.lastUpdate);
        }

        Friends.attemptPsFriendsUpdate();
    }

    public static void attemptPsFriendsUpdate(){
        if(friends == null){
            try {
                friends = get();
            } catch (Exception e) {
                Analytics.logException(e);
                return;
            }
        }
        Log.i("jigsaw", "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
        // lastPsUpdate is stamped only in respHandler, after a successful "sync" response.
        if(PSUtil.getCurrentTimestamp() - friends.lastPsUpdate > PSConstants.FRIENDS_FETCH_INTERVAL){
            Friends.syncPsFriends();
        } else {
            Log.i("jigsaw", "DEBUG:: Unable to fetch friends right now ");
        }
    }

    /**
     * Clears the in-memory state only; nothing is saved here. get() must already have created the
     * instance, because friends is dereferenced directly.
     */
    public static void reset(){
        Log.d("jigsaw", "DEBUG:: reset friends called");
        friends.invitableFriends = new JSONArray();
        friends.playingFriends = new JSONArray();
        friends.psFriends = new JSONArray();
        friends.lastUpdate = 0;
        friends.lastPsUpdate = 0;
        friends.lastReqTo = 0;
        friends.lastInviteTo = 0;
        friends.sentAtMap = new JSONObject();
    }

    public static void updatePlayingFriends(JSONObject response){

        try {
            if(friends == null){
                try {
                    friends = get();
                } catch (Exception e) {
                    Analytics.logException(e);
                    return;
                }
            }
            // Reloading first keeps whatever was saved since the last read; then only the playing
            // list is replaced before saving.
            friends.load();
            friends.playingFriends = response.getJSONArray("data");
            friends.save();
            // Chains the invitable-friends request. Its handler sets lastUpdate, so the interval
            // is stamped only after both lists have arrived.
            FacebookWrapper.getInvitableFriends();
        } catch (Exception e){
            Analytics.logException(e);
        }

    }

    public static void updateInvitableFriends(JSONObject response){
        try {
            if(Friends.friends == null){
                Friends.friends = get();
            }
            if(Friends.friends == null){
                return;
            }

            Friends.friends.load();
            Friends.friends.invitableFriends = response.getJSONArray("data");
            Log.i("jigsaw", "Invitable friends:" + Friends.friends.invitableFriends.length());
            // Stamping here, after the second list, is what throttles the next attemptUpdate.
            Friends.friends.lastUpdate = PSUtil.getCurrentTimestamp();
            Friends.friends.save();
            Log.i("jigsaw", "DEBUG:: Friends fetched:" + Friends.friends.invitableFriends.length() + ";" + Friends.friends.playingFriends.length());
        } catch (Exception e){
            Analytics.logException(e);
        }

    }

    /**
     * Returns NO_FB_CONNECT when no instance exists and NO_INVITABLE_FRIENDS for an empty list.
     * Otherwise it returns a draw from getRandomIntInRange(0, 10), reset to 0 when the draw is
     * above the list length. For example, with 4 friends a draw of 7 becomes 0 and a draw of 2
     * stays 2.
     */
    public static int getRandomInvitableIndex(){
        if(Friends.friends == null){
            return PSConstants.NO_FB_CONNECT;
        }

        int n = Friends.friends.invitableFriends.length();
        if(n == 0){
            return PSConstants.NO_INVITABLE_FRIENDS;
        }
        int r = PSUtil.getRandomIntInRange(0, 10);
        if(r > n){
            r = 0;
        }
        return r;
    }

    // fills names and bitmaps with n invitable friends, returns a negative code on failure
    public static int getRandomInvitable(Bitmap[] bitmaps, String[] names, int n){

        // Any error code from the index lookup is passed straight back to the caller with the
        // arrays untouched.
        int r = Friends.getRandomInvitableIndex();
        if(r == PSConstants.NOT_FOUND || r == PSConstants.NO_FB_CONNECT || r == PSConstants.NO_INVITABLE_FRIENDS){
            return r;
        }


        int invitableLength = Friends.friends.invitableFriends.length();
        // Each pass advances r by i modulo 10 and wraps it to 0 past the end of the list, so names
        // can repeat. For example, starting at r = 3 with 5 friends and n = 3: i=0 gives 3, i=1
        // gives 4, and i=2 gives (4+2)%10 = 6, which is past the list, so 0.
        for(int i = 0; i < n; i++){
            try {
                r = (r+i)%10;

                if(r >= invitableLength){
                    r = 0;
                }

                names[i] = Friends.friends.invitableFriends.getJSONObject(r).getString("name");
                // The image path uses the same name + ".jpg" naming that
                // downloadTopKInvitableFriends passes to GameSpecific.downloadFile. A missing
                // image stops the fill with NO_INVITE_IMAGE, leaving the earlier slots filled.
                bitmaps[i] = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/" + names[i] + ".jpg");
                if(bitmaps[i] == null){
                    return PSConstants.NO_INVITE_IMAGE;
                }
            } catch (Exception e){
                Analytics.logException(e);
                return PSConstants.NOT_FOUND;
            }

        }
        // On success, returns the last index used.
        return r;
    }

    public static void syncPsFriends(){
        Log.i("jigsaw", "Attempting to sync ps friends");

        try {
            // A failure here is only logged. getBaseMap is still read and must hold all three
            // keys, since a missing key gives null and equals would throw.
            User.get();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        HashMap<String, String> baseParams = User.getBaseMap();

        if(baseParams.get("fbAccessToken").equals("") || baseParams.get("refId").equals("") || baseParams.get("fbid").equals("")){
            Log.i("jigsaw", "Not yet ready to fetch ps friends");
            return;
        }

    }


    /**
     * Acts only on the "sync" token and only on success. The psfriends field holds a JSON string
     * that is parsed a second time, and its Friends array replaces psFriends. The singleton must
     * already exist.
     */
    public static void respHandler(String respToken, JSONObject data, boolean success){
        if(respToken.equals("sync")){
            if(success == false){
                return;
            }
            try {
                String psFriends = data.getString("psfriends");
                JSONObject wrapper = new JSONObject(psFriends);
                friends.psFriends = wrapper.getJSONArray("Friends");
                friends.lastPsUpdate = PSUtil.getCurrentTimestamp();
                friends.save();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * max must not exceed the invitable list length, or getJSONObject throws JSONException. list
     * keeps growing as "url,name.jpg;" entries, and each downloadFile call receives the list built
     * so far; on the second pass, for example, it holds both the first and second entries.
     */
    public static void downloadTopKInvitableFriends(int max) throws JSONException {
        Log.d("jigsaw", "starting download top k friends");


        String list = "";
        for(int i = 0; i < max; i++){
            JSONObject friend = Friends.friends.invitableFriends.getJSONObject(i);
            String url = friend.getJSONObject("picture").getJSONObject("data").getString("url");
            list += url + "," + friend.getString("name") + ".jpg;";
            GameSpecific.downloadFile(friend.getString("name"), list, "", "", "");

        }
        Log.d("jigsaw", "downloading invitable friends " + list);

    }

    /**
     * Builds a Graph API picture request for the given id, sized 200x200 and carrying the current
     * access token from FacebookWrapper.
     */
    public String getFbPicUrl(String fbid){
        return "https://graph.facebook.com/" + fbid + "/picture?type=normal&width=200&height=200&access_token=" + FacebookWrapper.getAccessToken();
    }
}

/*
 * Holds player and session values that the app writes into a JSON file and the Android side reads
 * back. setContext must run first, because get() throws while the static context is null. get()
 * creates the single instance lazily and calls load() on every call, so each call rereads the file
 * and the getters return whatever the latest load left. load() assigns a field only when its key
 * is present, so missing keys keep their defaults or earlier values. When the file is absent,
 * load() sets the static isFirstLaunch, and init() then registers the activity with Controller and
 * sends a first-launch tracking counter.
 */
package in.mellavo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class Game {
    /**
     * This context is shared by all callers. It is written only by setContext and checked by
     * isContextSet and get.
     */
    static Context context;
    /**
     * It is set to true only when load() finds no data file. Nothing in this class sets it back to
     * false, so after that it stays true for the rest of the process.
     */
    static boolean isFirstLaunch = false;

    private static Game game;

    /**
     * Each field keeps the default shown until load() finds its key. Ints start at 0, strings at
     * "" and booleans at false, except dpUnlockPuzzleNum and notifLimitRuntime.
     */
    private int notifRandomMinute = 0;
    private int lastLogin = 0;
    private int consLogin = 0;
    private int puzzlesCompleted = 0;
    private int installTimeStamp = 0;
    private String psId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private boolean earlyUserFlag = false;
    /**
     * These defaults (5 and NOTIF_LIMIT_PER_DAY below) stay in effect whenever the file lacks
     * "dpun" or "nc".
     */
    private int dpUnlockPuzzleNum = 5;
    private boolean isTodayDpSolved = false;
    private boolean privacyPolicyStatus = false;
    private boolean showPrivacyPolicy = false;
    private boolean userOptedOut = false;
    private int notifLimitRuntime = Constants.NOTIF_LIMIT_PER_DAY;
    private int timeLeftForSessionBonus = 0;
    private boolean questsLeftIncompleted = false;
    private boolean dailyRewExpVar = false;
    private int dayOfRewardClaimed = 0;
    private boolean dailyTargetClaimable = false;
    private boolean useLocalFileForNotifConfig = false;
    private String filePathForNotifConfig = "";
    private boolean notifTextExpVar = false;
    private boolean isScrapBookEventStartEligible = false;
    private boolean isScrapBookEventStartedForUser = false;
    private int scrapBookEventEndTime = 0;
    private int scrapBookEventStartTime = 0;


    public static void setContext(Context c) {
        context = c;
    }

    public static boolean isContextSet() {
        if (context != null) {
            return true;
        }
        return false;
    }

    /**
     * Each call rereads the file through load(), so calling this often means a file read every
     * time. The same object is returned every time, and its fields are refreshed in place.
     */
    public static Game get() throws Exception {
        if (context == null) {
            throw new Exception("game: context must be initialized before asking for game object.");
        }
        if (game == null) {
            game = new Game();
        }
        game.load();
        return game;
    }

    /**
     * This does something only if an earlier load() hit the missing-file case. So it must run
     * after at least one call to get(), or the first-launch event is never sent. The event carries
     * the current timestamp and the OS version.
     */
    public static void init(MainActivity act) {
        if (isFirstLaunch) {
            Controller.setContext(act);
            Track.trackCounterImmediate("first_launch", "start", "", "", "" + PSUtil.getCurrentTimestamp(), PSUtil.getOsVersion(), "", "", "");
        }
    }

    // Reads the native data json written by the Flutter side; a missing file marks the first launch.
    public void load(){
        File nativeDataFile = new File(Util.getFlutterFilePath(Constants.NATIVE_DATA_FILE));
        FileInputStream nativeDataStream = null;

        try {
            // Opening a file that does not exist throws FileNotFoundException. That is the only
            // path that sets isFirstLaunch.
            nativeDataStream = new FileInputStream(nativeDataFile);
            String jsonString = Util.convertStreamToString(nativeDataStream);
            // String.isEmpty needs API level 9 (GINGERBREAD). On older levels the check is
            // skipped, so an empty string reaches the JSONObject constructor, which throws and
            // lands in the generic catch. Either way an empty file leaves every field unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && jsonString.isEmpty()) {
                Log.d(Constants.TAG, "game: native json is empty ");
                return;
            }
            // The keys are assigned in the order below. If a value has the wrong type, for example
            // {"pc":12,"nc":"x"}, getInt("nc") throws. puzzlesCompleted is then already 12, but
            // notifLimitRuntime and every key after it keep their earlier values.
            JSONObject obj = new JSONObject(jsonString);
            if(obj.has("nrm"))
                this.notifRandomMinute = obj.getInt("nrm");
            if(obj.has("ll"))
                this.lastLogin = obj.getInt("ll");
            if(obj.has("cl"))
                this.consLogin = obj.getInt("cl");
            if(obj.has("pi"))
                this.psId = obj.getString("pi");
            if(obj.has("sid"))
                this.syncId = obj.getString("sid");
            if(obj.has("tr"))
                this.trackingRefId = obj.getString("tr");
            if(obj.has("pc"))
                this.puzzlesCompleted = obj.getInt("pc");
            if(obj.has("dps"))
                this.isTodayDpSolved = obj.getBoolean("dps");
            if(obj.has("dpun"))
                this.dpUnlockPuzzleNum = obj.getInt("dpun");
            if(obj.has("pps"))
                this.privacyPolicyStatus = obj.getBoolean("pps");
            if(obj.has("spp"))
                this.showPrivacyPolicy = obj.getBoolean("spp");
            if(obj.has("uoo"))
                this.userOptedOut = obj.getBoolean("uoo");
            if(obj.has("euf"))
                this.earlyUserFlag = obj.getBoolean("euf");
            if(obj.has("nc"))
                this.notifLimitRuntime = obj.getInt("nc");
            if(obj.has("its"))
                this.installTimeStamp = obj.getInt("its");
            if(obj.has("trsb"))
                this.timeLeftForSessionBonus = obj.getInt("trsb");
            if(obj.has("qun"))
                this.questsLeftIncompleted = obj.getBoolean("qun");
            if(obj.has("see"))
                this.isScrapBookEventStartEligible = obj.getBoolean("see");
            if(obj.has("ses"))
                this.isScrapBookEventStartedForUser = obj.getBoolean("ses");
            if(obj.has("set"))
                this.scrapBookEventEndTime = obj.getInt("set");
            if(obj.has("sest"))
                this.scrapBookEventStartTime = obj.getInt("sest");
            if(obj.has("drev"))
                this.dailyRewExpVar = obj.getBoolean("drev");
            if(obj.has("ntev"))
                this.notifTextExpVar = obj.getBoolean("ntev");
            if(obj.has("drc"))
                this.dayOfRewardClaimed = obj.getInt("drc");
            if(obj.has("dtc"))
                this.dailyTargetClaimable = obj.getBoolean("dtc");
            if(obj.has("uln"))
                this.useLocalFileForNotifConfig = obj.getBoolean("uln");
            if(obj.has("fpn"))
                this.filePathForNotifConfig = obj.getString("fpn");
            // The whole file content is written to the debug log after a successful parse.
            Log.d(Constants.TAG, "game: jsonString: "+ jsonString);

        } catch (FileNotFoundException e) {
            isFirstLaunch = true;
            Log.d(Constants.TAG, "game: load exception file not found "+ e.getMessage());
        } catch (Exception e) {
            Log.d(Constants.TAG, "game: load exception "+ e.getMessage());
        }
    }

    public int getNotifRandomMinute() {
        return this.notifRandomMinute;
    }

    public int getLastLogin() {
        return this.lastLogin;
    }

    public int getConsecutiveLogins() {
        return this.consLogin;
    }

    public String getPsId() {
        return this.psId;
    }

    public String getSyncId() {
        return this.syncId;
    }

    public String getTrackingRefId() {
        return this.trackingRefId;
    }

    public int getPuzzlesCompleted() {
        return this.puzzlesCompleted;
    }

    public boolean getIsTodayDPSolved() {
        return this.isTodayDpSolved;
    }

    public int getDPUnlockPuzzleNum() {
        return this.dpUnlockPuzzleNum;
    }

    /**
     * An opt-out takes precedence over both consent flags. With uoo=true and pps=true the result
     * is false; with uoo=false, pps=false and spp=true it is true.
     */
    public boolean getPrivacyPolicyStatus() {
        if(userOptedOut)
            return false;
        if(privacyPolicyStatus || showPrivacyPolicy)
            return true;
        return false;
    }

    /**
     * It ignores userOptedOut, so it can be true while getPrivacyPolicyStatus returns false.
     */
    public boolean isConsentInfoAvailable(){
        return privacyPolicyStatus || showPrivacyPolicy;
    }

    public boolean getEarlyUserFlag() {
        return this.earlyUserFlag;
    }

    public int getNotifLimitRuntime() {
        return this.notifLimitRuntime;
    }
    public int getInstallTimeStamp() {
        return this.installTimeStamp;
    }
    public int getTimeLeftForSessionBonus() {
        return this.timeLeftForSessionBonus;
    }
    public boolean getIsQuestsLeftIncomplete() {
        return this.questsLeftIncompleted;
    }

    public boolean getIsScrapBookEventStartEligible() {
        return this.isScrapBookEventStartEligible;
    }
    public boolean getIsScrapBookEventStartedForUser() {
        return this.isScrapBookEventStartedForUser;
    }
    public int getScrapBookEventEndTime() {
        return this.scrapBookEventEndTime;
    }
    public int getScrapBookEventStartTime(){
        return this.scrapBookEventStartTime;
    }
    public boolean getDailyRewExpVar() {
        return this.dailyRewExpVar;
    }

    public boolean getNotifTextExpVar() {
        return this.notifTextExpVar;
    }
    public int getDayOfRewardClaimed(){ return this.dayOfRewardClaimed;}
    public boolean getDailyTargetClaimable(){ return this.dailyTargetClaimable;}

    public boolean shouldUseLocalFileForNotifConfig() {
        return this.useLocalFileForNotifConfig;
    }

    public String getFilePathForNotifConfig() {
        return this.filePathForNotifConfig;
    }
}

/*
 * Holds the app-wide constants: the game id and package name, data file names, time units in
 * seconds, preference key strings, tracking labels, notification slot and alarm numbers, ad and
 * experiment settings. Game reads three of them: NATIVE_DATA_FILE for the file it loads, TAG for
 * its log lines and NOTIF_LIMIT_PER_DAY as the starting value of notifLimitRuntime. Every field
 * except NOTIFICATION_CHANNEL is final. The strings are compiled into callers, so changing a value
 * affects every place that uses it.
 */
package in.mellavo;

public class Constants {
    public static final int GAME_ID = 24;
    public static final String PACKAGE_NAME = "in.mellavo.jigsaw_puzzle";
    public static final boolean isFlutterGame = true;
    public static final String JS_TRACK_FILE = "";
    public static final String NATIVE_TRACK_FILE = "";
    public static final String USER_DATA_FILE = "";
    public static final String FRIENDS_FILE = "";
    public static final String EXPERIMENTS_FILE = "";
    /**
     * Name of the JSON file that Game.load resolves through Util.getFlutterFilePath and parses for
     * player state. If that file does not exist, Game marks the run as a first launch.
     */
    public static final String NATIVE_DATA_FILE = "jp_native_data.json";
    /**
     * SECONDS_IN_DAY and DAY_IN_SECONDS both hold 24 × 3600 = 86400, so either name gives the same
     * value. TWELVE_HOURS below is 12 × 3600 = 43200.
     */
    public static final int SECONDS_IN_DAY = 86400;
    public static final int SECONDS_IN_HOUR = 3600;
    public static final int SECONDS_IN_MINUTE = 60;
    public static final String FB_APP_ID = "YOUR_FB_APP_ID";
    public static final int DAY_IN_SECONDS = 86400;
    public static final int TWELVE_HOURS = 43200;
    /**
     * The PREFS_ strings below are short key names. Renaming any of them changes which stored
     * entry is looked up, so values saved under the old string would no longer be found.
     */
    public static final String PREFS_NOTIFS = "notifPrefs";
    public static final String PREFS_NOTIFS_TIMES_SENT_KEY = "times_sent";
    public static final String PREFS_NOTIFS_DATE_SENT_KEY = "date_sent";
    public static final String PREFS_NOTIFS_MORNING_SENT_KEY = "m_date_sent";
    public static final String PREFS_NOTIF_MORNING_NOTIF_SENT = "mn_sent";
    public static final String PREFS_LAST_C_DP = "c_dp";
    public static final String PREFS_LAST_C_GENERIC = "c_gen";
    public static final String PREFS_LAST_M_NOTIF_DATE = "m_date";
    public static final String PREFS_NOTIFS_LAST_DAILY_NOTIF = "last_daily_notif";
    /**
     * The TRACK_ strings are event and label texts. Editing one changes only the text passed
     * along, not any branching in the classes shown here.
     */
    public static final String TRACK_APP_OPEN = "app_open";
    public static final String TRACK_AD_TRACKING = "ad_tracking";
    public static final String TRACK_TRIGGER_NOTIF = "trigger_notif";
    public static final String TRACK_SENT_RECENTLY = "sent_recently";
    public static final String TRACK_NO_MATCH = "no_match";
    public static final String TRACK_NOT_SENT = "not_sent";
    public static final String TRACK_NOTIF_TEXT = "text";
    public static final String TRACK_MORNING_NOTIF_SENT = "morning_notif_sent";
    public static final String TRACK_EOD_DP_SOLVED = "eod_dp_solved";
    public static final String TRACK_GAME_BLOCKED = "game_blocked";
    public static final String TRACK_NOT_BLOCKED = "not_blocked";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_ALARM_RECEIVED = "alarm_received";
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_W2E = "w2e";
    public static final String TRACK_NO_L_NOTIF = "no_notif_L";
    public static final String TRACK_LOCAL = "local";
    public static final String TRACK_LIMIT_REACHED = "limit_reached";
    public static final String TRACK_EARLY_OR_LATE = "early_or_late";
    public static final String TRACK_DEBUG = "debug";
    public static final String TRACK_SENT = "sent";
    /**
     * Slot numbers and alarm ids go in pairs by name: MORNING 9 with 1, AFTERNOON 13 with 2,
     * EVENING 17 with 3 and EOD 19 with 4. These pairs are spread through the class rather than
     * kept in one block.
     */
    public static final int NOTIF_SLOT_MORNING = 9;
    /**
     * This is one above the highest alarm id, ALARM_EOD = 4. So the ids 1 to 4 all fall below it.
     */
    public static final int ALARM_NOTIF_RANGE_END = 5;
    public static final String TRACK_NOTIF_GENERIC = "generic";
    public static final String TRACK_NOTIF_DAILY_REWARD = "daily_reward";
    public static final String TRACK_NOTIF_TEST = "test";
    public static final String TRACK_NOTIF_DAILY_PUZZLE = "daily_puzzle";
    public static final String TAG = "jigsaw";
    public static final int CLIENT = 0;
    /**
     * Game's default for notifLimitRuntime, which is used until the native json supplies "nc".
     */
    public static final int NOTIF_LIMIT_PER_DAY = 3;
    public static final int NOTIF_SLOT_AFTERNOON = 13;
    public static final int ALARM_MORNING = 1;
    public static final int ALARM_AFTERNOON = 2;
    public static final int NOTIF_SLOT_EVENING = 17;
    public static final int ALARM_EVENING = 3;
    public static final int NOTIF_SLOT_EOD = 19;
    public static final int ALARM_EOD = 4;
    public static final int DAILY_NOTIF_ID = 10024;
    /**
     * REMOTE_CONFIG_FETCH_INTERVAL below has the same value as SECONDS_IN_HOUR, 3600.
     */
    public static final String RUNTIME_CONFIG_FILE = "PSRuntime.json";
    public static final boolean REMOTE_CONFIG_USE_XML_DEFAULTS = false;
    public static final int REMOTE_CONFIG_FETCH_INTERVAL = 3600;
    /**
     * These ids are indices into EXP_VARIANTS: 0 gives "control", and 1 to 3 give "var1" to
     * "var3". They are declared out of order (3 comes before 2), but each value still matches its
     * name.
     */
    public static final int EXP_VAR_CONTROL = 0;
    public static final int EXP_VAR_1 = 1;
    public static final int EXP_VAR_3 = 3;
    public static final int EXP_VAR_2 = 2;
    /**
     * Game.load reads the JSON key "nc" into notifLimitRuntime. It uses the literal string there
     * rather than this field, so editing this constant alone does not change what load reads.
     */
    public static final String NOTIF_LIMIT_Runtime = "nc";
    /**
     * This is the only field here that is not final, so it can be reassigned at runtime, and every
     * reader then sees the new value.
     */
    public static String NOTIFICATION_CHANNEL = "Jigsaw";
    /**
     * All five ADJUST_SEC_ values are 0.
     */
    public static final int ADJUST_SEC_0 = 0;
    public static final int ADJUST_SEC_1 = 0;
    public static final int ADJUST_SEC_2 = 0;
    public static final int ADJUST_SEC_3 = 0;
    public static final int ADJUST_SEC_4 = 0;
    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String ADJUST_CUSTOM_INSTALL_TOKEN = "";
    public static final String ADJUST_PURCHASE_TOKEN = "";
    public static final String ADJUST_INCENT_LEVEL_REACHED = "";
    public static final String IRON_SOURCE_APP_KEY = "YOUR_IRON_SOURCE_APP_KEY";
    /**
     * This holds the same string as IRON_SOURCE_APP_KEY.
     */
    public static final String IS_ADQUALITY_APP_KEY = "YOUR_IRON_SOURCE_APP_KEY";
    public static final String IRON_SOURCE_REWARDED_VIDEO = "JS0RVcontZ_";
    public static final String IRON_SOURCE_INTERSTITIAL = "JS0ITcontZ_";
    public static final String IRON_SOURCE_BANNER ="JS0BNcontZ_";
    public static final String IRON_SOURCE_SEGMENT_NAME = "control";
    public static final int DURATION_FOR_RESTART = 5;
    /**
     * Both this flag and SMAATO_ADS_ENABLED are false.
     */
    public static final boolean MOPUB_ADS_ENABLED = false;

    public static final String MOPUB_REWARDED_VIDEO_TABLET_1 = "YOUR_MOPUB_REWARDED_VIDEO_TABLET_1_AD_UNIT";
    public static final String MOPUB_REWARDED_VIDEO_TABLET_2 = "YOUR_MOPUB_REWARDED_VIDEO_TABLET_2_AD_UNIT";
    public static final String MOPUB_RV_BACKFILL_TABLET = "";
    public static final String MOPUB_INTERSTITIAL_TABLET = "YOUR_MOPUB_INTERSTITIAL_TABLET_AD_UNIT";
    public static final String MOPUB_BANNER_TABLET = "YOUR_MOPUB_BANNER_TABLET_AD_UNIT";

    public static final String MOPUB_REWARDED_VIDEO_PHONE_1 = "YOUR_MOPUB_REWARDED_VIDEO_PHONE_1_AD_UNIT";
    public static final String MOPUB_REWARDED_VIDEO_PHONE_2 = "YOUR_MOPUB_REWARDED_VIDEO_PHONE_2_AD_UNIT";
    public static final String MOPUB_RV_BACKFILL_PHONE = "YOUR_MOPUB_RV_BACKFILL_PHONE_AD_UNIT";
    public static final String MOPUB_INTERSTITIAL_PHONE = "YOUR_MOPUB_INTERSTITIAL_PHONE_AD_UNIT";
    public static final String MOPUB_BANNER_PHONE = "YOUR_MOPUB_BANNER_PHONE_AD_UNIT";

    /**
     * This holds the same string as MOPUB_BANNER_TABLET.
     */
    public static final String MOPUB_VALID_AD_UNIT = "YOUR_MOPUB_BANNER_TABLET_AD_UNIT";
    public static final boolean SMAATO_ADS_ENABLED = false;
    public static final String SMAATO_PUBLISHER_KEY = "";

    public static final String TAPJOY_KEY = "";
    public static final String TAPJOY_OFFERWALL_PLACEMENT_ID = "";

    /**
     * Ten entries, with valid indices 0 to 9. Index 0 is "control", which matches EXP_VAR_CONTROL,
     * and index n for n ≥ 1 is "var" followed by n.
     */
    public static final String[] EXP_VARIANTS = {"control", "var1", "var2", "var3", "var4", "var5", "var6", "var7", "var8", "var9"};
    public static final int DR_MAX_STREAK_DAYS = 2;
    public static final String QUESTS_DATA = "js_quests.json";
}

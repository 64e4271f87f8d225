/*
 * Holds shared constants for the common package: tracking category and event names used with Track
 * counters, preference file and key names, server endpoints, request codes, experiment variant
 * numbers and experiment keys. It has no behavior, only static final values; PSAds uses
 * TRACK_DEBUG and TRACK_AD_TRACKING for its counter when an ad unit is null.
 */
package in.mellavo.common;

/**
 * Globals class for all the constants that are used in PS
 *
 */
public class PSConstants {

	public final static int NETWORK_CHECK_INTERVAL = 5;
	
	// Tracking constants
	public static final String TRACKING_SERVER = "https://track.game-host.example/tracking/rest";

	public static final String AD_INTEL_SERVER = "https://adintel.example:2096/";
	public static final String AD_INTELLIGENCE_FILE = "ad_intelligence.json";
	/**
	 * This key and the two experiment keys at the end of the class share the psci prefix.
	 */
	public static final String EXP_BID_MACHINE = "psciBidMachine";

	// Track Counter Metadata Constants
	public static final String TRACK_COUNTRY = "country";
	public static final String TRACK_GOOGLE_INSTALL = "google_install";
	/**
	 * TRACK_ORIGIN_MAX is ten times TRACK_MOD_VAL: 100000 against 10000.
	 */
	public static final int TRACK_ORIGIN_MAX = 100000;
	public static final int TRACK_MOD_VAL = 10000;
	public static final String TRACK_NOT_AVAILABLE = "not_available";
	public static final String TRACK_REACT = "react";

	public static final String TRACK_GRANT_APPROVED = "grant_approved";

    //metadata
	public static final String TRACK_RID = "rid";
	/**
	 * Key names for metadata fields such as the device id, screen and device size; each value is a
	 * lowercase snake_case string.
	 */
	public static final String TRACK_DEVICE_ID = "device_id";
	public static final String TRACK_ONLINE = "online";
	public static final String TRACK_SCREEN = "screen";
    public static final String TRACK_SCREEN_LOADED = "screen_loaded";
	public static final String TRACK_DEVICE_WIDTH = "device_width";
	public static final String TRACK_DEVICE_HEIGHT = "device_height";
	public static final String TRACK_DEVICE_MODEL = "device_model";
	public static final String TRACK_FIRST_LAUNCH = "first_launch";
    public static final String TRACK_CPU_ARCH = "cpu_arch";

	// track counter categories
	// Debug tracking for purposes only
	public static final String TRACK_DEBUG = "debug";
	// tracking for firebase data
	public static final String TRACK_FIREBASE = "firebase";
	public static final String TRACK_INSTALL = "install";
	public static final String TRACK_MINIMIZE = "minimize";
	
	// tracks for level play
	public static final String TRACK_LEVEL_START = "level_start";
	public static final String TRACK_LEVEL_END = "level_end";
	public static final String TRACK_LEVEL_HIGH = "level_high";

	public static final String TRACK_INSTALL_GROWTH = "install_growth";

	public static final String TRACK_AD_TRACKING_CREATIVE = "ad_tracking_creative";

	public static final String TRACK_PLAY_STORE_DL = "playstore_dl";

	public static final String TRACK_IS_MEDIATION  = "is_mediation";

	//mopub related categories
	public static final String TRACK_AD_TRACKING = "ad_tracking";
	/**
	 * Category names for ILRD data, one per ad source; they are distinct from the plain
	 * ad_tracking category above.
	 */
	public static final String TRACK_MOPUB_ILRD = "mopub_ilrd";
	public static final String TRACK_IRONSOURCE_ILRD = "ironsource_ilrd";
	public static final String TRACK_AD_TRACKING_IS = "ad_tracking_is";

	public static final String TRACK_FB_AMM_DATA = "fb_amm";

	//video stuff
	public static final String TRACK_VIDEO_COMPLETE = "video_completed";

	/**
	 * Event names for ad lifecycle steps: request, response, load, view, click, close and their
	 * failure variants. The values are plain strings, so the text must stay exactly as written to
	 * keep recorded events matching.
	 */
	public static final String TRACK_CLOSE = "close";
	public static final String TRACK_REQUEST = "request";
	public static final String TRACK_HIDDEN = "hidden";
	public static final String TRACK_RESPONSE = "response";
	public static final String TRACK_FAIL = "fail";
	public static final String TRACK_LOAD_FAIL = "load_fail";
	public static final String TRACK_LOAD_SUCCESS_FAIL = "load_s_fail";
	public static final String TRACK_VIEW_FAIL = "view_fail";
	public static final String TRACK_VIEW = "view";
	public static final String TRACK_VIEW_ERROR = "view_error";
	public static final String TRACK_CLICK = "click";
	public static final String TRACK_LOAD = "load";
	public static final String TRACK_AD_TRACKING_MAX = "ad_tracking_max";
	public static final String TRACK_SESSION_SUCCESS = "session_success";

	//mediation
	public static final String TRACK_CONSENT_SDK = "consent_sdk";

	/**
	 * Each *_STR string pairs with the negative int code beside it: no_image with -4, no_invitable
	 * with -3, no_fbconnect with -2 and not_defined with -1. All four codes are distinct and below
	 * zero, so they never equal a zero or positive value.
	 */
	public static final String TRACK_ALARM = "alarm";
	public static final String BIG_IMAGE = "image_big";
	public static final String SMALL_IMAGE = "image_small";
	public static final String NO_INVITE_IMAGE_STR = "no_image";
	public static final int NO_INVITE_IMAGE = -4;
	public static final String NO_INVITABLE_FRIENDS_STR = "no_invitable";
	public static final int NO_INVITABLE_FRIENDS = -3;
	public static final String NO_FB_CONNECT_STR = "no_fbconnect";
	public static final int NO_FB_CONNECT = -2;
	public static final String NOT_FOUND_STR = "not_defined";
	public static final int NOT_FOUND = -1;

	public static final String TRACK_SUCCESS = "success";
	public static final String TRACK_UNKNOWN_DL = "unknown_dl";
	public static final String TRACK_CONSENT = "consent";
	public static final String TRACK_CRASH = "crash";

	public static final String TRACK_ERROR = "error";
	public static final String TRACK_EXCEPTION = "exception";
	public static final String TRACK_ANY = "any";

	public static final String TRACK_EXPIRED = "expired";

	public static final String TRACK_REQUEST_FAIL = "request_fail";

	public static final String TRACK_START = "start";
	public static final String TRACK_ROUNDED = "rounded";
	public static final String TRACK_W2E = "w2e";
	/**
	 * Seconds in one day: 24 * 60 * 60 = 86400.
	 */
	public static final int FRIENDS_FETCH_INTERVAL = 24 * 60 * 60;

	/**
	 * Name of the shared preferences file, kept apart from the misc and server-time names below.
	 */
	public static final String PREFS_NAME = "GamePrefs";
	public static final String PACKAGE_NAME = "in.mellavo.common";

	public static final String TAG = "MellaVo";

	/**
	 * Request codes 100 and 3225. They must stay different from each other and from any other
	 * request code in the app, so that each result reaches its own handler.
	 */
	public static final int REQ_CODE_SPEECH_INPUT = 100;
	public static final int NOTIF_PERM_GRANT_CODE = 3225;

	// Graph API related constants
	public static final String GRAPH_API_BASE = "https://graph.facebook.com";
	
	// PS Tracking prefs file
	public static final String PREFS_LAST_SYNCED_SERVER_TIME = "last_synced_server_time";
	/**
	 * Keys for the last synced server time and the elapsed time recorded with it; the suffix below
	 * starts with a dot.
	 */
	public static final String PREFS_LAST_SYNCED_ELAPSED_TIME = "last_synced_elapsed_time";
	public static final String SERVER_TIME_PREF_SUFFIX = ".serverTimePrefs";


    /** Misc stuff goes here like install referral.
     *
     */
    public static final String PREFS_MISC = "prefs_misc";
    /**
     * Keys inside the prefs_misc file. The three IABConsent_ keys must stay spelled exactly as
     * shown, because they are fixed string names matched as written.
     */
    public static final String PREFS_MISC_INSTALL_REFERRER_KEY = "install_referrer";
    public static final String PREFS_SMAATO_CONSENT_PRESENT_KEY = "IABConsent_CMPresent";
    public static final String PREFS_SMAATO_CONSENT="IABConsent_CMP";
    public static final String PREFS_SMAATO_GDPR_APPLICABLE_KEY = "IABConsent_SubjectToGDPR";

    /**
     * Staging and production login endpoints; they differ only in the host part.
     */
    public static final String LOGIN_SERVER_STAGING = "https://staging.game-host.example/login/rest";
    public static final String LOGIN_SERVER = "https://prod.game-host.example/login/rest";

    // Ad mediation tracking
    public static final String TRACK_MAX_MEDIATION = "max_mediation";

    public static final String TRACK_ADMOB_ILRD = "admob_ilrd";
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_BIDMACHINE = "bidmachine";

	public static final String TRACK_ADJUST_DEBUG = "pii_debug_adjust";

	public static final String TRACK_MAX_ILRD = "max_ilrd";

    //experiments
    public static final int EXP_VAR_CONTROL = 0;
    /**
     * Experiment variant numbers: 0 is the control group and 1 to 3 are the test variants.
     */
    public static final int EXP_VAR_1 = 1;
    public static final int EXP_VAR_2 = 2;
    public static final int EXP_VAR_3 = 3;

    public static final String RUNTIME_RENDER_RATE_THRESHOLD = "psciMinRRT";
    public static final String EXP_RENDER_RATE_INTERSTITIALS = "psciRenderRateInterstitials";
}

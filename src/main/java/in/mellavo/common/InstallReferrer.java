/*
 * Reads the install referrer once per install, turns it into attribution fields and reports them.
 * startConnection skips everything when the "install_referrer" preference flag is set. Otherwise
 * the client calls back onInstallReferrerSetupFinished, which reads the details and passes them to
 * handleReferrer. handleReferrer parses the UTM parameters and a JSON payload in utm_content, logs
 * an install event and may schedule a referral-code attempt. After 30 seconds it records the
 * tracking events and sets the flag. The static context and game fields carry state from
 * startConnection into the timer callbacks.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import in.mellavo.Game;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrer implements InstallReferrerStateListener {
    InstallReferrerClient referrerClient;
    private static Context context = null;
    private static Game game;

    public InstallReferrer() {
    }

    public void startConnection(Context context) {
        // This assigns the static field, so the latest caller's context is the one used by every
        // later callback. The flag is written only after the delayed tracking succeeds, so a run
        // that fails before that point reads the referrer again on the next start.
        this.context = context;
        SharedPreferences sharedPref = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        boolean fetched = sharedPref.getBoolean("install_referrer", false);
        if(fetched == true){
            Log.d("jigsaw", "install referrer data: details already fetched");
            return;
        }

        // A RuntimeException from building or connecting is logged, and the referrer is not read
        // this time.
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(this);
        } catch (RuntimeException e){
            Analytics.logException(e);
        }


    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    Log.v("jigsaw", "InstallReferrer connected");
                    // endConnection runs on both the success and the RemoteException paths, so the
                    // connection is released either way.
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    handleReferrer(response);
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                    Analytics.logException(e);
                    referrerClient.endConnection();
                }

                break;
            // These codes only log, and the flag stays unset, so the next startConnection tries
            // again.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Log.w("jigsaw", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Log.w("jigsaw", "Unable to connect to the service");
                break;
            default:
                Log.w("jigsaw", "responseCode not found.");
        }
    }

    public void handleReferrer(ReferrerDetails response ){
        String referrer = response.getInstallReferrer();
        // Joins the click and install-begin timestamps in seconds with "_"; for example, values
        // 1000 and 1020 give "1000_1020".
        String installerParam = response.getReferrerClickTimestampSeconds() + "_" + response.getInstallBeginTimestampSeconds();

        String install = "install";
        try {
            // Contexts are set before Game.get() and Track.get() run. Failures are only printed,
            // and the label then stays "install"; it becomes "react" when Game already has a
            // non-empty sync id.
            Controller.setContext(context);
            Game.setContext(context);
            Track.setContext(context);
            try {
                game = Game.get();
                Track.get();
                if(!game.getSyncId().equals("")){
                    install = "react";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        // These defaults are what gets reported when the referrer is null or a key is absent.
        String source = "unknown", campaign = "", content = "", utmTerm = "", tag = "";
        String fb_amm_data="",fb_amm_nonce="",t="",app="";

        try {
            if (referrer != null) {
                // A referrer encoded as a whole (no plain =) is decoded once first. Each name and
                // value is then decoded after splitting, so an encoded & or = inside a value stays
                // part of it.
                if (!referrer.contains("=")) {
                    try {
                        referrer = URLDecoder.decode(referrer, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("jigsaw", "install referrer data: referrer decoded: " + referrer);
                String[] parts = referrer.split("&");
                HashMap<String, String> map = new HashMap<>();
                for(int i = 0; i < parts.length; i++){
                    // A part without =, or with a malformed % escape, throws and is skipped. A
                    // value containing a plain = keeps only the text before it. For example,
                    // "utm_source=google-play&utm_medium=organic" gives source "google-play" and
                    // campaign "organic".
                    String[] pairs = parts[i].split("=");
                    try {
                        map.put(URLDecoder.decode(pairs[0], "UTF-8"), URLDecoder.decode(pairs[1], "UTF-8"));
                    } catch (RuntimeException e){
                        e.printStackTrace();
                    }

                }
                // Mapping: utm_medium goes into campaign and utm_campaign into tag, while
                // utm_source, utm_term and utm_content keep their own meaning.
                source = (map.containsKey("utm_source") ? map.get("utm_source") : "unknown");
                campaign = (map.containsKey("utm_medium") ? map.get("utm_medium") : "");
                utmTerm = (map.containsKey("utm_term") ? map.get("utm_term") : "");
                content = (map.containsKey("utm_content") ? map.get("utm_content") : "");
                tag = (map.containsKey("utm_campaign") ? map.get("utm_campaign") : "");
                // When utm_term is "ref" and utm_content is non-empty, content is treated as a
                // referral code. tryRefCode runs after 10 s if a sync id already exists, otherwise
                // after 30 s, and it reads the sync id again at that time.
                if(utmTerm != null && utmTerm.equals("ref")  && content != null && !content.equals("")){
                    // utm_content carries a referral code, try it once the game is set up
                    int delay = 10000;
                    if(game.getSyncId().equals("")){
                        delay = 30000;
                    }
                    final String refCode = content;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            tryRefCode(game.getSyncId(), refCode);
                        }
                    }, delay);

                }
            }
        } catch (UnsupportedEncodingException exception) {
            Analytics.logException(exception);
            exception.printStackTrace();
            return;
        }

        // utm_content may itself be JSON, with top-level app and t fields and a source field that
        // is a JSON string holding data and nonce. Content that isn't a JSON object throws
        // JSONException, which is only printed, so those fields stay empty.
        try{
            if(content != null){
                JSONObject utm_json = new JSONObject( content );
                if(utm_json.has("app")) app = utm_json.optString("app");
                if(utm_json.has("t")) t = utm_json.optString("t");
                if(utm_json.has("source")) {
                    JSONObject sourceJson = new JSONObject(utm_json.optString("source"));
                    if( sourceJson.has("data")) fb_amm_data = sourceJson.optString("data");
                    if( sourceJson.has("nonce")) fb_amm_nonce = sourceJson.optString("nonce");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent right away, independent of the delayed tracking below.
        Analytics.install(install, source, campaign, utmTerm, content, tag);

        Log.i("jigsaw", "Install info:" + install + ";" + source + ";" + campaign + ";" + utmTerm + ";" + content + ";" + tag );
        // Anonymous TimerTask code can only capture effectively final locals, hence these copies.
        final Context appContext = context;
        final String finalInstall = install;
        final String finalSource = source;
        final String finalCampaign = campaign;
        final String finalContent = content;
        final String finalTag = tag;
        final String finalFb_amm_data = fb_amm_data;
        final String finalFb_amm_nonce = fb_amm_nonce;
        final String finalApp = app;
        final String finalT = t;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    game = Game.get();
                    Track.setContext(appContext);
                    Track.get();

                    // The label becomes "playstore_dl" only when verifyInstallerId accepts the
                    // installer package.
                    String playstoreInstall = "unknown_dl";
                    if(verifyInstallerId(context) == true){
                        playstoreInstall = "playstore_dl";
                    }

                    // Without a sync id the events go through trackCounter; once synced they go
                    // through trackCounterImmediate. Both paths send the install event and the
                    // "fb_amm" event with the same arguments.
                    if(game.getSyncId().equals("")){
                        // no sync id yet, queue the events
                        Track.trackCounter(finalInstall, finalSource, finalCampaign, "" + playstoreInstall, finalContent, finalTag, installerParam, "0", "");
                        Track.trackCounter("fb_amm", finalSource,  finalTag, finalFb_amm_data, finalFb_amm_nonce, finalT, finalApp, "0", "");
                    } else {
                        // already synced, send the events immediately
                        Track.trackCounterImmediate(finalInstall, finalSource, finalCampaign, "" + playstoreInstall, finalContent, finalTag, installerParam, "0", "");
                        Track.trackCounterImmediate("fb_amm", finalSource,  finalTag, finalFb_amm_data, finalFb_amm_nonce, finalT, finalApp, "0", "");

                    }

                    Log.i("jigsaw", "Install - Attempting pending tracking sync:" + game.getSyncId());

                    // mark it as complete, to prevent repeated tracking
                    SharedPreferences sharedPref = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
                    sharedPref.edit().putBoolean("install_referrer", true).apply();
                } catch (Exception e){
                    Analytics.logException(e);
                }

            }
        }, 30000);


    }

    /**
     * Returns true only when the installer package is one of the two listed names. A null
     * installer, or any exception, gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        // valid installer package names
        try {
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

            // To get the package name of the installer
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            // True if app installed from Play Store
            return installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Records a counter event only. Without a sync id it records phase "missing" with the code;
     * otherwise it records "validating" with phase "server" and source "auto".
     */
    private void tryRefCode(String syncId, String code) {
        String phase = "server";
        if(syncId.equals("")){
            // device is not synced yet
            phase = "missing";
            Track.trackCounter("install", "code", phase, "refid", code, "", "", "0", "");

        } else {
            // device is synced
            phase = "server";
            Track.trackCounter("install", "code", "validating", phase, code, "auto", "", "0", "");
            Log.i("jigsaw", "Trying refcode:" + code);
        }


    }

    /**
     * Nothing happens on disconnect: no reconnection is attempted, and the flag stays as it was.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {

    }
}

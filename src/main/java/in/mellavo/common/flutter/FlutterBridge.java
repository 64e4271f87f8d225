/*
 * Carries messages both ways over one Flutter method channel. Native code sends JSON strings
 * through sendDataToFlutterModule, which posts the invoke to the main looper; until setActivity
 * opens the channel, each send is either queued or dropped, and setActivity replays the queue in
 * order. Calls from Dart arrive at onMethodCall, which dispatches on the method name to a handler
 * class and replies with its return value, or with notImplemented for an unknown route or pspn
 * action. The channel, the ready flag and the queue are static and shared, and setActivity and the
 * three-argument send both hold the class lock while touching them.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The method channel between this native code and the Dart side. Native messages are JSON strings
 * with "route" and "action"; Dart's calls carry the route as the method and the action as "a".
 */
public class FlutterBridge {

    /**
     * Dart must open its channel under this exact name, or neither side's messages reach the
     * other.
     */
    public static final String CHANNEL_NAME = "in.mellavo.jigsaw_puzzle/native";
    /**
     * Dart method that native messages go to, chosen by the isHub argument of the send.
     */
    public static final String GAME_RECEIVER = "receiveInGame";
    public static final String HUB_RECEIVER = "receiveInHub";

    /**
     * Not assigned in this class; the test helper Dart reads its DartExecutor.
     */
    public static FlutterEngine flutterEngine;
    private static MethodChannel channel;
    /**
     * Set only in setActivity and never reset here, so once true every later send goes straight
     * out.
     */
    private static boolean channelsInitialized = false;
    /**
     * Sends waiting for the channel, kept in arrival order; only touched under the class lock.
     */
    private static final List<Runnable> queuedMessages = new ArrayList<>();

    /**
     * Each call builds a new channel on the engine's executor and handler, so the latest engine
     * wins. Because this holds the class lock, no send can slip into the queue between the replay
     * loop and the clear, and clearing afterwards keeps a replayed message from going out twice.
     */
    public static synchronized void setActivity(Activity currentActivity, FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor(), CHANNEL_NAME);
        channel.setMethodCallHandler(FlutterBridge::onMethodCall);
        channelsInitialized = true;
        for (Runnable send : queuedMessages) {
            // Each queued send only posts to the main looper; the invoke itself happens later and
            // uses whichever channel is current then.
            send.run();
        }
        queuedMessages.clear();
    }

    public static boolean isChannelsInitialized() {
        return channelsInitialized;
    }

    /**
     * Defaults to the game receiver, not the hub.
     */
    public static void sendDataToFlutterModule(String json, boolean addDataToQueue) {
        sendDataToFlutterModule(json, addDataToQueue, false);
    }

    /**
     * The last flag is ignored; the call is forwarded as the three-argument form.
     */
    public static void sendDataToFlutterModule(String json, boolean addDataToQueue, boolean isHub, boolean flag) {
        sendDataToFlutterModule(json, addDataToQueue, isHub);
    }

    /**
     * Sent on the main thread, since callers may be timers or background tasks. Before the channel
     * opens, a message is queued when addDataToQueue is set and dropped otherwise.
     */
    public static synchronized void sendDataToFlutterModule(String json, boolean addDataToQueue, boolean isHub) {
        // The inner lambda reads the static channel when the main looper runs it, not when this
        // runnable is built, so a queued send uses the channel setActivity created.
        Runnable send = () -> new Handler(Looper.getMainLooper()).post(
                () -> channel.invokeMethod(isHub ? HUB_RECEIVER : GAME_RECEIVER, json));
        // Example: before setActivity, a call with addDataToQueue true is queued and goes out on
        // replay; with false it is only logged.
        if (channelsInitialized) {
            send.run();
        } else if (addDataToQueue) {
            queuedMessages.add(send);
        } else {
            Log.i("jigsaw", "flutter - channel not ready, message dropped: " + json);
        }
    }

    /**
     * Builds {"route":route,"action":state} and sends it without queueing, so a state sent before
     * the channel opens is dropped. A failed put is swallowed and whatever was built is still
     * sent.
     */
    public static void sendStateToFlutterModule(String route, String state) {
        JSONObject data = new JSONObject();
        try {
            data.put("route", route);
            data.put("action", state);
        } catch (Exception e) {
        }
        sendDataToFlutterModule(data.toString(), false);
    }

    public static void setFlutterBannerPositionTop(boolean isTop) {
        // Previous must be copied before current is overwritten; calling twice with the same value
        // leaves both positions equal.
        AdsGameSpecific.previousBannerPos = AdsGameSpecific.currentBannerPos;
        AdsGameSpecific.currentBannerPos = isTop ? AdsGameSpecific.POSITION_TOP : AdsGameSpecific.POSITION_BOTTOM;
    }

    private static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Stays null for the pspn and data_privacy routes, so Dart gets a null success for them.
        Object answer = null;
        switch (call.method) {
            case PSUtil.FLUTTER_ROUTE_NAME:
                answer = PSUtil.handleDartCall(call);
                break;
            case "native":
                answer = GameSpecific.handleDartCall(call);
                break;
            case "notifPermission":
                answer = PSNotifPermAndroid.handleDartCall(call);
                break;
            case "facebook":
                answer = FacebookWrapper.handleDartCall(call);
                break;
            case "mediation":
                answer = PSAds.handleDartCall(call);
                break;
            // Five route names share one handler; each label must be a compile-time constant.
            case PSMiniGames.PSCONTENT:
            case PSMiniGames.LETTER_HUNT:
            case PSMiniGames.LETTER_RUSH:
            case PSMiniGames.WORD_SEARCH:
            case PSMiniGames.BOGGLE:
                answer = PSMiniGames.handleDartCall(call);
                break;
            case "pspn":
                // The action travels under the argument "a".
                String action = call.argument("a");
                if ("gettingSharedData".equals(action)) {
                    PSPNGameSpecific.gettingSharedData(call.argument("fromJson"), call.argument("shareOrget"));
                } else if ("shareDataBetweenGames".equals(action)) {
                    PSPNGameSpecific.shareDataBetweenGames(call.argument("fromJson"), call.argument("shareOrget"));
                } else if ("saveNotifData".equals(action)) {
                    PSPNGameSpecific.saveNotifData(call.argument("type"), call.argument("isDaily"), call.argument("isComebackNotif"));
                } else {
                    result.notImplemented();
                    // Returning skips the success below, since a channel result may be answered
                    // only once.
                    return;
                }
                break;
            case "data_privacy":
                PSPrivacy.sendDataPrivacyStatesToGame(call.argument("data"));
                break;
            default:
                result.notImplemented();
                return;
        }
        // One reply per call: the handler's value, which may be null.
        result.success(answer);
    }
}

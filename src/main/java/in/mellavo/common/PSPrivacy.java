package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSPrivacy {

    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    /* routes to dart function call
       this will send cancel deletion request call to server from dart.
     */
    public static void triggerCancelDeleteRequestOnDart(){
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "sendCancelDeletionRequest");
        }catch(Exception e){
        }
       FlutterBridge.sendDataToFlutterModule(data.toString(),false);
    }

    /* routes to dart function call
    this will send refresh all the data privacy requests called to update them once server side has
    changed status.
    */
    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart(){
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "updateDataRequestStatus");
        }catch(Exception e){
        }
        FlutterBridge.sendDataToFlutterModule(data.toString(),false);
    }

    /* routes to dart function call
    At the time of login, check whether deletion account request on server is pending and if yes raise
    another request to cancel that.
     */
    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid){
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            data.put("refId", refId);
            data.put("gid", gid);
        }catch(Exception e){
        }
        FlutterBridge.sendDataToFlutterModule(data.toString(),false);
    }

    /* this is call back from dart to native
      this passes the data privacy states sent from dart on to the game.
     */
    public static void sendDataPrivacyStatesToGame(String dartMsgString){
        Log.d("jigsaw", "Flutter call back to native:" + dartMsgString);
        GameSpecific.updateUserPrivacyDataFromDart(dartMsgString);
    }
}

/*
 * Bridges the native game and the Flutter mini-game module in both directions. Outbound methods
 * turn colon-separated strings from the game into JSON messages that carry a route (the mini-game
 * or module) and an action, and pass them to FlutterBridge. Most of them still send the message
 * when building it threw partway, so Flutter may get only the fields put before the failure.
 * Inbound, handleDartCall gathers known optional result fields from a Flutter method call into one
 * JSON object and dispatches on its "a" argument to methods that forward to psMiniGamesObj
 * callbacks. playGame also sets the Flutter banner position for the route before it opens the
 * game.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSMiniGames {
	/**
	 * Route names used as the "route" value of messages to Flutter; LetterHunt, LetterRush,
	 * WordSearch and Boggle are also compared against incoming routes to choose message layout and
	 * banner position.
	 */
	public static final String PSCONTENT = "PSContent";
	public static final String LETTER_HUNT = "LetterHunt";
	public static final String LETTER_RUSH = "LetterRush";
	public static final String WORD_SEARCH = "WordSearch";
	public static final String LB_LITE = "lbLite";
	public static final String BOGGLE = "Boggle";

	/**
	 * Content keys that getContentNameFromGameName substitutes for the matching game routes inside
	 * the PSContent init message.
	 */
	public static final String BOGGLE_FOR_CONTENT = "boggle";
	public static final String WORD_SEARCH_FOR_CONTENT = "word_search";
	public static final String ANAGRAM = "anagram";

	public static final String ACTION_FETCH_REQUEST = "fetchRequest";
	public static final String ACTION_REFRESH_REQUEST = "refreshRequest";
	public static final String SHOW_TOASTER = "showToaster";

	/**
	 * init routine for PS content - call it atleast once for PS content
	 */
	public static void initPSContent(String gameNames) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side initPSContent");
		// Game names arrive joined by colons, e.g. "WordSearch:Boggle"; all of them go into one
		// message, unlike initMiniGames.
		String[] games = gameNames.split(":");
		JSONObject data = new JSONObject();
		try {
			data.put("route", PSCONTENT);
			data.put("action", "init");
			for (int i = 0; i < games.length; ++i) {
				// Each game becomes a key with value 1, so "WordSearch:Boggle" yields
				// {"route":"PSContent","action":"init","word_search":1,"boggle":1}; a repeated
				// name just rewrites the same key.
				data.put(getContentNameFromGameName(games[i]), 1);
			}
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling initPSContent catch");
		}
		FlutterBridge.sendDataToFlutterModule(data.toString(), false);
	}

	/**
	 * Maps WordSearch to word_search, LetterRush to anagram and Boggle to boggle, and returns any
	 * other name unchanged, e.g. "LetterHunt" stays "LetterHunt".
	 */
	public static String getContentNameFromGameName(String gameName) {
		switch (gameName) {
			case WORD_SEARCH:
				gameName = WORD_SEARCH_FOR_CONTENT;
				break;
			case LETTER_RUSH:
				gameName = ANAGRAM;
				break;
			case BOGGLE:
				gameName = BOGGLE_FOR_CONTENT;
				break;
			default:
				break;
		}
		return gameName;
	}

	public static void initMiniGames(String gameNames) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling initMiniGames");
		// Unlike initPSContent, this sends a separate init message for each colon-separated route.
		String[] games = gameNames.split(":");
		for (int i = 0; i < games.length; ++i) {
			JSONObject data = new JSONObject();
			try {
				data.put("route", games[i]);
				data.put("action", "init");
			}
			catch (Exception ex) {
				Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
			}
			FlutterBridge.sendDataToFlutterModule(data.toString(), false);
		}
	}

	/**
	 * Takes the number after the first dash, e.g. "t-3" gives 3; input with no dash or a
	 * non-numeric part throws, which configData catches.
	 */
	public static int getRequiredTicketCount(String ticketInfo) {
		String[] tokens = ticketInfo.split("-");
		return Integer.parseInt(tokens[1]);
	}

	public static void configData(String gameRoute, String configuration) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling configData " + configuration);
		String[] configDetail = configuration.split(":");
		JSONObject data = new JSONObject();
		try {
			data.put("route", gameRoute);
			data.put("action", "config");
			// LetterHunt sends every colon-separated field as a JSON array, without reading them.
			if (gameRoute.equals(LETTER_HUNT))
				data.put("config", new JSONArray(configDetail));
			else {
				// Other routes expect five positional fields, e.g. "t-3:Spring:100:3600:5" gives 3
				// tickets, tournament "Spring", 100 coins, eventTime 3600 and ftuePlayDelay 5; a
				// short or malformed string stops at the failing field, and the earlier fields are
				// still sent.
				data.put("ticketsRequiredToPlay", getRequiredTicketCount(configDetail[0]));
				data.put("tournamentName", configDetail[1]);
				data.put("coinsRequiredToPlay", Integer.parseInt(configDetail[2]));
				data.put("eventTime", Integer.parseInt(configDetail[3]));
				data.put("ftuePlayDelay", Integer.parseInt(configDetail[4]));
			}
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling configData catch");
		}
		FlutterBridge.sendDataToFlutterModule(data.toString(), false);
	}

	public static void sendIconForOutro(String iconInfo) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling sendIconForOutro " + iconInfo);
		// Expects "route:icon:coins", e.g. "Boggle:4:250" updates the Boggle route with icon 4 and
		// 250 current coins.
		String[] iconDetail = iconInfo.split(":");
		JSONObject data = new JSONObject();
		try {
			data.put("route", iconDetail[0]);
			data.put("action", "update_data");
			data.put("icon", Integer.parseInt(iconDetail[1]));
			data.put("curCoins", Integer.parseInt(iconDetail[2]));
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
		}
		FlutterBridge.sendDataToFlutterModule(data.toString(), false);
	}

	public static void onRewardVideoComplete(String gameRoute) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
		JSONObject data = new JSONObject();
		try {
			data.put("route", gameRoute);
			data.put("action", "onreward_complete");
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
		}
		FlutterBridge.sendDataToFlutterModule(data.toString(), false);
	}

	public static void playGame(String gameRoute, String data) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling playGame " + gameRoute +  data);
		JSONObject jsonData = new JSONObject();
		// Split before the try, so a null data string throws here and is not caught.
		String[] props = data.split(":");
		try {
			jsonData.put("route", gameRoute);
			jsonData.put("action", "open");
			// LetterHunt receives the raw data string; other routes expect
			// "tickets:endTimeStamp:miniEventID:puzzleTheme", and the first two must fit in an
			// int.
			if (gameRoute.equals(LETTER_HUNT))
				jsonData.put("info", data);
			else {
				jsonData.put("currentTickets", Integer.parseInt(props[0]));
				jsonData.put("endTimeStamp", Integer.parseInt(props[1]));
				jsonData.put("miniEventID", props[2]);
				jsonData.put("puzzleTheme", props[3]);
			}
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling playGame catch");
		}
		// Banner placement is set before the open message is sent.
		setFlutterBannerPosition(gameRoute);
		FlutterBridge.sendDataToFlutterModule(jsonData.toString(), true, false, false);
	}

	public static void passMinigamesDataToFlutter(String data, boolean flag){
		FlutterBridge.sendDataToFlutterModule(data, flag);
	}

	public static void updatePlayAnotherStatus(String gameRoute, String data) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");
		JSONObject jsonData = new JSONObject();
		String[] props = data.split(":");
		try {
			jsonData.put("route", gameRoute);
			jsonData.put("action", "updatePlayAnotherStatus");
			// Only the first field is read; Boolean.parseBoolean gives true only for "true" in any
			// letter case, so any other text, including an empty string, disables play-another.
			jsonData.put("enablePlayAnother", Boolean.parseBoolean(props[0]));
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
		}
		FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
	}

	public static void sendRequestDataToFlutterForFetch(String data) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch"  + data);
		JSONObject jsonData = new JSONObject();
		try {
			// Fetch and refresh requests are always routed to LetterRush, whatever game asked for
			// them.
			jsonData.put("route", LETTER_RUSH);
			jsonData.put("action", ACTION_FETCH_REQUEST);
			jsonData.put("data", data);
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
		}
		FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
	}

	public static void sendRequestDataToFlutterForRefresh(String data, String refreshCallEndPoint) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh" + data);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("route", LETTER_RUSH);
			jsonData.put("action", ACTION_REFRESH_REQUEST);
			jsonData.put("data", data);
			jsonData.put("refreshEndPoint", refreshCallEndPoint);
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
		}
		FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
	}

	public static void checkAndShowLBLiteOnFlutter(String gameRoute, String data) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter" + data);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("route", gameRoute);
			jsonData.put("action", LB_LITE);
			jsonData.put("data", data);
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
		}
		FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
	}

	public static void showTicketGrantToasterOnFlutter(String gameRoute, String data) {
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter" + data);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("route", gameRoute);
			jsonData.put("action", SHOW_TOASTER);
			jsonData.put("data", data);
		}
		catch (Exception ex) {
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
		}
		FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
	}

	// from Flutter

	public static void handleMiniGamesData(JSONObject data) {
		Log.i("jigsaw", "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
		// The following methods handle calls coming back from Flutter and forward them to the
		// named psMiniGamesObj function through Util.sendJSCallBack.
		Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", data.toString());
	}

	public static void closeGame(JSONObject postMatchData) {
		Log.i("jigsaw", "PSMiniGames -> control reached on Native side and calling closeGame");
		Util.sendJSCallBack("psMiniGamesObj.closeGame", postMatchData.toString());
	}

	public static void startRewardedVideo(String videoRoute) {
		Log.i("jigsaw", "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
		Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", videoRoute);
	}

	public static void initComplete(String gameRouteName){
		Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameRouteName);
	}

	public static void updatePSContentCheckAndDownloadStatus() {
		Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus" , "");
	}

	public static void onPlayAnotherAction() {
		Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction" , "");
	}

	public static void playInterstitial() {
		Util.sendJSCallBack("psMiniGamesObj.playInterstitial" , "");
	}

	public static void respHandler(String response) {
		// Every backslash is doubled before forwarding, e.g. a\b becomes a\\b, so each one reaches
		// the callback as an escaped pair.
		String finalResp = response.replace("\\", "\\\\");
		Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling respHandler " + finalResp);
		try{
			Util.sendJSCallBack("psMiniGamesObj.respHandler" , finalResp);
		}catch(Exception ex){
			Log.d("jigsaw", "PSMiniGames -> control reached on Native side and calling respHandler catch "+ ex.toString());
		}
	}
	//Register Dart calls with corresponding actions
	public static boolean handleDartCall(MethodCall call) {
		// The "a" argument selects the action in the switch below; the other arguments are
		// optional result fields.
		String action = call.argument("a");

		JSONObject data = new JSONObject();
		try {

			// Only arguments that are present are copied, so a call without "score" produces data
			// with no score key rather than a null one.
			if (call.hasArgument("eventType"))
				data.put("eventType", call.argument("eventType"));

			if (call.hasArgument("ticketsLeft"))
				data.put("ticketsLeft", call.argument("ticketsLeft"));

			if (call.hasArgument("score"))
				data.put("score", call.argument("score"));
			if (call.hasArgument("wordsSolved"))
				data.put("wordsSolved", call.argument("wordsSolved"));
			if (call.hasArgument("longestWordFound"))
				data.put("longestWordFound", call.argument("longestWordFound"));
			if (call.hasArgument("invalidWordsCount"))
				data.put("invalidWordsCount", call.argument("invalidWordsCount"));
			if (call.hasArgument("objectIndex"))
				data.put("objectIndex", call.argument("objectIndex"));
			if (call.hasArgument("objectsRevealedInSceneCount"))
				data.put("objectsRevealedInSceneCount", call.argument("objectsRevealedInSceneCount"));
			if (call.hasArgument("objectsRevealedInStageCount"))
				data.put("objectsRevealedInStageCount", call.argument("objectsRevealedInStageCount"));
    	}catch (Exception e) {

		}
		// Actions not listed are ignored, and the method returns true whatever the action was.
		switch (action) {
			case "handleMiniGamesData":
				handleMiniGamesData(data);
				break;
			case "respHandler":
				respHandler(call.argument("resp"));
				break;
			case "initComplete":
				initComplete(call.argument("gameName"));
				break;
			case "assetsDownloaded":
				// Both LetterHunt events go through GameSpecific.sendCallBack instead of
				// Util.sendJSCallBack and carry the collected data object.
				GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded",data.toString());
				break;
			case "objectRevealed":
				GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed",data.toString());
				break;
			case "closeGame":
				closeGame(data);
				break;
			case "startRewardedVideo":
				// Passes the Flutter method name of the call as the video route, not one of its
				// arguments.
				startRewardedVideo(call.method);
				break;
			case "playInterstitial":
				playInterstitial();
				break;
			case "onPlayAnotherAction":
				onPlayAnotherAction();
				break;
			case "updatePSContentCheckAndDownloadStatus":
				updatePSContentCheckAndDownloadStatus();
				break;
		}
		return true;
	}

	public static void setFlutterBannerPosition(String gameRoute) {
		boolean isTop = false;
		// Boggle, WordSearch and LetterRush put the banner at the top; every other route passes
		// false.
		switch(gameRoute) {
			case BOGGLE:
			case WORD_SEARCH:
			case LETTER_RUSH:
				isTop = true;
				break;
		}
		FlutterBridge.setFlutterBannerPositionTop(isTop);
	}
	public static void initLetterHunt(String assetDomain){
		// Here the send is inside the try, so a failure while building the message sends nothing,
		// unlike the other outbound methods.
		try{
			JSONObject jsonData = new JSONObject();
			jsonData.put("route", LETTER_HUNT);
			jsonData.put("action", "init");
			jsonData.put("config", assetDomain);
			Log.d("jigsaw", "initLetterHunt init call " );
			FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
		} catch (Exception e){

		}


	}
}

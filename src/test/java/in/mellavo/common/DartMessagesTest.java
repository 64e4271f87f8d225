/*
 * Exercises the messages that the mini-game, privacy and help-center helpers push to Dart, and
 * Dart's calls back on the same routes. Each test starts from a launched activity, calls a static
 * helper, and reads the newest message pushed for a route and action. Colon-separated strings from
 * the game are split there into named JSON fields, and a field that is not a number ends the
 * split. The analytics test waits for the launch's app-instance-id message, then inspects the
 * recorded Crashlytics keys, log lines and analytics events.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Dart;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Mini-games, privacy and help-center messages, analytics. */
@RunWith(RobolectricTestRunner.class)
public class DartMessagesTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dart.received();
    }

    /**
     * Returns the newest message for the route and action. With none, get(-1) throws, so a missing
     * message fails the test at once.
     */
    private static JSONObject last(String route, String action) {
        List<JSONObject> messages = Dart.received(route, action);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void miniGameMessagesReachDartAndDartsCallsReachTheMiniGames() throws Exception {
        // Content names map to keys: WordSearch becomes word_search and LetterRush becomes
        // anagram. An unmapped name such as Other keeps its own name as the key, and each key is
        // set to 1.
        PSMiniGames.initPSContent("WordSearch:LetterRush:Other");
        JSONObject content = last("PSContent", "init");
        assertEquals(1, content.getInt("word_search"));
        assertEquals(1, content.getInt("anagram"));
        assertEquals(1, content.getInt("Other"));

        PSMiniGames.initMiniGames("Boggle:LetterHunt");
        assertEquals(1, Dart.received("Boggle", "init").size());
        assertEquals(1, Dart.received("LetterHunt", "init").size());

        // The first colon field becomes currentTickets, 3 here, and the fourth becomes
        // puzzleTheme. Opening Boggle hides the bottom banner. LetterHunt's info is passed
        // unsplit, and opening it shows the banner again.
        PSMiniGames.playGame("Boggle", "3:1700000000:ev1:forest");
        JSONObject open = last("Boggle", "open");
        assertEquals(3, open.getInt("currentTickets"));
        assertEquals("forest", open.getString("puzzleTheme"));
        assertFalse(AdsGameSpecific.shouldDisplayBannerAtBottom());
        PSMiniGames.playGame("LetterHunt", "raw:info");
        assertEquals("raw:info", last("LetterHunt", "open").getString("info"));
        assertTrue(AdsGameSpecific.shouldDisplayBannerAtBottom());

        // From WordSearch:5:100, the third field, 100, becomes curCoins.
        PSMiniGames.sendIconForOutro("WordSearch:5:100");
        assertEquals(100, last("WordSearch", "update_data").getInt("curCoins"));
        PSMiniGames.sendRequestDataToFlutterForRefresh("d", "/refresh");
        assertEquals("/refresh", last("LetterRush", "refreshRequest").getString("refreshEndPoint"));
        // TRUE in the first field turns enablePlayAnother on.
        PSMiniGames.updatePlayAnotherStatus("Boggle", "TRUE:x");
        assertTrue(last("Boggle", "updatePlayAnotherStatus").getBoolean("enablePlayAnother"));

        // Dart's objectRevealed call answers true, and its index 4 and score 10 show up in the
        // newest received message.
        assertEquals(true, Dart.call("LetterHunt", "a", "objectRevealed", "objectIndex", 4, "score", 10).value);
        List<JSONObject> all = Dart.received();
        JSONObject revealed = all.get(all.size() - 1);
        assertEquals(4, revealed.getInt("objectIndex"));
        assertEquals(10, revealed.getInt("score"));
    }

    @Test
    public void theMiniGameConfigIsSplitAndStopsAtABadField() throws Exception {
        // The number after t- in the first field becomes ticketsRequiredToPlay, 2 here. The
        // following fields fill the name, coins, event time and delay in that order.
        PSMiniGames.configData("WordSearch", "t-2:Cup:50:3600:5");
        JSONObject config = last("WordSearch", "config");
        assertEquals(2, config.getInt("ticketsRequiredToPlay"));
        assertEquals("Cup", config.getString("tournamentName"));
        assertEquals(50, config.getInt("coinsRequiredToPlay"));
        assertEquals(3600, config.getInt("eventTime"));
        assertEquals(5, config.getInt("ftuePlayDelay"));

        // The non-numeric coins field many ends the split: the name before it is kept, and neither
        // coins nor any later field is written.
        PSMiniGames.configData("Boggle", "t-1:Cup:many:3600:5");
        config = last("Boggle", "config");
        assertEquals("Cup", config.getString("tournamentName"));
        assertFalse(config.has("coinsRequiredToPlay"));
        assertFalse(config.has("eventTime"));

        // Here the three fields arrive unnamed, as a JSON array under config.
        PSMiniGames.configData("LetterHunt", "a:b:c");
        assertEquals("[\"a\",\"b\",\"c\"]", last("LetterHunt", "config").getJSONArray("config").toString());
    }

    @Test
    public void privacyAndHelpCenterMessagesReachDartAndDartsStatesReachTheGame() throws Exception {
        PSPrivacy.triggerCancelDeleteRequestOnDart();
        PSPrivacy.triggerStatusUpdateForDataPrivacyRequestsOnDart();
        PSPrivacy.checkAndCancelDeleteRequestOnLogin("ref1", "24");
        assertEquals(1, Dart.received("data_privacy", "sendCancelDeletionRequest").size());
        assertEquals(1, Dart.received("data_privacy", "updateDataRequestStatus").size());
        assertEquals("ref1", last("data_privacy", "checkAndSendCancelDeletionRequestOnLogin").getString("refId"));

        // The last argument goes to the help center as p, in the form PuzzlesSolved^12.
        PSUtil.contactUs("bug", "pieces missing", "a@b.c", "dark", "pnp1", "12");
        JSONObject help = Dart.received().stream().filter(m -> m.optString("route").equals("helpCenter")).findFirst().get();
        assertEquals("dark", help.getString("theme"));
        assertEquals("PuzzlesSolved^12", help.getString("p"));
        assertEquals("pieces missing", help.getString("issue"));

        User.showPrivacy("light", "r1", "t1", "IN", "1", "dpdp");
        JSONObject privacy = Dart.received().stream().filter(m -> m.optString("route").equals("privacy")).findFirst().get();
        assertEquals("dpdp", privacy.getString("law"));
        assertEquals("IN", privacy.getString("cc"));

        // Dart's privacyStates call is only logged under the app's tag with its data passed
        // through, so the log is where the test sees that it arrived.
        Dart.call("data_privacy", "a", "privacyStates", "data", "{\"deletion\":\"pending\"}");
        assertTrue(ShadowLog.getLogsForTag("jigsaw").stream()
                .anyMatch(log -> "Flutter call back to native:{\"deletion\":\"pending\"}".equals(log.msg)));
    }

    @Test
    public void analyticsRunFromLaunchAndTheAppInstanceIdReachesDart() throws Exception {
        // Analytics start during launch and report later, so the test first waits for the app
        // instance id to reach Dart, then checks the recorded key, log line and app_open event.
        Dart.waitFor(() -> !Dart.received("psUtil", "firebaseAppInstanceId").isEmpty());

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("robolectric", crashlytics.customKeys.get("device_model"));
        assertTrue(crashlytics.logLines.contains("App resumed"));
        assertTrue(FirebaseAnalytics.getInstance(null).loggedEvents.contains("app_open"));
    }
}

/*
 * Runs the pspn plugin under Robolectric, with the jigsaw puzzle's MainActivity set up and paused
 * before each test, and drives it through Dart.call as Dart code would. sharedDataFor asks for the
 * shared data, waits until one more processSharedData message has reached Dart, and parses the
 * newest one's params. Other studio games are faked by registering OtherGame providers under
 * "<package>.PROVIDER" authorities, each serving one row from a static map. Further tests cover
 * notification data, quest xpromo strings, the shared store's upgrade and the dial code lookup.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import in.mellavo.Dart;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared data between the studio's games. */
@RunWith(RobolectricTestRunner.class)
public class SharedDataTest {

    /** Another game of the studio, serving its row as that game's own provider does. */
    public static class OtherGame extends SharedDataProvider {
        /**
         * Rows are keyed by provider authority. The map is static, so an entry stays across tests
         * until a put with the same authority replaces it.
         */
        static final Map<String, Object[]> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "allGamesData", "lastUpdate", "crossGameProgress"});
            // Only the uri's authority picks the row; projection, selection and sort order are
            // ignored.
            cursor.addRow(rows.get(uri.getAuthority()));
            return cursor;
        }
    }

    private static void otherGame(String packageName, int id, String data, long lastUpdate) {
        ProviderInfo info = new ProviderInfo();
        // The provider is registered under this authority and its row is stored under the same
        // key, e.g. com.studio.one.PROVIDER.
        info.authority = packageName + ".PROVIDER";
        Robolectric.buildContentProvider(OtherGame.class).create(info);
        // Values follow the column order of the cursor above: id, data, lastUpdate, then "progress
        // of " plus the id.
        OtherGame.rows.put(info.authority, new Object[]{id, data, lastUpdate, "progress of " + id});
    }

    @Before
    public void launch() {
        // setup() brings the activity to resumed and visible, then pause() moves it on to paused.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
    }

    private static JSONObject sharedDataFor(String packages, String ids) throws Exception {
        // The count is taken before the call so that the wait ends only on a new answer, not on
        // one left by an earlier call.
        int before = Dart.received("pspn", "processSharedData").size();
        Dart.call("pspn", "a", "gettingSharedData", "fromJson", packages, "shareOrget", ids);
        Dart.waitFor(() -> Dart.received("pspn", "processSharedData").size() > before);
        List<JSONObject> answers = Dart.received("pspn", "processSharedData");
        // The newest answer carries the chosen row as a JSON string under params.
        return new JSONObject(answers.get(answers.size() - 1).getString("params"));
    }

    @Test
    public void dataSavedFromDartIsReadBackThroughThisGamesProvider() throws Exception {
        Dart.call("pspn", "a", "shareDataBetweenGames", "fromJson", "{\"coins\":5}", "shareOrget", "{\"level\":3}");

        JSONObject shared = sharedDataFor("", "");
        assertEquals("{\"coins\":5}", shared.getString("allGamesData"));
        assertEquals("{\"level\":3}", shared.getString("crossGameProgress"));
        // 24 is the id expected on this game's own row.
        assertEquals(24, shared.getInt("game_id"));
        // last_update is in seconds and must lie within a minute of now.
        assertTrue(Math.abs(shared.getLong("last_update") - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void theNewestGameWinsATieKeepsTheFirstAndAMissingGameIsSkipped() throws Exception {
        // The timestamps are 100, 200 and 200, so two and three tie.
        otherGame("com.studio.one", 31, "one", 100);
        otherGame("com.studio.two", 32, "two", 200);
        otherGame("com.studio.three", 33, "three", 200);

        // two (200) beats one (100); three ties with two but comes later, so two is kept.
        assertEquals(32, sharedDataFor("com.studio.one,com.studio.two,com.studio.three", "31,32,33").getInt("game_id"));
        // With three listed first, the same tie keeps three.
        assertEquals(33, sharedDataFor("com.studio.three,com.studio.two", "33,32").getInt("game_id"));
        // com.studio.absent has no provider and is skipped, which leaves one.
        assertEquals(31, sharedDataFor("com.studio.absent,com.studio.one", "40,31").getInt("game_id"));
    }

    @Test
    public void thePassedListsReplaceTheDefaultsOnlyWhenBothMatch() throws Exception {
        // Saves a row for this game so there is an answer when the passed lists are rejected.
        Dart.call("pspn", "a", "shareDataBetweenGames", "fromJson", "mine", "shareOrget", "");
        otherGame("com.studio.one", 31, "one", 100);

        // One package and one id match, so they replace the defaults and game 31 is read.
        assertEquals(31, sharedDataFor("com.studio.one", "31").getInt("game_id"));
        // Two packages against the ids "31," do not match, so the defaults apply and this game's
        // own id 24 comes back.
        assertEquals(24, sharedDataFor("com.studio.one,com.studio.two", "31,").getInt("game_id"));
        assertEquals(24, sharedDataFor("com.studio.one,com.studio.two", "31").getInt("game_id"));
        assertEquals(24, sharedDataFor("com.studio.one", "").getInt("game_id"));
    }

    @Test
    public void questNotificationDataIsSavedForQuests() throws Exception {
        assertEquals(null, Dart.call("pspn", "a", "saveNotifData", "type", 1700000000, "isDaily", true, "isComebackNotif", false).errorCode);
        // An action the plugin does not know is reported as not implemented.
        assertTrue(Dart.call("pspn", "a", "noSuchAction").notImplemented);

        // The context is set before get() is called.
        Quests.setContext(RuntimeEnvironment.getApplication());
        Quests quests = Quests.get();
        quests.setUpXpromoNotifInformation(new JSONObject("{\"xpromoNotifs\":{\"notifString\":[\"old\"],\"notifRewards\":[1]}}"));
        // The second set-up replaces the first, so type 0 gives "new" and reward 2, not "old" and
        // 1.
        quests.setUpXpromoNotifInformation(new JSONObject("{\"xpromoNotifs\":{\"notifString\":[\"new\"],\"notifRewards\":[2]}}"));
        assertEquals("new", quests.getNotifStringForType(0));
        assertEquals(2, quests.getNotifRewardForType(0), 0);
    }

    @Test
    public void theSharedStoreIsRebuiltOnASchemaUpgrade() {
        in.mellavo.common.DBHelper store = new in.mellavo.common.DBHelper(RuntimeEnvironment.getApplication());
        store.insertContact("all", "quest", 1);
        // The upgrade from version 1 to 2 empties the store, so the row inserted above is gone.
        store.onUpgrade(store.getWritableDatabase(), 1, 2);
        assertEquals(0, store.numberOfRows());
    }

    @Test
    public void theDialCodeComesFromTheAppsCountryList() {
        // Locale.UK has the country GB, whose dial code is 44.
        java.util.Locale.setDefault(java.util.Locale.UK);
        assertEquals("44", XPromoUtil.GetCountryZipCode());
    }
}

/*
 * Tests AlarmReceiver's reminder rules by writing native data for a player, delivering an intent
 * with a slot type straight to onReceive, and reading the notification posted under id 10024.
 * Before each test the servers are started, tracking syncs cleared, the receiver told the app is
 * live but paused, and the default time zone set so the local hour is 10; afterwards the zone is
 * restored. When no notification is posted, the reason is looked for in the tracking syncs or in
 * Dart's tracking messages.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.jigsaw_puzzle.MainActivity;
import in.mellavo.jigsaw_puzzle.R;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.StandInServers;

/** The daily reminders, and tapping one. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before the setup below changes the default, so it is
     * the zone to restore.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void appInBackground() throws Exception {
        Dart.startServers();
        StandInServers.trackingSyncs.clear();
        AlarmReceiver.setAppLive(true);
        // Paused is the state in which reminders can be sent; one test clears it to check that
        // nothing goes out.
        AlarmReceiver.setAppPaused(true);
        // Hour 10 lies outside the quiet hours tested below, where 23 and 6 block sends and 7
        // allows them.
        setLocalHour(10);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /** A default time zone in which the local hour is the one given. */
    private static void setLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offset wraps into the range -12 to 11. Example: wanted 10 at UTC hour 3 gives
        // floorMod(19, 24) - 12 = 7, so GMT+07; wanted 23 at UTC hour 2 gives floorMod(33, 24) -
        // 12 = -3, so GMT-03.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d writes a signed two-digit hour such as "+07" or "-03".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * Native data for a player who last logged in lapsedDays whole days before yesterday. Game keeps
     * a value until the file gives its key again, so every key the rules read is written.
     */
    private static void player(int lapsedDays, String more) throws Exception {
        Calendar previousYear = Calendar.getInstance();
        previousYear.add(Calendar.YEAR, -1);
        // Example: day of year 100 with lapsedDays 7 gives 91.
        int lastLogin = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 2 - lapsedDays;
        // Early in the year the day goes negative and wraps by the previous year's length: day 1
        // with lapsedDays 0 gives -1 + 365 = 364 in a 365-day year.
        Dart.writeNativeData("{\"ll\":" + (lastLogin < 0 ? lastLogin + previousYear.getActualMaximum(Calendar.DAY_OF_YEAR) : lastLogin) + ",\"tr\":\"r1\",\"nrm\":15,"
                + "\"cl\":0,\"dps\":false,\"nc\":3,\"ntev\":false,\"fpn\":\"\",\"uln\":false" + more + "}");
    }

    private Notification alarm(int type) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("info", "{\"type\":" + type + "}");
        // Clearing first means a null notification below can only mean this delivery posted none.
        context.getSystemService(NotificationManager.class).cancelAll();
        // Delivered on the test thread, with the slot type in the "info" extra.
        new AlarmReceiver().onReceive(context, intent);
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(10024);
    }

    private String title(int type) {
        Notification notification = alarm(type);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private String titleOf(int array) {
        // Index 1 of each text array is the title and index 0 the body.
        return context.getResources().getStringArray(array)[1];
    }

    /** The outcome is tracked: with the tracking server, or with Dart once it is ready. */
    private void assertTracked(String reason) throws InterruptedException {
        // Checks until it holds, for 15 s at most: a tracking sync whose "tr" has
        // ":local:not_sent:" and the reason, or, once the channel is open, a Dart tracking message
        // containing the reason.
        Dart.waitFor(() -> StandInServers.trackingSyncs.stream().anyMatch(d -> d.optString("tr").contains(":local:not_sent:")
                && d.optString("tr").contains(reason)) || FlutterBridge.isChannelsInitialized()
                && Dart.received("psUtil", "tracking").stream().anyMatch(m -> m.optString("data").contains(reason)));
    }

    @Test
    public void theScheduledMorningAlarmPostsTheDailyPuzzleReminder() throws Exception {
        player(-1, "");
        // The activity is paused and stopped before Dart asks for the alarms.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        Dart.call("native", "a", "setupDailyAlarm");

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Three alarms, the first at minute 15 and repeating daily.
        assertEquals(3, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(15, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());

        PendingIntent morning = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            // Hour 9 is local time in the zone set up for hour 10; without such an alarm morning
            // stays null and the delivery below fails.
            if (time.get(Calendar.HOUR_OF_DAY) == 9) {
                morning = alarm.operation;
            }
        }
        // The alarm's own saved intent is delivered, so its extras are the ones the schedule set.
        new AlarmReceiver().onReceive(context, shadowOf(morning).getSavedIntent());
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(10024);
        String[] texts = context.getResources().getStringArray(R.array.daily_puzzle_1);
        assertEquals(texts[1], notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(texts[0], notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tappingAReminderTracksTheClickOnceDartIsReady() throws Exception {
        Intent tap = new Intent(context, MainActivity.class).putExtra("from", "local").putExtra("day", "C2")
                .putExtra("notifName", "generic_1").putExtra("notifSlot", "1").putExtra("textOrImage", "text");
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The tap's extras come back joined by colons in the tracked click.
        assertTrue(Dart.received("psUtil", "tracking").stream()
                .anyMatch(m -> m.optString("data").equals("local:click:C2:generic_1:1:text::1:")));
    }

    @Test
    public void currentPlayersGetRewardOrPuzzleTextsAndLapsedOnesFollowTheSchedule() throws Exception {
        player(0, ",\"cl\":3,\"nc\":50");
        // Current players with cl 3 or 4 get the first or second reward text.
        assertEquals(titleOf(R.array.daily_reward_1), title(1));
        player(0, ",\"cl\":4,\"nc\":50");
        assertEquals(titleOf(R.array.daily_reward_2), title(1));
        player(-1, ",\"dps\":true,\"nc\":50");
        // Two deliveries in a row give different generic texts, so the receiver carries state
        // between them.
        assertEquals(titleOf(R.array.generic_1), title(1));
        assertEquals(titleOf(R.array.generic_2), title(1));

        // Lapsed players get a text by how long they have been away: 1, 7, 13, 34 and 41 days each
        // give one, while 4 and 35 give none.
        player(1, ",\"nc\":50");
        assertEquals(titleOf(R.array.daily_puzzle_2), title(1));
        player(7, ",\"nc\":50");
        assertEquals(titleOf(R.array.generic_1), title(1));
        player(13, ",\"nc\":50");
        assertEquals(titleOf(R.array.daily_reward_2), title(1));
        player(34, ",\"nc\":50");
        assertEquals(titleOf(R.array.generic_1), title(1));
        player(41, ",\"nc\":50");
        assertEquals(titleOf(R.array.daily_reward_1), title(1));
        player(4, ",\"nc\":50");
        assertNull(title(1));
        assertTracked("no_notif_L4");
        player(35, ",\"nc\":50");
        assertNull(title(1));
        player(2, ",\"nc\":50");
        // A player lapsed 2 days gets nothing in slot 4.
        assertNull(title(4));
    }

    @Test
    public void nothingIsSentInQuietHours() throws Exception {
        setLocalHour(23);
        player(-1, "");
        assertNull(title(1));
        setLocalHour(6);
        player(-1, "");
        assertNull(title(1));
        // Hours 23 and 6 are blocked and tracked as early_or_late; hour 7 is the first allowed.
        assertTracked("early_or_late");
        setLocalHour(7);
        player(-1, "");
        assertEquals(titleOf(R.array.daily_puzzle_1), title(1));
    }

    @Test
    public void theDailyLimitCountsTodaysSendsOnly() throws Exception {
        player(0, ",\"nc\":2");
        assertTrue(title(4) != null);
        assertTrue(title(4) != null);
        // With nc 2, two sends go out today and the third is refused as limit_reached.
        assertNull(title(4));
        assertTracked("limit_reached");

        player(0, ",\"nc\":0");
        // With nc 0 one more send goes out, then the next is refused.
        assertTrue(title(4) != null);
        assertNull(title(4));

        // Backdating the stored send date to a past day lets the next send through.
        context.getSharedPreferences("notifPrefs", 0).edit().putString("date_sent", "01/01/2000").commit();
        assertTrue(title(4) != null);
    }

    @Test
    public void theEveningSlotIsSkippedAfterAMorningSendAndTheLastSlotOnceThePuzzleIsSolved() throws Exception {
        player(0, ",\"nc\":50");
        assertTrue(title(3) != null);
        assertTrue(title(1) != null);
        // After a morning send in slot 1, slot 3 is skipped as morning_notif_sent.
        assertNull(title(3));
        assertTracked("morning_notif_sent");

        player(0, ",\"nc\":50,\"dps\":true");
        // Once the daily puzzle is solved, slot 4 is skipped as eod_dp_solved.
        assertNull(title(4));
        assertTracked("eod_dp_solved");
    }

    @Test
    public void nothingIsSentWhileTheAppIsOpen() throws Exception {
        player(0, "");
        AlarmReceiver.setAppPaused(false);
        assertNull(title(1));
        assertTracked("app_open");
    }

    @Test
    public void theTextConfigFileOverridesTheTexts() throws Exception {
        File config = new File(context.getFilesDir(), "notif_texts.json");
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"1\":{\"daily_puzzle_1\":{\"t\":\"Config title\",\"m\":\"Config message\"}}}");
        }
        // With ntev true and fpn pointing at the file, the type "1" entry's t and m become the
        // title and body.
        player(-1, ",\"ntev\":true,\"fpn\":\"" + config.getAbsolutePath() + "\"");
        Notification notification = alarm(1);
        assertEquals("Config title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Config message", notification.extras.getString(Notification.EXTRA_TEXT));

        player(-1, ",\"ntev\":false,\"fpn\":\"" + config.getAbsolutePath() + "\"");
        // With ntev false the same file is not used and the resource texts come back.
        assertEquals(titleOf(R.array.daily_puzzle_2), title(1));
    }
}

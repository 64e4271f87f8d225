/*
 * Checks the server clock kept by PSServerTime. On resume it pings the server and stores the
 * server time, together with the elapsed-clock reading at the sync, in shared preferences, then
 * advances that time by the elapsed clock. When the stored reading lies ahead of the current
 * elapsed clock, or the ping answer is not JSON, the local clock is returned. This state is
 * static, so tests run in name order.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import in.mellavo.Dart;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Server time; the order matters, as the app's state is static. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTimeTest {

    @Test
    public void serverTimeIsFetchedOnResumeAndThenFollowsTheElapsedClock() throws Exception {
        Dart.startServers();
        long before = PSUtil.getCurrentTimestamp();
        Robolectric.buildActivity(MainActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        // The sync is complete once a nonzero server time is stored.
        Dart.waitFor(() -> context.getSharedPreferences("in.mellavo.jigsaw_puzzle.serverTimePrefs", 0)
                .getLong("last_synced_server_time", 0) > 0);

        // Only the elapsed clock is moved, by 1000 s. The test then expects server time to lead
        // the local timestamp by at most 1001 s, and by at least 998 s less the seconds the launch
        // took.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1000));
        long passed = PSUtil.getCurrentTimestamp() - before;
        long ahead = PSUtil.getCurrentServerTime() - PSUtil.getCurrentTimestamp();
        assertTrue("server time " + ahead + " s ahead after " + passed + " s", ahead >= 998 - passed && ahead <= 1001);
    }

    @Test
    public void afterARebootOrAFailedPingTheLocalClockIsUsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PSServerTime.init(context);
        context.getSharedPreferences("in.mellavo.jigsaw_puzzle.serverTimePrefs", 0).edit()
                .putLong("last_synced_server_time", 5000)
                .putLong("last_synced_elapsed_time", SystemClock.elapsedRealtime() + 60000).commit();
        assertEquals(PSUtil.getCurrentTimestamp(), PSServerTime.getCurrentTime(), 1);

        // A ping answer that is not JSON leaves the local clock in use.
        new PSServerTime.PSServerTimeResponseHandler().onSuccess("not json");
        assertEquals(PSUtil.getCurrentTimestamp(), PSServerTime.getCurrentTime(), 1);
    }
}

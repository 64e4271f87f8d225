/*
 * Checks how Track sends events. Before Dart is ready they are posted to the tracking server with
 * the refid, pi and game id from native data, sent as rid, gps and gid. Once an activity has
 * launched they go to Dart as psUtil tracking messages. Tests run in name order over static state.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkDispatcher;

import in.mellavo.Dart;
import in.mellavo.Game;
import in.mellavo.Util;
import in.mellavo.jigsaw_puzzle.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.StandInServers;

/**
 * Tracking events, and the first-launch tracking. The order matters, as the app's state is static:
 * Dart is not ready in the first tests, and no launch before the last one is a first launch.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackingTest {

    @Before
    public void startServers() throws Exception {
        // trackingSyncs gathers every body the tracking server receives; clearing it keeps syncs
        // from earlier tests out of this one.
        Dart.startServers();
        StandInServers.trackingSyncs.clear();
    }

    /**
     * Waits for a sync whose tr string contains the text, then returns the first such sync.
     */
    private static JSONObject syncWith(String text) throws InterruptedException {
        Dart.waitFor(() -> StandInServers.trackingSyncs.stream().anyMatch(d -> d.optString("tr").contains(text)));
        return StandInServers.trackingSyncs.stream().filter(d -> d.optString("tr").contains(text)).findFirst().get();
    }

    /** The native data, and the contexts that a launch would otherwise set. */
    private static void nativeDataBeforeLaunch(String json) throws Exception {
        Dart.writeNativeData(json);
        Context context = RuntimeEnvironment.getApplication();
        Game.setContext(context);
        Util.setContext(context);
        Track.setContext(context);
        Controller.setContext(context);
    }

    @Test
    public void beforeDartIsReadyNativeEventsGoToTheServerAndAfterToDart() throws Exception {
        nativeDataBeforeLaunch("{\"tr\":\"r1\",\"pi\":\"p1\"}");

        // The two identical events end up in a single sync containing :g:. Its tr line runs refid,
        // name, k1 to k6, two numbers, then k8 before k7, and ends with ^.
        Track.trackCounterNative("g", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8");
        Track.trackCounterNative("g", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8");
        Track.trackCounterNative("other", "", "", "", "", "", "", "", "");
        JSONObject sync = syncWith(":g:");
        assertEquals("r1", sync.getString("rid"));
        assertEquals("p1", sync.getString("gps"));
        assertEquals("24", sync.getString("gid"));
        assertTrue(sync.getString("tr"), sync.getString("tr").matches("r1:g:k1:k2:k3:k4:k5:k6:\\d+:\\d+:k8:k7:\\^"));
        syncWith(":other:");
        assertEquals(1, StandInServers.trackingSyncs.stream().filter(d -> d.optString("tr").contains(":g:")).count());
        // Counting Volley's NetworkDispatcher threads before and after a third event checks that
        // sending it adds no dispatcher threads.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        Track.trackCounterNative("third", "", "", "", "", "", "", "", "");
        syncWith(":third:");
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

        Robolectric.buildActivity(MainActivity.class).setup();
        // After launch the event goes to Dart instead: a colon inside a value becomes a dash, the
        // newline is removed, and the null third value comes out empty.
        Track.trackCounterNative("local", "a:b", "c\nd", null, "", "", "", null, "");
        assertTrue(Dart.received("psUtil", "tracking").stream().anyMatch(m -> m.optString("data").equals("local:a-b:cd:::::0:")));
    }

    @Test
    public void anEventWithoutARefidIsDroppedButFirstLaunchIsNot() throws Exception {
        nativeDataBeforeLaunch("{}");

        // With no refid in native data, an ordinary event is dropped, but first_launch is still
        // sent, with dummy_refid as rid.
        Track.trackCounterImmediate("dropped", "", "", "", "", "", "", "", "");
        Track.trackCounterImmediate("first_launch", "marker", "", "", "", "", "", "", "");
        assertEquals("dummy_refid", syncWith("first_launch:marker").getString("rid"));
        assertTrue(StandInServers.trackingSyncs.stream().noneMatch(d -> d.optString("tr").contains("dropped")));
    }

    @Test
    public void firstLaunchWithoutNativeDataIsTrackedWithTheVersionCode() throws Exception {
        // The launch's first_launch start event carries the values 15 and 1 at fixed places in its
        // tr line, as the pattern below checks.
        Robolectric.buildActivity(MainActivity.class).setup();
        String tr = syncWith(":first_launch:start:").getString("tr");
        assertTrue(tr, tr.matches(".*:first_launch:start:::\\d+:15::1:\\d+:::\\^"));
    }
}

/*
 * Checks what launching MainActivity tells Dart. Messages sent while the channel is closed are
 * held or dropped as asked. Lifecycle and shared-data messages arrive in a fixed order. The
 * advertising id and limit flag from the bound Play Services service reach Dart. FlutterBridge
 * keeps static state, so tests run in name order, and the first one runs before any launch in this
 * class.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.PlayServicesAdvertisingIdService;

import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launch and lifecycle; the order matters, as the bridge's state is static. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {

    /**
     * Collects, in arrival order, every psUtil action that begins with on and every pspn action,
     * each as route:action. Because && binds tighter than ||, the pspn test stands on its own.
     */
    private static List<String> lifecycle() {
        List<String> actions = new ArrayList<>();
        for (JSONObject message : Dart.received()) {
            if (message.optString("route").equals("psUtil") && message.optString("action").startsWith("on")
                    || message.optString("route").equals("pspn")) {
                actions.add(message.optString("route") + ":" + message.optString("action"));
            }
        }
        return actions;
    }

    @Test
    public void aMessageSentBeforeTheChannelOpensIsQueuedOnlyWhenAskedTo() throws Exception {
        // The boolean chooses whether a message sent while the channel is closed is held; only the
        // held one reaches Dart after the launch.
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"t\",\"action\":\"queued\"}", true);
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"t\",\"action\":\"dropped\"}", false);
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, Dart.received("t", "queued").size());
        assertTrue(Dart.received("t", "dropped").isEmpty());
        // A route with no handler answers not implemented rather than with a value.
        assertTrue(Dart.call("noSuchRoute", "a", "x").notImplemented);
    }

    @Test
    public void launchWithNativeDataTellsDartEachStateAndAsksForSharedData() throws Exception {
        // Native data is written before launch, so the launch reads nrm 12 into the game's
        // notification random minute.
        Dart.writeNativeData("{\"nrm\":12,\"ll\":100}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(FlutterBridge.isChannelsInitialized());
        assertEquals(12, Game.get().getNotifRandomMinute());
        // Pausing then stopping sends shareDataBetweenGames between onPause and onStop, after the
        // launch's onStart, onResume and request for shared data.
        controller.pause().stop();
        assertEquals(List.of("psUtil:onStart", "psUtil:onResume", "pspn:gettingSharedData",
                "psUtil:onPause", "pspn:shareDataBetweenGames", "psUtil:onStop"), lifecycle());
    }

    @Test
    public void launchSendsDartTheAdvertisingIdAndLimitFlagThatPlayServicesGives() throws Exception {
        // The bound service supplies the id through zzc. The message reaches Dart later, so the
        // test waits for a blockingCalls message carrying that id, then checks that the limit flag
        // came with it.
        PlayServicesAdvertisingIdService playServices = Dart.bindAdvertisingIdService();
        playServices.limitAdTracking = true;
        Robolectric.buildActivity(MainActivity.class).setup();

        Dart.waitFor(() -> Dart.received("native", "blockingCalls").stream()
                .anyMatch(ids -> ids.optString("advertiserId").equals(playServices.zzc())));
        assertTrue(Dart.received("native", "blockingCalls").stream()
                .anyMatch(ids -> ids.optString("advertiserId").equals(playServices.zzc()) && ids.optBoolean("isLimitAdTracking")));
    }
}

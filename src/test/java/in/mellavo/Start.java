package in.mellavo;

import in.mellavo.jigsaw_puzzle.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity in Robolectric with the Flutter stand-in, makes one call from
 * the Dart side and prints all that the Dart side received. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Dart.startServers();
        Dart.bindAdvertisingIdService();
        Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor.Reply reply = Dart.call("psUtil", "a", "getDeviceModel");
        Dart.waitFor(() -> !Dart.received("native", "blockingCalls").isEmpty());
        StringBuilder out = new StringBuilder("\nThe Dart side received:\n");
        for (JSONObject message : Dart.received()) {
            out.append("  ").append(message).append('\n');
        }
        out.append("Answer to psUtil getDeviceModel: ").append(reply.value).append('\n');
        System.out.println(out);
    }
}

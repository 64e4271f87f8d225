package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.android.gms.PlayServicesAdvertisingIdService;

import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import servers.StandInServers;

/** The Dart side, as the tests see it through the Flutter stand-in's DartExecutor. */
public final class Dart {

    static DartExecutor executor() {
        return FlutterBridge.flutterEngine.getDartExecutor();
    }

    /** Every message native code sent to Dart, after the main thread has done its posted work. */
    public static List<JSONObject> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> messages = new ArrayList<>();
        for (DartExecutor.Message message : executor().getReceivedMessages()) {
            try {
                messages.add(new JSONObject((String) message.call.arguments));
            } catch (Exception e) {
                throw new AssertionError("not JSON: " + message.call.arguments, e);
            }
        }
        return messages;
    }

    public static List<JSONObject> received(String route, String action) {
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject message : received()) {
            if (route.equals(message.optString("route")) && action.equals(message.optString("action"))) {
                matching.add(message);
            }
        }
        return matching;
    }

    /** Writes the native data file that the Dart side keeps for native code. */
    public static void writeNativeData(String json) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir().getParentFile(), "app_flutter/flutter-jp_native_data.json");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
    }

    /** Runs the main thread's posted work until the condition holds, for 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 15);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** Starts the stand-in game and tracking servers, once per JVM. */
    public static void startServers() throws Exception {
        StandInServers.start("target/stub-server.jks", "changeit");
    }

    /** A call from Dart: the route, then argument names and values in pairs. */
    public static DartExecutor.Reply call(String route, Object... namesAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        DartExecutor.Reply reply = executor().callFromDart(FlutterBridge.CHANNEL_NAME, route, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** Installs a package signed with Google's certificate, as Play services' basement library carries it. */
    public static void installGoogleSigned(String packageName, int versionCode) throws Exception {
        Field certificate = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzc");
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        certificate.setAccessible(true);
        bytes.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.signatures = new Signature[]{new Signature((byte[]) bytes.invoke(certificate.get(null)))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The Play Store and Play services, with the stand-in for Play services' advertising-id service bound. */
    public static PlayServicesAdvertisingIdService bindAdvertisingIdService() throws Exception {
        installGoogleSigned("com.android.vending", 1);
        installGoogleSigned("com.google.android.gms", 12451000);
        PlayServicesAdvertisingIdService service = new PlayServicesAdvertisingIdService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }
}

// Stand-in for Flutter's embedding: a named channel. As in Flutter, native code may invoke
// methods on it only from the main thread.
package io.flutter.plugin.common;

import android.os.Looper;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Methods must be invoked on the main thread: " + method);
        }
        messenger.send(name, new MethodCall(method, arguments));
    }
}

// Stand-in for Flutter's embedding: what a MethodChannel sends through and registers with.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call);

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}

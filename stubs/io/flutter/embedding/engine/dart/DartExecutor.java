// Stand-in for Flutter's embedding: the Dart side of the channels. It keeps, in order, each
// message that native code sends on a channel, and delivers a call from Dart to the channel's
// handler, answering with what the handler replied.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    /** One message that native code sent to Dart. */
    public static class Message {
        public final String channel;
        public final MethodCall call;

        Message(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }
    }

    /** What a handler answered to a call from Dart. */
    public static class Reply implements MethodChannel.Result {
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    private final List<Message> received = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public synchronized void send(String channel, MethodCall call) {
        received.add(new Message(channel, call));
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public synchronized List<Message> getReceivedMessages() {
        return new ArrayList<>(received);
    }

    /** A call from Dart; as in Flutter, a handler's exception becomes an error reply. */
    public Reply callFromDart(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }
}

// Stand-in for the Flutter engine's messenger (the engine is not served). Messages are handed on
// as objects, not encoded: the host delivers method calls to a channel's handler with
// invokeMethod and receives what the plug-in sends through its listener.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter's BinaryMessenger is an interface taking ByteBuffer messages and BinaryMessageHandler
 * instances; here a class routes method calls.
 */
public class BinaryMessenger {
    /** Receives what a plug-in sends to the host on a channel. */
    public interface Listener {
        void onMessage(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Listener listener;

    public BinaryMessenger(Listener listener) {
        this.listener = listener;
    }

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void send(String channel, String method, Object arguments) {
        listener.onMessage(channel, method, arguments);
    }

    /** The host's side: delivers a call; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}

/*
 * Plays the Flutter engine's side for the plug-in. It attaches the plug-in to a printing messenger
 * and to an activity, then sends a fixed series of method calls on the cs_ayetstudios_android
 * channel. Every result, error, not-implemented answer and pushed event is printed. The series
 * asks isInitialized and showVideoAd both before and after the init call that carries key-1.
 */
package examples;

import android.app.Activity;
import com.example.cs_ayetstudios_ad.AyetStudiosPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the Flutter engine's part for the plug-in: attaches it, sends calls, prints answers and events. */
@RunWith(RobolectricTestRunner.class)
public class AyetStudiosPluginExample {
    /**
     * Prints every event the plug-in sends back through the messenger, so the events show up
     * between the printed call lines.
     */
    private final BinaryMessenger messenger = new BinaryMessenger(
            (channel, method, arguments) -> System.out.println("event on " + channel + ": " + method + " " + arguments));

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AyetStudiosPlugin plugin = new AyetStudiosPlugin();
        // Both attachments happen before the first send, so every call reaches a plug-in that
        // already holds the messenger and the activity.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        plugin.onAttachedToActivity(() -> activity);

        send("isInitialized", null);
        send("init", args("uid", "user-1"));
        // The three init calls differ only in appKey: absent, empty, then key-1. showVideoAd is
        // placed between the second and third, so it runs before the last init.
        send("init", args("uid", "user-1", "appKey", ""));
        send("showVideoAd", args("name", "video"));
        send("init", args("uid", "user-1", "appKey", "key-1"));
        send("showOfferwallAd", args("name", "wall"));
        send("showVideoAd", args("name", "video"));
        send("getAvailableBalance", null);
        send("getSpentBalance", null);
        send("getPendingBalance", null);
        send("isInitialized", null);
        send("unknownMethod", null);
    }

    private void send(String method, Object arguments) {
        System.out.println("call " + method + " " + arguments);
        messenger.invokeMethod("cs_ayetstudios_android", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("  result " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("  error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println("  not implemented");
            }
        });
    }

    /**
     * Pairs consecutive arguments as key and value, so args("uid", "user-1") gives {uid=user-1}.
     * An odd count throws ArrayIndexOutOfBoundsException at the last key, a repeated key keeps its
     * later value, and HashMap may print the pairs in any order.
     */
    private static Map<String, Object> args(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

/*
 * Exercises the Flutter plugin through a BinaryMessenger built with a sink for outgoing events, so
 * every event the plugin sends back is logged as "method arguments" in order. Setup attaches one
 * plugin to the engine with that messenger and to a Robolectric activity. send makes a method call
 * on the plugin's channel and turns whichever Result callback fires into a string, so each test
 * checks both the direct answer and the event log. The answer is read right after invokeMethod
 * returns, so a reply given later would show up as an empty string.
 */
package com.example.cs_ayetstudios_ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AyetStudiosPluginTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Events are logged as method name, a space, then the arguments, for example
     * "initializationFailed null".
     */
    private final BinaryMessenger messenger = new BinaryMessenger((channel, method, arguments) -> events.add(method + " " + arguments));

    @Before
    public void attach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AyetStudiosPlugin plugin = new AyetStudiosPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        plugin.onAttachedToActivity(() -> activity);
    }

    @Test
    public void initAnswersEachCallAndReportsThroughEvents() {
        // Without appKey, init answers with an error and sends no event at all.
        assertEquals("error", send("init", args("uid", "u1")));
        assertEquals(0, events.size());
        // An empty appKey emits initializationFailed; a non-empty one answers success with null
        // and emits initializationSuccess with all three balances at zero.
        send("init", args("uid", "u1", "appKey", ""));
        assertEquals("[initializationFailed null]", events.toString());
        assertEquals("null", send("init", args("uid", "u1", "appKey", "k")));
        assertEquals("initializationSuccess {availableBalance=0, spentBalance=0, pendingBalance=0}", events.get(1));
        assertEquals("true", send("isInitialized", null));
    }

    @Test
    public void videoAndOfferWallSendEventsAndChangeBalances() {
        send("init", args("uid", "u2", "appKey", "k"));
        events.clear();
        // A named video ad answers null and emits videoWillBeShown, a balance update to 10
        // available, then videoFinished; without arguments it answers error and adds no events.
        assertEquals("null", send("showVideoAd", args("name", "v")));
        assertEquals("error", send("showVideoAd", null));
        assertEquals("[videoWillBeShown null, initializationSuccess {availableBalance=10, spentBalance=0, pendingBalance=0}, videoFinished null]",
                events.toString());
        assertEquals("null", send("showOfferwallAd", args("name", "w")));
        // The offer wall adds 50 to pending, while available stays at 10 from the video and spent
        // stays 0.
        assertEquals("10 0 50", send("getAvailableBalance", null) + " " + send("getSpentBalance", null) + " " + send("getPendingBalance", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Any method name the plugin does not handle answers notImplemented.
        assertEquals("notImplemented", send("open", null));
    }

    private String send(String method, Object arguments) {
        StringBuilder answer = new StringBuilder();
        messenger.invokeMethod("cs_ayetstudios_android", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Appending a null result writes the text "null", which is why calls that succeed
                // with no value compare equal to "null".
                answer.append(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.append("error");
            }

            @Override
            public void notImplemented() {
                answer.append("notImplemented");
            }
        });
        return answer.toString();
    }

    /**
     * Keys and values alternate, so args("uid", "u1", "appKey", "k") gives {uid=u1, appKey=k}; an
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> args(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

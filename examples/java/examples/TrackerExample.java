package examples;

import android.content.Context;
import com.kochava.tracker.TrackerApi;
import com.kochava.tracker.TrackerImpl;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.deeplink.Deeplink;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tracker.TrackerBackend;

/**
 * Starts the tracker as a host app would, against the backend stand-in: a browser click on a
 * link comes first, then the app's first start; it prints the device id, the attribution and the
 * deeplinks, then restarts the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample {
    @Test
    public void run() throws Exception {
        HttpServer server = TrackerBackend.start(0, Paths.get("stubs/server/tracker"));
        String base = "http://localhost:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        TrackerApi tracker = TrackerImpl.getInstance();
        // The backend's address: the "urls" instruction, given before the start.
        tracker.executeAdvancedInstruction("urls", urls(base));
        System.out.println("browser clicks the promo link before the install: " + fetch(base + "/click?app=kotest-app-guid&path=promo"));

        tracker.startWithAppGuid(context, "kotest-app-guid");
        tracker.registerIdentityLink("user_id", "player-1");
        System.out.println("started: " + tracker.isStarted() + ", device id: " + tracker.getDeviceId());

        AtomicReference<AttributionResult> attribution = new AtomicReference<>();
        tracker.requestAttribution(attribution::set);
        OfferWallExample.await(() -> attribution.get() != null);
        System.out.println("attribution: " + attribution.get().toJson());

        System.out.println("deferred deeplink: " + deeplink(tracker, ""));
        System.out.println("standard deeplink: " + deeplink(tracker, "https://links.example/shoes"));
        System.out.println("unknown deeplink: " + deeplink(tracker, "https://links.example/none"));

        String deviceId = tracker.getDeviceId();
        tracker.shutdown(context, false);
        tracker.startWithAppGuid(context, "kotest-app-guid");
        System.out.println("restarted, same device id: " + deviceId.equals(tracker.getDeviceId()));
        tracker.shutdown(context, true);
        System.out.println("the backend received: " + fetch(base + "/requests").replaceAll("\"(action)\":\"(\\w+)\"|.", "$2 ").replaceAll("\\s+", " ").trim());
        server.stop(0);
    }

    public static String urls(String base) {
        StringBuilder json = new StringBuilder("{");
        for (String name : new String[] {"init", "install", "get_attribution", "update", "smartlink", "session_begin", "session_end"}) {
            json.append(json.length() > 1 ? "," : "").append('"').append(name).append("\":\"").append(base).append('/').append(name).append('"');
        }
        return json.append('}').toString();
    }

    static String deeplink(TrackerApi tracker, String link) throws InterruptedException {
        AtomicReference<Deeplink> result = new AtomicReference<>();
        tracker.processDeeplink(link, 5.0, result::set);
        OfferWallExample.await(() -> result.get() != null);
        return result.get() == null ? "none" : result.get().toJson().toString();
    }

    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}

/*
 * Runs the tracker singleton under Robolectric against a local backend and prints what the tracker
 * answers and what it sends. The backend's /requests page is the record every check reads: actions
 * turns it into a list of action names, and the printed tails of that list show what each
 * lifecycle step produced. A urls instruction is given before each startWithAppGuid, because it
 * decides where that start sends its requests. startWithSlowInit and slowInit put a delaying relay
 * in front of the backend's init, so that a foreground change and a shutdown can arrive before the
 * init answer.
 */
package examples;

import android.app.Activity;
import android.content.Context;
import com.kochava.tracker.TrackerApi;
import com.kochava.tracker.TrackerImpl;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.deeplink.Deeplink;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import tracker.TrackerBackend;

/**
 * Starts the tracker as a host app would, against the backend stand-in: a browser click on a
 * link comes first, then the app's first start; it prints the device id, the attribution and the
 * deeplinks, sends the app to the background and back, restarts the tracker, then starts it with
 * a slow init: the app leaves the foreground before the init answer, and a shutdown comes during
 * init.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a port; base below is built from the port it got.
        HttpServer server = TrackerBackend.start(0, Paths.get("stubs/server/tracker"));
        String base = "http://localhost:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        TrackerApi tracker = TrackerImpl.getInstance();
        // The backend's address: the "urls" instruction, given before the start.
        tracker.executeAdvancedInstruction("urls", urls(base));
        // The click is fetched straight from the backend before any start, so it is recorded
        // before the first install is sent.
        System.out.println("browser clicks the promo link before the install: " + fetch(base + "/click?app=kotest-app-guid&path=promo"));

        tracker.startWithAppGuid(context, "kotest-app-guid");
        tracker.registerIdentityLink("user_id", "player-1");
        System.out.println("started: " + tracker.isStarted() + ", device id: " + tracker.getDeviceId());

        AtomicReference<AttributionResult> attribution = new AtomicReference<>();
        // The callback fills the reference from whatever thread the tracker uses, and
        // OfferWallExample.await is given the condition that it has been filled.
        tracker.requestAttribution(attribution::set);
        OfferWallExample.await(() -> attribution.get() != null);
        System.out.println("attribution: " + attribution.get().toJson());

        // An empty link is the case printed as the deferred deeplink; the next three links differ
        // only in path and query.
        System.out.println("deferred deeplink: " + deeplink(tracker, ""));
        System.out.println("standard deeplink: " + deeplink(tracker, "https://links.example/shoes"));
        System.out.println("standard deeplink with a query: " + deeplink(tracker, "https://links.example/shoes?utm_source=mail"));
        System.out.println("unknown deeplink: " + deeplink(tracker, "https://links.example/none"));

        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the built activity sends the app to the background and restarting it brings it
        // back; each wait looks at the last action the backend recorded.
        app.pause().stop();
        OfferWallExample.await(() -> actions(base).endsWith("session_end"));
        app.restart().resume();
        OfferWallExample.await(() -> actions(base).endsWith("session_begin"));
        // The regex keeps the last two words, so "… session_begin session_end session_begin"
        // prints "session_end session_begin"; with fewer than three words it does not match and
        // the whole list prints.
        System.out.println("the app went to the background and came back: " + actions(base).replaceAll(".* (\\w+ \\w+)$", "$1"));

        String deviceId = tracker.getDeviceId();
        // The shutdown with false is followed by a start whose device id is compared with the one
        // read before it.
        tracker.shutdown(context, false);
        tracker.startWithAppGuid(context, "kotest-app-guid");
        System.out.println("restarted, same device id: " + deviceId.equals(tracker.getDeviceId()));
        tracker.shutdown(context, true);
        System.out.println("the backend received: " + actions(base));

        System.out.println("a start whose urls instruction names only init, answered after 0.8 s; the app leaves the foreground at once");
        HttpServer slow = startWithSlowInit(tracker, context, base);
        // The stop comes right after the start, inside the 0.8 s the relay holds the init back.
        app.pause().stop();
        OfferWallExample.await(() -> actions(base).endsWith("session_end"));
        // The last four actions are kept only when they are exactly init install session_begin
        // session_end; otherwise the whole list prints.
        System.out.println("  sent to the init response's urls: " + actions(base).replaceAll(".* (init install session_begin session_end)$", "$1"));
        tracker.shutdown(context, true);
        // The list as it stands after this shutdown is the baseline for the length check below.
        String before = actions(base);
        System.out.println("a start answered after 0.8 s, shut down with its data at 0.3 s");
        slow.stop(0);
        slow = startWithSlowInit(tracker, context, base);
        // The shutdown comes 300 ms in, and the 1000 ms wait after it lets the 800 ms init be
        // relayed and anything sent after it reach the backend.
        Thread.sleep(300);
        tracker.shutdown(context, true);
        Thread.sleep(1000);
        // The relay still forwards the init, which adds " init" (5 characters); the comparison is
        // true only if more than that was recorded.
        System.out.println("  anything sent after its init: " + (actions(base).length() > before.length() + " init".length()));
        // The full urls instruction is given again, so this start talks to the backend directly.
        tracker.executeAdvancedInstruction("urls", urls(base));
        tracker.startWithAppGuid(context, "kotest-app-guid");
        String newDevice = tracker.getDeviceId();
        // The supplier looks in the raw JSON for the new device id immediately followed by an
        // install action, so it needs those two fields adjacent and in that order; fetch's
        // unchecked exception lets it run inside a BooleanSupplier.
        java.util.function.BooleanSupplier ownInstall = () -> fetch(base + "/requests").contains("\"kochava_device_id\":\"" + newDevice + "\",\"action\":\"install");
        OfferWallExample.await(ownInstall);
        System.out.println("  the next start, a new device id, sent its own install: " + ownInstall.getAsBoolean());
        tracker.shutdown(context, true);
        slow.stop(0);
        server.stop(0);
    }

    /** The actions the backend received, in order. */
    static String actions(String base) {
        // Each "action":"x" pair becomes "x " and every other character a space, and the spaces
        // are then collapsed: [{"action":"init"},{"action":"install"}] gives "init install".
        return fetch(base + "/requests").replaceAll("\"(action)\":\"(\\w+)\"|.", "$2 ").replaceAll("\\s+", " ").trim();
    }

    /**
     * Starts the tracker with a urls instruction naming only an init that answers after 0.8 s;
     * gives that init's server.
     */
    public static HttpServer startWithSlowInit(TrackerApi tracker, Context context, String base) throws IOException {
        HttpServer slow = slowInit(base, 800);
        // Only init is named here; where the later requests go comes from the init answer.
        tracker.executeAdvancedInstruction("urls", "{\"init\":\"http://localhost:" + slow.getAddress().getPort() + "/init\"}");
        tracker.startWithAppGuid(context, "kotest-app-guid");
        return slow;
    }

    /** A server whose init gives, after the delay, what the backend's init answers. */
    static HttpServer slowInit(String base, long delayMillis) throws IOException {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No executor is set, so the handler runs on the server's own thread, and one delayed init
        // holds up any other request to this relay.
        slow.createContext("/init", exchange -> {
            try {
                // The delay comes before the forward, so the backend records the init only once
                // the delay is over.
                Thread.sleep(delayMillis);
                HttpURLConnection init = (HttpURLConnection) new URL(base + "/init").openConnection();
                // With setDoOutput, HttpURLConnection sends a POST carrying the relayed request
                // body.
                init.setDoOutput(true);
                init.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                byte[] answer = init.getInputStream().readAllBytes();
                // The backend's status and body are passed back unchanged, with an exact content
                // length.
                exchange.sendResponseHeaders(init.getResponseCode(), answer.length);
                exchange.getResponseBody().write(answer);
            } catch (InterruptedException e) {
                // The interrupt flag is restored; no response is sent, and the finally block still
                // closes the exchange.
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        });
        slow.start();
        return slow;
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
        // If await returns before the callback has filled the reference, "none" is printed instead
        // of a deeplink.
        return result.get() == null ? "none" : result.get().toJson().toString();
    }

    /**
     * IOException is wrapped as UncheckedIOException so this can be called inside lambdas such as
     * the BooleanSupplier in run.
     */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

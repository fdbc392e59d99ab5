/*
 * Runs the tracker singleton end to end against a local HTTP backend started for each test on a
 * free port and loaded from stubs/server/tracker. Before each test the urls advanced instruction
 * points every endpoint at that backend, and afterwards a shutdown with delete wipes stored state,
 * so the shared singleton starts fresh each time. The backend records every payload and serves
 * them at /requests, which sent filters by action and awaitSent polls until enough have arrived.
 * Helpers turn the callback APIs for attribution and deeplinks into blocking calls through the
 * shared await helper.
 */
package com.kochava.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.deeplink.Deeplink;
import com.kochava.tracker.log.LogLevel;
import com.sun.net.httpserver.HttpServer;
import examples.OfferWallExample;
import examples.TrackerExample;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import tracker.TrackerBackend;

/** Each TrackerApi job, from TrackerImpl to the backend stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class TrackerImplTest {
    private static final String GUID = "kotest-app-guid";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One instance shared by all tests, which is why each test ends with a deleting shutdown.
     */
    private final TrackerApi tracker = TrackerImpl.getInstance();
    private HttpServer backend;
    private String base;

    @Before
    public void pointAtBackend() throws Exception {
        backend = TrackerBackend.start(0, Paths.get("stubs/server/tracker"));
        base = "http://localhost:" + backend.getAddress().getPort();
        // Given before any start, so the first payloads already go to this backend.
        tracker.executeAdvancedInstruction("urls", TrackerExample.urls(base));
    }

    @After
    public void shutDown() {
        tracker.shutdown(context, true);
        backend.stop(0);
    }

    private List<JSONObject> sent(String action) throws Exception {
        // /requests returns every payload received so far as a JSON array of objects, each with an
        // action field.
        JSONArray all = new JSONArray(TrackerExample.fetch(base + "/requests"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("action").equals(action)) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONObject awaitSent(String action) throws Exception {
        return awaitSent(action, 1);
    }

    /** The data of the count-th payload of that action, once it has arrived. */
    private JSONObject awaitSent(String action, int count) throws Exception {
        // A failed fetch counts as not arrived yet, so a transient error just keeps the wait
        // going.
        OfferWallExample.await(() -> {
            try {
                return sent(action).size() >= count;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> found = sent(action);
        // count is 1-based, so count 2 gives the second payload of that action; if the list is
        // still short after waiting, null is returned instead of throwing.
        return found.size() < count ? null : found.get(count - 1).getJSONObject("data");
    }

    /** Shutdown drops the urls instruction with the rest, so the host gives it again. */
    private void restart(boolean deleteData) {
        tracker.shutdown(context, deleteData);
        tracker.executeAdvancedInstruction("urls", TrackerExample.urls(base));
        tracker.startWithAppGuid(context, GUID);
    }

    private AttributionResult attribution() throws Exception {
        AtomicReference<AttributionResult> result = new AtomicReference<>();
        // The callback fills the reference, and await polls until it is set.
        tracker.requestAttribution(result::set);
        OfferWallExample.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void startsOnceWithAValidGuidAndSendsInitAndInstall() throws Exception {
        // A blank guid and an empty partner name are both rejected, so the tracker stays
        // unstarted.
        tracker.startWithAppGuid(context, " ");
        tracker.startWithPartnerName(context, "");
        assertFalse(tracker.isStarted());

        tracker.startWithAppGuid(context, GUID);
        // The partner-name start after the guid start is ignored, so init carries no partner_name.
        tracker.startWithPartnerName(context, "demo-partner");
        assertTrue(tracker.isStarted());
        assertEquals(GUID, awaitSent("install").getString("kochava_app_id"));
        assertEquals(GUID, sent("init").get(0).getJSONObject("data").getString("kochava_app_id"));
        assertFalse(sent("init").get(0).getJSONObject("data").has("partner_name"));
    }

    @Test
    public void deviceIdIsKeptAcrossARestartAndGoneAfterShutdownWithDelete() throws Exception {
        // Before any start the device id is empty; the first start creates one beginning with KA.
        assertEquals("", tracker.getDeviceId());
        tracker.startWithPartnerName(context, "demo-partner");
        String first = tracker.getDeviceId();
        assertTrue(first.startsWith("KA"));
        assertEquals("demo-partner", awaitSent("install").getString("partner_name"));

        // Shutdown without delete keeps the stored id, so the same id returns on restart; with
        // delete a new one is made.
        tracker.shutdown(context, false);
        assertFalse(tracker.isStarted());
        tracker.startWithPartnerName(context, "demo-partner");
        assertEquals(first, tracker.getDeviceId());

        tracker.shutdown(context, true);
        tracker.startWithPartnerName(context, "demo-partner");
        assertNotEquals(first, tracker.getDeviceId());
    }

    @Test
    public void identityLinksAndCustomIdsGoWithTheNextPayloads() throws Exception {
        tracker.startWithAppGuid(context, GUID);
        awaitSent("install");
        // Only the first value for an identity-link name is kept, and a blank name or a blank
        // custom value is dropped, as the attribution payload shows.
        tracker.registerIdentityLink("user_id", "player-1");
        tracker.registerIdentityLink("user_id", "player-2");
        tracker.registerIdentityLink(" ", "player-3");
        tracker.registerCustomDeviceIdentifier("email_hash", "ab12");
        tracker.registerCustomDeviceIdentifier("blank", " ");
        // Requesting attribution sends a get_attribution payload, the first one carrying these
        // registrations.
        attribution();

        JSONObject data = sent("get_attribution").get(0).getJSONObject("data");
        assertEquals("{\"user_id\":\"player-1\"}", data.getJSONObject("identity_link").toString());
        assertEquals("{\"email_hash\":\"ab12\"}", data.getJSONObject("custom").toString());
    }

    @Test
    public void sleepLimitAdTrackingAndPrivacyProfilesShapeWhatIsSent() throws Exception {
        // Everything here is set before start; sleep holds every payload, so 300 ms after start
        // not even init has gone out.
        tracker.setSleep(true);
        tracker.setLatEnabled(true);
        tracker.registerPrivacyProfile("no_device", new String[] {"device"});
        tracker.setPrivacyProfileEnabled("no_device", true);
        // The profile whose name starts with an underscore has no effect, so platform is still
        // sent, while the ordinary profile removes device.
        tracker.registerPrivacyProfile("_reserved", new String[] {"platform"});
        tracker.setPrivacyProfileEnabled("_reserved", true);
        tracker.startWithAppGuid(context, GUID);
        Thread.sleep(300);
        assertTrue(sent("init").isEmpty());

        tracker.setSleep(false);
        JSONObject install = awaitSent("install");
        assertTrue(install.getBoolean("app_limit_tracking"));
        assertFalse(install.has("device"));
        assertEquals("android", install.getString("platform"));
    }

    @Test
    public void attributionAskedForBeforeTheStartArrivesAfterIt() throws Exception {
        // Before any start the install attribution reports retrieved as false.
        assertFalse(tracker.getInstallAttribution().toJson().getBoolean("retrieved"));
        // The click registered on the backend for this guid is what makes the install attributed;
        // attribution asked for before start is answered once start has fetched it.
        TrackerExample.fetch(base + "/click?app=" + GUID + "&path=shoes");
        AtomicReference<AttributionResult> early = new AtomicReference<>();
        tracker.requestAttribution(early::set);
        tracker.startWithAppGuid(context, GUID);
        OfferWallExample.await(() -> early.get() != null);

        JSONObject raw = early.get().toJson().getJSONObject("raw");
        assertEquals("summer_shoes", raw.getJSONObject("attribution").getString("campaign"));
        // The early result is also kept as the install attribution, so both serialize identically.
        assertEquals(early.get().toJson().toString(), tracker.getInstallAttribution().toJson().toString());
        assertEquals("organic", attributionOfASecondInstall());
    }

    private String attributionOfASecondInstall() throws Exception {
        // Deleting data makes the restart a new install, and its attribution comes back with
        // network organic.
        restart(true);
        return attribution().toJson().getJSONObject("raw").getJSONObject("attribution").getString("network");
    }

    private Deeplink deeplink(String link, double seconds, AtomicReference<Looper> thread) {
        AtomicReference<Deeplink> result = new AtomicReference<>();
        // The callback records its looper so the test can prove delivery on the main thread.
        tracker.processDeeplink(link, seconds, deeplink -> {
            thread.set(Looper.myLooper());
            result.set(deeplink);
        });
        try {
            OfferWallExample.await(() -> result.get() != null);
        } catch (InterruptedException e) {
            // await throws a checked InterruptedException, which this helper turns into a test
            // failure.
            throw new AssertionError(e);
        }
        return result.get();
    }

    @Test
    public void deeplinksResolveThroughSmartlinkOrAttributionOnTheUiThread() throws Exception {
        TrackerExample.fetch(base + "/click?app=" + GUID + "&path=promo");
        AtomicReference<Looper> thread = new AtomicReference<>();
        tracker.startWithAppGuid(context, GUID);

        // An empty link with a pending click resolves as a deferred deeplink to the destination
        // the backend gives for that click.
        assertEquals("app://offers/promo", deeplink("", 10.0, thread).toJson().getString("destination"));
        assertSame(Looper.getMainLooper(), thread.get());
        // A standard link resolves through the backend to its campaign and also sends a click
        // payload; a link the backend does not know comes back unchanged as the destination.
        Deeplink standard = deeplink("https://links.example/shoes", 10.0, thread);
        assertEquals("summer_shoes", standard.toJson().getJSONObject("raw").getString("campaign"));
        assertTrue(awaitSent("click") != null);
        assertEquals("https://links.example/none", deeplink("https://links.example/none", 10.0, thread).toJson().getString("destination"));
    }

    @Test
    public void aDeeplinkTheBackendDoesNotAnswerInTimeGivesTheLinkItself() throws Exception {
        // A bound socket that nothing ever reads from or answers, so a smartlink request to it
        // hangs.
        try (ServerSocket silent = new ServerSocket(0)) {
            tracker.startWithAppGuid(context, GUID);
            awaitSent("install");
            // Only smartlink is pointed at the silent socket, and only after the install has gone
            // out.
            tracker.executeAdvancedInstruction("urls", "{\"smartlink\":\"http://localhost:" + silent.getLocalPort() + "/smartlink\"}");
            long started = System.currentTimeMillis();
            Deeplink timedOut = deeplink("https://links.example/shoes", 0.5, new AtomicReference<>());
            assertEquals("https://links.example/shoes", timedOut.toJson().getString("destination"));
            // With a 0.5 s wait the original link comes back well within 5 s.
            assertTrue(System.currentTimeMillis() - started < 5000);
        }
    }

    @Test
    public void advancedInstructionsReachTheTracker() throws Exception {
        tracker.executeAdvancedInstruction("wrapper", "{\"name\":\"Flutter\",\"version\":\"3.1\",\"build_date\":\"2026-01-01\"}");
        tracker.executeAdvancedInstruction("instant_app", "true");
        // A second backend whose urls arrive through networking_transactions; the install goes
        // there instead of to the first backend.
        HttpServer rotation = TrackerBackend.start(0, Paths.get("stubs/server/tracker"));
        String rotated = "http://localhost:" + rotation.getAddress().getPort();
        tracker.executeAdvancedInstruction("networking_transactions", "[" + TrackerExample.urls(rotated) + "]");
        tracker.startWithAppGuid(context, GUID);
        // sent and awaitSent read from base, so base is swapped to read each backend's log in
        // turn.
        String previousBase = base;
        base = rotated;
        JSONObject install = awaitSent("install");
        assertEquals("Flutter", install.getJSONObject("wrapper").getString("name"));
        assertEquals("android-instantapp", install.getString("platform"));
        base = previousBase;
        assertTrue(sent("install").isEmpty());
        base = rotated;

        // state_active false ends the session; each watched-values instruction sends an update,
        // the second counted as update number 2.
        tracker.executeAdvancedInstruction("state_active", "false");
        assertTrue(awaitSent("session_end") != null);
        tracker.executeAdvancedInstruction("install_watched_values", "{\"level\":{\"n\":2}}");
        assertEquals(2, awaitSent("update").getJSONObject("install_watched_values").getJSONObject("level").getInt("n"));
        tracker.executeAdvancedInstruction("push_notifications_watched_values", "{\"enabled\":{\"on\":true}}");
        assertTrue(awaitSent("update", 2).has("push_notifications_watched_values"));
        rotation.stop(0);
    }

    @Test
    public void logLevelInstantAppsAndShutdownResetTheTracker() throws Exception {
        tracker.setLogLevel(LogLevel.DEBUG);
        // Setting null leaves the level unchanged.
        tracker.setLogLevel(null);
        assertEquals(LogLevel.DEBUG, ((TrackerImpl) tracker).getLogLevel());
        // With instant_app on, payloads carry the instant guid instead of the app guid.
        tracker.enableInstantApps("kotest-instant-guid");
        tracker.executeAdvancedInstruction("instant_app", "true");
        tracker.startWithAppGuid(context, GUID);
        assertEquals("kotest-instant-guid", awaitSent("install").getString("kochava_app_id"));

        // The restart gives back only the urls instruction, so the log level returns to INFO and
        // the second session_begin carries the normal guid.
        restart(false);
        assertEquals(LogLevel.INFO, ((TrackerImpl) tracker).getLogLevel());
        assertEquals(GUID, awaitSent("session_begin", 2).getString("kochava_app_id"));
    }

    @Test
    public void sessionsFollowTheAppAndEachLaunchBeginsActive() throws Exception {
        tracker.startWithAppGuid(context, GUID);
        // The activity lifecycle drives sessions: stop sends session_end, and restart with resume
        // sends session_begin.
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        awaitSent("session_begin");
        app.pause().stop();
        assertNotNull(awaitSent("session_end"));
        app.restart().resume();
        assertNotNull(awaitSent("session_begin", 2));
        app.pause().stop();
        awaitSent("session_end", 2);

        // After a restart without delete the launch begins active, so session_begin 3 arrives
        // without a resume; the resume that follows adds none, leaving exactly three begins.
        restart(false);
        awaitSent("session_begin", 3);
        app.restart().resume();
        app.pause().stop();
        assertNotNull(awaitSent("session_end", 3));
        assertEquals(3, sent("session_begin").size());
    }

    @Test
    public void aPayloadQueuedBeforeTheInitAnswerGoesToTheAnswersUrl() throws Exception {
        // Starts the tracker with an init answer that is slow; a session_end queued before that
        // answer is still sent once it arrives and shows up in this backend's log.
        HttpServer slow = TrackerExample.startWithSlowInit(tracker, context, base);
        tracker.executeAdvancedInstruction("state_active", "false");
        assertNotNull(awaitSent("session_end"));
        slow.stop(0);
    }

    @Test
    public void aShutdownDuringInitStoresAndSendsNothingMore() throws Exception {
        HttpServer slow = TrackerExample.startWithSlowInit(tracker, context, base);
        // Shutting down with delete while init is pending, then waiting 1 s, must leave no install
        // sent.
        Thread.sleep(300);
        tracker.shutdown(context, true);
        Thread.sleep(1000);
        assertTrue(sent("install").isEmpty());

        // The urls instruction is given again after shutdown; the new install carries the
        // tracker's current device id.
        tracker.executeAdvancedInstruction("urls", TrackerExample.urls(base));
        tracker.startWithAppGuid(context, GUID);
        awaitSent("install");
        assertEquals(tracker.getDeviceId(), sent("install").get(0).getString("kochava_device_id"));
        slow.stop(0);
    }
}

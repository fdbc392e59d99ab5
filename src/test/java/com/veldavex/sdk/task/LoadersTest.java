/*
 * Runs the task loaders against a local offer server loaded from a data file, with the base URL
 * property pointing at it. The tests check success payloads and the error code each kind of
 * failure maps to. Loaders answer through callbacks run on the main looper, so each test puts the
 * callback result in a one-element box and polls await. Tests change the session and the URL
 * property partway through; Before and After restore both for the next test.
 */
package com.veldavex.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.ClickRecord;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.SupportFormData;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import veldavex.OfferServer;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    private HttpServer server;
    private Object result;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the property.
        server = OfferServer.start(0, Paths.get("stubs/server/veldavex/data.tsv"));
        System.setProperty("veldavex.url", "http://localhost:" + server.getAddress().getPort());
        // These credentials must match what the server data expects; a wrong secret later yields
        // 1007.
        SdkSession.getInstance().start("secret-1", "app-1", "user-1", null, null, null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("veldavex.url");
    }

    /** Runs the main looper until a callback has set result. */
    static Object await(Object[] box) throws InterruptedException {
        // At most 1500 rounds of 10 ms, about 15 seconds; if no callback arrives, null is
        // returned.
        for (int i = 0; i < 1500 && box[0] == null; i++) {
            // Idling runs the callbacks posted to the paused Robolectric main looper, which is
            // where the box gets filled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box[0];
    }

    private Object loadOffers() throws Exception {
        final Object[] box = new Object[1];
        new OfferListLoader().loadOffers(new OfferListLoader.OfferListCallback() {
            @Override
            public void onSuccess(String message, int count, ArrayList<Offer> offers) {
                box[0] = message + " " + count + " " + offers;
            }

            @Override
            public void onFailure(OTException error) {
                // Failures store the integer code, so assertions can compare it directly with
                // numbers.
                box[0] = error.getCode();
            }
        });
        return await(box);
    }

    @Test
    public void offerListAndItsErrors() throws Exception {
        assertEquals("3 offers for you 3 [Space Miners, City Builder, Space Quiz]", loadOffers());
        SdkSession.getInstance().start("wrong", "app-1", "user-1", null, null, null);
        assertEquals(1007, loadOffers());
        // A host under the reserved .invalid domain never resolves, which maps to 1005.
        System.setProperty("veldavex.url", "http://no-such-host.invalid");
        assertEquals(1005, loadOffers());
        // An empty app id fails before any request: loadOffers throws 1002 rather than calling
        // back.
        SdkSession.getInstance().start("secret-1", "", "user-1", null, null, null);
        try {
            loadOffers();
            throw new AssertionError("loaded without an app id");
        } catch (OTException e) {
            assertEquals(1002, e.getCode());
        }
    }

    @Test
    public void anOfferListServerThatFailsOrStallsIsNoCleartextRefusal() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A 500 status with no body maps to the generic code 1000.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("veldavex.url", "http://localhost:" + failing.getAddress().getPort());
        assertEquals(1000, loadOffers());
        failing.stop(0);
        // Takes the connection and never answers: the read times out.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("veldavex.url", "http://localhost:" + stalled.getLocalPort());
            // The loader's read timeout must end within await's limit, or the box stays null and
            // this fails.
            assertEquals(1006, loadOffers());
        }
    }

    @Test
    public void clickHistoryAndImpressionReachTheServer() throws Exception {
        final Object[] box = new Object[1];
        new ResponseLoader().load(new ResponseLoader.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                box[0] = response;
            }

            @Override
            public void onError(String response) {
                box[0] = response;
            }
        }, "103", MonetizationToolEnum.SDK_WALL);
        // The impression for offer 103 returns the server's raw success body to onSuccess.
        assertEquals("{\"status\":\"success\"}", await(box));

        // The box is cleared so await waits for the next callback instead of returning the
        // previous result.
        box[0] = null;
        new OfferDetailsLoader().loadDetails(new OfferDetailsLoader.OfferDetailsCallback() {
            @Override
            public void onSuccess(String offerTitle, ArrayList<ClickRecord> records) {
                // A record prints as its offer title, so the fifth record shows "Space Quiz"
                // followed by its status.
                box[0] = offerTitle + " " + records.size() + " " + records.get(4) + " " + records.get(4).getStatus();
            }

            @Override
            public void onFailure(OTException error) {
                box[0] = error.getCode();
            }
        }, "app-1", "secret-1", "user-1", MonetizationToolEnum.SDK_WALL);
        assertEquals("Clicks of user-1 5 Space Quiz clicked", await(box));
    }

    @Test
    public void supportRequestAndOfferStatusReachTheServer() throws Exception {
        final Object[] box = new Object[1];
        SupportRequestSender.SupportCallback callback = new SupportRequestSender.SupportCallback() {
            @Override
            public void onSuccess(String title) {
                box[0] = title;
            }

            @Override
            public void onFailure(OTException error) {
                box[0] = error.getCode();
            }
        };
        new SupportRequestSender().send(new SupportFormData("user-1", "app-1", 102, "Ann", "a@b.c", "none", new ArrayList<String>()), callback);
        // The reply names the offer found for id 102 and the number of attached photos.
        assertEquals("Your request for City Builder was received with 0 photos.", await(box));
        box[0] = null;
        // The same request with an empty email is rejected, which maps to 1000.
        new SupportRequestSender().send(new SupportFormData("user-1", "app-1", 102, "Ann", "", "none", new ArrayList<String>()), callback);
        assertEquals(1000, await(box));

        box[0] = null;
        new OfferStatusReporter().sendStatus(MonetizationToolEnum.SURVEYS, "req", "resp", "101", new OfferStatusReporter.StatusCallback() {
            @Override
            public void onSuccess() {
                box[0] = "success";
            }

            @Override
            public void onFailure(OTException error) {
                box[0] = error.getCode();
            }
        });
        assertEquals("success", await(box));
    }
}

package app.presenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import app.AppConfig;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import offerwall.OfferWallServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the offer-wall server stand-in and the SDK as a host app does, for the offer-wall tests. */
public final class OfferWallTestSupport {
    private OfferWallTestSupport() {
    }

    public static HttpServer startSdk() throws Exception {
        HttpServer server = OfferWallServer.start(0, Paths.get("stubs/server/offerwall/tasks.tsv"));
        System.setProperty("offerwall.url", "http://localhost:" + server.getAddress().getPort() + "/v1/");
        AppConfig.instance = null;
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        YoumiOffersWallSdk.init(RuntimeEnvironment.getApplication(), "key-1");
        await(() -> AppConfig.getInstance().advertisingId != null);
        AppConfig.getInstance().token = "player-1";
        return server;
    }

    /** Runs the main looper, its clock 20 ms a step, until done or 300 steps have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import offerwall.OfferWallServer;

/** Starts the offer wall as a host app would, against the offer-wall server stand-in, and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallExample {

    @Test
    public void run() throws Exception {
        HttpServer server = OfferWallServer.start(0, Paths.get("stubs/server/offerwall/tasks.tsv"));
        System.setProperty("offerwall.url", "http://localhost:" + server.getAddress().getPort() + "/v1/");
        // The device's id: the platform answers it from Settings.System too, Robolectric only where it is put.
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3d4e5f60718");
        // The platform starts the providers of the app's manifest; WorkManager starts itself through its own.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        YoumiOffersWallSdk.init(RuntimeEnvironment.getApplication(), "key-1");
        await(() -> app.AppConfig.getInstance().advertisingId != null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YoumiOffersWallSdk.startOffersWall(host, "player-42");
        Intent started = shadowOf(host).getNextStartedActivity();
        YoumiOffersWallActivity wall = Robolectric.buildActivity(YoumiOffersWallActivity.class, started).setup().get();
        await(() -> wall.listFragment != null);
        System.out.println("offer wall: currency " + text(wall, R.id.tv_currency));
        RecyclerView list = wall.findViewById(R.id.rv_task);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(wall);
        System.out.println("task list, " + list.getAdapter().getItemCount() + " tasks:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_offer_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_offer_content)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_offer_coin)).getText());
        }
        System.out.println(new java.util.Scanner(new java.net.URL("http://localhost:" + server.getAddress().getPort() + "/state").openStream()).useDelimiter("\\A").next());
        server.stop(0);
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

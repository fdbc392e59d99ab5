/*
 * Drives the offer-list SDK end to end against a local HTTP server. It starts a session, loads
 * offers into OfferAdapter, filters them and clicks one, then loads the click history. It then
 * fills in the missing-credit form with a generated photo, sends a support request and an offer
 * status, and finally loads offers with a wrong secret. Every SDK callback writes into the
 * one-slot result array, and the test thread waits on it with await, which also runs the main
 * looper. List rows exist only after show or printOffers has measured and laid them out at 1080 by
 * 1920 pixels.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.veldavex.sdk.R;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.ClickRecord;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.SupportFormData;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.task.OfferDetailsLoader;
import com.veldavex.sdk.task.OfferListLoader;
import com.veldavex.sdk.task.OfferStatusReporter;
import com.veldavex.sdk.task.ResponseLoader;
import com.veldavex.sdk.task.SupportRequestSender;
import com.veldavex.sdk.ui.activity.MissingActivity;
import com.veldavex.sdk.ui.adapter.ClickHistoryAdapter;
import com.veldavex.sdk.ui.adapter.OfferAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import veldavex.OfferServer;

/** Uses the second offer list as a host app would, against the offer server stand-in, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class OfferListExample {
    /**
     * This single slot is shared by all callbacks, each writing its value or its OTException here;
     * await() clears it before waiting, so only one request may be outstanding at a time.
     */
    private final Object[] result = new Object[1];

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back from the server's
        // address to build the URL.
        HttpServer server = OfferServer.start(0, Paths.get("stubs/server/veldavex/data.tsv"));
        System.setProperty("veldavex.url", "http://localhost:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        try {
            // Sent before start so that the OTException it throws gets printed; only OTException
            // is caught, and if nothing is thrown the line is simply not printed.
            new OfferListLoader().loadOffers(null);
        } catch (OTException e) {
            System.out.println("before the session starts: " + e);
        }
        SdkSession.getInstance().start("secret-1", "app-1", "user-1", "campaign-7", null, null);
        new OfferListLoader().loadOffers(new OfferListLoader.OfferListCallback() {
            @Override
            public void onSuccess(String message, int count, ArrayList<Offer> offers) {
                System.out.println("offers: \"" + message + "\", count " + count);
                result[0] = offers;
            }

            @Override
            public void onFailure(OTException error) {
                result[0] = error;
            }
        });
        @SuppressWarnings("unchecked")
        Object loaded = await();
        // If the callback delivered an OTException, this cast throws ClassCastException; after a
        // timeout loaded is null and the failure only shows up later.
        ArrayList<Offer> offers = (ArrayList<Offer>) loaded;

        OfferAdapter offerAdapter = new OfferAdapter(activity, offer -> {
            System.out.println("  clicked " + offer.getName() + ": impression registered");
            // Passes the offer's numeric id as a decimal string together with the SDK_WALL tool.
            new ResponseLoader().loadSilently(Long.toString(offer.getId()), MonetizationToolEnum.SDK_WALL);
        });
        offerAdapter.setSubtitle("coins");
        offerAdapter.addAll(offers);
        ListView list = show(activity, offerAdapter);
        printOffers(list);
        // Row 0 exists only because show has already laid the list out; its image is filled in
        // asynchronously, hence the wait.
        android.widget.ImageView image = list.getChildAt(0).findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
        System.out.println("  offer image loaded through the image loader: " + image.getDrawable());
        // Filtering runs on a background thread and publishes on the main looper, so the count
        // only changes while await idles; if every offer matches "qui", the count never differs
        // and the wait runs its full ~5 s.
        offerAdapter.getFilter().filter("qui");
        await(() -> offerAdapter.getCount() != offers.size());
        System.out.println("filtered by \"qui\":");
        printOffers(list);
        list.getChildAt(0).performClick();
        // This is a fixed pause, not a condition: it gives work started by the click time to post
        // back before idle() runs the main looper.
        Thread.sleep(300);
        idle();

        new OfferDetailsLoader().loadDetails(new OfferDetailsLoader.OfferDetailsCallback() {
            @Override
            public void onSuccess(String offerTitle, ArrayList<ClickRecord> records) {
                System.out.println("click history: " + offerTitle);
                result[0] = records;
            }

            @Override
            public void onFailure(OTException error) {
                result[0] = error;
            }
        }, "app-1", "secret-1", "user-1", MonetizationToolEnum.SDK_WALL);
        @SuppressWarnings("unchecked")
        ArrayList<ClickRecord> records = (ArrayList<ClickRecord>) await();
        ClickHistoryAdapter clickAdapter = new ClickHistoryAdapter(activity, MonetizationToolEnum.SDK_WALL);
        clickAdapter.setCurrencyName("coins");
        clickAdapter.addAll(records);
        ListView history = show(activity, clickAdapter);
        View missingButton = null;
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            View button = row.findViewById(R.id.missing_btn);
            System.out.println("  " + text(row, R.id.timestamp) + " | " + text(row, R.id.offer_name) + " | " + text(row, R.id.amount)
                    + " | " + text(row, R.id.click_status) + (button.getVisibility() == View.VISIBLE ? " | [" + text(row, R.id.missing_btn) + "]" : ""));
            // Only the first row with a visible missing-credit button is kept; if no record shows
            // one, missingButton stays null and the click below throws NullPointerException.
            if (button.getVisibility() == View.VISIBLE && missingButton == null) {
                missingButton = button;
            }
        }

        missingButton.performClick();
        // Robolectric records the intent instead of starting the activity; this takes the intent
        // off the queue, and MissingActivity is built with it, extras included.
        Intent started = shadowOf(activity).getNextStartedActivity();
        MissingActivity form = Robolectric.buildActivity(MissingActivity.class, started).setup().get();
        System.out.println("missing-credit form: " + ((TextView) form.findViewById(R.id.missing_title)).getText());
        ((EditText) form.findViewById(R.id.missing_username)).setText("Ann");
        ((EditText) form.findViewById(R.id.missing_email)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.missing_description)).setText("Reached level 5, no coins");
        form.findViewById(R.id.missing_add_photo).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Answers the photo-pick request as a picker would, with RESULT_OK and the file Uri from
        // photo().
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(activity)));
        System.out.println("  " + ((TextView) form.findViewById(R.id.missing_status)).getText());
        form.findViewById(R.id.missing_send).performClick();
        TextView status = form.findViewById(R.id.missing_status);
        // Waits until the status text no longer starts with "Photos"; after about 5 s it prints
        // whatever is there.
        await(() -> !status.getText().toString().startsWith("Photos"));
        System.out.println("  sent: " + status.getText());
        // The \A delimiter makes the whole body one token, and tags are replaced by spaces before
        // trimming; an empty body makes next() throw NoSuchElementException.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(UrlBuilder.buildMcrUrl()).openStream(), "UTF-8")) {
            System.out.println("missing-credit requests page (mcr): " + page.useDelimiter("\\A").next().replaceAll("<[^>]*>", " ").trim());
        }

        // 999 is the offer id the printed label below calls unknown; the photo is sent as its file
        // Uri string.
        new SupportRequestSender().send(new SupportFormData("user-1", "app-1", 999, "Ann", "ann@example.com", "no such offer",
                new ArrayList<>(Arrays.asList(photo(activity).toString()))), new SupportRequestSender.SupportCallback() {
            @Override
            public void onSuccess(String title) {
                result[0] = title;
            }

            @Override
            public void onFailure(OTException error) {
                result[0] = error;
            }
        });
        System.out.println("a request for an unknown offer: " + await());

        new OfferStatusReporter().sendStatus(MonetizationToolEnum.SDK_WALL, "GET /api", "{}", "101", new OfferStatusReporter.StatusCallback() {
            @Override
            public void onSuccess() {
                // onSuccess carries no value, so a string is stored to make the slot non-null and
                // end the wait.
                result[0] = "status reported";
            }

            @Override
            public void onFailure(OTException error) {
                result[0] = error;
            }
        });
        System.out.println("offer status: " + await());

        // A new start with the secret wrong; both callbacks store something, so either outcome is
        // printed.
        SdkSession.getInstance().start("wrong", "app-1", "user-1", null, null, null);
        new OfferListLoader().loadOffers(new OfferListLoader.OfferListCallback() {
            @Override
            public void onSuccess(String message, int count, ArrayList<Offer> offers) {
                result[0] = message;
            }

            @Override
            public void onFailure(OTException error) {
                result[0] = error;
            }
        });
        System.out.println("with a wrong secret key: " + await());
        server.stop(0);
    }

    private static ListView show(Activity activity, android.widget.ListAdapter adapter) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Exact 1080x1920 measure and layout make the ListView create its child rows; before this
        // getChildCount is 0, and only the rows that fit in 1920 px are created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void printOffers(ListView list) {
        // Measured and laid out again because after filtering the adapter's data has changed and
        // the old children no longer match it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView amount = row.findViewById(R.id.amount);
            System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.description) + " | " + amount.getText()
                    + " (" + Math.round(amount.getTextSize() / row.getResources().getDisplayMetrics().scaledDensity) + "sp) "
                    + text(row, R.id.currency_name));
        }
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Uri photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored; every call rewrites the same
            // proof.png in the cache directory.
            Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private Object await() throws InterruptedException {
        result[0] = null;
        await(() -> result[0] != null);
        return result[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each step runs the ready main-looper tasks and then sleeps 10 ms for other threads, for
        // at most 500 steps, about 5 s; hitting the limit just returns, with no error.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

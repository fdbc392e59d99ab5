/*
 * Binds offer rows and click-history rows inside a Robolectric activity. It checks the row text,
 * text sizes, click handling, the name filter, and when the missing-reward button shows and what
 * form it opens. The helper text reads a TextView in a row by its id.
 */
package com.veldavex.sdk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.veldavex.sdk.R;
import com.veldavex.sdk.model.ClickRecord;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.ui.activity.MissingActivity;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Used only as the parent passed to getView, so rows inflate with layout params.
     */
    private final FrameLayout parent = new FrameLayout(activity);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offerRowsBindAndTheFilterMatchesWordPrefixes() {
        Offer[] clicked = new Offer[1];
        OfferAdapter adapter = new OfferAdapter(activity, offer -> clicked[0] = offer);
        adapter.setSubtitle("gold coins");
        adapter.addAll(Arrays.asList(new Offer(1, "Space <b>Miners</b>", "Play", 1234.567, null),
                new Offer(2, "City Builder", null, 3.0, " a b.png")));
        View row = adapter.getView(0, null, parent);
        // HTML tags are stripped from the name, 1234.567 shows as 1234.57, and the subtitle set
        // above fills the currency field.
        assertEquals("Space Miners | Play | 1234.57 | gold coins", text(row, R.id.name) + " | " + text(row, R.id.description)
                + " | " + text(row, R.id.amount) + " | " + text(row, R.id.currency_name));
        // Dividing the pixel size by scaledDensity gives sp: 10 for the currency and 4 for the
        // amount.
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(10f, ((TextView) row.findViewById(R.id.currency_name)).getTextSize() / sp, 0.01);
        assertEquals(4f, ((TextView) row.findViewById(R.id.amount)).getTextSize() / sp, 0.01);
        row.performClick();
        assertEquals(1, clicked[0].getId());

        // Filtering is published through the main looper, so idle must run before the count
        // changes; "BUI" matches the start of "Builder" regardless of case.
        adapter.getFilter().filter("BUI");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("City Builder", adapter.getItem(0).getName());
        // "ity" occurs inside "City" but starts no word, so nothing matches.
        adapter.getFilter().filter("ity");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void missingButtonShowsForClicks30MinutesTo14DaysOldAndOpensTheForm() {
        long now = System.currentTimeMillis();
        ClickRecord recent = new ClickRecord(5, "A", "clicked", new Date(now - 29 * 60000), 1, "SDK_WALL");
        ClickRecord eligible = new ClickRecord(6, "B", "clicked", new Date(now - 31 * 60000), 2.5, "SDK_WALL");
        // 20161 minutes is one minute past 14 days, which is 20160 minutes.
        ClickRecord old = new ClickRecord(7, "C", "clicked", new Date(now - 20161 * 60000L), 1, "SDK_WALL");
        ClickRecord done = new ClickRecord(8, "D", "completed", new Date(now - 60 * 60000), 1, "SDK_WALL");
        ClickRecord undated = new ClickRecord(9, "E", "clicked", null, 1, "SDK_WALL");
        ClickHistoryAdapter adapter = new ClickHistoryAdapter(activity, MonetizationToolEnum.SDK_WALL);
        adapter.addAll(Arrays.asList(recent, eligible, old, done, undated));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.append(adapter.getView(i, null, parent).findViewById(R.id.missing_btn).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        // Only the 31-minute clicked record shows the button. Too recent, too old, completed and
        // undated records all hide it.
        assertEquals("01000", shown.toString());
        ClickHistoryAdapter surveys = new ClickHistoryAdapter(activity, MonetizationToolEnum.SURVEYS);
        surveys.addAll(Arrays.asList(eligible));
        // For SURVEYS the button is INVISIBLE even for an eligible click.
        assertEquals(View.INVISIBLE, surveys.getView(0, null, parent).findViewById(R.id.missing_btn).getVisibility());

        View row = adapter.getView(1, null, parent);
        // The amount keeps its decimals and is followed by a space, since no currency name is set
        // yet.
        assertEquals("2.5 ", text(row, R.id.amount));
        // The name set after binding still reaches the form, so the click reads it when it
        // happens.
        adapter.setCurrencyName("coins");
        row.findViewById(R.id.missing_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        MissingActivity form = Robolectric.buildActivity(MissingActivity.class, started).setup().get();
        assertEquals("Missing coins? B", text(form.getWindow().getDecorView(), R.id.missing_title));
    }
}

/*
 * Converts dp to pixels by the display density, rounding to the nearest: 10 dp at density 1.5
 * gives 15.
 */
package app.offers.util;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

/*
 * Writes debug and info messages under one fixed log tag, prefixing each with the caller's tag in
 * brackets, for example "[Net] done".
 */
package app.offers.util;

import android.util.Log;

/**
 * Handles logging.
 *
 */
public class OfferLogger {

    private final static String LOG_TAG = "youmiOffersWall";

    public static void logDebug(String tag, String message) {
        Log.d(LOG_TAG, "[" + tag + "] " + message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(LOG_TAG, "[" + tag + "] " + message);
    }
}

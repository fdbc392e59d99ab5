/*
 * Writes debug lines to Android's log under one fixed tag.
 */
package com.veldavex.sdk.utils;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        // String.valueOf turns a null message into the text null instead of failing.
        Log.d("VeldaVex", String.valueOf(message));
    }
}

/*
 * Turns the Base64 text into bytes and reads those bytes as UTF-8.
 */
package net.youmi.overseas.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The registration answer carries the sign key in Base64.
 */
public class SignKeyDecoder {

    public static String decode(String encoded) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, and a null input
        // fails as well.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), Charset.forName("UTF-8"));
    }
}

/*
 * Resolves a color resource id to its ARGB value through ContextCompat, which works across API
 * levels.
 */
package com.veldavex.sdk.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}

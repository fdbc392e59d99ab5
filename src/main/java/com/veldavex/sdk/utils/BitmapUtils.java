/*
 * Resizes a bitmap by one factor applied to both sides.
 */
package com.veldavex.sdk.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** Scales the bitmap so that its longer side is maxSize, keeping its aspect ratio. */
    public static Bitmap scaleToMaxSize(int maxSize, Bitmap bitmap) {
        // The factor maps the longer side onto maxSize. A 400x200 bitmap with maxSize 100 gives
        // 0.25 and a 100x50 result, while a 50x25 bitmap gives 2 and is scaled up to 100x50.
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}

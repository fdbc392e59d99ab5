/*
 * Goes through AppLauncher.start, so the NEW_TASK flag and the resolve check apply, and a link
 * that no app handles returns false.
 */
package net.youmi.overseas.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    /** Opens the link in the browser; false when nothing can open it. */
    public static boolean openLink(Context ctx, String url) {
        return AppLauncher.start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

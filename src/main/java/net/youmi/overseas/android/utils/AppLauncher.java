/*
 * Every open goes through start, which adds FLAG_ACTIVITY_NEW_TASK and checks that some activity
 * resolves the intent. If none does, it returns false instead of trying to start the intent.
 */
package net.youmi.overseas.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens apps and store pages; each open answers whether an activity was started.
 */
public class AppLauncher {

    /** An intent:// or android-app:// link, when some activity can handle it. */
    public static boolean openByIntent(Context ctx, String url) throws Exception {
        Intent intent = Intent.parseUri(url, url.startsWith("android-app://") ? Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME);
        return start(ctx, intent);
    }

    public static boolean isAppInstalled(Context ctx, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean launchApp(Context ctx, String pkg) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        // A package without a launcher activity gives a null intent and returns false without
        // calling start.
        return intent != null && start(ctx, intent);
    }

    /** In the Play Store app when it is there, else in whatever handles the link. */
    public static boolean openGooglePlay(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending");
        // The second, unrestricted intent is tried only when the store-bound one resolves to
        // nothing, since || stops at the first true.
        return start(ctx, intent) || start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The NEW_TASK flag lets a non-Activity context start the activity, and it is added to the
     * caller's own intent. Checking resolveActivity first avoids ActivityNotFoundException.
     */
    static boolean start(Context ctx, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(ctx.getPackageManager()) == null) {
            return false;
        }
        ctx.startActivity(intent);
        return true;
    }
}

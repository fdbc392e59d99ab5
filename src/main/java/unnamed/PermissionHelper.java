/*
 * Checks and requests the usage-stats app op for this app. hasPermission reads the current mode,
 * while requestPermission only opens settings and returns nothing about the grant.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/**
 * Usage access, which tasks that ask to run an app for a while need to measure its running time.
 */
public class PermissionHelper {

    public static boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; the default, ignored and errored modes all give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system's usage access settings, where the user grants it. */
    public static void requestPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}

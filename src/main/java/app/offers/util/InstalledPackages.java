package app.offers.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility to get the list of installed packages (non-system) on the device.
 *
 */
public class InstalledPackages {

    /**
     * Get a list of non-system packages from the specified context.
     * Note: the list is NOT sorted.
     *
     * @return the package names of the installed non-system apps
     */
    public static List<String> getInstalledNonSystemPackages(Context context) {
        List<String> packageList = new ArrayList<>();

        try {
            PackageManager pm = context.getPackageManager();

            if (pm != null) {
                // Flag 0 asks for no extra package details; only the names and application flags
                // are read.
                List<PackageInfo> packages = pm.getInstalledPackages(0);

                for (PackageInfo pi : packages) {
                    // Ignore system packages
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }

                    packageList.add(pi.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageList;
    }
}

/*
 * Opens offer links on the device and, for offer clicks, records installs and clicks through the
 * reporters. Both entry methods first use extractTargetPackage to pull a package name out of the
 * link. openUrl then tries a parsed intent, a direct launch of the installed package, and finally
 * the Play Store page, logging each failure before the next route. handleOfferClick uses the first
 * two routes for app links, opens Play Store links directly, and reports according to the payout
 * type and whether the offer's package is installed. All methods are static and keep no state.
 */
package app.offers.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.AppConfig;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.utils.AppLauncher;

import offers.store.InstallTaskDao;
import unnamed.ClickReporter;
import unnamed.ConversionReporter;
import unnamed.InstallReporter;

/**
 * To open the offer url.
 *
 */
public class OfferLinkOpener {

    /**
     * Try to open a store or app link directly.
     */
    public static boolean openUrl(Context ctx, String url) {

        // Null or empty links fail at once, so extractTargetPackage below never receives null.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Only Play Store detail links and app-link or intent schemes are accepted; any other
        // link, such as a plain https page, returns false without an open attempt.
        if (!url.startsWith("market://details?") &&
                !url.startsWith("https://play.google.com/store/apps/details?") &&
                !url.startsWith("android-app://") &&
                !url.startsWith("intent://")) {
            return false;
        }

        boolean result = false;

        // May be null, for example for a market link with no id= parameter; the package-based
        // fallbacks below are then skipped.
        String targetPkg = extractTargetPackage(url);
        Log.i("youmiOffersWall", "Target pkg: " + targetPkg + ", " +
                "target url: " + url);

        if (url.startsWith("android-app://") || url.startsWith("intent://")) {
            try {
                result = AppLauncher.openByIntent(ctx, url);
            } catch (Exception e) {
                Log.e("youmiOffersWall", "Open app by intent fail: " + url, e);
            }

            // Second route: when the intent failed but the target package is installed, launch
            // that package directly.
            if (!result && !TextUtils.isEmpty(targetPkg) &&
                    AppLauncher.isAppInstalled(ctx, targetPkg)) {
                try {
                    result = AppLauncher.launchApp(ctx, targetPkg);
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Open app by package: " + url, e);
                }
            }

            // Open the Play Store page when the target package is not installed
            if (!result && !TextUtils.isEmpty(targetPkg) &&
                    !AppLauncher.isAppInstalled(ctx, targetPkg)) {
                // Third route, used only when the package is not installed: the web details page
                // is built from the extracted package, so com.example.app ends the link with
                // id=com.example.app.
                String googlePlayUrl = "https://play.google.com/store/apps/details?id="
                        + targetPkg;

                try {
                    result = AppLauncher.openGooglePlay(ctx, googlePlayUrl);
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Open app by custom google play fail: " +
                            googlePlayUrl, e);
                }
            }
        } else if (url.startsWith("market://details?") || url.startsWith("https://play.google.com/store/apps/details?")) {
            if (url.startsWith("market://details?")) {
                // Open the market link in the Play Store app
                try {
                    // A null context skips this block, and the method returns false.
                    if (ctx != null && !TextUtils.isEmpty("com.android.vending")
                            && !TextUtils.isEmpty(url) && url.startsWith("market://details?")) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.android.vending");
                            // Android requires FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity;
                            // without it startActivity throws.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(uri);

                            // Start only if the Play Store can handle the link
                            ComponentName resolved = intent.resolveActivity(ctx.getPackageManager());

                            // resolveActivity returns null when no activity in the Play Store
                            // package can take the link, for example when that app is absent, so
                            // nothing is started and false is returned.
                            if (resolved != null) {
                                ctx.startActivity(intent);
                                result = true;
                                return true;
                            } else {
                                return false;
                            }
                        } catch (Exception e) {
                            // Rethrown to the outer catch, which logs it; the method then returns
                            // the result, which is still false.
                            throw e;
                        }
                    }

                    return false;
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Open app by market fail: " + url, e);
                }
            } else {
                // Open the app in Google Play Store
                if (url.startsWith("https://play.google.com/store/apps/details?")) {
                    try {
                        result = AppLauncher.openGooglePlay(ctx, url);
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Open app by google play fail: " + url, e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Open the offer url according to the payout type and report the result.
     */
    public static boolean handleOfferClick(Context ctx, String url,
                                           String reportId,
                                           long taskId,
                                           long adId,
                                           long stepId,
                                           int step,
                                           int payoutType,
                                           int experienceDuration,
                                           String packageName) {
        // An empty link is rejected before any reporting, so no install or click is recorded.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Unlike openUrl, only http, https and android-app links pass here; market and intent
        // links return false.
        if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("android-app://")) {
            return false;
        }

        // urlPkg comes from the link and is used only for launching; packageName, the offer's own
        // package, drives the install and click reports.
        String urlPkg = extractTargetPackage(url);
        boolean result = false;

        Log.i("youmiOffersWall", "Target pkg: " + packageName + ", " +
                "target url: " + url + ", url pkg:" + urlPkg);

        // Type 2 opens the link and reports a pending install at most once per user and
        // package.
        if (payoutType == 2) {
            // Open the url
            if (url.startsWith("android-app://")) {
                try {
                    result = AppLauncher.openByIntent(ctx, url);

                    if (!result && !TextUtils.isEmpty(urlPkg) &&
                            AppLauncher.isAppInstalled(ctx, urlPkg)) {
                        result = AppLauncher.launchApp(ctx, urlPkg);
                    }
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Open app by intent fail: " + url, e);
                }

                // On failure the user sees a toast; ctx must be a YoumiBaseActivity here, or the
                // cast throws.
                if (!result) {
                    ((YoumiBaseActivity) ctx).showToast(R.string.task_detail_no_install_app);
                }
            } else if (url.startsWith("https://") || url.startsWith("http://")) {
                // Only Play Store detail links are opened; any other http(s) link leaves result
                // false, but the install check below still runs.
                if (url.startsWith("https://play.google.com/store/apps/details?")) {
                    try {
                        result = AppLauncher.openGooglePlay(ctx, url);
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Open app by google play fail: " + url, e);
                    }
                }
            }

            // Report the install task once when the target package is not installed yet
            if (!TextUtils.isEmpty(packageName) &&
                    !AppLauncher.isAppInstalled(ctx, packageName)) {
                // The install is reported whether or not the link opened, as long as the offer's
                // package is still missing.
                String userId = AppConfig.getInstance().userId;

                // The install is reported only when find returns null for this user and
                // package.
                if (new InstallTaskDao().find(userId, packageName) == null) {
                    InstallReporter.instance.report(userId, packageName,
                            reportId, taskId, adId, stepId, step);
                }
            }
        } else if (payoutType == 3) {
            // Type 3 reports an install with an empty report id and zero ids whenever the offer's
            // package is missing, before any launch is tried.
            if (!TextUtils.isEmpty(packageName) &&
                    !AppLauncher.isAppInstalled(ctx, packageName)) {
                InstallReporter.instance.report(AppConfig.getInstance().userId,
                        packageName, "", 0, 0, 0, 0);
            }

            if (AppLauncher.isAppInstalled(ctx, packageName)) {
                // Target app is installed: launch it directly
                try {
                    result = AppLauncher.launchApp(ctx, packageName);

                    // A click is reported only after a successful launch; the experience duration
                    // is sent in milliseconds, so 30 becomes 30000.
                    if (result) {
                        ClickReporter.instance.reportClick(AppConfig.getInstance().userId,
                                packageName, 0, experienceDuration * 1000, reportId, taskId,
                                adId, stepId, step);
                    }
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Open app by package: " + url, e);
                }
            } else {
                // Not installed: open the app link, falling back to a launch of urlPkg when that
                // package is installed.
                if (url.startsWith("android-app://")) {
                    try {
                        result = AppLauncher.openByIntent(ctx, url);

                        if (!result && !TextUtils.isEmpty(urlPkg) &&
                                AppLauncher.isAppInstalled(ctx, urlPkg)) {
                            result = AppLauncher.launchApp(ctx, urlPkg);
                        }
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Open app by intent fail: " + url, e);
                    }

                    if (!result) {
                        ((YoumiBaseActivity) ctx).showToast(R.string.task_detail_no_install_app);
                    }

                    // Without a package name nothing can be reported, so false is returned even
                    // when the link opened.
                    if (TextUtils.isEmpty(packageName)) {
                        return false;
                    }

                    // A successful open reports the click at once and returns true.
                    if (result) {
                        ClickReporter.instance.reportClick(AppConfig.getInstance().userId,
                                packageName, 0, experienceDuration * 1000, reportId, taskId,
                                adId, stepId, step);

                        return result;
                    }
                } else if (url.startsWith("https://") || url.startsWith("http://")) {
                    if (url.startsWith("https://play.google.com/store/apps/details?")) {
                        try {
                            result = AppLauncher.openGooglePlay(ctx, url);
                        } catch (Exception e) {
                            Log.e("youmiOffersWall", "Open app by google play fail: " + url, e);
                        }
                    }

                    // Non-Play links are never opened, so they return false here without
                    // reporting, as do failed Play Store opens.
                    if (!result) {
                        return result;
                    }
                }

                // Reports a conversion with empty strings and zero ids, then a delayed click with
                // the duration in milliseconds, instead of the immediate click used above.
                ConversionReporter.instance.reportConversion(AppConfig.getInstance().userId, packageName,
                        "", "", 0, 0, 0, 0);
                ClickReporter.instance.reportDelayedClick(AppConfig.getInstance().userId, packageName, 0,
                        experienceDuration * 1000, reportId, taskId, adId, stepId, step);
            }
        }

        // Any payout type other than 2 or 3 does nothing and returns false.
        return result;
    }

    /**
     * Extract the target pkg from the url.
     *
     * @return Target pkg or null if not available.
     */
    public static String extractTargetPackage(String url) {
        // Stays null when the link has no recognised prefix or no package part; url must not be
        // null, since startsWith is called on it.
        String targetPkg = null;

        if (url.startsWith("market://details?")) {
            int pos = url.indexOf("id=");

            if (pos != -1) {
                String rest = url.substring(pos);
                int nextSplit = rest.indexOf("&");

                if (nextSplit == -1) {
                    nextSplit = rest.length();
                }

                // rest begins at the first id= found in the link, so the package starts at index 3
                // and ends at the next & or at the end; id=com.example.app&hl=en gives
                // com.example.app.
                targetPkg = rest.substring(3, nextSplit);
            }
        } else if (url.startsWith("https://play.google.com/store/apps/details?")) {
            int pos = url.indexOf("id=");

            if (pos != -1) {
                String rest = url.substring(pos);
                int nextSplit = rest.indexOf("&");

                if (nextSplit == -1) {
                    nextSplit = rest.length();
                }

                targetPkg = rest.substring(3, nextSplit);
            }
        } else if (url.startsWith("android-app://")) {
            targetPkg = url.substring(14, url.length());
            int pos = targetPkg.indexOf("/");

            if (pos != -1) {
                targetPkg = targetPkg.substring(0, pos);
            }
        } else if (url.startsWith("intent://")) {
            int pos = url.indexOf(";package=");

            if (pos != -1) {
                // 9 is the length of ;package=, and the value ends at the next semicolon, so
                // ;package=com.example.app;end gives com.example.app.
                String rest = url.substring(pos + 9, url.length());
                int nextSplit = rest.indexOf(";");

                if (nextSplit == -1) {
                    nextSplit = rest.length();
                }

                targetPkg = rest.substring(0, nextSplit);
            }
        }

        return targetPkg;
    }
}

/*
 * Watches package install, replace and removal broadcasts and hands each affected package name to
 * background reporters. An install queues an InstallRunnable, plus a ConversionRunnable when
 * AppConfig holds a user id. A full removal queues an UninstallRunnable and a
 * ConversionRemoveRunnable, each on its reporter's executor. Replacements are only logged.
 * getInstance registers one receiver on the application context, so it stays registered beyond any
 * single Activity.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.AppConfig;
import app.offers.util.OfferLogger;

import unnamed.ConversionReporter;
import unnamed.ConversionRemoveRunnable;
import unnamed.ConversionRunnable;
import unnamed.InstallReporter;
import unnamed.InstallRunnable;
import unnamed.UninstallRunnable;

public class PackageReceiver extends BroadcastReceiver {
    public final static String TAG = PackageReceiver.class.getName();
    /**
     * Volatile so a receiver published under the lock in getInstance is seen by other threads
     * without locking.
     */
    public volatile static PackageReceiver instance = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        OfferLogger.logDebug(TAG, "onReceive: " + action);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {//安装应用
            OfferLogger.logInfo(TAG, "PACKAGE_ADDED: " + intent.getDataString());

            InstallReporter installReporter = InstallReporter.instance;
            String packageName = parsePackageName(intent.getDataString());
            if (!TextUtils.isEmpty(packageName)) {
                installReporter.executor.execute(new InstallRunnable(installReporter, packageName));
            }

            ConversionReporter conversionReporter = ConversionReporter.instance;
            String conversionPackage = parsePackageName(intent.getDataString());
            if (!TextUtils.isEmpty(conversionPackage)) {
                String userId = AppConfig.getInstance().userId;
                // Conversions are queued only for a known user; without a user id the install
                // still reaches InstallReporter above.
                if (!TextUtils.isEmpty(userId)) {
                    conversionReporter.executor.execute(new ConversionRunnable(conversionReporter, userId, conversionPackage));
                }
            }

        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {//替换应用
            OfferLogger.logDebug(TAG, "PACKAGE_REPLACED: " + intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {//卸载应用
            OfferLogger.logInfo(TAG, "PACKAGE_REMOVED: " + intent.getDataString());

            InstallReporter installReporter = InstallReporter.instance;
            String packageName = parsePackageName(intent.getDataString());
            if (!TextUtils.isEmpty(packageName)) {
                installReporter.executor.execute(new UninstallRunnable(installReporter, packageName));
            }

            ConversionReporter conversionReporter = ConversionReporter.instance;
            String conversionPackage = parsePackageName(intent.getDataString());
            if (!TextUtils.isEmpty(conversionPackage)) {
                conversionReporter.executor.execute(new ConversionRemoveRunnable(conversionReporter, conversionPackage));
            }
        }
    }

    /**
     * Double-checked locking, so concurrent first callers register only one receiver; later calls
     * return it without locking.
     */
    public static PackageReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (PackageReceiver.class) {
                if (instance == null) {
                    instance = PackageReceiver.register(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each direct call creates and registers a fresh receiver and overwrites instance, bypassing
     * the single-registration check in getInstance.
     */
    public static PackageReceiver register(Context context) {
        OfferLogger.logDebug(TAG, "register PackageReceiver");
        Log.i("youmiOffersWall","register PackageReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        instance = new PackageReceiver();
        context.getApplicationContext().registerReceiver(instance, intentFilter);
        return instance;
    }

    // 去掉 "package:" 前缀，得到包名
    public final String parsePackageName(String dataString) {
        // Strips the 8-character "package:" prefix, so "package:a.b" becomes "a.b". Null, empty or
        // unprefixed strings are returned unchanged, and the caller's isEmpty check filters out
        // the first two.
        return !TextUtils.isEmpty(dataString) && dataString.startsWith("package:") ? dataString.substring(8, dataString.length()) : dataString;
    }
}

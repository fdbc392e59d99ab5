/*
 * Queues APK downloads with the system download manager.
 */
package net.youmi.overseas.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadUtils {

    /** Hands an .apk link to the system's download manager, which notifies when it is done. */
    public static boolean startApkDownload(Context ctx, String url) {
        DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a download service this returns false and nothing is queued.
        if (manager == null) {
            return false;
        }
        // The saved file takes the URL's last path segment as its name, so a link ending in
        // /files/game.apk lands in Downloads as game.apk.
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        manager.enqueue(request);
        // True means only that the request is queued, not that the download finished or succeeded.
        return true;
    }
}

package com.kochava.tracker.deeplink.install;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.tracker.deeplink.DeeplinkListener;

/**
 * Fetches install attribution and reports it through a DeeplinkListener. The fetch is marked for
 * worker threads; the listener callback is marked for the UI thread.
 */
@AnyThread
public interface InstallAttributionFetcher
{
    /**
     * Subroutine to retrieve install attribution.
     *
     * @param nativeAppStoreId String app id.
     * @param timeoutMillis long timeoutMillis.
     * @param listener {@link DeeplinkListener} deeplink listener.
     */
    @WorkerThread
    void fetchInstallAttribution(@NonNull final String nativeAppStoreId,
                                 final long timeoutMillis,
                                 @NonNull final DeeplinkListener listener);
}

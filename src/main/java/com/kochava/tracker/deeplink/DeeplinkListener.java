package com.kochava.tracker.deeplink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Deeplink listener.
 */
@AnyThread
public interface DeeplinkListener {

    /**
     * Event fired on main thread when process deeplink has completed.
     */
    @UiThread
    void onDeeplinkResult(@NonNull final Deeplink deeplink);
}

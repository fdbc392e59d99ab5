/*
 * Read-only view of the deeplink settings: the JSON form, the clicks-kill flag and the install
 * wait already given in milliseconds.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface DeeplinkConfigApi
{
    @NonNull
    JsonObject toJson();

    boolean isInstallDeeplinkClicksKill();

    long getInstallDeeplinkWaitMillis();
}

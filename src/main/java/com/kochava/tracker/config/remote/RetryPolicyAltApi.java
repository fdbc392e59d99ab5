/*
 * Read-only retry policy: the enabled flag, the retry count, the timeout and retry wait in
 * milliseconds, and the JSON form.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface RetryPolicyAltApi
{
    @NonNull
    JsonObject toJson();

    int getRetries();

    long getTimeoutMillis();

    long getRetryWaitMillis();

    boolean isEnabled();
}

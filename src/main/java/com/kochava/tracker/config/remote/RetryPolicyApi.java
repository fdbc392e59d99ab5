/*
 * Read-only retry policy exposing the retry count, the enabled flag, the timeout and wait in
 * milliseconds, and the JSON form.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface RetryPolicyApi
{
    @NonNull
    JsonObject toJson();

    int getRetries();

    long getTimeoutMillis();

    long getRetryWaitMillis();

    boolean isEnabled();
}

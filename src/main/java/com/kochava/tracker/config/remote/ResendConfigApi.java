/*
 * Read-only access to the resend identifier, the updates-enabled flag and their JSON form.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface ResendConfigApi
{
    @NonNull
    JsonObject toJson();

    @NonNull
    String getResendId();

    boolean isUpdatesEnabled();
}

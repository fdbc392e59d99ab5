/*
 * toJson is the single abstract method, and fromJson meets it with a lambda that returns the
 * object it was passed, unread and unchanged.
 */
package com.kochava.tracker.installreferrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * The install referrer details of the Play store. It is kept as the JSON it was read from.
 */
@AnyThread
public interface InstallReferrer
{
    @NonNull
    JsonObject toJson();

    @NonNull
    static InstallReferrer fromJson(@NonNull final JsonObject json)
    {
        return () -> json;
    }
}

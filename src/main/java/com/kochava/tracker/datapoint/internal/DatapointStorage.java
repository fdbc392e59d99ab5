/*
 * Keeps the install and push-notification watched values. Each is replaced whole by its setter and
 * read under the object's lock, and processDatapoints copies both into every install payload. Both
 * start as new empty objects, so a read before any set gives an empty object, never null.
 */
package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

/**
 * The watched values: each set of them is sent with the install, and again in an update when it
 * changes.
 */
@AnyThread
public final class DatapointStorage
{
    @NonNull private JsonObject installWatchedValues = JsonParser.build();
    @NonNull private JsonObject pushNotificationsWatchedValues = JsonParser.build();

    /**
     * Returns the held object itself, not a copy.
     */
    @NonNull
    public synchronized JsonObject getInstallWatchedValues() { return installWatchedValues; }

    public synchronized void setInstallWatchedValues(@NonNull final JsonObject values) { installWatchedValues = values; }

    @NonNull
    public synchronized JsonObject getPushNotificationsWatchedValues() { return pushNotificationsWatchedValues; }

    public synchronized void setPushNotificationsWatchedValues(@NonNull final JsonObject values) { pushNotificationsWatchedValues = values; }
}

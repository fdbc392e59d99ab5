/*
 * Each call reads the whole queue string from the storage file, parses it, changes it and writes
 * it back, all under the instance lock, so calls on one queue do not interleave. add appends at
 * the end, while peek and remove work at index 0, so a caller peeks, sends and then removes the
 * same payload.
 */
package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayUtils;
import com.kochava.core.storage.file.internal.StorageFile;

/**
 * Payloads waiting to be sent, oldest first, kept in the app's storage. A full queue refuses new
 * payloads.
 */
@AnyThread
public final class PayloadQueue
{
    @NonNull private final StorageFile file;
    private final int maxLength;

    PayloadQueue(@NonNull final StorageFile file, final int maxLength)
    {
        this.file = file;
        this.maxLength = maxLength;
    }

    @NonNull
    private JsonArray read()
    {
        return JsonArrayUtils.parse(file.getString("queue", "[]"), true);
    }

    public synchronized boolean add(@NonNull final Payload payload)
    {
        final JsonArray queue = read();
        // A maxLength of 0 refuses every payload; the caller learns of a refusal only from the
        // false result.
        if (queue.length() >= maxLength) {
            return false;
        }
        queue.addJsonObject(payload.toJson(), false);
        file.setString("queue", queue.toString());
        return true;
    }

    @Nullable
    public synchronized Payload peek()
    {
        final JsonArray queue = read();
        // Also gives null when the oldest entry holds an unknown type.
        return queue.length() == 0 ? null : PayloadFactory.fromJson(queue.optJsonObject(0, true));
    }

    /** Removes the oldest payload. */
    public synchronized void remove()
    {
        final JsonArray queue = read();
        queue.toJSONArray().remove(0);
        file.setString("queue", queue.toString());
    }

    /** With isNew, the queue is emptied. */
    public synchronized void applyQueueState(final boolean isNew)
    {
        file.applyFileState(isNew);
    }
}

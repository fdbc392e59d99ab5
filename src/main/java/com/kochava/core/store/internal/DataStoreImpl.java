/*
 * Keeps registered values in an insertion-ordered map behind the object's own lock, so add, toJson
 * and reset called from different threads never see a half-made change. The limits are fixed when
 * the store is built and checked on every add.
 */
package com.kochava.core.store.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.json.internal.JsonValue;
import com.kochava.core.task.manager.internal.TaskManager;

import java.util.LinkedHashMap;
import java.util.Map;

@AnyThread
public final class DataStoreImpl
    implements DataStore
{
    /**
     * Insertion order is kept, so toJson writes names in the order they were first added.
     */
    @NonNull private final Map<String, JsonValue> values = new LinkedHashMap<>();
    private final int maxEntries;
    private final int maxNameLength;

    private DataStoreImpl(final int maxEntries, final int maxNameLength)
    {
        this.maxEntries = maxEntries;
        this.maxNameLength = maxNameLength;
    }

    /**
     * A store of at most maxEntries values, each under a name of at most maxNameLength chars.
     */
    @NonNull
    public static DataStore build(@NonNull final TaskManager taskManager, final int maxEntries, final int maxNameLength)
    {
        return new DataStoreImpl(maxEntries, maxNameLength);
    }

    @Override
    public synchronized boolean add(@NonNull final String name, @NonNull final JsonValue value)
    {
        // Any one check refuses the value and leaves the stored one as it was, so a name is never
        // overwritten. With maxEntries 2 and two values stored, a third fails even under a new
        // short name; a name exactly maxNameLength long passes.
        if (values.containsKey(name) || name.length() > maxNameLength || values.size() >= maxEntries) {
            return false;
        }
        values.put(name, value);
        return true;
    }

    @NonNull
    @Override
    public synchronized JsonObject toJson()
    {
        final JsonObject json = JsonParser.build();
        for (final Map.Entry<String, JsonValue> entry : values.entrySet()) {
            json.setJsonValue(entry.getKey(), entry.getValue());
        }
        return json;
    }

    @Override
    public synchronized void reset()
    {
        values.clear();
    }
}

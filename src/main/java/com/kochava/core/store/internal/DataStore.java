/*
 * Contract for a bounded set of named JSON values: add registers each name once, toJson gives them
 * all as one object, and reset empties the set.
 */
package com.kochava.core.store.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonValue;

/**
 * Named values the host registers, each name once.
 */
@AnyThread
public interface DataStore
{
    /** False when the name is taken, too long, or the store is full. */
    boolean add(@NonNull String name, @NonNull JsonValue value);

    @NonNull
    JsonObject toJson();

    void reset();
}

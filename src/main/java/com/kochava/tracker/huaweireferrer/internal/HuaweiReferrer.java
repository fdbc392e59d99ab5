/*
 * fromJson wraps the given JSON in a lambda that implements toJson and returns that very object on
 * every call; nothing is parsed or checked.
 */
package com.kochava.tracker.huaweireferrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * The install referrer of the Huawei app store. It is kept as the JSON it was read from.
 */
@AnyThread
public interface HuaweiReferrer
{
    @NonNull
    JsonObject toJson();

    @NonNull
    static HuaweiReferrer fromJson(@NonNull final JsonObject json)
    {
        return () -> json;
    }
}

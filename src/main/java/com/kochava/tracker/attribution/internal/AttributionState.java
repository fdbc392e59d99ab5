/*
 * Internal read-only view of an attribution: whether it was fetched, whether this was a first
 * install, and the raw answer.
 */
package com.kochava.tracker.attribution.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface AttributionState
{
    boolean isRetrieved();

    boolean isFirstInstall();

    /** The backend's whole answer. */
    @NonNull
    JsonObject getRaw();
}

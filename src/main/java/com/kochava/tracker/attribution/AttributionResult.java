/*
 * Public view of the install attribution, which callers read only as an org.json JSONObject.
 */
package com.kochava.tracker.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The install attribution: "retrieved" tells whether the backend has answered, "raw" holds
 * its answer and "first_install" whether this install was the device's first.
 */
@AnyThread
public interface AttributionResult
{
    @NonNull
    JSONObject toJson();
}

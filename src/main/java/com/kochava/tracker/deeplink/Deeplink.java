package com.kochava.tracker.deeplink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Deeplink interface.
 */
@AnyThread
public interface Deeplink {

    /**
     * Gets a JSONObject representation.
     *
     * @return value.
     */
    @NonNull
    JSONObject toJson();
}

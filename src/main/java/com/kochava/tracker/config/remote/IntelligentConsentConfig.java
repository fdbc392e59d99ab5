/*
 * Wraps a block of consent settings that can only be read back as JSON.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface IntelligentConsentConfig
{
    @NonNull
    JsonObject toJson();
}

/*
 * Gives callers a public AttributionResult without exposing AttributionResponse; createDefault
 * hands back that response's empty default.
 */
package com.kochava.tracker.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.attribution.internal.AttributionResponse;

@AnyThread
public final class AttributionResultsFactory
{
    private AttributionResultsFactory()
    {
    }

    /** Not retrieved, with no attribution. */
    @NonNull
    public static AttributionResult createDefault()
    {
        return AttributionResponse.createDefault();
    }
}

/*
 * Something that answers attribution listeners; TrackerSdk keeps each listener until a send pass
 * can give it a result.
 */
package com.kochava.tracker.attribution.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.attribution.AttributionListener;

@AnyThread
public interface AttributionProvider
{
    /** Answers the listener once the install attribution is known, asking the backend if need be. */
    void retrieveInstallAttribution(@NonNull AttributionListener listener);
}

/*
 * Exposes only the payload type, which is all the datapoint filter reads from a payload.
 */
package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface PayloadInfo
{
    @NonNull
    PayloadType getPayloadType();
}

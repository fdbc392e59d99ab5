/*
 * Unchecked, so it reaches callers through waitUntilLoaded without being declared, though
 * applyState declares it.
 */
package com.kochava.core.profile.internal;

import androidx.annotation.NonNull;

/**
 * Thrown when a profile is read before it has loaded and loading does not finish in time.
 */
public final class ProfileLoadException
    extends RuntimeException
{
    public ProfileLoadException(@NonNull final String message)
    {
        super(message);
    }
}

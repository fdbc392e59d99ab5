/*
 * The operations a profile offers: start its background load, and apply the isNew state.
 */
package com.kochava.core.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

@AnyThread
public interface ProfileApi
{
    /** Loads on the worker thread, then calls the callback there. */
    void loadAsync(@Nullable ProfileCallback callback);

    /** With isNew, every stored value is wiped. */
    void applyState(boolean isNew) throws ProfileLoadException;
}

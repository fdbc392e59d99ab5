/*
 * An empty sub-profile type that adds nothing to SubProfile.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;

@AnyThread
public interface Loader
        extends SubProfile
{
}

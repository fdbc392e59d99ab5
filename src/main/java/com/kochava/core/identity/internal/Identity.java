/*
 * Lets callers describe the calling app as JSON and tell the empty identity apart; IdentityImpl is
 * the implementation shown.
 */
package com.kochava.core.identity.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * Who is calling the tracker: the app that wraps it, by name, version and build. The empty
 * identity has no name.
 */
@AnyThread
public interface Identity
{
    boolean isEmpty();

    @NonNull
    JsonObject toJson();
}

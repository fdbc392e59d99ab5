/*
 * Callback taking one non-null Event, callable from any thread.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface EventHandler
{
	void onEvent(@NonNull Event event);
}

/*
 * Runs the subclass's initialize once on the task manager's worker thread and opens a latch when
 * it returns. Readers call waitUntilLoaded to block until then, up to a timeout, and loadAsync can
 * be called again later just to get a callback.
 */
package com.kochava.core.profile.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.task.manager.internal.TaskManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A profile is loaded once, off the caller's thread; readers wait for that load.
 */
@AnyThread
public abstract class Profile
    implements ProfileApi
{
    @NonNull protected final Context context;
    @NonNull protected final TaskManager taskManager;
    @NonNull private final CountDownLatch loaded = new CountDownLatch(1);

    protected Profile(@NonNull final Context context, @NonNull final TaskManager taskManager)
    {
        this.context = context;
        this.taskManager = taskManager;
    }

    @WorkerThread
    protected abstract void initialize();

    @Override
    public final void loadAsync(@Nullable final ProfileCallback callback)
    {
        taskManager.runOnWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                // After the first load the latch is open, so a later call skips initialize and
                // only calls back.
                if (loaded.getCount() > 0) {
                    initialize();
                    // Counted down only after initialize returns, so waiters never see a
                    // half-loaded profile.
                    loaded.countDown();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    protected final void waitUntilLoaded(final long timeoutMillis) throws ProfileLoadException
    {
        try {
            if (loaded.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag, then falls through to the same exception a timeout
            // throws.
            Thread.currentThread().interrupt();
        }
        throw new ProfileLoadException("Profile not loaded within " + timeoutMillis + " ms");
    }
}

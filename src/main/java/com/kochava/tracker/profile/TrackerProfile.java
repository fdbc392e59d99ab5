/*
 * Builds and holds the tracker's persistent profile. On a worker thread, initialize opens one
 * storage file, builds six payload queues, and wraps the file in six sub-profiles. It then
 * publishes all of them under this object's monitor, loads each sub-profile, and runs first-start
 * setup when Info reports a first launch. Getters first call waitUntilLoaded, then read the
 * published field under the same monitor. applyState later pushes one isNew flag to the
 * sub-profiles, the file and the queues, in that order.
 */
package com.kochava.tracker.profile;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.core.profile.internal.Profile;
import com.kochava.core.profile.internal.ProfileLoadException;
import com.kochava.core.storage.file.internal.StorageFile;
import com.kochava.core.storage.file.internal.StorageFiles;
import com.kochava.tracker.payload.internal.PayloadQueue;
import com.kochava.tracker.payload.internal.PayloadQueues;

/**
 * Profile holding six payload queues and six sub-profiles that all share one storage file and
 * task manager. Every getter waits up to 5000 ms for loading to finish, then reads its field
 * under this monitor.
 */
@AnyThread
public final class TrackerProfile
        extends Profile
        implements TrackerProfileApi
{
    /**
     * Fixed at construction. During initialize it is handed to Info, Counters, Loader and the
     * first-start setup.
     */
    private final long                  startTime;
    /* Do not access outside of synchronized/initialize state. */
    private       PayloadQueue          eventsQueue;
    /* Do not access outside of synchronized/initialize state. */
    private       PayloadQueue          updatesQueue;
    /* Do not access outside of synchronized/initialize state. */
    private       PayloadQueue          identityLinkQueue;
    /* Do not access outside of synchronized/initialize state. */
    private       PayloadQueue          tokenQueue;
    /* Do not access outside of synchronized/initialize state. */
    private       PayloadQueue          sessionQueue;
    /* Do not access outside of synchronized/initialize state. */
    private       PayloadQueue          clicksQueue;
    /* Do not access outside of synchronized/initialize state. */
    private       StorageFile           file;
    /* Do not access outside of synchronized/initialize state. */
    private       Counters              counters;
    /* Do not access outside of synchronized/initialize state. */
    private       Config                config;
    /* Do not access outside of synchronized/initialize state. */
    private       Info                  info;
    /* Do not access outside of synchronized/initialize state. */
    private       Store                 store;
    /* Do not access outside of synchronized/initialize state. */
    private       State                 state;
    /* Do not access outside of synchronized/initialize state. */
    private       Loader                loader;

    /**
     * Private, so instances come only from create, which exposes them through TrackerProfileApi.
     */
    private TrackerProfile(
            @NonNull final Context context,
            @NonNull final TaskManager taskManager,
            final long startTime)
    {
        // The base class keeps context and taskManager, and initialize later reads them as
        // inherited fields.
        super(context, taskManager);
        this.startTime = startTime;
    }

    @NonNull
    public static TrackerProfileApi create(
            @NonNull final Context context,
            @NonNull final TaskManager taskManager,
            final long startTime)
    {
        return new TrackerProfile(context, taskManager, startTime);
    }

    @NonNull
    @Override
    public PayloadQueue getEventsQueue() throws ProfileLoadException
    {
        // The wait runs before the lock is taken. That way the getter does not hold this monitor
        // while initialize needs it to publish and load the fields.
        waitUntilLoaded(5000L);

        // The synchronized read pairs with the synchronized writes in initialize, so this thread
        // sees the references that initialize published.
        synchronized (this) {
            return eventsQueue;
        }
    }

    @NonNull
    @Override
    public State getState() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return state;
        }
    }

    @NonNull
    @Override
    public PayloadQueue getSessionQueue() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return sessionQueue;
        }
    }

    @NonNull
    @Override
    public PayloadQueue getClicksQueue() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return clicksQueue;
        }
    }

    @NonNull
    @Override
    public PayloadQueue getTokenQueue() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return tokenQueue;
        }
    }

    @NonNull
    @Override
    public Loader getLoader() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return loader;
        }
    }

    @NonNull
    @Override
    public Info getInfo() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return info;
        }
    }

    @NonNull
    @Override
    public Config getConfig() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return config;
        }
    }

    @NonNull
    @Override
    public PayloadQueue getIdentityLinkQueue() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return identityLinkQueue;
        }
    }

    @NonNull
    @Override
    public PayloadQueue getUpdatesQueue() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return updatesQueue;
        }
    }

    @NonNull
    @Override
    public Counters getCounters() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return counters;
        }
    }

    @NonNull
    @Override
    public Store getStore() throws ProfileLoadException
    {
        waitUntilLoaded(5000L);

        synchronized (this) {
            return store;
        }
    }

    /**
     * The file, queues and sub-profiles are built outside the lock, so the monitor is held only
     * while the fields are published and loaded.
     */
    @Override
    @WorkerThread
    protected void initialize()
    {
        final StorageFile file = StorageFiles.open(context, taskManager, "com.kochava.tracker.tracker.profile");
        // The six queues are built the same way. They differ only in name, and each passes 100 as
        // the last argument.
        final PayloadQueue eventsQueue = PayloadQueues.build(context, taskManager, "com.kochava.tracker.tracker.profile.events_queue", 100);
        final PayloadQueue updatesQueue = PayloadQueues.build(context, taskManager, "com.kochava.tracker.tracker.profile.updates_queue", 100);
        final PayloadQueue identityLinkQueue = PayloadQueues.build(context, taskManager, "com.kochava.tracker.tracker.profile.identitylink_queue", 100);
        final PayloadQueue tokenQueue = PayloadQueues.build(context, taskManager, "com.kochava.tracker.tracker.profile.token_queue", 100);
        final PayloadQueue sessionQueue = PayloadQueues.build(context, taskManager, "com.kochava.tracker.tracker.profile.session_queue", 100);
        final PayloadQueue clicksQueue = PayloadQueues.build(context, taskManager, "com.kochava.tracker.tracker.profile.clicks_queue", 100);

        // Sub-Profiles
        Info info = new InfoImpl(file, startTime);
        // Info, Counters and Loader also receive startTime, while Config, Store and State get only
        // the file. All six wrap the same StorageFile instance.
        Counters counters = new CountersImpl(file, startTime);
        Config config = new ConfigImpl(file);
        Store store = new StoreImpl(file);
        State state = new StateImpl(file);
        Loader loader = new LoaderImpl(file, startTime);

        // Every field is assigned in one synchronized block, so a getter sees either none of them
        // or all of them.
        synchronized (this) {
            this.file = file;
            this.eventsQueue = eventsQueue;
            this.updatesQueue = updatesQueue;
            this.identityLinkQueue = identityLinkQueue;
            this.tokenQueue = tokenQueue;
            this.sessionQueue = sessionQueue;
            this.clicksQueue = clicksQueue;
            this.info = info;
            this.counters = counters;
            this.config = config;
            this.store = store;
            this.state = state;
            this.loader = loader;

            // Loading
            info.load();
            // Loading runs while the monitor is held. Any getter that reaches its synchronized
            // block now waits until every sub-profile has loaded.
            counters.load();
            config.load();
            store.load();
            state.load();
            loader.load();

            // First-start setup is checked only after all six loads. It receives the context,
            // startTime and the already loaded info, config and state. On launches where
            // isFirstStart is false, it is skipped.
            if (info.isFirstStart()) {
                ProfileSetup.run(context, startTime, info, config, state);
            }
        }
    }

    /**
     * Passes the same isNew flag first to each sub-profile, then to the storage file, then to each
     * of the six queues.
     */
    @Override
    public void applyState(final boolean isNew) throws ProfileLoadException
    {
        // As with the getters, loading must finish first. Before initialize publishes them, the
        // fields are still null.
        waitUntilLoaded(5000L);

        // The whole sequence runs under the monitor, so it does not interleave with initialize or
        // with other synchronized reads of these fields.
        synchronized (this) {
            // Sub-profiles.
            info.applySubProfileState(isNew);
            counters.applySubProfileState(isNew);
            config.applySubProfileState(isNew);
            store.applySubProfileState(isNew);
            state.applySubProfileState(isNew);
            loader.applySubProfileState(isNew);

            // Other.
            file.applyFileState(isNew);

            // Payload Queues.
            eventsQueue.applyQueueState(isNew);
            updatesQueue.applyQueueState(isNew);
            identityLinkQueue.applyQueueState(isNew);
            tokenQueue.applyQueueState(isNew);
            sessionQueue.applyQueueState(isNew);
            clicksQueue.applyQueueState(isNew);
        }
    }
}

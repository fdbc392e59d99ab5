/*
 * Resolves a deeplink as a pausable IO job and hands the result to a listener on the UI thread. A
 * non-empty path may be stored as install attribution; the job then queries the smartlink API,
 * queues a click URL from the response and completes with the returned deeplink. An empty path is
 * treated as a first-launch deferred deeplink: the job pauses until init or install attribution
 * arrive, and the callbacks resume it. A timeout task, scheduled on the first execute, races the
 * work, and complete lets only the first result reach the listener.
 */
package com.kochava.tracker.deeplink.install;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.AbstractJob;
import com.kochava.core.job.internal.JobContext;
import com.kochava.core.job.internal.JobHandle;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.log.internal.Logger;
import com.kochava.core.network.internal.ApiResponse;
import com.kochava.core.task.action.internal.TaskAction;
import com.kochava.core.task.action.internal.TaskActions;
import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskHandle;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.utils.BoolParser;
import com.kochava.core.utils.StringUtils;
import com.kochava.core.utils.internal.ThreadRunner;
import com.kochava.core.utils.TimeUtils;
import com.kochava.core.utils.internal.TimeoutUtils;
import com.kochava.tracker.attribution.AttributionListener;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.attribution.internal.AttributionProvider;
import com.kochava.tracker.attribution.internal.AttributionState;
import com.kochava.tracker.config.remote.RemoteDeeplinkConfig;
import com.kochava.tracker.controller.internal.Event;
import com.kochava.tracker.controller.internal.EventHandler;
import com.kochava.tracker.controller.internal.TrackerInfo;
import com.kochava.tracker.datapoint.internal.DatapointManager;
import com.kochava.tracker.deeplink.Deeplink;
import com.kochava.tracker.deeplink.DeeplinkImpl;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.log.internal.LogManager;
import com.kochava.tracker.payload.internal.Payload;
import com.kochava.tracker.payload.internal.PayloadFactory;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.profile.TrackerProfileApi;

@AnyThread
public final class ProcessDeeplinkJob
        extends AbstractJob
        implements AttributionListener,
                   Event
{
    @NonNull
    private static final Logger LOG = LogManager.getInstance().createLogger("Tracker", "JobProcessDeeplink");

    @NonNull
    private final TrackerProfileApi profile;
    @NonNull
    private final TrackerInfo trackerInfo;
    @NonNull
    private final DatapointManager datapointManager;
    /**
     * Called on a worker thread with this job as its listener; the answer arrives through
     * onInstallAttributionReceived.
     */
    @NonNull
    private final AttributionProvider installAttributionRequester;
    /**
     * Receives this job as an Event, so its onInitCompleted can resume a first-launch flow paused
     * for init.
     */
    @NonNull
    private final EventHandler initWaiter;
    /**
     * An empty value selects the first-launch deferred flow; anything else is sent as the
     * smartlink "path" query parameter and used as the fallback destination.
     */
    @NonNull
    private final String path;
    /**
     * Caller's timeout, merged in execute with the remote standard and deferred timeouts before
     * the timer is scheduled.
     */
    private final long timeoutMillis;
    @NonNull
    private final DeeplinkListener listener;
    /**
     * Captured at construction, not at execute, and used in seconds as the install time of a
     * persisted instant app deeplink.
     */
    private final long startTime = TimeUtils.getCurrentTimeMillis();

    /**
     * Set by the first execute; complete cancels it and clears it under this object's lock.
     */
    @Nullable
    private TaskHandle timeoutTask = null;
    /**
     * Set on the first complete, also while the job is paused, so that later network results and
     * callbacks are ignored.
     */
    private transient volatile boolean completed = false;

    /**
     * Default constructor.
     *
     * @param profile                 tracker profile.
     * @param trackerInfo             tracker info.
     * @param datapointManager        datapoint manager.
     * @param installAttributionRequester {@link AttributionProvider} install attribution requester.
     * @param initWaiter              {@link EventHandler} init waiter for first launch deeplinks.
     * @param path                    payload used for smartlink payload.
     * @param timeoutMillis           long clicklink timeout in milliseconds.
     * @param listener                {@link DeeplinkListener} events listener
     */
    private ProcessDeeplinkJob(@NonNull final JobContext context,
                               @NonNull final TrackerProfileApi profile,
                               @NonNull final TrackerInfo trackerInfo,
                               @NonNull final DatapointManager datapointManager,
                               @NonNull final AttributionProvider installAttributionRequester,
                               @NonNull final EventHandler initWaiter,
                               @NonNull final String path,
                               final long timeoutMillis,
                               @NonNull final DeeplinkListener listener)
    {
        // Runs on the IO task queue, so execute and the blocking network send stay off the UI
        // thread.
        super("JobProcessDeeplink",
              trackerInfo.getTaskManager(),
              TaskQueue.IO,
              context);

        this.profile = profile;
        this.trackerInfo = trackerInfo;
        this.datapointManager = datapointManager;
        this.installAttributionRequester = installAttributionRequester;
        this.initWaiter = initWaiter;
        this.path = path;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    @NonNull
    private String getClickUrl(@NonNull final JsonObject source)
    {
        // An absent click_url yields an empty string, which queueClickUrl treats as nothing to
        // queue.
        return source.getString("click_url", "");
    }

    /**
     * Completes with a deeplink result.
     *
     * @param deeplink {@link Deeplink} deeplink.
     */
    private void complete(@NonNull final Deeplink deeplink)
    {
        // The lock makes the check and set of completed one step, so when the timeout and the
        // network path race, only the first caller notifies the listener.
        synchronized (this) {
            // Clean up the old timeout task.
            if (timeoutTask != null) {
                // The timer is cancelled before the duplicate check, so even a late second call
                // leaves no pending timeout.
                timeoutTask.cancel();
                timeoutTask = null;
            }

            // Guard against completing twice.
            if (isCompleted() || completed) {
                LOG.trace("Already completed, aborting");
                return;
            }

            // Finalize.
            LOG.trace("Process deeplink completed, notifying listener");
            completed = true;
            // finish is called only while running; if the timeout fires while the job is paused
            // for init or attribution, only the flag is set.
            if (isRunning()) {
                finish(true);
            }
        }

        // Return result.
        trackerInfo.getTaskManager().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Runs outside the lock and is posted to the UI thread, matching the listener's
                // UiThread contract.
                listener.onDeeplinkResult(deeplink);
            }
        });
    }

    /**
     * Fills in the click URL template and adds a Click payload to the profile's clicks queue; the
     * payload is queued here, not sent.
     */
    private void queueClickUrl(@NonNull final String baseClickUrl)
    {
        LOG.trace("Queuing the click url");

        // Return if the url is empty.
        if (baseClickUrl.isEmpty()) {
            LOG.trace("No click url, skipping");
            return;
        }

        // Construct the click url from params.
        final String deviceIdentity = BoolParser.valueOrDefault(profile.getInfo().getDeviceId(), profile.getInfo().getDefaultDeviceId());
        final String clickUrl = baseClickUrl.replace("{device_id}", deviceIdentity).replace("{type}", "kochava_device_id");

        final Uri uri = BoolParser.optUri(clickUrl, Uri.EMPTY);
        final Payload clickPayload = PayloadFactory.build(PayloadType.Click,
                                                                 trackerInfo.getStartTime(),
                                                                 profile.getInfo().getPayloadState(),
                                                                 TimeUtils.getCurrentTimeMillis(),
                                                                 uri);
        profile.getClicksQueue().add(clickPayload);
    }

    /**
     * Entry method.
     *
     * @param context {@link JobContext} context.
     * @param profile                 tracker profile.
     * @param trackerInfo             tracker info.
     * @param datapointManager        datapoint manager.
     * @param installAttributionRequester {@link AttributionProvider} install attribution requester.
     * @param initWaiter              {@link EventHandler} init waiter for first launch deeplinks.
     * @param path                    payload used for smartlink payload.
     * @param timeoutMillis           long clicklink timeout in milliseconds.
     * @param listener                {@link DeeplinkListener} events listener.
     * @return {@link ProcessDeeplinkJob} requester
     */
    @NonNull
    public static JobHandle create(@NonNull final JobContext context,
                                   @NonNull final TrackerProfileApi profile,
                                   @NonNull final TrackerInfo trackerInfo,
                                   @NonNull final DatapointManager datapointManager,
                                   @NonNull final AttributionProvider installAttributionRequester,
                                   @NonNull final EventHandler initWaiter,
                                   @NonNull final String path,
                                   final long timeoutMillis,
                                   @NonNull final DeeplinkListener listener)
    {
        return new ProcessDeeplinkJob(context,
                                      profile,
                                      trackerInfo,
                                      datapointManager,
                                      installAttributionRequester,
                                      initWaiter,
                                      path,
                                      timeoutMillis,
                                      listener);
    }

    /**
     * Builds the URI used to lookup the JSON blob.
     *
     * @return {@link Uri} uri.
     */
    @NonNull
    private Uri buildSmartlinkUri()
    {
        // Example: path "abc" adds ?path=abc to the smartlink endpoint; Uri.Builder encodes the
        // value, so spaces or ampersands in the path cannot break the query.
        return PayloadType.Smartlink.getUrl()
                                    .buildUpon()
                                    .appendQueryParameter("path", path)
                                    .build();
    }

    /**
     * Stores the deeplink path as install attribution when the instant app checks pass.
     */
    private void persistInstantAppDeeplink()
    {
        // Stores data only when a linked id is present and the tracker is enabled; otherwise
        // nothing is stored and the API request still runs.
        if (trackerInfo.hasLinkedId() && trackerInfo.isEnabled()) {
            // The app id is the profile config identity or the tracker device id, with empty as
            // the last fallback; the install URL is the deeplink path and the time is the job
            // start in seconds.
            final InstallAttributionData data = InstallAttributionImpl.create(
                    BoolParser.stringOrDefault(
                            BoolParser.valueOrDefault(profile.getConfig().getIdentity(), trackerInfo.getDeviceId()),
                            ""),
                    path,
                    TimeUtils.millisToSeconds(startTime));
            // Written to both the profile config and the datapoint config, and only then is the
            // privacy manager refreshed.
            profile.getConfig().setInstallAttribution(data);

            datapointManager.getConfig().setInstallAttribution(data);

            trackerInfo.getPrivacyManager().refresh();

            LOG.trace("Persisted instant app deeplink");
        }
    }

    /**
     * Handles processing a first launch process deeplink.
     */
    private void processFirstLaunch()
    {
        // Determine whether to use the init deeplink, install attribution, or a default empty deeplink.
        // Install attribution is not used for re-installs.

        final boolean deferredAllowed = profile.getCounters().getInitResponse().getDeeplinks().isAllowDeferred();
        // Both flags are required; a repeat launch, or a launch where the init response disallows
        // deferred deeplinks, completes at once with an empty deeplink.
        final boolean firstLaunch = profile.getInfo().isFirstLaunch();

        if (firstLaunch && deferredAllowed) {
            // waitForInit hands off to a worker thread and returns at once; the job then pauses
            // until onInitCompleted resumes it. The timeoutTask check in execute keeps any later
            // run from scheduling a second timer.
            if (!profile.getCounters().isInitComplete()) {
                LOG.trace("Init not yet complete, waiting");
                waitForInit();

                pause();
                return;
            }

            final RemoteDeeplinkConfig deeplinkConfig = profile.getCounters().getInitResponse().getDeeplinks().getInitDeeplink();
            // A valid init deeplink wins over install attribution; the default destination is
            // empty because there is no path.
            if (deeplinkConfig != null && deeplinkConfig.isValid()) {
                LOG.trace("First launch, using init deeplink");
                complete(DeeplinkImpl.create(deeplinkConfig.getDeeplink(), ""));
                return;
            }

            final AttributionState attributionState = profile.getConfig().getInstallAttribution();

            // Attribution not yet fetched: request it and pause; onInstallAttributionReceived
            // resumes the job.
            if (!attributionState.isRetrieved()) {
                // Request install attribution and wait for it.
                LOG.trace("First launch, requesting install attribution");
                requestInstallAttribution();

                pause();
                return;
            }

            // A reinstall gets an empty deeplink even if the stored attribution holds a deferred
            // deeplink.
            if (!attributionState.isFirstInstall()) {
                LOG.trace("First launch, reinstall, not using install attribution");
                complete(DeeplinkImpl.createEmpty());
                return;
            }

            LOG.trace("First launch, using install attribution");
            // The deferred_deeplink object from the stored attribution becomes the deeplink, with
            // its own destination field or else an empty one.
            complete(DeeplinkImpl.create(attributionState.getRaw().getJsonObject("deferred_deeplink", true), ""));
        } else {
            complete(DeeplinkImpl.createEmpty());
        }
    }

    /**
     * Requests the deeplink API.
     */
    @WorkerThread
    private void requestDeeplinkApi()
            throws TaskFailedException
    {
        LOG.trace("Has path, querying deeplinks API");

        // Request smartlink.
        final Uri smartlinkUri = buildSmartlinkUri();
        final Payload payload = PayloadFactory.build(PayloadType.Smartlink,
                                                                     trackerInfo.getStartTime(),
                                                                     profile.getInfo().getPayloadState(),
                                                                     System.currentTimeMillis(),
                                                                     smartlinkUri);

        // Sends with the job's attempt count and the init response retry waterfall, and returns
        // the response on this worker thread.
        final ApiResponse response = payload.send(trackerInfo.getContext(),
                                                      getAttemptCount(),
                                                      profile.getCounters().getInitResponse().getNetworking().getRetryWaterfallMillis());

        checkActive();

        // A failed request and a response that arrives after the timeout both complete with an
        // empty raw object and destination set to path; in the late case complete sees the flag
        // and drops it.
        if (!response.isSuccess() || completed) {
            // Request failed or already completed.
            LOG.trace("Process deeplink network request failed or timed out, not retrying");
            complete(DeeplinkImpl.create(JsonParser.build(), path));
            return;
        }

        // Process result.
        final JsonObject data = response.getData().asJsonObject();
        // Example: a response with instant_app_app_link.click_url "u1" and app_link.click_url "u2"
        // queues u1 when a linked id is present, the tracker is enabled and u1 is not blank; in
        // every other case it queues u2.
        final String instantAppDeeplink = getClickUrl(data.getJsonObject("instant_app_app_link", true));
        final String regularDeeplink = getClickUrl(data.getJsonObject("app_link", true));
        if (trackerInfo.hasLinkedId() && trackerInfo.isEnabled() && !StringUtils.isNullOrBlank(instantAppDeeplink)) {
            queueClickUrl(instantAppDeeplink);
        } else {
            queueClickUrl(regularDeeplink);
        }
        // The destination comes from the response's deeplink object when it has one, else from
        // path.
        complete(DeeplinkImpl.create(data.getJsonObject("deeplink", true), path));
    }

    /**
     * Handles waiting for Init.
     */
    private void waitForInit()
    {
        // The waiter runs on a worker thread, so this job's thread does not block and can pause
        // straight after.
        ThreadRunner.runOnWorkerThread(new Runnable() {
            @Override
            @WorkerThread
            public void run()
            {
                initWaiter.onEvent(ProcessDeeplinkJob.this);
            }
        });
    }

    /**
     * Requests install attribution.
     */
    private void requestInstallAttribution()
    {
        ThreadRunner.runOnWorkerThread(new Runnable() {
            @Override
            @WorkerThread
            public void run()
            {
                installAttributionRequester.retrieveInstallAttribution(ProcessDeeplinkJob.this);
            }
        });
    }

    /**
     * The result argument is not read here; after resuming, processFirstLaunch reads the
     * attribution state from the profile config.
     */
    @Override
    public void onInstallAttributionReceived(@NonNull final AttributionResult result)
    {
        // Checks both the job framework's completion state and this job's own flag, since the flag
        // is also set while the job is paused and not finished.
        if (isCompleted() || completed) {
            LOG.trace("Already completed, ignoring install attribution response");
        } else {
            LOG.trace("Retrieved install attribution, resuming");
            resume();
        }
    }

    @Override
    public void onInitCompleted()
    {
        if (isCompleted() || completed) {
            LOG.trace("Already completed, ignoring init response");
        } else {
            LOG.trace("Init completed, resuming");
            resume();
        }
    }

    @Override
    @WorkerThread
    protected void execute()
            throws TaskFailedException
    {
        LOG.debug("Started at " + TimeUtils.elapsedSecondsSince(trackerInfo.getStartTime()) +
                      " seconds");

        // A disabled SDK or disabled Smartlink payload completes at once, before any timer, with
        // destination set to path.
        if (profile.getCounters().getInitResponse().getGeneral().isSdkDisabled()) {
            LOG.trace("SDK disabled, aborting");
            complete(DeeplinkImpl.create(JsonParser.build(), path));
            return;
        }

        // Validate that the deeplink is allowed by SDK settings.
        if (!datapointManager.isPayloadEnabled(PayloadType.Smartlink)) {
            LOG.trace("Payload disabled, aborting");
            complete(DeeplinkImpl.create(JsonParser.build(), path));
            return;
        }

        // Only the first execute schedules the timer; later calls find it set and keep the first
        // deadline.
        if (timeoutTask == null) {
            final long remoteTimeoutStandard =
                    profile.getCounters().getInitResponse().getDeeplinks().getTimeoutStandardMillis();
            final long remoteTimeoutDeferred =
                    profile.getCounters().getInitResponse().getDeeplinks().getTimeoutDeferredMillis();
            final long resolvedTimeoutMillis =
                    TimeoutUtils.resolveTimeout(timeoutMillis,
                                                         remoteTimeoutStandard,
                                                         remoteTimeoutDeferred);

            // An empty path is logged as deferred and a non-empty one as standard, matching the
            // two branches below.
            LogManager.logDiagnostic(LOG, "Processing a " + (path.isEmpty() ? "deferred" : "standard") + " deeplink with a timeout of " + TimeUtils.millisToSecondsDouble(resolvedTimeoutMillis) + " seconds");

            // Schedule the timeout.
            (timeoutTask = trackerInfo.getTaskManager().buildTask(TaskQueue.IO,
                                                                     TaskActions.build(new TaskAction() {
                                                                         @Override
                                                                         public void doAction()
                                                                         {
                                                                             LOG.trace("Deeplink process timed out, aborting");
                                                                             // The timeout result uses destination = path.
                                                                             // complete sets completed, so later results are
                                                                             // ignored.
                                                                             complete(DeeplinkImpl.create(JsonParser.build(), path));
                                                                         }
                                                                     }))).startDelayed(resolvedTimeoutMillis);
        }

        // Empty path means the first-launch deferred flow; a non-empty path stores instant app
        // attribution first, then queries the API.
        if (path.isEmpty()) {
            // No path, process as a first launch deeplink.
            processFirstLaunch();
        } else {
            // Store the instant app deeplink as install attribution.
            persistInstantAppDeeplink();

            // Standard deeplink.
            requestDeeplinkApi();
        }
    }

    @Override
    protected boolean isRetryable()
    {
        return true;
    }

    @Override
    protected long getTimeoutMillis()
    {
        // The deeplink deadline is handled by timeoutTask, which is scheduled in execute.
        return 0;
    }
}

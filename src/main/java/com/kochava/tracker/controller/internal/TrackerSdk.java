/*
 * Drives the tracker after start: every sendLater call builds a new IO task, and sendLock makes
 * those tasks run send one after another, each pass starting again from the first unfinished step.
 * Progress lives in the profile (policy, install marker, payload queues, cached attribution),
 * except sessionSent, so a pass that fails part way leaves everything as it was and the next pass
 * resumes there. Passes are started by the profile load, new attribution listeners, queued
 * payloads, finished deeplink jobs, flag changes and the retry delay.
 */
package com.kochava.tracker.controller.internal;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.JobContext;
import com.kochava.core.job.internal.JobHandle;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.log.internal.Logger;
import com.kochava.core.network.internal.ApiResponse;
import com.kochava.core.profile.internal.ProfileCallback;
import com.kochava.core.task.action.internal.TaskAction;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.core.utils.BoolParser;
import com.kochava.core.utils.TimeUtils;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.tracker.attribution.AttributionListener;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.attribution.internal.AttributionProvider;
import com.kochava.tracker.attribution.internal.AttributionResponse;
import com.kochava.tracker.config.remote.RemotePolicy;
import com.kochava.tracker.datapoint.internal.DatapointManager;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.deeplink.install.ProcessDeeplinkJob;
import com.kochava.tracker.log.internal.LogManager;
import com.kochava.tracker.payload.internal.Payload;
import com.kochava.tracker.payload.internal.PayloadFactory;
import com.kochava.tracker.payload.internal.PayloadQueue;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.privacy.internal.PrivacyProfile;
import com.kochava.tracker.profile.Config;
import com.kochava.tracker.profile.Counters;
import com.kochava.tracker.profile.TrackerProfileApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The started tracker. Sending runs on the IO queue, one pass at a time: init until the backend
 * answers, the install once, a session begin once a launch, the queued payloads in order, then
 * the attribution the listeners wait for. Nothing is sent while asleep. A failed request is
 * retried on the init response's waterfall. Sessions follow the app's activities going to the
 * background and back, until the host overrides the active state.
 */
@AnyThread
public final class TrackerSdk
    implements AttributionProvider,
               EventHandler,
               JobContext,
               FlagListener
{
    @NonNull private static final Logger logger = LogManager.getInstance().buildLogger("Tracker", "Sdk");

    @NonNull private final TrackerInfo info;
    @NonNull private final TrackerProfileApi profile;
    @NonNull private final DatapointManager datapointManager;
    /**
     * Several sendLater tasks can run on the IO pool at once; this lock makes them take turns.
     * With two triggers close together, the second pass finds init done, the install sent, the
     * queues empty and no listeners, and returns without a request.
     */
    @NonNull private final Object sendLock = new Object();
    /**
     * Guarded by its own monitor rather than sendLock, since onEvent runs on the caller's thread.
     */
    @NonNull private final List<Event> initWaiters = new ArrayList<>();
    @NonNull private final List<AttributionListener> attributionListeners = Collections.synchronizedList(new ArrayList<AttributionListener>());
    @NonNull private final List<JobHandle> jobs = Collections.synchronizedList(new ArrayList<JobHandle>());
    /**
     * Belongs only to this instance, so each start sends one session begin; only send reads and
     * sets it, under sendLock.
     */
    private boolean sessionSent = false;
    private volatile boolean shutdown = false;
    private volatile boolean activeOverridden = false;
    /**
     * Count of started activities, changed only by the lifecycle callbacks, which Android delivers
     * on the main thread and which are registered only when the context is an Application.
     */
    private int startedActivities = 0;
    @NonNull private final Application.ActivityLifecycleCallbacks appWatcher = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityStarted(@NonNull final Activity activity)
        {
            // The old value is compared, so only the move from 0 to 1 turns the app active; a
            // second activity starting, 1 to 2, does nothing.
            if (startedActivities++ == 0) {
                follow(true);
            }
        }

        @Override
        public void onActivityStopped(@NonNull final Activity activity)
        {
            // Clamped at 0, so a stop without a counted start cannot push the count negative. A
            // rotation stops with isChangingConfigurations true and ends no session; the restarted
            // activity then sees 0 and calls follow(true), which setActive ignores because the app
            // is still active.
            startedActivities = Math.max(0, startedActivities - 1);
            if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                follow(false);
            }
        }

        @Override public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) { }
        @Override public void onActivityResumed(@NonNull final Activity activity) { }
        @Override public void onActivityPaused(@NonNull final Activity activity) { }
        @Override public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) { }
        @Override public void onActivityDestroyed(@NonNull final Activity activity) { }
    };

    TrackerSdk(@NonNull final TrackerInfo info, @NonNull final TrackerProfileApi profile, @NonNull final DatapointManager datapointManager)
    {
        this.info = info;
        this.profile = profile;
        this.datapointManager = datapointManager;
    }

    /** Loads the profile, then starts the launch's session, follows the app and starts sending. */
    public void start()
    {
        info.getPrivacyManager().addFlagListener(this);
        info.getPrivacyManager().markReady();
        profile.loadAsync(new ProfileCallback()
        {
            @Override
            public void onComplete()
            {
                // Set directly rather than through setActive, so no SessionBegin is queued; this
                // launch's begin is sent by the pass through sessionSent, and a later follow(true)
                // finds the state already active.
                profile.getState().setActive(true);
                sendLater(0L);
            }
        });
        // What the app does next is taken on the worker thread, after the load.
        if (info.getContext() instanceof Application) {
            ((Application) info.getContext()).registerActivityLifecycleCallbacks(appWatcher);
        }
    }

    /** The app went to the background or came back: the session follows unless the host overrides it. */
    private void follow(final boolean active)
    {
        getTaskManager().runOnWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both flags are read when the runnable runs, so a change queued before an
                // override or shutdown is dropped if it runs after it.
                if (!activeOverridden && !shutdown) {
                    setActive(active);
                }
            }
        });
    }

    @NonNull
    public TaskManager getTaskManager()
    {
        return info.getTaskManager();
    }

    @NonNull
    public String getDeviceId()
    {
        return BoolParser.stringOrDefault(profile.getInfo().getDeviceId(), "");
    }

    @NonNull
    public AttributionResult getInstallAttribution()
    {
        // The stored value, which stays unretrieved until a pass has fetched it for a listener.
        return profile.getConfig().getAttributionData();
    }

    @Override
    public void retrieveInstallAttribution(@NonNull final AttributionListener listener)
    {
        attributionListeners.add(listener);
        // The pass answers from the stored attribution or fetches it; if that fails, the listener
        // stays in the list for a later pass.
        sendLater(0L);
    }

    public void processDeeplink(@NonNull final String deeplink, final long delayMillis, @NonNull final DeeplinkListener listener)
    {
        final JobHandle job = ProcessDeeplinkJob.create(this, profile, info, datapointManager, this, this, deeplink, delayMillis, listener);
        jobs.add(job);
        job.start();
    }

    @Override
    public void onJobCompleted(@NonNull final JobHandle job, final boolean success)
    {
        jobs.remove(job);
        // A deeplink may have queued a click.
        sendLater(0L);
    }

    @Override
    public void onEvent(@NonNull final Event event)
    {
        // The check and the add share the lock that send holds while it stores the policy and
        // takes the waiters, so an event is either run here or handed to that pass, never left
        // behind.
        synchronized (initWaiters) {
            if (!profile.getCounters().isInitComplete()) {
                initWaiters.add(event);
                return;
            }
        }
        event.onInitCompleted();
    }

    /** Sleep ended or started; sending picks up again when it ends. */
    @Override
    public void onFlagChanged(final boolean granted)
    {
        // granted is not used: the pass reads the privacy answers itself and returns at once while
        // data is denied.
        sendLater(0L);
    }

    /** From now on the host says whether the app is active, not the app's activities. */
    public void setActiveStateOverride(final boolean active)
    {
        // Set before the change, so activity changes that run after this are skipped by follow.
        activeOverridden = true;
        setActive(active);
    }

    /** A session begins when the app turns active and ends when it turns inactive. */
    private void setActive(final boolean active)
    {
        // No change, no payload. After the load the state is active, so going to the background
        // queues one SessionEnd and coming back one SessionBegin.
        if (profile.getState().isActive() == active) {
            return;
        }
        profile.getState().setActive(active);
        queue(profile.getSessionQueue(), build(active ? PayloadType.SessionBegin : PayloadType.SessionEnd));
    }

    /** The install gets these values; once installed, a change is sent as an update. */
    public void setInstallWatchedValuesOverride(@NonNull final JsonObject values)
    {
        datapointManager.getStorage().setInstallWatchedValues(values);
        // The new values are compared as text with the last ones stored, which are updated either
        // way, and before install nothing is queued. Setting A before install and A again after it
        // queues nothing, while a later B queues one update.
        if (isInstalled() && !values.toString().equals(profile.getConfig().getLastJson().toString())) {
            queueUpdate("install_watched_values", values);
        }
        profile.getConfig().setLastJson(values);
    }

    public void setPushNotificationsWatchedValuesOverride(@NonNull final JsonObject values)
    {
        datapointManager.getStorage().setPushNotificationsWatchedValues(values);
        // Same rule as the install watched values, but the last values live in the profile state.
        if (isInstalled() && !values.toString().equals(profile.getState().getJson().toString())) {
            queueUpdate("push_notifications_watched_values", values);
        }
        profile.getState().setJson(values);
    }

    private void queueUpdate(@NonNull final String key, @NonNull final JsonObject values)
    {
        final Payload payload = build(PayloadType.Update);
        // The values go under the key that names which kind they are.
        payload.getData().setJsonObject(key, values);
        queue(profile.getUpdatesQueue(), payload);
    }

    private void queue(@NonNull final PayloadQueue queue, @NonNull final Payload payload)
    {
        queue.add(payload);
        sendLater(0L);
    }

    /** Stops sending and cancels running deeplinks; with deleteData the profile is wiped. */
    public void shutdown(final boolean deleteData)
    {
        // Set first, so a request already in flight has its answer dropped by send and every later
        // pass returns at once.
        shutdown = true;
        if (info.getContext() instanceof Application) {
            ((Application) info.getContext()).unregisterActivityLifecycleCallbacks(appWatcher);
        }
        // Cancelled from a copy, so jobs may change during cancelling without breaking the loop.
        for (final JobHandle job : ObjectUtil.copyList(jobs)) {
            job.cancel();
        }
        if (deleteData) {
            profile.loadAsync(new ProfileCallback()
            {
                @Override
                public void onComplete()
                {
                    profile.applyState(true);
                }
            });
        }
    }

    private boolean isInstalled()
    {
        // The install marker is the stored install JSON, written only after a successful install,
        // so the install goes once per profile rather than once per start.
        return profile.getConfig().getInstallJson().has("action");
    }

    private void sendLater(final long delayMillis)
    {
        // Calls are not merged: each builds its own task, and sendLock runs them one at a time.
        getTaskManager().buildTask(TaskQueue.IO, new TaskAction()
        {
            @Override
            public void doAction()
            {
                synchronized (sendLock) {
                    send();
                }
            }
        }).startDelayed(delayMillis);
    }

    /**
     * A payload of the type for this tracker, its url worked out when it is sent: who sends it,
     * the app, the SDK, the limit ad tracking state, the identity links and custom ids registered
     * so far, the wrapper and the device. Enabled privacy profiles and the datapoint manager then
     * take out what may not go.
     */
    @NonNull
    private Payload build(@NonNull final PayloadType type)
    {
        final PrivacyManager privacy = info.getPrivacyManager();
        final Config config = profile.getConfig();
        final Payload payload = PayloadFactory.build(type, info.getStartTime(), profile.getInfo().getPayloadState(), TimeUtils.getCurrentTimeMillis(), Uri.EMPTY);
        final JsonObject data = payload.getData();
        // Falls back from the stored identity to the info's device id to "", each step skipping a
        // null or blank value.
        data.setString("kochava_app_id", BoolParser.stringOrDefault(config.getIdentity(), BoolParser.stringOrDefault(info.getDeviceId(), "")));
        if (info.getAdvertisingId() != null) {
            data.setString("partner_name", info.getAdvertisingId());
        }
        data.setString("sdk_version", info.getSdkVersion());
        data.setString("platform", info.getSdkName());
        data.setString("instance_id", info.getAppId());
        // True only when the ads question was answered and denied; an unanswered question sends
        // false.
        data.setBoolean("app_limit_tracking", privacy.isAdsAnswered() && !privacy.isAdsGranted());
        data.setJsonObject("identity_link", privacy.getAdsStore().toJson());
        data.setJsonObject("custom", privacy.getDataStore().toJson());
        data.setJsonObject("device", config.getDeviceInfo().toJson());
        if (info.getIdentity() != null && !info.getIdentity().isEmpty()) {
            data.setJsonObject("wrapper", info.getIdentity().toJson());
        }

        // Init-response profiles come first, then the host's consents. A profile applies when its
        // custom consent entry says so, or, with no entry, when it is enabled itself, and when it
        // lists no payload types or this type's action; its keys are then removed. A disabled
        // profile marked true in the custom map still strips its keys.
        final List<PrivacyProfile> profiles = new ArrayList<>(counters().getInitResponse().getPrivacy().getProfiles());
        profiles.addAll(privacy.getConsents());
        final Map<String, Boolean> enabled = privacy.getCustomConsents();
        for (final PrivacyProfile privacyProfile : profiles) {
            final Boolean on = enabled.get(privacyProfile.getName());
            final List<String> payloadTypes = Arrays.asList(privacyProfile.getPayloadTypes());
            if ((on != null ? on : privacyProfile.isEnabled()) && (payloadTypes.isEmpty() || payloadTypes.contains(type.getAction()))) {
                for (final String key : privacyProfile.getKeys()) {
                    data.remove(key);
                }
            }
        }
        // The datapoint manager runs last, after the privacy removals, and is told whether this
        // payload is the install.
        datapointManager.processDatapoints(info.getContext(), payload, type == PayloadType.Install, data, JsonParser.build());
        return payload;
    }

    @NonNull
    private Counters counters()
    {
        return profile.getCounters();
    }

    /**
     * Sends the payload and gives the answer; a failure schedules the next pass on the waterfall
     * and gives null, and so does a shutdown while it was sent, so nothing more is stored or sent.
     */
    @Nullable
    @WorkerThread
    private JsonObject send(@NonNull final Payload payload)
    {
        // Read for every request from the current policy, so a new init response changes the
        // delays at once.
        final long[] waterfall = counters().getInitResponse().getNetworking().getRetryWaterfallMillis();
        final ApiResponse response = payload.send(info.getContext(), 1, waterfall);
        // After a shutdown nothing is logged, counted or retried.
        if (shutdown) {
            return null;
        }
        logger.debug("Sent " + payload.getPayloadType().getAction() + ", " + (response.isSuccess() ? "ok" : "failed"));
        if (response.isSuccess()) {
            // Reset on success, so the next failure starts again from the waterfall's first step.
            counters().setRetryCount(0);
            return response.getData().asJsonObject();
        }
        final int retry = counters().getRetryCount();
        counters().setRetryCount(retry + 1);
        // The retry count is shared by all payload types and indexes the waterfall, holding at its
        // last step. With delays of 1 s, 5 s and 30 s, the first failure waits 1 s, the second 5
        // s, and the third and every later one 30 s.
        sendLater(waterfall[Math.min(retry, waterfall.length - 1)]);
        return null;
    }

    @WorkerThread
    private void send()
    {
        final PrivacyManager privacy = info.getPrivacyManager();
        // An unanswered data question does not stop sending; only an answered denial does.
        if (shutdown || (privacy.isDataAnswered() && !privacy.isDataGranted())) {
            return;
        }
        final Config config = profile.getConfig();

        // Init must succeed before anything else is sent; on failure the pass ends here.
        if (!counters().isInitComplete()) {
            final JsonObject response = send(build(PayloadType.Init));
            if (response == null) {
                return;
            }
            final RemotePolicy policy = RemotePolicy.fromJson(response);
            // The init URLs are set for every payload type before any later step sends.
            PayloadType.setInitUrls(policy.getNetworking().getUrls());
            datapointManager.setBlockedKeys(policy.getPrivacy().getDenyDatapoints());
            final List<Event> waiting;
            synchronized (initWaiters) {
                // Stored together with taking the waiters, under the lock onEvent also uses.
                counters().setPolicy(policy);
                waiting = new ArrayList<>(initWaiters);
                initWaiters.clear();
            }
            for (final Event event : waiting) {
                event.onInitCompleted();
            }
        }
        // Checked on every pass, including with a policy stored by an earlier start; queued
        // payloads stay in their queues.
        if (counters().getInitResponse().getGeneral().isSdkDisabled()) {
            logger.debug("SDK disabled by the init response, not sending");
            return;
        }

        if (!isInstalled()) {
            final Payload install = build(PayloadType.Install);
            if (send(install) == null) {
                return;
            }
            // The marker is written only after the install succeeded, so a failed install is sent
            // again by the next pass.
            final JsonObject installJson = JsonParser.build();
            installJson.setString("action", PayloadType.Install.getAction());
            installJson.setLong("time", TimeUtils.getCurrentTimeMillis());
            config.setInstallJson(installJson);
            config.setInstalled(true);
        }
        // Sent before any queued payload, so a SessionEnd queued earlier never goes ahead of this
        // launch's begin.
        if (!sessionSent) {
            if (send(build(PayloadType.SessionBegin)) == null) {
                return;
            }
            sessionSent = true;
        }

        for (final PayloadQueue queue : Arrays.asList(profile.getSessionQueue(), profile.getUpdatesQueue(), profile.getClicksQueue())) {
            // Peek, send, then remove: a failure leaves the payload at the head for the next pass,
            // so order holds. Session payloads go first, then updates, then clicks, each queue
            // emptied before the next one starts.
            for (Payload payload = queue.peek(); payload != null; payload = queue.peek()) {
                if (send(payload) == null) {
                    return;
                }
                queue.remove();
            }
        }

        // Attribution is requested only while a listener waits.
        if (attributionListeners.isEmpty()) {
            return;
        }
        // Once retrieved and stored, later listeners are answered without a request.
        AttributionResponse attribution = config.getAttributionData();
        if (!attribution.isRetrieved()) {
            final JsonObject response = send(build(PayloadType.GetAttribution));
            if (response == null) {
                return;
            }
            attribution = AttributionResponse.create(response, profile.getInfo().isFirstLaunch());
            config.setAttribution(attribution);
        }
        final AttributionResult result = attribution;
        // Each listener is removed before its answer is posted to the UI thread, so it is answered
        // once; a listener added during this loop is not in the copy and is answered by the pass
        // its own retrieveInstallAttribution starts.
        for (final AttributionListener listener : ObjectUtil.copyList(attributionListeners)) {
            attributionListeners.remove(listener);
            getTaskManager().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onInstallAttributionReceived(result);
                }
            });
        }
    }
}

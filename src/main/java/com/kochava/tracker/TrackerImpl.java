/*
 * Routes host calls to one tracker instance per process, created by getInstance and guarded by a
 * single static lock. Until startWithAppGuid or startWithPartnerName builds a TrackerSdk,
 * attribution listeners, deeplink requests and advanced-instruction actions wait in queues of
 * capacity 100. Each enqueue and each start calls flushQueues, which drains them on the sdk's
 * worker thread. Consent and identifier calls go to the privacy manager, which exists from
 * construction and so accepts them before start. Shutdown stops the sdk or deletes stored data,
 * empties the queues and resets the shared task manager, privacy manager, sdk info, URL overrides
 * and logger.
 */
package com.kochava.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.kochava.core.log.internal.Logger;
import com.kochava.core.process.ProcessUtils;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.core.json.internal.JsonArrayUtils;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.json.internal.JsonValueFactory;
import com.kochava.core.profile.internal.ProfileCallback;
import com.kochava.core.utils.BoolParser;
import com.kochava.core.utils.InstantAppDetector;
import com.kochava.core.utils.StringUtils;
import com.kochava.core.utils.TimeUtils;
import com.kochava.tracker.attribution.AttributionListener;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.attribution.AttributionResultsFactory;
import com.kochava.tracker.config.remote.EndpointUrls;
import com.kochava.tracker.controller.internal.SdkBuilder;
import com.kochava.tracker.controller.internal.SdkInfo;
import com.kochava.tracker.controller.internal.SdkInfoImpl;
import com.kochava.tracker.controller.internal.TrackerInfo;
import com.kochava.tracker.controller.internal.TrackerInfoImpl;
import com.kochava.tracker.controller.internal.TrackerSdk;
import com.kochava.tracker.controller.internal.PrivacyManager;
import com.kochava.tracker.controller.internal.PrivacyManagerImpl;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.log.LogLevel;
import com.kochava.tracker.log.internal.LogManager;
import com.kochava.tracker.storage.internal.StorageFactory;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.payload.internal.rotation.RotationUrlParser;
import com.kochava.tracker.privacy.internal.PrivacyProfile;
import com.kochava.tracker.privacy.internal.PrivacyProfileFactory;
import com.kochava.tracker.profile.TrackerProfile;
import com.kochava.tracker.profile.TrackerProfileApi;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The interface implementation.  Thread safe.
 */
@AnyThread
public final class TrackerImpl
	implements TrackerApi
{
	@NonNull private static final Logger logger = LogManager.getInstance().buildLogger("Tracker", "Tracker");

	/*
		Lock
	 */

	@NonNull private final static Object lock = new Object();

	/*
		Singleton instance management
	 */

	// An externally synchronized singleton. Just use the lock around it.
	@Nullable private static TrackerImpl instance = null;

	/*
		Instance State
	 */

	@NonNull @VisibleForTesting final SdkInfo sdkInfo = SdkInfoImpl.create();
	/**
	 * The same task manager goes to the privacy manager and to every TrackerInfo. Shutdown resets its
	 * contents but keeps the object.
	 */
	@NonNull private final TaskManager taskManager = StorageFactory.create();
	/**
	 * Created once per instance and never replaced; shutdown resets it instead, and startSdk
	 * passes it into TrackerInfo, so profiles and grants set before start carry into the sdk.
	 */
	@NonNull private final PrivacyManager privacyManager;
	/**
	 * Listeners waiting for a started sdk; drained by flushQueues, or cleared unanswered by
	 * setSdk(null).
	 */
	@NonNull private final Queue<AttributionListener> attributionListeners = new ArrayBlockingQueue<>(100);
	/**
	 * Deeplink requests waiting for a started sdk; drained in arrival order after all pending
	 * actions.
	 */
	@NonNull private final Queue<DeeplinkRequest> deeplinkQueue = new ArrayBlockingQueue<>(100);
	/**
	 * Pending advanced-instruction actions; each Bundle's "method" string picks which sdk override
	 * flushQueues calls.
	 */
	@NonNull private final Queue<Bundle> bundleQueue = new ArrayBlockingQueue<>(100);
	/**
	 * Null means undecided: startSdk fills it from InstantAppDetector, unless the "instant_app"
	 * instruction set it first. Shutdown clears it.
	 */
	@Nullable @VisibleForTesting Boolean instantAppOverride = null;
	/**
	 * Set by enableInstantApps and read only in startSdk, so it must be set before start to reach
	 * TrackerInfo.
	 */
	@Nullable private String instantAppGuid = null;
	/**
	 * Non-null exactly while started; read and written only under lock, except for the copy
	 * flushQueues hands to its runnable.
	 */
	@Nullable private TrackerSdk activeSdk = null;

	/*
		Constructor
	 */

	private TrackerImpl()
	{
		// Uses taskManager, so taskManager must be initialized before this line.
		privacyManager = PrivacyManagerImpl.create(taskManager, 100, 128);
	}

	/*
		Instance Management
	 */

	/**
	 * Gets the tracker instance, creating it on first use.
	 *
	 * @return The tracker instance. Never {@code null}.
	 */
	@NonNull
	public static TrackerApi getInstance()
	{
		if (instance == null) {
			synchronized (lock) {
				// The second check inside the lock stops two threads that both saw null from each
				// building an instance.
				if (instance == null) {
					instance = new TrackerImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Sets the internal sdk for manipulating the tracker as a proxy.  Thread safe.
	 *
	 * @param sdk The sdk, or null to clear it.
	 */
	public void setSdk(@Nullable final TrackerSdk sdk)
	{
		// A non-null sdk receives everything queued so far; null drops all queued work without
		// calling any listener.
		synchronized (lock) {
			activeSdk = sdk;
			if (activeSdk != null) {
				flushQueues();
			} else {
				deeplinkQueue.clear();
				attributionListeners.clear();
				bundleQueue.clear();
			}
		}
	}

	/*
		Interface
	 */

	@Override
	public boolean isStarted()
	{
		synchronized (lock) {
			return activeSdk != null;
		}
	}

	@Override
	public void startWithAppGuid(@NonNull final Context context, @NonNull final String appGuid)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Start With App GUID " + appGuid);
			// Blank input returns here, so startSdk always gets exactly one of appGuid or
			// partnerName non-null.
			if (StringUtils.isNullOrBlank(appGuid)) {
				logger.error("startWithAppGuid failed, invalid app guid");
				return;
			}
			startSdk(context, appGuid, null);
		}
	}

	@Override
	public void startWithPartnerName(@NonNull final Context context, @NonNull final String partnerName)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Start With Partner Name " + partnerName);
			if (StringUtils.isNullOrBlank(partnerName)) {
				logger.error("startWithPartnerName failed, invalid partner name");
				return;
			}
			// Same guard as startWithAppGuid, with the GUID passed as null instead.
			startSdk(context, null, partnerName);
		}
	}

	@SuppressLint("ObsoleteSdkInt")
	private void startSdk(@NonNull final Context context, @Nullable final String appGuid, @Nullable final String partnerName)
	{
		// Every guard below returns before flushQueues, so queued requests stay pending for a
		// later successful start.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			logger.error("start failed, API 16+ required");
			return;
		}

		if (context == null || context.getApplicationContext() == null) {
			logger.error("start failed, invalid context");
			return;
		}

		// Secondary processes of the app never start the tracker.
		if (!ProcessUtils.getInstance().isPrimaryProcess(context.getApplicationContext())) {
			logger.warn("start failed, not running in the primary process");
			return;
		}

		// A second start while running is ignored; shutdown must come first.
		if (activeSdk != null) {
			logger.warn("start failed, already started");
			return;
		}

		final long startTimeMillis = TimeUtils.getCurrentTimeMillis();
		final long startTimeElapsedMillis = TimeUtils.getElapsedRealtimeMillis();
		final Context applicationContext = context.getApplicationContext();
		final String sdkVersion = sdkInfo.getVersion();
		final String sdkPublishDate = sdkInfo.getBuildInfo();

		// Detected once and kept until shutdown; e.g. an "instant_app" instruction of "true" skips
		// detection and gives the "android-instantapp" platform string.
		if (instantAppOverride == null) {
			instantAppOverride = InstantAppDetector.isInstantApp(applicationContext);
		}
		final String androidPlatformString = instantAppOverride ? "android-instantapp" : "android";

		// Tags this start with the first 5 characters of a random UUID, e.g. "3f2a9" from
		// "3f2a9c1e-...".
		final String sdkInstanceGuid = UUID.randomUUID().toString().substring(0, 5);

		// Bundles every start input, including the shared task manager and privacy manager, so the
		// sdk uses the same objects this class keeps.
		final TrackerInfo trackerInfo = TrackerInfoImpl.create(
			startTimeMillis,
			startTimeElapsedMillis,
			applicationContext,
			appGuid,
			instantAppGuid,
			partnerName,
			taskManager,
			sdkVersion,
			sdkPublishDate,
			sdkInstanceGuid,
			instantAppOverride,
			androidPlatformString,
			privacyManager,
			sdkInfo.getSdkIdentity()
		);

		LogManager.logInfo(logger, "Started SDK " + sdkVersion + " published " + sdkPublishDate);
		LogManager.logInfo(logger, "The log level is set to " + getLogLevel());
		LogManager.logDiagnostic(logger, "The kochava app GUID provided was " + trackerInfo.getDeviceId());

		logger.debug("!SDK-VERSION-STRING!:com.kochava.tracker:tracker:release:4.2.0");

		try {
			final TrackerSdk sdk = SdkBuilder.build(trackerInfo);

			// activeSdk is assigned before start(), so it counts as started even if start()
			// throws; a throw from SdkBuilder.build leaves it null.
			activeSdk = sdk;
			sdk.start();
		} catch (final Throwable t) {
			// Guard against unknown failures
			logger.error("start failed, unknown error occurred");
			logger.error(t);
		}

		// Delivers anything queued before start; if the build failed, flushQueues only logs and
		// the queues keep their items.
		flushQueues();
	}

	// Hands the queued actions, deeplinks and attribution requests to the started sdk on its worker thread.
	private void flushQueues()
	{
		// Captured once so the runnable keeps using this sdk even if activeSdk changes before it
		// runs.
		final TrackerSdk sdk = activeSdk;
		if (sdk == null) {
			logger.debug("Cannot flush queue, SDK not started");
			return;
		}
		// The runnable runs off the lock; the queues are thread-safe, so items added meanwhile are
		// taken by this run or a later one.
		sdk.getTaskManager().runOnWorkerThread(
			new Runnable()
			{
				@WorkerThread
				@Override
				public void run()
				{
					// Each run drains actions first, then deeplinks, then attribution listeners.
					Bundle action = bundleQueue.poll();
					while (action != null) {
						try {
							// Method strings not matched below fall through the switch and the
							// action is dropped.
							final String commandType = action.getString("method", "");
							switch (commandType) {
								case "setActiveStateOverride":
									final boolean activeStateOverrideValue = action.getBoolean("activeState", false);
									sdk.setActiveStateOverride(activeStateOverrideValue);
									break;
								case "setInstallWatchedValuesOverride":
									final String installWatchedValuesOverrideValue = action.getString("installWatchedValues", "");
									// An absent value defaults to "", which goes to
									// JsonParser.parse; any throw is caught below, losing only
									// this action.
									sdk.setInstallWatchedValuesOverride(JsonParser.parse(installWatchedValuesOverrideValue));
									break;
								case "setPushNotificationsWatchedValuesOverride":
									final String pushNotificationsWatchedValuesOverrideValue = action.getString("pushNotificationsWatchedValues", "");
									sdk.setPushNotificationsWatchedValuesOverride(JsonParser.parse(pushNotificationsWatchedValuesOverrideValue));
									break;
							}
						} catch (final Throwable t) {
							// Guard against bad json and unknowns
							logger.warn("action failed, unknown error occurred");
							logger.warn(t);
						}

						action = bundleQueue.poll();
					}
					DeeplinkRequest deeplinkRequest = deeplinkQueue.poll();
					while (deeplinkRequest != null) {
						try {
							sdk.processDeeplink(deeplinkRequest.deeplink, deeplinkRequest.delayMillis, deeplinkRequest.listener);
						} catch (final Throwable t) {
							// Guard against unknowns
							logger.warn("processDeeplink failed, unknown error occurred");
							logger.warn(t);
						}

						deeplinkRequest = deeplinkQueue.poll();
					}
					AttributionListener attributionListener = attributionListeners.poll();
					while (attributionListener != null) {
						try {
							sdk.retrieveInstallAttribution(attributionListener);
						} catch (final Throwable t) {
							// Guard against unknowns
							logger.warn("retrieveAttribution failed, unknown error occurred");
							logger.warn(t);
						}

						attributionListener = attributionListeners.poll();
					}
				}
			});
	}

	@Override
	@NonNull
	public String getDeviceId()
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Get Kochava Device Id");
			// Before start, and after any failure below, the empty string is returned rather than
			// null.
			if (activeSdk == null) {
				logger.warn("getDeviceId failed, SDK not started");
				return "";
			}

			try {
				return activeSdk.getDeviceId();
			} catch (final Throwable t) {
				// Guard against unknowns
				logger.warn("getDeviceId failed, unknown error occurred");
				logger.warn(t);
			}

			return "";
		}
	}

	/*
		Install Attribution
	 */

	@Override
	public void requestAttribution(@NonNull final AttributionListener attributionListener)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Request Attribution");
			// Checked despite @NonNull, since Java callers can still pass null.
			if (attributionListener == null) {
				logger.warn("retrieveInstallAttribution failed, invalid attributionListener");
				return;
			}

			// Queued even when started, so the listener is always called through the worker
			// thread.
			attributionListeners.add(attributionListener);
			flushQueues();
		}
	}

	@Override
	@NonNull
	public AttributionResult getInstallAttribution()
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Get Attribution Results");
			// Before start, and after any failure, a default result from AttributionResultsFactory
			// is returned instead of null.
			if (activeSdk == null) {
				logger.warn("getInstallAttribution failed, SDK not started");
				return AttributionResultsFactory.createDefault();
			}
			try {
				return activeSdk.getInstallAttribution();
			} catch (final Throwable t) {
				// Guard against unknowns
				logger.warn("getInstallAttribution failed, unknown error occurred");
				logger.warn(t);
			}

			return AttributionResultsFactory.createDefault();
		}
	}

	/*
		Privacy Profiles
	 */

	@Override
	public void registerPrivacyProfile(@NonNull final String name, @NonNull final String[] keys)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Register Privacy Profile " + name);
			// An empty keys array is refused as well as a blank name.
			if (StringUtils.isNullOrBlank(name) || keys == null || keys.length == 0) {
				logger.warn("registerPrivacyProfile failed, invalid name or keys array");
				return;
			}
			if (name.startsWith("_")) {
				logger.warn("registerPrivacyProfile failed, names starting with an underscore are reserved for internal use");
				return;
			}

			final PrivacyProfile profile = PrivacyProfileFactory.create(name, false, new String[0], keys);
			// Works before start too, since the privacy manager lives for the whole instance.
			privacyManager.addConsent(profile);
		}
	}

	@Override
	public void setPrivacyProfileEnabled(@NonNull final String name, final boolean enabled)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Set Privacy Profile " + name + " " + (enabled ? "Enabled" : "Disabled"));
			if (StringUtils.isNullOrBlank(name)) {
				logger.warn("setPrivacyProfileEnabled failed, invalid name");
				return;
			}
			if (name.startsWith("_")) {
				logger.warn("setPrivacyProfileEnabled failed, names starting with an underscore are reserved for internal use");
				return;
			}

			// Passes the name straight on; whether it matches a registered profile is left to the
			// privacy manager.
			privacyManager.setCustomConsent(name, enabled);
		}
	}

	@Override
	public void setSleep(final boolean sleep)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Sleep " + (sleep ? "Stop" : "Start"));

			// Inverted: setSleep(true) calls setDataGranted(false).
			privacyManager.setDataGranted(!sleep);
		}
	}

	@Override
	public void setLatEnabled(final boolean enabled)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Set LAT " + (enabled ? "Enabled" : "Disabled"));

			// Inverted: setLatEnabled(true) calls setAdsGranted(false).
			privacyManager.setAdsGranted(!enabled);
		}
	}

	/*
		Custom Device Identifiers
	 */

	@Override
	public void registerCustomDeviceIdentifier(@NonNull final String name, @NonNull final String value)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Register Custom Device Identifier " + name);
			// Both name and value must be non-blank here, unlike identity links, whose value may
			// be null.
			if (StringUtils.isNullOrBlank(name) || StringUtils.isNullOrBlank(value)) {
				logger.warn("registerCustomDeviceIdentifier failed, invalid identifier name or value");
				return;
			}

			// A false return only logs a warning; the caller gets no error.
			if (!privacyManager.getDataStore().add(name, JsonValueFactory.fromString(value))) {
				logger.warn("registerCustomDeviceIdentifier failed, duplicate or invalid identifier");
			}
		}
	}

	/*
		Identity Links
	 */

	@Override
	public void registerIdentityLink(@NonNull final String name, @NonNull final String value)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Register Identity Link " + name);
			if (StringUtils.isNullOrBlank(name)) {
				logger.warn("registerIdentityLink failed, invalid name");
				return;
			}

			// Goes to the ads store rather than the data store used for custom identifiers; a null
			// value passes through fromNullableString.
			if (!privacyManager.getAdsStore().add(name, JsonValueFactory.fromNullableString(value))) {
				logger.warn("registerIdentityLink failed, duplicate or invalid identity link");
			}
		}
	}

	/*
		Log Level
	 */

	@Override
	public void setLogLevel(@NonNull final LogLevel logLevel)
	{
		LogManager.logInfo(logger, "Host called API: Set Log Level " + logLevel);
		if (logLevel == null) {
			logger.warn("setLogLevel failed, invalid level");
			return;
		}

		// The level lives in the shared LogManager, not in this instance, so it applies whether or
		// not the tracker is started.
		LogManager.getInstance().setLogLevel(logLevel.toLevel());
		if (logLevel.toLevel() < 4) {
			logger.warn(logLevel + " log level detected. Set to Info or lower prior to publishing");
		}
	}

	/*
		Advanced Instructions
	 */

	@Override
	public void executeAdvancedInstruction(@NonNull final String key, @Nullable final String stringValue)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Execute Advanced Instruction " + key);
			// A blank key returns without a warning.
			if (StringUtils.isNullOrBlank(key)) {
				return;
			}

			// Null becomes "" for the JSON parsers; "instant_app" and "state_active" test the raw
			// stringValue instead, so null clears or skips.
			final String workingValue = stringValue != null ? stringValue : "";

			try {
				switch (key) {
					case "wrapper":
						// Load the wrapper values IF not started
						if (!isStarted()) {
							// Applied only before start; once started, the whole "wrapper"
							// instruction does nothing.
							final JsonObject json = JsonParser.parse(workingValue);

							sdkInfo.setAppName(json.getString("name", null));
							sdkInfo.setAppVersion(json.getString("version", null));
							sdkInfo.setBuildLabel(json.getString("build_date", null));
						}
						break;
					// Sets static overrides on PayloadType, kept until shutdown calls
					// PayloadType.resetAll; applies whether or not the tracker is started.
					case "urls":
						// Overrides the backend urls
						PayloadType.setTestingOverrideUrls(EndpointUrls.fromJson(JsonParser.parse(workingValue)));
						break;
					case "instant_app":
						// A value BoolParser cannot read gives null, which sends the next start
						// back to auto-detection.
						instantAppOverride = stringValue != null ? BoolParser.parseBoolean(stringValue, null) : null;
						break;
					case "networking_transactions":
						// Overrides the backend network transactions
						PayloadType.setTestingOverrideRotationUrls(RotationUrlParser.fromJson(JsonArrayUtils.parse(workingValue, true)));
						break;
					case "state_active": {
						// Overrides the tracker active state, off the main thread
						final Boolean activeState = stringValue != null ? BoolParser.parseBoolean(stringValue, null) : null;
						// A null or unreadable value drops the instruction with no log.
						if (activeState == null) {
							break;
						}

						final Bundle bundle = new Bundle();
						bundle.putString("method", "setActiveStateOverride");
						bundle.putBoolean("activeState", activeState);

						// offer drops the action without error if 100 are already waiting; before
						// start it waits for startSdk's flush.
						bundleQueue.offer(bundle);
						flushQueues();
						break;
					}
					case "install_watched_values": {
						// Overrides the install watched values
						final Bundle bundle = new Bundle();
						bundle.putString("method", "setInstallWatchedValuesOverride");
						// The raw string is stored and parsed only on the worker thread, so bad
						// JSON fails there, not here.
						bundle.putString("installWatchedValues", workingValue);

						bundleQueue.offer(bundle);
						flushQueues();
						break;
					}
					case "push_notifications_watched_values": {
						// Overrides the push notifications watched values
						final Bundle bundle = new Bundle();
						bundle.putString("method", "setPushNotificationsWatchedValuesOverride");
						bundle.putString("pushNotificationsWatchedValues", workingValue);

						bundleQueue.offer(bundle);
						flushQueues();
						break;
					}
				}
			} catch (final Throwable t) {
				// Guard against unknowns
				logger.warn("executeAdvancedInstruction failed, unknown error occurred");
				logger.warn(t);
			}
		}
	}

	@NonNull
	public LogLevel getLogLevel()
	{
		// Maps LogManager's numeric level back to the enum; startSdk logs this value.
		return LogLevel.fromLevel(LogManager.getInstance().getLogLevel());
	}

	/*
		Instant Apps
	 */

	@Override
	public void enableInstantApps(@NonNull final String appGuid)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Enable Instant Apps " + appGuid);
			if (StringUtils.isNullOrBlank(appGuid)) {
				logger.warn("enableInstantApps failed, invalid app guid");
				return;
			}

			// Stored only; takes effect at the next start.
			instantAppGuid = appGuid;
		}
	}

	/*
		Shutdown
	 */

	@Override
	public void shutdown(@NonNull final Context context, final boolean deleteData)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Shutdown and " + (deleteData ? "delete data" : "keep data"));
			if (context == null) {
				logger.warn("shutdown failed, invalid context");
				return;
			}

			// Clears the shared task manager before the sdk shuts down or the deletion task below
			// is queued on it.
			taskManager.reset();
			if (activeSdk != null) {
				try {
					activeSdk.shutdown(deleteData);
				} catch (final Throwable t) {
					// Guard against unknowns
					logger.warn("shutdown failed, unknown error occurred");
					logger.warn(t);
				}
			} else {
				if (deleteData) {
					logger.debug("shutdown, SDK not started, starting async data deletion");

					// A temporary profile on the shared task manager stands in for the sdk so
					// stored data can be removed without starting.
					final TrackerProfileApi profile = TrackerProfile.create(context, taskManager, 0L);

					profile.loadAsync(
						new ProfileCallback()
						{
							@Override
							public void onComplete()
							{
								// Runs later on completion of the load, outside this method's
								// lock.
								profile.applyState(true);
								logger.debug("shutdown, SDK not started, completed async data deletion");
							}
						}
					);
				}
			}

			// Clear the internal attributes
			setSdk(null);
			// Together with setSdk(null) above, this leaves queues empty, instant-app settings
			// undecided, and sdk info, privacy state and URL overrides reset for a later start.
			instantAppGuid = null;
			instantAppOverride = null;
			sdkInfo.reset();
			privacyManager.reset();
			PayloadType.resetAll();
			logger.debug("shutdown complete");

			// reset the logger
			LogManager.getInstance().reset();
		}
	}

	/*
		Deep Linking
	 */

	@Override
	public void processDeeplink(@Nullable final String deeplink, final double processingDelaySeconds, @NonNull final DeeplinkListener processedDeeplinkListener)
	{
		synchronized (lock) {
			LogManager.logInfo(logger, "Host called API: Process Deeplink");
			// Checked despite @NonNull, since Java callers can still pass null.
			if (processedDeeplinkListener == null) {
				logger.warn("processDeeplink failed, invalid processedDeeplinkListener");
				return;
			}

			final String workingDeeplink = deeplink != null ? deeplink : "";
			// Seconds become rounded milliseconds, e.g. 2.5 gives 2500 and 0.0004 gives 0;
			// negatives pass through unchanged.
			final long delayMillis = TimeUtils.secondsToMillis(processingDelaySeconds);

			// Always queued, then flushed, so a deeplink given before start is processed once the
			// sdk starts.
			deeplinkQueue.add(new DeeplinkRequest(workingDeeplink, delayMillis, processedDeeplinkListener));
			flushQueues();
		}
	}

	@Override
	public void processDeeplinkWithDefaultDelay(@Nullable final String deeplink, @NonNull final DeeplinkListener processedDeeplinkListener)
	{
		// 10.0 seconds becomes 10000 ms in processDeeplink.
		processDeeplink(deeplink, 10.0, processedDeeplinkListener);
	}

	/**
	 * Row of deeplink data.
	 */
	private static class DeeplinkRequest
	{
		/**
		 * Never null: processDeeplink turns a null link into "".
		 */
		@NonNull public final String deeplink;
		/**
		 * Already converted from seconds by TimeUtils.secondsToMillis.
		 */
		public final long delayMillis;
		@NonNull public final DeeplinkListener listener;

		private DeeplinkRequest(@NonNull final String deeplink, final long delayMillis, @NonNull final DeeplinkListener listener)
		{
			this.deeplink = deeplink;
			this.delayMillis = delayMillis;
			this.listener = listener;
		}
	}
}

/*
 * Keeps the tracker's consent state in memory and fans changes out to four listener lists.
 * setDataGranted, setAdsGranted, setConsentState and setCustomConsent store and notify only on a
 * real change; each notify helper snapshots its list and posts one task carrying the value from
 * set time. reset restores the start state; refresh replays both flags and the consent state.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.store.internal.DataStore;
import com.kochava.core.store.internal.DataStoreImpl;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.tracker.privacy.internal.ConsentState;
import com.kochava.tracker.privacy.internal.PrivacyProfile;
import com.kochava.tracker.session.TrackerSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Holds consent flags, consent profiles and three stores. Getters and setters are synchronized on
 * this instance. Listeners are notified asynchronously on the task manager's worker thread, using a
 * snapshot of the list taken at notify time.
 */
@AnyThread
public final class PrivacyManagerImpl
	implements PrivacyManager
{
	@NonNull private final TaskManager taskManager;
	
	/**
	 * Built with identical arguments; they differ only by getter, and reset clears all three in
	 * place.
	 */
	@NonNull private final DataStore dataStore;
	@NonNull private final DataStore adsStore;
	@NonNull private final DataStore stateStore;
	
	// Listeners
	@NonNull private final List<FlagListener> flagListeners = Collections.synchronizedList(new ArrayList<FlagListener>());
	/**
	 * Each add method removes an equal entry first, so a listener sits in a list at most once.
	 */
	@NonNull private final List<ConsentListener> changeListeners = Collections.synchronizedList(new ArrayList<ConsentListener>());
	@NonNull private final List<PrivacyStateListener> privacyListeners = Collections.synchronizedList(new ArrayList<PrivacyStateListener>());
	@NonNull private final List<ConsentStateListener> consentListeners = Collections.synchronizedList(new ArrayList<ConsentStateListener>());
	
	/**
	 * At most one profile per name, kept so by addConsent; used only under this object's lock.
	 */
	@NonNull private final List<PrivacyProfile> consents = new ArrayList<>();
	@NonNull private final Map<String, Boolean> customConsents = new HashMap<>();
	
	/**
	 * Null means not answered yet. The getters report null as false, and isDataAnswered and
	 * isAdsAnswered tell the two apart.
	 */
	@Nullable private Boolean dataGranted;
	@Nullable private Boolean adsGranted;
	
	// Readiness
	@NonNull private CountDownLatch readyLatch = new CountDownLatch(1);
	@Nullable private TrackerSession currentSession = null;
	
	private boolean initialized = false;
	
	/**
	 * Compared by identity in setConsentState, so setting the current state again sends nothing.
	 */
	@NonNull private ConsentState consentState = ConsentState.NOT_ANSWERED;
	
	/**
	 * Both flags start unanswered, and the two ints go unchanged to each of the three stores.
	 */
	private PrivacyManagerImpl(@NonNull final TaskManager taskManager,
							   final int deviceStorageDisableVersion,
							   final int attributionTokenDisableVersion)
	{
		this.taskManager = taskManager;
		
		dataGranted = null;
		adsGranted = null;
		
		dataStore = DataStoreImpl.build(this.taskManager, deviceStorageDisableVersion, attributionTokenDisableVersion);
		adsStore = DataStoreImpl.build(this.taskManager, deviceStorageDisableVersion, attributionTokenDisableVersion);
		stateStore = DataStoreImpl.build(this.taskManager, deviceStorageDisableVersion, attributionTokenDisableVersion);
	}
	
	/**
	 * The snapshot fixes who hears this state; the parameter shadows the field, so listeners get
	 * the passed state even if the field changes before the task runs.
	 */
	private void notifyConsentStates(final ConsentState consentState) {
		final List<ConsentStateListener> listeners = ObjectUtil.copyList(consentListeners);
		
		// Don't do work if no listeners.
		if (listeners.isEmpty()) { return; }
		
		// Listeners run one after another in the order they were last added.
		taskManager.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				for (final ConsentStateListener listener : listeners) {
					listener.onConsentStateChanged(consentState);
				}
			}
		});
	}
	
	private void notifyConsentItem(@NonNull PrivacyProfile consent) {
		final List<PrivacyStateListener> listeners = ObjectUtil.copyList(privacyListeners);
		
		// Don't do work if no listeners.
		if (listeners.isEmpty()) { return; }
		
		taskManager.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				for (final PrivacyStateListener listener : listeners) {
					listener.onConsentChanged(consent);
				}
			}
		});
	}
	
	private void notifyCustomConsent(@NonNull String key, boolean value) {
		final List<PrivacyStateListener> listeners = ObjectUtil.copyList(privacyListeners);
		
		// Don't do work if no listeners.
		if (listeners.isEmpty()) { return; }
		
		taskManager.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				for (final PrivacyStateListener listener : listeners) {
					listener.onCustomConsentChanged(key, value);
				}
			}
		});
	}
	
	@NonNull
	public static PrivacyManager create(@NonNull final TaskManager taskManager,
										final int deviceStorageDisableVersion,
										final int attributionTokenDisableVersion)
	{
		return new PrivacyManagerImpl(taskManager, deviceStorageDisableVersion, attributionTokenDisableVersion);
	}
	
	@Override
	public synchronized boolean isInitialized()
	{
		return initialized;
	}
	
	@Override
	public synchronized void setInitialized(boolean state)
	{
		initialized = state;
	}
	
	@Override
	public synchronized boolean isDataGranted()
	{
		// Example: after reset this returns false and isDataAnswered is false; after
		// setDataGranted(false) this is still false but isDataAnswered turns true.
		return dataGranted == null ? false : dataGranted;
	}
	
	/**
	 * Carries the ads flag: setAdsGranted and refresh send it to ConsentListener callbacks, while
	 * the data flag goes to FlagListeners.
	 */
	private void notifyChangeListeners(final boolean granted) {
		final List<ConsentListener> listeners = ObjectUtil.copyList(changeListeners);
		
		// Don't do work if no listeners.
		if (listeners.isEmpty()) { return; }
		
		taskManager.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				for (final ConsentListener listener : listeners) {
					listener.onConsentChanged(granted);
				}
			}
		});
	}
	
	private void notifyFlagListeners(final boolean granted) {
		final List<FlagListener> listeners = ObjectUtil.copyList(flagListeners);
		
		// Don't do work if no listeners.
		if (listeners.isEmpty()) { return; }
		
		taskManager.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				for (final FlagListener listener : listeners) {
					listener.onFlagChanged(granted);
				}
			}
		});
	}
	
	@Override
	public void addChangeListener(@NonNull ConsentListener listener)
	{
		// Removing first moves an already registered listener to the end instead of adding it
		// twice.
		changeListeners.remove(listener); // if exist
		changeListeners.add(listener);
	}
	
	@Override
	public synchronized void setDataGranted(boolean granted)
	{
		// The null check lets a first answer of false through. Example: unanswered to false
		// notifies, false to false returns, false to true notifies.
		if (dataGranted != null && dataGranted == granted) {
			return;
		}
		
		dataGranted = granted;
		// Listeners run later on the worker thread, so a getter called from one may already return
		// a newer value.
		notifyFlagListeners(dataGranted);
	}
	
	@Override
	public void addConsentStateListener(@NonNull ConsentStateListener listener)
	{
		consentListeners.remove(listener);
		consentListeners.add(listener);
	}
	
	@Override
	public void addPrivacyListener(@NonNull PrivacyStateListener listener)
	{
		privacyListeners.remove(listener);
		privacyListeners.add(listener);
	}
	
	@Override
	public synchronized void markReady()
	{
		// The latch counts from one: the first call makes isReady true; later calls do nothing
		// until reset installs a new latch.
		readyLatch.countDown();
	}
	
	@Override
	@NonNull
	public synchronized DataStore getAdsStore()
	{
		return adsStore;
	}
	
	@Override
	public synchronized void setAdsGranted(boolean granted)
	{
		// Same rule as setDataGranted; the ads value goes to the change listeners.
		if (adsGranted != null && adsGranted == granted) {
			return;
		}
		
		adsGranted = granted;
		notifyChangeListeners(adsGranted);
	}
	
	@Override
	public synchronized void setConsentState(@NonNull ConsentState state)
	{
		if (consentState == state) {
			return;
		}
		
		consentState = state;
		notifyConsentStates(state);
	}
	
	@Override
	@NonNull
	public synchronized ConsentState getConsentState()
	{
		return consentState;
	}
	
	@Override
	public synchronized void setCustomConsent(@NonNull String key, boolean value)
	{
		// An absent key or a different value falls through. Example: x=true notifies, x=true again
		// does not, x=false notifies.
		if (customConsents.containsKey(key) && customConsents.get(key) == value) {
			return;
		}
		
		customConsents.put(key, value);
		notifyCustomConsent(key, value);
	}
	
	@Override
	@NonNull
	public synchronized DataStore getDataStore()
	{
		return dataStore;
	}
	
	@Override
	public synchronized boolean isAdsGranted()
	{
		return adsGranted == null ? false : adsGranted;
	}
	
	@Override
	public synchronized boolean isDataAnswered()
	{
		return dataGranted != null;
	}
	
	@Override
	public synchronized boolean isAdsAnswered()
	{
		return adsGranted != null;
	}
	
	@Override
	public void addFlagListener(@NonNull FlagListener listener)
	{
		flagListeners.remove(listener); // if exist
		flagListeners.add(listener);
	}
	
	// ************************************* DATA CLEARING *****************************************
	
	@Override
	public synchronized void reset()
	{
		// drop all the things
		flagListeners.clear();
		// Nothing is notified for what reset clears; listeners have to be added again after it.
		changeListeners.clear();
		privacyListeners.clear();
		consentListeners.clear();
		
		dataStore.reset();
		adsStore.reset();
		stateStore.reset();
		
		consents.clear();
		customConsents.clear();
		
		dataGranted = null;
		adsGranted = null;
		
		// A fresh latch because a CountDownLatch cannot count back up; isReady is false until the
		// next markReady.
		readyLatch = new CountDownLatch(1);
		currentSession = null;
		
		initialized = false;
		
		consentState = ConsentState.NOT_ANSWERED;
	}
	
	@Override
	public synchronized void addConsent(@NonNull PrivacyProfile consent)
	{
		// Remove any copies
		for (PrivacyProfile i : this.consents) {
			// Matched by name only; breaking right after the removal stops the for-each loop
			// before it could throw ConcurrentModificationException.
			if (i.getName().equals(consent.getName())) {
				this.consents.remove(i);
				break;
			}
		}
		
		// A replacement moves to the end, and every add notifies, even when the new profile
		// matches the old.
		this.consents.add(consent);
		notifyConsentItem(consent);
	}
	
	@NonNull
	@Override
	public synchronized Map<String, Boolean> getCustomConsents()
	{
		// The returned map is detached, so callers can change or iterate it without this lock.
		return new HashMap<>(this.customConsents); // copy
	}
	
	@NonNull
	@Override
	public synchronized List<PrivacyProfile> getConsents()
	{
		// Copies these out
		return new ArrayList<>(this.consents);
	}
	
	@NonNull
	@Override
	public synchronized DataStore getStateStore()
	{
		return stateStore;
	}
	
	@Override
	public synchronized boolean isReady()
	{
		return readyLatch.getCount() == 0;
	}
	
	@Nullable
	@Override
	public synchronized TrackerSession getSession()
	{
		return currentSession;
	}
	
	@Override
	public synchronized void refresh()
	{
		// Synchronized is reentrant, so these getters don't block here; unanswered flags go out as
		// false, and privacy listeners are not replayed.
		notifyFlagListeners(isDataGranted());
		notifyChangeListeners(isAdsGranted());
		notifyConsentStates(consentState);
	}
}

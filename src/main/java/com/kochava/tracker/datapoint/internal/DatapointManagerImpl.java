/*
 * Decides which payload types are sent and which datapoints each payload may carry, using key
 * lists that the setters replace whole. processDatapoints merges the install extras and variable
 * values into kvp, then asks isDatapointAllowed about every key and removes the denied ones.
 * config and storage supply the install extras. All list reads and writes share the instance lock,
 * so one filter pass always sees one consistent set of lists.
 */
package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.tracker.deeplink.install.InstallAttributionData;
import com.kochava.tracker.payload.internal.PayloadInfo;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A payload type is enabled while the manager is, and when the enabled types are not set or name
 * it. A datapoint is allowed when it is required, or when it is neither blocked nor disabled
 * without being allowed again, nor among the keys kept from that payload type.
 */
@AnyThread
public final class DatapointManagerImpl
        implements DatapointManager
{
    /**
     * Both objects are the same for the manager's whole life; getConfig and getStorage hand them
     * out without locking because these fields never change.
     */
    @NonNull private final DatapointConfig config = new DatapointConfig();
    @NonNull private final DatapointStorage storage = new DatapointStorage();
    /**
     * Starts true; while it is false, isPayloadEnabled answers false for every type whatever the
     * type list holds. Datapoint filtering in processDatapoints does not read it.
     */
    private boolean enabled = true;
    /**
     * An empty list means no restriction, so every type is enabled.
     */
    @NonNull private List<PayloadType> enabledPayloadTypes = new ArrayList<>();
    @NonNull private List<PayloadType> payloadTypes = new ArrayList<>();
    @NonNull private List<String> datapointKeys = new ArrayList<>();
    @NonNull private List<String> disabledKeys = new ArrayList<>();
    @NonNull private List<String> allowedKeys = new ArrayList<>();
    @NonNull private List<String> blockedKeys = new ArrayList<>();
    /**
     * Checked first in isDatapointAllowed, so a key here is kept even when it is also blocked or
     * disabled.
     */
    @NonNull private List<String> requiredKeys = new ArrayList<>();

    private DatapointManagerImpl()
    {
    }

    /**
     * The only way to get an instance, since the constructor is private; each call gives a manager
     * with fresh, empty lists.
     */
    @NonNull
    public static DatapointManager create()
    {
        return new DatapointManagerImpl();
    }

    /**
     * Drops what is not allowed from kvp, then adds the variable datapoints that are. The install
     * also gets the install attribution and the watched values.
     */
    @Override
    public synchronized void processDatapoints(@NonNull final Context context, @NonNull final PayloadInfo payloadInfo, final boolean isOnInstall, @NonNull final JsonObject kvp, @NonNull final JsonObject variable)
    {
        final PayloadType type = payloadInfo.getPayloadType();
        // The install extras go in before filtering, so any of them that are blocked or excluded
        // are dropped too; the watched values are added even when they are empty.
        if (isOnInstall) {
            final InstallAttributionData installAttribution = config.getInstallAttribution();
            if (installAttribution != null) {
                kvp.setJsonObject("install_attribution", installAttribution.toJson());
            }
            kvp.setJsonObject("install_watched_values", storage.getInstallWatchedValues());
            kvp.setJsonObject("push_notifications_watched_values", storage.getPushNotificationsWatchedValues());
        }
        // Variable values overwrite kvp entries with the same key. A value that is a JSON object
        // is copied as an object; any other value is written as its string, or "" when getString
        // finds none.
        for (final Iterator<String> keys = variable.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final JsonObject value = variable.optJsonObject(key, false);
            if (value != null) {
                kvp.setJsonObject(key, value);
            } else {
                kvp.setString(key, variable.getString(key, ""));
            }
        }
        // Keys are gathered first and removed afterwards, so kvp is not changed while its key
        // iterator is in use.
        final List<String> denied = new ArrayList<>();
        for (final Iterator<String> keys = kvp.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            if (!isDatapointAllowed(type, key)) {
                denied.add(key);
            }
        }
        for (final String key : denied) {
            kvp.remove(key);
        }
    }

    @Override
    public synchronized boolean isPayloadEnabled(@NonNull final PayloadType payloadType)
    {
        // Example: with enabled true and [Install] set, Install gives true and Update gives false;
        // an empty list gives true for both.
        return enabled && (enabledPayloadTypes.isEmpty() || enabledPayloadTypes.contains(payloadType));
    }

    @Override
    public synchronized boolean isDatapointAllowed(@NonNull final PayloadType payloadType, @NonNull final String datapoint)
    {
        // The order of checks matters and required beats everything. Example: "x", both required
        // and blocked, is allowed. "y", disabled and also allowed, passes the second test and is
        // denied only when the payload type is in payloadTypes and "y" is in datapointKeys.
        if (requiredKeys.contains(datapoint)) {
            return true;
        }
        if (blockedKeys.contains(datapoint) || (isDisabledKey(datapoint) && !isAllowedKey(datapoint))) {
            return false;
        }
        return !(payloadTypes.contains(payloadType) && datapointKeys.contains(datapoint));
    }

    @Override
    public synchronized boolean isDisabledKey(@NonNull final String key) { return disabledKeys.contains(key); }

    @Override
    public synchronized boolean isAllowedKey(@NonNull final String key) { return allowedKeys.contains(key); }

    @Override
    public synchronized void setEnabled(final boolean value) { enabled = value; }

    @NonNull
    @Override
    public DatapointConfig getConfig() { return config; }

    /** The payload types whose datapoint keys are kept out. */
    @Override
    public synchronized void setPayloadTypes(@NonNull final List<PayloadType> payloadTypes) { this.payloadTypes = new ArrayList<>(payloadTypes); }

    /** The keys kept out of the payload types set by setPayloadTypes. */
    @Override
    public synchronized void setDatapointKeys(@NonNull final List<String> datapointKeys) { this.datapointKeys = new ArrayList<>(datapointKeys); }

    /**
     * Each setter copies the list it is given, so later changes to the caller's list never reach
     * the filter, and the new list wholly replaces the old one.
     */
    @Override
    public synchronized void setEnabledPayloadTypes(@NonNull final List<PayloadType> payloadTypes) { enabledPayloadTypes = new ArrayList<>(payloadTypes); }

    @Override
    public synchronized void setDisabledKeys(@NonNull final List<String> disabledKeys) { this.disabledKeys = new ArrayList<>(disabledKeys); }

    @Override
    public synchronized void setAllowedKeys(@NonNull final List<String> allowedKeys) { this.allowedKeys = new ArrayList<>(allowedKeys); }

    @Override
    public synchronized void setBlockedKeys(@NonNull final List<String> blockedKeys) { this.blockedKeys = new ArrayList<>(blockedKeys); }

    @Override
    public synchronized void setRequiredKeys(@NonNull final List<String> requiredKeys) { this.requiredKeys = new ArrayList<>(requiredKeys); }

    @NonNull
    @Override
    public DatapointStorage getStorage() { return storage; }
}

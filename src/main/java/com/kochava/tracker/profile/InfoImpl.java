/*
 * Holds the device id in memory, loaded from the file key "info.device_id", and writes it through
 * to the file on every set. load also fixes firstLaunch for the whole process: it is true when no
 * id was stored, and later calls to setDeviceId or applySubProfileState do not change it.
 * isFirstStart, by contrast, follows the current in-memory id.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.storage.file.internal.StorageFile;
import com.kochava.core.utils.BoolParser;

@AnyThread
final class InfoImpl
        implements Info
{
    @NonNull private final StorageFile file;
    private final long startTime;
    @Nullable private String deviceId = null;
    /**
     * Set only by load.
     */
    private boolean firstLaunch = false;

    InfoImpl(@NonNull final StorageFile file, final long startTime)
    {
        this.file = file;
        this.startTime = startTime;
    }

    @Override
    public synchronized void load()
    {
        deviceId = file.getString("info.device_id", null);
        firstLaunch = deviceId == null;
    }

    @Override
    public synchronized void applySubProfileState(final boolean isNew)
    {
        if (isNew) {
            // Only memory is cleared; the stored id stays in the file until setDeviceId overwrites
            // it.
            deviceId = null;
        }
    }

    @Override
    public synchronized boolean isFirstStart() { return deviceId == null; }

    @Override
    public synchronized boolean isFirstLaunch() { return firstLaunch; }

    @Nullable
    @Override
    public synchronized String getDeviceId() { return deviceId; }

    @Override
    public synchronized void setDeviceId(@NonNull final String deviceId)
    {
        this.deviceId = deviceId;
        // Memory and file are updated together, so a later load in another launch finds this id.
        file.setString("info.device_id", deviceId);
    }

    /** "KD" and the start time in hex. */
    @NonNull
    @Override
    public String getDefaultDeviceId() { return "KD" + Long.toHexString(startTime); }

    @NonNull
    @Override
    public JsonObject getPayloadState()
    {
        // A new object on each call, so an id set later shows up in the next payload. For a
        // startTime of 255 the default id is "KDff".
        final JsonObject state = JsonParser.build();
        state.setString("kochava_device_id", BoolParser.valueOrDefault(getDeviceId(), getDefaultDeviceId()));
        return state;
    }
}

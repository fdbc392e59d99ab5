/*
 * Keeps app-level state in a StorageFile under "state." keys with nothing in memory, so each
 * getter reads the file and each setter writes it at once. The defaults make a fresh profile not
 * ready, active, not opted out and without a token. ProfileSetup.run supplies the time that makes
 * isReady true.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayUtils;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.storage.file.internal.StorageFile;

/**
 * The app's state: when the profile was set up, whether the app is active, opt-out, the push
 * token and the last push notification values.
 */
@AnyThread
final class StateImpl
        implements State
{
    @NonNull private final StorageFile file;

    StateImpl(@NonNull final StorageFile file)
    {
        this.file = file;
    }

    /** Values are read from the file when asked for. */
    @Override
    public void load()
    {
    }

    @Override
    public void applySubProfileState(final boolean isNew)
    {
    }

    /** Ready once set up with a time. */
    @Override
    public boolean isReady() { return file.getLong("state.time", 0L) > 0; }

    /**
     * Any positive time makes isReady true; zero or a negative time leaves it false.
     */
    @Override
    public void setTime(final long startTime) { file.setLong("state.time", startTime); }

    @Override
    public void setActive(final boolean isActive) { file.setBoolean("state.active", isActive); }

    /**
     * True when never set.
     */
    @Override
    public boolean isActive() { return file.getBoolean("state.active", true); }

    @Override
    public void setOptedOut(final boolean isOptedOut) { file.setBoolean("state.opted_out", isOptedOut); }

    /** Enabled unless opted out. */
    @Override
    public boolean isEnabled() { return !file.getBoolean("state.opted_out", false); }

    /**
     * Stored as text; an absent key parses as the empty array "[]".
     */
    @Override
    public JsonArray getJsonStore() { return JsonArrayUtils.parse(file.getString("state.store", "[]"), true); }

    @NonNull
    @Override
    public JsonObject getJson() { return file.getJsonObject("state.json"); }

    @Override
    public void setJson(@NonNull final JsonObject json) { file.setJsonObject("state.json", json); }

    /**
     * Null is passed through to the file as well.
     */
    @Override
    public void setTokenValue(@Nullable final String tokenValue) { file.setString("state.token", tokenValue); }

    @Nullable
    @Override
    public String getToken() { return file.getString("state.token", null); }
}

/*
 * Wraps one SharedPreferences file with typed getters and setters, and each setter commits with
 * apply. JSON objects are stored as their text under a string key and parsed back on read.
 */
package com.kochava.core.storage.file.internal;

import android.content.SharedPreferences;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

/**
 * Named values kept in the app's storage. A write is seen at once by every reader in the process
 * and reaches the disk in the background.
 */
@AnyThread
public final class StorageFile
{
    @NonNull private final SharedPreferences preferences;

    StorageFile(@NonNull final SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    @Nullable
    public String getString(@NonNull final String key, @Nullable final String fallback)
    {
        // SharedPreferences throws ClassCastException when the key holds another type, such as a
        // long; the fallback covers only a missing key.
        return preferences.getString(key, fallback);
    }

    public void setString(@NonNull final String key, @Nullable final String value)
    {
        // A null value removes the key, so a later getString gives the fallback.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(@NonNull final String key, final long fallback)
    {
        return preferences.getLong(key, fallback);
    }

    public void setLong(@NonNull final String key, final long value)
    {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(@NonNull final String key, final boolean fallback)
    {
        return preferences.getBoolean(key, fallback);
    }

    public void setBoolean(@NonNull final String key, final boolean value)
    {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The object stored under key, or an empty one. */
    @NonNull
    public JsonObject getJsonObject(@NonNull final String key)
    {
        // Text that is not a JSON object also reads as empty, through JsonParser.parse.
        return JsonParser.parse(preferences.getString(key, "{}"));
    }

    public void setJsonObject(@NonNull final String key, @NonNull final JsonObject value)
    {
        setString(key, value.toString());
    }

    /** With isNew, every value is removed. */
    public void applyFileState(final boolean isNew)
    {
        if (isNew) {
            // Clears only this file, in memory at once and on disk in the background.
            preferences.edit().clear().apply();
        }
    }
}

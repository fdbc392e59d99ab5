/*
 * Does first-start setup in a fixed order: a fresh device id into Info, a device snapshot into
 * Config, then the start time into State. StateImpl.isReady turns true only once that time is
 * stored, so writing it last means a run that stops partway leaves the profile not ready.
 */
package com.kochava.tracker.profile;

import android.content.Context;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.tracker.device.internal.DeviceInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * Sets a new profile up on the first start: the device id, the device details and the time.
 */
@AnyThread
final class ProfileSetup
{
    private ProfileSetup()
    {
    }

    /**
     * With a startTime of 5000 ms the id begins "KA5", followed by the UUID's hex digits.
     */
    static void run(@NonNull final Context context, final long startTime, @NonNull final Info info, @NonNull final Config config, @NonNull final State state)
    {
        // "KA", the start time in seconds, then 32 hex digits.
        info.setDeviceId("KA" + (startTime / 1000) + UUID.randomUUID().toString().replace("-", ""));

        // Values are read from the platform when setup runs; Locale.toString gives forms such as
        // "en_US".
        final JsonObject device = JsonParser.build();
        device.setString("package", context.getPackageName());
        device.setString("manufacturer", Build.MANUFACTURER);
        device.setString("model", Build.MODEL);
        device.setString("os_version", "Android " + Build.VERSION.RELEASE);
        device.setString("locale", Locale.getDefault().toString());
        config.setDeviceInfo(DeviceInfo.fromJson(device));

        state.setTime(startTime);
    }
}

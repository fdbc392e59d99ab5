/*
 * Holds a retry policy behind RetryPolicyAltApi: an enabled flag, a retry count, and a retry wait
 * and timeout kept in seconds. createDefault and fromJson share the same defaults, so a JSON
 * object missing every key gives the default policy, and toJson writes enabled, retries,
 * retry_wait and timeout under the keys fromJson reads. Milliseconds are derived on each call by
 * TimeUtils.secondsToMillis rather than stored.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.TimeUtils;

@AnyThread
public final class RetryPolicyAlt
        implements RetryPolicyAltApi
{
    private final boolean enabled;

    private final int retries;

    /**
     * Seconds as a double, so a fractional wait such as 0.5 survives parsing; only
     * getRetryWaitMillis turns it into a long.
     */
    private final double retryWait;

    private final double timeout;

    private RetryPolicyAlt()
    {
        enabled = true;
        retries = 1;
        retryWait = 1.0;
        timeout = 10.0;
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setBoolean("enabled", enabled);
        jsonObject.setInt("retries", retries);
        jsonObject.setDouble("retry_wait", retryWait);
        jsonObject.setDouble("timeout", timeout);

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static RetryPolicyAltApi createDefault()
    {
        return new RetryPolicyAlt();
    }

    @NonNull
    public static RetryPolicyAltApi fromJson(@NonNull final JsonObject config)
    {
        final boolean enabled = config.optBoolean("enabled", true);
        // Absent keys fall back to one retry, a 1.0 second wait and a 10.0 second timeout; no
        // range checks are applied to any value.
        final int retries = config.optInt("retries", 1);
        final double retryWait = config.optDouble("retry_wait", 1.0);
        final double timeout = config.optDouble("timeout", 10.0);

        return new RetryPolicyAlt(enabled, retries, retryWait, timeout);
    }
    // </editor-fold>

    // <editor-fold desc="RetryPolicyAltApi">
    @Override
    public int getRetries() { return retries; }

    @Override
    public long getTimeoutMillis() { return TimeUtils.secondsToMillis(timeout); }

    @Override
    public long getRetryWaitMillis() { return TimeUtils.secondsToMillis(retryWait); }

    @Override
    public boolean isEnabled() { return enabled; }
    // </editor-fold>

    private RetryPolicyAlt(final boolean enabled, final int retries, final double retryWait, final double timeout)
    {
        this.enabled = enabled;
        this.retries = retries;
        this.retryWait = retryWait;
        this.timeout = timeout;
    }
}

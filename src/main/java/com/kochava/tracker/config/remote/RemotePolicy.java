/*
 * Parses the init response into four typed sections, each read from its own key, and keeps them
 * for the tracker to query. The deeplinks section stays raw JSON and is read on each call, so its
 * defaults apply whenever a key is missing.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.TimeUtils;

/**
 * The init response: general overrides, networking, deeplink and privacy settings. Missing
 * sections take their defaults, and toJson writes back every section.
 */
@AnyThread
public final class RemotePolicy
{
    /**
     * Each section is parsed once, in fromJson, and never replaced.
     */
    @NonNull private final SdkOverridesApi general;
    @NonNull private final TrackingConfigApi networking;
    @NonNull private final Deeplinks deeplinks;
    @NonNull private final PrivacyConfigApi privacy;

    private RemotePolicy(@NonNull final SdkOverridesApi general, @NonNull final TrackingConfigApi networking, @NonNull final Deeplinks deeplinks, @NonNull final PrivacyConfigApi privacy)
    {
        this.general = general;
        this.networking = networking;
        this.deeplinks = deeplinks;
        this.privacy = privacy;
    }

    @NonNull
    public static RemotePolicy fromJson(@NonNull final JsonObject config)
    {
        // Every section is read with the same call, so each gets the same treatment when its key
        // is missing.
        return new RemotePolicy(SdkOverrides.fromJson(config.optJsonObject("general", true)),
                                TrackingConfig.fromJson(config.optJsonObject("networking", true)),
                                new Deeplinks(config.optJsonObject("deeplinks", true)),
                                PrivacyConfig.fromJson(config.optJsonObject("privacy", true)));
    }

    @NonNull
    public JsonObject toJson()
    {
        final JsonObject json = JsonParser.build();
        json.setJsonObject("general", general.toJson());
        json.setJsonObject("networking", networking.toJson());
        // Deeplinks is written back as the object it holds, while the other sections rebuild
        // theirs through toJson.
        json.setJsonObject("deeplinks", deeplinks.json);
        json.setJsonObject("privacy", privacy.toJson());
        return json;
    }

    @NonNull
    public SdkOverridesApi getGeneral() { return general; }

    @NonNull
    public TrackingConfigApi getNetworking() { return networking; }

    @NonNull
    public Deeplinks getDeeplinks() { return deeplinks; }

    @NonNull
    public PrivacyConfigApi getPrivacy() { return privacy; }

    /**
     * Deferred deeplinks are allowed unless "allow_deferred" is false. A deeplink's timeout is kept
     * between "timeout_standard" (0.25 s by default) and "timeout_deferred" (30 s by default).
     */
    public static final class Deeplinks
    {
        @NonNull private final JsonObject json;

        private Deeplinks(@NonNull final JsonObject json)
        {
            this.json = json;
        }

        /**
         * Only an explicit false turns deferred deeplinks off; a missing key leaves them on.
         */
        public boolean isAllowDeferred() { return json.optBoolean("allow_deferred", true); }

        /**
         * Values are seconds as doubles, so fractional timeouts such as the 0.25 default are
         * possible.
         */
        public long getTimeoutStandardMillis() { return TimeUtils.secondsToMillis(json.optDouble("timeout_standard", 0.25)); }

        public long getTimeoutDeferredMillis() { return TimeUtils.secondsToMillis(json.optDouble("timeout_deferred", 30.0)); }

        @Nullable
        public RemoteDeeplinkConfig getInitDeeplink()
        {
            // Only a deeplink object that is present becomes a config; otherwise callers get null
            // and must check for it.
            final JsonObject deeplink = json.optJsonObject("deeplink", false);
            return deeplink != null ? RemoteDeeplinkConfig.fromJson(deeplink) : null;
        }
    }
}

/*
 * Read-only access to the remote endpoint URIs; every getter is non-null, and EndpointUrls uses
 * Uri.EMPTY for an endpoint that was not set.
 */
package com.kochava.tracker.config.remote;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface EndpointUrlsApi
{
    @NonNull
    JsonObject toJson();

    @NonNull
    Uri getInstallUrl();

    @NonNull
    Uri getIdentityLinkUrl();

    /**
     * The OrSession getters may return the general session URI in place of the specific one.
     */
    @NonNull
    Uri getSessionBeginOrSessionUrl();

    @NonNull
    Uri getAttributionUrl();

    @NonNull
    Uri getUpdateUrl();

    @NonNull
    JsonObject getEventByNameJson();

    @NonNull
    Uri getPushTokenRemoveUrl();

    @NonNull
    Uri getPushTokenAddUrl();

    @NonNull
    Uri getEventUrl();

    @NonNull
    Uri getInitUrl();

    @NonNull
    Uri getSessionEndOrSessionUrl();

    @NonNull
    Uri getSmartlinkUrl();
}

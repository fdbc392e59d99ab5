/*
 * Gives each request kind its action string and resolves its url on each getUrl call, from url
 * sets held in static fields that all types share under one lock. The private getUrl picks the
 * field of a set that matches the type, and the public getUrl tries the sets in order of priority.
 * The static setters can replace a set at any time, and the next getUrl call sees the change.
 */
package com.kochava.tracker.payload.internal;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.utils.BoolParser;
import com.kochava.tracker.config.remote.EndpointUrlsApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of request the tracker sends, each with the backend url it goes to. A url comes from
 * the first of: the rotation override (taken in turn, one set per request), the testing override,
 * the urls of the init response. A type none of them names has no url.
 */
@AnyThread
public enum PayloadType
{
    Init("init"),
    Install("install"),
    Update("update"),
    SessionBegin("session_begin"),
    SessionEnd("session_end"),
    GetAttribution("get_attribution"),
    Smartlink("smartlink"),
    Click("click");

    @NonNull private static final Object lock = new Object();
    @Nullable private static EndpointUrlsApi testingOverrideUrls = null;
    @NonNull private static List<EndpointUrlsApi> testingOverrideRotationUrls = new ArrayList<>();
    /**
     * Shared by all types, so each rotation turn goes to whichever type asks next: with two sets,
     * an Install call followed by an Update call takes sets 0 and 1.
     */
    private static int rotationIndex = 0;
    @Nullable private static EndpointUrlsApi initUrls = null;

    @NonNull private final String action;

    PayloadType(@NonNull final String action)
    {
        this.action = action;
    }

    @NonNull
    public String getAction()
    {
        return action;
    }

    @NonNull
    public Uri getUrl()
    {
        synchronized (lock) {
            if (!testingOverrideRotationUrls.isEmpty()) {
                // The index advances even when the chosen set has no valid url for this type, and
                // the call then falls through to the testing override. Example with three sets:
                // calls 1 to 4 use sets 0, 1, 2 and 0.
                final EndpointUrlsApi urls = testingOverrideRotationUrls.get(rotationIndex++ % testingOverrideRotationUrls.size());
                if (BoolParser.isUriValid(getUrl(urls))) {
                    return getUrl(urls);
                }
            }
            if (testingOverrideUrls != null && BoolParser.isUriValid(getUrl(testingOverrideUrls))) {
                return getUrl(testingOverrideUrls);
            }
            // The init urls are returned without the validity check, and with none set the result
            // is Uri.EMPTY.
            return initUrls != null ? getUrl(initUrls) : Uri.EMPTY;
        }
    }

    @NonNull
    private Uri getUrl(@NonNull final EndpointUrlsApi urls)
    {
        switch (this) {
            case Init: return urls.getInitUrl();
            case Install: return urls.getInstallUrl();
            case Update: return urls.getUpdateUrl();
            case SessionBegin: return urls.getSessionBeginOrSessionUrl();
            case SessionEnd: return urls.getSessionEndOrSessionUrl();
            case GetAttribution: return urls.getAttributionUrl();
            case Smartlink: return urls.getSmartlinkUrl();
            // Click, and any type without a case, gets Uri.EMPTY from every set, so its url is
            // always empty.
            default: return Uri.EMPTY;
        }
    }

    /** The urls the init response gives. */
    public static void setInitUrls(@NonNull final EndpointUrlsApi urls)
    {
        synchronized (lock) {
            initUrls = urls;
        }
    }

    public static void setTestingOverrideUrls(@NonNull final EndpointUrlsApi urls)
    {
        synchronized (lock) {
            testingOverrideUrls = urls;
        }
    }

    public static void setTestingOverrideRotationUrls(@NonNull final List<EndpointUrlsApi> urls)
    {
        synchronized (lock) {
            testingOverrideRotationUrls = urls;
            // Restarts the rotation so the first call after a new list uses that list's first set.
            rotationIndex = 0;
        }
    }

    /** Drops every override and the init urls. */
    public static void resetAll()
    {
        synchronized (lock) {
            testingOverrideUrls = null;
            testingOverrideRotationUrls = new ArrayList<>();
            rotationIndex = 0;
            initUrls = null;
        }
    }
}

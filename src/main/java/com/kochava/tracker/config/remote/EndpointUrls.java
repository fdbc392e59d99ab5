/*
 * Holds twelve remote endpoint URIs plus a raw JSON object of event endpoints kept under
 * event_by_name. fromJson reads each URI as a string, with an empty-string default for an absent
 * key, and passes it to BoolParser.optUri with Uri.EMPTY as the fallback; createDefault sets every
 * URI to Uri.EMPTY and the event map to an empty object. toJson writes each URI back with toString
 * under the same keys fromJson reads, so the two round-trip. Two getters choose a session URI,
 * preferring the begin or end URI when BoolParser.isUriValid accepts it and otherwise returning
 * the general session URI.
 */
package com.kochava.tracker.config.remote;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.BoolParser;

/**
 * Every field is final and assigned exactly once, either by the default constructor or by the full
 * constructor that fromJson calls.
 */
@AnyThread
public final class EndpointUrls
        implements EndpointUrlsApi
{
    @NonNull private final Uri initUrl;
    @NonNull private final Uri installUrl;
    @NonNull private final Uri getAttributionUrl;
    @NonNull private final Uri updateUrl;
    @NonNull private final Uri identityLinkUrl;
    @NonNull private final Uri smartlinkUrl;
    @NonNull private final Uri pushTokenAddUrl;
    @NonNull private final Uri pushTokenRemoveUrl;
    @NonNull private final Uri sessionUrl;
    @NonNull private final Uri sessionBeginUrl;
    @NonNull private final Uri sessionEndUrl;
    @NonNull private final Uri eventUrl;
    /**
     * Kept as a raw JSON object rather than parsed into URIs; getEventByNameJson hands out this
     * same object and toJson nests it under event_by_name.
     */
    @NonNull private final JsonObject eventByNameJson;

    private EndpointUrls()
    {
        initUrl = Uri.EMPTY;
        installUrl = Uri.EMPTY;
        getAttributionUrl = Uri.EMPTY;
        updateUrl = Uri.EMPTY;
        identityLinkUrl = Uri.EMPTY;
        smartlinkUrl = Uri.EMPTY;
        pushTokenAddUrl = Uri.EMPTY;
        pushTokenRemoveUrl = Uri.EMPTY;
        sessionUrl = Uri.EMPTY;
        sessionBeginUrl = Uri.EMPTY;
        sessionEndUrl = Uri.EMPTY;
        eventUrl = Uri.EMPTY;
        // An empty object rather than null, so getEventByNameJson and toJson can use it without a
        // null check.
        eventByNameJson = JsonParser.build();
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setString("init", initUrl.toString());
        jsonObject.setString("install", installUrl.toString());
        jsonObject.setString("get_attribution", getAttributionUrl.toString());
        jsonObject.setString("update", updateUrl.toString());
        // This key is spelled identityLink in camel case, unlike the snake_case keys around it;
        // fromJson reads the same spelling, so changing it in only one place breaks the round
        // trip.
        jsonObject.setString("identityLink", identityLinkUrl.toString());
        jsonObject.setString("smartlink", smartlinkUrl.toString());
        jsonObject.setString("push_token_add", pushTokenAddUrl.toString());
        jsonObject.setString("push_token_remove", pushTokenRemoveUrl.toString());
        jsonObject.setString("session", sessionUrl.toString());
        jsonObject.setString("session_begin", sessionBeginUrl.toString());
        jsonObject.setString("session_end", sessionEndUrl.toString());
        jsonObject.setString("event", eventUrl.toString());
        jsonObject.setJsonObject("event_by_name", eventByNameJson);

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static EndpointUrlsApi createDefault()
    {
        return new EndpointUrls();
    }

    @NonNull
    public static EndpointUrlsApi fromJson(@NonNull final JsonObject config)
    {
        // An absent key gives getString's default, which optUri receives together with Uri.EMPTY
        // as its fallback; every URI read below follows the same pattern.
        final Uri initUrl = BoolParser.optUri(config.getString("init", ""), Uri.EMPTY);
        final Uri installUrl = BoolParser.optUri(config.getString("install", ""), Uri.EMPTY);
        final Uri getAttributionUrl = BoolParser.optUri(config.getString("get_attribution", ""), Uri.EMPTY);
        final Uri updateUrl = BoolParser.optUri(config.getString("update", ""), Uri.EMPTY);
        final Uri identityLinkUrl = BoolParser.optUri(config.getString("identityLink", ""), Uri.EMPTY);
        final Uri smartlinkUrl = BoolParser.optUri(config.getString("smartlink", ""), Uri.EMPTY);
        final Uri pushTokenAddUrl = BoolParser.optUri(config.getString("push_token_add", ""), Uri.EMPTY);
        final Uri pushTokenRemoveUrl = BoolParser.optUri(config.getString("push_token_remove", ""), Uri.EMPTY);
        final Uri sessionUrl = BoolParser.optUri(config.getString("session", ""), Uri.EMPTY);
        final Uri sessionBeginUrl = BoolParser.optUri(config.getString("session_begin", ""), Uri.EMPTY);
        final Uri sessionEndUrl = BoolParser.optUri(config.getString("session_end", ""), Uri.EMPTY);
        final Uri eventUrl = BoolParser.optUri(config.getString("event", ""), Uri.EMPTY);
        // The result goes straight into a @NonNull field with no null check, unlike the
        // optJsonObject(i, false) result in PrivacyConfig.parseProfiles, which is checked.
        final JsonObject eventByNameJson = config.optJsonObject("event_by_name", true);

        return new EndpointUrls(initUrl, installUrl, getAttributionUrl, updateUrl, identityLinkUrl, smartlinkUrl, pushTokenAddUrl, pushTokenRemoveUrl, sessionUrl, sessionBeginUrl, sessionEndUrl, eventUrl, eventByNameJson);
    }
    // </editor-fold>

    // <editor-fold desc="EndpointUrlsApi">
    @Override
    @NonNull
    public Uri getInstallUrl() { return installUrl; }

    @Override
    @NonNull
    public Uri getIdentityLinkUrl() { return identityLinkUrl; }

    /**
     * Returns sessionBeginUrl when BoolParser.isUriValid accepts it, otherwise sessionUrl. For a
     * default instance both are Uri.EMPTY, so the result is Uri.EMPTY; for a config that sets only
     * session, the session URI comes back. The result is therefore not guaranteed to be valid.
     */
    @Override
    @NonNull
    public Uri getSessionBeginOrSessionUrl()
    {
        if (BoolParser.isUriValid(sessionBeginUrl))
        {
            return sessionBeginUrl;
        }

        return sessionUrl;
    }

    @Override
    @NonNull
    public Uri getAttributionUrl() { return getAttributionUrl; }

    @Override
    @NonNull
    public Uri getUpdateUrl() { return updateUrl; }

    @Override
    @NonNull
    public JsonObject getEventByNameJson() { return eventByNameJson; }

    @Override
    @NonNull
    public Uri getPushTokenRemoveUrl() { return pushTokenRemoveUrl; }

    @Override
    @NonNull
    public Uri getPushTokenAddUrl() { return pushTokenAddUrl; }

    @Override
    @NonNull
    public Uri getEventUrl() { return eventUrl; }

    @Override
    @NonNull
    public Uri getInitUrl() { return initUrl; }

    /**
     * Same choice as getSessionBeginOrSessionUrl but for the end URI: sessionEndUrl when valid,
     * else sessionUrl, which may itself be Uri.EMPTY.
     */
    @Override
    @NonNull
    public Uri getSessionEndOrSessionUrl()
    {
        if (BoolParser.isUriValid(sessionEndUrl))
        {
            return sessionEndUrl;
        }

        return sessionUrl;
    }

    @Override
    @NonNull
    public Uri getSmartlinkUrl() { return smartlinkUrl; }
    // </editor-fold>

    private EndpointUrls(@NonNull final Uri initUrl,
                         @NonNull final Uri installUrl,
                         @NonNull final Uri getAttributionUrl,
                         @NonNull final Uri updateUrl,
                         @NonNull final Uri identityLinkUrl,
                         @NonNull final Uri smartlinkUrl,
                         @NonNull final Uri pushTokenAddUrl,
                         @NonNull final Uri pushTokenRemoveUrl,
                         @NonNull final Uri sessionUrl,
                         @NonNull final Uri sessionBeginUrl,
                         @NonNull final Uri sessionEndUrl,
                         @NonNull final Uri eventUrl,
                         @NonNull final JsonObject eventByNameJson)
    {
        // Plain assignments with no validation; absent keys are already turned into their fallback
        // values in fromJson before reaching here.
        this.initUrl = initUrl;
        this.installUrl = installUrl;
        this.getAttributionUrl = getAttributionUrl;
        this.updateUrl = updateUrl;
        this.identityLinkUrl = identityLinkUrl;
        this.smartlinkUrl = smartlinkUrl;
        this.pushTokenAddUrl = pushTokenAddUrl;
        this.pushTokenRemoveUrl = pushTokenRemoveUrl;
        this.sessionUrl = sessionUrl;
        this.sessionBeginUrl = sessionBeginUrl;
        this.sessionEndUrl = sessionEndUrl;
        this.eventUrl = eventUrl;
        this.eventByNameJson = eventByNameJson;
    }
}

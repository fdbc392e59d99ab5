/*
 * Holds the remote privacy settings: privacy profiles, four string lists (custom IDs to allow, and
 * datapoints, event names and identity links to deny) and a nested intelligent-consent config.
 * fromJson reads each list from its own JSON array, building profiles through
 * PrivacyProfileFactory and strings through BoolParser.toStringArray, and hands the consent block
 * to IntelligentConsentFactory; toJson writes the same keys back. The list getters copy the stored
 * arrays into new ArrayLists, so callers can change what they receive without altering the config.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayUtils;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.BoolParser;
import com.kochava.tracker.privacy.internal.PrivacyProfile;
import com.kochava.tracker.privacy.internal.PrivacyProfileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@AnyThread
public final class PrivacyConfig
        implements PrivacyConfigApi
{
    /**
     * Never null but may be empty; entries come from parseProfiles, which drops any array element
     * that optJsonObject does not return as an object.
     */
    @NonNull
    private final PrivacyProfile[] profiles;

    @NonNull
    private final String[] allowCustomIds;

    @NonNull
    private final String[] denyDatapoints;

    @NonNull
    private final String[] denyEventNames;

    @NonNull
    private final String[] denyIdentityLinks;

    @NonNull
    private final IntelligentConsentConfig intelligentConsent;

    private PrivacyConfig()
    {
        profiles = new PrivacyProfile[0];
        allowCustomIds = new String[0];
        denyDatapoints = new String[0];
        denyEventNames = new String[0];
        denyIdentityLinks = new String[0];
        // The consent block gets its own defaults from IntelligentConsentFactory rather than null,
        // which matches the @NonNull field and lets toJson call intelligentConsent.toJson
        // unconditionally.
        intelligentConsent = IntelligentConsentFactory.createDefault();
    }

    /**
     * Serializes each non-null profile into one JSON array, keeping their order; null slots are
     * skipped rather than written, so the array can be shorter than the input. Example: [p1, null,
     * p2] gives a two-element array.
     */
    @NonNull
    private static JsonArray toProfilesJson(@NonNull final PrivacyProfile[] profiles)
    {
        final JsonArray jsonArray = JsonArrayUtils.build();

        for (final PrivacyProfile profile : profiles)
        {
            if (profile == null)
            {
                continue;
            }

            jsonArray.addJsonObject(profile.toJson(), true);
        }

        return jsonArray;
    }

    /**
     * Walks the array by index and keeps only elements for which optJsonObject(i, false) returns
     * an object, so later entries keep their relative order. Example: if the middle of three
     * entries does not come back as an object, two profiles result; an empty array gives an empty
     * result.
     */
    @NonNull
    private static PrivacyProfile[] parseProfiles(@NonNull final JsonArray jsonArray)
    {
        final List<PrivacyProfile> result = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++)
        {
            final JsonObject object = jsonArray.optJsonObject(i, false);
            if (object == null)
            {
                continue;
            }

            result.add(PrivacyProfileFactory.fromJson(object));
        }

        return result.toArray(new PrivacyProfile[0]);
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setJsonArray("profiles", toProfilesJson(profiles));
        jsonObject.setJsonArray("allow_custom_ids", BoolParser.toJsonArray(allowCustomIds));
        jsonObject.setJsonArray("deny_datapoints", BoolParser.toJsonArray(denyDatapoints));
        jsonObject.setJsonArray("deny_event_names", BoolParser.toJsonArray(denyEventNames));
        jsonObject.setJsonArray("deny_identity_links", BoolParser.toJsonArray(denyIdentityLinks));
        jsonObject.setJsonObject("intelligent_consent", intelligentConsent.toJson());

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static PrivacyConfigApi createDefault()
    {
        return new PrivacyConfig();
    }

    @NonNull
    public static PrivacyConfigApi fromJson(@NonNull final JsonObject config)
    {
        final PrivacyProfile[] profiles = parseProfiles(config.optJsonArray("profiles", true));
        // Each list is read under the same key toJson writes it to.
        final String[] allowCustomIds = BoolParser.toStringArray(config.optJsonArray("allow_custom_ids", true));
        final String[] denyDatapoints = BoolParser.toStringArray(config.optJsonArray("deny_datapoints", true));
        final String[] denyEventNames = BoolParser.toStringArray(config.optJsonArray("deny_event_names", true));
        final String[] denyIdentityLinks = BoolParser.toStringArray(config.optJsonArray("deny_identity_links", true));
        final IntelligentConsentConfig intelligentConsent = IntelligentConsentFactory.fromJson(config.optJsonObject("intelligent_consent", true));

        return new PrivacyConfig(profiles, allowCustomIds, denyDatapoints, denyEventNames, denyIdentityLinks, intelligentConsent);
    }
    // </editor-fold>

    // <editor-fold desc="PrivacyConfigApi">
    @NonNull
    @Override
    public IntelligentConsentConfig getIntelligentConsent() { return intelligentConsent; }

    @NonNull
    @Override
    public List<String> getDenyIdentityLinks() { return new ArrayList<>(Arrays.asList(denyIdentityLinks)); }

    @NonNull
    @Override
    public List<String> getAllowCustomIds() { return new ArrayList<>(Arrays.asList(allowCustomIds)); }

    @NonNull
    @Override
    public List<String> getDenyDatapoints() { return new ArrayList<>(Arrays.asList(denyDatapoints)); }

    @NonNull
    @Override
    public List<PrivacyProfile> getProfiles() { return new ArrayList<>(Arrays.asList(profiles)); }

    @NonNull
    @Override
    public List<String> getDenyEventNames() { return new ArrayList<>(Arrays.asList(denyEventNames)); }
    // </editor-fold>

    private PrivacyConfig(
            @NonNull final PrivacyProfile[] profiles,
            @NonNull final String[] allowCustomIds,
            @NonNull final String[] denyDatapoints,
            @NonNull final String[] denyEventNames,
            @NonNull final String[] denyIdentityLinks,
            @NonNull final IntelligentConsentConfig intelligentConsent)
    {
        this.profiles = profiles;
        this.allowCustomIds = allowCustomIds;
        this.denyDatapoints = denyDatapoints;
        this.denyEventNames = denyEventNames;
        this.denyIdentityLinks = denyIdentityLinks;
        this.intelligentConsent = intelligentConsent;
    }
}

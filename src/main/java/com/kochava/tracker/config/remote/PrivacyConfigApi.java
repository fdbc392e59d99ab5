/*
 * Read-only access to remote privacy settings: the nested intelligent-consent config, the privacy
 * profiles, the allow and deny name lists, and their JSON form.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.tracker.privacy.internal.PrivacyProfile;

import java.util.List;

@AnyThread
public interface PrivacyConfigApi
{
    @NonNull
    JsonObject toJson();

    @NonNull
    IntelligentConsentConfig getIntelligentConsent();

    @NonNull
    List<String> getDenyIdentityLinks();

    @NonNull
    List<String> getAllowCustomIds();

    @NonNull
    List<String> getDenyDatapoints();

    @NonNull
    List<PrivacyProfile> getProfiles();

    @NonNull
    List<String> getDenyEventNames();
}

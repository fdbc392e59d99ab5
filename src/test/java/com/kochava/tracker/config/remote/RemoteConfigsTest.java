/*
 * Checks that the remote config classes read JSON leniently, falling back to defaults on missing
 * or invalid fields, and that toJson of a parsed config parses back to the same JSON. Each test
 * builds its input with JsonParser, reads it through fromJson, checks the typed getters, then
 * round-trips the result.
 */
package com.kochava.tracker.config.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigsTest {

    @Test
    public void configsFallBackToTheirDefaultsAndWriteBackWhatTheyRead() {
        JsonObject empty = JsonParser.build();
        // An empty object gives exactly the default configs, with the install deeplink wait at
        // 10000 ms.
        assertEquals(RetryPolicy.createDefault().toJson().toString(), RetryPolicy.fromJson(empty).toJson().toString());
        assertEquals(DeeplinkConfig.createDefault().toJson().toString(), DeeplinkConfig.fromJson(empty).toJson().toString());
        assertEquals(10_000, DeeplinkConfig.fromJson(empty).getInstallDeeplinkWaitMillis());

        // The string "3" is not taken as a count, so retries reads 1, while retry_wait is in
        // seconds, so 2.5 becomes 2500 ms.
        JsonObject retry = JsonParser.parse("{\"enabled\":false,\"retries\":\"3\",\"retry_wait\":2.5,\"timeout\":4}");
        RetryPolicyAltApi alt = RetryPolicyAlt.fromJson(retry);
        assertFalse(alt.isEnabled());
        assertEquals(1, alt.getRetries());
        assertEquals(2_500, alt.getRetryWaitMillis());
        // Writing the parsed policy and reading it back gives identical JSON.
        assertEquals(alt.toJson().toString(), RetryPolicyAlt.fromJson(alt.toJson()).toJson().toString());

        JsonObject overrides = JsonParser.parse("{\"app_id_override\":\"kocoapp\",\"sdk_disabled\":true,\"servertime\":1700000000}");
        SdkOverridesApi read = SdkOverrides.fromJson(overrides);
        assertEquals(read.toJson().toString(), SdkOverrides.fromJson(read.toJson()).toJson().toString());
        assertEquals("kocoapp", read.getAppIdOverride());
    }

    @Test
    public void endpointUrlsKeepOnlyValidUrlsAndTrackingKeepsItsWaterfall() {
        // retry_waterfall is in seconds and non-numeric entries are skipped on reading, so [1,
        // "x", 2.5] gives 1000 and 2500 ms, while toJson keeps the array as given.
        JsonObject config = JsonParser.parse("{\"tracking_wait\":1,\"retry_waterfall\":[1,\"x\",2.5],\"urls\":{"
                + "\"init\":\"http://localhost:8093/init\",\"install\":\"not a url\",\"session\":\"http://localhost:8093/session\","
                + "\"session_end\":\"http://localhost:8093/end\",\"identityLink\":\"http://localhost:8093/identity\"}}");
        TrackingConfigApi tracking = TrackingConfig.fromJson(config);
        assertArrayEquals(new long[] {1_000, 2_500}, tracking.getRetryWaterfallMillis());
        assertEquals("[1,\"x\",2.5]", tracking.toJson().optJsonArray("retry_waterfall", false).toString());

        EndpointUrlsApi urls = tracking.getUrls();
        assertEquals(Uri.parse("http://localhost:8093/init"), urls.getInitUrl());
        // An invalid url becomes Uri.EMPTY rather than null.
        assertEquals(Uri.EMPTY, urls.getInstallUrl());
        // No session_begin url is given, so its getter falls back to session; session_end is given
        // and is used instead of session.
        assertEquals(Uri.parse("http://localhost:8093/session"), urls.getSessionBeginOrSessionUrl());
        assertEquals(Uri.parse("http://localhost:8093/end"), urls.getSessionEndOrSessionUrl());
        // The identity-link url survives a write and re-read of the endpoint urls.
        assertEquals(Uri.parse("http://localhost:8093/identity"), EndpointUrls.fromJson(urls.toJson()).getIdentityLinkUrl());
    }

    @Test
    public void privacyConfigAndTheInitResponseFallBackAndRoundTrip() {
        // Defaults: deferred deeplinks allowed, standard timeout 250 ms, deferred timeout 30000
        // ms, and no init deeplink.
        RemotePolicy defaults = RemotePolicy.fromJson(JsonParser.build());
        assertTrue(defaults.getDeeplinks().isAllowDeferred());
        assertEquals(250, defaults.getDeeplinks().getTimeoutStandardMillis());
        assertEquals(30_000, defaults.getDeeplinks().getTimeoutDeferredMillis());
        assertNull(defaults.getDeeplinks().getInitDeeplink());

        // The non-object profile 3 and the number 5 in deny_datapoints are dropped, leaving one
        // profile and one datapoint.
        JsonObject init = JsonParser.parse("{\"deeplinks\":{\"allow_deferred\":false,\"deeplink\":{\"destination\":\"app://x\"}},"
                + "\"privacy\":{\"profiles\":[{\"name\":\"gdpr\",\"enabled\":true,\"keys\":[\"adid\"]},3],"
                + "\"deny_datapoints\":[\"imei\",5],\"intelligent_consent\":{\"manage\":true}}}");
        RemotePolicy policy = RemotePolicy.fromJson(init);
        assertFalse(policy.getDeeplinks().isAllowDeferred());
        assertTrue(policy.getDeeplinks().getInitDeeplink().isValid());
        PrivacyConfigApi privacy = policy.getPrivacy();
        assertEquals("gdpr", privacy.getProfiles().get(0).getName());
        assertEquals(1, privacy.getProfiles().size());
        assertEquals(java.util.Collections.singletonList("imei"), privacy.getDenyDatapoints());
        assertEquals(privacy.toJson().toString(), PrivacyConfig.fromJson(privacy.toJson()).toJson().toString());
        assertEquals(policy.toJson().toString(), RemotePolicy.fromJson(policy.toJson()).toJson().toString());
    }
}

/*
 * Checks that a deeplink built from a response takes the response's destination over the default.
 * With a null response the default lands under a "raw" object. Install attribution must keep its
 * app id, URL and time through two JSON round trips.
 */
package com.kochava.tracker.deeplink;

import static org.junit.Assert.assertEquals;

import com.kochava.core.json.internal.JsonParser;
import com.kochava.tracker.deeplink.install.InstallAttributionImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkImplTest {

    @Test
    public void responseDestinationOverridesTheDefaultAndAttributionRoundTrips() throws Exception {
        assertEquals("https://app/x", DeeplinkImpl.create(JsonParser.parse("{\"destination\":\"https://app/x\"}"), "https://app/default")
                .toJson().getString("destination"));
        // With no response, the default destination is found only inside "raw".
        assertEquals("https://app/default", DeeplinkImpl.create(null, "https://app/default").toJson().getJSONObject("raw").getString("destination"));
        String attribution = "{\"install_app_id\":\"koapp\",\"install_url\":\"https://app/i\",\"install_time\":1700000000}";
        com.kochava.core.json.internal.JsonObject back =
                InstallAttributionImpl.fromJson(InstallAttributionImpl.fromJson(JsonParser.parse(attribution)).toJson()).toJson();
        assertEquals("koapp https://app/i 1700000000", back.getString("install_app_id", "") + " " + back.getString("install_url", "")
                + " " + back.getLong("install_time", 0));
    }
}

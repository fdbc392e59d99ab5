/*
 * Checks that URLs are built from the session's credentials and from a base URL taken from a
 * system property. Building an impression URL without credentials must throw error code 1001.
 */
package com.veldavex.sdk.api.url;

import static org.junit.Assert.assertEquals;

import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void urlsFollowTheSessionAndTheServerSetting() throws Exception {
        // The null fourth argument leaves its sub id out of the mcr query, while the fifth and
        // sixth become subid2 and subid3.
        SdkSession.getInstance().start("k", "a", "u", null, "s2", "s3");
        assertEquals("https://rewards.example/api/mcr?secretkey=k&USER_ID=u&appid=a&subid2=s2&subid3=s3", UrlBuilder.buildMcrUrl());
        // The property replaces the default base URL; it is cleared in finally so later tests get
        // the default again.
        System.setProperty("veldavex.url", "http://localhost:8091");
        try {
            assertEquals("http://localhost:8091/api/register_impression?USER_ID=u&secretkey=k&appid=a&offer_id=",
                    UrlBuilder.buildRegisterImpressionUrl("", MonetizationToolEnum.SDK_WALL));
            // For SURVEYS the log-error URL uses a different path, and its credential parameters
            // are empty even with a started session.
            assertEquals("http://localhost:8091/surveys_api/v1/log_error?secretkey=&USER_ID=&appid=",
                    UrlBuilder.buildLogErrorUrl(MonetizationToolEnum.SURVEYS));
        } finally {
            System.clearProperty("veldavex.url");
        }
        try {
            // SURVEYS carries no credentials here, so building an impression URL for it throws
            // instead of returning.
            UrlBuilder.buildRegisterImpressionUrl("1", MonetizationToolEnum.SURVEYS);
            throw new AssertionError("built without credentials");
        } catch (OTException e) {
            assertEquals(1001, e.getCode());
        }
    }
}

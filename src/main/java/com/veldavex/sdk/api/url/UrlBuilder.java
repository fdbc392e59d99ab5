/*
 * Builds the backend endpoint URLs as strings, each from a new Uri.Builder that takes its scheme
 * and authority from server() and then appends path segments and percent-encoded query parameters.
 * Credentials come either from the SdkSession singleton or, for the user-info URL, from the
 * caller. buildRegisterImpressionUrl, buildOffersUrl and buildUserInfoUrl pass them through
 * validateCredentials first, so those three throw an OTException instead of returning a URL with
 * an empty credential.
 */
package com.veldavex.sdk.api.url;

import android.net.Uri;
import android.text.TextUtils;

import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.errors.ExceptionFactory;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;

public class UrlBuilder {
    /**
     * The server: the system property veldavex.url (e.g. http://localhost:8091 for the stand-in in
     * stubs/), else the given host.
     */
    private static Uri server() {
        // The property is read and parsed again on every call, so changing it at runtime affects
        // the next URL built.
        return Uri.parse(System.getProperty("veldavex.url", "https://rewards.example"));
    }

    /**
     * Reads credentials only for SDK_WALL. For any other type all three stay null, and
     * validateCredentials throws the missing-secret-key exception before any URL is built.
     */
    public static String buildRegisterImpressionUrl(String offerId, MonetizationToolEnum type) throws OTException {
        final SdkSession session = SdkSession.getInstance();
        String secretKey = null;
        String appId = null;
        String userId = null;
        if (type == MonetizationToolEnum.SDK_WALL) {
            secretKey = session.getSecretKey();
            appId = session.getAppId();
            userId = session.getUserId();
        }

        validateCredentials(secretKey, appId, userId);

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server().getScheme())
                .encodedAuthority(server().getEncodedAuthority())
                .appendPath("api")
                .appendPath("register_impression")
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("appid", appId);

        // Only a null offerId is skipped. An empty string still adds an empty offer_id parameter.
        if (offerId != null) {
            uriBuilder.appendQueryParameter("offer_id", offerId);
        }

        return uriBuilder.build().toString();
    }

    /**
     * Unlike the impression and offers builders, this one does not validate the session
     * credentials before using them.
     */
    public static String buildMcrUrl() {
        final SdkSession session = SdkSession.getInstance();
        String secretKey = session.getSecretKey();
        String appId = session.getAppId();
        String userId = session.getUserId();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server().getScheme())
                .encodedAuthority(server().getEncodedAuthority())
                .appendPath("api")
                .appendPath("mcr")

                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        // Each sub-id is appended only when the session holds a non-null value, after the
        // credentials and in order 1, 2, 3.
        String subid1 = SdkSession.getInstance().getSubId1();
        if (subid1 != null)
            uriBuilder.appendQueryParameter("subid1", subid1);

        String subid2 = SdkSession.getInstance().getSubId2();
        if (subid2 != null)
            uriBuilder.appendQueryParameter("subid2", subid2);

        String subid3 = SdkSession.getInstance().getSubId3();
        if (subid3 != null)
            uriBuilder.appendQueryParameter("subid3", subid3);

        return uriBuilder.build().toString();
    }

    /**
     * Needs no session state: the result is only the server base plus /api/missing, with no query
     * string.
     */
    public static String buildMissingUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server().getScheme())
                .encodedAuthority(server().getEncodedAuthority())
                .appendPath("api")
                .appendPath("missing");

        return uriBuilder.build().toString();
    }

    /**
     * The offers endpoint is the bare /api path, with credentials and fixed client descriptors as
     * query parameters.
     */
    public static String buildOffersUrl(boolean showVideo) throws OTException {
        final SdkSession session = SdkSession.getInstance();

        String secretKey = session.getSecretKey();
        String appId = session.getAppId();
        String userId = session.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server().getScheme())
                .encodedAuthority(server().getEncodedAuthority())
                .appendPath("api")

                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)

                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "4.7")

                .appendQueryParameter("device", "android");

        // When showVideo is false the flag is left out entirely rather than sent as 0.
        if (showVideo) {
            uriBuilder.appendQueryParameter("ShowRewardedVideoOnly", "1");
        }

        return uriBuilder.build().toString();
    }

    /**
     * The defaults here are empty strings and nothing is validated, so a non-SDK_WALL type yields
     * secretkey=&USER_ID=&appid= rather than an exception.
     */
    public static String buildLogErrorUrl(MonetizationToolEnum type) throws OTException {
        final SdkSession session = SdkSession.getInstance();

        String secretKey = "";
        String appId = "";
        String userId = "";
        if (type == MonetizationToolEnum.SDK_WALL) {
            secretKey = session.getSecretKey();
            appId = session.getAppId();
            userId = session.getUserId();
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server().getScheme())
                .encodedAuthority(server().getEncodedAuthority())
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("log_error")

                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
        ;

        return uriBuilder.build().toString();
    }

    /**
     * The credentials come from the arguments, not from SdkSession, so this works for any account
     * the caller supplies.
     */
    public static String buildUserInfoUrl(String appId, String secretKey, String userId) throws OTException {
        validateCredentials(secretKey, appId, userId);

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(server().getScheme())
                .encodedAuthority(server().getEncodedAuthority())
                .appendPath("api")
                .appendPath("userinfo")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        return uriBuilder.build().toString();
    }

    /**
     * Checks run in the order secret key, app id, user id, and only the first missing one is
     * reported. TextUtils.isEmpty is true for null or length zero, so a whitespace-only value
     * passes.
     */
    private static void validateCredentials(String secretKey, String appId, String userId) throws OTException {
        if (TextUtils.isEmpty(secretKey)) {
            throw ExceptionFactory.missingSecretKey();
        }

        if (TextUtils.isEmpty(appId)) {
            throw ExceptionFactory.missingAppId();
        }

        if (TextUtils.isEmpty(userId)) {
            throw ExceptionFactory.missingUserId();
        }
    }
}

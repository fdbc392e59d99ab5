/*
 * A getter-only holder with nothing here that sets its fields. An unfilled answer reads null
 * strings and a userId of 0, and getSignKey returns the key exactly as received.
 */
package net.youmi.overseas.android.mvp.model;

/**
 * The registration answer: the app id and token to send with every call, the user id, and the
 * key the calls are signed with (encoded, see SignKeyDecoder).
 */
public class SdkRegisterEntity {
    private String appId;
    private String token;
    private long userId;
    private String signKey;

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getSignKey() {
        return signKey;
    }
}

/*
 * Holds the host app's credentials and ids in one process-wide instance. start sets all six values
 * at once, and the getters return them, or null for any value never given.
 */
package com.veldavex.sdk;

/**
 * The session the host app gives the SDK: its secret key, app id, user id and optional sub ids.
 */
public class SdkSession {
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static final SdkSession instance = new SdkSession();

    /**
     * All six are null until start runs. A later start replaces every value, and a sub id passed
     * as null clears the old one.
     */
    private String secretKey;
    private String appId;
    private String userId;
    private String subId1;
    private String subId2;
    private String subId3;

    public static SdkSession getInstance() {
        return instance;
    }

    /** Sub ids may be null; a null one is left out of the requests. */
    public void start(String secretKey, String appId, String userId, String subId1, String subId2, String subId3) {
        this.secretKey = secretKey;
        this.appId = appId;
        this.userId = userId;
        this.subId1 = subId1;
        this.subId2 = subId2;
        this.subId3 = subId3;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSubId1() {
        return subId1;
    }

    public String getSubId2() {
        return subId2;
    }

    public String getSubId3() {
        return subId3;
    }
}

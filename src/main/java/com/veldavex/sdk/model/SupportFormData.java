/*
 * Holds one missing-credit request in final fields. MissingActivity fills it from the session, the
 * intent and the form's text boxes, then hands it to SupportRequestSender. Nothing here checks
 * that the email or description is filled in.
 */
package com.veldavex.sdk.model;

import java.util.ArrayList;

/**
 * A missing-credit request: who asks, for which offer, what happened, and image URIs of proofs.
 */
public class SupportFormData {
    private final String userId;
    private final String appId;
    private final long offerId;
    private final String username;
    private final String email;
    private final String description;
    /**
     * Keeps the list object it was given. MissingActivity passes a fresh copy, so photos picked
     * after sending do not change it. The entries are URI strings from the image picker.
     */
    private final ArrayList<String> imagePaths;

    public SupportFormData(String userId, String appId, long offerId, String username, String email, String description, ArrayList<String> imagePaths) {
        this.userId = userId;
        this.appId = appId;
        this.offerId = offerId;
        this.username = username;
        this.email = email;
        this.description = description;
        this.imagePaths = imagePaths;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }
}

/*
 * Holds one offer in final fields set by its constructor and read through getters. The image is
 * kept as a URL string and is not loaded here.
 */
package com.veldavex.sdk.model;

/**
 * One offer of the list. Its text for filtering is its name.
 */
public class Offer {
    private final long id;
    private final String name;
    private final String callToAction;
    private final double amount;
    private final String imageUrl;

    public Offer(long id, String name, String callToAction, double amount, String imageUrl) {
        this.id = id;
        this.name = name;
        this.callToAction = callToAction;
        this.amount = amount;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public double getAmount() {
        return amount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        // Any filter that matches on toString, as ArrayAdapter's filter does, compares against the
        // name alone. A null name makes this return null.
        return name;
    }
}

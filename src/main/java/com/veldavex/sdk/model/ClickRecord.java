/*
 * Holds one clicked offer. All fields are final and are set only by the constructor, which stores
 * the Date object it is given as is. The amount is a double and the status is free text.
 */
package com.veldavex.sdk.model;

import java.util.Date;

/**
 * One click of the user's history: the offer, when it was clicked, its status and amount.
 */
public class ClickRecord {
    private final long offerId;
    private final String offerName;
    private final String status;
    private final Date clickDate;
    private final double amount;
    private final String toolName;

    public ClickRecord(long offerId, String offerName, String status, Date clickDate, double amount, String toolName) {
        this.offerId = offerId;
        this.offerName = offerName;
        this.status = status;
        this.clickDate = clickDate;
        this.amount = amount;
        this.toolName = toolName;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getStatus() {
        return status;
    }

    public Date getClickDate() {
        return clickDate;
    }

    public double getAmount() {
        return amount;
    }

    public String getToolName() {
        return toolName;
    }

    @Override
    public String toString() {
        // Returns only the offer name, so a list widget that renders items through toString, such
        // as ArrayAdapter, shows the name and nothing else.
        return offerName;
    }
}

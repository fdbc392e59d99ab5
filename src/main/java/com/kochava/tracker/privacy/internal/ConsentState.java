/*
 * The three answers a consent prompt can hold: none yet, granted or declined.
 */
package com.kochava.tracker.privacy.internal;

public enum ConsentState
{
    NOT_ANSWERED,
    GRANTED,
    DECLINED
}

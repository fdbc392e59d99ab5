/*
 * Tools an error can come from; ErrorLogger builds its log URL from one.
 */
package com.veldavex.sdk.model.enums;

public enum MonetizationToolEnum {
    SDK_WALL,
    SURVEYS,
    REWARDED_VIDEO
}

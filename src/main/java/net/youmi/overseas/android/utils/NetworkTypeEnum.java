/*
 * Kinds of connection, with mobile ones split by generation, plus unknown and none.
 */
package net.youmi.overseas.android.utils;

public enum NetworkTypeEnum {
    WIFI,
    MOBILE,
    MOBILE_5G,
    MOBILE_4G,
    MOBILE_3G,
    MOBILE_2G,
    UNKNOWN,
    NO_NETWORK
}

/*
 * Classifies the current connection from the connectivity service's active network into a
 * NetworkTypeEnum value: Wi-Fi, a mobile generation, other mobile, unknown or none. Mobile
 * networks are graded by their TelephonyManager subtype.
 */
package app.offers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import net.youmi.overseas.android.utils.NetworkTypeEnum;

public class NetworkUtils {

    /** The active network's type from the connectivity service; NO_NETWORK without one. */
    public static NetworkTypeEnum getNetworkType(Context context) {
        if (context == null) {
            return NetworkTypeEnum.NO_NETWORK;
        }
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission; a missing service, or no
        // active or connected network, gives NO_NETWORK.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkTypeEnum.NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkTypeEnum.WIFI;
        }
        // Any other transport, such as Ethernet or Bluetooth, counts as UNKNOWN rather than
        // NO_NETWORK.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkTypeEnum.UNKNOWN;
        }
        // An LTE subtype gives MOBILE_4G and NETWORK_TYPE_HSPAP gives MOBILE_3G; any subtype not
        // listed, NETWORK_TYPE_UNKNOWN included, falls through to plain MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkTypeEnum.MOBILE_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkTypeEnum.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkTypeEnum.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkTypeEnum.MOBILE_2G;
            default:
                return NetworkTypeEnum.MOBILE;
        }
    }
}

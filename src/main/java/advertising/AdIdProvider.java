/*
 * Looks up the advertising id info and returns its id field; any failure of the lookup reaches the
 * caller as the declared Exception.
 */
package advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id from Google Play services. Blocking: call it off the main thread.
 */
public class AdIdProvider {

    public static String getAdvertisingId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}

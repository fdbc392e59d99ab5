/*
 * Checks the InstallReferrerService proxy against an in-process Binder that echoes the request: a
 * Bundle comes back with the same keys, a null request comes back as null, and asInterface(null)
 * gives null.
 */
package referrer.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import binder.base.ParcelHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    /** Answers transaction 1 with the request's keys, or with no bundle for no request. */
    private final Binder store = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Reads in the order the proxy writes: first the interface token, on which
            // enforceInterface throws SecurityException if it differs, then the typed Bundle.
            data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            Bundle request = ParcelHelper.readTyped(data, Bundle.CREATOR);
            reply.writeNoException();
            ParcelHelper.writeBundle(reply, request == null ? null : new Bundle(request));
            // Any code but 1 returns false, the Binder sign of an unknown transaction, after the
            // reply is already written.
            return code == 1;
        }
    };

    @Test
    public void bundleRoundTripsThroughTheProxy() throws Exception {
        assertNull(InstallReferrerService.Stub.asInterface(null));
        InstallReferrerService service = InstallReferrerService.Stub.asInterface(store);
        Bundle request = new Bundle();
        request.putString("package_name", "a.b");
        assertEquals("a.b", service.getInstallReferrer(request).getString("package_name"));
        assertNull(service.getInstallReferrer(null));
    }
}

/*
 * Client binding for a remote install-referrer service. asInterface turns an IBinder into this
 * interface, returning a same-process implementation directly and otherwise wrapping the binder in
 * Proxy. Proxy writes the request Bundle, sends it through BinderProxyBase.transact and reads back
 * a Bundle.
 */
package referrer.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.base.BinderProxyBase;
import binder.base.InterfaceBinder;
import binder.base.ParcelHelper;

public interface InstallReferrerService extends IInterface {


    Bundle getInstallReferrer(Bundle input) throws RemoteException;


    abstract class Stub extends InterfaceBinder implements InstallReferrerService {

        public static InstallReferrerService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // The lookup uses the same descriptor that BinderProxyBase writes as the interface
            // token, so local and remote calls agree on the interface.
            IInterface local = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (local instanceof InstallReferrerService) {
                return (InstallReferrerService) local;
            }

            return new Proxy(binder);
        }


        public static class Proxy extends BinderProxyBase implements InstallReferrerService {
            Proxy(IBinder remote) {
                super(remote);
            }


            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel request = newRequestParcel();
                ParcelHelper.writeBundle(request, bundle);
                Parcel reply = transact(request);
                Bundle result = ParcelHelper.readTyped(reply, Bundle.CREATOR);
                // transact returns the reply un-recycled on success, so this method owns it and
                // recycles it once the result is read.
                reply.recycle();
                return result;
            }


        }


    }



}

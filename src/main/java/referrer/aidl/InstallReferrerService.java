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

        /**
         * In the same process the local implementation is returned directly. Otherwise calls go
         * through a Proxy. A null binder gives null.
         */
        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Must equal the descriptor BinderProxyBase writes as the interface token.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (queryLocalInterface != null && queryLocalInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) queryLocalInterface;
            }

            return new Proxy(iBinder);
        }


        public static class Proxy extends BinderProxyBase implements InstallReferrerService {
            Proxy(IBinder iBinder) {
                super(iBinder);
            }


            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel newRequestParcel = newRequestParcel();
                // The request parcel is recycled inside transact. Only the reply is recycled here,
                // after the result has been read.
                ParcelHelper.writeBundle(newRequestParcel, bundle);
                Parcel transact = transact(newRequestParcel);
                Bundle result = ParcelHelper.readTyped(transact, Bundle.CREATOR);
                transact.recycle();
                return result;
            }


        }


    }



}

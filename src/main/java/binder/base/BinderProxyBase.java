package binder.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface {

    private final String descriptor;


    private final IBinder remote;


    /**
     * The request parcel is always recycled here. The caller owns the returned reply and must
     * recycle it.
     */
    protected final Parcel transact(Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            // transaction code of the single remote method
            remote.transact(1, parcel, parcel2, 0);
            // Rethrows an exception sent back by the remote side. The reply is recycled before it,
            // or a failed transaction's RemoteException, propagates.
            parcel2.readException();
        } catch (RuntimeException | RemoteException runtimeException) {
            parcel2.recycle();
            throw runtimeException;
        } finally {
            parcel.recycle();
        }
        return parcel2;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token must come first and match the descriptor the remote service checks.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }


    protected BinderProxyBase(IBinder remote) {
        this.remote = remote;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }


    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

}

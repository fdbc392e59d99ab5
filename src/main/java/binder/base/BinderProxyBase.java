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
    protected final Parcel transact(Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // transaction code of the single remote method
            remote.transact(1, request, reply, 0);
            // Rethrows an exception sent back by the remote side. The reply is recycled before it,
            // or a failed transaction's RemoteException, propagates.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        // The interface token must come first and match the descriptor the remote service checks.
        request.writeInterfaceToken(this.descriptor);
        return request;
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

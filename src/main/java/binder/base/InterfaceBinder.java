/*
 * Binder that is its own IInterface, so asBinder hands local callers this same object.
 */
package binder.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class InterfaceBinder extends Binder implements IInterface {

    @Override
    public final IBinder asBinder() {
        return this;
    }


}

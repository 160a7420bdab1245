/*
 * A base Binder stub that routes incoming transactions: codes above the user call range go to
 * Binder's own handling, every other code must carry this object's interface token, and anything
 * left unhandled falls to dispatchTransaction for a subclass to serve.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zab extends Binder implements IInterface {
    public static zad zac_2;

    /**
     * Returns false here, so unless a subclass overrides it every user-range call reports itself
     * unhandled.
     */
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public zab(String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean isThisFrameworkList = false;
        if (code > 16777215) {
            isThisFrameworkList = super.onTransact(code, data, reply, flags);
        } else {
            // A mismatched interface token makes enforceInterface throw, so the call never reaches
            // dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (isThisFrameworkList) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}

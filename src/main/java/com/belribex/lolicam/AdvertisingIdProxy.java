/*
 * Client-side Binder proxy that calls a remote advertising-ID service through hand-built
 * transactions. Each call writes the interface token, sends a transaction code and then checks for
 * a remote exception before it reads the reply. Code 1 returns the ID string and code 2 returns a
 * limit-tracking flag. Both methods obtain two Parcels and recycle them in finally, so the Parcels
 * go back to the pool even when transact throws.
 */
package com.belribex.lolicam;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy implements IInterface {
    public IBinder remote;

    public AdvertisingIdProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Transaction 2 carries one extra int argument after the token, while transaction 1
            // carries none.
            data.writeInt(1);
            this.remote.transact(2, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply, so the read
            // after it only runs when the call succeeded.
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

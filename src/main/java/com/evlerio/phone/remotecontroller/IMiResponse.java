/*
 * Defines a one-method Binder interface that delivers a response Bundle, with Stub as the
 * receiving side and Proxy as the sending side. Proxy writes the interface token, a presence flag
 * and the Bundle, then transacts with code 1. Stub.onTransact checks the token, rebuilds the
 * Bundle when the flag is nonzero and calls onResponse. Stub.asInterface returns the local object
 * when the binder belongs to this process and a Proxy otherwise.
 */
package com.evlerio.phone.remotecontroller;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IMiResponse extends IInterface {
    public abstract void onResponse(Bundle bundle)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IMiResponse {
        static final int TRANSACTION_onResponse = 1;

        private static final String DESCRIPTOR = "com.evlerio.phone.remotecontroller.IMiResponse";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a binder registered in this process under DESCRIPTOR is returned
         * as is, avoiding parceling, and any other binder is wrapped in a Proxy.
         */
        public static IMiResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IMiResponse))) {
                return (IMiResponse) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;

                }

                case TRANSACTION_onResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    // Stays null when the sender wrote a 0 flag, so onResponse receives null for a
                    // null Bundle.
                    Bundle _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    onResponse(_arg0);
                    reply.writeNoException();
                    return true;

                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IMiResponse {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onResponse(Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        // TRANSACTION_onResponse is 1, so this writes the nonzero presence flag
                        // that onTransact checks before reading the Bundle.
                        _data.writeInt(TRANSACTION_onResponse);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Defines a Binder callback interface through which service discovery events (found, resolved,
 * removed, lost, updated) and error messages reach a listener, possibly in another process. A
 * sender gets an implementation from Stub.asInterface, which gives a Proxy when the binder lives
 * elsewhere. The Proxy writes the interface token, a presence flag and the ParcelService into a
 * Parcel and calls transact with the method's code. On the receiving side Stub.onTransact checks
 * the token, rebuilds the argument from the same layout and calls the matching abstract method on
 * the subclass.
 */
package com.evlerio.mdnssd.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelService;

public abstract interface IServiceDNSCallback extends IInterface {
    public abstract void onError(String errorMessage)
            throws RemoteException;

    public abstract void onServiceFound(ParcelService serviceInfo)
            throws RemoteException;

    public abstract void onServiceLost(ParcelService serviceInfo)
            throws RemoteException;

    public abstract void onServiceRemoved(ParcelService serviceInfo)
            throws RemoteException;

    public abstract void onServiceResolved(ParcelService serviceInfo)
            throws RemoteException;

    public abstract void onServiceUpdated(ParcelService serviceInfo)
            throws RemoteException;

    /**
     * Base for the receiving implementation; subclasses supply the six callback methods, and the
     * constructor registers this object under DESCRIPTOR so queryLocalInterface can find it in the
     * same process.
     */
    public static abstract class Stub extends Binder implements IServiceDNSCallback {
        /**
         * Transaction codes are found 1, resolved 2, removed 3, error 4, updated 5 and lost 6;
         * each code picks one case in onTransact and one Proxy method, so the values must stay
         * distinct.
         */
        static final int TRANSACTION_onError = 4;

        static final int TRANSACTION_onServiceFound = 1;

        static final int TRANSACTION_onServiceLost = 6;

        static final int TRANSACTION_onServiceRemoved = 3;

        static final int TRANSACTION_onServiceResolved = 2;

        static final int TRANSACTION_onServiceUpdated = 5;

        private static final String DESCRIPTOR = "com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when the binder was created in
         * this process with the same descriptor, and otherwise wraps it in a Proxy that forwards
         * each call across the binder.
         */
        public static IServiceDNSCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IServiceDNSCallback))) {
                return (IServiceDNSCallback) iin;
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
            // Holds the decoded ParcelService for whichever case runs; each case sets it to null
            // first, so when the sender wrote a 0 presence flag the callback receives null.
            ParcelService _arg0;
            switch (code) {
                // Answers the binder framework's descriptor query so a client can check which
                // interface this object implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;

                }

                case TRANSACTION_onServiceFound: {
                    // Rejects the call unless the data starts with the token the Proxy wrote via
                    // writeInterfaceToken, so a parcel meant for another interface is not read as
                    // a ParcelService.
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = null;
                    // The leading int is the presence flag: nonzero means a ParcelService follows
                    // and is read through its CREATOR, zero means the sender passed null.
                    if (data.readInt() != 0) {
                        _arg0 = ParcelService.CREATOR.createFromParcel(data);
                    }
                    onServiceFound(_arg0);
                    // Writes the marker that the Proxy's readException consumes to learn that the
                    // call completed without an exception.
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_onServiceResolved: {
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = ParcelService.CREATOR.createFromParcel(data);
                    }
                    onServiceResolved(_arg0);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_onServiceRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = ParcelService.CREATOR.createFromParcel(data);
                    }
                    onServiceRemoved(_arg0);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Error messages are sent as a plain string with no presence flag, so this
                    // case reads the string directly.
                    String _arg0x = data.readString();
                    onError(_arg0x);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_onServiceUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = null;
                    if (data.readInt() != 0)
                        _arg0 = ParcelService.CREATOR.createFromParcel(data);
                    onServiceUpdated(_arg0);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_onServiceLost: {
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = ParcelService.CREATOR.createFromParcel(data);
                    }
                    onServiceLost(_arg0);
                    reply.writeNoException();
                    return true;

                }

            }
            // Codes not handled above, including any unknown code, are left to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the callback lives in another process; each method packs its
         * argument, sends it with flags 0 so the call waits for the reply, and recycles both
         * parcels in finally even when transact throws.
         */
        private static final class Proxy implements IServiceDNSCallback {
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
            public final void onError(String errorMessage)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorMessage);
                    this.remote.transact(TRANSACTION_onError, _data, _reply, 0);
                    // readException rethrows on this thread an exception that the remote side
                    // reported, so a failing listener surfaces as an exception here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onServiceFound(ParcelService serviceInfo)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's layout: a 1 flag followed by the object's own fields, or
                    // a single 0 for null, so onTransact knows whether to call createFromParcel.
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onServiceFound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onServiceLost(ParcelService serviceInfo)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onServiceFound; only the transaction code differs, here 6,
                    // which the onServiceLost case reads.
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onServiceLost, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onServiceRemoved(ParcelService serviceInfo)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onServiceRemoved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onServiceResolved(ParcelService serviceInfo)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onServiceResolved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onServiceUpdated(ParcelService serviceInfo)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onServiceUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Carries device notifications across a Binder boundary. A sender holding a Proxy turns each call
 * into a Parcel transaction, and the receiving Stub's onTransact decodes it and calls the matching
 * abstract method on its own implementation. Both sides must agree on the descriptor string, the
 * transaction codes and the field order in each Parcel, because only position identifies a value.
 * Every call is synchronous, so the sender blocks until the receiver's method returns or throws. A
 * receiver subclasses Stub, and a sender gets an instance by passing its IBinder to asInterface.
 */
package com.evlerio.remotecontroller.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * Callback contract: only onDeviceListUpdated takes an array, and each of the other four takes a
 * single object that may be null.
 */
public interface IDeviceServiceCallback extends IInterface {

    void onDeviceListUpdated(ParcelDeviceData[] deviceInfos) throws RemoteException;

    void onDeviceAdded(ParcelDeviceData deviceInfo) throws RemoteException;

    void onDeviceRemoved(ParcelDeviceData deviceInfo) throws RemoteException;

    void onDeviceUpdated(ParcelDeviceData deviceInfo) throws RemoteException;

    void onDeviceStateChanged(ParcelDeviceData deviceInfo) throws RemoteException;

    /**
     * Receiving side: implementations extend this class and supply the five callbacks. For callers
     * in another process these run on a Binder pool thread, not on the caller's thread.
     */
    abstract class Stub extends Binder implements IDeviceServiceCallback {
        /**
         * Written as a token at the start of every request and checked by enforceInterface, so a
         * mismatch makes the receiver throw instead of decoding the fields.
         */
        private static final java.lang.String DESCRIPTOR = "com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback";
        /**
         * These codes must be the same in sender and receiver builds, because renumbering one side
         * sends calls to the wrong method.
         */
        static final int TRANSACTION_onDeviceListUpdated = 1;
        static final int TRANSACTION_onDeviceAdded = 2;
        static final int TRANSACTION_onDeviceRemoved = 3;
        static final int TRANSACTION_onDeviceUpdated = 4;
        static final int TRANSACTION_onDeviceStateChanged = 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when sender and receiver share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process the local object is returned
         * directly, so calls skip parceling; otherwise a Proxy wraps the binder.
         */
        public static com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback asInterface(IBinder binder) {
            IDeviceServiceCallback callback;
            if (binder == null) {
                callback = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local object registered under the same descriptor that does not implement this
                // interface fails the instanceof check and is wrapped in a Proxy instead.
                if (localInterface != null && localInterface instanceof IDeviceServiceCallback) {
                    callback = ((IDeviceServiceCallback) localInterface);
                } else {
                    callback = new Proxy(binder);
                }
            }
            return callback;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every code handled here, and only the default branch can change it.
            boolean handled = true;
            switch (code) {
                case TRANSACTION_onDeviceListUpdated: {
                    // Each case checks the token first, so a Parcel built for another interface is
                    // rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads the length written by writeTypedArray, and a length
                    // of -1 gives null.
                    this.onDeviceListUpdated(data.createTypedArray(ParcelDeviceData.CREATOR));
                    // Marks success so the proxy's readException returns normally; this line is
                    // not reached if the callback throws.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onDeviceAdded: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag the proxy wrote: 0 means null was sent, and any
                    // other value means a ParcelDeviceData follows and is rebuilt with its
                    // CREATOR.
                    this.onDeviceAdded(data.readInt() != 0 ? ParcelDeviceData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onDeviceRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDeviceRemoved(data.readInt() != 0 ? ParcelDeviceData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onDeviceUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDeviceUpdated(data.readInt() != 0 ? ParcelDeviceData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onDeviceStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDeviceStateChanged(data.readInt() != 0 ? ParcelDeviceData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                }
                // Answers the framework's descriptor query, which sends no interface token to
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                default: {
                    // Unknown codes go to Binder, which handles its built-in codes and returns
                    // false for the rest.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return handled;
        }

        /**
         * Sending side: wraps a remote binder and implements each callback by writing the
         * arguments into a Parcel and calling transact.
         */
        private static final class Proxy implements IDeviceServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            private static java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final void onDeviceAdded(ParcelDeviceData deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: passing null writes only the int 0, and passing an object writes 1
                    // followed by its fields, which matches the read order in onTransact.
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so the thread waits until the receiver has
                    // run and filled the reply.
                    this.mRemote.transact(TRANSACTION_onDeviceAdded, data, reply, 0);
                    // Rethrows here any exception recorded in the reply; after writeNoException it
                    // returns quietly.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws
                    // RemoteException because the remote process has died.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onDeviceListUpdated(ParcelDeviceData[] deviceInfos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written as length -1, which the receiving side reads back as
                    // null.
                    data.writeTypedArray(deviceInfos, 0);
                    this.mRemote.transact(TRANSACTION_onDeviceListUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so comparing asBinder results
                // compares the same underlying object.
                return this.mRemote;
            }

            @Override
            public final void onDeviceRemoved(ParcelDeviceData deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceRemoved, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onDeviceUpdated(ParcelDeviceData deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onDeviceStateChanged(ParcelDeviceData deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * Binder callback through which the Airkan client service hands a found device to the phone's
 * DeviceManager. Proxy writes the device behind a 1/0 presence flag and Stub.onTransact reads it
 * back in the same order.
 */
public interface IDeviceServiceCallback extends IInterface {

    void onDeviceData(ParcelDeviceData deviceData) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IDeviceServiceCallback";
        static final int TRANSACTION_onDeviceData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDeviceServiceCallback) {
                return (IDeviceServiceCallback) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onDeviceData:
                    data.enforceInterface(DESCRIPTOR);
                    this.onDeviceData(data.readInt() != 0 ? ParcelDeviceData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IDeviceServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDeviceData(ParcelDeviceData deviceData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceData != null) {
                        data.writeInt(1);
                        deviceData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

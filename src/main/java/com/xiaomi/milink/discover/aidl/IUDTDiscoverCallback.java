package com.xiaomi.milink.discover.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * Devices found and lost by the UDT discover service.
 */
public interface IUDTDiscoverCallback extends IInterface {

    void onDeviceInform(ParcelDeviceData deviceData) throws RemoteException;

    void onDeviceRemove(ParcelDeviceData deviceData) throws RemoteException;

    abstract class Stub extends Binder implements IUDTDiscoverCallback {
        private static final String DESCRIPTOR = "com.xiaomi.milink.discover.aidl.IUDTDiscoverCallback";
        static final int TRANSACTION_onDeviceInform = 1;
        static final int TRANSACTION_onDeviceRemove = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUDTDiscoverCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUDTDiscoverCallback) {
                return (IUDTDiscoverCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceInform: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelDeviceData _arg0 = (data.readInt() != 0) ? ParcelDeviceData.CREATOR.createFromParcel(data) : null;
                    onDeviceInform(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelDeviceData _arg0 = (data.readInt() != 0) ? ParcelDeviceData.CREATOR.createFromParcel(data) : null;
                    onDeviceRemove(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUDTDiscoverCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceInform(ParcelDeviceData deviceData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceData != null) {
                        _data.writeInt(1);
                        deviceData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onDeviceInform, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceRemove(ParcelDeviceData deviceData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceData != null) {
                        _data.writeInt(1);
                        deviceData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onDeviceRemove, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

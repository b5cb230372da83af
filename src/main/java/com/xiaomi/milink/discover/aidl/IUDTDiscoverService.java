package com.xiaomi.milink.discover.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import java.util.List;

/**
 * The UDT discover service: mDNS services announced and listened for.
 */
public interface IUDTDiscoverService extends IInterface {

    int queryService(String serviceType, List<ParcelDeviceData> result) throws RemoteException;

    int registCallback(int appID, IUDTDiscoverCallback discoverServiceCallback) throws RemoteException;

    int registFeature(int appID, String feature) throws RemoteException;

    int registService(int appID, ParcelService service) throws RemoteException;

    int registSubscibedService(int appID, String serviceType) throws RemoteException;

    int removeCallback(int appID) throws RemoteException;

    int removeFeature(int appID, String feature) throws RemoteException;

    int removeService(int appID, ParcelService service) throws RemoteException;

    int removeSubscibedService(int appID, String serviceType) throws RemoteException;

    abstract class Stub extends Binder implements IUDTDiscoverService {
        private static final String DESCRIPTOR = "com.xiaomi.milink.discover.aidl.IUDTDiscoverService";
        static final int TRANSACTION_queryService = 1;
        static final int TRANSACTION_registCallback = 2;
        static final int TRANSACTION_registFeature = 3;
        static final int TRANSACTION_registService = 4;
        static final int TRANSACTION_registSubscibedService = 5;
        static final int TRANSACTION_removeCallback = 6;
        static final int TRANSACTION_removeFeature = 7;
        static final int TRANSACTION_removeService = 8;
        static final int TRANSACTION_removeSubscibedService = 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUDTDiscoverService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUDTDiscoverService) {
                return (IUDTDiscoverService) iin;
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
                case TRANSACTION_queryService: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    List<ParcelDeviceData> _arg1 = new java.util.ArrayList<ParcelDeviceData>();
                    int _result = queryService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg1);
                    return true;
                }
                case TRANSACTION_registCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IUDTDiscoverCallback _arg1 = IUDTDiscoverCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = registCallback(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = registFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registService: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ParcelService _arg1 = (data.readInt() != 0) ? ParcelService.CREATOR.createFromParcel(data) : null;
                    int _result = registService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registSubscibedService: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = registSubscibedService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _result = removeCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = removeFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeService: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ParcelService _arg1 = (data.readInt() != 0) ? ParcelService.CREATOR.createFromParcel(data) : null;
                    int _result = removeService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeSubscibedService: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = removeSubscibedService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUDTDiscoverService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int queryService(String serviceType, List<ParcelDeviceData> result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceType);
                    remote.transact(TRANSACTION_queryService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readTypedList(result, ParcelDeviceData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registCallback(int appID, IUDTDiscoverCallback discoverServiceCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    _data.writeStrongBinder(discoverServiceCallback != null ? discoverServiceCallback.asBinder() : null);
                    remote.transact(TRANSACTION_registCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registFeature(int appID, String feature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    _data.writeString(feature);
                    remote.transact(TRANSACTION_registFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registService(int appID, ParcelService service) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    if (service != null) {
                        _data.writeInt(1);
                        service.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_registService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registSubscibedService(int appID, String serviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    _data.writeString(serviceType);
                    remote.transact(TRANSACTION_registSubscibedService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeCallback(int appID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    remote.transact(TRANSACTION_removeCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeFeature(int appID, String feature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    _data.writeString(feature);
                    remote.transact(TRANSACTION_removeFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeService(int appID, ParcelService service) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    if (service != null) {
                        _data.writeInt(1);
                        service.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_removeService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeSubscibedService(int appID, String serviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appID);
                    _data.writeString(serviceType);
                    remote.transact(TRANSACTION_removeSubscibedService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}

package com.xiaomi.milink.transmit.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events of the UDT transmit service: connections, data received and sent.
 */
public interface IUDTTransmitCallback extends IInterface {

    void onConnectionCreated(int ip, int appID, int port, boolean isClient) throws RemoteException;

    void onConnectionRemoved(int ip, int appID, int port, boolean isClient) throws RemoteException;

    void onRecvCtrlByTCP(int ppid, int pid, int ip, byte[] data, int length) throws RemoteException;

    void onRecvDataByTCP(int ppid, int pid, int ip, byte[] data, int length) throws RemoteException;

    void onRecvDataByUDP(int ppid, int pid, int ip, byte[] data, int length) throws RemoteException;

    void onRecvDone(int ppid, int pid, int ip) throws RemoteException;

    void onSendDone(int ip, int appID, int port) throws RemoteException;

    abstract class Stub extends Binder implements IUDTTransmitCallback {
        private static final String DESCRIPTOR = "com.xiaomi.milink.transmit.aidl.IUDTTransmitCallback";
        static final int TRANSACTION_onConnectionCreated = 1;
        static final int TRANSACTION_onConnectionRemoved = 2;
        static final int TRANSACTION_onRecvCtrlByTCP = 3;
        static final int TRANSACTION_onRecvDataByTCP = 4;
        static final int TRANSACTION_onRecvDataByUDP = 5;
        static final int TRANSACTION_onRecvDone = 6;
        static final int TRANSACTION_onSendDone = 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUDTTransmitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUDTTransmitCallback) {
                return (IUDTTransmitCallback) iin;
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
                case TRANSACTION_onConnectionCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    boolean _arg3 = data.readInt() != 0;
                    onConnectionCreated(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    boolean _arg3 = data.readInt() != 0;
                    onConnectionRemoved(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvCtrlByTCP: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    byte[] _arg3 = data.createByteArray();
                    int _arg4 = data.readInt();
                    onRecvCtrlByTCP(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvDataByTCP: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    byte[] _arg3 = data.createByteArray();
                    int _arg4 = data.readInt();
                    onRecvDataByTCP(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvDataByUDP: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    byte[] _arg3 = data.createByteArray();
                    int _arg4 = data.readInt();
                    onRecvDataByUDP(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvDone: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    onRecvDone(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendDone: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    onSendDone(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUDTTransmitCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnectionCreated(int ip, int appID, int port, boolean isClient) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ip);
                    _data.writeInt(appID);
                    _data.writeInt(port);
                    _data.writeInt(isClient ? 1 : 0);
                    remote.transact(TRANSACTION_onConnectionCreated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnectionRemoved(int ip, int appID, int port, boolean isClient) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ip);
                    _data.writeInt(appID);
                    _data.writeInt(port);
                    _data.writeInt(isClient ? 1 : 0);
                    remote.transact(TRANSACTION_onConnectionRemoved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRecvCtrlByTCP(int ppid, int pid, int ip, byte[] data, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ppid);
                    _data.writeInt(pid);
                    _data.writeInt(ip);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    remote.transact(TRANSACTION_onRecvCtrlByTCP, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRecvDataByTCP(int ppid, int pid, int ip, byte[] data, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ppid);
                    _data.writeInt(pid);
                    _data.writeInt(ip);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    remote.transact(TRANSACTION_onRecvDataByTCP, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRecvDataByUDP(int ppid, int pid, int ip, byte[] data, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ppid);
                    _data.writeInt(pid);
                    _data.writeInt(ip);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    remote.transact(TRANSACTION_onRecvDataByUDP, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRecvDone(int ppid, int pid, int ip) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ppid);
                    _data.writeInt(pid);
                    _data.writeInt(ip);
                    remote.transact(TRANSACTION_onRecvDone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendDone(int ip, int appID, int port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ip);
                    _data.writeInt(appID);
                    _data.writeInt(port);
                    remote.transact(TRANSACTION_onSendDone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

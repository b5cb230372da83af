package com.evlerio.remotecontroller.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.view.KeyEvent;
import android.view.MotionEvent;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import java.util.List;

/**
 * The remote-control service (RCClientService): devices, connection, keys, touch, text and video to the TV.
 */
public interface IRCClientService extends IInterface {

    int sendRawEvent(int sessionId, int device, int key, int status) throws RemoteException;

    int sendIntCommand(int sessionId, int cmd, String extra) throws RemoteException;

    int sendKeyEvent(int sessionId, KeyEvent event, String extra) throws RemoteException;

    int sendMotionEvent(int sessionId, MotionEvent event, String ext) throws RemoteException;

    int sendVideoInfo(int sessionId, ParcelVideoBasicInfo basicInfo, ParcelEvlerioVideoInfo videoInfo) throws RemoteException;

    int sendMessage(String remoteId, String ip) throws RemoteException;

    int sendStringIntCommand(String devId, String devAddr, int port, String extInfo) throws RemoteException;

    int sendCommand(String clientId, String remoteId, String ip) throws RemoteException;

    int sendExtendedCommand(String clientId, String remoteId, String ip, int category, String extInfo) throws RemoteException;

    void disconnect() throws RemoteException;

    int getDeviceList(List<ParcelDeviceData> device) throws RemoteException;

    void selectDevice(int sessionId) throws RemoteException;

    void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException;

    void registerServiceCallback(IRCServiceCallback callback) throws RemoteException;

    int queryStatus(int sessionId, int type, String extra) throws RemoteException;

    void connect() throws RemoteException;

    void bindDevice(String ip, String mac) throws RemoteException;

    int getState() throws RemoteException;

    abstract class Stub extends Binder implements IRCClientService {
        private static final String DESCRIPTOR = "com.evlerio.remotecontroller.phone.aidl.IRCClientService";
        static final int TRANSACTION_sendRawEvent = 1;
        static final int TRANSACTION_sendIntCommand = 2;
        static final int TRANSACTION_sendKeyEvent = 3;
        static final int TRANSACTION_sendMotionEvent = 4;
        static final int TRANSACTION_sendVideoInfo = 5;
        static final int TRANSACTION_sendMessage = 6;
        static final int TRANSACTION_sendStringIntCommand = 7;
        static final int TRANSACTION_sendCommand = 8;
        static final int TRANSACTION_sendExtendedCommand = 9;
        static final int TRANSACTION_disconnect = 10;
        static final int TRANSACTION_getDeviceList = 11;
        static final int TRANSACTION_selectDevice = 12;
        static final int TRANSACTION_registerDeviceCallback = 13;
        static final int TRANSACTION_registerServiceCallback = 14;
        static final int TRANSACTION_queryStatus = 15;
        static final int TRANSACTION_connect = 16;
        static final int TRANSACTION_bindDevice = 17;
        static final int TRANSACTION_getState = 18;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRCClientService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRCClientService) {
                return (IRCClientService) iin;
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
                case TRANSACTION_sendRawEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _result = sendRawEvent(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendIntCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _result = sendIntCommand(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    KeyEvent _arg1 = (data.readInt() != 0) ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    String _arg2 = data.readString();
                    int _result = sendKeyEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendMotionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    MotionEvent _arg1 = (data.readInt() != 0) ? MotionEvent.CREATOR.createFromParcel(data) : null;
                    String _arg2 = data.readString();
                    int _result = sendMotionEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendVideoInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ParcelVideoBasicInfo _arg1 = (data.readInt() != 0) ? ParcelVideoBasicInfo.CREATOR.createFromParcel(data) : null;
                    ParcelEvlerioVideoInfo _arg2 = (data.readInt() != 0) ? ParcelEvlerioVideoInfo.CREATOR.createFromParcel(data) : null;
                    int _result = sendVideoInfo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = sendMessage(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendStringIntCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    int _result = sendStringIntCommand(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _result = sendCommand(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendExtendedCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    String _arg4 = data.readString();
                    int _result = sendExtendedCommand(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ParcelDeviceData> _arg0 = new java.util.ArrayList<ParcelDeviceData>();
                    int _result = getDeviceList(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_selectDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    selectDevice(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerDeviceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDeviceServiceCallback _arg0 = IDeviceServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerDeviceCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IRCServiceCallback _arg0 = IRCServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerServiceCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _result = queryStatus(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    connect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_bindDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    bindDevice(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRCClientService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int sendRawEvent(int sessionId, int device, int key, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeInt(device);
                    _data.writeInt(key);
                    _data.writeInt(status);
                    remote.transact(TRANSACTION_sendRawEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendIntCommand(int sessionId, int cmd, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeInt(cmd);
                    _data.writeString(extra);
                    remote.transact(TRANSACTION_sendIntCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendKeyEvent(int sessionId, KeyEvent event, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(extra);
                    remote.transact(TRANSACTION_sendKeyEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendMotionEvent(int sessionId, MotionEvent event, String ext) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(ext);
                    remote.transact(TRANSACTION_sendMotionEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendVideoInfo(int sessionId, ParcelVideoBasicInfo basicInfo, ParcelEvlerioVideoInfo videoInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    if (basicInfo != null) {
                        _data.writeInt(1);
                        basicInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (videoInfo != null) {
                        _data.writeInt(1);
                        videoInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_sendVideoInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendMessage(String remoteId, String ip) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(remoteId);
                    _data.writeString(ip);
                    remote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendStringIntCommand(String devId, String devAddr, int port, String extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(devId);
                    _data.writeString(devAddr);
                    _data.writeInt(port);
                    _data.writeString(extInfo);
                    remote.transact(TRANSACTION_sendStringIntCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendCommand(String clientId, String remoteId, String ip) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(remoteId);
                    _data.writeString(ip);
                    remote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int sendExtendedCommand(String clientId, String remoteId, String ip, int category, String extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(remoteId);
                    _data.writeString(ip);
                    _data.writeInt(category);
                    _data.writeString(extInfo);
                    remote.transact(TRANSACTION_sendExtendedCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDeviceList(List<ParcelDeviceData> device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDeviceList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readTypedList(device, ParcelDeviceData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void selectDevice(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    remote.transact(TRANSACTION_selectDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerDeviceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerServiceCallback(IRCServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerServiceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryStatus(int sessionId, int type, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeInt(type);
                    _data.writeString(extra);
                    remote.transact(TRANSACTION_queryStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void connect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bindDevice(String ip, String mac) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ip);
                    _data.writeString(mac);
                    remote.transact(TRANSACTION_bindDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, _data, _reply, 0);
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

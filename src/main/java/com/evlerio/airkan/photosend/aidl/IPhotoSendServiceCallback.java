package com.evlerio.airkan.photosend.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which PhotoSendService reports to the phone's PhotoManager: photo data
 * in one piece or in 256 KiB blocks (announced by onPhotoInfo), errors, the data link's state and
 * each photo's show result. Proxy writes the arguments and Stub.onTransact reads them back in the
 * same order; an int result follows the reply's exception header.
 */
public interface IPhotoSendServiceCallback extends IInterface {

    int processData(byte[] data, int index, int length) throws RemoteException;

    int processDataWithTag(byte[] data, int handle, String fileName) throws RemoteException;

    void onFinished() throws RemoteException;

    void onProgress(int error) throws RemoteException;

    void onPhotoInfo(String fileName, int blockCount, int handle, int length) throws RemoteException;

    void onStateChanged(boolean connected) throws RemoteException;

    void onResult(boolean result, int handle) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoSendServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback";
        static final int TRANSACTION_processData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_processDataWithTag = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPhotoInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPhotoSendServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPhotoSendServiceCallback) {
                return (IPhotoSendServiceCallback) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_processData || code > TRANSACTION_onResult) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = 0;
            switch (code) {
                case TRANSACTION_processData:
                    result = this.processData(data.createByteArray(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_processDataWithTag:
                    result = this.processDataWithTag(data.createByteArray(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_onFinished:
                    this.onFinished();
                    break;
                case TRANSACTION_onProgress:
                    this.onProgress(data.readInt());
                    break;
                case TRANSACTION_onPhotoInfo:
                    this.onPhotoInfo(data.readString(), data.readInt(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onStateChanged:
                    this.onStateChanged(data.readInt() != 0);
                    break;
                default:
                    this.onResult(data.readInt() != 0, data.readInt());
                    break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static final class Proxy implements IPhotoSendServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int processData(byte[] bytes, int index, int length) throws RemoteException {
                Parcel data = begin();
                data.writeByteArray(bytes);
                data.writeInt(index);
                data.writeInt(length);
                return call(TRANSACTION_processData, data);
            }

            @Override
            public int processDataWithTag(byte[] bytes, int handle, String fileName) throws RemoteException {
                Parcel data = begin();
                data.writeByteArray(bytes);
                data.writeInt(handle);
                data.writeString(fileName);
                return call(TRANSACTION_processDataWithTag, data);
            }

            @Override
            public void onFinished() throws RemoteException {
                call(TRANSACTION_onFinished, begin());
            }

            @Override
            public void onProgress(int error) throws RemoteException {
                Parcel data = begin();
                data.writeInt(error);
                call(TRANSACTION_onProgress, data);
            }

            @Override
            public void onPhotoInfo(String fileName, int blockCount, int handle, int length) throws RemoteException {
                Parcel data = begin();
                data.writeString(fileName);
                data.writeInt(blockCount);
                data.writeInt(handle);
                data.writeInt(length);
                call(TRANSACTION_onPhotoInfo, data);
            }

            @Override
            public void onStateChanged(boolean connected) throws RemoteException {
                Parcel data = begin();
                data.writeInt(connected ? 1 : 0);
                call(TRANSACTION_onStateChanged, data);
            }

            @Override
            public void onResult(boolean result, int handle) throws RemoteException {
                Parcel data = begin();
                data.writeInt(result ? 1 : 0);
                data.writeInt(handle);
                call(TRANSACTION_onResult, data);
            }
        }
    }
}

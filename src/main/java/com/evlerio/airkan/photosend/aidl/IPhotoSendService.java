package com.evlerio.airkan.photosend.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of PhotoSendService, the data link that carries photos to the TV: start the
 * link to the TV's photo port, send a file, send photo bytes in one piece or as announced blocks,
 * stop, and register the IPhotoSendServiceCallback. Proxy writes the arguments and
 * Stub.onTransact reads them back in the same order; an int result follows the reply's
 * exception header.
 */
public interface IPhotoSendService extends IInterface {

    int startTransfer(String host, int port, int maxWidth, int maxHeight) throws RemoteException;

    int startTransferEx(String fileName, int handle, int format, boolean isReSend, boolean isHighQuality,
            boolean isSilent) throws RemoteException;

    int sendPhotoData(String fileName, byte[] data, int handle, int format, boolean enableArc,
            boolean isLowerPhoto) throws RemoteException;

    void sendPhotoMeta(String fileName, int format, int blockCount, int handle, int blockSize, boolean isReSend,
            boolean isHighQuality) throws RemoteException;

    int pushPhotoData(byte[] data, int offset, int length) throws RemoteException;

    void stopTransfer() throws RemoteException;

    int getStatus() throws RemoteException;

    void registerCallback(IPhotoSendServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoSendService {
        private static final String DESCRIPTOR = "com.evlerio.airkan.photosend.aidl.IPhotoSendService";
        static final int TRANSACTION_startTransfer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startTransferEx = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendPhotoData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendPhotoMeta = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_pushPhotoData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stopTransfer = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPhotoSendService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPhotoSendService) {
                return (IPhotoSendService) iface;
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
            if (code < TRANSACTION_startTransfer || code > TRANSACTION_registerCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = 0;
            switch (code) {
                case TRANSACTION_startTransfer:
                    result = this.startTransfer(data.readString(), data.readInt(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_startTransferEx:
                    result = this.startTransferEx(data.readString(), data.readInt(), data.readInt(),
                            data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    break;
                case TRANSACTION_sendPhotoData:
                    result = this.sendPhotoData(data.readString(), data.createByteArray(), data.readInt(),
                            data.readInt(), data.readInt() != 0, data.readInt() != 0);
                    break;
                case TRANSACTION_sendPhotoMeta:
                    this.sendPhotoMeta(data.readString(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt() != 0, data.readInt() != 0);
                    break;
                case TRANSACTION_pushPhotoData:
                    result = this.pushPhotoData(data.createByteArray(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_stopTransfer:
                    this.stopTransfer();
                    break;
                case TRANSACTION_getStatus:
                    result = this.getStatus();
                    break;
                default:
                    this.registerCallback(IPhotoSendServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static final class Proxy implements IPhotoSendService {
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
            public int startTransfer(String host, int port, int maxWidth, int maxHeight) throws RemoteException {
                Parcel data = begin();
                data.writeString(host);
                data.writeInt(port);
                data.writeInt(maxWidth);
                data.writeInt(maxHeight);
                return call(TRANSACTION_startTransfer, data);
            }

            @Override
            public int startTransferEx(String fileName, int handle, int format, boolean isReSend,
                    boolean isHighQuality, boolean isSilent) throws RemoteException {
                Parcel data = begin();
                data.writeString(fileName);
                data.writeInt(handle);
                data.writeInt(format);
                data.writeInt(isReSend ? 1 : 0);
                data.writeInt(isHighQuality ? 1 : 0);
                data.writeInt(isSilent ? 1 : 0);
                return call(TRANSACTION_startTransferEx, data);
            }

            @Override
            public int sendPhotoData(String fileName, byte[] bytes, int handle, int format, boolean enableArc,
                    boolean isLowerPhoto) throws RemoteException {
                Parcel data = begin();
                data.writeString(fileName);
                data.writeByteArray(bytes);
                data.writeInt(handle);
                data.writeInt(format);
                data.writeInt(enableArc ? 1 : 0);
                data.writeInt(isLowerPhoto ? 1 : 0);
                return call(TRANSACTION_sendPhotoData, data);
            }

            @Override
            public void sendPhotoMeta(String fileName, int format, int blockCount, int handle, int blockSize,
                    boolean isReSend, boolean isHighQuality) throws RemoteException {
                Parcel data = begin();
                data.writeString(fileName);
                data.writeInt(format);
                data.writeInt(blockCount);
                data.writeInt(handle);
                data.writeInt(blockSize);
                data.writeInt(isReSend ? 1 : 0);
                data.writeInt(isHighQuality ? 1 : 0);
                call(TRANSACTION_sendPhotoMeta, data);
            }

            @Override
            public int pushPhotoData(byte[] bytes, int offset, int length) throws RemoteException {
                Parcel data = begin();
                data.writeByteArray(bytes);
                data.writeInt(offset);
                data.writeInt(length);
                return call(TRANSACTION_pushPhotoData, data);
            }

            @Override
            public void stopTransfer() throws RemoteException {
                call(TRANSACTION_stopTransfer, begin());
            }

            @Override
            public int getStatus() throws RemoteException {
                return call(TRANSACTION_getStatus, begin());
            }

            @Override
            public void registerCallback(IPhotoSendServiceCallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data);
            }
        }
    }
}

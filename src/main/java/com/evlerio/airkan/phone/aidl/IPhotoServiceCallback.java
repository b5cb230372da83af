package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;

/**
 * Binder callback through which the Airkan client service reports the photo session to the
 * phone's PhotoManager: release, errors, link state, offers, query results, messages, requested
 * photo ids and dismissal. Proxy writes the arguments and Stub.onTransact reads them back in the
 * same order; a parcelable travels behind a 1/0 presence flag.
 */
public interface IPhotoServiceCallback extends IInterface {

    void onRelease() throws RemoteException;

    void onError(int index, byte type, int result, String text) throws RemoteException;

    void onStateChanged(int type, int state) throws RemoteException;

    void onOffer(int handle, ParcelOfferData data) throws RemoteException;

    void onQueryResult(int handle, ParcelPhotoQueryData data, ParcelSliderType[] types) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    void onIdsReceived(int[] ids) throws RemoteException;

    void onDismiss() throws RemoteException;

    abstract class Stub extends Binder implements IPhotoServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IPhotoServiceCallback";
        static final int TRANSACTION_onRelease = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onOffer = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onQueryResult = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onIdsReceived = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onDismiss = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPhotoServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPhotoServiceCallback) {
                return (IPhotoServiceCallback) iface;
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
            if (code < TRANSACTION_onRelease || code > TRANSACTION_onDismiss) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onRelease:
                    this.onRelease();
                    break;
                case TRANSACTION_onError:
                    this.onError(data.readInt(), data.readByte(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_onStateChanged:
                    this.onStateChanged(data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onOffer: {
                    int handle = data.readInt();
                    this.onOffer(handle, data.readInt() != 0 ? ParcelOfferData.CREATOR.createFromParcel(data) : null);
                    break;
                }
                case TRANSACTION_onQueryResult: {
                    int handle = data.readInt();
                    ParcelPhotoQueryData query = data.readInt() != 0 ? ParcelPhotoQueryData.CREATOR.createFromParcel(data) : null;
                    this.onQueryResult(handle, query, data.createTypedArray(ParcelSliderType.CREATOR));
                    break;
                }
                case TRANSACTION_onMessage:
                    this.onMessage(data.readString());
                    break;
                case TRANSACTION_onIdsReceived:
                    this.onIdsReceived(data.createIntArray());
                    break;
                default:
                    this.onDismiss();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements IPhotoServiceCallback {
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

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRelease() throws RemoteException {
                call(TRANSACTION_onRelease, begin());
            }

            @Override
            public void onError(int index, byte type, int result, String text) throws RemoteException {
                Parcel data = begin();
                data.writeInt(index);
                data.writeByte(type);
                data.writeInt(result);
                data.writeString(text);
                call(TRANSACTION_onError, data);
            }

            @Override
            public void onStateChanged(int type, int state) throws RemoteException {
                Parcel data = begin();
                data.writeInt(type);
                data.writeInt(state);
                call(TRANSACTION_onStateChanged, data);
            }

            @Override
            public void onOffer(int handle, ParcelOfferData offer) throws RemoteException {
                Parcel data = begin();
                data.writeInt(handle);
                if (offer != null) {
                    data.writeInt(1);
                    offer.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onOffer, data);
            }

            @Override
            public void onQueryResult(int handle, ParcelPhotoQueryData query, ParcelSliderType[] types) throws RemoteException {
                Parcel data = begin();
                data.writeInt(handle);
                if (query != null) {
                    data.writeInt(1);
                    query.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeTypedArray(types, 0);
                call(TRANSACTION_onQueryResult, data);
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel data = begin();
                data.writeString(message);
                call(TRANSACTION_onMessage, data);
            }

            @Override
            public void onIdsReceived(int[] ids) throws RemoteException {
                Parcel data = begin();
                data.writeIntArray(ids);
                call(TRANSACTION_onIdsReceived, data);
            }

            @Override
            public void onDismiss() throws RemoteException {
                call(TRANSACTION_onDismiss, begin());
            }
        }
    }
}

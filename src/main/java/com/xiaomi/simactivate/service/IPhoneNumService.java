/*
 * Defines a four-call Binder interface that sets, fetches, verifies and checks a phone number for
 * a SIM slot, using the usual stub and proxy pair. A caller turns an IBinder into the interface
 * through Stub.asInterface. In another process it gets PhoneNumServiceProxy, which writes the
 * descriptor token and the arguments into a Parcel and calls transact with a numbered code. On the
 * serving side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * subclass's method and writes the reply. Proxy and stub must agree on each code, argument order
 * and reply layout.
 */
package com.xiaomi.simactivate.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneNumService extends IInterface {

    boolean setPhoneNum(int slot, String imsi, String phoneNum) throws RemoteException;

    Bundle fetchPhoneNum(int slot, String withImsi, int issuccess, boolean mccChecked) throws RemoteException;

    boolean verifyPhoneNum(int slot, String imsi,int flag) throws RemoteException;
    
    boolean isPhoneNumValid(int slot, String imsi, int flag) throws RemoteException;

    public abstract static class Stub extends Binder implements IPhoneNumService {
        /**
         * Both sides use this string as the interface token, so changing it on one side makes
         * every call fail the token check on the other.
         */
        private static final String DESCRIPTOR = "com.xiaomi.simactivate.service.IPhoneNumService";

        /**
         * Codes 1 to 4 are shared by the stub's switch and the proxy's transact calls; renumbering
         * only one side sends calls to the wrong method.
         */
        static final int TRANSACTION_setPhoneNum = 1;

        static final int TRANSACTION_fetchPhoneNum = 2;

        static final int TRANSACTION_verifyPhoneNum = 3;
        
        static final int TRANSACTION_isPhoneNumValid = 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface hand it straight
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds one of
         * this type, and otherwise a new proxy that forwards each call over the binder.
         */
        public static IPhoneNumService asInterface(IBinder obj) {
            IPhoneNumService service = null;
            if (obj == null) {
                service = null;
            } else {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                if (iface != null && iface instanceof IPhoneNumService) {
                    service = (IPhoneNumService) iface;
                } else {
                    service = new PhoneNumServiceProxy(obj);
                }
            }
            return service;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean isSuccess = true;
            switch (code) {
            // Answers the framework's descriptor query; no enforceInterface check is done for this
            // code.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                break;
            }
            case TRANSACTION_setPhoneNum: {
                // enforceInterface throws SecurityException when the leading token is not
                // DESCRIPTOR; the reads after it must follow the proxy's write order: int, string,
                // string.
                data.enforceInterface(DESCRIPTOR);
                int slot = data.readInt();
                String imsi = data.readString();
                String phone = data.readString();
                boolean ret = setPhoneNum(slot, imsi, phone);
                reply.writeNoException();
                // Booleans travel as int 1 or 0, and the proxy reads any nonzero value as true.
                reply.writeInt(ret ? 1 : 0);
                break;
            }
            case TRANSACTION_fetchPhoneNum: {
                data.enforceInterface(DESCRIPTOR);
                int slot = data.readInt();
                String imsi = data.readString();
                int flag = data.readInt();
                // The boolean arrives as an int, so any nonzero value counts as true.
                boolean mccChecked = (data.readInt() != 0);
                Bundle ret = fetchPhoneNum(slot, imsi, flag, mccChecked);
                reply.writeNoException();
                // A leading 1 or 0 tells the proxy whether a Bundle follows, so a null result
                // survives the trip; flag 1 for writeToParcel is the return-value write flag.
                if (ret != null) {
                    reply.writeInt(1);
                    ret.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            }

            case TRANSACTION_verifyPhoneNum: {
                data.enforceInterface(DESCRIPTOR);
                int slot = data.readInt();
                // Layout here and in isPhoneNumValid is int, string, int, matching the proxy's
                // writes.
                String phone = data.readString();
                int flag = data.readInt();
                boolean ret = verifyPhoneNum(slot, phone, flag);
                reply.writeNoException();
                reply.writeInt(ret ? 1 : 0);
                break;
            }
            case TRANSACTION_isPhoneNumValid: {
                data.enforceInterface(DESCRIPTOR);
                int slot = data.readInt();
                String phone = data.readString();
                int flag = data.readInt();
                boolean ret = isPhoneNumValid(slot, phone, flag);
                reply.writeNoException();
                reply.writeInt(ret ? 1 : 0);
                break;
            }
            default:
                // Unknown codes go to Binder's own handling, which returns false for codes it does
                // not recognise.
                isSuccess = super.onTransact(code,data, reply, flags);
                break;
            }
            return isSuccess;
        }

        /**
         * Client-side implementation that keeps the remote binder and turns each method into one
         * transact with flags 0, blocking until the service replies.
         */
        private static final class PhoneNumServiceProxy implements IPhoneNumService {
            private IBinder mRemote;

            PhoneNumServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public final boolean setPhoneNum(int slot, String imsi, String phoneNum)
                    throws RemoteException {
                boolean ret = true;
                // Both Parcels come from the shared pool and are returned in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(slot);
                    _data.writeString(imsi);
                    _data.writeString(phoneNum);
                    mRemote.transact(TRANSACTION_setPhoneNum, _data, _reply, 0);
                    // readException rethrows any exception the service wrote, so a remote failure
                    // surfaces here before the result is read.
                    _reply.readException();
                    ret = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            public final Bundle fetchPhoneNum(int slot, String withImsi, int issuccess,
                    boolean mcc) throws RemoteException {
                Bundle ret = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(slot);
                    _data.writeString(withImsi);
                    _data.writeInt(issuccess);
                    _data.writeInt(mcc ? 1 : 0);
                    mRemote.transact(TRANSACTION_fetchPhoneNum, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence marker the stub writes; 0 leaves the result null.
                    if (_reply.readInt() != 0) {
                        ret = Bundle.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return ret;
            }

            public final boolean verifyPhoneNum(int slot, String phoneNumber,int flag)
                    throws RemoteException {
                boolean ret = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(slot);
                    _data.writeString(phoneNumber);
                    _data.writeInt(flag);
                    mRemote.transact(TRANSACTION_verifyPhoneNum, _data, _reply, 0);
                    _reply.readException();
                    ret = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            /**
             * Returns the remote binder rather than this proxy.
             */
            public final IBinder asBinder() {
                return mRemote;
            }
            
            public final boolean isPhoneNumValid(int slot, String phoneNumber, int type)
                    throws RemoteException {
                boolean ret = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(slot);
                    _data.writeString(phoneNumber);
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_isPhoneNumValid, _data, _reply, 0);
                    
                    _reply.readException();
                    ret = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }
        }
    }
}

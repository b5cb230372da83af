/*
 * Binder interface with one call, transition, which sends an MvsMsg plus an optional callback
 * interface to the other side and returns an optional MvsMsg reply. Stub is the receiving side:
 * onTransact unpacks the parcel and calls the implementer's transition. Proxy is the sending side:
 * it packs the same fields in the same order and blocks on transact. asInterface picks between
 * them, so callers use one type whether the object is local or in another process.
 */
package com.miui.voiceassist.mvs.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMvsTransition extends IInterface {

    abstract class Stub extends Binder implements IMvsTransition {
        static final int TRANSACTION_transition = 1;

        private static final String DESCRIPTOR = "com.miui.voiceassist.mvs.common.IMvsTransition";

        private static class Proxy implements IMvsTransition {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public MvsMsg transition(IMvsTransition callback, MvsMsg msg) throws RemoteException {
                MvsMsg result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback travels as a binder so the receiver can wrap it with
                    // asInterface and call transition back on this side; a null callback is
                    // written as a null binder.
                    data.writeStrongBinder((callback != null)?callback.asBinder():null);
                    // A leading 1 or 0 marks whether a message follows, and onTransact reads the
                    // same flag before deciding to build an MvsMsg, so the two sides must keep
                    // this order matched.
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call that returns only after the
                    // remote transition has written its reply.
                    mRemote.transact(TRANSACTION_transition, data, reply, 0);
                    // Rethrows an exception that the remote side reported in the reply, before any
                    // result is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = MvsMsg.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMvsTransition asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is found and returned, so calls skip parceling;
            // otherwise the binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMvsTransition) {
                return (IMvsTransition) iin;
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
            case TRANSACTION_transition:
                data.enforceInterface(DESCRIPTOR);
                MvsMsg result = transition(asInterface(data.readStrongBinder()),
                                            (0 != data.readInt())?MvsMsg.CREATOR.createFromParcel(data):null);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    MvsMsg transition(IMvsTransition callback, MvsMsg msg) throws RemoteException;
}

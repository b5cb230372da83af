package com.elvora.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder callback of the QuickSet setup service for IR learning: progress (a) and completion (b) codes. */
public interface ILearnIRStatusCallback extends IInterface {
    void a(int code) throws RemoteException;

    void b(int code) throws RemoteException;

    abstract class Stub extends Binder implements ILearnIRStatusCallback {
        public Stub() {
            attachInterface(this, "com.elvora.control.ILearnIRStatusCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

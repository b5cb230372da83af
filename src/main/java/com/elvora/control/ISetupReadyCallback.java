package com.elvora.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder callback of the QuickSet setup service: called once the service is ready, with its result code. */
public interface ISetupReadyCallback extends IInterface {
    void a(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements ISetupReadyCallback {
        public Stub() {
            attachInterface(this, "com.elvora.control.ISetupReadyCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package com.elvora.control;

import android.os.IInterface;
import android.os.RemoteException;

/** Binder callback of the QuickSet control service: called when the service has news for the app. */
public interface IControlCallback extends IInterface {
    void a() throws RemoteException;
}

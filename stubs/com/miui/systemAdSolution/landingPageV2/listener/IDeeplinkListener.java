/* Stand-in for the system ad solution's landing-page AIDL listener: the result of opening a deep link or launching a package.
 * Called members only; the service that would call it is not here (see LandingPageProxy). */
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeeplinkListener extends IInterface {
    void onDeeplinkSuccess() throws RemoteException;
    void onDeeplinkFail() throws RemoteException;

    abstract class Stub extends Binder implements IDeeplinkListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

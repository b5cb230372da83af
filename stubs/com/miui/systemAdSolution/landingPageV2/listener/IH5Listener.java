/* Stand-in for the system ad solution's landing-page AIDL listener: the result of opening a web landing page.
 * Called members only; the service that would call it is not here (see LandingPageProxy). */
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IH5Listener extends IInterface {
    void onH5Success() throws RemoteException;
    void onH5Fail() throws RemoteException;

    abstract class Stub extends Binder implements IH5Listener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

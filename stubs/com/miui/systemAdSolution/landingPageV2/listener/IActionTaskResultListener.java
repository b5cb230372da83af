/* Stand-in for the system ad solution's landing-page AIDL listener: the creation and the outcome of a task of actions.
 * Called members only; the service that would call it is not here (see LandingPageProxy). */
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActionTaskResultListener extends IInterface {
    void onActionTaskCreate(String taskId) throws RemoteException;
    void onResultSuccess() throws RemoteException;
    void onResultFail() throws RemoteException;

    abstract class Stub extends Binder implements IActionTaskResultListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

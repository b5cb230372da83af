/* Stand-in for the system ad solution's landing-page AIDL listener: the stages of an app download and install.
 * Called members only; the service that would call it is not here (see LandingPageProxy). */
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDownloadListener extends IInterface {
    void onDownloadStart() throws RemoteException;
    void onDownloadProgress(int progress) throws RemoteException;
    void onDownloadSuccess() throws RemoteException;
    void onDownloadFail() throws RemoteException;
    void onDownloadCancel() throws RemoteException;
    void onInstallStart() throws RemoteException;
    void onInstallSuccess() throws RemoteException;
    void onInstallFail() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

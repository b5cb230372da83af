/* Stand-in for the system ad service's landing-page interface (AIDL, first service version): plain; the service, a
 * system app, is not rebuilt. A local implementation (Stub) is reached directly; a binder of another process has no
 * service behind it here, so its calls fail with RemoteException. Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILandingPageService extends IInterface {
    boolean cancelDownload(String packageName) throws RemoteException;

    void deeplinkStartApp(String appInfo, Bundle options) throws RemoteException;

    long getDownloadId(String packageName) throws RemoteException;

    int getPackageInstallationStatus(String packageName) throws RemoteException;

    int getServiceVersion() throws RemoteException;

    void registerListener(String packageName, ILandingPageListener listener) throws RemoteException;

    void showAppDetailCard(String appInfo, Bundle options) throws RemoteException;

    void startDownload(String appInfo, Bundle options) throws RemoteException;

    void unregisterListener(String packageName, ILandingPageListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILandingPageService {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.landingPage.ILandingPageService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ILandingPageService asInterface(IBinder binder) {
            IInterface local = binder != null ? binder.queryLocalInterface(DESCRIPTOR) : null;
            if (local instanceof ILandingPageService) {
                return (ILandingPageService) local;
            }
            return new ILandingPageService() {
                public IBinder asBinder() {
                    return binder;
                }

                private RemoteException none() {
                    return new RemoteException("no landing page service");
                }

                public boolean cancelDownload(String p) throws RemoteException {
                    throw none();
                }

                public void deeplinkStartApp(String a, Bundle o) throws RemoteException {
                    throw none();
                }

                public long getDownloadId(String p) throws RemoteException {
                    throw none();
                }

                public int getPackageInstallationStatus(String p) throws RemoteException {
                    throw none();
                }

                public int getServiceVersion() throws RemoteException {
                    throw none();
                }

                public void registerListener(String p, ILandingPageListener l) throws RemoteException {
                    throw none();
                }

                public void showAppDetailCard(String a, Bundle o) throws RemoteException {
                    throw none();
                }

                public void startDownload(String a, Bundle o) throws RemoteException {
                    throw none();
                }

                public void unregisterListener(String p, ILandingPageListener l) throws RemoteException {
                    throw none();
                }
            };
        }
    }
}

/* Stand-in for the system ad service's feedback interface (AIDL of com.xiaomi.ad.feedback): plain; the service, a
 * system app, is not rebuilt. A local implementation (Stub) is reached directly; a binder of another process has no
 * service behind it here, so its calls fail with RemoteException. */
package com.xiaomi.ad.feedback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IAdFeedbackService extends IInterface {
    void showFeedbackWindowAndTrackResult(IAdFeedbackListener listener, String packageName, String configKey,
            String adPassback) throws RemoteException;

    void showFeedbackWindowAndTrackResultForMultiAds(IAdFeedbackListener listener, String packageName,
            String configKey, List adPassbacks) throws RemoteException;

    abstract class Stub extends Binder implements IAdFeedbackService {
        private static final String DESCRIPTOR = "com.xiaomi.ad.feedback.IAdFeedbackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IAdFeedbackService asInterface(IBinder binder) {
            IInterface local = binder != null ? binder.queryLocalInterface(DESCRIPTOR) : null;
            if (local instanceof IAdFeedbackService) {
                return (IAdFeedbackService) local;
            }
            return new IAdFeedbackService() {
                public void showFeedbackWindowAndTrackResult(IAdFeedbackListener l, String p, String c, String a)
                        throws RemoteException {
                    throw new RemoteException("no ad feedback service");
                }

                public void showFeedbackWindowAndTrackResultForMultiAds(IAdFeedbackListener l, String p, String c, List a)
                        throws RemoteException {
                    throw new RemoteException("no ad feedback service");
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}

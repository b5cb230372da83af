package tv.peel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the other remote app's bound-service interface (its AIDL, not served anywhere): the
 * two calls the app makes, d() (the app's version) and e() (its user's id). asInterface wraps a
 * binder of that app; no such app runs here, so a binder of this process answers with nothing.
 */
public interface IPeelAppService extends IInterface {
    String d() throws RemoteException;

    String e() throws RemoteException;

    abstract class Stub extends Binder implements IPeelAppService {
        private static final String DESCRIPTOR = "tv.peel.service.IPeelAppService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPeelAppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPeelAppService) {
                return (IPeelAppService) local;
            }
            return new IPeelAppService() {
                @Override
                public String d() {
                    return null;
                }

                @Override
                public String e() {
                    return null;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/* Stand-in for the landing-page SDK's call of its service: unregisterListener(packageName, listener)
 * (stops hearing a package's download). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.RemoteException;

final class UnregisterListenerInvoker extends RemoteMethodInvoker<Void> {
    private final String packageName;
    private final ILandingPageListener listener;

    UnregisterListenerInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String packageName, ILandingPageListener listener) {
        super(context, type);
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    Void invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        service.unregisterListener(packageName, listener);
        return null;
    }
}

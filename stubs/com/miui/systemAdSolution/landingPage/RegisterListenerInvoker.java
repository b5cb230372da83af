/* Stand-in for the landing-page SDK's call of its service: registerListener(packageName, listener)
 * (hears a package's download). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.RemoteException;

final class RegisterListenerInvoker extends RemoteMethodInvoker<Void> {
    private final String packageName;
    private final ILandingPageListener listener;

    RegisterListenerInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String packageName, ILandingPageListener listener) {
        super(context, type);
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    Void invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        service.registerListener(packageName, listener);
        return null;
    }
}

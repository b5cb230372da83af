/* Stand-in for the landing-page SDK's call of its service: deeplinkStartApp(appInfo, options)
 * (opens an app by its deep link). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

final class DeeplinkStartAppInvoker extends RemoteMethodInvoker<Void> {
    private final String appInfo;
    private final Bundle options;

    DeeplinkStartAppInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String appInfo, Bundle options) {
        super(context, type);
        this.appInfo = appInfo;
        this.options = options;
    }

    @Override
    Void invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        service.deeplinkStartApp(appInfo, options);
        return null;
    }
}

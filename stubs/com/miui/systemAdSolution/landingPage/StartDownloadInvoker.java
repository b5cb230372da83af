/* Stand-in for the landing-page SDK's call of its service: startDownload(appInfo, options)
 * (downloads an app). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

final class StartDownloadInvoker extends RemoteMethodInvoker<Void> {
    private final String appInfo;
    private final Bundle options;

    StartDownloadInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String appInfo, Bundle options) {
        super(context, type);
        this.appInfo = appInfo;
        this.options = options;
    }

    @Override
    Void invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        service.startDownload(appInfo, options);
        return null;
    }
}

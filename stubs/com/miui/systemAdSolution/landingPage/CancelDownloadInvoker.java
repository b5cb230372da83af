/* Stand-in for the landing-page SDK's call of its service: cancelDownload(packageName)
 * (cancels a package's download). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.RemoteException;

final class CancelDownloadInvoker extends RemoteMethodInvoker<Boolean> {
    private final String packageName;

    CancelDownloadInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String packageName) {
        super(context, type);
        this.packageName = packageName;
    }

    @Override
    Boolean invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        return service.cancelDownload(packageName);
    }
}

/* Stand-in for the landing-page SDK's call of its service: getDownloadId(packageName)
 * (a package's download id). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.RemoteException;

final class GetDownloadIdInvoker extends RemoteMethodInvoker<Long> {
    private final String packageName;

    GetDownloadIdInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String packageName) {
        super(context, type);
        this.packageName = packageName;
    }

    @Override
    Long invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        return service.getDownloadId(packageName);
    }
}

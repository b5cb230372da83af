/* Stand-in for the landing-page SDK's call of its service: getPackageInstallationStatus(packageName)
 * (a package's install state). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.RemoteException;

final class GetPackageInstallationStatusInvoker extends RemoteMethodInvoker<Integer> {
    private final String packageName;

    GetPackageInstallationStatusInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type,
            String packageName) {
        super(context, type);
        this.packageName = packageName;
    }

    @Override
    Integer invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        return service.getPackageInstallationStatus(packageName);
    }
}

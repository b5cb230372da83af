/* Stand-in for the landing-page SDK's call of its service: getServiceVersion()
 * (the service's version). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.os.RemoteException;

final class GetServiceVersionInvoker extends RemoteMethodInvoker<Integer> {

    GetServiceVersionInvoker(LandingPageManager manager, Context context, Class<ILandingPageService> type) {
        super(context, type);
    }

    @Override
    Integer invokeRemoteMethod(ILandingPageService service) throws RemoteException {
        return service.getServiceVersion();
    }
}

/* Stand-in for the unified ad SDK's client of the system ad service's skin interface: plain; the service, a system
 * app, is not rebuilt. A CommonRunable is one call of that interface with its argument and the handling of its
 * result. Called members only. */
package com.miui.unifiedAdSdk;

import android.os.RemoteException;

import com.miui.systemAdSolution.changeSkin.IChangeSkinService;

public class RemoteUnifiedAdService {

    public abstract class CommonRunable<P, R> {
        protected final P args;

        public CommonRunable(P args) {
            this.args = args;
        }

        abstract R callRemoteMethod(IChangeSkinService service, P args) throws RemoteException;

        abstract void dealResult(R result);
    }
}

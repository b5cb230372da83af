/*
 * Service connection that stores the bound service's transition proxy and, once connected, clears
 * the binding flag and starts registration for any package asked for while binding. On disconnect
 * it unbinds and clears both transition references, so later calls see the client as unbound.
 */
package com.miui.voiceassist.mvs.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.miui.voiceassist.mvs.common.IMvsTransition;

class ResetClickListener implements ServiceConnection {
    final MvsClientImpl client;

    ResetClickListener(MvsClientImpl client) {
        this.client = client;
    }

    public void onServiceConnected(ComponentName name, IBinder ibinder) {
        synchronized (client.transitionLock) {
            client.transition = IMvsTransition.Stub.asInterface(ibinder);
        }
        client.binding = false;
        // pendingPackage is set by registerPackage when it was called before the service
        // connected.
        if (!TextUtils.isEmpty(client.pendingPackage)) {
            client.registerAsync(client.pendingPackage);
            client.pendingPackage = null;
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // unbindMvs acts only while transition is still set, so it runs before the fields are
        // cleared.
        client.unbindMvs();
        client.transition = null;
        client.registeredTransition = null;
        client.binding = false;
    }
}

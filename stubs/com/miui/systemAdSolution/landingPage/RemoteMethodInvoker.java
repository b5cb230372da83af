/* Stand-in for the landing-page SDK's service call helper: binds the service the intent names, makes one call of
 * its interface and unbinds. Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class RemoteMethodInvoker<T> implements ServiceConnection {
    private static final String TAG = "RemoteMethodInvoker";
    private static final long BIND_TIMEOUT_SECONDS = 5;
    private final Context context;
    private final Class<ILandingPageService> type;
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile IBinder binder;

    RemoteMethodInvoker(Context context, Class<ILandingPageService> type) {
        this.context = context;
        this.type = type;
    }

    abstract T invokeRemoteMethod(ILandingPageService service) throws RemoteException;

    /**
     * Binds, waits for the connection and returns the call's result; null when the service does not bind in time
     * or the call fails. The connection arrives on the main thread, so this runs on another.
     */
    T invoke(Intent intent) {
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            if (!connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder == null) {
                return null;
            }
            return invokeRemoteMethod(type.cast(ILandingPageService.Stub.asInterface(binder)));
        } catch (InterruptedException | RemoteException e) {
            Log.e(TAG, "call failed", e);
            return null;
        } finally {
            context.unbindService(this);
        }
    }

    /** The same call on a thread of its own; its result is dropped. */
    void invokeAsync(final Intent intent) {
        new Thread(() -> invoke(intent), TAG).start();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }
}

/*
 * Holds the state of a binding to the system phone-number service: the connection, the remote
 * interface, a setup flag, a closed flag and a one-shot latch. bind starts the binding and reports
 * to a listener. checkSetup blocks on the latch, then requires the service to be connected and not
 * closed, and each remote helper calls it first. reset unbinds and clears everything.
 * ServiceHandler reads and writes these fields directly, using the same steps.
 */
package com.xiaomi.f;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.xiaomi.f.PhoneNumManager.OnSetupListener;
import com.xiaomi.f.a.ErrorCode;
import com.xiaomi.f.a.PhoneNumResult;
import com.xiaomi.f.g.Logger2;
import com.xiaomi.f.g.LoggerFactory;
import com.xiaomi.simactivate.service.IPhoneNumService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * 绑定系统号码服务并保存连接状态
 */
final class ServiceConnector {

    public static final String TAG = "MiuiPhoneNumKeeper";
    ServiceConnection connection;
    IPhoneNumService service;
    Logger2 logger;
    boolean setupDone;
    boolean closed;
    /**
     * Sent as is with every remote call; it starts empty and no method here changes it.
     */
    String token;
    /**
     * Count of one, released by onServiceConnected or a failed bind. checkSetup waits on it with
     * no timeout.
     */
    CountDownLatch readyLatch;
    Context context;

    ServiceConnector(@NonNull Context context) {
        logger = LoggerFactory.getInstance();
        setupDone = false;
        closed = false;
        token = "";
        readyLatch = new CountDownLatch(1);
        // Only the application context is kept, so the binding is not tied to the lifetime of the
        // caller's context.
        this.context = context.getApplicationContext();
    }

    private PhoneNumResult fetchResult(final int slotId) throws IOException, RemoteException {
        // Blocks until setup ends, and throws IllegalStateException if the service is not usable.
        checkSetup();
        Bundle values = service.fetchPhoneNum(1, this.token, slotId, true);

        PhoneNumResult.ResultBuilder builder = new PhoneNumResult.ResultBuilder();
        // Missing keys fall back to the Bundle defaults: 0 for ints, null for strings and false
        // for the flag.
        builder.errorCode = values.getInt("errorCode");
        builder.errorMsg = values.getString("errorMsg");
        builder.number = values.getString("number");
        builder.numberHash = values.getString("numberHash");
        builder.iccid = values.getString("iccid");
        builder.token = values.getString("token");
        builder.verified = values.getBoolean("isVerified");
        builder.updateTime = values.getString("updateTime");
        builder.copywriter = values.getString("copywriter");
        builder.operatorLink = values.getString("operatorLink");
        builder.traceId = values.getString("traceId");
        builder.subId = values.getInt("subId");
        builder.phoneLevel = values.getInt("phoneLevel");

        return builder.build();
    }

    private static IPhoneNumService setService(@NonNull ServiceConnector connector,
                                               IPhoneNumService service) {
        connector.service = service;
        return service;
    }

    private void bind(@NonNull final OnSetupListener listener) {
        final ServiceConnector cfc = this;
        // When already connected, the listener is answered at once and no second binding is made.
        if (this.setupDone) {
            listener.onSetupFinished(ErrorCode.NONE);
        } else {
            Intent bindIntent = new Intent("com.xiaomi.simactivate.service.ACTION_BIND_SYSTEM_PHONE_SERVICE");
            bindIntent.setPackage("com.xiaomi.simactivate.service");
            this.connection = new ServiceConnection() {
                // The service reference and flag are set before the latch is released, so a thread
                // woken in checkSetup sees both.
                public final void onServiceConnected(ComponentName name, IBinder boundService) {
                    cfc.service = IPhoneNumService.Stub.asInterface(boundService);
                    cfc.setupDone = true;
                    cfc.readyLatch.countDown();
                    listener.onSetupFinished(ErrorCode.NONE);
                }

                public final void onServiceDisconnected(ComponentName name) {
                    cfc.logger.log(TAG, "onServiceDisconnected");
                    // Only the service reference is cleared. setupDone stays true and the latch
                    // stays open, so checkSetup then fails on the null service instead of waiting.
                    cfc.service = null;
                }
            };
            if (!this.context.bindService(bindIntent, this.connection,
                    Context.BIND_AUTO_CREATE)) {
                // When bindService refuses, no callback follows. The latch is released here so
                // that waiting callers reach the setupDone check and throw.
                this.readyLatch.countDown();
                listener.onSetupFinished(ErrorCode.UNKNOW);
            }
        }
    }

    private static boolean markSetup(ServiceConnector connector) {
        connector.setupDone = true;
        return true;
    }

    private static CountDownLatch getReadyLatch(ServiceConnector connector) {
        return connector.readyLatch;
    }

    /**
     * Waits with no timeout until onServiceConnected runs or the bind fails.
     */
    private void awaitReady() throws InterruptedException {
        this.readyLatch.await();
    }

    private boolean checkNumber(int slotId) throws RemoteException {
        checkSetup();
        return service.verifyPhoneNum(1, this.token, slotId);
    }

    private static Logger2 getLogger(ServiceConnector connector) {
        return connector.logger;
    }

    private void reset() {
        // A fresh latch makes later checkSetup calls wait again; unbinding happens only while both
        // a connection and a context remain.
        this.readyLatch = new CountDownLatch(1);
        this.setupDone = false;
        if (this.connection != null && this.context != null) {
            this.context.unbindService(this.connection);
        }
        // No method here sets closed back to false, so once reset has run, checkSetup can never
        // pass.
        this.closed = true;
        this.context = null;
        this.connection = null;
        this.service = null;
    }

    private boolean checkOperator(int slotId) throws RemoteException {
        checkSetup();
        return service.isPhoneNumValid(1, this.token, slotId);
    }

    /**
     * 检查是否已经建立服务
     */
    final void checkSetup() {
        try {
            // Returns only after onServiceConnected or a failed bind counts down, or the thread is
            // interrupted. On interrupt, the interrupt flag is restored and an exception is thrown.
            readyLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for setup.", e);
        }
        // A failed bind leaves setupDone false, reset leaves closed true, and a dropped connection
        // leaves service null; any one of these throws.
        if (!setupDone || closed || service == null) {
            throw new IllegalStateException("MpHelper is not setup.");
        }
    }

}

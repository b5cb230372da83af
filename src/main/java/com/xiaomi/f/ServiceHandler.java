/*
 * Implements the handler contract on top of a ServiceConnector binding, while plain lookups go to
 * a QueryService. connect and disconnect repeat the connector's bind and reset steps on its
 * fields. Requests whose priority reaches that of SMS_VERIFY are fetched from the bound remote
 * service, and its Bundle reply is turned into a result; lower ones go to the QueryService.
 * saveResult stores through the QueryService and then asks the remote service to verify the
 * number.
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
import com.xiaomi.f.e.RequestException;
import com.xiaomi.f.e.RequestType;
import com.xiaomi.simactivate.service.IPhoneNumService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

final class ServiceHandler implements PhoneNumHandler {

    private ServiceConnector service;
    private QueryService source;

    ServiceHandler(@NonNull ServiceConnector connector,
                   @NonNull QueryService source) {
        this.service = connector;
        this.source = source;
    }

    @Override
    public final PhoneNumResult query(int slotId, @NonNull RequestType requestType) {
        try {
            return source.query(slotId, requestType);
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void disconnect() {
        ServiceConnector connector = service;
        // A fresh latch means later checkSetup calls wait again until a bind succeeds or fails.
        connector.readyLatch = new CountDownLatch(1);
        connector.setupDone = false;
        // Unbinds only if a connection was bound and the context is still set, so a second
        // disconnect does not unbind again.
        if (connector.connection != null && connector.context != null) {
            connector.context.unbindService(connector.connection);
        }
        connector.closed = true;
        connector.context = null;
        connector.connection = null;
        connector.service = null;
    }

    @Override
    public final void connect(@NonNull final OnSetupListener listener) {
        final ServiceConnector cfc = service;
        // When already connected, the listener gets NONE at once and no new binding is made.
        if (cfc.setupDone) {
            listener.onSetupFinished(ErrorCode.NONE);
        } else {
            Intent bindIntent = new Intent("com.xiaomi.simactivate.service.ACTION_BIND_SYSTEM_PHONE_SERVICE");
            bindIntent.setPackage("com.xiaomi.simactivate.service");
            cfc.connection = new ServiceConnection() {
                // The reference and flag are written before countDown, so any thread released from
                // checkSetup sees them.
                public final void onServiceConnected(ComponentName name, IBinder boundService) {
                    cfc.service = IPhoneNumService.Stub.asInterface(boundService);
                    cfc.setupDone = true;
                    cfc.readyLatch.countDown();
                    listener.onSetupFinished(ErrorCode.NONE);
                }

                public final void onServiceDisconnected(ComponentName name) {
                    cfc.logger.log(ServiceConnector.TAG, "onServiceDisconnected");
                    // Only the reference is cleared. With setupDone still true and the latch open,
                    // checkSetup throws instead of blocking.
                    cfc.service = null;
                }
            };
            // If bindService returns false, no callback will follow. The latch is released so that
            // checkSetup throws instead of waiting forever, and the listener gets UNKNOW here.
            if (!cfc.context.bindService(bindIntent, cfc.connection, Context.BIND_AUTO_CREATE)) {
                cfc.readyLatch.countDown();
                listener.onSetupFinished(ErrorCode.UNKNOW);
            }
        }
    }

    @Override
    public final boolean saveResult(int slotId, @NonNull PhoneNumResult result) {
        // The source's own return value is dropped; the method answers with the remote
        // verification instead.
        source.saveResult(result);
        boolean verified = false;
        try {
            ServiceConnector connector = service;
            // checkSetup may block, and its IllegalStateException is not caught here, so it
            // reaches the caller; only a RemoteException leaves the answer false.
            connector.checkSetup();
            verified = connector.service.verifyPhoneNum(1, connector.token, slotId);
        } catch (RemoteException e) {
            // 远程调用失败时视为未验证
        }
        return verified;
    }

    @Override
    public final PhoneNumResult queryFromService(int slotId, @NonNull RequestType requestType)
            throws IOException {
        PhoneNumResult result;
        // Example: SMS_VERIFY itself passes the >= test and goes to the remote service, as does
        // any type with a higher priority; types with a lower priority take the else branch.
        if (requestType.priority >= RequestType.SMS_VERIFY.priority) {
            try {
                ServiceConnector connector = service;
                // Blocks until setup has ended; an IllegalStateException from checkSetup is not
                // caught and propagates.
                connector.checkSetup();
                Bundle values = connector.service.fetchPhoneNum(1, connector.token, slotId, true);
                PhoneNumResult.ResultBuilder builder = new PhoneNumResult.ResultBuilder();
                // Keys absent from the Bundle yield 0, null or false, so a reply without errorCode
                // reads as code 0.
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
                result = builder.build();

            } catch (RemoteException e) {
                // A failed remote call becomes a result with UNKNOW's code and a fixed message
                // instead of an exception.
                ErrorCode errorCode = ErrorCode.UNKNOW;
                PhoneNumResult.ResultBuilder builder = new PhoneNumResult.ResultBuilder();
                builder.errorCode = errorCode.code;
                builder.errorMsg = "RemoteException";
                result = builder.build();
            }
        } else {
            try {
                result = source.queryFromService(slotId, requestType);
            } catch (RequestException e) {
                e.printStackTrace();
                // The exception's builder supplies the failure result; an IOException from the
                // source still propagates.
                result = e.resultBuilder.build();
            }
        }
        return result;
    }
}

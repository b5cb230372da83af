package com.evlerio.phone.remotecontroller.binder;

import android.os.Bundle;

import com.evlerio.airkan.common.AirkanLog;

/**
 * Answer of the cloud binder service to a renamed binder's upload: a failure is reported to the
 * device manager's callback; the binder stays as it is and is uploaded again on its next change.
 */
public final class BinderUpdateCallback implements CloudBinderClient.ResultCallback {
    final BinderManager manager;

    public BinderUpdateCallback(final BinderManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(final Bundle bundle) {
        if (bundle.getInt("result") != 1) {
            AirkanLog.logError(BinderManager.TAG, "action: " + bundle.getString("action") + " result: " + bundle.getInt("result"));
            this.manager.adapter.onStatusChanged(bundle.getInt("result"));
        }
    }
}

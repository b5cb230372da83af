/*
 * Adapts a ConfirmDialog answer into a call to PeelManager.onRemoteConfirm. It carries the
 * activity and remote device captured at creation, so the static handler knows which device the
 * confirmed and checked flags belong to.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import android.app.Activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;

final class RemoteConfirmListener implements ConfirmDialog.ConfirmDialogListener {
    private final Activity activity;

    private final RemoteDevice device;

    private static ConfirmDialog.ConfirmDialogListener createListener(final Activity activity, final RemoteDevice device) {
        return new RemoteConfirmListener(activity, device);
    }

    RemoteConfirmListener(final Activity activity, final RemoteDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onResult(final boolean confirmed, boolean checked) {
        PeelManager.onRemoteConfirm(activity, device, confirmed, checked);
    }
}

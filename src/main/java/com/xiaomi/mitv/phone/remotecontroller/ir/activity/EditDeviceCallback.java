/*
 * Passes an IRManager2 result to EditDeviceActivity.onDeviceFetched, keeping the success flag and
 * RemoteDevice in the order received.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;

final class EditDeviceCallback implements IRManager2.ResultCallback {
    private final EditDeviceActivity activity;

    @Override
    public final void onResult(boolean success, RemoteDevice remoteDevice) {
        // Unlike BaseIRRCCallback it carries no record, so the activity gets only what IRManager2
        // reports here.
        this.activity.onDeviceFetched(success, remoteDevice);
    }

    EditDeviceCallback(EditDeviceActivity activity) {
        this.activity = activity;
    }

    private static IRManager2.ResultCallback create(EditDeviceActivity activity) {
        return new EditDeviceCallback(activity);
    }

    private static IRManager2.ResultCallback newInstance(EditDeviceActivity activity) {
        return new EditDeviceCallback(activity);
    }
}

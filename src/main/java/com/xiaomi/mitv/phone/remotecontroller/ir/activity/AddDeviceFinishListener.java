/*
 * Closes an AddDeviceActivityV52 once PeelManager reports that the device set changed. The
 * activity is fixed at construction, and each onDevicesChanged call simply finishes it.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;

final class AddDeviceFinishListener implements PeelManager.DeviceListener {

    private final AddDeviceActivityV52 activity;

    AddDeviceFinishListener(final AddDeviceActivityV52 activity) {
        this.activity = activity;
    }

    @Override
    public void onDevicesChanged() {
        activity.finish();
    }

    private static PeelManager.DeviceListener create(final AddDeviceActivityV52 activity) {
        return new AddDeviceFinishListener(activity);
    }
}

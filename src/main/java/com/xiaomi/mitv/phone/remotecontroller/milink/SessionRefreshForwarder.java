/*
 * AirkanManager.DeviceCallback that ignores the status string and calls notifyConnectionChanged on
 * the manager for every device change.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

final class SessionRefreshForwarder implements AirkanManager.DeviceCallback {
    private final AirkanManager manager;


    SessionRefreshForwarder(AirkanManager mgr) {
        manager = mgr;
    }

    @Override
    public final void onDeviceChanged(String status) {
        manager.notifyConnectionChanged();
    }

    private static AirkanManager.DeviceCallback create(AirkanManager mgr) {
        return new SessionRefreshForwarder(mgr);
    }
}

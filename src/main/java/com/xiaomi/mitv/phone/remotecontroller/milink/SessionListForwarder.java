/*
 * Adapts an AirkanManager to RemoteControllerService.DeviceListListener by passing each changed
 * device list, as an untyped List, unchanged to handleDeviceListChanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;

import java.util.List;

final class SessionListForwarder implements RemoteControllerService.DeviceListListener {
    private final AirkanManager manager;

    SessionListForwarder(AirkanManager mgr) {
        manager = mgr;
    }

    @Override
    public final void onDeviceListChanged(List devices) {
        manager.handleDeviceListChanged(devices);
    }

    private static RemoteControllerService.DeviceListListener create(AirkanManager mgr) {
        return new SessionListForwarder(mgr);
    }
}

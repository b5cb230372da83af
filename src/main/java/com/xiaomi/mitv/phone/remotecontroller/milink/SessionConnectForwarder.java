/*
 * Adapts an AirkanManager to RemoteControllerService.StatusListener: each status change makes the
 * manager fetch the current Airkan state again.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;

final class SessionConnectForwarder implements RemoteControllerService.StatusListener {
    private final AirkanManager manager;

    SessionConnectForwarder(AirkanManager manager) {
        this.manager = manager;
    }

    /**
     * Private factory, so outside code uses the package-private constructor.
     */
    private static RemoteControllerService.StatusListener create(AirkanManager manager) {
        return new SessionConnectForwarder(manager);
    }

    @Override
    public final void onStatusChanged() {
        manager.fetchAirkanState();
    }
}

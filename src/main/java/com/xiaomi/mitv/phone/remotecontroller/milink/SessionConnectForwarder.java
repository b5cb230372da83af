package com.xiaomi.mitv.phone.remotecontroller.milink;

import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;

final class SessionConnectForwarder implements RemoteControllerService.StatusListener {
    private final SessionControllerHolder holder;

    SessionConnectForwarder(SessionControllerHolder holder) {
        this.holder = holder;
    }

    private static RemoteControllerService.StatusListener create(SessionControllerHolder holder) {
        return new SessionConnectForwarder(holder);
    }

    @Override
    public final void onStatusChanged() {
        SessionControllerHolder.onStatusChanged(holder);
    }
}

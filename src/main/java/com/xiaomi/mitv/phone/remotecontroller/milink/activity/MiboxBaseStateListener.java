package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import com.xiaomi.mitv.phone.remotecontroller.milink.ConnectionStateMonitor;

final class MiboxBaseStateListener implements ConnectionStateMonitor.StateListener {
    private final MiboxBaseRCActivity activity;

    MiboxBaseStateListener(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    private static ConnectionStateMonitor.StateListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseStateListener(activity);
    }

    /**
     * Passes the connection flag unchanged to broadcastConnected; this listener does no filtering,
     * so every notification reaches the activity.
     */
    @Override
    public final void onStateChanged(boolean z) {
        activity.broadcastConnected(z);
    }
}

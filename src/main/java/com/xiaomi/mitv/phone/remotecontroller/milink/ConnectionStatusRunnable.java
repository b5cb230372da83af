package com.xiaomi.mitv.phone.remotecontroller.milink;

import com.evlerio.flvuk.remotecontroller.R;

final class ConnectionStatusRunnable implements Runnable {
    private final ConnectionHolder holder;
    private final String tvName;

    private ConnectionStatusRunnable(ConnectionHolder holder, String tvName) {
        this.holder = holder;
        this.tvName = tvName;
    }

    @Override
    public final void run() {
        ConnectionHolder holder = this.holder;
        String tvName = this.tvName;
        if (tvName == null) {
            tvName = holder.panel.getResources().getString(R.string.airkan_disconnect);
        }
        MilinkControlPanel.showConnectionStatus(holder.panel, tvName);
    }

    public static Runnable create(ConnectionHolder holder, String tvName) {
        return new ConnectionStatusRunnable(holder, tvName);
    }
}
